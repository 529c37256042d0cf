/*
 * Fetches the buddy list and flattens it into Friend objects that carry only a user id and a
 * username. parseOutput reads the offlineusers and onlineusers arrays under the response object
 * and adds offline buddies before online ones. The result never carries an error, so a reply
 * without a response object gives an empty list.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.model.beans.Friend;
import com.ixvetec.model.factories.JsonUtil;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MiscBuddylistServerRequest extends ServerRequest<List<Friend>>
{
	private static final String API_METHOD		    = "misc_buddylist";
	
	private static final String RESPONSE_JSON_FIELD = "response";
	/**
	 * These keys are read inside each entry's buddy object, not at the entry's top level.
	 */
	private static final String USERID_JSON_FIELD	= "userid";
	private static final String USERNAME_JSON_FIELD	= "username";
	private static final String OFFLINEUSERS_JSON_FIELD	= "offlineusers";
	private static final String ONLINEUSERS_JSON_FIELD	= "onlineusers";
	private static final String BUDDY_JSON_FIELD	= "buddy";
	
	public MiscBuddylistServerRequest()
	{
		super(API_METHOD, ServerRequest.HTTPMethod.GET);
	}
	
	@Override
	protected boolean isSuccessErrorCode(String errorCode)
	{
		return (errorCode == null);
	}

	@Override
	protected ServerRequestResponse<List<Friend>> parseOutput(JSONObject jsonObject, IHTTPRequest httpRequest) throws JSONException
	{
		List<Friend> buddies = new ArrayList<Friend>();
		
		JSONObject response = jsonObject.optJSONObject(RESPONSE_JSON_FIELD);
		if (response != null) {
			List<JSONObject> friends = JsonUtil.optJSONArray(response.opt(OFFLINEUSERS_JSON_FIELD));
			// Entries without a buddy object are skipped; optString turns a missing userid or
			// username into an empty string.
			for(JSONObject item:friends) {
				JSONObject buddy = item.optJSONObject(BUDDY_JSON_FIELD);
				if (buddy != null) {
					Friend f = new Friend();
					f.setUserid(buddy.optString(USERID_JSON_FIELD));
					f.setUsername(buddy.optString(USERNAME_JSON_FIELD));
					buddies.add(f);
				}
			}
			// Online buddies are appended after the offline ones, and this method sets no status
			// on them, so the two groups are not marked apart in the list.
			friends = JsonUtil.optJSONArray(response.opt(ONLINEUSERS_JSON_FIELD));
			for(JSONObject item:friends) {
				JSONObject buddy = item.optJSONObject(BUDDY_JSON_FIELD);
				if (buddy != null) {
					Friend f = new Friend();
					f.setUserid(buddy.optString(USERID_JSON_FIELD));
					f.setUsername(buddy.optString(USERNAME_JSON_FIELD));
					buddies.add(f);
				}
			}
		}
		
		// The list may be empty but is never null.
		return new ServerRequestResponse<List<Friend>>(buddies, null);
	}
}
