package com.ixvetec.error;

import com.ixvetec.build_2333.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Error codes of the app and of the board's API, with the message that each known one shows.
 */
public class ErrorCodes {

	public static final String UNEXPECTED_SERVER_RESPONSE_ERROR_CODE = "unexpected_server_response";
	public static final String NETWORK_ERROR_CODE = "network_error";

	public static final String BAD_LOGIN_ERROR_CODE = "badlogin";
	public static final String NOPERMISSION_LOGGEDOUT_ERROR_CODE = "nopermission_loggedout";
	public static final String INVALID_ID_ERROR_CODE = "invalidid";
	public static final String FORUM_PASSWORD_MISSING_ERROR_CODE = "forumpasswordmissing";
	public static final String FORUM_PASSWORD_INCORRECT_ERROR_CODE = "forumpasswordincorrect";
	public static final String SEARCH_NO_RESULTS_ERROR_CODE = "searchnoresults";
	public static final String WORDS_VERY_COMMON_ERROR_CODE = "words_very_common";

	private static final Map<String, Integer> MESSAGES = new HashMap<String, Integer>();

	static {
		MESSAGES.put(UNEXPECTED_SERVER_RESPONSE_ERROR_CODE, R.string.error_unexpected_server_response);
		MESSAGES.put(NETWORK_ERROR_CODE, R.string.error_network);
		MESSAGES.put(BAD_LOGIN_ERROR_CODE, R.string.error_badlogin);
		MESSAGES.put(NOPERMISSION_LOGGEDOUT_ERROR_CODE, R.string.error_nopermission_loggedout);
		MESSAGES.put(INVALID_ID_ERROR_CODE, R.string.error_invalidid);
		MESSAGES.put(FORUM_PASSWORD_MISSING_ERROR_CODE, R.string.error_forumpassword);
		MESSAGES.put(FORUM_PASSWORD_INCORRECT_ERROR_CODE, R.string.error_forumpassword);
		MESSAGES.put(SEARCH_NO_RESULTS_ERROR_CODE, R.string.dialog_no_matches_text);
		MESSAGES.put(WORDS_VERY_COMMON_ERROR_CODE, R.string.words_very_common_error_message);
	}

	/**
	 * @return the string resource of the code's message, or null for a code with no message of its
	 *         own
	 */
	public static Integer getMessageId(String errorCode) {
		return MESSAGES.get(errorCode);
	}
}
