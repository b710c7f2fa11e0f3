package com.huawei.rcs.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciIm;
import java.util.HashMap;
import java.util.List;

public class ChatManager implements ImListener {
    private Logger logger = Logger.getLogger("IM_ChatManager");
    private Context context;
    /**
     * Sentinel returned by the send helpers when no matching session exists; compared by value
     * against their results.
     */
    private long errorId = -1L;
    /**
     * Holds live group sessions. Entries are removed when a session is exited, dismissed or
     * destroyed.
     */
    HashMap<Long, ChatGroupEntry> chatGroupEntries = new HashMap<Long, ChatGroupEntry>();// key = scGroupId
    /**
     * Keyed by thread id. An entry means the group is being retrieved, and messages for it wait in
     * the list.
     */
    HashMap<Long, TransferRecordList> groupMessageLists = new HashMap<Long, TransferRecordList>();
    private SciMessageManager chatGroupOperator = null;
    private boolean enabled = true;
    private static MessageRetryManager fileTransferManager = null;
    private boolean pendingFlag = false;
    private boolean activeFlag = true;
    private String asUriDir = "./IM/RCS/AS_URI";


    public void exitGroupChat(String groupId, boolean bClearData,boolean bTerminate) {
        ChatGroupEntry chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByGroupName(groupId);
        if (chatGroupEntry == null) {
            return;
        }

        long threadId = chatGroupEntry.getThreadId();
        long processId = chatGroupEntry.getScGroupId();
        String globalgrpid = chatGroupEntry.getGlobalGroupId();

        ChatGroupEntry exsitgroup = chatGroupEntries.get(processId);
        LogApi.i("IM_ChatManager", "sa_exitGroup threadId = "+threadId+" groupId = "+processId +" topic = "+chatGroupEntry.getSubject() + " globalGroupId = "+globalgrpid+" exsitgroup = "+exsitgroup+" bClearData = "+bClearData);
        
        if (bClearData) {
            // The entry was read before this delete, so its fields stay usable for the calls
            // below.
            MessageTable.getInstance().deleteGroupChatAllByThreadId(threadId);
            LogApi.i("IM_ChatManager", "exitGroupChat romoveFolder globalGrpId : " + globalgrpid);
            romoveFolder(globalgrpid);
        } else {
            // Keeping the data marks every in-flight message as failed, both in the table and in
            // the retry manager, and adds an end marker to the conversation.
            MessageTable.getInstance().markAllSendingGroupMessageStatusAsFailed(threadId);
            MessageTable.getInstance().addGroupEndTextGroupMessage(threadId,true);
            MessageRetryManager.markAllSendingFailed(threadId);
        }

        if (chatGroupEntry.getIsSavedToContact() == 1) {
            Messaging.getInstance().broadCastMessageGroupConversationContactChangedEvent();
        }
        removeGroupMessageList(threadId);
        // With no session in the map and no bye required while idle, only the stored status is set
        // to 6 and no server request is made.
        if (!getIdleExitGrpSendBye()&&null == exsitgroup) {

            if (chatGroupEntry.getStatus() != 6) {
                MessageTable.getInstance().updateChatGroupStatus(threadId, 6);
            }
            logger.debug("sa_exitGroup STATUS_DUMMY_END getStatus = "+chatGroupEntry.getStatus());
            return;
        }
        
        // Status 3 is written before any server call, so the conversation is ended locally even
        // when the network step is skipped.
        if (chatGroupEntry.getStatus() != 3) {
            MessageTable.getInstance().markChatGroupStatusAsEnd(threadId);
        }
        if(bTerminate){
            // A live session for the same thread is dismissed by its process id; otherwise the
            // global group id and subject are used. The server subject is preferred over the local
            // one.
            if(null != exsitgroup && exsitgroup.getThreadId() == chatGroupEntry.getThreadId()){
                if (isNetAndImsAvailable()) {
                    chatGroupOperator.dismissGroup(threadId, processId, chatGroupEntry.getConversationId());
                }
                chatGroupEntries.remove(processId);
            } else{
                if (null == chatGroupEntry.getServerSubject()) {
                    chatGroupOperator.dismissGroupByGlobalId(threadId, chatGroupEntry.getSubject(), globalgrpid, chatGroupEntry.getChatUri(),chatGroupEntry.getConversationId());
                } else {
                    chatGroupOperator.dismissGroupByGlobalId(threadId, chatGroupEntry.getServerSubject(), globalgrpid, chatGroupEntry.getChatUri(),chatGroupEntry.getConversationId());
                }
                chatGroupEntries.remove(processId);
            }
        }else if (!TextUtils.isEmpty(globalgrpid)) {
            if (isNetAndImsAvailable()) {
                logger.debug("exitGroupChat getServerSubject = " + chatGroupEntry.getServerSubject());
                if (null == chatGroupEntry.getServerSubject()) {
                    chatGroupOperator.exitPermanentGroup(threadId, chatGroupEntry.getSubject(), globalgrpid,
                            chatGroupEntry.getChatUri(),chatGroupEntry.getConversationId());
                } else {
                    chatGroupOperator.exitPermanentGroup(threadId, chatGroupEntry.getServerSubject(), globalgrpid,
                            chatGroupEntry.getChatUri(),chatGroupEntry.getConversationId());
                }
            }
        } else {
            // A temporary group can only be left through a live session of the same thread;
            // without one there is nothing to send.
            if (null != exsitgroup && exsitgroup.getThreadId() == chatGroupEntry.getThreadId()) {
                if (isNetAndImsAvailable()) {
                    chatGroupOperator.exitGroup(threadId, processId,chatGroupEntry.getConversationId());
                }
                chatGroupEntries.remove(processId);
            }
        }
    }

    public void deleteGroupChat(long threadId) {
        ChatGroupEntry chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByThreadId(threadId);

        if (chatGroupEntry == null) {
            return;
        }

        long processId = chatGroupEntry.getScGroupId();

        ChatGroupEntry exsitgroup = chatGroupEntries.get(processId);

        // The session is dropped from the map even when the network is down and no destroy request
        // is sent.
        if (null != exsitgroup && exsitgroup.getThreadId() == chatGroupEntry.getThreadId()) {
            if (isNetAndImsAvailable()) {
                chatGroupOperator.destroyGroup(threadId, processId,chatGroupEntry.getConversationId());
            }
            chatGroupEntries.remove(processId);
        }

        MessageTable.getInstance().deleteGroupChatAllByThreadId(threadId);

        removeGroupMessageList(threadId);
    }

    public void clearGroupChatHistory(long threadId) {
        removeGroupMessageList(threadId);

        // The last message time must be read before the history is cleared. The clear mark then
        // carries that time, or the current time when -1 says there were no messages.
        long latestTime = GroupMessageTable.getLastMessageTime(context, threadId);
        LogApi.d("IM_ChatManager", "clearGroupChatHistory() latestTime: " + latestTime);
        MessageTable.getInstance().clearGroupChatHistory(threadId);

        MessageTable.getInstance().addClearMarkTextGroupMessage(threadId, (latestTime != -1) ? latestTime : System.currentTimeMillis());
    }
    public TransferRecordList removeGroupMessageList(long threadId) {
        LogApi.d("IM_ChatManager", "removeGroupMessageList() threadId = " + threadId + " mGroupMessageList.size() = " +
                groupMessageLists.size());
        return groupMessageLists.remove(threadId);
    }
    
    public boolean removeGroupResendMessageList(long threadId) {
        LogApi.d("IM_ChatManager", "removeGroupResendMessageList()");
        TransferRecordList groupMessageList = groupMessageLists.get(threadId);
        // false means no pending list existed for the thread.
        if (null == groupMessageList) {
            return false;
        }
        List<TransferRecordList.TransferRecord> groupMessage = groupMessageList.getRecords();
        if (null != groupMessage && groupMessage.size() > 0) {
            for (TransferRecordList.TransferRecord messageRecord : groupMessage) {
                // Records of type 1 get no failure broadcast; every other record is reported with
                // status -1 before the list is dropped.
                if (1L != messageRecord.getType()) {
                    onMessageDeliveryStatusUpdate(messageRecord.getTimestamp(), -1);
                    logger.debug("reSendGroupMessageInList: broadcast failed msgId=" + messageRecord.getTimestamp());
                }
            }
        }
        
        groupMessageList.clearRecords();
        removeGroupMessageList(threadId);
        return true;
    }

    public long sendGroupTextMessage(String gropId, String message, Intent intent) {
        ChatGroupEntry chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByGroupName(gropId);

        if (chatGroupEntry == null) {
            // 0 means the group was not found; nothing is stored or sent.
            return 0;
        }
        long threadId = chatGroupEntry.getThreadId();
        // Without an intent the service kind stays 0 and the location id stays -1.
        long locationMdn = -1;
        int iServiceKind = 0;
        if (intent != null) {
            iServiceKind = intent.getIntExtra("serviceKind", 0);
            locationMdn = intent.getLongExtra("messageId", -1);
        }

        String strGlobalMsgId = SciIm.imGenerateGlobalMsgId();
        String content = Conversation.getTextLocationJson(message, intent);
        // Location JSON, when the intent yields one, replaces the typed text in both the stored
        // and the sent message.
        if (null != content) {
            message = content;
        }
        // The row is stored before sending so a message id exists for status updates and the
        // resend list.
        long msgId = MessageTable.getInstance().addOutgoingTextGroupMessage(threadId, message, strGlobalMsgId,
                0, locationMdn, iServiceKind, 0, null);
        
        // add to resend list
        if (!TextUtils.isEmpty(chatGroupEntry.getGlobalGroupId())) {
            if (null != fileTransferManager) {
                fileTransferManager.addToResendList(strGlobalMsgId, 1, 2);
            }
        }

        MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId, 1);

        return sendByEntry(chatGroupEntry, msgId, message, strGlobalMsgId, iServiceKind);
    }

    public long sendGroupTextMessageExt(String gropId, String groupUri, String message, Intent intent) {
        ChatGroupEntry chatGroupEntry = null;

        chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByGroupName(gropId);

        if (chatGroupEntry == null) {
            // Falls back to a lookup by chat URI when the name finds no group.
            chatGroupEntry = MessageTable.getInstance().getChatGroupEntryChatUri(groupUri);
        }

        if (chatGroupEntry == null) {
            return 0;
        }

        long threadId = chatGroupEntry.getThreadId();

        // When the stored scGroupId differs from the thread id, the entry is registered in the
        // session map under the thread id and the thread id is saved as its scGroupId, so later
        // lookups by getScGroupId() hit the same key. For example, thread 42 with scGroupId 7
        // becomes scGroupId 42, keyed under 42.
        if (threadId != chatGroupEntry.getScGroupId()) {
            chatGroupEntries.put(threadId, chatGroupEntry);

            MessageTable.getInstance().saveScGroupId(threadId, threadId);

            MessageTable.getInstance().saveGroupGlobalGroupId(threadId, groupUri, groupUri);
        }

        String strGlobalMsgId = SciIm.imGenerateGlobalMsgIdExt();
        
        String content = Conversation.getTextLocationJson(message, intent);
        if (null != content) {
            message = content;
        }

        long msgId = MessageTable.getInstance().addOutgoingTextGroupMessageExt(threadId, message, strGlobalMsgId,
                0, groupUri, 0);
        
        // add to resend list
        if (!TextUtils.isEmpty(chatGroupEntry.getGlobalGroupId())) {
            if (null != fileTransferManager) {
                fileTransferManager.addToResendList(strGlobalMsgId, 1, 2);
            }
        }

        MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId, 1);

        return sendByEntryExt(chatGroupEntry, msgId, message, strGlobalMsgId);
    }

    public long sendGroupTextMessageAsFail(String groupName, String text) {
        ChatGroupEntry chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);

        if (chatGroupEntry == null) {
            return 0;
        }
        long threadId = chatGroupEntry.getThreadId();
        String strGlobalMsgId = SciIm.imGenerateGlobalMsgId();
        long expected = queryMsgId(strGlobalMsgId);
        int iServiceKind = MessageTable.getInstance().getGroupServiceKind(expected);
        // Stored with status 4 and never handed to the sender.
        return MessageTable.getInstance().addOutgoingTextGroupMessage(threadId, text, strGlobalMsgId,
                4, -1, iServiceKind,0,null);
    }

    public long resendGroupTextMessage(String groupName, long msgId, String content) {
        ChatGroupEntry chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);
        ChatMessageEntry queryEntry = GroupMessageTable.getGroupMessageByMsgId(context, msgId);

        if (null == chatGroupEntry) {
            return 0;
        }
        if (null == queryEntry) {
            logger.error("resendGroupTextMessage groupName(" + groupName + ") can't found msg(" + msgId + ")");
            return 0;
        }
        
        int iServiceKind = MessageTable.getInstance().getGroupServiceKind(msgId);
        logger.debug(" resendGroupTextMessage get serviceKind:" + iServiceKind);

        // Status is reset to 0 and broadcast as 2 before sending, so the UI shows the retry at
        // once.
        MessageTable.getInstance().markGroupMessageStatus(msgId, 0);
        broadcastMessageStatusChange(msgId, 2);

        // add to resend list
        if (null != fileTransferManager) {
            // The original global message id is reused, so the retry is tracked under the same id.
            // Unlike a first send, it is added to the resend list whatever the group type.
            fileTransferManager.addToResendList(queryEntry.getGlobalMsgId(), 1, 2);
        }

        return sendByEntry(chatGroupEntry, msgId, content, queryEntry.getGlobalMsgId(), iServiceKind);
    }

    public long resendGroupTextMessageExt(String groupName, long msgId, String content) {
        ChatGroupEntry chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);
        ChatMessageEntry queryEntry = GroupMessageTable.getGroupMessageByMsgId(context, msgId);

        if (null == chatGroupEntry) {
            return 0;
        }
        if (null == queryEntry) {
            logger.error("resendGroupTextMessage groupName(" + groupName + ") can't found msg(" + msgId + ")");
            return 0;
        }

        MessageTable.getInstance().markGroupMessageStatus(msgId, 0);
        broadcastMessageStatusChange(msgId, 2);

        // add to resend list
        if (null != fileTransferManager) {
            fileTransferManager.addToResendList(queryEntry.getGlobalMsgId(), 1, 2);
        }

        return sendByEntryExt(chatGroupEntry, msgId, content, queryEntry.getGlobalMsgId());
    }

    public long sendGroupLocationMessage(String gropId, String message, long msgId) {
        long threadId;
        long groupMsgId = msgId;
        String strGlobalMsgId;
        ChatGroupEntry chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByGroupName(gropId);
        if (chatGroupEntry == null) {
            return 0;
        }

        // A positive msgId resends an existing row; its thread id and global id come from the
        // stored message.
        if (groupMsgId > 0) {
            ChatMessageEntry queryEntry = GroupMessageTable.getGroupMessageByMsgId(context, groupMsgId);
            if (null == queryEntry) {
                logger.error("sendGroupLocationMessage groupName(" + gropId + ") can't found msg(" + groupMsgId + ")");
                return 0;
            }
            threadId = queryEntry.getThreadId();
            strGlobalMsgId = queryEntry.getGlobalMsgId();
            MessageTable.getInstance().markGroupMessageStatus(groupMsgId, 0);
            broadcastMessageStatusChange(msgId, 2);
        } else {
            threadId = chatGroupEntry.getThreadId();
            strGlobalMsgId = SciIm.imGenerateGlobalMsgId();
            // The stored text carries the "[Location]" prefix, but the unprefixed message is what
            // gets sent.
            groupMsgId = MessageTable.getInstance().addOutgoingLocationGroupMessage(threadId, "[Location]"+message,
                    0, strGlobalMsgId,0,null);
        }
        
        // add to resend list
        if (!TextUtils.isEmpty(chatGroupEntry.getGlobalGroupId())) {
            if (null != fileTransferManager) {
                // Location messages go to the resend list with type 3, where text uses 1.
                fileTransferManager.addToResendList(strGlobalMsgId, 3, 2);
            }
        }

        MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId, 1);
        logger.error("sa_SendGroupLocation: globalmsgId = "+chatGroupEntry.getGlobalGroupId()+"msgId = "+
        groupMsgId + "thread_id = "+chatGroupEntry.getThreadId());
        return sendByEntry(chatGroupEntry, groupMsgId, message, strGlobalMsgId, 0);
    }

    public long sendGroupLocationMessageAsFail(String gropId, String message) {
        String strGlobalMsgId = SciIm.imGenerateGlobalMsgId();
        ChatGroupEntry chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByGroupName(gropId);
        if (chatGroupEntry == null) {
            return 0;
        }

        long threadId = chatGroupEntry.getThreadId();
        return MessageTable.getInstance().addOutgoingLocationGroupMessage(threadId, "[Location]"+message,
                4, strGlobalMsgId,0,null);

    }

    private long sendByEntry(ChatGroupEntry entry, long msg_id, String message, String strGlobalMsgId, int serviceKind) {
        long threadId = entry.getThreadId();
        long groupId = entry.getScGroupId();
        String globalgrpid = entry.getGlobalGroupId();
        logger.debug("sendGroupTextMessageByEntry msg_id=" + msg_id + ", strGlobalMsgId=" + strGlobalMsgId + " GlobalGroupId = " 
            + globalgrpid + " iServiceKind = "+serviceKind);
        if (TextUtils.isEmpty(globalgrpid)) {
            logger.debug("sendGroupTextMessageByEntry send temporary group chat message");
            return sendByScGroupId(entry, groupId, msg_id, message, strGlobalMsgId, serviceKind);
        }

        // A pending list for this thread means the group session is being re-created, so the
        // message is queued behind it instead of being sent now.
        TransferRecordList messageList = groupMessageLists.get(threadId);

        if(null != messageList) {
            logger.debug("sa_sendGroupMsg and location is not active and create it : msg_id="
                + msg_id + ", GlobalMsgId=" + strGlobalMsgId + " GlobalGroupId = " 
                + globalgrpid+" threadId = "+threadId);
            messageList.addRecord(0, msg_id, message, strGlobalMsgId);
            logger.debug("sendGroupTextMessageByEntry wait msg_id=" + msg_id);
            fileTransferManager.addToReCreateGroupList(threadId,entry);
            return msg_id;
        }
        logger.debug("sendGroupTextMessageByEntry permanent GlobalGroupId = " + globalgrpid);
        // Only the errorId result falls through. It means no matching session is in the map, so
        // the message is parked in a new pending list and the group is retrieved.
        if (errorId != sendByScGroupId(entry, groupId, msg_id, message, strGlobalMsgId, serviceKind)) {
            return msg_id;
        }
        // add to new list
        messageList = new TransferRecordList(threadId);
        messageList.addRecord(0, msg_id, message, strGlobalMsgId);
        groupMessageLists.put(threadId, messageList);
        logger.debug("sendGroupTextMessageByEntry retrieve Group Chat msg_id=" + msg_id);
        String ret = retrieveGroupChatByEntry(entry,null);
        // A null result from the retrieve call is reported as errorId, but the pending list with
        // this message stays in the map.
        if (null == ret) {
            return errorId;
        }
        return msg_id;
    }

    private long sendGroupDmMessage(ChatGroupEntry entry, long msg_id, String message, String strGlobalMsgId, int serviceKind) {
        long threadId = entry.getThreadId();

        String strCanUri = SciCfg.getDmParam(asUriDir);

        // Sent as one mass message to the member numbers stored for the thread.
        List<String> list = GroupMessageTable.getGroupMemberNumbers(threadId);
        chatGroupOperator.sendMassTextMessage(msg_id, strCanUri, list, message, strGlobalMsgId, null, null, null, null, serviceKind);
        return msg_id;
    }

    private long sendByEntryExt(ChatGroupEntry entry, long msg_id, String message, String strGlobalMsgId) {
        long groupId = entry.getScGroupId();
        String globalgrpid = entry.getGlobalGroupId();
        String groupUri = entry.getChatUri();
        logger.debug("sendGroupTextMessageByEntryExt msg_id=" + msg_id + ", strGlobalMsgId=" + strGlobalMsgId + " GlobalGroupId = " + globalgrpid + "groupUri"+groupUri);
        if (TextUtils.isEmpty(globalgrpid)) {
            logger.debug("sendGroupTextMessageByEntry send temporary group chat message");
            return sendByScGroupIdExt(entry, groupId, groupUri, msg_id, message, strGlobalMsgId);
        } 
        logger.debug("sendGroupTextMessageByEntryExt permanent GlobalGroupId = " + globalgrpid);
        // sendByScGroupIdExt always returns msg_id, so every path of this method returns msg_id.
        if (errorId != sendByScGroupIdExt(entry, groupId, groupUri, msg_id, message, strGlobalMsgId)) {
            return msg_id;
        }
        logger.debug("sendGroupTextMessageByEntryExt retrieve Group Chat msg_id=" + msg_id);
        return msg_id;
    }

    private long sendByScGroupId(ChatGroupEntry entry, long scgroupId, long msg_id, String message, String strGlobalMsgId, int serviceKind) {
        ChatGroupEntry existGroup = chatGroupEntries.get(scgroupId);
        logger.debug("sendGroupTextMsgByScGroupId scGroupId = "+scgroupId+" existGroup = "+existGroup+" msg_id = "+msg_id + " iServiceKind = "+serviceKind);
        if (null != existGroup) {
            logger.debug("sa_sendGroupMsg and location is active : msg_id="
                + msg_id + ", GlobalMsgId=" + strGlobalMsgId + " GlobalGroupId = " 
                + entry.getGlobalGroupId()+"threadId = "+entry.getThreadId() + " iServiceKind = "+serviceKind);
            // The scGroupId key alone is not enough; the session must also belong to this thread.
            // Otherwise errorId is returned so the caller re-creates the group.
            if (existGroup.getThreadId() == entry.getThreadId()){
                // Without network the send is skipped but msg_id is still returned, so the caller
                // treats the message as handed over.
                if (isNetAndImsAvailable()) {
                    chatGroupOperator.sendGroupTextMessage(msg_id, scgroupId, message, strGlobalMsgId, serviceKind);
                }
                return msg_id;
            } 
            return errorId;
        } else {
            return errorId;
        }
    }

    private long sendByScGroupIdExt(ChatGroupEntry entry, long scgroupId, String scgroupUri, long msg_id, String message, String strGlobalMsgId) {
        logger.debug("sendGroupTextMsgByScGroupIdExt scGroupId = "+scgroupId + " msg_id = "+msg_id + " scGroupUri"+scgroupUri);
        logger.debug("sa_sendGroupMsgExt and location is active : msg_id="
            + msg_id + ", GlobalMsgId=" + strGlobalMsgId + " GlobalGroupId = " 
            + entry.getGlobalGroupId()+"threadId = "+entry.getThreadId());
        // No session-map check here: the message goes out whenever the network is up, and msg_id
        // is returned either way.
        if (isNetAndImsAvailable()) {
            chatGroupOperator.sendGroupTextMessageExt(msg_id, scgroupId, scgroupUri, message, strGlobalMsgId);
        }
        return msg_id;
    }

    public boolean setWaitGroupFileMessage(String gropId, String file) {
        ChatGroupEntry chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByGroupName(gropId);
        if (chatGroupEntry == null) {
            return false;
        }

        // Public groups return false so the file is sent at once, with no session set up.
        boolean bIsPubGroup = ChatManager.isPubGroup(chatGroupEntry.getChatUri());
        if (bIsPubGroup) {
            LogApi.i("IM_ChatManager", "setWaitGroupFileMessage bIsPubGroup, file transfer in PubGroup does not need "
                    + "to make a new session, just send a invite to sned file");
            return false;
        }

        long threadId = chatGroupEntry.getThreadId();
        long groupId = chatGroupEntry.getScGroupId();

        // true means the file must wait for the group session; a list already present means a
        // retrieve is under way.
        TransferRecordList messageList = groupMessageLists.get(threadId);
        if (null != messageList) {
            logger.debug("sa_seng goupfile group is not active and create it globalGroupId = "
                    + chatGroupEntry.getGlobalGroupId() + " file = " + file + " topic = "
                    + chatGroupEntry.getSubject());
            logger.debug("setWaitGroupFileMessage wait file=" + file);
            return true;
        }
        ChatGroupEntry existGroup = chatGroupEntries.get(groupId);
        if (null != existGroup) {
            // A live session for the same thread needs no wait, so false is returned.
            if (existGroup.getThreadId() == chatGroupEntry.getThreadId()) {
                logger.debug("sa_seng goupfile group is active globalGroupId = " + chatGroupEntry.getGlobalGroupId()
                        + " file = " + file + " topic = " + chatGroupEntry.getSubject());
                return false;
            }
        }
        // create new list
        messageList = new TransferRecordList(threadId);
        groupMessageLists.put(threadId, messageList);
        logger.debug("setWaitGroupFileMessage retrieve Group Chat file=" + file);
        String ret = retrieveGroupChatByEntry(chatGroupEntry, null);
        if (null == ret) {
            return false;
        }

        return true;
    }

};
