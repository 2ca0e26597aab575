/*
 * Shows one place on a Google map. Once Play services are not reported missing, onResume builds
 * the map a single time: it draws the area outline from MetadataInfo, drops one marker at the
 * coordinates passed in the launching intent and zooms to it. The camera update for that zoom is
 * kept in cu, so the center action can replay it. The navigate action hands the same point to
 * Operations.startNavigation. My-location display is switched on in onResume and off again in
 * onPause.
 */
package pl.wm.coreguide.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import de.quist.app.errorreporter.ExceptionReporter;

import pl.wm.coreguide.R;
import pl.wm.coreguide.metadatainfo.MetadataInfo;
import pl.wm.coreguide.other.Operations;

public class MapaActivity extends ActionBarActivity{

	/**
	 * Stays null until getMap returns a map, and every handler that uses it checks for null first.
	 */
	private GoogleMap myMap;
	/**
	 * Holds the zoom-15 camera update on the place. gotoMyHome builds it and centerMap reuses it,
	 * so the center action always returns to the first view.
	 */
	CameraUpdate cu;
	LatLng latlng;
	/**
	 * Activity pokazująca zabytek na mapie.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ExceptionReporter.register(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_layout);
	}

	/**
	 * Runs from onResume only while myMap is still null, so the outline and marker are added once
	 * per map. Latitude and longitude arrive as string extras, unlike MapaLakeActivity, which
	 * reads double extras. The action bar title, subtitle and up arrow are set here, so they
	 * appear only after a map was obtained.
	 */
	private void initActivity()
	{
		FragmentManager myFragmentManager = getSupportFragmentManager();
		SupportMapFragment myMapFragment = (SupportMapFragment) myFragmentManager
				.findFragmentById(R.id.map);
		myMap = myMapFragment.getMap();

		if (myMap != null)
		{
			
			String path=MetadataInfo.gminaRoute(this);
			PolygonOptions op=Operations.getLine(path);
			myMap.addPolygon(op);
			latlng = new LatLng(Operations.getDoubleFromString(getIntent().getStringExtra("latitude")), Operations.getDoubleFromString(getIntent().getStringExtra("longitude")));
		
			String title=getIntent().getStringExtra("title");
			
		
			int marker= getIntent().getIntExtra("marker", 0);
			BitmapDescriptor icon;
			// A marker extra of -1 selects the built-in red5 drawable. Any other value is used as
			// a drawable resource id.
			if(marker!=-1)
			{
				icon = BitmapDescriptorFactory
						.fromResource(marker);
			}
			else
			{
				icon = BitmapDescriptorFactory.fromResource(R.drawable.red5);
			}
			
			MarkerOptions point = new MarkerOptions().position(latlng).title(title)
							.icon(icon);
			
			myMap.addMarker(point);
			// Must come after latlng is assigned, because the camera update is built from it.
			gotoMyHome(0);
			ActionBar actionBar=getSupportActionBar();
			actionBar.setTitle(title);
			actionBar.setSubtitle(MetadataInfo.actionBarSubtitle(this));
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_mapa_activity, menu);
		return super.onCreateOptionsMenu(menu);
	}	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		 // The up arrow behaves like Back.
		 if (id==android.R.id.home) {
			 onBackPressed();
		}
		else if (id == R.id.action_switch_map_type) {
			changeMapType();
		}
		else if (id == R.id.action_center)
		{
			centerMap();
		}
		else if (id == R.id.action_navigate)
		{
			navigate();
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
		
		return true;
	}

	@Override
	public void onPause()
	{
		if (myMap != null)
		{
			myMap.setMyLocationEnabled(false);
		}

		super.onPause();
	}

	@Override
	public void onResume()
	{
		
		super.onResume();

		int available = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		// Only SERVICE_MISSING skips setup. Any other result code still leads to an attempt to
		// build the map.
		if (available != ConnectionResult.SERVICE_MISSING)
		{

			if (myMap == null)
			{
				initActivity();
			}
			if (myMap != null)
			{
				myMap.setMyLocationEnabled(true);
			}
		}
		
	}
	
	private void changeMapType()
	{
		if (myMap != null)
		{
			// Jeżeli ustawiony typ mapy to "satellite" (z satelity)
			if (myMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE)
			{
				myMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			}
			else
			{
				myMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			}
		}
	}

	private void centerMap()
	{
		if (myMap != null)
		{
			myMap.animateCamera(cu);
		}
	}
	
	private void navigate()
	{
		if(latlng!=null)
		Operations.startNavigation(Double.toString(latlng.latitude), Double.toString(latlng.longitude) , null, this);
	}
	private void gotoMyHome(int type)
	{
		// The zoom is fixed at 15 whatever the type argument is.
		cu = CameraUpdateFactory.newLatLngZoom(latlng, 15.0f);
		centerMap();
	}
	
	
}
