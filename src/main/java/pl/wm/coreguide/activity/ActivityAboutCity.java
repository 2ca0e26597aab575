/*
 * Shows one place passed as a String array in the "city" extra. The "community" extra picks what
 * fills the container: FragmentAboutCommunity with the "pic" drawable, or FragmentCommInfo built
 * from the array. Only the second case gets a map action, and that action forwards fields of the
 * same array to ActivityCityMap.
 */
package pl.wm.coreguide.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import pl.wm.coreguide.R;
import pl.wm.coreguide.district.FragmentCommInfo;
import pl.wm.coreguide.fragments.FragmentAboutCommunity;
import pl.wm.coreguide.metadatainfo.MetadataInfo;

/**
 * Activity about the city community or, when not opened for the community, about a single district
 */

public class ActivityAboutCity extends ActionBarActivity {

    String city[];
    boolean is_fragment_about_city = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_city);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setSubtitle(MetadataInfo.actionBarSubtitle(this));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

            Bundle exBundle = getIntent().getExtras();
            city = (String[]) exBundle.get("city");
            // This always overwrites the field's initial true, so an intent without "community"
            // gets the district branch.
            is_fragment_about_city = exBundle.getBoolean("community", false);


        // The array must hold at least two elements, because index 1 is read here and is also sent
        // as the map title.
        actionBar.setTitle(city[1]);

        FragmentManager fragmentManager = getSupportFragmentManager();

        if (is_fragment_about_city) {
            // getIdentifier returns 0 when no drawable named "pic" exists, and that 0 is handed to
            // the fragment unchanged.
            fragmentManager.beginTransaction()
                    .replace(R.id.container_about_city, new FragmentAboutCommunity(getResources().getIdentifier("pic", "drawable", getPackageName())))
                    .commit();
        } else {
            fragmentManager.beginTransaction()
                    .replace(R.id.container_about_city, FragmentCommInfo.newInstance(city))
                    .commit();
        }

        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!is_fragment_about_city) {
            getMenuInflater().inflate(R.menu.menu_comm_dec, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_map) {
            Intent intent = new Intent(this, ActivityCityMap.class);
            intent.putExtra("title", city[1]);
            // Index 4 becomes "longitude" and index 3 becomes "latitude", and both need five or
            // more elements. A three-element array therefore opens the map with only city[1] as
            // the title.
            if (city.length >= 5) {
                intent.putExtra("longitude", city[4]);
            }
            if (city.length >= 5) {
                intent.putExtra("latitude", city[3]);
            }
            if (city.length >= 6) {
                intent.putExtra("frame", city[5]);
            }
            startActivity(intent);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
