/*
 * Signs in by POSTing the user name and the MD5 of the password to "login_login". Success requires
 * the board's code to be exactly "redirect_login". parseOutput then takes the user id from the
 * top-level session object, so an answer without a usable id still ends as an error.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.client.httprequest.Util;
import com.ixvetec.error.AppError;
import com.ixvetec.error.ErrorCodes;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the session's member in and gives the member's user id. The board answers a right name and
 * password with the code "redirect_login".
 */
public class LoginServerRequest extends ServerRequest<String> {

	private static final String API_METHOD = "login_login";
	private static final String PARAM_USERNAME = "vb_login_username";
	private static final String PARAM_MD5PASSWORD = "vb_login_md5password";
	private static final String SUCCESS_CODE = "redirect_login";

	public LoginServerRequest() {
		super(API_METHOD, ServerRequest.HTTPMethod.POST);
	}

	/**
	 * Success arrives as a code, so a null code counts as failure here, like any other code.
	 */
	@Override
	protected boolean isSuccessErrorCode(String errorCode) {
		return SUCCESS_CODE.equals(errorCode);
	}

	@Override
	protected ServerRequestResponse<String> parseOutput(JSONObject jsonObject,
			IHTTPRequest httpRequest) throws JSONException {
		// A missing session object is read as an empty id. An empty id and "0" are both rejected
		// with UNEXPECTED_SERVER_RESPONSE_ERROR_CODE and no content, while e.g. "1234" is returned
		// as the user id.
		JSONObject session = jsonObject.optJSONObject("session");
		String userId = (session == null) ? "" : session.optString("userid");
		if (userId.length() == 0 || "0".equals(userId)) {
			return new ServerRequestResponse<String>(null, new AppError(
					ErrorCodes.UNEXPECTED_SERVER_RESPONSE_ERROR_CODE));
		}
		return new ServerRequestResponse<String>(userId, null);
	}

	/**
	 * The password goes as its MD5.
	 */
	public static ServerRequestParams createServerRequestParams(String username, String password) {
		// Both fields travel in the POST body; nothing goes in the query and no file is sent.
		List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		postParams.add(new BasicNameValuePair(PARAM_USERNAME, username));
		postParams.add(new BasicNameValuePair(PARAM_MD5PASSWORD, Util.md5(password)));
		return new ServerRequestParams(null, postParams, null);
	}
}
