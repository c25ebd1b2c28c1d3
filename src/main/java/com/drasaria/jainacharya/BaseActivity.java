package com.drasaria.jainacharya;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Gives every subclass activity the ImageLoader singleton through one shared static field.
 */
public abstract class BaseActivity extends Activity {

	protected static ImageLoader imageLoader = ImageLoader.getInstance();
}
