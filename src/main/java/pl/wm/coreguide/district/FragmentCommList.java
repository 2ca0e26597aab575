/*
 * Lists city rows in a ListFragment and, on a tap, starts a chosen activity with the tapped row.
 * Each row is a String array read as code, title and subtitle, and the code also names the row
 * icon comm_<code>. Constructor arguments set the rows, the target class, the layouts and the
 * community flag. onSaveInstanceState writes all of them so that onCreate can restore them when
 * the system recreates the fragment through the empty constructor.
 */
package pl.wm.coreguide.district;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import pl.wm.coreguide.R;
import pl.wm.coreguide.other.Operations;

public class FragmentCommList extends ListFragment {

	String[][] cities;
	Class<?> classToRunOnClick;
	
	/**
	 * A background of -1 means the list layout keeps its own background; default_row and
	 * default_lista are the layout resources for one row and for the whole list.
	 */
	private int background = -1, default_row = R.layout.view_row_city, default_lista = R.layout.lista;
	
	private boolean first_is_community = false;
	
	
	public FragmentCommList(){
		
	}

	public FragmentCommList(String[][] cities){
		this.cities = cities;
	}
	
	public FragmentCommList(String[][] cities, Class<?> classToRunOnClick){
		this(cities);
		this.classToRunOnClick = classToRunOnClick;		 
	}
	
	public FragmentCommList(String[][] cities, Class<?> classToRunOnClick, int background, int default_row, int default_lista){
		this(cities, classToRunOnClick);
		this.background = background;
		this.default_row = default_row;
		this.default_lista = default_lista;
	}
	
	public FragmentCommList(String[][] cities, Class<?> classToRunOnClick, int background, int default_row, int default_lista, boolean first_is_community){
		this(cities, classToRunOnClick, background, default_row, default_lista);
		this.first_is_community = first_is_community;
	}	
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated through the empty constructor: the caller's values come back from saved state.
		if(savedInstanceState != null){
			cities = (String[][]) savedInstanceState.getSerializable("cities");
			classToRunOnClick = (Class<?>) savedInstanceState.getSerializable("classToRunOnClick");
			int[] layouts = savedInstanceState.getIntArray("layouts");
			background = layouts[0]; default_row = layouts[1]; default_lista = layouts[2];
			first_is_community = savedInstanceState.getBoolean("first_is_community");
		}
		// Without rows, either from a constructor or from saved state, no adapter is set and the
		// list stays empty.
		if(cities != null){
			setListAdapter(new CommAdapter(getActivity(), cities));
			
		}
	}		
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("cities", cities);
		outState.putSerializable("classToRunOnClick", classToRunOnClick);
		// The three layout ints travel as one array in the order background, row, list, and
		// onCreate unpacks them by the same indexes.
		outState.putIntArray("layouts", new int[] { background, default_row, default_lista });
		outState.putBoolean("first_is_community", first_is_community);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(default_lista, container, false);
		
		// A custom background requires a view with the id background in the chosen list layout.
		if(background != -1)
			v.findViewById(R.id.background).setBackgroundResource(background);
		
		return v;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// With no target class, a tap does nothing beyond the superclass call.
		if(classToRunOnClick != null){
			Intent intent = new Intent(getActivity(), classToRunOnClick);
			intent.putExtra("city", (String[]) l.getItemAtPosition(position));
			// community is true only when first_is_community is set and the tapped row's code is
			// "0". For example, the row {"0", title, subtitle} in such a list sends true, and
			// every other row sends false.
			intent.putExtra("community", (first_is_community && ((String[]) l.getItemAtPosition(position))[0].equalsIgnoreCase("0")));
			startActivity(intent);
		}
	}

	
	//////////////////////////////////
	///////// ADAPTER  ///////////////
	//////////////////////////////////
	
	 private class CommAdapter extends BaseAdapter {

		 private String[][] comm;
		 private LayoutInflater vi;
		 private Context context;
		 
		 public CommAdapter (Context context, String[][] comm) {
			 this.comm = comm;
			 // Rows are inflated with the inflater taken from the hosting activity, while icons
			 // are resolved with the context passed in.
			 vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 this.context = context;
		 }
		 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			String city[] = comm[position];
				
			// Rows are recycled: a row view is inflated and its child views are cached in a
			// ViewHolder tag only once, and later reuses take the holder back from the tag.
			if (v == null) {
				v = vi.inflate(default_row, null);
		                
				holder = new ViewHolder();
				holder.icon = (ImageView) v.findViewById(R.id.icon);
				holder.title = (TextView) v.findViewById(R.id.title);
				holder.subtitle = (TextView) v.findViewById(R.id.subtitle);
		                
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			holder.title.setText(city[1]);
			holder.subtitle.setText(city[2]);				
			// The icon follows the same comm_<code> drawable naming as the community info screen.
			holder.icon.setImageResource(Operations.getImageFromResourceByName(context, "comm_"+city[0]));
			return v;
		}
		
		@Override
		public int getCount() {
			return comm.length;
		}

		@Override
		public Object getItem(int position) {
			return comm[position];
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, which matches the position-indexed getItem.
			return position;
		}            
	 }
	 
	 static class ViewHolder {
	    ImageView icon;
	    TextView title;
	    TextView subtitle;
	 }
}
