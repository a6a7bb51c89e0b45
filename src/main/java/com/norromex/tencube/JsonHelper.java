package com.norromex.tencube;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads server answers into the loosely typed maps that EncodeHelper decodes: objects become Maps, arrays
 * Lists, whole numbers Integers (as org.json reads those that fit an int), and JSON null becomes null.
 */
public class JsonHelper {
	/** Returns null when the text is not a JSON object. */
	public static Map<String, Object> toMap(String json) {
		// Malformed text throws JSONException, and so does text whose top level is an array or a
		// scalar; both return null, so callers must check.
		try {
			return toMap(new JSONObject(json));
		} catch (JSONException e) {
			return null;
		}
	}

	private static Map<String, Object> toMap(JSONObject object) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// A JSON null arrives here as JSONObject.NULL, not Java null, and toValue maps it.
			map.put(key, toValue(object.get(key)));
		}
		return map;
	}

	private static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			// Elements are converted recursively, so nested objects and arrays become Maps and
			// Lists at any depth.
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.get(i)));
			}
			return list;
		}
		// Strings, booleans and numbers pass through as org.json typed them.
		return value == JSONObject.NULL ? null : value;
	}
}
