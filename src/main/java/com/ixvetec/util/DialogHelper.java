/*
 * Builds the app's alert and progress dialogs from string resources. onCreateDialog turns an
 * integer id into a new dialog that it does not show. The showDialog overloads build an alert with
 * the error title and show it at once, but only while the activity is not finishing. Every alert
 * gets the system alert icon and a single OK button with no listener, so pressing it just
 * dismisses the dialog. Progress dialogs spin without a progress amount.
 */
package com.ixvetec.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.ixvetec.build_2333.R;
import com.ixvetec.error.AppError;

public class DialogHelper {

	// Dialog Types
	public static final int CONNECTING_PROGRESS_DIALOG = 1;
	public static final int LOADING_PROGRESS_DIALOG = 2;
	public static final int OPERATION_WAS_CANCELED = 3;
	public static final int ENTER_SEARCH_TEXT = 4;
	public static final int SEARCH_NO_MATCHES = 5;
	public static final int WORDS_VERY_COMMON = 6;

	/**
	 * Its value sits well above the 1 to 6 range. Any id without its own case falls to the default
	 * branch and is used as a message resource id, so a new constant needs its own case.
	 */
	public static final int INGRESE_USERNAME_PASSWORD = 1004;

	/**
	 * The caller shows the returned dialog. Ids 1 and 2 give progress dialogs: the connecting one
	 * cannot be cancelled with back, the loading one can. Ids 3 to 6 and 1004 give titled alerts.
	 */
	public static Dialog onCreateDialog(Activity activity, int id) {
		Dialog dialog;

		switch (id) {

			case DialogHelper.CONNECTING_PROGRESS_DIALOG:
				dialog = createProgressDialog(activity,
						R.string.progress_dialog_connecting_message, false);
				break;
			case DialogHelper.LOADING_PROGRESS_DIALOG:
				dialog = createProgressDialog(activity,
						R.string.progress_dialog_loading_message, true);
				break;
			case DialogHelper.OPERATION_WAS_CANCELED:
				dialog = createAlertDialog(activity, R.string.dialog_login_title, R.string.operation_was_canceled_error_message);
				break;
			case DialogHelper.ENTER_SEARCH_TEXT:
				dialog = createAlertDialog(
						activity,
						R.string.dialog_search_title,
						R.string.dialog_enter_search_text);
				break;
			case DialogHelper.SEARCH_NO_MATCHES:
				dialog = createAlertDialog(
						activity,
						R.string.dialog_search_title,
						R.string.dialog_no_matches_text);
				break;
			case DialogHelper.WORDS_VERY_COMMON:
				dialog = createAlertDialog(
						activity,
						R.string.dialog_search_title,
						R.string.words_very_common_error_message);
				break;
			case DialogHelper.INGRESE_USERNAME_PASSWORD:
				dialog = createAlertDialog(
						activity,
						R.string.dialog_login_title,
						R.string.dialog_ingrese_username_password_message);
				break;

			default:
				// Any other id is treated as a message string resource
				dialog = createAlertDialog(activity, id);
		}

		return dialog;
	}

	/**
	 * Skipping the dialog while the activity is finishing avoids attaching it to a window that is
	 * going away.
	 */
	public static void  showDialog(Activity activity, String errorMessage) {
		
		if (!activity.isFinishing()) {
			String title = activity.getString(R.string.dialog_error_title);
			Dialog dialog = createAlertDialog(activity, title, errorMessage);
			dialog.show();	
		}
	}
	
	/**
	 * Only resolves the error title; the finishing check happens in the three-argument overload it
	 * calls.
	 */
	public static void  showDialog(Activity activity, AppError appError) {
		
		String title = activity.getString(R.string.dialog_error_title);
		showDialog(activity, title, appError);
	}

	/**
	 * appError must not be null; the text of its getUserMessage() becomes the dialog body.
	 */
	public static void showDialog(Activity activity, String title, AppError appError) {
		if (!activity.isFinishing()) {
			Dialog dialog = createAlertDialog(activity, title, appError.getUserMessage());
			dialog.show();	
		}
	}
	
	/**
	 * Takes already-resolved strings, so callers can pass text built at runtime.
	 */
	protected static Dialog createAlertDialog(Context context, String title, String message) {

		return new AlertDialog.Builder(context)
			.setTitle(title).setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(message)
			.setPositiveButton(R.string.dialog_ok_button_text, null)
			.create();
	}

	/**
	 * Takes resource ids, which the builder resolves against the given context.
	 */
	protected static Dialog createAlertDialog(Context context, int titleID, int messageID) {

		return new AlertDialog.Builder(context)
			.setTitle(titleID).setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(messageID)
			.setPositiveButton(R.string.dialog_ok_button_text, null)
			.create();
	}

	/**
	 * Sets no title. onCreateDialog reaches it from its default branch, where messageID is
	 * whatever id it was given.
	 */
	protected static Dialog createAlertDialog(Context context, int messageID) {

		return new AlertDialog.Builder(context)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(messageID)
			.setPositiveButton(R.string.dialog_ok_button_text, null)
			.create();
	}

	/**
	 * Because cancelable is stored with setCancelable, a false value means the back key cannot
	 * close the dialog.
	 */
	protected static Dialog createProgressDialog(Activity activity, int messageID, boolean cancelable) {

		ProgressDialog dialog = new ProgressDialog(activity);
		String message = activity.getString(messageID);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(cancelable);

		return dialog;
	}
}
