/*
 * Request body for placing a mobile payment order, filled only through setters. It carries
 * hospital, terminal, payer identity, amount and an XML business payload.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * 移动支付下单(1015)
 */
public class OrderInfo {

	private String HospCode;	//医院代码
	private String TerminalNo;	//终端编号
	private String TranType;	//交易类型
	/**
	 * Stored as a string, so the codes go out as text, e.g. "1" rather than 1.
	 */
	private String BusinessType;	//业务类型(1挂号 4处方 6充值)
	private String Account;	//账户
	private String CardNo;	//卡号
	private String CardType;	//卡类型
	private String IDCardNo;	//身份证号
	private String UserName;	//姓名
	private String PhoneNo;	//手机号
	/**
	 * Primitive double: if never set it stays 0.0 rather than null.
	 */
	private double Amount;	//金额
	/**
	 * The XML is held as one opaque string; nothing here builds or checks it.
	 */
	private String BusXML;	//业务报文(xml)

	public void setHospCode(String hospCode) {
		HospCode = hospCode;
	}

	public void setTerminalNo(String terminalNo) {
		TerminalNo = terminalNo;
	}

	public void setTranType(String tranType) {
		TranType = tranType;
	}

	public void setBusinessType(String businessType) {
		BusinessType = businessType;
	}

	public void setAccount(String account) {
		Account = account;
	}

	public void setCardNo(String cardNo) {
		CardNo = cardNo;
	}

	public void setCardType(String cardType) {
		CardType = cardType;
	}

	public void setIDCardNo(String idCardNo) {
		IDCardNo = idCardNo;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public void setPhoneNo(String phoneNo) {
		PhoneNo = phoneNo;
	}

	public void setAmount(double amount) {
		Amount = amount;
	}

	public void setBusXML(String busXML) {
		BusXML = busXML;
	}
}
