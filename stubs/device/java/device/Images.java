/*
 * Stand-in for a phone: it runs the app under Robolectric for a user's script (stubs/start).
 * This part watches the picture loader (Universal Image Loader).
 */
package device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sets the loader up before the app does (the app's own init calls are then ignored), so that
 * all its work runs on one counted pool and every decoded picture remembers its address.
 */
final class Images {
	private static final AtomicInteger running = new AtomicInteger();
	private static final Map<Bitmap, String> addresses = Collections.synchronizedMap(new WeakHashMap<Bitmap, String>());
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	private static final Executor counted = task -> {
		running.incrementAndGet();
		pool.execute(() -> {
			try {
				task.run();
			} finally {
				running.decrementAndGet();
			}
		});
	};

	private Images() {
	}

	static void init(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.taskExecutor(counted)
				.taskExecutorForCachedImages(counted)
				.imageDecoder(new BaseImageDecoder(false) {
					@Override
					public Bitmap decode(ImageDecodingInfo info) throws IOException {
						Bitmap bitmap = super.decode(info);
						if (bitmap != null) {
							addresses.put(bitmap, info.getOriginalImageUri());
						}
						return bitmap;
					}
				})
				.build();
		ImageLoader.getInstance().init(config);
		// The loader hands each task to its own distributor first: count that one too.
		Object engine = ReflectionHelpers.getField(ImageLoader.getInstance(), "engine");
		ReflectionHelpers.setField(engine, "taskDistributor", counted);
	}

	/** True while a picture is loading. */
	static boolean busy() {
		return running.get() > 0;
	}

	/** The address the view's picture was loaded from, or null. */
	static String address(ImageView view) {
		Drawable d = view.getDrawable();
		return d instanceof BitmapDrawable ? addresses.get(((BitmapDrawable) d).getBitmap()) : null;
	}
}
