package com.ixvetec.model.beans;

import java.io.Serializable;

public class Forum implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String forumid;
	private final String title;

	public Forum(String forumid, String title) {
		this.forumid = forumid;
		this.title = title;
	}

	public String getForumid() {
		return forumid;
	}

	public String getTitle() {
		return title;
	}
}
