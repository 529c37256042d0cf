package com.ixvetec.server.requests;

import com.ixvetec.error.AppError;

/**
 * The outcome of one call: its content, or the error that stopped it.
 */
public class ServerRequestResponse<T> {

	private final T responseContent;
	private final AppError error;

	public ServerRequestResponse(T responseContent, AppError error) {
		this.responseContent = responseContent;
		this.error = error;
	}

	public T getResponseContent() {
		return responseContent;
	}

	public AppError getError() {
		return error;
	}
}
