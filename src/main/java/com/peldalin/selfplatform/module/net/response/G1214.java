/*
 * Result of paying for a registration at the kiosk (1214): the waiting number and the place of
 * treatment.
 */
package com.peldalin.selfplatform.module.net.response;

/**
 * 自助机支付挂号结果(1214)
 */
public class G1214 {

	private String WaitTreatNo;	//候诊号
	private String TreatLocation;	//就诊地点

	public String getWaitTreatNo() {
		return WaitTreatNo;
	}

	public String getTreatLocation() {
		return TreatLocation;
	}
}
