package com.peldalin.selfplatform.module.net.response;

import java.io.Serializable;

/**
 * 检验报告(2110)
 */
public class G2110 implements Serializable {

	private static final long serialVersionUID = 1L;

	private String RepNo;	//报告单号
	private String RepName;	//报告名称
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

	public void setRepNo(String repNo) {
		RepNo = repNo;
	}

	public String getRepName() {
		return RepName;
	}

	public void setRepName(String repName) {
		RepName = repName;
	}

	public String getRepType() {
		return RepType;
	}

	public void setRepType(String repType) {
		RepType = repType;
	}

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

	public String getRepDoctName() {
		return RepDoctName;
	}

	public void setRepDoctName(String repDoctName) {
		RepDoctName = repDoctName;
	}

	public String getCheckDoctName() {
		return CheckDoctName;
	}

	public void setCheckDoctName(String checkDoctName) {
		CheckDoctName = checkDoctName;
	}

	public String getSendDeptName() {
		return SendDeptName;
	}

	public void setSendDeptName(String sendDeptName) {
		SendDeptName = sendDeptName;
	}

	public String getSendTime() {
		return SendTime;
	}

	public void setSendTime(String sendTime) {
		SendTime = sendTime;
	}

	public String getRepTime() {
		return RepTime;
	}

	public void setRepTime(String repTime) {
		RepTime = repTime;
	}
}
