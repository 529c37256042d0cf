/*
 * Checks under Robolectric, against a freshly reset board, that the buddy list request returns
 * alice's buddies and that their order changes once bob signs in: bob goes from first to behind
 * carol.
 */
package com.ixvetec.server.requests.apimethods;

import static org.junit.Assert.assertEquals;

import com.ixvetec.Board;
import com.ixvetec.authentication.Authenticator;
import com.ixvetec.authentication.IAuthenticator;
import com.ixvetec.model.beans.Friend;
import com.ixvetec.util.ServicesManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MiscBuddylistServerRequestTest {

	@Before
	public void setUp() throws Exception {
		Board.reset();
	}

	/**
	 * The request takes no parameters, so execute gets null; each Friend becomes "userid
	 * username", e.g. "2 bob".
	 */
	private static List<String> buddies() throws Exception {
		List<String> names = new ArrayList<String>();
		for (Friend friend : new MiscBuddylistServerRequest().execute(null).getResponseContent()) {
			names.add(friend.getUserid() + " " + friend.getUsername());
		}
		return names;
	}

	@Test
	public void buddiesComeOfflineFirstThenOnline() throws Exception {
		Board.signIn("alice", "alice123");
		assertEquals(List.of("2 bob", "3 carol"), buddies());

		// Bob signs in through a separate Authenticator, then alice's is put back so the next
		// request runs with alice's again.
		IAuthenticator alice = ServicesManager.getAuthenticator();
		ServicesManager.setAuthenticator(new Authenticator());
		Board.signIn("bob", "bob123");
		ServicesManager.setAuthenticator(alice);
		assertEquals(List.of("3 carol", "2 bob"), buddies());
	}
}
