/*
 * Request body for same-day appointment slot lists, shared by two service codes. It selects slots
 * by hospital, terminal, department and visit type.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * 当日号源查询(1212, 1217)
 */
public class T1212 {

	private String HospCode;	//医院代码
	private String TerminalNo;	//终端编号
	private String DeptID;	//科室ID
	private String TypeID;	//号别(1专家 2普通)

	public void setHospCode(String hospCode) {
		HospCode = hospCode;
	}

	public void setTerminalNo(String terminalNo) {
		TerminalNo = terminalNo;
	}

	public void setDeptID(String deptID) {
		DeptID = deptID;
	}

	public void setTypeID(String typeID) {
		TypeID = typeID;
	}
}
