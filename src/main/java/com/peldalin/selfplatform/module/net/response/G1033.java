/*
 * Doctor record for function 1033: ID, name, title, specialty, reminder text and photo URL, all as
 * read-only strings. DoctorClass holds a department ID of the same kind as G1034.DoctorClassId.
 */
package com.peldalin.selfplatform.module.net.response;

/**
 * 医生(1033)
 */
public class G1033 {

	private String RecordId;	//医生记录ID
	private String Name;	//姓名
	private String DoctorClass;	//所属科室ID
	private String Profession;	//职称
	private String Specify;	//擅长
	private String Remind;	//提示
	private String ImageUrl;	//照片地址

	public String getRecordId() {
		return RecordId;
	}

	public String getName() {
		return Name;
	}

	public String getDoctorClass() {
		return DoctorClass;
	}

	public String getProfession() {
		return Profession;
	}

	public String getSpecify() {
		return Specify;
	}

	public String getRemind() {
		return Remind;
	}

	public String getImageUrl() {
		return ImageUrl;
	}
}
