/*
 * Builds the drawer list in code from ROWS, keeps the selected row in mCurrentSelectedPosition,
 * and reports every selection to the host activity through NavigationDrawerCallbacks. The activity
 * must implement that interface, which onAttach casts to, and must call setUp with its
 * DrawerLayout before the drawer can close or react to the home button. The selected position
 * survives recreation through the saved instance state, and onCreate replays it so the activity
 * shows that section again.
 */
package pl.wm.ostroda;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import pl.wm.coreguide.adapters.AdapterDrawer;

/**
 * Side drawer listing the sections of MainActivity. Row i is drawer position i of
 * MainActivity.onNavigationDrawerItemSelected, and its title is the one onSectionAttached sets.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * Bundle key under which onSaveInstanceState stores mCurrentSelectedPosition and onCreate
	 * reads it back.
	 */
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

	/**
	 * Rows for AdapterDrawer: {title string, row code}; onCreateView adds an empty icon text. Code 0
	 * is the logo row (Home), 1 an upper-case section, 2 a lower-case category, 3 a header that
	 * takes no clicks.
	 */
	private static final int[][] ROWS = {
			{ R.string.przewodnik, 0 },
			{ R.string.wiadomosci, 1 },
			{ R.string.kalendarz, 1 },
			{ R.string.menu_map, 1 },
			{ R.string.przewodnik, 3 },
			{ R.string.noclegi, 2 },
			{ R.string.gastronomia, 2 },
			{ R.string.handel, 2 },
			{ R.string.woda, 2 },
			{ R.string.lad, 2 },
			{ R.string.ciekawe, 2 },
			{ R.string.gmina, 1 },
			{ R.string.informator, 1 },
			{ R.string.ludzie, 1 },
			{ R.string.miejski_jednostki, 1 },
			{ R.string.wazne_dokumenty, 1 },
			{ R.string.organizacje, 1 },
			{ R.string.moje_punkty, 1 },
			{ R.string.pomoc, 1 } };

	/**
	 * Interface the hosting activity implements to hear about drawer selections.
	 */
	public static interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	private NavigationDrawerCallbacks mCallbacks;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private View mFragmentContainerView;
	/**
	 * 0 selects the first row, the logo row, when nothing was saved.
	 */
	private int mCurrentSelectedPosition = 0;

	public NavigationDrawerFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onAttach runs before onCreate, so the selectItem call below already reaches the
		// activity. The list and drawer do not exist yet, so only the callback fires.
		if (savedInstanceState != null)
			mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);

		// Lets the drawer toggle receive the home button.
		setHasOptionsMenu(true);
		// Shows Home (or the saved section) at start.
		selectItem(mCurrentSelectedPosition);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Titles are resolved here rather than in a static field, because getString needs the
		// attached fragment's context.
		String[][] rows = new String[ROWS.length][];
		for (int i = 0; i < ROWS.length; i++)
			rows[i] = new String[] { getString(ROWS[i][0]), Integer.toString(ROWS[i][1]), "" };

		mDrawerListView = new ListView(getActivity());
		mDrawerListView.setBackgroundColor(Color.WHITE);
		// Single choice mode lets setItemChecked highlight one row at a time.
		mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mDrawerListView.setAdapter(new AdapterDrawer(rows, getActivity(), R.drawable.pic));
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		// Re-checks the row chosen in onCreate, since the list did not exist then.
		mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
		return mDrawerListView;
	}

	public boolean isDrawerOpen() {
		// False before setUp, while there is no drawer layout.
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public void closeDrawer() {
		if (mDrawerLayout != null)
			mDrawerLayout.closeDrawer(mFragmentContainerView);
	}

	/**
	 * Wires the drawer to the action bar. fragmentId is this fragment's id in the activity layout.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// fragmentId must name the view that DrawerLayout treats as the drawer, because the open,
		// close and isDrawerOpen calls all pass this view.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		ActionBar actionBar = getActionBar();
		// Shows the home button that the toggle below uses as the drawer button.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// Both description strings are R.string.przewodnik, used as the accessibility texts for
		// opening and closing.
		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.string.przewodnik, R.string.przewodnik) {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// isAdded skips the menu refresh when the callback arrives after the fragment has
				// left its activity, where getActivity would be null.
				if (isAdded())
					((ActionBarActivity) getActivity()).supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				if (isAdded())
					((ActionBarActivity) getActivity()).supportInvalidateOptionsMenu();
			}
		};

		// syncState after the activity has restored the drawer's state.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});
		// Registering the toggle lets it follow drawer slides and open and close events, which
		// also drives the two overrides above.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	/**
	 * Stores and checks the position, closes the drawer and tells the activity, even when the
	 * position is already selected.
	 */
	public void selectItem(int position) {
		// Stored first, so onSaveInstanceState and onCreateView see it even while the list or
		// drawer is missing.
		mCurrentSelectedPosition = position;
		if (mDrawerListView != null)
			mDrawerListView.setItemChecked(position, true);
		if (mDrawerLayout != null)
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		// mCallbacks is null between onDetach and the next onAttach, so selections in that gap are
		// stored but not reported.
		if (mCallbacks != null)
			mCallbacks.onNavigationDrawerItemSelected(position);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException when the activity does not implement
		// NavigationDrawerCallbacks.
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropped so the fragment keeps no reference to an activity it has left.
		mCallbacks = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate, which selects the same row again.
		outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Lets the toggle update its icon for the new configuration; the toggle is null until
		// setUp runs.
		if (mDrawerToggle != null)
			mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home button to open or close the drawer; any other item falls
		// through to the default handling.
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item))
			return true;
		return super.onOptionsItemSelected(item);
	}

	private ActionBar getActionBar() {
		// The host must be an ActionBarActivity, and setUp needs this to return a non-null action
		// bar.
		return ((ActionBarActivity) getActivity()).getSupportActionBar();
	}
}
