/*
 * Lists comments as rows of an adapter view. Position i takes the i-th entry of each of three
 * parallel lists and puts them into the name, comment and date fields of item_comment. A row the
 * list passes back is reused rather than inflated again.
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
 * Comment rows from parallel lists: who wrote it, the comment and its date.
 */
public class CommentAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater mInflater;
	/**
	 * The count comes from mNames alone, so mComments and mDates must hold at least as many
	 * entries, or getView throws IndexOutOfBoundsException for the extra rows.
	 */
	ArrayList<String> mNames, mComments, mDates;

	public CommentAdapter(Context context, ArrayList<String> names, ArrayList<String> comments, ArrayList<String> dates) {
		mContext = context;
		mNames = names;
		mComments = comments;
		mDates = dates;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mNames.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = mInflater.inflate(R.layout.item_comment, null);

		TextView text_name = (TextView) vi.findViewById(R.id.text_name);
		TextView text_comment = (TextView) vi.findViewById(R.id.text_comment);
		TextView text_date = (TextView) vi.findViewById(R.id.text_date);
		text_name.setText(mNames.get(position));
		text_comment.setText(mComments.get(position));
		text_date.setText(mDates.get(position));
		return vi;
	}
}
