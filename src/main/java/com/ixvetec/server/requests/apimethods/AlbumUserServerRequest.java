/*
 * Fetches a member's photo albums with a GET "album_user" call and keeps only each album's title
 * and picture count. The params from createServerRequestParams carry only the user id. parseOutput
 * walks the "albumbits" list inside the response object.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.model.beans.Album;
import com.ixvetec.model.factories.JsonUtil;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A member's photo albums.
 */
public class AlbumUserServerRequest extends ServerRequest<List<Album>> {

	private static final String API_METHOD = "album_user";
	private static final String PARAM_USERID = "userid";

	public AlbumUserServerRequest() {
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
	 * The response object must exist or getJSONObject throws. For each album entry, optString and
	 * optInt give "" and 0 when title or picturecount is missing, so a partial entry still yields
	 * an Album.
	 */
	@Override
	protected ServerRequestResponse<List<Album>> parseOutput(JSONObject jsonObject,
			IHTTPRequest httpRequest) throws JSONException {
		List<Album> albums = new ArrayList<Album>();
		for (JSONObject album : JsonUtil.optJSONArray(
				jsonObject.getJSONObject(RESPONSE_JSON_FIELD).opt("albumbits"))) {
			albums.add(new Album(album.optString("title"), album.optInt("picturecount")));
		}
		return new ServerRequestResponse<List<Album>>(albums, null);
	}

	/**
	 * The int id is sent as its decimal text, e.g. 42 becomes userid=42.
	 */
	public static ServerRequestParams createServerRequestParams(int userId) {
		List<BasicNameValuePair> uriParams = new ArrayList<BasicNameValuePair>();
		uriParams.add(new BasicNameValuePair(PARAM_USERID, Integer.toString(userId)));
		return new ServerRequestParams(uriParams, null, null);
	}
}
