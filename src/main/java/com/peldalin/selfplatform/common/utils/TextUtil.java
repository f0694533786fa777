/*
 * Text helpers: null-or-empty tests, mainland mobile number checks, and turning part of a
 * TextView's text into a clickable underlined link that calls back an IHyperlinkText.
 */
package com.peldalin.selfplatform.common.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.peldalin.selfplatform.common.interfaces.IHyperlinkText;

import java.util.regex.Pattern;

/**
 * 文本工具。
 */
public class TextUtil {

	/** 大陆手机号：1 开头，第二位 3-9，共 11 位 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/** null 或 "" */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 是否是手机号码 */
	public static boolean matchPhone(String phone) {
		// Surrounding spaces are trimmed before matching, and null is simply not a phone number.
		return phone != null && PHONE.matcher(phone.trim()).matches();
	}

	/**
	 * 给 TextView 现有文字的 [start, end) 段加下划线，点击时回调 link.hyperlinkClick()。
	 */
	public static void addUnderlineText(Context context, TextView textView, int start, int end,
			final IHyperlinkText link) {
		CharSequence text = textView.getText();
		// Out-of-range or empty ranges leave the view unchanged instead of letting setSpan throw.
		if (text == null || start < 0 || end > text.length() || start >= end) {
			return;
		}
		// Copying the current text keeps any spans it already carries.
		SpannableString span = new SpannableString(text);
		// ClickableSpan 默认就画下划线
		span.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// With a null callback the text is still underlined, but clicks do nothing.
				if (link != null) {
					link.hyperlinkClick();
				}
			}
		}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(span);
		// Without LinkMovementMethod, taps never reach the ClickableSpan and the callback would
		// not run.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
