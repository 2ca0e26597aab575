/*
 * Opens a map of one place whose title and coordinates arrive as string extras. It builds an
 * optional LatLng and hands it to a new FragmentMapAllPoints before attaching that fragment. The
 * field keeps that fragment so the menu's map-type, center and own-location actions can be
 * forwarded to it.
 */
package pl.wm.coreguide.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.model.LatLng;

import pl.wm.coreguide.R;
import pl.wm.coreguide.fragments.FragmentMapAllPoints;
import pl.wm.coreguide.metadatainfo.MetadataInfo;

/**
 * Activity with fragmentMapAllPoints map about currently selected city
 */

public class ActivityCityMap extends ActionBarActivity {

    FragmentMapAllPoints fragmentMapAllPoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_map);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setSubtitle(MetadataInfo.actionBarSubtitle(this));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

            Bundle exBundle = getIntent().getExtras();
            String latitude = exBundle.getString("latitude");
            String longitude = exBundle.getString("longitude");
            LatLng latlng = null;
            // Both coordinates are needed; if either extra is missing the fragment receives a null
            // location. Each string goes through Double.valueOf, so "52.4" parses while a
            // non-numeric value throws NumberFormatException.
            if (latitude!=null && longitude!=null){
                latlng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
            }
            actionBar.setTitle(exBundle.getString("title"));

        // A fresh fragment is built on every onCreate, including recreation. replace puts it in
        // place of any fragment restored into the container, so the field refers to the one being
        // shown.
        fragmentMapAllPoints = new FragmentMapAllPoints();
        fragmentMapAllPoints.setLocation(latlng);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.map_current_city, fragmentMapAllPoints)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_comm_map, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_switch_map_type) {
            // Each map action is passed straight to the fragment; the activity keeps no map state
            // of its own.
            if (fragmentMapAllPoints != null) {
                fragmentMapAllPoints.changeMapType();
            }
        } else if (id == R.id.action_center) {
            if (fragmentMapAllPoints != null) {
                fragmentMapAllPoints.centerMap();
            }
        } else if (id == R.id.action_you) {
            if (fragmentMapAllPoints != null) {
                fragmentMapAllPoints.centerToUserLocation();
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
