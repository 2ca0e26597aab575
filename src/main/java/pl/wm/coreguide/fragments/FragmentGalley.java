/*
 * Full-screen swipeable photo gallery with zoomable pages and a "current z total" counter.
 * newInstance stores a single string of image URIs separated by semicolons, and onCreate splits it
 * into the images array. That array drives both the pager adapter and the counter label. Each page
 * is a TouchImageView loaded through Universal Image Loader, and the memory cache is cleared when
 * the fragment detaches.
 */
package pl.wm.coreguide.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import pl.wm.coreguide.R;
import pl.wm.coreguide.ortiz.touch.ExtendedViewPager;
import pl.wm.coreguide.ortiz.touch.TouchImageView;
import pl.wm.coreguide.other.Operations;

public class FragmentGalley extends Fragment  implements ViewPager.OnPageChangeListener {
	private String[] images;
	TextView label;
	
	public static FragmentGalley newInstance(String images) {
		  FragmentGalley f = new FragmentGalley();

		  // Supply images as an argument.
		  Bundle args = new Bundle();
		  args.putString("im", images);
		  f.setArguments(args);

		  return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// For example, "a.jpg;b.jpg;c.jpg" gives three pages.
			images = getArguments().getString("im").split(";");
		}
	
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View convert = inflater.inflate(R.layout.activity_viewpager_example, container, false);
			
			label = (TextView)convert.findViewById(R.id.photo_number);
			ExtendedViewPager mViewPager = (ExtendedViewPager)convert.findViewById(R.id.view_pager);
			// The listener and the "1 z N" label are set only when there are images;
			// onPageSelected later rewrites the label as pages change.
			if(images != null && images.length > 0){
				mViewPager.setOnPageChangeListener(this);
				label.setText("1 z "+Integer.toString(images.length));
			}
			mViewPager.setAdapter(new TouchImageAdapter(images));
			return convert;
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
		}

		static class TouchImageAdapter extends PagerAdapter {
			String[] images;
			
			Operations.AnimateFirstDisplayListener animateFirstDisplayList = new Operations.AnimateFirstDisplayListener(); 	
			SimpleImageLoadingListener simpleLoadingListener = new SimpleImageLoadingListener();
			DisplayImageOptions options;
			
			public TouchImageAdapter(String[] images){
				this.images = images;

				// Pages are cached in memory and on disk, so swiping back to a page already seen
				// does not download it again.
				options = new DisplayImageOptions.Builder()
					.cacheOnDisk(true)
					.cacheInMemory(true)
					.build();
			}
			
			@Override
			public int getCount() {
				return images.length;
			}

			@Override
			public View instantiateItem(ViewGroup container, int position) {
				
				// A new zoomable view is made for each page; destroyItem removes it when the pager
				// drops the page.
				ImageView img = new TouchImageView(container.getContext());
				ImageLoader.getInstance().displayImage(images[position], img, options, animateFirstDisplayList);
				container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return img;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key object, so an identity
				// check is enough.
				return view == object;
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			if (label != null) {
				// Positions start at 0, so the third page of five shows "3 z 5".
				label.setText(Integer.toString(position+1)+" z "+Integer.toString(images.length));
			}
		}

		@Override
		public void onDetach() {
			super.onDetach(); 
			// clear image memory cache
			ImageLoader.getInstance().clearMemoryCache();
		}
}
