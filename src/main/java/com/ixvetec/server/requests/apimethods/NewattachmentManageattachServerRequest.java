/*
 * Uploads files with a POST to "newattachment_manageattach". The body names the post hash, start
 * time, content type and content id, and the file params hold one attachment[] entry per path. The
 * same hash and start time must later go with the content, as CmsViewPostServerRequest sends them.
 * parseOutput only checks whether the answer lists any attachment.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.model.factories.JsonUtil;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads files against an editor's post hash; the board keeps them until content is published with
 * the same hash. The result tells whether the board took any file.
 */
public class NewattachmentManageattachServerRequest extends ServerRequest<Boolean> {

	private static final String API_METHOD = "newattachment_manageattach";
	private static final String PARAM_POSTHASH = "posthash";
	private static final String PARAM_POSTSTARTTIME = "poststarttime";
	private static final String PARAM_CONTENTTYPEID = "contenttypeid";
	private static final String PARAM_CONTENTID = "values[contentid]";
	private static final String PARAM_ATTACHMENT = "attachment[]";
	/**
	 * This fixed content type is sent as contenttypeid, so these params always attach files to a
	 * CMS article.
	 */
	private static final String ARTICLE_CONTENTTYPE = "vBCms_Article";

	public NewattachmentManageattachServerRequest() {
		super(API_METHOD, ServerRequest.HTTPMethod.POST);
	}

	/**
	 * Only a null error code is success.
	 */
	@Override
	protected boolean isSuccessErrorCode(String errorCode) {
		return errorCode == null;
	}

	/**
	 * The response object is required, since getJSONObject throws without it. The result is true
	 * when its attachments list has at least one entry and false when it is empty, so one accepted
	 * file out of several still gives true.
	 */
	@Override
	protected ServerRequestResponse<Boolean> parseOutput(JSONObject jsonObject,
			IHTTPRequest httpRequest) throws JSONException {
		JSONObject response = jsonObject.getJSONObject(RESPONSE_JSON_FIELD);
		return new ServerRequestResponse<Boolean>(
				!JsonUtil.optJSONArray(response.opt("attachments")).isEmpty(), null);
	}

	/**
	 * @param attachments paths of the files to attach
	 */
	public static ServerRequestParams createArticleServerRequestParams(String contentId,
			List<String> attachments, String poststarttime, String posthash) {
		// All four text fields travel in the POST body; poststarttime is taken as text and sent
		// unchanged.
		List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		postParams.add(new BasicNameValuePair(PARAM_POSTHASH, posthash));
		postParams.add(new BasicNameValuePair(PARAM_POSTSTARTTIME, poststarttime));
		postParams.add(new BasicNameValuePair(PARAM_CONTENTTYPEID, ARTICLE_CONTENTTYPE));
		postParams.add(new BasicNameValuePair(PARAM_CONTENTID, contentId));
		List<BasicNameValuePair> fileParams = new ArrayList<BasicNameValuePair>();
		// attachments must not be null, because the loop iterates it directly. Each path becomes
		// its own attachment[] pair, so two paths give two file entries with the same name, and an
		// empty list sends no file.
		for (String path : attachments) {
			fileParams.add(new BasicNameValuePair(PARAM_ATTACHMENT, path));
		}
		return new ServerRequestParams(null, postParams, fileParams);
	}
}
