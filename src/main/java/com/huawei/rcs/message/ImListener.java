package com.huawei.rcs.message;

/**
 * Listener for incoming IM and group chat events.
 */
public interface ImListener {

    /**
     * Called when receiving incoming message.
     *
     * @param globalMsgId    globalMsgId
     * @param nickName       nickName
     * @param senderUri      senderUri
     * @param msgText        msgText
     * @param msgDateTime    msgDateTime
     * @param ipMsg          ipMsg
     * @param currentNumber  currentNumber
     * @param totalNumber    totalNumber
     * @param refNumber      refNumber
     */
    void onReceiveIncomingMessage(String globalMsgId, String nickName, String senderUri, String msgText,
            String msgDateTime, boolean ipMsg, int currentNumber, int totalNumber, int refNumber,
            String conversationId, String contId, String replyToContId, String replyTo,
            boolean needDisplay, int serviceKind, int peerType);

    /**
     * onReceiveIncomingFileMsgExt
     *
     * @param transactionId  transactionId
     * @param senderUri      senderUri
     * @param receivedTime   receivedTime
     * @param onlyNotify     onlyNotify
     * @param conversationId conversationId
     * @param contentType    contentType
     * @param messageId      messageId
     * @param filename       filename
     * @param fileSize       fileSize
     * @param filepath       filepath
     * @param isWarn         isWarn
     */
    void onReceiveIncomingFileMsgExt(String transactionId, String senderUri, String receivedTime, boolean onlyNotify,
        String conversationId, String contentType, String messageId, String filename, long fileSize, String filepath,
        int isWarn);

    /**
     * onReceiveLocationMessage
     *
     * @param globalMsgId the global message id
     * @param senderUri   the sender's uri
     * @param displayName the sender's display name
     * @param location    the location text
     * @param msgDateTime the message date and time
     * @param needDisplay needDisplay
     */
    void onReceiveLocationMessage(String globalMsgId, String senderUri, String displayName,
            String location, String msgDateTime, boolean needDisplay);


    /**
     * Delivery status updates of one-to-one or group-chat messages.
     *
     * @param messageId      messageId
     * @param status         status
     */
    void onMessageDeliveryStatusUpdate(long messageId, int status);

    /**
     * Delivery status update when group sending a multi message.
     *
     * @param messageId      messageId
     * @param contact        contact
     * @param status         status
     */
    void onMassMessageDeliveryStatusUpdate(long messageId, String contact, int status);

    /**
     * Status change of peer talker.
     *
     * @param contact        contact
     * @param active         active
     * @param status         status
     * @param recordID       recordID
     */
    void onReceiveComposingStatus(String contact, boolean active, int status, long recordID);

    /**
     * Save global message id of a message.
     *
     * @param recordID            recordID
     * @param globalMessageId     globalMessageId
     * @return                    true or false
     */
    boolean saveGlobalMsgId(long recordID, String globalMessageId);

    /**
     * Save global message id of group message.
     *
     * @param recordID            recordID
     * @param globalMessageId     globalMessageId
     * @return                    true or false
     */
    boolean saveGroupGlobalMsgId(long recordID, String globalMessageId);

    /**
     * Inquiry message by global message id.
     *
     * @param globalMessageId      globalMessageId
     * @return                     recordId
     */
    long queryMsgId(String globalMessageId);

    /**
     * Inquiry group message by global message id.
     *
     * @param globalMessageId      globalMessageId
     * @return                     recordId
     */
    long queryGroupMsgId(String globalMessageId);

    /**
     * Function Description: receive group message
     *
     * @param scGroupId         scGroupId
     * @param senderName        senderName
     * @param senderNum         senderNum
     * @param msgText           msgText
     * @param globalMsgId       globalMsgId
     * @param msgDateTime       msgDateTime
     * @param referredByUri     referredByUri
     * @param ipMsg             ipMsg
     */
    void onReceiveIncomingGroupMessage(long scGroupId, String senderName, String senderNum, String msgText,
            String globalMsgId, String msgDateTime, String referredByUri, int ipMsg);

    /**
     * Group chat created error notification.
     *
     * @param threadID threadID
     */
    void onGroupChatCreatedError(long threadID);

    /**
     * Miss call notification.
     *
     * @param type        type
     * @param globalMsgId the global message id
     * @param reserved    unused
     * @param callerUri   the caller's uri
     * @param calleeUri   the callee's uri
     * @param callTime    the call time in UTC seconds; zero or less means now
     */
    void onReceiveMissCall(int type, String globalMsgId, String reserved, String callerUri, String calleeUri,
            long callTime);

    /**
     * Group chat created.
     *
     * @param groupId       groupId
     * @param sessId        sessId
     * @param globalGroupId globalGroupId
     * @param chatUri       chatUri
     * @param convId        convId
     * @param contId        contId
     * @param replyToContId replyToContId
     */
    void onGroupChatCreated(long groupId, long sessId, String globalGroupId, String chatUri, String convId,
            String contId, String replyToContId);

    /**
     * Group chat deleted.
     *
     * @param groupId        groupId
     * @param sessId         sessId
     * @param errCode        errCode
     * @param notAllowReJoin notAllowReJoin
     * @param globalGroupId  globalGroupId
     * @param conversationId conversationId
     */
    void onGroupChatDeleted(long groupId, long sessId, long errCode, long notAllowReJoin, String globalGroupId,
            String conversationId);

    /**
     * Group chat canceled.
     *
     * @param groupId       groupId
     * @param globalGroupId globalGroupId
     */
    void onGroupChatCanceled(long groupId, String globalGroupId);

    /**
     * Group chat invited.
     *
     * @param groupId        groupId
     * @param topic          topic
     * @param globalGroupId  globalGroupId
     * @param chatUri        chatUri
     * @param conversationId conversationId
     * @param contributionId contributionId
     * @param replyToContId  replyToContId
     */
    void onGroupChatInvited(long groupId, String topic, String globalGroupId, String chatUri, String conversationId,
            String contributionId, String replyToContId);

    /**
     * Group chat update.
     *
     * @param groupId    groupId
     * @param sessId     sessId
     * @param partpLstId partpLstId
     * @param groupState groupState
     */
    void onGroupChatUpdate(long groupId, long sessId, long partpLstId, int groupState);

    /**
     * Subject of group chat is changed.
     *
     * @param groupId groupId
     * @param subject subject
     */
    void onGroupChatSubjectChange(long groupId, String subject);

    /**
     * Group chat subject modify status.
     *
     * @param groupId  groupId
     * @param modified modified
     */
    void onGroupSubjectModifyStat(long groupId, boolean modified);

    /**
     * Partner added successfully.
     *
     * @param groupId    groupId
     * @param sessId     sessId
     * @param partpLstId partpLstId
     */
    void onGroupChatPartpAddOk(long groupId, long sessId, long partpLstId);

    /**
     * Partner added unsuccessfully.
     *
     * @param groupId  groupId
     * @param sessId   sessId
     * @param peerUri  peerUri
     * @param statCode statCode
     */
    void onGroupChatPartpAddFailed(long groupId, long sessId, String peerUri, long statCode);

    /**
     * Partner removed successfully.
     *
     * @param groupId    groupId
     * @param sessId     sessId
     * @param partpLstId partpLstId
     */
    void onGroupChatPartpRemoveOk(long groupId, long sessId, long partpLstId);

    /**
     * Partner removed unsuccessfully.
     *
     * @param groupId  groupId
     * @param sessId   sessId
     * @param peerUri  peerUri
     * @param statCode statCode
     */
    void onGroupChatPartpRemoveFailed(long groupId, long sessId, String peerUri, long statCode);

    /**
     * Partner entered the group chat.
     *
     * @param groupId      groupId
     * @param sessId       sessId
     * @param peerDispName peerDispName
     * @param uri          uri
     */
    void onGroupChatPartpEnter(long groupId, long sessId, String peerDispName, String uri);

    /**
     * Partner left the group chat.
     *
     * @param groupId      groupId
     * @param sessId       sessId
     * @param peerDispName peerDispName
     * @param uri          uri
     */
    void onGroupChatPartpLeave(long groupId, long sessId, String peerDispName, String uri);

    /**
     * Group chat message sent successfully.
     *
     * @param msgId msgId
     */
    void onGroupChatSendMsgOk(long msgId);

    /**
     * Group chat message sent unsuccessfully.
     *
     * @param msgId msgId
     */
    void onGroupChatSendMsgFailed(long msgId);

    /**
     * Http file transfer message is sent in group.
     *
     * @param msgId       msgId
     * @param contentId   contentId
     * @param etag        etag
     * @param fileName    fileName
     */
    void onGroupChatSendFtHttpMsg(long msgId, String contentId, String etag, String fileName);

    /**
     * Function Description: Receive incoming group location message
     *
     * @param scGroupId   scGroupId
     * @param nickName    nickName
     * @param senderUri   senderUri
     * @param msgText     msgText
     * @param globalMsgId globalMsgId
     * @param msgDateTime msgDateTime
     */
    void onReceiveIncomingGroupLocationMessage(long scGroupId, String nickName, String senderUri,
            String msgText, String globalMsgId, String msgDateTime);

    /**
     * Function Description: Receive incoming 1 to 1 invitation message (one to one
     * chat or one to many chat are displayed as one to one chat
     *
     * @param msgId   the msg id
     * @param contact the contact person
     * @param pageId  the chat content
     */
    void onReceiveSingleInvite(long msgId, String contact, String pageId);

    /**
     * Function Description: Receive the incoming group invitation message
     *
     * @param msgId       the msg id
     * @param contact     the contact person
     * @param pageId      the chat content
     * @param subject     chat group name
     * @param conference  the uri
     * @param participant chat group participants
     * @param timestamp   timestamp
     */
    void onReceiveGroupInvite(long msgId, long contact, String pageId, String subject, String conference,
            String participant, String timestamp);

    /**
     * This function is used to notify group chat not found.
     *
     * @param threadId       thread id
     * @param recipientSize  recipient size
     * @param subject        subject
     * @param conversationId chat group name
     */
    void onGroupChatNotFound(long threadId, long recipientSize, String subject, String conversationId);

    /**
     * onImSessChangeStatus
     *
     * @param status         status
     * @param remoteUri      remoteUri
     */
    void onImSessChangeStatus(int status, String remoteUri);

    /**
     * onReceiveIncomingConfInviteMsg
     *
     * @param message   message
     */
    void onReceiveIncomingConfInviteMsg(String message);
}
