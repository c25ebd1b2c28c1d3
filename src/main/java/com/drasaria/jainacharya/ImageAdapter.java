/*
 * Binds parallel title and date lists into item_two_line rows for an adapter view. A row the view
 * passes back is reused instead of inflating a new one.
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
 * Two-line rows: a title and, below it, its date text. The count is taken from mTitle.
 */
public class ImageAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater mInflater;
	/**
	 * mDates must be at least as long as mTitle, since getView reads it at every position getCount
	 * allows.
	 */
	ArrayList<String> mTitle, mDates;

	public ImageAdapter(Context context, ArrayList<String> title, ArrayList<String> dates) {
		mContext = context;
		mTitle = title;
		mDates = dates;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mTitle.size();
	}

	/**
	 * Returns the position itself rather than the title.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = mInflater.inflate(R.layout.item_two_line, null);

		TextView text = (TextView) vi.findViewById(R.id.text);
		TextView text_date = (TextView) vi.findViewById(R.id.text_date);
		text.setText(mTitle.get(position));
		text_date.setText(mDates.get(position));
		return vi;
	}
}
