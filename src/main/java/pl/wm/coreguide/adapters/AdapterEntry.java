/*
 * Lists points of interest grouped under section headers, taking a list of Item objects where each
 * one reports whether it is a section. Section items are bound to a header layout with a picture
 * and a title; all others are cast to Obiekt and shown with title, distance and a thumbnail
 * decoded from storage at each bind. A placeholder thumbnail is decoded once in the constructor
 * from one of six built-in drawables, chosen by the numeric category string passed as nazwa, and
 * is shown whenever a row's own image cannot be decoded. The header and row layouts can be swapped
 * through the second constructor.
 */
package pl.wm.coreguide.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pl.wm.coreguide.R;
import pl.wm.coreguide.main.Item;
import pl.wm.coreguide.main.Obiekt;
import pl.wm.coreguide.main.SectionItem;
import pl.wm.coreguide.other.Operations;
import pl.wm.coreguide.utilities.CGResourceUtils;

public class AdapterEntry extends ArrayAdapter<Item> {

	private int TYPE_SECTION = 0;
	private int TYPE_OBIEKT = 1;
	
	private int header = R.layout.view_row_attraction_section;
	private int row = R.layout.view_row_attraction_object;
	/**
	 * These fields are static, so the newest adapter overwrites them for every instance. The
	 * placeholder decode reads them, so they must be assigned before it runs. context is the
	 * application's, so no activity is kept after it ends.
	 */
	static Context context;
	private static String name;
	private ArrayList<Item> items;
	
	Bitmap defa;

	private LayoutInflater vi;

	public AdapterEntry(Context context, ArrayList<Item> items, String nazwa) {
		// Passes 0 as the layout id because getView is overridden and inflates its own layouts.
		super(context, 0, items);
		// getCount, getItemViewType and getView index this list directly.
		this.items = items;
		AdapterEntry.context = context.getApplicationContext();
		name = nazwa;
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Decoded with a sample size aimed at 100 by 100 pixels; nazwa must parse as an integer,
		// and a number outside 1 to 6 leaves defa null.
		defa = AdapterEntry.decodeSampledBitmapFromResourceBrakObrazka(
				nazwa, 100, 100);
	}

	public AdapterEntry(Context context, ArrayList<Item> items, String nazwa,
			int header, int row) {
		this(context, items, nazwa);
		this.header = header;
		this.row = row;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public int getViewTypeCount() {
		// ustawia liczbe typow widoku
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		Item item = items.get(position);
		// Section rows get type 0 and all others type 1, which keeps the two holder classes in
		// separate recycling pools.
		return item.isSection()?TYPE_SECTION:TYPE_OBIEKT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = items.get(position);
		// The casts rely on every item whose isSection() is true being a SectionItem and every
		// other item being an Obiekt; any other pairing throws ClassCastException.
		return getItemViewType(position)==TYPE_SECTION?
				getSectionView(position,convertView,parent,(SectionItem)item):
					getObiektView(position,convertView,parent,(Obiekt)item);
				
	}

	public static class SectionViewHolder {
		public TextView section;
		public ImageView picture;
	}

	public static class ItemViewHolder {
		public TextView title;
		public TextView distance;
		public ImageView picture;
	}

	public View getSectionView(int position, View convertView, ViewGroup parent,
			SectionItem item) {
		SectionViewHolder holder;
		if (convertView == null) {
			holder = new SectionViewHolder();
			convertView = vi.inflate(header, null);
			// Setting even a null click listener marks the header clickable, so taps stop at the
			// header instead of becoming list item clicks; the long-click setter also enables long
			// clicks, which the next line turns back off.
			convertView.setOnClickListener(null);
			convertView.setOnLongClickListener(null);
			convertView.setLongClickable(false);
			holder.picture = (ImageView)convertView.findViewById(R.id.obrazek);
			holder.section = (TextView) convertView.findViewById(R.id.section);
			convertView.setTag(holder);
			
		} else holder = (SectionViewHolder) convertView.getTag();
				
		// Picture and title are rebound on every call, since a recycled header may have shown
		// another section.
		holder.picture.setImageResource(item.getShagow());
		holder.section.setText(item.getTitle());	
		return convertView;
	}
	
	public View getObiektView(int position, View convertView,
			ViewGroup parent, Obiekt item) {

		ItemViewHolder holder;
		
		if (convertView == null) {
			holder = new ItemViewHolder();
			convertView = vi.inflate(row,
					null);
			holder.title = (TextView) convertView.findViewById(R.id.row_tytul);
			holder.distance = (TextView) convertView
					.findViewById(R.id.row_odleglosc);
			holder.picture = (ImageView) convertView
					.findViewById(R.id.row_ikona_mala);
			convertView.setTag(holder);
		} else holder = (ItemViewHolder) convertView.getTag();

		
		holder.title.setText(item.getTitle());
		
		// String.format uses the device's default locale, so 12.34 shows as "12.3 km", or "12,3
		// km" under a comma-decimal locale.
		holder.distance.setText(String.format("%.1f",item.getLenght())+" km");

		// Decoded synchronously on every bind, recycled views included; a null result means the
		// file could not be read or decoded, and the placeholder is shown instead.
		Bitmap temp = CGResourceUtils.decodeSampledBitmapFromResource(context, item.getImagePath(), 100, 100);
		if (temp != null) {
			holder.picture.setImageBitmap(temp);
		} else holder.picture.setImageBitmap(defa);

		return convertView;
	}

	public static Bitmap decodeSampledBitmapFromResourceBrakObrazka(
			String filename, int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass reads only the dimensions into options and returns no pixels, so
		// Operations.calculateInSampleSize can compare them with reqWidth and reqHeight.
		options.inJustDecodeBounds = true;
		// The category number in the static name picks the drawable: 1 to 6 map to the six mini
		// drawables, and any other number decodes nothing.
		switch (Integer.valueOf(name)) {
		case 1:
			BitmapFactory.decodeResource(context.getResources(),
					R.drawable.mini_nocleg, options);
			break;
		case 2:
			BitmapFactory.decodeResource(context.getResources(),
					R.drawable.mini_gastro, options);
			break;
		case 3:
			BitmapFactory.decodeResource(context.getResources(),
					R.drawable.mini_handel, options);
			break;
		case 4:
			BitmapFactory.decodeResource(context.getResources(),
					R.drawable.mini_woda, options);
			break;
		case 5:
			BitmapFactory.decodeResource(context.getResources(),
					R.drawable.mini_lad, options);
			break;
		case 6:
			BitmapFactory.decodeResource(context.getResources(),
					R.drawable.mini_ciekawe, options);
			break;

		}

		// Calculate inSampleSize
		options.inSampleSize = Operations.calculateInSampleSize(
				options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		Bitmap bitmap = null;
		// Must choose the same drawable as the first switch, because the sample size was computed
		// from that drawable's dimensions.
		switch (Integer.valueOf(name)) {
		case 1:
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.mini_nocleg, options);
			break;
		case 2:
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.mini_gastro, options);
			break;
		case 3:
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.mini_handel, options);
			break;
		case 4:
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.mini_woda, options);
			break;
		case 5:
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.mini_lad, options);
			break;
		case 6:
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.mini_ciekawe, options);
			break;
		}

		// Null when name is outside 1 to 6.
		return bitmap;

	}

}
