package com.ixvetec.model.beans;

import com.ixvetec.activity.ActivityStream;

import java.util.ArrayList;
import java.util.List;

/**
 * The member's subscribed threads.
 */
public class ViewSubscriptionResponse {

	private final List<Thread> threadbits;

	public ViewSubscriptionResponse(List<Thread> threadbits) {
		this.threadbits = threadbits;
	}

	/**
	 * Subscriptions are forum threads, so they become stream rows for the all and forums content
	 * types, and none for the others.
	 */
	public List<ActivityItem> threadbitsToActivityItems(int contentType) {
		List<ActivityItem> items = new ArrayList<ActivityItem>();
		if (contentType == ActivityStream.ALL_TYPE_OPTION_ITEM
				|| contentType == ActivityStream.FORUMS_TYPE_OPTION_ITEM) {
			for (Thread thread : threadbits) {
				items.add(new ActivityItem(thread.getPostusername(), thread.getAvatarurl(),
						thread.getThreadtitle(), thread.getPreview(), thread.getLastpostdate()));
			}
		}
		return items;
	}
}
