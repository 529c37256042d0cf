/*
 * Replaces the signed-in member's avatar by POSTing one file under the field "upload" to
 * "profile_updateavatar", with no query or body params. Only the board's "redirect_updatethanks"
 * code counts as success. parseOutput then reports true without reading the answer.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a picture file as the signed-in member's avatar; the board answers with the code
 * "redirect_updatethanks".
 */
public class ProfileUpdateAvatarServerRequest extends ServerRequest<Boolean> {

	private static final String API_METHOD = "profile_updateavatar";
	private static final String PARAM_UPLOAD = "upload";
	private static final String SUCCESS_CODE = "redirect_updatethanks";

	public ProfileUpdateAvatarServerRequest() {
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
		return new ServerRequestResponse<Boolean>(true, null);
	}

	/**
	 * The path goes in the file params, not the POST body, so it is handled as a file to upload
	 * rather than as a text field.
	 */
	public static ServerRequestParams createServerRequestParams(String filePath) {
		List<BasicNameValuePair> fileParams = new ArrayList<BasicNameValuePair>();
		fileParams.add(new BasicNameValuePair(PARAM_UPLOAD, filePath));
		return new ServerRequestParams(null, null, fileParams);
	}
}
