/*
 * Asks the board for a guest API access token with a GET "api_init" call that takes no params. The
 * token is read from the top level of the answer, not from the response object. An answer without
 * a token becomes an error.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.error.AppError;
import com.ixvetec.error.ErrorCodes;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestResponse;
import com.ixvetec.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens a guest session and gives its access token.
 */
public class ApiInitServerRequest extends ServerRequest<String> {

	private static final String API_METHOD = "api_init";
	private static final String ACCESSTOKEN_JSON_FIELD = "apiaccesstoken";

	public ApiInitServerRequest() {
		super(API_METHOD, ServerRequest.HTTPMethod.GET);
	}

	@Override
	protected boolean isSuccessErrorCode(String errorCode) {
		return errorCode == null;
	}

	@Override
	protected ServerRequestResponse<String> parseOutput(JSONObject jsonObject,
			IHTTPRequest httpRequest) throws JSONException {
		// optString gives "" for a missing field, so the emptiness check below catches both a
		// missing and an empty token. Either case returns UNEXPECTED_SERVER_RESPONSE_ERROR_CODE
		// with no content.
		String token = jsonObject.optString(ACCESSTOKEN_JSON_FIELD);
		if (StringUtils.isEmpty(token)) {
			return new ServerRequestResponse<String>(null, new AppError(
					ErrorCodes.UNEXPECTED_SERVER_RESPONSE_ERROR_CODE));
		}
		return new ServerRequestResponse<String>(token, null);
	}
}
