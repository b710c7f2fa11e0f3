/*
 * Content provider over one SQLite table, rich_calllog, stored in rich_addressbook.db. query,
 * insert, delete and update first check the URI against the static uriMatcher, which accepts only
 * authority/rich_calllog. They then run on the table with the caller's selection and arguments as
 * given. A successful insert, and every delete or update, notifies observers of the URI. setAuth
 * replaces the matcher and RichCalllogData.CONTENT_URI together, so it must run before clients
 * build URIs from another authority.
 */
package com.huawei.rcs.call;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.huawei.rcs.log.LogApi;

/**
 * Serves the rich call-log table (RichCalllogData) from SQLite at content://authority/rich_calllog.
 */
public class RichAddressBookProvider extends ContentProvider {
    static final String DEFAULT_AUTHORITY = "com.huawei.rcs.richaddressbook";
    static final String TABLE = "rich_calllog";
    private static final int RICH_CALLLOG = 1;
    /**
     * Matches the default authority until setAuth replaces it.
     */
    private static UriMatcher uriMatcher = matcher(DEFAULT_AUTHORITY);

    private SQLiteOpenHelper dbHelper;

    /** Takes the authority given in the manifest. */
    public static void setAuth(String auth) {
        LogApi.d("RichAddressBookProvider", "setAuth auth = " + auth);
        RichCalllogData.CONTENT_URI = Uri.parse("content://" + auth + "/" + TABLE);
        // After this, URIs that use the previous authority fail check and throw.
        uriMatcher = matcher(auth);
    }

    private static UriMatcher matcher(String auth) {
        UriMatcher m = new UriMatcher(UriMatcher.NO_MATCH);
        m.addURI(auth, TABLE, RICH_CALLLOG);
        return m;
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            // Schema version 1; onUpgrade does nothing, so raising this number alters no table.
            super(context, "rich_addressbook.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, calls_id TEXT, type TEXT, contact_number TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DbHelper(getContext());
        return true;
    }

    private static void check(Uri uri) {
        // Any other path, including a row path such as rich_calllog/5, throws
        // IllegalArgumentException.
        if (uriMatcher.match(uri) != RICH_CALLLOG) {
            throw new IllegalArgumentException("Unsupported URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        check(uri);
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null,
                sortOrder);
        // Ties the cursor to the URI so the notifyChange calls in the write methods tell it to
        // refresh.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Gives the directory type for any URI without checking it.
        return "vnd.android.cursor.dir/" + TABLE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        check(uri);
        long rowId = dbHelper.getWritableDatabase().insert(TABLE, null, values);
        // SQLiteDatabase.insert returns -1 on failure; in that case null is returned and nothing
        // is notified.
        if (rowId < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        check(uri);
        int count = dbHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
        // Notifies even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        check(uri);
        int count = dbHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
