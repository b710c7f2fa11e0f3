/*
 * Defines the SQLite schema for public groups: a table of group properties keyed by group URI, and
 * a mapping table that links group URIs to contact URIs with owner and status flags. One shared
 * helper is created lazily through getInstance. withMappingTable must be set before the database
 * file is first created, because onCreate reads it only then to decide whether the mapping table
 * gets a display-name column. The schema version is fixed at 1, and onUpgrade discards all rows
 * and rebuilds both tables.
 */
package com.huawei.rcs.pubgroup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * database helper
 * 
 * 
 */
public final class PubGroupDbHelper extends SQLiteOpenHelper {

	private static PubGroupDbHelper instance = null;

	/**
	 * Read only inside onCreate, so changing it after the database file exists leaves the stored
	 * schema as it was until the tables are rebuilt.
	 */
	protected static Boolean withMappingTable = false;

	/**
	 * The context and file name are used only on the first call; later calls return the existing
	 * helper even with a different file name, until resetInstance clears it.
	 */
	protected static synchronized PubGroupDbHelper getInstance(final Context context, final String fileName) {

		if (instance == null) {
			instance = new PubGroupDbHelper(context, fileName);

		}
		return instance;

	}

	private PubGroupDbHelper(final Context context, final String fileName) {
		super(context, fileName, null, 1);
	}

	/**
	 * 
	 * reset the instance
	 */
	public static void resetInstance() {
		// Drops only the static reference without closing the previous helper, so the next
		// getInstance call builds a fresh one.
		instance = null;

	}

	// table name
	public static final String PUBGROUP_TABLE_NAME = "PubGroupTable";
	public static final String PUBGROUP_MAPPING_TABLE_NAME = "PubGroupMappingTable";

	// columns
	public static final String PUBGROUP_KEY_ROWID = "_id";

	public static final String PUBGROUP_KEY_GROUP_URI = "GroupUri";
	public static final String PUBGROUP_KEY_GROUP_URL = "GroupUrl";
	public static final String PUBGROUP_KEY_GROUP_NAME = "GroupName";
	public static final String PUBGROUP_KEY_GROUP_NUMBER = "GroupNumber";
	public static final String PUBGROUP_KEY_DESCRIPTION = "Description";
	public static final String PUBGROUP_KEY_BULLETIN = "Bulletin";
	public static final String PUBGROUP_KEY_ADMINISTRATOR = "Administrator";
	public static final String PUBGROUP_KEY_ESTABLISHDATE = "EstablishDate";
	public static final String PUBGROUP_KEY_PERMITTYPE = "PermitType";
	public static final String PUBGROUP_KEY_ETAG = "Etag";

	public static final String PUBGROUP_KEY_CONTACT_URI = "ContactUri";
	public static final String PUBGROUP_KEY_MYDISPLAYNAME = "MyDisplayName";
	public static final String PUBGROUP_KEY_ISOWNER = "IsOwner";
	public static final String PUBGROUP_KEY_STATUS = "Status";

	@Override
	public final void onCreate(final SQLiteDatabase db) {

		db.execSQL("CREATE TABLE " + PUBGROUP_TABLE_NAME + " (" 
				+ PUBGROUP_KEY_ROWID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ PUBGROUP_KEY_GROUP_URI + " TEXT, " 
				+ PUBGROUP_KEY_GROUP_URL + " TEXT, " 
				+ PUBGROUP_KEY_GROUP_NAME + " TEXT,  " 
				+ PUBGROUP_KEY_GROUP_NUMBER + " TEXT,  " 
				+ PUBGROUP_KEY_DESCRIPTION + " TEXT,  " 
				+ PUBGROUP_KEY_BULLETIN + " TEXT,  " 
				+ PUBGROUP_KEY_ADMINISTRATOR
				+ " TEXT,  " 
				+ PUBGROUP_KEY_ESTABLISHDATE + " TEXT,  "
				+ PUBGROUP_KEY_PERMITTYPE + " INTEGER,  " 
				+ PUBGROUP_KEY_ETAG + " TEXT); ");

		// Both branches create the same columns except MyDisplayName, which exists only when
		// withMappingTable is true.
		if (withMappingTable) {
			db.execSQL("CREATE TABLE " + PUBGROUP_MAPPING_TABLE_NAME + " (" 
					+ PUBGROUP_KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
					+ PUBGROUP_KEY_GROUP_URI + " TEXT, " 
					+ PUBGROUP_KEY_CONTACT_URI + " TEXT, " 
					+ PUBGROUP_KEY_ISOWNER + " INTEGER,  " 
					+ PUBGROUP_KEY_STATUS + " INTEGER, " 
					+ PUBGROUP_KEY_MYDISPLAYNAME
					+ " TEXT); ");
		}else{
			db.execSQL("CREATE TABLE " + PUBGROUP_MAPPING_TABLE_NAME + " (" 
					+ PUBGROUP_KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
					+ PUBGROUP_KEY_GROUP_URI + " TEXT, " 
					+ PUBGROUP_KEY_CONTACT_URI + " TEXT, " 
					+ PUBGROUP_KEY_ISOWNER + " INTEGER,  " 
					+ PUBGROUP_KEY_STATUS + " INTEGER); ");
			
		}
	}

	@Override
	public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

		// Any version change loses every stored group and mapping, since both tables are dropped
		// before onCreate rebuilds them.
		db.execSQL("DROP TABLE IF EXISTS " + PUBGROUP_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + PUBGROUP_MAPPING_TABLE_NAME);
		onCreate(db);
	}

}
