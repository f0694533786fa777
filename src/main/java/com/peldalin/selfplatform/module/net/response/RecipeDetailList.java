/*
 * Wraps a list of RecipeDetail lines in one private field named after its element class.
 */
package com.peldalin.selfplatform.module.net.response;

import java.util.List;

/**
 * 处方明细列表
 */
public class RecipeDetailList {

	private List<RecipeDetail> RecipeDetail;	//处方明细
}
