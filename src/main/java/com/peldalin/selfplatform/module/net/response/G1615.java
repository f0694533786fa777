/*
 * Examination navigation entry (1615): a paid prescription with its fee, payment time and place of
 * execution. TotalFee and PaymentTime stay strings as received. It is Serializable with version 1,
 * so entries can be passed whole.
 */
package com.peldalin.selfplatform.module.net.response;

import java.io.Serializable;

/**
 * 检查导航(1615)
 */
public class G1615 implements Serializable {

	private static final long serialVersionUID = 1L;

	private String RecipeNo;	//处方号
	private String RecipeName;	//处方名称
	private String TotalFee;	//总费用
	private String PaymentTime;	//缴费时间
	private String ExecLocation;	//执行地点

	public String getRecipeNo() {
		return RecipeNo;
	}

	public String getRecipeName() {
		return RecipeName;
	}

	public String getTotalFee() {
		return TotalFee;
	}

	public String getPaymentTime() {
		return PaymentTime;
	}

	public String getExecLocation() {
		return ExecLocation;
	}
}
