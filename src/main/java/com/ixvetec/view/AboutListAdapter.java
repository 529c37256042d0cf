/*
 * Flattens profile categories into a single list in which each category row is followed by its
 * field rows. Each row is drawn by handing it to a category or field view adapter, picked by the
 * entry's isCategory flag. onDataChanged rebuilds the whole list and drops categories that have no
 * fields. Category rows report as disabled, so they act as unclickable headers.
 */
package com.ixvetec.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ixvetec.build_2333.R;
import com.ixvetec.model.beans.ProfileCategory;
import com.ixvetec.model.beans.ProfileEntry;
import com.ixvetec.model.beans.ProfileField;

import java.util.ArrayList;
import java.util.List;

public class AboutListAdapter extends ArrayAdapter<ProfileEntry> {
	
	/**
	 * Must equal the number of distinct values getItemViewType can return, here 0 and 1.
	 */
	private static final int VIEW_TYPE_COUNT = 2;
	private static final int PROFILE_FIELD_VIEW_TYPE = 0;
	private static final int PROFILE_CATEGORY_VIEW_TYPE = 1;
	
	private ProfileCategoryViewAdapter profileCategoryViewAdapter;
	private ProfileFieldViewAdapter profileFieldViewAdapter;
	
	public AboutListAdapter(Activity context) {		
		// Starts empty; onDataChanged fills the list later.
		this(context, new ArrayList<ProfileEntry>());
	}

	public AboutListAdapter(Activity context, List<ProfileEntry> profileFields) {
		// The application context, not the activity, goes to the base adapter and to both row
		// adapters. ArrayAdapter uses the given list as its backing store, so clear and add in
		// onDataChanged change the caller's list too.
		super(context.getApplicationContext(), R.id.title_text, profileFields);
		profileCategoryViewAdapter = new ProfileCategoryViewAdapter(context.getApplicationContext());
		profileFieldViewAdapter = new ProfileFieldViewAdapter(context.getApplicationContext());
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		int viewType = getItemViewType(position);
		
		ProfileEntry profileEntry = getItem(position);
		switch(viewType) {
		case PROFILE_CATEGORY_VIEW_TYPE:
			// The cast relies on every entry whose isCategory is true being a ProfileCategory;
			// anything else would throw ClassCastException.
			view = profileCategoryViewAdapter.getView((ProfileCategory)profileEntry, convertView, parent);
			break;
		case PROFILE_FIELD_VIEW_TYPE:
			view = profileFieldViewAdapter.getView((ProfileField)profileEntry, convertView, parent);
			break;
		}
		return view;
	}
	
	@Override
	public int getItemViewType(int position) {
		ProfileEntry profileEntry = getItem(position);
		int viewType;
		if(profileEntry.isCategory()) {
			viewType = PROFILE_CATEGORY_VIEW_TYPE;
		} else {
			viewType = PROFILE_FIELD_VIEW_TYPE;
		}
		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public boolean isEnabled(int position) {
		ProfileEntry profileEntry = getItem(position);
		return !profileEntry.isCategory();
	}

	/**
	 * A null list leaves the adapter empty. Example: categories A with 2 fields, B with none and C
	 * with 1 become the five rows A, a1, a2, C, c1.
	 */
	public void onDataChanged(List<ProfileCategory> profileCategories) {
		
		//Avoid a refresh for every added item; notify once at the end of this method instead
		setNotifyOnChange(false);
		
		// Because notification is off, clear and each add only change the list without redrawing.
		// The single notifyDataSetChanged at the end redraws once and, in ArrayAdapter, also turns
		// automatic notification back on.
		clear();
		
		if (profileCategories != null) {
			for (ProfileCategory profileCategory : profileCategories) {
				
				List<ProfileField> profileFields = profileCategory.getFields();
				
				//Do not draw categories with no fields
				if(profileFields == null || profileFields.isEmpty()) {
					continue;
				}
				
				add(profileCategory);
				
				for (ProfileField profileField : profileFields) {
					add(profileField);
				}
			}
		}
		
		//Notify once after the whole list has been added
		notifyDataSetChanged();
	}
	
}
