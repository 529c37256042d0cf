package com.ixvetec.client.httprequest;

/**
 * Told, on the sending thread, how many bytes of a file upload have been written so far.
 */
public interface PostFileListener {

	void onPostFileTransferredChanged(long bytes);
}
