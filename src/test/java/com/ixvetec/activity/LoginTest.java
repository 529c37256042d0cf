/*
 * Robolectric tests of signing in and out. openLogin clicks the stream's sign-in button, and
 * signIn fills the name and password fields and clicks login. The tests then check the progress
 * dialog, any alert, the Intent back to the stream, and the board's stored session. session reads
 * the board's sessions object under the authenticator's current access token: it holds "1" after
 * alice signs in and "0" for a guest.
 */
package com.ixvetec.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ixvetec.Board;
import com.ixvetec.build_2333.R;
import com.ixvetec.util.ServicesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() throws Exception {
		Board.reset();
	}

	/** The Login screen as the stream's sign-in button opens it. */
	private static Login openLogin() {
		ActivityStream stream = Robolectric.buildActivity(ActivityStream.class).setup().get();
		stream.findViewById(R.id.signin_button).performClick();
		// Login is built from the Intent the stream actually started, so the test covers the
		// stream's wiring too.
		return Robolectric.buildActivity(Login.class, shadowOf(stream).getNextStartedActivity()).setup().get();
	}

	private static void signIn(Login login, String name, String password) {
		((EditText) login.findViewById(R.id.username_edit)).setText(name);
		((EditText) login.findViewById(R.id.password_edit)).setText(password);
		login.findViewById(R.id.login_button).performClick();
	}

	private static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null when the latest alert is no longer showing, so a dismissed alert cannot
		// satisfy an assertion on a message.
		return dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
	}

	private static String session() throws Exception {
		return Board.state().getJSONObject("sessions").getString(ServicesManager.getAuthenticator().getAccessToken());
	}

	@Test
	public void signInGoesBackToTheStreamWithSignOut() throws Exception {
		Login login = openLogin();
		signIn(login, "alice", "alice123");
		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog is already showing right after the click, before the sign-in result
		// arrives.
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		Board.await(login::isFinishing);
		assertFalse(progress.isShowing());
		Intent back = shadowOf(login).getNextStartedActivity();
		assertEquals(ActivityStream.class.getName(), back.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP must be set so that returning clears screens above the stream
		// instead of stacking a new one.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Building a stream from that Intent shows what the user sees after signing in: sign-out
		// visible, sign-in hidden.
		ActivityStream stream = Robolectric.buildActivity(ActivityStream.class, back).setup().get();
		assertEquals(View.VISIBLE, stream.findViewById(R.id.logout_button).getVisibility());
		assertEquals(View.INVISIBLE, stream.findViewById(R.id.signin_button).getVisibility());
		assertEquals("1", session());
	}

	@Test
	public void emptyFieldsAndWrongPasswordKeepTheGuest() throws Exception {
		Login login = openLogin();
		String empty = login.getString(R.string.dialog_ingrese_username_password_message);
		// A name of a single space counts as empty, just as the empty password below does.
		signIn(login, " ", "alice123");
		assertEquals(empty, alert());
		// Dismissing is needed: otherwise alert would still return the first message and the
		// second check would pass without a new alert.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		signIn(login, "alice", "");
		assertEquals(empty, alert());

		signIn(login, "alice", "alice124");
		Dialog progress = ShadowDialog.getLatestDialog();
		// The alert is read only after the progress dialog closes, that is, after the server has
		// answered.
		Board.await(() -> !progress.isShowing());
		assertEquals("Wrong user name or password.", alert());
		assertFalse(login.isFinishing());
		// A wrong password leaves the session as a guest's.
		assertEquals("0", session());
	}

	@Test
	public void signOutOnYesMakesTheSessionAGuests() throws Exception {
		Board.signIn("alice", "alice123");
		ActivityStream stream = Robolectric.buildActivity(ActivityStream.class).setup().get();
		// The sign-in view is taken before logging out so the wait can poll its visibility.
		View signin = stream.findViewById(R.id.signin_button);
		stream.findViewById(R.id.logout_button).performClick();
		assertEquals(stream.getString(R.string.home_confirm_logout_dialog), alert());
		// The positive button is the yes answer; only that one signs out.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Board.await(() -> signin.getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, stream.findViewById(R.id.logout_button).getVisibility());
		assertEquals("0", session());
	}
}
