/*
 * Records how a payment was made: account, amount, serial numbers, date and time, merchant, POS
 * and receipt details. It is a plain get/set holder that T1214, T1414 and T1612 embed as their
 * PayInfo field.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * 支付信息
 */
public class PayInfo {

	private String TranAccount;	//交易账号
	/**
	 * The only numeric field; an unset amount reads 0.0 while every other unset field reads null.
	 */
	private double TranAmt;	//交易金额
	private String TranSerNo;	//交易流水号
	/**
	 * Date and time travel as two separate strings in the formats noted; nothing here parses or
	 * checks them.
	 */
	private String TranDate;	//交易日期(yyyyMMdd)
	private String TranTime;	//交易时间(HHmmss)
	private String BankPNo;	//银行商户号
	private String POSID;	//POS机号
	private String POSSerNo;	//POS流水号
	private String ReceiptNo;	//收据号
	private String AuthorizeNo;	//授权号

	public String getTranAccount() {
		return TranAccount;
	}

	public void setTranAccount(String tranAccount) {
		TranAccount = tranAccount;
	}

	public double getTranAmt() {
		return TranAmt;
	}

	public void setTranAmt(double tranAmt) {
		TranAmt = tranAmt;
	}

	public String getTranSerNo() {
		return TranSerNo;
	}

	public void setTranSerNo(String tranSerNo) {
		TranSerNo = tranSerNo;
	}

	public String getTranDate() {
		return TranDate;
	}

	public void setTranDate(String tranDate) {
		TranDate = tranDate;
	}

	public String getTranTime() {
		return TranTime;
	}

	public void setTranTime(String tranTime) {
		TranTime = tranTime;
	}

	public String getBankPNo() {
		return BankPNo;
	}

	public void setBankPNo(String bankPNo) {
		BankPNo = bankPNo;
	}

	public String getPOSID() {
		return POSID;
	}

	public void setPOSID(String posid) {
		POSID = posid;
	}

	public String getPOSSerNo() {
		return POSSerNo;
	}

	public void setPOSSerNo(String posSerNo) {
		POSSerNo = posSerNo;
	}

	public String getReceiptNo() {
		return ReceiptNo;
	}

	public void setReceiptNo(String receiptNo) {
		ReceiptNo = receiptNo;
	}

	public String getAuthorizeNo() {
		return AuthorizeNo;
	}

	public void setAuthorizeNo(String authorizeNo) {
		AuthorizeNo = authorizeNo;
	}
}
