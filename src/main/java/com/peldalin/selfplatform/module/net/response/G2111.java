/*
 * One lab result line (2111): item, value, unit, reference range and flag. Result and Reference
 * are strings, so values that are not numbers pass through unchanged.
 */
package com.peldalin.selfplatform.module.net.response;

/**
 * 检验报告明细(2111)
 */
public class G2111 {

	private String ItemName;	//项目名称
	private String Result;	//结果
	private String Units;	//单位
	private String Reference;	//参考值
	private String Flag;	//标志(↑ ↓)

	public String getItemName() {
		return ItemName;
	}

	public String getResult() {
		return Result;
	}

	public String getUnits() {
		return Units;
	}

	public String getReference() {
		return Reference;
	}

	public String getFlag() {
		return Flag;
	}
}
