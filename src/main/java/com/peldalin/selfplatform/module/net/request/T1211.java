/*
 * Request body for department lists, shared by two service codes. It narrows the list by branch,
 * visit type, parent department, pinyin code and date.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * 科室查询(1031, 1211)
 */
public class T1211 {

	private String HospCode;	//医院代码
	private String TerminalNo;	//终端编号
	private String SubHospCode;	//分院代码
	/**
	 * Type travels as text, so callers pass "1" or "2" as strings.
	 */
	private String TypeID;	//号别(1专家 2普通)
	private String ParDeptID;	//上级科室ID
	private String PinYinCode;	//拼音码
	private String Date;	//日期
	private String Note;	//说明

	public void setHospCode(String hospCode) {
		HospCode = hospCode;
	}

	public void setTerminalNo(String terminalNo) {
		TerminalNo = terminalNo;
	}

	public void setSubHospCode(String subHospCode) {
		SubHospCode = subHospCode;
	}

	public void setTypeID(String typeID) {
		TypeID = typeID;
	}

	public void setParDeptID(String parDeptID) {
		ParDeptID = parDeptID;
	}

	public void setPinYinCode(String pinYinCode) {
		PinYinCode = pinYinCode;
	}

	public void setDate(String date) {
		Date = date;
	}

	public void setNote(String note) {
		Note = note;
	}
}
