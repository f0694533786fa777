/*
 * Request body for function 2510, examination reports for a card over a date range. Its fields
 * mirror T2210 exactly. Dates are strings passed through unchecked, and nothing reads the fields
 * back except by reflection.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * 检查报告查询(2510)
 */
public class T2510 {

	private String HospCode;	//医院代码
	private String TerminalNo;	//终端编号
	private String CardNo;	//卡号
	private String CardType;	//卡类型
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

	public void setStartDate(String startDate) {
		StartDate = startDate;
	}

	public void setEndDate(String endDate) {
		EndDate = endDate;
	}
}
