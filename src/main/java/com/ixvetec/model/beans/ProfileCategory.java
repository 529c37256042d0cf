/*
 * A heading of the about list together with the fields under it. isCategory returns true so a
 * mixed list can tell it apart from a ProfileField.
 */
package com.ixvetec.model.beans;

import java.util.List;

public class ProfileCategory implements ProfileEntry {

	private static final long serialVersionUID = 1L;

	private final String title;
	private final List<ProfileField> fields;

	public ProfileCategory(String title, List<ProfileField> fields) {
		this.title = title;
		this.fields = fields;
	}

	@Override
	public boolean isCategory() {
		return true;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Empty rather than null when the reply's category has no fields, since MemberResponseFactory
	 * always builds a new list.
	 */
	public List<ProfileField> getFields() {
		return fields;
	}
}
