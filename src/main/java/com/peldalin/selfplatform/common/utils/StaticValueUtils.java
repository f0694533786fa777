/*
 * Shared, unsynchronised state for outpatient payment: a map from recipe objects to their checked
 * flag, and a list of selected RegIDs. Both are filled and cleared through the static helpers.
 */
package com.peldalin.selfplatform.common.utils;

import com.peldalin.selfplatform.module.net.response.G1610;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 门诊缴费时处方的选中状态，RecipeAdapter 写入，RecipeActivity 读取（只在主线程使用）。
 */
public class StaticValueUtils {

	/** 已选中的处方（键为处方对象本身） */
	public static Map<G1610, Boolean> checkSataus = new HashMap<G1610, Boolean>();

	/** 已选中处方的 RegID */
	public static List<String> regIDs = new ArrayList<String>();

	public static void putCheckStatus(G1610 recipe, boolean checked) {
		// Keys match through G1610's equals and hashCode.
		checkSataus.put(recipe, checked);
	}

	public static void removeCheckStatus(G1610 recipe) {
		checkSataus.remove(recipe);
	}

	public static void clearCheckStatus() {
		checkSataus.clear();
	}

	public static void putReg(String regID) {
		// Duplicates are kept, and removeReg removes only the first equal entry, so an ID added
		// twice needs two removals.
		regIDs.add(regID);
	}

	public static void removeReg(String regID) {
		regIDs.remove(regID);
	}

	public static void clearRegs() {
		regIDs.clear();
	}

	public static List<String> getRegs() {
		// Returns the live list, not a copy.
		return regIDs;
	}
}
