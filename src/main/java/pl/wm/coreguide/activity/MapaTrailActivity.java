/*
 * Shows a trail on a Google map. Once Play services are not reported missing, onResume builds the
 * map a single time. It draws the area outline, builds the trail line from the coordinates extra
 * and puts start and end markers on its first and last points. It then adds numbered markers for
 * the trail's stops loaded from the read-only database, and receives the objects near those stops
 * as a marker-to-id map. goToMyHome fits the camera to the line. The start and end markers and the
 * mapped objects show their info window, whose click opens the object description, while any other
 * marker shows an alert with its title and snippet.
 */
package pl.wm.coreguide.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;

import de.quist.app.errorreporter.ExceptionReporter;

import java.util.HashMap;

import pl.wm.coreguide.R;
import pl.wm.coreguide.database.DatabaseControlReadOnly;
import pl.wm.coreguide.metadatainfo.MetadataInfo;
import pl.wm.coreguide.other.Operations;

public class MapaTrailActivity extends ActionBarActivity implements GoogleMap.OnMarkerClickListener,GoogleMap.OnInfoWindowClickListener{

	private GoogleMap myMap;
	CameraUpdate cu;
	DatabaseControlReadOnly db;
	/**
	 * Kept so goToMyHome can read the trail's points for the camera bounds.
	 */
	Polyline polyline;
	/**
	 * Held so the click handlers can tell the trail's two ends apart from all other markers.
	 */
	Marker mStart,mEnd;
	/**
	 * Replaced by the result of getObjectNearLake. Its values are the ids passed on to the
	 * description screen.
	 */
	HashMap<Marker,String> markery=new HashMap<Marker, String>();
	/**
	 * Activity pokazująca szlak na mapie.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ExceptionReporter.register(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_layout);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);	
		actionBar.setTitle(getIntent().getStringExtra("title"));
		actionBar.setSubtitle(MetadataInfo.actionBarSubtitle(this));
	}

	private void initActivity()
	{
		
		FragmentManager myFragmentManager=getSupportFragmentManager();
		 
		
		  
		SupportMapFragment myMapFragment = (SupportMapFragment) myFragmentManager.findFragmentById(R.id.map);
		   
		// The fragment lookup can return null. In that case myMap stays null and the next onResume
		// tries again.
		if(myMapFragment!=null)
			myMap = myMapFragment.getMap();

		if (myMap != null)
		{
			// The database is opened only after a map exists, and every query here also receives
			// the map.
			db=new DatabaseControlReadOnly(this, null);
			myMap.addPolygon(Operations.getLine(MetadataInfo.gminaRoute(this)));
			myMap.setOnMarkerClickListener(this);		
			myMap.setOnInfoWindowClickListener(this);
			int id=getIntent().getIntExtra("id",0);
			String coordinates=getIntent().getStringExtra("coordinates");
			// The polyline must be assigned before goToMyHome runs, because that method reads its
			// points.
			polyline=myMap.addPolyline(Operations.getTrail(coordinates));
			setStartEndPoint(coordinates);			
			// setAllSubPoints reads each row by index: 1 is latitude, 2 is longitude, 3 is the
			// title and 4 is the snippet.
			String points[][]=db.getTrailPoints(Integer.toString(id));
			setAllSubPoints(points);	
			// onMarkerClick shows an alert only for a marker that is missing from this map and is
			// neither the start nor the end marker.
			markery=db.getObjectNearLake(myMap, points);
			goToMyHome();// metoda odpowiedzialna za zoom
		}
	}

	/**
	 * Metoda pauzy aktywności.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		
		if(myMap!=null)
			myMap.setMyLocationEnabled(false);		
	}

	/**
	 * Metoda wznawiania aktywności.
	 */
	@Override
	public void onResume()
	{
		
		super.onResume();

		int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		
		if (available != ConnectionResult.SERVICE_MISSING)
		{
			if (myMap == null)
			{
				initActivity();
			}
			if (myMap != null)
				myMap.setMyLocationEnabled(true);
		}
		
	}
	/**
	 * Menu. 
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
 
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_mapa_activity, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The navigate item is hidden on this screen, which is why onOptionsItemSelected has no
		// branch for it.
		menu.findItem(R.id.action_navigate).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		 if (id==android.R.id.home) {
			 onBackPressed();
		}
		else if (id == R.id.action_switch_map_type) {
			changeMapType();
		}
		else if (id == R.id.action_center)
		{
			center();
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	/** Metoda zmiany typu mapy. */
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

	/** Metoda centrująca mapę do zadanej pozycji. */
	private void center()
	{
		if (myMap != null){
			myMap.animateCamera(cu);
		}
			
	}
	/** Metoda odpowiedzialna za prawidłowe centrowanie i zoom mapy. */
	private void goToMyHome()
	{

		
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		
		int padding=3;
		// LatLngBounds.Builder.build throws IllegalStateException when nothing was included, so
		// the polyline needs at least one point.
		for (LatLng point : polyline.getPoints()) {
			builder.include(point);
		}
		
		LatLngBounds bounds = builder.build();
		// When the latitude span is under 0.0001 degrees, the camera centres on the midpoint of
		// the bounds at zoom 15 instead of fitting the bounds.
		if(Math.abs(bounds.northeast.latitude - bounds.southwest.latitude)<0.0001){
			
			LatLng latlng = new LatLng((bounds.northeast.latitude + bounds.southwest.latitude) / 2,
	        		(bounds.northeast.longitude + bounds.southwest.longitude) / 2);
			cu=CameraUpdateFactory.newLatLngZoom(latlng, 15.0f);
		}
		else{
			
			 // The bounds are fitted into a box of the screen width minus 90 pixels by the screen
			 // height minus 300 pixels, with 3 pixels of padding. On a 1080 by 1920 display that
			 // box is 990 by 1620.
			 cu = CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDisplayMetrics().widthPixels-90, getResources().getDisplayMetrics().heightPixels-300, padding);
		}
	
		if(myMap!=null)
			myMap.animateCamera(cu);
				
	}
	/** Metoda ustawiania punktu startowego i końcowego. */
	private void setStartEndPoint(String coordinates) {
		
		// Points are separated by the letter n, and each point is "longitude,latitude". Example:
		// "19.1,50.2n19.3,50.4" puts the start at latitude 50.2, longitude 19.1 and the end at
		// latitude 50.4, longitude 19.3. A single point makes the start and end coincide.
		String separator_point="n";
		
		String separator_cord=",";
		String[] cord_value=coordinates.split(separator_point);
		String[] start=cord_value[0].split(separator_cord);
		String[] end=cord_value[cord_value.length-1].split(separator_cord);
		
		LatLng startlatlng= new LatLng(Operations.getDoubleFromString(start[1]), Operations.getDoubleFromString(start[0]));
		LatLng endlatlng= new LatLng(Operations.getDoubleFromString(end[1]), Operations.getDoubleFromString(end[0]));
		
		MarkerOptions startMO=new MarkerOptions();
		startMO.title(getResources().getString(R.string.begining_road));
		startMO.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.start_end));
		startMO.position(startlatlng);
		
		MarkerOptions endMO=new MarkerOptions();
		endMO.title(getResources().getString(R.string.end_road));
		endMO.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.start_end));
		endMO.position(endlatlng);
		
		mStart=myMap.addMarker(startMO);
		mEnd=myMap.addMarker(endMO);
		
	}
	/**Metoda dodawanie wszystkich punktów do ścieżki. */
	private void setAllSubPoints(String[][] points) {		
		
		// The same base bitmap is reused for every stop. Operations.getPinEvent receives it with
		// the running number, which starts at 1 and follows the row order.
		Bitmap curBMP = BitmapFactory.decodeResource(getResources(), R.drawable.m2);
		int i=1;
		
		for(String point[]:points){
			MarkerOptions point_option=new MarkerOptions();
			point_option.title(point[3]);
			point_option.snippet(point[4]);
			point_option.position(new LatLng(Operations.getDoubleFromString(point[1]),Operations.getDoubleFromString(point[2])));
			point_option.icon(Operations.getPinEvent(curBMP,Integer.toString(i)));
			myMap.addMarker(point_option);
			i++;
		}
	}
	/** Metoda tworząca alert dialog z opisem. */
	private AlertDialog prepareAlert(String title,String description)
	{
		// The layout is inflated with a null parent because the view goes straight into the
		// dialog.
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.alert_description, null);

		TextView title_t = (TextView) view.findViewById(R.id.title);
		TextView description_t = (TextView) view.findViewById(R.id.description);
		description_t.setText(description);
		title_t.setText(title);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		alertDialog.setView(view);
		AlertDialog alert = alertDialog.create();
		return alert;
	}
	
	@Override
	public boolean onMarkerClick(Marker marker)
	{
		boolean consumed = false;
		// Returning false lets the map apply its default handling, which shows the marker's info
		// window. Returning true suppresses that handling, and the alert is shown instead. Stored
		// snippets encode line breaks as "&newline&".
		if (marker.equals(mStart)||marker.equals(mEnd)||markery.containsKey(marker)){consumed = false;}
			
		else{
			consumed = true;
		
			prepareAlert(marker.getTitle(), marker.getSnippet().replace("&newline&", "\n")).show();
		}
		
		return consumed;
	}
	
	@Override
	public void onInfoWindowClick(Marker marker)
	{
		// Any marker other than the start and end markers opens the description screen with its id
		// from markery. For the start and end markers the click has no effect.
		if(!marker.equals(mStart)&&!marker.equals(mEnd)){
		
		String value = markery.get(marker);

		Intent intent = new Intent();
		intent.setComponent(new ComponentName(getPackageName(),"pl.wm.core.main.ActivityObjectDescription"));
		intent.putExtra("zmapy", "tak");
		intent.putExtra("id", value);
		intent.putExtra("view_type", "1");
		intent.putExtra("in", "1");
		startActivity(intent);
		}
		else{
			if(marker.equals(mStart)||marker.equals(mEnd)||markery.containsKey(marker)){}
			
			else{ 
				prepareAlert(marker.getTitle(), marker.getSnippet().replace("&newline&", "\n")).show(); }
		}
		
	}

	
}
