package com.ixvetec.model.factories;

import org.json.JSONObject;

/**
 * Builds one model object from its JSON object.
 */
public interface ModelObjectFactory<T> {

	T create(JSONObject jsonObject);
}
