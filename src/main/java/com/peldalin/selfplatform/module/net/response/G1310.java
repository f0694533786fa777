/*
 * Registration record for function 1310. TimeRegion is a text code ("1" morning, "2" afternoon)
 * rather than a number. TotalRegFee is a double, so a missing fee reads as 0.0, while missing
 * strings read as null.
 */
package com.peldalin.selfplatform.module.net.response;

/**
 * 挂号记录(1310)
 */
public class G1310 {

	private String RegID;	//挂号ID
	private String DeptName;	//科室名称
	private String DoctName;	//医生姓名
	private String RankName;	//职称
	private String RegDate;	//挂号日期
	private String RegSourceName;	//号源名称
	private String TimeRegion;	//时段(1上午 2下午)
	private double TotalRegFee;	//挂号总费用

	public String getRegID() {
		return RegID;
	}

	public String getDeptName() {
		return DeptName;
	}

	public String getDoctName() {
		return DoctName;
	}

	public String getRankName() {
		return RankName;
	}

	public String getRegDate() {
		return RegDate;
	}

	public String getRegSourceName() {
		return RegSourceName;
	}

	public String getTimeRegion() {
		return TimeRegion;
	}

	public double getTotalRegFee() {
		return TotalRegFee;
	}
}
