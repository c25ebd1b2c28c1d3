/*
 * Feeds a grid of pictures. Each cell is an ImageView from item_grid_image, filled from mServerUrl
 * plus the cell's link, with the camera picture shown while loading or on failure.
 */
package com.drasaria.jainacharya;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Picture grid cells: one image each, loaded from mServerUrl followed by the link.
 */
public class LazyAdapterPictures extends BaseAdapter {

	public LazyImageLoader imageLoader;
	Context mContext;
	LayoutInflater mInflater;
	ArrayList<String> mLinks;
	String mServerUrl;

	public LazyAdapterPictures(Context context, ArrayList<String> links, String serverUrl) {
		mContext = context;
		mLinks = links;
		mServerUrl = serverUrl;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new LazyImageLoader(mContext.getApplicationContext());
	}

	public int getCount() {
		return mLinks.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast relies on item_grid_image having an ImageView as its root, so a reused cell is
		// the image itself.
		ImageView image = (ImageView) convertView;
		if (convertView == null)
			image = (ImageView) mInflater.inflate(R.layout.item_grid_image, parent, false);
		imageLoader.DisplayImage(mServerUrl + mLinks.get(position), image, R.drawable.camera);
		return image;
	}
}
