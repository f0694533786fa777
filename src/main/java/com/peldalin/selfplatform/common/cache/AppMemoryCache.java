/*
 * Thread-safe key-to-object store held by GlobalSettings for the life of the process. Each call
 * locks the synchronized map, so single calls are atomic, but a containsKey followed by get is
 * not.
 */
package com.peldalin.selfplatform.common.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 进程内的简单缓存（键 -> 对象），随进程结束而消失。
 */
public class AppMemoryCache {

	private final Map<String, Object> mCache = Collections.synchronizedMap(new HashMap<String, Object>());

	public boolean containsKey(String key) {
		return mCache.containsKey(key);
	}

	public Object get(String key) {
		return mCache.get(key);
	}

	public void put(String key, Object value) {
		mCache.put(key, value);
	}
}
