/*
 * Department record shared by functions 1031, 1211 and 1411. It is Serializable with a fixed
 * serialVersionUID, so it can be passed on whole.
 */
package com.peldalin.selfplatform.module.net.response;

import java.io.Serializable;

/**
 * 科室(1031, 1211, 1411)
 */
public class G1211 implements Serializable {

	private static final long serialVersionUID = 1L;

	private String DeptID;	//科室ID
	private String DeptName;	//科室名称
	/**
	 * Holds another record's DeptID, so a flat list can be related upward to parent departments.
	 */
	private String ParDeptID;	//上级科室ID
	private String PinYinCode;	//拼音码
	private String Introduction;	//简介
	private String Location;	//位置

	public String getDeptID() {
		return DeptID;
	}

	/**
	 * DeptID is the only settable field, which lets a caller build a record that carries just an
	 * ID.
	 */
	public void setDeptID(String deptID) {
		DeptID = deptID;
	}

	public String getDeptName() {
		return DeptName;
	}

	public String getParDeptID() {
		return ParDeptID;
	}

	public String getPinYinCode() {
		return PinYinCode;
	}

	public String getIntroduction() {
		return Introduction;
	}

	public String getLocation() {
		return Location;
	}
}
