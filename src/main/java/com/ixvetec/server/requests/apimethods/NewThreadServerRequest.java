/*
 * Issues a GET call to "newthread_newthread" and turns the reply into a HashInfo for a new-thread
 * form: the start time, the post hash, the limits, the flags and, when present, the thread prefix
 * options grouped into ThreadPrefixOptionGroups. createServerRequestParams builds the query from
 * the forum id and an optional MD5 of the user id joined with the forum password. parseOutput
 * reads the start time, hash and "foruminfo" from "response", and reads "show" and "vboptions"
 * from the top-level object. Prefix options are attached only after the start time and hash are
 * found. A response missing either of those becomes an UNEXPECTED_SERVER_RESPONSE error.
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

/**
 * IMPORTANT: request method must be GET
 */
public class NewThreadServerRequest extends ServerRequest<HashInfo> {
    
    private static final String PARAM_FORUMID = "forumid";
    /**
     * Query parameter for the hashed forum password, sent only when a password is given.
     */
    private static final String PARAM_FORUMPWDMD5 = "forumpwdmd5";
	private static final String API_METHOD = "newthread_newthread";
    
    private static final String FORUMINFO_JSON_FIELD = "foruminfo";
    private static final String POSTMINCHARS_JSON_FIELD = "postminchars";
    private static final String TITLEMAXCHARS_JSON_FIELD = "titlemaxchars";
    private static final String PREFIX_REQUIRED_JSON_FIELD = "prefixrequired";
    private static final String PREFIX_OPTIONS_JSON_FIELD = "prefix_options";
    private static final String VBOPTIONS_JSON_FIELD = "vboptions";
    private static final String TAG_OPTION_JSON_FIELD = "tag_option";
    private static final String OPTGROUP_LABEL_JSON_FIELD = "optgroup_label";
    private static final String JSONFIELD_POSTSTARTTIME = "poststarttime";
    private static final String JSONFIELD_POSTHASH = "posthash";
    
    /**
     * Fallbacks for the length limits; for example, a "vboptions" without "postminchars" still
     * yields a post minimum of 3.
     */
    private static final int DEFAULT_TITLEMAXCHARS = 85;
    private static final int DEFAULT_POSTMINCHARS = 3;
    
    public NewThreadServerRequest() {
        super(API_METHOD, ServerRequest.HTTPMethod.GET);
    }
    
    @Override
    protected boolean isSuccessErrorCode(String apiErrorCode) {
        // Success only when the API sends no error code at all.
        return apiErrorCode == null;
    }
    
    @Override
    protected ServerRequestResponse<HashInfo> parseOutput(JSONObject response, 
			IHTTPRequest httpRequest) throws JSONException {
        
        ServerRequestResponse<HashInfo> serverRequestResponse = null;
        boolean hasResult = false;
        
        // A missing or null "response" skips all parsing and ends in the error response.
        if(!response.isNull(RESPONSE_JSON_FIELD)) {
            JSONObject responseObj = response.optJSONObject(RESPONSE_JSON_FIELD);
            JSONObject show = response.optJSONObject(SHOW_JSON_FIELD);
            // "show" and "vboptions" are looked up at the top level, beside "response" rather than
            // inside it.
            JSONObject vboptions = response.optJSONObject(VBOPTIONS_JSON_FIELD);
            if(responseObj != null) {
                // A missing key reads as null, so the null check further down rejects a response
                // that lacks these fields.
                String postStartTime = responseObj.optString(JSONFIELD_POSTSTARTTIME, null);
                String postHash = responseObj.optString(JSONFIELD_POSTHASH, null);
                boolean showTagOption = false;
                int titleMaxChars = DEFAULT_TITLEMAXCHARS;
                int postMinChars = DEFAULT_POSTMINCHARS;
                boolean prefixRequired = false;
                
                JSONObject foruminfo = responseObj.optJSONObject(FORUMINFO_JSON_FIELD);
                // prefixRequired defaults to false when "foruminfo" is absent.
                if (foruminfo != null){
                	prefixRequired = JsonUtil.optBoolean(foruminfo, PREFIX_REQUIRED_JSON_FIELD);
                }
                
                if (show != null){
                	showTagOption = JsonUtil.optBoolean(show, TAG_OPTION_JSON_FIELD);
                }
                
                // The limits are read from "vboptions"; a missing or non-numeric value falls back
                // to the defaults.
                if (vboptions != null){
                    titleMaxChars = vboptions.optInt(TITLEMAXCHARS_JSON_FIELD, DEFAULT_TITLEMAXCHARS);
                    postMinChars = vboptions.optInt(POSTMINCHARS_JSON_FIELD, DEFAULT_POSTMINCHARS);
                	
                }
                
                // The start time and the hash are the only required fields; prefix parsing happens
                // only inside this branch, so a failed response never carries prefix groups.
                if(postStartTime != null && postHash != null) {
                    HashInfo hashInfo = new HashInfo(postStartTime, postHash, showTagOption,
                    								 titleMaxChars, postMinChars, prefixRequired);
                    // Sets ThreadPrefixOptions if present
                    if(!responseObj.isNull(PREFIX_OPTIONS_JSON_FIELD)) {
                        // "prefix_options" may be an array or a single object; a non-array makes
                        // this null and sends control to the object branch.
                        JSONArray prefixOptionArr = responseObj.optJSONArray(PREFIX_OPTIONS_JSON_FIELD);
                        if(prefixOptionArr != null) {
                            // Only the first element is examined, and its shape decides how the
                            // whole array is parsed; an empty array, or one starting with a
                            // non-object, takes the single-group branch.
                            JSONObject firstObjOfPrefixOptionArray = prefixOptionArr.optJSONObject(0);
                            // If firstObjOfPrefixOptionArray has optgroup_label means that
                            // those groups may be many but if it were not defined just one is created
                            if(firstObjOfPrefixOptionArray != null && !firstObjOfPrefixOptionArray.isNull(OPTGROUP_LABEL_JSON_FIELD)) {
                                // The raw array goes to the group factory, which builds one
                                // ThreadPrefixOptionGroup per element.
                                List<ThreadPrefixOptionGroup> prefixOptionGroups = JsonUtil.optModelObjectList(responseObj.opt(PREFIX_OPTIONS_JSON_FIELD), ThreadPrefixOptionGroupFactory.getFactory());
                                hashInfo.setPrefixOptionGroups(prefixOptionGroups);
                            }
                            else {
                                // Without group labels, all options are wrapped in one unnamed
                                // group, so callers always receive a list of groups.
                                List<ThreadPrefixOptionGroup> prefixOptionGroups = new ArrayList<ThreadPrefixOptionGroup>();
                                ThreadPrefixOptionGroup optionGroup = new ThreadPrefixOptionGroup();
                                
                                List<ThreadPrefixOptionGroupOption> prefixOptions = JsonUtil.optModelObjectList(responseObj.opt(PREFIX_OPTIONS_JSON_FIELD), ThreadPrefixOptionGroupOptionFactory.getFactory());
                                optionGroup.setOptions(prefixOptions);
                                
                                prefixOptionGroups.add(optionGroup);
                                hashInfo.setPrefixOptionGroups(prefixOptionGroups);
                            }
                        }
                        else {
                            // A lone object becomes one option in one group; a value that is
                            // neither an array nor an object leaves the prefix groups unset.
                            JSONObject singlePrefixOption = responseObj.optJSONObject(PREFIX_OPTIONS_JSON_FIELD);
                            if(singlePrefixOption != null) {
                                List<ThreadPrefixOptionGroup> prefixOptionGroups = new ArrayList<ThreadPrefixOptionGroup>();
                                ThreadPrefixOptionGroup optionGroup = new ThreadPrefixOptionGroup();
                                
                                List<ThreadPrefixOptionGroupOption> prefixOptions = new ArrayList<ThreadPrefixOptionGroupOption>();
                                prefixOptions.add(ThreadPrefixOptionGroupOptionFactory.getFactory().create(singlePrefixOption));
                                optionGroup.setOptions(prefixOptions);
                                
                                prefixOptionGroups.add(optionGroup);
                                hashInfo.setPrefixOptionGroups(prefixOptionGroups);
                            }
                        }
                    }
                    
                    serverRequestResponse = new ServerRequestResponse<HashInfo>(hashInfo, null);
                    hasResult = true;
                }
            }
        }
        
        // Covers a missing "response", a non-object "response", and a missing start time or hash.
        if(!hasResult) {
            AppError requestError = new AppError(ErrorCodes.UNEXPECTED_SERVER_RESPONSE_ERROR_CODE);
            serverRequestResponse = new ServerRequestResponse<HashInfo>(null, requestError);
        }
        
        return serverRequestResponse;
    }
    
    /**
     * @param forumId Required request parameter
     * @param forumpwd Forum password, sent as an MD5 hash of the user id followed by the password
     * @return the request parameters needed for NewThreadServerRequest
     */
    public static ServerRequestParams createServerRequestParams(String forumId, String forumpwd) {
        List<BasicNameValuePair> serverRequestQueryParams = new ArrayList<BasicNameValuePair>();
        // The forum id is added unchecked, so the caller must supply it.
        serverRequestQueryParams.add(new BasicNameValuePair(PARAM_FORUMID, forumId));
        
        // The hash input is the user id followed directly by the password, for example user "7"
        // and password "abc" give MD5("7abc"); an empty password sends nothing.
        if(!StringUtils.isEmpty(forumpwd)) {
			serverRequestQueryParams.add(new BasicNameValuePair(PARAM_FORUMPWDMD5, 
						Util.md5(ServicesManager.getAuthenticator().getUserId() + forumpwd)));
		}
        
        ServerRequestParams serverRequestParams = new ServerRequestParams(serverRequestQueryParams, null, null);
        
        return serverRequestParams;
    }
}
