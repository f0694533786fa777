package com.peldalin.selfplatform.module.net.response;

import java.util.List;

/**
 * 处方明细列表
 */
public class RecipeDetailList {

	private List<RecipeDetail> RecipeDetail;	//处方明细

	public List<RecipeDetail> getRecipeDetail() {
		return RecipeDetail;
	}

	public void setRecipeDetail(List<RecipeDetail> recipeDetail) {
		RecipeDetail = recipeDetail;
	}
}
