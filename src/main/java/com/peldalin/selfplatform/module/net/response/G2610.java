/*
 * Price search result (2610): item, specification, unit and a numeric price. Because the price is
 * a double, it reads 0.0 when absent.
 */
package com.peldalin.selfplatform.module.net.response;

/**
 * 价格(2610)
 */
public class G2610 {

	private String ItemName;	//项目名称
	private String Standard;	//规格
	private String Units;	//单位
	private double Price;	//单价

	public String getItemName() {
		return ItemName;
	}

	public String getStandard() {
		return Standard;
	}

	public String getUnits() {
		return Units;
	}

	public double getPrice() {
		return Price;
	}
}
