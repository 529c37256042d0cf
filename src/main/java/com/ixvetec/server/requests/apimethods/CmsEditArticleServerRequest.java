/*
 * Loads the edit form for one CMS article and, when the reply carries a post hash and a positive
 * post start time, chains follow-up requests that attach files and then publish the article. The
 * inherited execute sends the first GET, and its reply reaches parseOutput. parseEditData stores
 * the hash and start time in fields, and the overriding execute reads those fields afterwards, so
 * they are the state shared between parsing and the follow-up calls. A failed attach returns
 * before publishing, and otherwise the publish reply or its error is what the caller receives.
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

public class CmsEditArticleServerRequest extends ServerRequest<CmsViewResponse>
{
	/**
	 * The content id is formatted into the method name, so an id of 42 gives cms.content_42_edit.
	 */
	private static final String API_METHOD		    = "cms.content_%s_edit";

	private static final String CONTENT_JSON_FIELD  = "content";
	private static final String EDITOR_JSON_FIELD = "editor";
	private static final String POST_START_TIME_JSON_FIELD	    = "poststarttime";
	private static final String POSTHASH_JSON_FIELD	= "posthash";
	
	private ArticlePublishOptions options;
	
	/**
	 * Set only by parseEditData; optString turns an absent posthash into an empty string, and a
	 * value from an earlier reply stays if a later reply lacks the editor object.
	 */
	private String postHash;
	private int poststarttime = 0;
	private List<String> attachments = null;

	
	public CmsEditArticleServerRequest(ArticlePublishOptions options, List<String> attachments) {
		super(String.format(API_METHOD, options.getContentId()), ServerRequest.HTTPMethod.GET);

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
		// The parsed data goes into fields rather than the returned value, so the body here is
		// always null and execute decides from the fields whether to go on.
		return new ServerRequestResponse<CmsViewResponse>(null, null);
	}

	private String parseEditData(JSONObject jsonObject)
	{
		// The editor data sits at response.content.content.editor; a missing or null level
		// anywhere on that path leaves both fields untouched.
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
		// A reply without a hash, or with poststarttime 0 (optInt's result for an absent key),
		// skips publishing and returns the edit reply as it is.
		if (error == null && !StringUtils.isEmpty(postHash) && poststarttime > 0) {
			// do the publish request
			
			CmsViewPostServerRequest serverPostRequest =  new CmsViewPostServerRequest(options.getContentId());
			// The publish request reports through this request's listener, while the attach
			// request below is given none.
			serverPostRequest.setServerRequestListener(getServerRequestListener());
			
			// attachments must be non-null here; its entries are linked using this edit session's
			// hash and start time, the time sent as its decimal string.
			if (attachments.size() > 0) {
				// attach 
				NewattachmentManageattachServerRequest request = new NewattachmentManageattachServerRequest();
				ServerRequestParams serverRequestParams = NewattachmentManageattachServerRequest.createArticleServerRequestParams(options.getContentId(), attachments, Integer.toString(poststarttime), postHash);
				ServerRequestResponse<Boolean> attachResponse = request.execute(serverRequestParams);
				if (attachResponse.getError() !=  null) {
					return new ServerRequestResponse<CmsViewResponse>(null, attachResponse.getError());
				}
			}

			// No categories leaves categoryIds null rather than an empty list; two categories give
			// a two-element list of their ids in the same order.
			ArrayList<String> categoryIds = null;
			int size = options.getCategories().size();
			if (size > 0) {
				categoryIds =  new ArrayList<String>(size);
				for (CmsCategory category:options.getCategories()) {
					categoryIds.add(category.getCmsCategoryid());
				}
			}
			
			// publish
			response = serverPostRequest.execute(CmsViewPostServerRequest.createRequestParams(options.getTitle(), options.getMessage(), options.getContentId(), postHash, 
					categoryIds, poststarttime, options.getPublishDate(), options.canComment(), options.getPublishMode() == 0));
			// response now holds the publish reply, whose parameters pass true as the last flag
			// only when the publish mode is 0; an error from it is rewrapped with a null body.
			error = response.getError();
			if (error != null) {
				return new ServerRequestResponse<CmsViewResponse>(null, error);
			}

		}

		return response;
	}
	
	/**
	 * All three parts are null because the content id already travels in the method name built by
	 * the constructor.
	 */
	public static ServerRequestParams createRequestParams()
	{
		return new ServerRequestParams(null, null, null);
	}

}
