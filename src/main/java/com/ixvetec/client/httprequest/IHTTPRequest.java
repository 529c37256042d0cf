/*
 * Contract for an HTTP client that keeps its last exchange: a caller sends one GET, POST or
 * multipart file POST, then reads that response's code, body and headers. Parameters and headers
 * travel as BasicNameValuePair lists. A file upload names either one file with a body field, or
 * several files as field-name-to-path pairs. The async upload variants take a PostFileListener for
 * progress.
 */
package com.ixvetec.client.httprequest;

import java.io.IOException;
import java.util.List;

import org.apache.http.ParseException;

/**
 * One HTTP exchange at a time: a send method, then the getters read its response.
 */
public interface IHTTPRequest {

	int getResponseCode();

	/**
	 * Reading the body can throw ParseException or IOException.
	 */
	String getResponseMessage() throws ParseException, IOException;

	String getHeader(String aHeaderKey);

	/**
	 * Returns every value of a repeated header, whereas getHeader returns one.
	 */
	String[] getAllHeaders(String aHeaderKey);

	void sendGetRequest(String aUrl, List<BasicNameValuePair> aHeaderParams) throws IOException;

	void sendPostRequest(String aUrl, List<BasicNameValuePair> aPostParams,
			List<BasicNameValuePair> aHeaderParams) throws IOException;

	void sendPostFileRequest(String aUrl, String aFileName, String aFileBodyName,
			List<BasicNameValuePair> aPostParams, List<BasicNameValuePair> aHeaderParams)
			throws IOException;

	/**
	 * Each pair maps a form field name to the path of the file to send.
	 */
	void sendPostFileRequest(String aUrl, List<BasicNameValuePair> aFileParams,
			List<BasicNameValuePair> aPostParams, List<BasicNameValuePair> aHeaderParams)
			throws IOException;

	void sendPostFileRequestAsync(String aUrl, String aFileName, String aFileBodyName,
			List<BasicNameValuePair> aPostParams, List<BasicNameValuePair> aHeaderParams,
			PostFileListener aListener) throws IOException;

	void sendPostFileRequestAsync(String aUrl, List<BasicNameValuePair> aFileParams,
			List<BasicNameValuePair> aPostParams, List<BasicNameValuePair> aHeaderParams,
			PostFileListener aListener) throws IOException;
}
