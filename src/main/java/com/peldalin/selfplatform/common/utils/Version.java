/*
 * Checks at runtime whether the device runs API 16 (Jelly Bean) or later.
 */
package com.peldalin.selfplatform.common.utils;

import android.os.Build;

/**
 * 系统版本判断。
 */
public class Version {

	/** 是否 Android 4.1 (JELLY_BEAN, API 16) 及以上 */
	public static boolean isGeJELLY_BEAN() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
}
