/*
 * Robolectric tests for browsing objects: category lists and their filter dialog, the object
 * detail pager and its contact intents, favourites kept in the user database, the picture gallery,
 * and search. Each test launches the main activity and reaches a screen by drawer position or menu
 * id. It then reads back visible texts, dialogs, started intents or database rows. Map helpers
 * come from MapsTest. The helpers here, for opening an object by title, collecting visible texts
 * and reading the favourites table, are used by MapsTest in turn.
 */
package pl.wm.ostroda;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pl.wm.ostroda.MapsTest.*;

import java.util.ArrayList;
import java.util.Arrays;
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
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import pl.wm.core.fragments.ActivityObjects;
import pl.wm.core.main.ActivityObjectDescription;
import pl.wm.coreguide.fragments.FragmentSectionList;
import pl.wm.coreguide.main.GroupItem;
import pl.wm.coreguide.main.Obiekt;

/** Browsing a category, object detail, favourite, gallery, favourites and search. */
public class ObjectsTest extends GuideTest {

	/**
	 * Same reset as in MapsTest, so distance strings such as "0.1 km" do not depend on test order.
	 */
	@Before
	public void freshProcess() {
		forgetBestFix();
	}

	/** Drawer 5 lists the non-empty subcategories; the filter narrows the list and is shared with the category map. */
	@Test
	public void browseCategoryWithSharedFilter() {
		MainActivity main = launch();
		drawer(main, 5);
		List<String> all = Arrays.asList("Hotele", "Hotel Miejski", "0.1 km", "Hotel Pod Żaglami", "0.2 km", "Pensjonaty",
				"Pensjonat Leśny Zakątek", "1.2 km"); // no "Kempingi"
		// texts flattens the list into group titles, object names and distances in screen order.
		assertEquals(all, texts(main.findViewById(R.id.listView)));

		AlertDialog filter = dialog(main, R.id.action_filtr);
		// Each filter row yields its title followed by its check state.
		assertEquals(Arrays.asList("Hotele", "[x]", "Pensjonaty", "[x]"), texts(filter.getListView()));
		// Clicking row 0 unticks Hotele, the positive button applies the change, and idling lets
		// the dialog dismiss.
		filter.getListView().getChildAt(0).performClick();
		filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(filter.isShowing());
		assertEquals(Arrays.asList("Pensjonaty", "Pensjonat Leśny Zakątek", "1.2 km"), texts(main.findViewById(R.id.listView)));

		// The map view shares the filter, so only the remaining subcategory's object is drawn.
		menu(main, R.id.action_switch_view);
		MapView mapView = (MapView) main.findViewById(R.id.map);
		assertEquals(Arrays.asList("Pensjonat Leśny Zakątek"), titles(mapView.getMap()));
		// On the map the filter sits under another menu id, yet it shows the same state with
		// Hotele still unticked.
		filter = dialog(main, R.id.action_example);
		assertEquals(Arrays.asList("Hotele", "[ ]", "Pensjonaty", "[x]"), texts(filter.getListView()));
		filter.getListView().getChildAt(0).performClick();
		filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("Hotel Miejski", "Hotel Pod Żaglami", "Pensjonat Leśny Zakątek"), titles(mapView.getMap()));

		menu(main, R.id.action_switch_list);
		// Back on the list, the filter widened on the map applies, so the full list returns.
		assertEquals(all, texts(main.findViewById(R.id.listView)));
	}

	/** A group folded under a filter is its own subcategory: it stays folded, and the others open, when the filter widens. */
	@Test
	public void foldedGroupKeptAcrossFilters() {
		MainActivity main = launch();
		drawer(main, 6);
		toggleInFilter(main, 0); // Kawiarnie only
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.listView);
		// Flat position 0 is the group header, so this click folds Kawiarnie.
		list.performItemClick(null, 0, 0); // fold Kawiarnie
		idle();
		toggleInFilter(main, 0); // Restauracje again
		// Fetched again because applying the filter may have replaced the list view.
		list = (ExpandableListView) main.findViewById(R.id.listView);
		assertEquals("Restauracje", ((GroupItem) list.getExpandableListAdapter().getGroup(0)).section.getTitle());
		assertTrue(list.isGroupExpanded(0));
		assertFalse(list.isGroupExpanded(1));
	}

	private static void toggleInFilter(MainActivity main, int row) {
		AlertDialog filter = dialog(main, R.id.action_filtr);
		// Clicking a row toggles its tick; the positive button then applies the change.
		filter.getListView().getChildAt(row).performClick();
		filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The filter refuses an empty choice; expand/collapse; action_near gives the plain list, which the map's switch restores. */
	@Test
	public void filterNeedsOneSubcategoryAndListKinds() {
		MainActivity main = launch();
		drawer(main, 6);
		AlertDialog filter = dialog(main, R.id.action_filtr);
		// The neutral button clears every tick, leaving no subcategory chosen.
		filter.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("Restauracje", "[ ]", "Kawiarnie", "[ ]"), texts(filter.getListView()));
		// Applying with nothing ticked must keep the dialog open and show the error toast.
		filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(filter.isShowing());
		assertEquals(main.getString(R.string.error_check_subcategory), ShadowToast.getTextOfLatestToast());
		// The negative button closes the dialog without applying.
		filter.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();

		menu(main, R.id.action_collapse);
		assertEquals(Arrays.asList("Restauracje", "Kawiarnie"), texts(main.findViewById(R.id.listView)));
		menu(main, R.id.action_expand);
		assertTrue(texts(main.findViewById(R.id.listView)).containsAll(Arrays.asList("Pizzeria Na Rogu", "Kawiarnia Bulwar")));

		// action_near replaces the container with a FragmentSectionList, a plain list with section
		// headers.
		menu(main, R.id.action_near);
		ListFragment near = (ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
		assertEquals(FragmentSectionList.class, near.getClass());
		assertEquals(5, near.getListAdapter().getCount()); // 2 sections, 3 objects
		menu(main, R.id.action_switch_view);
		// The map reached from that list draws the same 3 objects.
		assertEquals(3, titles(((MapView) main.findViewById(R.id.map)).getMap()).size());
		// Switching back from the map must restore the plain list, not the expandable one.
		menu(main, R.id.action_switch_list);
		assertEquals(FragmentSectionList.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
	}

	/** The hint over the list shows on the first 6 visits only. */
	@Test
	public void listHintOnFirstSixVisits() {
		MainActivity main = launch();
		// Seven visits are made because the 7th is the first past the limit, so the hint must be
		// gone then.
		for (int visit = 1; visit <= 7; visit++) {
			drawer(main, 7);
			assertEquals("visit " + visit, visit <= 6 ? View.VISIBLE : View.GONE, main.findViewById(R.id.info).getVisibility());
		}
	}

	/** A child row opens the object's page: texts, distances, and phone / e-mail / www intents. */
	@Test
	public void objectDetail() {
		MainActivity main = launch();
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// A last-known fix gives the "Od twojej lokalizacji" row its 11.3 km; as fix notes, the
		// centre stays the list reference.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(53.80, 19.9552));
		ActivityObjects objects = openObject(main, 5, "Hotel Pod Żaglami");
		assertEquals("Hotel Pod Żaglami", objects.getSupportActionBar().getTitle());
		assertEquals(objects.getString(R.string.hello_world), objects.getSupportActionBar().getSubtitle());
		View page = page(objects);
		assertTrue(shows((ImageView) page.findViewById(R.id.object_desc_obrazek), "hotel_zagle.jpg"));
		// texts skips empty and hidden views, so this is the whole visible page in layout order.
		assertEquals(Arrays.asList("Hotel Pod Żaglami", "Kategoria: Hotele", "ul. Mazurska 12, Ostróda", "Zadzwoń: 89 600 10 01",
				"Zobacz także: www.hotel-zagle.example", "Napisz do nas: recepcja@hotel-zagle.example", "Od centrum gminy: 246 m",
				"Od twojej lokalizacji: 11.3 km", "Hotel nad brzegiem jeziora, 40 pokoi, sala konferencyjna i sauna."), texts(page));

		// The number is dialled with its spaces removed: "89 600 10 01" becomes tel:896001001.
		page.findViewById(R.id.object_desc_numer).performClick();
		Intent dial = shadowOf(objects).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:896001001", dial.getDataString());
		page.findViewById(R.id.object_desc_email).performClick();
		// E-mail goes through a chooser whose wrapped intent carries a mailto URI.
		Intent chooser = shadowOf(objects).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri mail = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
		assertEquals("mailto", mail.getScheme());
		assertEquals("recepcja@hotel-zagle.example", mail.getSchemeSpecificPart());
		page.findViewById(R.id.object_desc_www).performClick();
		Intent www = shadowOf(objects).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, www.getAction());
		// The www row opens the address with the http scheme added.
		assertEquals("http://www.hotel-zagle.example", www.getDataString());

		((ViewPager) objects.findViewById(R.id.pager)).setCurrentItem(2); // pages follow the list: Pensjonaty's only child
		// Moving the pager also updates the action bar title.
		assertEquals("Pensjonat Leśny Zakątek", objects.getSupportActionBar().getTitle());
	}

	/** Missing phone / e-mail / www rows are hidden; media 'NULL' hides the magnifier and opens no gallery. */
	@Test
	public void objectDetailWithoutContactsOrMedia() {
		MainActivity main = launch();
		// This object has no contact data, so all three contact rows must be GONE.
		View church = page(openObject(main, 10, "Kościół na Wzgórzu"));
		for (int id : new int[] { R.id.object_desc_numer, R.id.object_desc_email, R.id.object_desc_www })
			assertEquals(View.GONE, church.findViewById(id).getVisibility());

		ActivityObjects objects = openObject(main, 5, "Pensjonat Leśny Zakątek");
		View page = page(objects);
		// The magnifier is hidden when the object's media is 'NULL'.
		assertEquals(View.GONE, page.findViewById(R.id.search).getVisibility());
		// performClick returns false when no click listener is set, which proves the picture is
		// not clickable.
		assertFalse(page.findViewById(R.id.object_desc_obrazek).performClick());
		ShadowLooper.idleMainLooper();
		assertEquals(0, ((ViewGroup) objects.findViewById(R.id.container_galley)).getChildCount());
		page.findViewById(R.id.object_desc_numer).performClick();
		assertEquals("tel:600200300", shadowOf(objects).getNextStartedActivity().getDataString()); // first of two numbers
	}

	/** The favourite action adds the user DB row, swaps the menu and toasts; again removes it. */
	@Test
	public void addAndRemoveFavourite() {
		ActivityObjects objects = openObject(launch(), 5, "Hotel Pod Żaglami");
		assertEquals("Dodaj do ulubionych", favouriteTitle(objects));
		// action_example is the favourite toggle on this screen, and it writes the user database
		// at once.
		menu(objects, R.id.action_example);
		assertEquals("Dodano do ulubionych", ShadowToast.getTextOfLatestToast());
		// The table must hold exactly one row, read as "1/1".
		assertEquals(Arrays.asList("1/1"), favourites(objects));
		assertEquals("Usuń z ulubionych", favouriteTitle(objects));

		menu(objects, R.id.action_example);
		assertEquals("Usunięto z ulubionych", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(), favourites(objects));
		assertEquals("Dodaj do ulubionych", favouriteTitle(objects));
	}

	/** The picture opens the gallery (media + gallery pictures) with a counter; close and Back shut it. */
	@Test
	public void gallery() {
		ActivityObjects objects = openObject(launch(), 5, "Hotel Pod Żaglami");
		page(objects).findViewById(R.id.object_desc_obrazek).performClick();
		ShadowLooper.idleMainLooper();
		View gallery = ((ViewGroup) objects.findViewById(R.id.container_galley)).getChildAt(0);
		// The counter reads position plus one, then "z", then the total: 3 pictures from media and
		// gallery together.
		assertEquals("1 z 3", ((TextView) gallery.findViewById(R.id.photo_number)).getText().toString());
		assertTrue(shows((ImageView) ((ViewPager) gallery.findViewById(R.id.view_pager)).getChildAt(0), "hotel_zagle.jpg"));
		((ViewPager) gallery.findViewById(R.id.view_pager)).setCurrentItem(2);
		assertEquals("3 z 3", ((TextView) gallery.findViewById(R.id.photo_number)).getText().toString());
		// Closing removes the gallery view from its container.
		menu(objects, R.id.action_close);
		assertEquals(0, ((ViewGroup) objects.findViewById(R.id.container_galley)).getChildCount());

		page(objects).findViewById(R.id.search).performClick(); // the magnifier
		ShadowLooper.idleMainLooper();
		assertEquals(1, ((ViewGroup) objects.findViewById(R.id.container_galley)).getChildCount());
		// Back shuts the gallery first, and the activity must not finish.
		objects.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertEquals(0, ((ViewGroup) objects.findViewById(R.id.container_galley)).getChildCount());
		assertFalse(objects.isFinishing());
	}

	/**
	 * Drawer 17 starts empty; 3+ letters search all objects, 1-2 change nothing; an object found and made a favourite
	 * is listed on an empty query and shown on the favourites map.
	 */
	@Test
	public void favouritesSearchAndMap() {
		// The controller is kept so the main activity can be paused and resumed after a favourite
		// is added.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		drawer(main, 17);
		assertEquals(Arrays.asList("Nie dodałeś ulubionych punktów."), texts(main.findViewById(R.id.background)));

		SearchView search = searchView(main);
		search.setQuery("hotel", false);
		ShadowLooper.idleMainLooper();
		// Search rows show distances without a space, unlike the category list.
		List<String> found = Arrays.asList("Noclegi", "Hotel Miejski", "0.1km", "Hotel Pod Żaglami", "0.2km");
		assertEquals(found, texts(main.findViewById(R.id.background)));
		// Two letters are below the search threshold, so the earlier results stay.
		search.setQuery("Pi", false);
		ShadowLooper.idleMainLooper();
		assertEquals(found, texts(main.findViewById(R.id.background)));

		((ListView) main.findViewById(android.R.id.list)).performItemClick(null, 2, 2);
		ActivityObjects objects = next(main, ActivityObjects.class);
		assertEquals("Hotel Pod Żaglami", objects.getSupportActionBar().getTitle());
		menu(objects, R.id.action_example);
		// Pausing and resuming stands in for returning from the detail screen, and lets the list
		// reload.
		controller.pause().resume();

		// An empty query lists the favourites, now with one entry.
		search.setQuery("", false);
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("Noclegi", "Hotel Pod Żaglami", "0.2km"), texts(main.findViewById(R.id.background)));
		menu(main, R.id.action_switch_view_favorites_map);
		GoogleMap map = ((MapView) main.findViewById(R.id.map)).getMap();
		assertEquals(Arrays.asList("Hotel Pod Żaglami"), titles(map));
		// openInfoWindow from MapsTest taps the marker, then its window.
		openInfoWindow(main, map, "Hotel Pod Żaglami");
		assertEquals("Hotel Pod Żaglami", text(next(main, ActivityObjectDescription.class), R.id.object_desc_title));
	}

	/** Entering drawer 17 drops an earlier search; a favourite row pages the favourites; removing it there empties the list on return. */
	@Test
	public void favouritesReloadWhenTheirNumberChanges() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		drawer(main, 17);
		searchView(main).setQuery("hotel", false);
		// Hotel Miejski becomes a favourite through its detail screen while a search is active.
		menu(openObject(main, 5, "Hotel Miejski"), R.id.action_example);
		drawer(main, 17); // entering drops the earlier search
		assertEquals(Arrays.asList("Noclegi", "Hotel Miejski", "0.1km"), texts(main.findViewById(R.id.background)));

		((ListView) main.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
		ActivityObjects objects = next(main, ActivityObjects.class);
		// Opened from the favourites, the intent carries user="true".
		assertEquals("true", objects.getIntent().getStringExtra("user"));
		assertEquals("Usuń z ulubionych", favouriteTitle(objects));
		// Removing the only favourite changes their number, so the resume below must reload to an
		// empty list.
		menu(objects, R.id.action_example);
		controller.pause().resume();
		assertEquals(Arrays.asList("Nie dodałeś ulubionych punktów."), texts(main.findViewById(R.id.background)));
	}

	static SearchView searchView(MainActivity main) {
		// Builds the options menu through menuItem and takes the app-compat action view of the
		// search item.
		return (SearchView) MenuItemCompat.getActionView(menuItem(main, R.id.action_search));
	}

	static String favouriteTitle(Activity activity) {
		// The favourite toggle's title flips between add and remove, so it shows the current
		// state.
		return menuItem(activity, R.id.action_example).getTitle().toString();
	}

	/** Rows of the user DB's Items as "id/type". */
	static List<String> favourites(Context context) {
		// The file is opened read-only. The try-with-resources block closes the cursor, and
		// finally closes the database even if the query throws.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("db_user_v3.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		List<String> rows = new ArrayList<String>();
		// Ordering by _id lists rows in the order they were inserted.
		try (Cursor c = db.rawQuery("SELECT id, type FROM Items ORDER BY _id", null)) {
			while (c.moveToNext())
				rows.add(c.getInt(0) + "/" + c.getInt(1));
		} finally {
			db.close();
		}
		return rows;
	}

	/** Drawer position, then the child row with that title; the detail screen it starts. */
	static ActivityObjects openObject(MainActivity main, int position, String title) {
		drawer(main, position);
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.listView);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Every group and child is searched for an Obiekt with this title, because a row's flat
		// position depends on which groups are open.
		for (int g = 0; g < adapter.getGroupCount(); g++)
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				if (((Obiekt) adapter.getChild(g, c)).getTitle().equals(title)) {
					// Expanding first gives the child a flat position; getFlatListPosition
					// converts the packed group/child into the row index to click.
					list.expandGroup(g);
					list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
					return next(main, ActivityObjects.class);
				}
		throw new AssertionError("no row " + title);
	}

	/** The view of the page shown. */
	static View page(ActivityObjects objects) {
		ViewPager pager = (ViewPager) objects.findViewById(R.id.pager);
		// Takes the view of the fragment the adapter returns for the current index.
		return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
	}

	static AlertDialog dialog(MainActivity main, int menuId) {
		menu(main, menuId);
		// The latest AlertDialog is taken as the one this action opened; an action that shows no
		// dialog yields an older one or null.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Texts of the visible TextViews under root, in order; a CheckBox adds "[x]" or "[ ]". */
	static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		// Results follow a depth-first walk in child order, so they follow the layout order.
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// CheckBox is checked before TextView because CheckBox extends TextView, so its label
		// never appears, only "[x]" or "[ ]".
		if (v instanceof CheckBox)
			out.add(((CheckBox) v).isChecked() ? "[x]" : "[ ]");
		else if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}
