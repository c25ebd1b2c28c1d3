/*
 * Fills item_video rows with a title and a thumbnail loaded from mServerUrl joined with the
 * thumbnail name. The camera picture shows until the thumbnail loads, and also when loading fails.
 * Each adapter makes its own LazyImageLoader, but all of them drive the one loader held by
 * BaseActivity.
 */
package com.drasaria.jainacharya;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Video rows: a thumbnail and a title from parallel lists. The count is taken from mTitle.
 */
public class LazyAdapter extends BaseAdapter {

	public LazyImageLoader imageLoader;
	Context mContext;
	LayoutInflater mInflater;
	/**
	 * mThumb must cover every position of mTitle, because getView reads both at the same index.
	 */
	ArrayList<String> mTitle, mThumb;
	String mServerUrl;

	public LazyAdapter(Context context, ArrayList<String> title, ArrayList<String> thumb, String serverUrl) {
		mContext = context;
		mTitle = title;
		mThumb = thumb;
		mServerUrl = serverUrl;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new LazyImageLoader(mContext.getApplicationContext());
	}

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
		View vi = convertView;
		if (convertView == null)
			vi = mInflater.inflate(R.layout.item_video, null);

		TextView text = (TextView) vi.findViewById(R.id.text);
		ImageView image = (ImageView) vi.findViewById(R.id.image);

		text.setText(mTitle.get(position));
		// The URL is plain concatenation, so mServerUrl must end with any separator the names
		// lack.
		imageLoader.DisplayImage(mServerUrl + mThumb.get(position), image, R.drawable.camera);
		return vi;
	}
}
