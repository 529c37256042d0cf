/*
 * One title and value row of the about list. isCategory returns false, which separates it from a
 * ProfileCategory heading.
 */
package com.ixvetec.model.beans;

public class ProfileField implements ProfileEntry {

	private static final long serialVersionUID = 1L;

	private final String title;
	private final String value;

	public ProfileField(String title, String value) {
		this.title = title;
		this.value = value;
	}

	@Override
	public boolean isCategory() {
		return false;
	}

	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}
}
