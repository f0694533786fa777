/*
 * Request body for paying a registration at a self-service terminal. It carries the card and
 * patient, the chosen slot, doctor and time period, a fee breakdown, medical insurance data and an
 * embedded PayInfo. Fields mix setters and getters; only those with setters can be filled through
 * this class.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * 自助机支付挂号(1214)
 */
public class T1214 {

	private String HospCode;	//医院代码
	private String CardNo;	//卡号
	private String CardType;	//卡类型
	private String TerminalNo;	//终端编号
	private String PatientID;	//病人ID
	private String TerTranSerNo;	//终端交易流水号
	private String RegSourceID;	//号源ID
	private String TypeID;	//号别(1专家 2普通)
	private String DeptID;	//科室ID
	private String DoctID;	//医生ID
	/**
	 * RankID, like TypeID and the other get-only fields, can only be read through this class;
	 * nothing here assigns it.
	 */
	private String RankID;	//职称ID
	private String TimeRegion;	//时段(1上午 2下午)
	/**
	 * From here on the fee fields are strings, except TotalRegFee and RegFee, which are doubles.
	 */
	private String PatientBookFee;	//病历本费
	/**
	 * Primitive doubles read 0.0 when never set, while the string fees read null, so an unset
	 * total and an unset fee show differently.
	 */
	private double TotalRegFee;	//挂号总费用
	private double RegFee;	//挂号费
	private String TreatFee;	//诊疗费
	private String ServicesFee;	//服务费
	private String MetaFee;	//材料费
	private String OtherFee;	//其他费用
	/**
	 * Payment mode is free text; this class keeps whatever string is set.
	 */
	private String PayMode;	//支付方式
	private String MedInsureTranNo;	//医保交易流水号
	/**
	 * Insurance fields are opaque strings carried as given.
	 */
	private String MedInsureStr;	//医保信息串
	private String MedInsureFee;	//医保支付金额
	private String PersonalFee;	//个人支付金额
	/**
	 * Holds a reference to a separate PayInfo; setPayInfo stores the given object, so later
	 * changes to it show here.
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

	public String getRegSourceID() {
		return RegSourceID;
	}

	public void setRegSourceID(String regSourceID) {
		RegSourceID = regSourceID;
	}

	public String getTypeID() {
		return TypeID;
	}

	public String getDeptID() {
		return DeptID;
	}

	public void setDeptID(String deptID) {
		DeptID = deptID;
	}

	public String getDoctID() {
		return DoctID;
	}

	public void setDoctID(String doctID) {
		DoctID = doctID;
	}

	public String getRankID() {
		return RankID;
	}

	public String getTimeRegion() {
		return TimeRegion;
	}

	public void setTimeRegion(String timeRegion) {
		TimeRegion = timeRegion;
	}

	public String getPatientBookFee() {
		return PatientBookFee;
	}

	public double getTotalRegFee() {
		return TotalRegFee;
	}

	public void setTotalRegFee(double totalRegFee) {
		TotalRegFee = totalRegFee;
	}

	public double getRegFee() {
		return RegFee;
	}

	public void setRegFee(double regFee) {
		RegFee = regFee;
	}

	public String getTreatFee() {
		return TreatFee;
	}

	public String getServicesFee() {
		return ServicesFee;
	}

	public String getMetaFee() {
		return MetaFee;
	}

	public String getOtherFee() {
		return OtherFee;
	}

	public String getPayMode() {
		return PayMode;
	}

	public void setPayMode(String payMode) {
		PayMode = payMode;
	}

	public String getMedInsureTranNo() {
		return MedInsureTranNo;
	}

	public String getMedInsureStr() {
		return MedInsureStr;
	}

	public String getMedInsureFee() {
		return MedInsureFee;
	}

	public String getPersonalFee() {
		return PersonalFee;
	}

	public PayInfo getPayInfo() {
		return PayInfo;
	}

	public void setPayInfo(PayInfo payInfo) {
		PayInfo = payInfo;
	}
}
