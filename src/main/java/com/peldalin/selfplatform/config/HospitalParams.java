/*
 * Reads typed values from the hospital parameter map and maps MobileFunctionList function codes to
 * home-screen entry slots. The code table lives in each instance and is built lazily by
 * isShowHomeItem or directly by initHomeParamsMapping. Everything else is static and works on any
 * map passed in, or on GlobalSettings' map for the two no-argument helpers. Flags count as on only
 * for "1" or "true", and numbers fall back to a default when missing or unparsable, so a missing
 * parameter never throws.
 */
package com.peldalin.selfplatform.config;

import com.peldalin.selfplatform.GlobalSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 医院参数（GlobalSettings.getHospitalParams()，来自 res/raw/hospital_params.properties）的读取，
 * 以及首页功能代码到首页入口序号的对应表。各键的含义见该 properties 文件。
 */
public class HospitalParams {

	/** 首页入口个数（序号 0 - 18） */
	private static final int HOME_ITEM_COUNT = 19;

	/** 列表型参数的分隔符："|" 或 "," */
	private static final String FIELD_SEPARATOR = "[|,]";

	/** MobileFunctionList 的功能代码 -> 首页入口序号 */
	private final Map<String, Integer> mHomeMapping = new HashMap<String, Integer>();

	public HospitalParams() {
	}

	/**
	 * 建立功能代码 -> 首页入口序号的对应表，返回首页入口个数。
	 */
	public int initHomeParamsMapping() {
		// Clearing first makes repeated calls rebuild the same table instead of keeping stale
		// entries.
		mHomeMapping.clear();
		// Codes 1001 and 1002 share slot 0, so either one turns on the same home entry.
		mHomeMapping.put("1001", 0);  // 预约挂号
		mHomeMapping.put("1002", 0);  // 当日挂号
		mHomeMapping.put("1003", 5);  // 挂号/预约记录
		mHomeMapping.put("1101", 4);  // 门诊缴费（处方）
		mHomeMapping.put("1102", 2);  // 预交金充值
		mHomeMapping.put("1103", 15); // 缴费（订单）记录
		mHomeMapping.put("1104", 3);  // 门诊收费记录
		mHomeMapping.put("1105", 18); // 住院收费
		mHomeMapping.put("1106", 13); // 住院费用查询
		mHomeMapping.put("1201", 1);  // 检验报告
		mHomeMapping.put("1202", 11); // 检查报告
		mHomeMapping.put("1301", 12); // 候诊队列
		mHomeMapping.put("1401", 16); // 药价查询
		mHomeMapping.put("1402", 17); // 在线检查
		mHomeMapping.put("1501", 6);  // 健康教育
		mHomeMapping.put("1502", 10); // 健康百科
		mHomeMapping.put("1601", 7);  // 医院介绍
		mHomeMapping.put("1602", 9);  // 地图导航
		mHomeMapping.put("1701", 14); // 智能导诊
		mHomeMapping.put("1801", 8);  // 科室医生（总是显示）
		// The count is fixed at 19 slots (0-18), whatever was put in the map.
		return HOME_ITEM_COUNT;
	}

	/**
	 * 功能代码对应的首页入口序号；没有对应或序号不小于 itemCount 时返回 -1。
	 */
	public int isShowHomeItem(String code, int itemCount) {
		if (mHomeMapping.isEmpty()) {
			// The table is built on first use, so a fresh instance works without calling
			// initHomeParamsMapping.
			initHomeParamsMapping();
		}
		Integer index = code == null ? null : mHomeMapping.get(code.trim());
		// For example, "1105" maps to 18: with itemCount 18 that is out of range and gives -1,
		// while with 19 it gives 18.
		if (index == null || index >= itemCount) {
			return -1;
		}
		return index;
	}

	/** 把 "a|b|c" 拆成列表；null 或空串得到空列表 */
	public static List<String> getShowFields(String value) {
		List<String> fields = new ArrayList<String>();
		if (value == null) {
			return fields;
		}
		// Both separators split alike and blanks are dropped: "a| b,,c" gives [a, b, c].
		for (String field : value.split(FIELD_SEPARATOR)) {
			String f = field.trim();
			if (f.length() > 0) {
				fields.add(f);
			}
		}
		return fields;
	}

	/** fields 中是否有 code；fields 可为 null */
	public static boolean isShow(String code, List<String> fields) {
		// The match is exact and case-sensitive; fields from getShowFields are already trimmed.
		return fields != null && fields.contains(code);
	}

	public static String getValue(Map<String, String> params, String key) {
		return params == null ? null : params.get(key);
	}

	/** 开关型参数 name 是否打开（"1" 或 "true"） */
	public static boolean hasFunction(Map<String, String> params, String name) {
		return isOn(getValue(params, name));
	}

	/** 是否有分院（HasSubHospitals） */
	public static boolean hasSubHospitals(Map<String, String> params) {
		return isOn(getValue(params, "HasSubHospitals"));
	}

	/** 科室层数（DepthOfDept）：1 字母顺序的单层列表，2 两级展开列表；默认 2 */
	public static int getDepthOfDept(Map<String, String> params) {
		return toInt(getValue(params, "DepthOfDept"), 2);
	}

	/** 是否可查科室候诊队列（HasDeptQueue） */
	public static boolean hasDeptQueue(Map<String, String> params) {
		return isOn(getValue(params, "HasDeptQueue"));
	}

	/** 是否有取药队列（HasDrugQueue） */
	public static boolean hasDrugQueue(Map<String, String> params) {
		return isOn(getValue(params, "HasDrugQueue"));
	}

	/** 预约时是否先选日期再选科室（IsShowDateBeforeDepartSelect） */
	public static boolean isShowDateBeforeDepartSelect() {
		return isOn(getValue(GlobalSettings.INSTANCE.getHospitalParams(), "IsShowDateBeforeDepartSelect"));
	}

	/** 预约成功后是否显示预约识别码（IsShowOrderIdentity）：1 显示，0 不显示 */
	public static int isShowOrderIdentity() {
		return toInt(getValue(GlobalSettings.INSTANCE.getHospitalParams(), "IsShowOrderIdentity"), 0);
	}

	private static boolean isOn(String value) {
		// " TRUE " is on, while "yes" and "0" are off.
		return value != null && ("1".equals(value.trim()) || "true".equalsIgnoreCase(value.trim()));
	}

	private static int toInt(String value, int def) {
		if (value == null) {
			return def;
		}
		try {
			// Text such as "abc" or "2.5" falls back to def.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
