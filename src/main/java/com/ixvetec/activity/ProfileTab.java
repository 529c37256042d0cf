/*
 * Shows a member's profile: a header with name, title and avatar, plus tabs for about, visitor
 * messages, friends and photos. onCreate picks the member (the logged-in user when no user id
 * extra is given), builds two member requests and shows placeholder tabs. refreshData then runs
 * the first request, and its success starts the second; only when that second request succeeds are
 * the tabs rebuilt around the two stored responses and the header filled in. Tapping the avatar
 * starts a capture-or-pick flow whose results return through onActivityResult under request codes
 * 0 (camera), 1 (library) and 2 (upload screen), and the last of these reloads the profile.
 */
package com.ixvetec.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.ixvetec.build_2333.R;
import com.ixvetec.cache.DownloadImageListener;
import com.ixvetec.cache.ImageViewDownloadImageListener;
import com.ixvetec.error.AppError;
import com.ixvetec.model.beans.MemberInfo;
import com.ixvetec.model.beans.MemberResponse;
import com.ixvetec.server.requests.IServerRequest.ServerRequestListener;
import com.ixvetec.server.requests.PaginableServerResponse;
import com.ixvetec.server.requests.apimethods.MemberServerRequest;
import com.ixvetec.util.DialogHelper;
import com.ixvetec.util.NavigationActivityHelper;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.util.bbcode.HtmlHelper;
import com.ixvetec.view.HtmlView;

import java.io.File;

/**
 * Acts as its own TabContentFactory, so the placeholder tabs get their views from
 * createTabContent.
 */
public class ProfileTab extends BaseTabActivity implements TabContentFactory {
	String filePath = null;
	long fileSize = 0;
	private ProgressDialog progressDialog;
	/**
	 * Chooser dialog built in onCreateDialog; the two photo methods dismiss it after launching
	 * their intent.
	 */
	private Dialog dialog;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Lets the user choose camera or library; each button launches its intent with its own
		// request code.
		case R.string.album_dialog_new_photo: {
			this.dialog = new Dialog(this);
			this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.dialog.setContentView(R.layout.album_new_photo_dialog);
			Button camera = (Button) this.dialog
					.findViewById(R.id.from_camera_button);
			camera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					doPhotoFromCamera();

				}

			});
			Button image = (Button) this.dialog
					.findViewById(R.id.from_library_button);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					doPhotoFromLibrary();
				}

			});

			dialog = this.dialog;
			break;
		}
		case R.string.album_upload_progress_dialog: {
			progressDialog = new ProgressDialog(this);
			File f = new File(filePath);
			fileSize = f.length();
			progressDialog.setMax((int) fileSize);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog
					.setMessage(getString(R.string.album_upload_progress_dialog));
			dialog = progressDialog;
			break;
		}
		default: {
			// Any other id is left to DialogHelper.
			dialog = DialogHelper.onCreateDialog(this, id);
		}
		}

		return dialog;

	}
	/**
	 * The camera is told through EXTRA_OUTPUT to write its image to this path; onActivityResult
	 * reads it back under request code 0, and the upload screen deletes it after a successful
	 * upload when the uploaded path contains it.
	 */
	public static final String CAMERA_TEMP_FILE = "/sdcard/temppicture.jpg";

	/**
	 * Asks any app that can return image content; the result comes back under request code 1 as a
	 * content Uri.
	 */
	protected void doPhotoFromLibrary() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, 1);
		// Without a camera no chooser was built.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	protected void doPhotoFromCamera() {
		Intent intent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				CAMERA_TEMP_FILE)));
		startActivityForResult(intent, 0);
		dialog.dismiss();
	}

	/**
	 * Hands the absolute path to ProfileUploadPictureActivity under request code 2, whose
	 * RESULT_OK makes onActivityResult reload the profile; a null path only shows a toast.
	 */
	private void doUpload(String filePath) {
		if (filePath != null) {
			Intent intent = new Intent();
			intent.setClass(this, ProfileUploadPictureActivity.class);
			intent.putExtra(ProfileTab.INTENT_EXTRA_PICTURE_DATA,
					filePath);
			startActivityForResult(intent, 2);
		} else {
			showToast("Unable to get picture data.");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled camera or picker, are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				// Picture taken from camera
				File f = new File(CAMERA_TEMP_FILE);
				// The file is checked instead of the returned intent, because the capture was told
				// to write to this path.
				if (f.exists()) {
					doUpload(f.getAbsolutePath());
				} else {
					showToast("Unable to find camera temporary file.");
				}
			} else if (requestCode == 1) {
				// Picture picked from the library
				Uri selectedImageUri = data.getData();
				// The library result is a content Uri; its MediaStore DATA column gives the file
				// path that the upload screen needs. Without a row or that column the path stays
				// null, which doUpload reports.
				Cursor cursor = getContentResolver().query(selectedImageUri,
						null, null, null, null);
				String absoluteFilePath = null;
				if (cursor != null) {
					int idx = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					if (cursor.moveToFirst() && idx >= 0) {
						absoluteFilePath = cursor.getString(idx);
					}
					cursor.close();
				}
				doUpload(absoluteFilePath);
			} else if (requestCode == 2) {
				// Activity used to upload finishes
				// It might reflect new values!
				// So refresh
				refreshData();
			}
		}
	}

	private static final String ABOUT_TAB_ID = "about";

	private static final String MESSAGES_TAB_ID = "messages";

	private static final String FRIENDS_TAB_ID = "friends";

	private static final String PHOTOS_TAB_ID = "photos";


	/**
	 * Protected aliases of the tab tags, for subclasses.
	 */
	protected static final String TAB_ABOUT = ABOUT_TAB_ID;

	protected static final String TAB_PHOTOS = PHOTOS_TAB_ID;

	protected static final String TAB_MESSAGES = MESSAGES_TAB_ID;

	protected static final String TAB_FRIENDS = FRIENDS_TAB_ID;

	private static final String TAG = ProfileTab.class.getSimpleName();

	/**
	 * Id of the member to show; when absent, the logged-in user's own profile is shown and the PM
	 * button is hidden.
	 */
	public static final String INTENT_EXTRA_USER_ID = "com.ixvetec.activity.ForumsThreadList.userid";

	public static final String SHOW_USER_PROFILE_ACTION = "SHOW_USER_PROFILE_ACTION";

	/**
	 * Intent action that selects the messages tab when that tab is built.
	 */
	public static final String SHOW_VISITOR_MESSAGES_ACTION = "SHOW_VISITOR_MESSAGES_ACTION";

	/**
	 * Key for the picture path passed to ProfileUploadPictureActivity.
	 */
	public static final String INTENT_EXTRA_PICTURE_DATA = "PICTURE_DATA";

	private TabHost tabHost;

	private String currentTab;

	private Button sendPMButton;

	private MemberServerRequest memberServerRequest;

	private MemberServerRequest friendsServerRequest;

	private String userId;

	private TextView userNameText;

	private HtmlView userTitleText;

	private ImageView avatarImage;

	private TextView titleText;

	/**
	 * Result of the visitor_messaging request; it decides showVisitorMessages and feeds the
	 * messages tab.
	 */
	private PaginableServerResponse<MemberResponse> visitorMessagesResponse;

	/**
	 * Result of the friends request; it feeds the about and friends tabs.
	 */
	protected PaginableServerResponse<MemberResponse> friendsResponse;


	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_tab);
		
		/**************************
		 * Layout views in the page *
		 **************************/
		
		sendPMButton = (Button) findViewById(R.id.sendpm_button);
		userId = getIntent().getStringExtra(INTENT_EXTRA_USER_ID);

		// Own profile: there is no one to message, so the PM button is hidden.
		if (userId == null) {
			// If the user is looking his profile...
			userId = ServicesManager.getAuthenticator().getUserId();
			sendPMButton.setVisibility(View.GONE);
		} else {
			sendPMButton.setVisibility(View.VISIBLE);
			sendPMButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NavigationActivityHelper.startPMNewMessageForm(
							ProfileTab.this, userId);
				}
			});
		}

		titleText = (TextView) findViewById(R.id.title_text);
		userNameText = (TextView) findViewById(R.id.username_text);
		userTitleText = (HtmlView) findViewById(R.id.user_title);
		avatarImage = (ImageView) findViewById(R.id.avatar);

		// Tapping the avatar lets the user pick a new picture
		avatarImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Without a camera the chooser is skipped and the library picker opens directly.
				if (getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_CAMERA)) {
					showDialog(R.string.album_dialog_new_photo);
				} else {
					doPhotoFromLibrary();
				}
			}
		});

		
		/******************
		 * Service Requests *
		 ******************/
		titleText.setText(getActivityTitle());

		// Both requests target the same member: this one, with visitor_messaging, runs from
		// refreshData, and its success starts the friends request below.
		memberServerRequest = ServicesManager
				.getServerRequestBuilder()
				.buildMemberServerRequest(createMemberServerRequestListener(),
						userId, "visitor_messaging");

		friendsServerRequest = ServicesManager
				.getServerRequestBuilder()
				.buildMemberServerRequest(createFriendsServerRequestListener(),
						userId, "friends");

		/** Initialize page components of this activity **/
		inflateTabViews();
		// These placeholder tabs show until both requests succeed and initializeTabHostWithData
		// replaces them.
		initializeTabHostView();
		refreshData();
		
	}
	
	/**
	 * Template method: subclasses may replace the header title.
	 */
	protected String getActivityTitle() {
		return getString(R.string.profile_friend_title_text);
	}
	
	/**
	 * Template method: subclasses may replace the about tab's label.
	 */
	protected String getAboutTabLabel() {
		return getString(R.string.profile_about_friend_tab_text);
	}

	/**
	 * Template method to allow the uses of this class to disable showing
	 * Visitor Messages
	 * 
	 * @return false while no response is loaded, otherwise the response's
	 *         visitor messages setting
	 */
	protected boolean showVisitorMessages() {
		// Because refreshData runs asynchronously, visitorMessagesResponse is still null during
		// onCreate, so the placeholder tabs never include the messages tab.
		return (visitorMessagesResponse == null) ? false : visitorMessagesResponse
				.getResponseContent().isShowVisitorMessages();
	}

	private void inflateTabViews() {
	}

	/**
	 * Builds the tabs before data arrives, each showing an empty list from createTabContent, and
	 * disables the tab host so no tab can be opened yet.
	 */
	private void initializeTabHostView() {
		tabHost = getTabHost();
		// Selection goes back to the first tab before all tabs are removed, so the rebuilt set
		// starts from index 0.
		tabHost.setCurrentTab(0);
		tabHost.clearAllTabs();

		Resources res = getResources(); // Resource object to get Drawables
		TabSpec tabSpec;

		// About
		tabSpec = tabHost.newTabSpec(ABOUT_TAB_ID)
				.setIndicator(getAboutTabLabel(),
						res.getDrawable(R.drawable.ic_tab_myblog))
				.setContent(this);
		tabHost.addTab(tabSpec);

		// Messages
		if (showVisitorMessages()) {
			String messagesTabTitle = getString(R.string.profile_messages_tab_text);
			tabSpec = tabHost.newTabSpec(MESSAGES_TAB_ID)
					.setIndicator(messagesTabTitle,
							res.getDrawable(R.drawable.ic_tab_messages))
					.setContent(this);
			tabHost.addTab(tabSpec);

			String intentAction = getIntent().getAction();
			if (SHOW_VISITOR_MESSAGES_ACTION.equals(intentAction)) {
				tabHost.setCurrentTabByTag(MESSAGES_TAB_ID);
			}
		}

		// Friends
		String friendsTabTitle = getString(R.string.profile_friends_tab_text);
		tabSpec = tabHost.newTabSpec(FRIENDS_TAB_ID)
				.setIndicator(friendsTabTitle,
						res.getDrawable(R.drawable.ic_tab_friends)).setContent(
						this);
		tabHost.addTab(tabSpec);

		// Photos
		String photosTabTitle = getString(R.string.profile_photos_tab_text);
		tabSpec = tabHost
				.newTabSpec(PHOTOS_TAB_ID)
				.setIndicator(photosTabTitle,
						res.getDrawable(R.drawable.ic_tab_photos))
				.setContent(this);
		tabHost.addTab(tabSpec);
		
		tabHost.setClickable(false);
		tabHost.setEnabled(false);
	}

	/**
	 * Rebuilds the tabs, each backed by its own activity intent carrying the stored responses, and
	 * keeps whichever tab was selected before the rebuild.
	 */
	private void initializeTabHostWithData() {
		Resources res = getResources(); // Resource object to get Drawables
		tabHost = getTabHost();
		// The selected tag is saved before the tabs are cleared and is restored once all tabs are
		// added again.
		currentTab = tabHost.getCurrentTabTag();
		tabHost.setCurrentTab(0);
		tabHost.clearAllTabs();

		// About
		Intent aboutIntent = new Intent(this, ProfileAboutList.class);
		aboutIntent.putExtra(ProfileAboutList.INTENT_EXTRA_MEMBER_RESPONSE,
				friendsResponse);
		TabSpec aboutTab = tabHost
				.newTabSpec(ABOUT_TAB_ID)
				.setIndicator(getAboutTabLabel(),
						res.getDrawable(R.drawable.ic_tab_myblog))
				.setContent(aboutIntent);
		tabHost.addTab(aboutTab);

		// Messages
		if (showVisitorMessages()) {
			Intent messagesIntent = new Intent(this,
					ProfileVisitorMessagesList.class);
			messagesIntent.putExtra(
					ProfileVisitorMessagesList.INTENT_EXTRA_MEMBER_RESPONSE,
					visitorMessagesResponse);
			String messagesTabTitle = getString(R.string.profile_messages_tab_text);
			TabSpec messagesTab = tabHost
					.newTabSpec(MESSAGES_TAB_ID)
					.setIndicator(messagesTabTitle,
							res.getDrawable(R.drawable.ic_tab_messages))
					.setContent(messagesIntent);
			tabHost.addTab(messagesTab);

			String intentAction = getIntent().getAction();
			if (SHOW_VISITOR_MESSAGES_ACTION.equals(intentAction)) {
				currentTab = MESSAGES_TAB_ID;
			}
		}

		// Friends
		Intent friendsIntent = new Intent(this, ProfileFriendsList.class);
		friendsIntent.putExtra(ProfileFriendsList.INTENT_EXTRA_MEMBER_RESPONSE,
				friendsResponse);
		String friendsTabTitle = getString(R.string.profile_friends_tab_text);
		TabSpec friendsTab = tabHost
				.newTabSpec(FRIENDS_TAB_ID)
				.setIndicator(friendsTabTitle,
						res.getDrawable(R.drawable.ic_tab_friends))
				.setContent(friendsIntent);
		tabHost.addTab(friendsTab);

		// Photos
		Intent photosIntent = new Intent(this, AlbumListActivity.class);
		photosIntent.setAction("INTENT_ACTION_EMBEDDED");
		// AlbumListActivity takes the user id as an int, so userId must hold a decimal number here
		// or parseInt throws NumberFormatException.
		photosIntent.putExtra("INTENT_EXTRA_USERID", Integer.parseInt(userId));
		String photosTabTitle = getString(R.string.profile_photos_tab_text);
		TabSpec photosTab = tabHost
				.newTabSpec(PHOTOS_TAB_ID)
				.setIndicator(photosTabTitle,
						res.getDrawable(R.drawable.ic_tab_photos))
				.setContent(photosIntent);
		tabHost.addTab(photosTab);

		// After a refresh from the upload screen, this keeps the user on the tab they had open.
		tabHost.setCurrentTabByTag(currentTab);
	}

	/**
	 * Content for placeholder tabs only; every tag gets a new, empty ListView.
	 */
	public View createTabContent(String tag) {
		return new ListView(this);
	}

	/**
	 * The progress bar stays up across both chained requests; only the second request's success,
	 * or an error or cancel from either request, hides it.
	 */
	private void refreshData() {
		showIndeterminateProgressBar();
		memberServerRequest.asyncExecute();
	}

	private void onDataChanged(MemberResponse response) {
		MemberInfo memberInfo = response.getMemberInfo();

		// A response without member info leaves the header as it was.
		if (memberInfo != null) {
			userNameText.setText(memberInfo.getUsername());

			HtmlHelper.htmlToView(userTitleText, memberInfo.getUsertitle());

			String imageURL = memberInfo.getAvatarurl();

			DownloadImageListener downloadImageListener = new ImageViewDownloadImageListener(
					R.drawable.default_logged_user_avatar, R.drawable.loading);

			// The download runs asynchronously and updates avatarImage through the listener, so
			// onDataChanged returns before the avatar appears.
			ServicesManager.getImageCache().asyncDownloadImage(imageURL,
					downloadImageListener, avatarImage);
		}
	}

	private ServerRequestListener<PaginableServerResponse<MemberResponse>> createFriendsServerRequestListener() {
		return new ServerRequestListener<PaginableServerResponse<MemberResponse>>() {

			@Override
			public void onServerRequestSuccess(
					PaginableServerResponse<MemberResponse> response) {
				// Initialize tab view
				friendsResponse = response;
				// friendsResponse must be set before the rebuild, because the about and friends tab
				// intents read it; the header is filled in afterwards.
				initializeTabHostWithData();

				onDataChanged(response.getResponseContent());
				hideIndeterminateProgressBar();
			}

			@Override
			public void onServerRequestError(AppError error) {
				hideIndeterminateProgressBar();
				showDialog(error);
			}

			@Override
			public void onServerRequestCanceled() {
				hideIndeterminateProgressBar();
			}

		};
	}

	private ServerRequestListener<PaginableServerResponse<MemberResponse>> createMemberServerRequestListener() {
		return new ServerRequestListener<PaginableServerResponse<MemberResponse>>() {

			@Override
			public void onServerRequestSuccess(
					PaginableServerResponse<MemberResponse> response) {
				// Keep the response, then load the friends data
				visitorMessagesResponse = response;		
				friendsServerRequest.asyncExecute();
			}

			@Override
			public void onServerRequestError(AppError error) {
				hideIndeterminateProgressBar();
				showDialog(error);
			}

			@Override
			public void onServerRequestCanceled() {
				hideIndeterminateProgressBar();
			}

		};
	}
}
