/*
 * Turns rows of the guide's SQLite tables into the app's model objects, marker options and string
 * arrays for lists and maps. Reads go through rows(), which copies each column as a string, so
 * callers index result arrays by the SELECT's column order. Object lists share the OBJECTS query
 * and obiekt(), which measures distance from the point set by inCommunity, or from the community
 * centre before that is called. Map methods filter rows by distance in Java after the query and
 * group markers into six maps by main category.
 */
package pl.wm.coreguide.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import pl.wm.coreguide.R;
import pl.wm.coreguide.events.CGEventObject;
import pl.wm.coreguide.lokalizacja.GPSTrackerTheBestLocation;
import pl.wm.coreguide.main.GroupItem;
import pl.wm.coreguide.main.Item;
import pl.wm.coreguide.main.Obiekt;
import pl.wm.coreguide.main.OpisObiektu;
import pl.wm.coreguide.main.Podkategoria;
import pl.wm.coreguide.main.SectionItem;
import pl.wm.coreguide.metadatainfo.MetadataInfo;
import pl.wm.coreguide.models.EventModel;
import pl.wm.coreguide.other.Operations;
import pl.wm.coreguide.trail.model.CGTrailObject;
import pl.wm.coreguide.trail.model.CGTrailPointObject;
import pl.wm.coreguide.user.DatabaseControlUserReadOnly;

/**
 * Reads the guide database (places, lakes, trails, events, information texts). Every query opens
 * its own DataHelperFrirstCreate and closes it before returning, so no connection is held between
 * calls. Only addEvent writes. A database error gives an empty result instead of an exception.
 */
public class DatabaseControlReadOnly {

	/** Objects within this distance of the user count as "near" on the current-points map. */
	private static final double NEAR_KM = 3;
	/** Radius of a district on the all-points map. */
	private static final double DISTRICT_KM = 5;
	/** A best fix farther than this from the centre is not used as the reference point. */
	private static final float COMMUNITY_RADIUS_M = 10000;
	/** Objects within this distance of a trail point are shown on the trail map. */
	private static final float TRAIL_NEAR_M = 500;

	/**
	 * Columns: 0 id, 1 view_type, 2 main category, 3 name, 4 longitude, 5 latitude,
	 * 6 subcategory id, 7 subcategory name, 8 main category name.
	 */
	private static final String OBJECTS = "SELECT o.id, o.view_type, s.id_main, o.name, o.longitude, o.latitude,"
			+ " o.id_subcategory, s.name, c.name FROM objects o"
			+ " JOIN subcategories s ON s.id = o.id_subcategory JOIN categories c ON c.id = s.id_main";

	private Context context;
	/** Point the list distances are measured from, set by inCommunity. */
	private Location reference;

	public DatabaseControlReadOnly(Context context) {
		this.context = context;
	}

	/** in, the caller's category, is not kept: the queries that need one take it as an argument. */
	public DatabaseControlReadOnly(Context context, String in) {
		this(context);
	}

	/**
	 * Runs one query on a new connection and returns every row as strings. Any database error, or
	 * a null argument, gives an empty list.
	 */
	private List<String[]> rows(String sql, String... args) {
		List<String[]> result = new ArrayList<String[]>();
		DataHelperFrirstCreate helper = new DataHelperFrirstCreate(context);
		try {
			Cursor c = helper.getWritableDatabase().rawQuery(sql, args);
			// Every column is read with getString, so numbers arrive as text and SQL NULL as null;
			// callers parse them with number() or Integer.parseInt.
			while (c.moveToNext()) {
				String[] row = new String[c.getColumnCount()];
				for (int i = 0; i < row.length; i++)
					row[i] = c.getString(i);
				result.add(row);
			}
			c.close();
		} catch (SQLiteException e) {
		} catch (IllegalArgumentException e) {
		} finally {
			// Closing in finally ends the connection whether the query worked or failed; the rows
			// are already copied into result.
			helper.close();
		}
		return result;
	}

	private List<String[]> rows(String sql, List<String> args) {
		// Lets callers build argument lists whose size matches placeholders(n).
		return rows(sql, args.toArray(new String[args.size()]));
	}

	/** The first column of the first row, or null. */
	private String value(String sql, String... args) {
		List<String[]> result = rows(sql, args);
		// An empty result, including one left by a caught error, gives null.
		return result.isEmpty() ? null : result.get(0)[0];
	}

	/** "?,?,?" for n values. */
	private static String placeholders(int n) {
		StringBuilder sb = new StringBuilder();
		// Example: n = 3 gives "?,?,?", and n = 0 gives "", which callers avoid by returning early
		// on empty id lists.
		for (int i = 0; i < n; i++)
			sb.append(i == 0 ? "?" : ",?");
		return sb.toString();
	}

	/** The ids of a comma list such as "3,7"; "" gives none. */
	private static List<String> ids(String list) {
		List<String> ids = new ArrayList<String>();
		// Example: " 3, ,7" gives ["3", "7"]; null gives an empty list.
		if (list != null)
			for (String id : list.split(","))
				if (id.trim().length() > 0)
					ids.add(id.trim());
		return ids;
	}

	private static double number(String value) {
		return Operations.getDoubleFromString(value);
	}

	private static float distance(double lat1, double lng1, double lat2, double lng2) {
		float[] result = new float[1];
		// distanceBetween writes the distance in metres into result[0].
		Location.distanceBetween(lat1, lng1, lat2, lng2, result);
		return result[0];
	}

	// ---------------------------------------------------------------- version

	/** Version of the database as Unix seconds, "0" when it cannot be read. */
	public String getVersion() {
		// MAX over an empty table returns one NULL row, which is read as null and becomes "0",
		// just like a failed read.
		String version = value("SELECT MAX(number_version) FROM version");
		return version == null ? "0" : version;
	}

	// ---------------------------------------------------------------- places

	/**
	 * Sets the point list distances are measured from: the user's best fix when it lies within
	 * 10 km of the given centre, else the centre. Returns true when the user's fix is used.
	 */
	public boolean inCommunity(String longitude, String latitude) {
		Location centre = getCenterCommunity(longitude, latitude);
		Location best = GPSTrackerTheBestLocation.getBestLocation();
		// The choice is also kept in reference, so calling this before a list query decides where
		// obiekt() measures from.
		if (best != null && best.distanceTo(centre) < COMMUNITY_RADIUS_M) {
			reference = best;
			return true;
		}
		reference = centre;
		return false;
	}

	public Location getCenterCommunity(String longitude, String latitude) {
		Location centre = new Location("centrum");
		centre.setLongitude(Operations.getLongCenterCommunity(context, longitude));
		centre.setLatitude(Operations.getLatCenterCommunity(context, latitude));
		return centre;
	}

	private Location reference() {
		// Until inCommunity is called, distances are measured from the metadata community centre.
		if (reference == null)
			reference = getCenterCommunity(MetadataInfo.gminaLong(context), MetadataInfo.gminaLat(context));
		return reference;
	}

	/** A list row of OBJECTS as an Obiekt with its distance from the reference point. */
	private Obiekt obiekt(String[] row) {
		Location ref = reference();
		// Column 5 is latitude and column 4 longitude; metres become km, so 2500 m gives 2.5.
		double km = distance(ref.getLatitude(), ref.getLongitude(), number(row[5]), number(row[4])) / 1000.0;
		// The image name follows the same "<id>_<view_type>.png" pattern that
		// ActivityObjectDescription builds.
		return new Obiekt(Integer.parseInt(row[0]), Integer.parseInt(row[1]), Integer.parseInt(row[2]), row[3],
				row[0] + "_" + row[1] + ".png", km);
	}

	/**
	 * Subcategories of a main category that hold at least one object, as new objects on every
	 * call (all selected).
	 */
	public Podkategoria[] getSubcategories(String in) {
		// The EXISTS clause drops empty subcategories; ordering by ord and then id fixes the order
		// the expandable groups follow.
		List<String[]> result = rows("SELECT s.id, s.name FROM subcategories s WHERE s.id_main = ?"
				+ " AND EXISTS (SELECT 1 FROM objects o WHERE o.id_subcategory = s.id) ORDER BY s.ord, s.id", in);
		Podkategoria[] subcategories = new Podkategoria[result.size()];
		for (int i = 0; i < subcategories.length; i++) {
			String[] row = result.get(i);
			subcategories[i] = new Podkategoria(row[0], row[1], IconNameProvider.getIcon(context, in, row[0]));
		}
		return subcategories;
	}

	/**
	 * One group per subcategory of idiki (e.g. "3,7"), in getSubcategories order, each sorted by
	 * distance.
	 */
	public List<GroupItem> getAllObjectForExpandableAdapter(String in, String idiki) {
		List<GroupItem> groups = new ArrayList<GroupItem>();
		List<String> ids = ids(idiki);
		if (ids.isEmpty())
			return groups;
		// All requested rows are fetched in one query, then split by subcategory in Java below.
		List<String[]> result = rows(OBJECTS + " WHERE o.id_subcategory IN (" + placeholders(ids.size()) + ")", ids);
		// Sorter is an inner class, so a DatabaseControlUserReadOnly instance is needed to create
		// it.
		DatabaseControlUserReadOnly.Sorter sorter = new DatabaseControlUserReadOnly(context).new Sorter();
		for (Podkategoria pod : getSubcategories(in)) {
			// Looping over getSubcategories rather than ids gives groups in database order, not
			// idiki order. Ids naming no non-empty subcategory of in give no group.
			if (!ids.contains(pod.id))
				continue;
			List<Obiekt> items = new ArrayList<Obiekt>();
			for (String[] row : result)
				if (row[6].equals(pod.id))
					items.add(obiekt(row));
			Collections.sort(items, sorter);
			groups.add(new GroupItem(new SectionItem(pod.name, pod.marker), items));
		}
		return groups;
	}

	/**
	 * The groups of getAllObjectForExpandableAdapter flattened: each section followed by its
	 * objects, so object k here is child k of the expandable list.
	 */
	public ArrayList<Item> getAllObjectForCategoryFiltr(String in, String idiki) {
		ArrayList<Item> items = new ArrayList<Item>();
		for (GroupItem group : getAllObjectForExpandableAdapter(in, idiki)) {
			items.add(group.section);
			items.addAll(group.items);
		}
		return items;
	}

	/** Rows of OBJECTS under a section per main category, each section sorted by distance. */
	private ArrayList<Item> sectionsByCategory(List<String[]> result) {
		ArrayList<Item> items = new ArrayList<Item>();
		DatabaseControlUserReadOnly.Sorter sorter = new DatabaseControlUserReadOnly(context).new Sorter();
		// LinkedHashMap keeps main categories in first-seen order, which both callers fix with
		// ORDER BY s.id_main.
		LinkedHashMap<String, List<Obiekt>> groups = new LinkedHashMap<String, List<Obiekt>>();
		HashMap<String, SectionItem> sections = new HashMap<String, SectionItem>();
		for (String[] row : result) {
			if (!groups.containsKey(row[2])) {
				groups.put(row[2], new ArrayList<Obiekt>());
				// A section's title and icon come from the first row of its main category; column
				// 8 is the category name.
				sections.put(row[2], new SectionItem(row[8], IconNameProvider.getIcon(context, row[2])));
			}
			groups.get(row[2]).add(obiekt(row));
		}
		for (String main : groups.keySet()) {
			List<Obiekt> group = groups.get(main);
			Collections.sort(group, sorter);
			items.add(sections.get(main));
			items.addAll(group);
		}
		return items;
	}

	/** Objects, lakes and trails whose name contains the text, under their main categories. */
	public ArrayList<Item> getAllObjectForSearch(String text) {
		// The backslash is escaped first so the escapes added for % and _ are not doubled. For
		// example, "50%" becomes "%50\%%" and matches only a literal percent sign.
		String pattern = "%" + text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
		return sectionsByCategory(rows(OBJECTS + " WHERE o.name LIKE ? ESCAPE '\\' ORDER BY s.id_main", pattern));
	}

	/**
	 * The favourites: ids[0..2] are the comma lists of places, lakes and trails ("-1" for none),
	 * as given by DatabaseControlUserReadOnly.getAllObjectForCategory3.
	 */
	public ArrayList<Item> getAllObjectForCategory3User(String[] ids) {
		List<String> args = new ArrayList<String>();
		StringBuilder where = new StringBuilder();
		// type is both the index into ids (type - 1) and the view_type compared, so ids must be
		// ordered places, lakes, trails; a shorter array just stops early.
		for (int type = 1; type <= 3 && type <= ids.length; type++) {
			List<String> list = ids(ids[type - 1]);
			if (list.isEmpty())
				continue;
			where.append(where.length() == 0 ? "" : " OR ");
			where.append("(o.view_type = ").append(type).append(" AND o.id IN (").append(placeholders(list.size())).append("))");
			args.addAll(list);
		}
		// With no ids the WHERE would be empty, so an empty list is returned without a query.
		if (where.length() == 0)
			return new ArrayList<Item>();
		return sectionsByCategory(rows(OBJECTS + " WHERE " + where + " ORDER BY s.id_main", args));
	}

	/**
	 * One place, lake or trail. data holds {gallery, email, www, audio} for a place, the seven lake
	 * figures for a lake and {coordinates} for a trail. Null when there is no such object.
	 */
	public OpisObiektu getObject(String id, String viewType) {
		// Columns 12 to 23 are sliced by position below, so adding a column before them shifts
		// every data slice.
		List<String[]> result = rows("SELECT o.name, ifnull(o.description, ''), o.longitude, o.latitude, o.phone,"
				+ " ifnull(o.address, ''), o.id, s.id_main, ifnull(o.media_url, 'NULL'), o.id_subcategory, s.name,"
				+ " o.view_type, o.gallery, o.email, o.www, o.audio, o.height, o.area, o.max_depth, o.avg_depth,"
				+ " o.max_width, o.max_length, o.shore_length, o.coordinates"
				+ " FROM objects o JOIN subcategories s ON s.id = o.id_subcategory"
				+ " WHERE o.id = ? AND o.view_type = ?", id, viewType);
		if (result.isEmpty())
			return null;
		String[] r = result.get(0);
		// The row's own view_type (column 11) decides the data layout. For example, 2 takes
		// columns 16 to 22, height through shore_length.
		int vt = Integer.parseInt(r[11]);
		String[] data;
		if (vt == 2)
			data = Arrays.copyOfRange(r, 16, 23);
		else if (vt == 3)
			data = new String[] { r[23] };
		else
			data = Arrays.copyOfRange(r, 12, 16);
		int main = Integer.parseInt(r[7]);
		// The same main category id fills two constructor slots.
		return new OpisObiektu(r[0], r[1], number(r[2]), number(r[3]), r[4], r[5], Integer.parseInt(r[6]), main,
				r[8], Integer.parseInt(r[9]), r[10], main, IconNameProvider.getIcon(context, r[7], r[9]), vt, data);
	}

	// ---------------------------------------------------------------- maps

	/** Rows of OBJECTS within km of the point, or all rows for a null point. */
	private List<String[]> mapRows(LatLng near, double km) {
		List<String[]> result = new ArrayList<String[]>();
		// Every located object is read and the radius is applied in Java; km 3 keeps rows at most
		// 3000 m away.
		for (String[] row : rows(OBJECTS + " WHERE o.latitude IS NOT NULL AND o.longitude IS NOT NULL ORDER BY o.name"))
			if (near == null || distance(near.latitude, near.longitude, number(row[5]), number(row[4])) <= km * 1000)
				result.add(row);
		return result;
	}

	/** Marker value read back by the maps: id, '_', view type. */
	private static String markerValue(String[] row) {
		// Example: id 12 with view type 2 gives "12_2".
		return row[0] + "_" + row[1];
	}

	private static LatLng position(String[] row) {
		return new LatLng(number(row[5]), number(row[4]));
	}

	/** Category icon of the row, red pin when map_json has none; one descriptor per icon. */
	private BitmapDescriptor icon(String[] row, HashMap<Integer, BitmapDescriptor> cache) {
		int res = IconNameProvider.getIcon(context, row[2], row[6]);
		if (res <= 0)
			res = R.drawable.red5;
		// The cache lives for one call, so each icon resource is turned into a descriptor once per
		// map fill.
		BitmapDescriptor icon = cache.get(res);
		if (icon == null) {
			icon = BitmapDescriptorFactory.fromResource(res);
			cache.put(res, icon);
		}
		return icon;
	}

	private MarkerOptions markerOptions(String[] row, HashMap<Integer, BitmapDescriptor> cache) {
		return new MarkerOptions().position(position(row)).title(row[3]).snippet(row[7]).icon(icon(row, cache));
	}

	/** Six maps, index i holding main category i + 1 (empty maps kept). */
	private List<HashMap<MarkerOptions, String>> byCategory(List<String[]> result) {
		List<HashMap<MarkerOptions, String>> maps = new ArrayList<HashMap<MarkerOptions, String>>();
		// All six maps exist even when empty, so callers can index by main category minus 1
		// without checks.
		for (int i = 0; i < 6; i++)
			maps.add(new HashMap<MarkerOptions, String>());
		HashMap<Integer, BitmapDescriptor> cache = new HashMap<Integer, BitmapDescriptor>();
		for (String[] row : result) {
			int main = Integer.parseInt(row[2]);
			// Rows whose main category is outside 1..6 are dropped; main 7 appears on no map.
			if (main >= 1 && main <= 6)
				maps.get(main - 1).put(markerOptions(row, cache), markerValue(row));
		}
		return maps;
	}

	/** Markers of all objects for a null location, else of those within 3 km of it. */
	public List<HashMap<MarkerOptions, String>> getAllObjectForCurrentMap(Location location) {
		return byCategory(mapRows(location == null ? null : new LatLng(location.getLatitude(), location.getLongitude()), NEAR_KM));
	}

	/** Six maps by main category; all objects for a null point, else those within 5 km of it. */
	public List<HashMap<MarkerOptions, String>> getAllMapObjectSortByCategory(LatLng location) {
		return byCategory(mapRows(location, DISTRICT_KM));
	}

	/**
	 * Markers for the clustering map, six maps by main category. The value is {marker value
	 * "<id>_<view type>", title, subcategory name, main category id}. With a location only objects
	 * within km kilometres of it are given.
	 */
	public List<HashMap<com.androidmapsextensions.MarkerOptions, String[]>> getAllObjectForCurrentMapCLustering(Location location, int km) {
		List<HashMap<com.androidmapsextensions.MarkerOptions, String[]>> maps = new ArrayList<HashMap<com.androidmapsextensions.MarkerOptions, String[]>>();
		for (int i = 0; i < 6; i++)
			maps.add(new HashMap<com.androidmapsextensions.MarkerOptions, String[]>());
		HashMap<Integer, BitmapDescriptor> cache = new HashMap<Integer, BitmapDescriptor>();
		LatLng near = location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
		// Here km is the caller's integer radius, unlike the fixed 3 and 5 km of the other map
		// methods.
		for (String[] row : mapRows(near, km)) {
			int main = Integer.parseInt(row[2]);
			if (main < 1 || main > 6)
				continue;
			com.androidmapsextensions.MarkerOptions mo = new com.androidmapsextensions.MarkerOptions()
					.position(position(row)).title(row[3]).snippet(row[7]).icon(icon(row, cache));
			// The value also carries the title at [1], so AdapterMultiplePoints can list a cluster
			// without another query.
			maps.get(main - 1).put(mo, new String[] { markerValue(row), row[3], row[7], row[2] });
		}
		return maps;
	}

	/** Adds the places of the rows to the map; marker to place id. */
	private HashMap<Marker, String> addPlaces(GoogleMap map, List<String[]> result) {
		HashMap<Marker, String> markers = new HashMap<Marker, String>();
		HashMap<Integer, BitmapDescriptor> cache = new HashMap<Integer, BitmapDescriptor>();
		for (String[] row : result)
			markers.put(map.addMarker(markerOptions(row, cache)), row[0]);
		return markers;
	}

	/**
	 * Adds the places less than halfHeight degrees of latitude and halfWidth degrees of longitude
	 * from the point; marker to place id.
	 */
	public HashMap<Marker, String> getAllPointsNearLake(GoogleMap map, float halfHeight, float halfWidth, LatLng point) {
		List<String[]> near = new ArrayList<String[]>();
		// Rows are filtered on absolute degree differences, which gives a box rather than a
		// circle; halfHeight 0.01 keeps places less than 0.01 degrees of latitude away.
		for (String[] row : rows(OBJECTS + " WHERE o.view_type = 1"))
			if (Math.abs(number(row[5]) - point.latitude) < halfHeight && Math.abs(number(row[4]) - point.longitude) < halfWidth)
				near.add(row);
		return addPlaces(map, near);
	}

	/** Adds the places within 500 m of any trail point ({id, lat, lng, ...}); marker to place id. */
	public HashMap<Marker, String> getObjectNearLake(GoogleMap map, String[][] points) {
		List<String[]> near = new ArrayList<String[]>();
		for (String[] row : rows(OBJECTS + " WHERE o.view_type = 1")) {
			for (String[] point : points) {
				// point[1] and point[2] are latitude and longitude, in getTrailPoints order. One
				// point within range is enough, and break skips the rest.
				if (distance(number(point[1]), number(point[2]), number(row[5]), number(row[4])) <= TRAIL_NEAR_M) {
					near.add(row);
					break;
				}
			}
		}
		return addPlaces(map, near);
	}

	// ---------------------------------------------------------------- trails

	/** Points of a trail in order: {id, latitude, longitude, name, description}. */
	public String[][] getTrailPoints(String trailId) {
		List<String[]> result = rows("SELECT id, latitude, longitude, name, ifnull(description, '') FROM trail_points"
				+ " WHERE id_trail = ? ORDER BY ord, id", trailId);
		// An unknown trail gives a zero-length array.
		return result.toArray(new String[result.size()][]);
	}

	public List<CGTrailObject> getTrails() {
		List<CGTrailObject> trails = new ArrayList<CGTrailObject>();
		// All points of all trails are read once and matched to their trails in Java, instead of
		// one query per trail.
		List<String[]> points = rows("SELECT id_trail, id, longitude, latitude, name, description, ord, id_object"
				+ " FROM trail_points ORDER BY id_trail, ord, id");
		for (String[] t : rows("SELECT id, name, description, coordinates, ifnull(length, 'NULL') FROM objects"
				+ " WHERE view_type = 3 ORDER BY name")) {
			List<CGTrailPointObject> trailPoints = new ArrayList<CGTrailPointObject>();
			for (String[] p : points)
				if (p[0].equals(t[0]))
					trailPoints.add(new CGTrailPointObject(p[1], p[2], p[3], p[4], p[5], p[6], p[7]));
			trails.add(new CGTrailObject(t[0], t[1], t[2], t[3], t[4], trailPoints));
		}
		return trails;
	}

	// ---------------------------------------------------------------- events

	/** Active promoted events not yet over, soonest first. */
	public ArrayList<CGEventObject> getPromoEvents(int limit) {
		ArrayList<CGEventObject> events = new ArrayList<CGEventObject>();
		// date_to is compared with date('now') as text. An event ending today passes even with a
		// time after its date, because a longer string with the same prefix sorts after it.
		for (String[] r : rows("SELECT id, promo_lead, date_from, date_to, ifnull(photo_path, '') FROM events"
				+ " WHERE is_promo = 1 AND active = 1 AND date_to >= date('now') ORDER BY date_from LIMIT ?",
				Integer.toString(limit)))
			events.add(new CGEventObject(r[0], r[1], r[2], r[3], r[4]));
		return events;
	}

	/** The event with place name and coordinates taken from its place object when it has none. */
	private CGEventObject event(String id) {
		List<String[]> result = rows("SELECT e.id, e.id_place_objects, ifnull(e.description, ''), e.name, e.date_from,"
				+ " e.date_to, ifnull(e.photo_path, ''), coalesce(e.longitude, o.longitude), coalesce(e.latitude, o.latitude),"
				+ " coalesce(e.place_name, o.name) FROM events e"
				+ " LEFT JOIN objects o ON o.id = e.id_place_objects AND o.view_type = 1 WHERE e.id = ?", id);
		if (result.isEmpty())
			return null;
		String[] r = result.get(0);
		return new CGEventObject(r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7], r[8], r[9]);
	}

	/** The event, or an empty one when it does not exist (description is never null). */
	public CGEventObject getEvent(String id) {
		CGEventObject event = event(id);
		// The empty event keeps the requested id and empty texts, so screens can show it without
		// null checks.
		return event != null ? event : new CGEventObject(id, null, "", "", "", "", "", null, null, null);
	}

	/** The event for the phone calendar, null when it does not exist. */
	public CGEventObject getCalendarEvent(String id) {
		return event(id);
	}

	public boolean isProgramInEvent(String id) {
		String count = value("SELECT COUNT(*) FROM events_program WHERE id_event = ?", id);
		// COUNT(*) always returns one row, so null here comes only from a failed read.
		return count != null && Integer.parseInt(count) > 0;
	}

	/**
	 * The program by day: a header {"0", day} before each day's items {id, "HH:mm", name,
	 * description, "0"}, where the last slot is the adapter's expanded flag.
	 */
	public List<String[]> getEventProgram2(String id) throws ParseException {
		List<String[]> program = new ArrayList<String[]>();
		// Times are parsed and printed with Locale.US, while day headers use Polish day and month
		// names.
		SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		SimpleDateFormat day = new SimpleDateFormat("EEEE, d MMMM yyyy", new Locale("pl", "PL"));
		SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.US);
		String lastDay = null;
		for (String[] r : rows("SELECT id, date_from, name, ifnull(description, '') FROM events_program"
				+ " WHERE id_event = ? ORDER BY date_from, id", id)) {
			// A date_from not matching "yyyy-MM-dd HH:mm" throws ParseException out to the caller.
			Date date = input.parse(r[1]);
			String dayText = day.format(date);
			// Rows come ordered by date_from, so comparing with the previous day text starts each
			// day's header once; three items on two days give five rows.
			if (!dayText.equals(lastDay)) {
				program.add(new String[] { "0", dayText });
				lastDay = dayText;
			}
			program.add(new String[] { r[0], time.format(date), r[2], r[3], "0" });
		}
		return program;
	}

	/** "dd.MM.yyyy" of a "yyyy-MM-dd[ HH:mm]" date, the text itself when it does not parse. */
	private static String displayDate(String date) {
		try {
			// parse reads only the leading yyyy-MM-dd and ignores a trailing time, so dates with
			// and without time both convert.
			return new SimpleDateFormat("dd.MM.yyyy", Locale.US)
					.format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
		} catch (Exception e) {
			return date;
		}
	}

	/**
	 * Active events not yet over, soonest first: {"0" one day or "1" longer, date_from, name,
	 * shown date, type, id, photo}. Thumbnails are temp/events_thumb_<photo>.
	 */
	public ArrayList<String[]> getAllEvents(boolean useThumb) {
		ArrayList<String[]> events = new ArrayList<String[]>();
		for (String[] r : rows("SELECT id, date_from, date_to, name, ifnull(ev_type, ''), photo FROM events"
				+ " WHERE active = 1 AND date_to >= date('now') ORDER BY date_from, id")) {
			String from = displayDate(r[1]);
			String to = displayDate(r[2]);
			// Equal shown dates mean a one-day event; if date_from holds a time, it follows after
			// a comma, otherwise "from - to" is shown.
			boolean oneDay = from.equals(to);
			String shown = oneDay ? from + (r[1].length() > 10 ? ", " + r[1].substring(11) : "") : from + " - " + to;
			events.add(new String[] { oneDay ? "0" : "1", r[1], r[3], shown, r[4], r[0], r[5] });
		}
		return events;
	}

	/**
	 * Adds the event place, titled with the event_place string, and the program points that have
	 * coordinates. Returns the markers added.
	 */
	public List<Marker> addEventMapPoints(String id, GoogleMap map) {
		List<Marker> markers = new ArrayList<Marker>();
		// The first SELECT is the event place (kind 0) and the union adds program points (kind 1);
		// ORDER BY 1, 5 puts the place first and program points by date_from.
		for (String[] r : rows("SELECT 0, coalesce(e.latitude, o.latitude), coalesce(e.longitude, o.longitude),"
				+ " coalesce(e.place_name, o.name, e.name), '' FROM events e"
				+ " LEFT JOIN objects o ON o.id = e.id_place_objects AND o.view_type = 1 WHERE e.id = ?"
				+ " UNION ALL SELECT 1, latitude, longitude, name, date_from FROM events_program WHERE id_event = ?"
				+ " ORDER BY 1, 5", id, id)) {
			// Rows without both coordinates, such as a program point with no latitude, get no
			// marker.
			if (r[1] == null || r[2] == null)
				continue;
			MarkerOptions mo = new MarkerOptions().position(new LatLng(number(r[1]), number(r[2])));
			if (r[0].equals("0"))
				mo.title(context.getString(R.string.event_place)).snippet(r[3]);
			else
				mo.title(r[3]).snippet(r[4]);
			markers.add(map.addMarker(mo));
		}
		return markers;
	}

	/** Draws the event area (events.frame, "lng,lat" pairs joined by "n") when it has one. */
	public void addEventFrame(String id, GoogleMap map) {
		String frame = value("SELECT frame FROM events WHERE id = ?", id);
		// The text "NULL" as well as SQL NULL means no frame.
		if (frame != null && !frame.equalsIgnoreCase("NULL"))
			map.addPolygon(Operations.getLine(frame));
	}

	/** Stores an event received by push (insert or replace by id). */
	public void addEvent(EventModel e) {
		DataHelperFrirstCreate helper = new DataHelperFrirstCreate(context);
		try {
			// INSERT OR REPLACE replaces the whole row with the same id, so columns not listed
			// here return to their defaults.
			helper.getWritableDatabase().execSQL("INSERT OR REPLACE INTO events (id, name, date_from, date_to,"
					+ " place_name, longitude, latitude, description, photo, photo_path, active, is_promo, promo_lead,"
					+ " ev_type) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] { e.id, e.name, e.date_from,
					e.date_to, e.place_name, e.longitude, e.latitude, e.description, e.photo, e.photo_path, e.active,
					e.is_promo, e.promo_lead, e.ev_type });
		} catch (SQLiteException ex) {
		} finally {
			helper.close();
		}
	}

	// ---------------------------------------------------------------- texts

	/** HTML about a district, or about the whole community (id 0) for null; null when missing. */
	public String getAboutCommunity(String idComm) {
		return value("SELECT description FROM communities WHERE id = ?", idComm == null ? "0" : idComm);
	}

	/** {{html}} of the document, empty when there is none. */
	public String[][] getDocument(String id) {
		List<String[]> result = rows("SELECT content FROM documents WHERE id = ?", id);
		// Each row is a one-element array, so the HTML is at [0][0]; a missing document gives a
		// zero-length array.
		return result.toArray(new String[result.size()][]);
	}

	/**
	 * The phone book: a section {"0", icon text, title} before its entries {id, title, phones
	 * (';'-separated), description, community name or null}.
	 */
	public ArrayList<String[]> getInfo(boolean withComm) {
		ArrayList<String[]> info = new ArrayList<String[]>();
		String lastSection = null;
		for (String[] r : rows("SELECT s.id, ifnull(s.icon, ''), s.name, i.id, i.name, ifnull(i.phones, ''),"
				+ " ifnull(i.description, ''), c.name FROM information i JOIN information_sections s ON s.id = i.id_section"
				+ " LEFT JOIN communities c ON c.id = i.id_comm ORDER BY s.ord, s.id, i.ord, i.id")) {
			// Rows are ordered by section first, so a header is added whenever the section id
			// changes.
			if (!r[0].equals(lastSection)) {
				info.add(new String[] { "0", r[1], r[2] });
				lastSection = r[0];
			}
			// withComm false blanks the community name but keeps the slot, so entries always have
			// five fields.
			info.add(new String[] { r[3], r[4], r[5], r[6], withComm ? r[7] : null });
		}
		return info;
	}

	/** People as {id, role, person}, a {"header", group} row before each group. */
	public ArrayList<String[]> getAllPeople() {
		ArrayList<String[]> people = new ArrayList<String[]>();
		String lastGroup = null;
		for (String[] r : rows("SELECT id, role, person, grp FROM peoples ORDER BY ord, id")) {
			// People with no group get no header and appear under the previous one.
			if (r[3] != null && !r[3].equals(lastGroup)) {
				people.add(new String[] { "header", r[3] });
				lastGroup = r[3];
			}
			people.add(new String[] { r[0], r[1], r[2] });
		}
		return people;
	}

	/**
	 * People as {id, params..., group}, where params are the caller's column expressions, e.g.
	 * "role" or "'peoples_thumb_' || photo". With headers a {"header", group} row comes before
	 * each group.
	 */
	public ArrayList<String[]> getAllPeople(String[] params, boolean withHeader) {
		ArrayList<String[]> people = new ArrayList<String[]>();
		StringBuilder columns = new StringBuilder();
		for (String param : params)
			columns.append(param).append(", ");
		String lastGroup = null;
		// Example: {"role", "person"} gives "SELECT id, role, person, grp", so the group is always
		// the last column.
		for (String[] r : rows("SELECT id, " + columns + "grp FROM peoples ORDER BY ord, id")) {
			String group = r[r.length - 1];
			if (withHeader && group != null && !group.equals(lastGroup)) {
				people.add(new String[] { "header", group });
				lastGroup = group;
			}
			// The whole row is added, so the group stays as its last field.
			people.add(r);
		}
		return people;
	}
}
