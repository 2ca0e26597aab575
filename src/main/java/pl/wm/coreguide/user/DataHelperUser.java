/*
 * Provides the user SQLite database by unpacking the first entry of a zip asset into the app's
 * databases directory when the file cannot be opened read-only. It then opens that file read-write
 * and hands out cursors. copyDataBase relies on dataBaseExists, and open must succeed before
 * makeCursor or executeQuery, since both use the db field. close shuts both the db handle and any
 * handle the base helper opened.
 */
package pl.wm.coreguide.user;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DataHelperUser extends SQLiteOpenHelper
{
	public static String DATABASE_NAME = "db_user_v3.sqlite";

	private static String DATABASE_ZIP = "db_user.zip";

	private final Context context;

	private SQLiteDatabase db;

	ZipEntry entry;

	public DataHelperUser(Context context)
	{
		// With version 1 and empty onCreate and onUpgrade, opening through the base helper when no
		// file exists creates an empty database with no tables, so copyDataBase must run first.
		super(context, DATABASE_NAME, null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

	}

	public boolean dataBaseExists()
	{
		// mkdir creates only the last directory level, so this relies on the package directory
		// already existing.
		File f = new File("data/data/" + context.getPackageName() + "/databases/");

		if(!f.exists()){
			f.mkdir();
		}

		boolean result = true;
		SQLiteDatabase db_test = null;

		try
		{
			// OPEN_READONLY never creates the file. The handle is closed straight away.
			db_test = SQLiteDatabase.openDatabase("data/data/" + context.getPackageName() + "/databases/" + DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY);
		}
		catch (Exception e)
		{
			// Any open failure, a missing file or one that is not a database, counts as absent.
			result = false;
		}
		if(db_test != null)
			db_test.close();

		return result;
	}

	public void copyDataBase() throws IOException{ 

		if(!dataBaseExists()) //robimy to tylko wtedy gdy plik nie istnieje
		{
			//kopiuejmy baze
			File f = new File("data/data/" + context.getPackageName() + "/databases/");
			if(!f.exists()){
				f.mkdir();
			}
			
			ZipInputStream zis = new ZipInputStream(context.getAssets().open(DATABASE_ZIP));	//spakowany plik bazy danych
			
			// Only the first zip entry is read; reads on zis return that entry's bytes until -1 at
			// its end.
			entry = zis.getNextEntry();
			
			
			int BUFFER = 2048;
			
			// The target file is created or overwritten from the start.
			FileOutputStream fos = new FileOutputStream("data/data/" + context.getPackageName() + "/databases/" + DATABASE_NAME);
			BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
			
			byte data[] = new byte[BUFFER];
			int count;
			while ((count = zis.read(data, 0, BUFFER)) != -1)
			{
				dest.write(data, 0, count);
			}
			
			dest.flush();
			dest.close();
			zis.close();
		}
	}

	public boolean open(){
		boolean result = false;
		try
		{
			// On failure this returns false instead of throwing, and db keeps its previous value,
			// null before the first success.
			db=SQLiteDatabase.openDatabase("data/data/" + context.getPackageName() + "/databases/" + DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE);
			result = true;
		}
		catch (Exception e)
		{
		}
		return result;
	}

	@Override
	public synchronized void close(){
		if(db!=null)
			db.close();

		// The base close shuts handles opened through getWritableDatabase or getReadableDatabase,
		// which are separate from db.
		super.close();
	}

	public Cursor makeCursor(String table_name, String[] columns, String where, String orderBy){
		Cursor c = db.query(table_name, columns, where, null, null, null, orderBy);
		// On an empty result moveToFirst returns false and the cursor stays before the first row,
		// so callers should check getCount.
		c.moveToFirst(); //enable reading first row     
		return c;
	}

	public Cursor executeQuery(String query){
		Cursor c= db.rawQuery(query, null);
		return c;
	} 
	
}
