/*
 * Reads and writes the user tables Items (saved objects keyed by id and type), News and Version.
 * Each public method opens a new helper through getWritableDatabase, runs its statements, closes
 * its cursors and the helper, then returns, so calls do not share an open connection. Because it
 * opens through the base helper and not DataHelperUser.open, the file should already have been
 * copied by copyDataBase. Several lookups return ids as comma-joined strings, with "-1" when a
 * type has none.
 */
package pl.wm.coreguide.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.Comparator;

import pl.wm.coreguide.main.Obiekt;
import pl.wm.coreguide.main.OpisObiektu;
import pl.wm.coreguide.models.NewsModel;

public class DatabaseControlUserReadOnly {
	private Context context;
	protected SQLiteDatabase database;
	private DataHelperUser dbHelper;
	
	public DatabaseControlUserReadOnly(Context context){
		this.context=context;
	}
	
	public DatabaseControlUserReadOnly open() throws SQLiteException{
		dbHelper=  new DataHelperUser(context);
		// DataHelperUser.db stays null on this path; only the helper's own handle is used.
		database=dbHelper.getWritableDatabase();
		return this;
	}
	
	public void close(){
		dbHelper.close();
	}
	
	/**
	 * For example, type 1 ids 4 and 7 give items[0] = "4,7", while no type 2 rows give items[1] =
	 * "-1".
	 */
	public String[] getAllObjectForCategory3(){
		open();
		
		String[] items= {"","",""};
		
		Cursor c = database.rawQuery("SELECT id FROM Items WHERE type=1;", null);
		Cursor c2 = database.rawQuery("SELECT id FROM Items WHERE type=2", null);
		Cursor c3 = database.rawQuery("SELECT id FROM Items WHERE type=3", null);

		if(c.moveToFirst()){
			do {

				items[0]+= c.getString(0)+",";
			} while (c.moveToNext());
			// Cutting the last character drops the trailing comma, so "4,7," becomes "4,7".
			items[0]=items[0].substring(0, items[0].length()-1); //usuwam ostatni przecinek
		}
		else{
			items[0]="-1"; //nie ma żadnego obiektu
		}
		
		if(c2.moveToFirst()){
			do {
				items[1]+= c2.getString(0)+",";
			} while (c2.moveToNext());
			items[1]=items[1].substring(0, items[1].length()-1); //usuwam ostatni przecinek
			
			
		}else{
			items[1]="-1"; //nie ma żadnego obiektu
		}

		if(c3.moveToFirst()){
			do {
				items[2]+= c3.getString(0)+",";
			} while (c3.moveToNext());
			items[2]=items[2].substring(0, items[2].length()-1); //usuwam ostatni przecinek
		}else{
			items[2]="-1"; //nie ma żadnego obiektu
		}
		
		c3.close();
		c2.close();
		c.close();
		close();
		return items;
	}

	public void deleteAllPoints()
	{
		open();
		database.execSQL("DELETE FROM items;");
		close();
	}
	
	public Boolean isAnyObject()
	{
		Boolean value = false;
		open();
		
		Cursor c = database.rawQuery("SELECT id FROM Items", null);
		if (c.moveToFirst())
			value = true;
		
		c.close();
		close();
		return value;	
	}
	
	public int getObjectsCount()
	{
		int count = 0;
		open();
		// COUNT returns one row even on an empty table, so count is 0 there.
		Cursor c = database.rawQuery("SELECT COUNT(id) FROM Items",  null);
		if(c.moveToFirst())
			count += c.getInt(0);
		
		c.close();
		close();
		return count;
	}
	
	public class Sorter implements Comparator<Obiekt>
	{
		@Override
		public int compare(Obiekt first, Obiekt second)
				
		{
			// Orders by getLenght ascending; comparing the sign of the difference keeps fractional
			// gaps such as 0.4 from collapsing to 0, as an int cast would.
			double delta = first.getLenght() - second.getLenght();
			if (delta > 0)
		           return +1;
		        else if (delta < 0)
		            return -1;
		        else
		            return 0;
		}
	}
	
	//Sprawdza czy punkt jest w MojchTrasach
	public Boolean isInUserObjects(OpisObiektu obiekt)
	{
		Boolean value = false;
		open();
		
		// Both id and type must match, so the same id saved under another type is not counted.
		Cursor c = database.rawQuery("SELECT COUNT(id) FROM Items WHERE id="+Integer.toString(obiekt.getId())+
		 																	" AND type="+Integer.toString(obiekt.getViewType()),null);
		if(c.moveToFirst())
			if(c.getInt(0) != 0)
				value = true;
		
		c.close();
		close();
		return value;
		
	}
	
	//Sprawdza czy punkt jest w MojchTrasach
		public Boolean isInUserObjects2(Obiekt obiekt)
		{
			// Same check as isInUserObjects, taking an Obiekt.
			Boolean value = false;
			open();
			
			Cursor c = database.rawQuery("SELECT COUNT(id) FROM Items WHERE id="+Integer.toString(obiekt.getId())+
			 																	" AND type="+Integer.toString(obiekt.getViewType()),null);
			if(c.moveToFirst())
				if(c.getInt(0) != 0)
					value = true;
			
			c.close();
			close();
			return value;
			
		}

	
	//Dodaje punkt do MojchTras
	public boolean addMyPoint(OpisObiektu obiekt)
	{
		Boolean value = true;
		String insert = "INSERT INTO Items (id,type) VALUES ("+Integer.toString(obiekt.getId())+","+Integer.toString(obiekt.getViewType())+")";
		
		// The lookup and the insert each use their own open and close cycle. The result is false
		// when the pair already exists, true after inserting.
		if(findMyPoint(obiekt))
			value = false;			//punkt juz istnieje
		else
		{
			open();
			database.execSQL(insert);
			close();
		}
		return value;
	}
	
	//Dodaje punkt do MojchTras
		public boolean addMyPointNew(OpisObiektu obiekt)
		{
			// Same steps as addMyPoint.
			Boolean value = true;
			String insert = "INSERT INTO Items (id,type) VALUES ("+Integer.toString(obiekt.getId())+","+Integer.toString(obiekt.getViewType())+")";
			
			if(findMyPoint(obiekt))
				value = false;			//punkt juz istnieje
			else
			{
				open();
				database.execSQL(insert);
				close();
			}
			return value;
		}
	
	//Pobiera identyfikatory obiektow typu 1 i 2
	public String[] getAllObjectForMapv2Color2(){
		// Same joining as getAllObjectForCategory3, limited to types 1 and 2.
		open();
		
		String[] items= {"",""};
		
		Cursor c = database.rawQuery("SELECT id FROM Items WHERE type=1;", null);
		Cursor c2 = database.rawQuery("SELECT id FROM Items WHERE type=2;", null);

		if(c.moveToFirst()){
			do {

				items[0]+= c.getString(0)+",";
			} while (c.moveToNext());
			items[0]=items[0].substring(0, items[0].length()-1); //usuwam ostatni przecinek
		}
		else{
			items[0]="-1"; //nie ma żadnego obiektu
		}

		if(c2.moveToFirst()){
			do {

				items[1]+= c2.getString(0)+",";
			} while (c2.moveToNext());
			items[1]=items[1].substring(0, items[1].length()-1); //usuwam ostatni przecinek
		}
		else{
			items[1]="-1"; //nie ma żadnego obiektu
		}

		
		c2.close();
		c.close();
		close();
		return items;
	}
	
	
	
	//Pobiera identyfikatory obiektow typu 3
	public String getPolylines()
	{
		open();
		// Unlike the other id lookups, no type 3 rows yield an empty string, not "-1".
		String idiki = "";
		
		Cursor c = database.rawQuery("SELECT id FROM Items WHERE type=3", null);
		
		if(c.moveToFirst()){
			do {
				idiki+= c.getString(0)+",";
			} while (c.moveToNext());
			idiki=idiki.substring(0, idiki.length()-1); //usuwam ostatni przecinek
		}

		c.close();
		close();
		return idiki;
	}
	
	//Szuka obiektu czy nie ma go w ulubionych
	public boolean findMyPoint(OpisObiektu obiekt)
	{
		Boolean value = false;
		open();
		// Reads the _id column, so Items carries _id besides id.
		String SELECT = "SELECT _id FROM Items WHERE id="+Integer.toString(obiekt.getId()) + " AND type=" + Integer.toString(obiekt.getViewType());
		Cursor c = database.rawQuery(SELECT, null);
		if(c.moveToFirst())
			value = true;
		c.close();
		close();
		return value;
	}
	
	//Usuwanie Mojej Trasy na postawie obiektu
	public void deleteMyPoint(OpisObiektu obiekt)
	{
		deletePoint(obiekt.getViewType(),obiekt.getId());
	}
	
	//Usuwanie Mojej Trasy na postawie obiektu
		public void deleteMyPoint(Obiekt obiekt)
		{
			deletePoint(obiekt.getViewType(),obiekt.getId());
		}
	
	//Usuwanie Mojej Trasy
	private void deletePoint(int view_type, int id)
	{
		open();
		// Removes every row with this id and type.
		String DELETE = "DELETE FROM Items WHERE id="+id+" AND type="+view_type;
		database.execSQL(DELETE);
		close();
	}
	
	/**
	 * Usuwa przestarzale newsy i pobiera pozostale, od najnowszych
	 * @return ArrayList<NewsModel> wszystkie nieusuniete newsy
	 */
	public ArrayList<NewsModel> getAllNews()
	{
		ArrayList<NewsModel> news = new ArrayList<NewsModel>();
		open();
		
		Cursor count = database.rawQuery("SELECT COUNT(id) FROM News;", null);
		int ilosc = 0;
		// 2592000 seconds is 30 days, so time is the cutoff in epoch seconds and date is compared
		// as seconds.
		long time = System.currentTimeMillis()/1000 - 2592000; //usuwamy po miesiacu - 30*86400
		if(count.moveToFirst())
			ilosc = count.getInt(0);
		// Pruning happens only above 10 rows; with 10 or fewer nothing is deleted, however old.
		if(ilosc > 10)
		{
			//sprawdzamy ile przestarzałych newsow
			Cursor staleCount = database.rawQuery("SELECT COUNT(id) FROM News WHERE date<"+Long.toString(time)+";", null);
			// COUNT always yields a row, so moveToFirst succeeds here.
			staleCount.moveToFirst();
			int temp_do_usuniecia = staleCount.getInt(0);
			int po_usunieciu = ilosc - temp_do_usuniecia;
			staleCount.close();
			if(temp_do_usuniecia > 0)
			{
				// Example: 15 rows with 3 stale leaves 12, so every stale row goes. With 8 stale
				// only 7 would remain, so the 15 - 10 = 5 oldest stale rows are deleted instead.
				if(po_usunieciu >= 10) //usuwamy stare news'y
				{
					database.execSQL("DELETE FROM News WHERE date<"+Long.toString(time)+";");
				}
				else //usuwamy czesc starych tak, by pozostalo 10
				{
					// This branch means the stale count exceeds ilosc - 10, so the LIMIT returns
					// exactly moge ids, the oldest stale ones, and 10 rows remain.
					int moge = ilosc - 10;
					String in = "";
					Cursor c2 = database.rawQuery("SELECT id FROM News WHERE date<" + Long.toString(time) + " ORDER BY date ASC LIMIT " + Integer.toString(moge) + ";", null);
					
					if(c2.moveToFirst())
					{
						do {
							in+= Integer.toString(c2.getInt(0)) + ",";
						} while (c2.moveToNext());
						in = in.substring(0, in.length()-1); //usuwam ostatni przecinek
					}
					
					c2.close();
					
					// moge is at least 1 here and that many stale rows exist, so in holds at least
					// one id.
					database.execSQL("DELETE FROM News WHERE id IN(" + in + ");");
				}
			}
		}
		count.close();
		
		// Rows flagged removed stay in the table but are skipped; results come newest first.
		Cursor c = database.rawQuery("SELECT id, title, description, date, lead, photo, photo_path FROM News WHERE removed=0 ORDER BY date DESC;", null);
		if(c.moveToFirst())
		{
			do {
				// Constructor order is id, date, title, description, lead, photo, photo_path,
				// which differs from the column order.
				news.add(new NewsModel(c.getInt(0), c.getInt(3), c.getString(1), c.getString(2), c.getString(4), c.getString(5), c.getString(6)));
			} while (c.moveToNext());

		}
		c.close();
		close();
		return news;
	}
	
	public void addNews(NewsModel news)
	{
		open();
		ContentValues contentValues = new ContentValues();
		contentValues.put("title", news.title);
		contentValues.put("description", news.description);
		contentValues.put("date", news.add_date);
		contentValues.put("removed", news.removed);
		contentValues.put("lead", news.lead);
		contentValues.put("update_date", news.update_date);
		contentValues.put("id", news.id);
		contentValues.put("photo", news.photo);
		contentValues.put("photo_path", news.photo_path);
		// replace runs INSERT OR REPLACE, so a row clashing on a unique column, such as a key on
		// id, is overwritten instead of duplicated.
		database.replace("News", null, contentValues);
		close();
	}
	
	
	/**
	 * Pobiera numer wersji z tabeli Version
	 * @param mode - typ wpisu w tabeli Version
	 * @return numer wersji lub "-1", gdy brak wpisu
	 */
	public String getVersionEventNews(String mode)
	{
		open();
		String last = "-1";
		// mode goes into the SQL text unquoted, so it is compared as an SQL expression, for
		// example "1".
		Cursor c = database.rawQuery("SELECT number_version FROM Version WHERE type=" + mode + ";",  null);
		if(c.moveToFirst())
			last = Integer.toString(c.getInt(0));
		
		c.close();
		close();
		return last;
	}
	
	public void updateVersionEventNews(String mode)
	{
		open();
		// The version becomes the current time in epoch seconds, not an incremented number; a
		// missing type row is not created.
		database.execSQL("UPDATE Version SET number_version="+Long.toString(System.currentTimeMillis()/1000)+" WHERE type=" + mode + ";");
		close();
	}
	
	public String getVersionEventNews2(String table_name)
	{
		open();
		
		String last = "0";
		// Returns the table's newest update_date as text, or "0" when the table is empty; getInt
		// reads the value as a 32-bit int.
		Cursor c = database.rawQuery("SELECT update_date FROM "+table_name+" ORDER BY update_date DESC LIMIT 1;",  null);
		
		if(c.moveToFirst())
			last = Integer.toString(c.getInt(0));
		
		c.close();
		close();
		return last;
	}
	
	
}
