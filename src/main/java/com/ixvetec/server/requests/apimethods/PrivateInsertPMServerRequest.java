/*
 * Sends a private message through a POST to "private_insertpm", with the message, title,
 * recipients and a fixed savecopy flag in the body. parseOutput reports success as a Boolean. When
 * the reply holds "response.HTML.postpreview", the first error message in its "errorlist" becomes
 * an AppError and the result is false. Otherwise the result is true with no error.
 * isSuccessErrorCode accepts both an absent code and "pm_messagesent".
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.error.AppError;
import com.ixvetec.model.factories.JsonUtil;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API method to send PM messages to other users.
 * 
 * IMPORTANT: the parameters go in the post body, so the request method
 * must be POST.
 */
public class PrivateInsertPMServerRequest extends ServerRequest<Boolean> {

	private static final String METHOD_NAME = "private_insertpm";
	private static final String PARAM_TITLE = "title";
	private static final String PARAM_MESSAGE = "message";
	private static final String PARAM_RECIPIENTS = "recipients";
	private static final String PARAM_SAVECOPY = "savecopy";
	
	private static final String RESPONSE_JSON_FIELD = "response";
	private static final String HTML_JSON_FIELD = "HTML";
	private static final String POSTPREVIEW_JSON_FIELD = "postpreview";
	private static final String ERRORLIST_JSON_FIELD = "errorlist";
	private static final String ERRORMESSAGE_JSON_FIELD = "errormessage";
	private static final String ERRORS_JSON_FIELD = "errors";
	/**
	 * API code accepted as success alongside a null code in isSuccessErrorCode.
	 */
	private static final String PM_MESSAGESENT_SUCCESS_CODE = "pm_messagesent";
	
    public PrivateInsertPMServerRequest() {
            super(METHOD_NAME, ServerRequest.HTTPMethod.POST);
    }
	
    @Override
    protected ServerRequestResponse<Boolean> parseOutput(JSONObject serverResponse, IHTTPRequest httpRequest) throws JSONException {
        // Successfully doesn't return very much. Just a confirmation 
        // message. 
        // Unsuccessfully returns the html for the form with all 
        // the fields inline to let you know whats wrong.
        
        
        AppError serverResponseError = null;
        
        
        // Errors are looked for only when "response" carries an "HTML" object; without it the
        // method returns true.
        if (serverResponse.optJSONObject(RESPONSE_JSON_FIELD).optJSONObject(HTML_JSON_FIELD) != null){
	        JSONObject htmlJson = serverResponse.optJSONObject(RESPONSE_JSON_FIELD)
			        .optJSONObject(HTML_JSON_FIELD);
	        
	        
	        // With no "postpreview" inside "HTML", no error is extracted and the result is still
	        // success.
	        if (htmlJson.optJSONObject(POSTPREVIEW_JSON_FIELD) != null){
	        
		        String errorMessage = "";

		        JSONObject postpreviewJson = htmlJson.optJSONObject(POSTPREVIEW_JSON_FIELD);
		        
		        Object errorlistJson = postpreviewJson.opt(ERRORLIST_JSON_FIELD);
		        // "errorlist" arrives in one of two shapes: an array of objects each holding an
		        // "errormessage" array, or one object holding an "errors" array of arrays; only
		        // the first message is kept in either case.
		        if (errorlistJson instanceof JSONArray)
		        {
			        List<JSONObject> errorlistJsonArray = JsonUtil.optJSONArray(errorlistJson);
			        // An empty list leaves serverResponseError null, so the send is reported as
			        // successful.
			        if (errorlistJsonArray.size() > 0){
				        JSONObject json =  errorlistJsonArray.get(0);
				        JSONArray errors = json.optJSONArray(ERRORMESSAGE_JSON_FIELD);
				        // For example, errorlist [{"errormessage":["Title too short"]}] yields an
				        // AppError with "Title too short".
				        errorMessage = errors.getString(0);
				        serverResponseError = new AppError(errorMessage);
			        }
		        } else if (errorlistJson instanceof JSONObject){
		        	JSONObject json = (JSONObject)errorlistJson;
		        	JSONArray errors = json.optJSONArray(ERRORS_JSON_FIELD);
		        	if (errors.length() > 0){
		        		// For example, {"errors":[["Recipient not found","x"]]} takes "Recipient
		        		// not found", the first string of the first inner array.
		        		errorMessage = errors.optJSONArray(0).getString(0);
		        		serverResponseError = new AppError(errorMessage);
		        	}
		        }
		   

	                
		       
		       
	
	        } 
	
        }
        // The flag and the error are complementary: true with a null error, or false with the
        // extracted message.
        return new ServerRequestResponse<Boolean>(serverResponseError == null, serverResponseError);
    }

    
    /**
     * @return That builds request params needed when creating PrivateInsertPMServerRequest.
     * 		** savecopy is hardcoded in this method.
     */
    public static ServerRequestParams createPrivateInsertPMRequestParams(String message, String title, String recipients) {

            // All values go into the post body and none go into the query, which is why the
            // constructor uses POST.
            List<BasicNameValuePair> serverRequestPostParams = new ArrayList<BasicNameValuePair>();
            serverRequestPostParams.add(new BasicNameValuePair(PARAM_MESSAGE, message));
            serverRequestPostParams.add(new BasicNameValuePair(PARAM_TITLE, title));
            serverRequestPostParams.add(new BasicNameValuePair(PARAM_RECIPIENTS, recipients));
            // savecopy is always "1" and cannot be set by callers.
            serverRequestPostParams.add(new BasicNameValuePair(PARAM_SAVECOPY, "1"));
            

            ServerRequestParams serverRequestParams = new ServerRequestParams(null, serverRequestPostParams, null);


            return serverRequestParams;
    }

    /*
     * (non-Javadoc)
     * @see com.ixvetec.server.requests.ServerRequest#isSuccessErrorCode(java.lang.String)
     */
    @Override
    protected boolean isSuccessErrorCode(String apiErrorCode) {
        // A null code or "pm_messagesent" counts as success; any other code is a failure.
        return apiErrorCode == null || apiErrorCode.equals(PM_MESSAGESENT_SUCCESS_CODE);
    }

}
