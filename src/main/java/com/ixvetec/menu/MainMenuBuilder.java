package com.ixvetec.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixvetec.activity.ActivityStream;
import com.ixvetec.activity.GlobalSearchOptionsActivity;
import com.ixvetec.activity.ProfileTab;
import com.ixvetec.build_2333.R;
import com.ixvetec.util.NavigationActivityHelper;
import com.ixvetec.util.ServicesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's main menu: a dialog of its screens.
 */
public class MainMenuBuilder {

	/**
	 * Lists the activity stream, the own profile while a member is signed in, and search; the
	 * entry of activeClass is marked and choosing it only closes the menu.
	 */
	public static void showMainMenuDialog(final Activity activity, String title,
			Class<? extends Activity> activeClass) {
		final List<Class<? extends Activity>> entries = new ArrayList<Class<? extends Activity>>();
		List<String> labels = new ArrayList<String>();
		entries.add(ActivityStream.class);
		labels.add(activity.getString(R.string.menu_activity_stream));
		if (ServicesManager.getAuthenticator().isUserLogged()) {
			entries.add(ProfileTab.class);
			labels.add(activity.getString(R.string.menu_my_profile));
		}
		entries.add(GlobalSearchOptionsActivity.class);
		labels.add(activity.getString(R.string.menu_search));

		final int active = entries.indexOf(activeClass);
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setSingleChoiceItems(labels.toArray(new String[labels.size()]), active,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (which != active) {
									NavigationActivityHelper.startActivity(activity, entries.get(which));
								}
							}
						}).show();
	}
}
