/*
 * Ends the signed-in session with a POST to "login_logout" that takes no params. The board's
 * "cookieclear" code is the only success. parseOutput reports true without reading anything from
 * the answer.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the session back into a guest's; the board answers with the code "cookieclear".
 */
public class LogoutServerRequest extends ServerRequest<Boolean> {

	private static final String API_METHOD = "login_logout";
	private static final String SUCCESS_CODE = "cookieclear";

	public LogoutServerRequest() {
		super(API_METHOD, ServerRequest.HTTPMethod.POST);
	}

	/**
	 * Success arrives as that code, so a null code counts as failure here.
	 */
	@Override
	protected boolean isSuccessErrorCode(String errorCode) {
		return SUCCESS_CODE.equals(errorCode);
	}

	@Override
	protected ServerRequestResponse<Boolean> parseOutput(JSONObject jsonObject,
			IHTTPRequest httpRequest) throws JSONException {
		// The answer's body is not read; the result is true whenever this method runs.
		return new ServerRequestResponse<Boolean>(true, null);
	}
}
