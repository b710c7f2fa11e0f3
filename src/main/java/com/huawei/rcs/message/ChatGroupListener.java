package com.huawei.rcs.message;

import com.huawei.rcs.common.PeerInfo;

import java.util.List;

/**
 * IM group chat interface.
 */
public interface ChatGroupListener {
    /**
     * Function Description: Receive incoming message
     *
     * @param msgId       the msg id
     * @param threadId    the thread id
     * @param contact     the contact person
     * @param nickName    the sender's nickname
     * @param content     the content
     * @param globalMsgId the global message id
     * @param dateTime    the message date and time
     */
    void onReceiveIncomingMessage(long msgId, long threadId, String contact, String nickName, String content,
            String globalMsgId, String dateTime);

    /**
     * Function Description: the message status changes
     *
     * @param contact   the contact person
     * @param composing the composing
     */
    void onReceiveComposingStatus(String contact, boolean composing);

    /**
     * Receive incoming group message.
     *
     * @param msgId      msgId
     * @param threadId   threadId
     * @param groupName  groupName
     * @param subject    subject
     * @param senderNum  the sender's number
     * @param senderName the sender's nickname
     * @param content    content
     * @param time       the time it was received
     */
    void onReceiveIncomingGroupMessage(long msgId, long threadId, String groupName, String subject, String senderNum,
            String senderName, String content, long time);

    /**
     * Function Description: Group chat created
     *
     * @param groupName     the group name
     * @param globalGroupId the global group id
     */
    void onChatGroupCreated(String groupName, String globalGroupId);

    /**
     * Function Description: group chat is deleted
     *
     * @param groupName     group name
     * @param globalGroupId global group id
     * @param isNormalEnd   isNormalEnd
     * @param type          type
     */
    void onChatGroupDeleted(String groupName, String globalGroupId, boolean isNormalEnd, int type);

    /**
     * Function Description: Receive the group invitation request
     *
     * @param groupName     the group name
     * @param globalGroupId the global group id
     */
    void onChatGroupInvited(String groupName, String globalGroupId);

    /**
     * Function Description: The group chat session is updated
     *
     * @param groupName the group name
     * @param messageId the id of the stored member notice, not positive when there is none
     */
    void onChatGroupMemberUpdate(String groupName, long messageId);

    /**
     * Function Description: conference participant information changes.
     *
     * @param groupName     the group name
     * @param partpInfoType what changed: 1 the role, 2 the display name
     * @param peerInfos     the participants whose information changed
     */
    void onChatGroupPartpInfoChange(String groupName, int partpInfoType, List<PeerInfo> peerInfos);

    /**
     * Reports a new subject for the group named groupName. Unlike onChatGroupSubjectModifyStat, it
     * carries the subject text rather than a result flag.
     */
    void onChatGroupSubjectChange(String groupName, String subject);

    /**
     * onChatGroupSubjectModifyStat
     *
     * @param groupName groupName
     * @param result result
     */
    void onChatGroupSubjectModifyStat(String groupName, boolean result);

    /**
     * onChatGroupMemberAdded
     *
     * @param groupName groupName
     * @param memberUri the member's uri, null on success
     * @param success result
     */
    void onChatGroupMemberAdded(String groupName, String memberUri, boolean success);

    /**
     * onChatGroupMemberDeleted
     *
     * @param groupName groupName
     * @param memberUri the member's uri, null on success
     * @param success result
     */
    void onChatGroupMemberDeleted(String groupName, String memberUri, boolean success);

    /**
     * onReceiveLocationMessage
     *
     * @param msgId msgId
     * @param threadId threadId
     * @param senderUri the user part of the sender's uri
     * @param displayName the sender's display name
     * @param location the location text
     * @param msgDateTime the message date and time
     */
    void onReceiveLocationMessage(long msgId, long threadId, String senderUri, String displayName, String location,
            String msgDateTime);

    /**
     * onReceiveMissCall
     *
     * @param type type
     * @param globalMsgId the global message id
     * @param reserved unused
     * @param callerUri the caller's uri
     * @param calleeUri the callee's uri
     * @param callTime the call time in UTC seconds; zero or less means now
     */
    void onReceiveMissCall(int type, String globalMsgId, String reserved, String callerUri, String calleeUri,
            long callTime);

    /**
     * onChatGroupReCreatedError
     *
     * @param groupName groupName
     * @param globalGroupId globalGroupId
     */
    void onChatGroupReCreatedError(String groupName, String globalGroupId);

    /**
     * Receive incoming group location message.
     *
     * @param msgId      msgId
     * @param threadId   threadId
     * @param groupName  groupName
     * @param subject    subject
     * @param senderUri  the sender's uri
     * @param senderName the sender's display name
     * @param content    content
     * @param time       the time it was received
     */
    void onReceiveIncomingGroupLocationMessage(long msgId, long threadId, String groupName, String subject,
            String senderUri, String senderName, String content, long time);
}
