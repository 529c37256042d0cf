/*
 * Wraps one Apache HttpClient to send GET, url-encoded POST and multipart file-upload requests,
 * and exposes the status, body and headers of the latest response. The constructor builds the
 * client with timeouts, pooled http/https connections and a response interceptor that
 * transparently decompresses gzip bodies. Every send method builds its request, adds the caller's
 * headers, drains the previous response, then stores the new one in httpResponse. The getters read
 * only that stored response, so a caller must finish reading one response before sending the next
 * request on the same instance.
 */
package com.ixvetec.client.httprequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HTTPRequest implements IHTTPRequest {

	/**
	 * Charset for the url-encoded form entity and for every text part of a multipart body.
	 */
	private static final String ENCODING = "UTF-8";
	// Time out
	private static final int CONN_TIMEOUT = 10000;
	/**
	 * Both values are milliseconds: connecting may take up to 10 s, and a read fails once the
	 * socket stays silent for 40 s.
	 */
	private static final int SO_TIMEOUT = 40000;

	private HttpClient httpClient;
	/**
	 * The only response state; each send replaces it, and each getter returns its empty value (0
	 * or null) while it is still null.
	 */
	private HttpResponse httpResponse;

	public HTTPRequest() {

		HttpParams lHTTPParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(lHTTPParams, CONN_TIMEOUT);
		HttpConnectionParams.setSoTimeout(lHTTPParams, SO_TIMEOUT);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https",
				SSLSocketFactory.getSocketFactory(), 443));

		// The thread-safe manager pools connections for both registered schemes, so consecutive
		// requests can reuse a connection once its previous response has been consumed.
		ClientConnectionManager cm = new ThreadSafeClientConnManager(
				lHTTPParams, schemeRegistry);

		DefaultHttpClient defaultHttpClientTemp = new DefaultHttpClient(cm,
				lHTTPParams);
		// Registered before any request is made, so every response body passes through the gzip
		// check.
		defaultHttpClientTemp.addResponseInterceptor(createGzipHttpResponseInterceptor());

		httpClient = defaultHttpClientTemp;

	}

	@Override
	public int getResponseCode() {
		int lCode = 0;
		if (httpResponse != null) {
			lCode = httpResponse.getStatusLine().getStatusCode();
		}
		return lCode;
	}

	@Override
	public String getResponseMessage() throws ParseException, IOException {
		String lMessage = null;
		if (httpResponse != null) {
			// Reads the whole entity into a String, which consumes the response's content stream.
			lMessage = EntityUtils.toString(httpResponse.getEntity());
		}
		return lMessage;
	}

	@Override
	public String getHeader(String aHeaderKey) {
		String lValue = null;
		if (httpResponse != null) {
			// When the header repeats, only the first occurrence is returned; use getAllHeaders
			// for every value.
			Header lResponseHeader = httpResponse.getFirstHeader(aHeaderKey);
			if (lResponseHeader != null) {
				lValue = lResponseHeader.getValue();
			}
		}
		return lValue;
	}

	@Override
	public String[] getAllHeaders(String aHeaderKey) {
		String[] lValues = null;
		if (httpResponse != null) {
			Header[] lHeaders = httpResponse.getHeaders(aHeaderKey);
			// A header that is absent yields an empty array; null is returned only when no request
			// has been sent yet.
			lValues = new String[lHeaders.length];
			int lindex = 0;
			for (Header lHeader : lHeaders) {
				lValues[lindex] = lHeader.getValue();
				lindex++;
			}

		}
		return lValues;
	}

	/**
	 * Reads out the last response's body if the caller left it, so that its pooled connection is
	 * free for the next request.
	 */
	private void releaseResponse() throws IOException {
		if (httpResponse != null && httpResponse.getEntity() != null) {
			httpResponse.getEntity().consumeContent();
		}
	}

	@Override
	public void sendGetRequest(String aUrl,
			List<BasicNameValuePair> aHeaderParams) throws IOException {
		HttpGet lHttpGet = new HttpGet(aUrl);
		if (aHeaderParams != null) {
			for (BasicNameValuePair lHeaderParam : aHeaderParams) {
				// setHeader overwrites an earlier header of the same name, so for pairs
				// ("Accept","a") and ("Accept","b") only "b" is sent.
				lHttpGet.setHeader(new BasicHeader(lHeaderParam.getName(),
						lHeaderParam.getValue()));
			}
		}
		// Must run before httpResponse is reassigned, because afterwards the old entity is no
		// longer reachable and could never be drained.
		releaseResponse();
		httpResponse = httpClient.execute(lHttpGet);

	}

	@Override
	public void sendPostRequest(String aUrl,
			List<BasicNameValuePair> aPostParams,
			List<BasicNameValuePair> aHeaderParams) throws IOException {

		HttpPost lHttpPost = new HttpPost(aUrl);
		// The parameters are sent as an application/x-www-form-urlencoded body, encoded in UTF-8.
		UrlEncodedFormEntity ent = new UrlEncodedFormEntity(aPostParams,
				ENCODING);
		lHttpPost.setEntity(ent);
		if (aHeaderParams != null) {
			for (BasicNameValuePair lHeaderParam : aHeaderParams) {
				lHttpPost.setHeader(new BasicHeader(lHeaderParam.getName(),
						lHeaderParam.getValue()));
			}
		}
		releaseResponse();
		httpResponse = httpClient.execute(lHttpPost);

	}

	@Override
	public void sendPostFileRequest(String aUrl, String aFileName,
			String aFileBodyName, List<BasicNameValuePair> aPostParams,
			List<BasicNameValuePair> aHeaderParams) throws IOException {
		HttpPost lPost = new HttpPost(aUrl);
		if (aHeaderParams != null) {
			for (BasicNameValuePair lHeaderParam : aHeaderParams) {
				lPost.setHeader(new BasicHeader(lHeaderParam.getName(),
						lHeaderParam.getValue()));
			}
		}

		// The file is read from this path when the entity is written, so it must still exist when
		// execute runs.
		FileBody lBody = new FileBody(new File(aFileName));

		// Parts are written in the order they are added, so the file part precedes the text fields
		// in the body.
		MultipartEntity lReqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		lReqEntity.addPart(aFileBodyName, lBody);
		if (aPostParams != null) {
			for (BasicNameValuePair lPostParam : aPostParams) {
				lReqEntity.addPart(lPostParam.getName(), new StringBody(
						lPostParam.getValue(), Charset.forName(ENCODING)));
			}
		}

		lPost.setEntity(lReqEntity);

		releaseResponse();
		httpResponse = httpClient.execute(lPost);

	}

	@Override
	public void sendPostFileRequest(String aUrl,
			List<BasicNameValuePair> aFileParams,
			List<BasicNameValuePair> aPostParams,
			List<BasicNameValuePair> aHeaderParams) throws IOException {
		HttpPost lPost = new HttpPost(aUrl);
		if (aHeaderParams != null) {
			for (BasicNameValuePair lHeaderParam : aHeaderParams) {
				lPost.setHeader(new BasicHeader(lHeaderParam.getName(),
						lHeaderParam.getValue()));
			}
		}

		MultipartEntity lReqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		// Each pair names a form field and gives a file path, e.g. ("photo", "/sdcard/a.jpg") adds
		// field "photo" with that file's content.
		for (BasicNameValuePair lFileParam : aFileParams) {
			String aFileName = lFileParam.getValue();
			String aFileBodyName = lFileParam.getName();

			FileBody lBody = new FileBody(new File(aFileName));
			lReqEntity.addPart(aFileBodyName, lBody);
		}

		if (aPostParams != null) {
			for (BasicNameValuePair lPostParam : aPostParams) {
				lReqEntity.addPart(lPostParam.getName(), new StringBody(
						lPostParam.getValue(), Charset.forName(ENCODING)));
			}
		}

		lPost.setEntity(lReqEntity);

		releaseResponse();
		httpResponse = httpClient.execute(lPost);

	}

	/**
	 * Replaces a gzip-encoded entity so that readers of the body receive decompressed bytes, while
	 * everything else is delegated to the wrapped entity.
	 */
	class GzipDecompressingEntity extends HttpEntityWrapper {

		public GzipDecompressingEntity(final HttpEntity entity) {
			super(entity);
		}

		@Override
		public InputStream getContent() throws IOException,
				IllegalStateException {

			// the wrapped entity's getContent() decides about repeatability
			InputStream wrappedin = wrappedEntity.getContent();

			// A new decompressing stream is created for each call; its constructor reads the gzip
			// header at once, so content that is not gzip fails here with an IOException.
			return new GZIPInputStream(wrappedin);
		}

		@Override
		public long getContentLength() {
			// length of ungzipped content is not known
			return -1;
		}

	}
	
	/**
	 * Called from the constructor, so an override runs before any field initializers of a
	 * subclass.
	 */
	protected HttpResponseInterceptor createGzipHttpResponseInterceptor() {
		return new HttpResponseInterceptor() {

			@Override
			public void process(HttpResponse response, HttpContext context)
					throws HttpException, IOException {
				HttpEntity entity = response.getEntity();
				if (entity == null) {
					return;
				}
	            Header ceheader = entity.getContentEncoding();
	            if (ceheader != null) {
	                HeaderElement[] codecs = ceheader.getElements();
	                for (int i = 0; i < codecs.length; i++) {
	                    // The match ignores case and returns at the first gzip element, so a body
	                    // is wrapped only once; "Content-Encoding: GZIP" is wrapped, while
	                    // "deflate" or a missing header leaves the entity as it is.
	                    if (codecs[i].getName().equalsIgnoreCase("gzip")) {
	                        response.setEntity(
	                                new GzipDecompressingEntity(response.getEntity())); 
	                        return;
	                    }
	                }
	            }
			}
		};
	}
	
	@Override
	public void sendPostFileRequestAsync(String aUrl, String aFileName,
			String aFileBodyName, List<BasicNameValuePair> aPostParams,
			List<BasicNameValuePair> aHeaderParams, final PostFileListener aListener)
			throws IOException {
		HttpPost lPost = new HttpPost(aUrl);
		if (aHeaderParams != null) {
			for (BasicNameValuePair lHeaderParam : aHeaderParams) {
				lPost.setHeader(new BasicHeader(lHeaderParam.getName(),
						lHeaderParam.getValue()));
			}
		}

		FileBody lBody = new FileBody(new File(aFileName));

		MultipartEntity lReqEntity = null;
		// A non-null listener is handed to an UploadMultipartEntity; with no listener, a plain
		// MultipartEntity is built and the request is the same as in sendPostFileRequest.
		if (aListener != null) {
			lReqEntity = new UploadMultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE, aListener);
		} else {
			lReqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
		}
		lReqEntity.addPart(aFileBodyName, lBody);
		if (aPostParams != null) {
			for (BasicNameValuePair lPostParam : aPostParams) {
				lReqEntity.addPart(lPostParam.getName(), new StringBody(
						lPostParam.getValue(), Charset.forName(ENCODING)));
			}
		}

		lPost.setEntity(lReqEntity);

		releaseResponse();
		// execute is called on the current thread, exactly as in the other send methods.
		httpResponse = httpClient.execute(lPost);

	}
	
	
	@Override
	public void sendPostFileRequestAsync(String aUrl,
			List<BasicNameValuePair> aFileParams,
			List<BasicNameValuePair> aPostParams,
			List<BasicNameValuePair> aHeaderParams, final PostFileListener aListener)
			throws IOException {
		HttpPost lPost = new HttpPost(aUrl);
		if (aHeaderParams != null) {
			for (BasicNameValuePair lHeaderParam : aHeaderParams) {
				lPost.setHeader(new BasicHeader(lHeaderParam.getName(),
						lHeaderParam.getValue()));
			}
		}

		MultipartEntity lReqEntity = null;
		// The entity type is chosen as in the single-file variant, before any parts are added.
		if (aListener != null) {
			lReqEntity = new UploadMultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE, aListener);
		} else {
			lReqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
		}
		// As in the synchronous variant, the pair name is the field name and the pair value is the
		// file path.
		for (BasicNameValuePair lFileParam : aFileParams) {
			String aFileName = lFileParam.getValue();
			String aFileBodyName = lFileParam.getName();

			FileBody lBody = new FileBody(new File(aFileName));
			lReqEntity.addPart(aFileBodyName, lBody);
		}

		if (aPostParams != null) {
			for (BasicNameValuePair lPostParam : aPostParams) {
				lReqEntity.addPart(lPostParam.getName(), new StringBody(
						lPostParam.getValue(), Charset.forName(ENCODING)));
			}
		}

		lPost.setEntity(lReqEntity);

		releaseResponse();
		httpResponse = httpClient.execute(lPost);

	}
}
