package com.ixvetec.model.factories;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Readers for the board's JSON, where a list of one item may come as that item alone and a boolean
 * as 1 or 0.
 */
public class JsonUtil {

	/**
	 * @return true for true, a non-zero number or a numeric string that is not zero
	 */
	public static boolean optBoolean(JSONObject jsonObject, String name) {
		Object value = jsonObject.opt(name);
		return (value instanceof Boolean) ? (Boolean) value : jsonObject.optInt(name) != 0;
	}

	/**
	 * @return the objects of an array, a single object as a list of one, or an empty list for
	 *         anything else
	 */
	public static List<JSONObject> optJSONArray(Object value) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					list.add(item);
				}
			}
		} else if (value instanceof JSONObject) {
			list.add((JSONObject) value);
		}
		return list;
	}

	public static <T> List<T> optModelObjectList(Object value, ModelObjectFactory<T> factory) {
		List<T> list = new ArrayList<T>();
		for (JSONObject item : optJSONArray(value)) {
			list.add(factory.create(item));
		}
		return list;
	}

	/**
	 * @return null for a null object
	 */
	public static <T> T optModelObject(JSONObject jsonObject, ModelObjectFactory<T> factory) {
		return (jsonObject == null) ? null : factory.create(jsonObject);
	}
}
