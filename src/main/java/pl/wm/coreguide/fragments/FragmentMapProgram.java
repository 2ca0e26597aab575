/*
 * Shows one event on a map. newInstance stores centre coordinates and the event id as arguments,
 * which onCreate reads back before initialising the maps library. setUpMap has the database put
 * the event's markers and frame on the map, then frames the camera around the markers and the
 * given coordinate with buildBounds. That camera update stays in cu for center(). navigate finds
 * the event-place marker and starts navigation to it.
 */
package pl.wm.coreguide.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.database.DatabaseControlReadOnly;
import pl.wm.coreguide.other.Operations;

public class FragmentMapProgram extends FragmentBaseMap{
	private String longitude;
	private String latitude;
	private CameraUpdate cu;
	private String eventId;

	private List<Marker> markers;
	
	public static FragmentMapProgram newInstance(String longitudeCommunity, String latitudeCommunity, String eventId){
		FragmentMapProgram f = new FragmentMapProgram();
		// Kept in the arguments Bundle so the values come back when the system recreates the
		// fragment.
		Bundle args = new Bundle();
		args.putString("longitude", longitudeCommunity);
		args.putString("latitude", latitudeCommunity);
		args.putString("eventId", eventId);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// centerMap parses latitude and longitude with Double.valueOf, so they must be numeric
		// strings.
		this.longitude = getArguments().getString("longitude");
		this.latitude = getArguments().getString("latitude");
		this.eventId = getArguments().getString("eventId");
	    // A missing Play Services error is only printed, and creation continues.
	    try{
	    MapsInitializer.initialize(getActivity());
	    } catch (GooglePlayServicesNotAvailableException e) {
	        e.printStackTrace();

	    }
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.map_all_points, container, false);
	}
	
	
	public void navigate(){
		// markers stays null until setUpMap has run; navigate then does nothing.
		if(markers!=null){
			Marker point=null;
			// Picks the first marker whose title equals the event_place string, ignoring case;
			// with no match no navigation starts.
			for(Marker m:markers)
				if(m.getTitle().equalsIgnoreCase(getResources().getString(R.string.event_place))){
					point=m;
					break;
				}
			if(point!=null)				
				Operations.startNavigation(Double.toString(point.getPosition().latitude), Double.toString(point.getPosition().longitude), null, getActivity());

		}
	}
	
	
	private void centerMap(List<Marker> markers){
		
		// cu is kept so center() can reuse the same framing later.
		cu = buildBounds(markers,new LatLng(Double.valueOf(latitude), Double.valueOf(longitude)));
		map.moveCamera(cu);
	}
	
	public void center(){
		center(cu, true);
	}

	@Override
	protected void setUpMap() {
		DatabaseControlReadOnly db=new DatabaseControlReadOnly(getActivity());
		// The markers must be loaded before centerMap because the bounds are built from them.
		markers=db.addEventMapPoints(eventId, map);
		centerMap(markers);
	
		db.addEventFrame(eventId, map);

	}
	

	

}
