/*
 * Shows people from the read-only database as a list and passes each clicked row, a String[], to
 * the hosting activity. The constructors only store layout ids, view ids and query parameters.
 * onCreate runs the query and builds the adapter, and onAttach takes the activity as the click
 * listener.
 */
package pl.wm.coreguide.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import pl.wm.coreguide.adapters.AdapterPeoples;
import pl.wm.coreguide.database.DatabaseControlReadOnly;

public class FragmentPeoples extends ListFragment{
	
	private int resourceHeader;
	private int resourceRow;
	private int[] viewsHeader;
	private int[] viewsRow;
	private String[] params;
	private OnListPeopleClickListener onListPeopleClickListener;
	/**
	 * Set true only by the constructor that also takes header data, and passed on to getAllPeople.
	 */
	boolean with_header;
	
	/**
	 * Leaves params null, so onCreate takes the branch that uses the shorter query and adapter
	 * overloads.
	 */
	public FragmentPeoples()
	{}

	public FragmentPeoples(int resourceRow,
						   int[] viewsRow, 
						   String[] params)
	{
		this.resourceRow = resourceRow;
		this.viewsRow = viewsRow;
		this.params = params;
		with_header = false;
	}
	
	public FragmentPeoples(int resourceHeader,
									int resourceRow,
									int[] viewsHeader,
									int[] viewsRow,
									String[] params)
	{
		// Chaining first sets with_header to false, and the line below then overwrites it.
		this(resourceRow,viewsRow,params);
		this.resourceHeader = resourceHeader;
		this.viewsHeader = viewsHeader;
		with_header = true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DatabaseControlReadOnly db = new DatabaseControlReadOnly(getActivity());
		AdapterPeoples adapterPeoples;
		if(params!=null)
		{
			ArrayList<String[]> peoples = db.getAllPeople(params,with_header);
			adapterPeoples = new AdapterPeoples(getActivity(), peoples,resourceHeader,resourceRow,viewsHeader,viewsRow);
		}
		else
		{
			ArrayList<String[]> peoples = db.getAllPeople();
			adapterPeoples = new AdapterPeoples(getActivity(), peoples);

		}
		setListAdapter(adapterPeoples);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		// Rows are cast to String[] because getAllPeople returns its rows as String arrays.
		if(onListPeopleClickListener!=null)
			onListPeopleClickListener.onItemPersonCLick((String[]) l.getItemAtPosition(position));
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try
		{
			// If the activity does not implement the interface, the cast throws and the error is
			// logged. The listener then stays null, so clicks do nothing extra.
			onListPeopleClickListener = (OnListPeopleClickListener) activity;
		}catch(Exception e)
		{
			Log.e("OnListPeopleClickListener","OnListPeopleClickListener is not supported");
		}
	}

	public interface OnListPeopleClickListener {
		void onItemPersonCLick(String[] person);
	}

	
}
