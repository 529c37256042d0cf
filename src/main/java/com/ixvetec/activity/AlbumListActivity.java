/*
 * Shows the albums of the member whose user id comes in the intent, as a two-line list with the
 * title above the picture count. onCreate first builds the listener and then starts an
 * asynchronous album request with it. On success, each album becomes one row map keyed by the
 * title and count keys, bound to the platform's two-line item layout. An error is shown as a
 * dialog. onDestroy cancels any requests still pending for that same listener.
 */
package com.ixvetec.activity;

import android.os.Bundle;
import android.widget.SimpleAdapter;

import com.ixvetec.build_2333.R;
import com.ixvetec.error.AppError;
import com.ixvetec.model.beans.Album;
import com.ixvetec.server.requests.IServerRequest.ServerRequestListener;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.util.ServicesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A member's photo albums, with the number of pictures of each.
 */
public class AlbumListActivity extends BaseListActivity {

	/**
	 * The user id is read as an int extra, and 0 goes to the request when the extra is absent.
	 */
	public static final String INTENT_EXTRA_USERID = "INTENT_EXTRA_USERID";

	private static final String TITLE_KEY = "title";
	private static final String COUNT_KEY = "count";

	/**
	 * Kept in a field because onDestroy must cancel by this exact listener instance.
	 */
	private ServerRequestListener<List<Album>> albumsRequestListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		albumsRequestListener = new ServerRequestListener<List<Album>>() {
			@Override
			public void onServerRequestSuccess(List<Album> response) {
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				for (Album album : response) {
					Map<String, String> row = new HashMap<String, String>();
					row.put(TITLE_KEY, album.getTitle());
					// The picture count is the format argument of the string resource, so an album
					// of 12 pictures shows that resource's text with 12 filled in.
					row.put(COUNT_KEY, getString(R.string.album_picture_count, album.getPicturecount()));
					rows.add(row);
				}
				// Keys and view ids pair by position: the title goes to text1 and the count goes
				// to text2.
				setListAdapter(new SimpleAdapter(AlbumListActivity.this, rows,
						android.R.layout.simple_list_item_2, new String[] { TITLE_KEY, COUNT_KEY },
						new int[] { android.R.id.text1, android.R.id.text2 }));
			}

			@Override
			public void onServerRequestError(AppError error) {
				showDialog(error);
			}

			@Override
			public void onServerRequestCanceled() {
			}
		};
		ServicesManager.getServerRequestBuilder().buildAlbumUserServerRequest(
				getIntent().getIntExtra(INTENT_EXTRA_USERID, 0), albumsRequestListener).asyncExecute();
	}

	@Override
	protected void onDestroy() {
		ServerRequest.cancelRequestsForListener(albumsRequestListener);
		super.onDestroy();
	}
}
