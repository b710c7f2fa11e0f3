/*
 * Serves the own SMS tables for the provider. setAuthority builds the URI matcher that every
 * public method routes through, and init or setDbHelper supplies the static database helper.
 * querySms, insertSms, updateSms and deleteSms use that helper without a null check, so both calls
 * must come first; until setAuthority runs, match answers NO_MATCH for every URI. Writes keep the
 * threads table in step: insertSms finds or makes a thread through getOrCreateThreadId and
 * refreshes it with updateThread, and deleteSms recounts every thread. Each write that changes
 * rows notifies the changed URI and MessageProvider.baseContentUri.
 */
package com.huawei.rcs.message.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;

/**
 * The own SMS store that MessageProvider serves when the platform SMS provider is not used:
 * "sms" (all, "sms/#" one), "sms_inbox", "sms_sent", "sms_draft", "sms_outbox" (the rows of
 * type 1, 2, 3, 4), "sms_conversations" (one row a thread), "sms_conversations/#" (the messages of
 * a thread), "sms_conversations/obsolete" (threads without messages) and
 * "sms_threadID?recipient=" (the thread of a peer, made when missing). Other URIs are not its own:
 * query, insert and getSmsType answer null, update and delete throw.
 */
public class SmsDelegate {
    private static final String TAG = "SmsDelegate";
    /**
     * Match codes returned by the URI matcher; typeOf maps the four box codes SMS_INBOX to
     * SMS_OUTBOX to the sms.type values 1 to 4.
     */
    private static final int SMS = 1;
    private static final int SMS_ID = 2;
    private static final int SMS_INBOX = 3;
    private static final int SMS_SENT = 4;
    private static final int SMS_DRAFT = 5;
    private static final int SMS_OUTBOX = 6;
    private static final int CONVERSATIONS = 7;
    private static final int CONVERSATIONS_ID = 8;
    private static final int CONVERSATIONS_OBSOLETE = 9;
    private static final int THREAD_ID = 10;

    /**
     * Set together with uriMatcher and used by insertSms to build the URI it returns; both are
     * static, so every instance shares them.
     */
    private static String authority;
    private static UriMatcher uriMatcher;
    /**
     * Static, so a helper passed to setDbHelper takes effect for every instance and for the static
     * getOrCreateThreadId.
     */
    private static SQLiteOpenHelper dbHelper;
    /**
     * Used only for change notifications; while it is null, reads and writes still run but nothing
     * is notified.
     */
    private Context context;

    public static synchronized void setAuthority(String auth) {
        authority = auth;
        // The matcher is built locally and assigned whole, so calling setAuthority again replaces
        // the routes for the new authority rather than adding to the old ones.
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(auth, "sms", SMS);
        matcher.addURI(auth, "sms/#", SMS_ID);
        matcher.addURI(auth, "sms_inbox", SMS_INBOX);
        matcher.addURI(auth, "sms_sent", SMS_SENT);
        matcher.addURI(auth, "sms_draft", SMS_DRAFT);
        matcher.addURI(auth, "sms_outbox", SMS_OUTBOX);
        matcher.addURI(auth, "sms_conversations", CONVERSATIONS);
        matcher.addURI(auth, "sms_conversations/obsolete", CONVERSATIONS_OBSOLETE);
        // "#" matches only digits, so the "obsolete" segment can never be taken for a thread id.
        matcher.addURI(auth, "sms_conversations/#", CONVERSATIONS_ID);
        // Matched without its query part; querySms reads the peer from the recipient query
        // parameter.
        matcher.addURI(auth, "sms_threadID", THREAD_ID);
        uriMatcher = matcher;
    }

    public static synchronized void setDbHelper(SQLiteOpenHelper helper) {
        dbHelper = helper;
    }

    /**
     * Sets the static helper shared by all instances and this instance's context, which is used
     * for notifications.
     */
    public void init(SQLiteOpenHelper helper, Context context) {
        setDbHelper(helper);
        this.context = context;
    }

    private static int match(Uri uri) {
        // The field is read once, so the null check and the match use the same matcher.
        UriMatcher matcher = uriMatcher;
        return null == matcher ? UriMatcher.NO_MATCH : matcher.match(uri);
    }

    /** The message type the typed URIs stand for; 0 for the others. */
    private static int typeOf(int match) {
        switch (match) {
            case SMS_INBOX:
                return 1;
            case SMS_SENT:
                return 2;
            case SMS_DRAFT:
                return 3;
            case SMS_OUTBOX:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * The caller's where is wrapped in parentheses so an OR inside it stays under the fixed
     * condition: and("_id = ?", "read = 0 OR seen = 0") gives "_id = ? AND (read = 0 OR seen =
     * 0)".
     */
    private static String and(String clause, String where) {
        return TextUtils.isEmpty(where) ? clause : clause + " AND (" + where + ")";
    }

    /**
     * first goes ahead of the caller's args because the fixed clause, with its "?", comes first in
     * the joined where. With args {"0"} and first "5" the result is {"5", "0"}; a null args gives
     * a one-element array.
     */
    private static String[] plus(String[] args, String first) {
        String[] all = new String[(null == args ? 0 : args.length) + 1];
        all[0] = first;
        if (null != args) {
            System.arraycopy(args, 0, all, 1, args.length);
        }
        return all;
    }

    /**
     * MIME type per route, or null for an unmatched URI, which includes every URI before
     * setAuthority.
     */
    public String getSmsType(Uri uri) {
        switch (match(uri)) {
            case SMS_ID:
                return "vnd.android.cursor.item/sms";
            case SMS:
            case SMS_INBOX:
            case SMS_SENT:
            case SMS_DRAFT:
            case SMS_OUTBOX:
            case CONVERSATIONS_ID:
                return "vnd.android.cursor.dir/sms";
            case CONVERSATIONS:
            case CONVERSATIONS_OBSOLETE:
                return "vnd.android.cursor.dir/sms-conversations";
            case THREAD_ID:
                return "vnd.android-dir/mms-sms";
            default:
                return null;
        }
    }

    public Cursor querySms(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Box, id and thread routes add their filter with appendWhere, so the caller's projection,
        // selection and sort still apply. The conversation, obsolete and thread-id routes run
        // their own SQL and ignore those arguments.
        int match = match(uri);
        if (UriMatcher.NO_MATCH == match) {
            return null;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("sms");
        Cursor cursor;
        switch (match) {
            case SMS_ID:
                // parseId reads the last path segment as the row id.
                qb.appendWhere("_id=" + ContentUris.parseId(uri));
                break;
            case SMS_INBOX:
            case SMS_SENT:
            case SMS_DRAFT:
            case SMS_OUTBOX:
                qb.appendWhere("type=" + typeOf(match));
                break;
            case CONVERSATIONS_ID:
                qb.appendWhere("thread_id=" + ContentUris.parseId(uri));
                break;
            case CONVERSATIONS:
                // One row per thread, taken from the sms table alone: the message count, the
                // newest date, and as snippet the body of the newest message, found by a
                // correlated subquery.
                cursor = db.rawQuery("SELECT thread_id, count(*) AS msg_count, max(date) AS date,"
                        + " (SELECT body FROM sms s2 WHERE s2.thread_id = sms.thread_id ORDER BY date DESC LIMIT 1)"
                        + " AS snippet FROM sms GROUP BY thread_id ORDER BY date DESC", null);
                return notifying(cursor, uri);
            case CONVERSATIONS_OBSOLETE:
                // Lists threads that no sms row points to.
                cursor = db.rawQuery("SELECT _id FROM threads WHERE _id NOT IN (SELECT thread_id FROM sms)", null);
                return notifying(cursor, uri);
            // Answers a one-column cursor with the thread id of the recipient, creating the
            // address and thread rows when missing. A query on this route can therefore write, and
            // its cursor gets no notification URI.
            case THREAD_ID:
                MatrixCursor ids = new MatrixCursor(new String[] {"_id"});
                ids.addRow(new Object[] {getOrCreateThreadId(uri.getQueryParameter("recipient"))});
                return ids;
            default:
                break;
        }
        // The builder ANDs its appended filter with the caller's selection.
        cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        return notifying(cursor, uri);
    }

    private Cursor notifying(Cursor cursor, Uri uri) {
        // Registers the URI so observers re-query after notifyChange; skipped when no context was
        // given.
        if (null != cursor && null != context) {
            cursor.setNotificationUri(context.getContentResolver(), uri);
        }
        return cursor;
    }

    /** The thread whose peer is recipient; a new thread (and address) when there is none. */
    private static synchronized long getOrCreateThreadId(String recipient) {
        // Runs under the class lock, so concurrent callers for the same new peer see each other's
        // rows rather than each creating a thread.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null recipient is looked up and stored as the empty address, so every call without a
        // recipient shares one thread.
        String address = null == recipient ? "" : recipient;
        long addressId = -1;
        Cursor c = db.query("canonical_addresses", new String[] {"_id"}, "address = ?", new String[] {address},
                null, null, null);
        try {
            if (c.moveToFirst()) {
                addressId = c.getLong(0);
            }
        } finally {
            c.close();
        }
        // -1 means no address row was found; insert then returns the id of the new row.
        if (addressId < 0) {
            ContentValues values = new ContentValues();
            values.put("address", address);
            addressId = db.insert("canonical_addresses", null, values);
        }
        // A thread is found by recipient_ids equal to the address id written as text, the same
        // form it is stored in below.
        c = db.query("threads", new String[] {"_id"}, "recipient_ids = ?", new String[] {String.valueOf(addressId)},
                null, null, null);
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        // No thread yet: a new one is dated now, and insert returns its id, or -1 if the insert
        // fails.
        ContentValues values = new ContentValues();
        values.put("recipient_ids", String.valueOf(addressId));
        values.put("date", System.currentTimeMillis());
        return db.insert("threads", null, values);
    }

    /** Brings the thread's date, count and snippet up to its messages. */
    private static void updateThread(SQLiteDatabase db, long threadId) {
        // Ids of 0 or below, including a -1 from a failed thread insert, are left alone.
        if (threadId <= 0) {
            return;
        }
        // Each "?" is the thread id. If the thread has no messages, max gives NULL and date keeps
        // its old value; read becomes 1 only when none of the thread's messages has read = 0.
        db.execSQL("UPDATE threads SET message_count = (SELECT count(*) FROM sms WHERE thread_id = ?),"
                + " date = coalesce((SELECT max(date) FROM sms WHERE thread_id = ?), date),"
                + " snippet = (SELECT body FROM sms WHERE thread_id = ? ORDER BY date DESC LIMIT 1),"
                + " read = (SELECT count(*) FROM sms WHERE thread_id = ? AND read = 0) = 0 WHERE _id = ?",
                new Object[] {threadId, threadId, threadId, threadId, threadId});
    }

    public Uri insertSms(Uri uri, ContentValues values) {
        int match = match(uri);
        // Only "sms" and the four box URIs take inserts; any other URI gets null.
        if (match != SMS && typeOf(match) == 0) {
            return null;
        }
        // Works on a copy so the caller's values stay unchanged; a null values gives an empty row.
        ContentValues row = null == values ? new ContentValues() : new ContentValues(values);
        // A box URI fixes the type and overrides any type the caller passed; through "sms_sent"
        // the row gets type 2.
        if (typeOf(match) != 0) {
            row.put("type", typeOf(match));
        }
        if (!row.containsKey("date")) {
            row.put("date", System.currentTimeMillis());
        }
        // A missing or non-positive thread_id is replaced by the address's thread, created when
        // new. getAsLong also gives null for a value it cannot read as a number.
        Long threadId = row.getAsLong("thread_id");
        if (null == threadId || threadId <= 0) {
            threadId = getOrCreateThreadId(row.getAsString("address"));
            row.put("thread_id", threadId);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = db.insert("sms", null, row);
        // insert answers -1 on failure.
        if (rowId < 0) {
            LogApi.e(TAG, "insertSms failed: " + uri);
            return null;
        }
        // Brings the thread's count, date, snippet and read up to date with the new row.
        updateThread(db, threadId);
        Uri result = ContentUris.withAppendedId(Uri.parse("content://" + authority + "/sms"), rowId);
        notifyChange(result);
        return result;
    }

    public int updateSms(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int match = match(uri);
        String clause;
        String[] args = whereArgs;
        // "sms" uses the caller's where as it is; id, box and thread routes AND their fixed filter
        // in front of it; any other URI throws.
        switch (match) {
            case SMS:
                clause = where;
                break;
            case SMS_ID:
                clause = and("_id = ?", where);
                args = plus(whereArgs, String.valueOf(ContentUris.parseId(uri)));
                break;
            case SMS_INBOX:
            case SMS_SENT:
            case SMS_DRAFT:
            case SMS_OUTBOX:
                clause = and("type = " + typeOf(match), where);
                break;
            case CONVERSATIONS_ID:
                clause = and("thread_id = ?", where);
                args = plus(whereArgs, String.valueOf(ContentUris.parseId(uri)));
                break;
            default:
                throw new UnsupportedOperationException("Cannot update URI " + uri);
        }
        int count = dbHelper.getWritableDatabase().update("sms", values, clause, args);
        // Notifies only when a row changed.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    public int deleteSms(Uri uri, String where, String[] whereArgs) {
        int match = match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        // The same routing as updateSms, plus the obsolete route; any other URI throws
        // IllegalArgumentException.
        switch (match) {
            case SMS:
                count = db.delete("sms", where, whereArgs);
                break;
            case SMS_ID:
                count = db.delete("sms", and("_id = ?", where),
                        plus(whereArgs, String.valueOf(ContentUris.parseId(uri))));
                break;
            case SMS_INBOX:
            case SMS_SENT:
            case SMS_DRAFT:
            case SMS_OUTBOX:
                count = db.delete("sms", and("type = " + typeOf(match), where), whereArgs);
                break;
            case CONVERSATIONS_ID:
                count = db.delete("sms", and("thread_id = ?", where),
                        plus(whereArgs, String.valueOf(ContentUris.parseId(uri))));
                break;
            case CONVERSATIONS_OBSOLETE:
                // Removes threads without messages. The IS NOT NULL keeps NULL thread ids out of
                // the NOT IN list, since in SQL a NULL in that list makes NOT IN match no row.
                count = db.delete("threads", "_id NOT IN (SELECT thread_id FROM sms WHERE thread_id IS NOT NULL)",
                        null);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (count > 0) {
            // After any deletion the message_count of every thread is recomputed, because a where
            // clause can span threads; date, snippet and read keep their old values.
            db.execSQL("UPDATE threads SET message_count = (SELECT count(*) FROM sms WHERE sms.thread_id = threads._id)");
            notifyChange(uri);
        }
        return count;
    }

    /**
     * Notifies both the changed URI and the provider's base URI, so observers of either re-query;
     * does nothing without a context.
     */
    private void notifyChange(Uri uri) {
        if (null != context) {
            context.getContentResolver().notifyChange(uri, null);
            context.getContentResolver().notifyChange(MessageProvider.baseContentUri, null);
        }
    }
}
