/*
 * Reads configuration strings from the application's manifest meta-data, each through its own
 * static getter that falls back to a hard-coded default. Every getter takes the same path: it asks
 * the PackageManager for this package's ApplicationInfo with GET_META_DATA, then reads one key
 * from the metaData bundle. Each key is this class's package name plus a suffix. No instance,
 * shared state or call order is needed.
 */
package pl.wm.coreguide.metadatainfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetadataInfo {


	final static String DEFAULT_DATABASE_NAME = "db.db";
	/**
	 * Keys resolve to the class's package plus a suffix, for example
	 * pl.wm.coreguide.metadatainfo.databaseName, so the manifest meta-data entry must use that
	 * full name.
	 */
	final static String META_DATA_DATABASE_NAME = MetadataInfo.class.getPackage().getName() + ".databaseName";

	final static String DEFAULT_APP_ID = "0";
	/**
	 * The value is read with Bundle.getString, so a manifest value the platform stores as a number
	 * rather than a string is not returned; the default "0" comes back instead.
	 */
	final static String META_DATA_APP_ID = MetadataInfo.class.getPackage().getName() + ".appId";


	final static String DEFAULT_ACTION_BAR_SUBTITLE = "";
	final static String META_DATA_ACTION_BAR_SUBTITLE = MetadataInfo.class.getPackage().getName() + ".ab_subtitle";

	/**
	 * The color is returned as a hex string; parsing it is left to the caller.
	 */
	final static String DEFAULT_ACTION_BAR_COLOR = "#000000";
	final static String META_DATA_ACTION_BAR_COLOR = MetadataInfo.class.getPackage().getName() + ".ab_color";
	
	
	final static String DEFAULT_COMM_ROUTE = "";
	final static String META_DATA_COMM_ROUTE = MetadataInfo.class.getPackage().getName() + ".gmina_route";

	/**
	 * Coordinates are kept as strings; a manifest value stored as a float is not a String, so
	 * getString returns the default "0" for it.
	 */
	final static String DEFAULT_COMM_LONGITUDE = "0";
	final static String META_DATA_COMM_LONGITUDE = MetadataInfo.class.getPackage().getName() + ".gmina_long";

	final static String DEFAULT_COMM_LATITUDE = "0";
	final static String META_DATA_COMM_LATITUDE = MetadataInfo.class.getPackage().getName() + ".gmina_lat";


	/**
	 * Return database name
	 * @param context
	 */
	public static String databaseName(Context context){
		// The default stays when the manifest has no meta-data block or no such key.
		String dbName = DEFAULT_DATABASE_NAME;
		try {
			// The lookup uses this app's own package name, and if NameNotFoundException is thrown
			// anyway, the empty catch keeps the default.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null)
				dbName = ai.metaData.getString(META_DATA_DATABASE_NAME, DEFAULT_DATABASE_NAME);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return dbName;
	}

	/**
	 * Return app ID
	 * @param context
	 */
	public static String appID(Context context){
		String appId = DEFAULT_APP_ID;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null)
				appId = ai.metaData.getString(META_DATA_APP_ID, DEFAULT_APP_ID);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return appId;
	}




	/**
	 * Return action bar subtitle
	 * @param context
	 */
	public static String actionBarSubtitle(Context context){
		String subtitle = DEFAULT_ACTION_BAR_SUBTITLE;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null)
				subtitle = ai.metaData.getString(META_DATA_ACTION_BAR_SUBTITLE, DEFAULT_ACTION_BAR_SUBTITLE);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return subtitle;
	}



	/**
	 * Return action bar color
	 * @param context
	 */
	public static String actionBarColor(Context context){
		String color = DEFAULT_ACTION_BAR_COLOR;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null)
				color = ai.metaData.getString(META_DATA_ACTION_BAR_COLOR, DEFAULT_ACTION_BAR_COLOR);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return color;
	}


	/**
	 * Return gmina route
	 * @param context
	 */
	public static String gminaRoute(Context context){
		// An unset route comes back as the empty string, never null, so callers must test for
		// emptiness.
		String route = DEFAULT_COMM_ROUTE;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null)
				route = ai.metaData.getString(META_DATA_COMM_ROUTE, DEFAULT_COMM_ROUTE);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return route;
	}


	/**
	 * Return gmina longitude (geo)
	 * @param context
	 */
	public static String gminaLong(Context context){
		String longitude = DEFAULT_COMM_LONGITUDE;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null)
				longitude = ai.metaData.getString(META_DATA_COMM_LONGITUDE, DEFAULT_COMM_LONGITUDE);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return longitude;
	}

	/**
	 * Return gmina latitude (geo)
	 * @param context
	 */
	public static String gminaLat(Context context){
		String latitude = DEFAULT_COMM_LATITUDE;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null)
				latitude = ai.metaData.getString(META_DATA_COMM_LATITUDE, DEFAULT_COMM_LATITUDE);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return latitude;
	}

}
