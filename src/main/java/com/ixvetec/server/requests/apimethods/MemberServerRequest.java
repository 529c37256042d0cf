/*
 * Loads a member's profile with a GET "member" call whose query carries the user id under "u" and
 * the tab to list. parseOutput passes the whole response object to MemberResponseFactory. It then
 * wraps the resulting member in a PaginableServerResponse.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.model.beans.MemberResponse;
import com.ixvetec.model.factories.MemberResponseFactory;
import com.ixvetec.server.requests.PaginableServerResponse;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A member's profile with one tab's list: "visitor_messaging" or "friends".
 */
public class MemberServerRequest extends ServerRequest<PaginableServerResponse<MemberResponse>> {

	private static final String API_METHOD = "member";
	private static final String PARAM_USERID = "u";
	private static final String PARAM_TAB = "tab";

	public MemberServerRequest() {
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
	 * getJSONObject throws JSONException when the response object is missing; otherwise the
	 * factory builds the MemberResponse from the whole object and it is wrapped as a single
	 * PaginableServerResponse.
	 */
	@Override
	protected ServerRequestResponse<PaginableServerResponse<MemberResponse>> parseOutput(
			JSONObject jsonObject, IHTTPRequest httpRequest) throws JSONException {
		MemberResponse member = MemberResponseFactory.getFactory().create(
				jsonObject.getJSONObject(RESPONSE_JSON_FIELD));
		return new ServerRequestResponse<PaginableServerResponse<MemberResponse>>(
				new PaginableServerResponse<MemberResponse>(member), null);
	}

	/**
	 * The user id is sent as given under the short name "u"; e.g. ("42", "friends") gives u=42 and
	 * tab=friends.
	 */
	public static ServerRequestParams createServerRequestParams(String userId, String tab) {
		List<BasicNameValuePair> uriParams = new ArrayList<BasicNameValuePair>();
		uriParams.add(new BasicNameValuePair(PARAM_USERID, userId));
		uriParams.add(new BasicNameValuePair(PARAM_TAB, tab));
		return new ServerRequestParams(uriParams, null, null);
	}
}
