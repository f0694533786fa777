/*
 * One detail line (1911) of a paid item: name, specification, unit, quantity, unit price and
 * amount. All are strings, so any arithmetic on them needs parsing first.
 */
package com.peldalin.selfplatform.module.net.response;

/**
 * 缴费明细(1911)
 */
public class G1911 {

	private String ItemName;	//项目名称
	private String Standard;	//规格
	private String Units;	//单位
	private String Quantity;	//数量
	private String Price;	//单价
	private String Fee;	//金额

	public String getItemName() {
		return ItemName;
	}

	public String getStandard() {
		return Standard;
	}

	public String getUnits() {
		return Units;
	}

	public String getQuantity() {
		return Quantity;
	}

	public String getPrice() {
		return Price;
	}

	public String getFee() {
		return Fee;
	}
}
