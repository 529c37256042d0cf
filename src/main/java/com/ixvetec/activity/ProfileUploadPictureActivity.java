/*
 * Previews a chosen picture and uploads a downscaled copy as the member's avatar. onCreate reads
 * the path passed by ProfileTab, shows a small preview and starts a background PNG compression
 * into a fixed temporary file. The upload button and the end of compression meet through two
 * flags: whichever comes last starts doUpload, and a compress progress dialog covers the wait when
 * the button comes first. A successful upload deletes the temporary files and finishes with
 * RESULT_OK, which makes ProfileTab reload the profile.
 */
package com.ixvetec.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetec.build_2333.R;
import com.ixvetec.error.AppError;
import com.ixvetec.model.beans.AttachmentTypeInfoResponse;
import com.ixvetec.server.requests.IServerRequest;
import com.ixvetec.util.DialogHelper;
import com.ixvetec.util.ServicesManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ProfileUploadPictureActivity extends BaseActivity {
	
	private String filePath;
	private ImageView iView;
	private long fileSize;
	private ProgressDialog dialog;
	private ProgressDialog compressDialog;
	/**
	 * Fixed output of the background compression and the file the avatar request sends; its length
	 * also sizes the upload progress bar.
	 */
	private static final String PATH_TEMP_PNG_IMAGE = "/sdcard/ixvetec_temp_upload.png";
	/**
	 * Bounds for the uploaded copy, passed to getBitmap as width, height and target file size in
	 * bytes.
	 */
	private static int IMAGE_MAX_WIDTH = 1920;
	private static int IMAGE_MAX_HEIGHT = 1200;
	private static int IMAGE_MAX_SIZE = 500000;
	
	protected AttachmentTypeInfoResponse response;
	
	/**
	 * Set by the upload button; tells the compression task to start the upload when it finishes.
	 */
	private boolean upload = false;
	/**
	 * True while the background compression runs, so that the button does not upload before the
	 * file is written.
	 */
	private boolean compressing = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_upload);
		
		((TextView) findViewById(R.id.title_text)).setText(R.string.album_upload_title);
		
		findViewById(R.id.upload_caption).setVisibility(View.GONE);

		filePath = getIntent().getStringExtra(ProfileTab.INTENT_EXTRA_PICTURE_DATA);
		if (filePath == null) {
			showToast("Intent data passing failed.",
					new Runnable() {
						@Override
						public void run() {
							finish();
						}
					});
			return;
		}
		iView = (ImageView) findViewById(R.id.album_upload_image_view);
		// The preview uses tighter bounds than the upload copy: 1024 by 1024 and 200000 bytes.
		iView.setImageBitmap(getBitmap(filePath, 1024, 1024, 200000));
		doPNGCompress(IMAGE_MAX_WIDTH, IMAGE_MAX_HEIGHT, IMAGE_MAX_SIZE);
		// This is set after execute, yet onPostExecute runs on the main thread and so cannot clear
		// it before onCreate returns.
		compressing = true;
	}

	private void doPNGCompress(int maxWidth, int maxHeight, int maxSizeBytes) {
		new AsyncTask<Integer, Object, Boolean>() {
			@Override
			protected Boolean doInBackground(Integer... bounds) {
				try {
					File f = new File(PATH_TEMP_PNG_IMAGE);
					if (!f.exists()) {
						f.createNewFile();
					}
					CompressFormat format = Bitmap.CompressFormat.PNG;
					int quality = 100;
					Bitmap bitmap = getBitmap(filePath, bounds[0], bounds[1], bounds[2]);
					FileOutputStream out = new FileOutputStream(f);
					try {
						// PNG is lossless, so the quality value has no effect on it.
						return bitmap.compress(format, quality, out);
					} finally {
						out.close();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The picture could not be decoded or written.
				return false;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				// Runs on the main thread; if the button was already pressed, the upload starts
				// now. Without a written file the screen closes instead.
				compressing = false;
				if (!success) {
					if (compressDialog != null) {
						compressDialog.dismiss();
					}
					showToast("Unable to get picture data.");
					finish();
				} else if (upload) {
					doUpload();
				}
			}
		}.execute(maxWidth, maxHeight, maxSizeBytes);
	}
	
	/**
	 * Picks a power-of-two sample size from the image header, then decodes once. Worked example: a
	 * 1000000-byte file of 2000 by 1000 pixels with bounds 1920, 1200 and 500000 gives 0.5 bytes
	 * per pixel, about 0.208 after dividing by 2.4, 2400000 desired pixels, a pixel ratio of 1.2
	 * and a factor of about 1.095 on each side, so the targets are 2190 by 1095. The width cap then
	 * gives 1920 by 960, and the loop halves once to 1000 by 500 with scale 2.
	 */
	private Bitmap getBitmap(String filePathName, int maxWidth, int maxHeight, int maxSizeBytes) {
		Options options = new Options();
		// Reads only the dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePathName, options);
		int dstWidth = options.outWidth;
		int dstHeight = options.outHeight;

		File tempFile = new File(filePathName);
		long tempFileSize = tempFile.length();
		// Only files above the byte target shrink the targets; the square root of the pixel-count
		// ratio is applied as the factor on each side.
		if (tempFileSize > maxSizeBytes) {
			double tempPixels = (double) dstWidth * dstHeight;
			double tempOriginalBytesPerPixel = tempFileSize / tempPixels;
			tempOriginalBytesPerPixel = tempOriginalBytesPerPixel / 2.4;
			double tempDesiredPixels = maxSizeBytes / tempOriginalBytesPerPixel;
			double tempScaleFactor = Math.sqrt(tempDesiredPixels / tempPixels);
			dstWidth = (int) (dstWidth * tempScaleFactor);
			dstHeight = (int) (dstHeight * tempScaleFactor);
		}

		// Only a landscape image wider than maxWidth, or a portrait or square one taller than
		// maxHeight, is capped.
		if ((options.outWidth > options.outHeight) && (options.outWidth > maxWidth)) {
			dstWidth = Math.min(dstWidth, maxWidth);
			double scaleFactor = (double) maxWidth / options.outWidth;
			int newHeight = (int) (options.outHeight * scaleFactor);
			dstHeight = Math.min(dstHeight, newHeight);
		} else if ((options.outHeight >= options.outWidth) && (options.outHeight > maxHeight)) {
			dstHeight = Math.min(dstHeight, maxHeight);
			double scaleFactor = (double) maxHeight / options.outHeight;
			int newWidth = (int) (options.outWidth * scaleFactor);
			dstWidth = Math.min(dstWidth, newWidth);

		}

		// Now see how much we need to scale it down
		int pictureWidth = options.outWidth;
		int pictureHeight = options.outHeight;
		int scale = 1;
		// The loop stops only once both halved sides are below their targets, so each side ends up
		// under its target; a side that has reached 0 (or was unreadable, -1) stops counting.
		while ((pictureHeight > 0 && pictureHeight >= dstHeight) || (pictureWidth > 0 && pictureWidth >= dstWidth)) {
			pictureHeight /= 2;
			pictureWidth /= 2;
			scale *= 2;
		}
		Options sampleOptions = new Options();
		// inSampleSize keeps every scale-th pixel in each direction, so memory drops by the square
		// of scale.
		sampleOptions.inSampleSize = scale;
		return BitmapFactory.decodeFile(filePathName, sampleOptions);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case R.string.album_upload_progress_dialog: {
			// Managed dialogs are created once per id, so the maximum is the temporary file's
			// length when the dialog is first shown; progress is reported in bytes against it.
			this.dialog = new ProgressDialog(this);
			File f = new File(PATH_TEMP_PNG_IMAGE);
			fileSize = f.length();
			this.dialog.setMax((int) fileSize);
			this.dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			this.dialog.setMessage(getString(R.string.album_upload_progress_dialog));
			dialog = this.dialog;
			break;
		}
		case R.string.album_compress_progress_dialog: {
			 compressDialog = new ProgressDialog(this);
			 compressDialog.setMessage(getString(R.string.album_compress_progress_dialog));
			 dialog = compressDialog;
			 break;
		}
		default: {
			dialog = DialogHelper.onCreateDialog(this, id);
			break;
		}
		}

		return dialog;
	}
	
	/**
	 * Wired from the layout; if compression is still running, only the compress dialog is shown,
	 * and the task's completion starts the upload.
	 */
	public void onUploadButtonClick(View v) {
		upload = true;
		if (!compressing) {
			doUpload();
		} else {
			ProfileUploadPictureActivity.this.showDialog(R.string.album_compress_progress_dialog);
		}
	}
	
	private void doUpload() {
		// This is null when the button was pressed after compression had ended, because the
		// compress dialog was then never created.
		if (compressDialog != null) {
			compressDialog.dismiss();
		}
		ProfileUploadPictureActivity.this.showDialog(R.string.album_upload_progress_dialog);
		
		ServicesManager
				.getServerRequestBuilder()
				.buildProfileUpdateAvatarRequest(
						PATH_TEMP_PNG_IMAGE,
						new IServerRequest.UploadServerRequestListener<Boolean>() {
							@Override
							public void onServerRequestSuccess(Boolean okay) {
								File f = new File(PATH_TEMP_PNG_IMAGE);
								f.delete();
								// The camera's temporary file is removed as well when it was the
								// picture's source.
								if (filePath.contains(ProfileTab.CAMERA_TEMP_FILE)) {
									f = new File(ProfileTab.CAMERA_TEMP_FILE);
									f.delete();
								}
								 // RESULT_OK triggers ProfileTab's refresh under request code 2.
								 ProfileUploadPictureActivity.this.setResult(Activity.RESULT_OK, ProfileUploadPictureActivity.this.getIntent());
								   ProfileUploadPictureActivity.this.finish();
								ProfileUploadPictureActivity.this.dialog
										.dismiss();
							}

							@Override
							public void onServerRequestError(AppError error) {
								ProfileUploadPictureActivity.this.dialog
										.dismiss();
								ProfileUploadPictureActivity.this
										.showDialog(error);
							}

							@Override
							public void onServerRequestCanceled() {
								ProfileUploadPictureActivity.this.dialog
										.dismiss();
							}

							@Override
							public void onPostFileTransferredChanged(
									long bytes) {
								// Bytes sent so far, measured against the maximum set from the
								// file length.
								ProfileUploadPictureActivity.this.dialog
										.setProgress((int) bytes);
							}
						}).asyncExecute();
	}

}
