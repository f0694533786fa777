/*
 * Logs the user out by first wiping the stored login from the database and then resetting
 * GlobalSettings, which also drops the cached patient record.
 */
package com.peldalin.selfplatform.common.utils;

import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.db.DBController;

/**
 * 登录状态的清除。
 */
public class DemoGenerator {

	/** 注销：删除本地保存的登录，清空会话状态，下次启动需重新登录 */
	public static void logout() {
		DBController.INSTANCE.clear();
		GlobalSettings.INSTANCE.setIsLogined(false);
		GlobalSettings.INSTANCE.setCurrentUser(null);
		GlobalSettings.INSTANCE.setCurrentFamilyAccount(null);
	}
}
