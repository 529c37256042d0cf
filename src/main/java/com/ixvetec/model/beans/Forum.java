/*
 * Holds a forum's title, fixed at construction; being Serializable, it can be written out with the
 * objects that hold it.
 */
package com.ixvetec.model.beans;

import java.io.Serializable;

public class Forum implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String title;

	public Forum(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
