/*
 * Holds one card bound to a family member: its number, type, member record and hospital.
 * getCardNoFormat turns the stored number into spaced groups of four for display.
 */
package com.peldalin.selfplatform.db.gen;

import java.io.Serializable;

/**
 * 成员绑定的就诊卡。字段名即 JSON 键（注意 EhrId 的小写 d）。
 */
public class ExT_Phr_CardBindRec implements Serializable {

	private static final long serialVersionUID = 1L;

	private String CardNo;       // 卡号
	private int CardType;        // 卡类型，从 1 开始（1 = 就诊卡）
	private String EhrId;        // 成员的健康档案ID
	private String HospitalCode; // 医院代码

	public String getCardNo() {
		return CardNo;
	}

	public void setCardNo(String cardNo) {
		CardNo = cardNo;
	}

	/** 显示用的卡号：每 4 位一组，以空格分开 */
	public String getCardNoFormat() {
		// A missing number shows as an empty string rather than throwing.
		if (CardNo == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// Steps four characters at a time and puts a space before every group but the first; e.g.
		// "1234567890" becomes "1234 5678 90".
		for (int i = 0; i < CardNo.length(); i += 4) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(CardNo, i, Math.min(i + 4, CardNo.length()));
		}
		return sb.toString();
	}

	public int getCardType() {
		return CardType;
	}

	public void setCardType(int cardType) {
		CardType = cardType;
	}

	public void setEhrId(String ehrId) {
		EhrId = ehrId;
	}

	public void setHospitalCode(String hospitalCode) {
		HospitalCode = hospitalCode;
	}
}
