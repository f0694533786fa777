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

	public void setRepTypeName(String repTypeName) {
		RepTypeName = repTypeName;
	}

	public String getRepDeptName() {
		return RepDeptName;
	}

	public void setRepDeptName(String repDeptName) {
		RepDeptName = repDeptName;
	}

	public String getDiscription() {
		return Discription;
	}

	public void setDiscription(String discription) {
		Discription = discription;
	}

	public String getResult() {
		return Result;
	}

	public void setResult(String result) {
		Result = result;
	}

	public String getRepTime() {
		return RepTime;
	}

	public void setRepTime(String repTime) {
		RepTime = repTime;
	}
}
