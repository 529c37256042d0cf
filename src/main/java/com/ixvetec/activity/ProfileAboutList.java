/*
 * Shows the profile categories of the member response that the opener passed in the intent,
 * through an about-list adapter, without making any request of its own.
 */
package com.ixvetec.activity;

import android.os.Bundle;

import com.ixvetec.model.beans.MemberResponse;
import com.ixvetec.server.requests.PaginableServerResponse;
import com.ixvetec.view.AboutListAdapter;

/**
 * The profile's about tab: the member's profile fields by category.
 */
public class ProfileAboutList extends BaseListActivity {

	public static final String INTENT_EXTRA_MEMBER_RESPONSE = "com.ixvetec.activity.ProfileAboutList.member";

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unchecked cast, because the extra must be a serialized PaginableServerResponse of
		// MemberResponse. When it is missing, response is null and the call below throws.
		PaginableServerResponse<MemberResponse> response = (PaginableServerResponse<MemberResponse>)
				getIntent().getSerializableExtra(INTENT_EXTRA_MEMBER_RESPONSE);
		AboutListAdapter listAdapter = new AboutListAdapter(this);
		setListAdapter(listAdapter);
		listAdapter.onDataChanged(response.getResponseContent().getProfileCategories());
	}
}
