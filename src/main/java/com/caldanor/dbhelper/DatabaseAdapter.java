/*
 * Keeps two tables of friend records in a local SQLite database and wraps the inserts, updates,
 * deletes and queries on them. The first table keys rows by a unique uid column, and every update
 * and delete matches on that uid. The second table allows repeated uids and carries a date.
 * Callers must call open() before any data method, because each one uses the writable handle that
 * open() stores. Most queries return a cursor already moved to its first row.
 */
package com.caldanor.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseAdapter extends SQLiteOpenHelper{
	//Database fields
	private static final String DATABASE_NAME = "xcsfriendsDB.db";
	/**
	 * Set only by open(); until then it is null, and every data method dereferences it and throws
	 * NullPointerException.
	 */
	private SQLiteDatabase mydb;
	/**
	 * Raising this number makes onUpgrade run on existing installs, which drops both tables and
	 * every row in them.
	 */
	private static final int DATABASE_VERSION = 1;
	
	public static final String FRIENDS_TABLE="friends_info";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_FRIENDNAME = "friends_name";
	public static final String COLUMN_FRIENDS_UID = "friends_uid";
	public static final String COLUMN_FRIENDS_PICURL = "friends_pic_url";
	public static final String COLUMN_FRIENDS_TYPE = "friends_type";
	


public static final String COLUMN_TYPE_FRIENDNAME = "friends_type_name";
public static final String COLUMN_TYPE_FRIENDS_UID = "friends_type_uid";
public static final String COLUMN_TYPE_FRIENDS_PICURL = "friends_type_pic_url";
public static final String COLUMN_TYPE_FRIENDS_TYPE = "friends_type_type";
public static final String COLUMN_TYPE_FRIENDS_DATE = "friends_type_date";

public static final String FRIENDS_TYPE_TABLE="friends_type_info";


/**
 * The uid column is unique, so inserting a uid that is already stored fails; SQLiteDatabase.insert
 * reports this by returning -1 rather than throwing.
 */
public static final String CREATE_FRIENDS_TABLE = "CREATE TABLE " + FRIENDS_TABLE 

+"(" + COLUMN_ID +" INTEGER PRIMARY KEY AUTOINCREMENT," 
+ COLUMN_FRIENDNAME+" TEXT,"
+ COLUMN_FRIENDS_UID+" TEXT unique,"
+ COLUMN_FRIENDS_PICURL+" TEXT, "
+ COLUMN_FRIENDS_TYPE +" TEXT "+ " )";

/**
 * Unlike the first table, uid here has no unique constraint, so one uid may appear on many rows.
 */
public static final String CREATE_FRIENDS_TYPE_TABLE = "CREATE TABLE " + FRIENDS_TYPE_TABLE 

+"(" + COLUMN_ID +" INTEGER PRIMARY KEY AUTOINCREMENT," 
+ COLUMN_TYPE_FRIENDNAME+" TEXT,"
+ COLUMN_TYPE_FRIENDS_UID+" TEXT,"
+ COLUMN_TYPE_FRIENDS_PICURL+" TEXT, "
+ COLUMN_TYPE_FRIENDS_TYPE +" TEXT, "+ COLUMN_TYPE_FRIENDS_DATE +" TEXT "+ " )";


/**
 * Cursor column indexes follow this order: 0 _id, 1 name, 2 uid, 3 picture URL, 4 type, 5 date.
 */
public static final String[] FRIENDS_TYPE_ALL_KEYS = new String[] {COLUMN_ID, COLUMN_TYPE_FRIENDNAME, COLUMN_TYPE_FRIENDS_UID, 
	COLUMN_TYPE_FRIENDS_PICURL, COLUMN_TYPE_FRIENDS_TYPE, COLUMN_TYPE_FRIENDS_DATE} ;

/**
 * Cursor column indexes follow this order: 0 _id, 1 name, 2 uid, 3 picture URL, 4 type.
 */
public static final String[] FRIENDS_ALL_KEYS = new String[] {COLUMN_ID, COLUMN_FRIENDNAME, COLUMN_FRIENDS_UID, 
	COLUMN_FRIENDS_PICURL, COLUMN_FRIENDS_TYPE} ;


	private static final String[] ALL_TABLES = {FRIENDS_TABLE,FRIENDS_TYPE_TABLE };
	/** Constructor */
	public DatabaseAdapter(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_FRIENDS_TABLE);
		db.execSQL(CREATE_FRIENDS_TYPE_TABLE);
		}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change, up or down, drops both tables and recreates them empty, whatever the
		// old and new numbers are.
		for (String table : ALL_TABLES) {
		db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
		}


	// Open database
	public DatabaseAdapter open() {
		mydb = getWritableDatabase();
		return this;
		}

	public long insertRow(String frineds_name,String friends_uid,String friends_picurl, String type) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUMN_FRIENDNAME, frineds_name);
		initialValues.put(COLUMN_FRIENDS_UID, friends_uid);
		initialValues.put(COLUMN_FRIENDS_PICURL, friends_picurl);
		initialValues.put(COLUMN_FRIENDS_TYPE, type);
		// Returns the new row id, or -1 when the insert fails, for example on a duplicate uid.
		return mydb.insert(FRIENDS_TABLE, null, initialValues);
		}


	// Deletes a particular row
	public boolean deleteRow(String friendsId) {
		String where = COLUMN_FRIENDS_UID + "=?" ;
		// delete returns the count of removed rows, so a uid with no match gives false.
		return mydb.delete(FRIENDS_TABLE, where, new String[] {friendsId} ) != 0;
		}
	// Return all data in the database
	public Cursor getAllRows() {
		String where = null;
		String orderBy = COLUMN_FRIENDNAME +" ASC";
		Cursor c = mydb.query(true, FRIENDS_TABLE, FRIENDS_ALL_KEYS,
		where, null, null, null, orderBy, null);
		if (c != null) {
		// On an empty result moveToFirst returns false and the cursor stays before the first row,
		// so callers must check getCount before reading columns.
		c.moveToFirst();
		}
		return c;
		}


	// get Friends by type
	public Cursor getFriendsType(String type) {
		String where = COLUMN_FRIENDS_TYPE + "=?";
		String orderBy = COLUMN_FRIENDNAME +" ASC";
		Cursor c = mydb.query(true, FRIENDS_TABLE, FRIENDS_ALL_KEYS,
		where, new String[] {type}, null, null, orderBy, null);
		if (c != null) {
		c.moveToFirst();
		}
		return c;
		}

	// get the type of a friend by uid
		public Cursor getFriendsTypeByUid(String uid) {
			// Only the type column is returned.
			String where = COLUMN_FRIENDS_UID + "=?";
			String orderBy = COLUMN_FRIENDNAME +" ASC";
			// Because uid is unique in this table, the cursor holds at most one row.
			Cursor c = mydb.query(true, FRIENDS_TABLE, new String[] {COLUMN_FRIENDS_TYPE},
			where, new String[] {uid}, null, null, orderBy, null);
			if (c != null) {
			c.moveToFirst();
			}
			return c;
			}
		
		// get Friends by type on multiple
		public Cursor getFriendsTypeMultiple(String type1,String type2) {
			String where = COLUMN_FRIENDS_TYPE + "=?";
			String orderBy = COLUMN_FRIENDNAME +" ASC";
			Cursor c = mydb.query(true, FRIENDS_TABLE, FRIENDS_ALL_KEYS,
			where +" OR "+where, new String[] {type1,type2}, null, null, orderBy, null);
			if (c != null) {
			c.moveToFirst();
			}
			return c;
			}
		
		// get Friends by type on multiple
				public Cursor getFriendsTypeMultipleAll(String type1,String type2,String type3) {
					String where = COLUMN_FRIENDS_TYPE + "=?";
					String orderBy = COLUMN_FRIENDNAME +" ASC";
					Cursor c = mydb.query(true, FRIENDS_TABLE, FRIENDS_ALL_KEYS,
					where +" OR "+where+" OR "+where, new String[] {type1,type2,type3}, null, null, orderBy, null);
					if (c != null) {
					c.moveToFirst();
					}
					return c;
					}
	// Get a specific row (by friend name)
	public Cursor getRow(String name) {
	String where = COLUMN_FRIENDNAME + "=?";
	// Names have no unique constraint and no ordering is given, so when several rows share a name,
	// the first row is whichever one SQLite returns first.
	Cursor c = mydb.query(true, FRIENDS_TABLE, FRIENDS_ALL_KEYS,
	where, new String[] {name}, null, null, null, null);
	if (c != null) {
	c.moveToFirst();
	}
	return c;
	}


	// Change an existing row to be equal to new data
	public boolean updateRow(String frineds_name,String frineds_uid,String friends_picurl, String friends_type) {
		String where = COLUMN_FRIENDS_UID + "=?"  ;
		ContentValues newValues = new ContentValues();
		newValues.put(COLUMN_FRIENDNAME, frineds_name);
		newValues.put(COLUMN_FRIENDS_UID, frineds_uid);
		newValues.put(COLUMN_FRIENDS_PICURL, friends_picurl);
		newValues.put(COLUMN_FRIENDS_TYPE, friends_type);
		// The uid is both the match key and a written value, so a uid that is not stored updates
		// nothing and returns false; no row is inserted.
		return mydb.update(FRIENDS_TABLE, newValues, where,
		new String[] {frineds_uid} ) != 0;
		}
	
	// Change the type of an existing row
		public boolean updateRowtype(String friends_type ,String id) {
			String where = COLUMN_FRIENDS_UID + "=?"  ;
			ContentValues newValues = new ContentValues();
			newValues.put(COLUMN_FRIENDS_TYPE, friends_type);
			// Only the type column changes; the result is true when a row with that uid existed.
			return mydb.update(FRIENDS_TABLE, newValues, where,
			new String[] {id} ) != 0;
			}

// insert the type data
		public long insertRowtypenew(String frineds_name,String friends_uid,String friends_picurl, String type, String date) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(COLUMN_TYPE_FRIENDNAME, frineds_name);
			initialValues.put(COLUMN_TYPE_FRIENDS_UID, friends_uid);
			initialValues.put(COLUMN_TYPE_FRIENDS_PICURL, friends_picurl);
			initialValues.put(COLUMN_TYPE_FRIENDS_TYPE, type);
			initialValues.put(COLUMN_TYPE_FRIENDS_DATE, date);
			// Nothing stops duplicates in this table, so each call for the same uid adds another
			// row.
			return mydb.insert(FRIENDS_TYPE_TABLE, null, initialValues);
			}
		
// Deletes a particular row
		public boolean deleteRowtypenew(String colId) {
			String where = COLUMN_TYPE_FRIENDS_UID + "=?" ;
			// Removes every row carrying this uid, which may be several in this table.
			return mydb.delete(FRIENDS_TYPE_TABLE, where, new String[] {colId} ) != 0;
			}
// delete all rows of the type table
		public void deleteAlltypenew()
		{
			// Empties the table but keeps it. AUTOINCREMENT counters live in sqlite_sequence, so
			// new ids continue past the old maximum.
			mydb.execSQL("delete from "+ FRIENDS_TYPE_TABLE);
		}
//delete All Friends
		public void deleteAllfriends()
		{
			// Empties the friends table without a confirmation step; the type table is left
			// untouched.
			mydb.execSQL("delete from "+ FRIENDS_TABLE);
		}
		
		public Cursor getAllRowsTypenew() {
			String where = null;
			// Dates are stored as TEXT, so DESC orders them by string comparison; the newest come
			// first only if the stored format sorts lexically.
			String orderBy = COLUMN_TYPE_FRIENDS_DATE +" DESC";
			Cursor c = mydb.query(true, FRIENDS_TYPE_TABLE, FRIENDS_TYPE_ALL_KEYS,
			where, null, null, null, orderBy, null);
			if (c != null) {
			c.moveToFirst();
			}
			return c;
			}
		
		// get Friends by type
		public Cursor getFriendsTypenew(String type) {
			String where = COLUMN_TYPE_FRIENDS_TYPE + "=?";
			String orderBy = COLUMN_TYPE_FRIENDNAME +" ASC";
			// Rows are matched on the type column of the second table, sorted by name ascending.
			Cursor c = mydb.query(true, FRIENDS_TYPE_TABLE, FRIENDS_TYPE_ALL_KEYS,
			where, new String[] {type}, null, null, orderBy, null);
			if (c != null) {
			c.moveToFirst();
			}
			return c;
			}
		
		// Get a specific row (by friend name)
		public Cursor getRowTypenew(String name) {
		String where = COLUMN_TYPE_FRIENDNAME + "=?";
		// Names can repeat here, so the cursor may hold several rows for one name, in no
		// guaranteed order.
		Cursor c = mydb.query(true, FRIENDS_TYPE_TABLE, FRIENDS_TYPE_ALL_KEYS,
		where, new String[] {name}, null, null, null, null);
		if (c != null) {
		c.moveToFirst();
		}
		return c;
		}
		
		// Change an existing row to be equal to new data
		public boolean updateRowtypenew(String frineds_name,String frineds_uid,String friends_picurl, String friends_type, String date) {
			String where = COLUMN_TYPE_FRIENDS_UID + "=?"  ;
			ContentValues newValues = new ContentValues();
			newValues.put(COLUMN_TYPE_FRIENDNAME, frineds_name);
			newValues.put(COLUMN_TYPE_FRIENDS_UID, frineds_uid);
			newValues.put(COLUMN_TYPE_FRIENDS_PICURL, friends_picurl);
			newValues.put(COLUMN_TYPE_FRIENDS_TYPE, friends_type);
			newValues.put(COLUMN_TYPE_FRIENDS_DATE, date);
			// This table allows repeated uids, so every row with that uid is overwritten with the
			// same values; true means at least one row changed.
			return mydb.update(FRIENDS_TYPE_TABLE, newValues, where,
			new String[] {frineds_uid} ) != 0;
			}
		
}
