/*
 * Converts objects to and from JSON through one shared Gson instance, which Gson permits across
 * threads.
 */
package com.selmetix.qfsdk.utils;

import com.google.gson.Gson;

/**
 * JSON与对象互转
 */
public class JsonUtils {
	private static final Gson GSON = new Gson();

	public static String toJson(Object object) {
		return GSON.toJson(object);
	}

	public static <T> T fromJson(String json, Class<T> cls) {
		return GSON.fromJson(json, cls);
	}
}
