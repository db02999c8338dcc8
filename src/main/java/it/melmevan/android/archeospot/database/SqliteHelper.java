/*
 * Defines the SQLite schema the app uses: four tables for points, images, route-to-site links and
 * the data-set version, plus public name constants that DataSource uses for all its queries and
 * inserts. The helper opens archeospot.db at version 1. onCreate runs the four CREATE statements
 * the first time the file is made. onUpgrade only logs, so raising DATABASE_VERSION leaves the
 * existing tables and rows as they are.
 */
package it.melmevan.android.archeospot.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.melmevan.android.archeospot.Log;

public class SqliteHelper extends SQLiteOpenHelper {

  // Database tables and columns
  public static final String TABLE_POINTS = "archeospot_points";
  /**
   * Image rows point at their point through the aid column, not through a foreign key.
   */
  public static final String TABLE_IMG = "archeospot_imgrep";
  /**
   * Join table: one row per site in a route.
   */
  public static final String TABLE_PERCORSI = "percorsi";
  /**
   * Holds the number and date of the stored data set; DataSource writes one row per update.
   */
  public static final String TABLE_DB = "archeospot_db";
  public static final String COLUMN_ID = "_id";
  public static final String COLUMN_IDPOINT = "id_point";
  public static final String COLUMN_TITLE = "title";
  public static final String COLUMN_TYPE = "type";
  public static final String COLUMN_TAG = "tag";
  public static final String COLUMN_CAT = "cat";
  public static final String COLUMN_DATA = "data";
  public static final String COLUMN_DATALINK = "datalink";
  public static final String COLUMN_DESCRSHORT = "descrshort";
  public static final String COLUMN_DESCRLONG= "descrlong";
  public static final String COLUMN_LATITUDE = "latitude";
  public static final String COLUMN_LONGITUDE = "longitude";

  /**
   * Uses qualified names, which Java allows before the DB_* constants are declared.
   */
  public static final String[] DB_COLUMNS = { 
	  SqliteHelper.DB_ID, SqliteHelper.DB_NUMBER, SqliteHelper.DB_DATE 
  };   
  
  /**
   * The image, route and version tables all name their key "_id", as the points table does.
   */
  public static final String IMG_COLUMN_ID = "_id";
  public static final String IMG_COLUMN_AID = "aid";
  public static final String IMG_COLUMN_NAME = "name";
  public static final String IMG_COLUMN_TYPE = "type";
  public static final String IMG_COLUMN_TAG = "tag";
  public static final String IMG_COLUMN_DATAFOTO = "datafoto";
  public static final String IMG_COLUMN_DATA = "data";
  public static final String IMG_COLUMN_DIDASCALIA = "didascalia";
  public static final String IMG_COLUMN_COPYRIGHT = "copyright";
  public static final String IMG_COLUMN_URL = "url";
  public static final String IMG_COLUMN_FILE = "file";

  public static final String PERCORSI_ID = "_id";
  public static final String PERCORSI_SITOID = "sito_id";
  public static final String PERCORSI_PERCORSOID = "percorso_id";

  public static final String DB_ID = "_id";
  public static final String DB_NUMBER = "number";
  /**
   * Shares the column name "data" with the point and image date columns; it is stored as TEXT but
   * compared as an integer by checkUpdate.
   */
  public static final String DB_DATE = "data";
  
  private static final String DATABASE_NAME = "archeospot.db";
  /**
   * onUpgrade is called only when this is raised above the version stored on the device.
   */
  private static final int DATABASE_VERSION = 1;

  // Database creation sql statement
  private static final String TABLE_POINTS_CREATE = "CREATE TABLE " + TABLE_POINTS + " ("
      + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
      + COLUMN_IDPOINT + " INTEGER, "
      + COLUMN_TITLE + " TEXT,"
      + COLUMN_TYPE + " TEXT, "
      + COLUMN_TAG + " TEXT, "
      + COLUMN_CAT + " TEXT, "
      + COLUMN_DATA + " TEXT, "
      + COLUMN_DATALINK + " TEXT, "
      + COLUMN_DESCRSHORT + " TEXT, "
      + COLUMN_DESCRLONG + " TEXT, "
      + COLUMN_LATITUDE + " TEXT,"
      + COLUMN_LONGITUDE + " TEXT"
      + ");";
  
  private static final String TABLE_IMG_CREATE = "CREATE TABLE " + TABLE_IMG + " ("
	      + IMG_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
	      + IMG_COLUMN_AID + " INTEGER, "
	      + IMG_COLUMN_NAME + " TEXT, "
	      + IMG_COLUMN_TYPE + " TEXT, "
	      + IMG_COLUMN_TAG + " TEXT, "
	      + IMG_COLUMN_DATAFOTO + " TEXT, "
	      + IMG_COLUMN_DATA + " TEXT, "
	      + IMG_COLUMN_DIDASCALIA + " TEXT, "
	      + IMG_COLUMN_COPYRIGHT + " TEXT, "
	      + IMG_COLUMN_URL + " TEXT, "
	      + IMG_COLUMN_FILE + " TEXT"
	      + ");"; 
  /**
   * Both id columns are INTEGER, while DataSource inserts site ids as split strings; SQLite
   * converts numeric text to integers under this column type.
   */
  private static final String TABLE_PERCORSI_CREATE = "CREATE TABLE " + TABLE_PERCORSI + " ("
	      + PERCORSI_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
	      + PERCORSI_SITOID + " INTEGER, "
	      + PERCORSI_PERCORSOID + " INTEGER"
	      + ");"; 

  private static final String TABLE_DB_CREATE = "CREATE TABLE " + TABLE_DB + " ("
	      + DB_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
	      + DB_NUMBER + " INTEGER, "
	      + DB_DATE + " TEXT"
	      + ");"; 
  
  public SqliteHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase database) {
	Log.v("function called");
    database.execSQL(TABLE_POINTS_CREATE);
    database.execSQL(TABLE_IMG_CREATE); 
    database.execSQL(TABLE_PERCORSI_CREATE);  
    database.execSQL(TABLE_DB_CREATE);  
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.w("Aggiorno il database dalla versione " + oldVersion + " alla versione " + newVersion);
  }

}
