/*
 * Request body for function 1710, a prepaid-deposit top-up. It identifies the card, patient and
 * terminal, gives the payment mode and serial numbers, and nests a PayInfo object. Unlike the
 * query bodies beside it, every field has a getter as well as a setter, so callers can read a
 * built request back.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * 预交金充值(1710)
 */
public class T1710 {

	private String HospCode;	//医院代码
	private String CardNo;	//卡号
	private String CardType;	//卡类型
	private String PatientID;	//病人ID
	private String TerminalNo;	//终端编号
	private String PayMode;	//支付方式
	private String SecurityNo;	//安全码
	private String TerTranSerNo;	//终端交易流水号
	/**
	 * The field shares its name with its type. Java keeps type names and variable names apart, so
	 * PayInfo in the getter's return type still means the class.
	 */
	private PayInfo PayInfo;	//支付信息

	public String getHospCode() {
		return HospCode;
	}

	public void setHospCode(String hospCode) {
		HospCode = hospCode;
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

	public String getPatientID() {
		return PatientID;
	}

	public void setPatientID(String patientID) {
		PatientID = patientID;
	}

	public String getTerminalNo() {
		return TerminalNo;
	}

	public void setTerminalNo(String terminalNo) {
		TerminalNo = terminalNo;
	}

	public String getPayMode() {
		return PayMode;
	}

	public void setPayMode(String payMode) {
		PayMode = payMode;
	}

	public String getSecurityNo() {
		return SecurityNo;
	}

	public void setSecurityNo(String securityNo) {
		SecurityNo = securityNo;
	}

	public String getTerTranSerNo() {
		return TerTranSerNo;
	}

	public void setTerTranSerNo(String terTranSerNo) {
		TerTranSerNo = terTranSerNo;
	}

	public PayInfo getPayInfo() {
		return PayInfo;
	}

	public void setPayInfo(PayInfo payInfo) {
		PayInfo = payInfo;
	}
}
