/*
 * Loads images by url for the main thread. init creates the single instance with a disk cache and
 * the board url. asyncDownloadImage checks the url, then the disk cache on the caller's thread; on
 * a miss it reports onPreDownload and queues the download on a two-thread pool. The worker
 * downloads, decodes and stores the image, then posts the result back through a main-looper
 * handler. Each call ends with exactly one onImageAvailable or one onError.
 */
package com.ixvetec.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Gets images by url, from the disk cache when it holds them, else from the network, keeping what
 * it downloads. A url without a scheme is relative to the board's url.
 */
public class ImageCache {

	/**
	 * Null until init is called, and a later init replaces it.
	 */
	private static ImageCache instance;

	/**
	 * Static, so at most two downloads run at once across the app and others wait in the queue.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

	private final BasicDiskImageCache diskCache;

	private final String baseServerUrl;

	private final Handler handler;

	private ImageCache(Context context, BasicDiskImageCache diskCache, String baseServerUrl) {
		this.diskCache = diskCache;
		this.baseServerUrl = baseServerUrl;
		// Bound to the main looper, so results are delivered on the main thread whatever thread
		// ran the download.
		this.handler = new Handler(context.getMainLooper());
	}

	public static void init(Context context, BasicDiskImageCache diskCache, String baseServerUrl) {
		instance = new ImageCache(context, diskCache, baseServerUrl);
	}

	public static ImageCache getInstance() {
		return instance;
	}

	/**
	 * Must be called on the main thread; the listener is told on it too.
	 */
	public void asyncDownloadImage(final String imageURL, final DownloadImageListener listener,
			final Object dataMember) {
		// A null or empty url reports onError with a null url and a null exception, and nothing is
		// queued.
		if (imageURL == null || imageURL.length() == 0) {
			listener.onError(null, dataMember, null);
			return;
		}
		// The disk read and decode run on the calling thread, before any queuing.
		Bitmap cached = diskCache.getBitmap(imageURL);
		if (cached != null) {
			listener.onDownloadNotNeeded(imageURL, dataMember);
			listener.onImageAvailable(imageURL, dataMember, cached);
			return;
		}
		listener.onPreDownload(imageURL, dataMember);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				Exception error = null;
				try {
					byte[] data = download(imageURL);
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					// decodeByteArray gives null for data it cannot decode, and that is turned
					// into an error so the bytes are never written to disk.
					if (bitmap == null) {
						throw new IOException("Not an image: " + imageURL);
					}
					// A write failure here also ends in onError, even though the bitmap decoded.
					diskCache.put(imageURL, data);
				} catch (Exception e) {
					error = e;
				}
				// Copied into final locals so the posted runnable can capture them.
				final Bitmap result = bitmap;
				final Exception failure = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							listener.onImageAvailable(imageURL, dataMember, result);
						} else {
							listener.onError(imageURL, dataMember, failure);
						}
					}
				});
			}
		});
	}

	private byte[] download(String imageURL) throws IOException {
		// Example: "images/a.png" with base url B becomes B/images/a.png, while a url containing
		// "://" is used unchanged.
		String url = imageURL.contains("://") ? imageURL : baseServerUrl + "/" + imageURL;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any code other than 200, such as 404, fails the download with the code and url in
			// the message.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads 8 KB chunks until end of stream, holding the whole image in memory.
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			// In finally, so the connection is released on success and on every thrown error.
			connection.disconnect();
		}
	}
}
