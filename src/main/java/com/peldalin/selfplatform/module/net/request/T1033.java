/*
 * Request body asking for one doctor by hospital code, terminal number and the doctor's record ID.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * 医生查询(1033)
 */
public class T1033 {

	private String HospCode;	//医院代码
	private String TerminalNo;	//终端编号
	private String RecordId;	//医生记录ID

	public void setHospCode(String hospCode) {
		HospCode = hospCode;
	}

	public void setTerminalNo(String terminalNo) {
		TerminalNo = terminalNo;
	}

	public void setRecordId(String recordId) {
		RecordId = recordId;
	}
}
