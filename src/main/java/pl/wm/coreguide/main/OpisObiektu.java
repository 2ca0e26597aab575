/*
 * Holds one place record and turns its fields into Android styled text: labelled category, phone,
 * email, website, audio link, distance and, for view_type 2, a block of measurements. The
 * constructor stores the coordinates and builds a Location once, and the three distance methods
 * measure from the caller's current position to it. What each data slot holds depends on
 * view_type. getGalleries and getAudioWWW read slots 0 and 3 only when view_type is 1. getLakeInfo
 * and getLakeToInsert read slots 0 to 6, so callers must pass an array long enough for the methods
 * they call.
 */
package pl.wm.coreguide.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.wm.coreguide.other.FontFactory;
import pl.wm.coreguide.other.Operations;
import pl.wm.coreguide.utilities.CGTextUtils;
import pl.wm.coreguide.widget.CustomTypefaceSpan;

public class OpisObiektu {
	
	private String 		title;
	private String 		description;
	private double		longitude;
	private double		latitude;
	private String 		numer;
	private String 		adres;
	
	private String 		media_url;
	private int			id_pod;
	private String 		pod_name;
	private int			main_o_id;
	private int			id;
	private int 		type;
	
	private int 		marker;
	
	/**
	 * Built once in the constructor from latitude and longitude; with no setters it stays in step
	 * with those fields.
	 */
	private Location	location;
	
	private int			view_type;
	/**
	 * Extra values read by position; only getEmail and getWWW check the array length before
	 * indexing.
	 */
	private String[]	data;
	
	public OpisObiektu(	String _title, 		String _description, 	double _longitude, 	double _latitude, 
						String _numer, 		String _adres, 			int _id,			int _type,				
						String _media_url, 	int _id_pod, 			String _pod_name, 	int _main_o_id, 	int _marker,
						int _view_type,		String[] _data)
	{
		this.title = _title;
		this.description = _description;
		this.longitude = _longitude;
		this.latitude = _latitude;
		this.numer = _numer;
		this.adres = _adres;
		this.id = _id;
		this.type = _type;
		this.media_url = _media_url;
		this.id_pod = _id_pod;
		this.pod_name = _pod_name;
		this.main_o_id = _main_o_id;
		this.marker = _marker;
		
		// Must come after title, latitude and longitude are assigned, because it reads the fields
		// rather than the parameters; the title becomes the Location's provider name.
		this.location = new Location(title);
		this.location.setLatitude(latitude);
		this.location.setLongitude(longitude);
		
		this.view_type = _view_type;
		this.data = _data;
	}

	public int getViewType() { return this.view_type; }
	
	/**
	 * Reads slot 0 with no length check, so an empty array throws ArrayIndexOutOfBoundsException.
	 */
	public String getCoordinates()			{ return data[0]; }
	
	public CharSequence getSubcategory()
	{
		SpannableString subcategory_name = new SpannableString(pod_name); 
		subcategory_name.setSpan(new StyleSpan(Typeface.BOLD), 0, subcategory_name.length(), 0);
		return TextUtils.concat("Kategoria: ", subcategory_name);
	}
	
	/**
	 * Same as getSubcategory() plus a colour span; Color.parseColor throws
	 * IllegalArgumentException for an unrecognised colour string.
	 */
	public CharSequence getSubcategory(String hexcolor)
	{
		SpannableString subcategory_name = new SpannableString(pod_name); 
		subcategory_name.setSpan(new StyleSpan(Typeface.BOLD), 0, subcategory_name.length(), 0);
		subcategory_name.setSpan(new ForegroundColorSpan(Color.parseColor(hexcolor)), 0, subcategory_name.length(), 0);
		return TextUtils.concat("Kategoria: ", subcategory_name);
	}
	
	/**
	 * Joins data[0] to data[6] with commas, quoting each value and writing the bare word null for
	 * a missing one, e.g. {"120", null, ...} starts "120" in quotes followed by ,null; the array
	 * needs at least seven entries.
	 */
	public String getLakeToInsert()
	{
		return	(data[0] == null 	? "null" : "\"" + data[0] + "\"") + "," +
				(data[1] == null 	? "null" : "\"" + data[1] + "\"") + "," +
				(data[2] == null 	? "null" : "\"" + data[2] + "\"") + "," +
				(data[3] == null 	? "null" : "\"" + data[3] + "\"") + "," +
				(data[4] == null 	? "null" : "\"" + data[4] + "\"") + "," +
				(data[5] == null 	? "null" : "\"" + data[5] + "\"") + "," +
				(data[6] == null 	? "null" : "\"" + data[6] + "\"");
	}
	
	public int getMainOId() { return main_o_id; }
	public String getTitle() { return title; }
	public int getId() { return id; }
	/**
	 * Returns an empty string when numer is null or shorter than 3 characters. Otherwise it joins
	 * a bold "Zadzwoń: " label to the number, which goes through Operations.getTextWithNewLines
	 * and is set in the FontFactory condensed bold font and underlined. SPAN_EXCLUSIVE_INCLUSIVE
	 * lets a span grow over text later inserted at its end.
	 */
	public CharSequence getNumer(Context context)
	{
		CharSequence ret = "";
		if (numer != null && numer.length() >= 3)
		{
			SpannableString spannable_number = new SpannableString(Operations.getTextWithNewLines(numer));
			spannable_number.setSpan(new CustomTypefaceSpan("", FontFactory.getInstance().getFont("OpenSans-CondBold.ttf",context)), 0, spannable_number.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			spannable_number.setSpan(new UnderlineSpan(), 0, spannable_number.length(), 0);
			SpannableString text = new SpannableString("Zadzwoń: ");
			text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			ret = TextUtils.concat(text, spannable_number);

		}
		return ret;
	}
	public String getAdres() { return adres; }
	public String getOpis() { return description; }
	public double getLongitude() { return longitude; }
	public double getLatitude() { return latitude; }
	public String getMediaUrl() { return media_url; }
	/**
	 * Returns null when media_url is the text NULL in any letter case. Otherwise it returns
	 * media_url, and for view_type 1 it appends a data[0] that is neither null nor "NULL" after a
	 * semicolon, e.g. "a.jpg" and "b.jpg" give "a.jpg;b.jpg".
	 */
	public String getGalleries()
	{
		String ret = null;
		String galleri = getMediaUrl();
		if (!galleri.equalsIgnoreCase("NULL"))
		{
			ret = galleri;
			if (this.view_type == 1)
			{
				if (data[0] != null && !data[0].equalsIgnoreCase("NULL"))
				{
					ret += ";" + data[0];
				}
			}
		}
		return ret;
	}
	public String getPodName() { return pod_name; }
	public int getIdPod() { return id_pod; }
	public int getTyp() { return type; }
	public int getMarkerId() { return marker; }
	
	/**
	 * Slots 4 and 5 are the same values getLakeInfo prints together as one line, slot 4 first.
	 */
	public String getMaxLength() { return data[5]; }
	public String getMaxSzer() { return data[4]; }
	
	/**
	 * Tags are stripped first. For view_type 2 the lake block is appended, with a blank line in
	 * front only when the stripped text has at least 10 characters; every other view_type returns
	 * the stripped text alone.
	 */
	public CharSequence getSpannedDescription()
	{
		CharSequence ret = CGTextUtils.textWithoutTags(description);
		switch(view_type)
		{
			case 2:
							ret = TextUtils.concat(ret, ret.length() < 10 ? "" : "\n\n", getLakeInfo());
							break;
		}
		return ret;
	}
	
	/**
	 * Starts with a newline and then adds up to five labelled lines in the order slot 1, slots 2
	 * and 3, slots 4 and 5, slot 6, slot 0. Each line is left out when any slot it uses is null.
	 * Every value ends in "\n\n", and bold covers all but the last character, so the first newline
	 * is bold too. For example, data[1] = "12.5" gives "12.5 ha" followed by a blank line.
	 */
	public CharSequence getLakeInfo()
	{
		SpannableString clr = new SpannableString("\n");
		SpannableString powierzchnika = new SpannableString(data[1] + " ha\n\n");
		powierzchnika.setSpan(new StyleSpan(Typeface.BOLD), 0, powierzchnika.length() - 1, 0);
		SpannableString max_sr_glebokosc = new SpannableString(data[2] + " m / " + data[3] + " m\n\n");
		max_sr_glebokosc.setSpan(new StyleSpan(Typeface.BOLD), 0, max_sr_glebokosc.length() - 1, 0);
		SpannableString max_dl_szer = new SpannableString(data[4] + " m / " + data[5] + " m\n\n");
		max_dl_szer.setSpan(new StyleSpan(Typeface.BOLD), 0, max_dl_szer.length() - 1, 0);
		SpannableString dl_linii = new SpannableString(data[6] + " m\n\n");
		dl_linii.setSpan(new StyleSpan(Typeface.BOLD), 0, dl_linii.length() - 1, 0);
		SpannableString wys_npm = new SpannableString(data[0] + " m\n\n");
		wys_npm.setSpan(new StyleSpan(Typeface.BOLD), 0, wys_npm.length() - 1, 0);
		return 	TextUtils.concat(	clr, 
									data[1] == null 							? "" : TextUtils.concat("Powierzchnia jeziora:\t\t\t\t", powierzchnika),
									(data[2] == null || data[3] == null) 		? "" : TextUtils.concat("Maks./Śr. głębokość:\t\t\t\t", max_sr_glebokosc),
									(data[4] == null || data[5] == null)		? "" : TextUtils.concat("Maks. szerokość/długość:\t\t", max_dl_szer),
									data[6] == null								? "" : TextUtils.concat("Dł. linii brzegowej:\t\t\t\t\t", dl_linii),
									data[0] == null								? "" : TextUtils.concat("Wysokość n.p.m.:\t\t\t\t\t", wys_npm)
								);
	}
	
	
	
	public String getEmail()				
	{
		String email = null;
		if (data.length > 1 && data[1] != null && data[1].length() > 5)
		{
			Pattern p = Pattern.compile("[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+");
			Matcher m = p.matcher(data[1]);
			if (m.find())
				email = m.group();
		}
		return email;
	}
	
	/**
	 * Returns null when getEmail finds nothing. Otherwise the address is bold and 1.2 times
	 * larger, coloured only when hexcolor is non-null, and placed after "Napisz do nas: ".
	 */
	public CharSequence getEmailWithColor(String hexcolor)
	{
		String email = getEmail();
		if (email == null)
		{
			return null;
		}
		else
		{
			SpannableString mail = new SpannableString(email); 
			mail.setSpan(new StyleSpan(Typeface.BOLD), 0, mail.length(), 0);
			mail.setSpan(new RelativeSizeSpan(1.2f), 0, mail.length(), 0);
			if (hexcolor != null)
			{
				mail.setSpan(new ForegroundColorSpan(Color.parseColor(hexcolor)), 0, mail.length(), 0);
			}
			return TextUtils.concat("Napisz do nas: ", mail);
		}
	}
	
	public String getWWW()
	{
		String ret = null;
		if (data.length > 2 && data[2] != null && data[2].length() > 5)
		{
			ret = data[2];
			if (!ret.startsWith("http"))
			{
				ret = "http://" + ret;
			}
		}
		return ret;
	}
	
	/**
	 * Returns data[3] only for view_type 1 and when it is at least 6 characters long; unlike
	 * getWWW it adds no scheme.
	 */
	public String getAudioWWW()
	{
		String ret = null;
		if (this.view_type == 1)
		{
			if (data[3] != null && data[3].length() >= 6)
			{
				ret = data[3];
			}
		}
		return ret;
	}
	
	public CharSequence getWWWWithColor(String hexcolor)
	{
		String website = getWWW();
		if (website == null)
		{
			return null;
		}
		else
		{
			website = website.replace("http://", "").replace("https://", "");
			if (!website.startsWith("www"))
			{
				website = "www." + website;
			}
				
			SpannableString site = new SpannableString(website); 
			site.setSpan(new StyleSpan(Typeface.BOLD), 0, site.length(), 0);
			site.setSpan(new RelativeSizeSpan(1.2f), 0, site.length(), 0);
			if (hexcolor != null)
			{
				site.setSpan(new ForegroundColorSpan(Color.parseColor(hexcolor)), 0, site.length(), 0);
			}
			return TextUtils.concat("Zobacz także: ", site);
		}
	}
	
	public CharSequence getAudioUrlWithColor(String hexcolor)
	{
		String audioURL = getAudioWWW();
		if (audioURL == null)
		{
			return null;
		}
		else
		{
			// Same display rewrite as getWWWWithColor, used for the audio address under the
			// "Posłuchaj: " label.
			audioURL = audioURL.replace("http://", "").replace("https://", "");
			if (!audioURL.startsWith("www"))
			{
				audioURL = "www." + audioURL;
			}
				
			SpannableString site = new SpannableString(audioURL); 
			site.setSpan(new StyleSpan(Typeface.BOLD), 0, site.length(), 0);
			site.setSpan(new RelativeSizeSpan(1.2f), 0, site.length(), 0);
			if (hexcolor != null)
			{
				site.setSpan(new ForegroundColorSpan(Color.parseColor(hexcolor)), 0, site.length(), 0);
			}
			return TextUtils.concat("Posłuchaj: ", site);
		}
	}
	
	public String getPhoneNumber()			{ return Operations.getPhoneNumber(numer); }
	
	public CharSequence getPhoneNumerWithColor(String hexcolor)
	{
		// Needs getPhoneNumber to return a non-null string. A nine-character result is grouped
		// 2-3-2-2, e.g. "123456789" becomes "12 345 67 89"; any other length is shown unchanged.
		String phone = getPhoneNumber().replace("tel:", "");
		if (phone.length() == 9)
		{
			phone = phone.substring(0, 2) + " " + phone.substring(2, 5) + " " + phone.substring(5, 7) + " " + phone.substring(7, 9);
		}
		SpannableString site = new SpannableString(phone); 
		site.setSpan(new StyleSpan(Typeface.BOLD), 0, site.length(), 0);
		site.setSpan(new RelativeSizeSpan(1.2f), 0, site.length(), 0);
		if (hexcolor != null)
		{
			site.setSpan(new ForegroundColorSpan(Color.parseColor(hexcolor)), 0, site.length(), 0);
		}
		return TextUtils.concat("Zadzwoń: ", site);
	}
	
	/**
	 * Uses the straight-line distance in metres from Location.distanceTo. Above 2000 it shows
	 * kilometres with one decimal, otherwise whole metres, and Locale.US fixes the dot as decimal
	 * separator. For example 2500 gives "2.5 km" and exactly 2000 gives "2000 m".
	 */
	public CharSequence getDistanceTo(Location currentLocation)
	{
		CharSequence ret = null;
		Float distance = currentLocation.distanceTo(this.location);
		if (distance > 2000)
		{
			SpannableString medium_distance = new SpannableString(String.format(Locale.US, "%.1f km", distance/1000.0f)); 
			medium_distance.setSpan(new StyleSpan(Typeface.BOLD), 0, medium_distance.length(), 0);
			ret = medium_distance;
		}
		else
		{
			SpannableString medium_distance = new SpannableString(String.format(Locale.US, "%.0f m", distance)); 
			medium_distance.setSpan(new StyleSpan(Typeface.BOLD), 0, medium_distance.length(), 0);
			ret = medium_distance;
		}
		return ret;
	}
	
	/**
	 * Same thresholds and formatting as getDistanceTo, placed after the "Od twojej lokalizacji: "
	 * label.
	 */
	public CharSequence getDistanceTo2(Location currentLocation)
	{
		CharSequence ret = null;
		Float distance = currentLocation.distanceTo(this.location);
		if (distance > 2000)
		{
			SpannableString medium_distance = new SpannableString(String.format(Locale.US, "%.1f km", distance/1000.0f)); 
			medium_distance.setSpan(new StyleSpan(Typeface.BOLD), 0, medium_distance.length(), 0);
			ret = TextUtils.concat("Od twojej lokalizacji: ", medium_distance);
		}
		else
		{
			SpannableString medium_distance = new SpannableString(String.format(Locale.US, "%.0f m", distance)); 
			medium_distance.setSpan(new StyleSpan(Typeface.BOLD), 0, medium_distance.length(), 0);
			ret = TextUtils.concat("Od twojej lokalizacji: ", medium_distance);
		}
		return ret;
	}
	
	
	/**
	 * Adds a colour span to getDistanceTo2 when hexcolor is non-null; a null hexcolor gives the
	 * plain bold text.
	 */
	public CharSequence getDistanceTo2(Location currentLocation, String hexcolor)
	{
		CharSequence ret = null;
		Float distance = currentLocation.distanceTo(this.location);
		if (distance > 2000)
		{
			SpannableString medium_distance = new SpannableString(String.format(Locale.US, "%.1f km", distance/1000.0f)); 
			medium_distance.setSpan(new StyleSpan(Typeface.BOLD), 0, medium_distance.length(), 0);
			if (hexcolor != null)
			{
				medium_distance.setSpan(new ForegroundColorSpan(Color.parseColor(hexcolor)), 0, medium_distance.length(), 0);
			}
			ret = TextUtils.concat("Od twojej lokalizacji: ", medium_distance);
		}
		else
		{
			SpannableString medium_distance = new SpannableString(String.format(Locale.US, "%.0f m", distance)); 
			medium_distance.setSpan(new StyleSpan(Typeface.BOLD), 0, medium_distance.length(), 0);
			if (hexcolor != null)
			{
				medium_distance.setSpan(new ForegroundColorSpan(Color.parseColor(hexcolor)), 0, medium_distance.length(), 0);
			}
			ret = TextUtils.concat("Od twojej lokalizacji: ", medium_distance);
		}
		return ret;
	}
	
	public Location getLocation() { return location; }
	
	/**
	 * Maps main_o_id 1 to 6 to fixed category names; any other value, including 0, gives an empty
	 * string.
	 */
	public String getMainCategoryName()
	{
		switch(main_o_id)
		{
			case 1: return "Noclegi";
				
			case 2: return "Gastronomia";
				
			case 3: return "Handel i usługi";
				
			case 4: return "Wypoczynek na wodzie";
				
			case 5: return "Wypoczynek na lądzie";
				
			case 6: return "Ciekawe miejsca";
		}
		
		return "";
	}
	
}
