/*
 * Copies the top-level members of a Gson JSON object into an insertion-ordered map that keeps each
 * value as a JsonElement. Single values are converted to Java objects on demand through
 * GsonFactory.getGson().
 */
package com.ixlania.util;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Json格式转换模型map
 * 
 * 
 */
public class JsonModelMap extends LinkedHashMap<String, JsonElement> {

	private static final long serialVersionUID = 1L;

	// 日志标志
	private static final String TAG = "JsonModelMap";

	/**
	 * The constructor is private, so instances come only from parse.
	 */
	private JsonModelMap() {
	}

	public static JsonModelMap parse(String json) {
		return parse(new JsonParser().parse(json));
	}

	public static JsonModelMap parse(Reader json) {
		return parse(new JsonParser().parse(json));
	}

	/**
	 * Returns null for null input and for a root that is not an object, such as an array or
	 * primitive; that element is logged first.
	 */
	public static JsonModelMap parse(JsonElement je) {
		JsonModelMap jsonModel = null;
		if (je != null) {
			JsonObject jo = null;
			try {
				jo = je.getAsJsonObject();
			} catch (Exception e) {
				Log.d(TAG, je.toString());
				e.printStackTrace();
				return jsonModel;
			}
			Set<Map.Entry<String, JsonElement>> entrys = jo.entrySet();
			jsonModel = new JsonModelMap();
			for (Map.Entry<String, JsonElement> entry : entrys) {
				jsonModel.put(entry.getKey(), entry.getValue());
			}
		}
		return jsonModel;
	}

	public Object get(Object key, Class<?> classz) {
		return GsonFactory.getGson().fromJson(get(key), classz);
	}
}
