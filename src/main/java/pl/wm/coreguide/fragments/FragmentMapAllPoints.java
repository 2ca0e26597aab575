/*
 * Draws the map objects of six categories as markers and lets the user filter them by category in
 * a checkbox dialog. setUpMap loads the objects grouped by category, builds the filter lists on
 * first use, draws markers and a route polygon, and fits the camera. The static list l_dialog_list
 * holds the checks being edited in the dialog and l_dialog_list_late holds the confirmed ones.
 * Confirming copies the edits over and redraws the map, while cancelling copies the confirmed
 * checks back. Tapping a marker's info window opens the object's description screen, using the id
 * stored for that marker.
 */
package pl.wm.coreguide.fragments;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.database.DatabaseControlReadOnly;
import pl.wm.coreguide.metadatainfo.MetadataInfo;
import pl.wm.coreguide.other.Operations;

public class FragmentMapAllPoints extends FragmentBaseMap implements GoogleMap.OnInfoWindowClickListener
{
	AlertDialog.Builder builder;
	AlertDialog alert;
	/**
	 * These lists are static, so they are shared by all instances and outlive the fragment. Each
	 * entry is {flag, title, category index}, and flag "1" means the category is shown.
	 * l_dialog_list holds the checks being edited in the dialog. l_dialog_list_late holds the checks
	 * last confirmed, which drive the map.
	 */
	private static List<String[]> l_dialog_list;
	private static List<String[]> l_dialog_list_late;
	
	ListView lista_dialog;
	AdapterForCurrent adapter;
	/**
	 * When this location is set, every category is drawn and framed regardless of the filter
	 * checks.
	 */
	private LatLng location;
	/**
	 * This list holds one map per category, indexed 0 to 5, from each marker's options to the
	 * string that onInfoWindowClick decodes.
	 */
	List<HashMap<MarkerOptions, String>> mapa;
	/**
	 * Maps each drawn marker to its value string. It is cleared whenever the markers are redrawn.
	 */
	HashMap<Marker, String> markery = new HashMap<Marker, String>();
	
	public void setLocation(LatLng location)
	{
		this.location = location;
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.map_all_points, container, false);
		return view;
	}
	
	
	@Override
	protected void setUpMap()
	{
		map.clear();
		
		DatabaseControlReadOnly db = new DatabaseControlReadOnly(getActivity());
		mapa = db.getAllMapObjectSortByCategory(this.location);
		
		map.setOnInfoWindowClickListener(this);
		
		// The filter lists are static, so they are built only once and the checks carry over to
		// later instances. They are rebuilt only when either list is missing or empty.
		if(l_dialog_list == null || l_dialog_list.size() == 0 
				|| l_dialog_list_late == null || l_dialog_list_late.size() == 0)
		{
			setupListDialog();
		}
		
		
		// The adapter edits l_dialog_list directly, so toggling a row changes the shared list.
		adapter = new AdapterForCurrent(getActivity(), R.layout.list, l_dialog_list);
		
		addDataToMap();
		
		// On first display the camera moves without animation.
		gotoMyHome(mapa, false);

	}
	
	private void addDataToMap()
	{
		addPoints(mapa);
			
		map.addPolygon(Operations.getLine(MetadataInfo.gminaRoute(getActivity())));
	}
	
	private void setupListDialog()
	{
		l_dialog_list = new ArrayList<String[]>();
		l_dialog_list_late = new ArrayList<String[]>();
		
		// mapa must hold at least six category maps. A filter entry is added only for a non-empty
		// category, and its third field keeps the category index, so the dialog positions and the
		// category indices can differ.
		if(mapa.get(0).size() > 0)
		{	
			l_dialog_list.add(new String[]{"0",getResources().getString(R.string.accommodation),"0"});
			l_dialog_list_late.add(new String[]{"0",getResources().getString(R.string.accommodation),"0"});
		}
		if(mapa.get(1).size() > 0)
		{
			l_dialog_list.add(new String[]{"0",getResources().getString(R.string.gastronomy),"1"});
			l_dialog_list_late.add(new String[]{"0",getResources().getString(R.string.gastronomy),"1"});
		}
		if(mapa.get(2).size() > 0)
		{
			l_dialog_list.add(new String[]{"0",getResources().getString(R.string.commerce_and_services),"2"});
			l_dialog_list_late.add(new String[]{"0",getResources().getString(R.string.commerce_and_services),"2"});
		}
		
		if(mapa.get(3).size() > 0)
		{
			l_dialog_list.add(new String[]{"0",getResources().getString(R.string.rest_water),"3"});
			l_dialog_list_late.add(new String[]{"0",getResources().getString(R.string.rest_water),"3"});
		}
		
		if(mapa.get(4).size() > 0)
		{
			l_dialog_list.add(new String[]{"0",getResources().getString(R.string.rest_land),"4"});
			l_dialog_list_late.add(new String[]{"0",getResources().getString(R.string.rest_land),"4"});
		}
		
		if(mapa.get(5).size() > 0)
		{
			// Only interesting places start checked; every other category starts hidden.
			l_dialog_list.add(new String[]{"1",getResources().getString(R.string.interesting_places),"5"});
			l_dialog_list_late.add(new String[]{"1",getResources().getString(R.string.interesting_places),"5"});
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The blue my-location layer is on only while the fragment is resumed.
		if(map != null)
		{
			map.setMyLocationEnabled(true);
		}
	}
	
	@Override
	public void onPause()
	{	
		super.onPause();
		if(map != null)
		{
			map.setMyLocationEnabled(false);
		}
	}
	
	public void centerToUserLocation()
	{
		if(map != null)
		{
			Location myLoc = map.getMyLocation();
			if(myLoc != null)
			{
				// With a location fix, the camera animates to the user at zoom 17; without one, a
				// toast reports the failure.
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLoc.getLatitude(), myLoc.getLongitude()), 17));
			}
			else
			{
				Toast.makeText(getActivity(), getResources().getString(R.string.error_determine_location), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void changeMapType()
	{
		if(map != null)
		{
			// Satellite switches to normal, and any other type switches to satellite.
			map.setMapType(map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE ? GoogleMap.MAP_TYPE_NORMAL : GoogleMap.MAP_TYPE_SATELLITE);
		}
	}

	public void centerMap()
	{
		if(map != null)
		{
			gotoMyHome(mapa, true);
		}
	}
	
	
	public void showFiltr()
	{

		builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(R.string.check_subcategory));
		// No item listener is given; each row toggles its own check through the click listener set
		// in AdapterForCurrent.
		builder.setAdapter(adapter, null);
		builder.setPositiveButton(getResources().getString(R.string.confirm), null);

		// przycisk client neutralne nie jest od razu zamykane, aby mozna bylo wybrac wszystkie inne i nie zamykac okna, 
		// ale daje mozliwosc wyczyszczenia zaznaczen listy		

		builder.setNeutralButton(getResources().getString(R.string.clean),
				null);

		builder.setNegativeButton(getResources().getString(R.string.cancel), null);

		alert = builder.create();

		// Button listeners are attached once the dialog is shown, because getButton returns the
		// buttons only then. Replacing their listeners also stops the dialog from closing by
		// default, so each handler decides whether to dismiss.
		alert.setOnShowListener(new DialogInterface.OnShowListener()
		{

			@Override
			public void onShow(DialogInterface dialog)
			{

				Button buttonNeutral = alert
						.getButton(DialogInterface.BUTTON_NEUTRAL);
				buttonNeutral.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Clearing unchecks every row but keeps the dialog open. The list view
						// gets a fresh adapter so the visible checkboxes update.
						for(int i = 0; i < l_dialog_list.size(); i++)
						{
							l_dialog_list.get(i)[0] = "0";
						}

						adapter = new AdapterForCurrent(getActivity(), R.layout.list, l_dialog_list);
						
						adapter.notifyDataSetChanged();
						lista_dialog.setAdapter(adapter);
												
						
					}
				});

				Button buttonPositive = alert
						.getButton(AlertDialog.BUTTON_POSITIVE);
				buttonPositive.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{

						// At least one category must stay checked, or the dialog stays open and
						// shows an error toast.
						boolean akcept = false;
						for (String[] el : l_dialog_list)
						{
							if (el[0].equalsIgnoreCase("1"))
							{
								akcept = true;
								break;
							}
						}

						if (akcept)
						{
							alert.dismiss();
							
							for(int i = 0; i < l_dialog_list.size(); i++)
							{
								// Both lists were built with the same entries in the same order,
								// so index i refers to the same category in each.
								l_dialog_list_late.get(i)[0] = l_dialog_list.get(i)[0];
							}

							// Old markers and the marker lookup table are cleared before the
							// redraw so that no stale entries remain.
							map.clear();
							markery.clear();
							addDataToMap();
							gotoMyHome(mapa, true);

						}
						else
						{
							Toast.makeText(getActivity(),getResources().getString(R.string.error_check_subcategory), Toast.LENGTH_SHORT).show();
						}
					}
				});

				Button buttonNegative = alert
						.getButton(AlertDialog.BUTTON_NEGATIVE);
				buttonNegative.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Cancel discards the edits by copying the confirmed checks back into the
						// edited list.
						for(int i = 0; i < l_dialog_list.size(); i++)
						{
							l_dialog_list.get(i)[0] = l_dialog_list_late.get(i)[0];
							
							alert.dismiss();
						}
					}
				});

			}
		});
		
		
		// Back presses and taps outside the dialog restore the confirmed checks in the same way as
		// the cancel button.
		alert.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			
			@Override
			public void onCancel(DialogInterface dialog)
			{
				for(int i = 0; i < l_dialog_list.size(); i++)
				{
					l_dialog_list.get(i)[0] = l_dialog_list_late.get(i)[0];
					
					alert.dismiss();
				}
			}
		});

		// The list view is kept so that the clean button can swap its adapter.
		lista_dialog = alert.getListView();

		alert.show();

	}
	
	
	private void addPoints(List<HashMap<MarkerOptions, String>> mapa)
	{
		// j counts the non-empty categories seen so far, which is the position of that category's
		// entry in l_dialog_list_late. For example, with sizes {0,3,0,2,0,5}, categories 1, 3 and
		// 5 use entries 0, 1 and 2. This holds only while the same categories are non-empty as
		// when the lists were built.
		int j = -1;
		for(HashMap<MarkerOptions, String> elementy : mapa)
		{
			if(elementy.size() > 0)
			{
				j++;
			}
			
			if(location != null || (elementy.size() > 0 && l_dialog_list_late.get(j)[0].equalsIgnoreCase("1")))
			{
				Iterator<MarkerOptions> myVeryOwnIterator = elementy.keySet().iterator(); 
				while(myVeryOwnIterator.hasNext())
				{ 
		            MarkerOptions mo = myVeryOwnIterator.next();  
		            Marker m = map.addMarker(mo);
		   			// The marker's value string is stored so that an info window tap can find its
		   			// object.
		   			markery.put(m,elementy.get(mo));
				}
			}
			
		}
	}
	
	
	private void gotoMyHome(List<HashMap<MarkerOptions, String>> mapa, boolean animate)
	{  
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		boolean empty = true;
		
		// This method uses the same category and filter rule as addPoints, so the camera frames
		// exactly the drawn markers.
		int j = -1;
		for(HashMap<MarkerOptions, String> elementy : mapa)
		{
			if(elementy.size() > 0)
			{
				j++;
			}
			
			if(location != null || (elementy.size() > 0 && l_dialog_list_late.get(j)[0].equalsIgnoreCase("1")))
			{
				Iterator<MarkerOptions> myVeryOwnIterator = elementy.keySet().iterator();
				while(myVeryOwnIterator.hasNext())
				{ 
					builder.include(myVeryOwnIterator.next().getPosition());
					empty = false;
				}
			}
		}
		// build() throws if no point was included, so with no object drawn the camera stays.
		if (empty)
		{
			return;
		}
		LatLngBounds bounds = builder.build();
		CameraUpdate cu;
		// When all points lie within 0.0001 degrees of latitude, the camera centres on their
		// midpoint at zoom 15. Otherwise it fits the bounds into an area of 70% of the screen's
		// width and height, with 4 pixels of padding.
		if (Math.abs(bounds.northeast.latitude - bounds.southwest.latitude) < 0.0001)
		{
			LatLng middle = new LatLng(
					(bounds.northeast.latitude + bounds.southwest.latitude) / 2,
					(bounds.northeast.longitude + bounds.southwest.longitude) / 2);
			cu = CameraUpdateFactory.newLatLngZoom(middle, 15);
		}
		else {
			cu = CameraUpdateFactory.newLatLngBounds(bounds,
					(int) (getResources().getDisplayMetrics().widthPixels * 0.7),
					(int) (getResources().getDisplayMetrics().heightPixels * 0.7),
					4);
		}
		if(animate)
		{
			map.animateCamera(cu);
		}
		else
		{
			map.moveCamera(cu);
			
			if (location == null)
			{
				// When no location is given, the camera zooms in one level past the fitted view,
				// on first display only.
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, map.getCameraPosition().zoom + 1));
			}
		}
	}
	
	/**
	 * Each row shows a category's title, its icon and a checkbox bound to the entry's flag.
	 */
	public class AdapterForCurrent extends BaseAdapter
	{
		List<String[]> objects;
		private LayoutInflater vi;
		
		int[] markers = new int[]{  R.drawable.new_nocleg, R.drawable.new_gastro, R.drawable.new_handel, R.drawable.nad_woda, R.drawable.new_lad, R.drawable.new_ciekawe};
		
		public AdapterForCurrent(Context context, int resource, List<String[]> objects)
		{
			vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.objects = objects;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View row = convertView;
			final ViewHolder viewHolder;
			
			if (row == null)
			{
				viewHolder = new ViewHolder();

				row = vi.inflate(R.layout.list_filtr_row, null);

				viewHolder.icon = (ImageView) row.findViewById(R.id.icon);
				viewHolder.title = (TextView) row.findViewById(R.id.title);
				viewHolder.check = (CheckBox) row.findViewById(R.id.zaznacz);

				row.setTag(viewHolder);

			}
			else {

				viewHolder = (ViewHolder) row.getTag();

			}

			viewHolder.title.setText(objects.get(position)[1]);
			// The icon is picked by the entry's category index from the six category drawables.
			viewHolder.icon.setImageResource(markers[Integer.parseInt(objects.get(position)[2])]); 
			viewHolder.check.setChecked(objects.get(position)[0].equalsIgnoreCase("1"));
			
			row.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// A tap flips the flag between "0" and "1" in the shared entry and updates the
					// checkbox to match.
					objects.get(position)[0] = objects.get(position)[0].equalsIgnoreCase("0") ? "1" : "0";
					
					viewHolder.check.setChecked(objects.get(position)[0].equalsIgnoreCase("1"));
				}
			});
			
			return row;
		}
		
		@Override
		public int getCount()
		{
			return objects.size();
		}

		@Override
		public Object getItem(int position)
		{
			return objects.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		
		class ViewHolder
		{
			TextView title;
			ImageView icon;
			CheckBox check;
		}
		
	}


	@Override
	public void onInfoWindowClick(Marker marker)
	{
		// value: object id, one separator character, then the view type character
		String value = markery.get(marker);
		
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(getActivity().getPackageName(),
				"pl.wm.core.main.ActivityObjectDescription"));
		intent.putExtra("zmapy", "tak");
		// For example, a value of "57_2" gives the id "57" and the view type "2".
		intent.putExtra("id", value.substring(0, value.length()-2));
		intent.putExtra("view_type", value.substring(value.length()-1, value.length()));
		intent.putExtra("typ", 2);
		intent.putExtra("in", 1);

		startActivity(intent);
	}

}
