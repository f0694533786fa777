/*
 * Registration slot shared by functions 1212 and 1413. It describes one doctor's appointment
 * source on a date and in a time band, with its remaining count and fees. It is Serializable with
 * a fixed serialVersionUID, so a slot can be stored or passed on and read back as long as the
 * class shape stays the same.
 */
package com.peldalin.selfplatform.module.net.response;

import java.io.Serializable;

/**
 * 号源(1212, 1413)
 */
public class G1417 implements Serializable {

	private static final long serialVersionUID = 1L;

	private String HospCode;	//医院代码
	private String RegSourceID;	//号源ID
	private String RegSourceName;	//号源名称
	private String DeptID;	//科室ID
	private String DeptName;	//科室名称
	private String DoctID;	//医生ID
	private String RankName;	//职称
	private String TypeID;	//号别(1专家 2普通)
	private String Specify;	//擅长
	private String OrderDate;	//预约日期
	private String TimeRegion;	//时段(1上午 2下午)
	private String StartTime;	//开始时间
	private String EndTime;	//结束时间
	/**
	 * int and double fields default to 0 when the response omits them, so a missing count looks
	 * the same as no slots left.
	 */
	private int HaveCount;	//剩余号数
	private double RegFee;	//挂号费
	private double TotalRegFee;	//挂号总费用

	public String getHospCode() {
		return HospCode;
	}

	public String getRegSourceID() {
		return RegSourceID;
	}

	public String getRegSourceName() {
		return RegSourceName;
	}

	public String getDeptID() {
		return DeptID;
	}

	public String getDeptName() {
		return DeptName;
	}

	public String getDoctID() {
		return DoctID;
	}

	public String getRankName() {
		return RankName;
	}

	public String getTypeID() {
		return TypeID;
	}

	public String getSpecify() {
		return Specify;
	}

	public String getOrderDate() {
		return OrderDate;
	}

	/**
	 * OrderDate is the only settable field, so a caller can stamp a chosen date on a slot after it
	 * has been read.
	 */
	public void setOrderDate(String orderDate) {
		OrderDate = orderDate;
	}

	public String getTimeRegion() {
		return TimeRegion;
	}

	public String getStartTime() {
		return StartTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public int getHaveCount() {
		return HaveCount;
	}

	public double getRegFee() {
		return RegFee;
	}

	public double getTotalRegFee() {
		return TotalRegFee;
	}
}
