package com.ixvetec.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixvetec.model.beans.Friend;
import com.ixvetec.model.beans.MemberResponse;
import com.ixvetec.server.requests.PaginableServerResponse;
import com.ixvetec.util.NavigationActivityHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The profile's friends tab; a friend opens that member's profile.
 */
public class ProfileFriendsList extends BaseListActivity {

	/**
	 * Extra holding a serialized PaginableServerResponse of MemberResponse, read with an unchecked
	 * cast.
	 */
	public static final String INTENT_EXTRA_MEMBER_RESPONSE = "com.ixvetec.activity.ProfileFriendsList.member";

	/**
	 * Kept so that a clicked position maps back to its friend, since the names list is built in
	 * this same order.
	 */
	private List<Friend> friends;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PaginableServerResponse<MemberResponse> response = (PaginableServerResponse<MemberResponse>)
				getIntent().getSerializableExtra(INTENT_EXTRA_MEMBER_RESPONSE);
		friends = response.getResponseContent().getFriends();
		List<String> names = new ArrayList<String>();
		for (Friend friend : friends) {
			names.add(friend.getUsername());
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Example: a click at position 2 opens the profile of the third friend by that friend's
		// user id.
		NavigationActivityHelper.startProfile(this, friends.get(position).getUserid(),
				ProfileTab.SHOW_USER_PROFILE_ACTION);
	}
}
