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
     * @param threadId    the thread id
     * @param msgId       the msg id
     * @param contact     the contact person
     * @param content     the content
     * @param time        the time
     * @param convId      the conv id
     * @param contId      the cont id
     */
    void onReceiveIncomingMessage(long threadId, long msgId, String contact, String content, String time,
            String convId, String contId);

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
     * @param messageID      messageID
     * @param recordID       recordID
     * @param contact        contact
     * @param body           body
     * @param time           time
     * @param conversationId conversationId
     * @param contributionId contributionId
     * @param destThreadId   destThreadId
     */
    void onReceiveIncomingGroupMessage(long messageID, long recordID, String contact, String body, String time,
            String conversationId, String contributionId, long destThreadId);

    /**
     * Function Description: Group chat created
     *
     * @param groupName the group name
     * @param groupId   the group id
     */
    void onChatGroupCreated(String groupName, String groupId);

    /**
     * Function Description: group chat is deleted
     *
     * @param groupId    group id
     * @param groupTopic group chat name
     * @param isAll      isAll
     * @param type       type
     */
    void onChatGroupDeleted(String groupId, String groupTopic, boolean isAll, int type);

    /**
     * Function Description: Receive the group invitation request
     *
     * @param groupName    the group name
     * @param displayName  the display name
     */
    void onChatGroupInvited(String groupName, String displayName);

    /**
     * Function Description: The group chat session is updated
     *
     * @param groupID     the group id
     * @param memberCount member count
     */
    void onChatGroupMemberUpdate(String groupID, long memberCount);

    /**
     * Function Description: conference participant information changes.
     *
     * @param confUri             conference uri
     * @param version             version
     * @param confPartInfoDetails Information details of the conference participants
     */
    void onChatGroupPartpInfoChange(String confUri, int version, List<PeerInfo> confPartInfoDetails);

    /**
     * Reports a new subject for the group at confUri. Unlike onChatGroupSubjectModifyStat, it
     * carries the subject text rather than a result flag.
     */
    void onChatGroupSubjectChange(String confUri, String subject);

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
     * @param subject subject
     * @param success result
     */
    void onChatGroupMemberAdded(String groupName, String subject, boolean success);

    /**
     * onChatGroupMemberDeleted
     *
     * @param groupName groupName
     * @param subject subject
     * @param success result
     */
    void onChatGroupMemberDeleted(String groupName, String subject, boolean success);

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
     * @param subject subject
     * @param Id Id
     */
    void onChatGroupReCreatedError(String subject, String Id);

    /**
     * Receive incoming group location message.
     *
     * @param msgId     msgId
     * @param recordId  recordId
     * @param longitude longitude
     * @param Latitude  Latitude
     * @param Label     Label
     * @param Timestamp Timestamp
     * @param contact   contact
     * @param destThreadId   destThreadId
     */
    void onReceiveIncomingGroupLocationMessage(long msgId, long recordId, String longitude, String Latitude,
            String Label, String Timestamp, String contact, long destThreadId);
}
