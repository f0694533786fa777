/*
 * Lab report header (2110) with names, departments, doctors, and the send and report times. RepNo
 * is the key sent back in T2511 to fetch the result lines (G2111). It is Serializable with
 * serialVersionUID fixed at 1, so a report can be passed whole, and times stay strings as the
 * server sent them.
 */
package com.peldalin.selfplatform.module.net.response;

import java.io.Serializable;

/**
 * 检验报告(2110)
 */
public class G2110 implements Serializable {

	private static final long serialVersionUID = 1L;

	private String RepNo;	//报告单号
	private String RepName;	//报告名称
	/**
	 * RepType is the code and RepTypeName its display text. Both come straight from the response,
	 * and neither is derived from the other.
	 */
	private String RepType;	//报告类型
	private String RepTypeName;	//报告类型名称
	private String RepDeptName;	//报告科室
	private String RepDoctName;	//报告医生
	private String CheckDoctName;	//审核医生
	private String SendDeptName;	//送检科室
	private String SendTime;	//送检时间
	private String RepTime;	//报告时间

	public String getRepNo() {
		return RepNo;
	}

	public String getRepName() {
		return RepName;
	}

	public String getRepType() {
		return RepType;
	}

	public String getRepTypeName() {
		return RepTypeName;
	}

	public String getRepDeptName() {
		return RepDeptName;
	}

	public String getRepDoctName() {
		return RepDoctName;
	}

	public String getCheckDoctName() {
		return CheckDoctName;
	}

	public String getSendDeptName() {
		return SendDeptName;
	}

	public String getSendTime() {
		return SendTime;
	}

	public String getRepTime() {
		return RepTime;
	}
}
