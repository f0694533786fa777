/*
 * Request body for looking up an order by hospital, card, ID card number, order number and status.
 * All fields are strings set through setters, and unset ones stay null.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * 订单查询(1016)
 */
public class OrderQuery {

	private String HospCode;	//医院代码
	private String CardNo;	//卡号
	private String IDCardNo;	//身份证号
	private String OrderNo;	//订单编号
	private String OrderStatus;	//订单状态

	public void setHospCode(String hospCode) {
		HospCode = hospCode;
	}

	public void setCardNo(String cardNo) {
		CardNo = cardNo;
	}

	public void setIDCardNo(String idCardNo) {
		IDCardNo = idCardNo;
	}

	public void setOrderNo(String orderNo) {
		OrderNo = orderNo;
	}

	public void setOrderStatus(String orderStatus) {
		OrderStatus = orderStatus;
	}
}
