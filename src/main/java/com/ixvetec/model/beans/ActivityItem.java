/*
 * Holds one activity stream row. ActivityItemFactory fills it from JSON, and
 * ViewSubscriptionResponse builds it from subscribed threads. The date is kept as a raw number and
 * turned into text only on request.
 */
package com.ixvetec.model.beans;

import com.ixvetec.util.StringUtils;

/**
 * One row of the activity stream.
 */
public class ActivityItem {

	private String username;
	private String avatarurl;
	private String title;
	private String preview;
	private long dateline;

	public ActivityItem(String username, String avatarurl, String title, String preview, long dateline) {
		this.username = username;
		this.avatarurl = avatarurl;
		this.title = title;
		this.preview = preview;
		this.dateline = dateline;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * Null when the JSON had no avatarurl, because ActivityItemFactory passes null as the
	 * fallback.
	 */
	public String getAvatarurl() {
		return avatarurl;
	}

	public String getTitle() {
		return title;
	}

	public String getPreview() {
		return preview;
	}

	/**
	 * Formats the stored dateline through StringUtils on every call; nothing is cached.
	 */
	public String getFormattedDate() {
		return StringUtils.formatDate(dateline);
	}
}
