/*
 * Request body asking which department a doctor belongs to, given hospital code, terminal number
 * and the doctor's department ID.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * 医生所属科室查询(1034)
 */
public class T1034 {

	private String HospCode;	//医院代码
	private String TerminalNo;	//终端编号
	private String DoctorClassId;	//医生所属科室ID

	public void setHospCode(String hospCode) {
		HospCode = hospCode;
	}

	public void setTerminalNo(String terminalNo) {
		TerminalNo = terminalNo;
	}

	public void setDoctorClassId(String doctorClassId) {
		DoctorClassId = doctorClassId;
	}
}
