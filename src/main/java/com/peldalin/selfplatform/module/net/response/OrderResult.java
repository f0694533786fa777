/*
 * Carries a single order number string; the explicit no-argument constructor leaves it null.
 */
package com.peldalin.selfplatform.module.net.response;

public class OrderResult {

    private String OrderNo;    //订单编号*

    public String getOrderNo() {
		return OrderNo;
	}

	public void setOrderNo(String orderNo) {
		OrderNo = orderNo;
	}

	public OrderResult() {
    
    }
}
