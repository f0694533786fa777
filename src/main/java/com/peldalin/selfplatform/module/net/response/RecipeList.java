/*
 * Pairs one RecipeInfo with one RecipeDetailList; each field shares its type's name, so inside the
 * accessors the bare name refers to the field, not the type.
 */
package com.peldalin.selfplatform.module.net.response;

public class RecipeList {

	private RecipeInfo  RecipeInfo ;
	private RecipeDetailList RecipeDetailList;

	public RecipeInfo getRecipeInfo() {
		return RecipeInfo;
	}

	public void setRecipeInfo(RecipeInfo recipeInfo) {
		RecipeInfo = recipeInfo;
	}

	public RecipeDetailList getRecipeDetailList() {
		return RecipeDetailList;
	}

	public void setRecipeDetailList(RecipeDetailList recipeDetailList) {
		RecipeDetailList = recipeDetailList;
	}


}
