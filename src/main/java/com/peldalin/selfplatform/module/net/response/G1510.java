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
	private double TotalRegFee;	//挂号总费用
	private String OrderStatus;	//订单状态
	private String OrderIdentity;	//预约识别码

	public String getOrderID() {
		return OrderID;
	}

	public void setOrderID(String orderID) {
		OrderID = orderID;
	}

	public String getRegSourceID() {
		return RegSourceID;
	}

	public void setRegSourceID(String regSourceID) {
		RegSourceID = regSourceID;
	}

	public String getDeptName() {
		return DeptName;
	}

	public void setDeptName(String deptName) {
		DeptName = deptName;
	}

	public String getDoctName() {
		return DoctName;
	}

	public void setDoctName(String doctName) {
		DoctName = doctName;
	}

	public String getRankName() {
		return RankName;
	}

	public void setRankName(String rankName) {
		RankName = rankName;
	}

	public String getOrderDate() {
		return OrderDate;
	}

	public void setOrderDate(String orderDate) {
		OrderDate = orderDate;
	}

	public String getTimeRegion() {
		return TimeRegion;
	}

	public void setTimeRegion(String timeRegion) {
		TimeRegion = timeRegion;
	}

	public double getTotalRegFee() {
		return TotalRegFee;
	}

	public void setTotalRegFee(double totalRegFee) {
		TotalRegFee = totalRegFee;
	}

	public String getOrderStatus() {
		return OrderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		OrderStatus = orderStatus;
	}

	public String getOrderIdentity() {
		return OrderIdentity;
	}

	public void setOrderIdentity(String orderIdentity) {
		OrderIdentity = orderIdentity;
	}
}
