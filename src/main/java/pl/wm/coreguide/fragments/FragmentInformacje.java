/*
 * Shows a list of information entries from the read-only database. Each row is either a section
 * header or an object with a title, a description, tappable phone numbers and an optional
 * community text. onCreate restores the constructor's settings from saved state when there is any
 * and loads the rows. onCreateView inflates the configurable list layout, and onActivityCreated
 * binds the loaded rows to the inner adapter. onSaveInstanceState writes out the layout ids, link
 * colour and community flag so that a recreated fragment keeps them.
 */
package pl.wm.coreguide.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pl.wm.coreguide.R;
import pl.wm.coreguide.database.DatabaseControlReadOnly;

public class FragmentInformacje extends ListFragment {

	/**
	 * Rows from the database. A first field equal to "0" marks a section header, and any other
	 * value marks an object row. The list is null until onCreate loads it.
	 */
	ArrayList<String[]> items;

	/**
	 * These fields hold the layout resources for headers, object rows and the whole list, plus the
	 * CSS colour put into each phone link. The defaults apply unless the five-argument constructor
	 * or saved state replaces them.
	 */
	int header_view_default = R.layout.view_row_info_section;
	int row_view_default = R.layout.view_row_info_object;
	int list_default = R.layout.list_dark;
	String number_color = "#000000";
	
	/**
	 * This flag is passed to the database query, and when it is true object rows also show their
	 * fifth field.
	 */
	boolean isCommunityV;
	
	
	public FragmentInformacje()
	{
		// Android recreates fragments through this no-argument constructor; onCreate then takes
		// the caller's values back from the saved state.
		this.isCommunityV = false;
	}
	
	/**
	 * Values set here survive a recreation only because onSaveInstanceState stores them and
	 * onCreate reads them back.
	 */
	public FragmentInformacje(boolean isCommunityV)
	{
		this.isCommunityV = isCommunityV;
	}
	
	/**
	 * The row layout must contain views with ids title, numer, description and gmina, and the
	 * header layout views with ids icon and title, because the adapter looks them up by these ids.
	 */
	public FragmentInformacje(boolean isCommunityV, int row_view,
			int custom_list, String numberColor, int header_view_default) 
	{
		this(isCommunityV);
		this.row_view_default = row_view;
		this.list_default = custom_list;
		this.number_color = numberColor;
		this.header_view_default = header_view_default;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Saved values override whatever the constructor set. The "layouts" array must keep the
		// order written in onSaveInstanceState: row, list, header.
		if (savedInstanceState != null)
		{
			this.isCommunityV = savedInstanceState.getBoolean("isCommunityV");
			int[] layouts = savedInstanceState.getIntArray("layouts");
			this.row_view_default = layouts[0];
			this.list_default = layouts[1];
			this.header_view_default = layouts[2];
			this.number_color = savedInstanceState.getString("number_color");
		}

		DatabaseControlReadOnly db = new DatabaseControlReadOnly(getActivity());
		// The rows are read synchronously on every creation, including after a recreation.
		this.items = db.getInfo(this.isCommunityV);
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean("isCommunityV", this.isCommunityV);
		outState.putIntArray("layouts", new int[] { this.row_view_default, this.list_default, this.header_view_default });
		outState.putString("number_color", this.number_color);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(this.list_default, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		InformacjeAdapter adapter = new InformacjeAdapter(getActivity(), items);
		setListAdapter(adapter);
	}

	public class InformacjeAdapter extends ArrayAdapter<String[]>
	{

		private int TYPE_SECTION = 0;
		private int TYPE_OBIEKT = 1;

			private ArrayList<String[]> items;

		private LayoutInflater vi;

		public InformacjeAdapter(Context context,
				ArrayList<String[]> items)
		{
			super(context, 0, items);
			this.items = items;

			vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		} 
		
		@Override
	    public int getCount() {
	        return items.size();
	    }

	    @Override
	    public int getViewTypeCount() {
	        // Two view types let the ListView recycle headers and object rows separately. So a
	        // convertView passed to getSectionView or getObjectView always carries the matching
	        // holder in its tag.
	        return 2;
	    }

	    @Override
	    public int getItemViewType(int position) {
	    	// For example, a row starting with "0" becomes a section header, while one starting
	    	// with "1" or "7" becomes an object row.
	    	return (items.get(position)[0].equalsIgnoreCase("0")) ? TYPE_SECTION : TYPE_OBIEKT;
	    }
	    
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			String[] item = items.get(position);

			if (getItemViewType(position) == TYPE_SECTION) {
				return getSectionView(position, convertView, parent, item);
			}
			else {
				return getObjectView(position, convertView, parent, item);
			}
		}
		
		public View getSectionView(int position, View convertView,
				ViewGroup parent, String[] item)
		{
			View row = convertView;
			final SectionViewHolder viewHolder;
			
			if (row == null)
			{
				viewHolder = new SectionViewHolder();

				row = vi.inflate(header_view_default, null);
				// Setting a listener, even a null one, marks the header clickable, so it absorbs
				// taps itself. The long-click flag that setOnLongClickListener turns on is
				// switched back off on the next line.
				row.setOnClickListener(null);
				row.setOnLongClickListener(null);
				row.setLongClickable(false);
				
				viewHolder.picture = (TextView) row.findViewById(R.id.icon);
				viewHolder.section = (TextView) row.findViewById(R.id.title);

				row.setTag(viewHolder);

			}
			else {
				viewHolder = (SectionViewHolder) row.getTag();
			}

			// The icon slot is a TextView, so item[1] is shown as text.
			viewHolder.picture.setText(item[1]);
			viewHolder.section.setText(item[2]);
			

			return row;
		}

		public View getObjectView(int position, View convertView,
				ViewGroup parent, String[] item)
		{
			View row = convertView;
			final ItemViewHolder viewHolder;
			
			if (row == null)
			{
				viewHolder = new ItemViewHolder();

				row = vi.inflate(row_view_default, null);

				viewHolder.title = (TextView) row.findViewById(R.id.title);
				viewHolder.number = (TextView) row.findViewById(R.id.numer);
				// LinkMovementMethod is what makes the tel: links in this view respond to taps.
				viewHolder.number.setMovementMethod(LinkMovementMethod
						.getInstance());
				viewHolder.description = (TextView) row.findViewById(R.id.description);
				viewHolder.community = (TextView) row.findViewById(R.id.gmina);

				row.setTag(viewHolder);

			}
			else {

				viewHolder = (ItemViewHolder) row.getTag();

			}

			viewHolder.title.setText(item[1]);
			viewHolder.description.setText(item[3]);

			// For example, "112; 997" splits into "112" and " 997" and becomes two links joined by
			// " lub ". Only the href gets the trimmed number; the visible text keeps the space.
			String[] numbers = item[2].split(";");
			String phone = "";

			for (String number : numbers)
			{
				if (phone.length() > 0) {
					phone += " lub ";
				}

				phone = phone + "<b><a href=\"tel:" + number.trim()
						+ "\" style=\"color: " + number_color + "\">" + number + "</a></b>"; // kolor linku
			}
			
			// The fifth field is shown only in community mode and only when it exists. Otherwise
			// the text is cleared so that a recycled row does not keep an earlier value.
			if(isCommunityV && item.length > 4 && item[4] != null)
			{
				viewHolder.community.setText(item[4]);
			}
			else
			{
				viewHolder.community.setText("");
			}
			
			viewHolder.number.setText(Html.fromHtml(phone));

			return row;
		}

	}	
	
	public static class SectionViewHolder
	{
		public TextView picture;
		public TextView section;
	}

	public static class ItemViewHolder
	{
		public TextView title;
		public TextView number;
		public TextView description;
		public TextView community;
	}
	

}
