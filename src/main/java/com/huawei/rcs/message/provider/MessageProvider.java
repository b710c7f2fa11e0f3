/*
 * Exposes the messaging SQLite database through Android's content provider interface, mapping each
 * request URI to a table through an integer code from a shared UriMatcher. When
 * SmsTable.getSystemSms() is false, getType, query, insert, update and delete first offer the
 * request to an SmsDelegate, and use their own switch only if the delegate returns null or throws
 * the exception it uses to decline. All instances share the static dbHelper, uriMatcher and
 * baseContentUri: setAuthority builds the matcher and base URI, and switchDatabase replaces the
 * helper and hands it to the other provider classes. Writes to the main tables that change at
 * least one row notify observers, while the *_temp tables are read and written without any
 * notification.
 */
package com.huawei.rcs.message.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.rcs.imb.ImbChatMemberTable;
import com.huawei.rcs.imb.ImbFavoriteMessageTable;
import com.huawei.rcs.imb.ImbFileTransferTable;
import com.huawei.rcs.imb.ImbGroupChatTable;
import com.huawei.rcs.imb.ImbGroupMessageTable;
import com.huawei.rcs.imb.ImbSingleChatTable;
import com.huawei.rcs.imb.ImbSmsExtTable;
import com.huawei.rcs.imb.ImbSmsTable;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.message.AccountPrefs;
import com.huawei.rcs.message.ChatMemberTable;
import com.huawei.rcs.message.FavoriteMessageTable;
import com.huawei.rcs.message.FileTransferTable;
import com.huawei.rcs.message.GroupChatTable;
import com.huawei.rcs.message.GroupConversation;
import com.huawei.rcs.message.GroupMessageTable;
import com.huawei.rcs.message.MessageExtTable;
import com.huawei.rcs.message.SingleChatTable;
import com.huawei.rcs.message.SmsTable;
import com.huawei.sci.FileUtils;

import java.io.File;

public class MessageProvider extends ContentProvider {
    /**
     * Default authority, assigned before the static block below runs because static initializers
     * execute in textual order; every URI pattern and baseContentUri is built from this value.
     */
    static String authority = "com.huawei.rcs.messaging";
    static {
        // Runs at class load, so the matcher and base URI exist before any instance or static
        // helper uses them.
        setAuthority(authority);
    }
    /**
     * Has no initializer on purpose. The static block above has already set it through
     * setAuthority, and an explicit "= null" here would run afterwards and wipe that value; the
     * same holds for uriMatcher.
     */
    public static Uri baseContentUri ;
    private static UriMatcher uriMatcher;
    private static final String TAG = "MessageProvider";

    /**
     * Rebuilds the matcher from scratch, so after a call only URIs under the new authority match.
     * Codes 1-5 map to msg_ext, 11-14 to rcs_groups, 15-17 to rcs_group_members, 18-19 to
     * rcs_group_message, 21-24 to file_share, 25-27 to single_chat_conversation, 28 to
     * Favorite_message, 29-38 to the *_temp tables and 39 to raw SQL. "#" matches only digits and
     * "*" matches any one segment, so "<authority>/msgext/message/42" gives code 3, while
     * "<authority>/msgext/message/abc" gives NO_MATCH.
     */
    public static void setAuthority(String authority){
        MessageProvider.authority = authority;
        baseContentUri = Uri.parse("content://" + MessageProvider.authority);
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(MessageProvider.authority, "msgext", 1);
        uriMatcher.addURI(MessageProvider.authority, "msgext/#", 2);
        uriMatcher.addURI(MessageProvider.authority, "msgext/message/#", 3);
        uriMatcher.addURI(MessageProvider.authority, "msgext/globalmessage/*", 4);
        uriMatcher.addURI(MessageProvider.authority, "msgext/thread/#", 5);
        uriMatcher.addURI(MessageProvider.authority, "chatgroup", 11);
        uriMatcher.addURI(MessageProvider.authority, "chatgroup/#", 12);
        uriMatcher.addURI(MessageProvider.authority, "chatgroup/scgroup/#", 13);
        uriMatcher.addURI(MessageProvider.authority, "chatgroup/thread/#", 14);
        uriMatcher.addURI(MessageProvider.authority, "chatmember", 15);
        uriMatcher.addURI(MessageProvider.authority, "chatmember/#", 16);
        uriMatcher.addURI(MessageProvider.authority, "chatmember/thread/#", 17);
        uriMatcher.addURI(MessageProvider.authority, "chatgroupmessage", 18);
        uriMatcher.addURI(MessageProvider.authority, "chatgroupmessage/thread/#", 19);
        uriMatcher.addURI(MessageProvider.authority, "filetransfer", 21);
        uriMatcher.addURI(MessageProvider.authority, "filetransfer/#", 22);
        uriMatcher.addURI(MessageProvider.authority, "filetransfer/message/#", 23);
        uriMatcher.addURI(MessageProvider.authority, "filetransfer/thread/#", 24);
        uriMatcher.addURI(MessageProvider.authority, "single_chat", 25);
        uriMatcher.addURI(MessageProvider.authority, "single_chat/#", 26);
        uriMatcher.addURI(MessageProvider.authority, "single_chat/thread/#", 27);
        uriMatcher.addURI(MessageProvider.authority, "Favorite_message", 28);
        uriMatcher.addURI(MessageProvider.authority, "sms_temp", 29);
        uriMatcher.addURI(MessageProvider.authority, "msgext_temp", 30);
        uriMatcher.addURI(MessageProvider.authority, "single_chat_temp", 31);
        // Codes are not in path order (36 and 37 sit among 31-35). The switches in getType, query,
        // insert, update and delete rely on these exact numbers, so a new pattern needs a code
        // that is not already taken and a case in each switch that should accept it.
        uriMatcher.addURI(MessageProvider.authority, "single_chat_temp/#", 36);
        uriMatcher.addURI(MessageProvider.authority, "chatgroupmessage_temp", 32);
        uriMatcher.addURI(MessageProvider.authority, "chatgroup_temp", 33);
        uriMatcher.addURI(MessageProvider.authority, "chatgroup_temp/#", 37);
        uriMatcher.addURI(MessageProvider.authority, "chatmember_temp", 34);
        uriMatcher.addURI(MessageProvider.authority, "filetransfer_temp", 35);
        uriMatcher.addURI(MessageProvider.authority, "Favorite_message_temp", 38);

        // Code 39 is handled only by query, where the selection is run as a complete SQL
        // statement. getType, update, insert and delete all throw for it.
        uriMatcher.addURI(MessageProvider.authority, "message_raw_query" , 39);

        // Init sms authority
        if(!SmsTable.getSystemSms()){
            initSmsAuthority(authority);
        }

        // Rebuilt on every authority change, so insert's result URI for codes 18 and 19 and group
        // conversation lookups follow the current authority. GroupConversation shares the same Uri
        // object.
        GroupMessageTable.CONTENT_URI = Uri.withAppendedPath(baseContentUri, "chatgroupmessage");
        GroupConversation.MESSAGE_CONTENT_URI = GroupMessageTable.CONTENT_URI;
    }

    /**
     * Passes the static field, which setAuthority has just set to the same value as the argument.
     */
    private static void initSmsAuthority(String authority)
    {
        SmsDelegate.setAuthority(MessageProvider.authority);
    }

    /**
     * This class helps open, create, and upgrade the database file.
     */
    private static SQLiteOpenHelper dbHelper;
    /**
     * Stays null when the system SMS store is in use. Every method that calls it checks the same
     * SmsTable.getSystemSms() flag first.
     */
    SmsDelegate smsDelegate;

    /**
     * The delegate is created here, but it cannot work until onCreate passes it the database
     * helper.
     */
    public MessageProvider() {
        LogApi.d(TAG, "MessageProvider()");
        if(!SmsTable.getSystemSms()){
            smsDelegate = new SmsDelegate();
        }
    }

    /**
     * call when provider create
     */
    public boolean onCreate() {
        // Overwrites the shared static helper with one for the default "hw_rcs.db" file;
        // switchDatabase later replaces it with a per-account file. This must run before
        // smsDelegate.init, which needs the helper.
        dbHelper = RcsProviderHelper.getInstance(getContext(), "hw_rcs.db");

        if(!SmsTable.getSystemSms()){
            smsDelegate.init(dbHelper, getContext());
        }
        // Returning true tells the framework the provider loaded; opening the database is left to
        // the first getReadableDatabase or getWritableDatabase call.
        return true;
    }

    /**
     * Switch database file
     * 
     * @param context
     *            Context for switch database tasks
     * @param name
     *            prefix of the database file name
     */
    public static synchronized void switchDatabase(Context context, String name) {
        // Closes the current helper before any file is renamed, so no open handle refers to the
        // old file during the move.
        if (dbHelper != null) {
            dbHelper.close();
        }
        String appPath = FileUtils.getAppPath(context);
        String accountStr = AccountPrefs.getAccount();
        String orgFile;
        String dstFile;
        orgFile = appPath + "/databases/" + "hw_rcs.db";
        // The per-account file name is the given prefix followed by "im.db". For example, name
        // "abc" gives "<appPath>/databases/abcim.db".
        dstFile = appPath + "/databases/" + name + "im.db";

        File tmp = new File(orgFile);
        // A null stored account marks the first switch since install. The legacy default file is
        // then renamed to the account file so its data carries over. If the account file already
        // exists or the rename fails for another reason, the method logs and returns early: the
        // account is not recorded and dbHelper is not replaced.
        if (null == accountStr && tmp.exists()) {
            if (!tmp.renameTo(new File(dstFile)))
            {
                LogApi.d(TAG, "database upgrade failed!");
                return;
            }
        }
        // resetInstance runs before getInstance with the new file name. The new helper is then
        // pushed to JoynMessageProvider, SmsDelegate and ProviderDelegate so that all of them read
        // and write the same file.
        RcsProviderHelper.resetInstance();
        dbHelper = RcsProviderHelper.getInstance(context, name + "im.db");
        JoynMessageProvider.setDbHelper(dbHelper);
        SmsDelegate.setDbHelper(dbHelper);
        ProviderDelegate.setDbHelper(dbHelper);

        // The account is stored last. Any later switch sees a non-null account and skips the
        // legacy rename.
        AccountPrefs.setAccount(name);
    }
    /**
     * Recover some special tables
     * @param cr ContentResolver
     */
    public static void setupDatabase(ContentResolver cr)
    {
        // dbHelper must already be set, by onCreate or switchDatabase, before this is called. The
        // restore runs against the currently selected database file.
        RcsProviderHelper.restoreFromTempTables(dbHelper.getReadableDatabase(), cr);
    }

    /**
     * The delegate is asked first and wins whenever it returns a type. The "dir" type is used for
     * collection URIs and the thread URIs of msgext, chatmember, chatgroupmessage and
     * filetransfer. The "item" type is used for id URIs, msgext message and global URIs, and the
     * chatgroup scgroup and thread URIs and single_chat thread URIs. Code 39 and unmatched URIs
     * throw IllegalArgumentException.
     */
    @Override
    public String getType(Uri uri) {
        if(!SmsTable.getSystemSms()){
            String type = smsDelegate.getSmsType(uri);
            if(type != null)
                return type;
        }

        switch (uriMatcher.match(uri)) {
        case 1:
        case 5:
        case 11:
        case 15:
        case 17:
        case 18:
        case 19:
        case 21:
        case 24:
        case 25:
        case 28: case 29: case 30: case 31: case 32: case 33: case 34: case 35: case 38:
            return "vnd.android.cursor.dir/com.huawei.rcs.messaging";
        case 2:
        case 3:
        case 4:
        case 12:
        case 13:
        case 14:
        case 16:
        case 22:
        case 23:
        case 26:
        case 27:
        case 36: case 37:
            return "vnd.android.cursor.item/com.huawei.rcs.messaging";
        default:
            throw new IllegalArgumentException("Unsupported URI " + uri);
        }
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if(!SmsTable.getSystemSms()){
            // A non-null cursor means the delegate recognised the URI as an SMS URI. Null falls
            // through to the RCS tables below.
            Cursor cursor = smsDelegate.querySms(uri, projection, selection, selectionArgs, sortOrder);
            if(cursor != null)
                return cursor;
        }

        // Using SQLiteQueryBuilder instead of query() method
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Each case names a table and, for item or thread URIs, adds a restriction built from the
        // path. The builder ANDs that restriction with the caller's selection when querying.
        int match = uriMatcher.match(uri);
        
        switch (match) {
        case 1:
            queryBuilder.setTables("msg_ext");
            break;
        case 2:
            queryBuilder.setTables("msg_ext");
            queryBuilder.appendWhere("_id=");
            // For "table/#" patterns the id is path segment 1. For "table/sub/#" patterns it is
            // segment 2. For example, "msgext/thread/7" splits into [msgext, thread, 7], so the
            // restriction becomes "thread_id=7". The matcher's "#" guarantees the segment is
            // digits.
            queryBuilder.appendWhere(uri.getPathSegments().get(1));
            break;
        case 3:
            queryBuilder.setTables("msg_ext");
            queryBuilder.appendWhere("msg_id=");
            queryBuilder.appendWhere(uri.getPathSegments().get(2));
            break;
        case 4:
            queryBuilder.setTables("msg_ext");
            queryBuilder.appendWhere("global_id=");
            // The global id comes from a "*" segment and can be any text, so it is appended as a
            // quoted SQL string literal rather than as a bare value.
            queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(2));
            break;
        case 5:
            queryBuilder.setTables("msg_ext");
            queryBuilder.appendWhere("thread_id=");
            queryBuilder.appendWhere(uri.getPathSegments().get(2));
            break;
        case 11:
        	queryBuilder.setTables("rcs_groups");
            break;
        case 12:
        	queryBuilder.setTables("rcs_groups");
            queryBuilder.appendWhere("_id=");
            queryBuilder.appendWhere(uri.getPathSegments().get(1));
            break;
        case 13:
        	queryBuilder.setTables("rcs_groups");
            queryBuilder.appendWhere("sc_group_id=");
            queryBuilder.appendWhere(uri.getPathSegments().get(2));
            break;
        case 14:
        	queryBuilder.setTables("rcs_groups");
            queryBuilder.appendWhere("thread_id=");
            queryBuilder.appendWhere(uri.getPathSegments().get(2));
            break;
        case 15:
        	queryBuilder.setTables("rcs_group_members");
            break;
        case 16:
        	queryBuilder.setTables("rcs_group_members");
            queryBuilder.appendWhere("_id=");
            queryBuilder.appendWhere(uri.getPathSegments().get(1));
            break;
        case 17:
        	queryBuilder.setTables("rcs_group_members");
            queryBuilder.appendWhere("thread_id=");
            queryBuilder.appendWhere(uri.getPathSegments().get(2));
            break;
        case 18:
        	queryBuilder.setTables("rcs_group_message");
            break;
        case 19:
            queryBuilder.setTables("rcs_group_message");
            queryBuilder.appendWhere("thread_id=");
            queryBuilder.appendWhere(uri.getPathSegments().get(2));
            break;
        case 21:
        	queryBuilder.setTables("file_share");
            break;
        case 22:
        	queryBuilder.setTables("file_share");
            queryBuilder.appendWhere("_id=");
            queryBuilder.appendWhere(uri.getPathSegments().get(1));
            break;
        case 23:
        	queryBuilder.setTables("file_share");
            queryBuilder.appendWhere("msg_id=");
            queryBuilder.appendWhere(uri.getPathSegments().get(2));
            break;
        case 24:
        	queryBuilder.setTables("file_share");
            queryBuilder.appendWhere("thread_id=");
            queryBuilder.appendWhere(uri.getPathSegments().get(2));
            break;
        case 25:
        	queryBuilder.setTables("single_chat_conversation");
            break;
        case 26:
        	queryBuilder.setTables("single_chat_conversation");
            queryBuilder.appendWhere("_id=");
            queryBuilder.appendWhere(uri.getPathSegments().get(1));
            break;
        case 27:
        	queryBuilder.setTables("single_chat_conversation");
            queryBuilder.appendWhere("thread_id=");
            queryBuilder.appendWhere(uri.getPathSegments().get(2));
            break;
        case 28:
        	queryBuilder.setTables("Favorite_message");
            break;
        case 29:
            queryBuilder.setTables("sms_temp");
            break;
        case 30:
            queryBuilder.setTables("msg_ext_temp");
            break;
        case 31:
            queryBuilder.setTables("single_chat_conversation_temp");
            break;
        case 32:
            queryBuilder.setTables("rcs_group_message_temp");
            break;
        case 33:
            queryBuilder.setTables("rcs_groups_temp");
            break;
        case 34:
            queryBuilder.setTables("rcs_group_members_temp");
            break;
        case 35:
            queryBuilder.setTables("file_share_temp");
            break;
        case 38:
            queryBuilder.setTables("Favorite_message_temp");
            break;
        case 39:
            // The selection is treated as a whole SQL statement; projection and sortOrder are
            // ignored. The returned cursor gets no notification URI, so it is not refreshed by
            // notifyChange.
            return rawQuery2( selection, selectionArgs);
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        Cursor c = queryBuilder.query(dbHelper.getReadableDatabase(), projection, selection,
                selectionArgs, null, null, sortOrder);
        // A null cursor is returned as is, without the notification setup below.
        if(null == c)
        {
            return null;
        }
        // Registers the request URI so that notifyChange on this URI, or on the base URI it lies
        // under, tells the cursor's observers to reload.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Returns null for a null or empty statement instead of running it. Otherwise the statement is
     * logged and run with the given bind arguments on the readable database.
     */
    private Cursor rawQuery2(String sql, String[] args)
    {
        if(TextUtils.isEmpty(sql))
        {
            return null;
        }
        LogApi.i(TAG, "rawQuery sql : " + sql);
        return dbHelper.getReadableDatabase().rawQuery(sql, args);
    }
    
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        if(!SmsTable.getSystemSms()){
            try{
                // The delegate declines non-SMS URIs by throwing UnsupportedOperationException,
                // which is caught so the RCS tables are tried next. Any other exception from the
                // delegate propagates, and a normal return (including 0) ends the call here.
                return smsDelegate.updateSms(uri, values, where, whereArgs);
            }
            catch(UnsupportedOperationException e){
                LogApi.d(TAG, "msg_update sms not match ,go on msg ,uri:" + uri + ", error:" + e.getMessage());
            }
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String clause = null;
        int count = 0;
        // Item and thread codes build an equality clause from the path and join it with the
        // caller's where through and(). whereArgs then bind only the placeholders in the caller's
        // part, because the path value is written into the clause as a literal.
        int match = uriMatcher.match(uri);

        LogApi.i(TAG, "update uri = " + uri);
        switch (match) {
        case 1:
            count = db.update("msg_ext", values, where, whereArgs);
            break;
        case 2:
            clause = "_id=" + uri.getPathSegments().get(1);
            count = db.update("msg_ext", values, and(clause, where), whereArgs);
            break;
        case 3:
            clause = "msg_id=" + uri.getPathSegments().get(2);
            count = db.update("msg_ext", values, and(clause, where), whereArgs);
            break;
        case 4:
            // Same quoting as in query, because the global id segment can be any text.
            clause = "global_id=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
            count = db.update("msg_ext", values, and(clause, where), whereArgs);
            break;
        case 5:
            clause = "thread_id=" + uri.getPathSegments().get(2);
            count = db.update("msg_ext", values, and(clause, where), whereArgs);
            break;
        case 11:
            count = db.update("rcs_groups", values, where, whereArgs);
            break;
        case 12:
            clause = "_id=" + uri.getPathSegments().get(1);
            count = db.update("rcs_groups", values, and(clause, where), whereArgs);
            break;
        case 13:
            clause = "sc_group_id=" + uri.getPathSegments().get(2);
            count = db.update("rcs_groups", values, and(clause, where), whereArgs);
            break;
        case 14:
            clause = "thread_id=" + uri.getPathSegments().get(2);
            count = db.update("rcs_groups", values, and(clause, where), whereArgs);
            break;
        case 15:
            count = db.update("rcs_group_members", values, where, whereArgs);
            break;
        case 16:
            clause = "_id=" + uri.getPathSegments().get(1);
            count = db.update("rcs_group_members", values, and(clause, where), whereArgs);
            break;
        case 17:
            clause = "thread_id=" + uri.getPathSegments().get(2);
            count = db.update("rcs_group_members", values, and(clause, where), whereArgs);
            break;
        case 18:
            count = db.update("rcs_group_message", values, where, whereArgs);
            break;
        case 19:
            clause = "thread_id=" + uri.getPathSegments().get(2);
            count = db.update("rcs_group_message", values, and(clause, where), whereArgs);
            break;
        case 21:
            count = db.update("file_share", values, where, whereArgs);
            break;
        case 22:
            clause = "_id=" + uri.getPathSegments().get(1);
            count = db.update("file_share", values, and(clause, where), whereArgs);
            break;
        case 23:
            clause = "msg_id=" + uri.getPathSegments().get(2);
            count = db.update("file_share", values, and(clause, where), whereArgs);
            break;
        case 24:
            clause = "thread_id=" + uri.getPathSegments().get(2);
            count = db.update("file_share", values, and(clause, where), whereArgs);
            break;
        case 25:
            count = db.update("single_chat_conversation", values, where, whereArgs);
            break;
        case 26:
            clause = "_id=" + uri.getPathSegments().get(1);
            count = db.update("single_chat_conversation", values, and(clause, where), whereArgs);
            break;
        case 27:
            clause = "thread_id=" + uri.getPathSegments().get(2);
            count = db.update("single_chat_conversation", values, and(clause, where), whereArgs);
            break;
        case 28:
            count = db.update("Favorite_message", values, where, whereArgs);
            break;
        case 29:
            // The temp-table cases return directly, so they skip the change notification below
            // even when rows change.
            return db.update("sms_temp", values, where, whereArgs);
        case 30:
            return db.update("msg_ext_temp", values, where, whereArgs);
        case 31:
            return db.update("single_chat_conversation_temp", values, where, whereArgs);
        case 32:
            return db.update("rcs_group_message_temp", values, where, whereArgs);
        case 33:
            return db.update("rcs_groups_temp", values, where, whereArgs);
        case 34:
            return db.update("rcs_group_members_temp", values, where, whereArgs);
        case 35:
            return db.update("file_share_temp", values, where, whereArgs);
        // Codes 36 and 37 are writable only here. query, insert and delete do not list them and
        // throw for them.
        case 36:
            clause = "_id=" + uri.getPathSegments().get(1);
            return db.update("single_chat_conversation_temp", values, and(clause, where), whereArgs);
        case 37:
            clause = "_id=" + uri.getPathSegments().get(1);
            return db.update("rcs_groups_temp", values, and(clause, where), whereArgs);
        case 38:
            return db.update("Favorite_message_temp", values, where, whereArgs);
        default:
            throw new UnsupportedOperationException("Cannot update URI " + uri);
        }
        // Observers are told only when at least one row changed, which avoids refresh churn on
        // no-op updates.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    public Uri insert(Uri uri, ContentValues values) {
        if(!SmsTable.getSystemSms()){
            // A non-null URI means the delegate took the insert; null falls through to the RCS
            // tables.
            Uri ret = smsDelegate.insertSms(uri, values);
            if(ret != null)
                return ret;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri result = null;
        long rowId = 0;
        int match = uriMatcher.match(uri);

        LogApi.i(TAG, "insert uri = " + uri);
        // Every code of a table group inserts into that table. Any id or thread in the request URI
        // is ignored, so the ContentValues must carry all key columns. The result URI is built
        // from the table's content URI constant, not from the request URI.
        switch (match) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            rowId = db.insert("msg_ext", null, values);
            result = ContentUris.withAppendedId(MessageExtTable.msgExtUri, rowId);
            break;
        case 11:
        case 12:
        case 13:
        case 14:
            rowId = db.insert("rcs_groups", null, values);
            result = ContentUris.withAppendedId(GroupChatTable.CONTENT_URI, rowId);
            break;
        case 15:
        case 16:
        case 17:
            rowId = db.insert("rcs_group_members", null, values);
            result = ContentUris.withAppendedId(ChatMemberTable.CONTENT_URI, rowId);
            break;
        case 18:
        case 19:
            rowId = db.insert("rcs_group_message", null, values);
            result = ContentUris.withAppendedId(GroupMessageTable.CONTENT_URI, rowId);
            break;
        case 21:
        case 22:
        case 23:
        case 24:
            rowId = db.insert("file_share", null, values);
            result = ContentUris.withAppendedId(FileTransferTable.CONTENT_URI, rowId);
            break;
        case 25:
        case 26:
        case 27:
            rowId = db.insert("single_chat_conversation", null, values);
            result = ContentUris.withAppendedId(SingleChatTable.singleChatUri, rowId);
            break;
        case 28:
            rowId = db.insert("Favorite_message", null, values);
            result = ContentUris.withAppendedId(FavoriteMessageTable.contentUri, rowId);
            break;
        // The temp-table cases return at once, bypassing the rowId check and the notification
        // below.
        case 29:
            rowId = db.insert("sms_temp", null, values);
            return ContentUris.withAppendedId(ImbSmsTable.CONTENT_URI, rowId);
        case 30:
            rowId = db.insert("msg_ext_temp", null, values);
            return ContentUris.withAppendedId(ImbSmsExtTable.CONTENT_URI, rowId);
        case 31:
            rowId = db.insert("single_chat_conversation_temp", null, values);
            return ContentUris.withAppendedId(ImbSingleChatTable.CONTENT_URI, rowId);
        case 32:
            rowId = db.insert("rcs_group_message_temp", null, values);
            return ContentUris.withAppendedId(ImbGroupMessageTable.CONTENT_URI, rowId);
        case 33:
            rowId = db.insert("rcs_groups_temp", null, values);
            return ContentUris.withAppendedId(ImbGroupChatTable.CONTENT_URI, rowId);
        case 34:
            rowId = db.insert("rcs_group_members_temp", null, values);
            return ContentUris.withAppendedId(ImbChatMemberTable.CONTENT_URI, rowId);
        case 35:
            rowId = db.insert("file_share_temp", null, values);
            return ContentUris.withAppendedId(ImbFileTransferTable.CONTENT_URI, rowId);
        case 38:
            rowId = db.insert("Favorite_message_temp", null, values);
            return ContentUris.withAppendedId(ImbFavoriteMessageTable.CONTENT_URI, rowId);
        default:
            throw new SQLException("Failed to insert row into " + uri);
        }

        // SQLiteDatabase.insert returns -1 on failure, so the caller gets null and no observers
        // are notified.
        if (rowId < 0) {
            return null;
        }
        // The notification uses the new row's URI, which observers of the table URI receive as a
        // descendant change.
        notifyChange(result);
        return result;
    }

    public int delete(Uri uri, String where, String[] whereArgs) {
        if(!SmsTable.getSystemSms()){
            try{
                // Unlike update, the delegate declines a delete by throwing
                // IllegalArgumentException. Only that exception is caught and logged, and the
                // request then goes to the RCS tables.
                return smsDelegate.deleteSms(uri, where, whereArgs);
            }
            catch( IllegalArgumentException e){
                LogApi.d(TAG, "delete sms not match ,go on msg ,uri:" + uri + ", error:" + e.getMessage());
            }
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String clause = null;
        int count = 0;
        int match = uriMatcher.match(uri);

        LogApi.i(TAG, "delete uri = " + uri);
        switch (match) {
        case 1:
            count = db.delete("msg_ext", where, whereArgs);
            break;
        case 2:
            // Builds the same combined clause that and() produces: the path clause alone, or the
            // path clause AND the caller's where in parentheses.
            clause = "_id=" + uri.getPathSegments().get(1);
            if (!TextUtils.isEmpty(where)) {
                clause += " AND (" + where + ')';
            }
            count = db.delete("msg_ext", clause, whereArgs);
            break;
        case 3:
            clause = "msg_id=" + uri.getPathSegments().get(2);
            if (!TextUtils.isEmpty(where)) {
                clause += " AND (" + where + ')';
            }
            count = db.delete("msg_ext", clause, whereArgs);
            break;
        case 4:
            clause = "global_id=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
            if (!TextUtils.isEmpty(where)) {
                clause += " AND (" + where + ')';
            }
            count = db.delete("msg_ext", clause, whereArgs);
            break;
        case 5:
            clause = "thread_id=" + uri.getPathSegments().get(2);
            if (!TextUtils.isEmpty(where)) {
                clause += " AND (" + where + ')';
            }
            count = db.delete("msg_ext", clause, whereArgs);
            break;
        case 11:
            count = db.delete("rcs_groups", where, whereArgs);
            break;
        case 12:
            clause = "_id=" + uri.getPathSegments().get(1);
            if (!TextUtils.isEmpty(where)) {
                clause += " AND (" + where + ')';
            }
            count = db.delete("rcs_groups", clause, whereArgs);
            break;
        case 13:
            clause = "sc_group_id=" + uri.getPathSegments().get(2);
            if (!TextUtils.isEmpty(where)) {
                clause += " AND (" + where + ')';
            }
            count = db.delete("rcs_groups", clause, whereArgs);
            break;
        case 14:
            clause = "thread_id=" + uri.getPathSegments().get(2);
            if (!TextUtils.isEmpty(where)) {
                clause += " AND (" + where + ')';
            }
            count = db.delete("rcs_groups", clause, whereArgs);
            break;
        case 15:
            count = db.delete("rcs_group_members", where, whereArgs);
            break;
        case 16:
            clause = "_id=" + uri.getPathSegments().get(1);
            if (!TextUtils.isEmpty(where)) {
                clause += " AND (" + where + ')';
            }
            count = db.delete("rcs_group_members", clause, whereArgs);
            break;
        case 17:
            clause = "thread_id=" + uri.getPathSegments().get(2);
            if (!TextUtils.isEmpty(where)) {
                clause += " AND (" + where + ')';
            }
            count = db.delete("rcs_group_members", clause, whereArgs);
            break;
        case 18:
            count = db.delete("rcs_group_message", where, whereArgs);
            break;
        case 19:
            clause = "thread_id=" + uri.getPathSegments().get(2);
            if (!TextUtils.isEmpty(where)) {
                clause += " AND (" + where + ')';
            }
            count = db.delete("rcs_group_message", clause, whereArgs);
            break;
        case 21:
            count = db.delete("file_share", where, whereArgs);
            break;
        case 22:
            clause = "_id=" + uri.getPathSegments().get(1);
            if (!TextUtils.isEmpty(where)) {
                clause += " AND (" + where + ')';
            }
            count = db.delete("file_share", clause, whereArgs);
            break;
        case 23:
            clause = "msg_id=" + uri.getPathSegments().get(2);
            if (!TextUtils.isEmpty(where)) {
                clause += " AND (" + where + ')';
            }
            count = db.delete("file_share", clause, whereArgs);
            break;
        case 24:
            clause = "thread_id=" + uri.getPathSegments().get(2);
            if (!TextUtils.isEmpty(where)) {
                clause += " AND (" + where + ')';
            }
            count = db.delete("file_share", clause, whereArgs);
            break;
        case 25:
            count = db.delete("single_chat_conversation", where, whereArgs);
            break;
        case 26:
            clause = "_id=" + uri.getPathSegments().get(1);
            if (!TextUtils.isEmpty(where)) {
                clause += " AND (" + where + ')';
            }
            count = db.delete("single_chat_conversation", clause, whereArgs);
            break;
        case 27:
            clause = "thread_id=" + uri.getPathSegments().get(2);
            if (!TextUtils.isEmpty(where)) {
                clause += " AND (" + where + ')';
            }
            count = db.delete("single_chat_conversation", clause, whereArgs);
            break;
        case 28:
            count = db.delete("Favorite_message", where, whereArgs);
            break;
        case 29:
            // The temp-table deletes return the count directly, without notifying observers.
            return db.delete("sms_temp", where, whereArgs);
        case 30:
            return db.delete("msg_ext_temp", where, whereArgs);
        case 31:
            return db.delete("single_chat_conversation_temp", where, whereArgs);
        case 32:
            return db.delete("rcs_group_message_temp", where, whereArgs);
        case 33:
            return db.delete("rcs_groups_temp", where, whereArgs);
        case 34:
            return db.delete("rcs_group_members_temp", where, whereArgs);
        case 35:
            return db.delete("file_share_temp", where, whereArgs);
        case 38:
            return db.delete("Favorite_message_temp", where, whereArgs);
        default:
            // Unmatched URIs, including 36, 37 and 39, end here with an SQLException.
            throw new SQLException("Failed to delete row " + uri);
        }

        // Observers are told only when rows were actually removed.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /** An item URI's clause together with the caller's where, if any. */
    private static String and(String clause, String where) {
        // The parentheses keep an OR in the caller's where from escaping the path clause. For
        // example, and("_id=5", "read=1 OR seen=1") gives "_id=5 AND (read=1 OR seen=1)", not
        // "_id=5 AND read=1 OR seen=1". An empty or null where leaves the clause unchanged.
        return TextUtils.isEmpty(where) ? clause : clause + " AND (" + where + ')';
    }

    private void notifyChange(Uri uri) {
        // Sends three notifications: the changed URI itself, the provider's base URI so observers
        // of the whole authority reload, and JoynMessageProvider's URI so observers of that
        // provider also see the change. The null observer argument means no observer is excluded
        // from the callbacks.
        ContentResolver cr = getContext().getContentResolver();
        cr.notifyChange(uri, null);
        cr.notifyChange(baseContentUri, null);
        cr.notifyChange(JoynMessageProvider.contentUri, null);
        LogApi.i(TAG,"notifyChange");
    }
}
