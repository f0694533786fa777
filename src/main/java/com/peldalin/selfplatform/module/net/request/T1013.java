/*
 * Request body for a hospital information lookup: hospital code, terminal number and a note, all
 * set-only strings.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * 医院信息查询(1013)
 */
public class T1013 {

	private String HospCode;	//医院代码
	private String TerminalNo;	//终端编号
	private String Note;	//说明

	public void setHospCode(String hospCode) {
		HospCode = hospCode;
	}

	public void setTerminalNo(String terminalNo) {
		TerminalNo = terminalNo;
	}

	public void setNote(String note) {
		Note = note;
	}
}
