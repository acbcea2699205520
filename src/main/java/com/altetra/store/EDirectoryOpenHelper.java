/*
 * Defines the schema of the local SQLite database and builds it through SQLiteOpenHelper. onCreate
 * makes the country, state, city, two login and setting tables and inserts one default setting
 * row. onUpgrade drops all six tables and calls onCreate again, so an upgrade discards every
 * stored row, including logins and settings.
 */
package com.altetra.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.altetra.model.Setting;

public class EDirectoryOpenHelper extends SQLiteOpenHelper{
	
	public static final String COUNTRY_TABLE_NAME = "Country";
	public static final String STATE_TABLE_NAME = "State";
	public static final String CITY_TABLE_NAME = "City";
	
	public static final String LOGIN_TABLE_NAME = "LoginAccount";
	public static final String LOGIN_FACEBOOK_TABLE_NAME = "LoginFacebook";
	
	public static final String SETTING_TABLE_NAME = "Setting"; 
	
	private static final String SETTING_TABLE_DROP = "DROP TABLE Setting";
	
	/**
	 * pushDeals stores a boolean as 0 or 1; the table declares no key, and the default row uses id
	 * 1.
	 */
	private static final String SETTING_TABLE_CREATE = "CREATE TABLE "+ SETTING_TABLE_NAME +" ("
		+ " id INTEGER,"
		+ " nearBy VARCHAR(20),"
		+ " distance INTEGER,"
		+ " city_id INTEGER,"
		+ " zipCode VARCHAR(20), "
		+ " pushDeals INTEGER" //0->false 1->true
		+ ");";
	
	/**
	 * The default row has nearBy 'nearme', distance Setting.MIN_DISTANCE, no city, an empty zip
	 * code and push deals off.
	 */
	private static final String DEFAULT_SETTING = "INSERT INTO " + SETTING_TABLE_NAME + " (id, nearBy, distance, city_id, zipCode, pushDeals) VALUES (1,'nearme' , "+ String.valueOf(Setting.MIN_DISTANCE) +", null, '', 0);";
	
	private static final String LOGIN_TABLE_DROP = "DROP TABLE " + LOGIN_TABLE_NAME;
	
	private static final String LOGIN_TABLE_CREATE = "CREATE TABLE "+ LOGIN_TABLE_NAME +" (" +
		"id INTEGER PRIMARY KEY," +
		"userName TEXT," +
		"name TEXT," +
		"firstName TEXT," +
		"lastName TEXT," +
		"email TEXT," +
		"location TEXT," +
		"ip TEXT)";
	
	private static final String LOGIN_FACEBOOK_TABLE_DROP = "DROP TABLE " + LOGIN_FACEBOOK_TABLE_NAME;
	
	private static final String LOGIN_FACEBOOK_TABLE_CREATE = "CREATE TABLE "+ LOGIN_FACEBOOK_TABLE_NAME +" (" +
		"id INTEGER PRIMARY KEY," +
		"facebookId TEXT," +
		"userName TEXT," +
		"name TEXT," +
		"location TEXT," +
		"accessToken TEXT," +
		"expirationDate INTEGER)";
	
	
	private static final String CITY_TABLE_DROP = "DROP TABLE " + CITY_TABLE_NAME;
	/**
	 * City, state and country rows link through the state_id and country_id columns; no foreign
	 * key constraint is declared.
	 */
	private static final String CITY_TABLE_CREATE = "CREATE TABLE "+ CITY_TABLE_NAME +" ("
		+ " id INTEGER,"
		+ " name VARCHAR(50),"
		+ " state_id INTEGER"
		+ ");";
	
	private static final String STATE_TABLE_DROP = "DROP TABLE " + STATE_TABLE_NAME;
	private static final String STATE_TABLE_CREATE = "CREATE TABLE "+ STATE_TABLE_NAME +" (" 
		+ " id INTEGER,"
		+ " name VARCHAR(50),"
		+ " abbreviation VARCHAR(20),"
		+ " country_id INTEGER"
		+ ")";
	
	private static final String COUNTRY_TABLE_DROP = "DROP TABLE " + COUNTRY_TABLE_NAME;
	private static final String COUNTRY_TABLE_CREATE = "CREATE TABLE "+ COUNTRY_TABLE_NAME +" (" +
	"id INTEGER, " +
	"name VARCHAR(50))";
	
	
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases the next
	 * time they are opened.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "edirectory.db";

	public EDirectoryOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not yet exist; the default setting insert must
		// come after the Setting table is created.
		db.execSQL(COUNTRY_TABLE_CREATE);
		db.execSQL(STATE_TABLE_CREATE);
		db.execSQL(CITY_TABLE_CREATE);
		db.execSQL(LOGIN_TABLE_CREATE);
		db.execSQL(LOGIN_FACEBOOK_TABLE_CREATE);
		db.execSQL(SETTING_TABLE_CREATE);
		
		//Insert default setting
		db.execSQL(DEFAULT_SETTING);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The version arguments are ignored. Each DROP lacks IF EXISTS, so all six tables must
		// already exist or execSQL throws.
		db.execSQL(COUNTRY_TABLE_DROP);
		db.execSQL(STATE_TABLE_DROP);
		db.execSQL(CITY_TABLE_DROP);
		db.execSQL(LOGIN_TABLE_DROP);
		db.execSQL(LOGIN_FACEBOOK_TABLE_DROP);
		db.execSQL(SETTING_TABLE_DROP);
		
		onCreate(db);
	}
}
