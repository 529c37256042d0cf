/*
 * Shows the posts of a thread passed in the intent. The screen title is the thread title, prefixed
 * by the forum title when a forum is passed. The list adapter loads avatars with a default and a
 * loading picture. A single asynchronous request fetches the posts, sending the forum password
 * extra when present. Progress is shown once before the request and hidden once in each outcome
 * (success, error or cancel), and onDestroy cancels any pending request for the listener.
 */
package com.ixvetec.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ixvetec.build_2333.R;
import com.ixvetec.cache.ImageViewDownloadImageListener;
import com.ixvetec.error.AppError;
import com.ixvetec.model.beans.Forum;
import com.ixvetec.model.beans.Post;
import com.ixvetec.model.beans.Thread;
import com.ixvetec.server.requests.IServerRequest.ServerRequestListener;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.view.PostViewAdapter;

import java.util.List;

/**
 * The posts of one thread.
 */
public class ForumsPostList extends BaseListActivity {

	/**
	 * Required extra holding the serialized Thread, whose title and id are read without a null
	 * check.
	 */
	public static final String INTENT_EXTRA_THREAD = "com.ixvetec.activity.ForumsPostList.thread";

	/**
	 * The thread's forum, when the opener knows it.
	 */
	public static final String INTENT_EXTRA_FORUM = "com.ixvetec.activity.ForumsPostList.forum";

	/**
	 * The password of a password-protected forum.
	 */
	public static final String INTENT_EXTRA_FORUM_PASS = "com.ixvetec.activity.ForumsPostList.forumpass";

	private ServerRequestListener<List<Post>> postsRequestListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_list);

		Thread thread = (Thread) getIntent().getSerializableExtra(INTENT_EXTRA_THREAD);
		Forum forum = (Forum) getIntent().getSerializableExtra(INTENT_EXTRA_FORUM);
		// Example: forum "General" and thread "Welcome" give the title "General - Welcome", and
		// with no forum the title is just "Welcome".
		String title = (forum == null) ? thread.getThreadtitle() : forum.getTitle() + " - " + thread.getThreadtitle();
		((TextView) findViewById(R.id.title_text)).setText(title);

		// Final so the anonymous listener below can feed it the posts.
		final PostViewAdapter listAdapter = new PostViewAdapter(this,
				new ImageViewDownloadImageListener(R.drawable.default_avatar, R.drawable.loading));
		setListAdapter(listAdapter);

		postsRequestListener = new ServerRequestListener<List<Post>>() {
			@Override
			public void onServerRequestSuccess(List<Post> response) {
				hideIndeterminateProgressBar();
				listAdapter.onDataChanged(response);
			}

			@Override
			public void onServerRequestError(AppError error) {
				hideIndeterminateProgressBar();
				showDialog(error);
			}

			@Override
			public void onServerRequestCanceled() {
				hideIndeterminateProgressBar();
			}
		};
		// Shown before the request starts, so the single hide in whichever callback runs matches
		// it.
		showIndeterminateProgressBar();
		// getStringExtra gives null when no password was passed, and that null goes to the request
		// as is.
		ServicesManager.getServerRequestBuilder().buildShowThreadServerRequest(thread.getThreadid(),
				getIntent().getStringExtra(INTENT_EXTRA_FORUM_PASS), postsRequestListener).asyncExecute();
	}

	@Override
	protected void onDestroy() {
		ServerRequest.cancelRequestsForListener(postsRequestListener);
		super.onDestroy();
	}
}
