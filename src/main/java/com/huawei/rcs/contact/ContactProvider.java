/*
 * Provides read-only access to three tables through a content provider. query matches the URI
 * against the current authority, picks MyInfo, Capability or Presence, and runs the query on the
 * database of the static helper. insert, update and delete only log and return 0 or null.
 * setDbHelper must run before the first query, or the helper is still null and query fails.
 */
package com.huawei.rcs.contact;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.provider.PrivateHelper;

public class ContactProvider extends ContentProvider {
    private boolean initialized = false;
    private static UriMatcher uriMatcher;
    private static final int ME = 1;
    /**
     * The match codes are 1, 2 and 3 and map to the myinfo, capability and presence paths in that
     * order.
     */
    private static final int CAPABILITY = ME + 1;
    private static final int PRESENCE = CAPABILITY + 1;
    static {
        // Builds the matcher when the class loads, so query works even if no caller ever sets a
        // custom authority.
        setAuthority(ContactConsts.authority);
    }

    /**
     * Writes the authority into ContactConsts and replaces the whole matcher. URIs that carry the
     * previous authority then return NO_MATCH, and query throws IllegalArgumentException for them.
     */
    public static void setAuthority(String auth) {
        LogApi.d("ContactProvider", "setAuth auth = " + auth);
        ContactConsts.authority = auth;
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(ContactConsts.authority, "myinfo", ME);
        uriMatcher.addURI(ContactConsts.authority, "capability", CAPABILITY);
        uriMatcher.addURI(ContactConsts.authority, "presence", PRESENCE);
    }

    private static PrivateHelper dbHelper = null;

    public ContactProvider() {

    }

    public static void setDbHelper(PrivateHelper dbHelper) {
        ContactProvider.dbHelper = dbHelper;
    }

    @Override
    public int delete(Uri uri, String s, String[] as) {
        LogApi.i("ContactProvider", "not support delete uri = " + uri);
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentvalues) {
        LogApi.i("ContactProvider", "not support insert uri = " + uri);
        return null;
    }

    @Override
    public boolean onCreate() {
        // No database is opened here; the database is reached only in query, through the helper
        // supplied by setDbHelper.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] as, String s, String[] as1,
            String sortOrder) {
        // UriMatcher returns NO_MATCH (-1) for a wrong authority or path, which falls into the
        // default branch below.
        int type = uriMatcher.match(uri);
        LogApi.d("ContactProvider", "query uri = " + uri.toString());
        String queryTable = null;

        switch (type) {
        case ME:
            queryTable = "MyInfo";
            break;
        case CAPABILITY:
            queryTable = "Capability";
            break;
        case PRESENCE:
            queryTable = "Presence";
            break;
        default:
            throw new IllegalArgumentException("query unknown URI " + uri);
        }

        LogApi.d("ContactProvider", "query table = " + queryTable);
        // The shared helper is used for reads as well, and it throws a NullPointerException if
        // setDbHelper was never called.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The projection, selection, arguments and sort order pass straight through to SQLite with
        // no grouping. The caller closes the returned cursor.
        return db.query(queryTable, as, s, as1, null, null, sortOrder);

    }

    @Override
    public int update(Uri uri, ContentValues contentvalues, String s,
            String[] as) {
        LogApi.i("ContactProvider", "not support update uri = " + uri);
        return 0;
    }
}
