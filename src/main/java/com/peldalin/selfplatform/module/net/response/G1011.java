/*
 * Response record for function 1011 holding the patient ID, name and card balance. It is
 * Serializable, with serialVersionUID fixed at 1 so that serialized copies stay compatible while
 * the fields are unchanged.
 */
package com.peldalin.selfplatform.module.net.response;

import java.io.Serializable;

/**
 * 病人信息(1011)
 */
public class G1011 implements Serializable {

	private static final long serialVersionUID = 1L;

	private String PatientID;	//病人ID
	private String PatientName;	//病人姓名
	private String Money;	//卡余额

	public String getPatientID() {
		return PatientID;
	}

	public String getMoney() {
		return Money;
	}
}
