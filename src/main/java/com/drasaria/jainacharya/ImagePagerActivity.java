/*
 * Shows full-size pictures in a ViewPager, one page per name in the IMAGE_LINK list, starting at
 * IMAGE_POSITION. Each page is inflated on demand and filled by the shared loader from
 * Pictures_Image_Url plus the name. The Up button returns to the parent screen.
 */
package com.drasaria.jainacharya;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Full pictures, one a page, opened at IMAGE_POSITION of the IMAGE_LINK list of picture names.
 */
public class ImagePagerActivity extends Activity {

	ViewPager pager;
	ArrayList<String> imageLinks;
	LazyImageLoader imageLoader;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// The IMAGE_LINK extra must be present; with no list, getCount would throw
		// NullPointerException.
		imageLinks = (ArrayList<String>) getIntent().getSerializableExtra("IMAGE_LINK");
		int position = getIntent().getIntExtra("IMAGE_POSITION", 0);
		imageLoader = new LazyImageLoader(getApplicationContext());

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imageLinks.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so an identity
				// check is the match.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = (ImageView) LayoutInflater.from(ImagePagerActivity.this)
						.inflate(R.layout.item_pager_image, container, false);
				imageLoader.DisplayImage(Global.Pictures_Image_Url + imageLinks.get(position), image, R.drawable.camera);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes a page the pager no longer keeps, undoing the addView above.
				container.removeView((View) object);
			}
		});
		// Set after the adapter so the page count is known; ViewPager clamps a position past the
		// end to the last page.
		pager.setCurrentItem(position);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
