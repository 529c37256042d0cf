package com.ixvetec.model.beans;

import java.util.List;

/**
 * An article as the board shows it after publishing.
 */
public class CmsViewResponse {

	private final String contentId;
	private final String title;
	private final String message;
	private final boolean published;
	private final List<String> attachments;

	public CmsViewResponse(String contentId, String title, String message, boolean published,
			List<String> attachments) {
		this.contentId = contentId;
		this.title = title;
		this.message = message;
		this.published = published;
		this.attachments = attachments;
	}

	public String getContentId() {
		return contentId;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public boolean isPublished() {
		return published;
	}

	/**
	 * @return the file names of the article's attachments
	 */
	public List<String> getAttachments() {
		return attachments;
	}
}
