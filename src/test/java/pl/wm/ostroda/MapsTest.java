/*
 * Robolectric tests that drive the guide's map screens from start to finish. They cover the
 * clustered all-points map reached from the drawer, the single-object, lake and trail maps opened
 * from an object's menu, and the city map around a given point. Each test launches the main screen
 * and moves by drawer position or menu id. It then finds the map through the fragment manager and
 * checks markers, camera, dialogs and started activities. The static helpers here, for tapping map
 * points, reading marker titles and building GPS fixes, are imported by ObjectsTest too. Static
 * fields of app classes outlive a single test in one JVM, so they are reset by reflection.
 */
package pl.wm.ostroda;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pl.wm.ostroda.ObjectsTest.openObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import pl.wm.core.fragments.ActivityObjects;
import pl.wm.core.main.ActivityObjectDescription;
import pl.wm.coreguide.activity.ActivityCityMap;
import pl.wm.coreguide.activity.MapaActivity;
import pl.wm.coreguide.activity.MapaLakeActivity;
import pl.wm.coreguide.activity.MapaTrailActivity;
import pl.wm.coreguide.clustering.FragmentMapCurrentClustering;
import pl.wm.coreguide.fragments.FragmentMapAllPoints;
import pl.wm.coreguide.lokalizacja.GPSTrackerTheBestLocation;

/** The map of all points and an object on a map; the helpers both classes use. */
public class MapsTest extends GuideTest {

	/**
	 * Runs before every test so list distances are measured from the same reference as in a fresh
	 * app process, whatever an earlier test did.
	 */
	@Before
	public void freshProcess() {
		forgetBestFix();
	}

	/** Drawer 3 clusters all objects; a cluster tap zooms in, above 17 it lists its objects; a row opens the object. */
	@Test
	public void clusteredMapOfAllPoints() {
		MainActivity main = launch();
		drawer(main, 3);
		com.androidmapsextensions.SupportMapFragment mf = clusterMap(main);
		com.androidmapsextensions.GoogleMap map = mf.getExtendedMap();
		assertEquals(20, map.getMarkers().size()); // 16 places, 2 lakes, 2 trails
		// At the starting zoom some of the 20 markers merge into clusters, so fewer are displayed
		// than exist; clusterOf below relies on the shop being inside one.
		assertTrue(map.getDisplayedMarkers().size() < 20);

		// Sklep Regionalny shares its place with the start of trail 2, so they never part
		float zoom = mf.getMap().getCameraPosition().zoom;
		// The first tap on a cluster must zoom in rather than list its objects; comparing with the
		// zoom read before the tap proves it.
		tap(mf, clusterOf(map, "Sklep Regionalny").getPosition(), 0);
		assertTrue(mf.getMap().getCameraPosition().zoom > zoom);
		// Keeps tapping until zoom passes 17, the point from which a cluster tap lists its objects
		// instead. The cap of 5 stops the loop if zoom never climbs. The cluster is looked up
		// again after each tap because the displayed markers change with zoom.
		for (int i = 0; i < 5 && mf.getMap().getCameraPosition().zoom <= 17; i++)
			tap(mf, clusterOf(map, "Sklep Regionalny").getPosition(), 0);
		// Kept so the next check proves this tap opened a new dialog rather than finding an older
		// one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tap(mf, clusterOf(map, "Sklep Regionalny").getPosition(), 0);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(before, list);
		assertEquals("2 obiekty", ((TextView) list.findViewById(R.id.title)).getText().toString());
		ListAdapter rows = list.getListView().getAdapter();
		// Row order in the dialog is not fixed, so the shop's row is found from index 1 of each
		// row's String[]; the other row must then be the trail.
		int row = ((String[]) rows.getItem(0))[1].equals("Sklep Regionalny") ? 0 : 1;
		assertEquals("Szlak do Jeziora Leśnego", ((String[]) rows.getItem(1 - row))[1]);
		shadowOf(list.getListView()).performItemClick(row);

		// The row click must start the object's page, and its intent carries the object id as a
		// string extra.
		ActivityObjectDescription page = next(main, ActivityObjectDescription.class);
		assertEquals("7", page.getIntent().getStringExtra("id"));
		assertEquals("Sklep Regionalny", page.getSupportActionBar().getTitle());
		assertEquals("Sklep Regionalny", text(page, R.id.object_desc_title));
	}

	/** A single marker's info window opens its object; menu: map type, centre, my location (toast without a fix). */
	@Test
	public void clusteredMapInfoWindowAndMenu() {
		MainActivity main = launch();
		drawer(main, 3);
		com.androidmapsextensions.SupportMapFragment mf = clusterMap(main);
		GoogleMap map = mf.getMap();
		float zoom = map.getCameraPosition().zoom;
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);

		LatLng lake = new LatLng(53.7100, 19.9800); // Jezioro Leśne stands alone
		// The first tap on the lone marker opens its info window; the second, 30 dp higher, lands
		// on that window and opens the object.
		tap(mf, lake, 0);
		tap(mf, lake, 30);
		ActivityObjectDescription page = next(main, ActivityObjectDescription.class);
		assertEquals("2", page.getIntent().getStringExtra("view_type"));
		assertEquals("Jezioro Leśne", text(page, R.id.object_desc_title));

		// The menu action changes the type on the same GoogleMap instance the fragment holds.
		menu(main, R.id.action_switch_map_type2);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		// Centring must restore the zoom recorded before any taps, within 0.001.
		menu(main, R.id.action_center2);
		assertEquals(zoom, map.getCameraPosition().zoom, 1e-3);
		// No fix has been delivered yet, since forgetBestFix cleared the stored one, so the action
		// can only toast.
		menu(main, R.id.action_current_you);
		assertEquals(main.getString(R.string.cant_find_your_location), ShadowToast.getTextOfLatestToast());
		// The shadow LocationManager hands the fix to registered listeners; idling the main looper
		// runs the queued callbacks before the menu is used again.
		shadowOf(lm).simulateLocation(fix(53.80, 19.9571));
		ShadowLooper.idleMainLooper();
		menu(main, R.id.action_current_you);
		// With a fix, the action centres on it at zoom 17.
		assertEquals(17f, map.getCameraPosition().zoom, 1e-3);
		assertEquals(53.80, map.getCameraPosition().target.latitude, 1e-6);
	}

	/** A place's map action opens MapaActivity with its one marker at zoom 15. */
	@Test
	public void placeOnMap() {
		// openObject is ObjectsTest's helper: it opens drawer position 5, clicks the row with this
		// title and returns the detail screen that starts.
		ActivityObjects objects = openObject(launch(), 5, "Hotel Pod Żaglami");
		menu(objects, R.id.action_switch_view);
		MapaActivity mapa = next(objects, MapaActivity.class);
		GoogleMap map = map(mapa);
		assertEquals(Arrays.asList("Hotel Pod Żaglami"), titles(map));
		// LatLng equality compares exact doubles, so the camera target must be exactly the
		// object's stored coordinates.
		assertEquals(new LatLng(53.6981, 19.9552), map.getCameraPosition().target);
		assertEquals(15f, map.getCameraPosition().zoom, 1e-3);
		assertEquals("Hotel Pod Żaglami", mapa.getSupportActionBar().getTitle());
	}

	/** A lake opens MapaLakeActivity sized by its length/width with the places near it; a place's info window opens it. */
	@Test
	public void lakeOnMap() {
		ActivityObjects objects = openObject(launch(), 8, "Jezioro Miejskie");
		menu(objects, R.id.action_switch_view);
		MapaLakeActivity mapa = next(objects, MapaLakeActivity.class);
		GoogleMap map = map(mapa);
		assertEquals("Jezioro Miejskie", mapa.getSupportActionBar().getTitle());
		assertEquals(13.5f, map.getCameraPosition().zoom, 1e-3); // 3000 m long
		// titles sorts its list, and String.valueOf turns the missing title into "null". Lowercase
		// 'n' (110) sorts after every capital such as 'W' (87), so "null" comes last.
		assertEquals(Arrays.asList("Hotel Pod Żaglami", "Kawiarnia Bulwar", "Plaża Miejska", "Restauracja Przystań",
				"Wypożyczalnia Kajaków", "null"), titles(map)); // the lake's own marker has no title

		// A nearby place's info window opens that place's description, not the lake's.
		openInfoWindow(mapa, map, "Plaża Miejska");
		ActivityObjectDescription page = next(mapa, ActivityObjectDescription.class);
		assertEquals("Plaża Miejska", text(page, R.id.object_desc_title));
	}

	/** A trail opens MapaTrailActivity: line, start/end, numbered points (tap: description), nearby places; no navigate. */
	@Test
	public void trailOnMap() {
		ActivityObjects objects = openObject(launch(), 9, "Szlak wokół jeziora");
		// The navigate action stays hidden both on the object page and on the trail map.
		assertFalse(menuItem(objects, R.id.action_navigate).isVisible());
		menu(objects, R.id.action_switch_view);
		MapaTrailActivity mapa = next(objects, MapaTrailActivity.class);
		assertFalse(menuItem(mapa, R.id.action_navigate).isVisible());
		GoogleMap map = map(mapa);
		// The first polyline on the trail map must have 7 vertices.
		assertEquals(7, GuideTest.<Polyline> shapes(map, "polylines").get(0).getPoints().size());
		List<String> titles = titles(map);
		assertTrue(titles.containsAll(Arrays.asList("Początek trasy", "Koniec trasy", "Bulwar", "Punkt widokowy", "Przystań",
				"Kawiarnia Bulwar", "Sklep Regionalny")));
		assertFalse(titles.contains("Amfiteatr nad Jeziorem")); // over 500 m from every point

		// Zoom 19 spreads the numbered points apart, so a tap at this screen position hits only
		// the one there.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(53.6980, 19.9530), 19));
		// Tapping a numbered trail point opens a dialog with its title and description instead of
		// an info window.
		tap(mapa.findViewById(R.id.map), map, new LatLng(53.6980, 19.9530), 0);
		AlertDialog point = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bulwar", ((TextView) point.findViewById(R.id.title)).getText().toString());
		// The description keeps its line break as "\n" in the TextView.
		assertEquals("Początek szlaku przy kawiarni.\nParking obok.", ((TextView) point.findViewById(R.id.description)).getText().toString());

		openInfoWindow(mapa, map, "Sklep Regionalny");
		ActivityObjectDescription page = next(mapa, ActivityObjectDescription.class);
		assertEquals("Sklep Regionalny", text(page, R.id.object_desc_title));
	}

	/** While Play services need an update the lake and trail maps open without a map; the next resume draws them. */
	@Test
	public void lakeAndTrailMapsWaitForPlayServices() {
		MainActivity main = launch();
		ActivityController<MapaLakeActivity> lake;
		ActivityController<MapaTrailActivity> trail;
		// A static status field is set to SERVICE_VERSION_UPDATE_REQUIRED so the maps treat Play
		// services as needing an update. The finally block restores SUCCESS even when a step
		// throws, so later tests still get maps.
		GooglePlayServicesUtil.status = ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
		try {
			ActivityObjects from = openObject(main, 8, "Jezioro Miejskie");
			menu(from, R.id.action_switch_view);
			// The started intent is rebuilt into a controller so this exact activity can later be
			// paused and resumed.
			lake = Robolectric.buildActivity(MapaLakeActivity.class, shadowOf(from).getNextStartedActivity()).setup();
			from = openObject(main, 9, "Szlak wokół jeziora");
			menu(from, R.id.action_switch_view);
			trail = Robolectric.buildActivity(MapaTrailActivity.class, shadowOf(from).getNextStartedActivity()).setup();
		} finally {
			GooglePlayServicesUtil.status = ConnectionResult.SUCCESS;
		}
		// With the status back at SUCCESS, one pause/resume cycle must draw the lake map with the
		// same zoom 13.5 and six markers as lakeOnMap.
		GoogleMap map = map(lake.pause().resume().get());
		assertEquals(13.5f, map.getCameraPosition().zoom, 1e-3);
		assertEquals(6, titles(map).size());
		// The trail map likewise gains its single polyline on resume.
		assertEquals(1, shapes(map(trail.pause().resume().get()), "polylines").size());
	}

	/** Maps around a point with few objects: filter rows keep their category's icon; none near: no crash, centre stays. */
	@Test
	public void mapsAroundAPointWithFewObjects() throws Exception {
		MainActivity main = launch();
		// l_dialog_list is a static field of FragmentMapAllPoints, so it outlives one screen.
		// Nulling it by reflection gives a new process's state, and it is nulled again at the end.
		Field shared = FragmentMapAllPoints.class.getDeclaredField("l_dialog_list");
		shared.setAccessible(true);
		shared.set(null, null); // as in a new process
		FragmentMapAllPoints points = cityMap(main, "53.735", "20.03"); // only Jezioro Leśne within 5 km
		// The filter dialog's first row must be the only category present, with that category's
		// icon.
		points.showFiltr();
		ListView rows = ShadowAlertDialog.getLatestAlertDialog().getListView();
		ImageView icon = (ImageView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.icon);
		assertEquals(main.getString(R.string.rest_water), text((View) icon.getParent(), R.id.title));
		// Icons are compared by ConstantState because getDrawable returns a new Drawable object
		// each call, while drawables loaded from one resource share their state.
		assertSame(main.getResources().getDrawable(R.drawable.nad_woda).getConstantState(), icon.getDrawable().getConstantState());

		points = cityMap(main, "53.80", "19.9571"); // nothing within 5 km
		// An empty map, with no exception, is all that is checked here.
		assertEquals(0, titles(((MapView) points.getView().findViewById(R.id.map)).getMap()).size());
		LatLng far = new LatLng(53.80, 19.9571);
		// commitNow attaches the clustering fragment synchronously, so clusterMap finds it
		// straight away.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.container, new FragmentMapCurrentClustering(far)).commitNow();
		menu(main, R.id.action_center2);
		// With no objects near, centring must keep the point passed to the constructor, compared
		// exactly.
		assertEquals(far, clusterMap(main).getMap().getCameraPosition().target);
		shared.set(null, null); // the one-category filter list is not left to later tests
	}

	// ------------------------------------------------------------------ helpers

	static FragmentMapAllPoints cityMap(Activity from, String lat, String lng) {
		// Builds the city-map intent with a fixed title and the coordinates as string extras;
		// setup drives the activity to resumed, so its map fragment exists when looked up.
		Intent intent = new Intent(from, ActivityCityMap.class).putExtra("title", "Sołectwo").putExtra("latitude", lat).putExtra("longitude", lng);
		ActivityCityMap city = Robolectric.buildActivity(ActivityCityMap.class, intent).setup().get();
		return (FragmentMapAllPoints) city.getSupportFragmentManager().findFragmentById(R.id.map_current_city);
	}

	/**
	 * As in a new process: the best GPS fix an earlier test left in GPSTrackerTheBestLocation's static
	 * field would move the reference point of list distances (and their order) away from the centre.
	 */
	static void forgetBestFix() {
		try {
			// Reflection is needed because the field is private and static; passing null as the
			// target sets the static value.
			Field best = GPSTrackerTheBestLocation.class.getDeclaredField("bestLocation");
			best.setAccessible(true);
			best.set(null, null);
		} catch (ReflectiveOperationException e) {
			// A renamed or inaccessible field fails the test loudly instead of silently leaving
			// the old fix in place.
			throw new AssertionError(e);
		}
	}

	/** A GPS fix; 53.80 N lies over 10 km from the centre, so list distances keep the centre. */
	static Location fix(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// Accuracy and a current timestamp are set so the fix reads as a recent, precise reading
		// rather than a zeroed one.
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	/**
	 * Only works for a FragmentActivity whose R.id.map holds a plain SupportMapFragment; anything
	 * else throws ClassCastException.
	 */
	static GoogleMap map(Activity activity) {
		return ((SupportMapFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** The item as the screen's options menu shows it (an app-compat menu, as on a device). */
	static MenuItem menuItem(Activity activity, int id) {
		// A fresh MenuBuilder is filled on every call, so visibility and titles reflect the
		// activity's state right now. onPrepareOptionsMenu runs after create because it may hide
		// or retitle items.
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu.findItem(id);
	}

	/** Zooms in on the titled marker, taps it and then its info window. */
	static void openInfoWindow(Activity activity, GoogleMap map, String title) {
		LatLng at = marker(map, title).getPosition();
		// Zoom 19 moves other markers away so the tap lands on this one.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(at, 19));
		View view = activity.findViewById(R.id.map);
		tap(view, map, at, 0);
		// Checking that the window is open before the second tap makes a failure point at the
		// marker tap, not the window tap.
		assertTrue(marker(map, title).isInfoWindowShown());
		tap(view, map, at, 30);
	}

	static com.androidmapsextensions.SupportMapFragment clusterMap(MainActivity main) {
		// The clustering map is a child fragment of whatever fragment fills R.id.container, so it
		// is reached through that fragment's child manager.
		return (com.androidmapsextensions.SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)
				.getChildFragmentManager().findFragmentById(R.id.map);
	}

	static com.androidmapsextensions.Marker clusterOf(com.androidmapsextensions.GoogleMap map, String title) {
		// Only displayed clusters are searched: a title whose marker stands alone on screen, or
		// sits in an off-screen cluster, makes this throw.
		for (com.androidmapsextensions.Marker m : map.getDisplayedMarkers())
			if (m.isCluster())
				for (com.androidmapsextensions.Marker in : m.getMarkers())
					if (title.equals(in.getTitle()))
						return m;
		throw new AssertionError("no cluster holds " + title);
	}

	/** A touch on the map's view upDp above the point (0: the marker, 30: its open info window). */
	static void tap(View view, GoogleMap map, LatLng at, float upDp) {
		// The point becomes screen pixels, and the tap is moved up upDp times the density; at
		// density 2, 30 dp is 60 px above the marker.
		Point p = map.getProjection().toScreenLocation(at);
		float y = p.y - upDp * view.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		// A DOWN then an UP at the same place and time make one tap; idling the looper then runs
		// click handlers the map posted.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	static void tap(SupportMapFragment f, LatLng at, float upDp) {
		// Taps through the fragment's own view and map.
		tap(f.getView(), f.getMap(), at, upDp);
	}

	/** Sorted titles of the map's markers (null for none). */
	static List<String> titles(GoogleMap map) {
		List<String> titles = new ArrayList<String>();
		for (Marker m : GuideTest.<Marker> shapes(map, "markers"))
			titles.add(String.valueOf(m.getTitle()));
		// Sorting makes the result independent of the order markers were added.
		Collections.sort(titles);
		return titles;
	}

	static Marker marker(GoogleMap map, String title) {
		// The first marker whose title equals the given one wins; a marker with a null title never
		// matches because equals is called on the argument.
		for (Marker m : GuideTest.<Marker> shapes(map, "markers"))
			if (title.equals(m.getTitle()))
				return m;
		throw new AssertionError("no marker " + title);
	}
}
