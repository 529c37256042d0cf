/*
 * Shows a ProfileCategory's title as a heading row. ViewAdapter inflates profile_category_item,
 * calls buildViewHolder once for each new row and calls fillView for every item shown.
 */
package com.ixvetec.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixvetec.build_2333.R;
import com.ixvetec.model.beans.ProfileCategory;

/**
 * The heading row of a profile category.
 */
public class ProfileCategoryViewAdapter extends ViewAdapter<ProfileCategory> {

	public ProfileCategoryViewAdapter(Context context) {
		super(R.layout.profile_category_item, context);
	}

	@Override
	protected BaseViewHolder<ProfileCategory> buildViewHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.titleText = (TextView) view.findViewById(R.id.title_text);
		return holder;
	}

	@Override
	protected View fillView(ProfileCategory data, BaseViewHolder<ProfileCategory> baseViewHolder, View view) {
		((ViewHolder) baseViewHolder).titleText.setText(data.getTitle());
		return view;
	}

	/**
	 * Holds only the title view; ViewAdapter.getView keeps the category itself in the inherited
	 * data field.
	 */
	protected class ViewHolder extends BaseViewHolder<ProfileCategory> {

		TextView titleText;
	}
}
