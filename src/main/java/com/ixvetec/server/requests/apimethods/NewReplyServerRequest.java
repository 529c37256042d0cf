/*
 * Issues a GET call to "newreply_newreply" and turns the reply into a HashInfo that a reply form
 * needs: the post start time, the post hash, the title and body length limits, and the tag-option
 * and prefix-required flags. createServerRequestParams builds the query from the thread id and,
 * when a forum password is given, an MD5 of the user id joined with that password. parseOutput
 * needs the "response" object to hold both the start time and the hash. Everything else has a
 * fallback, and a response without those two values becomes an UNEXPECTED_SERVER_RESPONSE error
 * instead of a result.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.client.httprequest.Util;
import com.ixvetec.error.AppError;
import com.ixvetec.error.ErrorCodes;
import com.ixvetec.model.factories.JsonUtil;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IMPORTANT: request method must be GET
 *
 */
public class NewReplyServerRequest extends ServerRequest<HashInfo> {
    
    /**
     * Query parameter that carries the hashed forum password; it is added only when a password is
     * supplied.
     */
    private static final String PARAM_FORUMPWDMD5 = "forumpwdmd5";
	private static final String PARAM_THREADID = "threadid";
	
	private static final String API_METHOD = "newreply_newreply";
    
    private static final String FORUMINFO_JSON_FIELD = "foruminfo";
    private static final String POSTMINCHARS_JSON_FIELD = "postminchars";
    private static final String TITLEMAXCHARS_JSON_FIELD = "titlemaxchars";
    private static final String PREFIX_REQUIRED_JSON_FIELD = "prefixrequired";
    private static final String VBOPTIONS_JSON_FIELD = "vboptions";
    private static final String TAG_OPTION_JSON_FIELD = "tag_option";
    private static final String JSONFIELD_POSTSTARTTIME = "poststarttime";
    private static final String JSONFIELD_POSTHASH = "posthash";
    
    /**
     * Fallback limits used when "vboptions" is absent or lacks the field; with no "vboptions" at
     * all, a HashInfo gets a title limit of 85 and a post minimum of 3.
     */
    private static final int DEFAULT_TITLEMAXCHARS = 85;
    private static final int DEFAULT_POSTMINCHARS = 3;
    
    public NewReplyServerRequest() {
        super(API_METHOD, ServerRequest.HTTPMethod.GET);
    }
    
    @Override
    protected boolean isSuccessErrorCode(String apiErrorCode) {
        // Any non-null API error code counts as a failure, whatever its value.
        return apiErrorCode == null;
    }
    
    @Override
    protected ServerRequestResponse<HashInfo> parseOutput(JSONObject response, 
			IHTTPRequest httpRequest) throws JSONException {
        
        ServerRequestResponse<HashInfo> serverRequestResponse = null;
        boolean hasResult = false;
        
        // isNull is true for a missing key as well as a JSON null, so both go straight to the
        // error response below.
        if(!response.isNull(RESPONSE_JSON_FIELD)) {
            JSONObject responseObj = response.optJSONObject(RESPONSE_JSON_FIELD);
            // "show" and "vboptions" come from the top-level object, not from inside "response",
            // so they are read whether or not responseObj turns out to be an object.
            JSONObject show = response.optJSONObject(SHOW_JSON_FIELD);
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
                // Without "foruminfo", prefixRequired stays false.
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
                
                // Only the start time and the hash are mandatory; the flags and limits always have
                // values by this point.
                if(postStartTime != null && postHash != null) {
                    HashInfo hashInfo = new HashInfo(postStartTime, postHash, showTagOption,
                    								 titleMaxChars, postMinChars, prefixRequired);
                    serverRequestResponse = new ServerRequestResponse<HashInfo>(hashInfo, null);
                    hasResult = true;
                }
            }
        }
        
        // Reached for a null or non-object "response" or a missing start time or hash; the caller
        // then gets an error and no HashInfo.
        if(!hasResult) {
            AppError requestError = new AppError(ErrorCodes.UNEXPECTED_SERVER_RESPONSE_ERROR_CODE);
            serverRequestResponse = new ServerRequestResponse<HashInfo>(null, requestError);
        }
        
        return serverRequestResponse;
    }
    
    /**
     * @param threadId Required request parameter
     * @param forumpwd Forum password, sent as an MD5 hash of the user id followed by the password
     * @return the request parameters needed for NewReplyServerRequest
     */
    public static ServerRequestParams createServerRequestParams(String threadId, String forumpwd) {
        List<BasicNameValuePair> serverRequestQueryParams = new ArrayList<BasicNameValuePair>();
        // The thread id is added without any check, so the caller must pass a valid one.
        serverRequestQueryParams.add(new BasicNameValuePair(PARAM_THREADID, threadId));
        
        // With an empty password no hash is sent; otherwise user id "42" and password "pw" send
        // the MD5 of "42pw", so the authenticator must already know the user id.
        if(!StringUtils.isEmpty(forumpwd)) {
			serverRequestQueryParams.add(new BasicNameValuePair(PARAM_FORUMPWDMD5, 
						Util.md5(ServicesManager.getAuthenticator().getUserId() + forumpwd)));
		}
        
        ServerRequestParams serverRequestParams = new ServerRequestParams(serverRequestQueryParams, null, null);
        
        return serverRequestParams;
    }
}
