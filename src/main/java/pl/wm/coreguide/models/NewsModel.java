/*
 * Carries one news item, built either from values or from a JSON object, and can format its date
 * and save itself to the user database. It is Serializable, so instances can be written whole
 * through Java serialization.
 */
package pl.wm.coreguide.models;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import pl.wm.coreguide.other.Operations;
import pl.wm.coreguide.user.DatabaseControlUserReadOnly;

public class NewsModel implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public int id;
	public int add_date;
	public String title;
	public String lead;
	public String description;
	public String photo;
	public String photo_path;
	public int removed;
	public int update_date;
	public boolean visible;

	
	
	/**
	 * removed and update_date are not set here and stay 0.
	 */
	public NewsModel(int id, int add_date, String title, String descrption, String lead, String photo, String photo_path){
		this.id=id;
		this.add_date=add_date;
		this.title=title;
		this.lead=lead;
		this.description=descrption;
		this.photo=photo;
		this.photo_path=photo_path;
		this.visible = true;
	}
	
	public NewsModel(JSONObject json){
		// Keys are read in order, and a missing or mistyped key ends the block: if "photo" is
		// absent, photo_path and description stay null and visible stays false, because visible is
		// set last.
		try {
			this.id=json.getInt("id");
			this.add_date=json.getInt("add_date");
			this.title=json.getString("title");
			this.lead=json.getString("lead");
			this.removed=json.getInt("removed");
			this.update_date=json.getInt("update_date");
			this.photo=json.getString("photo");
			this.photo_path = json.getString("photo_path");
			this.description=json.getString("description");
			this.visible=true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getData(){
		// add_date is passed as is to Operations.getDateNews for display.
		return Operations.getDateNews(this.add_date);		
	}
	
	public void save(Context context){
		DatabaseControlUserReadOnly mDbControl = new DatabaseControlUserReadOnly(context);
		mDbControl.addNews(this);
	}
	
	
	
}
