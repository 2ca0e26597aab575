/*
 * Lists calendar events from the read-only database and opens a detail activity or adds an event
 * to the device calendar. onCreate loads every row as a String[] and wraps the rows in
 * PunktyListAdapter. The adapter picks a one-day or multi-day row layout from column 0 of each
 * row. Column 2 holds the title, 3 the date, 4 the type, 5 the id passed on click and 6 the
 * thumbnail file suffix. use_thumb must be set before onCreate, because it decides both the query
 * and whether rows load thumbnails.
 */
package pl.wm.coreguide.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;

import pl.wm.coreguide.R;
import pl.wm.coreguide.database.DatabaseControlReadOnly;

public class FragmentCalendar extends ListFragment {

	ArrayList<String[]> events;
	ArrayAdapter<String[]> adapter;
	View info;
	/**
	 * Layout resource for a custom list view; -1 means the default ListFragment view is used.
	 */
	private int listView = -1;
	boolean use_thumb = false;
	private Class<?> classToStartOnCLick;
	/**
	 * Optional row layouts for one-day and multi-day events; they are used only when both are
	 * non-null, otherwise the adapter keeps its built-in layouts.
	 */
	private Integer promo, standard;

	public FragmentCalendar() {

	}

	public FragmentCalendar(Class<?> classToStartOnCLick, int listView) {
		this.classToStartOnCLick = classToStartOnCLick;
		this.listView = listView;
	}

	public FragmentCalendar(Class<?> classToStartOnCLick, int listView,
			Integer promo, Integer standard) {
		this(classToStartOnCLick, listView);
		this.promo = promo;
		this.standard = standard;
	}

	public void setUseThumb(boolean value) {
		use_thumb = value;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get events from database
		DatabaseControlReadOnly db = new DatabaseControlReadOnly(getActivity());
		events = db.getAllEvents(use_thumb);
		// Both custom layouts are needed; if only one is given, the adapter uses its own defaults
		// for both.
		if (promo != null && standard != null)
			adapter = new PunktyListAdapter(getActivity(), events, promo,
					standard);
		else
			adapter = new PunktyListAdapter(getActivity(), events);
		setListAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		if (listView != -1) // if user want use custom xml file
		{
			view = inflater.inflate(listView, container, false);

			// Loading data info
			info = view.findViewById(R.id.info_download);
			// events comes from onCreate, which runs before onCreateView, so it is already loaded
			// here; an empty list shows the "no events" message when the layout has that view.
			if (info != null && events.size() == 0) {
				TextView infoText = (TextView) info;
				infoText.setVisibility(View.VISIBLE);
				infoText.setText(R.string.lack_of_events);
			}

		} else {
			view = super.onCreateView(inflater, container, savedInstanceState);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (classToStartOnCLick != null) {
			Intent intent = new Intent(getActivity(), classToStartOnCLick);
			// Column 5 of the clicked row is sent as the "id" extra to the activity given in the
			// constructor; when no class was given, clicks do nothing.
			intent.putExtra("id", events.get(position)[5]);
			startActivity(intent);
		}
	}

	/**
	 * Add event to user calendar
	 */
	public void addEventToCalendar(String title, Calendar cal, int from,
			int to, String description, String place) {
		// cal is changed in place. Example: cal at 00:00, from=10, to=12 gives a begin time of
		// 10:00. The second add of to-from (2 hours) then moves it to an end time of 12:00.
		cal.add(Calendar.HOUR, from);

		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra("beginTime", cal.getTimeInMillis());
		intent.putExtra("allDay", false);
		intent.putExtra("description", description);
		intent.putExtra("eventLocation", place);

		cal.add(Calendar.HOUR, to - from);
		intent.putExtra("endTime", cal.getTimeInMillis());
		intent.putExtra("title", title);
		startActivity(intent);
	}

	private class PunktyListAdapter extends ArrayAdapter<String[]> {
		private ArrayList<String[]> events;
		/**
		 * View type ids; they must stay inside 0..getViewTypeCount()-1.
		 */
		private int TYPE_OBIEKT_ONE = 0, TYPE_OBIEKT_TWO = 1;
		private int promo = R.layout.view_row_calendar_oneday;
		private int standard = R.layout.view_row_calendar_twodays;
		DisplayImageOptions options;

		public PunktyListAdapter(Context context, ArrayList<String[]> items) {
			super(context, 0, items);
			events = items;
			options = new DisplayImageOptions.Builder()
					.resetViewBeforeLoading(true).build();
		}

		public PunktyListAdapter(Context context, ArrayList<String[]> items,
				int promo, int standard) {
			this(context, items);
			this.promo = promo;
			this.standard = standard;
		}

		@Override
		public int getViewTypeCount() {
			// Two types make the ListView reuse a convertView only for a row of the same type, so
			// the holder cast in each getView branch matches the layout.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {

			// A row whose column 0 is "0" uses the one-day layout; any other value uses the
			// multi-day layout.
			return (events.get(position)[0].equalsIgnoreCase("0") ? TYPE_OBIEKT_ONE
					: TYPE_OBIEKT_TWO);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			String[] item = events.get(position);

			return (getItemViewType(position) == TYPE_OBIEKT_ONE ? getViewOneDay(
					position, convertView, parent, item)
					: getViewTwoDays(position, convertView, parent, item));
		}

		/**
		 * Creating view for one day event
		 */
		public View getViewOneDay(int position, View convertView,
				ViewGroup parent, String[] item) {
			View v = convertView;
			ViewHolderPromo holder;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(promo, null);
				holder = new ViewHolderPromo();
				holder.title = (TextView) v.findViewById(pl.wm.coreguide.R.id.title);
				holder.type = (TextView) v.findViewById(pl.wm.coreguide.R.id.type);
				holder.date = (TextView) v.findViewById(pl.wm.coreguide.R.id.date);

				// The image view is looked up only when thumbnails are on; otherwise holder.image
				// stays null and is never used below.
				if (use_thumb)
					holder.image = (ImageView) v.findViewById(pl.wm.coreguide.R.id.image);

				v.setTag(holder);
			} else {
				holder = (ViewHolderPromo) v.getTag();
			}

			holder.title.setText(item[2]);
			holder.type.setText(item[4]);
			holder.date.setText(item[3]);

			// resetViewBeforeLoading clears a recycled ImageView first, so a reused row does not
			// briefly show the previous row's thumbnail.
			if (use_thumb)
				ImageLoader.getInstance().displayImage(
						"file://data/data/" + getActivity().getPackageName()
								+ "/temp/events_thumb_" + item[6], holder.image,
						options);

			return v;
		}

		/**
		 * Creating view for events with duration more than one day.
		 */
		public View getViewTwoDays(int position, View convertView,
				ViewGroup parent, String[] item) {
			View v = convertView;
			ViewHolder holder;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(standard, null);
				holder = new ViewHolder();
				holder.title = (TextView) v.findViewById(pl.wm.coreguide.R.id.title);
				holder.type = (TextView) v.findViewById(pl.wm.coreguide.R.id.type);
				holder.date = (TextView) v.findViewById(pl.wm.coreguide.R.id.date);

				if (use_thumb)
					holder.image = (ImageView) v.findViewById(pl.wm.coreguide.R.id.image);

				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			holder.title.setText(item[2]);
			holder.type.setText(item[4]);
			holder.date.setText(item[3]);

			if (use_thumb)
				ImageLoader.getInstance().displayImage(
						"file://data/data/" + getActivity().getPackageName()
								+ "/temp/events_thumb_" + item[6], holder.image,
						options);

			return v;
		}

	}

	static class ViewHolderPromo {
		ImageView image;
		TextView title;
		TextView type;
		TextView date;
	}

	static class ViewHolder {
		TextView title;
		TextView type;
		TextView date;
		ImageView image;
	}
}
