/*
 * A single shared, stateless instance that turns one stream JSON object into an ActivityItem.
 */
package com.ixvetec.model.factories;

import com.ixvetec.model.beans.ActivityItem;

import org.json.JSONObject;

public class ActivityItemFactory implements ModelObjectFactory<ActivityItem> {

	private static final ActivityItemFactory FACTORY = new ActivityItemFactory();

	public static ActivityItemFactory getFactory() {
		return FACTORY;
	}

	@Override
	public ActivityItem create(JSONObject jsonObject) {
		// Missing text fields become empty strings and a missing dateline becomes 0. Only
		// avatarurl falls back to null.
		return new ActivityItem(jsonObject.optString("username"),
				jsonObject.optString("avatarurl", null), jsonObject.optString("title"),
				jsonObject.optString("preview"), jsonObject.optLong("dateline"));
	}
}
