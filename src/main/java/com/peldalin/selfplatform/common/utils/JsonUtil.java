/*
 * Turns org.json objects from WebUtil replies into Java beans by re-serialising them to text and
 * parsing that with one shared Gson. Its yyyy-MM-dd pattern applies to every date field.
 */
package com.peldalin.selfplatform.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * org.json 对象 -> Java bean（Gson，字段名即 JSON 键，日期格式 yyyy-MM-dd）。
 */
public class JsonUtil {

	private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();

	/**
	 * 取 json 中 key 对应的列表。key 下可以是数组、单个对象，也可以没有或为 null（得到空列表）。
	 * 从不返回 null。
	 * 
	 * @param clazz 元素类型（单个对象时用）
	 * @param listType 列表类型，如 new TypeToken&lt;List&lt;X&gt;&gt;(){}.getType()
	 */
	public static <T> List<T> toListObject(JSONObject json, String key, Class<T> clazz, Type listType)
			throws Exception {
		List<T> result = null;
		// A missing key and a JSON null are treated alike. Any other value type, such as a string
		// or number, also ends as an empty list.
		if (json != null && json.has(key) && !json.isNull(key)) {
			Object value = json.get(key);
			if (value instanceof JSONArray) {
				result = GSON.fromJson(value.toString(), listType);
			} else if (value instanceof JSONObject) {
				result = new ArrayList<T>();
				// A single object is wrapped in a one-element list, so callers handle one-item and
				// many-item reply shapes the same way.
				result.add(GSON.fromJson(value.toString(), clazz));
			}
		}
		if (result == null) {
			result = new ArrayList<T>();
		}
		return result;
	}

	/** 整个 json 对象 -> bean */
	public static <T> T toObject(JSONObject json, Class<T> clazz) throws Exception {
		return GSON.fromJson(json.toString(), clazz);
	}

	/** json 对象去掉 skipKey 后 -> bean（skipKey 下的内容由调用者自己解析） */
	public static <T> T toObject(JSONObject json, Class<T> clazz, String skipKey) throws Exception {
		// Works on a copy, so the caller's json still holds skipKey afterwards.
		JSONObject copy = new JSONObject(json.toString());
		copy.remove(skipKey);
		return GSON.fromJson(copy.toString(), clazz);
	}
}
