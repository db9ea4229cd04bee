/*
 * List adapter that shows each string of a fixed array as a plain TextView, one row per element.
 */
package com.belvotia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 充值面额、运营商选择框的列表
 */
public class DialogViewAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mValues;

	public DialogViewAdapter(Context context, String[] values) {
		mContext = context;
		mValues = values;
	}

	@Override
	public int getCount() {
		return mValues.length;
	}

	@Override
	public Object getItem(int position) {
		return mValues[position];
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the index, so ids stay stable only while the array is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are cast to TextView, which holds because this adapter only ever creates
		// TextViews.
		TextView textView = convertView == null ? new TextView(mContext) : (TextView) convertView;
		textView.setText(mValues[position]);
		return textView;
	}
}
