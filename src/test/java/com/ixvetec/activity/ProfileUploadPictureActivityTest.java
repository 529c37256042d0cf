package com.ixvetec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.ixvetec.Board;
import com.ixvetec.build_2333.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileUploadPictureActivityTest {

	/**
	 * Test pictures are filled with this colour, so a pixel read can tell whether the avatar shows
	 * the uploaded image.
	 */
	static final int COLOR = 0xFF336699;

	/**
	 * The media store: content://media/PATH is the file PATH (its DATA column, and scanFile's Uri);
	 * a file that is not on the storage has no DATA column, as with a cloud's pictures.
	 */
	public static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		public Bundle call(String m, String a, Bundle e) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media" + a));
			return b;
		}
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// The single column is DATA only when the path exists as a file, otherwise
			// DISPLAY_NAME; the row holds the path either way, so a reader looking for DATA finds
			// none for a missing file.
			MatrixCursor c = new MatrixCursor(new String[] {new File(u.getPath()).exists()
					? MediaStore.Images.Media.DATA : MediaStore.Images.Media.DISPLAY_NAME});
			c.addRow(new Object[] {u.getPath()});
			return c;
		}
		/**
		 * The remaining provider operations do nothing and return null or 0.
		 */
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		Board.reset();
		// Leftover pictures from earlier tests are removed so one test's files cannot decide
		// another's result.
		new File("/sdcard").mkdirs();
		new File("/sdcard/ixvetec_temp_upload.png").delete();
		new File(ProfileTab.CAMERA_TEMP_FILE).delete();
		Robolectric.setupContentProvider(Media.class, "media");
		// alice is member "1", whose avatarversion the tests read.
		Board.signIn("alice", "alice123");
	}

	static void picture(String path) throws Exception {
		// A 40 by 30 bitmap in one colour, saved as lossless PNG, so the uploaded pixel reads back
		// as exactly COLOR.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(COLOR);
		FileOutputStream out = new FileOutputStream(path);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	static Activity tapAvatar(boolean camera) {
		// The camera feature is set before the profile is built; it decides whether tapping shows
		// the library-or-camera dialog.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA, camera);
		Activity profile = Robolectric.buildActivity(ProfileTab.class).setup().get();
		profile.findViewById(R.id.avatar).performClick();
		return profile;
	}

	/** Presses Upload on the screen that the profile started, and gives the profile its result. */
	static Activity upload(Activity profile) throws Exception {
		IntentForResult next = shadowOf(profile).getNextStartedActivityForResult();
		// Request code 2 marks the upload screen, unlike 1 for the library and 0 for the camera.
		assertEquals(2, next.requestCode);
		Activity screen = Robolectric.buildActivity(ProfileUploadPictureActivity.class, next.intent)
				.setup().get();
		screen.findViewById(R.id.upload_button).performClick();
		// A ProgressDialog is an AlertDialog too, so only another alert is the upload's error.
		Board.await(() -> screen.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// Hands the screen's result code and Intent back to the profile, as the system would when
		// the screen finishes.
		shadowOf(profile).receiveResult(next.intent, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		return screen;
	}

	static int avatarVersion() throws Exception {
		return Board.state().getJSONObject("members").getJSONObject("1").getInt("avatarversion");
	}

	@Test
	public void pickedPictureBecomesTheAvatar() throws Exception {
		picture("/sdcard/pick.png");
		Activity profile = tapAvatar(true);
		ShadowDialog.getLatestDialog().findViewById(R.id.from_library_button).performClick();
		IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(1, pick.requestCode);
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/sdcard/pick.png")));
		upload(profile);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress dialog ends at its maximum, so the whole file counted as sent.
		assertTrue(progress.getMax() > 0);
		assertEquals(progress.getMax(), progress.getProgress());
		ImageView avatar = profile.findViewById(R.id.avatar);
		// The avatar's tag names the image with dateline=1, matching the avatarversion the upload
		// set to 1.
		Board.await(() -> "image.php?u=1&dateline=1".equals(avatar.getTag(R.id.image_view_download_image))
				&& avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(0, 0) == COLOR);
		assertEquals(1, avatarVersion());
	}

	@Test
	public void libraryWithoutCameraElseTheCamerasPicture() throws Exception {
		Activity profile = tapAvatar(false);
		// Without a camera there is no choice dialog; the profile starts an ACTION_GET_CONTENT
		// pick at once.
		assertNull(ShadowDialog.getLatestDialog());
		IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/cloud/pick.png")));
		// The cloud Uri has no DATA column, so the profile shows a toast and starts no upload
		// screen.
		assertEquals("Unable to get picture data.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(profile).getNextStartedActivityForResult());
		profile = tapAvatar(true);
		ShadowDialog.getLatestDialog().findViewById(R.id.from_camera_button).performClick();
		IntentForResult shot = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(0, shot.requestCode);
		// The camera is asked to write into CAMERA_TEMP_FILE, which the profile later reads.
		assertEquals(ProfileTab.CAMERA_TEMP_FILE,
				((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A cancelled shot starts nothing.
		shadowOf(profile).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(profile).getNextStartedActivityForResult());
		// The picture is written only now, after the camera starts, so that an OK result finds the
		// file.
		picture(ProfileTab.CAMERA_TEMP_FILE);
		shadowOf(profile).receiveResult(shot.intent, Activity.RESULT_OK, null);
		upload(profile);
		assertEquals(1, avatarVersion());
		// After a camera upload the temporary file is deleted.
		assertFalse(new File(ProfileTab.CAMERA_TEMP_FILE).exists());
	}

	@Test
	public void aFileThatIsNoPictureIsNotUploaded() throws Exception {
		// Bytes that are not an image, under a .png name, so only decoding can reject them.
		FileOutputStream out = new FileOutputStream("/sdcard/notes.png");
		out.write("not a picture".getBytes("UTF-8"));
		out.close();
		Activity profile = tapAvatar(false);
		shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/sdcard/notes.png")));
		// The upload screen finishes with a toast instead of uploading, and the version stays 0.
		assertTrue(upload(profile).isFinishing());
		assertEquals("Unable to get picture data.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, avatarVersion());
	}

	@Test
	public void refusedUploadIsShownAndTheScreenStays() throws Exception {
		picture(ProfileTab.CAMERA_TEMP_FILE);
		Activity profile = tapAvatar(true);
		ShadowDialog.getLatestDialog().findViewById(R.id.from_camera_button).performClick();
		shadowOf(profile).receiveResult(
				shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		Board.reset(); // the board ends the member's session
		// With the session gone, the upload is refused with an alert rather than finishing.
		Activity screen = upload(profile);
		assertEquals("Please sign in to see this.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(screen.isFinishing());
		// No progress dialog is left showing after the refusal.
		assertTrue(ShadowDialog.getShownDialogs().stream()
				.noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		assertEquals(0, avatarVersion());
	}
}
