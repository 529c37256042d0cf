package com.ixvetec.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ixvetec.build_2333.R;
import com.ixvetec.util.ServicesManager;

/**
 * 
 * This is a simple custom implementation of {@link DownloadImageListener}
 * that allows the user to specify what {@link Drawable}s to display when
 * certain events occur. The target Object passed to each callback is the
 * ImageView that receives the drawables.
 * 
 * the implemented methods in this class do:
 * <ul>
 * <li><code>onDownloadNotNeeded(String, Object):</code> store the url of the
 * image in the tag, is used for checking of dirty views</li>
 * <li><code>onPreDownload(String, Object):</code> store the url of the image in
 * the tag, and set the downloading drawable</li>
 * <li><code>onError(String, Object, Exception):</code> set the error drawable,
 * or the default drawable when there is no url</li>
 * <li><code>onImageAvailable(String, Object, Bitmap):</code> set the
 * bitmap</li>
 * </ul>
 * 
 * <p>
 * 
 * A result is only applied while the ImageView's tag still holds the url it
 * was loaded for, so a recycled ImageView does not show the image of an
 * older load.
 * </p>
 * 
 */

public class ImageViewDownloadImageListener implements DownloadImageListener {
	/**
	 * The tag is never read in this class.
	 */
	private static final String TAG = ImageViewDownloadImageListener.class
			.getSimpleName();

	/**
	 * The three drawables may be null, and setImageDrawable with null clears the view's image.
	 */
	private Drawable defaultDrawable;
	private Drawable errorDrawable;
	private Drawable downloadingDrawable;

	/**
	 * Creates a listener without drawables; they can be set afterwards.
	 */
	public ImageViewDownloadImageListener() {
	}

	/**
	 * Constructs a listener using the provided drawable as all drawables for
	 * all given situations.
	 * 
	 * @param drawableId
	 *            the default drawable to use
	 */
	public ImageViewDownloadImageListener(int drawableId) {
		// Each id is decoded three times, so the default, downloading and error drawables are
		// separate objects rather than one shared instance.
		this(decodeDrawable(drawableId), decodeDrawable(drawableId),
				decodeDrawable(drawableId));
	}

	/**
	 * Constructs a listener using the provided drawable as all drawables for
	 * all given situations.
	 * 
	 * @param defaultDrawable
	 *            the default drawable to use
	 */
	public ImageViewDownloadImageListener(Drawable defaultDrawable) {
		// The same instance is used for all three states, so an animation started while
		// downloading is the one stopped later.
		this(defaultDrawable, defaultDrawable, defaultDrawable);
	}

	/**
	 * Constructs a listener using the provided drawables.
	 * 
	 * @param defaultDrawable
	 *            the default drawable to display in the View
	 * @param downloadingDrawable
	 *            the handled drawable to display in the View when it is being
	 *            downloaded
	 * @param errorDrawable
	 *            the fallback drawable to display in the view when something
	 *            goes horribly wrong
	 */
	public ImageViewDownloadImageListener(Drawable defaultDrawable,
			Drawable downloadingDrawable, Drawable errorDrawable) {
		this.defaultDrawable = defaultDrawable;
		this.downloadingDrawable = downloadingDrawable;
		this.errorDrawable = errorDrawable;
	}

	/**
	 * Constructs a listener using the default drawable also as the error
	 * drawable.
	 * 
	 * @param defaultDrawableId
	 *            the drawable id of the default drawable to use
	 * @param downloadingDrawableId
	 *            the drawable id of handled drawable to display in the View
	 *            when it is being downloaded
	 */
	public ImageViewDownloadImageListener(int defaultDrawableId,
			int downloadingDrawableId) {
		// The error state is given its own decode of the default id, not the object used as the
		// default.
		this(decodeDrawable(defaultDrawableId),
				decodeDrawable(downloadingDrawableId),
				decodeDrawable(defaultDrawableId));
	}

	/**
	 * Constructs a listener using the provided drawables.
	 * 
	 * @param defaultDrawableId
	 *            the default drawable id to display in the View
	 * @param downloadingDrawableId
	 *            the handled drawable id to display in the View when it is
	 *            being downloaded
	 * @param errorDrawableId
	 *            the fallback drawable id to display in the view when something
	 *            goes horribly wrong
	 */
	public ImageViewDownloadImageListener(int defaultDrawableId,
			int downloadingDrawableId, int errorDrawableId) {
		this(decodeDrawable(defaultDrawableId),
				decodeDrawable(downloadingDrawableId),
				decodeDrawable(errorDrawableId));
	}

	public Drawable getDefaultDrawable() {
		return defaultDrawable;
	}

	public void setDefaultDrawable(Drawable defaultDrawable) {
		this.defaultDrawable = defaultDrawable;
	}

	public void setDefaultDrawable(int drawableId) {
		this.defaultDrawable = decodeDrawable(drawableId);
	}

	public Drawable getErrorDrawable() {
		return errorDrawable;
	}

	public void setErrorDrawable(Drawable errorDrawable) {
		this.errorDrawable = errorDrawable;
	}

	public void setErrorDrawable(int drawableId) {
		this.errorDrawable = decodeDrawable(drawableId);
	}

	public Drawable getDownloadingDrawable() {
		return downloadingDrawable;
	}

	public void setDownloadingDrawable(Drawable downloadingDrawable) {
		this.downloadingDrawable = downloadingDrawable;
	}

	public void setDownloadingDrawable(int drawableId) {
		this.downloadingDrawable = decodeDrawable(drawableId);
	}

	@Override
	public void onDownloadNotNeeded(String imageURL, Object dataMember) {
		// The data member must be an ImageView; any other type fails here with a
		// ClassCastException.
		ImageView imageView = (ImageView) dataMember;
		// No drawable is changed here, but the tag must still be updated; otherwise a late result
		// from an older load on a recycled view would still match and overwrite it.
		imageView.setTag(R.id.image_view_download_image, imageURL);
	}

	@Override
	public void onPreDownload(String imageURL, Object dataMember) {
		ImageView imageView = (ImageView) dataMember;
		// The tag is set before the placeholder, so every later callback for this url is checked
		// against it.
		imageView.setTag(R.id.image_view_download_image, imageURL);
		imageView.setImageDrawable(downloadingDrawable);

		// An AnimationDrawable does not run by itself once set; it is started here and stopped in
		// onError and onImageAvailable.
		if (imageView.getDrawable() instanceof AnimationDrawable) {
			((AnimationDrawable) imageView.getDrawable()).start();
		}
	}

	@Override
	public void onError(String imageURL, Object dataMember, Exception e) {
		ImageView imageView = (ImageView) dataMember;
		// The animation is stopped even when the tag no longer matches and nothing new is drawn.
		if (imageView.getDrawable() instanceof AnimationDrawable) {
			((AnimationDrawable) imageView.getDrawable()).stop();
		}

		// without an image url, display the default drawable instead of the
		// error drawable
		if (imageURL == null) {
			// With a null url the drawable is set only when the tag is also null, as the reference
			// check passes for null == null.
			safeSetImageDrawable(imageURL, imageView, defaultDrawable);
		} else {
			safeSetImageDrawable(imageURL, imageView, errorDrawable);
		}
	}

	@Override
	public void onImageAvailable(String imageURL, Object dataMember,
			Bitmap bitmap) {
		ImageView imageView = (ImageView) dataMember;
		if (imageView.getDrawable() instanceof AnimationDrawable) {
			((AnimationDrawable) imageView.getDrawable()).stop();
		}
		safeSetImageBitmap(imageURL, imageView, bitmap);
	}

	/**
	 * Static method to decode a drawable from the client resource.
	 * 
	 * @param drawableId
	 *            the id of the drawable to decode
	 * @return the decoded drawable
	 */
	@SuppressWarnings("deprecation")
	private static Drawable decodeDrawable(int drawableId) {
		// This needs the global context to be set up first; a constructor that takes ids cannot
		// run before that.
		Resources res = ServicesManager.getGlobalContext().getResources();

		return res.getDrawable(drawableId);
	}

	/**
	 * Sets the bitmap in the ImageView only if the view's tag still holds the
	 * given url.
	 * 
	 * @param imageURL
	 *            the url of the image currently being handled
	 * @param imageView
	 *            the imageview being given the image
	 * @param imageBitmap
	 *            the Bitmap with the image content
	 */
	protected void safeSetImageBitmap(String imageURL, ImageView imageView,
			Bitmap imageBitmap) {
		// check to see if the tag has changed before painting the image
		Object imageTag = imageView.getTag(R.id.image_view_download_image);

		// quick checks
		if (imageURL == imageTag) {
			// The reference match also covers a null url against a null tag.
			imageView.setImageBitmap(imageBitmap);
			return;
		}

		// further checks
		if (imageTag instanceof String) {
			// A string with the same content matches too, so the caller need not pass the same
			// String instance that was stored in onPreDownload.
			if (((String) imageTag).equals(imageURL)) {
				imageView.setImageBitmap(imageBitmap);
				return;
			}
		}
	}

	/**
	 * Sets the drawable in the ImageView only if the view's tag still holds
	 * the given url.
	 * 
	 * @param imageURL
	 *            the url of the image currently being handled
	 * @param imageView
	 *            the imageview being given the image
	 * @param imageDrawable
	 *            the drawable being set for whatever reason
	 */
	private void safeSetImageDrawable(String imageURL, ImageView imageView,
			Drawable imageDrawable) {
		Object imageTag = imageView.getTag(R.id.image_view_download_image);

		// quick checks
		if (imageURL == imageTag) {
			imageView.setImageDrawable(imageDrawable);
			return;
		}

		// further checks
		if (imageTag instanceof String) {
			if (((String) imageTag).equals(imageURL)) {
				imageView.setImageDrawable(imageDrawable);
				return;
			}
		}
	}

}
