/*
 * Runs one API call and turns its reply into a ServerRequestResponse. asyncExecute records the
 * request in RUNNING_REQUESTS, runs execute on a shared thread pool, and posts the result to the
 * main looper. There deliver removes the request from the list and makes exactly one listener
 * call. execute builds the URL, sends a file post, POST or GET, stops at any status other than
 * 200, and reads the error code before the subclass's parseOutput sees the JSON.
 * cancelRequestsForListener only sets a flag: the HTTP work still runs to the end, and the flag
 * turns its result into onServerRequestCanceled.
 */
package com.ixvetec.server.requests;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixvetec.BrandConstants;
import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.HTTPRequest;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.client.httprequest.PostFileListener;
import com.ixvetec.error.AppError;
import com.ixvetec.error.ErrorCodes;
import com.ixvetec.util.ServicesManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A call of the board's API: BRAND_URL/api.php with api_m set to the method and, once the app holds
 * one, api_s set to the session's access token. The reply's response.errormessage (a string or the
 * first item of an array) is the error code, which isSuccessErrorCode judges before parseOutput
 * reads the reply.
 */
public abstract class ServerRequest<T> implements IServerRequest<T> {

	private static final String TAG = ServerRequest.class.getSimpleName();

	public enum HTTPMethod {
		GET, POST
	}

	/**
	 * Protected so that subclasses read the same keys in parseOutput.
	 */
	protected static final String RESPONSE_JSON_FIELD = "response";
	protected static final String SHOW_JSON_FIELD = "show";
	private static final String ERRORMESSAGE_JSON_FIELD = "errormessage";

	private static final String API_PATH = "/api.php";
	private static final String PARAM_API_METHOD = "api_m";
	private static final String PARAM_ACCESS_TOKEN = "api_s";
	private static final String ENCODING = "UTF-8";

	/**
	 * A cached pool reuses an idle thread or starts a new one, so requests run side by side with
	 * no fixed limit.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	/**
	 * Requests whose results have not been delivered yet, so that a listener's requests can be
	 * canceled.
	 */
	private static final List<ServerRequest<?>> RUNNING_REQUESTS = new ArrayList<ServerRequest<?>>();

	/**
	 * Sent as api_m and used to label failures in the log.
	 */
	private final String apiMethod;
	private final HTTPMethod httpMethod;
	/**
	 * Read once when asyncExecute starts, so setting new params later does not affect a run
	 * already under way.
	 */
	private ServerRequestParams serverRequestParams;
	private ServerRequestListener<T> listener;
	/**
	 * Written under the RUNNING_REQUESTS lock by asyncExecute and cancelRequestsForListener, and
	 * read under the same lock by deliver.
	 */
	private boolean canceled;

	public ServerRequest(String apiMethod, HTTPMethod httpMethod) {
		this.apiMethod = apiMethod;
		this.httpMethod = httpMethod;
	}

	/**
	 * @param errorCode the reply's error code, null when it has none
	 */
	protected abstract boolean isSuccessErrorCode(String errorCode);

	/**
	 * Called only for a 200 reply whose error code isSuccessErrorCode accepted. It receives the
	 * request object as well as the parsed JSON.
	 */
	protected abstract ServerRequestResponse<T> parseOutput(JSONObject jsonObject,
			IHTTPRequest httpRequest) throws JSONException;

	@Override
	public ServerRequestResponse<T> execute(ServerRequestParams params) throws Exception {
		// Missing params or missing post params become an empty list, so the HTTP calls always get
		// a list.
		List<BasicNameValuePair> postParams = (params == null || params.getPostParams() == null)
				? new ArrayList<BasicNameValuePair>() : params.getPostParams();
		String url = buildUrl(params == null ? null : params.getUriParams());

		IHTTPRequest httpRequest = new HTTPRequest();
		// File params take precedence over httpMethod: a request with files goes through the
		// file-post calls even when its method is GET.
		if (params != null && params.getFileParams() != null) {
			// Progress is reported only when the listener can take it; otherwise the plain file
			// post is used.
			if (listener instanceof UploadServerRequestListener) {
				httpRequest.sendPostFileRequestAsync(url, params.getFileParams(), postParams, null,
						createPostFileListener((UploadServerRequestListener<T>) listener));
			} else {
				httpRequest.sendPostFileRequest(url, params.getFileParams(), postParams, null);
			}
		} else if (httpMethod == HTTPMethod.POST) {
			httpRequest.sendPostRequest(url, postParams, null);
		} else {
			httpRequest.sendGetRequest(url, null);
		}

		// Any status other than 200 becomes UNEXPECTED_SERVER_RESPONSE_ERROR_CODE without the body
		// being read.
		if (httpRequest.getResponseCode() != 200) {
			return new ServerRequestResponse<T>(null, new AppError(
					ErrorCodes.UNEXPECTED_SERVER_RESPONSE_ERROR_CODE));
		}
		// A body that is not a JSON object throws JSONException, which asyncExecute turns into the
		// unexpected-response error.
		JSONObject jsonObject = new JSONObject(httpRequest.getResponseMessage());
		String errorCode = getErrorCode(jsonObject);
		// The subclass decides which codes count as success, including null for a reply without
		// errormessage. A rejected code becomes the AppError unchanged.
		if (!isSuccessErrorCode(errorCode)) {
			return new ServerRequestResponse<T>(null, new AppError(errorCode));
		}
		return parseOutput(jsonObject, httpRequest);
	}

	/**
	 * Runs the request with its params on a background thread; the listener, if any, gets the
	 * outcome on the main thread.
	 */
	@Override
	public void asyncExecute() {
		// Captured now, so a later setServerRequestParams does not change this run.
		final ServerRequestParams params = serverRequestParams;
		// The request is registered before the work starts, so a cancel can reach it at any point
		// until delivery. canceled is reset so that a request object run again starts out
		// uncanceled.
		synchronized (RUNNING_REQUESTS) {
			canceled = false;
			RUNNING_REQUESTS.add(this);
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				ServerRequestResponse<T> response;
				try {
					response = execute(params);
				} catch (IOException e) {
					Log.w(TAG, apiMethod + " failed", e);
					response = new ServerRequestResponse<T>(null, new AppError(ErrorCodes.NETWORK_ERROR_CODE));
				} catch (Exception e) {
					Log.w(TAG, apiMethod + " failed", e);
					response = new ServerRequestResponse<T>(null, new AppError(
							ErrorCodes.UNEXPECTED_SERVER_RESPONSE_ERROR_CODE));
				}
				final ServerRequestResponse<T> result = response;
				// Posting to the main looper makes deliver and every listener callback run on the
				// main thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						deliver(result);
					}
				});
			}
		});
	}

	private void deliver(ServerRequestResponse<T> response) {
		boolean wasCanceled;
		synchronized (RUNNING_REQUESTS) {
			// The request leaves the list whatever its outcome, so the list only ever holds
			// undelivered requests.
			RUNNING_REQUESTS.remove(this);
			wasCanceled = canceled;
		}
		// With no listener the result is simply dropped, after the request has already left the
		// list.
		if (listener == null) {
			return;
		}
		// A cancel overrides both error and success, even when the call itself succeeded.
		if (wasCanceled) {
			listener.onServerRequestCanceled();
		} else if (response.getError() != null) {
			listener.onServerRequestError(response.getError());
		} else {
			listener.onServerRequestSuccess(response.getResponseContent());
		}
	}

	/**
	 * The listener's requests that are still running report onServerRequestCanceled instead of
	 * their outcome.
	 */
	public static void cancelRequestsForListener(ServerRequestListener<?> listener) {
		synchronized (RUNNING_REQUESTS) {
			for (ServerRequest<?> request : RUNNING_REQUESTS) {
				// Listeners are compared by identity. Requests started after this call are
				// unaffected, because they were not yet in the list.
				if (request.listener == listener) {
					request.canceled = true;
				}
			}
		}
	}

	private PostFileListener createPostFileListener(final UploadServerRequestListener<T> uploadListener) {
		// Each progress value is posted to the main looper, so the listener receives it on the
		// main thread whatever thread reports it.
		final Handler handler = new Handler(Looper.getMainLooper());
		return new PostFileListener() {
			@Override
			public void onPostFileTransferredChanged(final long bytes) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						uploadListener.onPostFileTransferredChanged(bytes);
					}
				});
			}
		};
	}

	private String buildUrl(List<BasicNameValuePair> uriParams) throws IOException {
		// For method member with a userid param and a held token, the URL is
		// BRAND_URL/api.php?api_m=member&userid=5&api_s=TOKEN: the caller's params come in order,
		// and the token comes last.
		StringBuilder url = new StringBuilder(BrandConstants.BRAND_URL).append(API_PATH)
				.append('?').append(PARAM_API_METHOD).append('=').append(URLEncoder.encode(apiMethod, ENCODING));
		// A new list is built so that adding the token never changes the caller's list.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		if (uriParams != null) {
			params.addAll(uriParams);
		}
		String accessToken = ServicesManager.getAuthenticator().getAccessToken();
		// No api_s is sent while the authenticator holds no token.
		if (accessToken != null) {
			params.add(new BasicNameValuePair(PARAM_ACCESS_TOKEN, accessToken));
		}
		for (BasicNameValuePair param : params) {
			// Names and values are URL-encoded as UTF-8, so "a b&c" is sent as a+b%26c.
			url.append('&').append(URLEncoder.encode(param.getName(), ENCODING)).append('=')
					.append(URLEncoder.encode(param.getValue(), ENCODING));
		}
		return url.toString();
	}

	private static String getErrorCode(JSONObject jsonObject) {
		// A missing response or errormessage gives null, which means the reply carried no error
		// code.
		JSONObject response = jsonObject.optJSONObject(RESPONSE_JSON_FIELD);
		Object errorMessage = (response == null) ? null : response.opt(ERRORMESSAGE_JSON_FIELD);
		if (errorMessage instanceof JSONArray) {
			// An array yields its first item as a string, or null when the array is empty.
			return ((JSONArray) errorMessage).optString(0, null);
		}
		// Any value that is neither a string nor an array, a number included, counts as no error
		// code.
		return (errorMessage instanceof String) ? (String) errorMessage : null;
	}

	/**
	 * Takes effect at the next asyncExecute; execute uses the params passed to it instead.
	 */
	@Override
	public void setServerRequestParams(ServerRequestParams serverRequestParams) {
		this.serverRequestParams = serverRequestParams;
	}

	/**
	 * The listener is read only at delivery, so one set after asyncExecute but before the result
	 * arrives still receives it. It is also the value that cancelRequestsForListener matches
	 * against.
	 */
	@Override
	public void setServerRequestListener(ServerRequestListener<T> listener) {
		this.listener = listener;
	}

	public ServerRequestListener<T> getServerRequestListener() {
		return listener;
	}
}
