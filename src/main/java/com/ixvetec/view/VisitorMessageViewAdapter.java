/*
 * Binds visitor messages to list rows. The holder caches the username, message, date and avatar
 * views. Each fill sets the texts, renders the message as HTML, and asks the shared image cache to
 * load the avatar into that row's image view, reporting to the listener given to the constructor.
 * Tapping a row opens the author's profile with the visitor messages action, unless the author is
 * the current user.
 */
package com.ixvetec.view;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetec.build_2333.R;
import com.ixvetec.cache.DownloadImageListener;
import com.ixvetec.model.beans.VisitorMessage;
import com.ixvetec.util.NavigationActivityHelper;
import com.ixvetec.util.ServicesManager;

public class VisitorMessageViewAdapter extends ViewAdapter<VisitorMessage> implements OnClickListener {

	private String userId;
	
	private DownloadImageListener downloadImageListener;


	public VisitorMessageViewAdapter(Context context, DownloadImageListener downloadImageListener, String currentUserId ) {
		super( R.layout.visitor_message_item, context);

		this.userId = currentUserId;
		this.downloadImageListener = downloadImageListener;
	}

	@Override
	protected BaseViewHolder<VisitorMessage> buildViewHolder(View view) {
		ViewHolder holder = new ViewHolder();

		holder.usernameText = (TextView) view.findViewById(R.id.username_text);
		holder.messageText = (TextView) view.findViewById(R.id.message_text);
		holder.dateText = (TextView) view.findViewById(R.id.message_date_text);
		holder.avatarImageView = (ImageView) view.findViewById( R.id.avatar);

		return holder;
	}

	@Override
	protected View fillView(VisitorMessage data, BaseViewHolder<VisitorMessage> baseViewHolder, View view) {
		ViewHolder holder = (ViewHolder) baseViewHolder;

		holder.usernameText.setText( data.getUsername() );
		holder.messageText.setText( Html.fromHtml(data.getMessage()) );
		holder.dateText.setText( data.getFormattedDate() );

		// Passing the row's own ImageView ties the download to this row; each fill of a recycled
		// row makes a new request.
		ServicesManager.getImageCache().asyncDownloadImage(data.getAvatarurl(), downloadImageListener, holder.avatarImageView);

		view.setOnClickListener(this);

		return view;
	}
	
	@Override
	public void onClick(View view) {
		VisitorMessage visitorMessage = getData( view );
		// Messages written by the current user do nothing when tapped, so the user is not sent to
		// their own profile.
		if (!visitorMessage.getUserid().equals(userId)) {
			NavigationActivityHelper.startProfile(getContext(), visitorMessage.getUserid(), "SHOW_VISITOR_MESSAGES_ACTION");
		}
	}

	protected class ViewHolder extends BaseViewHolder<VisitorMessage> {

		TextView usernameText;

		TextView messageText;

		TextView dateText;
		
		ImageView avatarImageView;
	}


}
