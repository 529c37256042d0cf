/*
 * Tests the menu that the phone's menu key opens as an alert list. Its entries depend on whether a
 * member is signed in, and the checked entry marks the current screen. menu presses the key on the
 * window's decor view and asserts the entries and the checked position; next gives the class name
 * of the activity a screen started.
 */
package com.ixvetec.menu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.ixvetec.Board;
import com.ixvetec.activity.ActivityStream;
import com.ixvetec.activity.GlobalSearchOptionsActivity;
import com.ixvetec.activity.Login;
import com.ixvetec.activity.ProfileTab;
import com.ixvetec.build_2333.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuBuilderTest {

	@Before
	public void setUp() throws Exception {
		Board.reset();
	}

	/** Presses the phone's menu key on the screen; gives the menu, its entries and marked one. */
	private static AlertDialog menu(Activity screen, String entries, int marked) {
		View decor = screen.getWindow().getDecorView();
		// Both the key-down and key-up events are sent, and the test then expects the menu alert
		// to be showing.
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(menu.isShowing());
		assertEquals(entries, Arrays.toString(shadowOf(menu).getItems()));
		// The checked position marks the current screen; it is ListView.INVALID_POSITION on a
		// screen that no entry names, such as Login.
		assertEquals(marked, menu.getListView().getCheckedItemPosition());
		return menu;
	}

	private static String next(Activity screen) {
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void guestMenuOnTheStreamAndSignIn() throws Exception {
		ActivityStream stream = Robolectric.buildActivity(ActivityStream.class).setup().get();
		AlertDialog menu = menu(stream, "[Activity stream, Search]", 0);
		// Choosing the screen you are on closes the menu and starts no activity.
		shadowOf(menu).clickOnItem(0);
		assertFalse(menu.isShowing());
		assertNull(shadowOf(stream).getNextStartedActivity());
		shadowOf(menu(stream, "[Activity stream, Search]", 0)).clickOnItem(1);
		assertEquals(GlobalSearchOptionsActivity.class.getName(), next(stream));

		stream.findViewById(R.id.signin_button).performClick();
		Login login = Robolectric.buildActivity(Login.class, shadowOf(stream).getNextStartedActivity())
				.setup().get();
		// From Login no entry is checked, and "Activity stream" starts the stream.
		shadowOf(menu(login, "[Activity stream, Search]", ListView.INVALID_POSITION)).clickOnItem(0);
		assertEquals(ActivityStream.class.getName(), next(login));
	}

	@Test
	public void ownProfileWhileSignedInIsMarkedOnItsTabs() throws Exception {
		Board.signIn("alice", "alice123");
		ActivityStream stream = Robolectric.buildActivity(ActivityStream.class).setup().get();
		// Entry 1 is "My profile" only because alice is signed in; for a guest it would be Search.
		shadowOf(menu(stream, "[Activity stream, My profile, Search]", 0)).clickOnItem(1);
		ProfileTab profile = Robolectric.buildActivity(ProfileTab.class,
				shadowOf(stream).getNextStartedActivity()).setup().get();
		// The profile's tab content must exist before the menu can mark "My profile".
		Board.await(() -> profile.getLocalActivityManager().getCurrentActivity() != null);
		AlertDialog menu = menu(profile, "[Activity stream, My profile, Search]", 1);
		// Choosing your own profile while on it just closes the menu.
		shadowOf(menu).clickOnItem(1);
		assertFalse(menu.isShowing());
		assertNull(shadowOf((Activity) profile).getNextStartedActivity());
	}
}
