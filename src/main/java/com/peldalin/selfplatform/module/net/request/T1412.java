/*
 * Request body for the dates that can be booked, for one department and visit type at a given
 * hospital branch, sent from a terminal.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * 可预约日期查询(1412)
 */
public class T1412 {

	private String HospCode;	//医院代码
	private String TerminalNo;	//终端编号
	private String SubHospCode;	//分院代码
	private String DeptID;	//科室ID
	private String TypeID;	//号别(1专家 2普通)

	public void setHospCode(String hospCode) {
		HospCode = hospCode;
	}

	public void setTerminalNo(String terminalNo) {
		TerminalNo = terminalNo;
	}

	public void setSubHospCode(String subHospCode) {
		SubHospCode = subHospCode;
	}

	public void setDeptID(String deptID) {
		DeptID = deptID;
	}

	public void setTypeID(String typeID) {
		TypeID = typeID;
	}
}
