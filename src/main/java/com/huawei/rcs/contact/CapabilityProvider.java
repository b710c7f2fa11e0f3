package com.huawei.rcs.contact;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.provider.PrivateHelper;

/**
 * CapabilityApi's store: the MyInfo, Capability and Presence tables of the logged-in user's
 * private database (PrivateHelper). switchUser opens that database and hands it to the other
 * providers of the package. An insert replaces the row of the same number, and the single MyInfo
 * row.
 */
public class CapabilityProvider extends ContentProvider {
    private static final int MYINFO = 1;
    private static final int CAPABILITY = 2;
    private static final int PRESENCE = 3;

    /** The authority in use; ContactApi.init sets the one the manifest declares. */
    public static String AUTHORITY = "com.huawei.rcs.contact.capability";
    public static Uri CONTENT_MYINFO_URI;
    public static Uri CONTENT_CAPABILITY_URI;
    public static Uri CONTENT_PRESENCE_URI;
    public static Uri OWNINFO_URI;
    public static Uri CAP_URI;
    public static Uri PRES_URI;
    private static UriMatcher uriMatcher;
    private static PrivateHelper dbHelper;

    static {
        setAuthority(AUTHORITY);
    }

    /** Builds the URIs and the matcher for the authority. */
    public static synchronized void setAuthority(String auth) {
        LogApi.d("Contact_CapabilityProvider", "setAuthority auth = " + auth);
        AUTHORITY = auth;
        Uri base = Uri.parse("content://" + auth);
        CONTENT_MYINFO_URI = Uri.withAppendedPath(base, "myinfo");
        CONTENT_CAPABILITY_URI = Uri.withAppendedPath(base, "capability");
        CONTENT_PRESENCE_URI = Uri.withAppendedPath(base, "presence");
        OWNINFO_URI = CONTENT_MYINFO_URI;
        CAP_URI = CONTENT_CAPABILITY_URI;
        PRES_URI = CONTENT_PRESENCE_URI;
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(auth, "myinfo", MYINFO);
        matcher.addURI(auth, "capability", CAPABILITY);
        matcher.addURI(auth, "presence", PRESENCE);
        uriMatcher = matcher;
    }

    /**
     * Opens the private database of the user (the user part of the URI) and hands it to
     * ContactProvider, FavoriteDbManager and CABContactProvider as well.
     */
    public static synchronized void switchUser(Context context, String userPart) {
        LogApi.d("Contact_CapabilityProvider", "switchUser " + userPart);
        if (dbHelper != null) {
            dbHelper.close();
        }
        PrivateHelper.clearInstance();
        dbHelper = PrivateHelper.getInstance(context, userPart + "_contact.db");
        ContactProvider.setDbHelper(dbHelper);
        FavoriteDbManager.setHelper(dbHelper);
        CABContactProvider.setDbHelper(dbHelper);
    }

    private static String table(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case MYINFO:
                return "MyInfo";
            case CAPABILITY:
                return "Capability";
            case PRESENCE:
                return "Presence";
            default:
                throw new IllegalArgumentException("unknown URI " + uri);
        }
    }

    /** Deletes every row of the URI's table. */
    public static void clearTable(Uri uri) {
        if (dbHelper != null) {
            dbHelper.getWritableDatabase().delete(table(uri), null, null);
        }
    }

    /** Marks every RCS capability (RCS type other than 255) offline (active status 4). */
    public static void refreshOffline(Uri uri) {
        if (dbHelper != null) {
            ContentValues values = new ContentValues();
            values.put("iActiveStatus", Integer.valueOf(ContactApi.STAT_OFFLINE));
            dbHelper.getWritableDatabase().update(table(uri), values, "iRCSType <> ?",
                    new String[] {String.valueOf(ContactApi.USER_TYPE_NOT_RCS)});
        }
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
        String table = table(uri);
        if (dbHelper == null) {
            return null;
        }
        return dbHelper.getReadableDatabase().query(table, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (dbHelper == null) {
            return null;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if ("MyInfo".equals(table)) {
            db.delete(table, null, null);
        } else if (values.getAsString("only_number") != null) {
            db.delete(table, "only_number = ?", new String[] {values.getAsString("only_number")});
        }
        return ContentUris.withAppendedId(uri, db.insert(table, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        return dbHelper == null ? 0
                : dbHelper.getWritableDatabase().update(table, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        return dbHelper == null ? 0
                : dbHelper.getWritableDatabase().delete(table, selection, selectionArgs);
    }
}
