/*
 * Shows the visitor messages of the member response passed in the intent, through an adapter that
 * loads avatars with a default and a loading picture. The adapter also receives the signed-in
 * member's user id. No request is made here.
 */
package com.ixvetec.activity;

import android.os.Bundle;

import com.ixvetec.build_2333.R;
import com.ixvetec.cache.ImageViewDownloadImageListener;
import com.ixvetec.model.beans.MemberResponse;
import com.ixvetec.model.beans.VisitorMessage;
import com.ixvetec.server.requests.PaginableServerResponse;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.view.VisitorMessageViewAdapter;

/**
 * The profile's visitor messages tab; a message by another member opens that member's profile.
 */
public class ProfileVisitorMessagesList extends BaseListActivity {

	/**
	 * Extra holding a serialized PaginableServerResponse of MemberResponse, read with an unchecked
	 * cast, so a missing extra makes the data call throw.
	 */
	public static final String INTENT_EXTRA_MEMBER_RESPONSE = "com.ixvetec.activity.ProfileVisitorMessagesList.member";

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PaginableServerResponse<MemberResponse> response = (PaginableServerResponse<MemberResponse>)
				getIntent().getSerializableExtra(INTENT_EXTRA_MEMBER_RESPONSE);
		// Passes the current session's user id, which is null for a guest, alongside the avatar
		// listener.
		VisitorMessageViewAdapter listAdapter = new VisitorMessageViewAdapter(this,
				new ImageViewDownloadImageListener(R.drawable.default_avatar, R.drawable.loading),
				ServicesManager.getAuthenticator().getUserId());
		setListAdapter(listAdapter);
		listAdapter.onDataChanged(response.getResponseContent().getVisitorMessages());
	}
}
