/*
 * Keeps a subcategory filter in static fields, so it lasts as long as the process and is shared by
 * every screen. wczytajIdiki seeds it from the database, and screens read getIdiki and getIdikiOld
 * and edit the elements. zaznaczoneIdiki turns the ticks into an id list for queries. resetManager
 * must run before the filter serves another category, because wczytajIdiki skips seeding while a
 * selection is active.
 */
package pl.wm.coreguide.main;

import pl.wm.coreguide.database.DatabaseControlReadOnly;

/**
 * Subcategory filter shared by the category list and its map. Saving a selection (zapiszIdiki)
 * marks it active, so the screen opened next reuses it; resetManager forgets everything.
 */
public class ManagerPunktow {

	/** Set when the selection changed on the other screen and the list must reload. */
	public static boolean new_map = false;

	/**
	 * True once a selection was saved; wczytajIdiki then leaves the arrays alone.
	 */
	private static boolean aktywnosc = false;
	private static Podkategoria[] idiki;
	private static Podkategoria[] idikiOld;

	public static void zapiszMape(boolean value) {
		new_map = value;
	}

	public static void zapiszAktywnosc(boolean value) {
		aktywnosc = value;
	}

	public static boolean pobierzAkty() {
		return aktywnosc;
	}

	public static Podkategoria[] getIdiki() {
		return idiki;
	}

	public static void zapiszIdiki(Podkategoria[] value) {
		idiki = value;
		aktywnosc = true;
	}

	public static Podkategoria[] getIdikiOld() {
		return idikiOld;
	}

	public static void zapiszIdikiOld(Podkategoria[] value) {
		idikiOld = value;
	}

	/**
	 * For the plain list and the map: with no saved selection, saves every subcategory of category
	 * in (all ticked) as both the selection and the last confirmed one.
	 */
	public static void wczytajIdiki(DatabaseControlReadOnly db, String in) {
		if (!aktywnosc) {
			zapiszIdiki(db.getSubcategories(in));
			zapiszIdikiOld(db.getSubcategories(in));
		}
	}

	/** The ticked subcategories of the selection as a comma list, e.g. "3,7"; "" for none. */
	public static String zaznaczoneIdiki() {
		String ids = "";
		// Example: ids 3 ticked, 5 unticked and 7 ticked build "3,7,", and the trailing comma is
		// cut. idiki must already be set, as wczytajIdiki does.
		for (Podkategoria pod : idiki) {
			if (pod.status)
				ids += pod.id + ",";
		}
		return ids.length() > 0 ? ids.substring(0, ids.length() - 1) : ids;
	}

	public static void resetManager() {
		new_map = false;
		aktywnosc = false;
		idiki = null;
		idikiOld = null;
	}
}
