/*
 * Supplies a navigation drawer list from rows of strings, where each row's second element, parsed
 * as an integer, picks one of five row styles. getItemViewType and getView run the same switch on
 * that value, so the recycled view handed to a style's builder always carries that style's holder
 * in its tag and the casts hold. Each builder inflates its layout and caches child views in a
 * holder only when no recycled view is given, then binds text from the row on every call. The
 * layouts for styles one to four can be replaced through the second constructor, while style zero
 * always uses its fixed layout.
 */
package pl.wm.coreguide.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import pl.wm.coreguide.R;

public class AdapterDrawer extends BaseAdapter {
	
	/**
	 * View type numbers returned by getItemViewType; they must stay within 0 to getViewTypeCount()
	 * - 1, here 0 to 4.
	 */
	private int TYPE_ZERO = 0;
	private int TYPE_ONE = 1;
	private int TYPE_TWO = 2;
	private int TYPE_THREE = 3;
	private int TYPE_FOUR = 4;
	
	private int lay_0 = R.layout.view_row_drawer_zero;
	private int lay_1 = R.layout.view_row_drawer_one;
	/**
	 * Styles two and three share style one's layout unless the second constructor supplies others.
	 */
	private int lay_2 = R.layout.view_row_drawer_one;
	private int lay_3 = R.layout.view_row_drawer_one;
	private int lay_4 = R.layout.view_row_drawer_four;
	
	/**
	 * Each row is read as {title, style, icon text}: index 0 is shown, index 1 must parse as an
	 * integer, and index 2 is read only by styles one and three.
	 */
	String[][] items;
	/**
	 * -1 means no image is set on the style-zero header.
	 */
	private int drawer_main_icon = -1;

	LayoutInflater vi;

	public AdapterDrawer(String[][] items, Context context, int drawer_main_icon) {
		this.items = items;
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.drawer_main_icon = drawer_main_icon;
	}

	public AdapterDrawer(String[][] items, Context context,
			int drawer_main_icon, int lay_1, int lay_2, int lay_3, int lay_4) {
		this(items, context, drawer_main_icon);

		this.lay_1 = lay_1;
		this.lay_2 = lay_2;
		this.lay_3 = lay_3;
		this.lay_4 = lay_4;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns only the title string, not the whole row.
		return items[position][0];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// ustawia liczbe typow widoku
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		// ustawia zaleznosc miedzy wartoscia a typem
		int type;
		// A value outside 0 to 4, for example "7", falls back to style one; a non-numeric value
		// makes Integer.valueOf throw NumberFormatException.
		switch (Integer.valueOf(items[position][1])) {
		case 0:
			type = TYPE_ZERO;
			break;
		case 1:
			type = TYPE_ONE;
			break;
		case 2:
			type = TYPE_TWO;
			break;
		case 3:
			type = TYPE_THREE;
			break;
		case 4:
			type = TYPE_FOUR;
			break;
		default:
			type = TYPE_ONE;
			break;
		}
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v;

		String[] item = items[position];
		// Must mirror getItemViewType's mapping, since ListView recycles views per type and each
		// builder casts the recycled tag to its own holder class.
		switch (Integer.valueOf(item[1])) {
		case 0:
			v = getViewZero(position, convertView, parent, item);
			break;
		case 1:
			v = getViewOne(position, convertView, parent, item);
			break;
		case 2:
			v = getViewTwo(position, convertView, parent, item);
			break;
		case 3:
			v = getViewThree(position, convertView, parent, item);
			break;
		case 4:
			v = getViewFour(position, convertView, parent, item);
			break;
		default:
			v = getViewOne(position, convertView, parent, item);
			break;
		}
		return v;

	}

	public static class ViewHolderZero {
		ImageView icon;
	}

	public static class ViewHolderOne {
		public TextView title;
		public TextView icon;
	}

	public static class ViewHolderTwo {
		public TextView title;

	}

	public static class ViewHolderFour {
		public TextView title;
	}

	public View getViewZero(int position, View convertView, ViewGroup parent,
			String[] item) {

		ViewHolderZero holder;

		if (convertView == null) {
			holder = new ViewHolderZero();
			
			convertView = vi.inflate(lay_0, null);
			
			holder.icon = (ImageView) convertView
					.findViewById(R.id.drawer_zero);
			// The image is applied once, at inflation; nothing from the row array is bound to this
			// style.
			if(drawer_main_icon!=-1)
			
				holder.icon.setImageResource(drawer_main_icon);
				
			convertView.setTag(holder);

		} else
			holder = (ViewHolderZero) convertView.getTag();


		return convertView;

	}

	public View getViewFour(int position, View convertView, ViewGroup parent,
			String[] item) {

		ViewHolderFour holder;

		if (convertView == null) {
			holder = new ViewHolderFour();
			convertView = vi.inflate(lay_4, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);

		} else holder = (ViewHolderFour) convertView.getTag();

		// Style four shows the title unchanged.
		holder.title.setText(item[0]);

		return convertView;

	}

	public View getViewThree(int position, View convertView, ViewGroup parent,
			String[] item) {

		ViewHolderOne holder;

		// Style three reuses ViewHolderOne but keeps its own view type number, so its views are
		// never recycled into style-one rows or the other way round.
		if (convertView == null) {
			holder = new ViewHolderOne();
			convertView = vi.inflate(lay_3, null);
			// Even a null click listener marks the view clickable, so taps are consumed by the row
			// instead of reaching the list's item click handler; the long-click call likewise
			// leaves the row long-clickable.
			convertView.setOnClickListener(null);
			convertView.setOnLongClickListener(null);
			convertView.setTag(holder);

			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.icon = (TextView) convertView.findViewById(R.id.icon);

		} else holder = (ViewHolderOne) convertView.getTag();

		holder.title.setText(item[0]);
		holder.icon.setText(item[2]);

		return convertView;

	}

	public View getViewOne(int position, View convertView, ViewGroup parent,
			String[] item) {

		ViewHolderOne holder;

		if (convertView == null) {
			holder = new ViewHolderOne();
			convertView = vi.inflate(lay_1, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.icon = (TextView) convertView.findViewById(R.id.icon);

			convertView.setTag(holder);

		} else holder = (ViewHolderOne) convertView.getTag();

		// Locale.US keeps case mapping independent of the device language; for example "Noclegi"
		// becomes "NOCLEGI".
		holder.title.setText(item[0].toUpperCase(Locale.US));
		holder.icon.setText(item[2]);

		return convertView;

	}

	public View getViewTwo(int position, View convertView, ViewGroup parent,
			String[] item) {

		ViewHolderTwo holder;

		if (convertView == null) {
			holder = new ViewHolderTwo();
			convertView = vi.inflate(lay_2, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);

			convertView.setTag(holder);

		} else holder = (ViewHolderTwo) convertView.getTag();

		// Style two shows the title in lower case, e.g. "Mapa" becomes "mapa".
		holder.title.setText(item[0].toLowerCase(Locale.US));

		return convertView;

	}

}
