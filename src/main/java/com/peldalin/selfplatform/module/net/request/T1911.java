/*
 * Request body for function 1911. It names one item by ItemID together with the hospital and
 * terminal, and has setters only.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * 缴费明细查询(1911)
 */
public class T1911 {

	private String HospCode;	//医院代码
	private String TerminalNo;	//终端编号
	private String ItemID;	//项目ID

	public void setHospCode(String hospCode) {
		HospCode = hospCode;
	}

	public void setTerminalNo(String terminalNo) {
		TerminalNo = terminalNo;
	}

	public void setItemID(String itemID) {
		ItemID = itemID;
	}
}
