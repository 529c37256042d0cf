/*
 * Shows a ProfileField as a row with its title and value. ViewAdapter inflates profile_field_item
 * once for each new row, keeps the holder as the row's tag and calls fillView for every item.
 */
package com.ixvetec.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixvetec.build_2333.R;
import com.ixvetec.model.beans.ProfileField;

/**
 * A profile field's row: its title and value.
 */
public class ProfileFieldViewAdapter extends ViewAdapter<ProfileField> {

	public ProfileFieldViewAdapter(Context context) {
		super(R.layout.profile_field_item, context);
	}

	@Override
	protected BaseViewHolder<ProfileField> buildViewHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.titleText = (TextView) view.findViewById(R.id.title_text);
		holder.valueText = (TextView) view.findViewById(R.id.value_text);
		return holder;
	}

	@Override
	protected View fillView(ProfileField data, BaseViewHolder<ProfileField> baseViewHolder, View view) {
		ViewHolder holder = (ViewHolder) baseViewHolder;
		holder.titleText.setText(data.getTitle());
		// Both views are overwritten on each fill, so a reused row never keeps the previous
		// field's text; a null value shows as empty text.
		holder.valueText.setText(data.getValue());
		return view;
	}

	protected class ViewHolder extends BaseViewHolder<ProfileField> {

		TextView titleText;

		TextView valueText;
	}
}
