/*
 * Stores one code with the time it was issued; isValid compares only the text and isExpired checks
 * only the clock, so a caller must ask both.
 */
package com.peldalin.selfplatform.ui.service;

import android.os.SystemClock;

/**
 * 短信验证码的本地校验：记住最近一次获取的验证码及获取时间，有效期 5 分钟。
 */
public class ValidateCodeService {

	/** 有效期（毫秒） */
	private static final long VALID_MILLIS = 5 * 60 * 1000L;

	private String mCode;
	private long mStartTime;

	/**
	 * 记下新获取的验证码，并从现在开始计时
	 */
	public void start(String code) {
		mCode = code;
		// elapsedRealtime keeps counting through sleep and ignores changes to the wall clock, so
		// resetting the device time does not move the five-minute window.
		mStartTime = SystemClock.elapsedRealtime();
	}

	public boolean isValid(String code) {
		return mCode != null && mCode.equals(code);
	}

	public boolean isExpired() {
		return SystemClock.elapsedRealtime() - mStartTime > VALID_MILLIS;
	}
}
