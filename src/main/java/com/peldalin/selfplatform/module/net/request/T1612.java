/*
 * Request body for paying a prescription at a self-service terminal. Unlike T1214 and T1414, every
 * field has both a getter and a setter. All amounts are strings, so an unset amount reads null
 * rather than 0.0.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * 自助机支付处方(1612)
 */
public class T1612 {

	private String HospCode;	//医院代码
	private String CardNo;	//卡号
	private String CardType;	//卡类型
	private String TerminalNo;	//终端编号
	private String PatientID;	//病人ID
	/**
	 * The terminal serial number can be set here, unlike in the registration request bodies.
	 */
	private String TerTranSerNo;	//终端交易流水号
	private String RegID;	//挂号ID
	/**
	 * RegID and RecipeID together name what is paid.
	 */
	private String RecipeID;	//处方ID
	/**
	 * TotalFee, PersonalFee, MedInsureFee and PreChargeFee are separate strings; nothing here
	 * checks that the parts add up to the total.
	 */
	private String TotalFee;	//总费用
	private String PersonalFee;	//个人支付金额
	private String MedInsureFee;	//医保支付金额
	private String PreChargeFee;	//预交金支付金额
	/**
	 * Payment mode is free text with no check on its value.
	 */
	private String PayMode;	//支付方式
	private String MedInsureStr;	//医保信息串
	/**
	 * setPayInfo stores the given PayInfo reference, so later changes to that object are seen
	 * through getPayInfo.
	 */
	private PayInfo PayInfo;	//支付信息

	public String getHospCode() {
		return HospCode;
	}

	public void setHospCode(String hospCode) {
		HospCode = hospCode;
	}

	public String getCardNo() {
		return CardNo;
	}

	public void setCardNo(String cardNo) {
		CardNo = cardNo;
	}

	public String getCardType() {
		return CardType;
	}

	public void setCardType(String cardType) {
		CardType = cardType;
	}

	public String getTerminalNo() {
		return TerminalNo;
	}

	public void setTerminalNo(String terminalNo) {
		TerminalNo = terminalNo;
	}

	public String getPatientID() {
		return PatientID;
	}

	public void setPatientID(String patientID) {
		PatientID = patientID;
	}

	public String getTerTranSerNo() {
		return TerTranSerNo;
	}

	public void setTerTranSerNo(String terTranSerNo) {
		TerTranSerNo = terTranSerNo;
	}

	public String getRegID() {
		return RegID;
	}

	public void setRegID(String regID) {
		RegID = regID;
	}

	public String getRecipeID() {
		return RecipeID;
	}

	public void setRecipeID(String recipeID) {
		RecipeID = recipeID;
	}

	public String getTotalFee() {
		return TotalFee;
	}

	public void setTotalFee(String totalFee) {
		TotalFee = totalFee;
	}

	public String getPersonalFee() {
		return PersonalFee;
	}

	public void setPersonalFee(String personalFee) {
		PersonalFee = personalFee;
	}

	public String getMedInsureFee() {
		return MedInsureFee;
	}

	public void setMedInsureFee(String medInsureFee) {
		MedInsureFee = medInsureFee;
	}

	public String getPreChargeFee() {
		return PreChargeFee;
	}

	public void setPreChargeFee(String preChargeFee) {
		PreChargeFee = preChargeFee;
	}

	public String getPayMode() {
		return PayMode;
	}

	public void setPayMode(String payMode) {
		PayMode = payMode;
	}

	public String getMedInsureStr() {
		return MedInsureStr;
	}

	public void setMedInsureStr(String medInsureStr) {
		MedInsureStr = medInsureStr;
	}

	public PayInfo getPayInfo() {
		return PayInfo;
	}

	public void setPayInfo(PayInfo payInfo) {
		PayInfo = payInfo;
	}
}
