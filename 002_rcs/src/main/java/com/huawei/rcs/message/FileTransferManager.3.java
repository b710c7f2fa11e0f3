package com.huawei.rcs.message;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileTransferManager implements FileTransferCallback {
    private Logger logger = Logger.getLogger("IM_FileTransferManager");

    /**
     * Shared by every instance, since it is static.
     */
    private final static List<FileTransferEventListener> listeners = new ArrayList<FileTransferEventListener>();
    private static final String defaultStoredLocation = SysApi.DEFAULT_FILE_STORED_LOCATION;

    /**
     * Each store path ends with "/", so a file name can be appended directly.
     */
    public static final String RECEIVE_IMAGE_STORE_PATH = FileTransferManager.defaultStoredLocation + "/receivedImage/";
    public static final String RECEIVE_PTT_STORE_PATH = FileTransferManager.defaultStoredLocation + "/receivedPtt/";
    public static final String RECEIVE_FILE_STORE_PATH = FileTransferManager.defaultStoredLocation + "/receivedFile/";
    public static final String RECEIVE_VCARD_STORE_PATH = FileTransferManager.defaultStoredLocation + "/receivedVcard/";
    public static final String RECEIVE_VIDEO_STORE_PATH = FileTransferManager.defaultStoredLocation + "/receivedVideo/";

    private String asUriPath = "./IM/RCS/AS_URI";

    private Context context;

    private SciMessageManager massTransferSender = null;
    private static MessageRetryManager eventHelper = null;
    private static boolean isAddAfterCompleted = true;
    private boolean vcardAnalysisDisabled = false;


    /**
     * Sends a file to a group chat. Returns 0 when the chat has no URI, after failing every
     * message still sending on that thread. Otherwise returns id, even when the send is skipped
     * because the network or IMS is unavailable.
     */
    private long transferGroupFileByEntry(ChatGroupEntry chatEntry, long id, String file, 
            int scifileType, int duration, String thumb, String preview, String contributionId, String key) {
        long thread_id = chatEntry.getThreadId();
        String subject = chatEntry.getGlobalGroupId();
        String chatUri = chatEntry.getChatUri();
        String serverSubject = null;

        // A stored server subject for the thread selects the entry's server subject. Otherwise the
        // entry's plain subject is used.
        serverSubject = MessageTable.getInstance().getServerSubjectByThreadId(thread_id);
        if (null == serverSubject) {
            serverSubject = chatEntry.getSubject();
        } else {
            serverSubject = chatEntry.getServerSubject();
        }
        String[] groupMember = null;        
        String convid = chatEntry.getConversationId();
        LogApi.d("IM_FileTransferManager", "transferGroupFileByEntry recordId:" + id + ",serverSubject:" + serverSubject + ",file:" + file
                + ", duration:" + duration + ",preview:" + preview);
        if (null == chatUri || "".equals(chatUri)) {
            MessageTable.getInstance().markAllSendingGroupMessageStatusAsFailed(thread_id);
            logger.debug("transferGroupFile thread_id:" + thread_id + " no chatUri:" + chatUri);
            return 0;
        }
        List<ChatMemberInfo> groupMemberList = MessageTable.getInstance().getGroupMemberListByThreadId(thread_id, 0);
        // With no members found, groupMember stays null rather than an empty array.
        if (groupMemberList.size() > 0) {
            groupMember = new String[groupMemberList.size()];
            int i = 0;
            for (ChatMemberInfo chatMemberInfo : groupMemberList) {
                groupMember[i++] = chatMemberInfo.getRcsUri();
            }
        }
        int shareType = getSciShareTypeBySaShareType(scifileType);
        MessageTable.getInstance().updateFileTransferStatus(id, 0);
        if (isNetAndImsAvailable()) {
            massTransferSender.transferGroupFile(id, subject, chatUri, serverSubject, groupMember, file, duration,
                    thumb,  preview, shareType, convid, contributionId, key);
        }
        return id;
    }

    private long transferMassFileByEntry(ChatGroupEntry chatGroupEntry, long id, String file, 
            int scifileType, int duration, String thumb, String preview, String contributionId, String key) {
        long thread_id = chatGroupEntry.getThreadId();
        String convid = chatGroupEntry.getConversationId();
        // An empty or missing DM parameter falls back to the fixed default URI.
        String dmUri = SciCfg.getDmParam(asUriPath);
        if(dmUri == null || dmUri.equals("")){
            dmUri = "sip:messaging.example";
        }
        List<String> numbers = GroupMessageTable.getGroupMemberNumbers(thread_id);

        LogApi.d("IM_FileTransferManager", "transferMassFileByEntry recordId:" + id + ",file:" + file
                + ", duration:" + duration + ",preview:" + preview);
        int shareType = getSciShareTypeBySaShareType(scifileType);
        MessageTable.getInstance().updateFileTransferStatus(id, 0);
        massTransferSender.transferMassFile(id, dmUri, numbers, file, duration, thumb, preview, shareType, convid, contributionId, key);
        return id;
    }

    /**
     * Maps a stored file type string to the local share code used for folders and accept calls.
     * Unknown or null types count as a file (3).
     */
    private int getShareTypeByFiletype(String fileType){
        // a file by default
        int shareType = 3;
        if ("rcs.image".equals(fileType)) {
            shareType = 0;
        } else if ("rcs.file".equals(fileType)) {
            shareType = 3;
        } else if ("rcs.ptt".equals(fileType))
        {
            shareType = 1;
        } else if ("rcs.video".equals(fileType))
        {
            shareType = 4;
        } else if ("rcs.vcard".equals(fileType))
        {
            shareType = 2;
        } else if ("rcs.im".equals(fileType))
        {
            shareType = 5;
        }
        return shareType;
    }
    /**
     * Converts a local share code into the code passed to the transfer sender. Example: ptt 1 ->
     * 2, vcard 2 -> 1, file 3 -> 1, video 4 -> 6, im 5 -> 7, anything else -> 1.
     */
    public int getSciShareTypeBySaShareType(int scifileType) {
        switch (scifileType) {
			case 0:
				scifileType = 0;
				break;
			case 1:
				scifileType = 2;
				break;
			case 2:
				scifileType = 1;
				break;
			case 3:
				scifileType = 1;
				break;
			case 4:
				scifileType = 6;
				break;
			case 5:
				scifileType = 7;
				break;
			default:
				scifileType = 1;
        }
        return scifileType;
    }

    /**
     * Gives the same result as getSciShareTypeBySaShareType(getShareTypeByFiletype(s)). For
     * example "rcs.ptt" -> 2, and an unknown or null string -> 1.
     */
    public int getSciShareTypeBySaShareTypeString(String scifileType) {
        int sciShareType = 1;
        boolean isVideo = "rcs.video".equals(scifileType);
        boolean isImFile = "rcs.im".equals(scifileType); 
        if (isVideo){
            sciShareType = 6;
        } else if (isImFile){
            sciShareType = 7;
        } else {
            boolean isImage = "rcs.image".equals(scifileType);
            if (isImage) {
                sciShareType = 0;
            } else {
                boolean isPtt = "rcs.ptt".equals(scifileType);
                if (isPtt) {
                    sciShareType = 2;
                } else {
                    boolean isVcard = "rcs.vcard".equals(scifileType);
                    if (isVcard) {
                        sciShareType = 1;
                    } else {
                        boolean isFile = "rcs.file".equals(scifileType);
                        if (isFile) {
                            sciShareType = 1;
                        }
                    }
                }
            }
        }
        return sciShareType;
    }

    /**
     * Decides whether a path already lies under the default store or the configured store. Both
     * sides are canonicalised, so ".." segments are resolved before comparing. The appended
     * separator keeps a sibling such as "/store2/a" from matching base "/store". Empty bases are
     * skipped, and an IOException yields false.
     */
    private boolean isInReceiveStore(String path) {
        try {
            String target = new File(path).getCanonicalPath();
            String[] bases = { defaultStoredLocation, getCfgFileStorePath() };
            for (String base : bases) {
                if (!TextUtils.isEmpty(base)
                        && target.startsWith(new File(base).getCanonicalPath() + File.separator)) {
                    return true;
                }
            }
        } catch (IOException e) {
            LogApi.e("IM_FileTransferManager", "isInReceiveStore() exception:" + e.getMessage());
        }
        return false;
    }

    /**
     * Builds the local path for an incoming file from the sender's name. A name with a directory
     * part is kept whole only if it already resolves inside a receive store. Otherwise only its
     * last segment is used.
     */
    private String getAcceptFilePath2(String acceptName, int sciShareType) {
        // a name that already holds a path inside the receive store is used as it is
        if ((acceptName != null) && (acceptName.contains("/") || acceptName.contains("\\"))) {
            if (isInReceiveStore(acceptName)) {
                return acceptName;
            }
            // Either separator style may appear, so the later of the two marks where the bare name
            // starts. Example: "a\\b/c.jpg" gives "c.jpg".
            int sep = Math.max(acceptName.lastIndexOf('/'), acceptName.lastIndexOf('\\'));
            acceptName = acceptName.substring(sep + 1);
        }
        String fileUri = null;
        // Null, empty, "." and ".." are all replaced by "-", so the name can never stand for a
        // directory. Other names only have ?, :, *, |, < and > swapped for "-".
        if (null != acceptName && !"".equals(acceptName) && !".".equals(acceptName) && !"..".equals(acceptName)) {
            String[] illegalStrings = { "?", ":", "*", "|", "<", ">" };
            for (int i = 0; i < illegalStrings.length; i++) {
                acceptName = acceptName.replace(illegalStrings[i], "-");
            }
        } else {
            acceptName = "-";
        }

        String waitingPath = null;
        String configWaitingPath = getCfgFileStorePath();

        // A configured store path takes precedence over the per-type folders. It is concatenated
        // as is, so it needs its own trailing separator.
        if (!TextUtils.isEmpty(configWaitingPath)) {
            waitingPath = configWaitingPath + acceptName;
        } else {
            // The codes here are those from getShareTypeByFiletype: 0 image, 1 ptt, 2 vcard, 4
            // video. Both 3 ("rcs.file") and 5 ("rcs.im") fall to the file folder.
            switch (sciShareType) {
                case 0:
                    waitingPath = RECEIVE_IMAGE_STORE_PATH + acceptName;
                    break;
                case 1:
                    waitingPath = RECEIVE_PTT_STORE_PATH + acceptName;
                    break;
                case 2:
                    waitingPath = RECEIVE_VCARD_STORE_PATH + acceptName;
                    break;
                case 4:
                    waitingPath = RECEIVE_VIDEO_STORE_PATH + acceptName;
                    break;
                default:
                    waitingPath = RECEIVE_FILE_STORE_PATH + acceptName;
                    break;
            }
        }
        fileUri = waitingPath;
        LogApi.d("IM_FileTransferManager", "getAcceptFilePath() file_uri = " + fileUri);
        File waitingDir = null;
        // The name returned by existThenRenameFile, not fileUri, is the one whose parent is
        // created and that is returned.
        String newName = SysApi.FileUtils.existThenRenameFile(fileUri);
        waitingDir = new File(newName);

        // mkdirs also returns false when the directory already exists, so its result is only
        // logged, never treated as an error.
        if (!waitingDir.exists()) {
            if (!waitingDir.getParentFile().mkdirs()) {
                LogApi.i("IM_FileTransferManager", "getAcceptFilePath() mkdirs.");
            }
        }
        return newName;
    }


    public void acceptFileTransfer(long msgId, int chatType) {
        FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByMsgId(msgId, chatType);
        acceptFileTransferSession(fileTransferEntry, false);
    }

    public void rejectFileTransfer(long msgId, int chatType) {
        FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByMsgId(msgId, chatType);
        rejectFileTransferSession(fileTransferEntry, false);
    }


    public void acceptFileTransferSession(long recordId) {
        FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
        acceptFileTransferSession(fileTransferEntry, true);
    }

    /**
     * Order matters here. A transferId of -1 exits without touching the record. When there is no
     * network or IMS, the record is marked failed before any path or status is written.
     */
    public void acceptFileTransferSession(FileTransferEntry fileTransferEntry, boolean isAutoAccept) {
        if (null == fileTransferEntry) {
            logger.debug("acceptFileTransferSession() fileTransferEntry is null ");
        } else {
            logger.debug("acceptFileTransferSession() Get transfer Id from database: recordId = "
                    + fileTransferEntry.getRecordId() + " transferId = " + fileTransferEntry.getTransferId()
                    + " acceptName = " + fileTransferEntry.getFileName() + ",msgId:" + fileTransferEntry.getMessageID());
            if (fileTransferEntry.getTransferId() == -1) {
                return;
            }
            if (!isNetAndImsAvailable()) {
                markFileAsFailed(fileTransferEntry.getRecordId());
                return;
            }        

            String fullFileName = fileTransferEntry.getFileName();
            int sciShareType = getShareTypeByFiletype(fileTransferEntry.getFiletype());
            LogApi.i("IM_FileTransferManager", "acceptFileTransferSession db newName : " + fullFileName);
            String newName = null;
            // A null stored name leaves newName null, and the isEmpty check below then stops the
            // accept.
            if(null == fullFileName){
                newName = fullFileName;
            } else if((fullFileName.contains("/") || fullFileName.contains("\\")) && isInReceiveStore(fullFileName)){
                newName = fullFileName;
            }else{
                newName = getAcceptFilePath2(fileTransferEntry.getFileName(), sciShareType);
            }
            LogApi.d("IM_FileTransferManager", "acceptFileTransferSession() newName = " + newName);
            if (TextUtils.isEmpty(newName)) {
                LogApi.e("IM_FileTransferManager", "acceptFileTransferSession() newName is empty");
                return;
            }
            File waitingDir = new File(newName);

            if (!waitingDir.exists()) {
                if (!waitingDir.getParentFile().mkdirs()) {
                    LogApi.i("IM_FileTransferManager", "acceptFileTransferSession() mkdirs.");
                }
            }

            // The target path and status are persisted before the transfer starts, so later
            // callbacks for this record can find where the file goes.
            boolean result = MessageTable.getInstance().updateFileTransferFullFileName(
                    fileTransferEntry.getRecordId(), newName);

            MessageTable.getInstance().updateFileTransferStatus(fileTransferEntry.getRecordId(), 1);
            updateMessageStatus(fileTransferEntry, 1);
            // Records with share code 5 ("rcs.im") and records without a message id are not
            // broadcast.
            if (fileTransferEntry.getMessageID() > 0 && sciShareType != 5) {
                broadcastFileMessageStatus(getFileMessageByEntry(fileTransferEntry), 32);
            }

            boolean noIconMode = TextUtils.isEmpty(fileTransferEntry.getCompressPath());
            logger.debug("acceptFileTransferSession() Update full file name: _id=" + fileTransferEntry.getRecordId()
                    + ", isMainVersion" + SciCfg.getSdkVersion() + ", transferId=" + fileTransferEntry.getTransferId()
                    + ", fullFileName=" + newName + ", result=" + result + ", isAutoAccept = " + isAutoAccept
                    + ", noIconMode:" + noIconMode+", transferType:"+fileTransferEntry.getTransferType());
            if (sciShareType == 0) {
                SciLog.logQoePrint("ImageShare_downloadstart");
            }
            // Transfer type 1 goes through downloadFile2 instead of the session accept. A
            // non-empty download URL replaces the global transfer id first, because downloadFile2
            // passes that id on.
            if(fileTransferEntry.getTransferType() == 1){
                String fileUrl = fileTransferEntry.getFileDownloadUrl();
                LogApi.i("IM_FileTransferManager", "acceptFileTransferSession download http file, fileUrl : " + fileUrl);
                if (!TextUtils.isEmpty(fileUrl)) {
                    fileTransferEntry.setGlobalTransId(fileUrl);
                }
                downloadFile2(fileTransferEntry, sciShareType, newName);
            } else if (isAutoAccept || noIconMode) {
                if (isNetAndImsAvailable()) {
                    massTransferSender.acceptFileTransfer(fileTransferEntry.getRecordId(),
                            fileTransferEntry.getTransferId(), newName, sciShareType);
                }
            } else {
                downloadFile2(fileTransferEntry, sciShareType, newName);
            }
        }
    }

    /**
     * Same flow as acceptFileTransferSession, with four differences. A stored name is reused only
     * if it also contains the default store path. Message status is not updated. The download URL
     * is not copied into the global transfer id. The chosen path is returned, or null on any early
     * exit.
     */
    public String acceptFileTransferSessionExt(FileTransferEntry fileTransferEntry, boolean isAutoAccept) {
        if (null == fileTransferEntry) {
            logger.debug("acceptFileTransferSession() fileTransferEntry is null ");
            return null;
        } else {
            logger.debug("acceptFileTransferSession() Get transfer Id from database: recordId = "
                    + fileTransferEntry.getRecordId() + " transferId = " + fileTransferEntry.getTransferId()
                    + " acceptName = " + fileTransferEntry.getFileName() + ",msgId:" + fileTransferEntry.getMessageID());
            if (fileTransferEntry.getTransferId() == -1) {
                return null;
            }
            if (!isNetAndImsAvailable()) {
                markFileAsFailed(fileTransferEntry.getRecordId());
                return null;
            }        

            String fullFileName = fileTransferEntry.getFileName();
            int sciShareType = getShareTypeByFiletype(fileTransferEntry.getFiletype());
            String newName = null;
            if(null == fullFileName || (fullFileName.contains(defaultStoredLocation) && isInReceiveStore(fullFileName))){
                newName = fullFileName;
            }else{
                newName = getAcceptFilePath2(fileTransferEntry.getFileName(), sciShareType);
            }
            LogApi.d("IM_FileTransferManager", "acceptFileTransferSession() newName = " + newName);
            if(TextUtils.isEmpty(newName)){
                LogApi.e("IM_FileTransferManager", "acceptFileTransferSession() newName is empty");
                return null;
            }
            File waitingDir = new File(newName);

            if (!waitingDir.exists()) {
                if (!waitingDir.getParentFile().mkdirs()) {
                    LogApi.i("IM_FileTransferManager", "acceptFileTransferSession() mkdirs.");
                }
            }

            boolean result = MessageTable.getInstance().updateFileTransferFullFileName(
                    fileTransferEntry.getRecordId(), newName);
            MessageTable.getInstance().updateFileTransferStatus(fileTransferEntry.getRecordId(), 1);
            if (fileTransferEntry.getMessageID() > 0 && sciShareType != 5) {
                broadcastFileMessageStatus(getFileMessageByEntry(fileTransferEntry), 32);
            }

            boolean noIconMode = TextUtils.isEmpty(fileTransferEntry.getCompressPath());
            logger.debug("acceptFileTransferSession() Update full file name: _id=" + fileTransferEntry.getRecordId()
                    + ", isMainVersion" + SciCfg.getSdkVersion() + ", transferId=" + fileTransferEntry.getTransferId()
                    + ", fullFileName=" + newName + ", result=" + result + ", isAutoAccept = " + isAutoAccept
                    + ", noIconMode:" + noIconMode+", transferType:"+fileTransferEntry.getTransferType());
            if (sciShareType == 0) {
                SciLog.logQoePrint("ImageShare_downloadstart");
            }
            if(fileTransferEntry.getTransferType() == 1){
                downloadFile2(fileTransferEntry, sciShareType, newName);
            } else if (isAutoAccept || noIconMode) {
                if (isNetAndImsAvailable()) {
                    massTransferSender.acceptFileTransfer(fileTransferEntry.getRecordId(),
                            fileTransferEntry.getTransferId(), newName, sciShareType);
                }
            } else {
                downloadFile2(fileTransferEntry, sciShareType, newName);
            }
            return newName;
        }
    }

    /**
     * The local status is set, and broadcast only when there is a message id, before the remote
     * reject. Type 1 records get no network reject at all.
     */
    public void rejectFileTransferSession(FileTransferEntry fileTransferEntry, boolean autoReject) {
        if (null == fileTransferEntry) {
            logger.debug("rejectFileTransferSession() fileTransferEntry is null ");
            return;
        }
        if (fileTransferEntry.getTransferId() == -1) {
            logger.debug("rejectFileTransferSession() getTransferId() is null ");
            return;
        }

        int sciShareType = getShareTypeByFiletype(fileTransferEntry.getFiletype());
        logger.debug("rejectFileTransferSession() Get transfer Id from database: recordId = "
                + fileTransferEntry.getRecordId() + ", result:transferId = " + fileTransferEntry.getTransferId()
                + " scifileType = " + sciShareType + ",msgId:" + fileTransferEntry.getMessageID());

        MessageTable.getInstance().updateFileTransferStatus(fileTransferEntry.getRecordId(), 5);
        if (fileTransferEntry.getMessageID() > 0) {
            broadcastFileMessageStatus(getFileMessageByEntry(fileTransferEntry), 64);
            logger.debug("rejectFileTransferSession: set group_message table status failed");
            updateMessageStatus(fileTransferEntry, 5);
            // Keeps the in-memory entry in step with the status just written.
            fileTransferEntry.setStatus(5);
        }
        if(fileTransferEntry.getTransferType() == 1){
            logger.debug("rejectFileTransferSession() reject file transfer via http, do nothing.");
        } else{
            if (isNetAndImsAvailable()) {
                massTransferSender.rejectFileTransfer(fileTransferEntry.getRecordId(),
                        fileTransferEntry.getTransferId(), sciShareType);
            }
        }
    }

    private void downloadFile2(FileTransferEntry fileTransferEntry, int sciShareType, String newName) {
        String contentUri = null;
        String chatUri = null;
        String convid = null;
        // The caller passes the local code, so it is converted here. For example ptt 1 becomes 2
        // for downloadFile.
        long scifileType = getSciShareTypeBySaShareType(sciShareType);
        if(fileTransferEntry.getChatType() == 2){

            ChatGroupEntry chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByThreadId(
                    fileTransferEntry.getThreadId());
            if (null != chatGroupEntry) {
                contentUri = chatGroupEntry.getGlobalGroupId();
                chatUri = chatGroupEntry.getChatUri();
                convid = chatGroupEntry.getConversationId();
            }
        }else {
            chatUri = fileTransferEntry.getPeerUri();
            convid = MessageTable.getInstance().getChatConversationIdByThreadId(fileTransferEntry.getThreadId());
        }
        String contributionId = fileTransferEntry.getContributionId();
        String fileHash = fileTransferEntry.getFilehash();
        logger.debug("downloadFile() fileHash = " + fileHash);
        if (isNetAndImsAvailable()) {
            String address = MessageTable.adjustNumber(chatUri);
            massTransferSender.downloadFile(address, fileTransferEntry.getRecordId(), contentUri,
                    newName, fileTransferEntry.getGlobalTransId(), fileTransferEntry.getFilesize(),
                    fileTransferEntry.getDuration(), scifileType, fileTransferEntry.getTransferType(), convid, contributionId, fileHash);
        }
    }


    /**
     * scifileType is passed to the sender unchanged. For type 1 only the local status and
     * broadcast change.
     */
    public void rejectFileTransferSession(long recordId, final int scifileType) {
		long rejectTransferId = MessageTable.getInstance().queryFileTransferId(recordId);
        logger.debug("rejectFileTransferSession recordId = " + recordId + ", result:transferId = " + rejectTransferId);
        if (rejectTransferId == -1) {
            return;
        }
        FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByRecordId(
                recordId);
        if(fileTransferEntry.getTransferType() == 1){
            MessageTable.getInstance().updateFileTransferStatus(recordId, 5);
            if (fileTransferEntry.getMessageID() > 0) {
                broadcastFileMessageStatus(getFileMessageByEntry(fileTransferEntry), 64);
            }
            logger.debug("rejectFileTransferSession: for File transfer via HTTP, don't need to reject request. " +
                    "recondId:" + recordId + ", transferId = " + rejectTransferId);
        } else {
            if (isNetAndImsAvailable()) {
                massTransferSender.rejectFileTransfer(recordId, rejectTransferId, scifileType);
            }
        }
    }


    /**
     * Sends the cancel only when a transfer id exists and the network and IMS are available. The
     * local status is left to the caller or to later callbacks.
     */
    public void cancelFileTransferSession(long recordId) {
        long cancelTransferId = MessageTable.getInstance().queryFileTransferId(recordId);
        logger.debug("cancelFileTransferSession() Get transfer Id from database: recordId = " + recordId
                + ", result:transferId = " + cancelTransferId);
        if (cancelTransferId == -1) {
            return;
        }
        if (isNetAndImsAvailable()) {
            massTransferSender.cancelFileTransfer2(recordId, cancelTransferId);

        }
    }



    /**
     * Marks the record with status 4 and broadcasts before sending the cancel.
     */
    public void cancelFileTransferSession(long msgId, int chatType) {
        FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByMsgId(msgId, chatType);
        if (fileTransferEntry == null) {
            logger.error("cancelFileTransferSession fileTransferEntry is null");
            return;
        }
        logger.debug("cancelFileTransferSession() msgId:" + msgId + ", chatType = " + chatType
                + ",transferId:" + fileTransferEntry.getTransferId());
        if (fileTransferEntry.getTransferId() == -1) {
            return;
        }
        MessageTable.getInstance().updateFileTransferStatus(fileTransferEntry.getRecordId(), 4);
        if (fileTransferEntry.getMessageID() > 0) {
            broadcastFileMessageStatus(getFileMessageByEntry(fileTransferEntry), 64);
        }

        massTransferSender.cancelFileTransfer2(fileTransferEntry.getRecordId(), fileTransferEntry.getTransferId());

    }



    @Override
    public void onReceivePttFileTransfer(long transferId, String fromUri, String displayName, String file, int fileType,
            long duration, String globalMessageId, String messageId, String globalTransId, String aLink, long time, 
            int compact, String contributionId, String filehash, boolean isFileCapacityExceeded, int fileCapacityValue) {
        logger.debug("onReceivePttFileTransfer  globalTransId= " + globalTransId + " filename = " + file
                + " pcGlobalMsgId = " + globalMessageId);
        // An existing record is looked up only when a global transfer id is present.
        // checkFileState2 then decides whether this event is handled at all.
        FileTransferEntry fileTransferEntry = null;
        if (!TextUtils.isEmpty(globalTransId)) {
            fileTransferEntry = MessageTable.getInstance().getFileMessageByGlobalTransId(globalTransId);
        }
        if (!checkFileState2(fileTransferEntry, transferId, fileType, globalTransId, null)) {
            return;
        }
        String uriWithoutNumber = MessageUtil.getUriUserPart(fromUri);
        ChatManager.setContactUri(uriWithoutNumber, fromUri);
        
        String sciType = "rcs.ptt";
        String previewPath = null;
        long recordId = 0;
        logger.debug("onReceivePttFileTransfer() bIsaddAfterCompleted:" + isAddAfterCompleted);

        // The record is added immediately only when isAddAfterCompleted is false.
        recordId = addIncomingFileToDb(transferId, file, fileType, globalMessageId, messageId, globalTransId,
                previewPath, fileTransferEntry, uriWithoutNumber, displayName, sciType, "[Voice message]",
                (int) duration, !isAddAfterCompleted, aLink, time, compact, contributionId, filehash, null,isFileCapacityExceeded,
            fileCapacityValue);

        MessageTable.getInstance().updateFileTransferStatus(recordId, 0);


        try {
            // The entry is re-read by recordId so the accept sees the stored fields. Exceptions
            // are caught so the incoming broadcast below is still sent.
            FileTransferEntry fileTransferEntry1 = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
            acceptFileTransferSession(fileTransferEntry1, true);
        } catch (Exception e) {
            LogApi.e("IM_FileTransferManager", "accept file transfer exception:" + e.getMessage());
        }
        broadcastMessageIncomingByType(recordId, false,false,null);
    }

    /**
     * check if vcard file
    **/
    public static boolean checkIsVcard(String file){
        if(TextUtils.isEmpty(file)){
            return false;
        }
        String postfix = null;
        // The suffix runs from the last dot and is compared case-insensitively. "card.VCF" is
        // true, "a.vcf.txt" is false, and a name without a dot is false.
        int index = file.lastIndexOf(".");
        if(index != -1){
            postfix = file.substring(index);
        }
        return ".vcf".equalsIgnoreCase(postfix);
    }

    public boolean isVcardNotToAnaylyze(){
        return vcardAnalysisDisabled;
    }

}
