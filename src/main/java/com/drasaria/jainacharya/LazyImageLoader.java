package com.drasaria.jainacharya;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Shows a stub picture at once, then the picture at the address, loaded off the main thread by
 * the shared loader of BaseActivity.
 */
public class LazyImageLoader {

	public LazyImageLoader(Context context) {
		if (!BaseActivity.imageLoader.isInited()) {
			BaseActivity.imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public void DisplayImage(String url, ImageView imageView, int stubResId) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(stubResId)
				.showImageForEmptyUri(stubResId)
				.showImageOnFail(stubResId)
				.cacheInMemory(true)
				.build();
		BaseActivity.imageLoader.displayImage(url, imageView, options);
	}
}
