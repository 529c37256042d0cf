/*
 * Tests sending a private message. Each test signs alice in, and formToBob opens bob's profile
 * through ProfileTabTest's helpers, presses Send PM and builds the form from the Intent that the
 * profile started. send fills the title "Hi" and a message and clicks send. The outcome is read
 * from a toast, from a non-progress alert, or from the board's pms array.
 */
package com.ixvetec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.EditText;

import com.ixvetec.Board;
import com.ixvetec.build_2333.R;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PMNewMessageFormTest {

	@Before
	public void setUp() throws Exception {
		Board.reset();
		// The form sends as the signed-in member, which is why the stored message has "alice" as
		// its sender.
		Board.signIn("alice", "alice123");
	}

	/** Bob's profile, its Send PM button, and the form it opens once it names bob. */
	static PMNewMessageForm formToBob() throws Exception {
		ProfileTab bob = ProfileTabTest.open(ProfileTabTest.profileOf("2"));
		bob.findViewById(R.id.sendpm_button).performClick();
		PMNewMessageForm form = Robolectric
				.buildActivity(PMNewMessageForm.class, shadowOf((Activity) bob).getNextStartedActivity()).setup().get();
		// The recipient field is filled after the form opens, so the test waits until it reads
		// "bob" before sending.
		Board.await(() -> "bob".equals(edit(form, R.id.recipients_edit).getText().toString()));
		return form;
	}

	static EditText edit(PMNewMessageForm form, int id) {
		return (EditText) form.findViewById(id);
	}

	static void send(PMNewMessageForm form, String message) {
		edit(form, R.id.title_edit).setText("Hi");
		edit(form, R.id.message_edit).setText(message);
		form.findViewById(R.id.send_button).performClick();
	}

	@Test
	public void sendPMFromAProfileStoresTheMessage() throws Exception {
		PMNewMessageForm form = formToBob();
		send(form, "See you soon");
		Board.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Your message was sent.", ShadowToast.getTextOfLatestToast());
		// The form only finishes some time after the toast; advancing the main looper by 3 seconds
		// runs that step, and without it isFinishing would still be false.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(form.isFinishing());
		JSONObject pm = Board.state().getJSONArray("pms").getJSONObject(0);
		assertEquals("alice bob Hi See you soon", pm.getString("from") + " " + pm.getString("to") + " "
				+ pm.getString("title") + " " + pm.getString("message"));
	}

	@Test
	public void serverErrorsAreShown() throws Exception {
		PMNewMessageForm form = formToBob();
		// A message of one space is refused before sending, with the too-short alert.
		send(form, " ");
		assertEquals("The message is too short. Please enter a message.", dialogMessage());
		// Recipients are separated by ";"; bob exists and zed does not, so the alert names only
		// zed.
		edit(form, R.id.recipients_edit).setText("bob;zed");
		send(form, "Hello");
		assertEquals("The following users were not found: zed", dialogMessage());
	}

	static String dialogMessage() throws Exception {
		// ProgressDialog is also an AlertDialog, so it is skipped; only another alert carries the
		// error.
		Board.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// Clearing the alerts makes the next dialogMessage call wait for a new dialog instead of
		// returning this one.
		ShadowAlertDialog.reset();
		return message;
	}
}
