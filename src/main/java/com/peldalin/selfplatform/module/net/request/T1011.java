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

	public String getHospCode() {
		return HospCode;
	}

	public void setHospCode(String hospCode) {
		HospCode = hospCode;
	}

	public String getTerminalNo() {
		return TerminalNo;
	}

	public void setTerminalNo(String terminalNo) {
		TerminalNo = terminalNo;
	}

	public String getCardNo() {
		return CardNo;
	}

	public void setCardNo(String cardNo) {
		CardNo = cardNo;
	}

	public String getCardType() {
		return CardType;
	}

	public void setCardType(String cardType) {
		CardType = cardType;
	}

	public String getNote() {
		return Note;
	}

	public void setNote(String note) {
		Note = note;
	}
}
