package com.ixvetec.model.beans;

import com.ixvetec.util.StringUtils;

/**
 * A post of a thread; the message is HTML and may hold smiley codes.
 */
public class Post {

	private final String username;
	private final String avatarurl;
	private final long dateline;
	private final String message;

	public Post(String username, String avatarurl, long dateline, String message) {
		this.username = username;
		this.avatarurl = avatarurl;
		this.dateline = dateline;
		this.message = message;
	}

	public String getUsername() {
		return username;
	}

	public String getAvatarurl() {
		return avatarurl;
	}

	public String getFormattedDate() {
		return StringUtils.formatDate(dateline);
	}

	public String getMessage() {
		return message;
	}
}
