/*
 * Request body for function 1615 carrying hospital, terminal and card identifiers. It has setters
 * only, so its private fields can be read back only by reflection, for example by a serializer.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * 检查导航查询(1615)
 */
public class T1615 {

	private String HospCode;	//医院代码
	private String TerminalNo;	//终端编号
	private String CardNo;	//卡号
	private String CardType;	//卡类型

	public void setHospCode(String hospCode) {
		HospCode = hospCode;
	}

	public void setTerminalNo(String terminalNo) {
		TerminalNo = terminalNo;
	}

	public void setCardNo(String cardNo) {
		CardNo = cardNo;
	}

	public void setCardType(String cardType) {
		CardType = cardType;
	}
}
