package com.huawei.rcs.message;

import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.pubgroup.PubGroupTable;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.CountryCodeUtil;
import com.huawei.sci.SciLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * @ingroup imsdk_group
 * @class GroupConversation
 * @brief The class GroupChat.group chat info.
 * 
 * @see Conversation
 */
public class GroupConversation extends Conversation {
    /** @brief the uri to access message for group chat */
    public static Uri MESSAGE_CONTENT_URI = GroupMessageTable.CONTENT_URI;

    private String groupId;

    private int status;

    private String topic;

    /**
     * Last subject sent through updateServerTopic. It is compared there to skip unchanged topics.
     */
    private String serverSubject;

    private String myDispName;

    private String globalGroupId;

    private String ownerAddr;

    private int memberCount;

    /**
     * 1 when saved to contact, 0 otherwise. Only 1 is read as saved.
     */
    private int savedToContact;

    /**
     * 1 shows the group in the chat list; hideFromConversationList sets 0.
     */
    private int dispInChatList;

    /**
     * Cached own address, filled on first use by isOwner, isMember and isChairMan.
     */
    private String myAddress;

    /**
     * Compared by exact equals in isChairMan and replaced locally by transferChairmanRight.
     */
    private String chairMan;

    private String chatUri;

    private int groupType;

    protected GroupConversation() {
        // By default the group is not saved to contact (0) and is shown in the chat list (1).
        chatType = 2;
        savedToContact = 0;
        dispInChatList = 1;
    }

    protected GroupConversation(String groupId, String topic, String globalGroupId, String chatUri, Message lastMsg,
            int messageCount, int unReadMessageCount, long threadId, int status, int isStored, int isDisp,
            int groupType) {
        this.chatType = 2;
        this.groupId = groupId;
        this.lastMsg = lastMsg;
        this.messageCount = messageCount;
        this.unreadMessageCount = unReadMessageCount;
        this.threadId = threadId;
        this.status = status;
        this.savedToContact = isStored;
        this.dispInChatList = isDisp;
        setSubject(topic);
        setGlobalGroupId(globalGroupId);
        this.chatUri = chatUri;
        this.groupType=groupType;
    }

    /**
     * @brief Send a text message to group contact.
     * 
     * @param text The text content.
     * @return The TextMessage instance, or null if instance initialization
     *         failed or wrong parameters.
     */
    @Override
    public TextMessage sendText(String text) {
        SciLog.logApi("IMGroupConversation", "sendText groupName:" + groupId);
        return sendText(text, null);
    }

    /**
     * @brief whether the group is invalid
     * 
     * @return true if group is invalid
     */
    public boolean isInvalid() {
        boolean bRet = false;
        // Status 0, 3 and 6 count as invalid. Status 4 also counts as invalid, but every call
        // first asks Messaging to leave the group, so this check has a side effect.
        switch (status) {
            case 0:
            case 3:
            case 6:
                bRet = true;
                SciLog.logApi("IMGroupConversation", "isInvalid groupName:" + groupId + " invalid");
                break;

            case 4:
                Messaging.getInstance(MessagingApi.getContext()).leaveGroup(
                        groupId);
                SciLog.logApi("IMGroupConversation", "isInvalid groupName:" + groupId + " will invalid");
                bRet = true;
                break;
            default:
                break;
        }

        return bRet;
    }

    /**
     * @brief  return a message specified by group-SMS type and intent.
     * 
     * @param type - The type of outgoing message, only 1 is supported.
     * @param intent - The intent extra info, "serviceKind" must be 2.
     * @return The TextMessage instance, or null if instance initialization
     *         failed or wrong parameters.
     */
    public TextMessage creatMessage(int type, Intent intent) {

        // The group must already have a chat-group row, because its thread id is where the
        // outgoing row is written.
        ChatGroupEntry chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByGroupName(groupId);
        if (null == chatGroupEntry) {
            return null;
        }
        if (null == intent) {
            SciLog.logApi("IMGroupConversation", "creatMessage intent null");
            return null;
        }
        if (1 != type) {
            SciLog.logApi("IMGroupConversation", "creatMessage type is not 1");
            return null;
        }

        long threadId = chatGroupEntry.getThreadId();
        SciLog.logApi("IMGroupConversation", "getMessage thread_id:" + threadId);

        // Only serviceKind 2 is accepted. A missing extra reads as 0 and is rejected.
        int serviceKind = intent.getIntExtra("serviceKind", 0);
        if (2 != serviceKind) {
            SciLog.logApi("IMGroupConversation", "creatMessage serviceKind is not 2");
            return null;
        }

        long subId = -1;
        long msgId = -1;
        if (null != Messaging.getInstance()) {
            SciLog.logApi("IMGroupConversation", "addOutgoingTextGroupMessage groupName:" + groupId);

            // Writes the outgoing row up front with no body. sendMessage later sends it and
            // expects this row's id in the intent's messageId extra.
            msgId = MessageTable.getInstance().addOutgoingTextGroupMessage(threadId, null, null, -1, subId,
                    serviceKind, 0, null);
            SciLog.logApi("IMGroupConversation", "addGroupCloudTextMessage msgid:" + msgId);
        } else {
            return null;
        }

        // The row is read back. Anything other than a TextMessage gives null, even though the row
        // has already been written.
        Message m = MessageTable.getInstance().getMessageByMessageId(msgId, 2);
        if (null == m || !(m instanceof TextMessage)) {
            return null;
        }
        TextMessage tm = (TextMessage) m;
        tm.setMessageId(msgId);
        tm.setServiceKind(serviceKind);
        SciLog.logApi("IMGroupConversation", "CreatMessage messageId:" + tm.getMessageId() + " serviceKind:"
                + tm.getServiceKind());
        return tm;
    }

    /**
     * @brief Send a message to peer by msg from creatMessage().
     * 
     * @param body The message body.
     * @param intent The intent extra info, carrying "serviceKind" (must be 2)
     *        and "messageId".
     * @return True if the action was handled successfully, false otherwise.
     */
    public boolean sendMessage(String body, Intent intent) {
        if (TextUtils.isEmpty(groupId)) {
            return false;
        }

        if (null == intent) {
            SciLog.logApi("IMGroupConversation", "sendMessage intent is null ");
            return false;
        }

        int serviceKind = intent.getIntExtra("serviceKind", 0);
        if (2 != serviceKind) {
            SciLog.logApi("IMGroupConversation", "sendMessage serviceKind is not 2");
            return false;
        }

        Messaging messaging = Messaging.getInstance();
        long subId = -1;
        // This is the id creatMessage returned. A missing extra reads as -1.
        long msgId = intent.getLongExtra("messageId", subId);
        SciLog.logApi("IMGroupConversation", "creatMessage msgId:" + msgId);

        if (null == messaging) {
            SciLog.logApi("IMGroupConversation", "instance is null ");
            return false;
        }

        long msg_id = messaging.sendGroupTextMessage(groupId, body, intent);
        SciLog.logApi("IMGroupConversation", "send Group Cloud Message msg_id:" + msg_id);
        // Success means the send reported the same message id the caller passed in messageId.
        if (msgId == msg_id) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 
     * @brief Send a text message to group contact.
     * 
     * @param text The text content.
     * @param intent The intent extra info, may carry "serviceKind".
     * @return The TextMessage instance, or null if instance initialization
     *         failed or wrong parameters.
     * @see Message
     */
    @Override
    public TextMessage sendText(String text, Intent intent) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }

        Messaging messaging = Messaging.getInstance();
        long msgId = -1L;

        if (null == messaging) {
            return null;
        }

        // A non-null result sends the text as a location file. Null sends it as plain text.
        String locationMsg = getTextLocationJson(text, intent);
        SciLog.logApi("IMGroupConversation", "locatiinMsg : " + locationMsg);

        int serviceKind = 0;
        if (null != intent) {
            serviceKind = intent.getIntExtra("serviceKind", 0);
        }
        if (null != locationMsg) {
            SciLog.logApi("IMGroupConversation", "sendGrpTextMsg locationMsg:" + locationMsg);
            FileTransferSession session = messaging.transferGroupLocationFile(groupId, locationMsg, -1, serviceKind);
            if (null != session) {
                Message m = null;
                try {
                    // The transfer session's id is the record id used to read the message back as
                    // a TextMessage.
                    m = MessageTable.getInstance()
                            .getFileMessageToTextMessageByRecordId(session.getSessionId());
                } catch (RemoteException e) {
                    return null;
                }
 
                if (null != m && m instanceof TextMessage) {
                    return (TextMessage) m;
                } else {
                    return null;
                }
            } else {
                // With no transfer session, the original text is sent as an ordinary group text
                // message instead.
                SciLog.logApi("IMGroupConversation", "sendGrpTextMsg session is null, means need to send location via MSRP");
                msgId = messaging.sendGroupTextMessage(groupId, text, intent);
                Message message = MessageTable.getInstance()
                        .getMessageByMessageId(msgId, 2);
                if (message instanceof TextMessage) {
                    return (TextMessage) message;
                } else {
                    return null;
                }
            }
        } else {
            msgId = messaging.sendGroupTextMessage(groupId, text, intent);
            Message message = MessageTable.getInstance()
                    .getMessageByMessageId(msgId, 2);
            if (message instanceof TextMessage) {
                return (TextMessage) message;
            } else {
                return null;
            }
            
        }
        
    }

    /**
     * @brief message and file EXT
     * 
     * @param text The text content.
     * @param intent The intent extra info.
     * @return The TextMessage instance, or null if send group text failed or
     *         wrong parameters.
     * @see Message
     */
    public TextMessage sendTextExt(String text, Intent intent) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        long msgId = -1;
        Messaging instance = Messaging.getInstance();
        if (null != instance) {
            /* add ext param for group message */
            msgId = instance.sendGroupTextMessageExt(groupId, chatUri, text, intent);
            Message m = MessageTable.getInstance().getMessageByMessageId(msgId, 2);
            if (m instanceof TextMessage) {
                return (TextMessage) m;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * @brief Send a location message to group contact.
     * 
     * @param latitude The latitude value.
     * @param longitude The longitude value.
     * @param title The title info.
     * @param content The content details.
     * @return The LocationMessage instance, or null if instance initialization
     *         failed or wrong parameters.
     */
    @Override
    public LocationMessage sendLocation(double latitude, double longitude, String title, String content) {
        SciLog.logApi("IMGroupConversation", "sendLocation groupName:" + groupId);
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }

        StringBuilder locationMsg = new StringBuilder();

        // Builds a map query string. For example, latitude 1.5 and longitude 2.5 give q=1.5,2.5
        // followed by version=1.0. Title and content are appended as given, without URL encoding.
        locationMsg.append("http://maps.google.com/" + "?q=" + latitude + "," + longitude + "&version=1.0");

        if (!TextUtils.isEmpty(title)) {
            locationMsg.append("&title=" + title);
        }
        if (!TextUtils.isEmpty(content)) {
            locationMsg.append("&subTitle=" + content);
        }
        long subId = -1;
        Messaging instance = Messaging.getInstance();
        long msgId = -1L;
        if (null != instance) {
            msgId = instance.sendGroupLocationMessage(groupId, locationMsg.toString(), subId);
            Message m = MessageTable.getInstance().getMessageByMessageId(msgId, 2);
            if (m instanceof LocationMessage) {
                return (LocationMessage) m;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * @brief Send a image to group contact.
     * 
     * @param imageFile The path of sending image file.
     * @return The ImageMessage instance, or null if instance initialization
     *         failed or wrong parameters.
     */
    @Override
    public ImageMessage sendImage(String imageFile) {
        SciLog.logApi("IMGroupConversation", "sendImage groupName:" + groupId + " imageFile:" + imageFile);
        return sendImage(imageFile, null);
    }

    /**
     * @brief Send a image to group contact.
     * 
     * @param imageFile The path of sending image file.
     * @param previewFile The path of preview image file.
     * @return The ImageMessage instance, or null if instance initialization
     *         failed or wrong parameters.
     */
    @Override
    public ImageMessage sendImage(String imageFile, String previewFile) {
        if (null != previewFile) {
            SciLog.logApi("IMGroupConversation", "sendImage groupName:" + groupId + " imageFile:"
                    + imageFile + " previewImage:" + previewFile);
        }
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(imageFile)) {
            return null;
        }

        Messaging instance = Messaging.getInstance();
        if (null == instance) {
            return null;
        }

        // Either check returning true rejects the send before any transfer starts. The image path
        // passes true as the second argument; every other send path here passes false.
        if (MessagingApi.checGroupkShareFileError(imageFile, true) || MessagingApi.checkPreviewFileSizeError(previewFile)) {
            return null;
        }
                
        SciLog.logQoePrint("ImageShare_sendstart");
        FileTransferSession session = instance.transferGroupImageFile(groupId, imageFile, -1, previewFile);

        if (null != session) {
            Message m = null;
            try {
                m = MessageTable.getInstance().getFileMessageByRecordId(session.getSessionId());
            } catch (RemoteException e) {
                return null;
            }

            if (null != m && m instanceof ImageMessage) {
                ImageMessage msg = (ImageMessage) m;
                // The local send time is set on the returned object, right after the transfer was
                // started.
                msg.setLocalDateTime(System.currentTimeMillis());
                return (ImageMessage) m;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * @brief Not supported for group chats.
     * 
     * @param imageFile The path of sending image file.
     * @param previewFile The path of preview image file. 
     * @param intent  the intent extra info.
     * @return Always null.
     */
    @Override
    public ImageMessage sendImage(String imageFile, String previewFile, Intent intent) {
        return null;
    }

    /**
     * @brief Send a video to group contact.
     * 
     * @param videoFile The path of sending video file.
     * @return The VideoMessage instance, or null if instance initialization
     *         failed or wrong parameters.
     */
    @Override
    public VideoMessage sendVideo(String videoFile) {
        SciLog.logApi("IMGroupConversation", "sendVideo groupName:" + groupId + " videoFile:" + videoFile);
        return sendVideo(videoFile, null);
    }

    /**
     * @brief Send a video to group contact.
     * 
     * @param videoFile The path of sending video file.
     * @param previewFile The path of preview video file.
     * @return The VideoMessage instance, or null if instance initialization
     *         failed or wrong parameters.
     */
    @Override
    public VideoMessage sendVideo(String videoFile, String previewFile) {
        if (null != previewFile) {
            SciLog.logApi("IMGroupConversation", "sendVideo groupName:" + groupId + " videoFile:"
                    + videoFile + " previewImage:" + previewFile);
        }
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(videoFile)) {
            return null;
        }

        Messaging instance = Messaging.getInstance();
        if (null == instance) {
            return null;
        }

        // Video also goes through checkShareTimeError, which no other send path here uses.
        if (MessagingApi.checGroupkShareFileError(videoFile, false) || MessagingApi.checkShareTimeError(videoFile) || MessagingApi.checkPreviewFileSizeError(previewFile)) {
            return null;
        }

        FileTransferSession session = instance.transferGroupVideoFile(groupId, videoFile, -1, previewFile);
        if (null != session) {
            Message msg = null;
            try {
                msg = MessageTable.getInstance().getFileMessageByRecordId(session.getSessionId());
            } catch (RemoteException e) {
                return null;
            }

            if (null != msg && msg instanceof VideoMessage) {
                VideoMessage m = (VideoMessage) msg;
                m.setLocalDateTime(System.currentTimeMillis());
                return m;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * @brief Not supported for group chats.
     * 
     * @param videoFile The path of sending video file.
     * @param previewImage The path of sending preview image.
     * @param intent The intent extra info.
     * @return Always null.
     */
    @Override
    public VideoMessage sendVideo(String videoFile, String previewImage, Intent intent) {
        return null;
    }

    /**
     * @brief Send a voice to group contact.
     * 
     * @param voiceFile The path of sending voice file.
     * @param duration The duration for voice file.
     * @return The VoiceMessage instance, or null if instance initialization
     *         failed or wrong parameters.
     */
    @Override
    public VoiceMessage sendVoice(String voiceFile, int duration) {
        SciLog.logApi("IMGroupConversation", "sendVoice groupName:" + groupId + " voiceFile:" + voiceFile
                + " duration:" + duration);
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(voiceFile)) {
            return null;
        }
        Messaging instance = Messaging.getInstance();
        if (null == instance) {
            return null;
        }

        if (MessagingApi.checGroupkShareFileError(voiceFile, false)) {
            return null;
        }

        // The voice duration is passed on unchecked.
        FileTransferSession session = instance.transferGroupPttFile(groupId, voiceFile, duration, -1);
        if (null != session) {
            Message m = null;
            try {
                m = MessageTable.getInstance().getFileMessageByRecordId(session.getSessionId());
            } catch (RemoteException e) {
                return null;
            }

            if (null != m && m instanceof VoiceMessage) {
                VoiceMessage msg = (VoiceMessage) m;
                msg.setLocalDateTime(System.currentTimeMillis());
                return (VoiceMessage) m;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * @brief Not supported for group chats.
     * 
     * @param voiceFile The path of sending voice file.
     * @param duration The duration for voice file.
     * @param intent  the intent extra info.
     * 
     * @return Always null.
     */
    @Override
    public VoiceMessage sendVoice(String voiceFile, int duration, Intent intent) {
        return null;
    }

    /**
     * @brief Send a vcard to group contact.
     * 
     * @param vcardFile The path of sending vcard file.
     * @return The VcardMessage instance, or null if instance initialization
     *         failed or wrong parameters.
     */
    @Override
    public VcardMessage sendVcard(String vcardFile) {
        SciLog.logApi("IMGroupConversation", "sendVcard groupName:" + groupId + " vcardFile:" + vcardFile);
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(vcardFile)) {
            return null;
        }
        Messaging instance = Messaging.getInstance();
        if (null == instance) {
            return null;
        }

        if (MessagingApi.checGroupkShareFileError(vcardFile, false)) {
            return null;
        }

        FileTransferSession session = instance.transferGroupVcardFile(groupId, vcardFile, -1, null);
        if (null != session) {
            Message m = null;
            try {
                m = MessageTable.getInstance().getFileMessageByRecordId(session.getSessionId());
            } catch (RemoteException e) {
                return null;
            }

            if (null != m && m instanceof VcardMessage) {
                VcardMessage msg = (VcardMessage) m;
                msg.setLocalDateTime(System.currentTimeMillis());
                return (VcardMessage) m;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * @brief Share a file to contact.
     * 
     * @param filePath The path of sending file.
     * @return The FileMessage instance, or null if instance initialization
     *         failed or wrong parameters.
     */
    @Override
    public FileMessage sendFile(String filePath) {
        SciLog.logApi("IMGroupConversation", "sendFile groupName:" + groupId + " file:" + filePath);

        return sendFile(filePath, null, null);
    }

    /**
     * @brief Sharing a file to contact with preview file.
     * 
     * @param filePath The path of sending file.
     * @param previewPath The path of sending preview file.
     * @return The FileMessage instance, or null if instance initialization
     *         failed or wrong parameters.
     */
    @Override
    public FileMessage sendFile(String filePath, String previewPath) {
        
        if (null != previewPath) {
            SciLog.logApi("IMGroupConversation", "sendFile groupName:" + groupId + " file:" + filePath
                    + " previewImage:" + previewPath);
        }
        return sendFile(filePath, previewPath, null);
    }

    /**
     * @brief Share a file to contact.
     * 
     * @param filePath The path of sending file.
     * @param previewPath The path of sending preview file.
     * @param intent The intent extra info, may carry "fileDuration".
     * @return The FileMessage instance, or null if instance initialization
     *         failed or wrong parameters.
     */
    @Override
    public FileMessage sendFile(String filePath, String previewPath, Intent intent) {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(filePath)) {
            return null;
        }

        Messaging instance = Messaging.getInstance();
        if (null == instance) {
            return null;
        }
        int duration = 0;
        if (null != intent) {
        	// A missing fileDuration reads as -1.
        	duration= intent.getIntExtra("fileDuration", -1) ;
        }
        // Negative durations are sent as 0, so -1 becomes 0. With no intent, the duration stays 0.
        if(duration <=-1){
        	duration = 0;
        }
        if (MessagingApi.checGroupkShareFileError(filePath, false) || MessagingApi.checkPreviewFileSizeError(previewPath)) {
            return null;
        }
        
        SciLog.logQoePrint("FileTransfer_sendStart");
        FileTransferSession session = instance.transferGroupFile(groupId, filePath, -1, previewPath, duration);
        if (null != session) {
            Message m = null;
            try {
                m = MessageTable.getInstance().getFileMessageByRecordId(session.getSessionId());
            } catch (RemoteException e) {
                return null;
            }

            if (null != m && m instanceof FileMessage) {
                FileMessage msg = (FileMessage) m;
                msg.setLocalDateTime(System.currentTimeMillis());
                return (FileMessage) m;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * @brief Not supported for group chats.
     * 
     * @param fileUri The file path.
     * @return Always null.
     */
    @Override
    public ImageMessage shareImage(String fileUri) {
        return null;
    }

    /**
     * @brief Get group id from this group chat.
     * 
     * @return The group unique id.
     */
    public String getGroupID() {
        return groupId;
    }

    protected void setGroupID(String id) {
        groupId = id;
    }

    /**
     * @brief Get group whether is permanently.
     * 
     * @return true If group is permanently.
     */
    public boolean isPermanent() {
        // Permanence is taken only from having a non-empty global group id.
        if (TextUtils.isEmpty(globalGroupId)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * @brief Get group whether has saved into contact.
     * 
     * @return true If group is saved into contact.
     */
    public boolean isSavedToContact() {
        // Only the value 1 counts as saved; any other stored value reads as not saved.
        return this.savedToContact == 1;
    }

    /**
     * @brief Save group into contact.
     * 
     * @return true or false if instance initialization failed or wrong
     *         parameters.
     */
    public boolean saveToContact() {
        // The in-memory flag changes before the table update and stays changed even if the update
        // returns false.
        this.savedToContact = 1;
        SciLog.logApi("IMGroupConversation", "saveToContact groupName:" + groupId);

        return MessageTable.getInstance().updateChatGroupIsSavedToContact(threadId, 1);
    }

    /**
     * @brief Delete group from contact.
     * 
     * @return true or false if instance initialization failed or wrong
     *         parameters.
     */
    public boolean deleteFromContact() {
        // As in saveToContact, the flag is not restored when the table update returns false.
        this.savedToContact = 0;

        SciLog.logApi("IMGroupConversation", "deleteFromContact groupName:" + groupId);

        return MessageTable.getInstance().updateChatGroupIsSavedToContact(threadId, 0);
    }

    /**
     * @brief hide group chat from conversation list.
     * 
     * @return true or false if instance initialization failed or wrong
     *         parameters.
     */
    public boolean hideFromConversationList() {
        SciLog.logApi("IMGroupConversation", "hideFromConversationList groupName:" + groupId);
        // The flag is cleared locally whether or not the table update succeeds.
        this.dispInChatList = 0;
        return MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId, 0);
    }

    protected void setSubject(String topic) {
        this.topic = topic;
    }

    protected void setServerSubject(String topic) {
        this.serverSubject = topic;
    }

    /**
     * @brief Get topic of group chat.title info, such as GroupA, etc.
     * 
     * @return The topic info.
     */
    public String getTopic() {
        return topic;
    }

    protected void setGlobalGroupId(String uId) {
        this.globalGroupId = uId;
    }

    /**
     * @brief Get global group ID.
     * 
     * @return The global group ID .
     */
    public String getGlobalGroupId() {
        return this.globalGroupId;
    }

    protected String getOwnerAddr() {
        return this.ownerAddr;
    }

    /**
     * @brief Get whether user is the owner of group chat.
     * 
     * @return true If the current user is the chatOwner of conversation.
     */
    public boolean isOwner() {
        // myAddress is fetched once and cached on this instance. While it stays empty, every call
        // repeats the lookup.
        if (TextUtils.isEmpty(this.myAddress)) {
            this.myAddress = MessageTable.getInstance().getMyAddress();
        }
        // If the address lookup gave null, this returns false. Otherwise ownership is decided by
        // compareUri against ownerAddr, not by plain string equality.
        if (null == this.myAddress || !SysApi.PhoneUtils.compareUri(this.myAddress, this.ownerAddr)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * @brief Get whether user is a member of the group.
     * 
     * @return true If the current user is a member of the group.
     */
    public boolean isMember() {
        boolean bIsMember = false;
        if (TextUtils.isEmpty(this.myAddress)) {
            this.myAddress = MessageTable.getInstance().getMyAddress();
        }
        // The user is a member only when the member table has a non-empty entry for this thread
        // and the user's address.
        String strMemberUri = GroupMessageTable.getGroupMemberbyAddress(this.threadId, this.myAddress);
        if (!TextUtils.isEmpty(strMemberUri)) {
            bIsMember = true;
        }

        SciLog.logApi("IMGroupConversation", "isMember() bIsMember = " + bIsMember);

        return bIsMember;
    }

    protected boolean isChairMan() {
        if (TextUtils.isEmpty(this.myAddress)) {
            this.myAddress = MessageTable.getInstance().getMyAddress();
        }
        // Compares with exact equals, unlike isOwner. A null myAddress makes this return false.
        if (null == this.myAddress || !this.myAddress.equals(chairMan)) {
            return false;
        } else {
            return true;
        }
    }

    protected void setOwnerAddr(String addr) {
        this.ownerAddr = addr;
    }

    /**
     * @brief Get member count of group .
     * 
     * @return The member count of group.
     */
    public int getMemberCount() {
        return memberCount;
    }

    protected void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    /**
     * @brief Remove the group, including exit group and delete messages.
     */
    @Override
    public void remove() {
        SciLog.logApi("IMGroupConversation", "remove groupName:" + groupId);
        // Exits with records cleared, then drops the cached weight for this thread. No exit hold
        // is recorded here, unlike exit(boolean).
        Messaging.getInstance().exitGroup(groupId, true, this.threadId);
        ConversationWeightCache.removeWeight(getExtType(), threadId);
    }

    /**
     * @brief Dismiss the group, optionally clearing its records.
     */
    public boolean dismiss(boolean bClearGroupChat) {
        SciLog.logApi("IMGroupConversation", "dismiss groupName:" + groupId + " bClearRecord = " + bClearGroupChat);
        // The conversation weight is removed only when records are cleared. The result is always
        // true, whatever the outcome.
        if(bClearGroupChat){
        	Messaging.getInstance().dismissGroup(groupId, true);
            ConversationWeightCache.removeWeight(getExtType(), threadId);
        }
        else{
        	Messaging.getInstance().dismissGroup(groupId, false);
        }
        return true;
    }

    /**
     * @brief Exit group.
     */
    public void exit() {
        SciLog.logApi("IMGroupConversation", "exit groupName:" + groupId);        
        // Always clears records and never records an exit hold; exit(boolean) differs on both
        // points.
        Messaging.getInstance().exitGroup(groupId, true, this.threadId);
    }

    /**
     * @brief Exit group, optionally clearing its records.
     */
    public void exit(boolean bClearGroupChat) {
        SciLog.logApi("IMGroupConversation", "exit groupName:" + groupId + " bClearRecord = " + bClearGroupChat);        
        if(bClearGroupChat){
        	Messaging.getInstance().exitGroup(groupId, true, this.threadId);
        	ConversationWeightCache.removeWeight(getExtType(), this.threadId);
        }
        else{
        	Messaging.getInstance().exitGroup(groupId, false, this.threadId);
        }
        // Runs after the exit request in both branches. It holds the global id for ten seconds.
        holdExitGroup();
    }

    /**
     * @brief Remove all message of the group.
     * 
     * @return Always 0.
     */
    @Override
    public int removeAllMessage() {
        SciLog.logApi("IMGroupConversation", "removeAllMessage groupName:" + groupId);
        Messaging.getInstance().clearGroupChatHistory(groupId, this.threadId);
        return 0;
    }

    /**
     * @brief Add members to the group.
     * <br>Note: Only chairMan can add members to the group.
     * 
     * @param members The member list to add to.
     */
    public void addMembers(List<PeerInfo> members) {
        // Duplicates and the user's own address are dropped before addParticipants. A null, empty
        // or self-only list only logs and sends nothing.
        List<GroupMember> memberList = buildMembers(members);
        if (null == memberList || memberList.isEmpty()) {
            SciLog.logApi("IMGroupConversation", "addMembers groupName:" + groupId + " no member");
            return;
        }
        SciLog.logApi("IMGroupConversation", "addMembers groupName:" + groupId);
        Messaging.getInstance().addParticipants(groupId, memberList);
    }

    /**
     * @brief Add Members from a list of String to the group.
     * <br>Note: Only chairMan can add members to the group.
     * 
     * @param numberList numbers list.
     */
    public void addMembersByNumList(List<String> numberList) {
        List<GroupMember> memberList = buildMembersByNumList(numberList);
        if (null == memberList || memberList.isEmpty()) {
            SciLog.logApi("IMGroupConversation", "addMembersByNumList groupName:" + groupId + " no member");
            return;
        }
        SciLog.logApi("IMGroupConversation", "addMembersByNumList groupName:" + groupId);
        Messaging.getInstance().addParticipants(groupId, memberList);
    }

    /**
     * @brief Remove Members from Group.
     * 
     * @param numberList numbers list.
     */
    public void removeMembersByNumList(List<String> numberList) {
        List<GroupMember> memberList = buildMembersByNumList(numberList);
        if (null == memberList || memberList.isEmpty()) {
            SciLog.logApi("IMGroupConversation", "removeMembersByNumList groupName:" + groupId
                    + " no member");
            return;
        }
        SciLog.logApi("IMGroupConversation", "removeMembersByNumList groupName:" + groupId);
        Messaging.getInstance().removeParticipants(groupId, memberList);
    }

    /**
     * @brief set group topic info, such as GroupA, etc.
     * 
     * @param topic The group title.
     */
    public void updateTopic(String topic) {
        SciLog.logApi("IMGroupConversation", "updateTopic groupName:" + groupId + " topic:" + topic);
        // topic must not be null, because its length is read before the empty check. More than 256
        // characters, for example 257, is rejected before any request is sent.
        if (topic.length() > 256) {
        	LogApi.e("IMGroupConversation", "updateTopic topic is too long max length is 256");
        	return ;
        }
        // An empty topic is ignored silently. The local topic changes only after the request has
        // been sent.
        if (!TextUtils.isEmpty(topic)) {
            Messaging.getInstance().updateGroupSubject(groupId, topic);
            this.topic = topic;
        }
    }

    /**
     * @brief set group topic info, such as GroupA, etc.
     * <br>the modified topic will be notified to other group members.
     * 
     * @param topic The group title.
     */
    public boolean updateServerTopic(String topic) {
        SciLog.logApi("IMGroupConversation", "chairman uri" + getChairMan() + ",my addr" + MessageTable.getInstance().getMyAddress()  
                + ",owner addr" + ownerAddr);

        // Same 256-character limit and non-null requirement as updateTopic.
        if (topic.length() > 256) {
        	LogApi.e("IMGroupConversation", "updateServerTopic topic is too long max length is 256");
        	return false;
        }
        // Nothing is sent when the topic equals the last known server subject. On send, both the
        // server subject and the local topic are replaced.
        if (!TextUtils.isEmpty(topic) && !topic.equals(serverSubject)) {
            SciLog.logApi("IMGroupConversation", "updateServerTopic for groupName:" + groupId
                    + " with Servertopic:" + topic);
            Messaging.getInstance().modifyGroupSubject(groupId, topic);
            this.serverSubject = topic;
            this.topic = topic;
            return true;
        } else {
            SciLog.logApi("IMGroupConversation", "you are not chair, you can not modify subject!");
            return false;
        }
    }

    /**
     * @brief update group My DisplayName info, which use to notify other group
     *        members.
     * 
     * @param dispName The group disply name.
     */
    public boolean modifyDispName(String dispName) {
        SciLog.logApi("IMGroupConversation", "modifyDispName for groupName:" + groupId + " with newDispName:"
                + dispName);

        // Returns false and sends nothing when the name is empty or unchanged. TextUtils.equals
        // treats two nulls as equal.
        if (!TextUtils.isEmpty(dispName) && !TextUtils.equals(myDispName, dispName)) {
            // dispName will be updated after this method;
            Messaging.getInstance().modifyGroupMyDispName(groupId, dispName);
            myDispName = dispName;

            return true;
        }

        return false;
    }

    /**
     * @brief get group id after creating a group chat.
     * 
     * @param topic The group topic.
     * @param members The member list.
     * 
     * @return The group ID of specified topic.
     */
    public static String createGroup(String topic, List<PeerInfo> members) {
        // Returns null without creating a group when no member remains after duplicates and the
        // user are dropped. Otherwise returns whatever initiateGroupChat gives.
        List<GroupMember> memberList = buildMembers(members);
        if (null == memberList || memberList.isEmpty()) {
            SciLog.logApi("IMGroupConversation", "createGroup no member");
            return null;
        }
        SciLog.logApi("IMGroupConversation", "createGroup topic:" + topic);
        return Messaging.getInstance().initiateGroupChat(topic, memberList);
    }

    /**
     * @brief create group by user list
     * 
     * @param topic The group topic.
     * @param numberList numbers list.
     * 
     * @return The group ID of specified topic.
     */
    public static String createGroupByNumList(String topic, List<String> numberList) {
        List<GroupMember> memberList = buildMembersByNumList(numberList);
        if (null == memberList || memberList.isEmpty()) {
            SciLog.logApi("IMGroupConversation", "createGroupByNumList no member");
            return null;
        }
        SciLog.logApi("IMGroupConversation", "createGroupByNumList topic:" + topic);
        return Messaging.getInstance().initiateGroupChat(topic, memberList);
    }

    /**
     * Turns peers into GroupMember entries. Returns null for a null or empty input; otherwise
     * returns a list, which may be empty.
     */
    private static List<GroupMember> buildMembers(List<PeerInfo> numberList) {
        if (null == numberList || numberList.isEmpty()) {
            return null;
        }

        List<GroupMember> memberList = new ArrayList<GroupMember>(numberList.size());
        List<String> memberNumList = new ArrayList<String>(numberList.size());
        String myAddress = MessageTable.getInstance().getMyAddress();
        for (PeerInfo PeerInfo : numberList) {
            // memberNumList holds numbers after the country code was added, and each number is
            // checked against that list in the same form.
            if (memberNumList.contains(CountryCodeUtil.addCountryCodeToNumber(PeerInfo.getNumber()))) {
                continue;
            }
            // The user's own address, matched by compareUri, is never added. A list that names
            // only the user gives an empty result, which callers treat like null.
            if (!SysApi.PhoneUtils.compareUri(myAddress, PeerInfo.getNumber())) {
                // The member is stored with the country code added, and the same form goes into
                // memberNumList.
                String countryCode = CountryCodeUtil.addCountryCodeToNumber(PeerInfo.getNumber());
                memberNumList.add(countryCode);
                memberList.add(new GroupMember(PeerInfo.getName(), countryCode));
            }
        }

        return memberList;
    }

    /**
     * Same as buildMembers, but each number is kept exactly as given, with no country code added
     * and no display name.
     */
    private static List<GroupMember> buildMembersByNumList(List<String> numberList) {
        if (null == numberList || numberList.isEmpty()) {
            return null;
        }

        List<GroupMember> memberList = new ArrayList<GroupMember>(numberList.size());
        List<String> memberNumList = new ArrayList<String>(numberList.size());
        String myAddress = MessageTable.getInstance().getMyAddress();
        for (String number : numberList) {
            // Exact string match only, so the same number written two ways is not caught here.
            if (memberNumList.contains(number)) {
                continue;
            }
            // The user's own address is dropped through compareUri, not exact match.
            if (!SysApi.PhoneUtils.compareUri(myAddress, number)) {
                memberNumList.add(number);
                memberList.add(new GroupMember(null, number));
            }
        }

        return memberList;
    }

    /**
     * @brief transfer group chair man right, which refers to the recipient of
     *        his chair man right.
     * 
     * @param recipientNum number of the new chair man.
     * @return Always true.
     */
    public boolean transferChairmanRight(String recipientNum) {
        // recipientNum is used as given, with no country code added and no empty check.
        GroupMember member = new GroupMember(null, recipientNum);

        SciLog.logApi("IMGroupConversation", "transferChairmanRight groupName:" + groupId);
        Messaging.getInstance().transferChairRight(groupId, member);
        // chairMan changes locally right after the request, without waiting for a result, and the
        // method always returns true.
        chairMan = recipientNum;

        return true;
    }

    /**
     * @brief Send a voice to group contact at faied.
     * 
     * @param voiceFile The path of sending voice file.
     * @param duration The duration for voice file.
     * @return The VoiceMessage instance, or null if wrong parameters.
     */
    @Override
    public VoiceMessage sendVoiceAsFailed(String voiceFile, long duration) {
        SciLog.logApi("IMGroupConversation", "sendVoiceAsFailed groupName:" + groupId + " voiceFile:"
                + voiceFile + " duration" + duration);
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(voiceFile)) {
            return null;
        }

        Messaging msgHelper = Messaging.getInstance();
        if (null == msgHelper) {
            return null;
        }

        // The long duration is narrowed to int, so values past Integer.MAX_VALUE wrap around.
        long msgId = msgHelper.transferGroupPttFileAsFail(groupId, voiceFile, (int) duration);

        Message m = MessageTable.getInstance().getFileMessageByRecordId(msgId);
        if (m instanceof VoiceMessage) {
            return (VoiceMessage) m;
        } else {
            return null;
        }
    }

    /**
     * @brief Send a video to contact at failed.
     * 
     * @param videoFile The path of sending video file.
     * @return The VideoMessage instance, or null if wrong parameters.
     */
    @Override
    public VideoMessage sendVideoAsFailed(String videoFile) {
        SciLog.logApi("IMGroupConversation", "sendVideoAsFailed groupName:" + groupId + " voiceFile:"
                + videoFile);
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(videoFile)) {
            return null;
        }
        Messaging msgHelper = Messaging.getInstance();
        if (null == msgHelper) {
            return null;
        }
        long msgId = msgHelper.transferGroupVideoFileAsFail(groupId, videoFile);

        VideoMessage m = null;
        Message msg = MessageTable.getInstance().getFileMessageByRecordId(msgId);
        if (msg instanceof VideoMessage) {
            m = (VideoMessage) msg;
            m.setLocalDateTime(System.currentTimeMillis());
        }
        return m;
    }

    /**
     * @brief Share a file to contact over group chat at failed.
     * 
     * @param filePath The path of sending file.
     * @return The FileMessage instance, or null if wrong parameters.
     */
    @Override
    public FileMessage sendFileAsFailed(String filePath) {
        SciLog.logApi("IMGroupConversation", "sendFileAsFailed groupName:" + groupId + " file:" + filePath);

        return sendFileAsFailed(filePath, null);
    }

    /**
     * @brief Share a file to contact over group chat at failed.
     * 
     * @param filePath The path of sending file.
     * @param previewFile The path of sending preview file.
     * @return The FileMessage instance, or null if wrong parameters.
     */
    @Override
    public FileMessage sendFileAsFailed(String filePath, String previewFile) {
        if (null != previewFile) {
            SciLog.logApi("IMGroupConversation", "sendFileAsFailed groupName:" + groupId + " file:" + filePath
                    + " previewImage:" + previewFile);
        }
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(filePath)) {
            return null;
        }
        // Here the file checks run before the Messaging instance is fetched, the reverse of the
        // order in sendFile.
        if (MessagingApi.checGroupkShareFileError(filePath, false) || MessagingApi.checkPreviewFileSizeError(previewFile)) {
            return null;
        }

        Messaging msgHelper = Messaging.getInstance();
        if (null == msgHelper) {
            return null;
        }

        long msgId = msgHelper.transferGroupFileAsFail(groupId, filePath, previewFile);
        // Any FileMessage read back is returned as is, with no subtype check.
        FileMessage m = MessageTable.getInstance().getFileMessageByRecordId(msgId);
        if (null != m) {
            m.setLocalDateTime(System.currentTimeMillis());
        }
        return m;
    }

    /**
     * @brief Send a vcard to group contact at failed.
     * 
     * @param vcardFile The path of sending vcard file.
     * @return The VcardMessage instance, or null if wrong parameters.
     */
    @Override
    public VcardMessage sendVcardAsFailed(String vcardFile) {
        SciLog.logApi("IMGroupConversation", "sendVcardAsFailed groupName:" + groupId + " vcardFile:"
                + vcardFile);
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(vcardFile)) {
            return null;
        }
        if (MessagingApi.checGroupkShareFileError(vcardFile, false)) {
            return null;
        }

        Messaging msgHelper = Messaging.getInstance();
        if (null == msgHelper) {
            return null;
        }

        long msgId = msgHelper.transferGroupVcardFileAsFail(groupId, vcardFile, null);
        Message m = MessageTable.getInstance().getFileMessageByRecordId(msgId);

        VcardMessage vm = null;
        if (m instanceof VcardMessage) {
            vm = (VcardMessage) m;
            vm.setLocalDateTime(System.currentTimeMillis());
        }
        return vm;
    }

    /**
     * @brief Send a image to group contact at failed.
     * 
     * @param imageFile The path of sending image file.
     * @return The ImageMessage instance, or null if wrong parameters.
     */
    @Override
    public ImageMessage sendImageAsFailed(String imageFile) {
        SciLog.logApi("IMGroupConversation", "sendImageAsFailed groupName:" + groupId + " imageFile:"
                + imageFile);

        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(imageFile)) {
            return null;
        }

        Messaging msgHelper = Messaging.getInstance();
        if (null == msgHelper) {
            return null;
        }
        long msgId = -1;
        msgId = msgHelper.transferGroupImageFileAsFail(groupId, imageFile);
        Message m = MessageTable.getInstance().getFileMessageByRecordId(msgId);
        if (null != m && m instanceof ImageMessage) {
            ImageMessage msg = (ImageMessage) m;
            msg.setLocalDateTime(System.currentTimeMillis());
            return msg;
        } else {
            return null;
        }
    }

    /**
     * @brief Send a text message to group contact at failed.
     * 
     * @param text The text content.
     * @return The TextMessage instance, or null if wrong parameters.
     */
    @Override
    public TextMessage sendTextAsFailed(String text) {
        SciLog.logApi("IMGroupConversation", "sendTextAsFailed groupName:" + groupId);
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }

        Messaging msgMgr = Messaging.getInstance();
        if (null == msgMgr) {
            return null;
        }
        long msgId = -1;
        msgId = msgMgr.sendGroupTextMessageAsFail(groupId, text);

        Message m = MessageTable.getInstance().getMessageByMessageId(msgId, 2);
        if (m instanceof TextMessage) {
            return (TextMessage) m;
        }
        return null;
    }

    /**
     * @brief Send a location message to group contact at failed.
     * 
     * @param latitude The latitude value.
     * @param longitude The longitude value.
     * @param title The title info.
     * @param subTitle The content details.
     * @return The LocationMessage instance, or null if wrong parameters.
     */
    @Override
    public LocationMessage sendLocationAsFailed(double latitude, double longitude, String title, String subTitle) {
        SciLog.logApi("IMGroupConversation", "sendLocationAsFailed groupName:" + groupId);
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }

        Messaging msgMgr = Messaging.getInstance();
        if (null == msgMgr) {
            return null;
        }

        StringBuilder locationMsg = new StringBuilder();

        locationMsg.append("http://maps.google.com/" + "?q=" + latitude + "," + longitude + "&version=1.0");
        if (!TextUtils.isEmpty(title)) {
            locationMsg.append("&title=" + title);
        }
        if (!TextUtils.isEmpty(subTitle)) {
            locationMsg.append("&subTitle=" + subTitle);
        }
        long msgId = msgMgr.sendGroupLocationMessageAsFail(groupId, locationMsg.toString());

        Message m = MessageTable.getInstance().getMessageByMessageId(msgId, 2);
        if (m instanceof LocationMessage) {
            return (LocationMessage) m;
        } else {
            return null;
        }
    }

    /**
     * @brief mark all messages in this GroupChat as read.
     */
    @Override
    public void read() {
        GroupMessageTable.markAllMessageStatusAsRead(null, getThreadId());
    }

    /**
     * @brief Save a group draft.
     * 
     * @param draftMsg The draft content.
     */
    @Override
    public boolean saveDraft(String draftMsg) {
        SciLog.logApi("IMGroupConversation", "saveDraft groupName:" + groupId);
        GroupMessageTable.addGroupDraftMessage(threadId, draftMsg);
        return true;
    }

    /**
     * @brief Get the draft content of the group.
     * 
     * @return The draft content.
     */
    @Override
    public String getDraft() {
        TextMessage m = GroupMessageTable.getGroupDraftMessageByThreadId(null,
                getThreadId());

        if (null != m) {
            // Reading the draft also sets lastReadTime to the draft's key id.
            lastReadTime = m.getKeyId();
            return m.getBody();
        }
        return null;
    }

    /**
     * @brief remove the group draft message.
     */
    @Override
    public boolean removeDraft() {
        GroupMessageTable.delGroupDraftMessageByThreadId(null, getThreadId());
        return true;
    }

    /**
     * @brief Get the participants of the group chat.
     * 
     * @return The participants list.
     */
    public List<String> getMembers() {
        return GroupMessageTable.getGroupMemberNumbers(threadId);
    }

    /**
     * @brief Set isActive in a group on and off.
     * 
     * @param active On or off.
     */
    public void setIsActive(boolean active) {
        // Each call goes straight through; nothing here tracks whether the group is already
        // registered.
        if (active) {
            Messaging.getInstance().registerActiveGroup(groupId);
        } else {
            Messaging.getInstance().removeActiveGroup(groupId);
        }
    }

    /**
     * Only calls leaveGroup. No weight is removed and no exit hold is recorded.
     */
    public void releaseResource() {
        SciLog.logApi("IMGroupConversation", "releaseResource groupName:" + groupId);
        Messaging.getInstance().leaveGroup(groupId);
    }

    public static GroupConversation getConversationByMessage(Message message) {
        // message must not be null, because the lookup uses its key id.
        return ConversationFactory.getConversationByMessageId(message.getKeyId());
    }

    public static GroupConversation getConversationByGroupId(String groupId) {
        SciLog.logApi("IMGroupConversation", "getConversationByGroupId groupId:" + groupId);
        long threadId = GroupMessageTable.getGroupThreadIdByName(null, groupId);
        int mode = -1;

        // 1 when CMS backup is supported, 0 otherwise
        if(ChatManager.MessageConfig.getBool("CFG_IS_SUPT_CMS_BACKUP")) {
            mode = 1;
        } else {
            mode = 0;
        }
        MessageTable.ModeInfo modeInfo = MessageTable.ModeInfo.obtain(mode, -1L);

        // Only messages with status 1 are listed. The first entry, if there is one, is passed on
        // with the thread id.
        modeInfo.status = 1;
        List<Message> result = MessageTable.getMessageList(threadId, 2,
                modeInfo);

        // With no matching message, the conversation is still built, with a null message.
        if (result == null || result.size() < 1) {
            return ConversationFactory.getGroupConversation(threadId, null);
        } else {
            SciLog.d("IMGroupConversation", "getConversationByGroupId result.size():" + result.size());
            return ConversationFactory.getGroupConversation(threadId, result.get(0));
        }
    }

    public static GroupConversation getConversationByUri(String uri) {
        SciLog.logApi("IMGroupConversation", "getConversationByUri uri:" + uri);
        long threadId = GroupMessageTable.getGroupThreadIdByChatUri(null, uri);
        return ConversationFactory.getGroupConversation(threadId, null);
    }

    /**
     * @brief get chatUri for group.
     * 
     * @return chatUri.
     */
    public String getPubGroupConversationUri() {

        // The existence check uses the URI without its parameters, but the full chatUri is
        // returned. For example, abc;x=1 is checked as abc.
        String formatUri = stripUriParams(chatUri);

        SciLog.logApi("IMGroupConversation", "getPubGroupConversationUri chatUri :" + chatUri);
        SciLog.logApi("IMGroupConversation", "getPubGroupConversationUri formatUri :" + formatUri);

        boolean isExist = PubGroupTable.getInstance().isGroupExist(formatUri);
        SciLog.logApi("IMGroupConversation", "getPubGroupConversationUri isExist :" + isExist);

        if (false == isExist) {
            return null;
        }

        return chatUri;
    }

    /**
     * Cuts at the first semicolon, so a;b;c gives a. Null, empty or semicolon-free input comes
     * back unchanged.
     */
    private String stripUriParams(String uri) {
        String newChatUri = uri;
        if (!TextUtils.isEmpty(uri)) {
            int index = uri.indexOf(";");
            if (index != -1) {
                newChatUri = uri.substring(0, index);
            }
        }
        return newChatUri;
    }

    /**
     * @brief Query message in the group.
     * 
     * @param queryStr The String to match.
     * @param markIds The Id list to ignore.
     * @param position The current position in list.
     * @param order Order to list.
     * @return The Message List.
     */
    public List<Message> searchMessage(String queryStr, ArrayList<String> markIds, Message position, int order) {
        return MessageTable.searchGroupMessages(threadId, queryStr, markIds, position, order);
    }

    /**
     * @brief Send IsComposing Status to the phone of group.
     */
    public void sendComposing() {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        Messaging instance = Messaging.getInstance();
        if (null != instance) {
            instance.sendGroupComposingStatus(groupId);
        }
    }

    /**
     * @brief Get group chair man.
     * 
     * @return group chair man.
     */
    public String getChairMan() {
        return chairMan;
    }

    protected void setChairMan(String chairMan) {
        this.chairMan = chairMan;
    }
    
    /**
     * @brief get group Type.
     * 
     * @return group Type.
     */
    
    public int getGroupType() {
        return groupType;
    }
    
    protected void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    /**
     * When getIsSuptPrvImExt() is false, this instance's threadId is first rewritten from the
     * group chat URI lookup when that finds the group. The query itself always goes by chatUri.
     */
    private List<Message> queryMessages(long position, int count, boolean orderByDESC) {
        if (!Messaging.getInstance().getIsSuptPrvImExt() ){ 
            long uriThreadId = GroupMessageTable.getGroupThreadIdByChatUri(null, chatUri);
            threadId = uriThreadId > 0 ? uriThreadId : threadId;
        }
        return MessageTable.getGroupMessageListExt(chatUri, position, count, orderByDESC);
    }

    /**
     * @return All Message list (order ASC).
     */
    public List<Message> getAllMessageListExt() {
        // -1 is passed for position and count when there is no start message or no limit.
        return queryMessages(-1, -1, false);
    }


    /**
     * @param count The count of message to query.
     * @return The Message list (order ASC).
     */
    public List<Message> getMessageListExt(int count) {
        return queryMessages(-1, count, false);
    }

    /**
     * @param customStart The start from this message.
     * @return The Message list (order ASC).
     */
    public List<Message> getMessageListExt(Message customStart) {
        // customStart must not be null; only getLatestMessagesExt checks for that.
        return queryMessages(customStart.getKeyId(), -1, false);
    }

    /**
     * @param customStart The start from this message.
     * @param count The count of message to query.
     * @return The Message list (order ASC).
     */
    public List<Message> getMoreMessageListExt(Message customStart, int count) {
        return queryMessages(customStart.getKeyId(), count, false);
    }

    /**
     * @brief get latest Message list.
     * 
     * @param customStart The start from this message.
     * @param count The count of message to query (count > 0).
     * @return The Message list (Order DESC).
     */
    public List<Message> getLatestMessagesExt(Message customStart, int count) {
        // A null start message or a count of 0 or less returns null without a query.
        if (count <= 0 || customStart == null) {
            return null;
        }

        return queryMessages(customStart.getKeyId(), count, true);
    }

    /**
     * @brief Not supported for group chats.
     * 
     * @return Always null.
     */
    @Override
    public LocationMessage sendLocation(double latitude, double longitude, String title, String content, Intent extra) {
        return null;
    }

    /**
     * Shared by every instance. Keys are global group ids held after an exit and values are always
     * null, so only the presence of a key matters.
     */
    private static HashMap<String, String> exitGroupHoldMap = new HashMap<String, String>();
    /**
     * Refers only to the most recently created Timer of this instance.
     */
    private Timer holdTimer;

    /**
     * Returns the live map, not a copy. Each entry is removed by its timer task ten seconds after
     * it was added.
     */
    protected static HashMap<String, String> getExitGroupTempList(){
    	return exitGroupHoldMap;
    }

    /**
     * Marks this group's global id as held for ten seconds after exit(boolean), readable through
     * getExitGroupTempList. A group without a global id is never held, and a second exit inside
     * the window adds no entry and does not restart the timer.
     */
    private void holdExitGroup() {
    	String hGlobalGroupId = this.globalGroupId;
        LogApi.i("IMGroupConversation", "holdExitGroup globalGroupId : " + hGlobalGroupId);
        if (TextUtils.isEmpty(hGlobalGroupId)) {
            LogApi.e("IMGroupConversation", "holdExitGroup globalGroupId is empty");
            return;
        }
        synchronized (exitGroupHoldMap) {
            if (exitGroupHoldMap.containsKey(hGlobalGroupId)) {
                LogApi.e("IMGroupConversation", "holdExitGroup the group is already in exitGroupTempList");
                return;
            }
            exitGroupHoldMap.put(hGlobalGroupId, null);
        }
        startHoldTimerTask(hGlobalGroupId);
    }

    private void startHoldTimerTask(final String hGlobalGroupId) {
        if (TextUtils.isEmpty(hGlobalGroupId)) {
            LogApi.e("IMGroupConversation", "startHoldTimerTask globalGroupId is empty");
            return;
        }

        LogApi.i("IMGroupConversation", "startHoldTimerTask globalGroupId : " + hGlobalGroupId);
        // Each call creates a fresh Timer and overwrites holdTimer. When the task runs, it cancels
        // whatever holdTimer refers to at that moment.
        holdTimer = new Timer();
        // Fires once after 1000 * 10 = 10,000 ms, that is ten seconds, on the Timer's own thread
        // rather than the caller's.
        holdTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (exitGroupHoldMap) {
                if (exitGroupHoldMap.containsKey(hGlobalGroupId)) {
                    LogApi.i("IMGroupConversation", "startHoldTimerTask end, globalGroupId : " + hGlobalGroupId);
                    // Removing the id ends the hold, so a later exit can hold the same group
                    // again.
                    exitGroupHoldMap.remove(hGlobalGroupId);
                    holdTimer.cancel();
                } else {
                    LogApi.e("IMGroupConversation",
                                    "startHoldTimerTask end, but the group does not exist in exitGroupTempList globalGroupId : "+ hGlobalGroupId);
                }
                }
            }
        }, 1000 * 10);
    }
}
