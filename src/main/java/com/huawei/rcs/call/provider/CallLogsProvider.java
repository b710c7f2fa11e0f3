/*
 * Content provider over the calls table in calllog.db, reachable as authority/calls for the whole
 * table and authority/calls/<digits> for a single row. For a row URI, where() builds an "_id=?"
 * clause ANDed with any caller selection, and args() puts the row id in front of the caller's
 * arguments so the placeholders line up. For the table URI both pass the caller's values through
 * unchanged. query, delete and update all go through that path, while insert accepts only the
 * table URI. setAuth rebuilds the matcher, CallLogConsts.authority and CONTENT_URI together, so it
 * must run before any URI with a non-default authority is used.
 */
package com.huawei.rcs.call.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;

/**
 * Serves the SDK's own call-log table (CallLogConsts) from SQLite: content://authority/calls and
 * content://authority/calls/id. A sort order may end in " LIMIT n".
 */
public class CallLogsProvider extends ContentProvider {
    private static final String TABLE = "calls";
    private static final int CALLS = 1;
    private static final int CALL_ID = 2;
    /**
     * Built from the default authority until setAuth replaces it.
     */
    private static UriMatcher uriMatcher = matcher(CallLogConsts.authority);

    private SQLiteOpenHelper dbHelper;

    /** Takes the authority given in the manifest. */
    public static void setAuth(String auth) {
        LogApi.d("CallLogsProvider", "setAuth auth = " + auth);
        CallLogConsts.authority = auth;
        CallLogConsts.Calls.CONTENT_URI = Uri.parse("content://" + auth + "/" + TABLE);
        uriMatcher = matcher(auth);
    }

    private static UriMatcher matcher(String auth) {
        UriMatcher m = new UriMatcher(UriMatcher.NO_MATCH);
        m.addURI(auth, TABLE, CALLS);
        // "#" matches digits only, so calls/abc matches nothing and where() throws.
        m.addURI(auth, TABLE + "/#", CALL_ID);
        return m;
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, "calllog.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                    + " date INTEGER, duration INTEGER, type INTEGER, new INTEGER, name TEXT, numbertype INTEGER,"
                    + " numberlabel TEXT, sip_uri TEXT, pai_uri TEXT, pai_sip_uri TEXT, information TEXT)");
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

    /** The selection of the URI: for calls/id the row id is added as a parameter. */
    private static String[] where(Uri uri, String selection) {
        // Example: calls/12 with selection "type=3" gives ["_id=? AND (type=3)", "12"]. The
        // parentheses stop an OR inside the caller's selection from bypassing the id check.
        switch (uriMatcher.match(uri)) {
            case CALLS:
                // Null tells the callers to use the caller's selection and arguments unchanged.
                return null;
            case CALL_ID:
                return new String[] {"_id=?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"),
                    uri.getLastPathSegment()};
            default:
                throw new IllegalArgumentException("Unsupported URI " + uri);
        }
    }

    private static String[] args(String[] byId, String[] selectionArgs) {
        if (byId == null) {
            return selectionArgs;
        }
        // The id goes first because "_id=?" comes before the selection's own placeholders. For
        // example, byId[1]="12" with selectionArgs ["3"] gives ["12", "3"], and with null
        // selectionArgs gives ["12"].
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] all = new String[n + 1];
        all[0] = byId[1];
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, all, 1, n);
        }
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] byId = where(uri, selection);
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, projection, byId == null ? selection : byId[0],
                args(byId, selectionArgs), null, null, sortOrder);
        // Lets the notifyChange calls in the write methods reach this cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Never throws: any URI that is not a row URI gets the directory type.
        return uriMatcher.match(uri) == CALL_ID ? "vnd.android.cursor.item/calls" : "vnd.android.cursor.dir/calls";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A row URI such as calls/12 throws here, because only the table URI can take an insert.
        if (uriMatcher.match(uri) != CALLS) {
            throw new IllegalArgumentException("Unsupported URI " + uri);
        }
        long rowId = dbHelper.getWritableDatabase().insert(TABLE, null, values);
        // SQLiteDatabase.insert returns -1 on failure; in that case null is returned and nothing
        // is notified.
        if (rowId < 0) {
            return null;
        }
        Uri rowUri = ContentUris.withAppendedId(uri, rowId);
        // Notifies the new row's URI, for example calls/34, not the table URI.
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] byId = where(uri, selection);
        int count = dbHelper.getWritableDatabase().delete(TABLE, byId == null ? selection : byId[0],
                args(byId, selectionArgs));
        // Notifies even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] byId = where(uri, selection);
        int count = dbHelper.getWritableDatabase().update(TABLE, values, byId == null ? selection : byId[0],
                args(byId, selectionArgs));
        // Notifies even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
