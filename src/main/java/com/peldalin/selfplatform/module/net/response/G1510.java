/*
 * Booking record for function 1510: department, doctor, title, date, half-day band, fee, status
 * and identification code. OrderID is the record's own key, and RegSourceID refers back to the
 * slot it was booked from.
 */
package com.peldalin.selfplatform.module.net.response;

/**
 * 预约记录(1510)
 */
public class G1510 {

	private String OrderID;	//预约ID
	private String RegSourceID;	//号源ID
	private String DeptName;	//科室名称
	private String DoctName;	//医生姓名
	private String RankName;	//职称
	private String OrderDate;	//预约日期
	private String TimeRegion;	//时段(1上午 2下午)
	/**
	 * A double, so an absent fee becomes 0.0 rather than null.
	 */
	private double TotalRegFee;	//挂号总费用
	/**
	 * Kept as the raw status text, and not interpreted in this class.
	 */
	private String OrderStatus;	//订单状态
	private String OrderIdentity;	//预约识别码

	public String getOrderID() {
		return OrderID;
	}

	public String getDeptName() {
		return DeptName;
	}

	public String getDoctName() {
		return DoctName;
	}

	public String getRankName() {
		return RankName;
	}

	public String getOrderDate() {
		return OrderDate;
	}

	public String getTimeRegion() {
		return TimeRegion;
	}

	public double getTotalRegFee() {
		return TotalRegFee;
	}

	public String getOrderStatus() {
		return OrderStatus;
	}

	public String getOrderIdentity() {
		return OrderIdentity;
	}
}
