/*
 * Shows news items in a grid, first filled from news stored in the user database. A background
 * download then replaces the grid's adapter when it reports a change. onCreate must run before
 * onCreateView, because the view uses the items and adapter that onCreate prepares. asyncData
 * holds a single AsyncDownloadData, and starting a download or destroying the fragment cancels the
 * previous one. Tapping a cell opens ActivityNewsMore with the item's title, formatted date and
 * description.
 */
package pl.wm.coreguide.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activity.ActivityNewsMore;
import pl.wm.coreguide.metadatainfo.MetadataInfo;
import pl.wm.coreguide.models.NewsModel;
import pl.wm.coreguide.other.Operations;
import pl.wm.coreguide.user.DatabaseControlUserReadOnly;

public class ArticlesGridFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	ArrayList<NewsModel> items;
	GridAdapter l_adapter;
	GridView mGV;
	/**
	 * Layout inflated for each grid cell; the one- and two-argument constructors replace it.
	 */
	int default_grid_item = R.layout.grid_item2;
	/**
	 * -1 means no background; any other value is set on the view with id background in
	 * onCreateView.
	 */
	int background = -1;

	TextView mInfoDownload;

	public ArticlesGridFragment() {
	};

	public ArticlesGridFragment(int layout_id_of_xml) {
		this();
		this.default_grid_item = layout_id_of_xml;
	}

	public ArticlesGridFragment(int layout_id_of_xml, int background) {
		this(layout_id_of_xml);
		this.background = background;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DatabaseControlUserReadOnly mDbControl = new DatabaseControlUserReadOnly(
				getActivity());
		// Items come from local storage, so the grid shows stored news at once, before any
		// download finishes.
		items = mDbControl.getAllNews();
		l_adapter = new GridAdapter(getActivity(), items);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View rootView = inflater.inflate(R.layout.grid_view, container,
				false);

		mGV = (GridView) rootView.findViewById(R.id.gridview);
		// Pauses image loading while the grid scrolls and while it flings, since both flags are
		// true.
		mGV.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		mGV.setAdapter(l_adapter); // Metoda która dodaje elementy z naszego
									// feeda do przygotowanego layoutu
		mGV.setOnItemClickListener(this);

		if (background != -1)
			rootView.findViewById(R.id.background).setBackgroundResource(
					background);

		// Dane
		mInfoDownload = (TextView) rootView.findViewById(R.id.info_download);

		// With nothing stored yet, the info text tells the user that news is being downloaded.
		if (items.size() == 0) {
			mInfoDownload.setVisibility(View.VISIBLE);
			mInfoDownload.setText(getResources().getString(
					R.string.download_news));
		}

		// A download starts on each onCreateView, so recreating the view requests news again.
		startNewsDownload();

		return rootView;
	}

	@Override
	public void onDestroy() {
		stopAsync();
		super.onDestroy();
	}

	AsyncDownloadData asyncData;

	public void stopAsync() {
		if (asyncData != null)
			asyncData.cancel(true);
	}

	private void startNewsDownload() {
		// Cancelling first keeps at most one download referenced by asyncData.
		stopAsync();

		asyncData = new AsyncDownloadData(new Operations.FragmentCallback() {
			@Override
			public void onTaskDone(ArrayList<NewsModel> rssFeed, boolean change) {
				// A null feed only shows the info text and leaves items and the grid as they were.
				if (rssFeed != null)
					showDownloadedNews(rssFeed, change); // ArrayList
																			// z
																			// obiektami
				else if (mInfoDownload != null)
					mInfoDownload.setVisibility(View.VISIBLE);

			}
		}, getActivity());

		DatabaseControlUserReadOnly mDbControl = new DatabaseControlUserReadOnly(
				getActivity());
		String last_id = mDbControl.getVersionEventNews2("News");
		String id_comm = MetadataInfo.appID(getActivity());
		// The request carries ten characters (indexes 5 to 14) of the string Operations.md5
		// returns for the app ID, the stored News version and the app ID itself, passed to execute
		// in that order.
		String md5_url = Operations.md5(id_comm).substring(5, 15);
		asyncData.execute(md5_url, last_id, id_comm);
	}

	private void showDownloadedNews(
			ArrayList<NewsModel> rssFeed, boolean change) {

		// The memory image cache is cleared for every non-null result, even when change is false.
		ImageLoader.getInstance().clearMemoryCache();
		items = rssFeed;

		GridAdapter n_adapter = null;

		// If building the adapter throws, n_adapter stays null and the grid keeps its current
		// adapter.
		try {
			n_adapter = new GridAdapter(getActivity(), items);
		} catch (Exception e) {
		}

		if (mInfoDownload != null) {
			if (rssFeed.size() > 0) {
				mInfoDownload.setVisibility(View.GONE);
			} else
				mInfoDownload.setText(getResources().getString(
						R.string.error_no_news));
		}

		// When change is false the grid keeps l_adapter, even though items now points at the new
		// list.
		if (mGV != null && n_adapter != null && change) // w przypadku gdy fragment zostal recznie zamkniety a wiadomosci chciano zsynchronizowac
														// polecenie zwroci wartosc null
			mGV.setAdapter(l_adapter = n_adapter);
	}

	/**
	 * Caches a cell's child views in its tag, so recycled cells skip the findViewById lookups.
	 */
	static class ViewHolder {
		ImageView picture;
		TextView title;
		TextView description;
		TextView date;
		TextView readMore;
	}

	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<NewsModel> items;
		private DisplayImageOptions options;

		public GridAdapter(Context context, ArrayList<NewsModel> items) {
			this.items = items;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Cells are blanked before loading and show blank_gray while loading or for an empty
			// URI, and images are cached on disk.
			options = new DisplayImageOptions.Builder()
					.resetViewBeforeLoading(true)
					.showImageOnLoading(R.drawable.blank_gray)
					.showImageForEmptyUri(R.drawable.blank_gray)
					.cacheOnDisk(true).build();

		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// convertView is null only when the grid has no cell to recycle; otherwise the holder
			// stored in its tag is reused.
			if (convertView == null) {
				// Create a new view into the list.

				holder = new ViewHolder();
				convertView = inflater.inflate(default_grid_item, null);

				holder.picture = (ImageView) convertView
						.findViewById(R.id.picture);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.description = (TextView) convertView
						.findViewById(R.id.description);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.readMore = (TextView) convertView
						.findViewById(R.id.read_more);

				convertView.setTag(holder);
			} else {
				// View already exists.
				holder = (ViewHolder) convertView.getTag();
			}
			// Bind the data efficiently with the holder.
			NewsModel item = items.get(position);

			holder.title.setText(item.title);
			holder.description.setText(item.lead);
			holder.date.setText(item.getData());

			if (item.photo_path!=null)
				ImageLoader.getInstance().displayImage(item.photo_path,
					holder.picture, options);

			// Read more shows only for descriptions over 80 characters: 81 shows it and 80 hides
			// it, and INVISIBLE keeps its space in the layout.
			if (item.description.length() > 80)
				holder.readMore.setVisibility(View.VISIBLE);
			else
				holder.readMore.setVisibility(View.INVISIBLE);

			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int location, long id) {

		// getItemAtPosition goes through the adapter's getItem, so this is the NewsModel from the
		// current adapter's list.
		NewsModel item = (NewsModel) a.getItemAtPosition(location);

		Intent intent = new Intent(getActivity(), ActivityNewsMore.class);
		intent.putExtra("title", item.title);
		intent.putExtra("date", item.getData());
		// The full description is sent under the html key.
		intent.putExtra("html", item.description);
		startActivity(intent);

	}
}
