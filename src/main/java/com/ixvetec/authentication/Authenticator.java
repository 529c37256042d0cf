/*
 * Holds the session: an access token from the board and the signed-in member's user id.
 * renewAccessTokenSync fetches a token on the calling thread only while none is held. login renews
 * the token first, then both login and logout run their request asynchronously through run, which
 * sets userId from the answer and forwards the outcome to the caller's listener. The fields are
 * volatile so reads from any thread see the latest token and id without locking.
 */
package com.ixvetec.authentication;

import android.util.Log;

import com.ixvetec.error.AppError;
import com.ixvetec.server.requests.IServerRequest.ServerRequestListener;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestResponse;
import com.ixvetec.server.requests.apimethods.ApiInitServerRequest;
import com.ixvetec.server.requests.apimethods.LoginServerRequest;
import com.ixvetec.server.requests.apimethods.LogoutServerRequest;

/**
 * The app's session with the board, kept while the process lives.
 */
public class Authenticator implements IAuthenticator {

	private static final String TAG = Authenticator.class.getSimpleName();

	/**
	 * Null until a token request succeeds, and set only in renewAccessTokenSync.
	 */
	private volatile String accessToken;

	private volatile String userId;

	@Override
	public synchronized void renewAccessTokenSync() {
		if (accessToken == null) {
			try {
				ServerRequestResponse<String> response = new ApiInitServerRequest().execute(null);
				if (response.getError() == null) {
					accessToken = response.getResponseContent();
				} else {
					Log.w(TAG, "No access token: " + response.getError());
				}
			} catch (Exception e) {
				Log.w(TAG, "No access token", e);
			}
		}
	}

	@Override
	public String getAccessToken() {
		return accessToken;
	}

	@Override
	public boolean isUserLogged() {
		return userId != null;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public void login(String username, String password, AuthenticatorListener listener) {
		// The token request runs on the calling thread before the login request is started.
		renewAccessTokenSync();
		LoginServerRequest request = new LoginServerRequest();
		request.setServerRequestParams(LoginServerRequest.createServerRequestParams(username, password));
		run(request, listener);
	}

	@Override
	public void logout(AuthenticatorListener listener) {
		run(new LogoutServerRequest(), listener);
	}

	/**
	 * A sign in answers the member's user id; a sign out answers no id, and the session is a
	 * guest's again.
	 */
	private <T> void run(ServerRequest<T> request, final AuthenticatorListener listener) {
		request.setServerRequestListener(new ServerRequestListener<T>() {
			@Override
			public void onServerRequestSuccess(T response) {
				// Example: a sign-in answering "42" sets userId to "42". A sign-out answer that is
				// not a String sets null, so isUserLogged turns false.
				userId = (response instanceof String) ? (String) response : null;
				listener.onSuccess();
			}

			@Override
			public void onServerRequestError(AppError error) {
				listener.onError(error);
			}

			@Override
			public void onServerRequestCanceled() {
				listener.onCanceled();
			}
		});
		request.asyncExecute();
	}
}
