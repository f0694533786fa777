/*
 * Adds shakeText, which plays a short horizontal shake animation on the field.
 */
package com.peldalin.selfplatform.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

/**
 * 输入框：输入有误时左右抖动提示。
 */
public class ShakableEditText extends EditText {

	public ShakableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 左右抖动约半秒
	 */
	public void shakeText() {
		// The offset is 10 dp converted to pixels by the display density, for example 20 px at
		// density 2.
		TranslateAnimation shake = new TranslateAnimation(0, 10 * getResources().getDisplayMetrics().density, 0, 0);
		// CycleInterpolator(5) runs the offset through five sine cycles in the 500 ms, about 100
		// ms each, so the field swings to both sides of its place and ends where it started.
		shake.setInterpolator(new CycleInterpolator(5));
		shake.setDuration(500);
		startAnimation(shake);
	}
}
