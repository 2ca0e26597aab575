/*
 * Hosts the guide's single content container and swaps fragments into it as the user picks drawer
 * entries, home-screen buttons or action-bar items. Drawer positions drive everything:
 * onNavigationDrawerItemSelected sets the title through onSectionAttached, replaces the container
 * and records the position in current_view. That position, together with type (list or map shown)
 * and status_list (expandable or flat list), decides which menu onCreateOptionsMenu inflates.
 * Handlers that swap content call supportInvalidateOptionsMenu so the menu is rebuilt. Download
 * and event callbacks reach back into whichever fragment currently fills the container.
 */
package pl.wm.ostroda;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import pl.wm.core.fragments.FragmentSectionListUser;
import pl.wm.core.main.FragmentMap;
import pl.wm.coreguide.activity.ActivityEvent;
import pl.wm.coreguide.activity.ActivityNewsMore;
import pl.wm.coreguide.activity.CGMainActivity;
import pl.wm.coreguide.clustering.FragmentMapCurrentClustering;
import pl.wm.coreguide.downloads.DownloadHandler;
import pl.wm.coreguide.events.EventInterface;
import pl.wm.coreguide.fragments.FragmentAboutCommunity;
import pl.wm.coreguide.fragments.FragmentCalendar;
import pl.wm.coreguide.fragments.FragmentCategories;
import pl.wm.coreguide.fragments.FragmentDocs;
import pl.wm.coreguide.fragments.FragmentInformacje;
import pl.wm.coreguide.fragments.FragmentNews;
import pl.wm.coreguide.fragments.FragmentPeoples;
import pl.wm.coreguide.fragments.FragmentPomoc;
import pl.wm.coreguide.fragments.FragmentSectionExpandable;
import pl.wm.coreguide.fragments.FragmentSectionList;
import pl.wm.coreguide.main.ManagerPunktow;
import pl.wm.coreguide.models.NewsModel;

public class MainActivity extends CGMainActivity
		implements NavigationDrawerFragment.NavigationDrawerCallbacks, DownloadHandler.OnDownloadFileChange, EventInterface, FragmentCategories.FCategoriesInterface {
	/**
	 * Drawer fragment looked up from the layout in onCreate; every later method dereferences it
	 * without a null check.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Last drawer position handled by onNavigationDrawerItemSelected: 0 is home and 5 to 10 are
	 * object categories. Menu choice and back navigation both read it.
	 */
	int current_view = 0;
	/**
	 * 0 while a list fills the container, 1 while a map does. The attach helpers set it, and
	 * onCreateOptionsMenu reads it to choose between the list and map menus for categories and
	 * favourites.
	 */
	int type = 0;
	/**
	 * 0 while the expandable list is the active mode, 1 after action_near attached the flat list.
	 * action_switch_list reads it to return to the same kind of list.
	 */
	int status_list = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first because the drawer fragment is declared inside it; before
		// that, findFragmentById would return null.
		setContentView(R.layout.activity_main);

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// Each drawer navigation starts in expandable-list mode with the shared point manager
		// reset, whatever the previous screen left behind.
		status_list = 0;
		ManagerPunktow.resetManager();
		// The title is set before the switch, so it is updated even for positions that have no
		// case below.
		onSectionAttached(position);

		FragmentManager fragmentManager = getSupportFragmentManager();

		switch (position) {
		case 0: // Home
			// When a fragment is already registered under the "Home" tag, it is kept as is: no
			// transaction runs and its state survives.
			Fragment fragmentCategories = fragmentManager.findFragmentByTag("Home");
			if (fragmentCategories == null) {
				fragmentCategories = FragmentCategories.newInstance(false);
				fragmentManager.beginTransaction().replace(R.id.container, fragmentCategories, "Home").commit();
			}
			break;
		case 1: // News
			// Each visit builds a new news fragment and passes it the list and row layouts to
			// inflate.
			fragmentManager.beginTransaction().replace(R.id.container, new FragmentNews(R.layout.list_news, R.layout.dzialdowo_view_row_news)).commit();
			break;
		case 2: // Calendar
			fragmentManager
					.beginTransaction()
					.replace(
							R.id.container,
							new FragmentCalendar(ActivityEvent.class, R.layout.list_news, R.layout.dzialdowo_view_row_calendar_oneday,
									R.layout.dzialdowo_view_row_calendar_twodays)).commit();
			break;

		case 3:
			fragmentManager.beginTransaction().replace(R.id.container, new FragmentMapCurrentClustering()).commit();
			break;
        // Positions 5 to 10 map to category ids 1 to 6 (position minus 4, so 7 gives 3), the same
        // arithmetic onOptionsItemSelected applies to current_view. Each opens the expandable list
        // with status 1.
        case 5:
            attachList(1, true, 1);
            break;
        case 6:
            attachList(2, true, 1);
            break;
        case 7:
            attachList(3, true, 1);
            break;
        case 8:
            attachList(4, true, 1);
            break;
        case 9:
            attachList(5, true, 1);
            break;
        case 10:
            attachList(6, true, 1);
            break;

        case 11: // Group describe
            fragmentManager.beginTransaction().replace(R.id.container, new FragmentAboutCommunity(R.drawable.pic)).commit();
            break;

        case 12: // Contact
            fragmentManager.beginTransaction().replace(R.id.container, new FragmentInformacje()).commit();
            break;

        case 13: // People
            // The view ids and the column strings have four entries each, in matching order. The
            // third column is an SQL expression that prefixes the photo value with
            // 'peoples_thumb_' using the || concatenation operator.
            fragmentManager.beginTransaction()
                    .replace(R.id.container, new FragmentPeoples(R.layout.dzialdowo_people_person, new int[] { R.id.role, R.id.name, R.id.icon, R.id.description },
                            new String[] { "role", "person", "'peoples_thumb_' || photo", "description" })).commit();
            break;

        // Document screens 14, 15 and 16 pass ids 1, 3 and 4 to attachDoc, which reuses one
        // fragment instance where possible.
        case 14:
            attachDoc(1);
            break;
        case 15:
            attachDoc(3);
            break;
        case 16:
            attachDoc(4);
            break;
        case 17:
            // The favourites list's static state is cleared first, so the new fragment does not
            // start from a previous search, item set or mode.
            FragmentSectionListUser.items = null;
            FragmentSectionListUser.last_search = null;
            FragmentSectionListUser.mode = 0;

            attachListUser();
            break;
        case 18:
            // For the help screen, an HTML page is assembled from three string sections and handed
            // to FragmentPomoc, with the from_dialog argument set to false.
            Bundle args = new Bundle();
            args.putBoolean("from_dialog", false);
            String description = "Przewodnik po gminie, to aplikacja mobilna umożliwiająca zarówno osobom odwiedzającym jak i mieszkańcom dostęp do zawsze aktualnych informacji na temat samej gminy, turystyki, usług i wydarzeń odbywających się na jej terenie. " + "<br><br>"
                    + "Wbudowana baza obiektów turystycznych i usługowych umożliwia korzystanie z aplikacji bez konieczności łączenia się z Internetem.<br><br>";
            String dom = "<b>Aplikacja powstała na zlecenie: </b>" + "<br/>" + "Urząd Miasta Przykładowo" + "<br/>" + "ul. Przykładowa 1, 00-000 Przykładowo" + "<br/>" + "tel. <a href=\"tel:000000000\">00 000-00-00</a>" + "<br/>" +"<a href=\"http://gmina.example//\">www.gmina.example</a><br><br>";
            String maker = "<b>Wykonawcą aplikacji jest:</b><br/>Firma Przykładowa Sp. z o.o.<br> <a href=\"http://wykonawca.example\">wykonawca.example</a><br><br>";
            // The XML declaration and the html/body wrapper enclose the three sections in the
            // order they were built above.
            String text = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html><body>" + description + dom + maker + "</body>";

            FragmentPomoc mFragment = new FragmentPomoc(text);
            mFragment.setArguments(args);
            fragmentManager.beginTransaction().replace(R.id.container, mFragment).commit();
            break;
		}
		// Recorded after the fragment swap; onCreateOptionsMenu, onOptionsItemSelected and
		// onBackPressed read it later.
		current_view = position;
	}

    /**
     * Shows the document list for id. If a fragment tagged "fragmentDocs" already exists,
     * update(id) is called on it instead. Only a newly created fragment receives the id as a
     * string argument and goes through a replace transaction.
     */
    private void attachDoc(int id) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragmentDocs = fragmentManager.findFragmentByTag("fragmentDocs");

        if (fragmentDocs == null) {
            fragmentDocs = new FragmentDocs();
            Bundle args = new Bundle();
            args.putString("id", Integer.toString(id));

            fragmentDocs.setArguments(args);
            fragmentManager.beginTransaction().replace(R.id.container, fragmentDocs, "fragmentDocs").commit();
        } else {
            ((FragmentDocs) fragmentDocs).update(id);
        }
    }

	/**
	 * Attaches the flat FragmentSectionList for a category, passed as string argument "in"
	 * together with type 1, under the "List" tag. action_switch_list and action_near use it for
	 * the non-expandable mode.
	 */
	private void attachList(int position) {
		FragmentManager fragmentManager = getSupportFragmentManager();

		FragmentSectionList fragmentSectionList = new FragmentSectionList(R.layout.dzialdowo_view_row_attraction_object,
				R.layout.dzialdowo_view_row_attraction_section, false);

		Bundle args = new Bundle();
		args.putString("in", Integer.toString(position));
		args.putInt("type", 1);
		fragmentSectionList.setArguments(args);

		fragmentManager.beginTransaction().replace(R.id.container, fragmentSectionList, "List").commit();
		type = 0;
	}

	/**
	 * Works like the one-argument form, but builds the expandable fragment when expandable is true
	 * and passes status to it. Callers pass 1 by default and 2 from action_collapse. Both forms
	 * set type to 0 so the list menu is inflated next.
	 */
	private void attachList(int position, boolean expandable, int status) {
		FragmentManager fragmentManager = getSupportFragmentManager();

		Fragment f;
		if (expandable) {
			f = new FragmentSectionExpandable(R.layout.dzialdowo_view_row_attraction_object,
					R.layout.dzialdowo_view_row_attraction_section, status);
		} else {
			f = new FragmentSectionList(R.layout.dzialdowo_view_row_attraction_object,
					R.layout.dzialdowo_view_row_attraction_section, false);
		}

		Bundle args = new Bundle();
		args.putString("in", Integer.toString(position));
		args.putInt("type", 1);
		f.setArguments(args);

		fragmentManager.beginTransaction().replace(R.id.container, f, "List").commit();
		type = 0;
	}

	/**
	 * Replaces the container with a FragmentMap for the given category under the "Map" tag and
	 * sets type to 1, so the category map menu is chosen on the next rebuild.
	 */
	private void attachMap(int position) {
		FragmentManager fragmentManager = getSupportFragmentManager();

		FragmentMap fragmentMap = new FragmentMap();

		Bundle args = new Bundle();
		args.putString("in", Integer.toString(position));
		args.putInt("type", 1);
		fragmentMap.setArguments(args);

		fragmentManager.beginTransaction().replace(R.id.container, fragmentMap, "Map").commit();
		type = 1;
	}

	/**
	 * Like attachMap, but passes no "in" argument and uses type argument 2; it backs the
	 * favourites map.
	 */
	private void attachMapUser() {
		FragmentManager fragmentManager = getSupportFragmentManager();

		FragmentMap fragmentMap = new FragmentMap();

		Bundle args = new Bundle();
		args.putInt("type", 2);
		fragmentMap.setArguments(args);

		fragmentManager.beginTransaction().replace(R.id.container, fragmentMap, "Map").commit();
		type = 1;
	}

	/**
	 * Shows a new favourites list. Unlike attachList, it uses no tag and no arguments.
	 */
	private void attachListUser() {

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentSectionListUser fragmentSectionListUser = new FragmentSectionListUser();
		fragmentManager.beginTransaction().replace(R.id.container, fragmentSectionListUser).commit();
		type = 0;
	}

	/**
	 * Sets the inherited mTitle for a drawer position from string resources. Positions outside 0
	 * to 18 leave the title unchanged.
	 */
	public void onSectionAttached(int number) {
		switch (number) {
		case 0:
			mTitle = getString(R.string.przewodnik);
			break;
		case 1:
			mTitle = getString(R.string.wiadomosci);
			break;

		case 2:
			mTitle = getString(R.string.kalendarz);
			break;

		case 3:
			mTitle = getString(R.string.menu_map);
			break;
		case 4:
			mTitle = getString(R.string.przewodnik);
			break;
		case 5:
			mTitle = getString(R.string.noclegi);
			break;
		case 6:
			mTitle = getString(R.string.gastronomia);
			break;
		case 7:
			mTitle = getString(R.string.handel);
			break;
		case 8:
			mTitle = getString(R.string.woda);
			break;
		case 9:
			mTitle = getString(R.string.lad);
			break;
		case 10:
			mTitle = getString(R.string.ciekawe);
			break;

		case 11:
			mTitle = getString(R.string.gmina);
			break;

		case 12:
			mTitle = getString(R.string.informator);
			break;
		case 13:
			mTitle = getString(R.string.ludzie);
			break;
		case 14:
			mTitle = getString(R.string.miejski_jednostki);
			break;

		case 15:
			mTitle = getString(R.string.wazne_dokumenty);
			break;
		case 16:
			mTitle = getString(R.string.organizacje);
			break;

		case 17:
			mTitle = getString(R.string.moje_punkty);
			break;
		case 18:
			mTitle = getString(R.string.pomoc);
			break;
		}
	}

	/**
	 * While the drawer is open, only the base menu is built. Otherwise the menu is chosen by
	 * current_view and, for categories and favourites, also by type.
	 */
	public boolean onCreateOptionsMenu(final Menu menu) {
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			if (current_view == 0) {
				getMenuInflater().inflate(R.menu.main, menu);
			} else if (current_view == 3) {
				getMenuInflater().inflate(R.menu.menu_mapa_current, menu);
			} else if (current_view >= 5 && current_view <= 10) {
				if (type == 0)
					getMenuInflater().inflate(R.menu.menu_objects_list, menu);
				else
					getMenuInflater().inflate(R.menu.menu_objects_map, menu);
			} else if (current_view == 17) {
				// On the favourites list the search box filters live: every text change is
				// forwarded to the FragmentSectionListUser in the container.
				if (type == 0) {
					getMenuInflater().inflate(R.menu.menu_favorite_list, menu);

					MenuItem searchItem = menu.findItem(R.id.action_search);

					SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
					searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
						@Override
						public boolean onQueryTextSubmit(String query) {
							// Submitting only hides the keyboard and collapses the search item,
							// because filtering already happened as the text changed. Returning
							// false leaves the SearchView's default handling in place.
							InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							MenuItemCompat.collapseActionView(menu.findItem(R.id.action_search));

							return false;
						}

						@Override
						public boolean onQueryTextChange(String query) {
							FragmentSectionListUser fragmentSectionListUser;
							try {
								// If the container holds some other fragment type, the cast
								// throws, the catch ignores it, and the query has no effect.
								fragmentSectionListUser = (FragmentSectionListUser) getSupportFragmentManager().findFragmentById(R.id.container);
								fragmentSectionListUser.search(query);
							} catch (Exception e) {

							}
							return false;
						}
					});
				} else {
					getMenuInflater().inflate(R.menu.menu_favorite_map, menu);
				}
			} else {
				getMenuInflater().inflate(R.menu.main, menu);
			}

			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Handles action-bar items either by calling into the fragment in the container or by swapping
	 * that fragment. Category cases derive the category as current_view minus 4, so current_view 9
	 * gives category 5.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		FragmentManager fragmentManager = getSupportFragmentManager();

		switch (id) {
		case R.id.action_switch_map_type:
			// The container is cast straight to FragmentMap, so this item must only be offered
			// while a FragmentMap fills it.
			FragmentMap fragmentMap = (FragmentMap) fragmentManager.findFragmentById(R.id.container);
			fragmentMap.changeMapType();
			break;
		case R.id.action_center:
			fragmentMap = (FragmentMap) fragmentManager.findFragmentById(R.id.container);
			fragmentMap.center();
			break;

		case R.id.action_switch_list:
			// Returns to whichever list mode was last active: the expandable list with status 1
			// when status_list is 0, otherwise the flat list opened by action_near.
			if (status_list == 0)
				attachList(current_view - 4, true, 1);
			else
				attachList(current_view - 4);

			// attachList has set type to 0, so the rebuilt menu shows list items.
			supportInvalidateOptionsMenu();
			break;
		case R.id.action_switch_view_favorites_map:
			attachMapUser();
			supportInvalidateOptionsMenu();
			break;
		case R.id.action_switch_view_favorites_list:
			attachListUser();
			supportInvalidateOptionsMenu();
			break;
		case R.id.action_switch_map_type2:
			// The current-location map has its own item ids and fragment class, separate from the
			// category map.
			FragmentMapCurrentClustering fragmentMapCurrentClustering = (FragmentMapCurrentClustering) fragmentManager.findFragmentById(R.id.container);
			fragmentMapCurrentClustering.changeMapType();
			break;
		case R.id.action_center2:
			fragmentMapCurrentClustering = (FragmentMapCurrentClustering) fragmentManager.findFragmentById(R.id.container);
			fragmentMapCurrentClustering.centerMap();
			break;
		case R.id.action_current_you:
			fragmentMapCurrentClustering = (FragmentMapCurrentClustering) fragmentManager.findFragmentById(R.id.container);
			fragmentMapCurrentClustering.centerToUserLocation();
			break;
		case R.id.action_example:
			try {
				// Any exception here, including a container that is not a FragmentMap, is caught
				// and ignored, leaving the screen unchanged.
				fragmentMap = (FragmentMap) fragmentManager.findFragmentById(R.id.container);
				fragmentMap.wyborFiltra3();
			} catch (Exception e) {

			}
			break;
		case R.id.action_switch_view:
			// Opens the map for the same category. attachMap sets type to 1, so the rebuilt menu
			// offers map actions.
			attachMap(current_view - 4);
			supportInvalidateOptionsMenu();
			break;

		case R.id.action_filtr:
			Fragment fragment = fragmentManager.findFragmentById(R.id.container);

			// The expandable class is tested first. The filter call goes to whichever list class
			// is shown and does nothing for other fragments.
			if (fragment instanceof FragmentSectionExpandable) {
				FragmentSectionExpandable sectionExpand = (FragmentSectionExpandable) fragment;
				sectionExpand.filterSelection();
			} else if (fragment instanceof FragmentSectionList) {
				FragmentSectionList sectionList = (FragmentSectionList) fragment;
				sectionList.filterSelection();
			}
			break;
		case R.id.action_expand:
			fragment = fragmentManager.findFragmentById(R.id.container);

			// From the flat list, expanding re-attaches the expandable list with status 1 and
			// collapsing with status 2; either way status_list goes back to 0.
			if (fragment instanceof FragmentSectionExpandable) {
				FragmentSectionExpandable sectionExpand = (FragmentSectionExpandable) fragment;
				sectionExpand.rozwin();
			} else {
				attachList(current_view - 4, true, 1);
				status_list = 0;
			}
			break;
		case R.id.action_collapse:
			fragment = fragmentManager.findFragmentById(R.id.container);

			if (fragment instanceof FragmentSectionExpandable) {
				FragmentSectionExpandable sectionExpand = (FragmentSectionExpandable) fragment;
				sectionExpand.zwin();
			} else {
				attachList(current_view - 4, true, 2);
				status_list = 0;
			}
			break;
		case R.id.action_near:
			// Switches to the flat list and records status_list 1 so that action_switch_list
			// reopens this mode.
			attachList(current_view - 4);
			status_list = 1;
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Click handler for home-screen buttons: maps each button id to its drawer position and
	 * selects it through the drawer fragment's selectItem. Unknown ids fall back to position 0.
	 */
	public void select(View v) {
		ManagerPunktow.zapiszAktywnosc(false);
		ManagerPunktow.zapiszMape(false);
		activity_status_pause = true;

		int position = 0;
		switch (v.getId()) {
		case R.id.btn_noclegi:
			position = 5;
			break;
		case R.id.btn_gastronomia:
			position = 6;
			break;
		case R.id.btn_handel:
			position = 7;
			break;
		case R.id.btn_mapa:
			position = 3;
			break;
		case R.id.btn_ciekawe_miejsca:
			position = 10;
			break;
		case R.id.btn_imprezy:
			position = 2;
			break;
		case R.id.btn_powiat:
			position = 11;
			break;
		case R.id.btn_contact:
			position = 12;
			break;
		case R.id.btn_help:
			position = 18;
			break;
		}

		mNavigationDrawerFragment.selectItem(position);
		// Rebuilds the menu for the newly selected position.
		supportInvalidateOptionsMenu();
	}

	/**
	 * Click handler for the update button. A download starts only when the button text equals the
	 * istnieje_aktualizacja string, compared ignoring case; any other text only leaves the button
	 * clickable.
	 */
	public void update(View v) {
		Button aktualizacja = (Button) v;
		aktualizacja.setClickable(true);

		if (aktualizacja.getText().toString().equalsIgnoreCase(getResources().getString(R.string.istnieje_aktualizacja))) {
			startDownload();
		}
	}

	public void readMore(View v) {
		// The clicked view's tag must hold a NewsModel. Its title, date and HTML body are passed
		// as extras to ActivityNewsMore.
		NewsModel news = ((NewsModel) v.getTag());

		Intent intent = new Intent(this, ActivityNewsMore.class);
		intent.putExtra("title", news.title);
		intent.putExtra("date", news.getData());
		intent.putExtra("html", news.description);
		startActivity(intent);
	}

	/**
	 * With the drawer closed, back from any screen but home returns to home (position 0) instead
	 * of leaving; on home it falls through to the default behaviour. With the drawer open, back
	 * only closes the drawer.
	 */
	public void onBackPressed() {
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			if (current_view != 0)
				onNavigationDrawerItemSelected(0);
			else
				super.onBackPressed();
		} else if (mNavigationDrawerFragment.isDrawerOpen()) {
			mNavigationDrawerFragment.closeDrawer();
		} else {
			super.onBackPressed();
		}

		// The menu is rebuilt afterwards because current_view or the drawer state may have
		// changed.
		supportInvalidateOptionsMenu();
	}

	/**
	 * Regardless of the download flag, shows the brak_aktualizacji text when the help fragment
	 * fills the container. With any other fragment the cast throws and nothing changes.
	 */
	@Override
	public void onDowloadFileChange(boolean download) {
		try {
			FragmentPomoc fragmentPomoc = (FragmentPomoc) getSupportFragmentManager().findFragmentById(R.id.container);
			fragmentPomoc.setText(getResources().getString(R.string.brak_aktualizacji));
		} catch (Exception e) {

		}
	}

	/**
	 * Only a successful download refreshes the home categories, and only when FragmentCategories
	 * is the current content.
	 */
	@Override
	public void onDownloadCompleted(boolean complete) {
		if (complete) {
			try {
				FragmentCategories fragmentCategories = (FragmentCategories) getSupportFragmentManager().findFragmentById(R.id.container);
				fragmentCategories.update();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Supplies the layout resource for the main promo view.
	 */
	@Override
	public int onMainPromoLayout() {
		return R.layout.view_main;
	}

	/**
	 * Opens ActivityEvent with the event id passed as the "id" extra.
	 */
	@Override
	public void onEventClicked(String idEvent) {
		Intent intent = new Intent(this, ActivityEvent.class);
		intent.putExtra("id", idEvent);
		startActivity(intent);
	}

	/**
	 * Drawable returned when the event callback asks for an error photo.
	 */
	@Override
	public int onEventErrorPhoto() {
		return R.drawable.amfiteatr_ff;
	}

	/**
	 * View id of the container that holds event promos.
	 */
	@Override
	public int onEventPromoContainer() {
		return R.id.here_promo;
	}

}
