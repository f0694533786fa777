package com.peldalin.selfplatform.module.net.response;

/**
 * 处方信息 (RecipeList 所含); 本应用不读其字段
 */
public class RecipeInfo {

}
