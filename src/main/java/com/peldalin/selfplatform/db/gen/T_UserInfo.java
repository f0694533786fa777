/*
 * Holds the signed-in account's ID, phone, main member record ID and stored password text, as
 * plain get/set pairs.
 */
package com.peldalin.selfplatform.db.gen;

/**
 * 登录的账户（账户服务 9001 应答中的 "UserInfo"，本地保存在 DBController）。
 * 字段名即 JSON 键。
 */
public class T_UserInfo {

	/**
	 * Boxed Long, so it stays null until an ID is set.
	 */
	private Long UserId;       // 账户ID
	private String MobilePhone; // 手机号（登录名）
	private String EhrId;       // 账户主成员的健康档案ID
	private String UserPwd;     // 密码的 MD5 文本（只存本地，不由服务返回）

	public Long getUserId() {
		return UserId;
	}

	public void setUserId(Long userId) {
		UserId = userId;
	}

	public String getMobilePhone() {
		return MobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		MobilePhone = mobilePhone;
	}

	public String getEhrId() {
		return EhrId;
	}

	public void setEhrId(String ehrId) {
		EhrId = ehrId;
	}

	public String getUserPwd() {
		return UserPwd;
	}

	public void setUserPwd(String userPwd) {
		UserPwd = userPwd;
	}
}
