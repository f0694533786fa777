/*
 * One prescription detail line (1611): item name, unit, unit price, quantity and amount. All are
 * kept as strings, so they must be parsed before any arithmetic.
 */
package com.peldalin.selfplatform.module.net.response;

/**
 * 处方明细(1611)
 */
public class RecipeDetail {

	private String ItemName;	//项目名称
	private String Unit;	//单位
	private String UnitPrice;	//单价
	private String Quantity;	//数量
	private String Fee;	//金额

	public String getItemName() {
		return ItemName;
	}

	public String getUnit() {
		return Unit;
	}

	public String getUnitPrice() {
		return UnitPrice;
	}

	public String getQuantity() {
		return Quantity;
	}

	public String getFee() {
		return Fee;
	}
}
