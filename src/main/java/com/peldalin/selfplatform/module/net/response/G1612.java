/*
 * Kiosk prescription-payment result (1612): the transaction serial number and the receipt number.
 */
package com.peldalin.selfplatform.module.net.response;

/**
 * 自助机支付处方结果(1612)
 */
public class G1612 {

	private String TranSerNo;	//交易流水号
	private String ReceiptNo;	//收据号

	public String getTranSerNo() {
		return TranSerNo;
	}

	public String getReceiptNo() {
		return ReceiptNo;
	}
}
