package com.peldalin.selfplatform.module.net.request;

/**
 * 取消预约(1511)
 */
public class T1511 {

	private String HospCode;	//医院代码
	private String TerminalNo;	//终端编号
	private String CardNo;	//卡号
	private String OrderID;	//预约ID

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

	public String getOrderID() {
		return OrderID;
	}

	public void setOrderID(String orderID) {
		OrderID = orderID;
	}
}
