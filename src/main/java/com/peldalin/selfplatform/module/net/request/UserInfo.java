/*
 * Details of the person making a booking: organisation code, ID card number, name, mobile, sex and
 * the customer's order number, all held as strings.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * 预约人信息
 */
public class UserInfo {

	private String CorpCode;	//机构代码
	private String IDCardNo;	//身份证号
	private String UserName;	//姓名
	private String Mobile;	//手机号
	/**
	 * Sex has a setter but no getter, so once it is set it can be read only by reflection.
	 */
	private String Sex;	//性别(1男 2女)
	private String CusOrderNum;	//客户订单号

	public String getCorpCode() {
		return CorpCode;
	}

	public void setCorpCode(String corpCode) {
		CorpCode = corpCode;
	}

	public String getIDCardNo() {
		return IDCardNo;
	}

	public void setIDCardNo(String idCardNo) {
		IDCardNo = idCardNo;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public String getCusOrderNum() {
		return CusOrderNum;
	}

	public void setCusOrderNum(String cusOrderNum) {
		CusOrderNum = cusOrderNum;
	}
}
