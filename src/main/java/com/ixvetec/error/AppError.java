package com.ixvetec.error;

import android.content.Context;

import com.ixvetec.util.ServicesManager;

/**
 * An error for the user: an error code of the app or the board, or a message that the board wrote
 * out in full.
 */
public class AppError {

	private final String errorCode;

	public AppError(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * The message of a known code; any other text is shown as the board sent it.
	 */
	public String getUserMessage() {
		Integer messageId = ErrorCodes.getMessageId(errorCode);
		Context context = ServicesManager.getGlobalContext();
		return (messageId != null && context != null) ? context.getString(messageId) : errorCode;
	}

	@Override
	public String toString() {
		return "AppError [errorCode=" + errorCode + "]";
	}
}
