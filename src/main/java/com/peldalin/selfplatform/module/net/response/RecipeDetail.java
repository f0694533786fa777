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

	public void setItemName(String itemName) {
		ItemName = itemName;
	}

	public String getUnit() {
		return Unit;
	}

	public void setUnit(String unit) {
		Unit = unit;
	}

	public String getUnitPrice() {
		return UnitPrice;
	}

	public void setUnitPrice(String unitPrice) {
		UnitPrice = unitPrice;
	}

	public String getQuantity() {
		return Quantity;
	}

	public void setQuantity(String quantity) {
		Quantity = quantity;
	}

	public String getFee() {
		return Fee;
	}

	public void setFee(String fee) {
		Fee = fee;
	}
}
