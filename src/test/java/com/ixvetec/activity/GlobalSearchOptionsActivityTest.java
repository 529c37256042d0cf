/*
 * Robolectric tests that drive the search screen the way a user would: the stream's search key
 * starts it, search types the words and clicks the bar's button, and the tests then read either
 * the list rows or the alert the search produced. Board.reset before each test restores the same
 * board data, so the titles, counts and icons asserted here come from that data. Results are not
 * expected at once: rows and dialogAfter wait with Board.await until the list has rows or a
 * different alert is the latest.
 */
package com.ixvetec.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GlobalSearchOptionsActivityTest {

	@Before
	public void setUp() throws Exception {
		// Every test starts from the same board data with no member signed in, so results from one
		// test cannot leak into the next.
		Board.reset();
	}

	/** The search screen as the stream's search key opens it. */
	static GlobalSearchOptionsActivity openSearch() {
		ActivityStream stream = Robolectric.buildActivity(ActivityStream.class).setup().get();
		// The search key goes to the stream so the test uses the very Intent the stream starts;
		// getNextStartedActivity then hands that Intent to the search activity.
		stream.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		return Robolectric.buildActivity(GlobalSearchOptionsActivity.class,
				shadowOf(stream).getNextStartedActivity()).setup().get();
	}

	/** Types the words and presses the search button. */
	static void search(GlobalSearchOptionsActivity activity, String words) {
		EditText text = (EditText) activity.findViewById(R.id.search_text);
		text.setText(words);
		// The search button is found as a sibling of the text field, not by id, so every Button in
		// that parent is clicked, including any other button added there later.
		ViewGroup bar = (ViewGroup) text.getParent();
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (bar.getChildAt(i) instanceof Button) {
				bar.getChildAt(i).performClick();
			}
		}
	}

	/** The rows of a search that finds some threads. */
	static View[] rows(GlobalSearchOptionsActivity activity, String words) throws Exception {
		search(activity, words);
		ListView list = activity.getListView();
		// The wait only ends once the list has a row, so this helper suits searches that match;
		// for empty or unmatched words use dialogAfter.
		Board.await(() -> list.getCount() > 0);
		View[] rows = new View[list.getCount()];
		for (int i = 0; i < rows.length; i++) {
			// A null convertView makes the adapter build a fresh row for each position, so the
			// returned rows never share a recycled view.
			rows[i] = list.getAdapter().getView(i, null, list);
		}
		return rows;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static int res(Drawable drawable) {
		// A null drawable maps to 0, which is how an empty ImageView is asserted; otherwise this
		// is the resource id the drawable was loaded from.
		return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
	}

	static int icon(View row, int id) {
		return res(((ImageView) row.findViewById(id)).getDrawable());
	}

	@Test
	public void searchKeyOpensASearchThatListsTheMatchingThreads() throws Exception {
		View[] rows = rows(openSearch(), "rules");
		assertEquals(2, rows.length);
		assertEquals("News Board rules updated", text(rows[0], R.id.title_text));
		assertEquals(R.drawable.balloon, res(rows[0].findViewById(R.id.count_text).getBackground()));
		View welcome = rows[1];
		Spanned title = (Spanned) ((TextView) welcome.findViewById(R.id.title_text)).getText();
		assertEquals("Question Welcome to the board", title.toString());
		// The title holds a bold prefix; its span ends at 8, the length of "Question", so only
		// that word is bold and the thread title follows after a space.
		StyleSpan bold = title.getSpans(0, title.length(), StyleSpan.class)[0];
		assertEquals(8, title.getSpanEnd(bold));
		assertEquals("by alice", text(welcome, R.id.username_text));
		assertEquals("2", text(welcome, R.id.count_text));
		assertEquals(R.drawable.balloon_hot, res(welcome.findViewById(R.id.count_text).getBackground()));
		assertEquals(R.drawable.ic_sticky, icon(welcome, R.id.indicator1_icon));
		// 0 means the second indicator has no drawable at all for this thread.
		assertEquals(0, icon(welcome, R.id.indicator2_icon));
		assertEquals(View.GONE, welcome.findViewById(R.id.replied_icon).getVisibility());
	}

	@Test
	public void rowsShowClosedUnreadAndRepliedForTheMember() throws Exception {
		// Signed in as alice, the rows also show her per-member marks: unread threads and threads
		// she replied to.
		Board.signIn("alice", "alice123");
		GlobalSearchOptionsActivity activity = openSearch();
		View closed = rows(activity, "closed")[0];
		assertEquals(R.drawable.ic_lock, icon(closed, R.id.indicator1_icon));
		assertEquals(R.drawable.ic_unread, icon(closed, R.id.indicator2_icon));
		assertEquals(View.GONE, closed.findViewById(R.id.replied_icon).getVisibility());
		// The same activity is searched again; the new search replaces the rows of the first.
		View pets = rows(activity, "dog")[0];
		assertEquals("Favourite pets", text(pets, R.id.title_text));
		assertEquals(R.drawable.ic_unread, icon(pets, R.id.indicator1_icon));
		assertEquals(View.VISIBLE, pets.findViewById(R.id.replied_icon).getVisibility());
	}

	@Test
	public void emptyUnmatchedAndCommonWordsEachShowTheirMessage() throws Exception {
		GlobalSearchOptionsActivity activity = openSearch();
		// A query of only spaces is treated as empty and gets the enter-words message.
		assertEquals("Please enter the words to search for.", dialogAfter(activity, "   "));
		assertEquals("Sorry, no matches. Please try other words.", dialogAfter(activity, "zebra"));
		assertEquals("The words you searched for are too common. Please try other words.",
				dialogAfter(activity, "The and of"));
		// None of the three searches put a row into the list.
		assertEquals(0, activity.getListView().getCount());
	}

	private static String dialogAfter(GlobalSearchOptionsActivity activity, String words) throws Exception {
		// Remembering the latest alert before searching lets the wait spot the new one by
		// identity; if the search showed the same dialog object again, the wait would not end.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		search(activity, words);
		Board.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
