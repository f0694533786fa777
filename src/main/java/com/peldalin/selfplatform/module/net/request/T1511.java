/*
 * Request body for cancelling a booking, naming it by hospital, terminal, card number and the
 * booking's ID.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * 取消预约(1511)
 */
public class T1511 {

	private String HospCode;	//医院代码
	private String TerminalNo;	//终端编号
	private String CardNo;	//卡号
	private String OrderID;	//预约ID

	public void setHospCode(String hospCode) {
		HospCode = hospCode;
	}

	public void setTerminalNo(String terminalNo) {
		TerminalNo = terminalNo;
	}

	public void setCardNo(String cardNo) {
		CardNo = cardNo;
	}

	public void setOrderID(String orderID) {
		OrderID = orderID;
	}
}
