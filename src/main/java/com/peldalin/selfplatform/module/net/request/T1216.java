/*
 * Request body for queue lookups, shared by two service codes. It identifies the patient by
 * hospital, terminal, card number and card type.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * 排队查询(1216, 1613)
 */
public class T1216 {

	private String HospCode;	//医院代码
	private String TerminalNo;	//终端编号
	private String CardNo;	//卡号
	private String CardType;	//卡类型

	public void setHospCode(String hospCode) {
		HospCode = hospCode;
	}

	public void setTerminalNo(String terminalNo) {
		TerminalNo = terminalNo;
	}

	public void setCardNo(String cardNo) {
		CardNo = cardNo;
	}

	public void setCardType(String cardType) {
		CardType = cardType;
	}
}
