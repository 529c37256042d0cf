/*
 * Loads a thread's posts with a GET "showthread" call and builds a Post from each entry of the
 * answer's "postbits" list with PostFactory. For a forum password, createServerRequestParams adds
 * an MD5 of the current user id joined with that password. That user id is read from the
 * authenticator when the params are made, not when the call runs.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.client.httprequest.Util;
import com.ixvetec.model.beans.Post;
import com.ixvetec.model.factories.JsonUtil;
import com.ixvetec.model.factories.PostFactory;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The posts of a thread.
 */
public class ShowThreadServerRequest extends ServerRequest<List<Post>> {

	private static final String API_METHOD = "showthread";
	private static final String PARAM_THREADID = "threadid";
	private static final String PARAM_FORUMPWDMD5 = "forumpwdmd5";
	private static final String POSTBITS_JSON_FIELD = "postbits";

	public ShowThreadServerRequest() {
		super(API_METHOD, ServerRequest.HTTPMethod.GET);
	}

	/**
	 * Only a null error code is success.
	 */
	@Override
	protected boolean isSuccessErrorCode(String errorCode) {
		return errorCode == null;
	}

	/**
	 * getJSONObject throws JSONException when the response object is missing. postbits is read
	 * with opt, so if it is absent optModelObjectList gets null instead of an exception.
	 */
	@Override
	protected ServerRequestResponse<List<Post>> parseOutput(JSONObject jsonObject,
			IHTTPRequest httpRequest) throws JSONException {
		JSONObject response = jsonObject.getJSONObject(RESPONSE_JSON_FIELD);
		return new ServerRequestResponse<List<Post>>(JsonUtil.optModelObjectList(
				response.opt(POSTBITS_JSON_FIELD), PostFactory.getFactory()), null);
	}

	/**
	 * @param forumPass the forum's password, sent as the MD5 of the user id followed by it; none
	 *            when empty
	 */
	public static ServerRequestParams createServerRequestParams(String threadId, String forumPass) {
		List<BasicNameValuePair> uriParams = new ArrayList<BasicNameValuePair>();
		uriParams.add(new BasicNameValuePair(PARAM_THREADID, threadId));
		// When forumPass is empty, only threadid is sent.
		if (!StringUtils.isEmpty(forumPass)) {
			// The user id and password are joined as text before hashing; e.g. user 42 with
			// password "abc" sends the MD5 of "42abc".
			uriParams.add(new BasicNameValuePair(PARAM_FORUMPWDMD5,
					Util.md5(ServicesManager.getAuthenticator().getUserId() + forumPass)));
		}
		return new ServerRequestParams(uriParams, null, null);
	}
}
