/*
 * Prescription awaiting payment (1610), linked to its registration by RegID and to the slot by
 * RegSourceID. It is Serializable with a fixed serialVersionUID, so a selected item can be passed
 * on whole. TotalFee is a double and reads 0.0 when absent.
 */
package com.peldalin.selfplatform.module.net.response;

import java.io.Serializable;

/**
 * 待缴费处方(1610)
 */
public class G1610 implements Serializable {

	private static final long serialVersionUID = 1L;

	private String RegID;	//挂号ID
	private String RegSourceID;	//号源ID
	private String RegSourceName;	//号源名称
	private String DeptName;	//科室名称
	private String DoctName;	//医生姓名
	private String TypeID;	//号别(1专家 2普通)
	private String RegDate;	//挂号日期
	private double TotalFee;	//总费用

	public String getRegID() {
		return RegID;
	}

	public String getRegSourceID() {
		return RegSourceID;
	}

	public String getRegSourceName() {
		return RegSourceName;
	}

	public String getDeptName() {
		return DeptName;
	}

	public String getDoctName() {
		return DoctName;
	}

	public String getTypeID() {
		return TypeID;
	}

	public String getRegDate() {
		return RegDate;
	}

	public double getTotalFee() {
		return TotalFee;
	}
}
