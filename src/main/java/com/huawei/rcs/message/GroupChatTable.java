/*
 * Maps group-chat rows in the rcs_groups table, reached through the content provider at
 * CONTENT_URI, to and from ChatGroupEntry objects and single-column updates. Inserts build
 * ContentValues either from an entry or from plain arguments. Updates address one row by appending
 * a record id, address a thread by appending "thread/" and its id, or match a selection on another
 * column. Readers query by thread id and copy the first row into an entry or a single value, while
 * the getAllGroupInfo methods join a per-thread count from rcs_group_members and return entries
 * keyed by thread id. Some methods log and swallow exceptions, returning null, 0 or -1, while
 * others let them reach the caller.
 */
package com.huawei.rcs.message;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.huawei.rcs.message.provider.MessageProvider;
import com.huawei.rcs.utils.logger.Logger;

import java.util.HashMap;

/**
 * All members are static, so the class keeps no state beyond its logger and constants, and callers
 * use it without an instance.
 */
public class GroupChatTable {
    // member
    private static Logger logger = Logger.getLogger(GroupChatTable.class.getName());

    // table's uri
    public static final Uri CONTENT_URI = Uri.withAppendedPath(MessageProvider.baseContentUri, "chatgroup");

    // table
    public static final String TABLE = "rcs_groups";

    // columns
    public static final String ID = "_id";

    /**
     * Thread id links a row here to member rows: the join in the getAllGroupInfo methods matches
     * it to rcs_group_members.thread_id, and most update, read and delete methods select by it.
     */
    public static final String THREAD_ID = "thread_id";

    public static final String SC_GROUP_ID = "sc_group_id";

    public static final String GLOBAL_GROUP_ID = "global_group_id";

    /**
     * This column holds the group chat URI; queryByChatUri and UpdateOwnerByChatUri select on it,
     * and udpateGlobalGroupId writes it together with the global group id.
     */
    public static final String CHAR_URI = "chat_uri";// 群消息chat uri

    public static final String DATE = "date";

    public static final String NAME = "name";

    public static final String MY_DISPLAY_NAME = "my_display_name";

    public static final String SUBJECT = "subject";

    public static final String SERVER_SUBJECT = "server_subject";

    public static final String TYPE = "type"; // 1: incoming, 2: outgoing

    public static final String STATUS = "status"; // group chat status

    /**
     * The insert and custom-entry methods store the owner after MessageTable.adjustNumber, and the
     * list queries compare it with MessageTable's own address, while UpdateOwnerByChatUri stores
     * it as given.
     */
    public static final String OWNER_ADDR = "owner_addr";

    public static final String CHAIR_MAN = "chair_man";

    public static final String IS_SAVED_TO_CONTACT = "is_saved_to_contact";

    public static final String IS_DISP_IN_CHAT_LIST = "is_disp_in_chat_list";

    /**
     * Written as 2 by addExtChatGroupEntryValues and as 4 by addExtChatCustomEntry;
     * queryCustomEntry selects rows with 4, which keeps custom entries apart from group entries in
     * the same table.
     */
    public static final String CHAT_TYPE = "chat_type";

    public static final String CONVERSATION_ID = "conversation_id";

    public static final String CONTRIBUTION_ID = "contribution_id";

    public static final String REPLY_TO_CONTRIBUTION_ID = "reply_to_contribution_id";

    public static final String REPLY_TO = "reply_to";

    public static final String GROUP_TYPE = "group_type";

    public static final int TYPE_INCOMING = 1;

    public static final int TYPE_OUTGOING = 2;

    // group chat status
    public static final int STATUS_INVALID = 0;

    public static final int STATUS_READY = 1;

    public static final int STATUS_NEEDACTIVE = 2;

    public static final int STATUS_END = 3;

    public static final int STATUS_NEEDEND = 4;

    public static final int STATUS_REJECTED = 5;

    public static final int STATUS_DUMMY_END = 6;

    /**
     * Matched in the filter of getAllGroupInfoSaveInContact; getIsSavedToContactByThreadId returns
     * -1 rather than either flag when no row is read.
     */
    public static final int SAVED_TO_CONTACT = 1;

    public static final int NOT_SAVED_TO_CONTACT = 0;

    /**
     * Matched in the filter of getAllGroupInfoDispInChatList, so only rows carrying this value
     * appear in that map.
     */
    public static final int DISP_IN_CHAT_LIST = 1;

    public static final int NOT_DISP_IN_CHAT_LIST = 0;

    // all columns
    final static String[] columns = new String[] {
        ID, THREAD_ID, SC_GROUP_ID, GLOBAL_GROUP_ID, CHAR_URI, DATE,
        NAME, MY_DISPLAY_NAME, SUBJECT, SERVER_SUBJECT, TYPE,
        STATUS, OWNER_ADDR, CHAIR_MAN, CHAT_TYPE,
        IS_SAVED_TO_CONTACT, IS_DISP_IN_CHAT_LIST, CONVERSATION_ID, CONTRIBUTION_ID,
        REPLY_TO_CONTRIBUTION_ID, REPLY_TO, GROUP_TYPE
    };

    /**
     * query data by thread id
     * 
     * @param r
     * @param msgSessionID
     * @return cursor
     */
    public static Cursor queryByThreadId(ContentResolver r, long msgSessionID) {
        // The thread id is concatenated into the selection as a quoted literal instead of a bound
        // argument; as a long its text holds only digits and an optional minus sign, e.g. 42 gives
        // thread_id='42'.
        String s = THREAD_ID + "='" + msgSessionID + "'";
        // The projection is the static columns array, so member_Count never appears in this
        // cursor. The caller owns the returned cursor and must close it, as the getters below do
        // in finally blocks, and any resolver exception reaches the caller.
        return r.query(CONTENT_URI, columns, s, null, null);
    }

    /**
     * Builds the same quoted-literal selection as queryByThreadId, on sc_group_id, and leaves
     * exceptions and cursor closing to the caller.
     */
    public static Cursor queryByScGroupId(ContentResolver r, long scGroupid) {
        String s = SC_GROUP_ID + "='" + scGroupid + "'";
        return r.query(CONTENT_URI, columns, s, null, null);
    }

    /**
     * The name is bound as an argument; String.valueOf turns a null name into the text "null", so
     * it matches rows whose name is that text, not rows whose name is NULL.
     */
    public static Cursor queryByGroupName(ContentResolver r, String name) {
        String s = NAME + "=?";
        return r.query(CONTENT_URI, columns, s, new String[] {String.valueOf(name)}, null);
    }

    /**
     * The chat URI is bound the same way, so a null argument is searched for as the text "null".
     */
    public static Cursor queryByChatUri(ContentResolver r, String chatUri) {
        String s = CHAR_URI + "=?";
        return r.query(CONTENT_URI, columns, s, new String[] {String.valueOf(chatUri)}, null);
    }

    /**
     * Both the global group id and the owner must match, so a group id stored under several owners
     * returns only the rows for the given owner. Null arguments are bound as "null".
     */
    public static Cursor queryByGlobalGroupId(ContentResolver r, String gId, String owner) {
        String s = GLOBAL_GROUP_ID + "=?" + " AND "
                + OWNER_ADDR + "=?";
        return r.query(CONTENT_URI, columns, s,
                new String[] {String.valueOf(gId), String.valueOf(owner)}, null);
    }

    public static Cursor queryByConversationId(ContentResolver r, String conversationId,
            String ownerAddr) {
        String s = CONVERSATION_ID + "=?" + " AND "
                + OWNER_ADDR + "=?";
        // Uses the same two-column match as queryByGlobalGroupId, on conversation id, but unlike
        // the other query methods it catches exceptions, logs the message and returns null, so
        // callers must handle a null cursor.
        try {
            return r.query(CONTENT_URI, columns, s,
                    new String[] {String.valueOf(conversationId), String.valueOf(ownerAddr)}, null);
        } catch (Exception e) {
            logger.error("queryByConversationId caught exception" + e.getMessage());
            return null;
        }
    }

    /**
     * Returns null for a null entry. Numeric fields are always written. String fields, and the
     * owner after MessageTable.adjustNumber, are written only when non-null, so those columns are
     * left out of the insert. Chair man, my display name and reply_to are never written here.
     */
    public static ContentValues addExtChatGroupEntryValues(ChatGroupEntry entry) {

        if (null == entry) {
            return null;
        }

        ContentValues values = new ContentValues();
        // Whether OWNER_ADDR is put at all depends on this adjusted value being non-null.
        String phoneNumber = MessageTable.adjustNumber(entry.getOwnerAddr());

        values.put(THREAD_ID, entry.getThreadId());
        values.put(SC_GROUP_ID, entry.getScGroupId());
        values.put(DATE, entry.getDate());
        values.put(TYPE, entry.getType());
        values.put(STATUS, entry.getStatus());
        values.put(IS_SAVED_TO_CONTACT, entry.getIsSavedToContact());
        values.put(IS_DISP_IN_CHAT_LIST, entry.getIsDispInChatList());
        // Every group entry gets chat type 2; queryCustomEntry relies on custom rows carrying 4
        // instead.
        values.put(CHAT_TYPE, 2);
        values.put(GROUP_TYPE, entry.getGroupType());

        // These null checks keep the ContentValues from holding explicit nulls for the optional
        // columns.
        if (null != entry.getGlobalGroupId()) {
            values.put(GLOBAL_GROUP_ID, entry.getGlobalGroupId());
        }
        if (null != entry.getChatUri()) {
            values.put(CHAR_URI, entry.getChatUri());
        }
        if (null != entry.getName()) {
            values.put(NAME, entry.getName());
        }
        if (null != phoneNumber) {
            values.put(OWNER_ADDR, phoneNumber);
        }
        if (null != entry.getSubject()) {
            values.put(SUBJECT, entry.getSubject());
        }
        if (null != entry.getServerSubject()) {
            values.put(SERVER_SUBJECT, entry.getServerSubject());
        }

        if (null != entry.getConversationId()) {
            values.put(CONVERSATION_ID, entry.getConversationId());
        }

        if (null != entry.getContributionId()) {
            values.put(CONTRIBUTION_ID, entry.getContributionId());
        }

        if (null != entry.getReplyToContributionId()) {
            values.put(REPLY_TO_CONTRIBUTION_ID, entry.getReplyToContributionId());
        }
        return values;
    }

    /**
     * add chat group entry
     */
    public static Uri addExtChatGroupEntry(ContentResolver r,
            String ownerAddr,
            long threadId,
            long scId,
            String groupUri,
            String chatUri,
            long date,
            String name,
            String subject, int type,
            int status,
            int isSavedToContact,
            int isDispInChatList,
            String conversationId,
            String contributionId,
            String replyTocontributionId,
            int groupType) {

        // The entry is assembled from the arguments and passed through addExtChatGroupEntryValues,
        // so the null-skipping rules there apply. The owner is adjusted here and then adjusted
        // again inside that method.
        ChatGroupEntry entry = new ChatGroupEntry();
        entry.setOwnerAddr(MessageTable.adjustNumber(ownerAddr));
        entry.setThreadId(threadId);
        entry.setScGroupId(scId);
        entry.setGlobalGroupId(groupUri);
        entry.setChatUri(chatUri);
        entry.setDate(date);
        entry.setName(name);
        entry.setSubject(subject);
        // The single subject argument fills both subject and server subject;
        // udpateChatGroupSubject and udpateServerChatGroupSubject can later change them
        // separately.
        entry.setServerSubject(subject);
        entry.setType(type);
        entry.setStatus(status);
        entry.setIsSavedToContact(isSavedToContact);
        entry.setIsDispInChatList(isDispInChatList);
        entry.setConversationId(conversationId);
        entry.setContributionId(contributionId);
        entry.setReplyToContributionId(replyTocontributionId);
        entry.setGroupType(groupType);

        // The entry is built just above, so these values are never null.
        ContentValues values = addExtChatGroupEntryValues(entry);

        Uri uri = null;
        // Insert failures are logged and reported as null, which is also what the caller sees if
        // the provider returns no URI.
        try {
            uri = r.insert(CONTENT_URI, values);
        } catch (Exception e) {
            logger.error("addExtChatGroupEntry caught exception " + e.toString());
            return null;
        }

        return uri;
    }

    /**
     * add chat custom group entry
     */
    public static Uri addExtChatCustomEntry(ContentResolver r,
            String ownerAddr,
            long threadId,
            long date,
            String name,
            int isSavedToContact,
            int isDispInChatList) {

        // Writes a custom entry with chat type 4. Unlike the group path, the name and the adjusted
        // owner are put even when null, and no exception is caught.
        ContentValues values = new ContentValues();
        String phoneNumber = MessageTable.adjustNumber(ownerAddr);

        values.put(THREAD_ID, threadId);
        values.put(DATE, date);
        values.put(NAME, name);
        values.put(OWNER_ADDR, phoneNumber);
        values.put(IS_SAVED_TO_CONTACT, isSavedToContact);
        values.put(IS_DISP_IN_CHAT_LIST, isDispInChatList);
        values.put(CHAT_TYPE, 4);

        return r.insert(CONTENT_URI, values);
    }

    /**
     * query  custom entry
     */
    public static Cursor queryCustomEntry(ContentResolver r, String ownerAddr) {
        // When adjustNumber yields null, the selection drops the owner condition and returns the
        // custom rows of every owner; otherwise owner_addr is bound as an argument.
        String sClause = "";
        String[] sArgs = null;
        String phoneNumber = MessageTable.adjustNumber(ownerAddr);
        if (phoneNumber == null) {
            sClause = "chat_type='4'";
        } else {
            sClause = "chat_type='4' AND owner_addr=?";
            sArgs = new String[] {phoneNumber};
        }

        return r.query(CONTENT_URI, columns, sClause, sArgs, null);
    }

    /**
     * update  custom entry
     */
    public static int updateCustomEntry(ContentResolver r,
            String ownerAddr,
            long recordId,
            long date,
            String name,
            int isSavedToContact,
            int isDispInChatList) {

        // The row is addressed by record id in the path, with no selection. Date, name, owner and
        // both flags are overwritten, and a null name or adjusted owner is stored as NULL. Thread
        // id and chat type are untouched, and exceptions propagate.
        Uri u = Uri.withAppendedPath(CONTENT_URI, "" + recordId);

        ContentValues values = new ContentValues(6);
        String phoneNumber = MessageTable.adjustNumber(ownerAddr);

        values.put(DATE, date);
        values.put(NAME, name);
        values.put(OWNER_ADDR, phoneNumber);
        values.put(IS_SAVED_TO_CONTACT, isSavedToContact);
        values.put(IS_DISP_IN_CHAT_LIST, isDispInChatList);

        return r.update(u, values, null, null);
    }

    /**
     * update thread id by record id
     */
    public static int udpateThreadId(ContentResolver r, long recordId, long threadId) {
        // The row is addressed by record id, so the caller does not need the thread id being
        // replaced. Exceptions propagate.
        Uri u = Uri.withAppendedPath(CONTENT_URI, "" + recordId);
        ContentValues values = new ContentValues(1);

        values.put(THREAD_ID, threadId);

        return r.update(u, values, null, null);
    }

    /**
     * update scGroupId by thread id
     */
    public static int udpateScGroupId(ContentResolver r,
            long threadId,
            long scGroupId) {

        try {
            // The update targets the thread path. It returns the provider's row count, or 0 after
            // a logged exception, so 0 can mean either no match or a failure.
            Uri u = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
            ContentValues values = new ContentValues(1);

            values.put(SC_GROUP_ID, scGroupId);

            return r.update(u, values, null, null);

        } catch (Exception e) {
            logger.error("udpateScGroupId caught exception = " + e);
        }

        return 0;
    }

    /**
     * update global Group Id by thread id
     */
    public static int udpateGlobalGroupId(ContentResolver r,
            long threadId,
            String globalGroupId,
            String chatUri) {

        try {
            // Global group id and chat URI are written together in one update, and a null for
            // either is stored as NULL. Errors are logged and 0 is returned.
            Uri u = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
            ContentValues values = new ContentValues(2);

            values.put(GLOBAL_GROUP_ID, globalGroupId);
            values.put(CHAR_URI, chatUri);

            return r.update(u, values, null, null);

        } catch (Exception e) {
            logger.error("udpateGlobalGroupId caught exception = " + e);
        }

        return 0;
    }

    /**
     * update contribution Id by thread id
     */
    public static int udpateContributionId(ContentResolver r, long threadId, String contributionId) {
        // There is no try block here, so resolver exceptions reach the caller, unlike
        // udpateScGroupId.
        Uri u = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
        ContentValues values = new ContentValues(1);

        values.put(CONTRIBUTION_ID, contributionId);

        return r.update(u, values, null, null);
    }

    /**
     * update conversation Id by thread id
     */
    public static int udpateConversationId(ContentResolver r, long threadId, String conversationId) {
        // Same thread-path update as the contribution id; exceptions propagate.
        Uri u = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
        ContentValues values = new ContentValues(1);

        values.put(CONVERSATION_ID, conversationId);

        return r.update(u, values, null, null);
    }

    /**
     * update reply to contribution Id by thread id
     */
    public static int udpateReplyToContributionId(ContentResolver r, long threadId,
            String replyTocontributionId) {
        // Writes only the reply-to contribution id through the thread path; exceptions propagate.
        Uri u = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
        ContentValues values = new ContentValues(1);

        values.put(REPLY_TO_CONTRIBUTION_ID, replyTocontributionId);

        return r.update(u, values, null, null);
    }

    /**
     * update chat group chat uri by thread id
     */
    public static int udpateGroupChatUri(ContentResolver r, long threadId, String groupChatUri) {
        // Writes only chat_uri, whereas udpateGlobalGroupId writes it together with the global
        // group id. Exceptions propagate.
        Uri u = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
        ContentValues values = new ContentValues(1);

        values.put(CHAR_URI, groupChatUri);

        return r.update(u, values, null, null);
    }

    /**
     * update name by record id
     */
    public static int udpateGroupName(ContentResolver r, long recordId, String name) {
        // Addressed by record id rather than thread id, as in udpateThreadId, so only that row's
        // name changes.
        Uri u = Uri.withAppendedPath(CONTENT_URI, "" + recordId);
        ContentValues values = new ContentValues(1);

        values.put(NAME, name);

        return r.update(u, values, null, null);
    }

    /**
     * update group status
     */
    public static int udpateChatGroupStatus(ContentResolver r, long threadId, int status) {
        // Exceptions are logged and the method returns 0.
        Uri u = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
        // This overload targets the thread path, while the overload below matches rows by global
        // group id through a selection on the base URI.
        try {
            ContentValues values = new ContentValues(1);

            values.put(STATUS, status);

            return r.update(u, values, null, null);
        } catch (Exception e) {
            logger.error("udpateChatGroupStatus caught exception = " + e);
        }

        return 0;
    }

    /**
     * Updates every row whose global group id matches, whatever its owner. A null id is bound as
     * the text "null". Exceptions are logged and 0 is returned.
     */
    public static int udpateChatGroupStatus(ContentResolver r, String globalGroupId, int status) {
        String s = GLOBAL_GROUP_ID + "=?";
        try {
            ContentValues values = new ContentValues(1);

            values.put(STATUS, status);

            // A selection on the base URI is used instead of a path, so the returned count is the
            // number of matching rows.
            return r.update(CONTENT_URI, values, s, new String[] {String.valueOf(globalGroupId)});
        } catch (Exception e) {
            logger.error("udpateChatGroupStatus caught exception = " + e);
        }

        return 0;
    }

    /**
     * update ChairMan
     */
    public static int udpateChatGroupChairMan(ContentResolver r, long threadId, String chairMan) {

        // No try block, so exceptions propagate. Inserts never set chair man, and this method
        // writes the value that getGroupChatEntryByThreadId and getAllGroupInfoDispInChatList read
        // back.
        Uri u = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
        ContentValues values = new ContentValues(1);

        values.put(CHAIR_MAN, chairMan);

        return r.update(u, values, null, null);
    }

    /**
     * update subject
     */
    public static int udpateChatGroupSubject(ContentResolver r, long threadId, String subject) {

        try {
            // Changes only the subject; the server subject keeps its inserted value or whatever
            // udpateServerChatGroupSubject last set. Errors are logged and 0 is returned.
            Uri u = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
            ContentValues values = new ContentValues(1);

            values.put(SUBJECT, subject);

            return r.update(u, values, null, null);
        } catch (Exception e) {
            logger.error("udpateChatGroupSubject caught exception = " + e);
        }

        return 0;
    }

    /**
     * update My displayname
     */
    public static int udpateChatGroupMyDispName(ContentResolver r, long threadId, String myDispName) {

        // The display name is written only here, since inserts never set it. Exceptions propagate.
        Uri u = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
        ContentValues values = new ContentValues(1);

        values.put(MY_DISPLAY_NAME, myDispName);

        return r.update(u, values, null, null);
    }

    /**
     * update server Chat Group Subject
     */
    public static int udpateServerChatGroupSubject(ContentResolver r,
            long threadId,
            String serverSubject) {
        // Updates the server subject apart from the subject column; exceptions propagate.
        Uri dl = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
        ContentValues values = new ContentValues(1);

        values.put(SERVER_SUBJECT, serverSubject);

        return r.update(dl, values, null, null);
    }

    /**
     * update is_saved_to_contact by thread id
     */
    public static int udpateChatGroupIsSavedToContact(ContentResolver r,
            long threadId,
            int isSavedToContact) {
        // This flag is read by getIsSavedToContactByThreadId and filtered on by
        // getAllGroupInfoSaveInContact, which matches only SAVED_TO_CONTACT.
        Uri dl = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
        ContentValues values = new ContentValues(1);

        values.put(IS_SAVED_TO_CONTACT, isSavedToContact);

        return r.update(dl, values, null, null);
    }

    /**
     * update is_disp_in_chat_list by thread id
     */
    public static int udpateChatGroupIsDispInChatList(ContentResolver r, long threadId,
            int isDispInChatList) {
        // This flag is filtered on by getAllGroupInfoDispInChatList, which matches only
        // DISP_IN_CHAT_LIST.
        Uri dl = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
        ContentValues values = new ContentValues(1);

        values.put(IS_DISP_IN_CHAT_LIST, isDispInChatList);

        return r.update(dl, values, null, null);
    }

    /**
     * update Owner by chat_uri
     */
    public static int UpdateOwnerByChatUri(ContentResolver r, String chatUri, String owner) {
        // The owner is stored as given, without MessageTable.adjustNumber, unlike the insert
        // methods. Every row with that chat URI is updated, and a null chat URI is bound as
        // "null".
        ContentValues values = new ContentValues(1);
        String s = CHAR_URI + "=?";

        values.put(OWNER_ADDR, owner);

        return r.update(CONTENT_URI, values, s, new String[] {String.valueOf(chatUri)});
    }

    /**
     * delete  Group Entries By Thread Id
     */
    public static int deleteByThreadId(ContentResolver r, long threadId) {
        // Deletes through the thread path; rows in rcs_group_members are not touched by this call.
        // Exceptions propagate.
        Uri u = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
        return r.delete(u, null, null);
    }

    /**
     * to get all chat members
     */
    public static Cursor getChatMembersInCursorByConversationId(
            Context context, long conversationId) {
        // The conversation id argument is passed as a thread id to
        // ChatMemberTable.queryByThreadId, and the caller must close the returned cursor.
        return ChatMemberTable.queryByThreadId(context.getContentResolver(), conversationId);
    }

    /**
     * get chat group entry by Thread Id
     */
    public static ChatGroupEntry getGroupChatEntryByThreadId(Context context, long threadId) {
        // The resolver comes from MessageTable.resolver rather than from the context argument.
        ContentResolver r = MessageTable.resolver;
        ChatGroupEntry ge = null;
        Cursor c = null;

        // Ids of zero or below return null before any query is made.
        if (threadId <= 0) {
            return null;
        }

        try {
            // A null cursor makes moveToFirst throw, and the catch turns that into a null result,
            // the same as finding no row.
            c = queryByThreadId(r, threadId);

            // Only the first matching row is read; any further rows for the thread are ignored.
            if (c.moveToFirst()) {

                // All of these columns are in the static projection used by queryByThreadId, so
                // each index is found. The reply-to contribution id and member count are not
                // copied into the entry.
                int recordIdId = c.getColumnIndex(ID);
                int threadIdId = c.getColumnIndex(THREAD_ID);
                int scGroupIdId = c.getColumnIndex(SC_GROUP_ID);
                int nameId = c.getColumnIndex(NAME);
                int ownerId = c.getColumnIndex(OWNER_ADDR);
                int chairmanId = c.getColumnIndex(CHAIR_MAN);
                int globalGroupIdId = c.getColumnIndex(GLOBAL_GROUP_ID);
                int chatUriId = c.getColumnIndex(CHAR_URI);
                int subjectId = c.getColumnIndex(SUBJECT);
                int serverSubjectId = c.getColumnIndex(SERVER_SUBJECT);
                int myDispNameId = c.getColumnIndex(MY_DISPLAY_NAME);
                int typeId = c.getColumnIndex(TYPE);
                int statusId = c.getColumnIndex(STATUS);
                int isSavedToContact = c.getColumnIndex(IS_SAVED_TO_CONTACT);
                int isDispInChatList = c.getColumnIndex(IS_DISP_IN_CHAT_LIST);
                int contributionId = c.getColumnIndex(CONTRIBUTION_ID);
                int conversationId = c.getColumnIndex(CONVERSATION_ID);
                int groupType = c.getColumnIndex(GROUP_TYPE);

                ge = new ChatGroupEntry();

                ge.setRecordId(c.getLong(recordIdId));
                ge.setThreadId(c.getLong(threadIdId));
                ge.setScGroupId(c.getLong(scGroupIdId));
                ge.setName(c.getString(nameId));
                ge.setOwnerAddr(c.getString(ownerId));
                ge.setChairMan(c.getString(chairmanId));
                ge.setGlobalGroupId(c.getString(globalGroupIdId));
                ge.setChatUri(c.getString(chatUriId));
                ge.setSubject(c.getString(subjectId));
                ge.setServerSubject(c.getString(serverSubjectId));
                ge.setMyDispName(c.getString(myDispNameId));
                ge.setType(c.getInt(typeId));
                ge.setStatus(c.getInt(statusId));
                ge.setIsSavedToContact(c.getInt(isSavedToContact));
                ge.setIsDispInChatList(c.getInt(isDispInChatList));
                ge.setContributionId(c.getString(contributionId));
                ge.setConversationId(c.getString(conversationId));
                ge.setGroupType(c.getInt(groupType));
            }
        } catch (Exception e) {
            logger.error("getGroupChatEntryByThreadId caught exception = " + e);
        } finally {
            // Closing in finally releases the cursor on every path, including after a caught
            // exception.
            if (c != null) {
                c.close();
            }
        }

        // Null when threadId is zero or below, when no row matches, or when the query failed
        // before the entry was created.
        return ge;
    }

    /**
     * get chat groupName by Thread Id
     */
    public static String getChatGroupNameByThreadId(Context context, long threadId) {
        ContentResolver r = context.getContentResolver();
        Cursor c = null;
        String name = null;

        try {
            // Only the first row's name is returned. It is null if there is no row, the name is
            // NULL, or an error occurs, including getColumnIndexOrThrow failing.
            c = queryByThreadId(r, threadId);

            if (c.moveToFirst()) {
                name = c.getString(c.getColumnIndexOrThrow(NAME));
            }
        } catch (Exception e) {
            logger.error("getChatGroupNameByThreadId caught exception = " + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return name;
    }

    /**
     * get chat group type by Thread Id
     */
    protected static int getGroupTypeByThreadId(Context context, long threadId) {
        ContentResolver r = context.getContentResolver();
        Cursor c = null;
        // 0 is returned when there is no row or an error occurs, which a caller cannot tell apart
        // from a stored group type of 0.
        int groupType = 0;

        try {
            c = queryByThreadId(r, threadId);

            if (c.moveToFirst()) {
                groupType = c.getInt(c.getColumnIndexOrThrow(GROUP_TYPE));
            }
        } catch (Exception e) {
            logger.error("getGroupTypeByThreadId caught exception = " + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return groupType;
    }

    /**
     * get chat group is_saved_to_contact by Thread Id
     */
    public static int getIsSavedToContactByThreadId(Context context, long threadId) {
        ContentResolver r = context.getContentResolver();
        Cursor c = null;
        // -1 means no row or an error, which keeps it apart from the SAVED_TO_CONTACT and
        // NOT_SAVED_TO_CONTACT values of 1 and 0.
        int isSaved = -1;

        try {
            c = queryByThreadId(r, threadId);

            if (c.moveToFirst()) {
                isSaved = c.getInt(c.getColumnIndexOrThrow(IS_SAVED_TO_CONTACT));
            }
        } catch (Exception e) {
            logger.error("getChatGroupStatusByThreadId", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return isSaved;
    }

    /**
     * get chat group status by Thread Id
     */
    public static int getChatGroupStatusByThreadId(Context context, long threadId) {
        ContentResolver r = context.getContentResolver();
        Cursor c = null;
        // -1 means no row or an error; it differs from every STATUS_ constant, which run from 0 to
        // 6.
        int status = -1;

        try {
            c = queryByThreadId(r, threadId);

            if (c.moveToFirst()) {
                status = c.getInt(c.getColumnIndexOrThrow(STATUS));
            }
        } catch (Exception e) {
            logger.error("getChatGroupStatusByThreadId", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return status;
    }

    /**
     * get chat group subject by Thread Id
     */
    public static String getChatGroupSubjectByThreadId(Context context, long threadId) {
        ContentResolver r = context.getContentResolver();
        Cursor c = null;
        // Stays null when there is no row, the subject is NULL, or the read fails, as in
        // getChatGroupNameByThreadId.
        String subject = null;

        try {
            c = queryByThreadId(r, threadId);

            if (c.moveToFirst()) {
                subject = c.getString(c.getColumnIndexOrThrow(SUBJECT));
            }
        } catch (Exception e) {
            logger.error("getChatGroupNameByThreadId caught exception = " + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return subject;
    }

    /**
     * get all group info displayed in chat list
     * 
     * @return all group info displayed in chat list
     */
    protected static HashMap<Long, ChatGroupEntry> getAllGroupInfoDispInChatList() {
        MessageTable mtl = MessageTable.getInstance();

        // The owner comes from the MessageTable singleton and is put into the filter text inside
        // single quotes.
        String ownerAddr = mtl.getMyAddress();

        // The whole SELECT tail is passed as a single projection entry: rcs_groups rows
        // left-joined with a per-thread count of rcs_group_members rows, filtered by the display
        // flag and owner. The trailing -- is SQL comment syntax, so anything appended after this
        // text in the same statement is ignored. For example, thread 10 with 3 member rows joins
        // to ctid 10 with member_Count 3, and the left join keeps groups that have no member rows.
        StringBuilder filter = new StringBuilder(50);
        filter.append("*,").append("member_Count")
                .append(" FROM ").append(GroupChatTable.TABLE)
                .append(" LEFT JOIN ( SELECT ").append("thread_id")
                .append(" as ctid,count(*) as ").append("member_Count")
                .append(" FROM ").append("rcs_group_members")
                .append(" GROUP BY ").append("thread_id").append(")")
                .append(" ON ").append(GroupChatTable.THREAD_ID).append(" = ctid ")
                .append(" where ").append(GroupChatTable.IS_DISP_IN_CHAT_LIST).append(" = ")
                .append(GroupChatTable.DISP_IN_CHAT_LIST).append(" AND ")
                .append(GroupChatTable.OWNER_ADDR).append(" = '" + ownerAddr + "' --");

        HashMap<Long, ChatGroupEntry> ges = null;

        Cursor cursor = null;
        try {
            // This resolver comes from MessagingApi.getContext(), not from MessageTable.resolver
            // as in getGroupChatEntryByThreadId.
            ContentResolver cr = MessagingApi.getContext().getContentResolver();
            cursor = cr.query(CONTENT_URI, new String[] {
                filter.toString()
            }, null, null, null);

            // ges stays null when the cursor is null or empty, so callers get null rather than an
            // empty map.
            if (cursor != null && cursor.moveToFirst()) {
                ges = new HashMap<Long, ChatGroupEntry>();
                int recordIdIndex = cursor.getColumnIndex(ID);
                int threadIdIndex = cursor.getColumnIndex(THREAD_ID);
                int scGroupIdIndex = cursor.getColumnIndex(SC_GROUP_ID);
                int name = cursor.getColumnIndex(NAME);
                int ownerAddrIndex = cursor.getColumnIndex(OWNER_ADDR);
                int myDispNameIndex = cursor.getColumnIndex(MY_DISPLAY_NAME);
                int chairMan = cursor.getColumnIndex(CHAIR_MAN);
                int globalGroupId = cursor.getColumnIndex(GLOBAL_GROUP_ID);
                int chatUri = cursor.getColumnIndex(CHAR_URI);
                int subject = cursor.getColumnIndex(SUBJECT);
                int serverSubject = cursor.getColumnIndex(SERVER_SUBJECT);
                int type = cursor.getColumnIndex(TYPE);
                int status = cursor.getColumnIndex(STATUS);
                // member_Count is the alias defined in the join text; the static columns array
                // never contains it.
                int memberCount = cursor.getColumnIndex("member_Count");
                int savedToContact = cursor.getColumnIndex(IS_SAVED_TO_CONTACT);
                int dispInChatList = cursor.getColumnIndex(IS_DISP_IN_CHAT_LIST);
                int contributionId = cursor.getColumnIndex(CONTRIBUTION_ID);
                int replyToContributionId = cursor.getColumnIndex(REPLY_TO_CONTRIBUTION_ID);
                int groupType = cursor.getColumnIndex(GROUP_TYPE);
                do {
                    ChatGroupEntry ge = new ChatGroupEntry();
                    ge.setRecordId(cursor.getLong(recordIdIndex));
                    ge.setThreadId(cursor.getLong(threadIdIndex));
                    ge.setScGroupId(cursor.getLong(scGroupIdIndex));
                    ge.setName(cursor.getString(name));
                    ge.setOwnerAddr(cursor.getString(ownerAddrIndex));
                    ge.setMyDispName(cursor.getString(myDispNameIndex));
                    ge.setChairMan(cursor.getString(chairMan));
                    ge.setGlobalGroupId(cursor.getString(globalGroupId));
                    ge.setChatUri(cursor.getString(chatUri));
                    ge.setSubject(cursor.getString(subject));
                    ge.setServerSubject(cursor.getString(serverSubject));
                    ge.setType(cursor.getInt(type));
                    ge.setStatus(cursor.getInt(status));
                    ge.setIsSavedToContact(cursor.getInt(savedToContact));
                    ge.setIsDispInChatList(cursor.getInt(dispInChatList));
                    ge.setContributionId(cursor.getString(contributionId));
                    ge.setReplyToContributionId(cursor.getString(replyToContributionId));
                    // One is added to the counted member rows, e.g. 3 rows in rcs_group_members
                    // give a member count of 4.
                    ge.setMemberCount(cursor.getInt(memberCount) + 1);
                    ge.setGroupType(cursor.getInt(groupType));
                    // Entries are keyed by thread id; if two rows share a thread id, the later one
                    // replaces the earlier in the map.
                    ges.put(ge.getThreadId(), ge);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // If a failure happens mid-loop, ges keeps the entries built so far, and that partial
            // map is returned.
            logger.error("getAllGroupInfo() caught exception = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ges;
    }

    /**
     * get all group info saved to contact
     * 
     * @return all group info saved to contact
     */
    protected static HashMap<Long, ChatGroupEntry> getAllGroupInfoSaveInContact() {
        MessageTable mtl = MessageTable.getInstance();

        String ownerAddr = mtl.getMyAddress();

        // The join text matches the chat-list version, but the filter is is_saved_to_contact equal
        // to SAVED_TO_CONTACT plus the owner, again ending with -- so later text is ignored.
        StringBuilder filter = new StringBuilder(50);
        filter.append("*,").append("member_Count")
                .append(" FROM ").append(GroupChatTable.TABLE)
                .append(" LEFT JOIN ( SELECT ").append("thread_id")
                .append(" as ctid,count(*) as ").append("member_Count")
                .append(" FROM ").append("rcs_group_members")
                .append(" GROUP BY ").append("thread_id").append(")")
                .append(" ON ").append(GroupChatTable.THREAD_ID).append(" = ctid ")
                .append(" where ").append(GroupChatTable.IS_SAVED_TO_CONTACT).append(" = ")
                .append(GroupChatTable.SAVED_TO_CONTACT).append(" AND ")
                .append(GroupChatTable.OWNER_ADDR).append(" = '" + ownerAddr + "' --");

        HashMap<Long, ChatGroupEntry> ges = null;

        Cursor cursor = null;
        try {
            ContentResolver cr = MessagingApi.getContext().getContentResolver();
            cursor = cr.query(CONTENT_URI, new String[] {
                filter.toString()
            }, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                ges = new HashMap<Long, ChatGroupEntry>();
                // Chair man is not read here, unlike in getAllGroupInfoDispInChatList, so entries
                // from this map carry no chair man.
                int recordIdIndex = cursor.getColumnIndex(ID);
                int threadIdIndex = cursor.getColumnIndex(THREAD_ID);
                int scGroupIdIndex = cursor.getColumnIndex(SC_GROUP_ID);
                int name = cursor.getColumnIndex(NAME);
                int ownerAddrIndex = cursor.getColumnIndex(OWNER_ADDR);
                int myDispNameIndex = cursor.getColumnIndex(MY_DISPLAY_NAME);
                int globalGroupId = cursor.getColumnIndex(GLOBAL_GROUP_ID);
                int chatUri = cursor.getColumnIndex(CHAR_URI);
                int subject = cursor.getColumnIndex(SUBJECT);
                int serverSubject = cursor.getColumnIndex(SERVER_SUBJECT);
                int type = cursor.getColumnIndex(TYPE);
                int status = cursor.getColumnIndex(STATUS);
                int memberCount = cursor.getColumnIndex("member_Count");
                int savedToContact = cursor.getColumnIndex(IS_SAVED_TO_CONTACT);
                int dispInChatList = cursor.getColumnIndex(IS_DISP_IN_CHAT_LIST);
                int contributionId = cursor.getColumnIndex(CONTRIBUTION_ID);
                int replyToContributionId = cursor.getColumnIndex(REPLY_TO_CONTRIBUTION_ID);
                int groupType = cursor.getColumnIndex(GROUP_TYPE);
                do {
                    ChatGroupEntry ge = new ChatGroupEntry();
                    ge.setRecordId(cursor.getLong(recordIdIndex));
                    ge.setThreadId(cursor.getLong(threadIdIndex));
                    ge.setScGroupId(cursor.getLong(scGroupIdIndex));
                    ge.setName(cursor.getString(name));
                    ge.setOwnerAddr(cursor.getString(ownerAddrIndex));
                    ge.setMyDispName(cursor.getString(myDispNameIndex));
                    ge.setGlobalGroupId(cursor.getString(globalGroupId));
                    ge.setChatUri(cursor.getString(chatUri));
                    ge.setSubject(cursor.getString(subject));
                    ge.setServerSubject(cursor.getString(serverSubject));
                    ge.setType(cursor.getInt(type));
                    ge.setStatus(cursor.getInt(status));
                    ge.setIsSavedToContact(cursor.getInt(savedToContact));
                    ge.setIsDispInChatList(cursor.getInt(dispInChatList));
                    ge.setContributionId(cursor.getString(contributionId));
                    ge.setReplyToContributionId(cursor.getString(replyToContributionId));
                    // As in the chat-list version, one is added to the joined count, e.g. 2 member
                    // rows give 3.
                    ge.setMemberCount(cursor.getInt(memberCount) + 1);
                    ge.setGroupType(cursor.getInt(groupType));
                    // A later row with the same thread id overwrites the earlier entry.
                    ges.put(ge.getThreadId(), ge);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // A mid-loop failure returns the partly filled map, and no rows returns null.
            logger.error("getAllGroupInfo() caught exception = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ges;
    }

    /**
     * get all group info
     * 
     * @return all group info
     */
    protected static HashMap<Long, ChatGroupEntry> getAllGroupInfo() {
        StringBuilder filter = new StringBuilder(50);
        // There is no owner or flag filter: the trailing -- follows the ON clause directly, so
        // every rcs_groups row for all owners is returned with its member count.
        filter.append("*,").append("member_Count")
                .append(" FROM ").append(GroupChatTable.TABLE)
                .append(" LEFT JOIN ( SELECT ").append("thread_id")
                .append(" as ctid,count(*) as ").append("member_Count")
                .append(" FROM ").append("rcs_group_members")
                .append(" GROUP BY ").append("thread_id").append(")")
                .append(" ON ").append(GroupChatTable.THREAD_ID).append(" = ctid --");

        HashMap<Long, ChatGroupEntry> ges = null;

        Cursor cursor = null;
        try {
            ContentResolver cr = MessagingApi.getContext().getContentResolver();
            cursor = cr.query(CONTENT_URI, new String[] {
                filter.toString()
            }, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                ges = new HashMap<Long, ChatGroupEntry>();
                // Neither chair man nor group type is read here, so those fields keep whatever
                // ChatGroupEntry holds after construction.
                int recordIdIndex = cursor.getColumnIndex(ID);
                int threadIdIndex = cursor.getColumnIndex(THREAD_ID);
                int scGroupIdIndex = cursor.getColumnIndex(SC_GROUP_ID);
                int name = cursor.getColumnIndex(NAME);
                int ownerAddrIndex = cursor.getColumnIndex(OWNER_ADDR);
                int myDispNameIndex = cursor.getColumnIndex(MY_DISPLAY_NAME);
                int globalGroupId = cursor.getColumnIndex(GLOBAL_GROUP_ID);
                int chatUri = cursor.getColumnIndex(CHAR_URI);
                int subject = cursor.getColumnIndex(SUBJECT);
                int serverSubject = cursor.getColumnIndex(SERVER_SUBJECT);
                int type = cursor.getColumnIndex(TYPE);
                int status = cursor.getColumnIndex(STATUS);
                int memberCount = cursor.getColumnIndex("member_Count");
                int savedToContact = cursor.getColumnIndex(IS_SAVED_TO_CONTACT);
                int dispInChatList = cursor.getColumnIndex(IS_DISP_IN_CHAT_LIST);
                int contributionId = cursor.getColumnIndex(CONTRIBUTION_ID);
                int replyToContributionId = cursor.getColumnIndex(REPLY_TO_CONTRIBUTION_ID);
                do {
                    ChatGroupEntry ge = new ChatGroupEntry();
                    ge.setRecordId(cursor.getLong(recordIdIndex));
                    ge.setThreadId(cursor.getLong(threadIdIndex));
                    ge.setScGroupId(cursor.getLong(scGroupIdIndex));
                    ge.setName(cursor.getString(name));
                    ge.setOwnerAddr(cursor.getString(ownerAddrIndex));
                    ge.setMyDispName(cursor.getString(myDispNameIndex));
                    ge.setGlobalGroupId(cursor.getString(globalGroupId));
                    ge.setChatUri(cursor.getString(chatUri));
                    ge.setSubject(cursor.getString(subject));
                    ge.setServerSubject(cursor.getString(serverSubject));
                    ge.setType(cursor.getInt(type));
                    ge.setStatus(cursor.getInt(status));
                    ge.setIsSavedToContact(cursor.getInt(savedToContact));
                    ge.setIsDispInChatList(cursor.getInt(dispInChatList));
                    ge.setContributionId(cursor.getString(contributionId));
                    ge.setReplyToContributionId(cursor.getString(replyToContributionId));
                    // The member count is the joined count plus one, e.g. 0 counted rows give 1
                    // only when the cursor reports the count as 0.
                    ge.setMemberCount(cursor.getInt(memberCount) + 1);
                    // Keyed by thread id, so the last row read for a thread wins.
                    ges.put(ge.getThreadId(), ge);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            logger.error("getAllGroupInfo() caught exception = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Null when the cursor is null or empty; a failure during the loop returns the entries
        // built so far.
        return ges;
    }
}
