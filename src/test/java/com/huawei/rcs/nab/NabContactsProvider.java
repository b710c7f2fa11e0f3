/*
 * Keeps one in-memory SQLite address book for the tests, rebuilt whenever the provider is created.
 * Queries route by path: raw_contacts reads its table, and every other path reads a view joining
 * data rows to their raw contact. A last segment naming a kind adds a mimetype filter, and a
 * contacts/<id> path adds a contact id filter. Inserts go to raw_contacts or data, and a new raw
 * contact without a contact id gets its own id. Updates and deletes change nothing.
 */
package com.huawei.rcs.nab;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * A small address book for the NAB tests, over SQLite: raw contacts, their data rows, and a view
 * of the data with each raw contact's contact id, name and version. It serves RawContacts, Data
 * and the Phone, Email and StructuredPostal lists of Data, a contact's photo, and inserts.
 */
public class NabContactsProvider extends ContentProvider {
    /**
     * Maps a last path segment to the mimetype that query filters on.
     */
    private static final String[][] KINDS = {{"phones", "vnd.android.cursor.item/phone_v2"},
            {"emails", "vnd.android.cursor.item/email_v2"}, {"postals", "vnd.android.cursor.item/postal-address_v2"},
            {"photo", "vnd.android.cursor.item/photo"}};
    private static SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Closes the database of an earlier provider instance, so each onCreate starts from an
        // empty book.
        if (db != null) {
            db.close();
        }
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, version INTEGER"
                + " DEFAULT 1, display_name TEXT, account_type TEXT, account_name TEXT, aggregation_mode INTEGER)");
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER,"
                + " mimetype TEXT");
        // Adds the generic columns data1 to data15.
        for (int i = 1; i <= 15; i++) {
            data.append(", data").append(i);
        }
        db.execSQL(data.append(")").toString());
        // The photo columns are always NULL in the view.
        db.execSQL("CREATE VIEW v AS SELECT data.*, contact_id, display_name, version, NULL AS photo_id,"
                + " NULL AS photo_file_id, NULL AS photo_uri, NULL AS photo_thumb_uri"
                + " FROM data JOIN raw_contacts r ON raw_contact_id = r._id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        for (String[] kind : KINDS) {
            // For example, a path ending in "phones" adds mimetype =
            // vnd.android.cursor.item/phone_v2 to the selection.
            if (kind[0].equals(path.get(path.size() - 1))) {
                selection = DatabaseUtils.concatenateWhere(selection, "mimetype = ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {kind[1]});
            }
        }
        // contacts/<id>/... filters by the contact id in the second segment; contacts/3/photo
        // gives contact_id = 3 and the photo mimetype.
        if ("contacts".equals(path.get(0))) {
            selection = DatabaseUtils.concatenateWhere(selection, "contact_id = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {path.get(1)});
        }
        String table = "raw_contacts".equals(path.get(0)) ? "raw_contacts" : "v";
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** A raw contact without a contact id forms its own contact. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        boolean raw = "raw_contacts".equals(uri.getPathSegments().get(0));
        long id = db.insertOrThrow(raw ? "raw_contacts" : "data", null, values);
        // For example, the first raw contact inserted without contact_id gets row id 1 and
        // contact_id 1.
        if (raw && !values.containsKey("contact_id")) {
            ContentValues contact = new ContentValues();
            contact.put("contact_id", id);
            db.update("raw_contacts", contact, "_id = ?", new String[] {Long.toString(id)});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing is changed; the call reports 0 rows.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
