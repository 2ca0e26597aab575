/*
 * Shows a lake on a Google map together with the points around it. Once Play services are not
 * reported missing, onResume builds the map a single time: it draws the area outline and places
 * the lake marker at the intent's coordinates. goToMyHome then derives a zoom level and two search
 * spans from the lake's length and width extras, asks the read-only database for nearby points and
 * animates the camera. The database returns a marker-to-id map, which onInfoWindowClick uses to
 * open the description screen for the tapped point.
 */
package pl.wm.coreguide.activity;

import android.content.ComponentName;
import android.content.Intent;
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
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.quist.app.errorreporter.ExceptionReporter;

import java.util.HashMap;

import pl.wm.coreguide.R;
import pl.wm.coreguide.database.DatabaseControlReadOnly;
import pl.wm.coreguide.metadatainfo.MetadataInfo;
import pl.wm.coreguide.other.Operations;

/**
 * Aktywność pokazująca mapę jeziora ze wszystkimi najbliższymi punktami...
 * 
 * 
 */
public class MapaLakeActivity extends ActionBarActivity implements
		GoogleMap.OnInfoWindowClickListener
{

	/**
	 * Null until getMap succeeds. changeMapType, center and the lifecycle methods check it before
	 * use.
	 */
	private GoogleMap myMap;
	/** Database. */
	DatabaseControlReadOnly db;
	/**
	 * Set by goToMyHome to the lake position and the chosen zoom, and replayed by the center
	 * action.
	 */
	CameraUpdate cu;
	/** Położenie obiektu. */
	LatLng position;
	/** Marker klucz wartość. */
	HashMap<Marker, String> markery = new HashMap<Marker, String>();

	/** Metoda inicjalizująca stronę... */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ExceptionReporter.register(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_layout);
		// The database is opened here, before any map exists, so it is ready when goToMyHome
		// queries it.
		db = new DatabaseControlReadOnly(this, null);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// The title is the lake string resource followed directly by the title extra, with no
		// separator added.
		actionBar.setTitle(getString(R.string.lake) + getIntent().getStringExtra("title"));
		actionBar.setSubtitle(MetadataInfo.actionBarSubtitle(this));
	}

	/**
	 * Tworzenie menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_mapa_activity, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == android.R.id.home)
		{
			onBackPressed();
		}
		else if (id == R.id.action_navigate)
		{
			navigate();
		}
		else if (id == R.id.action_switch_map_type)
		{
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

	/** Metoda nawigująca do wybranej lokalizacji. */
	private void navigate()
	{
		// Uses the same position as the lake marker, so the result depends on initActivity having
		// set it.
		Operations.startNavigation(Double.toString(position.latitude), Double.toString(position.longitude), null, this);
	}

	/** Metoda zmieniająca typ mapy. */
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

	/** Metoda centrująca mapę do danej pozycji. */
	private void center()
	{
		if (myMap != null)
		{
			myMap.animateCamera(cu);
		}
	}

	/**
	 * Inicjalizowanie google maps (dodawanie punktów itd...).
	 */
	private void initActivity()
	{
		FragmentManager myFragmentManager = getSupportFragmentManager();
		SupportMapFragment myMapFragment = (SupportMapFragment) myFragmentManager
				.findFragmentById(R.id.map);
		myMap = myMapFragment.getMap();
		// Position is read from double extras before the null check, so it is set even when no map
		// is available yet. A missing extra gives 0.
		position = new LatLng(getIntent().getDoubleExtra("latitude", 0),
				getIntent().getDoubleExtra("longitude", 0));
		if (myMap != null)
		{
			myMap.setOnInfoWindowClickListener(this);
			myMap.addPolygon(Operations.getLine(MetadataInfo
					.gminaRoute(this)));
			MarkerOptions mo = new MarkerOptions();
			// The lake's name goes into the snippet, not the title.
			mo.snippet(getIntent().getStringExtra("title"));
			mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.new_woda));
			mo.position(position);
			myMap.addMarker(mo);
			goToMyHome();// metoda odpowiedzialna za zoom
		}
	}

	/**
	 * Metoda obsługująca zatrzymanie(pause) aktywności
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		int available = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);

		// Uses the same Play services check as onResume, so location is turned off only where it
		// could have been turned on.
		if (available != ConnectionResult.SERVICE_MISSING)
		{
			if (myMap != null)
			{
				myMap.setMyLocationEnabled(false);
			}
		}

	}

	/**
	 * Wznawianie aktywności nowe wywołanie.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		int available = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (available != ConnectionResult.SERVICE_MISSING)
		{

			if (myMap == null)
			{
				initActivity();
			}
			// getMap gives no map while Play services can't show one; the next resume tries again.
			if (myMap != null)
			{
				myMap.setMyLocationEnabled(true);
			}
		}
	}

	/** Metoda centrująca mapę do danej pozycji i dodająca pobliskie punkty. */
	private void goToMyHome()
	{

		Float height = 1000f;
		Float width = 1000f;
		Float zoom = 15f;
		Float module = 150000f;
		// Both extras must be present to replace the 1000 by 1000 default. A value that
		// Float.valueOf cannot parse throws NumberFormatException.
		if(getIntent().getStringExtra("length")!=null && getIntent().getStringExtra("szer")!=null)
		{
			height= Float
					.valueOf(getIntent().getStringExtra("length"));
			width=Float
					.valueOf(getIntent().getStringExtra("szer"));
			Float largerSide = null;
			if (height < width)
			{
				largerSide = width;
			}
			else
			{
				largerSide = height;
			}

			// The zoom steps down as the larger side grows, while module stays 150000 in every
			// branch. Example: length "3000" and szer "1200" give largerSide 3000, zoom 13.5 and
			// spans 3000/150000 = 0.02 and 1200/150000 = 0.008.
			if (largerSide < 1000)
			{
				zoom = 15f;
				module = 150000f;
			}
			else if (largerSide >= 1000 && largerSide < 2000)
			{
				zoom = 14f;
				module = 150000f;
			}
			else if (largerSide >= 2000 && largerSide < 4000)
			{
				zoom = 13.5f;
				module = 150000f;
			}
			else if (largerSide >= 4000 && largerSide < 10000)
			{
				zoom = 13f;
				module = 150000f;
			}
			else
			{
				zoom = 12.8f;
				module = 150000f;
			}
		}
		// markery is replaced as a whole by the returned map, whose values are the ids later sent
		// as the "id" extra. With no size extras, both spans are 1000/150000, about 0.0067, and
		// the zoom stays 15.
		markery = db.getAllPointsNearLake(myMap, height / module, width / module,
				position);
		cu = CameraUpdateFactory.newLatLngZoom(position, zoom);
		myMap.animateCamera(cu);

	}

	/**
	 * Metoda obsługująca kliknięcie w info window aby przejść na opis
	 * wybranego obiektu...
	 */
	@Override
	public void onInfoWindowClick(Marker marker)
	{
		
		String value = markery.get(marker);

		Intent intent = new Intent();
		// Targets the description activity by class name inside this package, so that class must
		// exist under that name. The id comes from markery and is null for any marker the map does
		// not hold, such as the lake marker.
		intent.setComponent(new ComponentName(getPackageName(),"pl.wm.core.main.ActivityObjectDescription"));
		intent.putExtra("zmapy", "tak");
		intent.putExtra("id", value);
		intent.putExtra("view_type", "1");
		intent.putExtra("in", "1");
		startActivity(intent);
	}

}
