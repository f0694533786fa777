/*
 * Describes one family member by record ID, name, ID card number, phone, sex and birth date, as
 * plain get/set pairs with no checks or conversion.
 */
package com.peldalin.selfplatform.db.gen;

import java.io.Serializable;
import java.util.Date;

/**
 * 家庭成员（健康档案基本信息）。字段名即 JSON 键；BirthDay 以 "yyyy-MM-dd" 传输。
 */
public class T_Phr_BaseInfo implements Serializable {

	/**
	 * Fixed serialization version; instances serialized before a change to the fields still claim
	 * the same version.
	 */
	private static final long serialVersionUID = 1L;

	private String EhrID;      // 健康档案ID
	private String Name;       // 姓名
	private String IDCard;     // 身份证号
	private String SelfPhone;  // 手机号
	/**
	 * Boxed so that an unknown sex stays null instead of defaulting to 0.
	 */
	private Integer Sex;       // 性别：1 男，2 女
	private Date BirthDay;     // 出生日期

	public String getEhrID() {
		return EhrID;
	}

	public void setEhrID(String ehrID) {
		EhrID = ehrID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getIDCard() {
		return IDCard;
	}

	public void setIDCard(String iDCard) {
		IDCard = iDCard;
	}

	public String getSelfPhone() {
		return SelfPhone;
	}

	public void setSelfPhone(String selfPhone) {
		SelfPhone = selfPhone;
	}

	public Integer getSex() {
		return Sex;
	}

	public void setSex(Integer sex) {
		Sex = sex;
	}

	public Date getBirthDay() {
		return BirthDay;
	}

	public void setBirthDay(Date birthDay) {
		BirthDay = birthDay;
	}
}
