/*
 * Examination queue entry for functions 1216 and 1217. The queue fields and the time ordering come
 * from GBodyDatable, so a list of these sorts by queue time.
 */
package com.peldalin.selfplatform.module.net.response;

/**
 * 检查排队(1216, 1217)
 */
public class G1216 extends GBodyDatable {

	private String DeptName;	//科室名称
	private String DoctName;	//医生姓名
	private String Location;	//位置

	public String getDeptName() {
		return DeptName;
	}

	public String getDoctName() {
		return DoctName;
	}

	public String getLocation() {
		return Location;
	}
}
