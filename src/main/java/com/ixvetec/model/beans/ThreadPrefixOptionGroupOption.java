package com.ixvetec.model.beans;

/**
 * A thread prefix: the value to send and the title to show.
 */
public class ThreadPrefixOptionGroupOption {

	private final String value;
	private final String title;

	public ThreadPrefixOptionGroupOption(String value, String title) {
		this.value = value;
		this.title = title;
	}

	public String getValue() {
		return value;
	}

	public String getTitle() {
		return title;
	}
}
