/*
 * Carries a phone number and its verification code; only the code has an accessor.
 */
package com.peldalin.selfplatform.db.gen;

/**
 * 短信验证码（账户服务 9005 的应答）。字段名即 JSON 键。
 */
public class T_Phone_AuthCode {

	private String Phone;    // 手机号
	private String AuthCode; // 6 位验证码

	public String getAuthCode() {
		return AuthCode;
	}
}
