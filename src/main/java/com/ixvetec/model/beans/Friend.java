/*
 * A mutable, Serializable id and name pair. MemberResponseFactory creates it empty and then fills
 * both values through the setters.
 */
package com.ixvetec.model.beans;

import java.io.Serializable;

public class Friend implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userid;
	private String username;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
