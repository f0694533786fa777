/*
 * Request body for one registration's prescription details, given hospital, terminal, card number
 * and the registration ID.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * 处方明细查询(1611)
 */
public class T1611 {

	private String HospCode;	//医院代码
	private String TerminalNo;	//终端编号
	private String CardNo;	//卡号
	private String RegID;	//挂号ID

	public void setHospCode(String hospCode) {
		HospCode = hospCode;
	}

	public void setTerminalNo(String terminalNo) {
		TerminalNo = terminalNo;
	}

	public void setCardNo(String cardNo) {
		CardNo = cardNo;
	}

	public void setRegID(String regID) {
		RegID = regID;
	}
}
