/*
 * Booking result for function 1414: the booking identification code, plus the same waiting number
 * and location fields that G1214 returns.
 */
package com.peldalin.selfplatform.module.net.response;

/**
 * 预约结果(1414)
 */
public class G1414 {

	private String OrderIdentity;	//预约识别码
	private String WaitTreatNo;	//候诊号
	private String TreatLocation;	//就诊地点

	public String getOrderIdentity() {
		return OrderIdentity;
	}

	public String getWaitTreatNo() {
		return WaitTreatNo;
	}

	public String getTreatLocation() {
		return TreatLocation;
	}
}
