/*
 * Request body shared by the unpaid prescription lookup and the payment history lookup. It names
 * the patient by card, card type and patient ID, with an optional start and end date.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * 待缴费处方查询(1610), 缴费记录查询(1910)
 */
public class T1610 {

	private String HospCode;	//医院代码
	private String TerminalNo;	//终端编号
	private String CardNo;	//卡号
	private String CardType;	//卡类型
	private String PatientID;	//病人ID
	private String StartDate;	//开始日期
	private String EndDate;	//结束日期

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

	public void setPatientID(String patientID) {
		PatientID = patientID;
	}

	public void setStartDate(String startDate) {
		StartDate = startDate;
	}

	public void setEndDate(String endDate) {
		EndDate = endDate;
	}
}
