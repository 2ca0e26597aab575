/*
 * Robolectric tests run library screens that MainActivity never opens by hosting each in a plain
 * AppCompatActivity, or in PeopleHost, as its intended caller would. host() and add() attach a
 * fragment and run pending main-thread work, and recreated() rebuilds the host so the fragment is
 * remade by the system. open() reads the activity started by a user action and builds it. The
 * action is performed while open's second argument is evaluated, so it always happens before the
 * intent is read. Map checks go through the MapView's GoogleMap, reading its markers and polylines
 * by field name through shapes().
 */
package pl.wm.ostroda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import pl.wm.coreguide.activity.ActivityAboutCity;
import pl.wm.coreguide.activity.ActivityCityMap;
import pl.wm.coreguide.activity.ActivityNewsMore;
import pl.wm.coreguide.activity.ActivityPersonDescription;
import pl.wm.coreguide.api.APPClient;
import pl.wm.coreguide.district.FragmentCommList;
import pl.wm.coreguide.fragments.FragmentInformacje;
import pl.wm.coreguide.fragments.FragmentMapAllPoints;
import pl.wm.coreguide.fragments.FragmentMapCurrentPoints;
import pl.wm.coreguide.fragments.FragmentPeoples;
import pl.wm.coreguide.models.EventModel;
import pl.wm.coreguide.models.NewsModel;
import pl.wm.coreguide.news.ArticlesGridFragment;
import pl.wm.coreguide.trail.ITrailInterface;
import pl.wm.coreguide.trail.fragments.TrailContentFragment;
import pl.wm.coreguide.trail.fragments.TrailSlideFragment;
import pl.wm.coreguide.trail.fragments.TrailsListFragment;
import pl.wm.coreguide.user.DatabaseControlUserReadOnly;
import pl.wm.coreguide.widget.dragtoplayout.DragTopLayout;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Library screens nothing in the app starts, each through the caller it is made for. */
public class LibraryScreensTest extends GuideTest {

    @Test
    public void districtsListAboutCityAndCityMap() throws Exception {
        // Each city row is six strings: an id, the name the list shows as title, the text the
        // district page shows, two numbers and an empty string.
        colourHeadings(launch());
        String[][] cities = { { "0", "Gmina Ostróda", "Miasto i gmina", "53.6962", "19.9571", "" },
                { "1", "Sołectwo Leśne", "Wieś nad Jeziorem Leśnym", "53.7050", "19.9720", "" } };
        FragmentCommList comms = new FragmentCommList(cities, ActivityAboutCity.class, -1, R.layout.view_row_city, R.layout.lista, true);
        AppCompatActivity host = host(comms);
        assertEquals("[Gmina Ostróda, Sołectwo Leśne]", texts(comms.getListView(), R.id.title).toString());
        // Row 1's icon view must hold a drawable.
        assertNotNull(((ImageView) comms.getListView().getAdapter().getView(1, null, comms.getListView()).findViewById(R.id.icon)).getDrawable());

        // Row 0 opens the municipality's about page with its "O gminie" heading, while row 1 opens
        // a district page with its title, header image and description.
        Activity community = open(host, tapRow(comms.getListView(), 0));
        String about = page((WebView) community.findViewById(R.id.webView1));
        assertTrue(about, about.contains("O gminie</h2>"));

        Activity district = open(host, tapRow(comms.getListView(), 1));
        assertEquals("Sołectwo Leśne", text(district, R.id.title));
        assertNotNull(((ImageView) district.findViewById(R.id.image_title)).getDrawable());
        String html = page((WebView) district.findViewById(R.id.webText));
        assertTrue(html, html.contains("Wieś nad Jeziorem Leśnym, znana z agroturystyki."));

        // The district's map menu item starts ActivityCityMap; the click happens while open's
        // argument is evaluated, before the intent is read.
        ActivityCityMap cityMap = (ActivityCityMap) open(district, shadowOf(district).clickMenuItem(R.id.action_map));
        FragmentMapAllPoints points = (FragmentMapAllPoints) cityMap.getSupportFragmentManager().findFragmentById(R.id.map_current_city);
        // titles keeps marker order, so an index into titles is also an index into a later
        // markers(points) call, as the info window click below relies on.
        List<String> titles = titles(markers(points));
        // every object within 5 km, from all 6 categories
        assertEquals(20, titles.size());
        for (String name : new String[] { "Hotel Pod Żaglami", "Restauracja Przystań", "Sklep Regionalny", "Wypożyczalnia Kajaków", "Stadion Miejski", "Zamek nad Drwęcą" })
            assertTrue(name, titles.contains(name));
        // Tapping a marker's info window starts the object description screen, named only by class
        // name, with id 13 and view_type 1, joined here as "13 1".
        points.onInfoWindowClick(markers(points).get(titles.indexOf("Zamek nad Drwęcą")));
        Intent object = shadowOf(cityMap).getNextStartedActivity();
        assertEquals("pl.wm.core.main.ActivityObjectDescription", object.getComponent().getClassName());
        assertEquals("13 1", object.getStringExtra("id") + " " + object.getStringExtra("view_type"));
    }

    /** Recreated by the system through their empty constructors, the lists keep what their callers gave. */
    @Test
    public void recreatedListsKeepTheirCallersSettings() throws Exception {
        launch();
        String[][] cities = { { "0", "Gmina Ostróda", "Miasto i gmina", "53.6962", "19.9571", "" } };
        // recreated() destroys and rebuilds the host, so the lists here are new instances made
        // through empty constructors, and their rows and taps come from state the first instances
        // saved.
        ListView comms = recreated(new FragmentCommList(cities, ActivityAboutCity.class, -1, R.layout.view_row_city, R.layout.lista, true)).getListView();
        assertEquals("[Gmina Ostróda]", texts(comms, R.id.title).toString());
        tapRow(comms, 0);
        // The list's context is the rebuilt host, whose started intent must still name
        // ActivityAboutCity with community set.
        Intent about = shadowOf((Activity) comms.getContext()).getNextStartedActivity();
        assertTrue(about.getComponent().getClassName().equals(ActivityAboutCity.class.getName()) && about.getBooleanExtra("community", false));

        ListView info = recreated(new FragmentInformacje(true, R.layout.view_row_info_object, R.layout.lista, "#c62828", R.layout.view_row_info_section)).getListView();
        // The recreated FragmentInformacje still shows its rows, with row 1's gmina text filled
        // in.
        assertEquals("Gmina Ostróda", text(info.getAdapter().getView(1, null, info), R.id.gmina));
    }

    @Test
    public void trailsListOpensTrailMapAndPointsPager() throws Exception {
        launch();
        TrailsListFragment trails = TrailsListFragment.newInstance(R.layout.view_row_attraction_object);
        AppCompatActivity host = host(trails);
        RecyclerView rows = (RecyclerView) trails.getView().findViewById(R.id.my_recycler_view);
        // getChildAt(1) is the second laid-out row, which must be the lake trail.
        View row = rows.getChildAt(1);
        assertEquals("Szlak wokół jeziora", text(row, R.id.row_tytul));
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // A down and an up event 50 ms apart at the row's centre make a tap that RecyclerView
        // passes to the row.
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));

        // The tap already happened, so null stands in for the action argument.
        Activity trail = open(host, null);
        Fragment mapFragment = ((AppCompatActivity) trail).getSupportFragmentManager().findFragmentById(R.id.map_content);
        List<Polyline> lines = shapes(map(mapFragment), "polylines");
        assertEquals(1, lines.size());
        // The trail is one polyline of seven points, with one marker for each of the three pager
        // pages.
        assertEquals(7, lines.get(0).getPoints().size());
        assertEquals(3, markers(mapFragment).size());
        assertEquals(new LatLng(53.7040, 19.9440), markers(mapFragment).get(1).getPosition());

        ViewPager pager = (ViewPager) trail.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Bulwar", text(pager, R.id.title));
        // the map follows the pager
        pager.setCurrentItem(2);
        // Turning the pager to page 2 moves the camera target to marker 2 once the posted work has
        // run.
        ShadowLooper.idleMainLooper();
        assertEquals(markers(mapFragment).get(2).getPosition(), map(mapFragment).getCameraPosition().target);

        // a tap on the slide closes the panel, Back then opens it: each reaches the trail screen once
        FragmentManager fm = ((AppCompatActivity) trail).getSupportFragmentManager();
        TrailContentFragment content = (TrailContentFragment) fm.findFragmentById(R.id.trail_container);
        TrailSlideFragment slide = null;
        // The pager keeps neighbouring slides alive, so the one on screen is picked by its
        // user-visible hint.
        for (Fragment f : fm.getFragments())
            if (f instanceof TrailSlideFragment && f.getUserVisibleHint())
                slide = (TrailSlideFragment) f;
        List<String> calls = new ArrayList<String>();
        // A dynamic proxy records each interface call's method name and forwards it to the real
        // TrailContentFragment, so behaviour is unchanged while calls are counted.
        slide.setInterface((ITrailInterface.ITrailContentInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ITrailInterface.ITrailContentInterface.class }, (p, m, args) -> {
                    calls.add(m.getName());
                    return m.invoke(content, args);
                }));
        slide.getView().findViewById(R.id.layout_slide).performClick();
        // The 300 ms idle lets the panel's delayed work finish before its state is read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(1, Collections.frequency(calls, "onClickView"));
        assertEquals(DragTopLayout.PanelState.COLLAPSED, content.panelState());
        // The slide view takes focus so the Back key events below reach it; Back must reopen the
        // panel through a second onClickView and leave the trail screen open.
        assertTrue(slide.getView().requestFocus());
        trail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        trail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(2, Collections.frequency(calls, "onClickView"));
        assertEquals(DragTopLayout.PanelState.EXPANDED, content.panelState());
        assertFalse(trail.isFinishing());
    }

    @Test
    public void articlesGridFillsFromServerAndOpensNews() {
        launch();
        ArticlesGridFragment articles = new ArticlesGridFragment();
        AppCompatActivity host = host(articles);
        GridView grid = (GridView) articles.getView().findViewById(R.id.gridview);
        // The grid fills asynchronously from the server, so the test polls for three items before
        // reading titles and the first picture.
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 3));
        assertEquals("[Koncert w amfiteatrze, Remont ulicy Mickiewicza, Sezon żeglugi na Jeziorze Drwęckim]", texts(grid, R.id.title).toString());
        assertTrue(shows((ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.picture), "amfiteatr.jpg"));
        // Tapping an item starts ActivityNewsMore with the article's HTML passed as the html
        // extra.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityNewsMore.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("html").contains("w razie deszczu koncert"));

        // the grid's view made anew (as from the back stack) shows the downloaded news, though the next download brings none
        host.getSupportFragmentManager().beginTransaction().detach(articles).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(articles).commitNow();
        GridView again = (GridView) articles.getView().findViewById(R.id.gridview);
        assertTrue(waitFor(() -> again.getAdapter().getCount() == 3));
    }

    /** A caller of FragmentPeoples that opens the person's page (MainActivity does not). */
    public static class PeopleHost extends AppCompatActivity implements FragmentPeoples.OnListPeopleClickListener {
        @Override
        public void onItemPersonCLick(String[] person) {
            // The person's String[] row is passed on unchanged as the person extra.
            startActivity(new Intent(this, ActivityPersonDescription.class).putExtra("person", person));
        }
    }

    @Test
    public void personPageFromPeopleRow() throws Exception {
        launch();
        PeopleHost host = Robolectric.buildActivity(PeopleHost.class).setup().get();
        // The four view ids pair by position with the four column expressions; the third builds
        // the thumbnail's file name in SQL by concatenating 'peoples_thumb_' with the photo
        // column.
        FragmentPeoples people = new FragmentPeoples(R.layout.dzialdowo_people_person, new int[] { R.id.role, R.id.name, R.id.icon, R.id.description },
                new String[] { "role", "person", "'peoples_thumb_' || photo", "description" });
        add(host, people);

        ActivityPersonDescription person = (ActivityPersonDescription) open(host, tapRow(people.getListView(), 0));
        assertEquals("Jan Kowalski", person.getSupportActionBar().getTitle());
        WebView web = (WebView) person.findViewById(R.id.webView);
        // The HTML loads against the temp directory as base URL, so the relative img src resolves
        // to the thumbnail file written there.
        assertEquals("file:///data/data/pl.wm.ostroda/temp/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<img src=\"peoples_thumb_burmistrz.png\"") && html.contains(">Burmistrz</p>")
                && html.contains("<p>Burmistrz od 2024 roku.</p>"));
        assertTrue(new File("data/data/pl.wm.ostroda/temp/peoples_thumb_burmistrz.png").length() > 0);

        // no photo: no picture
        person = (ActivityPersonDescription) open(host, tapRow(people.getListView(), 2));
        html = shadowOf((WebView) person.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Piotr Wiśniewski") && !html.contains("<img"));
    }

    @Test
    public void currentPointsMapShowsDbPointsAndReloadsNearTheUser() {
        launch();
        FragmentMapCurrentPoints points = new FragmentMapCurrentPoints();
        host(points);
        List<String> all = titles(markers(points));
        // With no location fix yet, the map shows all twenty points from the database.
        assertEquals(20, all.size());
        assertTrue(all.contains("Plaża Miejska") && all.contains("Jezioro Leśne"));

        // a fix 3 km east of the centre: only the objects within 3 km of it
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(53.70);
        fix.setLongitude(20.005);
        // The fix is stamped with the current time when it is simulated.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) points.getActivity().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling delivers the simulated fix to the fragment's listener, which reloads the markers.
        ShadowLooper.idleMainLooper();
        List<String> near = titles(markers(points));
        assertTrue(near.toString(), near.contains("Jezioro Leśne") && !near.contains("Plaża Miejska"));
    }

    @Test
    public void pushApiSavesEventAndNewsAndRegisters() {
        MainActivity main = launch();
        Object[] got = new Object[3];
        // Each Retrofit callback writes its result into its own got slot; the three calls can
        // finish in any order, so the test polls until all are set.
        APPClient.getPushService().eventPush("6", new Into<EventModel>(got, 0));
        APPClient.getPushService().newsPush("3", new Into<NewsModel>(got, 1));
        APPClient.getPushService().registerPush("ostroda", "device-1", "1", new Into<Object>(got, 2));
        assertTrue(waitFor(() -> got[0] != null && got[1] != null && got[2] != null));
        ((EventModel) got[0]).save(main);
        ((NewsModel) got[1]).save(main);
        // Saving the pushed models writes to the user database, where the news item becomes the
        // first returned by getAllNews.
        assertEquals("Koncert w amfiteatrze", new DatabaseControlUserReadOnly(main).getAllNews().get(0).title);
        // registerPush keeps the raw Response, since Into stores the response rather than the body
        // for slot 2.
        assertEquals(200, ((Response) got[2]).getStatus());

        drawer(main, 2);
        // The saved pushed event also appears in the calendar list.
        assertTrue(texts(((ListFragment) shown(main)).getListView(), R.id.title).contains("Regaty o Puchar Jeziora"));
    }

    // ------------------------------------------------------------------ helpers

    /** Keeps the body (the Response for registerPush, i == 2) in got[i]. */
    private static class Into<T> implements Callback<T> {
        private final Object[] got;
        private final int i;

        Into(Object[] got, int i) {
            this.got = got;
            this.i = i;
        }

        @Override
        public void success(T body, Response response) {
            // The index decides what is kept: slot 2 takes the Response, any other slot takes the
            // parsed body.
            got[i] = i == 2 ? response : body;
        }

        @Override
        public void failure(RetrofitError error) {
            // Any network or parsing failure becomes an AssertionError.
            throw new AssertionError(error);
        }
    }

    /** A plain activity hosting the fragment, as a caller would. */
    private static AppCompatActivity host(Fragment fragment) {
        // A bare AppCompatActivity taken through setup(), so it is resumed before the fragment is
        // added.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        add(host, fragment);
        return host;
    }

    @SuppressWarnings("unchecked")
    private static <T extends ListFragment> T recreated(T fragment) {
        // The controller is kept so recreate() can destroy and rebuild the activity, saving its
        // fragments' state on the way.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        add(controller.get(), fragment);
        controller.recreate();
        ShadowLooper.idleMainLooper();
        // The rebuilt fragment is found in the content container and cast back to the caller's
        // type.
        return (T) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void add(AppCompatActivity host, Fragment fragment) {
        // commitNow attaches the fragment at once, and idling the main looper runs the work its
        // views posted.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
    }

    private static Object tapRow(ListView list, int position) {
        // Returns performItemClick's result, so the tap can be written as open's action argument.
        return list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** After the user's action (done while evaluating the argument): the activity from started, built from its intent. */
    @SuppressWarnings("unchecked")
    private static Activity open(Activity from, Object action) throws ClassNotFoundException {
        // The activity class is loaded by name, so a screen outside this module's classpath fails
        // with ClassNotFoundException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(type, intent).setup().get();
        // Idling lets the new activity's fragment transactions and posted work finish before the
        // caller inspects it.
        ShadowLooper.idleMainLooper();
        return opened;
    }

    private static GoogleMap map(Fragment f) {
        // Takes the GoogleMap from the MapView the fragment shows under R.id.map.
        return ((MapView) f.getView().findViewById(R.id.map)).getMap();
    }

    /** The markers on the fragment's map (the stand-in keeps them in a package field). */
    private static List<Marker> markers(Fragment f) {
        return shapes(map(f), "markers");
    }

    private static List<String> titles(List<Marker> markers) {
        // Titles keep the markers' order, so positions line up with the marker list.
        List<String> titles = new ArrayList<String>();
        for (Marker m : markers)
            titles.add(m.getTitle());
        return titles;
    }
}
