package pl.wm.coreguide.main;

/**
 * Subcategory filter shared by the category list and its map. Saving a selection (zapiszIdiki)
 * marks it active, so the screen opened next reuses it; resetManager forgets everything.
 */
public class ManagerPunktow {

	/** Set when the selection changed on the other screen and the list must reload. */
	public static boolean new_map = false;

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

	public static void resetManager() {
		new_map = false;
		aktywnosc = false;
		idiki = null;
		idikiOld = null;
	}
}
