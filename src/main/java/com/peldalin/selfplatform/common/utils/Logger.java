/*
 * Forwards debug and error messages to android.util.Log. String.valueOf turns a null message into
 * the text "null".
 */
package com.peldalin.selfplatform.common.utils;

import android.util.Log;

/**
 * 日志输出（android.util.Log 的简单包装）。
 */
public class Logger {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
