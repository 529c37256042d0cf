/*
 * Drives the ActivityStream screen under Robolectric against the board server, which each test
 * first returns to its seed data. Each test starts the screen and waits for the first load. It
 * picks a filter through the dialog's two radio groups (sort, then type), each chosen by child
 * index. It then polls the list items, the filter bar text and the loading header with
 * Board.await, which idles the main looper between checks. Items come after the list's header
 * views, so the helpers skip those.
 */
package com.ixvetec.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvetec.Board;
import com.ixvetec.build_2333.R;
import com.ixvetec.model.beans.ActivityItem;
import com.ixvetec.server.requests.apimethods.LogoutServerRequest;
import com.ixvetec.server.requests.apimethods.ShowThreadServerRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * NATIVE graphics gives the bitmaps real pixels, which the avatar colour checks read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityStreamTest {

	@Before
	public void setUp() throws Exception {
		// Earlier tests change the server state, such as sign-outs, thread views and image request
		// counts; resetting keeps that state from reaching later tests.
		Board.reset();
	}

	@Test
	public void startShowsTheNewestActivityOfTheBoard() throws Exception {
		ActivityStream activity = Robolectric.buildActivity(ActivityStream.class).setup().get();
		final ListView list = activity.getListView();
		Board.await(() -> list.getCount() > list.getHeaderViewsCount());
		ActivityItem first = (ActivityItem) list.getItemAtPosition(list.getHeaderViewsCount());
		assertEquals("Cat", first.getTitle());
		assertEquals("alice", first.getUsername());
	}

	@Test
	public void filterReloadsWithTheChosenSortAndTypeAndCloseGoesBack() throws Exception {
		ActivityStream a = start();
		// Sort index 1 and type index 3 give the bar text TOP - BLOGS, and the sort group has
		// exactly two buttons.
		RadioGroup[] groups = choose(a, 1, 3);
		assertEquals(2, groups[0].getChildCount());
		Board.await(() -> titles(a).equals(Arrays.asList("My first blog entry", "Weekend notes")));
		assertEquals("TOP - BLOGS", bar(a));
		groups = openFilter(a);
		// Reopening the filter shows the kept choices; here the checked ids equal the indexes that
		// were picked.
		assertEquals(1, groups[0].getCheckedRadioButtonId());
		assertEquals(3, groups[1].getCheckedRadioButtonId());
		// Closing the bar goes back to the default filter: 14 items, with Cat first.
		a.findViewById(R.id.close_filter_bar_button).performClick();
		Board.await(() -> titles(a).size() == 14 && titles(a).get(0).equals("Cat"));
		assertEquals(View.GONE, a.findViewById(R.id.filter_bar).getVisibility());
	}

	@Test
	public void subscribedShowsTheMembersThreadsForAllAndForumsOnly() throws Exception {
		// The subscribed sort needs a signed-in member, so the test signs in before the screen
		// starts.
		Board.signIn("alice", "alice123");
		ActivityStream a = start();
		choose(a, 2, 0);
		Board.await(() -> titles(a).equals(Arrays.asList("Favourite pets", "Welcome to the board")));
		assertEquals("SUBSCRIBED - ALL", bar(a));
		choose(a, 2, 3);
		Board.await(() -> titles(a).isEmpty());
		assertEquals("SUBSCRIBED - BLOGS", bar(a));
	}

	@Test
	public void signOutReloadsTheChosenTypeNewestFirst() throws Exception {
		Board.signIn("alice", "alice123");
		ActivityStream a = start();
		choose(a, 2, 1);
		Board.await(() -> titles(a).equals(Arrays.asList("Favourite pets", "Welcome to the board")));
		// Signing out asks for confirmation, and the positive button confirms it.
		a.findViewById(R.id.logout_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Board.await(() -> a.findViewById(R.id.signin_button).getVisibility() == View.VISIBLE
				&& titles(a).size() > 0);
		// After sign-out the sort falls back to NEWEST, while the chosen type (index 1, FORUMS)
		// stays.
		assertEquals(Arrays.asList("Closed topic", "Favourite pets", "Board rules updated",
				"Welcome to the board", "Staff plans"), titles(a));
		assertEquals("NEWEST - FORUMS", bar(a));
	}

	@Test
	public void pullingDownReloadsTheCurrentFilterFromTheServer() throws Exception {
		ActivityStream a = start();
		choose(a, 1, 1);
		Board.await(() -> titles(a).equals(Arrays.asList("Welcome to the board", "Favourite pets",
				"Board rules updated", "Closed topic", "Staff plans")));
		// Nineteen views of thread 5 change the TOP order on the server only; the list shows the
		// new order only after the pull-down reloads it.
		for (int i = 0; i < 19; i++) {
			new ShowThreadServerRequest().execute(ShowThreadServerRequest.createServerRequestParams("5", null));
		}
		ListView list = a.getListView();
		long t = SystemClock.uptimeMillis();
		// A drag from y 5 down to 300 at the list's top is the pull-down gesture, and the loading
		// header turns visible at once, before the reload ends.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 150, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300, 0));
		assertEquals(View.VISIBLE, loading(a));
		Board.await(() -> titles(a).indexOf("Closed topic") == 2);
		assertEquals(View.GONE, loading(a));
		assertEquals("TOP - FORUMS", bar(a));
	}

	@Test
	public void avatarsDownloadOnceAreRoundedAndABrokenOneShowsTheErrorDrawable() throws Exception {
		ActivityStream a = start();
		// Waits until the centre pixel shows the avatar loaded; a corner pixel of 0, which is
		// fully transparent, then shows that the image was rounded.
		Board.await(() -> color(avatar(a, "Cat")) == 0xFFC0392B);
		Bitmap alice = ((BitmapDrawable) avatar(a, "Cat").getDrawable()).getBitmap();
		assertEquals(0, alice.getPixel(0, 0));
		// A row whose avatar download fails shows default_avatar.
		Board.await(() -> avatar(a, "Closed topic") != null && shadowOf(avatar(a, "Closed topic").getDrawable()).getCreatedFromResId() == R.drawable.default_avatar);
		choose(a, 1, 4);
		Board.await(() -> color(avatar(a, "Beach")) == 0xFFC0392B);
		// Beach shares the first avatar, yet the server counted one request for image 1, so the
		// second row did not download it again.
		assertEquals(1, Board.state().getJSONObject("image_requests").getInt("1"));
	}

	@Test
	public void aServerErrorShowsTheErrorDialog() throws Exception {
		Board.signIn("alice", "alice123");
		ActivityStream a = start();
		// Signing out on the server alone makes the subscribed load fail, so the error dialog
		// shows the server's message and the loading row is hidden again.
		new LogoutServerRequest().execute(null);
		choose(a, 2, 0);
		Board.await(() -> "Please sign in to see this.".equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(View.GONE, loading(a));
	}

	private static ActivityStream start() throws Exception {
		ActivityStream a = Robolectric.buildActivity(ActivityStream.class).setup().get();
		Board.await(() -> titles(a).size() > 0);
		return a;
	}

	private static List<String> titles(ActivityStream a) {
		ListView list = a.getListView();
		List<String> titles = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			titles.add(((ActivityItem) list.getItemAtPosition(i)).getTitle());
		}
		return titles;
	}

	private static int loading(ActivityStream a) {
		ListView list = a.getListView();
		// Position 0 of the header-wrapping adapter is the loading header; the tests read the
		// visibility of its first child.
		return ((ViewGroup) ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list)).getChildAt(0)
				.getVisibility();
	}

	private static String bar(ActivityStream a) {
		return ((TextView) a.findViewById(R.id.filter_bar_text)).getText().toString();
	}

	private static RadioGroup[] openFilter(ActivityStream a) {
		a.findViewById(R.id.filter_button).performClick();
		ViewGroup view = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		return new RadioGroup[] { (RadioGroup) view.getChildAt(0), (RadioGroup) view.getChildAt(1) };
	}

	/**
	 * Clicks the sort button at index sort and the type button at index type, then confirms; the
	 * groups are returned for further checks.
	 */
	private static RadioGroup[] choose(ActivityStream a, int sort, int type) {
		RadioGroup[] groups = openFilter(a);
		groups[0].getChildAt(sort).performClick();
		groups[1].getChildAt(type).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return groups;
	}

	private static ImageView avatar(ActivityStream a, String title) {
		ListView list = a.getListView();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only rows that are laid out are searched, so an item scrolled away gives null.
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.title_text);
			if (text != null && text.getText().toString().equals(title)) {
				return (ImageView) list.getChildAt(i).findViewById(R.id.avatar);
			}
		}
		return null;
	}

	private static int color(ImageView avatar) {
		// Returns 0 until the avatar holds a bitmap, so an await on a colour keeps polling.
		if (avatar == null || !(avatar.getDrawable() instanceof BitmapDrawable)) {
			return 0;
		}
		Bitmap bitmap = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}
}
