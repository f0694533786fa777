/*
 * A single bookable date for function 1412, kept as the server's string.
 */
package com.peldalin.selfplatform.module.net.response;

/**
 * 可预约日期(1412)
 */
public class G1412 {

	private String OrderDate;	//预约日期

	public String getOrderDate() {
		return OrderDate;
	}
}
