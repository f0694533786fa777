/*
 * Payment record (1910) for one item. ItemID is the value T1911 sends back to fetch that item's
 * detail lines (G1911). Fees and dates stay unparsed strings, and the class is Serializable with a
 * fixed version.
 */
package com.peldalin.selfplatform.module.net.response;

import java.io.Serializable;

/**
 * 缴费记录(1910)
 */
public class G1910 implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ItemID;	//项目ID
	private String ItemName;	//项目名称
	private String ExecDeptName;	//执行科室
	private String ItemFee;	//项目金额
	private String Date;	//日期

	public String getItemID() {
		return ItemID;
	}

	public String getItemName() {
		return ItemName;
	}

	public String getExecDeptName() {
		return ExecDeptName;
	}

	public String getItemFee() {
		return ItemFee;
	}

	public String getDate() {
		return Date;
	}
}
