package com.ixvetec.client.httprequest;

/**
 * A request parameter, header or file field (name to file path), usable wherever HttpClient takes a
 * NameValuePair.
 */
public class BasicNameValuePair extends org.apache.http.message.BasicNameValuePair {

	private static final long serialVersionUID = 1L;

	public BasicNameValuePair(String name, String value) {
		super(name, value);
	}
}
