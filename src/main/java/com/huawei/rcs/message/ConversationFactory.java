package com.huawei.rcs.message;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciIm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConversationFactory {
    private static Logger logger = Logger.getLogger("IM_ConversationTable");

    /**
     * Finds the SMS conversation for one number. If no row exists yet, returns a new empty
     * conversation with the looked-up thread id. It keeps the raw number when the private IM
     * extension is supported, and the normalized user part otherwise.
     */
    protected static MessageConversation getConversation2(Context context, String number) {
        String number2 = MessageUtil.getUriUserPart(MessageTable.adjustNumber(number));
        long threadId = MessageTable.getConversationIdByAddress(number2);
        String where = "address is not null and thread_id = " + threadId + " and thread_id not in (select _id from threads where type = 1) ";
        List<Conversation> tmpConversationList = new ArrayList(1);
        loadSmsConversations(tmpConversationList, where, 1);
        LogApi.d("IM_ConversationTable", "getConversation() number :" + number2 + ", address : " + number + ", threadId:" + threadId + ", isEmpty:" + tmpConversationList.isEmpty());
        MessageConversation conversation = null;
        if (tmpConversationList.isEmpty()) {
            conversation = new MessageConversation();
            if (Messaging.getInstance().getIsSuptPrvImExt()) {
                conversation.setNumbers(number);
            } else {
                conversation.setNumbers(number2);
            }
            conversation.setThreadId(threadId);
        } else {
            conversation = (MessageConversation) tmpConversationList.get(0);
        }
        return conversation;
    }

    /**
     * Returns the group conversation owning a message, or null when the id matches no group
     * message, the group entry is missing, or an error occurs first.
     */
    protected static GroupConversation getConversationByMessageId(long messageId) {
        Cursor cursor = null;
        GroupConversation conversation = null;
        try {
            List<Message> list = new ArrayList(2);
            cursor = MessageTable.resolver.query(GroupMessageTable.CONTENT_URI, new String[]{"*"}, "_id=" + messageId, null, null);
            MessageTable.fillGroupMessageList(list, cursor);
            if (list.isEmpty()) {
                return null;
            }
            Message message = list.get(0);
            // The cursor was just handed to fillGroupMessageList, so it is rewound before
            // thread_id is read.
            cursor.moveToFirst();
            conversation = getGroupConversation(cursor.getLong(cursor.getColumnIndex("thread_id")), message);
            return conversation;
        } catch (Exception e) {
            logger.error("getMessageByMessageId", e);
            return conversation;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds a mass conversation from the member rcs_ids of a thread, in cursor order. Returns
     * null for threadId <= 0, for a thread with no member rows, or on error.
     */
    protected static MassConversation getMassConversation2(long threadId, Message lastMessage, String uuid) {
        if (threadId <= 0) {
            logger.debug("getMassConversation() threadId is invalid!");
            return null;
        }
        Cursor cursor = null;
        MassConversation conversation = null;
        try {
            List<String> numberList = new ArrayList();
            cursor = ChatMemberTable.queryByThreadId(MessageTable.resolver, threadId);
            if (cursor != null && cursor.moveToFirst()) {
                String str;
                int numberIndex = cursor.getColumnIndex("rcs_id");
                do {
                    str = cursor.getString(numberIndex);
                    numberList.add(str);
                } while (cursor.moveToNext());
                conversation = new MassConversation(numberList, lastMessage, threadId, uuid);
            }
        } catch (Exception e) {
            logger.error("getMassConversation", e);
            return conversation;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conversation;
    }

    /**
     * Builds a group conversation from the group entry plus live counts: total and unread message
     * rows, and member rows. Returns null when no group entry exists. A null message leaves
     * numbers and time unset.
     */
    protected static GroupConversation getGroupConversation(long threadId, Message message) {
        Cursor msgCountCursor = null;
        Cursor memberCountCursor = null;
        GroupConversation conversation = null;
        int msgCount = 0;
        int unreadCount = 0;
        int memberCount = 0;
        try {
            ChatGroupEntry chatGroupEntry = GroupChatTable.getGroupChatEntryByThreadId(null, threadId);
            if (chatGroupEntry == null) {
                logger.error("getGroupConversation chatGroupEntry is null");
                return null;
            }
            // sum(read=0) counts unread rows the same way; both values stay 0 if no row comes
            // back.
            msgCountCursor = MessageTable.resolver.query(GroupMessageTable.CONTENT_URI, new String[]{"count(*) as RowCount", "sum(read=0) as unreadSize"}, "thread_id=" + threadId, null, null);
            if (msgCountCursor.moveToFirst()) {
                msgCount = msgCountCursor.getInt(msgCountCursor.getColumnIndex("RowCount"));
                unreadCount = msgCountCursor.getInt(msgCountCursor.getColumnIndex("unreadSize"));
            }
            memberCountCursor = MessageTable.resolver.query(ChatMemberTable.CONTENT_URI, new String[]{"count(*) as RowCount"}, "thread_id=" + threadId, null, null);
            if (memberCountCursor.moveToFirst()) {
                // Members table excludes the local user, hence the extra one.
                memberCount = memberCountCursor.getInt(msgCountCursor.getColumnIndex("RowCount")) + 1;
            }
            conversation = new GroupConversation(chatGroupEntry.getName(), chatGroupEntry.getSubject(), chatGroupEntry.getGlobalGroupId(), chatGroupEntry.getChatUri(), message, msgCount, unreadCount, threadId, chatGroupEntry.getStatus(), chatGroupEntry.getIsSavedToContact(), chatGroupEntry.getIsDispInChatList(), chatGroupEntry.getGroupType());
            conversation.setMemberCount(memberCount);
            conversation.setServerSubject(chatGroupEntry.getServerSubject());
            if (message != null) {
                conversation.setNumbers(message.getPeer().getNumber());
                conversation.setTime(message.getDateTime());
            }
            conversation.setOwnerAddr(chatGroupEntry.getOwnerAddr());
            conversation.setChairMan(chatGroupEntry.getChairMan());
        } catch (Exception e) {
            logger.error("getGroupConversation", e);
            return conversation;
        } finally {
            if (msgCountCursor != null) {
                msgCountCursor.close();
            }
            if (memberCountCursor != null) {
                memberCountCursor.close();
            }
        }
        return conversation;
    }

    /**
     * Loads pinned conversations by id and orders them by weight from ConversationWeightCache.
     * Groups are loaded only when there are both group ids and group info.
     */
    private static List<Conversation> getTopConversationList2(String topIds_single, String topIds_group, HashMap<Long, ChatGroupEntry> groupInfos) {
        logger.debug("getTopConversationList() topIds_single:" + topIds_single + ",topIds_group:" + topIds_group);
        List<Conversation> list = new ArrayList();
        if (!(TextUtils.isEmpty(topIds_group) || groupInfos == null)) {
            loadGroupConversations(list, topIds_group, true, 0, groupInfos);
        }
        if (!TextUtils.isEmpty(topIds_single)) {
            loadSmsConversations(list, "address is not null and address != '' and thread_id in (" + topIds_single + ")", 0);
        }
        if (!list.isEmpty()) {
            Collections.sort(list, new Comparator<Conversation>() {
                public int compare(Conversation conv1, Conversation conv2) {
                    // Chat type 2 looks up weights under key 1, and every other type under key 0.
                    // This matches getConversationIds(1) for groups and getConversationIds(0) for
                    // SMS in getMixedConversationList.
                    int chatType1 = conv1.getChatType() == 2 ? 1 : 0;
                    int chatType2 = conv2.getChatType() == 2 ? 1 : 0;
                    // conv2 is compared to conv1, so the higher weight comes first.
                    return ConversationWeightCache.getWeight(chatType2, conv2.getThreadId()).compareTo(ConversationWeightCache.getWeight(chatType1, conv1.getThreadId()));
                }
            });
        }
        return list;
    }

    protected static List<MessageConversation> getMessageConversationList2(Context context, int limit) {
        List<MessageConversation> list = null;
        logger.debug("getMessageConversationList Build.MODEL: " + Build.MODEL);
        // The closing parenthesis turns the rest of the selection into a GROUP BY clause.
        String where = "address is not null and address != '' and thread_id not in (select _id from threads where type = 1)) group by (thread_id ";
        // limit < 1 means no LIMIT; e.g. limit 20 gives "date DESC  LIMIT 20".
        String orderBy = "date DESC " + (limit < 1 ? "" : " LIMIT " + limit);
        Cursor cursor = null;
        try {
            String selection = where;
            cursor = context.getContentResolver().query(SmsTable.Sms.contentUri, new String[]{"_id", "address", "thread_id", "service_center", "max(date) as date", "count(1) as count", "body", "type", "status"}, selection, null, orderBy);
            if (null == cursor) {
                LogApi.e("IM_ConversationTable", "SmsTable.Sms.CONTENT_URI query failed!");
                return null;
            }
            list = readMessageConversations(context, cursor);
        } catch (Exception e) {
            logger.error("getMessageConversationList caught exception = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // An exception or an empty cursor leaves list null and yields an empty list; a null cursor
        // has already returned null above.
        if (null == list) {
            return new ArrayList();
        }
        return list;
    }

    /**
     * Turns each grouped row into a MessageConversation. The last message's class follows
     * service_center: null or rcs.im gives text, then rcs.file, rcs.image and rcs.location,
     * rcs.enterprise_bulletin gives text of type 26, and any other value gives plain text. Returns
     * null for a null or empty cursor.
     */
    private static List<MessageConversation> readMessageConversations(Context context, Cursor cursor) {
        List<MessageConversation> list = null;
        if (cursor != null && cursor.moveToFirst()) {
            list = new ArrayList(cursor.getCount());
            Message message = null;
            do {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                long threadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
                String address = cursor.getString(cursor.getColumnIndex("address"));
                String protocol = cursor.getString(cursor.getColumnIndex("service_center"));
                int count = cursor.getInt(cursor.getColumnIndex("count"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                String messageBody = cursor.getString(cursor.getColumnIndex("body"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                String global_msgid = MessageTable.getInstance().queryGlobalMsgId(id);
                String strRes = "";
                int unreadSize = MessageTable.getUnreadMessagesCount(threadId);
                // Some HTC models do not return the latest body in the grouped query.
                if (isSpecialHtcModel() || ("HTC Desire".equals(Build.MODEL) && !isRcsService(protocol)) || "HTC S510b".equals(Build.MODEL)) {
                    messageBody = getLatestBody(context, threadId);
                }
                // messageType is 0 only when service_center is null.
                int messageType = protocol == null ? 0 : 1;
                // Rows of type 3 get status 2, whatever status is stored.
                int status2 = type == 3 ? 2 : status;
                if (protocol == null || protocol.equals("rcs.im")) {
                    message = new TextMessage(id, type != 1, new PeerInfo(address), global_msgid, strRes, messageType, 1);
                    ((TextMessage) message).setContent(messageBody);
                } else if (protocol.equals("rcs.file")) {
                    message = new FileMessage(id, type != 1, new PeerInfo(address), global_msgid, strRes, 4, 1);
                    ((FileMessage) message).setFileName(messageBody);
                } else if (protocol.equals("rcs.image")) {
                    message = new ImageMessage(id, type != 1, new PeerInfo(address), global_msgid, strRes, messageBody, 1);
                } else if (protocol.equals("rcs.location")) {
                    message = new LocationMessage(id, type != 1, new PeerInfo(address), global_msgid, strRes, 3, 1);
                    ((LocationMessage) message).setBody(messageBody);
                } else if (protocol.equals("rcs.enterprise_bulletin")) {
                    message = new TextMessage(id, type != 1, new PeerInfo(address), global_msgid, strRes, 26, 1);
                    ((TextMessage) message).setContent(messageBody);
                } else {
                    message = new TextMessage(id, type != 1, new PeerInfo(address), global_msgid, strRes, 1, 1);
                    ((TextMessage) message).setContent(messageBody);
                }
                message.setStatus(status2);
                message.setGlobalMsgTime(cursor);
                MessageConversation conversation = new MessageConversation(address, message, count, unreadSize, threadId);
                list.add(conversation);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Whole-name, case-insensitive match. The two further models checked in
     * readMessageConversations are matched case-sensitively.
     */
    private static boolean isSpecialHtcModel() {
        return Build.MODEL.equalsIgnoreCase("HTC One S") || Build.MODEL.equalsIgnoreCase("HTC Z715e") || Build.MODEL.equalsIgnoreCase("HTC Z710e") || Build.MODEL.equalsIgnoreCase("HTC Desire HD A9191") || Build.MODEL.equalsIgnoreCase("HTC S720e");
    }

    private static boolean isRcsService(String protocol) {
        // Null or empty gives false; any value starting with "rcs." counts.
        return !TextUtils.isEmpty(protocol) && protocol.startsWith("rcs.");
    }

    /**
     * Builds a full SELECT over sms, grouped by thread, and appends one conversation per thread. A
     * null cursor or an error is logged and leaves the list as it was.
     */
    private static void loadSmsConversations(List<Conversation> conversations, String where, int limit) {
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder(200);
            sb.append("select ");
            sb.append("_id,");
            sb.append("thread_id,");
            sb.append("address,");
            sb.append("body,");
            sb.append("read,");
            sb.append("type,");
            // max(date) makes SQLite take _id, body, type and the other bare columns from each
            // thread's newest row; without CMS backup max(_id) plays that role.
            if (ChatManager.MessageConfig.getBool("CFG_IS_SUPT_CMS_BACKUP")) {
                sb.append("max(date) AS date,");
            } else {
                sb.append("date, max(_id),");
            }
            sb.append("service_center,");
            sb.append("status,");
            sb.append("count(*) as RowCount,");
            // read = 0 evaluates to 1 or 0, so the sum counts unread rows; e.g. read values 0, 1,
            // 0 give 2.
            sb.append("sum(read = 0) as unreadSize");
            sb.append(" from sms where (");
            sb.append(where);
            sb.append(") GROUP BY ");
            sb.append("thread_id");
            String selection = sb.toString();
            LogApi.i("IM_ConversationTable", "getMessageCoversationList selection : " + selection);
            // The whole statement is passed as the selection to rawQueryUri, so projection and
            // arguments stay null.
            cursor = MessageTable.resolver.query(SmsTable.Sms.rawQueryUri, null, selection, null, null);
            if (null == cursor) {
                LogApi.e("IM_ConversationTable", "SmsCONTENT_URI query failed!");
                return;
            }
            fillMessageConversation(cursor, conversations);
        } catch (Exception e) {
            logger.error("getMessageConversationList caught exception = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Sums unread rows over the whole sms table into a single row. Returns 0 on a null cursor, an
     * empty result or an error.
     */
    protected static int getTotalUnreadMessageCount() {
        int result = 0;
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder(200);
            sb.append("select ");
            sb.append("_id,");
            sb.append("read,");
            sb.append("sum(read = 0) as unreadSize");
            sb.append(" from sms");
            String selection = sb.toString();
            LogApi.i("IM_ConversationTable", "getTotalUnreadMessageCount selection : " + selection);
            cursor = MessageTable.resolver.query(SmsTable.Sms.rawQueryUri, null, selection, null, null);
            if (null == cursor) {
                LogApi.e("IM_ConversationTable", "getTotalUnreadMessageCount query failed!");
                return 0;
            } else if (cursor.moveToFirst()) {
                result = cursor.getInt(cursor.getColumnIndex("unreadSize"));
            }
        } catch (Exception e) {
            LogApi.e("IM_ConversationTable", "getTotalUnreadMessageCount caught exception = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Deletes one SMS thread. The address is read before the delete because it is still needed
     * afterwards to clear the IM record and drop the folder keyed by it. Extension and
     * file-transfer rows are removed on a background thread, so they may still exist when this
     * returns; the return value counts only deleted SMS rows.
     */
    public static int deleteConversation(Context context, final long conversationId) {
        ContentResolver cr = MessageTable.resolver;
        int result = 0;
        String number = null;
        Cursor smsCursor = null;
        String where = "thread_id='" + conversationId + "'";
        try {
            smsCursor = cr.query(SmsTable.Sms.contentUri, null, where, null, null);
            if (smsCursor == null || !smsCursor.moveToFirst()) {
                number = null;
            } else {
                number = smsCursor.getString(smsCursor.getColumnIndex("address"));
            }
        } catch (Exception e) {
            logger.error("getAddressByConversationId exception.");
        } finally {
            if (smsCursor != null) {
                smsCursor.close();
            }
        }
        // Called even when no address was found, so number may be null here.
        SciIm.imClearRecord(number);
        if (!TextUtils.isEmpty(number)) {
            // Folders are keyed by getOnlyUri of the address, the same key fillFolderPaths uses
            // for one-to-one chats.
            String onlyUri = SysApi.PhoneUtils.getOnlyUri(number);
            ChatManager.romoveFolder(onlyUri);
            LogApi.i("IM_ConversationTable", "deleteConversation romoveFolder address : " + number + " onlyUri : " + onlyUri);
        }
        try {
            result = cr.delete(SmsTable.Sms.contentUri, " thread_id = " + conversationId, null);
            // Each call starts a new single-thread executor. The SMS delete above has already run
            // before these tasks start.
            ExecutorService deleteExecutor = Executors.newSingleThreadExecutor();
            deleteExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    ConversationFactory.logger.info("start new thread for delet conversationId = " + conversationId);
                    ConversationFactory.deleteMessageExtensions(context, conversationId);
                    ConversationFactory.deleteFileTransfers(context, conversationId);
                    ConversationFactory.logger.info("over new thread for delet conversationId = " + conversationId);
                }
            });
            deleteExecutor.shutdown();
        } catch (Exception e2) {
            logger.error("deleteConversation exception = " + e2);
        }
        logger.debug("Delete conversation, ID = " + conversationId + " (" + result + " rows)");
        return result;
    }

    private static void deleteMessageExtensions(Context context, long convId) {
        int rows = MessageExtTable.deleteByThreadId(MessageTable.resolver, convId);
        logger.debug("Delete message extension information: conversation Id = " + convId + ", number of rows = " + rows);
    }

    private static void deleteFileTransfers(Context context, long convId) {
        int rows = FileTransferTable.deleteByThreadId(MessageTable.resolver, convId, 1);
        logger.debug("Delete file transfer conversation: conversation Id = " + convId + ", number of rows = " + rows);
    }

    protected static boolean deleteGroupChat(long conversationId) {
        return MessageTable.getInstance().deleteGroupChatAllByThreadId(conversationId);
    }

    /**
     * Sets folder paths for one-to-one chats (type 1, keyed by getOnlyUri of the number) and
     * groups (type 2, keyed by global group id). Other types are left as they are. With no folders
     * at all, the method returns early and existing paths stay untouched.
     */
    private static void fillFolderPaths(List<Conversation> conversationList) {
        if (null == conversationList) {
            LogApi.e("IM_ConversationTable", "fillWithFolder conversationList is null");
            return;
        }
        if (ChatManager.getConvFolderList().size() == 0) {
            LogApi.i("IM_ConversationTable", "fillWithFolder convFolderList is empty");
            return;
        }
        String folderPath = null;
        Conversation messageConv = null;
        GroupConversation groupConv = null;
        Conversation.FolderInfo folderInfo = null;
        for (Conversation conv : conversationList) {
            if (conv.getChatType() == 1) {
                messageConv = conv;
                String onlyUri = SysApi.PhoneUtils.getOnlyUri(messageConv.getNumber());
                folderInfo = ChatManager.getFolderByConvKey(onlyUri);
                if (folderInfo != null) {
                    folderPath = folderInfo.folderPath;
                } else {
                    // A conversation in no folder gets null, which clears any earlier path.
                    folderPath = null;
                }
                LogApi.i("IM_ConversationTable", "fillWithFolder messageConv onlyUri : " + onlyUri + " folderPath : " + folderPath);
                messageConv.setFolderPath(folderPath);
            } else if (conv.getChatType() == 2) {
                groupConv = (GroupConversation) conv;
                String globalGrpId = groupConv.getGlobalGroupId();
                folderInfo = ChatManager.getFolderByConvKey(globalGrpId);
                if (folderInfo != null) {
                    folderPath = folderInfo.folderPath;
                } else {
                    folderPath = null;
                }
                LogApi.i("IM_ConversationTable", "fillWithFolder groupConv globalGrpId : " + globalGrpId + " folderPath : " + folderPath);
                groupConv.setFolderPath(folderPath);
            }
        }
    }

    protected static List<Conversation> getConversationList(int limit) {
        // limit is also the initial capacity, so it must not be negative, or ArrayList throws
        // IllegalArgumentException. 0 means no limit.
        List<Conversation> list = new ArrayList(limit);
        Set<Long> ids = ConversationWeightCache.getConversationIds(1);
        String topIds = null;
        if (!ids.isEmpty()) {
            topIds = TextUtils.join(",", ids);
        }
        HashMap<Long, ChatGroupEntry> groupInfos = GroupChatTable.getAllGroupInfoSaveInContact();
        if (groupInfos != null) {
            if (TextUtils.isEmpty(topIds)) {
                loadGroupConversations(list, topIds, false, limit, groupInfos);
            } else {
                // With pinned ids, the IN pass and the NOT IN pass together cover each group
                // thread once. Each pass applies its own LIMIT, so up to 2 * limit rows can arrive
                // before the final trim.
                loadGroupConversations(list, topIds, true, limit, groupInfos);
                loadGroupConversations(list, topIds, false, limit, groupInfos);
            }
        }
        if (!list.isEmpty()) {
            sortGroupFirst(list);
        }
        // subList returns a view backed by list, not a copy. Example: limit 20 with 27 entries
        // returns the first 20.
        if (limit > 0 && list.size() > limit) {
            return list.subList(0, limit);
        }
        return list;
    }

    private static void sortGroupFirst(List<Conversation> conversationList) {
        Collections.sort(conversationList, new Comparator<Conversation>() {
            // Groups precede all other conversations. Two groups with topics sort by topic,
            // ascending. If either topic is null, and between two non-groups, the newer time comes
            // first.
            public int compare(Conversation conv1, Conversation conv2) {
                if ((conv1 instanceof GroupConversation) && (conv2 instanceof GroupConversation)) {
                    String topic1 = ((GroupConversation) conv1).getTopic();
                    String topic2 = ((GroupConversation) conv2).getTopic();
                    if (topic1 == null || topic2 == null) {
                        return Long.valueOf(conv2.getTime()).compareTo(Long.valueOf(conv1.getTime()));
                    }
                    return topic1.compareTo(topic2);
                } else if (conv1 instanceof GroupConversation) {
                    return -1;
                } else {
                    if (conv2 instanceof GroupConversation) {
                        return 1;
                    }
                    return Long.valueOf(conv2.getTime()).compareTo(Long.valueOf(conv1.getTime()));
                }
            }
        });
    }

    /**
     * Builds the home list: non-pinned SMS threads, non-pinned groups shown in the chat list, and
     * mass and custom conversations, all sorted newest first, with pinned SMS and group threads in
     * front. Each load applies limit on its own, so the combined list is trimmed at the end, and
     * pinned entries take the first slots.
     */
    protected static List<Conversation> getMixedConversationList(int limit) {
        long startTime = System.currentTimeMillis();
        List<Conversation> list = new ArrayList(limit);
        Set<Long> ids = ConversationWeightCache.getConversationIds(0);
        String smsTopIds = null;
        if (!ids.isEmpty()) {
            smsTopIds = TextUtils.join(",", ids);
        }
        // thread_id > 0 keeps rows without a valid thread out. Pinned SMS threads are excluded
        // here and added back at the top.
        String selection = "address is not null and address != '' and thread_id not in (select _id from threads where type = 1) and thread_id > 0";
        if (!TextUtils.isEmpty(smsTopIds)) {
            selection = selection + " and  thread_id not in (" + smsTopIds + ")";
        }
        loadSmsConversations(list, selection, limit);
        for (Conversation conv : list) {
            ((MessageConversation) conv).setPeerName(MessageTable.queryPeerNameByUri(conv.getNumber()));
        }
        String groupTopIds = null;
        Set<Long> chatIds = ConversationWeightCache.getConversationIds(1);
        if (!chatIds.isEmpty()) {
            groupTopIds = TextUtils.join(",", chatIds);
        }
        HashMap<Long, ChatGroupEntry> groupInfos = GroupChatTable.getAllGroupInfoDispInChatList();
        if (groupInfos != null) {
            LogApi.i("IM_ConversationTable", "getConversationList groupInfos is not empty");
            // groupTopIds with isIn false leaves out the pinned groups, which
            // getTopConversationList2 adds back.
            loadGroupConversations(list, groupTopIds, false, limit, groupInfos);
        }
        loadMassConversations(list, limit);
        loadCustomConversations(list);
        if (!list.isEmpty()) {
            sortByTime(list);
        }
        // Pinned conversations go in front of all others.
        List<Conversation> topList = getTopConversationList2(smsTopIds, groupTopIds, groupInfos);
        if (!topList.isEmpty()) {
            list.addAll(0, topList);
        }
        LogApi.i("IM_ConversationTable", "getMessageConversationList() limit: " + limit + ", useTime : " + (System.currentTimeMillis() - startTime));
        LogApi.i("IM_ConversationTable", "getMessageConversationList() conversationList size : " + list.size());
        // Runs after the pinned entries are prepended, so they get folder paths too.
        fillFolderPaths(list);
        if (limit > 0 && list.size() > limit) {
            return list.subList(0, limit);
        }
        return list;
    }

    private static void loadGroupConversations(List<Conversation> conversations, String topIds, boolean isIn, int limit, HashMap<Long, ChatGroupEntry> groupInfos) {
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder(100);
            sb.append("type");
            sb.append("<>?  AND ");
            sb.append("chat_type");
            sb.append("=?");
            // Bound in order to the two placeholders: type <> 200 and chat_type = 2. Thread ids
            // are written inline; callers pass Long ids joined with commas, e.g. "12,40".
            String[] selectionArgs = new String[]{"200", "2"};
            // An empty topIds adds no thread filter and isIn has no effect, so every group thread
            // matching type and chat_type is read.
            if (!TextUtils.isEmpty(topIds)) {
                sb.append(" AND ");
                sb.append("thread_id");
                if (!isIn) {
                    sb.append(" NOT");
                }
                sb.append(" IN (");
                sb.append(topIds);
                sb.append(")");
            }
            // Closes the provider's WHERE parenthesis and comments out whatever follows.
            sb.append(") GROUP BY ");
            sb.append("thread_id");
            sb.append(" ORDER BY ");
            sb.append("date");
            sb.append(" DESC");
            sb.append(", ");
            sb.append("_id");
            sb.append(" DESC");
            // The LIMIT counts grouped threads, not messages, and must come before the trailing
            // "--". A limit of 0 or less adds none.
            if (limit > 0) {
                sb.append(" LIMIT ");
                sb.append(limit);
            }
            sb.append("--");
            String selection = sb.toString();
            LogApi.d("IM_ConversationTable", "where = " + selection);
            String[] selectedColumns = null;
            // With CMS backup, max(date) is the only min/max aggregate, so SQLite takes the bare
            // columns (_id, body, type and the rest) from each thread's row with the latest date.
            // Otherwise max(_id) plays that role, and the row with the highest _id supplies them.
            if (ChatManager.MessageConfig.getBool("CFG_IS_SUPT_CMS_BACKUP")) {
                selectedColumns = new String[]{"_id", "thread_id", "address", "body", "read", "type", "status", "count(*) as RowCount", "sum(read = 0) as unreadSize", "max(date) AS date", "global_id", "chat_type", "global_date", "operate_code"};
            } else {
                selectedColumns = new String[]{"_id", "thread_id", "address", "body", "read", "type", "status", "count(*) as RowCount", "sum(read = 0) as unreadSize", "date", "global_id", "chat_type", "global_date", "operate_code", " max(_id)"};
            }
            cursor = MessageTable.resolver.query(GroupMessageTable.CONTENT_URI, selectedColumns, selection, selectionArgs, null);
            if (null == cursor) {
                LogApi.e("IM_ConversationTable", "GroupMessageTable.CONTENT_URI query failed!");
                return;
            }
            fillGroupConversation2(cursor, conversations, groupInfos);
        } catch (Exception e) {
            logger.error("getMessageConversationList caught exception = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Loads mass conversations (chat_type 3), one per thread. No pinned filter is applied.
     */
    private static void loadMassConversations(List<Conversation> conversations, int limit) {
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder(100);
            sb.append("type").append("<>?  AND ").append("chat_type").append("=?");
            String[] selectionArgs = new String[]{"200", "3"};
            // max(_id) in the projection makes the grouped row the newest message of each thread,
            // and _id DESC then orders threads by that message.
            sb.append(") GROUP BY ").append("thread_id").append(" ORDER BY ").append("_id").append(" DESC");
            if (limit > 0) {
                sb.append(" LIMIT ").append(limit);
            }
            sb.append("--");
            String selection = sb.toString();
            LogApi.d("IM_ConversationTable", "where = " + selection);
            cursor = MessageTable.resolver.query(GroupMessageTable.CONTENT_URI, new String[]{"_id", "thread_id", "address", "body", "read", "type", "status", "count(*) as RowCount", "sum(read = 0) as unreadSize", "date", "global_id", "chat_type", "global_date", "operate_code", " max(_id)"}, selection, selectionArgs, null);
            if (null == cursor) {
                LogApi.e("IM_ConversationTable", "GroupMessageTable.CONTENT_URI query failed!");
                return;
            }
            fillMassConversation(cursor, conversations);
        } catch (Exception e) {
            logger.error("getMassCoversationList caught exception = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static void loadCustomConversations(List<Conversation> conversations) {
        Cursor cursor = null;
        try {
            cursor = GroupChatTable.queryCustomEntry(MessageTable.resolver, null);
            if (cursor != null && cursor.moveToFirst()) {
                fillCustomConversation(cursor, conversations);
            }
        } catch (Exception e) {
            logger.error("getChatGroupEntryGlobalGroupId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Appends one MessageConversation per cursor row. Each row is one thread from the grouped SMS
     * query and carries that thread's RowCount and unreadSize. Does nothing on a null or empty
     * cursor.
     */
    private static void fillMessageConversation(Cursor cursor, List<Conversation> msgList) {
        if (cursor != null && cursor.moveToFirst()) {
            MessageConversation message = null;
            LogApi.d("IM_ConversationTable", "fillMessageConversation size:" + cursor.getCount() + ",msgList:" + msgList.size());
            int idIndex = cursor.getColumnIndex("_id");
            int threadIndex = cursor.getColumnIndex("thread_id");
            int numberIndex = cursor.getColumnIndex("address");
            int messageIndex = cursor.getColumnIndex("body");
            int typeIndex = cursor.getColumnIndex("type");
            int dateIndex = cursor.getColumnIndex("date");
            int protocolIndex = cursor.getColumnIndex("service_center");
            int statusIndex = cursor.getColumnIndex("status");
            int countIndex = cursor.getColumnIndex("RowCount");
            int unreadSizeIndex = cursor.getColumnIndex("unreadSize");
            String str = null;
            do {
                long _id = cursor.getLong(idIndex);
                long threadId = cursor.getLong(threadIndex);
                String number = cursor.getString(numberIndex);
                String protocol = cursor.getString(protocolIndex);
                int count = cursor.getInt(countIndex);
                int unreadSize = cursor.getInt(unreadSizeIndex);
                String body = cursor.getString(messageIndex);
                int type = cursor.getInt(typeIndex);
                long date = cursor.getLong(dateIndex);
                boolean isIncoming = type != 1;
                PeerInfo peerInfo = new PeerInfo(number);
                String eab_uri = ChatManager.getContactUri(number);
                if (eab_uri == null) {
                    peerInfo.setUri(SysApi.PhoneUtils.adjustNumberToUri(number));
                } else {
                    peerInfo.setUri(eab_uri);
                }
                LogApi.i("IM_ConversationTable", "fillMessageConversation eab_uri : " + eab_uri + " address : " + number);
                // When the private IM extension is on and a contact URI exists, the conversation
                // is keyed by that URI, while peerInfo keeps the raw address.
                if (Messaging.getInstance().getIsSuptPrvImExt() && eab_uri != null) {
                    number = eab_uri;
                }
                MessageTable.ExtInfo exInfo = MessageTable.getInstance().queryExtInfo(_id);
                boolean isNeedHidden = false;
                if (exInfo != null) {
                    isNeedHidden = exInfo.enabled;
                }
                int msgType = MessageTable.mapServiceToMessageType(protocol);
                int msgStauts = MessageTable.mapMsgStatusBySmsType(type, cursor.getInt(statusIndex));
                Message message2 = MessageTable.createMessage(1, _id, isIncoming, peerInfo, msgType, str, threadId);
                message2.setDateTime(date);
                message2.setGlobalMsgTime(cursor);
                message2.setLocalDateTime(date);
                message2.setBody(body);
                message2.setStatus(msgStauts);
                message2.setIsNeedHidden(isNeedHidden);
                message2.setCustomType(protocol);
                message = new MessageConversation(number, message2, count, unreadSize, threadId);
                message.setTime(date);
                msgList.add(message);
            } while (cursor.moveToNext());
        }
    }

    private static void fillGroupConversation2(Cursor cursor, List<Conversation> conversations, HashMap<Long, ChatGroupEntry> groupInfos) {
        if (cursor != null && cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex("_id");
            int threadIndex = cursor.getColumnIndex("thread_id");
            int numberIndex = cursor.getColumnIndex("address");
            int messageIndex = cursor.getColumnIndex("body");
            int typeIndex = cursor.getColumnIndex("type");
            int dateIndex = cursor.getColumnIndex("date");
            int statusIndex = cursor.getColumnIndex("status");
            int countIndex = cursor.getColumnIndex("RowCount");
            int unreadSizeIndex = cursor.getColumnIndex("unreadSize");
            int globalIdIndex = cursor.getColumnIndex("global_id");
            int globalDateIndex = cursor.getColumnIndex("global_date");
            int flagIndex = cursor.getColumnIndex("operate_code");
            int chatTypeIndex = cursor.getColumnIndex("chat_type");
            do {
                int unreadSize;
                ChatGroupEntry groupInfo;
                long threadId = cursor.getLong(threadIndex);
                // Threads missing from groupInfos are skipped, so the map decides which groups
                // appear: saved in contacts for getConversationList, shown in the chat list for
                // getMixedConversationList.
                if (groupInfos.containsKey(Long.valueOf(threadId))) {
                    groupInfo = groupInfos.get(Long.valueOf(threadId));
                    long _id = cursor.getLong(idIndex);
                    String address = cursor.getString(numberIndex);
                    int msgCount = cursor.getInt(countIndex);
                    unreadSize = cursor.getInt(unreadSizeIndex);
                    String globalId = cursor.getString(globalIdIndex);
                    String globalDate = cursor.getString(globalDateIndex);
                    String body = cursor.getString(messageIndex);
                    int type = cursor.getInt(typeIndex);
                    long date = cursor.getLong(dateIndex);
                    int chatType = cursor.getInt(chatTypeIndex);
                    // states[0] is the message type, and states[1] == 1 marks the message
                    // incoming.
                    int[] states = MessageTable.mapGroupMsgTypeToMessageType(type);
                    boolean isIncoming = states[1] == 1;
                    int msgType = states[0];
                    PeerInfo peerInfo = new PeerInfo(address);
                    int msgStatus = MessageTable.mapMsgEntryStatusToMsgStatus(cursor.getInt(statusIndex), isIncoming, type);
                    if (2 != chatType) {
                        LogApi.i("IM_ConversationTable", "fillGroupConversation is not group");
                    } else {
                        // Message type 27 is not counted and gets no last message.
                        if (27 == msgType && msgCount > 0) {
                            // Only the one row the grouped query returns per thread is checked. At
                            // most one is taken off, and msgCount never drops below 0.
                            msgCount--;
                        }
                        MessageTable.ExtInfo exInfo = MessageTable.getInstance().queryGroupExtInfo(_id);
                        boolean isNeedHidden = false;
                        if (exInfo != null) {
                            isNeedHidden = exInfo.enabled;
                        }
                        Message message = null;
                        // A thread whose returned row is type 27 still gets a conversation, but
                        // its message is null.
                        if (27 != msgType) {
                            message = MessageTable.createMessage(2, _id, isIncoming, peerInfo, msgType, globalId, threadId);
                            message.setLocalDateTime(date);
                            message.setDateTime(date);
                            message.setGlobalMsgTime(globalDate);
                            message.setBody(body);
                            message.setStatus(msgStatus);
                            message.setIsNeedHidden(isNeedHidden);
                            MessageTable.setMessageRead(message, cursor.getInt(flagIndex) == 1);
                        }
                        GroupConversation groupConversation = new GroupConversation(groupInfo.getName(), groupInfo.getSubject(), groupInfo.getGlobalGroupId(), groupInfo.getChatUri(), message, msgCount, unreadSize, threadId, groupInfo.getStatus(), groupInfo.getIsSavedToContact(), groupInfo.getIsDispInChatList(), groupInfo.getGroupType());
                        groupConversation.setServerSubject(groupInfo.getServerSubject());
                        groupConversation.setMemberCount(groupInfo.getMemberCount());
                        groupConversation.setTime(date);
                        groupConversation.setOwnerAddr(groupInfo.getOwnerAddr());
                        groupConversation.setChairMan(groupInfo.getChairMan());
                        groupConversation.setNumbers(address);
                        conversations.add(groupConversation);
                    }
                } else {
                    LogApi.d("IM_ConversationTable", "fillGroupConversation() no groupInfo thread:" + threadId);
                }
            } while (cursor.moveToNext());
        }
    }

    /**
     * Adds a MassConversation for each row whose chat_type is 3, with member numbers fetched per
     * thread and a null uuid. Other rows are skipped.
     */
    private static void fillMassConversation(Cursor cursor, List<Conversation> conversations) {
        if (cursor != null && cursor.moveToFirst()) {
            Message message = null;
            int idIndex = cursor.getColumnIndex("_id");
            int threadIndex = cursor.getColumnIndex("thread_id");
            int numberIndex = cursor.getColumnIndex("address");
            int messageIndex = cursor.getColumnIndex("body");
            int typeIndex = cursor.getColumnIndex("type");
            int dateIndex = cursor.getColumnIndex("date");
            int statusIndex = cursor.getColumnIndex("status");
            int globalIdIndex = cursor.getColumnIndex("global_id");
            int globalDateIndex = cursor.getColumnIndex("global_date");
            int flagIndex = cursor.getColumnIndex("operate_code");
            int chatTypeIndex = cursor.getColumnIndex("chat_type");
            String str = null;
            do {
                long threadId = cursor.getLong(threadIndex);
                long _id = cursor.getLong(idIndex);
                String address = cursor.getString(numberIndex);
                String globalId = cursor.getString(globalIdIndex);
                String globalDate = cursor.getString(globalDateIndex);
                String body = cursor.getString(messageIndex);
                int type = cursor.getInt(typeIndex);
                long date = cursor.getLong(dateIndex);
                int chatType = cursor.getInt(chatTypeIndex);
                int[] states = MessageTable.mapGroupMsgTypeToMessageType(type);
                boolean isIncoming = states[1] == 1;
                int msgType = states[0];
                PeerInfo peerInfo = new PeerInfo(address);
                int msgStatus = MessageTable.mapMsgEntryStatusToMsgStatus(cursor.getInt(statusIndex), isIncoming, type);
                if (3 == chatType) {
                    MessageTable.ExtInfo exInfo = MessageTable.getInstance().queryGroupExtInfo(_id);
                    boolean isNeedHidden = false;
                    if (exInfo != null) {
                        isNeedHidden = exInfo.enabled;
                    }
                    message = MessageTable.createMessage(chatType, _id, isIncoming, peerInfo, msgType, globalId, threadId);
                    message.setLocalDateTime(date);
                    message.setDateTime(date);
                    message.setGlobalMsgTime(globalDate);
                    message.setBody(body);
                    message.setStatus(msgStatus);
                    message.setIsNeedHidden(isNeedHidden);
                    MessageTable.setMessageRead(message, cursor.getInt(flagIndex) == 1);
                    List<String> numberList = GroupMessageTable.getGroupMemberNumbers(threadId);
                    MassConversation massConversation = new MassConversation(numberList, message, threadId, str);
                    massConversation.setTime(date);
                    conversations.add(massConversation);
                }
            } while (cursor.moveToNext());
        }
    }

    /**
     * Adds one CustomConversation per row, using its date as the sort time.
     */
    private static void fillCustomConversation(Cursor cursor, List<Conversation> conversations) {
        if (cursor != null && cursor.moveToFirst()) {
            CustomConversation conversation = null;
            int threadIndex = cursor.getColumnIndex("thread_id");
            int nameIndex = cursor.getColumnIndex("name");
            int ownerIndex = cursor.getColumnIndex("owner_addr");
            int dateIndex = cursor.getColumnIndex("date");
            do {
                long threadId = cursor.getLong(threadIndex);
                String name = cursor.getString(nameIndex);
                String ownerAddr = cursor.getString(ownerIndex);
                long date = cursor.getLong(dateIndex);
                conversation = new CustomConversation(ownerAddr, name, threadId);
                conversation.setTime(date);
                conversations.add(conversation);
            } while (cursor.moveToNext());
        }
    }

    /**
     * Newest first. Long.compareTo avoids the overflow that subtracting times could cause.
     */
    private static void sortByTime(List<Conversation> conversations) {
        Collections.sort(conversations, new Comparator<Conversation>() {
            public int compare(Conversation lhs, Conversation rhs) {
                return Long.valueOf(rhs.getTime()).compareTo(Long.valueOf(lhs.getTime()));
            }
        });
    }

    /**
     * Returns the body of the thread's newest message by date, or null when the thread is empty or
     * the query fails.
     */
    private static String getLatestBody(Context context, long threadId) {
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = new String[]{"*"};
        Cursor cursor = null;
        String body = null;
        long msgid = 0;
        Uri uri = Uri.withAppendedPath(SmsTable.Sms.Conversations.conversationsUri, String.valueOf(threadId));
        try {
            cursor = contentResolver.query(uri, projection, null, null, " date desc");
            if (cursor != null && cursor.moveToFirst()) {
                body = cursor.getString(cursor.getColumnIndex("body"));
                msgid = cursor.getLong(cursor.getColumnIndex("_id"));
            }
        } catch (Exception e) {
            logger.error("getLatestBodyByConversionId catch exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        logger.debug("getLatestBodyByConversionId conversationid = " + threadId + " msgid = " + msgid);
        return body;
    }
}
