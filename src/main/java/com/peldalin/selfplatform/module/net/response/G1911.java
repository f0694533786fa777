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

	public void setItemName(String itemName) {
		ItemName = itemName;
	}

	public String getStandard() {
		return Standard;
	}

	public void setStandard(String standard) {
		Standard = standard;
	}

	public String getUnits() {
		return Units;
	}

	public void setUnits(String units) {
		Units = units;
	}

	public String getQuantity() {
		return Quantity;
	}

	public void setQuantity(String quantity) {
		Quantity = quantity;
	}

	public String getPrice() {
		return Price;
	}

	public void setPrice(String price) {
		Price = price;
	}

	public String getFee() {
		return Fee;
	}

	public void setFee(String fee) {
		Fee = fee;
	}
}
