package com.peldalin.selfplatform.module.net.response;

/**
 * 订单(1016)
 */
public class OrderQueryResult {

	private String OrderNo;	//订单编号
	private String BusinessType;	//业务类型(1挂号 4处方 6充值)
	private double Amount;	//金额
	private String OrderStatus;	//订单状态
	private String CreateTime;	//创建时间
	private String CardNo;	//卡号
	private String UserName;	//姓名

	public String getOrderNo() {
		return OrderNo;
	}

	public void setOrderNo(String orderNo) {
		OrderNo = orderNo;
	}

	public String getBusinessType() {
		return BusinessType;
	}

	public void setBusinessType(String businessType) {
		BusinessType = businessType;
	}

	public double getAmount() {
		return Amount;
	}

	public void setAmount(double amount) {
		Amount = amount;
	}

	public String getOrderStatus() {
		return OrderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		OrderStatus = orderStatus;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getCardNo() {
		return CardNo;
	}

	public void setCardNo(String cardNo) {
		CardNo = cardNo;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}
}
