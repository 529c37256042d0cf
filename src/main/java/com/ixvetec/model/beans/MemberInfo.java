/*
 * Holds the head of one member's profile. MemberResponseFactory reads it from the reply's prepared
 * object, and it is Serializable so it can travel inside MemberResponse.
 */
package com.ixvetec.model.beans;

import java.io.Serializable;

public class MemberInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String username;
	private final String usertitle;
	private final String avatarurl;

	public MemberInfo(String username, String usertitle, String avatarurl) {
		this.username = username;
		this.usertitle = usertitle;
		this.avatarurl = avatarurl;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * @return the member's title as HTML
	 */
	public String getUsertitle() {
		return usertitle;
	}

	/**
	 * Null when prepared had no avatarurl, because the factory passes null as the fallback.
	 */
	public String getAvatarurl() {
		return avatarurl;
	}
}
