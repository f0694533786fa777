/*
 * Examination report details (2511): type, department, description, result and time. The field
 * spelling matters to a mapper that reads keys by field name, so keep it as is.
 */
package com.peldalin.selfplatform.module.net.response;

/**
 * 检查报告详情(2511)
 */
public class G2511 {

	private String RepTypeName;	//报告类型名称
	private String RepDeptName;	//报告科室
	private String Discription;	//描述
	private String Result;	//结果
	private String RepTime;	//报告时间

	public String getRepTypeName() {
		return RepTypeName;
	}

	public String getRepDeptName() {
		return RepDeptName;
	}

	public String getDiscription() {
		return Discription;
	}

	public String getResult() {
		return Result;
	}

	public String getRepTime() {
		return RepTime;
	}
}
