/*
 * Feeds a list view with rows built from parallel lists of titles, thumbnails, authors and dates,
 * one entry per index in each list. Rows are inflated from the item layout only when no recycled
 * view is given, and the thumbnail URL is the server URL followed by the thumbnail entry, passed
 * to LazyImageLoader together with the camera drawable.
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

public class LazyAdapter_seva extends BaseAdapter{
	
	public LazyImageLoader imageLoader;
	Context mContext;
	LayoutInflater mInflater;
	ArrayList<String> mTitle,mThumb,mVideo,mDates,mBy;
	String mServerUrl;
		/**
		 * The author list is the fourth argument and the dates list the fifth, so callers must
		 * pass them in that order.
		 */
		public LazyAdapter_seva(Context context,ArrayList<String>title,ArrayList<String>thumb,ArrayList<String>By,ArrayList<String>dates,String serverUrl) {
			mContext=context;
			mTitle=title;
			mThumb=thumb;
			mDates=dates;
			mBy=By;
			mServerUrl=serverUrl;
        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new LazyImageLoader(mContext.getApplicationContext());
    }
    
    public int getCount() {
        // Only the title list sets the row count, so every other list needs an entry at each title
        // index.
        return mTitle.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    private static LayoutInflater inflater=null;
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // Recycled rows keep their views and are only refilled below, which is why every field is
        // set on each call.
        if(convertView==null)
        	vi= inflater.inflate(R.layout.item, null);
        
        TextView text=(TextView)vi.findViewById(R.id.text);
        TextView text_by=(TextView)vi.findViewById(R.id.text_by);
        TextView text_date=(TextView)vi.findViewById(R.id.text_date);
        ImageView image=(ImageView)vi.findViewById(R.id.image);
        
        text_by.setText(mTitle.get(position));
        text_by.setText(mBy.get(position));
        text_date.setText(mDates.get(position));
        text.setText(mTitle.get(position));
        // The thumbnail URL is built by joining the two strings, so a missing slash between them
        // yields a wrong path.
        imageLoader.DisplayImage(mServerUrl+mThumb.get(position), image,R.drawable.camera);
        return vi;
    }
}
