/*
 * Walks from response to HTML to threadbits and reads each thread there with ThreadFactory.
 */
package com.ixvetec.model.factories;

import com.ixvetec.model.beans.ViewSubscriptionResponse;

import org.json.JSONObject;

/**
 * Reads the threads of the reply's response.HTML.threadbits; a reply without them has none.
 */
public class ViewSubscriptionResponseFactory implements ModelObjectFactory<ViewSubscriptionResponse> {

	private static final ViewSubscriptionResponseFactory FACTORY = new ViewSubscriptionResponseFactory();

	public static ViewSubscriptionResponseFactory getFactory() {
		return FACTORY;
	}

	@Override
	public ViewSubscriptionResponse create(JSONObject jsonObject) {
		JSONObject response = jsonObject.optJSONObject("response");
		// Each level passes null on when its object is missing, so no step throws on a short
		// reply.
		JSONObject html = (response == null) ? null : response.optJSONObject("HTML");
		// null or any value that is neither array nor object gives an empty list. A single thread
		// object gives a list of one.
		return new ViewSubscriptionResponse(JsonUtil.optModelObjectList(
				(html == null) ? null : html.opt("threadbits"), ThreadFactory.getFactory()));
	}
}
