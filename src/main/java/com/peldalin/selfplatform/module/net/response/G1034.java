/*
 * Department pair for function 1034: an ID of the kind found in G1033.DoctorClass, and its display
 * name.
 */
package com.peldalin.selfplatform.module.net.response;

/**
 * 医生所属科室(1034)
 */
public class G1034 {

	private String DoctorClassId;	//医生所属科室ID
	private String DoctorClassName;	//医生所属科室名称

	public String getDoctorClassId() {
		return DoctorClassId;
	}

	public String getDoctorClassName() {
		return DoctorClassName;
	}
}
