/*
 * Multipart body whose writeTo wraps the connection's stream, counting every byte written and
 * reporting the running total to the listener on the writing thread.
 */
package com.ixvetec.client.httprequest;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart body that reports the bytes written to the connection as they go.
 */
public class UploadMultipartEntity extends MultipartEntity {

	private final PostFileListener listener;

	public UploadMultipartEntity(HttpMultipartMode mode, PostFileListener listener) {
		super(mode);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new FilterOutputStream(outstream) {
			// Total for this writeTo call only, so a second write of the entity starts again from
			// 0. Example: writes of 4096 then 1024 bytes report 4096 then 5120.
			private long transferred = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// Overridden because FilterOutputStream's default array write goes byte by byte
				// through write(int). Here the whole chunk goes to the real stream in one call and
				// is reported once.
				out.write(b, off, len);
				transferred += len;
				listener.onPostFileTransferredChanged(transferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				transferred++;
				listener.onPostFileTransferredChanged(transferred);
			}
		});
	}
}
