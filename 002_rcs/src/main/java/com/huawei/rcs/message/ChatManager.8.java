package com.huawei.rcs.message;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciIm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receives IM invite and status callbacks. Pending invites are held in the maps below until the
 * user accepts or declines. Changes are rebroadcast through LocalBroadcastManager, so only
 * receivers in this process see them.
 */
public class ChatManager implements ImListener {

    private Logger logger = Logger.getLogger("IM_ChatManager");

    private Context context;

    /**
     * Sentinel compared with the message id lookup in onReceiveSingleInvite.
     */
    private long errorId = -1L;

    // 用来保存本地和群号的map
    HashMap<Long, ChatGroupEntry> chatGroupEntries = new HashMap<>();

    HashMap<Long, TransferRecordList> groupMessageLists = new HashMap<>();

    HashMap<Long, MessageBatch> groupMemberLists = new HashMap<>();

    /**
     * Static, so every ChatManager instance notifies the same listeners.
     */
    private static final List<ChatGroupListener> listeners = new ArrayList<ChatGroupListener>();

    private SciMessageManager chatGroupOperator = null;

    private boolean enabled = true;

    /**
     * This variable is used for session release after leave a group
     */
    private boolean idleExitGrpSendBye = true;

    private boolean pendingFlag = false;

    private boolean isSyncing = false;

    private static boolean initialized = false;

    // Pending invite session ids, keyed by peer uri or global group id
    private HashMap<String, Long> globalGroupIdToThreadId = new HashMap<>();

    /**
     * Single invites: normalized peer URI to the chatUri argument, later passed on as the
     * conversation id.
     */
    private HashMap<String, String> conversationIds = new HashMap<>();

    /**
     * Single invites: normalized peer URI to the raw peer URI. Group invites: global group id to
     * the inviter URI.
     */
    private HashMap<String, String> chatUriByKey = new HashMap<>();

    /**
     * Group invites: global group id to cmdSessId, which is used as the thread id on accept or
     * reject.
     */
    private HashMap<String, Long> conversationIdToThreadId = new HashMap<>();

    /**
     * Group invites: global group id to the invite's conversation id.
     */
    private HashMap<String, String> conversationIdByGroupId = new HashMap<>();

    protected static final HashMap<String, String> sharedStringMap = new HashMap<>();

    @Override
    public void onReceiveMissCall(int msgId, String extra, String contactUri,
            String displayName, String confUri, long call_type) {

        // 发送消息
        for (ChatGroupListener grpListener : ChatManager.listeners) {
            grpListener.onReceiveMissCall(msgId, extra, contactUri,
                    displayName, confUri, call_type);
        }
    }

    MessageSender statusListener = new MessageSender() {

        @Override
        public void onStatusEvent(int actionStatus, long threadid, long param1,
                Object mIdString) {
            switch (actionStatus) {
            // SMS Fail Status
            case 1:
                String strMsgGlobalId = (String) mIdString;

                long msgId = MessageTable.queryMsgId(strMsgGlobalId);
                // An unknown global id (id 0 or less) skips the update and broadcast and is only
                // logged.
                if (msgId > 0) {
                    Message msg = MessageTable.getInstance()
                            .getMessageByMessageId(msgId, 1);
                    // Status 32 becomes failure and 16 becomes undelivered. Any other status is
                    // left as is, but the change is still broadcast.
                    if (32 == msg.getStatus()) {
                        MessageTable.getInstance()
                                .markOutgoingTextMessageStatusAsFailure(msgId);
                    } else if (16 == msg.getStatus()) {
                        MessageTable.markOutgoingTextMessageStatusAsUndelivered(msgId);
                    }
                    broadcastMessageStatusChange(msgId, 1);
                    MessagingApi.ananlysis(msgId, 1);
                }
                logger.debug("STATUS_SINGLE_MESSAGE_SEND_FAIL strMsgGlobalId = "
                        + strMsgGlobalId);
                break;

            // Group Fail Status
            case 3:
            // Cases 3 and 14 are handled the same way: the group message is marked with status 4
            // and then broadcast.
            case 14:
                String strGroupMsgGlobalId = (String) mIdString;
                logger.debug("STATUS_MESSAGE_SEND_FAIL globalMsgId = "
                        + strGroupMsgGlobalId);
                GroupMessageEntry groupMessage;
                groupMessage = GroupMessageTable.getGroupMessageByGlobalMsgId(
                        context, strGroupMsgGlobalId);
                if (null == groupMessage) {
                    break;
                }
                MessageTable.getInstance().markGroupMessageStatus(
                        groupMessage.getId(), 4);
                if (3 == groupMessage.getChatType()) {
                    logger.debug("STATUS_MASS_MESSAGE_SEND_FAIL msgId = "
                            + groupMessage.getId()
                            + "chatType = "
                            + groupMessage.getChatType());
                } else {
                    logger.debug("STATUS_GROUP_MESSAGE_SEND_FAIL msgId = "
                            + groupMessage.getId()
                            + "chatType = "
                            + groupMessage.getChatType());
                }
                broadcastMessageStatusChange(groupMessage.getId(),
                        groupMessage.getChatType());
                MessagingApi.ananlysis(groupMessage.getId(),
                        groupMessage.getType());
                break;

            case 5:
                // SMS Resend
                MessageEntry entry = (MessageEntry) mIdString;
                if (null == entry) {
                    break;
                }
                // param1 carries the IM mode, narrowed to int for both resend paths.
                if (Messaging.getInstance().getIsSuptPrvImExt()) {
                    resendTextMessageRecords(entry.address, entry.body,
                            entry.id, entry.getTargetUri(),
                            entry.getGlobalMsgId(), (int) param1);
                } else {
                    resendTextMessage2(entry.address, entry.body, entry.id,
                            entry.getTargetUri(), entry.getGlobalMsgId(),
                            (int) param1);
                }
                logger.debug("CMD_SINGLE_RESEND_MESSAGE address="
                        + entry.address + ",body=" + entry.body + ",mId="
                        + entry.id + ",GlobalMsgId:" + entry.getGlobalMsgId()
                        + ",imMode = " + param1);
                break;

            // Location Resend
            case 6:
                entry = (MessageEntry) mIdString;
                if (null == entry) {
                    break;
                }
                String strFileUri = null;
                if (null != entry.body) {
                    int compIndex = entry.body.indexOf("http:");
                    strFileUri = entry.body.substring(compIndex);
                }
                // Offline, the location is not resent, only logged.
                if (isNetAndImsAvailable()) {
                    chatGroupOperator.sendLocation(entry.id, entry.address,
                            strFileUri, entry.getGlobalMsgId(), entry.getLocationExtra());
                }
                logger.debug("CMD_SINGLE_RESEND_LOCATION address = "
                        + entry.address + ",body = " + entry.body + ",mId = "
                        + entry.id);
                break;
            // GroupMessage ReSend
            case 8:
                GroupMessageEntry groupMessageEntry = (GroupMessageEntry) mIdString;
                if (null == groupMessageEntry) {
                    break;
                }

                ChatGroupEntry groupEntry = MessageTable.getInstance()
                        .getChatGroupEntryByThreadId(
                                groupMessageEntry.getThreadId());
                if (null == groupEntry) {
                    break;
                }
                if (Messaging.getInstance().getIsSuptPrvImExt()) {
                    sendByEntryExt(groupEntry, groupMessageEntry.getId(),
                            groupMessageEntry.getBody(),
                            groupMessageEntry.getGlobalMsgId());
                } else {
                    sendByEntry(groupEntry, groupMessageEntry.getId(),
                            groupMessageEntry.getBody(),
                            groupMessageEntry.getGlobalMsgId(),
                            groupMessageEntry.getReadStatus());
                }
                logger.debug("CMD_GROUP_RESEND_MESSAGE msgId = "
                        + groupMessageEntry.getId() + ",globalmsgid = "
                        + groupMessageEntry.getGlobalMsgId());
                break;

            case 11:
                GroupMessageEntry fileGroupMessageEntry = (GroupMessageEntry) mIdString;
                if (null == fileGroupMessageEntry) {
                    break;
                }
                // Same "http:" precondition as the location resend. File resends always pass read
                // status 0.
                int indexTmp = fileGroupMessageEntry.getBody().indexOf("http:");
                String strFileUriTmp = fileGroupMessageEntry.getBody()
                        .substring(indexTmp);

                groupEntry = MessageTable.getInstance()
                        .getChatGroupEntryByThreadId(
                                fileGroupMessageEntry.getThreadId());
                if (null == groupEntry) {
                    break;
                }

                sendByEntry(groupEntry, fileGroupMessageEntry.getId(),
                        strFileUriTmp, fileGroupMessageEntry.getGlobalMsgId(),
                        0);
                logger.debug("CMD_GROUP_RESEND_MESSAGE msgId = "
                        + fileGroupMessageEntry.getId() + ",globalmsgid = "
                        + fileGroupMessageEntry.getGlobalMsgId() + " body = "
                        + strFileUriTmp);
                break;
            case 16:
                GroupMessageEntry lsGroupMessageEntry = (GroupMessageEntry) mIdString;
                if (null == lsGroupMessageEntry) {
                    break;
                }
                groupEntry = MessageTable.getInstance()
                        .getChatGroupEntryByThreadId(
                                lsGroupMessageEntry.getThreadId());
                if (null == groupEntry) {
                    break;
                }
                sendGroupDmMessage(groupEntry, lsGroupMessageEntry.getId(),
                        lsGroupMessageEntry.getBody(),
                        lsGroupMessageEntry.getGlobalMsgId(),
                        lsGroupMessageEntry.getReadStatus());
                logger.debug("CMD_GROUP_RESEND_MESSAGE msgId = "
                        + lsGroupMessageEntry.getId() + ",globalmsgid = "
                        + lsGroupMessageEntry.getGlobalMsgId());
                break;

            // All GroupMessage Failed
            case 12:
                // Only destroyGroup needs the network. The retry list removal, the outbox failure
                // marking, the cache removal and the listener notice always run once the group
                // entry exists.
                groupEntry = MessageTable.getInstance()
                        .getChatGroupEntryByThreadId(threadid);
                if (null == groupEntry) {
                    break;
                }

                MessageRetryManager.removeGroupMsgFromList(threadid);

                if (isNetAndImsAvailable()) {
                    chatGroupOperator.destroyGroup(threadid,
                            groupEntry.getScGroupId(),
                            groupEntry.getConversationId());
                }
                MessageTable.getInstance()
                        .markAllOutboxSendingGroupMessageStatusAsFailed(
                                threadid);
                // The cache is keyed by the boxed scGroupId, not by thread id.
                chatGroupEntries.remove(Long.valueOf(groupEntry.getScGroupId()));

                for (ChatGroupListener grpListener : listeners) {
                    grpListener.onChatGroupDeleted(groupEntry.getName(),
                            groupEntry.getGlobalGroupId(), false,
                            1);
                }
                logger.debug("CMD_GROUP_MESSAGE_ALL_FAIL threadId = "
                        + threadid);
                break;

            // Rejoin a Group
            case 13:
                rejoinGroup(threadid);
                break;

            // ReCreate Group
            case 10:
                reCreateGroup(threadid, false);
                break;

            default:
                break;
            }
        }
    };

    /**
     * The broadcast is sent even when the message lookup returns null.
     */
    private void broadcastMessageStatusChange(long id, int type) {
        LogApi.d("IM_ChatManager", "broadCastMessageStatusChangeEvent() msg_id:" + id
                + ", chatType:" + type);
        Message msg = MessageTable.getInstance().getMessageByMessageId(id, type);

        Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_STATUS_CHANGED");
        intent.putExtra("message", msg);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The peer name is overridden only when a name is given and the message and its peer exist.
     */
    private void broadcastIncomingMessageById(String userName, long id,
            int type) {
        LogApi.d("IM_ChatManager", "broadcastIncomingMessage() msgId:" + id + ", chatType:"
                + type);
        Message msg = MessageTable.getInstance().getMessageByMessageId(id, type);
        if (!TextUtils.isEmpty(userName) && msg != null
                && msg.getPeer() != null) {
            msg.getPeer().setName(userName);
        }

        Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_INCOMING");
        intent.putExtra("message", msg);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastIncomingMessage2(String userName, Message msg,
            int type) {
        LogApi.d("IM_ChatManager", "broadcastIncomingMessage() senderName:" + userName
                + ", chatType:" + type);
        if (!TextUtils.isEmpty(userName) && msg != null) {
            msg.getPeer().setName(userName);
        }

        Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_INCOMING");
        intent.putExtra("message", msg);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * No broadcast is sent when the file extension record is missing. The file timer is started
     * before receivers get the message.
     */
    private void broadcastIncomingFileMessage(String userName, long id) {
        LogApi.d("IM_ChatManager", "broadcastIncomingFileMsgExt() msgId:" + id);
        FileMessageExt msgExt = MessageConversation
                .getFileMsgExtFromMsgId(id);
        if (msgExt == null) {
            LogApi.e("IM_ChatManager", "broadcastIncomingFileMsgExt fielMsgExt is null");
            return;
        }
        msgExt.setFileTimerTask();

        Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_INCOMING");
        intent.putExtra("message", msgExt);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The URI is normalized exactly as in onReceiveSingleInvite, so the same key is found. The
     * entries are removed even when offline, so each invite can be answered only once.
     */
    public void singleInviteAccept(String pcUri) {
        pcUri = SysApi.PhoneUtils.getOnlyUri(pcUri);
        // A session id of 0 means no pending invite, and the accept is then skipped.
        Long dwSessId = 0L;
        String convId = null;
        String mChatUri = null;
        if (null != globalGroupIdToThreadId
                && globalGroupIdToThreadId.containsKey(pcUri)) {
            dwSessId = globalGroupIdToThreadId.remove(pcUri);
        }
        if (null != conversationIds && conversationIds.containsKey(pcUri)) {
            convId = conversationIds.remove(pcUri);
        }
        if (null != chatUriByKey && chatUriByKey.containsKey(pcUri)) {
            mChatUri = chatUriByKey.remove(pcUri);
        }
        logger.debug("singleInviteAccept pcUri:" + mChatUri + " dwSessId = "
                + dwSessId);
        if (dwSessId > 0 && !TextUtils.isEmpty(mChatUri) && isNetAndImsAvailable()) {
            chatGroupOperator.acceptInvite(dwSessId.longValue(), mChatUri, convId);
        }

    }

    /**
     * Same key handling as singleInviteAccept. The pending invite is consumed whether or not the
     * decline is sent.
     */
    public void singleInviteDecline(String pcUri) {
        pcUri = SysApi.PhoneUtils.getOnlyUri(pcUri);
        Long dwSessId = 0L;
        String convId = null;
        String mChatUri = null;
        if (null != globalGroupIdToThreadId
                && globalGroupIdToThreadId.containsKey(pcUri)) {
            dwSessId = globalGroupIdToThreadId.remove(pcUri);
        }
        if (null != conversationIds && conversationIds.containsKey(pcUri)) {
            convId = conversationIds.remove(pcUri);
        }
        if (null != chatUriByKey && chatUriByKey.containsKey(pcUri)) {
            mChatUri = chatUriByKey.remove(pcUri);
        }

        logger.debug("singleInviteDecline pcUri:" + mChatUri + " dwSessId = "
                + dwSessId);
        if (dwSessId > 0 && !TextUtils.isEmpty(mChatUri)) {

            logger.debug("singleInviteDecline 00 mChatUri:" + chatUriByKey
                    + " dwSessId = " + dwSessId);
            if (isNetAndImsAvailable()) {
                chatGroupOperator.declineInvite(dwSessId.longValue(), mChatUri, convId);
            }
        }
    }

    /**
     * used to accept a group invite PcGlobalGrpId is the group ID.
     * 
     * @param pcGlobalGrpId
     */
    public void groupInviteAccept(String pcGlobalGrpId) {
        // Every pending map entry for this group id is removed before any check runs. Any early
        // return below therefore discards the invite, and a second accept for the same id goes to
        // onGroupChatCanceled.
        Long dwSessId = 0L;
        Long threadId = 0L;
        String mChatUri = null;
        String convId = null;

        if (null != globalGroupIdToThreadId
                && globalGroupIdToThreadId.containsKey(pcGlobalGrpId)) {
            dwSessId = globalGroupIdToThreadId.remove(pcGlobalGrpId);

            if (null != conversationIdToThreadId
                    && conversationIdToThreadId.containsKey(pcGlobalGrpId)) {
                threadId = conversationIdToThreadId.remove(pcGlobalGrpId);
            }
            if (null != chatUriByKey
                    && chatUriByKey.containsKey(pcGlobalGrpId)) {
                mChatUri = chatUriByKey.remove(pcGlobalGrpId);
            }
            if (null != conversationIdByGroupId
                    && conversationIdByGroupId.containsKey(pcGlobalGrpId)) {
                convId = conversationIdByGroupId.remove(pcGlobalGrpId);
            }
            logger.info("groupInviteAccept groupId:" + pcGlobalGrpId
                    + " dwSessId = " + dwSessId + " convId = " + convId
                    + "chatUri = " + mChatUri);
            if (dwSessId <= 0 || threadId <= 0 || TextUtils.isEmpty(pcGlobalGrpId)) {
                logger.info("groupInviteAccept return,abort accept");
                return;
            }

            // 首先检查是群组是否创建
            String scInvitor = "";
            String initorTmp = "";
            ChatGroupEntry globalEntry = MessageTable.getInstance()
                    .getChatGroupEntryGlobalGroupId(pcGlobalGrpId);
            logger.debug("groupInviteAccept pcGlobalGrpId:" + pcGlobalGrpId);
            // The lookup order is global group id, then conversation id, then chat URI. A new
            // incoming group is created only when all three miss.
            if (null == globalEntry) {

                // Try to find the group in the existing group list by conversation id
                globalEntry = MessageTable.getInstance()
                        .getChatGroupEntryConversationId(convId);
            }
            if (null == globalEntry) {
                globalEntry = MessageTable.getInstance().getChatGroupEntryChatUri(mChatUri);
            }
            if (null == globalEntry) {
                long grpId = createIncomingGroup(dwSessId.longValue(), threadId.longValue(),
                        pcGlobalGrpId);

                long nowDate = System.currentTimeMillis();
                MessageTable.getInstance()
                        .updateGroupDate(grpId, nowDate);
            }
            // The entry is read again by global group id. An entry found only through the
            // conversation id or the chat URI must also carry this global id, or the accept stops
            // here.
            globalEntry = MessageTable.getInstance()
                    .getChatGroupEntryGlobalGroupId(pcGlobalGrpId);
            if (null == globalEntry) {
                logger.debug("groupInviteAccept null == globalEntry error");
                return;
            }

            // The inviter is the user part of the stored URI. With no stored URI it stays empty.
            if (!TextUtils.isEmpty(mChatUri)) {
                scInvitor = SciCfg.getUriUserPart(mChatUri);
            }
            HashMap mbList = MessageTable.getInstance()
                    .getGroupMemberHashByThreadId(globalEntry.getThreadId());
            initorTmp = SysApi.PhoneUtils.getOnlyUri(scInvitor);
            String myAddress = MessageTable.getInstance().getMyAddress();
            // Add the inviter as a member unless already present or it is ourselves
            if (!mbList.containsKey(initorTmp) && !SciCfg.compareUri(myAddress, scInvitor)) {
                logger.debug("groupInviteAccept scInvitor = " + mChatUri
                        + ",after adjust number = " + scInvitor);
                MessageTable.getInstance().addGroupChatMember(
                        globalEntry.getThreadId(), null, scInvitor, 0, 0);
            }
            logger.debug("groupInviteAccept getOnlyUri initorTmp = "
                    + initorTmp);
            // Uses the thread id carried by the invite, not the stored entry's thread id.
            compareGroupMembers(globalEntry, threadId.longValue(), initorTmp);

            // 发送接受邀请的请求
            if (isNetAndImsAvailable()) {
                chatGroupOperator.acceptGroupInvite(dwSessId.longValue(), threadId.longValue(),
                        pcGlobalGrpId, convId);
            }

        } else {
            // 广播出去的时候，该会话已经不存在了（被取消了）

            logger.debug("groupInviteAccept not containsKey groupId:"
                    + pcGlobalGrpId);
            // No pending session means the invite is gone by the time the user answers, so it is
            // reported as canceled.
            if (!TextUtils.isEmpty(pcGlobalGrpId)) {
            	onGroupChatCanceled(pcGlobalGrpId);
            }
        }
    }

    /**
     * used to reject a group invite
     * 
     * @param pcGlobalGrpId
     * @param reason
     */
    public void groupInviteReject(String pcGlobalGrpId, long reason) {
        // Keys are raw global group ids. A rejection is sent only when both session ids are
        // positive and the network and IMS are available.
        Long dwSessId = 0L;
        Long threadId = 0L;
        String convId = null;

        if (null != globalGroupIdToThreadId
                && globalGroupIdToThreadId.containsKey(pcGlobalGrpId)) {
            dwSessId = globalGroupIdToThreadId.remove(pcGlobalGrpId);
        }
        if (null != conversationIdToThreadId
                && conversationIdToThreadId.containsKey(pcGlobalGrpId)) {
            threadId = conversationIdToThreadId.remove(pcGlobalGrpId);
        }
        if (null != conversationIdByGroupId
                && conversationIdByGroupId.containsKey(pcGlobalGrpId)) {
            convId = conversationIdByGroupId.remove(pcGlobalGrpId);
        }
        logger.debug("groupInviteReject groupId:" + pcGlobalGrpId
                + " dwSessId = " + dwSessId + "reason =" + reason
                + " convId = " + convId);

        // 发送拒绝邀请的请求
        if (dwSessId > 0 && threadId > 0 && !TextUtils.isEmpty(pcGlobalGrpId)
                && isNetAndImsAvailable()) {
            chatGroupOperator.rejectGroupInvite(dwSessId.longValue(), threadId.longValue(),
                    pcGlobalGrpId, reason, convId);
        }
    }

    @Override
    public void onReceiveSingleInvite(long session, String pcUri, String chatUri) {
        boolean isSptMultiDevice = false;
        if (MessageConfig.getBool("CFG_IS_SUPT_MULTI_DEV")) {
            LogApi.i("IM_ChatManager", "onReceiveSingleInvite support Multi-Dev");
            isSptMultiDevice = true;
        }

        // With multi-device support and a database, an invite whose global message id already
        // matches a stored message is accepted at once at the SDK level. Nothing is stored as
        // pending and nothing is broadcast.
        String pcGlobalId = SciIm.getGlobalMsgIdBySessId(session);
        if (isSptMultiDevice && Messaging.getSupDb()
                && !TextUtils.isEmpty(pcGlobalId)) {
            long msgId = queryMsgId(pcGlobalId);
            // Any result other than -1 is treated as an existing message with this global id.
            if (errorId != msgId) {

                LogApi.e("IM_ChatManager",
                        "onReceiveSingleInvite there is already a message with the same globalMsgId : "
                                + pcGlobalId + " SDK should accept the invitation");
                SciIm.imInviteAccept(session, pcUri, chatUri);
                return;
            }
        }

        // A newer invite from the same peer overwrites the pending session of an earlier one.
        String onlyUri = SysApi.PhoneUtils.getOnlyUri(pcUri);
        globalGroupIdToThreadId.put(onlyUri, session);
        conversationIds.put(onlyUri, chatUri);
        chatUriByKey.put(onlyUri, pcUri);
    }

    @Override
    public void onReceiveGroupInvite(long cmdOriSessId, long cmdSessId,
            String pcGlobalGrpId, String pcSubject, String pcUri,
            String convId, String mChatUri) {
        GroupConversation group = null;
        String groupId = null;
        boolean isSptMultiDevice = false;
        logger.debug("onReceiveGroupInvite sendBroadcast pcGlobalGrpId:"
                + pcGlobalGrpId + ", pcUri" + pcUri + " chatUri : " + mChatUri);
        // All three maps are filled before the reject or auto-accept decision below, because
        // groupInviteReject reads the session ids back from them. If they were stored later, that
        // reject would find no session and send nothing.
        globalGroupIdToThreadId.put(pcGlobalGrpId, cmdOriSessId);

        conversationIdToThreadId.put(pcGlobalGrpId, cmdSessId);
        conversationIdByGroupId.put(pcGlobalGrpId, convId);

        // 如果设置了已经在该群组就直接拒绝群组邀请，则需要根据GlobalGroupId判断是否已经在群组中
        if (Messaging.getInstance().getIsNeedToRejectInvitationWhenExitGroup()) {

            LogApi.i("IM_ChatManager", "onReceiveGroupInvite isAlreadyExitTheGroup");

            if (isAlreadyExitTheGroup(pcGlobalGrpId)) {
                LogApi.e("IM_ChatManager",
                        "onReceiveGroupInvite isAlreadyExitTheGroup, just reject the invite, pcGlobalGrpId + "
                                + pcGlobalGrpId + " pcSubject : " + pcSubject
                                + " pcUri : " + pcUri);
                groupInviteReject(pcGlobalGrpId, 1L);
                return;
            }
            else if(isNetAndImsAvailable()){
            	chatGroupOperator.acceptGroupInvite(cmdOriSessId, cmdSessId, pcGlobalGrpId, convId);
            	return;
            }

        }

        // Reject the invite while still leaving this group (state 6)
        if(!getIdleExitGrpSendBye()){
        	ChatGroupEntry chatGroupEntry = MessageTable.getInstance()
                    .getChatGroupEntryGlobalGroupId(pcGlobalGrpId);
        	if(getGroupChatStateByGroupEntry(chatGroupEntry) == 6){
        		groupInviteReject(pcGlobalGrpId, 1L);
        		MessageTable.getInstance().markChatGroupStatusAsReady(chatGroupEntry.getThreadId());
                return;
        	}
        }
        // Multi-device keeps group info at invite time. An existing group only gets its session id
        // updated. A new group gets a generated name, its thread id is set to its own id, and it
        // gets a placeholder message of type 27.
        if (MessageConfig.getBool("CFG_IS_SUPT_MULTI_DEV")) {
            isSptMultiDevice = true;
            LogApi.i("IM_ChatManager", "onReceiveGroupInvite support Multi-Dev, need save Group Info");
            MessageTable messageTable = MessageTable.getInstance();
            ChatGroupEntry chatGroupEntry = messageTable
                    .getChatGroupEntryGlobalGroupId(pcGlobalGrpId);
            if (chatGroupEntry != null) {

                long grpId = chatGroupEntry.getThreadId();
                messageTable.saveScGroupId(grpId, cmdOriSessId);

            }
            else {

                LogApi.i("IM_ChatManager", "onReceiveGroupInvite save Group Info");

                groupId = messageTable.generateGroupName();
                long grpId = messageTable.addIncomingChatGroupEntry(0L, cmdOriSessId, groupId, pcGlobalGrpId,
                        mChatUri, pcSubject, System.currentTimeMillis(), null, null, null, 0);
                messageTable
                .resetGroupThreadId(grpId, grpId);
                messageTable.addIncomingTextGroupMessage(grpId, "",
                        "receive a group invitation", null, System.currentTimeMillis(), true, null, null, 27, 0);

            }
        }

        // The inviter URI is keyed by group id. groupInviteAccept reads it back as the chat URI to
        // find the inviter.
        chatUriByKey.put(pcGlobalGrpId, pcUri);

        // The chairman shown is the user part of the inviter URI.
        String initator = MessageUtil.getUriUserPart(pcUri);
        group = new GroupConversation();
        group.setGlobalGroupId(pcGlobalGrpId); // 侧重于网络消息
        group.setServerSubject(pcSubject);
        group.setSubject(pcSubject);
        group.setChairMan(initator);
        group.setTime(System.currentTimeMillis());

        // groupId is set only when the group entry was created above. For an existing group it
        // stays null.
        if (isSptMultiDevice) {
            group.setGroupID(groupId);
        }

        Intent intent = new Intent(
                "com.huawei.rcs.message.EVENT_GROUP_INVITE");
        intent.putExtra("conversion", group);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
