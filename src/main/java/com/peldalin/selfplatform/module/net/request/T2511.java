/*
 * Request body shared by functions 2511 and 2111. Both fetch one report's details, so only the
 * report number RepNo is sent, along with the hospital and terminal.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * 检查报告详情(2511), 检验报告明细(2111)
 */
public class T2511 {

	private String HospCode;	//医院代码
	private String TerminalNo;	//终端编号
	private String RepNo;	//报告单号

	public void setHospCode(String hospCode) {
		HospCode = hospCode;
	}

	public void setTerminalNo(String terminalNo) {
		TerminalNo = terminalNo;
	}

	public void setRepNo(String repNo) {
		RepNo = repNo;
	}
}
