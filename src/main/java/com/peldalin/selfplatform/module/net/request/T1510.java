package com.peldalin.selfplatform.module.net.request;

/**
 * 预约记录查询(1510)
 */
public class T1510 {

	private String HospCode;	//医院代码
	private String TerminalNo;	//终端编号
	private String CorpCode;	//机构代码
	private String CardNo;	//卡号
	private String CardType;	//卡类型
	private String PatientID;	//病人ID
	private String VisitStartDate;	//就诊开始日期
	private String VisitEndDate;	//就诊结束日期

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

	public String getCorpCode() {
		return CorpCode;
	}

	public void setCorpCode(String corpCode) {
		CorpCode = corpCode;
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

	public String getVisitStartDate() {
		return VisitStartDate;
	}

	public void setVisitStartDate(String visitStartDate) {
		VisitStartDate = visitStartDate;
	}

	public String getVisitEndDate() {
		return VisitEndDate;
	}

	public void setVisitEndDate(String visitEndDate) {
		VisitEndDate = visitEndDate;
	}
}
