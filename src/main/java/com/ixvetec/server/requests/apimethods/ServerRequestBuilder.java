/*
 * Pairs each screen's request with its params and listener. Every build method creates a fresh
 * request and gets its params from that request class. It then passes all three to build, which
 * sets params and listener and returns the request unsent. The builder holds no fields, so one
 * instance can serve any number of calls.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.model.beans.ActivityResponse;
import com.ixvetec.model.beans.Album;
import com.ixvetec.model.beans.MemberResponse;
import com.ixvetec.model.beans.Post;
import com.ixvetec.model.beans.Thread;
import com.ixvetec.model.beans.ViewSubscriptionResponse;
import com.ixvetec.server.requests.IServerRequest.ServerRequestListener;
import com.ixvetec.server.requests.IServerRequest.UploadServerRequestListener;
import com.ixvetec.server.requests.PaginableServerResponse;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;

import java.util.List;

/**
 * Builds the screens' requests with their params and listener, ready for asyncExecute.
 */
public class ServerRequestBuilder {

	/**
	 * T ties the listener to the request's result type, so e.g. an AlbumUserServerRequest accepts
	 * only a ServerRequestListener<List<Album>>. R is the concrete request class, so callers get
	 * back that class rather than a bare ServerRequest.
	 */
	private static <T, R extends ServerRequest<T>> R build(R request, ServerRequestParams params,
			ServerRequestListener<T> listener) {
		request.setServerRequestParams(params);
		request.setServerRequestListener(listener);
		return request;
	}

	/**
	 * sortBy and type go straight into the activity query; the accepted values are those listed on
	 * ActivityServerRequest.
	 */
	public ActivityServerRequest buildGetNewTopActivityServerRequest(String sortBy, String type,
			ServerRequestListener<ActivityResponse> listener) {
		return build(new ActivityServerRequest(),
				ActivityServerRequest.createServerRequestParams(sortBy, type), listener);
	}

	/**
	 * This method has no input of its own; the params come entirely from
	 * ViewSubscriptionServerRequest.createRequestParams.
	 */
	public ViewSubscriptionServerRequest buildViewSubscriptionServerRequest(
			ServerRequestListener<ViewSubscriptionResponse> listener) {
		return build(new ViewSubscriptionServerRequest(),
				ViewSubscriptionServerRequest.createRequestParams(), listener);
	}

	/**
	 * Here the listener comes first, and userId and tab are both strings, so swapping them still
	 * compiles but sends the wrong query.
	 */
	public MemberServerRequest buildMemberServerRequest(
			ServerRequestListener<PaginableServerResponse<MemberResponse>> listener, String userId,
			String tab) {
		return build(new MemberServerRequest(),
				MemberServerRequest.createServerRequestParams(userId, tab), listener);
	}

	/**
	 * build takes this UploadServerRequestListener as a ServerRequestListener<Boolean>, so it must
	 * extend that type for this to compile.
	 */
	public ProfileUpdateAvatarServerRequest buildProfileUpdateAvatarRequest(String filePath,
			UploadServerRequestListener<Boolean> listener) {
		return build(new ProfileUpdateAvatarServerRequest(),
				ProfileUpdateAvatarServerRequest.createServerRequestParams(filePath), listener);
	}

	public SearchServerRequest buildSearchServerRequest(String query,
			ServerRequestListener<List<Thread>> listener) {
		return build(new SearchServerRequest(), SearchServerRequest.createServerRequestParams(query),
				listener);
	}

	/**
	 * forumPass may be empty, in which case no forum password hash is added to the query.
	 */
	public ShowThreadServerRequest buildShowThreadServerRequest(String threadId, String forumPass,
			ServerRequestListener<List<Post>> listener) {
		return build(new ShowThreadServerRequest(),
				ShowThreadServerRequest.createServerRequestParams(threadId, forumPass), listener);
	}

	/**
	 * The int user id is turned into text by AlbumUserServerRequest.createServerRequestParams.
	 */
	public AlbumUserServerRequest buildAlbumUserServerRequest(int userId,
			ServerRequestListener<List<Album>> listener) {
		return build(new AlbumUserServerRequest(),
				AlbumUserServerRequest.createServerRequestParams(userId), listener);
	}

	/**
	 * message, title and recipients are passed on in the same order, and all three are strings, so
	 * callers must keep that order.
	 */
	public PrivateInsertPMServerRequest buildPrivateInsertPMServerRequest(String message,
			String title, String recipients, ServerRequestListener<Boolean> listener) {
		return build(new PrivateInsertPMServerRequest(),
				PrivateInsertPMServerRequest.createPrivateInsertPMRequestParams(message, title, recipients),
				listener);
	}
}
