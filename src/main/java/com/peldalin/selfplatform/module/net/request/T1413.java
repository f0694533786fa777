/*
 * Request body for bookable slots in one department and visit type at a branch, with a booking
 * date, a start and end date, and a separate date field.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * 预约号源查询(1413)
 */
public class T1413 {

	private String HospCode;	//医院代码
	private String TerminalNo;	//终端编号
	private String SubHospCode;	//分院代码
	private String DeptID;	//科室ID
	private String TypeID;	//号别(1专家 2普通)
	/**
	 * All four date fields are independent strings; nothing here relates them or checks their
	 * order.
	 */
	private String OrderDate;	//预约日期
	private String BeginDate;	//开始日期
	private String EndDate;	//结束日期
	private String Date;	//日期

	public void setHospCode(String hospCode) {
		HospCode = hospCode;
	}

	public void setTerminalNo(String terminalNo) {
		TerminalNo = terminalNo;
	}

	public void setSubHospCode(String subHospCode) {
		SubHospCode = subHospCode;
	}

	public void setDeptID(String deptID) {
		DeptID = deptID;
	}

	public void setTypeID(String typeID) {
		TypeID = typeID;
	}

	public void setOrderDate(String orderDate) {
		OrderDate = orderDate;
	}

	public void setBeginDate(String beginDate) {
		BeginDate = beginDate;
	}

	public void setEndDate(String endDate) {
		EndDate = endDate;
	}

	public void setDate(String date) {
		Date = date;
	}
}
