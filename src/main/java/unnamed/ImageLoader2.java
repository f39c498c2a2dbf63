/*
 * Loads application icons as bitmaps and keeps them in a shared in-memory LRU cache keyed by
 * package name; placeholder bitmaps live in the same cache under their resource id. loadAppIcon
 * shows a cached or placeholder bitmap at once, fetches the real icon on a background task and
 * hands it back through a Handler. It applies the icon only if the ImageView's tag still names
 * that package. loadImage does the same work on the class's own single-thread executor and reports
 * to a listener instead of a view.
 */
package unnamed;

import android.support.v4.util.LruCache;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader2 {
	class BitmapMemoryCache extends LruCache<String, Bitmap> {
		BitmapMemoryCache(int maxSize) {
			super(maxSize);
		}

		/**
		 * Sizes entries in bytes, so the cache limit is a byte budget; a 96×96 ARGB_8888 bitmap
		 * counts as 36,864.
		 */
		@Override
		protected final int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}

		@Override
		protected final void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
			super.entryRemoved(evicted, key, oldValue, newValue);
		}
	}

	public interface ImageLoadListener {
		void onImageLoader(Bitmap bitmap, String str);
	}

	private static ImageLoader2 instance;
	/**
	 * Holds the VM's maximum heap, capped at Integer.MAX_VALUE, not the cache limit; the cache
	 * gets one eighth of it.
	 */
	int cacheSize;
	LruCache bitmapCache;
	/**
	 * When false, queued loadImage tasks skip all work and the listener is never called.
	 * loadAppIcon does not check it.
	 */
	public boolean enabled;
	/**
	 * Has one worker thread, so loadImage requests run one after another in the order they were
	 * submitted.
	 */
	private ExecutorService executor;

	static {
		instance = new ImageLoader2();
	}

	/**
	 * Draws the drawable scaled to width×height onto a new bitmap. Opaque drawables (getOpacity
	 * equal to PixelFormat.OPAQUE, -1) use RGB_565 at 2 bytes per pixel; all others use ARGB_8888
	 * at 4 bytes per pixel, which keeps transparency.
	 */
	private static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	public static ImageLoader2 getInstance() {
		return instance;
	}

	public ImageLoader2() {
		this.enabled = true;
		this.cacheSize = (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
		this.executor = Executors.newFixedThreadPool(1);
		// A 256 MB heap, for example, gives a 32 MB cache.
		this.bitmapCache = new BitmapMemoryCache(this.cacheSize / 8);
	}

	/**
	 * Keeps the first bitmap stored under a key and ignores later calls with the same key, even if
	 * their bitmap differs.
	 */
	public final void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
			this.bitmapCache.put(key, bitmap);
		}
	}

	public final Bitmap getBitmapFromMemCache(String key) {
		return (Bitmap) this.bitmapCache.get(key);
	}

	public final void loadAppIcon(Context context, String packageName, int size, int DefaultresId,
			ImageView imageView) {
		// The tag records which package the view is waiting for. Reusing the view for another
		// package replaces the tag, so pending results for the old package are dropped.
		imageView.setTag(packageName);
		Bitmap bitmap = getBitmapFromMemCache(packageName);
		// The no-argument Handler binds to the calling thread's Looper, so this method must run on
		// a thread that has one, normally the main thread where the view is updated.
		Handler developerVerifyHandler = new Handler() {
			@Override
			public final void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bitmap result = (Bitmap) msg.obj;
				// only apply if the view was not recycled for another package meanwhile
				if (result != null && imageView != null && packageName.equals(imageView.getTag())) {
					imageView.setImageBitmap(result);
					// Clearing the tag means a later completion for the same package no longer
					// matches and won't be applied again.
					imageView.setTag("");
				}
			}
		};
		if (bitmap == null) {
			// The placeholder is cached under the resource id as a decimal string and shares the
			// cache with package-name keys. It is rendered only once per id, at the first size
			// requested.
			Bitmap defaultBitmap = getBitmapFromMemCache(Integer.toString(DefaultresId));
			if (defaultBitmap == null) {
				defaultBitmap = drawableToBitmap(imageView.getContext().getResources().getDrawable(DefaultresId), size,
						size);
				addBitmapToMemoryCache(Integer.toString(DefaultresId), defaultBitmap);
			}
			if (defaultBitmap != null) {
				imageView.setImageBitmap(defaultBitmap);
			}
			TaskRunner2.run(new Runnable() {
				@Override
				public final void run() {
					// Checked again on the worker thread, so a view reused before the task starts
					// skips the icon load entirely.
					if (packageName.equals(imageView.getTag())) {
						Bitmap bitmap = null;
						// Any failure while looking up or loading the icon leaves bitmap null, so
						// nothing is posted and the placeholder stays.
						try {
							PackageManager pm = context.getPackageManager();
							Drawable drawable = pm
									.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES).applicationInfo
											.loadIcon(pm);
							if (drawable != null) {
								bitmap = ImageLoader2.drawableToBitmap(drawable, size, size);
							}
						} catch (Exception e) {
						}
						if (bitmap != null) {
							Message msg = developerVerifyHandler.obtainMessage();
							msg.obj = bitmap;
							ImageLoader2.this.addBitmapToMemoryCache(packageName, bitmap);
							developerVerifyHandler.sendMessage(msg);
						}
					}
				}
			});
			return;
		}
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * Returns the cached bitmap at once, or null when a load was queued; in that case the listener
	 * receives the bitmap later on the Handler's thread. getPackageInfo runs before the cache
	 * result is used, so an unknown package throws NameNotFoundException even when a bitmap is
	 * cached.
	 */
	public final Bitmap loadImage(String packageName, int width, int height, final PackageManager pm,
			Drawable defaultDrawable, ImageLoadListener listener) throws PackageManager.NameNotFoundException {
		Bitmap bitmap = getBitmapFromMemCache(packageName);
		final PackageInfo finalpi = pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
		final String str = packageName;
		final ImageLoadListener imageLoadListener = listener;
		// Created on the calling thread and bound to its Looper, so callers must be on a Looper
		// thread and the listener runs there.
		Handler developerVerifyHandler = new Handler() {
			@Override
			public final void handleMessage(Message msg) {
				super.handleMessage(msg);
				imageLoadListener.onImageLoader((Bitmap) msg.obj, str);
			}
		};
		if (bitmap == null) {
			final int i3 = width;
			final int i4 = height;
			final String str2 = packageName;
			final Drawable drawable = defaultDrawable;
			this.executor.execute(new Runnable() {
				@Override
				public final void run() {
					if (ImageLoader2.this.enabled) {
						Drawable icon = finalpi.applicationInfo.loadIcon(pm);
						// Uses the supplied default drawable when the application reports no icon.
						if (icon == null) {
							icon = drawable;
						}
						Bitmap bitmap = ImageLoader2.drawableToBitmap(icon, i3, i4);
						Message msg = developerVerifyHandler.obtainMessage();
						msg.obj = bitmap;
						// The listener is notified before the bitmap is stored in the cache.
						developerVerifyHandler.sendMessage(msg);
						ImageLoader2.this.addBitmapToMemoryCache(str2, bitmap);
					}
				}
			});
		}
		return bitmap;
	}
}
