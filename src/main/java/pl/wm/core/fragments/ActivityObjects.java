/*
 * Pages through object detail screens in a ViewPager, one FragmentObjects per non-section item
 * taken from a static list shared with other screens. The extra "user" picks the list and
 * "position" picks the starting page. The action bar title and the favourite flag follow the
 * current page, and the options menu is rebuilt from isFavourite and isGallery each time it is
 * invalidated. A gallery fragment can be laid over the pager and is removed by the close action or
 * Back. On exit the current page index is returned to the caller with result code 1.
 */
package pl.wm.core.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.quist.app.errorreporter.ExceptionReporter;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.adapters.AdapterObjects;
import pl.wm.coreguide.fragments.FragmentGalley;
import pl.wm.coreguide.main.Item;
import pl.wm.coreguide.main.Obiekt;
import pl.wm.coreguide.main.ObjectAll;
import pl.wm.coreguide.main.OpisObiektu;
import pl.wm.coreguide.user.DatabaseControlUserReadOnly;
import pl.wm.ostroda.R;

public class ActivityObjects extends ActionBarActivity implements ViewPager.OnPageChangeListener
{
	ViewPager pager;
	Bundle extras;
	/**
	 * Page fragments built once in onCreate; every menu action and page callback indexes this list
	 * with the pager position.
	 */
	List<Fragment> fragments;
	DatabaseControlUserReadOnly db;
	/**
	 * Whether the current page's object is among the user's saved objects; it chooses between the
	 * add and the delete menu.
	 */
	boolean isFavourite = false;
	/**
	 * True while the gallery overlay is shown; it switches the menu and changes what Home and Back
	 * do.
	 */
	boolean isGallery = false;
	FragmentGalley fragmentGalley;
	
	public void onCreate(Bundle savedInstanceState) 
    {
		ExceptionReporter.register(this);  // Raportowanie błędów
        super.onCreate(savedInstanceState);
       
        setContentView(R.layout.view_events);
        getSupportActionBar().setSubtitle(R.string.hello_world);
       
        extras = getIntent().getExtras();
		// getFragments reads extras, so extras must be assigned first.
		this.fragments = this.getFragments();
		this.pager = (ViewPager) findViewById(R.id.pager);
		AdapterObjects pageAdapter = new AdapterObjects(getSupportFragmentManager(), fragments);
		pager.setAdapter(pageAdapter);

		// getInt returns 0 when "position" is absent, so the pager then opens on the first page.
		pager.setCurrentItem(extras.getInt("position"));
		// The listener is attached after the initial setCurrentItem, so the starting page never
		// passes through onPageSelected. Its title and isFavourite are set below instead.
		pager.setOnPageChangeListener(this);
		db = new DatabaseControlUserReadOnly(this);
		// Ikony w menu
		if(fragments.size()>0)
		{
			// The same position is used as an index into fragments, which holds only non-section
			// items; the size check above keeps an empty list from reaching get().
			FragmentObjects fragmentObjects = (FragmentObjects) fragments.get(extras.getInt("position"));
			Obiekt obiekt = (Obiekt)fragmentObjects.getArguments().getSerializable("object");
			isFavourite = db.isInUserObjects2(obiekt);
			getSupportActionBar().setTitle(obiekt.getTitle());
		}
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

	/**
	 * Enters gallery mode: darkens the action bar, hides the Up arrow and invalidates the menu so
	 * onCreateOptionsMenu inflates the gallery menu. It then adds a FragmentGalley built from the
	 * current page's galleries into container_galley. FragmentObjects calls this with null when
	 * its image is tapped.
	 */
	public void showGallery(View v)
	{
		isGallery = true;
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#222222")));
		mActionBar.setDisplayHomeAsUpEnabled(false);
		
		supportInvalidateOptionsMenu();
	
		// getOpisObiektu can be null if that page's onCreate has not run yet.
		FragmentObjects fragmentObjects = (FragmentObjects) fragments.get(pager.getCurrentItem());
		OpisObiektu opisObiektu = fragmentObjects.getOpisObiektu();
		fragmentGalley = FragmentGalley.newInstance(opisObiektu.getGalleries());
		getSupportFragmentManager().beginTransaction().add(R.id.container_galley, fragmentGalley).commit();
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case android.R.id.home:
	        	// Home is ignored in gallery mode; the close action or Back leaves the gallery
	        	// instead.
	        	if (!isGallery)
					onBackPressed();  
	            break;
	        case R.id.action_example:
	        	FragmentObjects fragmentObjects = (FragmentObjects) fragments.get(pager.getCurrentItem());
	        	// addToFavourites toggles the saved state and returns the new one; invalidating
	        	// the menu then swaps the add and delete icons.
	        	isFavourite = fragmentObjects.addToFavourites();
	        	supportInvalidateOptionsMenu();
	            break;
	        case R.id.action_switch_view:
	        	fragmentObjects = (FragmentObjects) fragments.get(pager.getCurrentItem());
	        	fragmentObjects.showMap();
	            break;
	        case R.id.action_navigate:
	        	fragmentObjects = (FragmentObjects) fragments.get(pager.getCurrentItem());
	        	fragmentObjects.navigate();
	            break;
	         case R.id.action_close:
	        	 closeGallery();
		            break;
	        default:
	            return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Exactly one of three menu resources is inflated, picked by isGallery first and then by
		// isFavourite.
		if(isGallery)
		{
			MenuInflater mi = getMenuInflater();
			mi.inflate(R.menu.menu_gallery_remove, menu);
		}
		else
		{
			if(!isFavourite)
			{
				MenuInflater mi = getMenuInflater();
				mi.inflate(R.menu.menu_object_add, menu);
			}
			else
			{
				MenuInflater mi = getMenuInflater();
				mi.inflate(R.menu.menu_object_delete, menu);
			}
		}
		
		return super.onCreateOptionsMenu(menu);
	};
	
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		int curr = pager.getCurrentItem();
		// The bounds check covers an empty page list, where getCurrentItem is 0 but there is no
		// fragment to read.
		if (fragments !=null && fragments.size()>curr)
		{
			FragmentObjects fragmentObjects = (FragmentObjects) fragments.get(curr);
			// The navigate item is only looked up outside gallery mode, when one of the object
			// menus is inflated. Type 3 hides it, and so does a page with no description, because
			// getViewType returns 3 then.
			if(fragmentObjects != null && !isGallery)
				menu.findItem(R.id.action_navigate).setVisible(fragmentObjects.getViewType() != 3);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Builds one page per non-section item. If "user" equals "true" (any case) it reads
	 * FragmentSectionListUser.items, otherwise ObjectAll.items. A missing "user" extra makes
	 * getString return null, and the resulting exception is caught, so allObjects stays true. When
	 * the chosen list is null the result is empty.
	 */
	protected List<Fragment> getFragments() 
	{
		List<Fragment> fragments = new ArrayList<Fragment>();
		boolean allObjects = true;
		if(extras!=null)
		{
			try
			{
				String user = extras.getString("user");
				allObjects = !user.equalsIgnoreCase("true");
			}
			catch (Exception e) {
			}
		}
		
		ArrayList<Item> items = new ArrayList<Item>();
		if(allObjects && ObjectAll.items!=null)
	             items = ObjectAll.items;
		else if(!allObjects && FragmentSectionListUser.items != null)
			items = FragmentSectionListUser.items;
		
		for(Item item : items)
		{
			if(item!=null && !item.isSection())
			{
				Obiekt ob = (Obiekt) item;
				Obiekt pageObject;
				try 
				{
					// Each page gets its own copy of the object; if cloning is refused, the shared
					// instance from the static list is used instead.
					pageObject = (Obiekt) ob.clone();
				} catch (CloneNotSupportedException e) 
				{
					pageObject = ob;
				}
				
				fragments.add(FragmentObjects.newInstance(pageObject));
			}
		}

		return fragments;
	}
	
	@Override
	public void onBackPressed() {
		if(isGallery)
			closeGallery();
		else
		{
			// The starting intent is returned with "position" overwritten by the current page, so
			// the caller can tell which object was shown last.
			Bundle b = new Bundle();
			b.putInt("position", pager.getCurrentItem());
			Intent i = getIntent();
			i.putExtras(b);
			setResult(1,i);
			super.onBackPressed();
		}
	}
	
	/**
	 * Reverses showGallery: restores the bar colour and Up arrow, removes the gallery fragment and
	 * rebuilds the menu. It relies on fragmentGalley having been added by showGallery.
	 */
	private void closeGallery()
	{
		isGallery = false;
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2D2D2D")));
		mActionBar.setDisplayHomeAsUpEnabled(true);
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		ft.remove(fragmentGalley);
		ft.commit();
		supportInvalidateOptionsMenu();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) 
	{
		// Runs for swipes and later setCurrentItem calls only, since the listener was attached
		// after the initial one.
		FragmentObjects fragmentObjects = (FragmentObjects) fragments.get(position);
		Obiekt obiekt = (Obiekt)fragmentObjects.getArguments().getSerializable("object");
		isFavourite = db.isInUserObjects2(obiekt);
		getSupportActionBar().setTitle(obiekt.getTitle());
		supportInvalidateOptionsMenu();
	}
	
	
	@Override
	protected void onDestroy() {
		// Drops bitmaps loaded for the pages and gallery from the image loader's memory cache.
		ImageLoader.getInstance().clearMemoryCache();
		super.onDestroy();
	}
}
