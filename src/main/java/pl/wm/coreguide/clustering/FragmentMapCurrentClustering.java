/*
 * Shows objects from the read-only database as clustered map markers, either around a given center
 * point or for the whole area. setUpMap configures clustering, queries the database, adds a marker
 * for each returned MarkerOptions, records that marker's String[] in markery, draws a polygon from
 * route metadata and then positions the camera. The query result stays in mapa so centerMap can
 * refit the camera later. Tapping a cluster zooms to its bounds, or above zoom 17 lists its
 * members in a dialog whose rows index listMarkersAlert. An info-window tap or a dialog row looks
 * the marker up in markery and starts a description activity using the first element of its array.
 */
package pl.wm.coreguide.clustering;

import android.app.Activity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.database.DatabaseControlReadOnly;
import pl.wm.coreguide.metadatainfo.MetadataInfo;
import pl.wm.coreguide.other.Operations;

public class FragmentMapCurrentClustering extends ClusterMapBaseFragment implements GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener {
	
    /**
     * Optional focus point. When it is null, setUpMap passes a null Location and 100 to the query
     * and fits the camera to all markers. When it is set, the query gets the point's coordinates
     * and 4, and the camera is placed on the point at zoom 13.
     */
    LatLng center;
    
    /** Hashmapa z markerami */
    HashMap<Marker, String[]> markery = new HashMap<Marker, String[]>();
    
    /** kolekcja markerów w momencie uruchomienia dialogu */
    List<Marker> listMarkersAlert;
    
    /** Hashmapa z danymi do markerów, najpierw do tamtad dane są ładowane do wstawienia na widok */
    List<HashMap<MarkerOptions, String[]>> mapa;
    
    public FragmentMapCurrentClustering() {
        super();
    }

    /**
     * Sets center before setUpMap reads it, which selects the centered mode.
     */
    public FragmentMapCurrentClustering(LatLng center) {
        this();
        this.center = center;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's view is attached to the container by the
        // fragment manager; the container only supplies layout parameters.
        return inflater.inflate(R.layout.clustering_map_current, container, false);
    }

    @Override
    protected void setUpMap() {
    	
        // Cluster icons come from ClusteringOptionsProvider, which gets the resources to build
        // them. The settings must be set on the map before addPoints so that the new markers are
        // grouped.
        ClusteringSettings cluSettings = new ClusteringSettings().clusterOptionsProvider(new ClusteringOptionsProvider(getResources()));
       
        cluSettings.clusterSize(96);
        
        map.setClustering(cluSettings);
        
        // Removes markers and shapes left from an earlier setup, so a repeated call does not draw
        // everything twice.
        map.clear();
        
        DatabaseControlReadOnly db = new DatabaseControlReadOnly(getActivity());

		// The Location carries only center's coordinates, with an empty provider name. Without a
		// center it stays null.
		Location loc = null;
    	
		if(center != null)
		{
			loc = new Location("");
			loc.setLatitude(center.latitude);
			loc.setLongitude(center.longitude);
		}

		// zwrotka odpowiednio wypełniona baza danymi
		
		mapa = db.getAllObjectForCurrentMapCLustering(loc, (center != null) ? 4 : 100);
		
		// Runs after clear and setClustering so the new markers are clustered. mapa is kept in the
		// field because centerMap reads it later.
		addPoints(mapa);
		
        // The polygon is drawn on top of the markers from the route given by metadata.
        map.addPolygon(Operations.getLineClustering(MetadataInfo.gminaRoute(getActivity())));
        
        map.setOnInfoWindowClickListener(this);
        
        // The camera moves without animation in both branches: to zoom 13 on center, or fitted to
        // every loaded marker position.
        if(center != null)
        {
        	CameraUpdate toCenter = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(center).zoom(13).build());
        	map.moveCamera(toCenter);
        }
        else
        {
        	// zoom i skalowanie mapy do odpowiedniego poziomu
        	gotoMyHome(mapa, null, false);
        }

        map.setOnMarkerClickListener(this);
    }

    
	/**
	 * Adds every MarkerOptions key from every map in the list to the map. Each resulting Marker is
	 * stored in markery with its String[], and the click handlers look data up by that Marker
	 * object.
	 */
	private void addPoints(List<HashMap<MarkerOptions, String[]>> mapa)
    {
		Marker m;
		
		for (HashMap<MarkerOptions, String[]> elementy : mapa) {

			for (Iterator<MarkerOptions> myVeryOwnIterator = elementy.keySet().iterator(); myVeryOwnIterator.hasNext();) {
				
				MarkerOptions mo = myVeryOwnIterator.next();
				m = map.addMarker(mo);
				// onInfoWindowClick and showDialog read this entry, so a marker added outside this
				// method has no data.
				markery.put(m, elementy.get(mo));
			}
	    }	
    }
	
    @Override
    public void onResume() {
        super.onResume();
        //set my location true so we can see our location
        if (map != null) {
            // The my-location layer is on only between onResume and onPause. centerToUserLocation
            // depends on it, because getMyLocation gives a fix only while the layer is enabled.
            map.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //set my location false
        if (map != null) {
            map.setMyLocationEnabled(false);
        }
    }
    
    /**
     * Animates to the user's last fix at zoom 17. Before the first fix it shows a toast instead,
     * and with no map it does nothing.
     */
    public void centerToUserLocation() {
        if (map != null) {
            Location myLoc = map.getMyLocation();
            if (myLoc != null) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(myLoc.getLatitude(), myLoc.getLongitude()), 17f));
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.cant_find_your_location), Toast.LENGTH_SHORT).show();
            }
        }
    }
	
    /**
     * Satellite switches to normal, and any other type, terrain included, switches to satellite.
     */
    public void changeMapType() {
   	if (map != null) {
   			map.setMapType(map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE ? GoogleMap.MAP_TYPE_NORMAL : GoogleMap.MAP_TYPE_SATELLITE);  
       }
    }


	/**
	 * metoda dostosowywująca wielkość i pozyjce wszystkich markerów
	 */
	public void centerMap() {
	
		if (map != null) {
			// Refits to the markers from the last setUpMap, animated this time. No location is
			// passed, so an empty result leaves the camera where it is.
			gotoMyHome(mapa, null, true);
		}
	}
	
	
    /**
     * Fits the camera to all loaded marker positions, plus location if given. With nothing to
     * include (LatLngBounds.Builder.build would throw IllegalStateException) the camera stays.
     */
    private void gotoMyHome(List<HashMap<MarkerOptions, String[]>> mapa, Location location, boolean animation) {

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean empty = true;
        
		for (HashMap<MarkerOptions, String[]> elementy : mapa) {
            for (Iterator<MarkerOptions> myVeryOwnIterator = elementy.keySet().iterator(); myVeryOwnIterator.hasNext();) 
            {
                builder.include(myVeryOwnIterator.next().getPosition());
                // Marks that at least one marker position was included. With no positions and no
                // location the method returns before build.
                empty = false;
            }
		}
		
        if(location != null)
            builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
        else if (empty)
            return;
        
        LatLngBounds bounds = builder.build();
        CameraUpdate cu;
        // If the latitude span is under 0.0001 degrees, the camera centers on the midpoint at zoom
        // 15 instead of fitting the bounds. For example, a single marker at 50.0, 20.0 gives equal
        // corners and a span of 0. Otherwise the bounds are fitted into a box 70% of the screen
        // size with 4 px padding, so a 1080×1920 screen gives 756×1344. The explicit size lets
        // this run before the map view is laid out.
        if(Math.abs(bounds.northeast.latitude - bounds.southwest.latitude) < 0.0001)
        {
        	cu = CameraUpdateFactory.newLatLngZoom(new LatLng((bounds.northeast.latitude + bounds.southwest.latitude)/2 , (bounds.northeast.longitude + bounds.southwest.longitude)/2), 15);
        }
        else
        	cu = CameraUpdateFactory.newLatLngBounds(bounds, (int)(getResources().getDisplayMetrics().widthPixels * 0.7 ), (int)(getResources().getDisplayMetrics().heightPixels * 0.7 ), 4 );
        
        // centerMap animates the move; setUpMap jumps straight there.
        if (animation) {
        	map.animateCamera(cu);
        } else {
        	map.moveCamera(cu);
        }
    }

	/**
	 * The marker must have an entry in markery. Element 0 packs the object's id and view type into
	 * one string.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		
		// przetworzenie dodatkowych informacji znajdujących się w tablicy
		
		String value = markery.get(marker)[0];
		
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(getActivity().getPackageName(), "pl.wm.core.main.ActivityObjectDescription"));
		intent.putExtra("zmapy", "tak");
		// The id is the string minus its last two characters, and view_type is the last character
		// alone. So "123_4" gives id "123" and view_type "4", and the value must be at least two
		// characters long.
		intent.putExtra("id", value.substring(0, value.length() - 2));
		intent.putExtra("view_type", value.substring(value.length() - 1, value.length()));
		intent.putExtra("typ", 2);
		intent.putExtra("in", 1);
		
		startActivity(intent);

	}

	/**
	 * Returns true only for clusters, which consumes the tap so the map's default centering and
	 * info window do not happen. A single marker returns false, so the map shows its info window,
	 * and a tap there reaches onInfoWindowClick.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {

        boolean ret = false;
        
        if (marker.isCluster()) {
            //dealing with cluster click so let's animate carm
            float zoom = map.getCameraPosition().zoom;

            // Above zoom 17, zooming further no longer splits the cluster, so the members are
            // listed in a dialog. They are saved in listMarkersAlert first, because onClickDialog
            // maps a row index back through that list.
            if (zoom > 17) {
                // dla zaawansowanego zoomu
                listMarkersAlert = marker.getMarkers();
                showDialog(getActivity(), listMarkersAlert);
            } 
            else 
            {
                //tu obsługa gdy zoomujemy normalnie
            	
            	List<Marker> markersList = marker.getMarkers();
        		LatLngBounds.Builder builder = LatLngBounds.builder();
        		for (Marker m : markersList) {
        			builder.include(m.getPosition());
        		}
        		LatLngBounds bounds = builder.build();
        		CameraUpdate camUpdate;
        		// If both spans are under 0.001 degrees, the camera centers on the midpoint at
        		// zoom 17.5. Points at 52.2300, 21.0100 and 52.2304, 21.0105 differ by 0.0004 and
        		// 0.0005, so they qualify. Since 17.5 is above 17, tapping the same cluster again
        		// opens the dialog. Otherwise the camera fits the bounds with the padding
        		// dimension.
        		if(Math.abs(bounds.northeast.latitude - bounds.southwest.latitude) < 0.001 && Math.abs(bounds.northeast.longitude - bounds.southwest.longitude) < 0.001)
     			 camUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng ((bounds.northeast.latitude + bounds.southwest.latitude)/2 ,(bounds.northeast.longitude + bounds.southwest.longitude)/2), 17.5f);
        		else
        			camUpdate = CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDimensionPixelSize(R.dimen.padding));
        		map.animateCamera(camUpdate);
        	   
            }

        ret = true;
        
       }

		return ret;
	}
	

	/**
	 * Opens the object of the tapped row: which is an index into listMarkersAlert. It matches the dialog rows because showDialog
	 * builds them in the same order.
	 */
	DialogInterface.OnClickListener onClickDialog = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) 
		{			onInfoWindowClick(listMarkersAlert.get(which));
		}
		
	};
	
	
	/**
	 * wywołanie i wypełnienie dialogu z informacjami
	 * 
	 * @param context
	 * @param markersList
	 */
	public void showDialog(Context context, List<Marker> markersList) {
		
		// Rows are built in markersList order, and that order is also the order of
		// listMarkersAlert.
		List<String[]> data = new ArrayList<String[]>();
		
		for (Marker m : markersList) {
			data.add(markery.get(m));
		}
		

		AdapterMultiplePoints adapterM = new AdapterMultiplePoints(context,R.layout.lista, data);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		// The context is cast to Activity, so it must be one. getActivity() is what gets passed
		// here.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        
        RelativeLayout ll = (RelativeLayout) inflater.inflate(R.layout.header_map_alert, null);
        
        TextView title = (TextView) ll.findViewById(R.id.title);
        
        int ilosc = markersList.size();
        
        String text = Integer.toString(ilosc) + " ";
        
        // Picks between two strings by count: 2, 3 and 4 get objects_1, while 1 and 5 or more get
        // objects_2. For example, 3 gives "3 " followed by objects_1.
        if(ilosc >= 2 && ilosc <= 4)
        	text = text + getResources().getString(R.string.objects_1);
        else
        	text = text + getResources().getString(R.string.objects_2);
        
        
        title.setText(text);
        
        builder.setCustomTitle(ll);
        
        builder.setAdapter(adapterM, onClickDialog);
        
		AlertDialog filtr = builder.create();

		// The dialog can be closed with back or by touching outside it; a row tap opens that
		// object.
		filtr.setCancelable(true);
		filtr.setCanceledOnTouchOutside(true);
		filtr.show();
	}

}
