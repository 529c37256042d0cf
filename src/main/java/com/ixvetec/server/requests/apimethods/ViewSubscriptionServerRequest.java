/*
 * Asks the "subscription_viewsubscription" API method, by POST, for the user's subscriptions and
 * parses the reply into a ViewSubscriptionResponse. createRequestParams builds a fixed request
 * body for the first page of 20 items from all folders, sorted by last post in descending order.
 * parseOutput hands the whole top-level JSON object to the ViewSubscriptionResponse factory.
 * isSuccessErrorCode treats only an absent API error code as success.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.model.beans.ViewSubscriptionResponse;
import com.ixvetec.model.factories.JsonUtil;
import com.ixvetec.model.factories.ViewSubscriptionResponseFactory;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API method for the subscriptions.
 *
 * Simple POST server request with fixed parameters built by createRequestParams().
 *  - API method : subscription_viewsubscription
 *  
 *  The response is parsed into a ViewSubscriptionResponse.
 *  
 */
public class ViewSubscriptionServerRequest extends ServerRequest<ViewSubscriptionResponse> {
	
	private static final String API_METHOD = "subscription_viewsubscription";
	
	private static final String PARAM_PERPAGE = "perpage";
	/**
	 * Page size, folder, page number and sort settings are constants, so this request always
	 * fetches only the first 20 subscriptions, newest last post first.
	 */
	private static final String PARAM_PERPAGE_VALUE = "20";
	private static final String PARAM_FOLDERID = "folderid";
	private static final String PARAM_FOLDERID_VALUE = "all";
	private static final String PARAM_PAGENUMBER = "pagenumber";
	private static final String PARAM_PAGENUMBER_VALUE = "1";
	private static final String PARAM_SORTFIELD = "sortfield";
	private static final String PARAM_SORTFIELD_VALUE = "lastpost";
	private static final String PARAM_SORTORDER = "sortorder";
	private static final String PARAM_SORTORDER_VALUE = "desc";


    public ViewSubscriptionServerRequest() {
		// POST matches createRequestParams, which puts every value in the body.
		super(API_METHOD, ServerRequest.HTTPMethod.POST);
	}

    @Override
    protected boolean isSuccessErrorCode(String apiErrorCode) {
        // Any API error code, whatever its value, marks the call as failed.
        return apiErrorCode == null;
    }
    
    @Override
    protected ServerRequestResponse<ViewSubscriptionResponse> parseOutput(JSONObject serverResponse, IHTTPRequest httpRequest) throws JSONException {
        // The whole response object, not only its "response" field, goes to the factory; the error
        // slot is always null, so this method never reports a parse failure itself.
        return new ServerRequestResponse<ViewSubscriptionResponse>(
                JsonUtil.optModelObject(serverResponse, ViewSubscriptionResponseFactory.getFactory()),
                null);
    }
	
    /**
     * @return the request params needed for ViewSubscriptionServerRequest.
     * 
     */
    public static ServerRequestParams createRequestParams() {
            
            // The five fixed pairs form the post body; the query and the third argument of
            // ServerRequestParams are left null.
            List<BasicNameValuePair> serverRequestPostParams = new ArrayList<BasicNameValuePair>();
            serverRequestPostParams.add(new BasicNameValuePair(PARAM_PERPAGE, PARAM_PERPAGE_VALUE));
            serverRequestPostParams.add(new BasicNameValuePair(PARAM_FOLDERID, PARAM_FOLDERID_VALUE));
            serverRequestPostParams.add(new BasicNameValuePair(PARAM_PAGENUMBER, PARAM_PAGENUMBER_VALUE));
            serverRequestPostParams.add(new BasicNameValuePair(PARAM_SORTFIELD, PARAM_SORTFIELD_VALUE));
            serverRequestPostParams.add(new BasicNameValuePair(PARAM_SORTORDER, PARAM_SORTORDER_VALUE));
            ServerRequestParams serverRequestParams = 
            				new ServerRequestParams(null, serverRequestPostParams, null);


            return serverRequestParams;
    }


}
