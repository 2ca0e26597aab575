/*
 * Lists the user's saved objects, or database search results, in a sectioned ListView. The static
 * items list is shared: ActivityObjects reads it when opened with "user" set to "true", so the
 * pages there match these rows. The static mode records whether the list holds saved objects (0)
 * or search results (1); onResume reloads only in mode 0, and search switches between the two. A
 * text view shows a message when the list is empty.
 */
package pl.wm.core.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import pl.wm.coreguide.adapters.AdapterUserEntry;
import pl.wm.coreguide.database.DatabaseControlReadOnly;
import pl.wm.coreguide.main.Item;
import pl.wm.coreguide.main.Obiekt;
import pl.wm.coreguide.other.Operations;
import pl.wm.coreguide.user.DatabaseControlUserReadOnly;
import pl.wm.ostroda.R;

public class FragmentSectionListUser extends ListFragment {

	private static final int REQUEST_EVENT = 333;
	/**
	 * Static, so it outlives this fragment and is read by ActivityObjects.getFragments;
	 * reassigning it changes what the next detail screen pages over.
	 */
	public static ArrayList<Item> items;
	AdapterUserEntry adapter;
	DatabaseControlUserReadOnly db;
	DatabaseControlReadOnly db_p;
	/**
	 * Last query passed to search, kept across fragment instances.
	 */
	public static String last_search = null;
	/**
	 * 0 while showing saved objects, 1 while showing search results.
	 */
	public static int mode = 0;
	
	SearchView searchView;
	TextView info;
	
	public FragmentSectionListUser()
	{

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = new DatabaseControlUserReadOnly(getActivity());
		db_p = new DatabaseControlReadOnly(getActivity());
		db_p.inCommunity(getResources().getString(R.string.gmina_longitude), getResources().getString(R.string.gmina_latitude));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lista, container, false);
		info = (TextView)view.findViewById(R.id.info_download);
		
		return view;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Section header rows open nothing.
		if (!items.get(position).isSection()) 
		{
			Obiekt item = (Obiekt) items.get(position);
			Intent intent = new Intent(getActivity(), ActivityObjects.class);

			intent.putExtra("title", item.getTitle());
			intent.putExtra("image", item.getImagePath());
			intent.putExtra("id", Integer.toString(item.getId()));
			intent.putExtra("view_type", Integer.toString(item.getViewType()));
			// ActivityObjects uses this value directly as an index into its page list, which holds
			// only non-section items.
			intent.putExtra("position", Operations.getPositionObject(items, position));
			intent.putExtra("user", "true");
			
			if(mode==1)
			{
				intent.putExtra("in", "yes");
				intent.putExtra("mode", "yes");
			}
			
			// ActivityObjects answers with result code 1 and the last page index in "position".
			startActivityForResult(intent, REQUEST_EVENT);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Shows the empty-list message when items is null or empty, and hides it otherwise.
	 */
	private void setInfoText(TextView info)
	{
		if(items==null || items.size()==0)
		{
			info.setText("Nie dodałeś ulubionych punktów.");
			info.setVisibility(View.VISIBLE);
		}
		else
			info.setVisibility(View.GONE);
	}
	
	/**
	 * Queries of 3 or more characters replace the list with search results and enter mode 1. An
	 * empty query reloads saved objects and returns to mode 0. Lengths 1 and 2 leave list and mode
	 * unchanged, but last_search and the info text are still updated.
	 */
	public void search(String query)
	{
		 if (query.length()>2)
         {
			 items = db_p.getAllObjectForSearch(query);
						
             adapter = new AdapterUserEntry(getActivity(), items,
                     R.layout.dzialdowo_view_row_attraction_section,
                     R.layout.dzialdowo_view_row_attraction_object);
             this.setListAdapter(adapter);
             adapter.notifyDataSetChanged();
             mode = 1;
             // Long-clicks are disabled on search results.
             getListView().setOnItemLongClickListener(null);
         }
         else if(query.length()==0)
         {
			items = db_p.getAllObjectForCategory3User(db.getAllObjectForCategory3());
			adapter = new AdapterUserEntry(getActivity(), items,
	                R.layout.dzialdowo_view_row_attraction_section,
	                R.layout.dzialdowo_view_row_attraction_object);
			this.setListAdapter(adapter);
		    adapter.notifyDataSetChanged();
		    mode=0;
         }
		 last_search=query;
		 setInfoText(info);
	}
	
	@Override
	public void onResume() 
	{   	
        super.onResume();
    	// Only saved-object mode reloads, and only when the cached list is missing or its size
    	// differs from the stored count. In mode 1 the search results stay; either way the adapter
    	// is rebuilt from the current items.
    	if(mode==0)
        if(items==null || items.size()!=db.getObjectsCount())   //Zmieniono liczba ulubionych punktow
        {
        	items = db_p.getAllObjectForCategory3User(db.getAllObjectForCategory3());
        }
       
        if(items!=null)
        {
			adapter = new AdapterUserEntry(getActivity(), items,
	                R.layout.dzialdowo_view_row_attraction_section,
	                R.layout.dzialdowo_view_row_attraction_object);
			this.setListAdapter(adapter);
			adapter.notifyDataSetChanged();
        }
		setInfoText(info);
	}
	
	@Override
	public void onPause()
	{
		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
		// The keyboard can only be hidden through a focused view's window token, so nothing
		// happens when no view has focus.
		View focus = getActivity().getCurrentFocus();
		if(focus != null)
			inputManager.hideSoftInputFromWindow(focus.getWindowToken(),  
			                   InputMethodManager.HIDE_NOT_ALWAYS); 
		super.onPause();
	}
	
	
}
