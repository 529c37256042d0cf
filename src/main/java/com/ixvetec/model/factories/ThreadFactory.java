/*
 * Reads a thread's text fields first, then derives its icon flags from the same JSON object.
 */
package com.ixvetec.model.factories;

import com.ixvetec.model.beans.Thread;

import org.json.JSONObject;

/**
 * Reads a thread, given as itself or wrapped in a "thread" object.
 */
public class ThreadFactory implements ModelObjectFactory<Thread> {

	private static final ThreadFactory FACTORY = new ThreadFactory();

	public static ThreadFactory getFactory() {
		return FACTORY;
	}

	@Override
	public Thread create(JSONObject jsonObject) {
		JSONObject json = jsonObject.optJSONObject("thread");
		// The thread wrapper is optional, so lists that send bare threads and lists that wrap them
		// both read the same way.
		if (json == null) {
			json = jsonObject;
		}
		Thread thread = new Thread(json.optString("threadid"), json.optString("threadtitle"),
				json.optString("prefix_rich", null), json.optString("postusername"),
				json.optString("avatarurl", null), json.optString("preview"),
				json.optLong("lastpostdate"), json.optInt("replycount"));
		// A missing visible counts as 1, which means approved and not deleted. 0 gives unapproved,
		// and 2 gives approved and deleted.
		int visible = json.optInt("visible", 1);
		// Each flag accepts a boolean or 1/0. closed is the inverse of open, so {"open":0} or no
		// open key at all marks the thread closed.
		thread.setFlags(JsonUtil.optBoolean(json, "sticky"), visible != 0, visible == 2,
				!JsonUtil.optBoolean(json, "open"), JsonUtil.optBoolean(json, "new"),
				JsonUtil.optBoolean(json, "hot"), JsonUtil.optBoolean(json, "replied"));
		return thread;
	}
}
