/*
 * Binds forum threads to rows of the thread list. buildViewHolder caches the row's child views
 * once, and fillView writes one Thread into them on every bind: the title, the author line, the
 * reply count on a plain or hot balloon, the replied marker, up to two status icons and a faded
 * background for deleted threads. The moderateMode flag, set through setModerateMode, picks what a
 * row tap does. In moderate mode a tap toggles the row's checkbox, and the change is stored on the
 * Thread and passed on to the listener given to the constructor. Otherwise a tap opens the
 * thread's post list with the current parentForum and forumPass.
 */
package com.ixvetec.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetec.build_2333.R;
import com.ixvetec.model.beans.Forum;
import com.ixvetec.model.beans.Thread;
import com.ixvetec.util.NavigationActivityHelper;
import com.ixvetec.util.bbcode.HtmlHelper;

public class ThreadViewAdapter extends ViewAdapter<Thread> implements OnClickListener {

	private static final String TAG = ThreadViewAdapter.class.getSimpleName();

	/**
	 * Number of icon slots in each row, which is the length of ViewHolder.indicatorIcons and the
	 * cap used by fillIndicatorIcons.
	 */
	private static final int MAX_INDICATOR_ICONS = 2;

	/**
	 * Alpha out of 255 applied to a deleted thread's row background, about 60 percent opacity.
	 */
	private static final int BACKGROUND_ALPHA_THREAD_DELETED = 153;

	private static final int BACKGROUND_ALPHA_FULL_OPACITY = 255;

	private Drawable stickyIcon;

	private Drawable moderateIcon;

	private Drawable closedIcon;

	private Drawable unreadIcon;

	private Drawable defaultBalloon;

	private Drawable hotBalloon;

	private Forum parentForum;
	
	private String forumPass;
	
	private boolean  moderateMode;

	/**
	 * Outside listener told about every checkbox change in moderate mode; it may be null, and
	 * fillView checks for that.
	 */
	private OnCheckedChangeListener moderateModeOnCheckedParentListener;

	private View.OnClickListener moderateModeOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The lookup runs on the tapped row itself, so it finds that row's own checkbox.
			// performClick toggles it and fires its checked listener, so tapping the row acts like
			// tapping the box.
			CheckBox cb = ((CheckBox) v.findViewById(R.id.thread_checkbox));
			cb.performClick();
		}
	};

	public ThreadViewAdapter(Activity context, OnCheckedChangeListener checkedListener){
		super(R.layout.thread_list_item, context);
		moderateModeOnCheckedParentListener = checkedListener;
		
		stickyIcon = context.getResources().getDrawable( R.drawable.ic_sticky );
		moderateIcon = context.getResources().getDrawable( R.drawable.ic_moderated );
		closedIcon = context.getResources().getDrawable( R.drawable.ic_lock );
		unreadIcon = context.getResources().getDrawable( R.drawable.ic_unread );
		defaultBalloon = context.getResources().getDrawable( R.drawable.balloon );
		hotBalloon = context.getResources().getDrawable( R.drawable.balloon_hot );
	}

	@Override
	protected BaseViewHolder<Thread> buildViewHolder(View view) {
		ViewHolder holder = new ViewHolder();

		holder.titleText = (HtmlView) view.findViewById(R.id.title_text);
		holder.usernameText = (TextView) view.findViewById(R.id.username_text);
		holder.countText = (TextView) view.findViewById(R.id.count_text);
		holder.moderateForum = (CheckBox) view.findViewById( R.id.thread_checkbox );
		holder.repliedIcon = view.findViewById( R.id.replied_icon );
		holder.indicatorIcons[0] = (ImageView) view.findViewById( R.id.indicator1_icon );
		holder.indicatorIcons[1] = (ImageView) view.findViewById( R.id.indicator2_icon );
		holder.itemLayout = view.findViewById( R.id.item_layout );

		return holder;
	}

	@Override
	protected View fillView(final Thread thread, BaseViewHolder<Thread> baseViewHolder, View view) {
		ViewHolder holder = (ViewHolder)baseViewHolder;

		// With a prefix, a prefix of "[Solved]" and a title of "Crash" give "[Solved] Crash". With
		// no prefix the plain title is used.
		String threadTitle = (thread.getPrefixRich() != null ? 
				thread.getPrefixRich() + " " + thread.getThreadtitle() : 
				thread.getThreadtitle());
		// A null title is shown as an empty string.
		HtmlHelper.htmlToView( holder.titleText, threadTitle != null ? threadTitle : "" );

		holder.usernameText.setText( thread.getPostusername() );

		// Uses a formatted string resource with the poster's name as its argument.
		holder.usernameText.setText( getContext().getString( R.string.forum_thread_username_text, thread.getPostusername() ));

		holder.countText.setText(Integer.toString(thread.getReplycount()));
		holder.countText.setBackgroundDrawable(thread.isHot() ? hotBalloon : defaultBalloon );

		holder.repliedIcon.setVisibility( booleanToVisibility(thread.isReplied()) );

		fillIndicatorIcons(holder.indicatorIcons, thread);
		
		// The alpha is set on every fill so a recycled row from a deleted thread does not stay
		// faded; mutate keeps it off the other rows that share the background's state.
		holder.itemLayout.getBackground().mutate().setAlpha( thread.isDeleted() ? BACKGROUND_ALPHA_THREAD_DELETED : BACKGROUND_ALPHA_FULL_OPACITY );

		// The checkbox and the reply count trade places. INVISIBLE rather than GONE keeps each
		// one's space, so the row layout does not shift between modes.
		holder.moderateForum.setVisibility(moderateMode ? View.VISIBLE : View.INVISIBLE);
		holder.countText.setVisibility( moderateMode ? View.INVISIBLE : View.VISIBLE);

		if (moderateMode) {
			view.setOnClickListener(moderateModeOnClickListener);
			// The old listener is removed before setChecked. Otherwise restoring a recycled row's
			// state would fire the previous thread's listener, which would write the flag into the
			// wrong Thread and notify the parent.
			holder.moderateForum.setOnCheckedChangeListener(null);
			holder.moderateForum.setChecked(thread.isCheckedForModerate());
			holder.moderateForum.setOnCheckedChangeListener( new OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The checked state is kept on the Thread, so it comes back when the row is
					// bound again.
					thread.setCheckedForModerate(isChecked);
					if (moderateModeOnCheckedParentListener != null) {
						moderateModeOnCheckedParentListener.onCheckedChanged(buttonView, isChecked);
					}
				}} );
		} else {
			view.setOnClickListener(this);
		}

		return view;
	}

	/**
	 * Fills the slots in priority order: sticky, unapproved, closed, new. Once both slots are
	 * taken, lower flags are dropped; a thread that is sticky, closed and new shows only the
	 * sticky and lock icons.
	 */
	private void fillIndicatorIcons(ImageView indicatorIcons[], Thread thread) {
		int count = 0;

		if (thread.isSticky()) {
			// No bounds check is needed here because count is still 0.
			indicatorIcons[count++].setImageDrawable(stickyIcon);
		}
		if (count < MAX_INDICATOR_ICONS && !thread.isApproved()) {
			indicatorIcons[count++].setImageDrawable(moderateIcon);
		}
		if (count < MAX_INDICATOR_ICONS && thread.isClosed()) {
			indicatorIcons[count++].setImageDrawable(closedIcon);
		}
		if (count < MAX_INDICATOR_ICONS && thread.isNew()) {
			indicatorIcons[count++].setImageDrawable(unreadIcon);
		}


		// Empty slots are cleared so a recycled row does not keep icons from an earlier thread.
		for (;count < MAX_INDICATOR_ICONS; count++) {
			indicatorIcons[count].setImageDrawable( null );
		}
	}

	private int booleanToVisibility( boolean value ) {
		// GONE removes the marker's space when the thread is not replied.
		return value ? View.VISIBLE : View.GONE; 
	}

	public void setParentForum(Forum parentForum) {
		this.parentForum = parentForum;
	}
	
	@Override
	public void onClick(View view) {
		// Gets the Thread bound to the tapped row through the base adapter.
		Thread thread = getData(view);
		NavigationActivityHelper.startForumsPostList( getContext(), thread, parentForum, forumPass );
	}
	
	public void setModerateMode(boolean moderateMode) {
		this.moderateMode = moderateMode;
	}
	
	public boolean isModerateMode() {
		return moderateMode;
	}
	
	protected class ViewHolder extends BaseViewHolder<Thread> { 

		HtmlView titleText;

		TextView usernameText;

		TextView countText;

		CheckBox moderateForum;

		View repliedIcon;

		/**
		 * Slot 0 is indicator1_icon and slot 1 is indicator2_icon, as set in buildViewHolder.
		 */
		ImageView indicatorIcons[] = new ImageView[MAX_INDICATOR_ICONS];

		View itemLayout;
	}

	public void setForumPass(String pass) {
		this.forumPass = pass;
	}
}
