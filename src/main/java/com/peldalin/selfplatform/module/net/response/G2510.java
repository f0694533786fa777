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

	public void setRepNo(String repNo) {
		RepNo = repNo;
	}

	public String getRepName() {
		return RepName;
	}

	public void setRepName(String repName) {
		RepName = repName;
	}

	public String getRepDeptName() {
		return RepDeptName;
	}

	public void setRepDeptName(String repDeptName) {
		RepDeptName = repDeptName;
	}

	public String getRepTypeName() {
		return RepTypeName;
	}

	public void setRepTypeName(String repTypeName) {
		RepTypeName = repTypeName;
	}

	public String getRepTime() {
		return RepTime;
	}

	public void setRepTime(String repTime) {
		RepTime = repTime;
	}
}
