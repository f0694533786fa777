/*
 * Request body for a patient lookup by hospital, terminal, card number and card type, with an
 * optional note. It has setters only, and unset fields stay null.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * 病人信息查询(1011)
 */
public class T1011 {

	private String HospCode;	//医院代码
	private String TerminalNo;	//终端编号
	private String CardNo;	//卡号
	private String CardType;	//卡类型
	private String Note;	//说明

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

	public void setNote(String note) {
		Note = note;
	}
}
