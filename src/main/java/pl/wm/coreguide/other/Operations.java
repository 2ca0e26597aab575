/*
 * Stateless helpers used across the guide. They parse numbers, routes and dates from database
 * strings, build map shapes and numbered pins, launch navigation and calendar intents, unpack
 * downloaded zips, and map list positions to object indexes. Route strings always pass through
 * getPoints, so getLine, getLineClustering and getTrail share one pair format. Bad numbers fall
 * back to 0 through getDoubleFromString, which parseOr also uses for the resource defaults. The
 * only shared mutable state is the set of already faded URIs in AnimateFirstDisplayListener.
 */
package pl.wm.coreguide.other;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import pl.wm.coreguide.R;
import pl.wm.coreguide.events.CGEventObject;
import pl.wm.coreguide.main.GroupItem;
import pl.wm.coreguide.main.Item;
import pl.wm.coreguide.models.NewsModel;
import pl.wm.coreguide.utilities.CGTextUtils;

/**
 * Static helpers shared by the guide screens.
 */
public class Operations {

	/** Border of the community on the maps. */
	private static final int LINE_COLOR = Color.parseColor("#BA070D");
	/**
	 * The polygon interior is fully transparent, so only the stroke shows on the map.
	 */
	private static final int FILL_COLOR = Color.TRANSPARENT;
	/**
	 * Used by both polygon builders so the two map types draw the same border; getTrail sets its
	 * own width of 6.
	 */
	private static final float LINE_WIDTH = 4;

	/** Lowercase hex MD5 of the UTF-8 text, always 32 characters. */
	public static String md5(String text) {
		// getBytes with a charset name throws a checked exception, which is one reason the body
		// sits in try.
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			// b & 0xff turns the signed byte into 0..255 so %02x always prints two digits; e.g.
			// byte -1 gives "ff" and 10 gives "0a".
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			// Java platforms are required to provide MD5 and UTF-8, so this path is not expected
			// in practice; wrapping keeps callers free of checked exceptions.
			throw new RuntimeException(e);
		}
	}

	/** The integer written in an asset text file, 0 when it is missing or not a number. */
	public static int readAssetInt(AssetManager assets, String name) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open(name), "UTF-8"));
			try {
				// Only the first line is read. A missing file, an empty file (readLine gives null,
				// so trim throws) or text like "12a" all end in the catch and give 0.
				return Integer.parseInt(reader.readLine().trim());
			} finally {
				// Closing in finally releases the asset stream even when parsing throws.
				reader.close();
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/** 0 for null or text that is not a number. */
	public static double getDoubleFromString(String value) {
		try {
			// trim lets padded values parse, e.g. " 53.7 " gives 53.7; a null value throws inside
			// the try and so also gives 0.
			return Double.parseDouble(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Points of a route written as "lng,lat" pairs joined by "n", e.g. "19.9,53.6n20.0,53.7".
	 * Pairs that do not have two parts are skipped.
	 */
	private static List<LatLng> getPoints(String route) {
		List<LatLng> points = new ArrayList<LatLng>();
		if (route != null) {
			// split treats its argument as a regex, but "n" matches only that letter. For example,
			// "19.9,53.6n20.0,53.7" yields the pieces "19.9,53.6" and "20.0,53.7".
			for (String pair : route.split("n")) {
				String[] cord = pair.split(",");
				// The order is swapped because LatLng takes latitude first: "19.9,53.6" becomes
				// LatLng(53.6, 19.9). A part that is not a number becomes 0, and the point is
				// still added.
				if (cord.length >= 2)
					points.add(new LatLng(getDoubleFromString(cord[1]), getDoubleFromString(cord[0])));
			}
		}
		return points;
	}

	/** Outline of the community (meta-data gmina_route); empty for null or "". */
	public static PolygonOptions getLine(String route) {
		// The stroke colour, width and fill are the same three settings used in getLineClustering,
		// so both map types draw an identical border.
		return new PolygonOptions().addAll(getPoints(route)).strokeColor(LINE_COLOR)
				.strokeWidth(LINE_WIDTH).fillColor(FILL_COLOR);
	}

	/** getLine for the clustering map of android-maps-extensions. */
	public static com.androidmapsextensions.PolygonOptions getLineClustering(String route) {
		return new com.androidmapsextensions.PolygonOptions().addAll(getPoints(route))
				.strokeColor(LINE_COLOR).strokeWidth(LINE_WIDTH).fillColor(FILL_COLOR);
	}

	/** Trail line from the same "lng,lat" pair format; callers set the colour. */
	public static PolylineOptions getTrail(String coordinates) {
		// The width of 6 is wider than LINE_WIDTH, so a trail stands out against the community
		// outline.
		return new PolylineOptions().addAll(getPoints(coordinates)).width(6);
	}

	/** Largest power of two that keeps both sides at least the requested size. */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// The options must already hold the source size in outWidth and outHeight; the result is
		// meant for inSampleSize of a second decode.
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		// An image that already fits within the request is not reduced, so the result is never
		// below 1.
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			// The halves are tested so the decoded image never drops below the request. For
			// 4000x3000 with 1000x1000 requested, the halves are 2000x1500: at 1 both pass, giving
			// 2; at 2 the height 750 fails, so the result is 2 and decodes to 2000x1500.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth)
				inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * Starts turn-by-turn navigation to the point, or a maps route when no navigation app is
	 * installed. label is added to the route request when given.
	 */
	public static void startNavigation(String latitude, String longitude, String label, Context context) {
		// If no activity handles this google.navigation URI, startActivity throws and the maps web
		// URL below is tried instead.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + latitude + "," + longitude));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// The label is URI-encoded and put in parentheses after the coordinates, e.g. label
			// "Stop" gives daddr=53.7,19.9(Stop); a null label adds nothing.
			String url = "http://maps.google.com/maps?daddr=" + latitude + "," + longitude
					+ (label == null ? "" : "(" + Uri.encode(label) + ")");
			try {
				// A second failure is caught as well, so the call does nothing when neither intent
				// can be opened.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e2) {
			}
		}
	}

	/** The given longitude, or the gmina_longitude string when it is not a number. */
	public static double getLongCenterCommunity(Context context, String longitude) {
		// For example, null or "abc" falls back to the gmina_longitude resource; if that text also
		// fails to parse, the result is 0.
		return parseOr(longitude, context.getString(R.string.gmina_longitude));
	}

	/** The given latitude, or the gmina_latitude string when it is not a number. */
	public static double getLatCenterCommunity(Context context, String latitude) {
		return parseOr(latitude, context.getString(R.string.gmina_latitude));
	}

	/**
	 * Unlike getDoubleFromString, a bad value here takes the fallback string first, and only a bad
	 * fallback becomes 0.
	 */
	private static double parseOr(String value, String fallback) {
		try {
			return Double.parseDouble(value.trim());
		} catch (Exception e) {
			return getDoubleFromString(fallback);
		}
	}

	/** Drawable id of this package by name, 0 when there is none. */
	public static int getImageFromResourceByName(Context context, String name) {
		// The name is resolved at run time, and a missing drawable gives 0, so callers must check
		// the id before using it.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/** The pin bitmap with the number written in its middle. */
	public static BitmapDescriptor getPinEvent(Bitmap base, String number) {
		// copy with mutable true gives a new ARGB_8888 bitmap that the canvas can draw on, leaving
		// the shared base bitmap untouched.
		Bitmap pin = base.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(pin);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setFakeBoldText(true);
		paint.setTextAlign(Paint.Align.CENTER);
		// The text height scales with the pin: a 50-pixel-high pin gets 20-pixel text.
		paint.setTextSize(pin.getHeight() / 2.5f);
		// ascent is negative, so subtracting the mean of descent and ascent moves the baseline
		// down by half the glyph height, centring the text. For example, ascent -15 and descent 5
		// on a 50-pixel pin give y = 25 - (-5) = 30.
		float y = pin.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
		canvas.drawText(number, pin.getWidth() / 2f, y, paint);
		return BitmapDescriptorFactory.fromBitmap(pin);
	}

	/** Index of the object at list row position when section rows are not counted. */
	public static int getPositionObject(ArrayList<Item> items, int position) {
		// Counts the non-section rows before position. For rows [section, a, b, section, c],
		// position 4 (row c) gives 2, which is c's index among a, b and c.
		int objects = 0;
		// The size bound means a position past the end simply counts every object.
		for (int i = 0; i < position && i < items.size(); i++)
			if (!items.get(i).isSection())
				objects++;
		return objects;
	}

	/** Index of a child among the children of all groups, groups taken in order. */
	public static int getPositionObjectExpandable(List<GroupItem> groups, int child, int group) {
		// Adds the sizes of all earlier groups: with groups of 3 and 2 items, child 1 of group 2
		// gives 3 + 2 + 1 = 6.
		int position = child;
		// group must be at most groups.size(), or get throws IndexOutOfBoundsException.
		for (int i = 0; i < group; i++)
			position += groups.get(i).items.size();
		return position;
	}

	/**
	 * "tel:" and the first number of the text (digits, with a leading '+'), e.g. "89 642 30 00;
	 * 600 100 200" gives "tel:896423000". Null when there is no number of at least 3 digits.
	 */
	public static String getPhoneNumber(String numer) {
		// The literal text "NULL", in any case and with surrounding spaces, counts as no number.
		if (numer == null || numer.trim().equalsIgnoreCase("NULL"))
			return null;
		// Only the text before the first ';' or ',' is used, so the other numbers are ignored.
		String first = numer.split("[;,]")[0].trim();
		// Every non-digit is dropped, including spaces, dashes, brackets and the plus sign, which
		// is restored below.
		String digits = first.replaceAll("[^0-9]", "");
		if (digits.length() < 3)
			return null;
		// The '+' is kept only when it is the first character after trimming, e.g. "+48 600 100
		// 200" gives "tel:+48600100200".
		return "tel:" + (first.startsWith("+") ? "+" : "") + digits;
	}

	/** Replaces "&newline&" and ";" with line breaks; null gives "". */
	public static String getTextWithNewLines(String text) {
		if (text == null)
			return "";
		// The marker replace is literal and runs first. replaceAll takes a regex that also removes
		// whitespace after each semicolon, so "a; b" becomes "a", a line break, then "b".
		return text.replace("&newline&", "\n").replaceAll(";\\s*", "\n");
	}

	/** Unix seconds as "dd.MM.yyyy". */
	public static String getDateNews(int seconds) {
		// 1000L makes the multiplication long, so second counts above about 2.1 million do not
		// overflow int. The date is formatted in the device's default time zone.
		return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(seconds * 1000L));
	}

	/**
	 * Opens the calendar editor filled with the event. Dates are "yyyy-MM-dd" (all-day) or
	 * "yyyy-MM-dd HH:mm". Nothing happens for a null event.
	 */
	public static void addEventToCalendar(CGEventObject event, Context context) {
		if (event == null)
			return;
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		// The same ten-character threshold decides the pattern in parseEventDate, so an all-day
		// event is always parsed date-only; a null begin also counts as all-day.
		boolean allDay = event.date_from == null || event.date_from.trim().length() <= 10;
		intent.putExtra("beginTime", parseEventDate(event.date_from));
		intent.putExtra("endTime", parseEventDate(event.date_to));
		intent.putExtra("allDay", allDay);
		intent.putExtra("title", event.name);
		// textWithoutTags returns "" for a null description, so a missing description still
		// produces an event.
		intent.putExtra("description", CGTextUtils.textWithoutTags(event.description).toString());
		intent.putExtra("eventLocation", event.getPlaceName());
		try {
			// If no app can edit calendar events, the exception is caught and nothing happens.
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

	private static long parseEventDate(String date) {
		// A missing date becomes the current time, and so does one that fails to parse below.
		if (date == null)
			return System.currentTimeMillis();
		date = date.trim();
		try {
			// Locale.US fixes the digits and separators regardless of the device language; text
			// longer than ten characters must include the hour and minute.
			if (date.length() > 10)
				return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(date).getTime();
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime();
		} catch (ParseException e) {
			return System.currentTimeMillis();
		}
	}

	/**
	 * Unpacks the zip file dir+zipName into dir, flat: folder entries are skipped and every file
	 * keeps only its own name.
	 */
	public static boolean unpackZip(String dir, String zipName) {
		try {
			// dir must end with a path separator, because the zip path is plain concatenation
			// while outputs use new File(dir, ...).
			ZipInputStream zis = new ZipInputStream(new FileInputStream(dir + zipName));
			try {
				byte[] buffer = new byte[4096];
				ZipEntry entry;
				while ((entry = zis.getNextEntry()) != null) {
					if (entry.isDirectory())
						continue;
					// Only the last name component of the entry is kept. Entries with the same
					// file name in different folders therefore write to the same file, and the
					// later entry wins.
					FileOutputStream out = new FileOutputStream(new File(dir, new File(entry.getName()).getName()));
					try {
						int count;
						// read returns -1 at the end of the current entry, not the whole archive,
						// which ends this copy loop.
						while ((count = zis.read(buffer)) != -1)
							out.write(buffer, 0, count);
					} finally {
						out.close();
					}
					// Moves past the current entry so the next getNextEntry starts cleanly.
					zis.closeEntry();
				}
			} finally {
				zis.close();
			}
			// Any IOException, including a missing zip, gives false; files already written stay in
			// dir.
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Fades an image in the first time it is shown. */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Shared by every listener instance, so each URI fades only the first time it appears in
		 * the process. The set is wrapped so that adds from several threads are synchronized.
		 */
		static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null && view instanceof ImageView) {
				// add returns false for a URI already in the set, which skips the 500 ms fade.
				if (displayedImages.add(imageUri))
					FadeInBitmapDisplayer.animate(view, 500);
			}
		}
	}

	/** Result of the news download task. */
	public interface FragmentCallback {
		void onTaskDone(ArrayList<NewsModel> rssFeed, boolean change);
	}
}
