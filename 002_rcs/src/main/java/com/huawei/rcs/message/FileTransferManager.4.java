package com.huawei.rcs.message;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.FileTransUtils;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciIm;
import com.huawei.sci.SciLog;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives file transfer callbacks, writes them to the message table, and reports them through
 * local broadcasts and the shared listener list.
 */
public class FileTransferManager implements FileTransferCallback {

    private static final String DEFAULT_FILE_STORED_LOCATION = SysApi.DEFAULT_FILE_STORED_LOCATION;

    private String asUriCfgPath = "./IM/RCS/AS_URI";

    private Logger logger = Logger.getLogger("IM_FileTransferManager");

    /**
     * This list is shared by all instances and iterated without a copy. Listeners must not add or
     * remove entries during a callback, or ArrayList iteration fails.
     */
    private static final List<FileTransferEventListener> listeners = new ArrayList<FileTransferEventListener>();

    private Context mContext = null;

    private MassTransferSender massTransferSender = null;

    private static FileTransferResendHelper eventHelper = null;

    /**
     * A shared switch, defaulting to true, under which records and incoming broadcasts wait until
     * a file is complete.
     */
    private static boolean isAddAfterCompleted = true;

    private boolean autoAccept = false;

    public void onReceiveVcardTransfer(long transferId, String sharerUri, String userName,
            String fileName, int lSize, String pcMsgId, String sourceInfo,
            String globalTransId, String pcTextInImage,
            String fileDownloadUrl, long fileValidateTime, int transferType,
            String fileHash, String fileExtInfo, boolean isGroupChat, int serviceKind) {

        logger.debug("onReceiveVcardTransfer" + " " +
                " globalTransId= " + globalTransId + " filename = " + fileName
                + " pcGlobalMsgId = " + pcMsgId + " serviceKind = " + serviceKind);

        FileTransferEntry entry = null;
        if (!TextUtils.isEmpty(globalTransId)) {
            entry = MessageTable.getInstance().getFileMessageByGlobalTransId(globalTransId);
        }

        // Processing stops when the state check fails. No contact mapping or record is created
        // then.
        if (!checkFileState2(entry, transferId, lSize, globalTransId, pcTextInImage)) {
            return;
        }

        String src = MessageUtil.getUriUserPart(sharerUri);
        ChatManager.setContactUri(src, sharerUri);

        long id = 0;

        String filetype = "rcs.vcard";
        String userdata = "[vCard]";
        boolean isAutoAccept = false;
        /*
         * 判断pcTextInImage是否是“”
         */
        String textInImage = "";
        if (!TextUtils.isEmpty(pcTextInImage)) {
            isAutoAccept = true;
            textInImage = pcTextInImage;
        }

        /*
         * 开关打开 或者 需要先显示缩略图再下载时 需要收到文件的同时生成一条SMS
         */
        boolean bIsaddAfterCompleted = !isAddAfterCompleted || isAutoAccept;

        id = addIncomingFileToDb(transferId, fileName, lSize, pcMsgId, sourceInfo,
                globalTransId, textInImage, entry, src, userName,
                filetype, userdata, 0, bIsaddAfterCompleted,
                fileDownloadUrl, fileValidateTime, transferType, fileHash, fileExtInfo,
                null, isGroupChat, serviceKind);
        logger.debug("onReceiveVcardTransfer recordId = " + id + " transferId = " + transferId
                + ",bIsaddAfterCompleted = " + isAddAfterCompleted + ",isNeedAddToSMS:"+bIsaddAfterCompleted);

        try {
            // 如果开关是关的，不显示缩略图，先下载文件，再生成SMS
            // 如果开关是打开的，就显示缩略图
            if (!isAutoAccept) {
                // A vCard without text-in-image is accepted at once. A failure is only logged, so
                // the broadcast below still runs.
                acceptFileTransferSession(MessageTable.getInstance().
                        getFileTransferEntryByRecordId(id), true);
            }
        } catch (Exception e) {
            LogApi.e("IM_FileTransferManager", "accept file transfer exception:" + e.getMessage());
        }
        // Completion is passed as false. So with the default switches and no text-in-image, the
        // vCard is not announced here, only later at completion.
        broadcastVcardIncoming(id, false, isAutoAccept, false);
    }

    @Override
    public void onReceiveLocationTransfer(long transferId, String sharerUri, String userName,
            String fileName, int lSize, String pcMsgId, String sourceInfo,
            String globalTransId, String pcTextInImage,
            String fileDownloadUrl, long fileValidateTime, int transferType,
            String fileHash, String fileExtInfo, boolean isGroupChat, int serviceKind) {

        logger.debug("onReceiveLocationTransfer" + " " +
                " globalTransId= " + globalTransId + " filename = " + fileName + " pcGlobalMsgId = " + pcMsgId);

        FileTransferEntry entry = null;
        if (!TextUtils.isEmpty(globalTransId)) {
            entry = MessageTable.getInstance().getFileMessageByGlobalTransId(globalTransId);
        }

        if (!checkFileState2(entry, transferId, lSize, globalTransId, pcTextInImage)) {
            return;
        }

        String src = MessageUtil.getUriUserPart(sharerUri);
        ChatManager.setContactUri(src, sharerUri);

        long id = 0;

        String filetype = "rcs.im";
        String userdata = "[Location]";
        boolean isAutoAccept = false;

        /*
         * 判断pcTextInImage是否是“”
         */
        String textInImage = "";
        if (!TextUtils.isEmpty(pcTextInImage)) {
            isAutoAccept = true;
            textInImage = pcTextInImage;
        }

        // 是否直接保存到SMS
        /*
         * 开关打开 或者 需要先显示缩略图再下载时 需要收到文件的同时生成一条SMS
         */
        boolean bIsaddAfterCompleted = !isAddAfterCompleted || isAutoAccept;

        // the service kind is always 6 for a location
        id = addIncomingFileToDb(transferId, fileName, lSize, pcMsgId, sourceInfo,
                globalTransId, textInImage, entry, src, userName, filetype, userdata, 0, bIsaddAfterCompleted,
                fileDownloadUrl, fileValidateTime, transferType, fileHash, fileExtInfo,
                null, isGroupChat, 6);
        logger.debug("onReceiveLocationTransfer recordId = " + id + " transferId = " + transferId
                + ",bIsaddAfterCompleted = " + isAddAfterCompleted + ",isIconMode = " + isAutoAccept);

        try {
            // 如果开关是关的，不显示缩略图，先下载文件，再生成SMS
            // 如果开关是打开的，就显示缩略图
            if (!isAutoAccept) {
                acceptFileTransferSession(MessageTable.getInstance().getFileTransferEntryByRecordId(id), true);
            }
        } catch (Exception e) {

            LogApi.e("IM_FileTransferManager", "accept file transfer exception:" + e.getMessage());
        }
    }

    /**
     * A shared flag, defaulting to false. When set, vCards are announced only once complete,
     * ignoring the completion switch.
     */
    private static boolean autoAcceptGroupVcard = false;

    @Override
    public void onReceiveFileTransfer(long transferId, String sharerUri, String userName, String fileName,
            int lSize, String pcMsgId, String sourceInfo,
            String globalTransId, String pcTextInImage,
            String fileDownloadUrl, long fileValidateTime, int transferType,
            String fileHash, String fileExtInfo, boolean isGroupChat, String pcFileId, int serviceKind,
            long playerTimestamp) {
        logger.debug("onReceiveFileTransfer" + " " +
                " globalTransId= " + globalTransId + " filename = " + fileName + " pcGlobalMsgId = " + pcMsgId
                + " fileDownloadUrl =" + fileDownloadUrl + " transferType =" + transferType +
                " pcFileId : " + pcFileId + " serviceKind = " + serviceKind);

        // 收到文件扩展协议处理
        if (!TextUtils.isEmpty(pcFileId)) {
            handleFileExtIncoming(transferId, sharerUri, userName, fileName, lSize, pcMsgId, sourceInfo,
                    globalTransId, pcTextInImage, fileDownloadUrl, fileValidateTime, transferType, fileHash,
                    fileExtInfo, isGroupChat, pcFileId);
            return;
        }
        boolean isVCard = false;
        // When this check holds, vCard files are stored and accepted as ordinary files.
        if (isVcardNotToAnaylyze()) {
            isVCard = false;
        } else { //解析vCard文件
            isVCard = FileTransferManager.checkIsVcard(fileName);
        }

        if (isVCard) {
            onReceiveVcardTransfer(transferId, sharerUri, userName, fileName, lSize, pcMsgId,
                    sourceInfo, globalTransId, pcTextInImage, fileDownloadUrl, fileValidateTime,
                    transferType, fileHash, fileExtInfo, isGroupChat, serviceKind);
            return;
        }

        FileTransferEntry entry = null;
        if (!TextUtils.isEmpty(globalTransId)) {
            entry = MessageTable.getInstance().getFileMessageByGlobalTransId(globalTransId);
        }

        if (!checkFileState2(entry, transferId, lSize, globalTransId, pcTextInImage)) {
            return;
        }

        String filetype = "rcs.file";
        String userdata = "[File]";
        if (0 != SciCfg.getSdkVersion()) {
            autoAccept = getFileAutoAccept(mContext);

            String mOriginalFileName = fileName;
            String mFileType = FileTransUtils.getFileType(mOriginalFileName);
            if ("image/*".equals(mFileType)) {
                filetype = "rcs.image";
            }
        }
        String src = MessageUtil.getUriUserPart(sharerUri);
        ChatManager.setContactUri(src, sharerUri);

        /*
         * 判断pcTextInImage是否是“”
         */
        String textInImage = "";
        boolean isAutoAccept = false;
        if (!TextUtils.isEmpty(pcTextInImage)) {
            isAutoAccept = true;
            textInImage = pcTextInImage;
        }

        // 是否直接保存到SMS
        autoAccept = SciIm.imShareIsAutoAccept();
        // The record is added at once when the completion switch is off, when the share is not
        // auto-accepted, or when text-in-image is present. With the default switch (true) and
        // auto-accept on, a file without text waits until it is complete.
        boolean bIsaddAfterCompleted = !isAddAfterCompleted || !autoAccept || isAutoAccept;
        logger.debug("onReceiveFileTransfer" + "  mIsAutoAccept:" + autoAccept + ", bIsaddAfterCompleted:" + isAddAfterCompleted + ", isIconMode:" + isAutoAccept);

        // 临时发送被叫虚转时，需要在会话生成SMS,当前先让临时文件到达即生成，点击文件不文件为空
        if (transferType == 1) {
            bIsaddAfterCompleted = true;
        }

        long id = addIncomingFileToDb(transferId, fileName, lSize, pcMsgId, sourceInfo,
                globalTransId, textInImage, entry, src, userName, filetype, userdata, (int) playerTimestamp,
                bIsaddAfterCompleted, fileDownloadUrl, fileValidateTime, transferType,
                fileHash, fileExtInfo, null, isGroupChat, serviceKind);
        logger.debug("onReceiveFileTransfer recordId = " + id + " transferId = " + transferId + ",isNeedAddToSMS = " + bIsaddAfterCompleted
                + " fileDownloadUrl = " + fileDownloadUrl + ",fileValidity = " + fileValidateTime
                + " transferType = " + transferType);
        // An early record is announced to the UI and left for the user to accept. Otherwise the
        // session is accepted here and the incoming broadcast waits for the transfer.
        if (bIsaddAfterCompleted) {
            broadcastMessageIncoming(id, false, null);
        } else {
            try {
                acceptFileTransferSession(MessageTable.getInstance().getFileTransferEntryByRecordId(id), true);
            } catch (Exception e) {
                LogApi.e("IM_FileTransferManager", "accept file transfer exception:" + e.getMessage());
            }
        }
    }

    private void handleFileExtIncoming(long transferId, String sharerUri, String userName, String fileName,
            int lSize, String pcMsgId, String sourceInfo,
            String globalTransId, String pcTextInImage,
            String fileDownloadUrl, long fileValidateTime, int transferType,
            String fileHash, String fileExtInfo, boolean isGroupChat, String pcFileId) {
        FileTransferEntry entry = null;
        if (!TextUtils.isEmpty(globalTransId)) {
            entry = MessageTable.getInstance().getFileMessageByGlobalTransId(globalTransId);
        }

        if (!checkFileState2(entry, transferId, lSize, globalTransId, pcTextInImage)) {
            return;
        }

        String filetype = "rcs.file";
        String userdata = "[File]";
        String src = MessageUtil.getUriUserPart(sharerUri);
        ChatManager.setContactUri(src, sharerUri);

        boolean isRejected = true;
        long iOldFileMsgId = MessageTable.queryMsgIdByFileId(pcFileId);
        // A negative id means no message exists for this file id.
        if (iOldFileMsgId < 0) {
            isRejected = false;
            LogApi.e("IM_FileTransferManager", "fileExtIncoming pcFileId is not exist, just reject it");
        }
        int iOldFileStatus = MessageTable.getInstance().queryFileStatusByFileId(pcFileId);
        // 1: the old file has been accepted
        if (1 != iOldFileStatus) {
            isRejected = false;
            LogApi.e("IM_FileTransferManager", "fileExtIncoming iOldFileStatus is not accept, just reject it");
        }

        // The extension transfer is accepted only when the file id maps to an existing message
        // (non-negative id) and that message's status is 1.
        if (isRejected) {
            boolean AutoAccept = false;
            // No existing entry is passed and auto-accept is false, so the extension record is
            // always added fresh against the old message id.
            long id = addIncomingFileToDbExt(transferId, fileName, lSize, pcMsgId, sourceInfo,
                    globalTransId, pcTextInImage, null, src, userName, filetype, userdata, 0,
                    AutoAccept, fileDownloadUrl, fileValidateTime, transferType,
                    fileHash, fileExtInfo, null, isGroupChat, pcFileId, iOldFileMsgId);

            LogApi.i("IM_FileTransferManager", "fileExtIncoming recordId = " + id + " transferId = " + transferId
                    + " fileDownloadUrl = " + fileDownloadUrl + ",fileValidity = " + fileValidateTime
                    + " transferType = " + transferType);
            String instanceId = null;
            try {
                instanceId = acceptFileTransferSessionExt(MessageTable.getInstance().getFileTransferEntryByRecordId(id),
                        true);
            } catch (Exception e) {
                LogApi.e("IM_FileTransferManager", "fileExtIncoming get Exception" + e.getMessage());
            }
            if (!TextUtils.isEmpty(instanceId)) {
                // The session instance id and the size are stored on the old message, for example
                // "abc size:1024". Nothing is saved when accepting failed or gave no id.
                String aggreatedInfo = instanceId + " size:" + lSize;
                MessageTable.getInstance().saveInstanceIdByMsgId(iOldFileMsgId, aggreatedInfo);
            }
            return;
        }
        // Every other case rejects the transfer, with record id -1 because nothing was stored.
        // This happens only while network and IMS are available; otherwise the transfer is just
        // dropped.
        if (isNetAndImsAvailable()) {
            // reject the incoming transfer
            massTransferSender.rejectFileTransfer(-1L, transferId, 3);
        }
    }

    @Override
    public void onFileTransferAccepted(long recordId, long transferId) {
        FileTransferEntry entry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);

        // A stale record id falls back to a lookup by transfer id. When both lookups fail, neither
        // the status nor the listeners are updated.
        if (entry == null) {
            logger.debug("onFileTransferAccepted Error recordId = " + recordId + " transferId = " + transferId);
            entry = MessageTable.getInstance().getFileTransferEntryByTransferId(transferId);
            if (null == entry) {
                logger.debug("onFileTransferAccepted getFileTransferEntryByTransferId Error ");
                return;
            }
        }

        // 1: accepted
        boolean result = MessageTable.getInstance().updateFileTransferStatus(recordId, 1);
        // Listeners are told about the acceptance even when the stored update reported failure.
        for (FileTransferEventListener listener : listeners) {
            listener.onFileTransferAccepted(recordId);
        }
        logger.debug("Update file transfer status to ACCEPTED: _id="
                + recordId
                + ", transferId=" + transferId
                + ", result=" + result);
        updateMessageStatus(entry, 1);
        // Entries of type "rcs.im" (locations) get their stored status but no status broadcast.
        if (entry.getFiletype().equals("rcs.im")) {
            return;
        }
        broadcastFileMessageStatus(MessageTable.getInstance().getFileMessageByRecordId(recordId), 32);
    }

    private void broadcastFileMessageStatus(FileMessage fileMessage, int status) {
        if (null == fileMessage) {
            SciLog.logNty("IM_FileTransferManager", "broadCastMessageStatusChangeEvent() failed fileMessage == null");
            return;
        }
        SciLog.logNty("IM_FileTransferManager", "broadCastMessageStatusChangeEvent msgId:" + fileMessage.getKeyId() +
                ",msgType:" + fileMessage.getType() + ",status:" + status + ",stateCode:" + fileMessage.getStateCode()
                + ",chatType:" + fileMessage.getChatType());
        // The status is set on the message object before it is broadcast, so receivers see the new
        // value.
        fileMessage.setStatus(status);

        //同步状态到文件扩展表
        String filedId = fileMessage.getFileId();
        if (!TextUtils.isEmpty(filedId)) {
            LogApi.i("IM_FileTransferManager", " broadCastMessageStatusChangeEvent fileId : " + filedId);
            //文件扩展表中状态值定义和RCS的状态不同
            boolean isSend = fileMessage.isSender();
            // The extension table uses its own codes, so statuses are translated before being
            // saved under the file id.
            int fileExtStatus = toFileMsgExtStatus(status, isSend);
            // 8: no file extension status
            if (fileExtStatus != 8) {
                MessageTable.getInstance().saveFileStatusByFileId(filedId, fileExtStatus);
            }
        }

        Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_STATUS_CHANGED");
        intent.putExtra("message", fileMessage);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    // maps a message status to the status kept in the file extension table
    private int toFileMsgExtStatus(int rcsStatus, boolean isSend) {
        int status = 8;
        switch (rcsStatus) {
        case 4: {
            status = 6;
            break;
        }
        case 16: {
            status = 4;
            break;
        }
        case 64: {
            if (isSend) {
                status = 5;
            } else {
                status = 7;
            }
            break;
        }
        default:
            status = 8;
            break;
        }
        LogApi.i("IM_FileTransferManager", "getFileMsgExtStatus status : "
                + rcsStatus + " isSend : " + isSend
                + " fileStatus : " + status);
        return status;

    }

    private void broadcastTextMessageStatus(Message textMessage, int status) {
        if (null == textMessage) {
            SciLog.logNty("IM_FileTransferManager", "broadCastTextMessageStatusChangeEvent() failed fileMessage == null");
            return;
        }
        SciLog.logNty("IM_FileTransferManager", "broadCastTextMessageStatusChangeEvent msgId:"
                + textMessage.getKeyId() + ",msgType:" + textMessage.getType() + ",status:" + status);
        textMessage.setStatus(status);

        Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_STATUS_CHANGED");
        intent.putExtra("message", textMessage);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * The message must not be null, because it is dereferenced without a check.
     */
    private void broadcastTextMessageIncoming2(Message textMessage, int status) {
        SciLog.logNty("IM_FileTransferManager", "broadcastTextMessageIncoming() status:" + status);

        textMessage.setStatus(status);
        Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_INCOMING");
        intent.putExtra("message", textMessage);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void broadcastMessageIncoming(long recordId, boolean autoaccept, String pcTextInImage) {
        FileMessage fileMessage = MessageTable.getInstance().getFileMessageByRecordId(recordId);
        if (null == fileMessage) {
            logger.error("broadCastMessageIncomingEvent failed to getFileMessageByRecordId = " + recordId);
            return;
        }
        /*
         * 处理方式：上报时需要添加是否在本地已存在，如果本地已经存在则不通知应用
         */
        if (fileMessage.alreadyExists) {
            return;
        }
        boolean isAutoAccept = autoaccept;

        SciLog.logNty("IM_FileTransferManager", "EVENT_MESSAGE_INCOMING " + "isAutoAccept:"
                + autoaccept + " recordId = " + recordId + ", " + "messgeid:"
                + fileMessage.getKeyId() + ",msgType:" + fileMessage.getType() +
                ",msgDuration:" + fileMessage.getDuration() + ", pcTextInImage:" + pcTextInImage);

        Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_INCOMING");
        intent.putExtra("message", fileMessage);
        intent.putExtra("autoaccept", isAutoAccept);
        intent.putExtra("textInImage", pcTextInImage);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void broadcastMessageIncomingByType(long recordId, boolean bIsFileComplete, boolean autoaccept, String pcTextInImage) {

        logger.debug("broadCastMessageIncomingEvent "
                + " haveComplete:" + bIsFileComplete
                + ", isIconMode:" + autoaccept + ",bIsaddAfterCompleted:" + isAddAfterCompleted);

        FileMessage fileMessage = MessageTable.getInstance().getFileMessageByRecordId(recordId);
        if (null == fileMessage) {
            logger.error("broadCastMessageIncomingEvent failed to getFileMessageByRecordId = " + recordId);
            return;
        }

        LogApi.i("IM_FileTransferManager", "broadCastMessageIncomingEvent getType : "
                + fileMessage.getType() + " getChatType : " + fileMessage.getChatType());
        // 8: vCard message
        if (fileMessage.getType() == 8) {
            // 2: group chat
            boolean isGroup =
                    fileMessage.getChatType() == 2;
            broadcastVcardIncoming(recordId, bIsFileComplete, autoaccept, isGroup);
            return;
        }

        boolean isIncoming = false;

        // 带文本的文件，或者自动下载时，画面上要收到文件就broadcast；-- 不区分是否接收完
        // 不带文本的，且非自动下载时，如果没收完文件就broadcast；
        // 取反，就是画面上可以不broadcast的情况
        // 1.不带文本的，且非自动下载时，如果收完文件就broadcast；
        if (autoaccept) {
            // Auto-accepted files are announced while still incomplete and not again at
            // completion. Otherwise the switch decides: with it off they are announced early, with
            // it on only once complete.
            isIncoming = !bIsFileComplete;
        } else {
            // 这个开关是为了处理，接收文件过程中，会不会有缩略图画面
            // 如果没有缩略图画面，只能等接收完了，再进行recordId
            if (!isAddAfterCompleted) {
                isIncoming = !bIsFileComplete;
            } else {
                isIncoming = bIsFileComplete;
            }
        }

        // Any non-null text-in-image, even an empty one, forces the broadcast regardless of
        // completion.
        if (null != pcTextInImage) {
            isIncoming = true;
        }

        if (!isIncoming) {
            return;
        }
        // if the same message alreadly incoming,and now do IM Incoming to notice ui is abnormal.
        /*
         * 处理方式：上报时需要添加是否在本地已存在，如果本地已经存在则不通知应用
         */
        if (fileMessage.alreadyExists) {
            return;
        }

        SciLog.logNty("IM_FileTransferManager", "EVENT_MESSAGE_INCOMING go " + "messgeid:"
                + fileMessage.getKeyId() + ",msgType:" + fileMessage.getType() +
                ",msgDuration:" + fileMessage.getDuration());

        Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_INCOMING");
        intent.putExtra("message", fileMessage);
        // This broadcast always reports autoaccept as false, whatever was passed in.
        intent.putExtra("autoaccept", false);
        intent.putExtra("textInImage", pcTextInImage);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void broadcastVcardIncoming(long recordId, boolean bIsFileComplete, boolean autoaccept, boolean isGroupMsg) {

        LogApi.i("IM_FileTransferManager", "broadCastVcardMessageIncomingEvent "
                + " haveComplete:" + bIsFileComplete + ", isIconMode : " + autoaccept
                + " , bIsaddAfterCompleted:" + isAddAfterCompleted + " bAutoAcceptGroupVcard : "
                + autoAcceptGroupVcard + " isGroupMsg : " + isGroupMsg);

        FileMessage fileMessage = MessageTable.getInstance().getFileMessageByRecordId(recordId);
        if (null == fileMessage) {
            logger.error("broadCastMessageIncomingEvent failed to getFileMessageByRecordId = " + recordId);
            return;
        }

        boolean isIncoming = false;

        // 带文本的文件，或者自动下载时，画面上要收到文件就broadcast；-- 不区分是否接收完
        // 不带文本的，且非自动下载时，如果没收完文件就broadcast；
        // 取反，就是画面上可以不broadcast的情况
        // 1.不带文本的，且非自动下载时，如果收完文件就broadcast；
        if (autoaccept) {
            isIncoming = !bIsFileComplete;
        } else {
            // The group vCard flag takes precedence over the completion switch and announces only
            // completed transfers.
            if (autoAcceptGroupVcard) { //group vcard, set auto accept
                isIncoming = bIsFileComplete;
            } else
            // 这个开关是为了处理，接收文件过程中，会不会有缩略图画面
            // 如果没有缩略图画面，只能等接收完了，再进行recordId
            if (!isAddAfterCompleted) {
                isIncoming = !bIsFileComplete;
            } else {
                isIncoming = bIsFileComplete;
            }
        }

        if (!isIncoming) {
            return;
        }
        // if the same message alreadly incoming,and now do IM Incoming to notice ui is abnormal.
        /*
         * 处理方式：上报时需要添加是否在本地已存在，如果本地已经存在则不通知应用
         */
        if (fileMessage.alreadyExists) {
            return;
        }

        LogApi.i("IM_FileTransferManager", "EVENT_MESSAGE_INCOMING go " + "messgeid:"
                + fileMessage.getKeyId() + ",msgType:" + fileMessage.getType() +
                ",msgDuration:" + fileMessage.getDuration());

        // No text-in-image extra is attached for vCards.
        Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_INCOMING");
        intent.putExtra("message", fileMessage);
        intent.putExtra("autoaccept", false);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void broadcastMessageProgress(long recordId, int total, int transferred, int status) {

        FileTransferEntry entry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
        if (entry == null) {
            logger.debug("onFileTransferAccepted Error recordId = " + recordId);
            return;
        }

        // Location entries ("rcs.im") never get progress broadcasts.
        if (entry.getFiletype().equals("rcs.im")) {
            return;
        }

        FileMessage fileMessage = MessageTable.getInstance().getFileMessageByRecordId(recordId);
        if (null == fileMessage) {
            SciLog.logNty("IM_FileTransferManager", "broaCastMessageProcessEvent() failed to getFileMessageByRecordId = "
                    + recordId);
            return;
        }

        // Type 2 entries that are still short of the last byte are put back on the resend list
        // under their global id, removed first and then added again. With total 100, a transferred
        // count of 98 re-lists the entry but 99 does not. Nothing is listed while the helper is
        // null.
        if ((entry.getType() == 2) && (transferred < (total - 1))) {
            logger.debug("broaCastMessageProcessEvent() entry.getGlobalTransId()="
                    + entry.getGlobalTransId() + " entry.getChatType()=" + entry.getChatType());

            if (eventHelper != null) {
                FileTransferResendHelper.removeFromResendList(entry.getGlobalTransId());
                eventHelper.addToResendList(entry.getGlobalTransId(), 4, entry.getChatType());
            }
        }
        SciLog.logNty("IM_FileTransferManager", "EVENT_MESSAGE_PROGRESS_CHANGED recordId = " + recordId + "," +
                "msgId:" + fileMessage.getKeyId() + ",totalSize:" + total + ",transferredSize:" + transferred);

        // The progress values go onto the message object itself, which is then sent with the
        // broadcast.
        fileMessage.setFileCurSize(transferred);
        fileMessage.setFileTotalSize(total);
        fileMessage.setStatus(status);

        Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_PROGRESS_CHANGED");
        intent.putExtra("message", fileMessage);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void handleFileTransferProgress(long recordId, long transferId, int total, int transferred) {

        // 2: transferring
        MessageTable.getInstance().updateFileTransferProgress(recordId, 2,
                total, transferred);
        for (FileTransferEventListener listener : listeners) {
            listener.onUpdateFileTransferProgress(recordId, total, transferred);
        }
        broadcastMessageProgress(recordId, transferred, total, 32);
    }

}
