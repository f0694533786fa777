/*
 * Order record for function 1016: number, business type, amount, status, creation time, card and
 * name. BusinessType is a string code such as "1", "4" or "6". Amount is a double and reads 0.0
 * when absent.
 */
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

	public String getBusinessType() {
		return BusinessType;
	}

	public double getAmount() {
		return Amount;
	}

	public String getOrderStatus() {
		return OrderStatus;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public String getCardNo() {
		return CardNo;
	}

	public String getUserName() {
		return UserName;
	}
}
