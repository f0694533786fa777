/*
 * Holds the app's session and configuration in one enum singleton. init is called from every
 * screen and wires up the application Context, the hospital parameter map, the local database, the
 * WebUtil endpoint fields and the image loader. Each guard in init makes repeated calls cheap and
 * keeps values already assigned. After that, screens read hospital parameters and login state,
 * while login and logout code writes the current user and family member. Changing the family
 * member always drops the cached patient record, so that record never outlives the member it
 * belongs to.
 */
package com.peldalin.selfplatform;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.common.cache.AppMemoryCache;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.db.DBController;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_UserInfo;
import com.peldalin.selfplatform.module.net.response.G1011;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 全局设置和会话状态：医院参数、登录的账户、当前家庭成员。
 * 部分状态会在后台线程读写，所以用 volatile。
 */
public enum GlobalSettings {
	INSTANCE;

	private static final String TAG = GlobalSettings.class.getSimpleName();

	private static final String HOME_ACTIVITY = "com.peldalin.selfplatform.ui.HomeActivity";

	private volatile Context mContext;
	private volatile Map<String, String> mHospitalParams = new HashMap<String, String>();
	private final AppMemoryCache mAppMemoryCache = new AppMemoryCache();

	private volatile boolean mIsLogined;
	private volatile T_UserInfo mCurrentUser;
	private volatile T_Phr_BaseInfo mCurrentFamilyAccount;
	/** 当前成员的病人信息（1011 应答），换成员时清掉 */
	private volatile G1011 mCurPatientInfo;

	/**
	 * 每个界面创建时调用：保存应用 Context，读入医院参数（尚未读入时），打开数据库，
	 * 设置服务器地址、医院代码和终端编号（只在它们仍为 null 时），初始化图片加载器（一次）。
	 */
	public void init(Context context) {
		// Prefers the application Context so the singleton does not keep a destroyed screen alive,
		// and falls back to the given Context when there is none.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mContext = app;
		// Loaded only while the map is empty. If the file could not be read, the map stays empty
		// and the next init call tries again.
		if (mHospitalParams.isEmpty()) {
			mHospitalParams = loadHospitalParams(app);
		}
		// DBController.init reopens only when the application Context changes, so calling it on
		// every screen is cheap.
		DBController.INSTANCE.init(app);
		// Each endpoint value is filled from resources only while still null, so a value already
		// assigned elsewhere survives later init calls.
		if (WebUtil.SERVER_URL == null) {
			WebUtil.SERVER_URL = app.getString(R.string.server_url);
		}
		if (WebUtil.HOSP_CODE == null) {
			WebUtil.HOSP_CODE = app.getString(R.string.hosp_code);
		}
		if (WebUtil.TERMINAL_NO() == null) {
			WebUtil.setTerminalNo(app.getString(R.string.terminal_no));
		}
		// Configured once per process; later init calls skip it.
		if (!ImageLoader.getInstance().isInited()) {
			// 没有图片地址（如医院没有标志）时显示占位图
			ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app).defaultDisplayImageOptions(
					new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.selector_home_hospital).build()).build());
		}
	}

	/** 读 res/raw/hospital_params.properties（UTF-8） */
	private static Map<String, String> loadHospitalParams(Context context) {
		// Starts empty, so a missing or unreadable file yields an empty map rather than null.
		Map<String, String> params = new HashMap<String, String>();
		Properties props = new Properties();
		try {
			InputStream in = context.getResources().openRawResource(R.raw.hospital_params);
			try {
				// Read through a UTF-8 reader because Properties.load(InputStream) assumes
				// ISO-8859-1 and would garble Chinese values.
				props.load(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// The failure is only logged; whatever was read before it is still copied below.
			Logger.e(TAG, "cannot read hospital params", e);
		}
		for (String key : props.stringPropertyNames()) {
			// Values are trimmed so trailing spaces in the file do not break comparisons such as
			// "1".equals(...).
			params.put(key, props.getProperty(key).trim());
		}
		return params;
	}

	public Map<String, String> getHospitalParams() {
		// Returns the held map itself, so a change made by one caller is seen by every other
		// reader.
		return mHospitalParams;
	}

	public AppMemoryCache getAppMemoryCache() {
		return mAppMemoryCache;
	}

	/** 首页 Activity 的完整类名 */
	public String getHomeActivity() {
		return HOME_ACTIVITY;
	}

	/** 医院名称（字符串资源 HomeActivity，首页标题即医院名称） */
	public String getHospitalName() {
		// Null until init has stored a Context.
		return mContext == null ? null : mContext.getString(R.string.HomeActivity);
	}

	/** 当前医院：本应用只服务一家医院，即其医院代码；未设置时为 null */
	public Object getCurrentHospital() {
		return WebUtil.HOSP_CODE;
	}

	/** 医院模式：有当前医院时首页只显示该医院开通的功能（医院参数 MobileFunctionList） */
	public boolean isHospitalMode() {
		// True as soon as init has filled WebUtil.HOSP_CODE from resources.
		return getCurrentHospital() != null;
	}

	public boolean isIsLogined() {
		return mIsLogined;
	}

	public void setIsLogined(boolean isLogined) {
		mIsLogined = isLogined;
	}

	public T_UserInfo getCurrentUser() {
		return mCurrentUser;
	}

	public void setCurrentUser(T_UserInfo user) {
		mCurrentUser = user;
	}

	public T_Phr_BaseInfo getCurrentFamilyAccount() {
		return mCurrentFamilyAccount;
	}

	/** 设置当前家庭成员（注销时为 null）；缓存的病人信息属于原成员，一并清掉 */
	public void setCurrentFamilyAccount(T_Phr_BaseInfo member) {
		mCurrentFamilyAccount = member;
		mCurPatientInfo = null;
	}

	/** 当前家庭成员的 EhrID，没有时为 null */
	public String getCurrentFamilyAccountId() {
		// Reads the volatile field once into a local, so another thread clearing it between the
		// null check and getEhrID cannot cause a NullPointerException.
		T_Phr_BaseInfo member = mCurrentFamilyAccount;
		return member == null ? null : member.getEhrID();
	}

	public G1011 getCurPatientInfo() {
		return mCurPatientInfo;
	}

	public void setCurPatientInfo(G1011 patientInfo) {
		mCurPatientInfo = patientInfo;
	}
}
