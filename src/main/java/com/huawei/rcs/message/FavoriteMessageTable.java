/*
 * Copies chat messages into a favorites content-provider table and reads them back as ChatMessage
 * objects. addFavoriteMessage builds a row by looking the message up through MessageTable,
 * GroupMessageTable and SingleChatTable, plus its file-transfer entry. It inserts the row, then
 * queries it again to return its _id. insertFavoriteMessage inserts a row filled from an existing
 * ChatMessage by fillContentValues. getFavoriteMessageList and getFavoriteMessage map rows back
 * through the same column names, and deleteFavoriteMessage removes one row by _id. All methods are
 * static and share only contentUri, the column list and the two log outputs.
 */
package com.huawei.rcs.message;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.message.provider.MessageProvider;
import com.huawei.rcs.utils.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * A class to obtain favorites relative information.
 *
 */
public class FavoriteMessageTable {
    /**
     * Receives error and debug output from the read-back in addFavoriteMessage and from
     * getFavoriteMessage; the other methods log through LogApi instead.
     */
    private static Logger logger = Logger.getLogger(FavoriteMessageTable.class.getName());
    
    /**
     * Used only as the LogApi tag; every provider call addresses the table through contentUri,
     * never through this string.
     */
    private static String tableName = "FavoriteMessageTable";
    
    /**
     * Provider uri for favorite rows, built by appending one path segment to
     * MessageProvider.baseContentUri; every insert, query and delete in this class goes to it.
     */
    public static final Uri 
        contentUri = Uri.withAppendedPath(MessageProvider.baseContentUri, "Favorite_message");
    
    /**
     * Columns named in the read-back query of addFavoriteMessage, of which only _id is then read;
     * the list and single-row readers request every column with "*" instead.
     */
    static final String[] 
        projection = {"_id",
                      "thread_id",
                      "conversation_id",
                      "date",
                      "collectdate",
                      "subject",
                      "type",
                      "service_kind",
                      "chat_type",
                      "group_name",
                      "group_chat_uri",
                      "issender",
                      "address",
                      "body",
                      "contribution_id",
                      "file_name",
                      "file_type",
                      "file_previewImage",
                      "file_size",
                      "file_trans_id"};
                      
	/**
	 * Add related infomation to the favorite table
	 * whose record-id in the singlechat table is messageId 
	 * 
	 * @param resolver content resolver
	 * @param context application context
	 * @param messageId recordid of the favorite message needed to be added
	 * @param chatType the chattype of the message
	 * @param DateTime date and time of collect
	 * @return id of the inserted row in the favorite table, 0 on failure
	 */
    public static long addFavoriteMessage(ContentResolver resolver, Context context, long messageId, int chatType, long DateTime){

        // collectdate holds the DateTime argument, while the later date column comes from the
        // source message; once the message is found, a chat type other than 1, 2 or 3 inserts a
        // row with only collectdate and chat_type.
        ContentValues message_values = new ContentValues(1);
        message_values.put("collectdate", DateTime);
        message_values.put("chat_type", Long.valueOf(chatType));
        // The lookup runs for every chat type, so a message id with no match returns 0 before
        // anything is inserted.
        Message message = MessageTable.getInstance().getMessageByMessageId(messageId, chatType);
        if (null == message){
            LogApi.d(tableName, "addFavoriteMessage: failed to find msg");
            return 0;
        }

        // Chat types 2 and 3 take their fields from the group message entry and from the
        // ChatGroupEntry found by that entry's thread id, not by messageId; each lookup returns 0
        // when it finds nothing, so no partial row is inserted.
        if (chatType == 2 || chatType == 3) {
            ChatMessageEntry groupMessageEntry = GroupMessageTable.getGroupMessageByMsgId(context, messageId);
            if (null == groupMessageEntry){
                LogApi.d(tableName, "addFavoriteMessage: failed to find GroupMessage");
                return 0;
            }
            long threadId = groupMessageEntry.getThreadId();
            LogApi.d(tableName,"getMessageList threadId =" + threadId);
            ChatGroupEntry chatGroupEntry = MessageTable.getInstance().getGroupChatEntryByThreadId(threadId);
            if (null == chatGroupEntry){
                LogApi.d(tableName, "addFavoriteMessage: failed to find groupchat");
                return 0;
            }
            // date here is the group entry's time, not the DateTime argument, and service_kind
            // still comes from the Message found first.
            message_values.put("date", groupMessageEntry.getDate());
            message_values.put("thread_id", threadId);
            message_values.put("service_kind", message.getServiceKind());
            message_values.put("subject", chatGroupEntry.getServerSubject());
            message_values.put("group_name", chatGroupEntry.getName());
            message_values.put("group_chat_uri", chatGroupEntry.getChatUri());
            message_values.put("address", groupMessageEntry.getAddress());
            message_values.put("body", groupMessageEntry.getBody());
            // The flag is stored as 1 or 0 because both readers restore it by comparing the stored
            // value with 1.
            if (true == message.isSender()) {
                message_values.put("issender", 1);
            } else {
                message_values.put("issender", 0);
            }
            // In this branch conversation_id and contribution_id both come from the group chat
            // entry, not from the Message.
            message_values.put("conversation_id",chatGroupEntry.getConversationId());
            message_values.put("contribution_id", chatGroupEntry.getContributionId());
            // The group entry's type is mapped through mapGroupMsgTypeToMessageType, and only the
            // first element of the returned array is stored and tested.
            int msgType[] = MessageTable.mapGroupMsgTypeToMessageType(groupMessageEntry.getType());
            message_values.put("type", msgType[0]);
            // For mapped types 3 to 8 the attached file transfer entry is required: its name,
            // type, preview path, size and global transfer id are copied, and a missing entry
            // aborts the whole add with 0, so no row is inserted.
            if (msgType[0] == 4 || msgType[0] == 6
                    || msgType[0] == 7 || msgType[0] == 5
                    || msgType[0] == 3 || msgType[0] == 8) {
                FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByAttachedMessageId(messageId, chatType);
                if (fileTransferEntry == null) {
                    LogApi.d(tableName, "transferFile fileTransferEntry is null");
                    return 0;
                }
                message_values.put("file_name", fileTransferEntry.getFileName());
                message_values.put("file_type", fileTransferEntry.getFiletype());
                message_values.put("file_previewImage", fileTransferEntry.getCompressPath());
                message_values.put("file_size", Long.valueOf(fileTransferEntry.getFilesize()));
                message_values.put("file_trans_id", fileTransferEntry.getGlobalTransId());
            }

        } else if (chatType == 1) {
            // Chat type 1 reads the message entry and the single-chat info for that entry's
            // thread; conversation_id comes from that info while contribution_id comes from the
            // Message found earlier.
            MessageEntry messageEntry = MessageTable.getMessageEntryByMessageId(context, messageId);
            ChatGroupInfo chatGroupInfo = SingleChatTable.getGroupChatEntryByThreadId(context, messageEntry.getThreadId());
            if (null == chatGroupInfo){
                LogApi.d(tableName, "addFavoriteMessage: failed to find signlechat");
                return 0;
            }
            // Here type is the Message's own type with no mapping, and it alone decides the file
            // check below, which uses the same set 3 to 8 as the group branch.
            message_values.put("type", message.getType());
            message_values.put("service_kind", message.getServiceKind());
            message_values.put("thread_id", messageEntry.getThreadId());
            if (true == message.isSender()) {
                message_values.put("issender", 1);
            } else {
                message_values.put("issender", 0);
            }
            message_values.put("address", messageEntry.getAddress());
            message_values.put("date", messageEntry.getDate());
            message_values.put("body", messageEntry.getBody());
            message_values.put("conversation_id", chatGroupInfo.getConversationId());
            message_values.put("contribution_id", message.getContributionId());
            if (message.getType() == 4 || message.getType() == 6
                || message.getType() == 7 || message.getType() == 5
                || message.getType() == 3 || message.getType() == 8) {
                FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByAttachedMessageId(messageId, chatType);
                if (fileTransferEntry == null) {
                    LogApi.d(tableName, "transferFile fileTransferEntry is null");
                    return 0;
                }
                message_values.put("file_name", fileTransferEntry.getFileName());
                message_values.put("file_type", fileTransferEntry.getFiletype());
                message_values.put("file_previewImage", fileTransferEntry.getCompressPath());
                message_values.put("file_size", Long.valueOf(fileTransferEntry.getFilesize()));
                message_values.put("file_trans_id", fileTransferEntry.getGlobalTransId());
            }
            
        }

        // The new id is taken from the uri returned by the insert and read back by querying only
        // that row.
        Uri insertedUri = resolver.insert(contentUri, message_values);
        // Stays 0 unless the read-back finds the row, so callers see 0 on every failure path.
        long records = 0;
        Cursor cursor = null;
        // Any exception while parsing the uri or querying is logged and returns records, still 0
        // at that point; the finally block closes the cursor on both paths.
        try {
            // read back the id of the inserted row
            cursor = resolver.query(contentUri,
                                    projection,
                                    "_id" + "=?",
                                    new String[] {String.valueOf(ContentUris.parseId(insertedUri))},
                                    null);
            if(cursor != null){
                // The query filters on one _id, so moveToLast lands on that row if it exists; for
                // example an insert uri ending in 42 queries _id 42 and returns 42, while no
                // matching row leaves the result at 0.
                if(cursor.moveToLast()){
                    records =  cursor.getLong(cursor.getColumnIndex("_id"));
                }
            }
        }
        catch (Exception ex) {
            logger.error("getAllMessagesCount", ex);
            return records;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }


	/**
	 * Insert the information into the favorite table
	 * 
	 * @param resolver content resolver
	 * @param context application context
	 * @param values ContentValues needed to be inserted
	 * @param favoriteMessageEntry ChatMessage containing favorite info
	 * @return inserted uri
	 */

    public static Uri insertFavoriteMessage(ContentResolver resolver, Context context, ContentValues values, ChatMessage favoriteMessageEntry){
        // values is filled in place before the insert, so any keys the caller already put that
        // fillContentValues does not overwrite are inserted as well.
        fillContentValues(values, favoriteMessageEntry);
        // Returns the resolver's insert result directly, with no read-back query as in
        // addFavoriteMessage.
        return resolver.insert(contentUri, values);
	}

	/**
	 *  Fills the values with the fields of the favorite message.
	 */
    public static void fillContentValues(ContentValues values, ChatMessage favoriteMessageEntry){
                    // collectdate, chat_type and service_kind are written for every chat type; the
                    // remaining columns depend on the branch below, and a chat type other than 1,
                    // 2 or 3 gets nothing more.
                    values.put("collectdate", favoriteMessageEntry.getCollectDate());
                    values.put("chat_type", Long.valueOf(favoriteMessageEntry.getChatType()));
                    values.put("service_kind", favoriteMessageEntry.getServiceKind());
                    // Chat types 2 and 3 also write subject, group_name and group_chat_uri, which
                    // the type 1 branch leaves out.
                    if(favoriteMessageEntry.getChatType() == 2 ||favoriteMessageEntry.getChatType() == 3){
                        values.put("date",favoriteMessageEntry.getDateTime());
                        values.put("thread_id",favoriteMessageEntry.getThreadId());
                        values.put("subject", favoriteMessageEntry.getSubject());
                        values.put("group_name", favoriteMessageEntry.getGroupName());
                        values.put("group_chat_uri", favoriteMessageEntry.getGroupChatUri());
                        // address is the peer's number, so getPeer() must return a non-null
                        // PeerInfo for chat types 1, 2 and 3.
                        values.put("address", favoriteMessageEntry.getPeer().getNumber());
                        values.put("body", favoriteMessageEntry.getBody());
                        if (true == favoriteMessageEntry.isSender()) {
                            values.put("issender", 1);
                        } else {
                            values.put("issender", 0);
                        }
                        values.put("conversation_id",favoriteMessageEntry.getChatConversationId());
                        values.put("contribution_id", favoriteMessageEntry.getContributionId());
                        values.put("type", favoriteMessageEntry.getType());
                        // File columns are written only for types 3 to 8, the same set
                        // addFavoriteMessage checks.
                        if (favoriteMessageEntry.getType() == 4 || favoriteMessageEntry.getType() == 6
                                 || favoriteMessageEntry.getType() == 7 || favoriteMessageEntry.getType() == 5
                                 || favoriteMessageEntry.getType() == 3 || favoriteMessageEntry.getType() == 8) {
                            values.put("file_name", favoriteMessageEntry.getFileName());
                            values.put("file_type", favoriteMessageEntry.getFileType());
                            values.put("file_previewImage", favoriteMessageEntry.getPreviewImage());
                            values.put("file_size", Long.valueOf(favoriteMessageEntry.getFileSize()));
                            values.put("file_trans_id", favoriteMessageEntry.getFileTransId());
                        }
                    } else if (favoriteMessageEntry.getChatType() == 1){
                        // Type 1 writes the same message columns as the group branch except
                        // subject, group_name and group_chat_uri.
                        values.put("type", favoriteMessageEntry.getType());
                        values.put("thread_id",favoriteMessageEntry.getThreadId());
                        if (true == favoriteMessageEntry.isSender()) {
                            values.put("issender", 1);
                        } else {
                            values.put("issender", 0);
                        }
                        values.put("address", favoriteMessageEntry.getPeer().getNumber());
                        values.put("date", favoriteMessageEntry.getDateTime());
                        values.put("body", favoriteMessageEntry.getBody());
                        values.put("conversation_id", favoriteMessageEntry.getChatConversationId());
                        values.put("contribution_id", favoriteMessageEntry.getContributionId());
                        if (favoriteMessageEntry.getType() == 4 || favoriteMessageEntry.getType() == 6
                             || favoriteMessageEntry.getType() == 7 || favoriteMessageEntry.getType() == 5
                             || favoriteMessageEntry.getType() == 3 || favoriteMessageEntry.getType() == 8) {
                            values.put("file_name", favoriteMessageEntry.getFileName());
                            values.put("file_type", favoriteMessageEntry.getFileType());
                            values.put("file_previewImage", favoriteMessageEntry.getPreviewImage());
                            values.put("file_size", Long.valueOf(favoriteMessageEntry.getFileSize()));
                            values.put("file_trans_id", favoriteMessageEntry.getFileTransId());
                        }
                    }
    }

    /**
     * Removes the row whose _id equals id, written as a quoted literal in the where clause, and
     * returns the resolver's deleted-row count, 0 when no row has that id.
     */
    public static int deleteFavoriteMessage(ContentResolver contentResolver, long id){
        String where = "_id" + "=" + "'" + id + "'";
        return contentResolver.delete(contentUri, where , null);
    }

    /**
     * Builds a ChatMessage for every favorite row, walking the cursor from last to first so the
     * list comes out in reverse of the provider's default order. limit only sets the list's
     * starting capacity, 100 when limit is 0 or less, and does not cap the rows read; a null
     * cursor or an empty table gives an empty list.
     */
    protected static List<ChatMessage> getFavoriteMessageList(Context context, int limit) {
        List<ChatMessage> entryList = new ArrayList<ChatMessage>((limit > 0) ? limit : 100);
        String[] projections = {"*"};
        ContentResolver contentResolver = context.getContentResolver();
        if (null == contentUri)
        {
            return null;
        }

        Cursor cursor = contentResolver.query(contentUri,
                                              projections,
                                              null,
                                              null,
                                              null);

        // moveToLast both checks that a row exists and sets the starting point, so the do/while
        // body runs at least once and then moves backwards.
        if (cursor != null && cursor.moveToLast()) {
            // Column indexes are resolved once, before the loop, and reused for every row.
            int idIdx = cursor.getColumnIndex("_id");
            int threadIdIdx = cursor.getColumnIndex("thread_id");
            int convIdIdx = cursor.getColumnIndex("conversation_id");
            int dateTimeIdx = cursor.getColumnIndex("date");
            int subjectIdx = cursor.getColumnIndex("subject");
            int typeIdx = cursor.getColumnIndex("type");
            int serviceKindIdx = cursor.getColumnIndex("service_kind");
            int chatTypeIdx = cursor.getColumnIndex("chat_type");
            int issenderIdx = cursor.getColumnIndex("issender");
            int addressIdx = cursor.getColumnIndex("address");
            int bodyIdx = cursor.getColumnIndex("body");
            int contributionIdIdx = cursor.getColumnIndex("contribution_id");
            int collectDateIdx = cursor.getColumnIndex("collectdate");
            int groupNameIdx = cursor.getColumnIndex("group_name");
            int groupChatUriIdx = cursor.getColumnIndex("group_chat_uri");
            int fileNameIdx = cursor.getColumnIndex("file_name");
            int fileTypeIdx = cursor.getColumnIndex("file_type");
            int previewImageIdx = cursor.getColumnIndex("file_previewImage");
            int sizeIdx = cursor.getColumnIndex("file_size");
            int transidIdx = cursor.getColumnIndex("file_trans_id");
        do {

            Long id  = cursor.getLong(idIdx);
            Long threadId =  cursor.getLong(threadIdIdx);
            String address = cursor.getString(addressIdx);
            String body = cursor.getString(bodyIdx);
            String conversationId = cursor.getString(convIdIdx);
            Long dateTime = cursor.getLong(dateTimeIdx);
            Long collectDate = cursor.getLong(collectDateIdx);
            String subject = cursor.getString(subjectIdx);
            int msgType = cursor.getInt(typeIdx);
            int serviceKind = cursor.getInt(serviceKindIdx);
            int chatType = cursor.getInt(chatTypeIdx);
            // Only a stored 1 gives true; any other value reads as false.
            Boolean isSender = false;
            if(1 == cursor.getLong(issenderIdx))
            {
                isSender = true;
            }
            String groupName = cursor.getString(groupNameIdx);
            String groupChatUri = cursor.getString(groupChatUriIdx);
            String contributionId = cursor.getString(contributionIdIdx);
            String fileName = cursor.getString(fileNameIdx);
            String fileType = cursor.getString(fileTypeIdx);
            String previewImage = cursor.getString(previewImageIdx);
            String transid = cursor.getString(transidIdx);
            long size = cursor.getLong(sizeIdx);
            LogApi.d(tableName,"getMessageList id =" + id + " threadId = " + threadId + " addr = " + address + " body = " + body + " ConvId = "
                    + conversationId + " Date = " + dateTime+ " Subject = " + subject + "ServiceKind = " + serviceKind + " Type = " + msgType
                            + " chatType = " + chatType + " ContributionId = " + contributionId +
                            " groupName = " + groupName + "groupChatUri" + groupChatUri + " CollectDate = " + collectDate + "isSender =" + isSender
                            + "FileName =" + fileName + "FileType =" + fileType + "previewImage =" + previewImage + "FileSize =" + size + "transid=" + transid);
            PeerInfo peerInfo = new PeerInfo(address);

            // The constructor gets true as the sender flag, but setSender below replaces it with
            // the stored value; the row _id is used as both message id and key id.
            ChatMessage chatMessage = new ChatMessage(id, true, peerInfo, "", "", msgType, chatType);
            chatMessage.setKeyId(id);
            chatMessage.setThreadId(threadId);
            chatMessage.setPeer(peerInfo);
            chatMessage.setBody(body);
            chatMessage.setConversationId(conversationId);
            chatMessage.setContributionId(contributionId);
            chatMessage.setDateTime(dateTime);
            chatMessage.setChatType(chatType);
            chatMessage.setType(msgType);
            chatMessage.setServiceKind(serviceKind);
            chatMessage.setCollectDate(collectDate.longValue());
            chatMessage.setGroupName(groupName);
            chatMessage.setGroupChatUri(groupChatUri);
            chatMessage.setSubject(subject);
            chatMessage.setSender(isSender);
            chatMessage.setFileName(fileName);
            chatMessage.setFileType(fileType);
            chatMessage.setPreviewImage(previewImage);
            chatMessage.setFileSize(size);
            chatMessage.setFileTransId(transid);
            entryList.add(chatMessage);
        } while (cursor.moveToPrevious());
        }

        if (cursor != null) {
            cursor.close();
        }

        return entryList;
    }

	/**
	 * Get the favorite related infomation from the database.
	 *
	 * @param context application context
	 * @param recordId record id of the row which is concerned
	 * @return ChatMessage containing all the related info
	 */
    public static ChatMessage getFavoriteMessage(Context context, long recordId){

        ContentResolver contentResolver = context.getContentResolver();
        ChatMessage entry = null;
        Cursor cursor = null;

        logger.debug("getFavoriteMessageEntryByMessageId message ID: " + recordId);

        // The id is compared as a quoted literal in the where clause with no selection arguments,
        // the same form deleteFavoriteMessage uses.
        String where = "_id" + "=" + "'" + recordId + "'";
        String[] projection = {"*"};
        if (null == contentUri)
        {
            return null;
        }
        // Returning inside the try still runs the finally block, so the cursor is closed on every
        // path; any exception is logged and ends the method with entry as it stands.
        try {
            cursor = contentResolver.query(contentUri,
                                           projection,
                                           where,
                                           null,
                                           null);
            if (cursor != null) {
                // Only the first matching row is mapped; with no row or a null cursor, control
                // falls through to the end and returns null.
                if (cursor.moveToFirst()) {

                    int idIdx = cursor.getColumnIndex("_id");
                    int threadIdIdx = cursor.getColumnIndex("thread_id");
                    int convIdIdx = cursor.getColumnIndex("conversation_id");
                    int dateTimeIdx = cursor.getColumnIndex("date");
                    int subjectIdx = cursor.getColumnIndex("subject");
                    int typeIdx = cursor.getColumnIndex("type");
                    int serviceKindIdx = cursor.getColumnIndex("service_kind");
                    int chatTypeIdx = cursor.getColumnIndex("chat_type");
                    int addressIdx = cursor.getColumnIndex("address");
                    int bodyIdx = cursor.getColumnIndex("body");
                    int contributionIdIdx = cursor.getColumnIndex("contribution_id");
                    int collectDateIdx = cursor.getColumnIndex("collectdate");
                    int groupNameIdx = cursor.getColumnIndex("group_name");
                    int groupChatUriIdx = cursor.getColumnIndex("group_chat_uri");
                    int issenderIdx = cursor.getColumnIndex("issender");
                    int fileNameIdx = cursor.getColumnIndex("file_name");
                    int fileTypeIdx = cursor.getColumnIndex("file_type");
                    int previewImageIdx = cursor.getColumnIndex("file_previewImage");
                    int sizeIdx = cursor.getColumnIndex("file_size");
                    int transidIdx = cursor.getColumnIndex("file_trans_id");
                    boolean isSender = false;
                    // Same rule as the list reader: only a stored 1 makes the message a sent one.
                    if( 1 == cursor.getInt(issenderIdx))
                    {
                        isSender = true;
                    }
                    PeerInfo peerInfo = new PeerInfo(cursor.getString(addressIdx));

                    // Uses the row _id as both message id and key id, and sets the same fields as
                    // getFavoriteMessageList.
                    entry = new ChatMessage(cursor.getLong(idIdx), isSender, peerInfo,"", "",cursor.getInt(typeIdx), cursor.getInt(chatTypeIdx));
                    entry.setConversationId(cursor.getString(convIdIdx));
                    entry.setContributionId(cursor.getString(contributionIdIdx));
                    entry.setDateTime(cursor.getLong(dateTimeIdx));
                    entry.setBody(cursor.getString(bodyIdx));
                    entry.setKeyId(cursor.getLong(idIdx));
                    entry.setThreadId(Long.valueOf(cursor.getLong(threadIdIdx)));
                    entry.setPeer(peerInfo);
                    entry.setChatType(cursor.getInt(chatTypeIdx));
                    entry.setType(cursor.getInt(typeIdx));
                    entry.setServiceKind(cursor.getInt(serviceKindIdx));
                    entry.setCollectDate(cursor.getLong(collectDateIdx));
                    entry.setGroupName(cursor.getString(groupNameIdx));
                    entry.setGroupChatUri(cursor.getString(groupChatUriIdx));
                    entry.setSubject(cursor.getString(subjectIdx));
                    entry.setSender(isSender);
                    entry.setFileType(cursor.getString(fileTypeIdx));
                    entry.setFileName(cursor.getString(fileNameIdx));
                    entry.setPreviewImage(cursor.getString(previewImageIdx));
                    entry.setFileSize(cursor.getLong(sizeIdx));
                    entry.setFileTransId(cursor.getString(transidIdx));

                    return entry;
                }
            }
        } catch (NullPointerException nullPointerException) {
            logger.error("getFavoriteMessageEntryByMessageId catch NullPointerException", nullPointerException);
            return entry;
        } catch (Exception ex) {
           logger.error("getFavoriteMessageEntryByMessageId", ex);
            return entry;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entry;
    }
}
