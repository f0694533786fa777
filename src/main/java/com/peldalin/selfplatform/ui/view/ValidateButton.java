/*
 * Disables the button for a countdown driven by mTick on a main-looper Handler, showing the
 * seconds left until it restores its saved text and enables itself again. sendBlockMessage starts
 * or restarts the countdown, and detaching from the window removes the pending tick.
 */
package com.peldalin.selfplatform.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

import com.peldalin.phr.cssdyyy.R;

/**
 * 获取验证码按钮：发送后禁用并倒计时，倒计时结束恢复原文字并可再次点击。
 */
public class ValidateButton extends Button {

	/** 倒计时秒数 */
	private static final int BLOCK_SECONDS = 60;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private CharSequence mNormalText;
	/**
	 * Zero or less while no countdown runs; sendBlockMessage uses that to decide whether the
	 * current text is the normal one.
	 */
	private int mSecondsLeft;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			mSecondsLeft--;
			// Example: from 60, the first tick one second later shows 59; the sixtieth tick, about
			// 60 seconds after the start, reaches 0 and restores the button.
			if (mSecondsLeft > 0) {
				setText(getContext().getString(R.string.validate_button_countdown, mSecondsLeft));
				mHandler.postDelayed(this, 1000);
			} else {
				setText(mNormalText);
				setEnabled(true);
			}
		}
	};

	public ValidateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 禁用按钮并开始倒计时
	 */
	public void sendBlockMessage() {
		// Saving only when idle keeps a restart during a countdown from storing the countdown text
		// as the normal text.
		if (mSecondsLeft <= 0) {
			mNormalText = getText();
		}
		// Removing any pending tick first keeps a restart from running two ticks each second.
		mHandler.removeCallbacks(mTick);
		mSecondsLeft = BLOCK_SECONDS;
		setEnabled(false);
		setText(getContext().getString(R.string.validate_button_countdown, mSecondsLeft));
		mHandler.postDelayed(mTick, 1000);
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mTick);
		super.onDetachedFromWindow();
	}
}
