/*
 * Shows objects as Google Map markers and keeps, for each marker, the id and view type needed to
 * reopen the object. In setUpMap a category map first loads its subcategory selection, then
 * addPoints fills markery and markers and center fits the camera to them. The filter dialog stores
 * a new selection in ManagerPunktow and calls redraw. redraw clears the map and both collections
 * before drawing again, so they always match what is on screen. An info-window click finds the
 * marker in markery and starts ActivityObjectDescription with its id and view type.
 */
package pl.wm.core.main;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.wm.coreguide.adapters.AdapterForDialog;
import pl.wm.coreguide.database.DatabaseControlReadOnly;
import pl.wm.coreguide.fragments.FragmentBaseMap;
import pl.wm.coreguide.main.Item;
import pl.wm.coreguide.main.ManagerPunktow;
import pl.wm.coreguide.main.Obiekt;
import pl.wm.coreguide.main.OpisObiektu;
import pl.wm.coreguide.main.Podkategoria;
import pl.wm.coreguide.metadatainfo.MetadataInfo;
import pl.wm.coreguide.other.Operations;
import pl.wm.coreguide.user.DatabaseControlUserReadOnly;
import pl.wm.ostroda.R;

/**
 * Map of a category's objects ("type" 1, category "in" 1..6) limited to the subcategories chosen
 * for its list, or of the user's favourites ("type" 2). Trails are drawn as lines with a marker at
 * their point; an info-window click opens the object's description.
 */
public class FragmentMap extends FragmentBaseMap implements GoogleMap.OnInfoWindowClickListener {

	/**
	 * Category id from the "in" argument, also passed on to the description screen.
	 */
	String in;
	/**
	 * 1 for a category map, 2 for favourites; only 1 loads a subcategory selection.
	 */
	int type;
	DatabaseControlReadOnly db;
	/** Marker -> {id, view_type} of its object. */
	HashMap<Marker, String[]> markery = new HashMap<Marker, String[]>();
	/**
	 * Every marker of the current draw in insertion order, used to fit the camera; it always holds
	 * the same markers as the keys of markery.
	 */
	List<Marker> markers = new ArrayList<Marker>();

	/**
	 * Last filter dialog, kept so a second call while it is showing opens no duplicate.
	 */
	AlertDialog alert;
	/**
	 * Working choice edited by the dialog. It stays null on the favourites map, which makes
	 * wyborFiltra3 do nothing.
	 */
	Podkategoria[] update;
	/**
	 * Last confirmed choice, which the dialog restores on Cancel.
	 */
	Podkategoria[] update_late;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		in = getArguments().getString("in");
		type = getArguments().getInt("type");
		// DatabaseControlReadOnly does not keep in, so every category query below passes it again.
		db = new DatabaseControlReadOnly(getActivity(), in);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.map_all_points, container, false);
	}

	@Override
	protected void setUpMap() {
		map.setOnInfoWindowClickListener(this);
		if (type == 1) {
			// The selection of FragmentSectionExpandable.updateView, shared through ManagerPunktow.
			ManagerPunktow.wczytajIdiki(db, in);
			update = ManagerPunktow.getIdiki();
			update_late = ManagerPunktow.getIdikiOld();
		}
		// Points are drawn only after the selection is loaded, because the category query reads
		// ManagerPunktow.zaznaczoneIdiki(). The first fit jumps without animation; redraw and the
		// public center animate.
		addPoints();
		center(false);
	}

	/**
	 * Draws the community border and the objects of the current selection.
	 */
	private void addPoints() {
		// The border is drawn again on every redraw because map.clear() removes it along with the
		// markers.
		map.addPolygon(Operations.getLine(MetadataInfo.gminaRoute(getActivity())));
		if (type == 2) {
			DatabaseControlUserReadOnly dbUser = new DatabaseControlUserReadOnly(getActivity());
			// ids[0] and ids[1] are comma lists passed with view types 1 and 2; the getPolylines
			// list is passed with view type 3.
			String[] ids = dbUser.getAllObjectForMapv2Color2();
			addObjects(ids[0], "1");
			addObjects(ids[1], "2");
			addObjects(dbUser.getPolylines(), "3");
		} else {
			// Section headers of the flattened list are skipped. Each object is read again by id
			// and view type, so its icon and coordinates come from getObject.
			for (Item item : db.getAllObjectForCategoryFiltr(in, ManagerPunktow.zaznaczoneIdiki())) {
				if (!item.isSection()) {
					Obiekt ob = (Obiekt) item;
					addObject(Integer.toString(ob.getId()), Integer.toString(ob.getViewType()));
				}
			}
		}
	}

	/**
	 * ids: a comma list; "" and "-1" mean none.
	 */
	private void addObjects(String ids, String viewType) {
		// Example: "4,,-1,9" splits into "4", "", "-1", "9" and adds only 4 and 9.
		for (String id : ids.split(",")) {
			if (id.length() > 0 && !id.equals("-1"))
				addObject(id, viewType);
		}
	}

	private void addObject(String id, String viewType) {
		OpisObiektu opis = db.getObject(id, viewType);
		// An id with no row adds nothing, so markery holds only markers that were really placed.
		if (opis == null)
			return;
		// A trail (view type 3) gets its path line as well as a marker at its own coordinates.
		if (opis.getViewType() == 3)
			map.addPolyline(Operations.getTrail(opis.getCoordinates()));
		// A marker id of 0 or below means the row has no icon, so the red pin is used.
		int icon = opis.getMarkerId() > 0 ? opis.getMarkerId() : R.drawable.red5;
		Marker m = map.addMarker(new MarkerOptions().position(new LatLng(opis.getLatitude(), opis.getLongitude()))
				.title(opis.getTitle()).snippet(opis.getPodName()).icon(BitmapDescriptorFactory.fromResource(icon)));
		// The id and view type given by the caller are stored, so a click reopens exactly what was
		// requested.
		markery.put(m, new String[] { id, viewType });
		markers.add(m);
	}

	/**
	 * Fits the camera to all markers; with none it shows the community centre.
	 */
	public void center() {
		center(true);
	}

	private void center(boolean animate) {
		// With no map there is no camera to move.
		if (map == null)
			return;
		// Zoom 11 on the community centre is the fallback when no marker was drawn.
		if (markers.size() > 0)
			center(buildBounds(markers, null), animate);
		else
			center(CameraUpdateFactory.newLatLngZoom(new LatLng(
					Operations.getLatCenterCommunity(getActivity(), MetadataInfo.gminaLat(getActivity())),
					Operations.getLongCenterCommunity(getActivity(), MetadataInfo.gminaLong(getActivity()))), 11), animate);
	}

	private void redraw() {
		// Clearing markery and markers together with the map keeps old Marker keys out of the new
		// draw.
		map.clear();
		markery.clear();
		markers.clear();
		addPoints();
		center(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// My-location is on only while the fragment is resumed; map may still be null here, so it
		// is checked.
		if (map != null)
			map.setMyLocationEnabled(true);
	}

	@Override
	public void onPause() {
		if (map != null)
			map.setMyLocationEnabled(false);
		super.onPause();
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		String[] value = markery.get(marker);
		// Markers not made by addObject open nothing.
		if (value == null)
			return;
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(getActivity().getPackageName(), "pl.wm.core.main.ActivityObjectDescription"));
		// ActivityObjectDescription.getFragments reads id and view_type from these extras.
		intent.putExtra("zmapy", "tak");
		intent.putExtra("id", value[0]);
		intent.putExtra("view_type", value[1]);
		intent.putExtra("typ", 2);
		intent.putExtra("in", in);
		startActivity(intent);
	}

	/**
	 * The subcategory dialog of FragmentSectionExpandable.filterSelection: Clear unticks all,
	 * Confirm (with at least one ticked) stores the choice for the list too and redraws the map,
	 * Cancel restores the last confirmed choice. The favourites map has no subcategories.
	 */
	public void wyborFiltra3() {
		if (update == null || (alert != null && alert.isShowing()))
			return;
		// The Runnable runs only after Confirm has stored the choice, so the addPoints call in
		// redraw reads the new selection.
		alert = AdapterForDialog.showFilter(getActivity(), update, update_late, new Runnable() {
			@Override
			public void run() {
				redraw();
			}
		});
	}
}
