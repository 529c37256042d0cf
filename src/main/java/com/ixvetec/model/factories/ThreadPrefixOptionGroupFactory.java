/*
 * A shared instance that reads one prefix group: first its label, then its options through
 * ThreadPrefixOptionGroupOptionFactory.
 */
package com.ixvetec.model.factories;

import com.ixvetec.model.beans.ThreadPrefixOptionGroup;

import org.json.JSONObject;

public class ThreadPrefixOptionGroupFactory implements ModelObjectFactory<ThreadPrefixOptionGroup> {

	private static final ThreadPrefixOptionGroupFactory FACTORY = new ThreadPrefixOptionGroupFactory();

	public static ThreadPrefixOptionGroupFactory getFactory() {
		return FACTORY;
	}

	@Override
	public ThreadPrefixOptionGroup create(JSONObject jsonObject) {
		ThreadPrefixOptionGroup group = new ThreadPrefixOptionGroup();
		// A missing label becomes an empty string, never null, which matches the unlabeled group
		// of plain prefixes.
		group.setLabel(jsonObject.optString("optgroup_label"));
		// optgroup_options may be an array or a single object. A missing key gives an empty option
		// list.
		group.setOptions(JsonUtil.optModelObjectList(jsonObject.opt("optgroup_options"),
				ThreadPrefixOptionGroupOptionFactory.getFactory()));
		return group;
	}
}
