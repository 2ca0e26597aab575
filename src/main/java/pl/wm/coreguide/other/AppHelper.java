/*
 * Reads display strings for the app: the installed package's version name, and a date built from
 * the read-only database's version value. Either method can return null instead of failing, and
 * the database date is also null when the stored version is "0".
 */
package pl.wm.coreguide.other;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.wm.coreguide.database.DatabaseControlReadOnly;

public class AppHelper {

    /**
     * Looks up this app's own package; if the package manager cannot find it, the version stays
     * null.
     */
    public static String appVersion(Context context){
        String version = null;
        PackageManager manager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            version = manager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    public static String databaseVersion(Context context){
        DatabaseControlReadOnly db = new DatabaseControlReadOnly(context);
        String dbVString = db.getVersion();
        // The version string is read as seconds and scaled to the milliseconds Date expects, so
        // "86400" becomes 86400000 ms, one day after the epoch.
        long dbVersion = Long.valueOf(dbVString)*1000;
        return  dbVString.equalsIgnoreCase("0") ? null :
                getDate(dbVersion);
    }

    /**
     * Formats a millisecond timestamp as day-month-year with dashes in US locale; any exception
     * yields null.
     */
    private static String getDate(long timeStamp){
        String s=null;
      try{
        DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        Date netDate = (new Date(timeStamp));
         s= sdf.format(netDate);
      }
      catch(Exception ex){
      }
        return s;
    }

}
