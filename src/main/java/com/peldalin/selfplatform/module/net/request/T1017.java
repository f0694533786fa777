/*
 * Request body for listing branch hospitals, keyed only by hospital code and terminal number.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * 分院查询(1017)
 */
public class T1017 {

	private String HospCode;	//医院代码
	private String TerminalNo;	//终端编号

	public void setHospCode(String hospCode) {
		HospCode = hospCode;
	}

	public void setTerminalNo(String terminalNo) {
		TerminalNo = terminalNo;
	}
}
