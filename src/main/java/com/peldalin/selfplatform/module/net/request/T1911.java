package com.peldalin.selfplatform.module.net.request;

/**
 * 缴费明细查询(1911)
 */
public class T1911 {

	private String HospCode;	//医院代码
	private String TerminalNo;	//终端编号
	private String ItemID;	//项目ID

	public String getHospCode() {
		return HospCode;
	}

	public void setHospCode(String hospCode) {
		HospCode = hospCode;
	}

	public String getTerminalNo() {
		return TerminalNo;
	}

	public void setTerminalNo(String terminalNo) {
		TerminalNo = terminalNo;
	}

	public String getItemID() {
		return ItemID;
	}

	public void setItemID(String itemID) {
		ItemID = itemID;
	}
}
