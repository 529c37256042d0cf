/*
 * One visitor message as MemberResponseFactory reads it. All fields are final, and the class is
 * Serializable, so the message can travel inside its MemberResponse. The dateline is kept raw and
 * formatted only when asked for.
 */
package com.ixvetec.model.beans;

import com.ixvetec.util.StringUtils;

import java.io.Serializable;

/**
 * A message left on a member's profile; userid and username are its author's.
 */
public class VisitorMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String userid;
	private final String username;
	private final String avatarurl;
	private final String message;
	private final long dateline;

	public VisitorMessage(String userid, String username, String avatarurl, String message, long dateline) {
		this.userid = userid;
		this.username = username;
		this.avatarurl = avatarurl;
		this.message = message;
		this.dateline = dateline;
	}

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * Null when the reply had no avatarurl, because the factory passes null as the fallback.
	 */
	public String getAvatarurl() {
		return avatarurl;
	}

	/**
	 * @return the message as HTML
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Formats the stored dateline through StringUtils on every call.
	 */
	public String getFormattedDate() {
		return StringUtils.formatDate(dateline);
	}
}
