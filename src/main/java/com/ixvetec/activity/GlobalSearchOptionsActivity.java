/*
 * Lets the user type search words, sends them to the board when the search button is pressed, and
 * fills a thread list with the matches. onCreate sets up an empty adapter and one listener that
 * every search reuses. Each search clears the list, shows progress and starts an asynchronous
 * request. The listener hides progress in every outcome and maps two board error codes (no
 * results, and words too common) to their own dialogs.
 */
package com.ixvetec.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixvetec.build_2333.R;
import com.ixvetec.error.AppError;
import com.ixvetec.error.ErrorCodes;
import com.ixvetec.model.beans.Thread;
import com.ixvetec.server.requests.IServerRequest.ServerRequestListener;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.util.DialogHelper;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.util.StringUtils;
import com.ixvetec.view.ThreadViewAdapter;

import java.util.List;

/**
 * Searches the board's threads for the entered words and lists the matches.
 */
public class GlobalSearchOptionsActivity extends BaseListActivity {

	private EditText searchText;

	private ThreadViewAdapter listAdapter;

	private ServerRequestListener<List<Thread>> searchRequestListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.global_search);
		searchText = (EditText) findViewById(R.id.search_text);
		listAdapter = new ThreadViewAdapter(this, null);
		setListAdapter(listAdapter);
		// One listener serves every search, so the single cancel in onDestroy reaches all pending
		// searches.
		searchRequestListener = createSearchRequestListener();
	}

	/**
	 * Wired from the layout's search button.
	 */
	public void onSearchButtonClick(View view) {
		// Trimmed, so a query of only spaces counts as empty and gets the prompt dialog instead.
		String query = searchText.getText().toString().trim();
		if (StringUtils.isEmpty(query)) {
			showDialog(DialogHelper.ENTER_SEARCH_TEXT);
			return;
		}
		// Clears the previous matches before the new request, so old results never sit beside a
		// pending search.
		listAdapter.clear();
		showIndeterminateProgressBar();
		ServicesManager.getServerRequestBuilder()
				.buildSearchServerRequest(query, searchRequestListener).asyncExecute();
	}

	@Override
	protected void onDestroy() {
		ServerRequest.cancelRequestsForListener(searchRequestListener);
		super.onDestroy();
	}

	private ServerRequestListener<List<Thread>> createSearchRequestListener() {
		return new ServerRequestListener<List<Thread>>() {

			@Override
			public void onServerRequestSuccess(List<Thread> response) {
				hideIndeterminateProgressBar();
				listAdapter.onDataChanged(response);
			}

			@Override
			public void onServerRequestError(AppError error) {
				hideIndeterminateProgressBar();
				// The constant is on the left of equals, so a null error code falls through to the
				// generic error dialog instead of throwing.
				if (ErrorCodes.SEARCH_NO_RESULTS_ERROR_CODE.equals(error.getErrorCode())) {
					showDialog(DialogHelper.SEARCH_NO_MATCHES);
				} else if (ErrorCodes.WORDS_VERY_COMMON_ERROR_CODE.equals(error.getErrorCode())) {
					showDialog(DialogHelper.WORDS_VERY_COMMON);
				} else {
					showDialog(error);
				}
			}

			@Override
			public void onServerRequestCanceled() {
				hideIndeterminateProgressBar();
			}
		};
	}
}
