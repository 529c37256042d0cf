package com.ixvetec.cache;

import android.graphics.Bitmap;

/**
 * Told on the main thread how the image of a url gets to its data member (the object that shows
 * it).
 */
public interface DownloadImageListener {

	/**
	 * The image is already in the cache; onImageAvailable follows at once.
	 */
	void onDownloadNotNeeded(String imageURL, Object dataMember);

	void onPreDownload(String imageURL, Object dataMember);

	/**
	 * @param imageURL null when there is no image to fetch
	 */
	void onError(String imageURL, Object dataMember, Exception e);

	void onImageAvailable(String imageURL, Object dataMember, Bitmap bitmap);
}
