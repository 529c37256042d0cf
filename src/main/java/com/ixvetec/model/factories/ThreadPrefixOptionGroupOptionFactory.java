/*
 * A shared, stateless instance that reads one prefix option, taking optionvalue as the value to
 * send and optiontitle as the text to show.
 */
package com.ixvetec.model.factories;

import com.ixvetec.model.beans.ThreadPrefixOptionGroupOption;

import org.json.JSONObject;

public class ThreadPrefixOptionGroupOptionFactory implements ModelObjectFactory<ThreadPrefixOptionGroupOption> {

	private static final ThreadPrefixOptionGroupOptionFactory FACTORY = new ThreadPrefixOptionGroupOptionFactory();

	public static ThreadPrefixOptionGroupOptionFactory getFactory() {
		return FACTORY;
	}

	@Override
	public ThreadPrefixOptionGroupOption create(JSONObject jsonObject) {
		// A missing key gives an empty string rather than null, so callers need no null check.
		return new ThreadPrefixOptionGroupOption(jsonObject.optString("optionvalue"),
				jsonObject.optString("optiontitle"));
	}
}
