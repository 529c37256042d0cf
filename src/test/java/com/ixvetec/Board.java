package com.ixvetec;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixvetec.authentication.IAuthenticator;
import com.ixvetec.error.AppError;
import com.ixvetec.util.ServicesManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * The tests' door to the board's stand-in server (started by standin.BoardServerListener), and a
 * wait for the app's background work.
 */
public final class Board {

	private Board() {
	}

	/** Puts the server back to its seed data. */
	public static void reset() throws IOException {
		get("/_reset");
	}

	/** The server's whole state. */
	public static JSONObject state() throws Exception {
		return new JSONObject(get("/_state"));
	}

	private static String get(String path) throws IOException {
		InputStream in = new URL(System.getProperty("brand.url") + path).openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/** Signs the member in through the app's authenticator, as the Login screen does. */
	public static void signIn(String username, String password) throws Exception {
		final IAuthenticator authenticator = ServicesManager.getAuthenticator();
		authenticator.login(username, password, new IAuthenticator.AuthenticatorListener() {
			public void onSuccess() {
			}

			public void onError(AppError error) {
				fail(error.getUserMessage());
			}

			public void onCanceled() {
			}
		});
		await(() -> authenticator.isUserLogged());
	}

	/** Runs the main looper until the condition holds, failing after 15 seconds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("Timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
