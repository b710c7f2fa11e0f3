/*
 * Gives static read and write access to the FavouriteContact table. init supplies the Context used
 * to notify observers, and setHelper supplies the database; both must be called first. insert and
 * delete change rows and then notify CONTENT_URI, while query only reads.
 */
package com.huawei.rcs.contact;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.huawei.rcs.provider.PrivateHelper;

public class FavoriteDbManager {
	private static PrivateHelper dbHelper = null;
	
	public static final String AUTHORITY = "com.huawei.rcs.favouritecontact";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/FavouriteContact");

	private static Context context;
	protected static void init(Context context){
		FavoriteDbManager.context = context;
	}
	protected static void setHelper(PrivateHelper helper) {
		dbHelper = helper;
	}

	protected static int delete(Uri uri, String selection, String[] selectionArgs){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The uri argument is ignored here. A null selection removes every row, and observers are
		// notified even when nothing was removed.
		int count = db.delete("FavouriteContact", selection, selectionArgs);
		notifyContentChanged();
        return count;
	}
	
	/**
	 * The delete before the insert keeps one row per ContactId. If SQLite rejects the insert,
	 * rowID is -1, so the returned URI ends in "/-1".
	 */
	protected static Uri insert(Uri uri, ContentValues values){ 
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// remove any existing entry for this contact before inserting
		db.delete("FavouriteContact", " ContactId = ?", new String[]{values.getAsString("ContactId")});
		// The "ContactId" column serves as the null-column hack, so an empty ContentValues still
		// produces a valid INSERT.
		long rowID = db.insert("FavouriteContact", "ContactId", values);
		notifyContentChanged();
		return Uri.withAppendedPath(uri, Long.toString(rowID));
	}

    protected static Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		return db.query("FavouriteContact", projection, selection, selectionArgs, null, null, sortOrder);
	}

	/**
	 *  notify change to observers
	 */
	private static void notifyContentChanged() {
		// Uses the Context stored by init; if init was never called it is null and the call fails.
		ContentResolver resolver = context.getContentResolver();
		resolver.notifyChange(FavoriteDbManager.CONTENT_URI, null);
	}	
}
