package com.huawei.rcs.contact;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.provider.PrivateHelper;

/**
 * The CABContact table of the user's private database: the copy of the address book (name,
 * contact and raw contact id, version, phones) that the CAB sync of NABApi compares against.
 */
public class CABContactProvider extends ContentProvider {
    /** The authority in use; ContactApi.init sets the one the manifest declares. */
    public static String AUTHORITY = "com.huawei.rcs.contact.cab";
    private static final String TABLE = "CABContact";
    private static PrivateHelper dbHelper;

    public static void setAuth(String auth) {
        LogApi.d("Contact_CABContactProvider", "setAuth auth = " + auth);
        AUTHORITY = auth;
    }

    public static Uri getContentUri() {
        return Uri.parse("content://" + AUTHORITY + "/" + TABLE);
    }

    static void setDbHelper(PrivateHelper helper) {
        dbHelper = helper;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Null while no user's database is open. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (dbHelper == null) {
            return null;
        }
        return dbHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (dbHelper == null) {
            return null;
        }
        return ContentUris.withAppendedId(uri, dbHelper.getWritableDatabase().insert(TABLE, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return dbHelper == null ? 0
                : dbHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return dbHelper == null ? 0
                : dbHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }
}
