/*
 * Searches threads with a POST to "search_process" whose body holds the query, and turns each
 * entry of the answer's "searchbits" list into a Thread with ThreadFactory. Only a null error code
 * is success. The "searchnoresults" and "words_very_common" answers therefore come back as
 * failures, not as an empty list.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.model.beans.Thread;
import com.ixvetec.model.factories.JsonUtil;
import com.ixvetec.model.factories.ThreadFactory;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The threads whose title or posts hold the query's words. No match comes back as the code
 * "searchnoresults", a query of common words only as "words_very_common".
 */
public class SearchServerRequest extends ServerRequest<List<Thread>> {

	private static final String API_METHOD = "search_process";
	private static final String PARAM_QUERY = "query";
	private static final String SEARCHBITS_JSON_FIELD = "searchbits";

	public SearchServerRequest() {
		super(API_METHOD, ServerRequest.HTTPMethod.POST);
	}

	@Override
	protected boolean isSuccessErrorCode(String errorCode) {
		return errorCode == null;
	}

	/**
	 * getJSONObject throws JSONException when the response object is missing. searchbits is read
	 * with opt, so if it is absent optModelObjectList gets null instead of an exception.
	 */
	@Override
	protected ServerRequestResponse<List<Thread>> parseOutput(JSONObject jsonObject,
			IHTTPRequest httpRequest) throws JSONException {
		JSONObject response = jsonObject.getJSONObject(RESPONSE_JSON_FIELD);
		return new ServerRequestResponse<List<Thread>>(JsonUtil.optModelObjectList(
				response.opt(SEARCHBITS_JSON_FIELD), ThreadFactory.getFactory()), null);
	}

	/**
	 * The query goes in the POST body exactly as given; e.g. "android tips" is sent as one query
	 * value, and no splitting into words happens here.
	 */
	public static ServerRequestParams createServerRequestParams(String query) {
		List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		postParams.add(new BasicNameValuePair(PARAM_QUERY, query));
		return new ServerRequestParams(null, postParams, null);
	}
}
