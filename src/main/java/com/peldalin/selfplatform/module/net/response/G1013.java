/*
 * Whole response for function 1013. The Body field holds a list of hospitals, each read into the
 * nested HospitalInfo, and it is null rather than empty when nothing filled it. HospitalInfo is a
 * static nested class, so it can be created without a G1013 instance.
 */
package com.peldalin.selfplatform.module.net.response;

import java.util.List;

/**
 * 医院信息(1013), 整个回参
 */
public class G1013 {

	private List<HospitalInfo> Body;	//医院信息列表

	public List<HospitalInfo> getBody() {
		return Body;
	}

	/** 医院信息 */
	public static class HospitalInfo {

		private String HospitalName;	//医院名称
		/**
		 * An int, so a missing level reads as 0. Keep the field's spelling as is, because a mapper
		 * that works by field name matches it letter for letter.
		 */
		private int HospitaLevel;	//医院等级
		private String Address;	//地址
		private String PhoneNumber;	//电话
		private String HomePage;	//主页地址
		private String LogoPic;	//标志图片地址
		private String Introduction;	//简介
		private String Feature;	//特色
		private String TrafficGuide;	//交通指南

		public String getHospitalName() {
			return HospitalName;
		}

		public int getHospitaLevel() {
			return HospitaLevel;
		}

		public String getAddress() {
			return Address;
		}

		public String getPhoneNumber() {
			return PhoneNumber;
		}

		public String getHomePage() {
			return HomePage;
		}

		public String getLogoPic() {
			return LogoPic;
		}

		public String getIntroduction() {
			return Introduction;
		}

		public String getFeature() {
			return Feature;
		}

		public String getTrafficGuide() {
			return TrafficGuide;
		}
	}
}
