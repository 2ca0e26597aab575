package pl.wm.coreguide.database;

import android.content.Context;
import android.content.SharedPreferences;

import pl.wm.coreguide.other.Operations;

/**
 * Zarządza ustawieniami przydatnymi do obsługi dostępu do bazy,
 * w tym wersjami.
 */
public class DatabasePreferences {
    public static final String PROPERTY_DATABASE_VERSION = "current_database_version";

    /**
     * Zwraca zapisaną wersję bazy danych.
     *
     * @param context
     * @return
     */
    private static int getCurrentDabaseVerison(Context context) {
        final SharedPreferences prefs = getPreferences(context);
        // Defaults to 0 when nothing is stored, so any positive asset value counts as newer.
        int current_db_v = prefs.getInt(PROPERTY_DATABASE_VERSION, 0);
        return current_db_v;
    }

    public static void setCurrentDabaseVerison(Context context, int current_db_v) {
        final SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PROPERTY_DATABASE_VERSION, current_db_v);
        editor.commit();
    }


    /**
     * @param context application's context.
     * @return Application's {@code SharedPreferences}.
     */
    private static SharedPreferences getPreferences(Context context) {
        // The preferences file is named after the package.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Metoda sprawdza czy aktualna wersja bazy jest równa tej,
     * z którą mamy do czynienia w zasobach. Jeśli jest wyższa
     * od zwraca true informując, że baza jest do zastąpienia.
     *
     * @return true, gdy wersja bazy w zasobach jest nowsza od zapisanej
     */
    public static boolean isNewDatabaseVersion(Context context) {
        int currentDBV = getCurrentDabaseVerison(context);
        int newDBV = Operations.readAssetInt(context.getAssets(), "db_creation_date.txt");

        // Strictly greater only. An equal or older asset version keeps the present database.
        return newDBV > currentDBV;
    }
}
