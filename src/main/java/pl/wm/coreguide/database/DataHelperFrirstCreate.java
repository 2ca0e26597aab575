/*
 * Provides a prebuilt SQLite database that ships as a zip in assets and is stored as db_ plus the
 * metadata database name plus .db. copyDataBase unpacks it when dataBaseExists reports that the
 * file is missing, cannot be opened, or is older than the asset version, and then saves that
 * version in preferences. open() must then succeed before makeCursor or executeQuery, because both
 * use the db field it sets.
 */
package pl.wm.coreguide.database;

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

import pl.wm.coreguide.metadatainfo.MetadataInfo;
import pl.wm.coreguide.other.Operations;

public class DataHelperFrirstCreate extends SQLiteOpenHelper {
	private SQLiteDatabase db;
	private final Context context;
	ZipEntry entry;

	public DataHelperFrirstCreate(Context context) {
		// The SQLite version stays at 1; replacing the file is governed by the version stored in
		// DatabasePreferences instead.
		super(context, "db_"+MetadataInfo.databaseName(context)+ ".db", null, 1);
		this.context = context;
	}

	/**
	 * Left empty because the schema and data come from the copied file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns true only when the file opens read-only and the asset version is not newer than the
	 * stored one. Any exception while opening counts as absent. With no version saved yet, the
	 * stored value reads as 0, so a positive asset version gives false.
	 */
	public boolean dataBaseExists() {

		// path to the database files
		File f = new File("data/data/" + context.getPackageName() + "/databases/");

		// create path if not exists
		if (!f.exists()) {
			f.mkdir();
		}

		SQLiteDatabase db_test = null;
		boolean result = false;

		//check if database exists
		try {
			db_test = SQLiteDatabase.openDatabase("data/data/" + context.getPackageName() + "/databases/" + "db_"+MetadataInfo.databaseName(context)+ ".db", null, SQLiteDatabase.OPEN_READONLY);
			// Reached only if openDatabase did not throw.
			result = !DatabasePreferences.isNewDatabaseVersion(context);
		}
		catch (Exception e) {
			//database probably doesn't exist
		}

		if (db_test != null)
			db_test.close();

		return result;
	}

	/**
	 * Rozpakowanie bazy z archiwum w assets, gdy jej brak lub jest nowsza wersja
	 */
	public void copyDataBase()
	throws IOException
	{

		if(dataBaseExists()) return;

		// path to the database files
		File f = new File("data/data/" + context.getPackageName() + "/databases/");

		// create path if not exists
		if (!f.exists()) {
			f.mkdir();
		}

		try (ZipInputStream zis = new ZipInputStream( context.getAssets().open("db_"+MetadataInfo.databaseName(context)+".zip")  )) {
			// Only the first zip entry is read, and read returns -1 at the end of that entry.
			entry = zis.getNextEntry();

			int count;
			int BUFFER = 2048;

			// FileOutputStream truncates an existing file, so a newer asset fully replaces the old
			// database.
			try (FileOutputStream fos = new FileOutputStream("data/data/" + context.getPackageName() + "/databases/" + "db_"+MetadataInfo.databaseName(context)+ ".db");
					BufferedOutputStream dest = new BufferedOutputStream(fos,BUFFER)) {
				byte data[] = new byte[BUFFER];

				while ((count = zis.read(data, 0, BUFFER)) != -1) {
					dest.write(data, 0, count);
				}
				dest.flush();
			}
		}

		// The asset version is recorded once its file is written, so a failed copy is tried again.
		DatabasePreferences.setCurrentDabaseVerison(context, Operations.readAssetInt(context.getAssets(), "db_creation_date.txt"));
	}

	/**
	 * Reports failure by returning false instead of throwing; db then keeps its earlier value.
	 */
	public boolean open() {
		boolean result = false;
		try {
			db = SQLiteDatabase.openDatabase("data/data/" + context.getPackageName() + "/databases/" + "db_"+MetadataInfo.databaseName(context)+ ".db", null, SQLiteDatabase.OPEN_READWRITE);
			result = true;

		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Closes the database opened by open() as well as the helper's own.
	 */
	@Override
	public synchronized void close() {
		if (db != null) {
			db.close();
		}
		super.close(); // Zawsze nalezy to wywoywac

	}

	/**
	 * The where clause takes no bound arguments. The cursor is moved to its first row, so the
	 * caller can read at once; with an empty result it simply has no rows.
	 */
	public Cursor makeCursor(String table_name, String[] columns,
			String where, String orderBy) {
		Cursor c = db.query(table_name, columns, where, null, null, null,
				orderBy);
		c.moveToFirst();
		return c;
	}

	/**
	 * The cursor is returned unmoved; closing it is up to the caller.
	 */
	public Cursor executeQuery(String query) {
		Cursor cursor = db.rawQuery(query, null);
		return cursor;
	}
}
