/*
 * Header that goes with every request. WebServiceController.request fills all four fields for each
 * call, setting FunCode to the operation's function code and ReqTime to the moment the request is
 * built.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * 请求头
 */
public class THeader {

	private String AppCode;	//应用代码
	private String AppTypeCode;	//应用类型代码
	/**
	 * This is the only numeric header field, and the function-code constants assigned to it are
	 * ints.
	 */
	private int FunCode;	//功能码
	private String ReqTime;	//请求时间(yyyy-MM-dd HH:mm:ss)

	public String getAppCode() {
		return AppCode;
	}

	public void setAppCode(String appCode) {
		AppCode = appCode;
	}

	public String getAppTypeCode() {
		return AppTypeCode;
	}

	public void setAppTypeCode(String appTypeCode) {
		AppTypeCode = appTypeCode;
	}

	public int getFunCode() {
		return FunCode;
	}

	public void setFunCode(int funCode) {
		FunCode = funCode;
	}

	public String getReqTime() {
		return ReqTime;
	}

	public void setReqTime(String reqTime) {
		ReqTime = reqTime;
	}
}
