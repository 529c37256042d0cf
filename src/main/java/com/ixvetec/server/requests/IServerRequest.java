package com.ixvetec.server.requests;

import com.ixvetec.error.AppError;

/**
 * A call of the board's API. asyncExecute runs it off the main thread and reports to its listener on
 * the main thread.
 */
public interface IServerRequest<T> {

	public interface ServerRequestListener<T> {

		void onServerRequestSuccess(T response);

		void onServerRequestError(AppError error);

		void onServerRequestCanceled();
	}

	/**
	 * A listener that is also told, on the main thread, how many bytes of the request's files have
	 * been sent.
	 */
	public interface UploadServerRequestListener<T> extends ServerRequestListener<T> {

		void onPostFileTransferredChanged(long bytes);
	}

	ServerRequestResponse<T> execute(ServerRequestParams serverRequestParams) throws Exception;

	void asyncExecute();

	void setServerRequestParams(ServerRequestParams serverRequestParams);

	void setServerRequestListener(ServerRequestListener<T> listener);
}
