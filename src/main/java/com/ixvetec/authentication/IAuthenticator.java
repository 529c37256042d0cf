package com.ixvetec.authentication;

import com.ixvetec.error.AppError;

/**
 * The session with the board: its access token and the signed-in member, if any.
 */
public interface IAuthenticator {

	/**
	 * Told on the main thread how a sign in or sign out ended.
	 */
	public interface AuthenticatorListener {

		void onSuccess();

		void onError(AppError error);

		void onCanceled();
	}

	/**
	 * Gets an access token from the board, on the calling thread, when the app holds none.
	 */
	void renewAccessTokenSync();

	/**
	 * @return the session's access token, null while the app holds none
	 */
	String getAccessToken();

	boolean isUserLogged();

	/**
	 * @return the signed-in member's user id, null for a guest
	 */
	String getUserId();

	void login(String username, String password, AuthenticatorListener listener);

	void logout(AuthenticatorListener listener);
}
