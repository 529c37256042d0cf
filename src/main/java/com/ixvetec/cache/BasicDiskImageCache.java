package com.ixvetec.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixvetec.client.httprequest.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps downloaded images as files, one per url, in a folder under the given path. It stores and
 * finds nothing until enabled.
 */
public class BasicDiskImageCache {

	private static final String FOLDER = "imagecache";

	private final File folder;

	private boolean enabled;

	public BasicDiskImageCache(Context context, String path) {
		this.folder = new File(path, FOLDER);
	}

	public void enable() {
		enabled = folder.isDirectory() || folder.mkdirs();
	}

	/**
	 * @return the cached image of the url, or null
	 */
	public Bitmap getBitmap(String imageURL) {
		File file = getFile(imageURL);
		return (enabled && file.isFile()) ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	public void put(String imageURL, byte[] data) throws IOException {
		if (enabled) {
			FileOutputStream out = new FileOutputStream(getFile(imageURL));
			try {
				out.write(data);
			} finally {
				out.close();
			}
		}
	}

	private File getFile(String imageURL) {
		return new File(folder, Util.md5(imageURL));
	}
}
