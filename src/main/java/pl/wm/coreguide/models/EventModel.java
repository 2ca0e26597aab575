/*
 * Holds one event's fields as strings and stores itself through a database control object.
 */
package pl.wm.coreguide.models;

import android.content.Context;

import pl.wm.coreguide.database.DatabaseControlReadOnly;

public class EventModel {

	public String id;
	public String name;
	public String date_from;
	public String date_to;
	public String place_name;
	public String longitude;
	public String latitude;
	public String description;
	public String photo;
	public String photo_path;
	public String active;
	public String is_promo;
	public String promo_lead;
	public String ev_type;
	
	/**
	 * Each call creates a new DatabaseControlReadOnly and hands it this object; no field is
	 * checked first.
	 */
	public void save(Context context){
		DatabaseControlReadOnly mDbControl = new DatabaseControlReadOnly(context);
		mDbControl.addEvent(this);
	}
	
}
