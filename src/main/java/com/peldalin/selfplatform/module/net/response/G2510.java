/*
 * Examination report list entry (2510). RepNo is the value T2511 sends to fetch the full report,
 * G2511, and all fields are read-only strings as received.
 */
package com.peldalin.selfplatform.module.net.response;

/**
 * 检查报告(2510)
 */
public class G2510 {

	private String RepNo;	//报告单号
	private String RepName;	//报告名称
	private String RepDeptName;	//报告科室
	private String RepTypeName;	//报告类型名称
	private String RepTime;	//报告时间

	public String getRepNo() {
		return RepNo;
	}

	public String getRepName() {
		return RepName;
	}

	public String getRepDeptName() {
		return RepDeptName;
	}

	public String getRepTypeName() {
		return RepTypeName;
	}

	public String getRepTime() {
		return RepTime;
	}
}
