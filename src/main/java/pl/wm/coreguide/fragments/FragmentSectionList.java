/*
 * Shows one category's objects with subcategory sections and opens the object pager on a tap.
 * onCreate opens the read-only database for the category, gives it the community coordinates, then
 * loads or reuses the shared subcategory selection before filling the list. odswiezEkran queries
 * the objects for the ticked subcategory ids and publishes the rows in ObjectAll.items for the
 * pager. filterSelection opens the dialog over the same two arrays, and its callback reloads the
 * list.
 */
package pl.wm.coreguide.fragments;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import pl.wm.coreguide.R;
import pl.wm.coreguide.adapters.AdapterEntry;
import pl.wm.coreguide.adapters.AdapterForDialog;
import pl.wm.coreguide.database.DatabaseControlReadOnly;
import pl.wm.coreguide.main.Item;
import pl.wm.coreguide.main.ManagerPunktow;
import pl.wm.coreguide.main.Obiekt;
import pl.wm.coreguide.main.ObjectAll;
import pl.wm.coreguide.main.Podkategoria;
import pl.wm.coreguide.metadatainfo.MetadataInfo;
import pl.wm.coreguide.other.Operations;

/**
 * Plain list of the objects of category "in" (a String "1".."6"), limited to the subcategories
 * chosen in the filter dialog, with section rows between the groups. The same filter state as
 * FragmentSectionExpandable is kept in ManagerPunktow.
 */
public class FragmentSectionList extends ListFragment {

	/**
	 * Request code passed with the pager intent.
	 */
	private static final int REQUEST_EVENT = 333;
	/**
	 * Row layouts for objects and section headers handed to AdapterEntry; the three-argument
	 * constructor replaces them.
	 */
	int row = R.layout.view_row_attraction_object;
	int section = R.layout.view_row_attraction_section;
	DatabaseControlReadOnly db;
	String in;
	ArrayList<Item> items;
	AdapterEntry adapter;
	AlertDialog alert;
	/**
	 * These are the same array objects ManagerPunktow holds, so changes made to their elements are
	 * seen by every screen reading the shared filter.
	 */
	Podkategoria[] update;
	Podkategoria[] update_late;

	public FragmentSectionList() {
	}

	/**
	 * The third argument is passed as false by every caller; it changes nothing here.
	 */
	public FragmentSectionList(int row, int section, boolean flag) {
		this();
		this.row = row;
		this.section = section;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		in = getArguments().getString("in");
		db = new DatabaseControlReadOnly(getActivity(), in);
		// The community's longitude and then latitude from the metadata are set on the database
		// before any query.
		db.inCommunity(MetadataInfo.gminaLong(getActivity()), MetadataInfo.gminaLat(getActivity()));
		// The selection made in the expandable list or on the map is kept.
		ManagerPunktow.wczytajIdiki(db, in);
		// Read after wczytajIdiki, so on a first visit these hold every subcategory ticked.
		update = ManagerPunktow.getIdiki();
		update_late = ManagerPunktow.getIdikiOld();
		odswiezEkran();
	}

	/**
	 * Reloads the list for the selected subcategories.
	 */
	private void odswiezEkran() {
		// zaznaczoneIdiki turns the ticked rows into a list such as "3,7". A new adapter is built
		// on every reload rather than refreshing the old one.
		items = db.getAllObjectForCategoryFiltr(in, ManagerPunktow.zaznaczoneIdiki());
		// ActivityObjects pages this same list.
		ObjectAll.items = items;
		adapter = new AdapterEntry(getActivity(), items, in, section, row);
		setListAdapter(adapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Section rows are ignored; only Obiekt rows open the pager.
		if (!items.get(position).isSection()) {
			Obiekt item = (Obiekt) items.get(position);
			// Set again because another screen may have replaced the shared list since the last
			// reload.
			ObjectAll.items = items;
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(getActivity().getPackageName(), "pl.wm.core.fragments.ActivityObjects"));
			intent.putExtra("title", item.getTitle());
			intent.putExtra("image", item.getImagePath());
			// Numbers travel as Strings here, so the receiving screen must parse id and view_type.
			intent.putExtra("id", Integer.toString(item.getId()));
			intent.putExtra("view_type", Integer.toString(item.getViewType()));
			intent.putExtra("in", in);
			intent.putExtra("user", "false");
			// Index among objects only, as the pager holds no section rows.
			intent.putExtra("position", Operations.getPositionObject(items, position));
			startActivityForResult(intent, REQUEST_EVENT);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Subcategory dialog: confirm needs at least one ticked row, clear unticks all and keeps the
	 * dialog open, cancel restores the last confirmed choice.
	 */
	public void filterSelection() {
		// A second tap while the dialog is up does not stack another dialog.
		if (alert != null && alert.isShowing())
			return;
		// The Runnable is handed to the dialog helper and reloads the list from whatever selection
		// ManagerPunktow then holds.
		alert = AdapterForDialog.showFilter(getActivity(), update, update_late, new Runnable() {
			@Override
			public void run() {
				odswiezEkran();
			}
		});
	}
}
