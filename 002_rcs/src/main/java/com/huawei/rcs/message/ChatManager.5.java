package com.huawei.rcs.message;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciCfg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives IM callbacks. When Messaging.getSupDb() is true it stores each item in MessageTable,
 * then notifies the shared listeners and sends a local broadcast. Otherwise it only builds an
 * in-memory Message.
 */
public class ChatManager implements ImListener {

    private Logger logger = Logger.getLogger("IM_ChatManager");

    private Context context;

    /**
     * Sentinel for "no stored message". queryMsgId results are compared against it to detect
     * duplicates, and msgId keeps this value when nothing is stored.
     */
    private long errorId = -1;

    /**
     * Keyed by scGroupId. Group callbacks drop messages whose group is not in this map.
     * RecreateGroupChatExt fills it with keys equal to the group's thread id.
     */
    HashMap<Long, ChatGroupEntry> chatGroupEntries = new HashMap<Long, ChatGroupEntry>();

    HashMap<Long, TransferRecordList> groupMessageLists = new HashMap<Long, TransferRecordList>();

    HashMap<Long, MessageBatch> groupMemberLists = new HashMap<Long, MessageBatch>();

    // Listener list
    private static final List<ChatGroupListener> listeners = new ArrayList<ChatGroupListener>();

    private SciMessageManager chatGroupOperator = null;

    /**
     * A single thread executor used to execute tasks in working thread.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Static, so the contact-to-uri mapping is shared by all instances.
     */
    protected static final HashMap<String, String> contactUriMap = new HashMap<String, String>();

    @Override
    public void onReceiveIncomingMessage(final String pcGlobalMsgId,
            final String pcNickName, final String inSsenderUri,
            final String pcMsgText, final String pcMsgDateTime,
            final boolean bIpMsg, final int currentNumber, final int totalNumber,
            final int refNumber, final String conversationId, final String contId,
            final String replyToContId, final String chatUri, final boolean bNeedDisp,
            int isIsmsMessage, int isPublicAccountFlag) {
        // May gain a "current/total " prefix below, and listeners receive the prefixed text.
        String realText = pcMsgText;
        LogApi.d("IM_ChatManager", "onReceiveIncomingMessage: globalMsgId=" + pcGlobalMsgId
                + ", senderUri=" + inSsenderUri + ", text=" + realText
                + ", msgDatetime=" + pcMsgDateTime + ", isIpMessage:" + bIpMsg + ",currentNumber:" + currentNumber
                + ",totalNumber:" + totalNumber + ",refNumber:" + refNumber + ",bNeedDisp:" + bNeedDisp
                + ",serviceKind:" + isIsmsMessage + ",peerType:" + isPublicAccountFlag);

        // A message without a sender uri is dropped, with no storage, listener call or broadcast.
        if (TextUtils.isEmpty(inSsenderUri)) {
            LogApi.e("IM_ChatManager", "onReceiveIncomingMessage is Failed: inSsenderUri== null");
            return;
        }
        // When isIsmsMessage is 1 the contact keeps the full uri. Otherwise only the user part is
        // kept, so the thread is keyed differently.
        String contact = inSsenderUri;
        if (1 != isIsmsMessage) {
            contact = MessageUtil.getUriUserPart(inSsenderUri);
        }

        setContactUri(contact, inSsenderUri);

        long msgId = errorId;
        long threadId = -1;
        Message message = null;
        // Without database support, or without a global id to deduplicate on, the message is only
        // built in memory. msgId and threadId then stay at -1 for listeners.
        if (!Messaging.getSupDb() || TextUtils.isEmpty(pcGlobalMsgId)) {
            // bIpMsg wins over the peer type, and peer type 7 selects the bulletin service. The
            // stored message at the database insert below uses the same mapping.
            int messageType = MessageTable
                    .mapServiceToMessageType(bIpMsg ? "rcs.ipsms"
                            : (isPublicAccountFlag == 7 ? "rcs.enterprise_bulletin" : "rcs.im"));
            message = MessageTable.createMessage(1,
                    -1, false, new PeerInfo(contact),
                    messageType, null, -1);
            message.setBody(pcMsgText);
        } else {
            msgId = queryMsgId(pcGlobalMsgId);
            // The global id is already stored, so this is a redelivery. It is never stored,
            // notified or broadcast a second time.
            if (errorId != msgId) {
                logger.debug("onReceiveIncomingMessage 1-1 msg is exist pcGlobalMsgId = "
                        + pcGlobalMsgId + ",pcMsgDateTime = " + pcMsgDateTime);
                int readStatusFlag = MessageTable.getReadStatusByMsgId(msgId);
                // Only an already-read message gets its display notification sent again, because
                // the peer may have missed the first one.
                if (1 == readStatusFlag) {
                    String instanceId = MessageTable.queryInstaneId(msgId);
                    chatGroupOperator.sendDisplayIndicator(msgId, contact, pcGlobalMsgId,
                            pcMsgDateTime, instanceId, conversationId, contId);
                }
                return;
            }
        }

        if (Messaging.getSupDb()) {
            threadId = MessageTable.getInstance().getOrCreateThreadId(contact);
            // Zero or negative means no thread could be made. The message is dropped before
            // anything is written.
            if (threadId <= 0) {
                logger.debug("onReceiveIncomingMessage exception thread_id:" + threadId);
                return;
            }
            // Records the conversation id for this thread, adding the conversation row if it is
            // missing and replacing the id if it exists.
            if (!TextUtils.isEmpty(conversationId)) {
                boolean existConv = MessageTable.getInstance().checkChatConversationByThreadId(
                        threadId, false);
                logger.debug("onReceiveIncomingMessage from db thread_id:" + threadId
                        + " existConv = " + existConv);
                if (!existConv) {
                    LogApi.i("IM_ChatManager", "onReceiveIncomingMessage contact : " + contact);
                    LogApi.i("IM_ChatManager", "onReceiveIncomingMessage inSsenderUri : " + inSsenderUri);
                    MessageTable.getInstance().addSingleChatConversation(threadId, conversationId,
                            contact, null, System.currentTimeMillis(), 0,
                            contact, inSsenderUri);
                } else {
                    MessageTable.getInstance().updateSingleChatConversationId(threadId,
                            conversationId);
                }
            }
            // Prefix segmented IP messages with their position
            if (bIpMsg) {
                // Single-part messages are left as they are. For example, part 2 of 3 with text
                // "hi" is stored as "2/3 hi".
                if (totalNumber > 1) {
                    realText = currentNumber + "/" + totalNumber + " " + realText;
                }
            }
            msgId = MessageTable.getInstance().addIncomingTextMessage(threadId,
                                                                      contact, realText, pcGlobalMsgId,
                                                                      pcMsgDateTime,
                                                                      bIpMsg ? "rcs.ipsms"
                                                                              : (isPublicAccountFlag == 7 ? "rcs.enterprise_bulletin"
                                                                                      : "rcs.im"),
                                                                      contId, replyToContId, chatUri,
                                                                      bNeedDisp, isIsmsMessage, pcNickName);
            if (bIpMsg) {
                // Stores the segment position and reference number so the parts of one IP message
                // can be related.
                MessageExtTable.updateIndexInfo(msgId, currentNumber, totalNumber, refNumber);
            }
            logger.debug("onReceiveIncomingMessage thread_id:" + threadId + " msg_id:" + msgId);
        }

        // update listeners
        for (ChatGroupListener listener : listeners) {
            listener.onReceiveIncomingMessage(msgId, threadId, contact, pcNickName, realText,
                    pcGlobalMsgId, pcMsgDateTime);
        }

        logger.info("broascast Receive text message from " + contact + " senderName = "
                + pcNickName);
        // The database path broadcasts by stored id. The other path sends the in-memory Message,
        // because no id exists.
        if (Messaging.getSupDb()) {
            broadcastIncomingMessageById(pcNickName, msgId, 1);
        } else {
            broadcastIncomingMessage2(pcNickName, message, 1);
        }
    }



    @Override
    public void onReceiveIncomingFileMsgExt(String pcFileName, final String pcPeerUri, String pcMsgId,
                                            boolean pRCSFileChat, String strDesc,
                                            final String localPath, String strImgName, String strImgType,
                                            long fsize, final String pcFileId, final int iRequestType) {
        long msgId = -1;
        long threadId = -1;
        boolean bExist = false;
        boolean bNeedBroadcast = false;

        if (TextUtils.isEmpty(pcPeerUri)) {
            LogApi.e("IM_ChatManager", "onReceiveIncomingFileMsgExt pcPeerUri is empty");
            return;
        }

        if (TextUtils.isEmpty(pcFileId)) {
            LogApi.e("IM_ChatManager", "onReceiveIncomingFileMsgExt pcFileId is empty");
            return;
        }

        // Any id of 0 or more means this file id already has a stored message.
        msgId = MessageTable.queryMsgIdByFileId(pcFileId);
        if (msgId >= 0) {
            LogApi.i("IM_ChatManager", "onReceiveIncomingFileMsgExt pcFileId is exist");
            bExist = true;
        }

        // Read before any status is saved, because the broadcast decision below must use the
        // status from before this callback.
        int oldStatus = MessageTable.getInstance().queryFileStatusByFileId(pcFileId);

        String contact = MessageUtil.getUriUserPart(pcPeerUri);
        setContactUri(contact, pcPeerUri);

        // Without database support nothing is stored and no broadcast is sent.
        if (Messaging.getSupDb()) {
            threadId = MessageTable.getInstance().getOrCreateThreadId(contact);
            if (threadId <= 0) {
                LogApi.e("IM_ChatManager", "onReceiveIncomingFileMsgExt exception thread_id:" + threadId);
                return;
            }

            // 0 is a new file request
            if (0 == iRequestType) {
                if (bExist) {
                    LogApi.e("IM_ChatManager", "onReceiveIncomingFileMsgExt FILE_TYPE_REQUEST fileId is already exist");
                    return;
                }

                msgId = MessageTable.getInstance().addIncomingFileMsgExt(threadId, contact,
                        strDesc, localPath, "rcs.file_ext",
                        pRCSFileChat, strImgType, fsize,
                        pcFileId, iRequestType);
            } else if (3 == iRequestType) {
                // Type 3 only needs the file id to exist. Its status is not checked.
                if (!bExist) {
                    LogApi.e("IM_ChatManager", "onReceiveIncomingFileMsgExt fileId not found");
                    return;
                }
            } else {
                if (!bExist) {
                    LogApi.e("IM_ChatManager", "onReceiveIncomingFileMsgExt fileId not found");
                    return;
                }

                // Any other type is accepted only while the stored status is still 0, the request
                // state.
                if (0 != MessageTable.getInstance().queryFileStatusByFileId(pcFileId)) {
                    LogApi.e("IM_ChatManager", "onReceiveIncomingFileMsgExt iOldFileStatus is not request");
                    return;
                }

                // Type 1 sends the file whose path is taken from the stored message body.
                if (1 == iRequestType) {
                    String filePath = FileMessageExt.getFilePathFromBody(MessageTable.queryInstaneIdByFileId(pcFileId));
                    FileMessageExt.sendFileExt(pcPeerUri, filePath, pcFileId);
                }
            }

            LogApi.d("IM_ChatManager", "onReceiveIncomingFileMsgExt thread_id : " + threadId + " msg_id : " + msgId);

            // Only an old status of -1, 0 or 1 is overwritten with the request type and broadcast.
            // Other statuses leave storage unchanged and send nothing.
            if (oldStatus == 0
                    || oldStatus == 1
                    || oldStatus == -1) {
                bNeedBroadcast = true;
                MessageTable.getInstance().saveFileStatusByFileId(
                        pcFileId, iRequestType);
            }
        }

        if(bNeedBroadcast) {
            // msgId is the new row for type 0 and the existing row for other types.
            broadcastIncomingFileMessage(pcPeerUri, msgId);
        }
    }

    @Override
    public void onReceiveComposingStatus(String uri, boolean composing, int chatType, long pcDbGroupId) {
        logger.debug("onReceiveComposingStatus: senderUri=" + uri + ", isComposing = " + composing +
                        ", sessType = " + chatType + " scGroupId = " + pcDbGroupId
        );

        // update listeners
        for (ChatGroupListener listener : listeners) {
            // Listeners get the raw uri, before it is reduced to a number.
            listener.onReceiveComposingStatus(uri, composing);
        }

        String number = SciCfg.getUriUserPart(uri);
        // Falls back to the whole uri when it has no user part.
        if (TextUtils.isEmpty(number)) {
            number = uri;
        }

        Intent intent = new Intent("com.huawei.rcs.message.COMPOSING");
        intent.putExtra("peer_info", new PeerInfo(number));
        intent.putExtra("composing_status", composing);

        String groupName = null;
        // Type 1 is a group. The "group_id" extra carries the cached entry's name and is left out
        // when the group is not cached.
        if (1 == chatType) {
            ChatGroupEntry entry = chatGroupEntries.get(pcDbGroupId);
            if (entry != null) {
                groupName = entry.getName();
                intent.putExtra("group_id", groupName);
            }
        }

        logger.debug("onReceiveComposingStatus: number = " + number
                + " groupName = " + groupName);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public long queryMsgId(String globalMsgId) {
        long msgId = MessageTable.queryMsgId(globalMsgId);
        logger.debug("queryMsgId: globalMsgId=" + globalMsgId + ", result message id = " + msgId);
        return msgId;
    }

    @Override
    public boolean saveGlobalMsgId(long msgId, String globalMsgId) {
        boolean result = MessageTable.getInstance().saveGlobalMsgId(msgId, globalMsgId);
        logger.debug("saveGlobalMsgId: msgId=" + msgId + ", globalMsgId="
                + globalMsgId + ", result=" + result);
        return result;
    }

    @Override
    public long queryGroupMsgId(String globalMsgId) {
        long msgId = MessageTable.queryGroupMsgId(globalMsgId);
        logger.debug("queryGroupMsgId: globalMsgId=" + globalMsgId + ", result message id=" + msgId);
        return msgId;
    }

    public boolean updateSingleMsgContributionId(long msgId, String contributionId) {
        boolean result = MessageTable.getInstance().updateSingleChatMsgContributionId(msgId, contributionId);
        logger.debug("saveSingleMsgContributionId: msgId=" + msgId + ", contributionId="
                + contributionId + ", result=" + result);
        return result;
    }

    public boolean updateSingleChatConversationId(long threadId, String conversationId) {
        boolean result = MessageTable.getInstance().updateSingleChatConversationId(threadId,
                conversationId);
        logger.debug("saveSingleMsgContributionId: threadId=" + threadId + ", contributionId="
                + conversationId + ", result=" + result);
        return result;
    }

    public boolean updateSingleChatConversationIdByMsgId(long msgId, String conversationId) {
        long threadId = MessageTable.getInstance().querySingleChatMsgThreadId(msgId);
        // -1 means the message has no single-chat thread, so nothing is updated.
        if (threadId == -1) {
            logger.debug("updateSingleChatConversationIdByMsgId threadId is null");
            return false;
        }

        boolean result = MessageTable.getInstance().updateSingleChatConversationId(threadId,
                conversationId);
        logger.debug("updateSingleChatConversationIdByMsgId: threadId=" + threadId + ", conversationId="
                + conversationId + ", result=" + result);
        return result;
    }

    @Override
    public boolean saveGroupGlobalMsgId(long msgId, String globalMsgId) {
        boolean result = MessageTable.getInstance().saveGroupGlobalMsgId(msgId, globalMsgId);
        logger.debug("saveGroupGlobalMsgId: msgId=" + msgId + ", globalMsgId=" + globalMsgId
                + ", result=" + result);
        return result;
    }

    /**
     * Finds or creates the group entry for a chat uri and makes its scGroupId equal to its thread
     * id. Returns null for a null uri or when creation fails.
     */
    public ChatGroupEntry RecreateGroupChatExt(String pcChatUri, String pcConversationId,
            String pcContributionId,
            String pcReplyToContributionId) {


        logger.debug("RecreateGroupChatExt:  pcChatUri = " + pcChatUri
                + " pcContId = " + pcContributionId + " pcReplyToContId = " + pcReplyToContributionId);


        // Checked first so no lookup or insert runs with a null uri.
        if (null == pcChatUri) {
            return null;
        }

        long dwScGroupId = 0;
        ChatGroupEntry info = null;

        // Lookup order is global group id, then chat uri, then conversation id. The first match is
        // used.
        info = MessageTable.getInstance().getChatGroupEntryGlobalGroupId(pcChatUri);
        logger.debug("RecreateGroupChatExt:  getChatGroupEntryGlobalGroupId info ="
                + info);
        if (null == info) {
            info = MessageTable.getInstance().getChatGroupEntryChatUri(pcChatUri);
            logger.debug("RecreateGroupChatExt:  getChatGroupEntryChatUri info ="
                    + info);
        }

        if (null == info) {
            info = MessageTable.getInstance().getChatGroupEntryConversationId(pcConversationId);
        }

        if (null != info) {
            long dwThreadId = 0;
            dwThreadId = info.getThreadId();
            // A found entry whose ids differ is repaired so that scGroupId equals the thread id.
            // It is cached under that key, and the chat uri is saved as its global group id.
            if(dwThreadId != info.getScGroupId())
            {
                dwScGroupId = dwThreadId;
                chatGroupEntries.put(dwScGroupId, info);
                MessageTable.getInstance().saveScGroupId(dwThreadId, dwScGroupId);
                MessageTable.getInstance().saveGroupGlobalGroupId(dwThreadId, pcChatUri, pcChatUri);
            }
            return info;
        }

        // Create group entry with a generated name.
        String name = MessageTable.getInstance().generateGroupName();
        String subject = name;

        int userType = 0;
        int isPublicAccountFlag = 0;
        if(isPubGroup(pcChatUri))
        {
            userType = 1;
            isPublicAccountFlag = 1;
        }

        // For public-account groups, an existing conversation with the same chat uri is returned
        // instead of adding a second row.
        if(isPublicAccountFlag != 0 && !TextUtils.isEmpty(pcChatUri))
        {
        // if bIsPublicAccount == 1,we should judge whether the PA group Conversation is record
        // in the database
            ChatGroupEntry isFound = MessageTable.getInstance()
                    .getChatGroupEntryChatUri(pcChatUri);
            if (isFound != null) {
                LogApi.i("IM_ChatManager",
                        "RecreateGroupChatExt has found a GroupConversation with the same chatUri");
                return isFound;
            }
        }

        long createTime = System.currentTimeMillis();
        dwScGroupId = MessageTable
                .getInstance()
                .addIncomingChatGroupEntry(0, 0, name, pcChatUri,
                        pcChatUri, subject, createTime,
                        pcConversationId,
                        pcContributionId, pcReplyToContributionId,userType);

        // The new row's thread id is set to its own group id. If that fails, null is returned and
        // the entry is not cached.
        if (!MessageTable.getInstance().resetGroupThreadId(dwScGroupId,dwScGroupId)) {
            logger.debug(" RecreateGroupChatExt fail to set threadid:" + dwScGroupId);
            return null;
        }


        long dwThreadId = dwScGroupId;

        MessageTable.getInstance().saveScGroupId(dwThreadId, dwScGroupId);
        MessageTable.getInstance().saveGroupGlobalGroupId(dwThreadId, pcChatUri, pcChatUri);

        // Read back from the table so the returned entry reflects the stored row.
        info = MessageTable.getInstance().getChatGroupEntryByThreadId(dwThreadId);

        if (null == info) {
            logger.debug("RecreateGroupChatExt: canot get entry");
            return null;
        }

        chatGroupEntries.put(dwScGroupId, info);

        // Mark the group status
        if (info.getStatus() != 1) {
            MessageTable.getInstance().markChatGroupStatusAsReady(dwThreadId);
            info.setStatus(1);
        }

        return info;
    }

    /**
     * Work runs on the single-thread executor, so this callback returns before the message is
     * stored.
     */
    @Override
    public void onReceiveIncomingGroupMessage(final long scGroupId,
                                              final String senderName, final String senderNum,
                                              final String pcMsgText, final String pcGlobalMsgId,
                                              final String pcMsgDateTime,
                                              final String pcReferredByUri, final int isIpMsg) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Private group messages with a referred-by uri take the extended path. That path
                // queues its own task, which runs after this one.
                if (Messaging.getInstance().getIsSuptPrvImExt() && null != pcReferredByUri) {
                    onReceiveIncomingGroupMessageExt(scGroupId, senderName, senderNum, pcMsgText,
                                                     pcGlobalMsgId, pcMsgDateTime, pcReferredByUri);

                    return;
                }

                logger.debug("onReceiveIncomingGroupMessage : scGroupId = " + scGroupId
                        + ", senderName = " + senderName + ", senderNum = " + senderNum);

                long dwGroupId = scGroupId;
                ChatGroupEntry entry = null;
                entry = chatGroupEntries.get(scGroupId);

                // Messages for groups not in the cache are dropped.
                if (null == entry) {
                    logger.debug("onReceiveIncomingGroupMessage: dwGroupId=" + dwGroupId
                            + " Entry is null");
                    return;
                }

                logger.debug("sa_ImReceiveGrouopMsgOk: globalMsgId= " + pcGlobalMsgId
                        + " groupId = " + dwGroupId + " topic = " + entry.getSubject());
                final String name = entry.getName();
                final String subject = entry.getSubject();
                final long threadId = entry.getThreadId();

                final boolean bExp = isActiveGroup(name);

                // A sender nickname updates the member's stored name, and listeners are told which
                // member rows changed (change type 2).
                if (!TextUtils.isEmpty(senderName)
                        && !TextUtils.isEmpty(senderNum)) {
                    List<Long> updateIds = null;
                    updateIds = MessageTable.getInstance()
                            .updateSingleGroupMemberNickName(threadId, senderNum, senderName);
                    if (updateIds != null) {
                        // update member;
                        for (ChatGroupListener listener : listeners) {
                            listener.onChatGroupPartpInfoChange(name,
                                    2, updateIds);
                        }
                    }
                }

                // The local receive time is stored along with the message's own date time.
                long currentTime = System.currentTimeMillis();
                final long msgId = MessageTable
                        .getInstance()
                        .addIncomingTextGroupMessage(threadId, senderNum, pcMsgText,
                                                     pcGlobalMsgId, currentTime, bExp,
                                                     pcMsgDateTime, pcReferredByUri,
                                                     isIpMsg, 0);


                // update listeners
                for (ChatGroupListener listener : listeners) {
                    listener.onReceiveIncomingGroupMessage(msgId, entry.getThreadId(), name, subject,
                                                           senderNum, senderName, pcMsgText, currentTime);
                }

                // isDisplayInChatList
                MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId,
                        1);

                // Kind 2 marks a group message. Single messages use 1.
                broadcastIncomingMessageById(null, msgId, 2);
            }
        };

        executor.execute(task);
    }

    /**
     * Stores an incoming private group message on the worker thread, recreating the group entry
     * from the referred-by uri when needed.
     *
     * @param scGroupId The group id, used for logging only.
     * @param peerUri The peer uri of the group chat.
     * @param senderNum
     * @param pcMsgText
     * @param pcGlobalMsgId
     * @param pcMsgDateTime
     * @param pcReferredByUri
     */
    public void onReceiveIncomingGroupMessageExt(final long scGroupId, final String peerUri,
            final String senderNum,
            final String pcMsgText, final String pcGlobalMsgId, final String pcMsgDateTime,
            final String pcReferredByUri) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                logger.debug("onReceiveIncomingGroupMessageExt : scGroupId = " + scGroupId
                        + ", peerUri = " + peerUri
                        + ", senderNum = " + senderNum + ", text = " + pcMsgText
                        + ", pcGlobalMsgId = " + pcGlobalMsgId + ", pcMsgDateTime = " + pcMsgDateTime
                        + ", refferedByUri = " + pcReferredByUri);

                // The group is resolved from the referred-by uri, so this works even when
                // scGroupId is not cached. The entry is created if no match exists.
                ChatGroupEntry info = RecreateGroupChatExt(pcReferredByUri, null, null, null);

                if (null == info) {
                    logger.error("onReceiveIncomingGroupMessageExt: info is null");
                    return;
                }

                final String name = info.getName();
                final String subject = info.getSubject();
                final long threadId = info.getThreadId();

                final boolean bExp = isActiveGroup(name);

                long currentTime = System.currentTimeMillis();
                final long msgId = MessageTable
                        .getInstance()
                        .addIncomingTextGroupMessage(threadId, peerUri, pcMsgText,
                                pcGlobalMsgId, currentTime, bExp,
                                pcMsgDateTime, pcReferredByUri,
                                0, 0);


                // update listeners
                for (ChatGroupListener listener : listeners) {
                    listener.onReceiveIncomingGroupMessage(msgId, threadId, name, subject,
                            senderNum, peerUri, pcMsgText, currentTime);
                }

                // isDisplayInChatList
                MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId,
                        1);

                broadcastIncomingMessageById(null, msgId, 2);
            }
        };

        executor.execute(task);
    }

    /**
     * Unlike text messages, this runs on the calling thread, not on the executor.
     */
    @Override
    public void onReceiveIncomingGroupLocationMessage(long scGroupId,
            String pcNickName, String inSsenderUri, String pcMsgText,
            String pcGlobalMsgId, String pcMsgDateTime) {

        logger.debug("onReceiveIncomingGroupLocationMessage : scGroupId = " + scGroupId
                + ", senderName = " + pcNickName + ", senderNum = "
                + inSsenderUri + ", text = " + pcMsgText
                + "pcMsgDateTime = " + pcMsgDateTime);

        long dwGroupId = scGroupId;
        ChatGroupEntry entry = null;
        entry = chatGroupEntries.get(scGroupId);

        // Location messages for groups not in the cache are dropped.
        if (null == entry) {
            logger.debug("onReceiveIncomingGroupLocationMessage: dwGroupId=" + dwGroupId
                    + " Entry is null");
            return;
        }

        logger.debug("sa_ImReceiveGrouopLocationOk: globalMsgId= " + pcGlobalMsgId
                + " groupId = " + dwGroupId + " topic = " + entry.getSubject());
        final String name = entry.getName();
        final String subject = entry.getSubject();
        final long threadId = entry.getThreadId();

        final boolean bExp = isActiveGroup(name);

        long currentTime = System.currentTimeMillis();
        final long msgId = MessageTable
                .getInstance()
                .addIncomingLocationGroupMessage(threadId, inSsenderUri, pcMsgText,
                        pcGlobalMsgId, currentTime, bExp,
                        pcMsgDateTime,
                        0);


        // update listeners
        for (ChatGroupListener listener : listeners) {
            listener.onReceiveIncomingGroupLocationMessage(msgId, entry.getThreadId(), name,
            subject, inSsenderUri, pcNickName, pcMsgText, currentTime);
        }
        //isDisplayInChatList
        MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId,
                1);

        broadcastIncomingMessageById(null, msgId, 2);
    }



}
