/*
 * Serves an in-memory SQLite table of contact data rows through the ContentProvider calls, with a
 * UriMatcher on the contacts authority choosing the table, filter and sort for each URI. The
 * helper methods addContact, put, star and photo write rows straight into that table, and each
 * row's raw_contact_id is set equal to its contact_id. Contacts are not stored apart: the Contacts
 * URIs read CONTACTS_VIEW, which folds each contact's data rows into one row.
 */
package com.huawei.rcs.contact;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

/**
 * The platform address book for the tests (Robolectric's answers queries with null): one SQLite
 * table of data rows, one raw contact per contact, served under the Contacts, Data and Phone URIs.
 */
public class TestContactsProvider extends ContentProvider {
    /**
     * Match codes returned by MATCHER; query switches on them, and any other URI gets no cursor.
     */
    private static final int CONTACTS = 1, CONTACT = 2, CONTACT_PHOTO = 3, DATA = 4, DATA_ID = 5, PHONES = 6;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Derived table, one row per contact_id: MAX skips nulls, so a photo row without a
     * display_name does not blank the name, and starred or photo_id set on any row shows for the
     * contact. has_phone_number is 1 if any row has the Phone mimetype, else 0.
     */
    private static final String CONTACTS_VIEW = "(SELECT contact_id AS _id, MAX(display_name) AS display_name,"
            + " MAX(sort_key) AS sort_key, MAX(photo_id) AS photo_id, CAST(MAX(starred) AS INTEGER) AS starred,"
            + " MAX(mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number FROM data GROUP BY contact_id)";

    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/#", CONTACT);
        MATCHER.addURI(a, "contacts/#/photo", CONTACT_PHOTO);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "data/#", DATA_ID);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Passing null opens a database that lives only in memory, so each provider instance
        // starts empty.
        db = SQLiteDatabase.create(null);
        StringBuilder sql = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " raw_contact_id INTEGER, contact_id INTEGER, mimetype TEXT, display_name TEXT, sort_key TEXT,"
                + " photo_id INTEGER DEFAULT 0, starred INTEGER DEFAULT 0, version INTEGER DEFAULT 1");
        // Adds data1 to data14 as TEXT and data15 as BLOB, which holds the picture bytes written
        // by photo.
        for (int i = 1; i <= 15; i++) {
            sql.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
        }
        db.execSQL(sql.append(")").toString());
        return true;
    }

    /** A contact with a structured name and one mobile number; returns the phone row id. */
    public long addContact(long contactId, String name, String sortKey, String number) {
        // The name row carries the display name again in data1.
        put(contactId, name, sortKey, StructuredName.CONTENT_ITEM_TYPE, name);
        // data2 is the phone type; 2 is Phone.TYPE_MOBILE.
        return put(contactId, name, sortKey, Phone.CONTENT_ITEM_TYPE, number, "2");
    }

    /** One data row of the contact, with data1, data2, ... in order; returns its id. */
    public long put(long contactId, String name, String sortKey, String mimetype, String... data) {
        ContentValues values = new ContentValues();
        values.put("contact_id", contactId);
        values.put("raw_contact_id", contactId);
        values.put("display_name", name);
        values.put("sort_key", sortKey);
        values.put("mimetype", mimetype);
        for (int i = 0; i < data.length; i++) {
            values.put("data" + (i + 1), data[i]);
        }
        // SQLiteDatabase.insert gives the new autoincrement _id, or -1 if the insert fails.
        return db.insert("data", null, values);
    }

    /** Marks the contact as starred in the address book. */
    public void star(long contactId) {
        // Only rows present now are changed, but since the view takes MAX(starred), the contact
        // stays starred after later rows are added.
        db.execSQL("UPDATE data SET starred = 1 WHERE contact_id = ?", new Object[] {contactId});
    }

    /** Gives the contact a photo row; every row of the contact then names it as photo_id. */
    public long photo(long contactId, byte[] png) {
        ContentValues values = new ContentValues();
        values.put("contact_id", contactId);
        values.put("raw_contact_id", contactId);
        values.put("mimetype", Photo.CONTENT_ITEM_TYPE);
        values.put("data15", png);
        long id = db.insert("data", null, values);
        // The update also covers the photo row just inserted, so it names itself as photo_id.
        db.execSQL("UPDATE data SET photo_id = ? WHERE contact_id = ?", new Object[] {id, contactId});
        return id;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null sort order stays null; otherwise the " COLLATE LOCALIZED" clause is removed
        // before the database sees it.
        String order = sortOrder == null ? null : sortOrder.replace(" COLLATE LOCALIZED", "");
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.query(CONTACTS_VIEW, projection, selection, selectionArgs, null, null, order);
            case CONTACT:
                // The id comes from the URI's last segment, and the caller's selection and
                // arguments are ignored.
                return db.query(CONTACTS_VIEW, projection, "_id = " + uri.getLastPathSegment(), null, null, null, order);
            case CONTACT_PHOTO:
                return db.query("data", projection, "mimetype = ? AND contact_id = ?",
                        new String[] {Photo.CONTENT_ITEM_TYPE, uri.getPathSegments().get(1)}, null, null, null);
            case DATA:
                return db.query("data", projection, selection, selectionArgs, null, null, order);
            case DATA_ID:
                return db.query("data", projection, "_id = " + uri.getLastPathSegment(), null, null, null, null);
            case PHONES:
                // The caller's selection is wrapped in parentheses, so an OR inside it cannot
                // widen the mimetype filter.
                String where = "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'" + (selection == null ? "" : " AND (" + selection + ")");
                return db.query("data", projection, where, selectionArgs, null, null, order);
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A copy is written so the caller's values are left as given; contact_id is taken from
        // raw_contact_id, which matches how put links the two.
        ContentValues row = new ContentValues(values);
        row.put("contact_id", values.getAsLong("raw_contact_id"));
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("data", null, row)));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The selection is ignored; only the row whose _id is the URI's last segment is changed.
        return db.update("data", values, "_id = " + uri.getLastPathSegment(), null);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The last segment is read as a contact id, so every data row of that contact is removed.
        return db.delete("data", "contact_id = " + uri.getLastPathSegment(), null);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
