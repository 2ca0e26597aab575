/*
 * Shows the community's points as map markers over an outline polygon, with the camera starting on
 * a centre point taken from metadata. setUpMap calls createMap, which records that centre in
 * centrum, clears the map, loads marker groups from the read-only database, draws them with the
 * polygon, registers both listeners and places the camera at zoom 11. A location fix is acted on
 * only if it is the first or lies over 500 m from the last one acted on. Within 10 km of the
 * centre the points are reloaded for that location and the camera follows it. markery maps each
 * marker to a string that an info-window click splits into extras for a description screen.
 */
package pl.wm.coreguide.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.database.DatabaseControlReadOnly;
import pl.wm.coreguide.metadatainfo.MetadataInfo;
import pl.wm.coreguide.other.Operations;

public class FragmentMapCurrentPoints extends FragmentBaseMap	implements GoogleMap.OnMyLocationChangeListener, GoogleMap.OnInfoWindowClickListener{
	 
	
	/**
	 * Marker groups from the last database query, each option paired with its identifier string;
	 * kept so centerMap and the first distant location fix can refit the camera.
	 */
	List<HashMap<MarkerOptions, String>> mapa;
	/**
	 * Filled only by addPoints and cleared together with map.clear(), so its keys are the markers
	 * currently on the map.
	 */
	HashMap<Marker,String> markery=new HashMap<Marker, String>();
	/**
	 * Updated only when a fix passes the 500 m test, so small moves are measured from the last
	 * handled fix, not the previous one.
	 */
	private Location myLastLocation=null;
	/**
	 * Set in createMap and used by onMyLocationChange as the origin of the 10 km test.
	 */
	Location centrum;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.map_all_points, container, false);
	}
	
	private void createMap(View v){
		centrum=new Location("centrum");
		centrum.setLongitude(Operations.getLongCenterCommunity(getActivity(), MetadataInfo.gminaLong(getActivity())));
		centrum.setLatitude(Operations.getLatCenterCommunity(getActivity(), MetadataInfo.gminaLat(getActivity())));
		map.clear();
		markery.clear();
		// Here the query gets null; reloadPoints passes the user's location instead.
		mapa=new DatabaseControlReadOnly(getActivity()).getAllObjectForCurrentMap(null);

				addPoints(mapa);
				// GoogleMap.clear() also removes polygons, so the outline is added again after
				// every clear.
				map.addPolygon(Operations.getLine(MetadataInfo.gminaRoute(getActivity())));
				map.setOnInfoWindowClickListener(this);
				
				map.setOnMyLocationChangeListener(this);
				CameraUpdate toCenter = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(
			            new LatLng(
			            		Operations.getLatCenterCommunity(getActivity(), MetadataInfo.gminaLat(getActivity())), 
			            		Operations.getLongCenterCommunity(getActivity(), MetadataInfo.gminaLong(getActivity())))).zoom(11.0F).build());
				map.moveCamera(toCenter);
	}
	
	
	/**
	 * Fits the camera to every marker plus the optional location; with no point at all
	 * (LatLngBounds.Builder.build() would throw) the camera stays.
	 */
	private void gotoMyHome(List<HashMap<MarkerOptions, String>> mapa, Location myLocation){
		  LatLngBounds.Builder builder = new LatLngBounds.Builder();
		  boolean empty = true;
		  
		  for(HashMap<MarkerOptions, String> elementy:mapa){
			  Iterator<MarkerOptions> myVeryOwnIterator = elementy.keySet().iterator();
			  while(myVeryOwnIterator.hasNext()){
				  builder.include(myVeryOwnIterator.next().getPosition());
				  empty=false;
			  } 
		  }
		  if(myLocation!=null)
			  builder.include(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
		  else if(empty)
			  return;
		  
	      
	      LatLngBounds bounds = builder.build();
	      CameraUpdate cu;
	      // When all points lie within 0.0001 degrees of latitude, such as a single marker, the
	      // camera centres on the box midpoint at zoom 15 instead of fitting the bounds.
	      if(Math.abs(bounds.northeast.latitude-bounds.southwest.latitude)<0.0001)
	    	  cu = CameraUpdateFactory.newLatLngZoom(new LatLng((bounds.northeast.latitude+bounds.southwest.latitude)/2.0, (bounds.northeast.longitude+bounds.southwest.longitude)/2.0), 15.0F);
	      else
	    	  cu = CameraUpdateFactory.newLatLngBounds(bounds,(int)(getResources().getDisplayMetrics().widthPixels*0.7),(int)(getResources().getDisplayMetrics().heightPixels*0.7), 4);
	      

	      map.animateCamera(cu);
	}
	
	private void addPoints(List<HashMap<MarkerOptions, String>> mapa){
		 for(HashMap<MarkerOptions, String> elementy:mapa){
			  Iterator<MarkerOptions> myVeryOwnIterator = elementy.keySet().iterator();
			  while(myVeryOwnIterator.hasNext()){
				  MarkerOptions mo=myVeryOwnIterator.next();
				  Marker m =map.addMarker(mo);
				  // The returned Marker is stored with the option's string so onInfoWindowClick
				  // can look it up.
				  markery.put(m, elementy.get(mo));
			  } 
		  }
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// The my-location layer runs only between onResume and onPause; map can still be null
		// here, so it is checked.
		if(map!=null)
			map.setMyLocationEnabled(true);
		
	}

	@Override
	public void onPause() {
		super.onPause();

		if(map!=null)
			map.setMyLocationEnabled(false);
	}



	@Override
	public void onMyLocationChange(Location location) {
		if(map!=null)
		if(myLastLocation==null || location.distanceTo(myLastLocation)>500)
		{
			if(centrum.distanceTo(location)<10000)
			{
				reloadPoints(location);
				// The current zoom is kept unless it is below 8, in which case it becomes 16; zoom
				// 12 stays 12, zoom 5 becomes 16.
				CameraUpdate myLoc = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(
		          new LatLng(location.getLatitude(),location.getLongitude())).zoom(map.getCameraPosition().zoom<8 ? 16 : map.getCameraPosition().zoom).build());
				map.animateCamera(myLoc);
			}
			else if(myLastLocation==null)
				{
						gotoMyHome(mapa,location);
				}
			myLastLocation=location;
				
		}
	}
	

	public void centerToUserLocation() {
		if(map!=null){
			Location myLoc = map.getMyLocation();
			if (myLoc!=null) {
				// getMyLocation returns null before a fix, which leads to the toast instead.
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLoc.getLatitude(), myLoc.getLongitude()), 17.0F));
			} else {
				Toast.makeText(getActivity(),getResources().getString(R.string.error_determine_location),Toast.LENGTH_SHORT).show();;
			}
		}
	}

	@Override
	public void changeMapType() {
		if(map!=null){
			// Any type other than satellite, not only normal, switches to satellite.
			map.setMapType(map.getMapType()==GoogleMap.MAP_TYPE_SATELLITE? GoogleMap.MAP_TYPE_NORMAL : GoogleMap.MAP_TYPE_SATELLITE);
		}
	}

	public void centerMap() {
		if(map!=null){
			// With a null location the camera fits the markers alone, and stays put if there are
			// none.
			gotoMyHome(mapa, null);
		}
	}
	
	private void reloadPoints(Location location){
		// Same steps as createMap but with a location-based query, and without moving the camera
		// or registering listeners again.
		map.clear();
		markery.clear();
		DatabaseControlReadOnly db=new DatabaseControlReadOnly(getActivity());
		mapa=db.getAllObjectForCurrentMap(location);
		addPoints(mapa);
		map.addPolygon(Operations.getLine(MetadataInfo.gminaRoute(getActivity())));
		}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// The last character becomes view_type and the one before it is dropped; "42-3" gives id
		// "42" and view_type "3".
		String value=markery.get(marker);
		Intent i = new Intent();						
		String packageName = getActivity().getPackageName();
		// The target is named by a class-name string, so renaming that activity is not caught at
		// compile time.
		i.setComponent(new ComponentName(packageName, "pl.wm.core.main.ActivityObjectDescription"));
		i.putExtra("zmapy", "tak");
		i.putExtra("id", value.substring(0, value.length()-2));
		i.putExtra("view_type", value.substring(value.length()-1, value.length()));
		i.putExtra("typ", 2);
		i.putExtra("in", 1);
		
		startActivity(i);
	
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	protected void setUpMap() {
		// The View argument is never used by createMap.
		createMap(null);
		
	}
}
