/*
 * Exposes the account and its main member record from a login reply; there are no setters.
 */
package com.peldalin.selfplatform.module.net.beans;

import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_UserInfo;

/**
 * 登录（9001）应答的 Body：账户和账户的主成员。
 */
public class Response {

	private T_UserInfo UserInfo;
	private T_Phr_BaseInfo Phr_BaseInfo;

	public T_UserInfo getUserInfo() {
		return UserInfo;
	}

	public T_Phr_BaseInfo getPhr_BaseInfo() {
		return Phr_BaseInfo;
	}
}
