/*
 * Shows events split by section headers, each entry being a string array whose first element "0"
 * marks a header. Header rows show element 1; event rows show time, title and description from
 * elements 1 to 3, and element 4 records whether the description is expanded. Tapping an event's
 * toggle area flips that flag in the shared list and changes the description's line limit at once,
 * so the state survives scrolling and view recycling.
 */
package pl.wm.coreguide.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import pl.wm.coreguide.R;

public class AdapterListEvents extends BaseAdapter {
	
	private final int TYPE_SECTION = 0;
	private final int TYPE_OBIEKT = 1;
	
	/**
	 * Header arrays need at least two elements and event arrays at least five; the adapter writes
	 * into index 4 of event arrays.
	 */
	List<String[]> events;
	LayoutInflater vi;
	
	public AdapterListEvents(List<String[]> events,Context context){
		this.events = events;
		vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	

	@Override
	public int getCount() {
		return events.size();
	}

	@Override
	public Object getItem(int position) {
		return events.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

@Override
	public int getViewTypeCount() {
		// ustawia liczbe typow widoku
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		//zaleznosc miedzy wartoscia a typem
		return events.get(position)[0].equalsIgnoreCase("0")?TYPE_SECTION:TYPE_OBIEKT;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		//pobranie całej
		String[] item = events.get(position);
		
		return getItemViewType(position)==TYPE_SECTION?
				getSectionView(position,convertView,parent,item):
					getObiektView(position,convertView,parent,item);
		
	}
	
	public static class SectionViewHolder {
		public TextView title;
	}
	
	public static class ItemViewHolder {
		public LinearLayout zwin;
		public TextView title;
		public TextView time;
		public TextView description;
	}
	
	public View getSectionView(int position, View convertView, ViewGroup parent, String[] item) {

		SectionViewHolder holder;
		
		if(convertView == null){
			holder = new SectionViewHolder();
			convertView = vi.inflate(R.layout.view_row_events_section, null);
			// A null click listener still marks the header clickable, so taps stop there instead
			// of becoming list item clicks; long clicks are turned off again below.
			convertView.setOnClickListener(null);
			convertView.setOnLongClickListener(null);
			convertView.setLongClickable(false);

			holder.title = (TextView)convertView.findViewById(R.id.title);
			
			convertView.setTag(holder);
			
		}else{
			holder = (SectionViewHolder)convertView.getTag();
		}
		
		holder.title.setText(item[1]);
		return convertView;
	}

	public View getObiektView(int position, View convertView, ViewGroup parent, String[] item) {

		ItemViewHolder holder;
		
		if(convertView == null){
			holder = new ItemViewHolder();
			convertView = vi.inflate(R.layout.view_row_events_object, null);
			
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			holder.description = (TextView)convertView.findViewById(R.id.description);
			holder.zwin = (LinearLayout)convertView.findViewById(R.id.zwin);
			
			convertView.setTag(holder);
			
		}else{
			holder = (ItemViewHolder)convertView.getTag();
		}
		
		holder.time.setText(item[1]);
		holder.title.setText(item[2]);
		holder.description.setText(item[3]);

		// "0" collapses the description to three lines; any other value shows the full text.
		if(item[4].equalsIgnoreCase("0")){
			
			holder.description.setMaxLines(3);
		}else{
			holder.description.setMaxLines(Integer.MAX_VALUE);
		}
		
		// Copied to a final local so the anonymous listener can reach it; the listener is replaced
		// on each bind, so a recycled view toggles the array of its current position.
		final ItemViewHolder holder1 = holder;
		
		// przelacza rozwiniecie opisu i zapisuje stan w item[4]
		holder.zwin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the flag from the list, not from a copy, so repeated taps alternate: "0"
				// shows the full text and stores "1", the next tap shows three lines and stores
				// "0".
				if(events.get(position)[4].equalsIgnoreCase("0")){
					holder1.description.setMaxLines(Integer.MAX_VALUE);
					events.get(position)[4] = "1";
				}else{ 
					holder1.description.setMaxLines(3);
					events.get(position)[4] = "0";
				}
				
			}
		});
		
		return convertView;
	}
}
