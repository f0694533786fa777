/*
 * Request body for departments open to booking. Unlike T1211 it has no terminal number or visit
 * type, and it filters by branch, parent department, pinyin code and date.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * 预约科室查询(1411)
 */
public class T1411 {

	private String HospCode;	//医院代码
	private String SubHospCode;	//分院代码
	private String ParDeptID;	//上级科室ID
	private String PinYinCode;	//拼音码
	private String Date;	//日期
	private String Note;	//说明

	public void setHospCode(String hospCode) {
		HospCode = hospCode;
	}

	public void setSubHospCode(String subHospCode) {
		SubHospCode = subHospCode;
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
