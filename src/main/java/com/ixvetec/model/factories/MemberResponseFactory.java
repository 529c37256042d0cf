/*
 * Builds a MemberResponse from the member reply in one pass. It reads the profile head from
 * prepared, then the categories with their fields, the visitor messages, the friends and the
 * showvisitormessages flag. Every list goes through JsonUtil.optJSONArray, so a missing key gives
 * an empty list and a lone object gives a list of one. Only memberInfo can come out null.
 */
package com.ixvetec.model.factories;

import com.ixvetec.model.beans.Friend;
import com.ixvetec.model.beans.MemberInfo;
import com.ixvetec.model.beans.MemberResponse;
import com.ixvetec.model.beans.ProfileCategory;
import com.ixvetec.model.beans.ProfileField;
import com.ixvetec.model.beans.VisitorMessage;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the response object of the member method.
 */
public class MemberResponseFactory implements ModelObjectFactory<MemberResponse> {

	private static final MemberResponseFactory FACTORY = new MemberResponseFactory();

	public static MemberResponseFactory getFactory() {
		return FACTORY;
	}

	@Override
	public MemberResponse create(JSONObject jsonObject) {
		JSONObject prepared = jsonObject.optJSONObject("prepared");
		// A reply without prepared gives a null MemberInfo rather than one with empty fields.
		MemberInfo memberInfo = (prepared == null) ? null : new MemberInfo(
				prepared.optString("username"), prepared.optString("usertitle"),
				prepared.optString("avatarurl", null));

		List<ProfileCategory> categories = new ArrayList<ProfileCategory>();
		for (JSONObject category : JsonUtil.optJSONArray(jsonObject.opt("profilecategories"))) {
			List<ProfileField> fields = new ArrayList<ProfileField>();
			// Each category's own fields key is read, so a field always belongs to the category
			// object it sits in.
			for (JSONObject field : JsonUtil.optJSONArray(category.opt("fields"))) {
				fields.add(new ProfileField(field.optString("title"), field.optString("value")));
			}
			categories.add(new ProfileCategory(category.optString("title"), fields));
		}

		List<VisitorMessage> messages = new ArrayList<VisitorMessage>();
		for (JSONObject message : JsonUtil.optJSONArray(jsonObject.opt("visitormessages"))) {
			// userid and username here are the author's. Missing strings become empty, avatarurl
			// becomes null, and the dateline becomes 0.
			messages.add(new VisitorMessage(message.optString("userid"), message.optString("username"),
					message.optString("avatarurl", null), message.optString("message"),
					message.optLong("dateline")));
		}

		List<Friend> friends = new ArrayList<Friend>();
		for (JSONObject json : JsonUtil.optJSONArray(jsonObject.opt("friends"))) {
			// Friend has no constructor arguments, so it is filled through its setters after
			// creation.
			Friend friend = new Friend();
			friend.setUserid(json.optString("userid"));
			friend.setUsername(json.optString("username"));
			friends.add(friend);
		}

		// showvisitormessages may arrive as a boolean or as 1/0, and optBoolean reads both. A
		// missing key gives false.
		return new MemberResponse(memberInfo, JsonUtil.optBoolean(jsonObject, "showvisitormessages"),
				categories, messages, friends);
	}
}
