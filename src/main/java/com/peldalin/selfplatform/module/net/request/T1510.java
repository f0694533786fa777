/*
 * Request body for booking history: hospital, terminal, an organisation code, the patient's card,
 * card type and patient ID, and a visit date range.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * 预约记录查询(1510)
 */
public class T1510 {

	private String HospCode;	//医院代码
	private String TerminalNo;	//终端编号
	/**
	 * Organisation code sits beside HospCode as a separate field, and the two are set
	 * independently.
	 */
	private String CorpCode;	//机构代码
	private String CardNo;	//卡号
	private String CardType;	//卡类型
	private String PatientID;	//病人ID
	/**
	 * The bounds of the date range are strings with no format check here.
	 */
	private String VisitStartDate;	//就诊开始日期
	private String VisitEndDate;	//就诊结束日期

	public void setHospCode(String hospCode) {
		HospCode = hospCode;
	}

	public void setTerminalNo(String terminalNo) {
		TerminalNo = terminalNo;
	}

	public void setCorpCode(String corpCode) {
		CorpCode = corpCode;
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

	public void setVisitStartDate(String visitStartDate) {
		VisitStartDate = visitStartDate;
	}

	public void setVisitEndDate(String visitEndDate) {
		VisitEndDate = visitEndDate;
	}
}
