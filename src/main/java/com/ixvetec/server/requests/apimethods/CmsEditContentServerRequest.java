/*
 * Loads the CMS edit form for a node and, when the reply holds a post hash and a positive post
 * start time, attaches any given files and then publishes the node's title, message, categories
 * and options. The steps and state match CmsEditArticleServerRequest, except that the node id
 * rather than the content id addresses the edit, attach and publish calls. parseOutput only
 * records the hash and start time in fields, and execute reads them after the inherited execute
 * returns, so the two methods share those fields. An attach failure stops the chain before
 * publishing.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.error.AppError;
import com.ixvetec.model.beans.ArticlePublishOptions;
import com.ixvetec.model.beans.CmsCategory;
import com.ixvetec.model.beans.CmsViewResponse;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;
import com.ixvetec.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CmsEditContentServerRequest extends ServerRequest<CmsViewResponse>
{
	/**
	 * Filled with the node id, so node 42 gives cms.content_42_edit.
	 */
	private static final String API_METHOD		    = "cms.content_%s_edit";

	private static final String CONTENT_JSON_FIELD  = "content";
	private static final String EDITOR_JSON_FIELD = "editor";
	private static final String POST_START_TIME_JSON_FIELD	    = "poststarttime";
	private static final String POSTHASH_JSON_FIELD	= "posthash";
	
	private ArticlePublishOptions options;
	
	/**
	 * Written only by parseEditData; an absent posthash becomes an empty string through optString,
	 * and a later reply without editor data keeps the earlier value.
	 */
	private String postHash;
	private int poststarttime = 0;
	private List<String> attachments = null;

	
	public CmsEditContentServerRequest(ArticlePublishOptions options, List<String> attachments) {
		super(String.format(API_METHOD, options.getNodeId()), ServerRequest.HTTPMethod.GET);

		this.options = options;
		this.attachments = attachments;
	}
	
	@Override
	protected boolean isSuccessErrorCode(String errorCode) {
		return (errorCode == null);
	}

	@Override
	protected ServerRequestResponse<CmsViewResponse> parseOutput(JSONObject jsonObject, IHTTPRequest httpRequest) throws JSONException
	{
		parseEditData(jsonObject);
		// The returned body is always null; the parse result lives in the fields that execute
		// checks.
		return new ServerRequestResponse<CmsViewResponse>(null, null);
	}

	private String parseEditData(JSONObject jsonObject)
	{
		// Walks response.content.content.editor; if any level is missing or null, nothing is
		// stored.
		if (jsonObject != null && !jsonObject.isNull(RESPONSE_JSON_FIELD))
		{
			JSONObject responseJSONObject = jsonObject.optJSONObject(RESPONSE_JSON_FIELD);
			if (responseJSONObject != null && !responseJSONObject.isNull(CONTENT_JSON_FIELD))
			{
				JSONObject contentJSONObject = responseJSONObject.optJSONObject(CONTENT_JSON_FIELD);
				if (contentJSONObject != null && !contentJSONObject.isNull(CONTENT_JSON_FIELD)) {
					contentJSONObject = contentJSONObject.optJSONObject(CONTENT_JSON_FIELD);
					if (contentJSONObject != null) {
						JSONObject editorJSONObject = contentJSONObject.optJSONObject(EDITOR_JSON_FIELD);
						if (editorJSONObject != null) {
							postHash = editorJSONObject.optString(POSTHASH_JSON_FIELD);
							poststarttime = editorJSONObject.optInt(POST_START_TIME_JSON_FIELD);
						}
					}
				}
			}
		}
		
		return postHash;
	}

	@Override
	public ServerRequestResponse<CmsViewResponse> execute(
			ServerRequestParams genericServerRequestParams) throws Exception 
	{
		ServerRequestResponse<CmsViewResponse> response = super.execute(genericServerRequestParams);
		
		AppError error = response.getError();
		// poststarttime stays 0 when the key is absent, so that case returns the plain edit reply
		// without attaching or publishing.
		if (error == null && !StringUtils.isEmpty(postHash) && poststarttime > 0) {
			// do the publish request
			
			CmsViewPostServerRequest serverPostRequest =  new CmsViewPostServerRequest(options.getNodeId());
			// The publish step shares this request's listener; the attach request below has none
			// set.
			serverPostRequest.setServerRequestListener(getServerRequestListener());
			
			// attachments must not be null; with entries, they are linked using the node id, the
			// hash and the start time as a decimal string.
			if (attachments.size() > 0) {
				// attach 
				NewattachmentManageattachServerRequest request = new NewattachmentManageattachServerRequest();
				ServerRequestParams serverRequestParams = NewattachmentManageattachServerRequest.createArticleServerRequestParams(options.getNodeId(), attachments, Integer.toString(poststarttime), postHash);
				ServerRequestResponse<Boolean> attachResponse = request.execute(serverRequestParams);
				if (attachResponse.getError() !=  null) {
					return new ServerRequestResponse<CmsViewResponse>(null, attachResponse.getError());
				}
			}

			// With no categories the publish call gets null for categoryIds; otherwise the ids
			// keep the category order.
			ArrayList<String> categoryIds = null;
			int size = options.getCategories().size();
			if (size > 0) {
				categoryIds =  new ArrayList<String>(size);
				for (CmsCategory category:options.getCategories()) {
					categoryIds.add(category.getCmsCategoryid());
				}
			}
			
			// publish
			response = serverPostRequest.execute(CmsViewPostServerRequest.createRequestParams(options.getTitle(), options.getMessage(), options.getNodeId(), postHash, 
					categoryIds, poststarttime, options.getPublishDate(), options.canComment(), options.getPublishMode() == 0));
			// The publish reply replaces the edit reply, built with true as the last flag only for
			// publish mode 0; an error is returned with a null body.
			error = response.getError();
			if (error != null) {
				return new ServerRequestResponse<CmsViewResponse>(null, error);
			}

		}

		return response;
	}
	
	public static ServerRequestParams createRequestParams()
	{
		// Nothing beyond the method name is sent, since the constructor put the node id there.
		return new ServerRequestParams(null, null, null);
	}

}
