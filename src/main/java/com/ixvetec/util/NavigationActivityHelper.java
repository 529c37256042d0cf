package com.ixvetec.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixvetec.activity.ForumsPostList;
import com.ixvetec.activity.PMNewMessageForm;
import com.ixvetec.activity.ProfileTab;
import com.ixvetec.model.beans.Forum;
import com.ixvetec.model.beans.Thread;

/**
 * Starts the app's screens with the extras they read.
 */
public class NavigationActivityHelper {

	public static void startActivity(Context context, Class<? extends Activity> activityClass) {
		context.startActivity(new Intent(context, activityClass));
	}

	/**
	 * Goes back to the screen when it is in the task, closing those above it.
	 */
	public static void startActivityWithClearTop(Context context, Class<? extends Activity> activityClass) {
		Intent intent = new Intent(context, activityClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * @param forum may be null
	 * @param forumPass the forum's password, or null
	 */
	public static void startForumsPostList(Context context, Thread thread, Forum forum, String forumPass) {
		Intent intent = new Intent(context, ForumsPostList.class);
		intent.putExtra(ForumsPostList.INTENT_EXTRA_THREAD, thread);
		intent.putExtra(ForumsPostList.INTENT_EXTRA_FORUM, forum);
		intent.putExtra(ForumsPostList.INTENT_EXTRA_FORUM_PASS, forumPass);
		context.startActivity(intent);
	}

	/**
	 * @param action the intent action that ProfileTab reads, such as SHOW_VISITOR_MESSAGES_ACTION
	 */
	public static void startProfile(Context context, String userId, String action) {
		Intent intent = new Intent(context, ProfileTab.class);
		intent.setAction(action);
		intent.putExtra(ProfileTab.INTENT_EXTRA_USER_ID, userId);
		context.startActivity(intent);
	}

	public static void startPMNewMessageForm(Context context, String userId) {
		Intent intent = new Intent(context, PMNewMessageForm.class);
		intent.putExtra(PMNewMessageForm.INTENT_EXTRA_USER_ID, userId);
		context.startActivity(intent);
	}
}
