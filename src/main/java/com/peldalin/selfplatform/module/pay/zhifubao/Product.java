/*
 * Serializable holder for an order's subject, body and price text; the payment screens set it and
 * pass it whole as the "Product" extra to ExternalPartner.
 */
package com.peldalin.selfplatform.module.pay.zhifubao;

import java.io.Serializable;

/**
 * 支付宝支付的商品信息，由缴费/充值界面填好后交给 ExternalPartner。
 */
public class Product implements Serializable {

	/**
	 * Kept fixed so a serialized extra reads back as this class.
	 */
	private static final long serialVersionUID = 1L;

	/** 商品描述（医院名称） */
	private String Body;
	/** 金额（文本） */
	private String Price;
	/** 商品名称（"预交金充值" / "缴费"） */
	private String Subject;

	public String getBody() {
		return Body;
	}

	public void setBody(String body) {
		Body = body;
	}

	public String getPrice() {
		return Price;
	}

	public void setPrice(String price) {
		Price = price;
	}

	public String getSubject() {
		return Subject;
	}

	public void setSubject(String subject) {
		Subject = subject;
	}
}
