/*
 * Configures the Universal Image Loader singleton and builds display options for rounded images.
 * Both results are also kept in static fields, which each call overwrites.
 */
package com.bratelio.merchantandroidclient.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.bratelio.merchantandroidclient.R;

public class ImageLoaderUtils {

	String url = "";
	Bitmap bm;
	Handler hand;
	Context context;
	int x = 0;
	static DisplayImageOptions options;
	static ImageLoader imgLoader;
	
	
	public static ImageLoader getImage(Context context){
		
		// Settings: normal thread priority, one cached size per image in memory, MD5-hashed disc
		// cache file names, newest request first (LIFO) and debug logging.
		imgLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
		      context)
		      .threadPriority(Thread.NORM_PRIORITY)
		      .denyCacheImageMultipleSizesInMemory()
		      .discCacheFileNameGenerator(new Md5FileNameGenerator())
		      .tasksProcessingOrder(QueueProcessingType.LIFO)
		      .writeDebugLogs()
		      .build();
		imgLoader.init(config);
		return imgLoader;
	}

	/**
	 * @param x corner radius for the rounded displayer
	 */
	public static DisplayImageOptions getOption(int x) {
		
		// Each call builds new options: a placeholder while loading, another drawable for empty
		// URIs and failures, memory and disc caching, and corners rounded by x pixels.
		options = new DisplayImageOptions.Builder()
			  .showImageOnLoading(R.drawable.logo_about)
			  .showImageForEmptyUri(R.drawable.about_logo)
			  .showImageOnFail(R.drawable.about_logo)
			  .cacheInMemory(true)
			  .cacheOnDisc(true)
			  .displayer(new RoundedBitmapDisplayer(x))
			  .build();
		return options;
	}
	
}
