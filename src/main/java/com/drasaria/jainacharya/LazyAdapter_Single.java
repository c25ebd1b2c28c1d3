/*
 * Shows one string per row in simple_list_item_1, whose root must be a TextView because getView
 * casts the row to one.
 */
package com.drasaria.jainacharya;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One text a row, such as the audio track names.
 */
public class LazyAdapter_Single extends BaseAdapter {

	Context mContext;
	LayoutInflater mInflater;
	ArrayList<String> mTitle;

	public LazyAdapter_Single(Context context, ArrayList<String> title) {
		mContext = context;
		mTitle = title;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The row count is the list's current size, so adding to the list and calling
	 * notifyDataSetChanged shows the new rows.
	 */
	public int getCount() {
		return mTitle.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused row is given the new text, so nothing from its earlier position remains.
		TextView text = (TextView) convertView;
		if (convertView == null)
			text = (TextView) mInflater.inflate(R.layout.simple_list_item_1, parent, false);
		text.setText(mTitle.get(position));
		return text;
	}
}
