/*
 * Request body asking for a department's introduction by hospital code and department ID.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * 科室介绍查询(1032)
 */
public class T1032 {

	private String HospCode;	//医院代码
	private String DeptID;	//科室ID

	public void setHospCode(String hospCode) {
		HospCode = hospCode;
	}

	public void setDeptID(String deptID) {
		DeptID = deptID;
	}
}
