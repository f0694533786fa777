/*
 * Inpatient cost summary (2210) for each department, with its cost lines in the nested GItem.
 */
package com.peldalin.selfplatform.module.net.response;

import java.util.List;

/**
 * 住院费用(2210); Items 由调用方设置, 不参与 Gson
 */
public class G2210 {

	private String DepName;	//科室名称
	private String TotalFee;	//总费用
	/**
	 * transient keeps Items out of Gson and out of Java serialization, so a parsed object has null
	 * here until setItems is called.
	 */
	private transient List<GItem> Items;	//费用明细(调用方设置)

	public String getDepName() {
		return DepName;
	}

	public String getTotalFee() {
		return TotalFee;
	}

	public List<GItem> getItems() {
		return Items;
	}

	public void setItems(List<GItem> items) {
		Items = items;
	}

	/** 费用明细 */
	public static class GItem {

		private String ItemName;	//项目名称
		private String Standard;	//规格
		private String Units;	//单位
		private String Price;	//单价
		/**
		 * The quantity, held as a string like the other amounts, so it must be parsed before
		 * multiplying by Price.
		 */
		private String Number;	//数量
		private String ItemFee;	//项目金额

		public String getItemName() {
			return ItemName;
		}

		public String getStandard() {
			return Standard;
		}

		public String getUnits() {
			return Units;
		}

		public String getPrice() {
			return Price;
		}

		public String getNumber() {
			return Number;
		}

		public String getItemFee() {
			return ItemFee;
		}
	}
}
