/*
 * Carries a thread's list data, set in two steps. The constructor sets the texts, date and reply
 * count; setFlags then sets the icon flags, which stay false until it is called. ThreadFactory
 * does both steps. checkedForModerate is separate local state that only its own setter changes.
 */
package com.ixvetec.model.beans;

import java.io.Serializable;

/**
 * A forum thread as the thread lists show it. Not java.lang.Thread.
 */
public class Thread implements Serializable {

	private static final long serialVersionUID = 1L;

	private String threadid;
	private String threadtitle;
	private String prefixRich;
	private String postusername;
	private String avatarurl;
	private String preview;
	/**
	 * The raw value from the reply; unlike ActivityItem, no formatted getter exists here.
	 */
	private long lastpostdate;
	private int replycount;
	private boolean sticky;
	/**
	 * ThreadFactory sets this from visible != 0 and deleted from visible == 2. A deleted thread
	 * (visible 2) therefore also counts as approved.
	 */
	private boolean approved;
	private boolean deleted;
	/**
	 * The inverse of the reply's open flag, so a reply without open marks the thread closed.
	 */
	private boolean closed;
	private boolean isNew;
	private boolean hot;
	private boolean replied;
	/**
	 * Neither setFlags nor the factory touches this; it starts false and changes only through
	 * setCheckedForModerate.
	 */
	private boolean checkedForModerate;

	/**
	 * prefixRich and avatarurl may be null, because ThreadFactory passes null when the reply lacks
	 * them.
	 */
	public Thread(String threadid, String threadtitle, String prefixRich, String postusername,
			String avatarurl, String preview, long lastpostdate, int replycount) {
		this.threadid = threadid;
		this.threadtitle = threadtitle;
		this.prefixRich = prefixRich;
		this.postusername = postusername;
		this.avatarurl = avatarurl;
		this.preview = preview;
		this.lastpostdate = lastpostdate;
		this.replycount = replycount;
	}

	/**
	 * Sets the flags that the thread icons show.
	 */
	public void setFlags(boolean sticky, boolean approved, boolean deleted, boolean closed,
			boolean isNew, boolean hot, boolean replied) {
		// All seven flags are overwritten together; none of them has a setter of its own.
		this.sticky = sticky;
		this.approved = approved;
		this.deleted = deleted;
		this.closed = closed;
		this.isNew = isNew;
		this.hot = hot;
		this.replied = replied;
	}

	public String getThreadid() {
		return threadid;
	}

	public String getThreadtitle() {
		return threadtitle;
	}

	/**
	 * @return the prefix as HTML, or null when the thread has none
	 */
	public String getPrefixRich() {
		return prefixRich;
	}

	public String getPostusername() {
		return postusername;
	}

	public String getAvatarurl() {
		return avatarurl;
	}

	public String getPreview() {
		return preview;
	}

	public long getLastpostdate() {
		return lastpostdate;
	}

	public int getReplycount() {
		return replycount;
	}

	public boolean isSticky() {
		return sticky;
	}

	public boolean isApproved() {
		return approved;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public boolean isClosed() {
		return closed;
	}

	public boolean isNew() {
		return isNew;
	}

	public boolean isHot() {
		return hot;
	}

	public boolean isReplied() {
		return replied;
	}

	public boolean isCheckedForModerate() {
		return checkedForModerate;
	}

	public void setCheckedForModerate(boolean checkedForModerate) {
		this.checkedForModerate = checkedForModerate;
	}
}
