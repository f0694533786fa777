/*
 * Reports whether any network is currently connected, using ConnectivityManager from the
 * application Context.
 */
package com.peldalin.selfplatform.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态。
 */
public class NetworkUtil {

	/**
	 * 当前是否有可用（已连接）的网络。
	 */
	@SuppressWarnings("deprecation")
	public static boolean isServiceAvaliable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service counts as offline.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which is treated as not connected.
		return info != null && info.isConnected();
	}
}
