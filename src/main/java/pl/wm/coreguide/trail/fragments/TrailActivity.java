/*
 * Hosts one trail screen. It takes the trail passed as the "trailObject" parcelable extra, shows
 * the app subtitle with an up arrow, and places a TrailContentFragment for that trail in the
 * container.
 */
package pl.wm.coreguide.trail.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import pl.wm.coreguide.R;
import pl.wm.coreguide.metadatainfo.MetadataInfo;
import pl.wm.coreguide.trail.model.CGTrailObject;

public class TrailActivity extends ActionBarActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trail);

        ActionBar b = getSupportActionBar();
        b.setSubtitle(MetadataInfo.actionBarSubtitle(this));
        b.setDisplayShowHomeEnabled(true);
        b.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The starting intent is expected to carry extras with this key.
        CGTrailObject trailObject = extras.getParcelable("trailObject");

        // Adds the fragment only on a fresh start. After recreation the fragment manager restores
        // the existing one, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.trail_container, TrailContentFragment.newInstance(trailObject))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        int id = item.getItemId();
        // The up arrow acts like the back button; every other item goes to the default handling.
        if (id == android.R.id.home) {
            onBackPressed();
            result = true;
        }else{
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
