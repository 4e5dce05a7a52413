/*
 * Sets up the process-wide Universal Image Loader singleton once, with image downloads going
 * through ImageDownloader. Images are decoded as RGB_565 with power-of-two downsampling and cached
 * both in memory and on disk. The memory cache is sized at 30% of the maximum heap. Bitmaps are
 * bounded to w by h. Pending requests run newest first on three low-priority threads. init must
 * run before any ImageLoader call elsewhere in the app.
 */
package com.cyvidor.hongdapay.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyvidor.hongdapay.common.ImageDownloader;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.IOException;

/**
 * Bitmap Manager
 * 
 */
public class BitmapLoaderIniter {

	public static void init(Context ctx, String localImageCachePath, int w, int h) {
		// RGB_565 uses 2 bytes per pixel instead of 4, at the cost of alpha. EXIF parameters are
		// applied, so rotated camera photos display upright.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(
						ImageScaleType.IN_SAMPLE_INT)
						.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(false)
				.build();

		float memoryCachePercent = 0.3f;
		long availableMemory = Runtime.getRuntime().maxMemory();
		// Example: a 256 MB heap limit gives 268435456 × 0.3, truncated to 80530636 bytes of
		// decoded bitmaps.
		int memoryCacheSize = (int) (availableMemory * memoryCachePercent);

		// The disk cache keeps at most 100 MB and 1000 files, dropping the least recently used.
		DiskCache diskCache;
		try {
			diskCache = new LruDiskCache(new File(localImageCachePath), null, new Md5FileNameGenerator(),
					100 * 1024 * 1024, 1000);
		} catch (IOException e) {
			// If the bounded LRU cache cannot be opened in that directory, the same directory is
			// used with no size or count limit.
			diskCache = new UnlimitedDiskCache(new File(localImageCachePath));
		}

		// LIFO order loads the most recently requested image first, which suits fast-scrolling
		// lists. Denying multiple sizes keeps one decoded copy per URI in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				ctx)
				.memoryCacheExtraOptions(w, h)
				.diskCacheExtraOptions(w, h, null)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCache(
						new LruMemoryCache(memoryCacheSize))
				.denyCacheImageMultipleSizesInMemory()
				.diskCache(diskCache)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCacheFileCount(1000)
				.imageDownloader(
						new ImageDownloader(ctx))
				.defaultDisplayImageOptions(defaultOptions).build();

		ImageLoader.getInstance().init(config);
	}
	
}
