/*
 * Tests the three form-loading requests (new thread, new reply, edit post) with alice signed in on
 * a reset board. Each returns a HashInfo carrying a current time, a hash, length limits and
 * per-forum tag and prefix settings. Password-protected targets answer with error codes until the
 * right password is passed, and a reply lacking the expected part parses to the
 * unexpected-response error.
 */
package com.ixvetec.server.requests.apimethods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvetec.Board;
import com.ixvetec.error.ErrorCodes;
import com.ixvetec.model.beans.ThreadPrefixOptionGroup;
import com.ixvetec.model.beans.ThreadPrefixOptionGroupOption;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewThreadServerRequestTest {

	@Before
	public void setUp() throws Exception {
		Board.reset();
		Board.signIn("alice", "alice123");
	}

	/**
	 * Flattens prefix groups as "label: value=title ...;", e.g. "Status: solved=Solved
	 * open=Open;Type: news=News;"; a null label prints as "null", since StringBuilder appends a
	 * null String that way. A null group list would throw here.
	 */
	private static String prefixes(HashInfo info) {
		StringBuilder text = new StringBuilder();
		for (ThreadPrefixOptionGroup group : info.getPrefixOptionGroups()) {
			text.append(group.getLabel()).append(':');
			for (ThreadPrefixOptionGroupOption option : group.getOptions()) {
				text.append(' ').append(option.getValue()).append('=').append(option.getTitle());
			}
			text.append(';');
		}
		return text.toString();
	}

	/**
	 * The time must lie within 60 seconds of now, counted in seconds (currentTimeMillis / 1000);
	 * the hash must be 32 lowercase hex digits; the title and post limits are fixed at 80 and 5.
	 */
	private static void assertForm(HashInfo info, boolean tags, boolean prefixRequired) {
		assertTrue(Math.abs(Long.parseLong(info.getTime()) - System.currentTimeMillis() / 1000) < 60);
		assertTrue(info.getHash().matches("[0-9a-f]{32}"));
		assertEquals(80, info.getTitleMaxChars());
		assertEquals(5, info.getPostMinChars());
		assertEquals(tags, info.isTagOption());
		assertEquals(prefixRequired, info.isPrefixRequired());
	}

	@Test
	public void newThreadNewReplyAndEditPostGiveTheForumsForm() throws Exception {
		// The second argument is the password; both null and "" pass here, because these targets
		// need none.
		HashInfo grouped = new NewThreadServerRequest().execute(
				NewThreadServerRequest.createServerRequestParams("2", null)).getResponseContent();
		assertForm(grouped, false, true);
		assertEquals("Status: solved=Solved open=Open;Type: news=News;", prefixes(grouped));
		HashInfo plain = new NewThreadServerRequest().execute(
				NewThreadServerRequest.createServerRequestParams("1", "")).getResponseContent();
		assertForm(plain, true, false);
		// This forum's only group has no label, hence the "null" prefix.
		assertEquals("null: question=Question;", prefixes(plain));

		HashInfo reply = new NewReplyServerRequest().execute(
				NewReplyServerRequest.createServerRequestParams("3", null)).getResponseContent();
		assertForm(reply, true, false);
		// A reply form has no prefix groups at all, so it is checked with assertNull rather than
		// passed to prefixes.
		assertNull(reply.getPrefixOptionGroups());

		HashInfo edit = new EditPostServerRequest().execute(
				EditPostServerRequest.createServerRequestParams("4", null)).getResponseContent();
		assertForm(edit, false, true);
		// Both edit forms must show the same prefix text as the new-thread forms above: "4"
		// matches "2", and "1" matches "1".
		assertEquals(prefixes(grouped), prefixes(edit));
		edit = new EditPostServerRequest().execute(
				EditPostServerRequest.createServerRequestParams("1", null)).getResponseContent();
		assertEquals(prefixes(plain), prefixes(edit));
	}

	@Test
	public void aPasswordForumWantsTheMembersPasswordHash() throws Exception {
		// The same rule holds for every request kind: no password gives forumpasswordmissing, a
		// wrong one gives forumpasswordincorrect, and "secret" gives no error.
		assertEquals("forumpasswordmissing", new NewThreadServerRequest().execute(
				NewThreadServerRequest.createServerRequestParams("3", null)).getError().getErrorCode());
		assertEquals("forumpasswordincorrect", new NewReplyServerRequest().execute(
				NewReplyServerRequest.createServerRequestParams("4", "wrong")).getError().getErrorCode());
		assertNull(new NewThreadServerRequest().execute(
				NewThreadServerRequest.createServerRequestParams("3", "secret")).getError());
		assertNull(new NewReplyServerRequest().execute(
				NewReplyServerRequest.createServerRequestParams("4", "secret")).getError());
		assertNull(new EditPostServerRequest().execute(
				EditPostServerRequest.createServerRequestParams("7", "secret")).getError());
	}

	@Test
	public void aReplyWithoutResponseIsUnexpected() throws Exception {
		// parseOutput is called directly on a crafted reply with only show and vboptions, so no
		// server is involved; the second argument is passed as null.
		JSONObject reply = new JSONObject("{\"show\": {}, \"vboptions\": {}}");
		for (ServerRequestResponse<HashInfo> response : Arrays.asList(
				new NewThreadServerRequest().parseOutput(reply, null),
				new NewReplyServerRequest().parseOutput(reply, null),
				new EditPostServerRequest().parseOutput(reply, null))) {
			assertNull(response.getResponseContent());
			assertEquals(ErrorCodes.UNEXPECTED_SERVER_RESPONSE_ERROR_CODE, response.getError().getErrorCode());
		}
	}
}
