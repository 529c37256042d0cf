package com.ixvetec.server.requests;

import java.io.Serializable;

/**
 * The content of a paged answer; it travels between screens as an intent extra.
 */
public class PaginableServerResponse<T extends Serializable> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final T responseContent;

	public PaginableServerResponse(T responseContent) {
		this.responseContent = responseContent;
	}

	public T getResponseContent() {
		return responseContent;
	}
}
