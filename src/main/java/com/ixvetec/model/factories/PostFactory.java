/*
 * A shared, stateless instance that unwraps the post object of a reply item and reads a Post from
 * it.
 */
package com.ixvetec.model.factories;

import com.ixvetec.model.beans.Post;

import org.json.JSONObject;

/**
 * Reads a post wrapped in a "post" object.
 */
public class PostFactory implements ModelObjectFactory<Post> {

	private static final PostFactory FACTORY = new PostFactory();

	public static PostFactory getFactory() {
		return FACTORY;
	}

	@Override
	public Post create(JSONObject jsonObject) {
		// Unlike ThreadFactory, this reads only the nested post object and never falls back to the
		// outer one.
		JSONObject json = jsonObject.optJSONObject("post");
		// avatarurl falls back to null, the other strings to empty, and the dateline to 0.
		return new Post(json.optString("username"), json.optString("avatarurl", null),
				json.optLong("dateline"), json.optString("message"));
	}
}
