/*
 * Builds the GET "activity" call and turns its answer into an ActivityResponse. A caller first
 * makes the query params with createServerRequestParams and sets them on the request, as
 * ServerRequestBuilder does. parseOutput then reads the answer's JSON object. Success here means
 * the board sent no error code at all.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.model.beans.ActivityResponse;
import com.ixvetec.model.factories.ActivityItemFactory;
import com.ixvetec.model.factories.JsonUtil;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity stream, sorted ("recent" or "popular") and of one content type ("all", "forum",
 * "cms", "blog" or "photos").
 */
public class ActivityServerRequest extends ServerRequest<ActivityResponse> {

	private static final String API_METHOD = "activity";
	private static final String PARAM_SORTBY = "sortby";
	private static final String PARAM_TYPE = "type";
	private static final String ACTIVITYBITS_JSON_FIELD = "activitybits";

	public ActivityServerRequest() {
		super(API_METHOD, ServerRequest.HTTPMethod.GET);
	}

	/**
	 * Only a null code is success, so any error code the board sends, whatever its text, counts as
	 * a failure.
	 */
	@Override
	protected boolean isSuccessErrorCode(String errorCode) {
		return errorCode == null;
	}

	/**
	 * getJSONObject throws JSONException when the response object is missing, so a malformed
	 * answer fails here. activitybits is read with opt, so if it is absent optModelObjectList gets
	 * null instead of an exception. Otherwise ActivityItemFactory builds one item per entry.
	 */
	@Override
	protected ServerRequestResponse<ActivityResponse> parseOutput(JSONObject jsonObject,
			IHTTPRequest httpRequest) throws JSONException {
		JSONObject response = jsonObject.getJSONObject(RESPONSE_JSON_FIELD);
		return new ServerRequestResponse<ActivityResponse>(new ActivityResponse(JsonUtil.optModelObjectList(
				response.opt(ACTIVITYBITS_JSON_FIELD), ActivityItemFactory.getFactory())), null);
	}

	/**
	 * Both values go into the query in this order, as given; e.g. ("recent", "forum") gives
	 * sortby=recent and type=forum. There is no post body and no file.
	 */
	public static ServerRequestParams createServerRequestParams(String sortBy, String type) {
		List<BasicNameValuePair> uriParams = new ArrayList<BasicNameValuePair>();
		uriParams.add(new BasicNameValuePair(PARAM_SORTBY, sortBy));
		uriParams.add(new BasicNameValuePair(PARAM_TYPE, type));
		return new ServerRequestParams(uriParams, null, null);
	}
}
