package com.ixvetec.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * A list adapter whose rows are built from one layout: a subclass finds the row's views once, in
 * buildViewHolder, and fills them for each item in fillView.
 */
public abstract class ViewAdapter<T> extends ArrayAdapter<T> {

	private final int layoutId;

	public ViewAdapter(int layoutId, Context context) {
		super(context, layoutId);
		this.layoutId = layoutId;
	}

	protected abstract BaseViewHolder<T> buildViewHolder(View view);

	protected abstract View fillView(T data, BaseViewHolder<T> baseViewHolder, View view);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getView(getItem(position), convertView, parent);
	}

	/**
	 * The row for the data, reusing convertView when given.
	 */
	@SuppressWarnings("unchecked")
	public View getView(T data, View convertView, ViewGroup parent) {
		View view = convertView;
		BaseViewHolder<T> holder;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
			holder = buildViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (BaseViewHolder<T>) view.getTag();
		}
		holder.data = data;
		return fillView(data, holder, view);
	}

	/**
	 * @return the data of a row that this adapter built
	 */
	@SuppressWarnings("unchecked")
	protected T getData(View view) {
		return ((BaseViewHolder<T>) view.getTag()).data;
	}

	/**
	 * Replaces the items; null leaves the list empty.
	 */
	public void onDataChanged(List<T> items) {
		setNotifyOnChange(false);
		clear();
		if (items != null) {
			for (T item : items) {
				add(item);
			}
		}
		notifyDataSetChanged();
	}
}
