package com.huawei.rcs.message;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.FileTransUtils;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciIm;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciShare;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileTransferManager implements FileTransferCallback {
    /**
     * Static, so every manager instance notifies the same listeners.
     */
    private static final List<FileTransferEventListener> listeners = new ArrayList<FileTransferEventListener>();
    private static final String defaultStoredLocation = SysApi.DEFAULT_FILE_STORED_LOCATION;
    private static String defaultVideoImage;

    private static MessageRetryManager eventHelper = null;
    private static boolean autoAcceptGroupVcard = false;
    private static boolean ftSupportUndelivered = false;
    private boolean autoAccept = false;
    private boolean imageShareAutoAccept = true;
    private boolean videoShareAutoAccept = true;
    private boolean groupFileAutoAccept = true;
    private boolean supGroupLocationViaFt = false;
    private String asUriPath = "./IM/RCS/AS_URI";
    private Logger logger = Logger.getLogger("IM_FileTransferManager");
    private Context context;

    public boolean getIsSupGroupLocationViaFt() {
        logger.debug("get getIsSupGroupLocationViaFt mSupGroupLocationViaFt = " + supGroupLocationViaFt);
        return supGroupLocationViaFt;
    }

    public void setIsSupGroupLocationViaFt(boolean supGroupLocationViaFt) {
        this.supGroupLocationViaFt = supGroupLocationViaFt;
    }

    public boolean getImageShareAutoAccept() {
        logger.debug("get ImageShareAutoAccept mImageShareAutoAccept = " + imageShareAutoAccept);
        return imageShareAutoAccept;
    }

    public boolean getVideoShareAutoAccept() {
        logger.debug("get VideoShareAutoAccept mVideoShareAutoAccept = " + videoShareAutoAccept);
        return videoShareAutoAccept;
    }

    public void setImageShareAutoAccept(boolean autoAccept) {
        imageShareAutoAccept = autoAccept;
    }

    public void setVideoShareAutoAccept(boolean autoAccept) {
        videoShareAutoAccept = autoAccept;
    }

    public boolean getGroupFileAutoAccept() {
        logger.debug("get GroupFileAutoAccept GroupFileAutoAccept = " + groupFileAutoAccept);
        return groupFileAutoAccept;
    }

    public void setGroupFileAutoAccept(boolean autoAccept) {
        groupFileAutoAccept = autoAccept;
    }

    /**
     * Both a usable network and an IMS connection are required for true.
     */
    private boolean isNetAndImsAvailable() {
        boolean imsStatus = false;
        if(SysApi.NetUtils.isNetworkAvailable(context) && LoginApi.isImsConnected()) {
            imsStatus = true;
        }
        logger.debug("getNetAndImsStatus imsStatus = " + imsStatus);
        return imsStatus;
    }

    /**
     * Marks the transfer failed with status 7 in the table and on the loaded entry, so the message
     * update and the broadcast both see 7. An unknown record id does nothing.
     */
    private void markFileAsFailed(long recordId) {
        FileTransferEntry fileEntry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
        if(fileEntry == null) {
            logger.debug("markFileAsFailedAndBroadCast fileEntry == null ");
            return;
        }
        logger.debug("markFileAsFailedAndBroadCast messageID = " + fileEntry.getMessageID());
        MessageTable.getInstance().updateFileTransferStatus(fileEntry.getRecordId(), 7);
        fileEntry.setStatus(7);
        updateMessageStatus(fileEntry, 7);
        broadcastMessageFailed(fileEntry);
    }

    /**
     * Static, so the setting applies to every manager instance.
     */
    public static void setFtIsSupportUndelivered(boolean ftIsSupreUndeliverd) {
        ftSupportUndelivered = ftIsSupreUndeliverd;
    }

    @Override
    public void onReceiveGroupVideoTransfer(long recordId, String gid, String groupUri,
            String subject, String serverOwner, String peerUri, String fileName, long fileSize,
            long duration, String sha1, String hashValue, String globalTransId, long contributionDateTime, String previewFile, String contributionId, long expires_time, int prior,final String convId, final String contId, final String replyToContId , final String isLargeMessage) {
        logger.debug("onReceiveGroupVideoTransfer() transferId:" + recordId + ",pcGlobalGrpId:" + gid + ",filename:" + fileName
                + ",previewImage:" + previewFile + ",pcSubject:" + subject + ",globalTransId:" + globalTransId+ ",convId = " + convId+ ",contId = " + contId);
        FileTransferEntry fileEntry = null;
        // An empty global transfer id skips the lookup, so the file is treated as a new transfer
        // with nothing to replace.
        if (!TextUtils.isEmpty(globalTransId)) {
            fileEntry = MessageTable.getInstance().getFileMessageByGlobalTransId(globalTransId);
        }
        if(!checkIncomingGroupFileState(fileEntry, recordId, (int) fileSize, globalTransId,previewFile)) {
            return;
        }
        final ChatGroupEntry groupEntry = getGlobalGroupEntry(gid, groupUri, subject, contributionDateTime, convId);
        if(null == groupEntry) {
            return;
        }
        // The label, file type 4 and message type 111 identify a video. Since the message type is
        // neither 1 nor 107, it follows the general auto-accept rule.
        final String text = "[Video]";
        final int fileType = 4;
        final int messageType = 111;
        final int playDuration = (int) duration;
        boolean hasPreviewFile = true;
        // A missing preview is stored as "" and flagged through hasPreviewFile. That flag is
        // stored with the message and passed on to the incoming broadcast.
        if (TextUtils.isEmpty(previewFile)) {
            hasPreviewFile = false;
            previewFile = "";
        }
        final String shareType = "rcs.video";
        long messageId = saveIncomingGroupFile(fileEntry, recordId, peerUri, fileName, fileSize, sha1,
                hashValue, globalTransId, previewFile, groupEntry, hasPreviewFile, shareType,
                messageType, fileType, text, playDuration, contributionId, expires_time, prior, contId, replyToContId, null);
        long groupThreadId = groupEntry.getThreadId();
        // Marks the group so it is shown in the chat list once a file arrives.
        MessageTable.getInstance().updateChatGroupIsDispInChatList(groupThreadId, 1);
        broadcastMessageIncomingByType(messageId, false, hasPreviewFile, null);

}

    @Override
    public void onReceiveGroupImageTransfer(long recordId, String gid, String groupUri,
            String subject, String serverOwner, String peerUri, String fileName, long fileSize,
            String sha1, String hashValue, String globalTransId, long contributionDateTime, String previewFile, String contributionId, long expires_time, int prior, final String convId, final String contId, final String replyToContId , final String isLargeMessage) {
        logger.debug("onReceiveGroupImageTransfer() transferId:" + recordId + ",pcGlobalGrpId:" + gid + ",filename:" + fileName
                + ",previewImage:" + previewFile + ",pcSubject:" + subject + ",globalTransId:" + globalTransId+ ",convId = " + convId+ ",contId = " + contId);
        FileTransferEntry fileEntry = null;
        if (!TextUtils.isEmpty(globalTransId)) {
            fileEntry = MessageTable.getInstance().getFileMessageByGlobalTransId(globalTransId);
        }
        if(!checkIncomingGroupFileState(fileEntry, recordId, (int) fileSize, globalTransId,previewFile)) {
            return;
        }
        final ChatGroupEntry groupEntry = getGlobalGroupEntry(gid, groupUri, subject, contributionDateTime, convId);
        if(null == groupEntry) {
            return;
        }
        // Same as the video path, but with file type 0, message type 103 and no play duration.
        final String text = "[Image]";
        final int fileType = 0;
        final int messageType = 103;
        final int playDuration = 0;
        boolean hasPreviewFile = true;
        if (TextUtils.isEmpty(previewFile)) {
            hasPreviewFile = false;
            previewFile = "";
        }
        final String shareType = "rcs.image";
        long messageId = saveIncomingGroupFile(fileEntry, recordId, peerUri, fileName, fileSize, sha1,
                hashValue, globalTransId, previewFile, groupEntry, hasPreviewFile, shareType,
                messageType, fileType, text, playDuration, contributionId, expires_time, prior, contId, replyToContId, null);
        long groupThreadId = groupEntry.getThreadId();
        MessageTable.getInstance().updateChatGroupIsDispInChatList(groupThreadId, 1);
        broadcastMessageIncomingByType(messageId, false, hasPreviewFile, null);
    }

    /**
     * Stores an incoming group file and notifies listeners, then, if IM backup is on, writes a
     * copy into the temporary backup tables. It returns the new file transfer entry id when backup
     * is off or the backup succeeds. It returns 1 when the group or the temporary thread cannot be
     * found or created, and 0 when the member list or a member is null.
     */
    private long saveIncomingGroupFile(FileTransferEntry fileEntry, long recordId, String peerUri, String fileName, long fileSize, String sha1,
             String hashValue, String globalTransId, String previewFile,
             ChatGroupEntry groupEntry, boolean isPreviewFt, String fileTypeForBackup, int messageTypeForUi,  int fileType, String text,int playDuration, String contributionId, long expires_time, int prior, String contId, String replyToContId,String isLargeMessage) {

        // One timestamp is used for the live message, the backup group entry and the backup
        // message, so all copies sort together.
        long timeStamp = System.currentTimeMillis();
        long threadId = groupEntry.getThreadId();
        long messageId = 0;
        LogApi.d("IM_FileTransferManager", "addIncomingGroupFileToDB thread_id:" + threadId + ",recordId:" + messageId
                + ", fileName:" + fileName + ",pcGlobalTransId:" + globalTransId);
        boolean locked = false;
        // Database change notifications stay off while the group message row and its file transfer
        // row are written. They are turned back on and broadcast once after both exist, so
        // observers never see a message without its file entry.
        MessagingApi.dbChangeNotifyEnabled = false;

        long groupMessageId = MessageTable.getInstance().addIncomingAttachGroupMessage(
                groupEntry, messageTypeForUi, peerUri, text, sha1, timeStamp, locked, isPreviewFt,
                hashValue, contId, replyToContId, isLargeMessage, 0);
        LogApi.d("IM_FileTransferManager", "addIncomingGroupFileToDB thread_id:" + threadId + " fileEntry = " + fileEntry);
        // A row found by global transfer id belongs to an earlier attempt at the same transfer. It
        // is deleted only after the new message row exists, so the conversation always holds at
        // least one copy.
        if (fileEntry != null) {
            long tempRecordId = fileEntry.getRecordId();
            long orginalMsgId = fileEntry.getMessageID();
            String oldFileName = fileEntry.getFileName();
            MessageTable.deleteMessageForResume(tempRecordId, orginalMsgId, 2);
            logger.debug("addIncomingGroupFileToDB filename exist then delete recordId = "
                    + tempRecordId + " filename = " + oldFileName + ",oldMsgId:" + orginalMsgId);
        }
        String downloadHash = null;
        // A download hash is asked for only when a preview file is present. Callers pass "" for a
        // missing preview, so this check skips it.
        if (!TextUtils.isEmpty(previewFile)) {
            downloadHash = SciShare.getFileHash(recordId);
        }
        int serviceKind = 0;
        // Only message type 1 gets service kind 6. The same value is stored in the backup message
        // and file rows.
        if (messageTypeForUi == 1) {
            logger.info("addIncomingGroupFileToDB this message is a location message via ft, serviceKind = 6");
            serviceKind = 6;
        }
        LogApi.d("IM_FileTransferManager", "addIncomingGroupFileToDB fileHash:" + downloadHash);
        long saveFileTransferEntryId = MessageTable.getInstance().addFileTransferEntry(
                threadId, groupMessageId, peerUri, null, 1, fileName, previewFile,
                fileTypeForBackup, fileSize, null, playDuration, recordId, sha1,
                hashValue, globalTransId, 2, contributionId, expires_time, prior, contId, replyToContId, isLargeMessage, downloadHash,
                false, serviceKind);
        MessagingApi.dbChangeNotifyEnabled = true;
        MessagingApi.broadcastDbChanged();

        // Type 1 is the location via FT case, as the log says. Its listeners are notified without
        // checking any auto-accept setting.
        if (messageTypeForUi == 1) {
            logger.info("addIncomingGroupFileToDB this message is a location message via ft, so auto accept");
            for (FileTransferEventListener listener : listeners) {
                listener.onReceiveIncomingGroupTransfer(saveFileTransferEntryId, groupMessageId, peerUri, fileName, fileType, previewFile);
            }
        } else {
            // group vCards (message type 107) follow their own auto-accept setting
            boolean isAutoAcceptGroupVcard = false;
            if (messageTypeForUi == 107) {
                isAutoAcceptGroupVcard = autoAcceptGroupVcard;
            }
            // This field is overwritten from the stack on every incoming group file, so its value
            // only reflects the latest call.
            autoAccept = SciIm.imShareIsAutoAccept();
            logger.info("addIncomingGroupFileToDB mIsAutoAccept = " + autoAccept + " isAutoAcceptGroupVcard : " + isAutoAcceptGroupVcard);
            // Any one of the three settings is enough to hand the transfer to listeners.
            if ((isAutoAcceptGroupVcard || getGroupFileAutoAccept() || autoAccept)) {
                for (FileTransferEventListener listener : listeners) {
                    listener.onReceiveIncomingGroupTransfer(saveFileTransferEntryId, groupMessageId, peerUri, fileName, fileType, previewFile);
                }
            }
        }
        // The backup copy below is made only when the stack reports the IM backup flag as true.
        if (true != SciIm.getIMBackUpFlag()) {
            return saveFileTransferEntryId;
        }

        ChatGroupEntry mGroupEntryBak = MessageTable.getInstance().getGroupChatEntryByThreadId(threadId);
        if (null == mGroupEntryBak) {
            return 1L;
        }
        ChatGroupEntry newGroupEntry = MessageTable.fillChatGroupEntry(MessageTable.getInstance().getMyAddress(), 0L, 0L, contId,
                mGroupEntryBak.getChatUri(), timeStamp, mGroupEntryBak.getName(), mGroupEntryBak.getServerSubject(),
                mGroupEntryBak.getType(), mGroupEntryBak.getStatus(), mGroupEntryBak.getIsSavedToContact(), mGroupEntryBak.getIsDispInChatList(),
                mGroupEntryBak.getConversationId(), contId, replyToContId);
        // The new temporary thread id must be positive before it is used. The same id is passed
        // twice to the reset call.
        long newThreadId = MessageTable.addTempGroupChat(newGroupEntry);
        SciLog.d("IM_FileTransferManager", "backup message group threadId:" + newThreadId);
        if (newThreadId > 0) {
            MessageTable.resetImbGroupThreadId(newThreadId, newThreadId);
        }else{
            return 1L;
        }
        // When the file name is empty, the backup message text falls back to the type label such
        // as "[Image]".
        long messageid = MessageTable.addTmpGroupChatMessage(MessageTable.fillGroupMessageEntry(
                2,
                newThreadId,
                messageTypeForUi,
                peerUri,
                timeStamp,
                false,
                4,
                (TextUtils.isEmpty(fileName) ? text : fileName),
                sha1,
                0,
                null,
                hashValue,
                2,
                contId,
                replyToContId,
                isLargeMessage,
                null,
                serviceKind));
        SciLog.d("IM_FileTransferManager", "backup message group msgId:" + messageid);
        List<ChatMemberEntry> listNumBer = MessageTable.getInstance().getGroupMemberListByThreadId(threadId, -1);
        if (null == listNumBer) {
            SciLog.d("IM_FileTransferManager", "addIncomingGroupFileToDB:failed to get members");
            return 0;
        }
        Iterator<ChatMemberEntry> iter = listNumBer.iterator();
        if (null == iter) {
            return 0;
        }
        // Members are copied only when the temporary table has none for this thread, so repeated
        // files into the same backup thread do not duplicate members. A null member stops the copy
        // with 0 and leaves any members already added in place.
        if (!MessageTable.chatMemberIsExistInTmpTable(newThreadId)) {
            while (iter.hasNext()) {
                ChatMemberEntry entry = iter.next();
                if (null == entry) {
                    return 0;
                }
                MessageTable.addTmpChatMember(MessageTable.fillChatMemberEntry(newThreadId, 0L,
                        null, entry.getAddress(), 0, 0));
            }
        }
        // A backup file share row is written only for a non-empty file name. Its file type is
        // worked out again from that name rather than taken from the share type.
        if (!TextUtils.isEmpty(fileName)) {
            SciLog.d("IM_FileTransferManager", "backup message group fileName:" + fileName + " prevImage:"
                    + previewFile);
            MessageTable.addTempFileShare(MessageTable.fillFileTransferEntryValues(
                    messageid,
                    newThreadId,
                    1,
                    fileName,
                    previewFile,
                    FileTransUtils.getFileType(fileName),
                    fileSize,
                    text,
                    playDuration,
                    recordId,
                    3,
                    null,
                    peerUri,
                    sha1,
                    hashValue,
                    globalTransId,
                    2,
                    contributionId,
                    expires_time,
                    prior,
                    contId,
                    replyToContId,
                    isLargeMessage,
                    null,
                    false,
                    null,
                    serviceKind));
        }
        return saveFileTransferEntryId;
    }


    /**
     * Handles resend commands and send failure reports, keyed by the status codes named above each
     * case. For the resend cases, object is the entry to resend. For the failure cases, it is the
     * global transfer id.
     */
    MessageSender statusCallback = new MessageSender() {

        @Override
        public void onStatusChanged(int status, long recordId, long statusCode, Object object) {
            FileTransferEntry fileTransferEntry;
            ChatGroupEntry chatGroupEntry;
            int sharetype;
            FileMessage fileMessage;
            TextMessage textMessage;
            switch(status) {
                // CMD_SINGLE_RESEND_FILE
                case 7: {
                    fileTransferEntry = (FileTransferEntry) object;
                    if(null == fileTransferEntry) {
                        logger.debug("CMD_SINGLE_RESEND_FILE null == fileTransferEntry");
                        break;
                    }
                    //For private im, don't need to resend file.
                    if(!Messaging.getInstance().getIsSuptPrvImExt()) {
                        transferFile(fileTransferEntry.getRecordId(),
                                fileTransferEntry.getPeerUri(),
                                fileTransferEntry.getFileName(),
                                fileTransferEntry.getCompressPath(),
                                fileTransferEntry.getDuration(),
                                fileTransferEntry.getFiletype(),
                                fileTransferEntry.getServiceKind(),
                                null);
                    }
                    logger.debug("CMD_SINGLE_RESEND_FILE reSendFileMsg " + "PeerUri="
                            + fileTransferEntry.getPeerUri() + ",Filename="
                            + fileTransferEntry.getFileName() + ",RecordId="
                            + fileTransferEntry.getRecordId() + ",Filetype="
                            + fileTransferEntry.getFiletype() + ",Duration="
                            + fileTransferEntry.getDuration() + ",CompressPath="
                            + fileTransferEntry.getCompressPath()  + ",ServiceKind="
                            + fileTransferEntry.getServiceKind());
                } break;
                // CMD_GROUP_RESEND_FILE
                case 9: {
                    fileTransferEntry = (FileTransferEntry) object;
                    if(null == fileTransferEntry) {
                        logger.debug("CMD_GROUP_RESEND_FILE null == fileTransferEntry");
                        break;
                    }
                    chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByThreadId(
                            fileTransferEntry.getThreadId());
                    // The share type is derived from the stored file type before the group lookup.
                    // When no group is found, nothing is resent.
                    sharetype = getShareTypeByFiletype(fileTransferEntry.getFiletype());
                    if(null == chatGroupEntry) {
                        logger.debug("CMD_GROUP_RESEND_FILE null == entry");
                        break;
                    }
                    transferGroupFileByEntry(chatGroupEntry, fileTransferEntry.getRecordId(),
                            fileTransferEntry.getFileName(), sharetype, fileTransferEntry.getDuration(),
                            fileTransferEntry.getGlobalTransId(), fileTransferEntry.getCompressPath(), fileTransferEntry.getContributionId(), fileTransferEntry.getReplyToContId());
                    logger.debug("reSendGroupFile groupthreadid=" + fileTransferEntry.getThreadId()
                            + ",Filename=" + fileTransferEntry.getFileName() + ",globaltransferid="
                            + fileTransferEntry.getGlobalTransId() + ",RecordId="
                            + fileTransferEntry.getRecordId() + ",SciFileType=" + sharetype
                            + ",Duration=" + fileTransferEntry.getDuration()+ ",CompressPath="
                            + fileTransferEntry.getCompressPath());
                } break;
                // CMD_MASS_RESEND_FILE
                case 17: {
                    fileTransferEntry = (FileTransferEntry) object;
                    if(null == fileTransferEntry) {
                        logger.debug("CMD_MASS_RESEND_FILE null == fileTransferEntry");
                        break;
                    }
                    chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByThreadId(
                            fileTransferEntry.getThreadId());
                    sharetype = getShareTypeByFiletype(fileTransferEntry.getFiletype());
                    if(null == chatGroupEntry) {
                        logger.debug("CMD_MASS_RESEND_FILE null == entry");
                        break;
                    }
                    transferMassFileByEntry(chatGroupEntry, fileTransferEntry.getRecordId(),
                            fileTransferEntry.getFileName(), sharetype, fileTransferEntry.getDuration(),
                            fileTransferEntry.getGlobalTransId(), fileTransferEntry.getCompressPath(), fileTransferEntry.getContributionId(), fileTransferEntry.getReplyToContId());
                    logger.debug("reSendGroupFile groupthreadid=" + fileTransferEntry.getThreadId()
                            + ",Filename=" + fileTransferEntry.getFileName() + ",globaltransferid="
                            + fileTransferEntry.getGlobalTransId() + ",RecordId="
                            + fileTransferEntry.getRecordId() + ",SciFileType=" + sharetype
                            + ",Duration=" + fileTransferEntry.getDuration()
                            + ",CompressPath=" + fileTransferEntry.getCompressPath());
                } break;

                // STATUS_FILE_SEND_FAIL, STATUS_FILE_CANCELED
                case 4:
                // Cases 4 and 15 share the same handling.
                case 15:
                    logger.debug("STATUS_FILE_SEND_FAIL globalTransId =" + object);
                    fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByGlobalTransId((String)object);
                    if(null != fileTransferEntry) {
                        final int mFileTransferStatus = fileTransferEntry.getStatus();
                        // A transfer still in status 1 or 2 is cancelled in the stack only when
                        // the network and IMS are both up. Either way the entry is then marked
                        // failed with 7 and broadcast with 64.
                        if(isNetAndImsAvailable() && ((2 == mFileTransferStatus)||(1 == mFileTransferStatus))) {
                            long mTransferId = fileTransferEntry.getTransferId();
                            SciShare.cancel(mTransferId);
                        }
                        updateMessageStatus(fileTransferEntry, 7);
                        MessageTable.getInstance().updateFileTransferStatus(fileTransferEntry.getRecordId(), 7);
                        // Entries with file type "rcs.im" carry a text message. Their status goes
                        // out as a text message event, and only if the lookup really returns a
                        // TextMessage.
                        if(TextUtils.equals(fileTransferEntry.getFiletype(), "rcs.im")) {
                            logger.debug("STATUS_FILE_SEND_FAIL broadCastTextMessageStatusChangeEvent");
                            Message textmessage = MessageTable.getInstance().getMessageByMessageId(fileTransferEntry.getMessageID(),fileTransferEntry.getChatType());
                            if(textmessage instanceof TextMessage) {
                                textMessage = (TextMessage)textmessage;
                                broadcastTextMessageStatus(textMessage, 64);
                            }
                        }else {
                            fileMessage = getFileMessageByEntry(fileTransferEntry);
                            broadcastFileMessageStatus(fileMessage, 64);
                        }
                        logger.debug("STATUS_FILE_SEND_FAIL recordId = "
                                + fileTransferEntry.getRecordId() + ", transferId ="
                                + fileTransferEntry.getTransferId() + ", chatType ="
                                + fileTransferEntry.getChatType());
                    }
                break;
                // STATUS_SINGLE_FILE_SEND_FAIL
                case 2:{
                logger.debug("STATUS_SINGLE_FILE_SEND_FAIL globalTransId =" + object);
                fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByGlobalTransId((String)object);
                if(null != fileTransferEntry) {
                    int messageStatus = 64;
                    int fileStatus = 7;
                    // Entries still at status 3 become file status 11 and message status 9. Any
                    // status above 3 other than 10 leaves everything untouched, because the break
                    // exits the whole switch. Statuses up to 2, and 10, are marked 7 and broadcast
                    // as 64.
                    if(3 == fileTransferEntry.getStatus()) {
                        fileStatus = 11;
                        messageStatus = 9;
                    }else if(fileTransferEntry.getStatus() > 3 && fileTransferEntry.getStatus() != 10) {
                        break;
                    }
                    updateMessageStatus(fileTransferEntry, fileStatus);
                    MessageTable.getInstance().updateFileTransferStatus(fileTransferEntry.getRecordId(), fileStatus);
                    if(TextUtils.equals(fileTransferEntry.getFiletype(), "rcs.im")) {
                        logger.debug("STATUS_FILE_SEND_FAIL broadCastTextMessageStatusChangeEvent");
                        Message textmessage = MessageTable.getInstance().getMessageByMessageId(fileTransferEntry.getMessageID(),fileTransferEntry.getChatType());
                        if(textmessage instanceof TextMessage) {
                            textMessage = (TextMessage)textmessage;
                            broadcastTextMessageStatus(textMessage, messageStatus);
                        }
                    }else {
                        fileMessage = getFileMessageByEntry(fileTransferEntry);
                        broadcastFileMessageStatus(fileMessage, messageStatus);
                    }
                    logger.debug("STATUS_SINGLE_FILE_SEND_FAIL recordId = " + fileTransferEntry.getRecordId() + ", transferId =" + fileTransferEntry.getTransferId());
                    }
                }
                break;

                default:
                    break;
            }

        }
    };

    /**
     * Returns the configured file store directory, creating it if it is missing, with a trailing
     * separator in the style the path already uses. An empty setting returns null. For example,
     * "/sdcard/rcs" becomes "/sdcard/rcs/", "D:\rcs" becomes "D:\rcs\", and "rcs" becomes "rcs/".
     */
    static protected String getCfgFileStorePath() {
        String CfgfileStorePath = ChatManager.messageConfig.getString("CFG_FILE_STORE_PATH");
        if (!TextUtils.isEmpty(CfgfileStorePath)) {
            File fileStorePath = new File(CfgfileStorePath);
            if (fileStorePath != null && !fileStorePath.exists()) {
                // The directory is created before the separator is appended, and the mkdirs result
                // is not checked.
                fileStorePath.mkdirs();
            }
            // A backslash wins when the path holds both separators, so "a/b\c" becomes "a/b\c\".
            if (CfgfileStorePath.contains("\\")) {
                if (!CfgfileStorePath.endsWith("\\")) {
                    CfgfileStorePath = CfgfileStorePath + "\\";
                }
            } else if (CfgfileStorePath.contains("/")) {
                if (!CfgfileStorePath.endsWith("/")) {
                    CfgfileStorePath = CfgfileStorePath + "/";
                }
            } else {
                CfgfileStorePath = CfgfileStorePath + "/";
            }
            return CfgfileStorePath;
        } else {
            return null;
        }
    }

}
