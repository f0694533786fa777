/*
 * Request body for registration history: the patient's card plus hospital and terminal, and an
 * optional visit date range.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * 挂号记录查询(1310)
 */
public class T1310 {

	private String HospCode;	//医院代码
	private String TerminalNo;	//终端编号
	private String CardNo;	//卡号
	private String CardType;	//卡类型
	/**
	 * Both bounds are plain strings, so their format and order are left to the caller and the
	 * service.
	 */
	private String VisitStartDate;	//就诊开始日期
	private String VisitEndDate;	//就诊结束日期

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

	public void setVisitStartDate(String visitStartDate) {
		VisitStartDate = visitStartDate;
	}

	public void setVisitEndDate(String visitEndDate) {
		VisitEndDate = visitEndDate;
	}
}
