/*
 * Builds activity-stream rows through ViewAdapter. buildViewHolder finds the row's five views once
 * for each inflated layout. fillView writes an ActivityItem's text into those views and asks the
 * shared image cache to load the author's avatar, passing the listener given at construction.
 */
package com.ixvetec.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetec.build_2333.R;
import com.ixvetec.cache.DownloadImageListener;
import com.ixvetec.model.beans.ActivityItem;
import com.ixvetec.util.ServicesManager;

/**
 * Rows of the activity stream: the author's avatar, author, title, preview and date.
 */
public class ActivityListAdapter extends ViewAdapter<ActivityItem> {

	/**
	 * Passed to every avatar download this adapter starts.
	 */
	private final DownloadImageListener downloadImageListener;

	public ActivityListAdapter(Activity context, DownloadImageListener downloadImageListener) {
		super(R.layout.activity_list_item, context);
		this.downloadImageListener = downloadImageListener;
	}

	@Override
	protected BaseViewHolder<ActivityItem> buildViewHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.avatarImageView = (ImageView) view.findViewById(R.id.avatar);
		holder.usernameText = (TextView) view.findViewById(R.id.username_text);
		holder.titleText = (TextView) view.findViewById(R.id.title_text);
		holder.previewText = (TextView) view.findViewById(R.id.preview_text);
		holder.dateText = (TextView) view.findViewById(R.id.date_text);
		return holder;
	}

	@Override
	protected View fillView(ActivityItem data, BaseViewHolder<ActivityItem> baseViewHolder, View view) {
		ViewHolder holder = (ViewHolder) baseViewHolder;
		holder.usernameText.setText(data.getUsername());
		holder.titleText.setText(data.getTitle());
		holder.previewText.setText(data.getPreview());
		holder.dateText.setText(data.getFormattedDate());
		// This runs on every fill, also when ViewAdapter reuses a row for another item, so a
		// reused row asks for its new item's avatar instead of keeping only the old one.
		ServicesManager.getImageCache().asyncDownloadImage(data.getAvatarurl(), downloadImageListener,
				holder.avatarImageView);
		return view;
	}

	/**
	 * Its fields are set only in buildViewHolder, and the shown item is kept in the inherited data
	 * field.
	 */
	protected class ViewHolder extends BaseViewHolder<ActivityItem> {

		ImageView avatarImageView;

		TextView usernameText;

		TextView titleText;

		TextView previewText;

		TextView dateText;
	}
}
