/*
 * Adds one string field, the outpatient payment item count, to whatever the inherited Body class
 * holds.
 */
package com.peldalin.selfplatform.module.net.response;

/**
 * 自助机门急诊处方处置缴费
 */
public class G2010 extends Body{

	
	public String getItemQuantity() {
		return ItemQuantity;
	}

	public void setItemQuantity(String itemQuantity) {
		ItemQuantity = itemQuantity;
	}

	private String ItemQuantity;     //门诊缴费项目数量*
	
}
