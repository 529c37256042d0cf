/*
 * Saves a CMS article by POSTing its fields to a method name that embeds the content id, then
 * reads back the stored article with its attachment file names. Files uploaded with
 * NewattachmentManageattachServerRequest are kept under a post hash and start time.
 * createRequestParams sends those same two values again, so the board joins the files to this
 * article.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.model.beans.CmsViewResponse;
import com.ixvetec.model.factories.JsonUtil;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves an edited CMS article, with the files attached under the editor's hash, and gives the
 * article as the board now shows it.
 */
public class CmsViewPostServerRequest extends ServerRequest<CmsViewResponse> {

	/**
	 * %s takes the content id, e.g. "15" gives "cms.content_15_view".
	 */
	private static final String API_METHOD = "cms.content_%s_view";

	public CmsViewPostServerRequest(String contentId) {
		super(String.format(API_METHOD, contentId), ServerRequest.HTTPMethod.POST);
	}

	@Override
	protected boolean isSuccessErrorCode(String errorCode) {
		return errorCode == null;
	}

	@Override
	protected ServerRequestResponse<CmsViewResponse> parseOutput(JSONObject jsonObject,
			IHTTPRequest httpRequest) throws JSONException {
		// Both the response object and its content object are required; getJSONObject throws
		// JSONException if either is missing. Each attachment entry adds its filename, or "" when
		// that field is absent. published is read through JsonUtil.optBoolean.
		JSONObject content = jsonObject.getJSONObject(RESPONSE_JSON_FIELD).getJSONObject("content");
		List<String> attachments = new ArrayList<String>();
		for (JSONObject attachment : JsonUtil.optJSONArray(content.opt("attachments"))) {
			attachments.add(attachment.optString("filename"));
		}
		return new ServerRequestResponse<CmsViewResponse>(new CmsViewResponse(
				content.optString("contentid"), content.optString("title"),
				content.optString("pagetext"), JsonUtil.optBoolean(content, "published"), attachments),
				null);
	}

	/**
	 * @param categoryIds null for none
	 * @param publishDate Unix seconds
	 * @param publish true publishes the article, false keeps it a draft
	 */
	public static ServerRequestParams createRequestParams(String title, String message,
			String contentId, String postHash, List<String> categoryIds, int poststarttime,
			long publishDate, boolean canComment, boolean publish) {
		// Parameters are appended in the order built here, and every call sends do=apply.
		List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		postParams.add(new BasicNameValuePair("do", "apply"));
		postParams.add(new BasicNameValuePair("title", title));
		postParams.add(new BasicNameValuePair("pagetext", message));
		postParams.add(new BasicNameValuePair("posthash", postHash));
		postParams.add(new BasicNameValuePair("poststarttime", Integer.toString(poststarttime)));
		// A null list adds no category. Otherwise each id becomes its own categoryids[] pair, so
		// ["3", "7"] sends categoryids[]=3 and categoryids[]=7; an empty list also sends none.
		if (categoryIds != null) {
			for (String categoryId : categoryIds) {
				postParams.add(new BasicNameValuePair("categoryids[]", categoryId));
			}
		}
		postParams.add(new BasicNameValuePair("publishdate", Long.toString(publishDate)));
		// Both flags go as "1" or "0", e.g. canComment true and publish false send allowcomments=1
		// and publish=0.
		postParams.add(new BasicNameValuePair("allowcomments", canComment ? "1" : "0"));
		postParams.add(new BasicNameValuePair("publish", publish ? "1" : "0"));
		return new ServerRequestParams(null, postParams, null);
	}
}
