/*
 * Runs once per process before any activity. It gives ImageLoader a configuration whose default
 * options cache every image in memory and on disk, so screens can call ImageLoader.getInstance()
 * without their own setup.
 */
package pl.wm.ostroda;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Application of the guide: initialises Universal Image Loader, which every screen uses from the
 * splash screen on.
 */
public class GuideApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);
	}
}
