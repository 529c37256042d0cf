package com.ixvetec.server.requests;

import com.ixvetec.client.httprequest.BasicNameValuePair;

import java.util.List;

/**
 * Query parameters, POST body parameters and files (field name to file path) of one call; any of
 * them may be null.
 */
public class ServerRequestParams {

	private final List<BasicNameValuePair> uriParams;
	private final List<BasicNameValuePair> postParams;
	private final List<BasicNameValuePair> fileParams;

	public ServerRequestParams(List<BasicNameValuePair> uriParams,
			List<BasicNameValuePair> postParams, List<BasicNameValuePair> fileParams) {
		this.uriParams = uriParams;
		this.postParams = postParams;
		this.fileParams = fileParams;
	}

	public List<BasicNameValuePair> getUriParams() {
		return uriParams;
	}

	public List<BasicNameValuePair> getPostParams() {
		return postParams;
	}

	public List<BasicNameValuePair> getFileParams() {
		return fileParams;
	}
}
