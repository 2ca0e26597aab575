/*
 * Shows an event as its program list, as a description when it has no program, or as a map, all
 * swapped into one container. The event id comes from saved state on recreation, otherwise from
 * the "id" extra, and onSaveInstanceState keeps it. The database decides once in onCreate whether
 * a program exists, and that flag picks between list and description both at start and when
 * leaving the map. currentView records which menu fits the shown fragment. Every switch is
 * followed by supportInvalidateOptionsMenu so onCreateOptionsMenu inflates the matching menu.
 */
package pl.wm.coreguide.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import de.quist.app.errorreporter.ExceptionReporter;

import pl.wm.coreguide.R;
import pl.wm.coreguide.database.DatabaseControlReadOnly;
import pl.wm.coreguide.fragments.FragmentListProgram;
import pl.wm.coreguide.fragments.FragmentMapProgram;
import pl.wm.coreguide.fragments.FragmentNoProgram;
import pl.wm.coreguide.metadatainfo.MetadataInfo;
import pl.wm.coreguide.other.Operations;

/**
 * Activity events program
 */

public class ActivityEvent extends ActionBarActivity{

    /**
     * Only eventId is saved in instance state. After recreation this resets to 0 and the list or
     * description view returns, even if the map was showing.
     */
    int currentView = 0; // 0 - list, 1 - map
    String eventId;
    ActionBar actionBar;
    boolean isProgram = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ExceptionReporter.register(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);

         actionBar = getSupportActionBar();
        actionBar.setSubtitle(MetadataInfo.actionBarSubtitle(this));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        currentView = 0;
        DatabaseControlReadOnly db = new DatabaseControlReadOnly(this);

        if(savedInstanceState != null) {
            // The saved key "ID" differs from the intent key "id"; each must match
            // onSaveInstanceState and the caller respectively.
            eventId = savedInstanceState.getString("ID");
        } else {
            eventId = getIntent().getStringExtra("id");
        }
        isProgram = db.isProgramInEvent(eventId);
        if(isProgram) {
            attachList();
        } else {
            attachNoProgram(eventId);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("ID", eventId);
    }

    /**
     * When event has no program
     */
    private void attachNoProgram(String id){
        actionBar.setTitle(R.string.party_description);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Looking the fragment up by tag reuses an instance the FragmentManager already holds,
        // such as one restored after rotation, instead of adding a duplicate. The same tag is
        // given to replace so the next lookup finds it.
        Fragment fragmentNoProgram = fragmentManager.findFragmentByTag("NoProgram");
        if (fragmentNoProgram == null) {
            fragmentNoProgram = new FragmentNoProgram(id);
        }
        fragmentManager.beginTransaction()
                .replace(R.id.container_event, fragmentNoProgram ,"NoProgram")
                .commit();
        currentView = 0;
    }

    /**
     * When event have program
     */
    private void attachList(){
        actionBar.setTitle(R.string.party_program);
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragmentListProgram = fragmentManager.findFragmentByTag("List");
        if (fragmentListProgram == null) {
             fragmentListProgram = new FragmentListProgram();
        }
        fragmentManager.beginTransaction().replace(R.id.container_event, fragmentListProgram, "List" ).commit();
        currentView = 0;
    }

    /**
     * Shows the event map
     */
    private void attachMap(){
        actionBar.setTitle(R.string.party_map);
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragmentMapProgram = fragmentManager.findFragmentByTag("Map");
        if (fragmentMapProgram == null) {
             // The map fragment gets the community coordinates from MetadataInfo together with
             // eventId.
             fragmentMapProgram = FragmentMapProgram.newInstance( MetadataInfo.gminaLong(this),
                    MetadataInfo.gminaLat(this), eventId);
        }
        fragmentManager.beginTransaction()
                .replace(R.id.container_event, fragmentMapProgram, "Map")
                .commit();

        currentView = 1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (currentView == 0) {
            getMenuInflater().inflate(R.menu.menu_event_list, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_event_map, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_switch_view_user) {
            // attachMap sets currentView to 1 first, so the invalidation makes onCreateOptionsMenu
            // inflate the map menu rather than the list menu.
            attachMap();
            supportInvalidateOptionsMenu();
        } else if (id == R.id.action_switch_list) {
            if(isProgram){
                attachList();
            } else {
                attachNoProgram(eventId);
            }
            supportInvalidateOptionsMenu();
        } else if (id == R.id.action_switch_map_type) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // The cast requires the container to hold a FragmentMapProgram. With the list or
            // description fragment there, it throws ClassCastException, and the same holds for the
            // center and navigate branches.
            FragmentMapProgram fragmentMapProgram = (FragmentMapProgram) fragmentManager.findFragmentById(R.id.container_event);
            fragmentMapProgram.changeMapType();
        } else if (id == R.id.action_center) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentMapProgram fragmentMapProgram = (FragmentMapProgram) fragmentManager.findFragmentById(R.id.container_event);
            fragmentMapProgram.center();
        } else if (id == R.id.action_add_to_calendar) {
            // The calendar entry is looked up by the intent's "id" extra rather than eventId;
            // eventId was first read from that same extra.
            Operations.addEventToCalendar(new DatabaseControlReadOnly(this).getCalendarEvent(getIntent().getExtras().getString("id")), this);
        } else if (id == R.id.action_navigate) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentMapProgram fragmentMapProgram = (FragmentMapProgram) fragmentManager.findFragmentById(R.id.container_event);
            fragmentMapProgram.navigate();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
