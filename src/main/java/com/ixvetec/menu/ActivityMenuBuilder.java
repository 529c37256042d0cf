package com.ixvetec.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixvetec.build_2333.R;
import com.ixvetec.util.ServicesManager;

/**
 * The activity stream's filter dialog: the order (newest, top, and subscribed for a signed-in
 * member) and the content type.
 */
public class ActivityMenuBuilder {

	public interface MenuOnClickListener {

		void onSelect(int filterOptionCode, int contentTypeOptionCode);
	}

	/**
	 * Opens with the current choices marked; OK hands the choices to the listener.
	 */
	public static void showMenuDialog(Activity activity, int filterOptionCode,
			int contentTypeOptionCode, final MenuOnClickListener listener) {
		int[] filters = ServicesManager.getAuthenticator().isUserLogged()
				? new int[] { R.string.activity_stream_recent, R.string.activity_stream_popular,
						R.string.activity_stream_subscribed }
				: new int[] { R.string.activity_stream_recent, R.string.activity_stream_popular };
		final RadioGroup filterGroup = createOptionGroup(activity, filters, filterOptionCode);
		final RadioGroup typeGroup = createOptionGroup(activity, new int[] {
				R.string.home_content_type_option_all, R.string.home_content_type_option_forums,
				R.string.home_content_type_option_articles, R.string.home_content_type_option_blogs,
				R.string.home_content_type_option_photos }, contentTypeOptionCode);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(filterGroup);
		layout.addView(typeGroup);

		new AlertDialog.Builder(activity)
				.setView(layout)
				.setPositiveButton(R.string.dialog_ok_button_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onSelect(filterGroup.getCheckedRadioButtonId(),
								typeGroup.getCheckedRadioButtonId());
					}
				}).show();
	}

	/**
	 * One radio button per option, whose id is the option's code (its index, as in ActivityStream's
	 * codes).
	 */
	private static RadioGroup createOptionGroup(Context context, int[] textIds, int checkedCode) {
		RadioGroup group = new RadioGroup(context);
		for (int code = 0; code < textIds.length; code++) {
			RadioButton button = new RadioButton(context);
			button.setId(code);
			button.setText(textIds[code]);
			group.addView(button);
		}
		group.check(checkedCode);
		return group;
	}
}
