package com.peldalin.selfplatform.module.net.request;

/**
 * 挂号记录查询(1310)
 */
public class T1310 {

	private String HospCode;	//医院代码
	private String TerminalNo;	//终端编号
	private String CardNo;	//卡号
	private String CardType;	//卡类型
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
