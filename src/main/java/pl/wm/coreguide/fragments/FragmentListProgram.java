/*
 * Lists the program of the event whose id comes from the hosting activity's intent, using the dark
 * list layout.
 */
package pl.wm.coreguide.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.adapters.AdapterListEvents;
import pl.wm.coreguide.database.DatabaseControlReadOnly;

public class FragmentListProgram extends ListFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		DatabaseControlReadOnly db = new DatabaseControlReadOnly(getActivity());
		// The intent must carry extras with an "id" string, which selects the event whose program
		// rows are loaded.
		String id = getActivity().getIntent().getExtras().getString("id");
		List<String[]> dane = new ArrayList<String[]>();
		// If parsing fails, the error is logged and the adapter is given the empty list, so the
		// screen shows no rows.
		try {
			dane = db.getEventProgram2(id);
		} catch (ParseException e) {
			Log.e("FragmentListProgram", "Event program " + id + " not parsed", e);
		}
	
		setListAdapter(new AdapterListEvents(dane, getActivity()));
	}
	
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
             Bundle savedInstanceState) {
     View view = inflater.inflate(R.layout.list_dark, container, false);
     return view;
	}

}
