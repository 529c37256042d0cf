/*
 * Builds rows of a thread's posts through ViewAdapter. buildViewHolder finds the views once for
 * each inflated row. fillView fills them from a Post, renders the message through HtmlHelper so
 * that smiley codes become images, and starts the avatar download through the shared image cache.
 */
package com.ixvetec.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetec.build_2333.R;
import com.ixvetec.cache.DownloadImageListener;
import com.ixvetec.model.beans.Post;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.util.bbcode.HtmlHelper;

/**
 * Rows of a thread's posts: author, avatar, date and the message as HTML.
 */
public class PostViewAdapter extends ViewAdapter<Post> {

	private final DownloadImageListener downloadImageListener;

	public PostViewAdapter(Context context, DownloadImageListener downloadImageListener) {
		super(R.layout.post_list_item, context);
		this.downloadImageListener = downloadImageListener;
	}

	@Override
	protected BaseViewHolder<Post> buildViewHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.usernameText = (TextView) view.findViewById(R.id.username_text);
		holder.dateText = (TextView) view.findViewById(R.id.date_text);
		// The cast needs message_text in post_list_item to be an HtmlView; a plain TextView there
		// throws ClassCastException when the row is built.
		holder.messageText = (HtmlView) view.findViewById(R.id.message_text);
		holder.avatarImageView = (ImageView) view.findViewById(R.id.avatar);
		return holder;
	}

	@Override
	protected View fillView(Post data, BaseViewHolder<Post> baseViewHolder, View view) {
		ViewHolder holder = (ViewHolder) baseViewHolder;
		holder.usernameText.setText(data.getUsername());
		holder.dateText.setText(data.getFormattedDate());
		// The message HTML is parsed again on every fill, each time with a new tag handler.
		HtmlHelper.htmlToView(holder.messageText, data.getMessage());
		ServicesManager.getImageCache().asyncDownloadImage(data.getAvatarurl(), downloadImageListener,
				holder.avatarImageView);
		return view;
	}

	protected class ViewHolder extends BaseViewHolder<Post> {

		TextView usernameText;

		TextView dateText;

		HtmlView messageText;

		ImageView avatarImageView;
	}
}
