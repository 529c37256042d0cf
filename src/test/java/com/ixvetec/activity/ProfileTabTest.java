/*
 * Tests of ProfileTab, a tab activity whose tabs each host a ListActivity through its
 * LocalActivityManager. open builds the tab and waits until a child activity exists. list selects
 * a tab by tag and waits for rows. text and rows flatten views into strings such as "bob|carol|",
 * so a whole list is compared in one assertion. messages also removes each message's date part, so
 * the expected strings do not depend on when the data was made.
 */
package com.ixvetec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetec.Board;
import com.ixvetec.build_2333.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTabTest {

	@Before
	public void setUp() throws Exception {
		Board.reset();
	}

	static ProfileTab open(Intent intent) throws Exception {
		ProfileTab tab = Robolectric.buildActivity(ProfileTab.class, intent).setup().get();
		// The tab's child activity appears only after setup has run; without this wait
		// getCurrentActivity would be null.
		Board.await(() -> tab.getLocalActivityManager().getCurrentActivity() != null);
		return tab;
	}

	static ListView list(ProfileTab tab, String tag) throws Exception {
		// A null tag keeps the tab that opens first, which here is the basic-information list.
		if (tag != null) {
			tab.getTabHost().setCurrentTabByTag(tag);
		}
		ListView list = ((ListActivity) tab.getLocalActivityManager().getCurrentActivity()).getListView();
		Board.await(() -> list.getCount() > 0);
		return list;
	}

	static String text(View v) {
		// Collects every TextView's text followed by a space, depth-first through nested
		// ViewGroups, so a row with "Location" and "Lima" yields "Location Lima ".
		String s = v instanceof TextView ? ((TextView) v).getText() + " " : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += text(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	static String rows(ListView list) {
		String s = "";
		for (int i = 0; i < list.getCount(); i++) {
			// trim drops the last trailing space and "|" closes each row, for example "Location
			// Lima|".
			s += text(list.getAdapter().getView(i, null, list)).trim() + "|";
		}
		return s;
	}

	static String messages(ProfileTab tab) throws Exception {
		// The pattern removes a space, a capitalised three-letter word, digits, a comma and the
		// rest of the row up to "|", so "bob Hi Alice :) ..." with its date becomes "bob Hi Alice
		// :)|".
		return rows(list(tab, "messages")).replaceAll(" [A-Z][a-z]{2} \\d+, [^|]*", "");
	}

	@Test
	public void myProfileFromTheMenuShowsHeaderAndTabs() throws Exception {
		Board.signIn("alice", "alice123");
		ActivityStream stream = Robolectric.buildActivity(ActivityStream.class).setup().get();
		// Preparing the options menu shows the app's menu as an alert list; entry 1 is My profile
		// when a member is signed in.
		stream.onPrepareOptionsMenu(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ProfileTab tab = open(shadowOf(stream).getNextStartedActivity());
		assertEquals("alice Administrator", text(tab.findViewById(R.id.username_text)).trim()
				+ " " + text(tab.findViewById(R.id.user_title)).trim());
		// On your own profile the Send PM button is hidden.
		assertEquals(View.GONE, tab.findViewById(R.id.sendpm_button).getVisibility());
		ImageView avatar = (ImageView) tab.findViewById(R.id.avatar);
		// The avatar loads later; checking the pixel makes sure the downloaded bitmap has arrived,
		// not just some drawable.
		Board.await(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(0, 0) == 0xffc0392b);
		assertEquals("Basic Information|Location Lima|Occupation Librarian|About Me|Biography Loves books and cats.|",
				rows(list(tab, null)));
		assertEquals("bob Hi Alice :)|alice Welcome to my profile|", messages(tab));
		assertEquals("bob|carol|", rows(list(tab, "friends")));
		assertEquals("Holidays 3 pictures|Pets 1 pictures|", rows(list(tab, "photos")));
	}

	static Intent profileOf(String userId) {
		return new Intent(RuntimeEnvironment.getApplication(), ProfileTab.class)
				.putExtra(ProfileTab.INTENT_EXTRA_USER_ID, userId);
	}

	@Test
	public void friendOpensAnotherMembersProfile() throws Exception {
		ProfileTab alice = open(profileOf("1"));
		ListView friends = list(alice, "friends");
		// The friends list's activity is kept because the click starts the next profile from that
		// child, not from the tab itself.
		Activity friendsList = alice.getLocalActivityManager().getCurrentActivity();
		// Position 0 is bob and position 1 is carol, in the order rows shows them.
		friends.performItemClick(null, 0, 0);
		ProfileTab bob = open(shadowOf(friendsList).getNextStartedActivity());
		assertEquals("bob Member", text(bob.findViewById(R.id.username_text)).trim()
				+ " " + text(bob.findViewById(R.id.user_title)).trim());
		assertEquals(View.VISIBLE, bob.findViewById(R.id.sendpm_button).getVisibility());
		assertEquals("Basic Information|Location Oslo|", rows(list(bob, null)));
		assertEquals("alice Hello Bob|", messages(bob));
		friends.performItemClick(null, 1, 1);
		ProfileTab carol = open(shadowOf(friendsList).getNextStartedActivity());
		assertEquals("carol", text(carol.findViewById(R.id.username_text)).trim());
		// carol's profile shows three tabs.
		assertEquals(3, carol.getTabWidget().getTabCount());
	}

	@Test
	public void visitorMessageOpensItsAuthorsProfileOnTheMessagesTab() throws Exception {
		Board.signIn("alice", "alice123");
		ProfileTab alice = open(profileOf("1"));
		ListView messages = list(alice, "messages");
		Activity messagesList = alice.getLocalActivityManager().getCurrentActivity();
		// Here the row view itself is clicked, not the list item, since that click is what opens
		// the author's profile.
		messages.getAdapter().getView(0, null, messages).performClick();
		ProfileTab bob = open(shadowOf(messagesList).getNextStartedActivity());
		// A profile opened from a visitor message starts on its messages tab.
		assertEquals("messages", bob.getTabHost().getCurrentTabTag());
		assertEquals("alice Hello Bob|", messages(bob));
		// Row 1 is alice's own message on her profile; clicking it starts no activity.
		messages.getAdapter().getView(1, null, messages).performClick();
		assertNull(shadowOf(messagesList).getNextStartedActivity());
	}
}
