/*
 * Requests the edit form of an existing forum post and turns the reply into a HashInfo holding the
 * post start time and post hash, plus the length limits, tag flag and thread prefix choices the
 * form needs. createServerRequestParams builds the query, adding a hashed forum password when one
 * is given. parseOutput reads posthash, poststarttime and foruminfo from the response object, but
 * show and vboptions from the top level of the reply. Any reply lacking the response object, the
 * start time or the hash yields an unexpected-server-response error instead of a result.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.client.httprequest.Util;
import com.ixvetec.error.AppError;
import com.ixvetec.error.ErrorCodes;
import com.ixvetec.model.beans.ThreadPrefixOptionGroup;
import com.ixvetec.model.beans.ThreadPrefixOptionGroupOption;
import com.ixvetec.model.factories.JsonUtil;
import com.ixvetec.model.factories.ThreadPrefixOptionGroupFactory;
import com.ixvetec.model.factories.ThreadPrefixOptionGroupOptionFactory;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditPostServerRequest extends ServerRequest<HashInfo>
{
	private static final String API_METHOD = "editpost_editpost";

	private static final String VBOPTIONS_JSON_FIELD = "vboptions";
	private static final String TAG_OPTION_JSON_FIELD = "tag_option";
	
	private static final String TITLEMAXCHARS_JSON_FIELD = "titlemaxchars";
	private static final String POSTMINCHARS_JSON_FIELD = "postminchars";
	
	private static final String PARAM_POSTID = "postid";

	private static final String JSONFIELD_POSTSTARTTIME = "poststarttime";
	private static final String JSONFIELD_POSTHASH = "posthash";

	private static final String PARAM_FORUMPWDMD5 = "forumpwdmd5";
	private static final String PREFIX_OPTIONS_JSON_FIELD = "prefix_options";
	private static final String OPTGROUP_LABEL_JSON_FIELD = "optgroup_label";

	private static final String FORUMINFO_JSON_FIELD = "foruminfo";
	private static final String PREFIX_REQUIRED_JSON_FIELD = "prefixrequired";

	/**
	 * Used when vboptions is absent or lacks the matching key.
	 */
	private final static int	DEFAULT_TITLEMAXCHARS = 85;
	private final static int	DEFAULT_POSTMINCHARS = 3;

	public EditPostServerRequest()
	{
		super(API_METHOD, ServerRequest.HTTPMethod.GET);
	}
	@Override
	protected boolean isSuccessErrorCode(String errorCode)
	{
		return (errorCode == null);
	}

	@Override
	protected ServerRequestResponse<HashInfo> parseOutput(JSONObject jsonObject, IHTTPRequest httpRequest) throws JSONException
	{
		// success stays false unless a HashInfo is built, and the block at the end turns every
		// other path into an error reply.
		ServerRequestResponse<HashInfo> serverRequestResponse = null;
		boolean success = false;
		if (!(jsonObject.isNull(RESPONSE_JSON_FIELD)))
		{
			JSONObject responseJsonObject = jsonObject.optJSONObject(RESPONSE_JSON_FIELD);
			JSONObject showJsonObject = jsonObject.optJSONObject(SHOW_JSON_FIELD);
			JSONObject vbOptions = jsonObject.optJSONObject(VBOPTIONS_JSON_FIELD);
			if (responseJsonObject != null)
			{
				// A missing field reads as null, so the null check below rejects the reply.
				String postStartTime = responseJsonObject.optString(JSONFIELD_POSTSTARTTIME, null);
				String postHash = responseJsonObject.optString(JSONFIELD_POSTHASH, null);
				boolean tagOption = false;

				int titleMaxChars = DEFAULT_TITLEMAXCHARS;
				int postMinChars  = DEFAULT_POSTMINCHARS;
				
				boolean prefixRequired = false;
				
				JSONObject forumInfo = responseJsonObject.optJSONObject(FORUMINFO_JSON_FIELD);
				if (forumInfo != null) {
					// prefixRequired stays false when foruminfo is missing.
					prefixRequired = JsonUtil.optBoolean(forumInfo, PREFIX_REQUIRED_JSON_FIELD);
				}
				
				if (showJsonObject != null)
				{
					tagOption = JsonUtil.optBoolean(showJsonObject, TAG_OPTION_JSON_FIELD);
				}
				if (vbOptions != null)
				{
					titleMaxChars = vbOptions.optInt(TITLEMAXCHARS_JSON_FIELD, DEFAULT_TITLEMAXCHARS);		
					postMinChars = vbOptions.optInt(POSTMINCHARS_JSON_FIELD, DEFAULT_POSTMINCHARS);		
				}

				// Only the start time and hash decide success; the tag flag, limits and prefix
				// data fall back to their defaults when absent.
				if (postStartTime != null && postHash != null)
				{
					HashInfo hashInfo = new HashInfo(postStartTime, postHash, tagOption, titleMaxChars, postMinChars, prefixRequired);
					// prefix_options arrives as an array of labelled groups, a flat array of
					// options, or a single option object, and each shape is turned into a list of
					// groups; when the key is absent or null the groups stay unset and
					// getPrefixOptionGroups returns null.
					if (!(responseJsonObject.isNull(PREFIX_OPTIONS_JSON_FIELD))) {
						JSONArray prefix = responseJsonObject.optJSONArray(PREFIX_OPTIONS_JSON_FIELD);
						if (prefix != null) {
							// The first element decides how the whole array is read: if it has an
							// optgroup_label, every element is parsed as a group.
							JSONObject first = prefix.optJSONObject(0);
							if (first != null && !(first.isNull(OPTGROUP_LABEL_JSON_FIELD))) {
								hashInfo.setPrefixOptionGroups(JsonUtil.optModelObjectList(responseJsonObject.opt(PREFIX_OPTIONS_JSON_FIELD), ThreadPrefixOptionGroupFactory.getFactory()));
							} else {
								// A flat option array is wrapped in one group without a label; an
								// empty array also lands here because optJSONObject(0) then gives
								// null.
								ArrayList<ThreadPrefixOptionGroup> groups = new ArrayList<ThreadPrefixOptionGroup>();
								ThreadPrefixOptionGroup group = new ThreadPrefixOptionGroup();
								group.setOptions(JsonUtil.optModelObjectList(responseJsonObject.opt(PREFIX_OPTIONS_JSON_FIELD), ThreadPrefixOptionGroupOptionFactory.getFactory()));
								groups.add(group);
								hashInfo.setPrefixOptionGroups(groups);
							}
						} else {
							// Not an array, so a single object is tried; any other type leaves the
							// groups unset.
							JSONObject singlePrefix = responseJsonObject.optJSONObject(PREFIX_OPTIONS_JSON_FIELD);
							if (singlePrefix != null) {
								ArrayList<ThreadPrefixOptionGroup> groups = new ArrayList<ThreadPrefixOptionGroup>();
								ThreadPrefixOptionGroup group = new ThreadPrefixOptionGroup();
								ArrayList<ThreadPrefixOptionGroupOption> options = new ArrayList<ThreadPrefixOptionGroupOption>();
								options.add(ThreadPrefixOptionGroupOptionFactory.getFactory().create(singlePrefix));
								group.setOptions(options);
								groups.add(group);
								hashInfo.setPrefixOptionGroups(groups);
							}
						}
					}
					serverRequestResponse = new ServerRequestResponse<HashInfo>(hashInfo, null);
					success = true;
				}
			}
		}
		if (!success)
		{
			AppError appError = new AppError(ErrorCodes.UNEXPECTED_SERVER_RESPONSE_ERROR_CODE);
			serverRequestResponse = new ServerRequestResponse<HashInfo>(null, appError);
		}
		return serverRequestResponse;
	}

	public static ServerRequestParams createServerRequestParams(String postId, String forumPass)
	{
		List<BasicNameValuePair> uriParams = new ArrayList<BasicNameValuePair>();
		uriParams.add(new BasicNameValuePair(PARAM_POSTID, postId));
		if (!(StringUtils.isEmpty(forumPass)))
		{
			// The password is hashed together with the current user id, so user 7 with password pw
			// sends the md5 of the string 7pw; an empty password adds no parameter.
			String md5 = Util.md5(ServicesManager.getAuthenticator().getUserId() + forumPass);
			uriParams.add(new BasicNameValuePair(PARAM_FORUMPWDMD5, md5));
		}
		// Only URI parameters are set; the other two parts stay null.
		ServerRequestParams serverRequestParams = new ServerRequestParams(uriParams, null, null);
		return serverRequestParams;
	}

}
