/*
 * Base for tab screens that hides the window title and routes dialogs, toasts and the options menu
 * through shared helpers. It shows one indeterminate progress view while any operation is running.
 * The view is looked up in onPostCreate, after the subclass has set its content, and a count
 * raised before then is applied at that point. Each show call needs one matching hide call.
 */
package com.ixvetec.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.ixvetec.build_2333.R;
import com.ixvetec.error.AppError;
import com.ixvetec.menu.MainMenuBuilder;
import com.ixvetec.util.DialogHelper;

/**
 * Tab-screen counterpart of BaseActivity: the same reference-counted progress indicator, dialogs,
 * toasts and main menu.
 */
@SuppressWarnings("deprecation")
public abstract class BaseTabActivity extends TabActivity {
	/**
	 * Number of operations now showing progress, and the view is visible while it is above zero.
	 * Example: show, show, hide leaves 1, so the view stays visible, and a second hide brings it
	 * to 0 and hides it.
	 */
	private int progressBarCount = 0;

	private View indeterminateProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before content is set, so subclasses set their layout
		// after calling super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Null when the layout has no view with this id, and visibility changes then do nothing.
		indeterminateProgressBar = findViewById(R.id.indeterminate_progress_bar);
		setIndeterminateProgressBarVisibility(progressBarCount > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return DialogHelper.onCreateDialog(this, id);
	}

	protected void showDialog(AppError error) {
		DialogHelper.showDialog(this, error);
	}

	/**
	 * Get Menu entry class, used to verify if menu entry is active
	 */
	public Class<? extends Activity> getMenuEntryClass() {
		// Subclasses may override this so that another activity counts as the active menu entry.
		return this.getClass();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MainMenuBuilder.showMainMenuDialog(this, this.getString(R.string.app_name), getMenuEntryClass());
		// The main menu is shown as a dialog instead of the standard options menu.
		return false;
	}

	protected void showIndeterminateProgressBar() {
		// Post-increment, so only the show that moves the count from 0 to 1 changes visibility.
		if (progressBarCount++ == 0) {
			setIndeterminateProgressBarVisibility(View.VISIBLE);
		}
	}

	protected void hideIndeterminateProgressBar() {
		// Pre-decrement, so only the hide that brings the count back to 0 hides the view.
		if (--progressBarCount == 0) {
			setIndeterminateProgressBarVisibility(View.INVISIBLE);
		}
	}

	private void setIndeterminateProgressBarVisibility(int visibility) {
		if (indeterminateProgressBar != null) {
			indeterminateProgressBar.setVisibility(visibility);
		}
	}

	protected void showToast(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		// Centers the toast on screen instead of using the default position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
