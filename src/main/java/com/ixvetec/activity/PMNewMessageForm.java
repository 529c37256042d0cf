/*
 * Form for a new private message. onCreate binds the three fields, prepares one listener for the
 * member lookup and one for sending, and starts the lookup of the member whose id comes in the
 * intent. When the lookup succeeds, that member's user name fills the recipients field. The send
 * button shows a modal progress dialog and sends the fields as typed. After a successful send, a
 * toast is shown with a runnable that finishes the activity; error and cancel hide the progress,
 * and an error also shows a dialog.
 */
package com.ixvetec.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixvetec.build_2333.R;
import com.ixvetec.error.AppError;
import com.ixvetec.model.beans.MemberResponse;
import com.ixvetec.server.requests.IServerRequest.ServerRequestListener;
import com.ixvetec.server.requests.PaginableServerResponse;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.util.ServicesManager;

/**
 * A new private message to a member: the recipients field starts with that member's name.
 */
public class PMNewMessageForm extends BaseActivity {

	/**
	 * A String extra, not an int, passed to the member request unchanged and as null when absent.
	 */
	public static final String INTENT_EXTRA_USER_ID = "com.ixvetec.activity.PMNewMessageForm.userid";

	private EditText recipientsEdit;

	private EditText titleEdit;

	private EditText messageEdit;

	private ServerRequestListener<PaginableServerResponse<MemberResponse>> memberRequestListener;

	private ServerRequestListener<Boolean> sendRequestListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm_new_message);
		recipientsEdit = (EditText) findViewById(R.id.recipients_edit);
		titleEdit = (EditText) findViewById(R.id.title_edit);
		messageEdit = (EditText) findViewById(R.id.message_edit);

		memberRequestListener = new ServerRequestListener<PaginableServerResponse<MemberResponse>>() {
			@Override
			public void onServerRequestSuccess(PaginableServerResponse<MemberResponse> response) {
				// Overwrites any text already in the recipients field, because the answer can
				// arrive after the user starts typing.
				recipientsEdit.setText(response.getResponseContent().getMemberInfo().getUsername());
			}

			@Override
			public void onServerRequestError(AppError error) {
				showDialog(error);
			}

			@Override
			public void onServerRequestCanceled() {
			}
		};
		sendRequestListener = new ServerRequestListener<Boolean>() {
			@Override
			public void onServerRequestSuccess(Boolean response) {
				hideModalProgressDialog();
				showToast(R.string.pm_sent_message, new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}

			@Override
			public void onServerRequestError(AppError error) {
				hideModalProgressDialog();
				showDialog(error);
			}

			@Override
			public void onServerRequestCanceled() {
				hideModalProgressDialog();
			}
		};

		// The lookup starts at once, so the recipient can fill in while the rest is typed, and
		// "friends" is passed as the request's third argument as it stands.
		ServicesManager.getServerRequestBuilder().buildMemberServerRequest(memberRequestListener,
				getIntent().getStringExtra(INTENT_EXTRA_USER_ID), "friends").asyncExecute();
	}

	/**
	 * Wired from the layout's send button.
	 */
	public void onSendButtonClick(View view) {
		// The three fields are sent as typed, without trimming.
		showModalProgressDialog();
		// Argument order is message, then title, then recipients.
		ServicesManager.getServerRequestBuilder().buildPrivateInsertPMServerRequest(
				messageEdit.getText().toString(), titleEdit.getText().toString(),
				recipientsEdit.getText().toString(), sendRequestListener).asyncExecute();
	}

	@Override
	protected void onDestroy() {
		// Both listeners are canceled, since a member lookup and a send can be pending at the same
		// time.
		ServerRequest.cancelRequestsForListener(memberRequestListener);
		ServerRequest.cancelRequestsForListener(sendRequestListener);
		super.onDestroy();
	}
}
