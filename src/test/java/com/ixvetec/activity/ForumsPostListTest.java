/*
 * Checks that a thread's posts show their smiley codes as images. It does this through a tapped
 * search result, directly through HtmlHelper.htmlToView, and for a thread in a forum that needs a
 * password. render turns the spans into plain strings: it replaces each ImageSpan's range with its
 * drawable's resource name in brackets, so the assertions compare text.
 */
package com.ixvetec.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetec.Board;
import com.ixvetec.build_2333.R;
import com.ixvetec.model.beans.Thread;
import com.ixvetec.util.bbcode.HtmlHelper;

import java.util.Arrays;
import java.util.Comparator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ForumsPostListTest {

	@Before
	public void setUp() throws Exception {
		Board.reset();
	}

	/** The text with each image span shown as [its drawable's name]. */
	private static String render(CharSequence text) {
		Spanned s = (Spanned) text;
		ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
		// Sorting by start lets the text be copied left to right between spans; overlapping image
		// spans would make append's range run backwards and throw.
		Arrays.sort(spans, Comparator.comparingInt(s::getSpanStart));
		StringBuilder b = new StringBuilder();
		int at = 0;
		for (ImageSpan span : spans) {
			// For example, "Welcome happysmiley" with an ImageSpan over "happysmiley" drawn from
			// R.drawable.smile gives "Welcome [smile]".
			b.append(s, at, s.getSpanStart(span)).append('[').append(RuntimeEnvironment.getApplication()
					.getResources().getResourceEntryName(shadowOf(span.getDrawable()).getCreatedFromResId())).append(']');
			at = s.getSpanEnd(span);
		}
		return b.append(s, at, s.length()).toString();
	}

	@Test
	public void aSearchRowOpensTheThreadsPostsWithTheirSmileys() throws Exception {
		GlobalSearchOptionsActivity search = GlobalSearchOptionsActivityTest.openSearch();
		GlobalSearchOptionsActivityTest.search(search, "welcome");
		ListView results = search.getListView();
		Board.await(() -> results.getChildCount() > 0);
		// A finger's tap on the row's title, through the list as the screen hands it on.
		View title = results.getChildAt(0).findViewById(R.id.title_text);
		int[] origin = new int[2], at = new int[2];
		results.getLocationInWindow(origin);
		title.getLocationInWindow(at);
		// The title's centre, in the list's own coordinates, which is what dispatchTouchEvent
		// expects.
		float x = at[0] - origin[0] + title.getWidth() / 2f, y = at[1] - origin[1] + title.getHeight() / 2f;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			results.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		}
		// Lets the list's click, which comes after the touch events, run and start the posts
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
		ForumsPostList posts = Robolectric.buildActivity(ForumsPostList.class,
				shadowOf(search).getNextStartedActivity()).setup().get();
		ListView list = posts.getListView();
		Board.await(() -> list.getCount() == 3);
		assertEquals("Welcome to the board", ((TextView) posts.findViewById(R.id.title_text)).getText().toString());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("alice", GlobalSearchOptionsActivityTest.text(first, R.id.username_text));
		// The two codes in the first post are drawn as smile and wink images.
		assertEquals("Welcome everyone [smile] Please read the rules [wink]",
				render(((TextView) first.findViewById(R.id.message_text)).getText()));
	}

	@Test
	public void everySmileyCodeDrawsItsImageKeepingTheHtmlAndTextAround() {
		TextView view = new TextView(RuntimeEnvironment.getApplication());
		// The input holds codes inside tags, inside a link's href and next to an entity; the ";)"
		// in "&quot;)" must not become a wink.
		HtmlHelper.htmlToView(view, "<b>x:)</b><a href=\"http://a.org/:p\">:(y</a>(&quot;);):D:o:p:eek:"
				+ ":rolleyes:z:confused::redface::cool::mad:");
		assertEquals("x[smile][frown]y(\")[wink][biggrin][redface][tongue][eek][rolleyes]z[confused][redface][cool][mad]",
				render(view.getText()));
		Spanned text = (Spanned) view.getText();
		StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
		assertEquals(0, text.getSpanStart(bold));
		// Each smiley's tag name stays in the text under its image, so the bold span covers "x"
		// plus "happysmiley", which is 1 + 11 = 12 characters.
		assertEquals("x".length() + "happysmiley".length(), text.getSpanEnd(bold));
		URLSpan link = text.getSpans(0, text.length(), URLSpan.class)[0];
		assertEquals("http://a.org/:p", link.getURL());
		// The href keeps ":p" because attribute text lies inside a tag, while the ":(" in the link
		// text became "sadsmiley".
		assertEquals("sadsmileyy", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
	}

	@Test
	public void thePasswordForumsThreadNeedsItsPassword() throws Exception {
		Thread staff = new Thread("4", "Staff plans", null, "alice", null, null, 0, 0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumsPostList.class)
				.putExtra(ForumsPostList.INTENT_EXTRA_THREAD, staff);
		ForumsPostList locked = Robolectric.buildActivity(ForumsPostList.class, intent).setup().get();
		// Without the forum password the server refuses, so the screen shows this message and its
		// list stays empty.
		Board.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("This forum needs its password.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, locked.getListView().getCount());
		Board.signIn("alice", "alice123");
		// The same intent is started again, signed in and with the password extra added, and the
		// one post loads.
		intent.putExtra(ForumsPostList.INTENT_EXTRA_FORUM_PASS, "secret");
		ListView list = Robolectric.buildActivity(ForumsPostList.class, intent).setup().get().getListView();
		Board.await(() -> list.getCount() == 1);
		assertEquals("Secret plans.", render(((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.message_text)).getText()));
	}
}
