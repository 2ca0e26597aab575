/*
 * Shows a mixed list of Item objects as section headers and Obiekt rows, choosing the branch by
 * isSection. Each branch inflates its layout once and keeps its child views in a holder set as the
 * view's tag. Obiekt rows show a title, a distance with one decimal and a km suffix, and a
 * thumbnail. The thumbnail is decoded on the calling thread from the app's temp folder, or else
 * from a bundled drawable chosen by getMainOId. The static decode helpers read the static context,
 * so a constructor must run before they are called.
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

public class AdapterUserEntry extends ArrayAdapter<Item>
{
	private ArrayList<Item> items;
	private int TYPE_SECTION = 0;
	private int TYPE_OBIEKT = 1;
	private int header = R.layout.view_row_attraction_section;
	private int row = R.layout.view_row_attraction_object;
	private LayoutInflater vi;

	/**
	 * Holds the application context, not the caller's, so the static field keeps no Activity; each
	 * new adapter replaces it.
	 */
	static Context context;

	public AdapterUserEntry(Context context, ArrayList<Item> items)
	{
		super(context, 0, items);
		this.items = items;
		AdapterUserEntry.context = context.getApplicationContext();
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public AdapterUserEntry(Context context, ArrayList<Item> items, int header, int row)
	{
		// Delegates first so that items, context and inflater are set, then swaps the layouts. The
		// holders still look up R.id.section, row_tytul, row_odleglosc and row_ikona_mala, so a
		// custom layout must contain those ids.
		this(context, items);
		this.header = header;
		this.row = row;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		Item item = items.get(position);
		return (item.isSection()) ? TYPE_SECTION : TYPE_OBIEKT;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		Item item = items.get(position);
		// These casts need every Item whose isSection is true to be a SectionItem and every other
		// Item to be an Obiekt; otherwise a ClassCastException is thrown.
		return getItemViewType(position) == TYPE_SECTION ? getSectionView(position, convertView, parent, (SectionItem)item) : getObiektView(position, convertView, parent, (Obiekt)item);
	}

	public View getSectionView(int position, View convertView, ViewGroup parent, SectionItem item)
	{
		SectionViewHolder holder = null;
		if(convertView == null)
		{
			holder = new SectionViewHolder();

			convertView = vi.inflate(header, null);
			convertView.setOnClickListener(null);
			convertView.setOnLongClickListener(null);
			convertView.setLongClickable(false);

			holder.sekcja = (TextView)convertView.findViewById(R.id.section);
			convertView.setTag(holder);
		}
		else
		{
			holder = (SectionViewHolder)convertView.getTag();
		}

		holder.sekcja.setText(item.getTitle());

		return convertView;
	}

	public View getObiektView(final int position, View convertView, ViewGroup parent, Obiekt item)
	{
		ItemViewHolder holder = null;
		if(convertView == null)
		{
			holder = new ItemViewHolder();

			convertView = vi.inflate(row, null);

			holder.title = (TextView)convertView.findViewById(R.id.row_tytul);
			holder.odleglosc = (TextView)convertView.findViewById(R.id.row_odleglosc);
			holder.obrazek = (ImageView)convertView.findViewById(R.id.row_ikona_mala);
			// The background is set only at inflation; recycled rows keep it and change only their
			// bitmap.
			holder.obrazek.setBackgroundResource(R.drawable.gradient_image);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ItemViewHolder)convertView.getTag();
		}

		holder.title.setText(item.getTitle());
		// Formatting uses the default locale, so 3.14159 becomes "3.1km", or "3,1km" where the
		// comma is the decimal separator.
		holder.odleglosc.setText(String.format("%.1f", item.getLenght()) + "km");

		// The file is decoded again each time the row is bound. BitmapFactory returns null when
		// the file is missing or unreadable, and a null result selects the fallback drawable.
		final Bitmap temp = decodeSampledBitmapFromResource(item.getImagePath(), 100, 100);

		if(temp != null)
		{
			holder.obrazek.setImageBitmap(temp);
		}
		else
		{
			// A getMainOId outside 1 to 6 gives null, which clears the image.
			holder.obrazek.setImageBitmap(decodeSampledBitmapFromResourceBrakObrazka(100, 100, item.getMainOId()));
		}
		return convertView;
	}

	public static class SectionViewHolder
	{
		public TextView sekcja;
	}

	public static class ItemViewHolder
	{
		public ImageView obrazek;
		public TextView title;
		public TextView odleglosc;
	}

	/**
	 * Picks one of six drawables by typ and decodes it scaled toward reqWidth by reqHeight. The
	 * first switch only reads the drawable's size into options, Operations.calculateInSampleSize
	 * turns that size into the sample size, and the second switch decodes the same drawable with
	 * it. Both switches must list the same cases; any other typ returns null.
	 */
	public static Bitmap decodeSampledBitmapFromResourceBrakObrazka(int reqWidth, int reqHeight, int typ)
	{

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		switch (typ)
		{
			case 1:
				BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_nocleg, options);
				break;
			case 2:
				BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_gastro, options);
				break;
			case 3:
				BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_handel, options);
				break;
			case 4:
				BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_woda, options);
				break;
			case 5:
				BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_lad, options);
				break;
			case 6:
				BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_ciekawe, options);
				break;
		}

		// Calculate inSampleSize
		options.inSampleSize = Operations.calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		Bitmap bitmap = null;
		switch (typ)
		{
			case 1:
				bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_nocleg, options);

				break;
			case 2:
				bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_gastro, options);
				break;
			case 3:
				bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_handel, options);
				break;
			case 4:
				bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_woda, options);
				break;
			case 5:
				bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_lad, options);
				break;
			case 6:
				bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_ciekawe, options);
				break;
		}
		return bitmap;
	}
	/**
	 * Runs the same two passes on a file in this package's temp folder. It returns null when
	 * BitmapFactory cannot read the file and fails if no adapter has set context yet.
	 */
	public static Bitmap decodeSampledBitmapFromResource(String filename, int reqWidth, int reqHeight)
	{

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile("data/data/" + context.getPackageName() + "/temp/" + filename, options);

		// Calculate inSampleSize
		options.inSampleSize = Operations.calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile("data/data/" + context.getPackageName() + "/temp/" + filename, options);
	}

}
