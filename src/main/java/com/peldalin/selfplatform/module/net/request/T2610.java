/*
 * Request body for function 2610, a price search by keyword within a category.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * 价格查询(2610)
 */
public class T2610 {

	private String HospCode;	//医院代码
	private String TerminalNo;	//终端编号
	/**
	 * Held as a String, so the category code is carried as text such as "1", not as a number.
	 */
	private String Type;	//类型(1药品 2医疗服务)
	private String Keyword;	//关键字

	public void setHospCode(String hospCode) {
		HospCode = hospCode;
	}

	public void setTerminalNo(String terminalNo) {
		TerminalNo = terminalNo;
	}

	public void setType(String type) {
		Type = type;
	}

	public void setKeyword(String keyword) {
		Keyword = keyword;
	}
}
