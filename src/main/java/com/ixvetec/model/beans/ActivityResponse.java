/*
 * Wraps the stream rows of one reply, keeping the given list itself rather than a copy.
 */
package com.ixvetec.model.beans;

import java.util.List;

public class ActivityResponse {

	private final List<ActivityItem> activities;

	public ActivityResponse(List<ActivityItem> activities) {
		this.activities = activities;
	}

	public List<ActivityItem> getActivities() {
		return activities;
	}
}
