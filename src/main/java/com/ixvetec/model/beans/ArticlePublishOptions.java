/*
 * Bundles the values of one article edit into an object that cannot change. Every field is final
 * and set once by the constructor, so the same options can be handed from the editing code to the
 * sending code unchanged.
 */
package com.ixvetec.model.beans;

import java.util.List;

/**
 * What an article edit publishes. Publish mode 0 publishes it; any other mode keeps it a draft.
 */
public class ArticlePublishOptions {

	private final String contentId;
	private final String nodeId;
	private final String title;
	private final String message;
	private final List<CmsCategory> categories;
	private final long publishDate;
	private final boolean canComment;
	private final int publishMode;

	/**
	 * @param publishDate Unix seconds
	 */
	public ArticlePublishOptions(String contentId, String nodeId, String title, String message,
			List<CmsCategory> categories, long publishDate, boolean canComment, int publishMode) {
		this.contentId = contentId;
		this.nodeId = nodeId;
		this.title = title;
		this.message = message;
		// The caller's list is kept as is, so later changes to that list show through
		// getCategories.
		this.categories = categories;
		this.publishDate = publishDate;
		this.canComment = canComment;
		// No separate draft flag exists; this one number decides between publishing and draft.
		this.publishMode = publishMode;
	}

	public String getContentId() {
		return contentId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public List<CmsCategory> getCategories() {
		return categories;
	}

	public long getPublishDate() {
		return publishDate;
	}

	public boolean canComment() {
		return canComment;
	}

	public int getPublishMode() {
		return publishMode;
	}
}
