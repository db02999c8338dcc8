/*
 * Gives the app its local SQLite store of points, images, route links and the data-set version,
 * and fills it from a downloaded XML data set. Reads open the database through SqliteHelper, build
 * ArcheospotPoint or ArcheospotImage objects row by row from cursors, then close it again; the one
 * exception is getSuggestions, which hands its open cursor to the caller. updateDatabase and
 * checkUpdate both build an XmlParser from the database_url setting and keep it in the shared data
 * field. checkUpdate compares the downloaded date with the stored one, and updateDatabase wipes
 * and refills all four tables. Route points (cat "aroi") link to site points (cat "apoi") through
 * the percorsi table.
 */
package it.melmevan.android.archeospot.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import it.melmevan.android.archeospot.Log;

import java.net.URL;
import java.util.ArrayList;

public class DataSource {
	/**
	 * Parser from the latest updateDatabase or checkUpdate call; each of them replaces it before
	 * reading from it.
	 */
	XmlParser data;
	/**
	 * Set by open() and used by every query; it is only valid between open() and close().
	 */
	private SQLiteDatabase database;
	private SqliteHelper databaseHelper;
	private Context context;
    /**
     * Default of the database_url setting, the address that updateDatabase and checkUpdate
     * download from.
     */
    private static final String ARCHEOSPOT_DB_URL = "http://maps.data.example/archeospot/?q=archeospotdb";
    /**
     * Projection for point rows; every reader fetches each column by name, so the order here does
     * not matter.
     */
    private String[] ALL_COLUMNS = { 
    		SqliteHelper.COLUMN_ID, SqliteHelper.COLUMN_IDPOINT, SqliteHelper.COLUMN_TITLE, 
    		SqliteHelper.COLUMN_TYPE, SqliteHelper.COLUMN_TAG, SqliteHelper.COLUMN_CAT, 
    		SqliteHelper.COLUMN_DATA, SqliteHelper.COLUMN_DATALINK, 
    		SqliteHelper.COLUMN_DESCRSHORT, SqliteHelper.COLUMN_DESCRLONG, 
    		SqliteHelper.COLUMN_LATITUDE, SqliteHelper.COLUMN_LONGITUDE  
    };    
    private String[] IMG_ALL_COLUMNS = { 
    		SqliteHelper.IMG_COLUMN_ID, SqliteHelper.IMG_COLUMN_NAME, SqliteHelper.IMG_COLUMN_DATAFOTO, 
    		SqliteHelper.IMG_COLUMN_TYPE, SqliteHelper.IMG_COLUMN_TAG, SqliteHelper.IMG_COLUMN_FILE, 
    		SqliteHelper.IMG_COLUMN_DATA, SqliteHelper.IMG_COLUMN_URL, 
    		SqliteHelper.IMG_COLUMN_DIDASCALIA, SqliteHelper.IMG_COLUMN_COPYRIGHT, SqliteHelper.IMG_COLUMN_FILE   
    };
    /**
     * Projection for route-to-site link rows, read by getSitiByIdPercorso.
     */
    private String[] PERCORSI_COLUMNS = { 
    		SqliteHelper.PERCORSI_ID, SqliteHelper.PERCORSI_SITOID, SqliteHelper.PERCORSI_PERCORSOID  
    };   
    
    public String[] SUGGESTS_COLUMNS = {
			SqliteHelper.COLUMN_TITLE
    };
    /**
     * Opening and closing once at construction makes the helper create the schema if needed; any
     * failure is logged and the object is still built.
     */
    public DataSource(Context context) {
		Log.v("function called");
    	this.context = context;
		databaseHelper = new SqliteHelper(context);	
		try {
			open();
			close();	
		} catch (Exception e) {
			Log.e("Exception: " + e);
		}
	}

	public void open() throws SQLException {
		database = databaseHelper.getWritableDatabase();
	}

	public void close() {
		databaseHelper.close();
	}	
	
	/**
	 * Needs at least two characters; for shorter input it returns null without touching the
	 * database. For "ro" the bound argument is "%ro%". The selection string ends in " LIMIT 5", so
	 * the generated SQL caps the match at five rows. The returned cursor leaves the database open,
	 * and the caller must close the cursor.
	 */
	public Cursor getSuggestions(String constraint) {
		Cursor cursor = null;
		if (constraint.length() > 1){
			try {
				open();
				cursor = database.query(SqliteHelper.TABLE_POINTS, ALL_COLUMNS, 
						SqliteHelper.COLUMN_TITLE + " like ? LIMIT 5", new String[] { "%" + constraint + "%" }, null, null, null, null);
			} catch (Exception e) {
				Log.e("Exception: " + e);
			}
		}
		return cursor; 
	}

	/**
	 * Looks up images by aid, then the point by _id, and attaches the images to the point. It
	 * returns null when there is not exactly one matching point or when a query throws. open()
	 * runs before the try, so a failure to open the database reaches the caller instead of being
	 * logged.
	 */
	public ArcheospotPoint getPointById(int id) {
		Log.v("function called");
		open();
		ArcheospotPoint point = null;
		try {
			Cursor cursor = database.query(SqliteHelper.TABLE_IMG, IMG_ALL_COLUMNS, 
					SqliteHelper.IMG_COLUMN_AID + "=?", new String[] { Integer.toString(id) }, null, null, null, null);
			ArrayList<ArcheospotImage> pointImgs = new ArrayList<ArcheospotImage>();
			// A point with no images still loads, with an empty image list.
			if (cursor.getCount() >= 1) {
				cursor.moveToFirst();
				do {
					ArcheospotImage img = new ArcheospotImage( 
								cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.IMG_COLUMN_ID)), 
								cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.IMG_COLUMN_TYPE)), 
								cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.IMG_COLUMN_DATA)), 
								cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.IMG_COLUMN_URL)) 
							); 
					img.setDidascalia(cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.IMG_COLUMN_DIDASCALIA)));
					pointImgs.add(img);	
				} while (cursor.moveToNext());
			} else {
				Log.w("-- " + id + " non ha immagini nel database!");
			}
			cursor.close();			
			
			cursor = database.query(SqliteHelper.TABLE_POINTS, ALL_COLUMNS, 
					SqliteHelper.COLUMN_ID + "=?", new String[] { Integer.toString(id) }, null, null, null, null);
			// Because _id is the primary key, only 0 or 1 rows can match.
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				point = new ArcheospotPoint( 
						cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_ID)), 
						cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_TITLE)), 
						cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_TYPE)), 
						cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_TAG)), 
						cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_DATA)), 
						cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_CAT)),
						cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_DATALINK)),
						cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_DESCRSHORT)),
						cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_DESCRLONG)),
						cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_LATITUDE)), 
						cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_LONGITUDE)),
						pointImgs
					); 	
			} else {
				Log.e("-- " + id + " non trovato nel database!");
			}
			cursor.close();
		} catch (Exception e) { 
			Log.e("Exception " + e);
		}
		close();
		return point;
	}	
	
	/**
	 * Returns every point with cat "apoi", with no images loaded (null list). On an exception it
	 * logs it and returns the points gathered so far.
	 */
	public ArrayList<ArcheospotPoint> getSiti() {
		Log.v("function called");
		ArrayList<ArcheospotPoint> siti = new ArrayList<ArcheospotPoint>();
		try {
			open();
			String where = SqliteHelper.COLUMN_CAT + " = 'apoi'";
			Cursor cursor = database.query(SqliteHelper.TABLE_POINTS, ALL_COLUMNS, 
					where, null, null, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					ArcheospotPoint point = new ArcheospotPoint( 
							cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_ID)), 
							cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_TITLE)), 
							cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_TYPE)), 
							cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_TAG)), 
							cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_DATA)), 
							cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_CAT)),
							cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_DATALINK)),
							cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_DESCRSHORT)),
							cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_DESCRLONG)),
							cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_LATITUDE)), 
							cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_LONGITUDE)),
							null
						); 
					siti.add(point);	
				} while (cursor.moveToNext());
			}
			cursor.close();
			close();
		} catch (Exception e) {
			Log.e("Exception " + e);
		}
		Log.v("Numero di siti trovati nel database: " + siti.size());
		return siti;
	}
	
	/**
	 * Takes a route's point id, which updateDatabase stored as percorso_id. It first collects the
	 * linked site ids, then loads those points in a second query, again without images.
	 */
	public ArrayList<ArcheospotPoint> getSitiByIdPercorso(int idpercorso) {
		Log.v("function called");
		ArrayList<ArcheospotPoint> siti = new ArrayList<ArcheospotPoint>();
		try {
			open();
			String where = SqliteHelper.PERCORSI_PERCORSOID + " = " + idpercorso;
			Cursor cursor = database.query(SqliteHelper.TABLE_PERCORSI, PERCORSI_COLUMNS, 
					where, null, null, null, null, null);
			ArrayList<String> sitiIds = new ArrayList<String>();
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					sitiIds.add(cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.PERCORSI_SITOID)));
				} while (cursor.moveToNext());
			} 
			cursor.close();
			// Builds one placeholder per site id, so the ids are bound as arguments; with three
			// ids this gives "?,?,?".
			StringBuilder placeholders = new StringBuilder();
			for (int i = 0; i < sitiIds.size(); i++) {
				if (i > 0) {
					placeholders.append(",");
				}
				placeholders.append("?");
			}
			where = SqliteHelper.COLUMN_ID + " IN (" + placeholders + ")";
			cursor = database.query(SqliteHelper.TABLE_POINTS, ALL_COLUMNS, where, 
					sitiIds.toArray(new String[sitiIds.size()]), null, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					ArcheospotPoint point = new ArcheospotPoint( 
							cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_ID)), 
							cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_TITLE)), 
							cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_TYPE)), 
							cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_TAG)), 
							cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_DATA)), 
							cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_CAT)),
							cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_DATALINK)),
							cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_DESCRSHORT)),
							cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_DESCRLONG)),
							cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_LATITUDE)), 
							cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_LONGITUDE)),
							null
						); 
					siti.add(point);	
				} while (cursor.moveToNext());
			}
			cursor.close();
			close();
		} catch (Exception e) {
			Log.e("Exception " + e);
		}
		Log.v("Numero di siti trovati nel database: " + siti.size());
		return siti;
	}	
	
	/**
	 * Same as getSiti but for cat "aroi", the route points.
	 */
	public ArrayList<ArcheospotPoint> getPercorsi() {
		Log.v("function called");
		ArrayList<ArcheospotPoint> percorsi = new ArrayList<ArcheospotPoint>();	
		try {
			open();
			String where = SqliteHelper.COLUMN_CAT + " = 'aroi'";
			Cursor cursor = database.query(SqliteHelper.TABLE_POINTS, ALL_COLUMNS, 
					where, null, null, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					ArcheospotPoint point = new ArcheospotPoint( 
							cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_ID)), 
							cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_TITLE)), 
							cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_TYPE)), 
							cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_TAG)), 
							cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_DATA)), 
							cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_CAT)),
							cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_DATALINK)),
							cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_DESCRSHORT)),
							cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_DESCRLONG)),
							cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_LATITUDE)), 
							cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.COLUMN_LONGITUDE)),
							null
						); 
					percorsi.add(point);	
				} while (cursor.moveToNext());
			}
			cursor.close();
			close();
		} catch (Exception e) {
			Log.e("Exception " + e);
		}
		Log.v("Numero di percorsi trovati nel database: " + percorsi.size());
		return percorsi;
	}	
	
	/**
	 * Downloads the full data set and replaces the points, images, routes and version rows with
	 * it. Returns false, leaving the stored data as it was, when the download or the parse fails.
	 */
	public boolean updateDatabase() {
		Log.v("function called");

		// The download address can be overridden through the database_url preference;
		// ARCHEOSPOT_DB_URL is used only when the setting is absent.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String dburl = prefs.getString("database_url", ARCHEOSPOT_DB_URL);	
		Log.v("Database url: " + dburl);
		
		try {		
			data = new XmlParser(context);
			URL url = new URL(dburl);
			data.parseXml(url);		
			
		} catch (Exception e) {
			Log.e(e);
		}		
		// A failed download or parse leaves no date: nothing is wiped then.
		if (TextUtils.isEmpty(data.getDate())) {
			return false;
		}
		open();
		boolean updated = false;
		
		try {	
			// All four tables are emptied before any insert, so a failure partway through leaves
			// only the rows inserted so far, and the method returns false.
			database.delete(SqliteHelper.TABLE_POINTS, null, null);
			database.delete(SqliteHelper.TABLE_IMG, null, null);	
			database.delete(SqliteHelper.TABLE_PERCORSI, null, null);
			database.delete(SqliteHelper.TABLE_DB, null, null);		

			ArrayList<ArcheospotPoint> list = data.getParsedData();
    	
			for (int i = 0; i < list.size(); i++) {
				ArcheospotPoint point = list.get(i);	
				ArrayList<ArcheospotImage> imgList = point.getImgs();
				for (int l = 0; l < imgList.size(); l++) {
					ArcheospotImage img = imgList.get(l);
					ContentValues imgValues = new ContentValues();
					// Images are linked by the point's own id, which is the key getPointById
					// searches on.
					imgValues.put(SqliteHelper.IMG_COLUMN_AID, point.getId());				
					imgValues.put(SqliteHelper.IMG_COLUMN_TYPE, img.getType());
					imgValues.put(SqliteHelper.IMG_COLUMN_DATA, img.getDate());
            	
					imgValues.put(SqliteHelper.IMG_COLUMN_URL, img.getUrl());
					imgValues.put(SqliteHelper.IMG_COLUMN_DIDASCALIA, img.getDidascalia());
            	
					database.insert(SqliteHelper.TABLE_IMG, null, imgValues);	
				}

				ContentValues values = new ContentValues();
				// The point's id is written to both _id and id_point, so downloaded ids survive a
				// refill unchanged.
				values.put(SqliteHelper.COLUMN_ID, point.getId());
				values.put(SqliteHelper.COLUMN_IDPOINT, point.getId());
				values.put(SqliteHelper.COLUMN_TITLE, point.getName());
				values.put(SqliteHelper.COLUMN_TYPE, point.getType());
				values.put(SqliteHelper.COLUMN_TAG, point.getTag());
				values.put(SqliteHelper.COLUMN_CAT, point.getCat());
				values.put(SqliteHelper.COLUMN_DATA, point.getData());
				values.put(SqliteHelper.COLUMN_DATALINK, point.getDatalink());
				values.put(SqliteHelper.COLUMN_DESCRSHORT, point.getDescrshort());
				values.put(SqliteHelper.COLUMN_DESCRLONG, point.getDescrlong());
				values.put(SqliteHelper.COLUMN_LATITUDE, point.getLatitude());
				values.put(SqliteHelper.COLUMN_LONGITUDE, point.getLongitude());
				// For an INTEGER PRIMARY KEY table the returned row id equals _id, which here is
				// the point's own id.
				long insertId = database.insert(SqliteHelper.TABLE_POINTS, null, values);			

				// A route lists its sites as a comma-separated string; "12,15" gives two link rows
				// with sito_id 12 and 15, each with the route's id as percorso_id.
				if (point.getCat().equals("aroi")) {
					Log.v(" -- DATABASE UPDATE -- Siti del percorso: " + point.getSiti());
					String[] siti = point.getSiti().split(",");
					for (int s = 0; s < siti.length; s++) {
						ContentValues dataPercorso = new ContentValues();
						dataPercorso.put(SqliteHelper.PERCORSI_SITOID, siti[s]);
						dataPercorso.put(SqliteHelper.PERCORSI_PERCORSOID, insertId);
						database.insert(SqliteHelper.TABLE_PERCORSI, null, dataPercorso);			
					}
				}
				
				Log.v(" -- DATABASE UPDATER -- Inserito " + point + " con _id=" + insertId + " cat=" + point.getCat());
			}
			// A single version row records the data set now stored; checkUpdate reads its date.
			ContentValues values = new ContentValues();
			values.put(SqliteHelper.DB_NUMBER, data.getVersion());
			values.put(SqliteHelper.DB_DATE, data.getDate());
			database.insert(SqliteHelper.TABLE_DB, null, values);				
			updated = true;

		} catch (Exception e) {
			Log.e("Exception: " + e);
		}		
	    close();			
	    return updated;
	}
	
	/**
	 * Returns true when the downloaded date is greater than the stored one, or when no version row
	 * exists yet. Both dates are parsed as integers: stored 5 and downloaded 7 gives true, and
	 * equal values give false. Only the date decides; the version number is only logged. A failed
	 * download or parse, or a date that is not an integer, is logged and gives false.
	 */
	public boolean checkUpdate() {
		Log.v("function called");
		boolean update = false;
		String number;
		String date; 
		
		Cursor cursor = null;
		try {	
			data = new XmlParser(context);
			URL url = new URL(PreferenceManager.getDefaultSharedPreferences(context).getString("database_url", ARCHEOSPOT_DB_URL));
			data.parseXml(url);		
			number = data.getVersion();
			date = data.getDate();
			Log.v("Version: " + number + " Date: " + date);
			open();
			cursor = database.query(SqliteHelper.TABLE_DB, SqliteHelper.DB_COLUMNS, 
					null, null, null, null, null);
			// An empty version table means no data set has been stored yet, so an update is
			// reported.
			if (cursor.getCount() > 0) { 
				cursor.moveToFirst();
				String oldnumber = cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.DB_NUMBER));
				String olddate = cursor.getString(cursor.getColumnIndexOrThrow(SqliteHelper.DB_DATE));
				Log.v("Versione attuale --- Number: " + oldnumber + " Date: " + olddate);

				if (Integer.parseInt(date) > Integer.parseInt(olddate)) {
					update = true;
				} else { 
					update = false;
				}

			} else {
				update = true;
			}
		} catch (Exception e) {
			Log.e(e);
		} finally {
			// The cursor is null when the download or the database open fails before the query
			// runs.
			if (cursor != null) {
				cursor.close();
			}
			close();
		}	
		return update;
	}
	
}
