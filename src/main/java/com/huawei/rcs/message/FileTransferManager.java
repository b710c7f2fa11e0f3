package com.huawei.rcs.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.FileTransUtils;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciIm;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciPartp;
import com.huawei.sci.SciShare;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for file transfer, interact with sci api.
 *
 * Receives file transfer callbacks, writes them to the message table, and reports them through
 * local broadcasts and the shared listener list.
 *
 * Receives file-transfer callbacks, keeps the transfer rows in MessageTable up to date, and fans
 * results out to the registered listeners and to broadcasts. Completion work runs off the calling
 * thread and reports back through the handler below.
 *
 * Receives file transfer callbacks. Each callback finds the transfer entry, updates it and its
 * linked message, notifies listeners and broadcasts failures.
 */
public class FileTransferManager implements FileTransferCallback {

    /**
     * Placeholder labels that go into message bodies. Outgoing single-chat bodies are built as
     * label + SMS_TEXT_FILE_PRE + path, and the same labels head the text written when a received
     * file completes.
     */
    public static final String SMS_TEXT_IMAGE = "[Image]";

    public static final String SMS_TEXT_PTT = "[Voice message]";

    public static final String SMS_TEXT_VCARD = "[vCard]";

    public static final String SMS_TEXT_VIDEO = "[Video]";

    public static final String SMS_TEXT_LOCATION = "[Location]";

    public static final String SMS_TEXT_FILE = "[File]";

    public static final String SMS_TEXT_FILE_PRE = " file:/";

    /**
     * Reason code given to rejectFileTransfer by checkFileState2 and by the old-SDK video check.
     * checkFileState2 sends the same code for an offer that repeats a finished or rejected
     * transfer and for an offer with too little free space. handleFileExtIncoming passes the
     * literal 3 directly.
     */
    private final static int REJECTCODE_NOSPACE = 3;
    private static final String TAG = "IM_FileTransferManager";

    /**
     * 默认存储路径
     * 文件存储路径
     */
    private static final String defaultStoredLocation = SysApi.DEFAULT_FILE_STORED_LOCATION;

    /**
     * AS URI路径
     * AS_URI路径
     * Configuration path read through SciCfg.getDmParam to find the mass-send AS URI.
     */
    private String asUriPath = "./IM/RCS/AS_URI";

    /**
     * 收图存储路径
     * Each store path ends with "/", so a file name can be appended directly.
     */
    public static final String RECEIVE_IMAGE_STORE_PATH = defaultStoredLocation + "/receivedImage/";

    /**
     * 收语音消息存储路径
     */
    public static final String RECEIVE_PTT_STORE_PATH = defaultStoredLocation + "/receivedPtt/";

    /**
     * 收文件存储路径
     */
    public static final String RECEIVE_FILE_STORE_PATH = defaultStoredLocation + "/receivedFile/";

    /**
     * 收vcard存储路径
     */
    public static final String RECEIVE_VCARD_STORE_PATH = defaultStoredLocation + "/receivedVcard/";

    /**
     * 收视频存储路径
     */
    public static final String RECEIVE_VIDEO_STORE_PATH = defaultStoredLocation + "/receivedVideo/";

    /**
     * vcard名字后缀
     */
    public static final String VCARD_SUFFIX_NAME = ".vcf";

    /** 日志记录 **/
    private Logger logger = Logger.getLogger("IM_FileTransferManager");

    /**
     * Set through setContext. Every LocalBroadcastManager call, the network check in
     * isNetAndImsAvailable, the preference read and the content-resolver updates use it, so it has
     * to be set before any send or callback runs.
     */
    private Context context;

    /**
     * The listener list is static and shared by all instances. The same listener can be added more
     * than once.
     * 文件传输事件监听对象集合
     * Static, so every instance shares one listener list.
     * This list is shared by all instances and iterated without a copy. Listeners must not add or
     * remove entries during a callback, or ArrayList iteration fails.
     * Shared by every instance, since it is static.
     * Shared by every instance. Each listener is told of failure, cancel and terminate for the
     * record id.
     * Static, so every manager instance notifies the same listeners.
     */
    private static final List<FileTransferEventListener> listeners;

    /**
     * SciMessageManager singleton fetched in the constructor. Sends, accepts, rejects, downloads,
     * cancels and group re-creation in this class go through it, apart from the direct
     * SciShare.cancel inside statusCallback.
     */
    private SciMessageManager massTransferSender = null;

    /**
     * Name registered through registerActiveGroup. addGroupMembers compares a group name against
     * it and passes the result to the member-entered message it writes.
     */
    private String activeGroup = null;

    /**
     * 默认视频缩略图
     */
    private static String defaultVideoImage;

    /**
     * Retry manager taken from ManagerRegistry by attachResendManager. While it stays null,
     * nothing is added to the resend list and the guarded removeFromResendList calls are skipped.
     * The static MessageRetryManager.retrySend calls in the failure paths still run either way.
     */
    private static MessageRetryManager eventHelper;

    /**
     * A shared switch, defaulting to true, under which records and incoming broadcasts wait until
     * a file is complete.
     * This is used to control whether new message instance can be added
     */
    private static boolean isAddAfterCompleted = true;

    /**
     * Set through setIsAutoAcceptGroupVcard. saveIncomingGroupFile reads it for group vCards
     * (message type 107) to decide whether listeners are asked to accept. broadcastVcardIncoming
     * reads it for every vCard to decide when the arrival is broadcast.
     */
    private static boolean autoAcceptGroupVcard = false;

    private static boolean pendingGlobalState = false;

    /**
     * When true, names ending in ".vcf" are not diverted to the vCard handlers.
     * onReceiveFileTransfer and onReceiveGroupFileTransfer then treat such files as generic files.
     */
    private boolean vcardAnalysisDisabled = false;

    public static final String PARAM_RECORD_ID = "recordid";

    public static final String PARAM_MESSAGE_TYPE = "messagetype";

    /**
     * Instance copy of the auto-accept flag. It is refreshed from SciIm.imShareIsAutoAccept in
     * onReceiveFileTransfer and saveIncomingGroupFile, and the generic completion thread reads it
     * to decide whether a text row is added after download.
     */
    private boolean autoAccept = false;

    private boolean notifyEnabled = true;

    private boolean broadcastEnabled = true;

    private boolean resendEnabled = true;

    private boolean processing = false;

    private HashMap<String, String> transferIdMap = new HashMap<String, String>();

    /**
     * Set through setFtIsSupportUndelivered. When true, completed single-chat transfers stay on
     * the resend list, and a failed transfer leaves that list only when auto-resend is off.
     */
    private static boolean ftSupportUndelivered = false;

    /** 全局消息id与实例id的对应关系 **/
    private HashMap<String, String> extras = new HashMap<String, String>();

    /**
     * Per-kind accept switches, all defaulting to on. The image and video handlers decide whether
     * to start a download at once from them, and saveIncomingGroupFile reads the group one.
     */
    private boolean imageShareAutoAccept = true;
    private boolean videoShareAutoAccept = true;
    private boolean groupFileAutoAccept = true;
    private boolean supGroupLocationViaFt = false;

    private static String savedValue;

    private boolean flagS = false;

    static {

        // The list is built once here for the life of the class, and eventHelper starts null until
        // attachResendManager assigns it.
        listeners = new ArrayList<FileTransferEventListener>();
        eventHelper = null;
    }

    /**
     * Reads the boolean "autoaccept" from the "setting_config" preferences opened with mode 0,
     * defaulting to false. A null context also yields false without touching preferences.
     */
    private boolean getFileAutoAccept(Context context) {

        if (null == context) {
            return false;
        }
        boolean autoAccept = context.getSharedPreferences("setting_config", 0).getBoolean("autoaccept", false);
        logger.info("getFileAutoAccept autoAccept = " + autoAccept);
        return autoAccept;
    }

    /**
     * Static, so it switches every instance at once. The incoming handlers use it to decide
     * whether the text message row is written when the offer arrives (false) or is left until the
     * download completes (true), and the broadcast helpers use it to time the arrival broadcast.
     */
    public static void setbIsaddAfterCompleted(boolean isAddAfterCompleted) {

        FileTransferManager.isAddAfterCompleted = isAddAfterCompleted;
    }

    protected static void setIsAutoAcceptGroupVcard(boolean isAutoAccept) {

        autoAcceptGroupVcard = isAutoAccept;
    }

    public void setVcardIsNotToAnalysis(boolean vcardIsNotToAnalysis) {

        this.vcardAnalysisDisabled = vcardIsNotToAnalysis;
    }

    /**
     * The constructor registers this instance as the callback of the shared SciMessageManager. The
     * auto-accept flag is read here first; incoming file transfers read it again.
     */
    FileTransferManager() {

        logger.info("FileTransfer Manager is loaded.");
        massTransferSender = SciMessageManager.getInstance();
        massTransferSender.setFileTransferListener(this);
        autoAccept = SciIm.imShareIsAutoAccept();
        logger.info("FileTransfer Manager mIsAutoAccept = " + autoAccept);
    }

    public void setContext(Context context) {

        this.context = context;
    }

    /**
     * Copies the current context into the retry manager, so it should be called after setContext.
     * It also installs statusCallback as the handler for resend commands and send-failure notices.
     */
    public void attachResendManager() {

        eventHelper = ManagerRegistry.getSessionManager();
        eventHelper.setContext(context);
        eventHelper.setFileSender(statusCallback);
    }

    /**
     * No duplicate check: a listener added twice is called twice for every event.
     */
    public void addListener(FileTransferEventListener listener) {

        if (listeners != null) {
            listeners.add(listener);
        }
    }

    /**
     * ArrayList.remove(Object) drops only the first occurrence, so a listener added twice has to
     * be removed twice.
     */
    public void removeListener(FileTransferEventListener listener) {

        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * 传输Share文件
     * 
     * @param recordId 文件消息recordid
     * @param contact remote id
     * @param filePath 文件存储地址
     * @param previewPath previewpath
     * @param duration 时长
     * @param type 文件消息类型
     * @param fileFlag 文件标志
     * @param sessionId 扩展参数
     */
    public void transferFile(long recordId, String contact, String filePath, String previewPath,
            int duration, String type, int fileFlag, String sessionId) {

        // The type string is converted to the stack's numbering, e.g. "rcs.video" becomes 6 and
        // "rcs.image" becomes 0.
        int shareType = getSciShareTypeBySaShareTypeString(type);
        // Status 0 is written before the network check, so when the check fails the row keeps
        // status 0 and nothing is sent.
        MessageTable.getInstance().updateFileTransferStatus(recordId, 0);
        if (isNetAndImsAvailable()) {
            massTransferSender.transferFile(recordId, contact, filePath, previewPath, duration,
                    shareType, fileFlag, sessionId);
        }
    }

    /**
     * 传输Share文件
     * 
     * @param recordId 文件消息recordid
     * @param contact remote id
     * @param filePath 文件存储地址
     * @param extParams 扩展参数
     * @param globalMsgId 全局消息id
     */
    public void transferFileExt(long recordId, String contact, String filePath, String extParams, String globalMsgId) {

        // The extended send takes no share type. The status reset and the network check follow the
        // same pattern as transferFile.
        MessageTable.getInstance().updateFileTransferStatus(recordId, 0);
        if (isNetAndImsAvailable()) {
            massTransferSender.sendFileMXExt(recordId, contact, filePath, extParams, globalMsgId);
        }
    }

    /**
     * 传输Share文件，msgId大于0时重发已有消息
     * 
     * @param contact 联系人id
     * @param filePath 文件存储地址
     * @param msgInfo 返回新消息id
     * @param msgId 消息id
     * @param type 文件消息type
     * @param description 描述
     * @param duration 时长
     * @param vcardData vcard内容
     * @param previewImagePath 预览图
     * @param globalTransId 全局传输id
     * @param fileFlag 文件标志
     * @param extParams 扩展参数
     * @return long 文件消息recordId
     */
    public long transferFile(String contact, String filePath, long[] msgInfo, long msgId,
            String type, String description, int duration, String vcardData,
            String previewImagePath, String globalTransId, int fileFlag, String extParams) {

        // msgId > 0 resends the message that already exists. Any other value creates a thread, a
        // conversation if needed, a text row and a file row. msgInfo[0] is written only in the
        // second case.
        File originalFile = new File(filePath);

        String body = null;

        if (type.equals("rcs.im")) {
            body = vcardData;
        } else {
            body = description + SMS_TEXT_FILE_PRE + filePath;
        }
        LogApi.d("IM_FileTransferManager" , "transferFile file:" + filePath + ", contact:" + contact + ", msgId:" + msgId);
        // 写入数据库的类型，图片文件可能被改为rcs.image
        String recordType = type;
        if (msgId > 0) {
            // The existing file row is found through the attached message with chat type 1. When
            // there is none, -1 is returned before anything changes.
            FileTransferEntry transferEntry = MessageTable.getInstance()
                    .getFileTransferEntryByAttachedMessageId(msgId, 1);
            if (transferEntry == null) {
                LogApi.d("IM_FileTransferManager" , "transferFile fileTransferEntry is null");
                return -1;
            }
            // The message is marked sending and redated to now before the broadcast below, so the
            // message read for the broadcast already carries both changes.
            MessageTable.markOutgoingTextMessageStatusAsSending(msgId);
            MessageTable.getInstance().updateSmsDate(msgId, System.currentTimeMillis());

            FileMessage fileMessage = getFileMessageByEntry(transferEntry);

            // The record id is looked up again from the message id to reset that row's status to
            // 0. The send itself uses transferEntry.getRecordId().
            long recordId = MessageTable.queryFileRecordIdByMsgId(Long.toString(msgId), 1);
            MessageTable.getInstance().updateFileTransferStatus(recordId, 0);

            // Location resends broadcast the text message with whatever status it now has. File
            // types broadcast the file message with 32, the same value the progress path
            // broadcasts while a transfer runs.
            if (!"rcs.im".equals(type)) {
                broadcastFileMessageStatus(fileMessage, 32);
            } else {
                Message outgoingMsg = MessageTable.getInstance().getMessageByMessageId(msgId, 1);
                Intent messageStatusChanged = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_STATUS_CHANGED");
                messageStatusChanged.putExtra("message", outgoingMsg);
                LocalBroadcastManager.getInstance(context).sendBroadcast(messageStatusChanged);
            }
            // The stored global transfer id is registered again with the same arguments 4 and 1
            // that the new-message path uses.
            if (eventHelper != null) {
                eventHelper.addToResendList(transferEntry.getGlobalTransId(), 4, 1);
            }

            // The resend reuses the stored compress path and duration and ignores
            // previewImagePath. recordType still equals the caller's type here, since only the
            // new-message branch can change it.
            transferFile(transferEntry.getRecordId(), contact, filePath,
                    transferEntry.getCompressPath(), transferEntry.getDuration(), recordType, fileFlag, extParams);

            return transferEntry.getRecordId();
        } else {
            // Change notifications are paused while both rows are inserted, then resumed with a
            // single broadcastDbChanged once both exist.
            MessagingApi.dbChangeNotifyEnabled = false;
            String compressFilePath = previewImagePath;

            if ((0 != SciCfg.getSdkVersion()) && ("image/*".equals(FileTransUtils.getFileType(filePath)))) {
                recordType = "rcs.image";
            }

            long threadId = MessageTable.getInstance().getOrCreateThreadId(contact);
            boolean existConv = MessageTable.getInstance().checkChatConversationByThreadId(threadId, false);
            logger.debug("transferFile from db thread_id:" + threadId + " existConv = " + existConv);
            String conversationId;
            // A thread with no chat conversation gets one with a freshly generated id. The branch
            // below covers a conversation that exists but has an empty id.
            if (!existConv) {
                conversationId = SciIm.imGenerateGlobalGrpId();
                MessageTable.getInstance().addSingleChatConversation(threadId, conversationId, contact, null,
                        System.currentTimeMillis(), 0, null, null);
            } else {
                conversationId = MessageTable.getInstance().getChatConversationIdByThreadId(threadId);
                // 会话已存在但会话id为空时，重新生成会话id
                if(TextUtils.isEmpty(conversationId)) {
                    conversationId = SciIm.imGenerateGlobalGrpId();
                    MessageTable.getInstance().updateSingleChatConversationId(threadId, conversationId);
                }
            }
            // A second generated id goes into both the text row and the file row. The conversation
            // id stays on the conversation row and is only logged here.
            String uri = SciIm.imGenerateGlobalGrpId();
            LogApi.d("IM_FileTransferManager" , "transferFile" + " convId = " + conversationId + " contId = " + uri);
            msgId = MessageTable.getInstance().addOutgoingFileTransferAttachedTextMessage(threadId,
                    contact, body, recordType, uri, null, null, fileFlag);
            // msgInfo needs at least one slot. The caller reads the new message id from it.
            msgInfo[0] = msgId;
            // File.length() gives 0 for a missing file, so the stored size can be 0.
            long size = originalFile.length();
            // The file row gets chat type 1 and the current GMT time. Its id is handed to the
            // stack as the record id, so later callbacks carry it back.
            long transferId = MessageTable.getInstance().addFileTransferEntry(threadId,
                    msgId, contact, null,
                    2, filePath, compressFilePath, recordType,
                    size, vcardData, duration, 0L, null, SysApi.TimeUtils.getGreenWichTime(System.currentTimeMillis()),
                    globalTransId,
                    1, null, 0L,
                    2, uri, null, null,
                    null, false, fileFlag);
            
            MessagingApi.dbChangeNotifyEnabled = true;
            MessagingApi.broadcastDbChanged();
            
            // Registration comes before the send, so a transfer that is skipped for lack of
            // network is still on the resend list.
            if (eventHelper != null) {
                eventHelper.addToResendList(globalTransId, 4, 1);
            }

            // The original type is passed, not recordType. An image sent as "rcs.file" therefore
            // goes out with share type 1 rather than 0.
            transferFile(transferId, contact, filePath,
                    compressFilePath, duration, type, fileFlag, extParams);

            return transferId;
        }
    }

    /**
     * 传输Share文件
     * 
     * @param contact 联系人id
     * @param filePath 文件存储地址
     * @param msgId 消息id
     * @param type 文件消息type
     * @param globalTransId 全局传输id
     * @param extParams 扩展参数
     * @param globalMsgId 全局消息id
     * @return long 文件消息recordId
     */
    public long transferFileExt(String contact, String filePath, long msgId, String type, String globalTransId, String extParams, String globalMsgId) {

        // Only a file row tied to the caller's msgId is created. No text message or conversation
        // is made, and no preview path is stored.
        File originalFile = new File(filePath);
        LogApi.d("IM_FileTransferManager" , "transferFileExt filePath:" + filePath + ", contact:" + contact + ", msgId:" + msgId);
        MessagingApi.dbChangeNotifyEnabled = false;
        String compressFilePath = null;

        long threadId = MessageTable.getInstance().getOrCreateThreadId(contact);
        long size = originalFile.length();
        long transferId = MessageTable.getInstance().addFileTransferEntryExt(threadId,
                msgId, contact, null,
                2, filePath, compressFilePath, type, size, null, 0, 0L,
                null, SysApi.TimeUtils.getGreenWichTime(System.currentTimeMillis()),
                globalTransId,
                1, null, 0L,
                2, null, null,
                null, null, false, extParams);
        
        MessagingApi.dbChangeNotifyEnabled = true;
        MessagingApi.broadcastDbChanged();
        
        if (eventHelper != null) {
            eventHelper.addToResendList(globalTransId, 4, 1);
        }

        // The extended send receives the global message id passed in by the caller.
        transferFileExt(transferId, contact, filePath, extParams, globalMsgId);

        return transferId;
    }

    /**
     * Generic files carry the "[File]" label and a fresh global transfer id. vCard data and extra
     * parameters are null.
     */
    public long transferGenericFile(String contact, String filePath, long[] msgInfo, long msgId,
            String previewImagePath, int fileFlag, int duration) {

        return transferFile(contact, filePath, msgInfo, msgId, "rcs.file", SMS_TEXT_FILE, duration, null,
                previewImagePath, SciShare.genGlobalTransferId(), fileFlag, null);
    }

    /**
     * Sends as "rcs.im" with null vCard data and a fresh global transfer id. With msgId > 0,
     * transferFile reuses the stored row, and the missing data is not read.
     */
    public long retransferLocationFile(String contact, String filePath, long[] msgInfo, long msgId,
            String previewImagePath, int fileFlag, int duration) {

        return transferFile(contact, filePath, msgInfo, msgId, "rcs.im", SMS_TEXT_LOCATION, duration, null,
                previewImagePath, SciShare.genGlobalTransferId(), fileFlag, null);
    }

    /**
     * Each call generates a new global message id and a new global transfer id.
     */
    public long transferGenericFileExt(String contact, String filePath, long msgId, String extParams) {

        return transferFileExt(contact, filePath, msgId, "rcs.file", SciShare.genGlobalTransferId(), extParams,
                SciIm.imGenerateGlobalMsgIdExt());
    }

    /**
     * The vCard is parsed first, and an unreadable file returns -1 before any row is written. The
     * parsed text is stored as vCard data with duration 0 and file flag 0.
     */
    public long transferVcardFile(String contact, String filePath, long[] msgInfo, long msgId,
            String previewImagePath) {

        VCardEntry entry = MessageUtil.readVCard(filePath);
        logger.debug("transferVcardFile() vCardEntry = " + entry + ",file:" + filePath + ",previewImage:"
                + previewImagePath);
        if (null == entry) {
            return -1;
        }
        String globalTransId = SciShare.genGlobalTransferId();
        return transferFile(contact, filePath, msgInfo, msgId, "rcs.vcard", SMS_TEXT_VCARD, 0, entry.toString(),
                previewImagePath, globalTransId, 0, null);
    }

    public long transferVideoFile(String contact, String filePath, long[] msgInfo, long msgId,
            String previewImagePath, int fileFlag) {

        logger.debug("transferVideoFile() msgId = " + msgId + ",file:" + filePath);
        // An empty or null path returns -1 at once.
        if (TextUtils.isEmpty(filePath)) {
            return -1;
        }
        int duration = 0;
        // Only a new message extracts the duration and a thumbnail. A resend keeps the
        // previewImagePath argument, which the resend branch of transferFile replaces with the
        // stored compress path anyway.
        if (msgId <= 0) {
            Object[] videoImageAndDuration = getVideoImageAndDuration(context, filePath);
            // Index 1 holds whole seconds. Index 0 holds the thumbnail path, or "" when none could
            // be made, and replaces the caller's previewImagePath.
            duration = (Integer) videoImageAndDuration[1];
            previewImagePath = (String) videoImageAndDuration[0];
        }
        logger.debug("transferVideoFile() duration = " + duration + ",file:" + filePath + ",previewImage:"
                + previewImagePath);
        return transferFile(contact, filePath, msgInfo, msgId, "rcs.video", SMS_TEXT_VIDEO, duration, null,
                previewImagePath, SciShare.genGlobalTransferId(), fileFlag, null);
    }

    public long transferLocationFile(String contact, String locationInfo, String filePath, long[] msgInfo,
            long msgId, int fileFlag) {

        String longitude = null;
        String body = null;
        String latitude = null;
        String accuracy = null;
        logger.debug("transferLocationFile() msgId = " + msgId + ",file:" + filePath);
        // getString throws JSONException when "longitude" is missing or locationInfo is not JSON.
        // That is only logged and leaves all four fields null. When longitude is present, missing
        // body and latitude become "" and a missing accuracy becomes "0".
        try {
            JSONObject object = new JSONObject(locationInfo);
            longitude = object.getString("longitude");
            if (TextUtils.isEmpty(longitude)) {
                LogApi.e("transferMassFile", "longitude is null");
            }
            body = object.optString("body", "");
            latitude = object.optString("latitude", "");
            accuracy = object.optString("accuracy", "0");
            LogApi.d("IM_FileTransferManager",
                    "transferLocationFile longitude:" + longitude + ",latitude:" + latitude + ",accuracy:" + accuracy);
        } catch (JSONException e) {
            LogApi.e("transferLocationFile", "longitude is null");
        }
        String globalTransId = SciShare.genGlobalTransferId();
        // saveRcsLocFile gets the parsed fields, the path and the new global transfer id before
        // the send, so the same id keys both the location file and the transfer row.
        SciShare.saveRcsLocFile(body, longitude, latitude, accuracy, filePath, globalTransId);
        // The raw JSON travels as vcardData, which transferFile stores as the body for "rcs.im".
        return transferFile(contact, filePath, msgInfo, msgId, "rcs.im", SMS_TEXT_LOCATION, 0, locationInfo, null,
                globalTransId, fileFlag, null);
    }

    /**
     * The default is only replaced by a path that exists. Otherwise the previous value, initially
     * null, stays.
     */
    public static void setDefaultVideoImage(String imagePath) {

        if (SysApi.FileUtils.isFileExist(imagePath)) {
            defaultVideoImage = imagePath;
        }
    }

    /**
     * 获取视频预览图路径及时长（秒）
     * 
     * @param context 上下文
     * @param filePath 视频文件路径
     * @return Object[] {预览图路径, 时长}
     */
    @SuppressLint("NewApi")
    protected static Object[] getVideoImageAndDuration(Context context, String filePath) {

        LogApi.d("IM_FileTransferManager", "getVideoImageAndDuration file:" + filePath);
        int duration = 0;
        String compressImage = "";
        Bitmap bitmap = null;
        // Any exception leaves the starting values, duration 0 and thumbnail "", and release runs
        // in finally whatever happened.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            LogApi.d("IM_FileTransferManager", "getVideoImageAndDuration() setDataSource");
            String durationStr = retriever.extractMetadata(9);
            LogApi.d("IM_FileTransferManager", "getVideoImageAndDuration() durationStr:" + durationStr);
            // The extracted value is divided by 1000 to give whole seconds, e.g. "65432" gives 65.
            // Integer.parseInt on null or non-numeric text throws into the catch below.
            duration = Integer.parseInt(durationStr) / 1000;
            // A frame is only taken above SDK level 9. At or below that, the bitmap stays null and
            // the default video image is used.
            if (Build.VERSION.SDK_INT > 9) {
                bitmap = retriever.getFrameAtTime(1L, 2);
                LogApi.d("IM_FileTransferManager", "getVideoImageAndDuration() getFrameAtTime:" + bitmap);
            }
            // With no frame, the static default image is used, which is null until
            // setDefaultVideoImage sets it.
            compressImage = bitmap == null ? defaultVideoImage
                    : SysApi.BitmapUtils.createBitMapCompressFile(context, bitmap, filePath);
            // A null or empty result, or one equal to the video path itself, becomes "", so the
            // caller does not get the video back as its own thumbnail.
            if (compressImage == null || TextUtils.isEmpty(compressImage) || compressImage.equals(filePath)) {
                compressImage = "";
            }
        } catch (Exception e) {
            LogApi.e("IM_FileTransferManager",
                    "getVideoImageAndDuration() SDK_INT:" + Build.VERSION.SDK_INT + ", file:" + filePath + ", error:"
                    + e.getMessage());
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                LogApi.e("IM_FileTransferManager", "getVideoImageAndDuration() release error:" + e.getMessage());
            }
        }
        LogApi.d("IM_FileTransferManager",
                "getVideoImageAndDuration() previewImage:" + bitmap + ",duration:" + duration + ",compress_image:"
                + compressImage);
        return new Object[]{compressImage, duration};
    }

    /**
     * 传输Image文件
     * 
     * @param contact
     * @param filePath
     * @param msgInfo
     * @param msgId
     * @param description 预览图
     * @param fileFlag
     * @param extParams
     * @return long
     */
    public long transferImageFile(String contact, String filePath, long[] msgInfo, long msgId,
            String description, int fileFlag, String extParams) {

        String compressFilePath = null;
        // A compressed preview is generated only for a new message with no description and a
        // fileFlag other than 4. In every other case the description argument is taken as the
        // preview path.
        if (msgId <= 0 && TextUtils.isEmpty(description) && 4 != fileFlag) {
            compressFilePath = SysApi.BitmapUtils.createBitMapCompressFile(context, filePath);
        } else {
            compressFilePath = description;
        }

        logger.debug("transferImageFile() previewImage = " + compressFilePath + ",file:" + filePath + ",msgId:" + msgId);

        long result = transferFile(contact, filePath, msgInfo, msgId, "rcs.image",
                SMS_TEXT_IMAGE, 0, null, compressFilePath, SciShare.genGlobalTransferId(), fileFlag, extParams);

        return result;
    }

    /**
     * 传输语音消息
     * 
     * @param contact
     * @param filePath
     * @param msgInfo
     * @param duration
     * @param msgId
     * @param fileFlag
     * @return long
     */
    public long transferPttFile(String contact, String filePath, long[] msgInfo, int duration,
            long msgId, int fileFlag) {

        logger.debug("transferPttFile() duration = " + duration + ",file:" + filePath);
        // Voice messages carry the caller's duration and no preview path.
        return transferFile(contact, filePath, msgInfo, msgId, "rcs.ptt", SMS_TEXT_PTT,
                duration, null, null, SciShare.genGlobalTransferId(), fileFlag, null);
    }

    /**
     * 保存一条发送失败的Share类型文件消息
     * 
     * @param contact
     * @param filePath
     * @param duration
     * @param type
     * @param compressPath
     * @return long
     */
    public long transferShareFileAsFailed(String contact, String filePath, int duration, int type,
            String compressPath) {

        File originalFile = new File(filePath);

        String body = "";

        long transferEntry;
        String shareType;
        String description = "";
        String vcardData;
        long size;
        String uri;
        String previewPath = compressPath;
        vcardData = null;

        logger.debug("transferShareFileAsFailed file = " + filePath +
                           " shareType = " + type + " description = " + description +
                           " contact = " + contact);

        // Maps the numeric type to a label: 4 "[File]", 5 "[Image]", 6 "[Voice message]", 7
        // "[Video]", 8 "[vCard]". Any other value leaves the label "", so the body starts with "
        // file:/".
        switch(type) {
        case 4:
            description = SMS_TEXT_FILE;
            break;
        case 5:
            description = SMS_TEXT_IMAGE;
            break;
        case 6:
            description = SMS_TEXT_PTT;
            break;
        case 7:
            description = SMS_TEXT_VIDEO;
            break;
        case 8:
            description = SMS_TEXT_VCARD;
            break;
        default:
            break;
        }

        body = description + SMS_TEXT_FILE_PRE + filePath;

        MessagingApi.dbChangeNotifyEnabled = false;

        long threadId = MessageTable.getInstance().getOrCreateThreadId(contact);
        boolean existConv = MessageTable.getInstance().checkChatConversationByThreadId(threadId,
                false);
        logger.debug("transferShareFileAsFailed from db thread_id:" + threadId +
                " existConv = " + existConv);

        // Same conversation handling as transferFile: create the conversation if missing, or fill
        // in an empty conversation id.
        if (!existConv) {
            uri = SciIm.imGenerateGlobalGrpId();
            MessageTable.getInstance().addSingleChatConversation(threadId, uri, contact, null,
            System.currentTimeMillis(), 0, null, null);
        } else {
            uri = MessageTable.getInstance().getChatConversationIdByThreadId(threadId);
            if(TextUtils.isEmpty(uri)) {
                uri = SciIm.imGenerateGlobalGrpId();
                MessageTable.getInstance().updateSingleChatConversationId(threadId, uri);
            }
        }

        // The conversation keeps uri. A separate new id is stored on the text row and the file
        // row.
        String uriConversation = SciIm.imGenerateGlobalGrpId();

        // The service type string for both rows comes from MessageTable.mapMessageTypeToService
        // for the same numeric type.
        shareType = MessageTable.mapMessageTypeToService(type);

        long msgId = MessageTable.getInstance().addOutgoingFileTransferAttachedTextMessage(threadId, 
                contact, body, shareType, uriConversation, null, null, 0);

        size = originalFile.length();

        // Only type 8 reads the vCard. A failed read leaves the vCard data null.
        if (type == 8) {
            VCardEntry entry = MessageUtil.readVCard(filePath);
            if (null != entry) {
                vcardData = entry.toString();
            }
        }

        // No GMT time and no global transfer id are stored. Nothing is registered for resend or
        // sent in this method.
        transferEntry = MessageTable.getInstance().addFileTransferEntry(threadId,
                msgId,
                contact, null,
                2, filePath, previewPath, shareType,
                size, 
                vcardData,
                duration,
                0L,
                null,
                null, null,
                1,
                null, 0L,
                2, 
                uriConversation, null,
                null, null, false, 0);
        MessagingApi.dbChangeNotifyEnabled = true;
        MessagingApi.broadcastDbChanged();

        logger.debug("transferShareFileAsFailed record_id = " + transferEntry +
                " message_id = " + msgId + " thread_id = " +
                threadId);

        // Both rows are marked failed right after insertion, using 7, the status that
        // onFileTransferFailed writes.
        MessageTable.getInstance().markOutgoingTextMessageStatusAsFailure(msgId);
        MessageTable.getInstance().updateFileTransferStatus(transferEntry, 7);

        return (transferEntry);

    }

	/*
	 * transfer small location message to group and file server.
	 */
	public long transferGroupLocationFile(String groupName, String file,
			int filetype, int duration, long fileDbId, long[] msgId,
			String compressImage, String vCardData, String vCardIdent,
			String locInfo, int isRead) {
		LogApi.d("IM_FileTransferManager", "transferGroupFile groupName:" + groupName + ", file:"
				+ file + ", fileDbId:" + fileDbId + ",");

		long file_record_id = 0;
		String body = null;
		String longitude = null;
		String latitude = null;
		String accuracy = null;
		// A group not found by name returns 0 before anything is written.
		ChatGroupEntry entry = MessageTable.getInstance()
				.getChatGroupEntryByGroupName(groupName);
		if (entry == null) {
			return 0;
		}
		String cId = SciShare.genGlobalTransferId();
		// The row is added before the JSON is parsed, with locInfo in the compress_image slot.
		// When filetype is 5, addGroupFileToDb turns that value into the message body and vCard
		// string.
		file_record_id = addGroupFileToDb(entry, file, filetype, duration,
				msgId, locInfo, cId, vCardData, vCardIdent, null);
		// Parsing follows the same rules as transferLocationFile: a missing longitude leaves all
		// four fields null.
		try {
			JSONObject object = new JSONObject(locInfo);
			longitude = object.getString("longitude");
			if (TextUtils.isEmpty(longitude)) {
				LogApi.e("transferGroupLocationFile", "longitude is null");
			}
			body = object.optString("body", "");
			latitude = object.optString("latitude", "");
			accuracy = object.optString("accuracy", "0");
			LogApi.d("IM_FileTransferManager", "transferGroupLocationFile longitude:" + longitude + ",latitude:" + latitude + ",accuracy:" + accuracy);
		} catch (JSONException e) {
			LogApi.e("transferGroupLocationFile", "longitude is null");
		}
		SciShare.saveRcsLocFile(body, longitude, latitude, accuracy, file, cId);

		// Group transfers register with chat type 2.
		if (eventHelper != null) {
			// register file transfer event
			eventHelper.addToResendList(cId, 4, 2);
		}

		long threadId = entry.getThreadId();
		// The group is flagged to show in the chat list before the send.
		MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId, 1);
		// Returns the record id, or 0 when the group has no chat URI and its sending messages are
		// failed instead.
		return transferGroupFileByEntry(entry, file_record_id, file,
				filetype, duration, cId, compressImage, vCardData, vCardIdent);
	}

	
	/*
	 * transfer file message to group and file server.
	 */
	public long transferGroupFile(String groupName, String file, int filetype,
			int duration, long fileDbId, long[] msgId, String compress_image,
			String vCardData, String vCardIdent) {
		LogApi.d("IM_FileTransferManager", "transferGroupFile groupName:" + groupName + ", file:"
				+ file + ", fileDbId:" + fileDbId + ",filetype:" + filetype);

		long file_record_id = 0;
		String cId = "";
		ChatGroupEntry entry = MessageTable.getInstance()
				.getChatGroupEntryByGroupName(groupName);
		if (entry == null) {
			return 0;
		}
		// fileDbId > 0 resends an existing row: its message is reset and its status broadcast, and
		// its stored duration, global transfer id and message id replace the arguments. Otherwise
		// a new row is added.
		if (fileDbId > 0) {
			FileTransferEntry fileEntry = MessageTable.getInstance()
					.getFileTransferEntryByRecordId(fileDbId);

			// An unknown record id returns 0 with no changes.
			if (null == fileEntry) {
				logger.debug("transferGroupFile Error fileDbId = " + fileDbId
						+ " groupName = " + groupName);
				return 0;
			}

			LogApi.d("IM_FileTransferManager", "transferGroupFile fileEntry.file:"
					+ fileEntry.getFileName());
			// update file status
			MessageTable.getInstance().markGroupMessageStatus(
					fileEntry.getMessageID(), 0);

			FileMessage msg = getFileMessageByEntry(fileEntry);

			long id = MessageTable.queryFileRecordIdByMsgId(Long
					.toString(fileEntry.getMessageID()), 2);

			MessageTable.getInstance().updateFileTransferStatus(id, 0);

			// filetype 5, which addGroupFileToDb stores as "rcs.im", broadcasts the group text
			// message. Other types broadcast the file message with 32.
			if (5 != filetype) {
				broadcastFileMessageStatus(msg, 32);
			} else {
				Message beMsg = MessageTable.getInstance()
						.getMessageByMessageId(fileEntry.getMessageID(), 2);
				LogApi.d("IM_FileTransferManager", "broadCastTextMessageStatusChangeEvent status:"
						+ beMsg.getStatus());
				Intent intent = new Intent(
						"com.huawei.rcs.message.EVENT_MESSAGE_STATUS_CHANGED");
				intent.putExtra("message", beMsg);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
			duration = fileEntry.getDuration();
			cId = fileEntry.getGlobalTransId();
			// msgId[0] gets the existing message id, so the caller reads the same field a new send
			// would fill.
			msgId[0] = fileEntry.getMessageID();
			file_record_id = fileDbId;
		} else {
			cId = SciShare.genGlobalTransferId();
			file_record_id = addGroupFileToDb(entry, file, filetype, duration,
					msgId, compress_image, cId, vCardData, vCardIdent, null);
		}

		if (eventHelper != null) {
			// register file transfer event
			eventHelper.addToResendList(cId, 4, 2);
		}

		long threadId = entry.getThreadId();
		MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId, 1);
		return transferGroupFileByEntry(entry, file_record_id, file,
				filetype, duration, cId, compress_image, vCardData, vCardIdent);
	}

	/*
	 * send mass file message
	 */
	public long transferMassFile(long thread_id, List<String> receivers,
			String file, int filetype, int duration, long fileDbId,
			long[] msgId, String compress_image, String vCardData,
			String vCardIdent) {
		LogApi.d("IM_FileTransferManager", "transferMassFile threadId:" + thread_id + ", file:"
				+ file + ", fileDbId:" + fileDbId + ",");

		long file_record_id = 0;
		String cId = "";
		// Mass sends find the group entry by thread id rather than by name, and return 0 when none
		// is found.
		ChatGroupEntry entry = MessageTable.getInstance()
				.getChatGroupEntryByThreadId(thread_id);
		if (entry == null) {
			return 0;
		}

		String conversationId = entry.getConversationId();
		LogApi.d("IM_FileTransferManager", "transferMassFile conversationId:" + conversationId);
		// An empty conversation id is replaced by a generated one for this send only. It is not
		// saved to the entry.
		if (TextUtils.isEmpty(conversationId)) {
			conversationId = SciIm.imGenerateGlobalGrpId();
		}

		// The AS URI is read from the DM configuration at asUriPath. A null or empty value falls
		// back to a fixed URI.
		String dmParam = SciCfg.getDmParam(asUriPath);
		if (null == dmParam || dmParam.equals("")) {
			dmParam = "sip:msg.psi.carrier.example";
		}

		// The resend branch mirrors transferGroupFile, with chat type 3 for the record lookup and
		// a file status broadcast for every type.
		if (fileDbId > 0) {
			FileTransferEntry fileEntry = MessageTable.getInstance()
					.getFileTransferEntryByRecordId(fileDbId);

			if (null == fileEntry) {
				logger.debug("transferMassFile Error fileDbId = " + fileDbId);
				return 0;
			}

			LogApi.d("IM_FileTransferManager", "transferMassFile fileEntry.file:"
					+ fileEntry.getFileName());
			// update file status
			MessageTable.getInstance().markGroupMessageStatus(
					fileEntry.getMessageID(), 0);

			long id = MessageTable.queryFileRecordIdByMsgId(Long
					.toString(fileEntry.getMessageID()), 3);

			MessageTable.getInstance().updateFileTransferStatus(id, 0);

			FileMessage msg = getFileMessageByEntry(fileEntry);
			broadcastFileMessageStatus(msg, 32);

			duration = fileEntry.getDuration();
			cId = fileEntry.getGlobalTransId();
			msgId[0] = fileEntry.getMessageID();

			file_record_id = fileDbId;
		} else {
			cId = SciShare.genGlobalTransferId();
			// svrInfo is null, so the stored body is label + " file:/" + path.
			file_record_id = addMassFileToDb(thread_id, null, file, filetype,
					duration, msgId, compress_image, cId, vCardData,
					vCardIdent);
		}

		// Mass transfers register with chat type 3.
		if (eventHelper != null) {
			// register file transfer event
			eventHelper.addToResendList(cId, 4, 3);
		}

		int type = getSciShareTypeBySaShareType(filetype);
		// Offline, the row and the resend registration remain, and the record id is returned
		// without a send.
		if (!isNetAndImsAvailable()) {
			return file_record_id;
		}

		massTransferSender.transferMassFile(file_record_id,
				dmParam, receivers, file, duration, cId, compress_image, type,
				conversationId, vCardData, vCardIdent);

		if (0 != file_record_id)
			return file_record_id;
		return 0;
	}
	
	/*
	 * send mass location file message
	 */
	public long transferMassLocationFile(long thread_id, List<String> receivers,
			String locinfo, String file, int filetype, int duration, long fileDbId,
			long[] msgId, String compress_image, String vCardData,
			String vCardIdent) {
		LogApi.d("IM_FileTransferManager", "transferMassFile threadId:" + thread_id + ", file:"
				+ locinfo + ", fileDbId:" + fileDbId + ",");

		long file_record_id = 0;
		String cId = "";
		String body = null;
		String longitude = null;
		String latitude = null;
		String accuracy = null;
		ChatGroupEntry entry = MessageTable.getInstance()
				.getChatGroupEntryByThreadId(thread_id);
		if (entry == null) {
			return 0;
		}

		String conversationId = entry.getConversationId();
		LogApi.d("IM_FileTransferManager", "transferMassFile conversationId:" + conversationId);
		if (TextUtils.isEmpty(conversationId)) {
			conversationId = SciIm.imGenerateGlobalGrpId();
		}

		String dmParam = SciCfg.getDmParam(asUriPath);
		if (null == dmParam || dmParam.equals("")) {
			dmParam = "sip:msg.psi.carrier.example";
		}

		// A new row is always created here. fileDbId is only logged, and locinfo is passed as
		// svrInfo, so the stored body is the raw JSON.
		cId = SciShare.genGlobalTransferId();
		file_record_id = addMassFileToDb(thread_id, locinfo, file, filetype,
				duration, msgId, compress_image, cId, vCardData,
				vCardIdent);
		// Same parsing rules as the other location senders.
		try {
			JSONObject object = new JSONObject(locinfo);
			longitude = object.getString("longitude");
			if (TextUtils.isEmpty(longitude)) {
				LogApi.e("transferMassFile", "longitude is null");
			}
			body = object.optString("body", "");
			latitude = object.optString("latitude", "");
			accuracy = object.optString("accuracy", "0");
			LogApi.d("IM_FileTransferManager", "transferMassFile longitude:" + longitude + ",latitude:" + latitude + ",accuracy:" + accuracy);
		} catch (JSONException e) {
			LogApi.e("transferMassFile", "longitude is null");
		}
		// The location file is saved under the new global transfer id before the network check.
		SciShare.saveRcsLocFile(body, longitude, latitude, accuracy, file, cId);
		int type = getSciShareTypeBySaShareType(filetype);
		if (!isNetAndImsAvailable()) {
			return file_record_id;
		}

		massTransferSender.transferMassFile(file_record_id,
				dmParam, receivers, file, duration, cId, compress_image, type,
				conversationId, vCardData, vCardIdent);

		if (0 != file_record_id)
			return file_record_id;
		return 0;
	}

	/*
	 * add mass transfer message to db
	 */
	private long addMassFileToDb(long thread_id, String svrInfo, String file,
			int filetype, int duration, long[] msgId, String compress_image,
			String cId, String vCardData, String vCardIdent) {
		String vCardStr = null;
		LogApi.d("IM_FileTransferManager", "addTransferMassFileToDb thread_id:" + thread_id
				+ ",file:" + file + ", compress_image:" + compress_image);
		String mymessage = "";
		String cMimeType = "";
		int msgType = 100;
		// filetype picks label, service type and message type: 0 image/102, 1 ptt/104, 2
		// vcard/106, 4 video/110, 5 location "rcs.im"/4, anything else (including 3) file/100.
		switch (filetype) {
		case 0:
			mymessage = "[Image]";
			cMimeType = "rcs.image";
			msgType = 102;
			break;
		case 1:
			mymessage = "[Voice message]";
			cMimeType = "rcs.ptt";
			msgType = 104;
			break;
		case 2:
			mymessage = "[vCard]";
			cMimeType = "rcs.vcard";
			msgType = 106;
			// An unreadable vCard is only logged, leaving vCardStr null on the row.
			VCardEntry vCard = MessageUtil.readVCard(file);
			logger.debug("addTransferMassFileToDb type is vcard, vCardEntry = "
					+ vCard + ",file:" + file);
			if (null != vCard) {
				vCardStr = vCard.toString();
			} else {
				logger.error("addTransferMassFileToDb type is vcard, vCardEntry is null ");
			}
			break;
		case 4:
			mymessage = "[Video]";
			cMimeType = "rcs.video";
			msgType = 110;
			break;
		case 5:
			mymessage = "[Location]";
			cMimeType = "rcs.im";
			msgType = 4;
			break;
		default:
			mymessage = "[File]";
			cMimeType = "rcs.file";
			msgType = 100;
			break;
		}

		long file_record_id = 0;
		MessagingApi.dbChangeNotifyEnabled = false;
		// A non-null svrInfo replaces the label entirely, which is how the mass location path
		// stores its JSON.
		if (svrInfo != null) {
			mymessage = svrInfo;
		} else {
			mymessage = mymessage + " file:/" + file;
		}
		// msgId[0] gets the new mass message id, so the caller's array needs a slot.
		msgId[0] = MessageTable.getInstance().addAttachMassMessage(thread_id,
				msgType, mymessage, vCardData, vCardIdent, null);
		File localFile = new File(file);
		long size = localFile.length();
		String no = SysApi.TimeUtils
				.getGreenWichTime(System.currentTimeMillis());
		// Mass rows have an empty peer and chat type 3 in the slot where single rows use 1 and
		// group rows 2.
		file_record_id = MessageTable.getInstance().addFileTransferEntry(
				thread_id, msgId[0], "", null,
				2, file, compress_image,
				cMimeType, size, vCardStr, duration, 0L, null, no, cId,
				3, null, 0L, 0,
				vCardData, vCardIdent, null, null, false, 0);
		MessagingApi.dbChangeNotifyEnabled = true;
		MessagingApi.broadcastDbChanged();

		return file_record_id;
	}

	/*
	 * resend a group file transfer, return id for db
	 */
	public long resetTransferGroupFileToDb(String groupName, long fileDbId, long[] msgId, int type) {
		LogApi.d("IM_FileTransferManager", "resetTransferGroupFileToDb groupName:" + groupName
				+ ",fileDbId:" + fileDbId);

		// Only resets an existing row and registers it for resend. It does not send. A fileDbId of
		// 0 or less, or one with no row, returns 0.
		if (fileDbId > 0) {
			FileTransferEntry fileEntry = MessageTable.getInstance()
					.getFileTransferEntryByRecordId(fileDbId);

			if (null == fileEntry) {
				logger.debug("transferGroupFile Error fileDbId = " + fileDbId
						+ " groupName = " + groupName);
				return 0;
			}

			// update file status
			long messageId = fileEntry.getMessageID();
			MessageTable.getInstance().markGroupMessageStatus(messageId, 0);
			long id = MessageTable.queryFileRecordIdByMsgId(Long
					.toString(messageId), 2);
			MessageTable.getInstance().updateFileTransferStatus(id, 0);

			FileMessage msg = getFileMessageByEntry(fileEntry);
			
			// type 5 broadcasts the group text message; other types broadcast the file message
			// with 32.
			if (5 != type) {
				broadcastFileMessageStatus(msg, 32);
			} else {
				Message beMsg = MessageTable.getInstance()
						.getMessageByMessageId(fileEntry.getMessageID(), 2);
				LogApi.d("IM_FileTransferManager", "broadCastTextMessageStatusChangeEvent status:"
						+ beMsg.getStatus());
				Intent intent = new Intent(
						"com.huawei.rcs.message.EVENT_MESSAGE_STATUS_CHANGED");
				intent.putExtra("message", beMsg);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
			if (eventHelper != null) {
				// register file transfer event
				eventHelper.addToResendList(fileEntry.getGlobalTransId(), 4, 2);
			}
			msgId[0] = messageId;
			return fileDbId;
		}
		return 0;
	}

	/*
	 * save location file, then add it to db
	 */
	public long addTransferGroupLocationFileViaFtToDb(String groupName,
			String file, int filetype, int duration, long[] msgId,
			String compress_image, String vCardData, String vCardIdent,
			String result, String locInfo) {
		ChatGroupEntry entry = MessageTable.getInstance()
				.getChatGroupEntryByGroupName(groupName);
		if (entry == null) {
			return 0;
		}
		String body = null;
		String longitude = null;
		String latitude = null;
		String accuracy = null;
		// The global transfer id is generated first, so the location file and the resend
		// registration use it before the rows exist.
		String cId = SciShare.genGlobalTransferId();
		try {
			JSONObject object = new JSONObject(locInfo);
			longitude = object.getString("longitude");
			if (TextUtils.isEmpty(longitude)) {
				LogApi.e("transferGroupLocationFile", "longitude is null");
			}
			body = object.optString("body", "");
			latitude = object.optString("latitude", "");
			accuracy = object.optString("accuracy", "0");
			LogApi.d("IM_FileTransferManager", "transferGroupLocationFile longitude:" + longitude + ",latitude:" + latitude + ",accuracy:" + accuracy);
		} catch (JSONException e) {
			LogApi.e("transferGroupLocationFile", "longitude is null");
		}
		SciShare.saveRcsLocFile(body, longitude, latitude, accuracy, file, cId);
		if (eventHelper != null) {
			// register file transfer event
			eventHelper.addToResendList(cId, 4, 2);
		}
		// locInfo goes into the compress_image slot, which addGroupFileToDb turns into the body
		// when filetype is 5.
		return addGroupFileToDb(entry, file, filetype, duration, msgId,
				locInfo, cId, vCardData, vCardIdent, result);
	}

	/*
	 * new file, then message
	 */
	public long addTransferGroupFileToDb(String groupName, String file,
			int filetype, int duration, long[] msgId, String compress_image,
			String vCardData, String vCardIdent, String result) {
		ChatGroupEntry entry = MessageTable.getInstance()
				.getChatGroupEntryByGroupName(groupName);
		if (entry == null) {
			return 0;
		}
		// Registers the new global transfer id for resend, then adds the rows. Nothing is sent
		// here.
		String cId = SciShare.genGlobalTransferId();
		if (eventHelper != null) {
			// register file transfer event
			eventHelper.addToResendList(cId, 4, 2);
		}
		return addGroupFileToDb(entry, file, filetype, duration, msgId,
				compress_image, cId, vCardData, vCardIdent, result);
	}

	/*
	 * add message, then file record to db
	 */
	private long addGroupFileToDb(ChatGroupEntry entry, String file,
			int filetype, int duration, long[] msgId, String compress_image,
			String cId, String vCardData, String vCardIdent, String result) {
		// Returns -1 for a null entry. The public callers check the entry themselves and return 0
		// before reaching this point.
		if (null == entry) {
			LogApi.e("IM_FileTransferManager", "addTransferGroupFileToDb entry is empty");
			return -1;
		}

		long file_record_id = -1;
		String vCardStr = null;
		String mymessage = "";
		String cMimeType = "";
		int msgType = 100;
		long thread_id = entry.getThreadId();
		LogApi.d("IM_FileTransferManager", "addTransferGroupFileToDb thread_id:" + thread_id
				+ ",file:" + file + ", compress_image:" + compress_image);
		switch (filetype) {
		case 0:
			mymessage = "[Image]";
			cMimeType = "rcs.image";
			msgType = 102;
			break;
		case 1:
			mymessage = "[Voice message]";
			cMimeType = "rcs.ptt";
			msgType = 104;
			break;
		case 2:
			mymessage = "[vCard]";
			cMimeType = "rcs.vcard";
			msgType = 106;
			VCardEntry vCard = MessageUtil.readVCard(file);
			logger.debug("addTransferGroupFileToDb type is vcard, vCardEntry = "
					+ vCard + ",file:" + file);
			if (null != vCard) {
				vCardStr = vCard.toString();
			} else {
				logger.error("addTransferGroupFileToDb type is vcard, vCardEntry is null ");
			}
			break;
		case 4:
			mymessage = "[Video]";
			cMimeType = "rcs.video";
			msgType = 110;
			break;
		// For type 5 the compress_image argument carries location JSON, so it becomes both the
		// body and the vCard string, and the preview path is cleared.
		case 5:
			mymessage = compress_image;
			vCardStr = compress_image;
			compress_image = null;
			cMimeType = "rcs.im";
			msgType = 4;
			break;
		default:
			mymessage = "[File]";
			cMimeType = "rcs.file";
			msgType = 100;
			break;
		}

		MessagingApi.dbChangeNotifyEnabled = false;
		// The outgoing group message uses the entry's chat URI, and msgId[0] gets its id.
		msgId[0] = MessageTable.getInstance().addOutgoingAttachGroupMessage(
				thread_id, msgType, mymessage, entry.getChatUri(), 0,
				null, null);
			
		File localFile = new File(file);
		long size = localFile.length();
		String no = SysApi.TimeUtils
				.getGreenWichTime(System.currentTimeMillis());
		// Location rows (message type 4) get 6 in the last slot, the same value the location
		// receivers pass as service kind.
		int loc = 0;
		if (msgType == 4) {
			loc = 6;
		}
		// Group rows have an empty peer and chat type 2. result is stored in the slot that single
		// rows leave null.
		file_record_id = MessageTable.getInstance().addFileTransferEntry(
				thread_id, msgId[0], "", null,
				2, file, compress_image,
				cMimeType, size, vCardStr, duration, 0L, null, no, cId,
				2, null, 0L, 0,
				vCardData, vCardIdent, result, null, false, loc);
		MessagingApi.dbChangeNotifyEnabled = true;
		MessagingApi.broadcastDbChanged();

		return file_record_id;
	}

	// add group file to db marked as failed
	public long addTransferGroupFileToDbAsFail(String groupName, String file,
			int filetype, int duration, long[] message_id, String vCardStr) {
		ChatGroupEntry entry = MessageTable.getInstance()
				.getChatGroupEntryByGroupName(groupName);
		if (entry == null) {
			return 0;
		}
		String cId = SciShare.genGlobalTransferId();

		// The vCardStr argument lands in the compress_image slot, which becomes the body only for
		// type 5. A generated group id fills the vCardData slot.
		long file_record_id = addGroupFileToDb(entry, file, filetype, duration,
				message_id, vCardStr, cId, SciIm.imGenerateGlobalGrpId(), null,
				null);
		// A non-positive id, such as the -1 for a null entry, returns 0 before any status is
		// marked.
		if (0 >= file_record_id) {
			return 0;
		}
		// Message and row are marked failed right after insertion. Nothing is registered or sent.
		MessageTable.getInstance().markGroupMessageStatus(message_id[0], 4);
		MessageTable.getInstance().updateFileTransferStatus(file_record_id, 7);

		return file_record_id;
	}

	// close group file transfer
	public void exitGroupFileTransfer(String groupName, long tid,
			int messageType, long message_id, boolean can_file_cancel) {
		// The message is marked failed even when can_file_cancel is false. tid is handed on as the
		// record id of cancelFileTransferSession.
		MessageTable.getInstance().markSendingGroupMessageStatusAsFailed(
				message_id);
		if (can_file_cancel) {
			cancelFileTransferSession(tid);
		}
	}


    private long transferGroupFileByEntry(ChatGroupEntry chatEntry, long id, String file, 
            int scifileType, int duration, String thumb, String preview, String contributionId, String key) {
        long thread_id = chatEntry.getThreadId();
        String subject = chatEntry.getGlobalGroupId();
        String chatUri = chatEntry.getChatUri();
        String serverSubject = null;

        // When a server subject is stored for the thread, the entry's server subject is sent.
        // Otherwise the entry's local subject is used.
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
        // Without a chat URI, every sending message in the thread is marked failed and 0 is
        // returned. Nothing is sent.
        if (null == chatUri || "".equals(chatUri)) {
            MessageTable.getInstance().markAllSendingGroupMessageStatusAsFailed(thread_id);
            logger.debug("transferGroupFile thread_id:" + thread_id + " no chatUri:" + chatUri);
            return 0;
        }
        // Members are read with filter 0. An empty list leaves groupMember null rather than a
        // zero-length array.
        List<ChatMemberInfo> groupMemberList = MessageTable.getInstance().getGroupMemberListByThreadId(thread_id, 0);
        if (groupMemberList.size() > 0) {
            groupMember = new String[groupMemberList.size()];
            int i = 0;
            for (ChatMemberInfo chatMemberInfo : groupMemberList) {
                groupMember[i++] = chatMemberInfo.getRcsUri();
            }
        }
        // The local number is converted to the stack's, e.g. 4 (video) becomes 6.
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
        // A missing DM parameter falls back to a fixed URI.
        String dmUri = SciCfg.getDmParam(asUriPath);
        if(dmUri == null || dmUri.equals("")){
            dmUri = "sip:messaging.example";
        }
        List<String> numbers = GroupMessageTable.getGroupMemberNumbers(thread_id);

        LogApi.d("IM_FileTransferManager", "transferMassFileByEntry recordId:" + id + ",file:" + file
                + ", duration:" + duration + ",preview:" + preview);
        int shareType = getSciShareTypeBySaShareType(scifileType);
        // The row is reset to 0 and sent to the member numbers of the thread.
        MessageTable.getInstance().updateFileTransferStatus(id, 0);
        massTransferSender.transferMassFile(id, dmUri, numbers, file, duration, thumb, preview, shareType, convid, contributionId, key);
        return id;
    }

    /**
     * Maps stored type strings to the local numbering used by getAcceptFilePath2 and
     * getSciShareTypeBySaShareType: image 0, ptt 1, vcard 2, file 3, video 4, im 5. Null or
     * unknown strings give 3.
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
     * Converts local numbers to the stack's: 0 stays 0, 1 (ptt) becomes 2, 2 and 3 become 1, 4
     * becomes 6, 5 becomes 7, and any other value becomes 1.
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
     * Same target numbering from the type string: video 6, im 7, image 0, ptt 2. vcard, file, null
     * and unknown strings all give 1.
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

    private boolean isInReceiveStore(String path) {
        try {
            // getCanonicalPath resolves "." and ".." segments, so "/store/../etc/x" is tested as
            // "/etc/x". Requiring a separator after the base means a sibling like "/storeX/a" does
            // not match "/store".
            String target = new File(path).getCanonicalPath();
            // Paths under the default location or under the configured store are accepted, and an
            // empty configured path is skipped. getCfgFileStorePath also creates that folder when
            // it is missing.
            String[] bases = { defaultStoredLocation, getCfgFileStorePath() };
            for (String base : bases) {
                if (!TextUtils.isEmpty(base)
                        && target.startsWith(new File(base).getCanonicalPath() + File.separator)) {
                    return true;
                }
            }
        } catch (IOException e) {
            // An IOException while resolving counts as outside the store.
            LogApi.e("IM_FileTransferManager", "isInReceiveStore() exception:" + e.getMessage());
        }
        return false;
    }

    private String getAcceptFilePath2(String acceptName, int sciShareType) {
        // a name that already holds a path inside the receive store is used as it is
        if ((acceptName != null) && (acceptName.contains("/") || acceptName.contains("\\"))) {
            if (isInReceiveStore(acceptName)) {
                return acceptName;
            }
            // A path outside the store keeps only its last segment, e.g. "../../x/a.jpg" becomes
            // "a.jpg", and a name ending in a separator becomes "".
            int sep = Math.max(acceptName.lastIndexOf('/'), acceptName.lastIndexOf('\\'));
            acceptName = acceptName.substring(sep + 1);
        }
        String fileUri = null;
        // Empty, ".", ".." and null names become "-". Other names have each of ?, :, *, |, <, >
        // replaced with "-", e.g. "a:b?.txt" becomes "a-b-.txt".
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

        // A configured store path, which already ends in a separator, takes precedence over the
        // per-type folders.
        if (!TextUtils.isEmpty(configWaitingPath)) {
            waitingPath = configWaitingPath + acceptName;
        } else {
            // sciShareType is the local numbering from getShareTypeByFiletype. 3 (file), 5 (im)
            // and anything else go to the generic folder.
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
        // The name returned by SysApi.FileUtils.existThenRenameFile is the one created and
        // returned.
        String newName = SysApi.FileUtils.existThenRenameFile(fileUri);
        waitingDir = new File(newName);

        // Parent folders are made when the file is not there yet. A false result from mkdirs,
        // which it also returns when the folder already exists, is only logged.
        if (!waitingDir.exists()) {
            if (!waitingDir.getParentFile().mkdirs()) {
                LogApi.i("IM_FileTransferManager", "getAcceptFilePath() mkdirs.");
            }
        }
        return newName;
    }


    /**
     * Looks the row up by message id and chat type and accepts with isAutoAccept false, so a
     * non-HTTP transfer with a preview is fetched through downloadFile2.
     */
    public void acceptFileTransfer(long msgId, int chatType) {
        FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByMsgId(msgId, chatType);
        acceptFileTransferSession(fileTransferEntry, false);
    }

    /**
     * Rejects the row linked to the message. A missing row is logged and ignored by
     * rejectFileTransferSession.
     */
    public void rejectFileTransfer(long msgId, int chatType) {
        FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByMsgId(msgId, chatType);
        rejectFileTransferSession(fileTransferEntry, false);
    }


    /**
     * Accepting by record id passes isAutoAccept true, so non-HTTP transfers use the stack accept.
     */
    public void acceptFileTransferSession(long recordId) {
        FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
        acceptFileTransferSession(fileTransferEntry, true);
    }

    public void acceptFileTransferSession(FileTransferEntry fileTransferEntry, boolean isAutoAccept) {
        if (null == fileTransferEntry) {
            logger.debug("acceptFileTransferSession() fileTransferEntry is null ");
        } else {
            logger.debug("acceptFileTransferSession() Get transfer Id from database: recordId = "
                    + fileTransferEntry.getRecordId() + " transferId = " + fileTransferEntry.getTransferId()
                    + " acceptName = " + fileTransferEntry.getFileName() + ",msgId:" + fileTransferEntry.getMessageID());
            // A transfer id of -1 stops here with no change.
            if (fileTransferEntry.getTransferId() == -1) {
                return;
            }
            // Offline, the row and message are marked failed and failure broadcasts go out.
            // Nothing is accepted.
            if (!isNetAndImsAvailable()) {
                markFileAsFailed(fileTransferEntry.getRecordId());
                return;
            }        

            String fullFileName = fileTransferEntry.getFileName();
            int sciShareType = getShareTypeByFiletype(fileTransferEntry.getFiletype());
            LogApi.i("IM_FileTransferManager", "acceptFileTransferSession db newName : " + fullFileName);
            String newName = null;
            // A null name stays null and is caught by the empty check below. A path already inside
            // the receive store is kept. Anything else is mapped by getAcceptFilePath2.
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

            // The target path is saved before the status moves to 1, so the completion handlers
            // later read the final file name from the row.
            boolean result = MessageTable.getInstance().updateFileTransferFullFileName(
                    fileTransferEntry.getRecordId(), newName);

            MessageTable.getInstance().updateFileTransferStatus(fileTransferEntry.getRecordId(), 1);
            updateMessageStatus(fileTransferEntry, 1);
            // Rows without a message and location rows (local type 5) get no file broadcast.
            if (fileTransferEntry.getMessageID() > 0 && sciShareType != 5) {
                broadcastFileMessageStatus(getFileMessageByEntry(fileTransferEntry), 32);
            }

            // An empty compress path counts as a transfer without a preview.
            boolean noIconMode = TextUtils.isEmpty(fileTransferEntry.getCompressPath());
            logger.debug("acceptFileTransferSession() Update full file name: _id=" + fileTransferEntry.getRecordId()
                    + ", isMainVersion" + SciCfg.getSdkVersion() + ", transferId=" + fileTransferEntry.getTransferId()
                    + ", fullFileName=" + newName + ", result=" + result + ", isAutoAccept = " + isAutoAccept
                    + ", noIconMode:" + noIconMode+", transferType:"+fileTransferEntry.getTransferType());
            if (sciShareType == 0) {
                SciLog.logQoePrint("ImageShare_downloadstart");
            }
            // Transfer type 1 always goes through downloadFile2. A stored download URL first
            // replaces the global transfer id on this entry object only, not in the table.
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
     * Same flow as acceptFileTransferSession, but it returns the chosen path (null on every early
     * exit), leaves the linked message status alone, and does not swap in the download URL.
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
            // A name is kept as it is only when it contains the default location and lies inside
            // the store.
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

    public void rejectFileTransferSession(FileTransferEntry fileTransferEntry, boolean autoReject) {
        if (null == fileTransferEntry) {
            logger.debug("rejectFileTransferSession() fileTransferEntry is null ");
            return;
        }
        if (fileTransferEntry.getTransferId() == -1) {
            logger.debug("rejectFileTransferSession() getTransferId() is null ");
            return;
        }

        // The stored type string is mapped to the local numbering before it is passed to the
        // stack.
        int sciShareType = getShareTypeByFiletype(fileTransferEntry.getFiletype());
        logger.debug("rejectFileTransferSession() Get transfer Id from database: recordId = "
                + fileTransferEntry.getRecordId() + ", result:transferId = " + fileTransferEntry.getTransferId()
                + " scifileType = " + sciShareType + ",msgId:" + fileTransferEntry.getMessageID());

        // Status 5 is written first, the same value onFileTransferRejected writes.
        MessageTable.getInstance().updateFileTransferStatus(fileTransferEntry.getRecordId(), 5);
        // Rows with a message broadcast 64, the value the failure broadcasts also use, and mark
        // the message with status 5.
        if (fileTransferEntry.getMessageID() > 0) {
            broadcastFileMessageStatus(getFileMessageByEntry(fileTransferEntry), 64);
            logger.debug("rejectFileTransferSession: set group_message table status failed");
            updateMessageStatus(fileTransferEntry, 5);
            fileTransferEntry.setStatus(5);
        }
        // HTTP transfers (type 1) have no stack session to reject, so only the local state
        // changes.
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
        // sciShareType arrives in local numbering and is converted to the stack's numbering before
        // the call.
        long scifileType = getSciShareTypeBySaShareType(sciShareType);
        // Group rows take content URI, chat URI and conversation id from the group entry, all null
        // if the group is gone. Single rows use the peer URI and the thread's conversation id with
        // a null content URI.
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
            // The destination address is the chat URI after MessageTable.adjustNumber.
            String address = MessageTable.adjustNumber(chatUri);
            massTransferSender.downloadFile(address, fileTransferEntry.getRecordId(), contentUri,
                    newName, fileTransferEntry.getGlobalTransId(), fileTransferEntry.getFilesize(),
                    fileTransferEntry.getDuration(), scifileType, fileTransferEntry.getTransferType(), convid, contributionId, fileHash);
        }
    }


    public void rejectFileTransferSession(long recordId, final int scifileType) {
		// The transfer id is queried first, and -1 returns with nothing changed.
		long rejectTransferId = MessageTable.getInstance().queryFileTransferId(recordId);
        logger.debug("rejectFileTransferSession recordId = " + recordId + ", result:transferId = " + rejectTransferId);
        if (rejectTransferId == -1) {
            return;
        }
        FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByRecordId(
                recordId);
        // HTTP rows are marked 5 and broadcast locally without calling the stack. Other rows keep
        // their status here and only ask the stack, passing scifileType as given.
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


    public void cancelFileTransferSession(long recordId) {
        // Only asks the stack to cancel. The row status changes later if onFileTransferCanceled
        // arrives.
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
        // This variant writes status 4 and broadcasts 64 itself before calling the stack.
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
        // An existing row with the same global transfer id decides, in checkFileState2, whether
        // the offer is rejected, ignored or handled.
        FileTransferEntry fileTransferEntry = null;
        if (!TextUtils.isEmpty(globalTransId)) {
            fileTransferEntry = MessageTable.getInstance().getFileMessageByGlobalTransId(globalTransId);
        }
        // Returns when checkFileState2 has already dealt with the offer, e.g. a repeat of a
        // finished transfer or too little free space.
        if (!checkFileState2(fileTransferEntry, transferId, fileType, globalTransId, null)) {
            return;
        }
        // The full URI is cached against its user part before any row is written.
        String uriWithoutNumber = MessageUtil.getUriUserPart(fromUri);
        ChatManager.setContactUri(uriWithoutNumber, fromUri);
        
        String sciType = "rcs.ptt";
        String previewPath = null;
        long recordId = 0;
        logger.debug("onReceivePttFileTransfer() bIsaddAfterCompleted:" + isAddAfterCompleted);

        // The text message is written on arrival only when isAddAfterCompleted is false. The
        // duration is cast from long to int.
        recordId = addIncomingFileToDb(transferId, file, fileType, globalMessageId, messageId, globalTransId,
                previewPath, fileTransferEntry, uriWithoutNumber, displayName, sciType, "[Voice message]",
                (int) duration, !isAddAfterCompleted, aLink, time, compact, contributionId, filehash, null,isFileCapacityExceeded,
            fileCapacityValue);

        // The new row is set to 0 before it is accepted.
        MessageTable.getInstance().updateFileTransferStatus(recordId, 0);


        // Voice messages are accepted at once. An exception is logged and the broadcast below
        // still follows.
        try {
            FileTransferEntry fileTransferEntry1 = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
            acceptFileTransferSession(fileTransferEntry1, true);
        } catch (Exception e) {
            LogApi.e("IM_FileTransferManager", "accept file transfer exception:" + e.getMessage());
        }
        // With complete false and autoaccept false, the broadcast fires only when
        // isAddAfterCompleted is false.
        broadcastMessageIncomingByType(recordId, false,false,null);
    }

    /**
     * check if vcard file
    **/
    public static boolean checkIsVcard(String file){
        // True only for a name ending in ".vcf" in any case, e.g. "Card.VCF". A name with no dot
        // gives a null suffix and false.
        if(TextUtils.isEmpty(file)){
            return false;
        }
        String postfix = null;
        int index = file.lastIndexOf(".");
        if(index != -1){
            postfix = file.substring(index);
        }
        return ".vcf".equalsIgnoreCase(postfix);
    }

    public boolean isVcardNotToAnaylyze(){
        return vcardAnalysisDisabled;
    }

    /**
     * Handles incoming vCards, including .vcf files diverted from onReceiveFileTransfer. Offers
     * with a preview text are shown at once; others are downloaded first.
     */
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
        // A non-empty pcTextInImage means a preview exists: the text row is added at once and no
        // download starts.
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
                // Without preview text the download is accepted immediately, and an exception is
                // only logged.
                acceptFileTransferSession(MessageTable.getInstance().
                        getFileTransferEntryByRecordId(id), true);
            }
        } catch (Exception e) {
            LogApi.e("IM_FileTransferManager", "accept file transfer exception:" + e.getMessage());
        }
        // Broadcasts as a single-chat vCard. With preview text, autoaccept true and complete false
        // make it fire at once.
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
        // Same preview rule as for vCards: preview text adds the text row and skips the download.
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
        // The arrival is not broadcast here. After completion, the handler's notifyTransferResult
        // sends the text message as incoming.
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
        // vCard detection can be switched off, in which case .vcf files stay generic.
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

        // Duplicates and oversized offers end here, as in the other receivers.
        if (!checkFileState2(entry, transferId, lSize, globalTransId, pcTextInImage)) {
            return;
        }

        String filetype = "rcs.file";
        String userdata = "[File]";
        if (0 != SciCfg.getSdkVersion()) {
            autoAccept = getFileAutoAccept(context);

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
        // The text row is added on arrival when isAddAfterCompleted is off, stack auto-accept is
        // off, or preview text came. With the switch on, auto-accept on and no preview, it is
        // false and the download starts first.
        boolean bIsaddAfterCompleted = !isAddAfterCompleted || !autoAccept || isAutoAccept;
        logger.debug("onReceiveFileTransfer" + "  mIsAutoAccept:" + autoAccept + ", bIsaddAfterCompleted:" + isAddAfterCompleted + ", isIconMode:" + isAutoAccept);

        // 临时发送被叫虚转时，需要在会话生成SMS,当前先让临时文件到达即生成，点击文件不文件为空
        if (transferType == 1) {
            bIsaddAfterCompleted = true;
        }

        // playerTimestamp is stored in the duration slot after a cast to int.
        long id = addIncomingFileToDb(transferId, fileName, lSize, pcMsgId, sourceInfo,
                globalTransId, textInImage, entry, src, userName, filetype, userdata, (int) playerTimestamp,
                bIsaddAfterCompleted, fileDownloadUrl, fileValidateTime, transferType,
                fileHash, fileExtInfo, null, isGroupChat, serviceKind);
        logger.debug("onReceiveFileTransfer recordId = " + id + " transferId = " + transferId + ",isNeedAddToSMS = " + bIsaddAfterCompleted
                + " fileDownloadUrl = " + fileDownloadUrl + ",fileValidity = " + fileValidateTime
                + " transferType = " + transferType);
        // When the row was added at once, the arrival is broadcast and no download starts.
        // Otherwise the transfer is accepted now and the broadcast waits for completion.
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

    /**
     * Accepts an extended file only when pcFileId maps to an earlier message and that file's
     * status is 1. Any other case rejects the session with code 3.
     */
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

        // isRejected starts true and is cleared by either failed check. A true value leads to the
        // accept branch below.
        boolean isRejected = true;
        long iOldFileMsgId = MessageTable.queryMsgIdByFileId(pcFileId);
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

        if (isRejected) {
            boolean AutoAccept = false;
            // The new row links to the old message id instead of a new text row, and no existing
            // entry is passed for deletion.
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
            // The accepted path and size are saved on the old message, e.g. "/store/a.bin
            // size:2048".
            if (!TextUtils.isEmpty(instanceId)) {
                String aggreatedInfo = instanceId + " size:" + lSize;
                MessageTable.getInstance().saveInstanceIdByMsgId(iOldFileMsgId, aggreatedInfo);
            }
            return;
        }
        if (isNetAndImsAvailable()) {
            // reject the incoming transfer
            massTransferSender.rejectFileTransfer(-1L, transferId, 3);
        }
    }

    @Override
    public void onFileTransferAccepted(long recordId, long transferId) {
        // Looks the row up by record id, then by transfer id. The row found supplies the record id
        // used afterwards.
        FileTransferEntry entry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);

        if (entry == null) {
            logger.debug("onFileTransferAccepted Error recordId = " + recordId + " transferId = " + transferId);
            entry = MessageTable.getInstance().getFileTransferEntryByTransferId(transferId);
            if (null == entry) {
                logger.debug("onFileTransferAccepted getFileTransferEntryByTransferId Error ");
                return;
            }
        }
        recordId = entry.getRecordId();

        // 1: accepted
        boolean result = MessageTable.getInstance().updateFileTransferStatus(recordId, 1);
        // Listeners are told before the message status is updated and before any broadcast.
        for (FileTransferEventListener listener : listeners) {
            listener.onFileTransferAccepted(recordId);
        }
        logger.debug("Update file transfer status to ACCEPTED: _id="
                + recordId
                + ", transferId=" + transferId
                + ", result=" + result);
        updateMessageStatus(entry, 1);
        // Location rows get no file broadcast.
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
        // The status is set on the object only, not written to the table, before broadcasting.
        fileMessage.setStatus(status);

        //同步状态到文件扩展表
        String filedId = fileMessage.getFileId();
        // Rows linked to an extension file id also save a mapped status in the extension table
        // through toFileMsgExtStatus.
        if (!TextUtils.isEmpty(filedId)) {
            LogApi.i("IM_FileTransferManager", " broadCastMessageStatusChangeEvent fileId : " + filedId);
            //文件扩展表中状态值定义和RCS的状态不同
            boolean isSend = fileMessage.isSender();
            int fileExtStatus = toFileMsgExtStatus(status, isSend);
            // 8: no file extension status
            if (fileExtStatus != 8) {
                MessageTable.getInstance().saveFileStatusByFileId(filedId, fileExtStatus);
            }
        }

        Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_STATUS_CHANGED");
        intent.putExtra("message", fileMessage);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    // maps a message status to the status kept in the file extension table
    private int toFileMsgExtStatus(int rcsStatus, boolean isSend) {
        // Maps 4 to 6, 16 to 4, and 64 to 5 when sent or 7 when received. Any other status, e.g.
        // 32, gives 8, and the caller then saves nothing.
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
        // Changes only the object's status before sending.
        textMessage.setStatus(status);

        Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_STATUS_CHANGED");
        intent.putExtra("message", textMessage);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastTextMessageIncoming2(Message textMessage, int status) {
        SciLog.logNty("IM_FileTransferManager", "broadcastTextMessageIncoming() status:" + status);

        // Sends the message as incoming with the given status set on the object.
        textMessage.setStatus(status);
        Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_INCOMING");
        intent.putExtra("message", textMessage);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sends the arrival with the autoaccept flag and preview text as extras, unless the message
     * was already stored locally.
     */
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
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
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

        // With autoaccept, only the pre-completion call broadcasts. Without it, the pre-completion
        // call broadcasts when isAddAfterCompleted is off and the completion call when it is on.
        // For example, autoaccept false, switch on, complete true broadcasts.
        boolean isIncoming = false;

        // 带文本的文件，或者自动下载时，画面上要收到文件就broadcast；-- 不区分是否接收完
        // 不带文本的，且非自动下载时，如果没收完文件就broadcast；
        // 取反，就是画面上可以不broadcast的情况
        // 1.不带文本的，且非自动下载时，如果收完文件就broadcast；
        if (autoaccept) {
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

        // Any non-null preview text forces the broadcast, whatever the rule above decided.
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
        // The autoaccept extra is always false from this method.
        intent.putExtra("autoaccept", false);
        intent.putExtra("textInImage", pcTextInImage);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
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
            // The group vCard flag is read whether or not isGroupMsg is true. With it on, a
            // non-auto-accepted vCard broadcasts only after completion.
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

        Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_INCOMING");
        intent.putExtra("message", fileMessage);
        intent.putExtra("autoaccept", false);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Missing rows and location rows get no progress broadcast.
     */
    private void broadcastMessageProgress(long recordId, int total, int transferred, int status) {

        FileTransferEntry entry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
        if (entry == null) {
            logger.debug("onFileTransferAccepted Error recordId = " + recordId);
            return;
        }

        if (entry.getFiletype().equals("rcs.im")) {
            return;
        }

        FileMessage fileMessage = MessageTable.getInstance().getFileMessageByRecordId(recordId);
        if (null == fileMessage) {
            SciLog.logNty("IM_FileTransferManager", "broaCastMessageProcessEvent() failed to getFileMessageByRecordId = "
                    + recordId);
            return;
        }

        // For type 2 rows not yet at the last chunk, e.g. 50 of 100 since 50 < 99, the transfer is
        // removed from and re-added to the resend list.
        if ((entry.getType() == 2) && (transferred < (total - 1))) {
            logger.debug("broaCastMessageProcessEvent() entry.getGlobalTransId()="
                    + entry.getGlobalTransId() + " entry.getChatType()=" + entry.getChatType());

            if (eventHelper != null) {
                MessageRetryManager.removeFromResendList(entry.getGlobalTransId());
                eventHelper.addToResendList(entry.getGlobalTransId(), 4, entry.getChatType());
            }
        }
        SciLog.logNty("IM_FileTransferManager", "EVENT_MESSAGE_PROGRESS_CHANGED recordId = " + recordId + "," +
                "msgId:" + fileMessage.getKeyId() + ",totalSize:" + total + ",transferredSize:" + transferred);

        // Sizes and status are set on the object only for the broadcast.
        fileMessage.setFileCurSize(transferred);
        fileMessage.setFileTotalSize(total);
        fileMessage.setStatus(status);

        Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_PROGRESS_CHANGED");
        intent.putExtra("message", fileMessage);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * onUpdateFileTransferProgress passes the transferred size first and the total second, so
     * total holds the transferred size here. The broadcast call swaps them back into
     * broadcastMessageProgress's (total, transferred) order.
     */
    private void handleFileTransferProgress(long recordId, long transferId, int total, int transferred) {

        // 2: transferring
        MessageTable.getInstance().updateFileTransferProgress(recordId, 2,
                total, transferred);
        for (FileTransferEventListener listener : listeners) {
            listener.onUpdateFileTransferProgress(recordId, total, transferred);
        }
        broadcastMessageProgress(recordId, transferred, total, 32);
    }

	@Override
	public void onUpdateFileTransferProgress(long recordId, long transferId,
			int transferredSize, int totalSize) {
		logger.info("onUpdateFileTransferProgress broascast transferredSize = "
				+ transferredSize + " " + "totalSize = " + totalSize);
		//获取文件传输对象
		FileTransferEntry entry = MessageTable.getInstance()
				.getFileTransferEntryByRecordId(recordId);
		// Falls back to a lookup by transfer id, as the other callbacks do.
		if (null == entry) {
			logger.debug("onUpdateFileTransferProgress Error " + "recordId = "
					+ recordId + " transferId = " + transferId);
			entry = MessageTable.getInstance().getFileTransferEntryByTransferId(
					transferId);
			if (null == entry) {
				logger.debug("onUpdateFileTransferProgress() "
						+ "getFileTransferEntryByTransferId Error ");
				return;
			}
		}
		recordId = entry.getRecordId();
		logger.info("onUpdateFileTransferProgress entry.getStatus = "
				+ entry.getStatus());

		//如果是取消、失败或完成状态返回
		if (4 == entry.getStatus()
				|| 7 == entry.getStatus()
				|| 3 == entry.getStatus()
				|| 6 == entry.getStatus()) {
			logger.debug("onUpdateFileTransferProgress() entry.getStatus "
					+ "== canceled or failed or completed no refresh db");
			return;
		} else
			/*
			 * 最后一段数据单独处理
			 */
			if ((transferredSize + 1) == totalSize) {
				logger.info("onUpdateFileTransferProgress "
						+ "broascast STATUS_SEND_LAST recordId = " + recordId);
				MessageTable.getInstance().updateFileTransferProgress(recordId,
						10, transferredSize,
						totalSize);
				broadcastMessageProgress(recordId, totalSize, transferredSize,
						128);
				return;
		}

		handleFileTransferProgress(recordId, transferId, transferredSize,
				totalSize);
	}

	/**
	 * 处理图片传输完成
	 * 
	 * @param entry 传输对象信息
	 */
	private void handleImageTransferCompleted(final FileTransferEntry entry) {
		// Runs on a new single-thread executor that is shut down after its one task, so the file
		// work leaves the callback thread. Results return through the handler.
		Runnable handleImageNotifyRunnable = new Runnable() {

			@Override
			public void run() {
				boolean isSupIconMode = true;
				//接收，下载完成
				if (1 == entry.getType()) {
					//如果压缩文件不存在
					if (TextUtils.isEmpty(entry.getCompressPath())
							|| !SysApi.FileUtils.isFileExist(entry
									.getCompressPath())) {
						// A received image with no preview on disk gets one made now, and the
						// row's compress path is updated.
						isSupIconMode = false;
						//生成压缩文件并更新压缩文件名称
						String compressFileName = SysApi.BitmapUtils
								.createBitMapCompressFile(context,
										entry.getFileName());
						MessageTable.getInstance()
								.updateTransferCompressedFilename(
										entry.getRecordId(), compressFileName);
					}

					logger.debug("onImageTransferCompleted() isSupIconMode:"
							+ isSupIconMode + ",entry.getCompressPath():"
							+ entry.getCompressPath() + ",file:"
							+ entry.getFileName());

					SciLog.logQoePrint("ImageShare_downloadOK");

					// A new text row is added only when isAddAfterCompleted is on and the preview
					// was just created. Otherwise the existing body is rewritten. Group rows are
					// left unchanged by this call.
					saveCompletedFileMessage(
							entry,
							isAddAfterCompleted && !isSupIconMode,
							"[Image]",
							null);
				} else {
					//如果是上传图片的话
					SciLog.logQoePrint("ImageShare_sendOK");
				}

				// Message 2 carries the entry type in arg1 and the record id in obj; arg2 0
				// selects a file status broadcast. Message 1 carries 1 when the preview already
				// existed.
				handler.obtainMessage(2, entry.getType(), 0,
						entry.getRecordId()).sendToTarget();

				handler.obtainMessage(1, isSupIconMode ? 1 : 0, 0,
						entry.getRecordId()).sendToTarget();
			}
		};

		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.submit(handleImageNotifyRunnable);
		executor.shutdown();
	}

	/**
	 * 传输完成（视频传输）
	 */
	private void handleVideoTransferCompleted(final FileTransferEntry entry) {
		Runnable handleVideoNotifyRunnable = new Runnable() {

			@Override
			public void run() {
				boolean isCompressFileExit = true;
				//如果类型是下载
				if (1 == entry.getType()) {
					//压缩文件不存在
					if (TextUtils.isEmpty(entry.getCompressPath())
							|| !SysApi.FileUtils.isFileExist(entry
									.getCompressPath())) {
						// A received video without a preview on disk gets a thumbnail extracted
						// now. The extracted duration is not written back.
						isCompressFileExit = false;
						//获取视频压缩缩略图以及时长信息
						Object[] objs = getVideoImageAndDuration(context,
								entry.getFileName());
						String svideoImgFileName = "";
						if (null != objs[0])
							svideoImgFileName = (String) objs[0];
						//更新文件压缩信息
						MessageTable.getInstance()
								.updateTransferCompressedFilename(
										entry.getRecordId(), svideoImgFileName);
					}

					// Only single chats (chat type 1) get the text message saved.
					if (1 == entry
							.getChatType()) {
						saveCompletedFileMessage(entry,
								isAddAfterCompleted && !isCompressFileExit,
								"[Video]",
								null);
					}
				}

				handler.obtainMessage(2, entry.getType(), 0,
						entry.getRecordId()).sendToTarget();

				handler.obtainMessage(1, isCompressFileExit ? 1 : 0, 0,
						entry.getRecordId()).sendToTarget();
			}
		};

		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.submit(handleVideoNotifyRunnable);
		executor.shutdown();
	}

	/**
	 * 处理VCard传输完成事件回调
	 */
	private void handleVCardTransferCompleted(final FileTransferEntry entry) {
		Runnable handleVCardNotifyRunnable = new Runnable() {

			@Override
			public void run() {
				//压缩文件是否存在
				boolean isCompressFileExit = false;
				// vCards are processed for entry type 1 or 3.
				if (!TextUtils.isEmpty(entry.getCompressPath())
						&& SysApi.FileUtils.isFileExist(entry.getCompressPath()))
					isCompressFileExit = true;

				//如果文件类型是下载或者是上传
				if (1 == entry.getType()
						|| 3 == entry.getType()) {
					//读取vcard实体信息
					VCardEntry vCardEntry = MessageUtil.readVCard(entry.getFileName());
					LogApi.d("IM_FileTransferManager", "onVCardTransferCompleted" +
							" vCardEntry:" + vCardEntry + ", chatType:" +
							entry.getChatType());
					// An unreadable vCard returns before either handler message, so listeners and
					// broadcasts for this completion are skipped.
					if (null == vCardEntry) {
						return;
					}

					//是否需要添加到Sms库中
					boolean isNeedAddToSms = isAddAfterCompleted && !isCompressFileExit;

					String globalMsgId = entry.getGlobalMsgId();
					long uid = MessageTable.getInstance().queryUIDByGlobalMsgId(
							globalMsgId);

					int fileTransferType = entry.getTransferType();
					LogApi.i("IM_FileTransferManager",
							"onVCardTransferCompleted fileTransferType : "
									+ fileTransferType + " globalMsgId : "
									+ globalMsgId + " uid : " + uid);

					// HTTP transfers whose global message id already has a UID do not get a new
					// text row.
					if (1 == fileTransferType
							&& uid > 0) {
						isNeedAddToSms = false;
					}

					//群聊信息
					if (2 == entry
							.getChatType()) {
						// Group rows store the vCard text on the file row. Single rows pass it to
						// saveCompletedFileMessage as content.
						MessageTable.getInstance()
								.updateFileMsgIdAndFileContent(
										entry.getRecordId(),
										entry.getMessageID(),
										vCardEntry.toString(),
										entry.getChatType());
					} else {
						saveCompletedFileMessage(entry, isNeedAddToSms,
								"[vCard]", vCardEntry.toString());
					}
				}

				handler.obtainMessage(2, entry.getType(), 0,
						entry.getRecordId()).sendToTarget();

				handler.obtainMessage(1, isCompressFileExit ? 1 : 0, 0,
						entry.getRecordId()).sendToTarget();
			}
		};

		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.submit(handleVCardNotifyRunnable);
		executor.shutdown();
	}

	/**
	 * 处理地址传输完成事件回调
	 */
	private void handleLocationTransferCompleted(final FileTransferEntry entry) {
		//处理地址传输完成
		Runnable handLocationNotifyRunnable = new Runnable() {
			@Override
			public void run() {
				String body = null;
				boolean isCompressFileExit = true;
				//如果类型是下载
				if (1 == entry.getType()) {
					// readRcsLocFile fills these one-element arrays as output parameters.
					String type[] = new String[1];
					String lng[] = new String[1];
					String lat[] = new String[1];
					String datasource[] = new String[1];

					LogApi.d("IM_FileTransferManager",
							"onLocationTransferCompleted " + "FileName:"
									+ entry.getFileName());
					SciShare.readRcsLocFile(type, lng, lat, datasource, entry
							.getFileName());
					LogApi.d("IM_FileTransferManager",
							"onLocationTransferCompleted " + "longitude:"
									+ lng[0]);

					// The fields are rebuilt into location JSON. A null result returns with no
					// handler messages.
					body = Conversation.getTextLocationJson(type[0], lng[0],
							lat[0], datasource[0]);
					LogApi.d("IM_FileTransferManager",
							"onLocationTransferCompleted " + "body:" + body);
					if (null == body) {
						return;
					}

					boolean result = false;
					// Group rows store the JSON on the file row and in the group message body.
					if (2 == entry.getChatType()) {
						MessageTable.getInstance()
								.updateFileMsgIdAndFileContent(
										entry.getRecordId(),
										entry.getMessageID(), body,
										entry.getChatType());

						result = MessageTable.getInstance()
								.updateGroupMessageBodyWithLocationInfo(
										entry.getMessageID(), body);
						LogApi.d("IM_FileTransferManager",
								"onLocationTransferCompleted " + "body:" + body
										+ ", result:" + result);
					} else {
						// isCompressFileExit is still true here, so saveCompletedFileMessage adds
						// a new text row for single chats.
						saveCompletedFileMessage(entry, isCompressFileExit,
								"[Location]", body);
					}
				}

				// arg2 5 routes message 2 to notifyTransferResult, which broadcasts the text
				// message instead of a file status.
				handler.obtainMessage(2, entry.getType(),
						5, entry.getRecordId())
						.sendToTarget();

				// Message 1 with arg1 1 and complete true reaches the rule in
				// broadcastMessageIncomingByType that sends nothing for non-vCard rows.
				handler.obtainMessage(1, 1, 0, entry.getRecordId())
						.sendToTarget();
			}
		};

		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.submit(handLocationNotifyRunnable);
		executor.shutdown();
	}

	/**
	 * 处理语音传输完成事件回调
	 */
	private void handleVoiceTransferCompleted(final long recordId,
			final FileTransferEntry entry) {
		// Runs on a plain new thread rather than an executor.
		new Thread() {
			@Override
			public void run() {
				boolean isNeedAddToSms = isAddAfterCompleted;

				String globalMsgId = entry.getGlobalMsgId();
				long uid = MessageTable.getInstance().queryUIDByGlobalMsgId(
						globalMsgId);

				int fileTransferType = entry.getTransferType();
				LogApi.i("IM_FileTransferManager",
						"onVoiceTransferCompleted fileTransferType : "
								+ fileTransferType + " globalMsgId : "
								+ globalMsgId + " uid : " + uid);

				// HTTP transfers whose global message id already has a UID do not get a new text
				// row.
				if (1 == fileTransferType && uid > 0) {
					isNeedAddToSms = false;
				}

				// Only single chats save, and only for entry type 1 or 3.
				if (1 == entry.getChatType()) {
					if (1 == entry.getType()
							|| 3 == entry.getType()) {
						saveCompletedFileMessage(entry, isNeedAddToSms,
								"[Voice message]", null);
					}
				}

				handler.obtainMessage(2, entry.getType(), 0, recordId)
						.sendToTarget();

				// arg1 0 with complete true broadcasts the arrival only when isAddAfterCompleted
				// is on.
				handler.obtainMessage(1, 0, 0, recordId).sendToTarget();
			}
		}.start();
	}

	/**
	 * 下载完成处理线程
	 * 
	 * @param recordId 记录id
	 * @param entry 实例
	 */
	private void handleGenericTransferCompleted(final long recordId,
			final FileTransferEntry entry) {
		new Thread() {
			@Override
			public void run() {
				//压缩文件是否存在
				boolean isCompressFileExit = false;
				if (!TextUtils.isEmpty(entry.getCompressPath())
						&& SysApi.FileUtils.isFileExist(entry.getCompressPath())) {
					isCompressFileExit = true;
				}

				// A text row is added only when the switch is on, auto-accept is on and no preview
				// exists. For example, with the switch on and auto-accept off it is false, and the
				// existing body is rewritten instead.
				boolean isNeedAddSmsDB = isAddAfterCompleted && autoAccept
						&& !isCompressFileExit;

				LogApi.i("IM_FileTransferManager",
						"onFileTransferCompleted fileCompressPath : "
								+ entry.getCompressPath()
								+ " bIsaddAfterCompleted : "
								+ isAddAfterCompleted
								+ " mFileAutoAccept : "
								+ autoAccept
								+ " transferType : "
								+ entry.getTransferType());

				// HTTP transfers never add a row when the multi-device config is set.
				if ((1 == entry.getTransferType())
						&& ChatManager.MessageConfig
								.getBool("CFG_IS_SUPT_MULTI_DEV")) {
					LogApi.i("IM_FileTransferManager",
							"onFileTransferCompleted SDK support Multi-Dev,"
									+ " file transfer via http should not add a message");
					isNeedAddSmsDB = false;
				}

				// Only received files in single chats are saved.
				if (1 == entry.getChatType()) {
					//如果是下载
					if (1 == entry.getType()) {
						saveCompletedFileMessage(entry, isNeedAddSmsDB,
								"[File]", null);
					}
				}
				logger.debug("onFileTransferCompleted() isNeedAddSmsDB = "
						+ isNeedAddSmsDB);
				handler.obtainMessage(2, entry.getType(), 0, recordId)
						.sendToTarget();

				// The arrival broadcast is sent only when the row was added here.
				if (isNeedAddSmsDB) {
					handler.obtainMessage(1, 0, 0, recordId).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * 下载完成后的处理
	 * 
	 * @param entry 文件传输记录实例
	 * @param isNeedAddToSms 是否需要添加到短信库中，true为添加
	 * @param head 附加文本\[Image\]\[Video\]
	 * @param body 文件内容文本
	 */
	private void saveCompletedFileMessage(FileTransferEntry entry,
			boolean isNeedAddToSms, String head, String body) {
		String textbody = null;
		if (entry.getFiletype().equals("rcs.im"))
			textbody = body;
		else
			textbody = head + " file:/" + entry.getFileName();

		//如果是单聊
		if (1 == entry.getChatType()) {
			long fileMsgId = -1;
			LogApi.d("IM_FileTransferManager",
					"dealSingleFileTransferCompleted isNeedAddToSms:"
							+ isNeedAddToSms + ", file:" + entry.getFileName());
			if (isNeedAddToSms) {
				MessagingApi.dbChangeNotifyEnabled = false;

				//往数据库中添加文件传输文本信息
				fileMsgId = MessageTable.getInstance()
						.addIncomingFileTransferAttachedTextMessage(
								entry.getThreadId(),
								entry.getPeerUri(),
								textbody,
								entry.getFiletype(),
								entry.getGlobalMsgId(),
								entry.getGlobalDate(),
								entry.getContributionId(),
								entry.getReplyToContId(),
								entry.getReplyTo(),
								entry.getNeedDisplay(),
								entry.getServiceKind());

				// The new text row id and the content are written back onto the file row with chat
				// type 1.
				MessageTable.getInstance()
						.updateFileMsgIdAndFileContent(entry.getRecordId(),
								fileMsgId, body, 1);
				// A SIP instance id parked at arrival under the global message id moves onto the
				// new text row. Removing it under the map's lock attaches it at most once.
				String instanceId;
				synchronized (extras) {
					instanceId = extras.remove(entry.getGlobalMsgId());
				}
				if (!TextUtils.isEmpty(instanceId)) {
					MessageTable.getInstance().saveInstanceIdByMsgId(fileMsgId,
							instanceId);
				}

				MessagingApi.dbChangeNotifyEnabled = true;
				MessagingApi.broadcastDbChanged();
			} else {
				// Otherwise the existing text row's body is rewritten, and the content is saved
				// only when it is non-empty.
				MessageTable.getInstance().updateSmsBody(
						entry.getMessageID(), textbody);

				fileMsgId = entry.getMessageID();
				if (!TextUtils.isEmpty(body)) {
					MessageTable.getInstance()
							.updateFileMsgIdAndFileContent(entry.getRecordId(),
									fileMsgId, body, 1);
				}
			}
		}
	}

	/**
	 * 完成文件传输
	 * 
	 * @param recordId 记录id
	 * @param transferId 传输id
	 */
	private void completeFileTransfer(long recordId, long transferId) {
		//获取文件传输信息
		FileTransferEntry entry = MessageTable.getInstance()
				.getFileTransferEntryByRecordId(recordId);
		// A missing row is logged and the completion is dropped.
		if (null == entry) {
			LogApi.i("IM_FileTransferManager", "onFileTransferCompleted_r " +
					"Error recordId = " + recordId + " transferId = "
					+ transferId);
			return;
		}

		//更新传输状态
		boolean result = MessageTable.getInstance().updateFileTransferStatus(
				recordId, 3,
				entry.getProgress(), 0L);

		int chatType = entry.getChatType();
		// Group chats (2), chat type 3, and single chats without undelivered support leave the
		// resend list. Single chats with that support stay on it.
		if (null != eventHelper) {
			// The entry is removed from the resend list only while a retry manager is attached.
			if (2 == chatType
					|| 3 == chatType
					|| (1 == chatType && !ftSupportUndelivered))
				MessageRetryManager.removeFromResendList(entry.getGlobalTransId());
		}

		//判断文件类型
		String filename = entry.getFileName();
		String filetype = entry.getFiletype();
		LogApi.i("IM_FileTransferManager", "onFileTransferCompleted_r " +
				"fullFilename = " + filename + " filetype = " + filetype);
		// The linked message is marked complete before the per-type handler is started.
		updateMessageStatus(entry, 3);

		// MessagingApi.ananlysis runs for every type except location.
		if (!filetype.equals("rcs.im")) {
			MessagingApi.ananlysis(recordId, false);
		}

		//按文件类型分别处理
		if ("rcs.image".equals(filetype)) {
			handleImageTransferCompleted(entry);
		} else if ("rcs.video".equals(filetype)) {
			handleVideoTransferCompleted(entry);
		} else if ("rcs.vcard".equals(filetype)) {
			handleVCardTransferCompleted(entry);
		} else if ("rcs.im".equals(filetype)) {
			handleLocationTransferCompleted(entry);
		} else if ("rcs.ptt".equals(filetype)) {
			handleVoiceTransferCompleted(recordId, entry);
		} else {
			handleGenericTransferCompleted(recordId, entry);
		}

		LogApi.i("IM_FileTransferManager",
				"onFileTransferCompleted_r " + "type:" + entry.getType()
						+ ",recordId:" + recordId + ",transferId:"
						+ transferId + ", result:" + result);
	}

	/**
	 * 发送文件传输结果通知
	 * 
	 * @param recordId 记录id
	 * @param type
	 */
	private void notifyTransferResult(long recordId, int type) {
		//获取文件传输信息
		FileTransferEntry entry = MessageTable.getInstance()
				.getFileTransferEntryByRecordId(recordId);
		// Reached only through handler message 2 with arg2 5. Received transfers (type 1) in
		// single and group chats are broadcast as incoming with 4. Sent ones, and every chat type
		// 3 row, get a status change with 16.
		int chatType = entry.getChatType();

		//获取消息内容实例
		Message msg = MessageTable.getInstance()
				.getFileMessageToTextMessageByRecordId(recordId);
		logger.debug("onFileTransferCompleted() type:"
				+ (msg instanceof TextMessage) + ", chattype = " + chatType
				+ ", type = " + type);

		//单聊
		if (1 == chatType) {
			//如果是下载文件
			if (1 == type) {
				broadcastTextMessageIncoming2((TextMessage) msg,
						4);
			} else {
				broadcastTextMessageStatus(msg,
						16);
			}
		}
		if (3 == chatType) {
			broadcastTextMessageStatus(msg,
					16);
		}
		//群聊
		if (2 == chatType) {
			if (1 == type) {
				broadcastTextMessageIncoming2((TextMessage) msg,
						4);
			} else {
				broadcastTextMessageStatus(msg,
						16);
			}
		}
	}

	@Override
	public void onFileTransferCompleted(final long recordId, final long transferId) {
		// Runs on the calling thread up to the per-type dispatch, which hands the rest to a
		// worker.
		completeFileTransfer(recordId, transferId);
	}

	@Override
	public void onHttpThumbDownloadOk(String globalmsgid, String thumbPath) {
		LogApi.i("IM_FileTransferManager",
				"onHttpThumbDownloadOk globalMsgId : " + globalmsgid
						+ " thumbPath : " + thumbPath);
		// Only stores the thumbnail path by global message id. No broadcast is sent.
		MessageTable.updateThumbPath(globalmsgid, thumbPath);
	}

	/**
	 * Handler for file transfer completed event.
	 */
	private Handler handler = new Handler() {
		// A Handler built with no Looper binds to the thread that created this object. The
		// completion workers post here, so listeners and broadcasts run on that thread.
		public void handleMessage(android.os.Message msg) {
			long recordId = 0;

			// Message 1 broadcasts the arrival with complete true and arg1 as autoaccept. Message
			// 2 notifies listeners, then calls notifyTransferResult for arg2 5, or else broadcasts
			// 4 for received and 16 for other types.
			switch (msg.what) {
			case 1:
				recordId = (Long) msg.obj;
				boolean downloadsuccess = msg.arg1 == 1;
				broadcastMessageIncomingByType(recordId, true,
						downloadsuccess, null);
				break;
			case 2:
				recordId = (Long) msg.obj;
				int type = msg.arg1;
				int transferType = msg.arg2;

				for (FileTransferEventListener fileTransferEventListener : listeners) {
					fileTransferEventListener.onFileTransferCompleted(recordId);
				}

				if (5 == transferType) {
					notifyTransferResult(recordId, type);
				} else {
					FileMessage msgId = MessageTable.getInstance()
							.getFileMessageByRecordId(recordId);
					if (1 == type) {
						broadcastFileMessageStatus(msgId,
								4);
					} else {
						broadcastFileMessageStatus(msgId,
								16);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onFileTransferRejected(long recordId, long transferId) {
		FileTransferEntry entry = MessageTable.getInstance()
				.getFileTransferEntryByRecordId(recordId);
		if (null == entry) {
			logger.debug("onFileTransferRejected Error recordId = " + recordId
					+ " transferId = " + transferId);
			entry = MessageTable.getInstance().getFileTransferEntryByTransferId(
					transferId);
			if (null == entry) {
				logger.debug("onFileTransferRejected() getFileTransferEntryByTransferId Error ");
				return;
			}
		}

		// The entry leaves the resend list whatever the chat type.
		if (null != eventHelper)
			MessageRetryManager.removeFromResendList(entry.getGlobalTransId());

		recordId = entry.getRecordId();

		boolean result = MessageTable.getInstance().updateFileTransferStatus(
				recordId, 5);

		updateMessageStatus(entry, 5);

		entry.setStatus(5);
		
		for (FileTransferEventListener fileTransferEventListener : listeners) {
			fileTransferEventListener.onFileTransferRejected(recordId);
		}

		logger.debug("onFileTransferRejected Update file transfer status to REJECTED: _id="
				+ recordId
				+ ", transferId="
				+ transferId
				+ ", result="
				+ result);

		String filename = entry.getFiletype();
		// Location rows broadcast the text message with 64; others broadcast the file message.
		if (filename.equals("rcs.im")) {
			Message msg = MessageTable.getInstance()
					.getFileMessageToTextMessageByRecordId(recordId);
			broadcastTextMessageStatus(msg,
					64);
		} else {
			FileMessage msg = MessageTable.getInstance()
					.getFileMessageByRecordId(recordId);
			broadcastFileMessageStatus(msg, 64);
		}
	}

  @Override
  public void onFileTransferFailed(long recordIdFromClient, long transferId, long stateCode)
  {
    FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordIdFromClient);

    if (null == fileTransferEntry) {
      this.logger.debug("onFileTransferFailed() getFileTransferEntryByRecordId Error recordId = " + recordIdFromClient + " transferId = " + transferId + " stateCode = " + stateCode);

      fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByTransferId(transferId);

      if (null == fileTransferEntry) {
        this.logger.debug("onFileTransferFailed() getFileTransferEntryByTransferId Error ");

        return;
      }
    }

    // The entry leaves the resend list only when undelivered support is on and auto-resend is off.
    if ((ftSupportUndelivered) && (!(MessageRetryManager.isSupAutoResend())) && (null != eventHelper)) {
      MessageRetryManager.removeFromResendList(fileTransferEntry.getGlobalTransId());
    }

    this.logger.debug("sa_ShareSendFailed:globalmsgId = " + fileTransferEntry.getGlobalMsgId() + " globalTranfId = " + fileTransferEntry.getGlobalTransId() + " filename = " + fileTransferEntry.getFileName());

    // A row already at status 3 is left alone, so a late failure does not undo a completion.
    if (fileTransferEntry.getStatus() == 3) {
      this.logger.debug("onFileTransferFailed() already completed recordId = " + recordIdFromClient + " transferId = " + transferId);

      return;
    }

    this.logger.debug("onFileTransferFailed() getFileTransferEntryByTransferId ok");

    long recordId = fileTransferEntry.getRecordId();

    boolean bNeedCreate = false;
    boolean bNeedSend = false;

    // For chat types 2 and 3, a group still waiting for creation, or a successful retrySend, marks
    // the transfer as pending.
    if ((0x2 == fileTransferEntry.getChatType()) || 
      (0x3 == fileTransferEntry.getChatType()))
    {
      ChatGroupEntry entry = MessageRetryManager.getGroupWaitCreateMap().get(fileTransferEntry.getThreadId());
      if (null != entry) {
        bNeedCreate = true;
      }

      bNeedSend = MessageRetryManager.retrySend(fileTransferEntry.getGlobalTransId(), fileTransferEntry.getType(), fileTransferEntry.getChatType());
    }

    if (0x1 == fileTransferEntry.getChatType()) {
      bNeedSend = MessageRetryManager.retrySend(fileTransferEntry.getGlobalTransId(), fileTransferEntry.getType(), fileTransferEntry.getChatType());
    }

    this.logger.debug("onFileTransferFailed: threadId  " + fileTransferEntry.getThreadId() + " bNeedCreate = " + bNeedCreate + " bNeedSend = " + bNeedSend);

    // Pending outgoing rows (type 2) return to status 0 and nothing is reported. Received rows are
    // marked failed even when a retry was started.
    if ((0x2 == fileTransferEntry.getType()) && ((bNeedCreate) || (bNeedSend))) {
      MessageTable.getInstance().updateFileTransferStatus(recordId, 0);

      return;
    }

    boolean result = MessageTable.getInstance().updateFileTransferStatus(recordId, 7);

    String fullFilename = fileTransferEntry.getFileName();

    String filetype = fileTransferEntry.getFiletype();

    this.logger.debug(" onFileTransferFailed fullFilename = " + fullFilename + " filetype = " + filetype);

    // stateCode 404 sets file validity to -2 and writes only that column.
    if (stateCode == 404L) {
      fileTransferEntry.setFileValidity(-2L);

      FileTransferTable.updateFileTransfer(this.context.getContentResolver(), fileTransferEntry, new String[] { "file_validity" });
    }

    fileTransferEntry.setStatus(7);

    updateMessageStatus(fileTransferEntry, 7);

    for (FileTransferEventListener listener : listeners) {
      listener.onFileTransferFailed(recordId);
    }

    // The state code is attached so broadcastMessageFailed copies it onto the file message.
    fileTransferEntry.setStateCode(stateCode);
    int broadCastStatus = broadcastMessageFailed(fileTransferEntry);

    if (!(filetype.equals("rcs.im"))) {
      MessagingApi.ananlysis(recordId, false);
    }

    this.logger.debug("onFileTransferFailed() Update file transfer status to FAILED: _id=" + recordId + ", transferId=" + transferId + ", result=" + result + ",broadCastStatus:" + broadCastStatus);
  }

  @Override
  public void onFileTransferCanceled(long recordIdFromClient, long transferId)
  {
    FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordIdFromClient);

    if (null == fileTransferEntry) {
      this.logger.debug("onFileTransferCanceled Error recordId = " + recordIdFromClient + " transferId = " + transferId);

      fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByTransferId(transferId);

      if (null == fileTransferEntry) {
        this.logger.debug("onFileTransferCanceled() getFileTransferEntryByTransferId Error ");

        return;
      }
    }

    long recordId = fileTransferEntry.getRecordId();
    // Status 4 is written without checking the current status.
    boolean result = MessageTable.getInstance().updateFileTransferStatus(recordId, 4);

    String filetype = fileTransferEntry.getFiletype();

    if (null != eventHelper) {
      MessageRetryManager.removeFromResendList(fileTransferEntry.getGlobalTransId());
    }

    updateMessageStatus(fileTransferEntry, 4);

    fileTransferEntry.setStatus(4);

    for (FileTransferEventListener listener : listeners) {
      listener.onFileTransferCanceled(recordId);
    }

    int broadCastStatus = broadcastMessageFailed(fileTransferEntry);

    if (!(filetype.equals("rcs.im"))) {
      // ananlysis gets true for cancels and false for failures.
      MessagingApi.ananlysis(recordId, true);
    }

    this.logger.debug("onFileTransferCanceled() Update file transfer status to CANCELED: _id=" + recordId + ", transferId=" + transferId + ", result=" + result + ",broadCastStatus:" + broadCastStatus);
  }

  private int broadcastMessageFailed(FileTransferEntry entry)
  {
    // Always broadcasts and returns 64. It also sends MESSAGE_FAILED_OPTION carrying the peer URI.
    int broadCastStatus = 64;
    long recordId = entry.getRecordId();
    String filetype = entry.getFiletype();
    long stateCode = entry.getStateCode();

    if (filetype.equals("rcs.im")) {
      broadcastTextMessageStatus(MessageTable.getInstance().getFileMessageToTextMessageByRecordId(recordId), broadCastStatus);
    }
    else
    {
      FileMessage fileMessage = getFileMessageByEntry(entry);
      if (null != fileMessage) {
        fileMessage.setStateCode(stateCode);
      }
      broadcastFileMessageStatus(fileMessage, broadCastStatus);
    }

    LogApi.d("IM_FileTransferManager", "broadCastMessageStatusAsFail peerUri = " + entry.getPeerUri());
    Intent faildTransferIntent = new Intent("com.huawei.rcs.MESSAGE_FAILED_OPTION");

    faildTransferIntent.putExtra("com.huawei.rcs.MESSAGE_FAILED_PEERURI", entry.getPeerUri());

    LocalBroadcastManager.getInstance(context).sendBroadcast(faildTransferIntent);
    return broadCastStatus;
  }

  private FileMessage getFileMessageByEntry(FileTransferEntry entry)
  {
    if (null == entry) {
      this.logger.error("getFileMessageByFileEntry() null == entry Error ");
      return null;
    }
    // Falls back from record id to transfer id, and returns null when both miss.
    FileMessage fileMessageRecord = MessageTable.getInstance().getFileMessageByRecordId(entry.getRecordId());

    if (null == fileMessageRecord) {
      this.logger.error("getFileMessageByFileEntry null == message recordId = " + entry.getRecordId() + " transferId = " + entry.getTransferId());

      fileMessageRecord = MessageTable.getInstance().getFileMessageByTransferId(entry.getTransferId());
      if (null == fileMessageRecord) {
        this.logger.error("getFileMessageByFileEntry() getFileMessageByTransferId Error ");

        return null;
      }
    } else {
      this.logger.info("getFileMessageByFileEntry()  ok message keyId = " + fileMessageRecord.getKeyId() + " status = " + fileMessageRecord.getStatus());
    }

    return fileMessageRecord;
  }

  /**
   * Same retry test as onFileTransferFailed, but only chat type 2 checks the group wait map, and a
   * pending outgoing row returns without its status being reset.
   */
  public void onFileTransferTerminated(long recordIdFromClient, long transferId)
  {
    FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordIdFromClient);

    if (null == fileTransferEntry) {
      this.logger.debug("onFileTransferTerminated Error recordId = " + recordIdFromClient + " transferId = " + transferId);

      fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByTransferId(transferId);

      if (null == fileTransferEntry) {
        this.logger.debug("onFileTransferTerminated() getFileTransferEntryByTransferId Error ");

        return;
      }
    }

    long recordId = fileTransferEntry.getRecordId();

    boolean bNeedCreate = false;
    boolean bNeedSend = false;

    if (0x2 == fileTransferEntry.getChatType()) {
      ChatGroupEntry entry = MessageRetryManager.getGroupWaitCreateMap().get(fileTransferEntry.getThreadId());
      if (null != entry) {
        bNeedCreate = true;
      }
      bNeedSend = MessageRetryManager.retrySend(fileTransferEntry.getGlobalTransId(), fileTransferEntry.getType(), fileTransferEntry.getChatType());
    }

    if (0x1 == fileTransferEntry.getChatType()) {
      bNeedSend = MessageRetryManager.retrySend(fileTransferEntry.getGlobalTransId(), fileTransferEntry.getType(), fileTransferEntry.getChatType());
    }

    this.logger.debug("onFileTransferFailed: threadId  " + fileTransferEntry.getThreadId() + " bNeedCreate = " + bNeedCreate + " bNeedSend = " + bNeedSend);

    if ((0x2 == fileTransferEntry.getType()) && ((bNeedCreate) || (bNeedSend))) {
      return;
    }

    // Status 6 is written and reported through the failure broadcast.
    boolean result = MessageTable.getInstance().updateFileTransferStatus(recordId, 6);

    updateMessageStatus(fileTransferEntry, 6);

    fileTransferEntry.setStatus(6);

    for (FileTransferEventListener listener : listeners) {
      listener.onFileTransferTerminated(recordId);
    }

    int broadCastStatus = broadcastMessageFailed(fileTransferEntry);

    this.logger.debug("onFileTransferTerminated() Update file transfer status to CANCELED: recordId=" + recordId + ", transferId=" + transferId + ", result=" + result + ",broadCastStatus:" + broadCastStatus);
  }

  @Override
  public boolean saveFileTransferId(long recordIdFromClient, long transferId)
  {
    // Stores the stack's transfer id on the row. The lookups by transfer id and the -1 checks
    // elsewhere read it.
    boolean result = MessageTable.getInstance().saveFileTransferId(recordIdFromClient, transferId);

    this.logger.debug("saveFileTransferId: recordId=" + recordIdFromClient + ", transferId=" + transferId + ", result=" + result);

    return result;
  }

  @Override
  public boolean saveFileGlobalTransferId(long recordId, String pcGlobalTranfId)
  {
    // Builds a bare entry with only record id and global transfer id and updates just the
    // "global_trans_id" column. A positive row count means success.
    FileTransferEntry entry = new FileTransferEntry();
    entry.setRecordId(recordId);
    entry.setGlobalTransId(pcGlobalTranfId);

    int result = FileTransferTable.updateFileTransfer(this.context.getContentResolver(), entry, new String[] { "global_trans_id" });

    this.logger.debug("saveFileTransferId: recordId=" + recordId + ", transferId=" + pcGlobalTranfId + ", result=" + result);
    return result > 0;
  }

  public long queryFileTransferRecordId(long transferId)
  {
    long recordId = MessageTable.getInstance().queryFileTransferRecordId(transferId);

    this.logger.debug("queryFileTransferRecordId: transferId=" + transferId + ", return:recordId=" + recordId);

    return recordId;
  }

  public long queryFileStatus(String pcGlobalTranfId)
  {
    long status = MessageTable.getInstance().queryFileTransferStatus(pcGlobalTranfId);

    this.logger.debug("queryFileStatus: transferId=" + pcGlobalTranfId + ", return:status=" + status);

    return status;
  }

  @Override
  public long queryFileMsgId(String pcGlobalTranfId)
  {
    // Returns what queryFileTransferRecordId yields for the global transfer id string.
    long globalMsgId = MessageTable.getInstance().queryFileTransferRecordId(pcGlobalTranfId);

    this.logger.debug("queryFileMsgId: pcGlobalTransId=" + pcGlobalTranfId + ", return: msgId = " + globalMsgId);
    return globalMsgId;
  }

  @Override
  public long saveGlobalMsgId(long recordId, String pcGlobalMsgId)
  {
    // Requires the row to exist for its chat type and message id. Returns 0 when it is missing, or
    // else the updated count.
    FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
    if (null == fileTransferEntry) {
      this.logger.debug("saveGlobalMsgId Error recordId = " + recordId + " pcGlobalMsgId = " + pcGlobalMsgId);

      return 0L;
    }

    int count = MessageTable.getInstance().saveFileGlobalMsgId(recordId, pcGlobalMsgId, fileTransferEntry.getChatType(), fileTransferEntry.getMessageID());

    this.logger.debug("saveGlobalMsgId: pcGlobalMsgId = " + pcGlobalMsgId + " recordId = " + recordId + " conut = " + count);
    return count;
  }

  /**
   * Maps a transfer status onto the linked message: chat types 2 and 3 use group-message marks,
   * chat type 1 uses text-message marks. A null entry or message id -1 returns false.
   */
  private boolean updateMessageStatus(FileTransferEntry fileEntry, int status) {
    if (null == fileEntry) {
      return false;
    }

    long messageId = fileEntry.getMessageID();
    if (-1L == messageId) {
      return false;
    }

    this.logger.debug("markFileTransferStatus msgId = " + messageId + " status = " + status + " chatType = " + fileEntry.getChatType() + " type = " + fileEntry.getType());

    // Group: 0-2 mark outgoing (type 2) as 0 and incoming (type 1) as 5; 3 marks 1 or 6; 4-7 fail
    // outgoing and mark incoming 4.
    if ((0x2 == fileEntry.getChatType()) || (0x3 == fileEntry.getChatType()))
    {
      switch (status)
      {
      case 0:
      case 1:
      case 2:
        if (0x2 == fileEntry.getType())
          MessageTable.getInstance().markGroupMessageStatus(messageId, 0);
        else if (0x1 == fileEntry.getType())
          MessageTable.getInstance().markGroupMessageStatus(messageId, 5);
        break;
      case 3:
        if (0x2 == fileEntry.getType())
          MessageTable.getInstance().markGroupMessageStatus(messageId, 1);
        else
          MessageTable.getInstance().markGroupMessageStatus(messageId, 6);
        break;
      case 4:
      case 5:
      case 6:
      case 7:
        if (0x2 == fileEntry.getType())
          MessageTable.getInstance().markSendingGroupMessageStatusAsFailed(messageId);
        else
          MessageTable.getInstance().markGroupMessageStatus(messageId, 4);
        break;
      default:
        break;
      }

    }
    else if (0x1 == fileEntry.getChatType())
    {
      // Single: 0-2 mark sending or receiving; 3 marks sent or 6; 4-7 mark failure or 64; 11 marks
      // outgoing undelivered only.
      switch (status)
      {
      case 0:
      case 1:
      case 2:
        if (0x2 == fileEntry.getType())
          MessageTable.markOutgoingTextMessageStatusAsSending(messageId);
        else if (0x1 == fileEntry.getType())
          MessageTable.markIncomingTextMessageStatusAsRecving(messageId);
        break;
      case 3:
        if (0x2 == fileEntry.getType())
          MessageTable.markOutgoingTextMessageStatusAsSent(messageId);
        else
          MessageTable.markTextMessageStatus(messageId, 6);
        break;
      case 4:
      case 5:
      case 6:
      case 7:
        if (0x2 == fileEntry.getType())
          MessageTable.getInstance().markOutgoingTextMessageStatusAsFailure(messageId);
        else
          MessageTable.markTextMessageStatus(messageId, 64);
        break;
      case 11:
        if (0x2 == fileEntry.getType()) {
          MessageTable.markOutgoingTextMessageStatusAsUndelivered(messageId);
        }
        break;
      default:
        break;
      }
    }

    // Also true when the status matched no case, e.g. 11 on a group row.
    return true;
  }

  public void registerActiveGroup(String displayName) {
    this.activeGroup = displayName;
  }

  public void removeActiveGroup(String displayName) {
    this.activeGroup = null;
  }

  /**
   * False when no group is registered. The comparison is exact.
   */
  private boolean isActiveGroup(String displayName) {
    boolean isActiveGroup = false;
    if (null != this.activeGroup) {
      isActiveGroup = this.activeGroup.equals(displayName);
    }
    return isActiveGroup;
  }

  // Adds every participant of the list except the group owner as a member and records a "member entered" message.
  private boolean addGroupMembers(ChatGroupEntry cgEntry, long lstId, boolean IsInsert) {
    int count = SciPartp.lstGetSize(lstId);

    // An empty or invalid list returns false, and the caller then writes an invite message
    // instead.
    if (count <= 0) {
      return false;
    }

    long threadId = cgEntry.getThreadId();
    String groupName = cgEntry.getName();

    boolean isActiveGroup = isActiveGroup(groupName);

    String ownerUri = cgEntry.getOwnerAddr();
    if (null == ownerUri) {
      ownerUri = "";
    }
    String tn = "";
    String tempMemberUri = "";

    // lstGetPartp fills four slots: index 1 holds the URI and index 3 the role as a decimal
    // string, which Integer.parseInt rejects if it is not numeric.
    String[] partp = new String[4];
    for (int i = 0; i < count; ++i) {
      SciPartp.lstGetPartp(lstId, i, partp);

      String uri = SciCfg.getUriUserPart(partp[1]);

      int partpRole = ChatMemberTable.convertMTCPartpRoleToSAPartpRole(Integer.parseInt(partp[3]));

      // The owner is skipped and never stored as a member.
      if (SysApi.PhoneUtils.compareUri(ownerUri, uri)) {
        continue;
      }

      // Member URIs are joined with commas, e.g. "a,b,c".
      if ("".equals(tempMemberUri)) {
        tempMemberUri = uri;
      } else {
        tempMemberUri = tempMemberUri + "," + uri;
      }

      MessageTable.getInstance().addGroupChatMember(threadId, null, uri, 1, partpRole);
    }

    // IsInsert chooses insert or add for the entered message. With no members, only the insert
    // variant writes an empty one.
    if (!("".equals(tempMemberUri))) {
      if (IsInsert)
        MessageTable.getInstance().insertMemberEnterTextGroupMessage(threadId, tempMemberUri, isActiveGroup);
      else {
        MessageTable.getInstance().addMemberEnterTextGroupMessage(threadId, tempMemberUri, isActiveGroup);
      }

      this.logger.debug("addGroupPartpLstMember groupname" + groupName + " enter member:" + tempMemberUri);
    } else {
      if (IsInsert) {
        MessageTable.getInstance().insertMemberEnterTextGroupMessage(threadId, "", isActiveGroup);
      }

      this.logger.debug("addGroupPartpLstMember groupname" + groupName + " no member");
    }

    return true;
  }

    /** {@inheritDoc} */
	@Override
	public void onReceiveGroupFileTransfer(final long transferId, String pcGlobalGrpId, String pcChatUri,
            String pcSubject, String pcNickName, String pcSenderUri, String fileName, long fileSize, String strContentId,
            String fileHash, String pcGlobalTransId, long dwPartpLstId, String previewImage, String strDate,
            long dwBurnMsg, int mediaState, String pcConversationId, String strMsgId, String strMediaSpecInfo, String pcAccountId, long mediaDuration) {

	    logger.debug("onReceiveGroupFileTransfer:transferId = " + transferId + " pcGlobalGrpId=" + pcGlobalGrpId
	    		+ ",fileName:" + fileName + ",convId = " + pcConversationId + ",contId = " + strMsgId);
	    FileTransferEntry entry = null;
	    if (!TextUtils.isEmpty(pcGlobalTransId)) {
	    	entry = MessageTable.getInstance().getFileMessageByGlobalTransId(pcGlobalTransId);
	    }
	    // The preview image takes part in the repeat-preview check.
	    if (!checkFileState2(entry, transferId, (int) fileSize, pcGlobalTransId, previewImage)) {
	    	return;
	    }
    	// Finds or creates the local group. A null result stops handling without rejecting the
    	// transfer.
    	final ChatGroupEntry entryGroup = getGlobalGroupEntry(pcGlobalGrpId, pcChatUri, pcSubject, dwPartpLstId, pcConversationId);
    	if (null == entryGroup) {
    		return;
    	}
    	String type = "rcs.file";
		int imdnType = 101;
		String bodyValue = "[File]";
		int sciShareType = 3;
		// A .vcf name switches to vCard type, message type 107 and local share 2, unless analysis
		// is disabled.
		boolean isVcard = checkIsVcard(fileName);
		if (vcardAnalysisDisabled) {
			isVcard = false;
			LogApi.i(TAG, "onReceiveGroupFileTransfer Vcard is not to analyze:" + isVcard);
		}
		LogApi.d(TAG, "onReceiveGroupFileTransfer isVcard:" + isVcard);
		if (isVcard) {
			type = "rcs.vcard";
			imdnType = 107;
			bodyValue = "[vCard]";
			sciShareType = 2;
		}
        boolean isicon = true;
    	// An empty preview is stored as "" and means no icon.
    	if (TextUtils.isEmpty(previewImage)) {
    		isicon = false;
    		previewImage = "";
    	}
    	long rowid = saveIncomingGroupFile(entry, transferId, pcSenderUri, fileName, fileSize, strContentId, fileHash,
    			pcGlobalTransId, previewImage, entryGroup, isicon, type, imdnType, sciShareType, bodyValue, (int) mediaDuration, strDate, dwBurnMsg, mediaState, strMsgId, strMediaSpecInfo, null);
		long threadId = entryGroup.getThreadId();
		MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId, 1);
		// update group partp nick name.
		if (!TextUtils.isEmpty(pcNickName) && !TextUtils.isEmpty(pcSenderUri)) {
			// Nick name updates are reported to listeners with the group name and the value 2.
			List entryList = MessageTable.getInstance().updateSingleGroupMemberNickName(threadId, pcSenderUri, pcNickName);
			if (entryList != null) {
				for (FileTransferEventListener listener : listeners) {
					listener.onFileChatGroupPartpInfoChange(entryGroup.getName(), 2, entryList);
				}
			}
		}
		// vCards broadcast as group vCards with the preview flag. Other files pass autoaccept
		// true, so the arrival is sent before completion.
		if (isVcard) {
			broadcastVcardIncoming(rowid, false, isicon, true);
		} else{
			broadcastMessageIncomingByType(rowid, false, true, null);
		}
	}
    /** {@inheritDoc} */
	@Override
	public void onReceiveGroupLocationTransfer(final long transferId, String pcGlobalGrpId, String pcChatUri,
				String pcSubject, String pcNickName, String pcSenderUri, String fileName, long fileSize, 
				String strContentId, String fileHash, String pcGlobalTransId, long dwPartpLstId, String strDate, long dwBurnMsg, int mediaState, String pcConversationId, String strMsgId, String strMediaSpecInfo, String pcAccountId) {
	    logger.debug("onReceiveGroupLocationTransfer() transferId:" + transferId + ",pcGlobalGrpId:" + pcGlobalGrpId 
	    			+ ",filename:" + fileName + ",pcSubject:" + pcSubject + ",globalTransId:" + pcGlobalTransId 
	    			+ ",convId = " + pcConversationId + ",contId = " + strMsgId);
	    FileTransferEntry entry = null;
	    if (!TextUtils.isEmpty(pcGlobalTransId)) {
	    	entry = MessageTable.getInstance().getFileMessageByGlobalTransId(pcGlobalTransId);
	    }
	    if (!checkFileState2(entry, transferId, (int) fileSize, pcGlobalTransId, null)) {
	    	return;
	    }
    	final ChatGroupEntry entryGroup = getGlobalGroupEntry(pcGlobalGrpId, pcChatUri, pcSubject, dwPartpLstId, pcConversationId);
    	if (null == entryGroup) {
    		return;
    	}
		// Locations use message type 1 and local share 5. saveIncomingGroupFile gives message type
		// 1 service kind 6 and passes it to listeners for accepting.
		int imdnType = 1;
		int sciShareType = 5;
		String bodyValue = "[Location]";
    	saveIncomingGroupFile(entry, transferId, pcSenderUri, fileName, fileSize, strContentId, fileHash,
    			pcGlobalTransId, null, entryGroup, false, "rcs.im", imdnType, sciShareType, bodyValue, 0, strDate, dwBurnMsg, mediaState, strMsgId, strMediaSpecInfo, null);
		long threadId = entryGroup.getThreadId();
		// No arrival broadcast is sent for group locations.
		MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId, 1);
	}
    /** {@inheritDoc} */
	@Override
	public void onReceiveGroupPttTransfer(final long transferId, String pcGlobalGrpId, String pcChatUri,
    					String pcSubject, String pcNickName, String pcSenderUri, String fileName, long fileSize, 
    					long mediaSize, String strContentId, String fileHash, String pcGlobalTransId, long dwPartpLstId, String strDate, long dwBurnMsg, int mediaState, String pcConversationId, String strMsgId, String strMediaSpecInfo, String pcAccountId) {
		logger.debug("onReceiveGroupPttTransfer:transferId = " + transferId + " pcGlobalGrpId = "+ pcGlobalGrpId
				+ ",convId = " + pcConversationId + ",contId = " + strMsgId);
		FileTransferEntry entry = null;
		if (!TextUtils.isEmpty(pcGlobalTransId)) {
	    	entry = MessageTable.getInstance().getFileMessageByGlobalTransId(pcGlobalTransId);
	    }
		if (!checkFileState2(entry, transferId, (int) fileSize, pcGlobalTransId, null)) {
		    	return;
		}
		
    	final ChatGroupEntry entryGroup = getGlobalGroupEntry(pcGlobalGrpId, pcChatUri, pcSubject, dwPartpLstId, pcConversationId);
    	if (null == entryGroup) {
    		return;
    	}
		// mediaSize is stored as the duration after a cast to int.
		int durationtime = (int) mediaSize;
		int imdnType = 105;
    	long rowid = saveIncomingGroupFile(entry, transferId, pcSenderUri, fileName, fileSize, strContentId, fileHash,
    			pcGlobalTransId, null, entryGroup, false, "rcs.ptt", 
    			imdnType, 1, "[Voice message]", durationtime, strDate, dwBurnMsg, mediaState, strMsgId, strMediaSpecInfo, null);
		long threadId = entryGroup.getThreadId();
		MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId, 1);
		// autoaccept false means the arrival is broadcast here only when isAddAfterCompleted is
		// off.
		broadcastMessageIncomingByType(rowid, false, false, null);
	}

	/**
	 * Passes the transfer id to every listener and changes no table.
	 */
	public void handleFileStarted(long transferId) {
		logger.debug("handleFileStarted= " + transferId);
		for(FileTransferEventListener listener : listeners) {
		   	listener.handleFileStarted(transferId);
		}
	}

	private boolean checkFileState2(FileTransferEntry entry, long transferId, int fileSize, String pcGlobalTransId, String previewIcon) {
		// For a known global transfer id: status 3 or 5 rejects the new session; status 0-2 stores
		// the new transfer id on the old row and ignores the offer; a positive record id with
		// preview text is a repeated preview and ignored.
		if (null != entry && (3 == entry.getStatus()
				|| 5 == entry.getStatus())) {
			LogApi.d(TAG, "checkFileState reject filename= " + entry.getFileName()
				+ " globalTransId = " + pcGlobalTransId
				+ " status =" + entry.getStatus());
			// if file reject before then direct send reject.
			if (isNetAndImsAvailable()) {
				massTransferSender.rejectFileTransfer(-1L, transferId, REJECTCODE_NOSPACE);
			}
			return false;
		} else if (null != entry && (0 == entry.getStatus() 
				|| 1 == entry.getStatus() 
				|| 2 == entry.getStatus())) {
			LogApi.d(TAG, "checkFileState ignore filename= " + entry.getFileName()
				+ " globalTransId = " + pcGlobalTransId
				+ " status =" + entry.getStatus());
			MessageTable.getInstance().saveFileTransferId(entry.getRecordId(), transferId);
				return false;
		} else if (null != entry && entry.getRecordId() > 0
				&& !TextUtils.isEmpty(previewIcon)) {
			// repeat preview share then return
			LogApi.d(TAG, "checkFileState repeat preview share");
			return false;
		}
		// Free space comes from the SD card, or from the system partition when the card reports 0.
		long availableSize = SysApi.FileUtils.getAvailableSizeOfSDCard();
		if (0 == availableSize) {
			availableSize = SysApi.FileUtils.getSystemAvailableSpace();
			logger.debug("checkFileState() has no sdcard, use data/data catalogue");
        }
		// A larger file is rejected, e.g. 5,000,000 bytes offered with 4,000,000 free. Callers
		// cast long sizes to int, which keeps only the low 32 bits of sizes above
		// Integer.MAX_VALUE.
		if (fileSize > availableSize) {
			logger.debug("checkFileState() has no sdcard or no space transferId:" + transferId + ",globalTransId:" + pcGlobalTransId
	 				+ ",fileSize:" + fileSize+",available:" + availableSize);
			if (isNetAndImsAvailable()) {
				massTransferSender.rejectFileTransfer(-1L, transferId, REJECTCODE_NOSPACE);
			}
			return false;
		}
		return true;
	}

	private ChatGroupEntry getGlobalGroupEntry(String pcGlobalGrpId, String pcChatUri,
			String pcSubject, long dwPartpLstId, String pcConversationId) {
		LogApi.i(TAG, "getGlobalGroupEntry :  pcGlobalGrpId : " + pcGlobalGrpId
				+ " pcChatUri = " + pcChatUri
				+ " pcSubject = " + pcSubject
				+ " dwPartpLstId = " + dwPartpLstId
				+ " pcConversationId = " + pcConversationId);
		// An empty global group id returns null.
		if(TextUtils.isEmpty(pcGlobalGrpId)){
			LogApi.e(TAG, "getGlobalGroupEntry pcGlobalGrpId is empty");
			return null;
		}

		// Lookup order is global group id, then conversation id, then the chat URI for public
		// groups. A group is created only when all of these miss.
		ChatGroupEntry entryGroup = MessageTable.getInstance().getChatGroupEntryGlobalGroupId(pcGlobalGrpId);
		if (null==entryGroup) {
			entryGroup = MessageTable.getInstance().getChatGroupEntryConversationId(pcConversationId);
		}
		if (null != entryGroup) {
			LogApi.i(TAG, "getGlobalGroupEntry:pcGlobalGrpId = " + pcGlobalGrpId
					+ " ThreadId()= " + entryGroup.getThreadId()
					+ " groupName = " + entryGroup.getName()
					+" chatUri = "+entryGroup.getChatUri());
			// A found group without a server subject gets pcSubject saved as one.
			String subject = MessageTable.getInstance().getServerSubjectByThreadId(entryGroup.getThreadId());
			if (null == subject) {
				MessageTable.getInstance().updateServerGroupSubject(entryGroup.getThreadId(), pcSubject);
			}
			return entryGroup;
		}
		boolean isRepairedGroup = false;
		boolean isPubGroup = false;
		
		if(ChatManager.isPubGroup(pcChatUri)){
			isPubGroup = true;
			isRepairedGroup = true;
		}
		// public group: reuse a local group with the same chatUri
		if(isPubGroup && !TextUtils.isEmpty(pcChatUri)){
			entryGroup = MessageTable.getInstance().getChatGroupEntryChatUri(pcChatUri);
			if(entryGroup!=null){
				LogApi.i(TAG, "getGlobalGroupEntry has found a GroupConversation with the same chatUri");
				return entryGroup;
			}
		}
		// A new group gets a generated name and group id, and a generated conversation id when
		// none came.
		final String groupName = MessageTable.getInstance().generateGroupName();
		final long tempThreadId = 0;
		String scGroupId = SciIm.imGenerateGlobalGrpId();
		if (TextUtils.isEmpty(pcConversationId)) {
			pcConversationId = SciIm.imGenerateGlobalGrpId();
		}
		// The entry is inserted with thread id 0, and its returned id is then set as its thread
		// id. A failed reset returns null.
		long imdnThreadId = MessageTable.getInstance().addIncomingChatGroupEntry(0, tempThreadId, groupName,
				pcGlobalGrpId, pcChatUri, pcSubject, System.currentTimeMillis(), pcConversationId,scGroupId,null,isRepairedGroup?1:0);
		long threadId = imdnThreadId;	
		if (!MessageTable.getInstance().resetGroupThreadId(imdnThreadId, threadId)) {
			LogApi.i(TAG, "getGlobalGroupEntry fail to set threadid:" + threadId);
			return null;
		}
		entryGroup = MessageTable.getInstance().getChatGroupEntryByThreadId(threadId);
		if (null == entryGroup) {
			LogApi.i(TAG, "getGlobalGroupEntry: canot get entry");
			return null;
		}
		
		// repaired group send to sdk
		if(!isPubGroup){
			massTransferSender.reCreateGroup(threadId,
					entryGroup.getServerSubject(), entryGroup.getGlobalGroupId(),
					entryGroup.getChatUri() , null, entryGroup.getConversationId(),
					entryGroup.getContributionId(),
					entryGroup.getScGroupId());
			LogApi.i(TAG, "getGlobalGroupEntryEx: resend reCreate group chatUri= "+entryGroup.getChatUri()+", threadId = " + threadId);
		}
		// A positive participant list id adds members. A failed add, or no list, writes an invite
		// message instead.
		if(0 < dwPartpLstId){
			if(!addGroupMembers(entryGroup, dwPartpLstId,true)){// add partp to group when failed add local.
				MessageTable.getInstance().addGroupInviteTextGroupMessage(threadId, "", false);
			}
			
		} else {
			MessageTable.getInstance().addGroupInviteTextGroupMessage(threadId, "", false);
		}
		return entryGroup;
	}

	@Override
	public void onReceiveImageFileTransfer(final long transferId, String receiver, String instanceId , String fileName , int fileSize, String strMsgId, String strAccountId, 
			String accessNumber, String strMediaUrl, String strMediaVersion, long contributionId, int mediaState, String strMediaSpecInfo, String convId, boolean bIsBurnMsg, int imdnType, String strNumber) {
		logger.debug("onReceiveImageFileTransfer() transferId:" + transferId + ",senderUri:" + receiver
				+ ",filename:" + fileName + ",previewImage:" + strMediaUrl + ",pcGlobalMsgId:" + strMsgId 
				+ ",globalTransId:" + accessNumber + ",serviceKind:" + imdnType);
		FileTransferEntry entry = null;
		// accessNumber serves as the global transfer id here.
		if (!TextUtils.isEmpty(accessNumber)) {
			entry = MessageTable.getInstance().getFileMessageByGlobalTransId(accessNumber);
		}
		if (!checkFileState2(entry, transferId, fileSize, accessNumber, strMediaUrl)) {
			return;
		}
		String numberFrom = MessageUtil.getUriUserPart(receiver);
		ChatManager.setContactUri(numberFrom,receiver);
		String type = "rcs.image";
		boolean isicon = true;
		// An empty media URL means no preview. A non-empty one logs a QoE event.
		if (TextUtils.isEmpty(strMediaUrl)) {
			isicon = false;
			strMediaUrl = "";
		} else {
			SciLog.logQoePrint("Image_thumbnail_notify");
		}
		String bodyValue = "[Image]";

		// The text row is added on arrival when the switch is off, a preview exists, or image
		// auto-accept is off.
		boolean isNeedAddToSms = !isAddAfterCompleted || isicon; 
		
		
		if (!getImageShareAutoAccept()) {
			isNeedAddToSms = true; 
		}
		
		logger.debug("onReceiveImageFileTransfer() bIsaddAfterCompleted:" + isAddAfterCompleted + " isIconMode = " + isicon);
	   	final long rowId = addIncomingFileToDb(transferId, fileName,
	    		fileSize, strMsgId, strAccountId, accessNumber, strMediaUrl, entry, numberFrom,
	    		instanceId, type, bodyValue, 0, isNeedAddToSms, strMediaVersion, contributionId, mediaState, strMediaSpecInfo, convId,null,bIsBurnMsg,imdnType);
	    // With auto-accept off, the arrival is broadcast with strNumber as preview text and no
	    // download starts. With it on, transfers without a preview are accepted before the
	    // broadcast.
	    if (!getImageShareAutoAccept()) {
	    	broadcastMessageIncoming(rowId, false, strNumber);
	    } else {
	    	if (!isicon) {
	    		try {
					acceptFileTransferSession(
							MessageTable.getInstance()
									.getFileTransferEntryByRecordId(rowId),
							true);
				} catch (Exception e) {
					LogApi.e(TAG, "accept file transfer Exception:" + e.getMessage());
					// An accept exception returns before the broadcast.
					return;
				}
	    	}
	    	broadcastMessageIncomingByType(rowId, false, isicon, strNumber);
	    }
	}

	private long addIncomingFileToDb(long transferId, String fileName,
			int fileSize, String strMsgId, String strAccountId, String accessNumber, String strMediaUrl,
			FileTransferEntry entry, String senderUri, String instanceId, String type, String bodyValue,
			int duration,boolean isNeedAddToSms, String strMediaVersion, long contributionId, 
			int mediaState, String strMediaSpecInfo, String convId, String strStatusText, boolean bIsBurnMsg, int imdnType) {
		long threadId = MessageTable.getInstance().getOrCreateThreadId(senderUri);
		// The SIP instance is parked in extras under the global message id. It moves to the text
		// row here when one is written, or later in saveCompletedFileMessage.
		String sipInstance = SciShare.getSipInstance(transferId);
		synchronized (extras) {
			extras.put(strMsgId, sipInstance);
		}
		boolean needAddSms = isNeedAddToSms;
		long smsRowId = -1L;
		long mmsRowId = -1L;		
		LogApi.d(TAG, "addIncomingFileToDB isNeedAddToSms:" + isNeedAddToSms
				+ ",file:" + fileName);
		if (isNeedAddToSms) {
			MessagingApi.dbChangeNotifyEnabled = false;
			smsRowId = MessageTable.getInstance().addIncomingFileTransferAttachedTextMessage(threadId, senderUri, bodyValue, type, strMsgId, strAccountId, strMediaSpecInfo, convId, strStatusText, bIsBurnMsg, imdnType);
		
			if (!TextUtils.isEmpty(sipInstance)) {
				MessageTable.getInstance().saveInstanceIdByMsgId(smsRowId, sipInstance);
				synchronized (extras) {
					extras.remove(strMsgId);
				}
			}
		}
		// An existing row for the same global transfer id is deleted together with its message,
		// and its file name is reused for the new row.
		if (null != entry) {
			long oldMsgIdSms = entry.getRecordId();
			mmsRowId = entry.getMessageID();
			fileName = entry.getFileName();
			MessageTable.deleteMessageForResume(oldMsgIdSms,mmsRowId, 1);
			logger.debug("addIncomingFileToDB filename exist then delete recordId = " + oldMsgIdSms 
					+ " filename = " + fileName +",oldMsgId:"+mmsRowId);
		}
		String fileHash = null;
		// A file hash is fetched only when a preview URL exists.
		if (!TextUtils.isEmpty(strMediaUrl)) {
			fileHash = SciShare.getFileHash(transferId);
		}
		LogApi.d(TAG, "addIncomingFileToDB fileHash:" + fileHash);
		// The new row links to the text row id, or to -1 when none was written.
		long rowId = MessageTable.getInstance().addFileTransferEntry(threadId, smsRowId
				, senderUri, instanceId, 1, fileName, strMediaUrl, type
				, fileSize, null, duration, transferId, strMsgId, strAccountId, accessNumber, 1, strMediaVersion, contributionId, mediaState, strMediaSpecInfo, convId, strStatusText, fileHash,
				bIsBurnMsg, imdnType);
		// Notifications are resumed only when they were paused above.
		if (needAddSms) {
			 MessagingApi.dbChangeNotifyEnabled = true;
             MessagingApi.broadcastDbChanged();
		}
		// With the backup flag set, the message, conversation and file are also copied into the
		// temporary backup tables.
		if(true == SciIm.getIMBackUpFlag()){
			long timeStamp = System.currentTimeMillis();
            long threadId2 = MessageTable.getInstance().getOrCreateThreadId(senderUri);
            MessageRecord messageRecord = MessageTable.fillMessageEntry(0L, threadId2, senderUri, timeStamp, 4, 1, bodyValue,
                              strMsgId, strMediaSpecInfo, false, type, convId, strStatusText, bIsBurnMsg, imdnType);
            messageRecord.setGlobalDate(strAccountId);
            long messageid = MessageTable.addTempSingleIM(messageRecord);
            SciLog.d(TAG, "insert backup db:" + messageid + " threadId:" + threadId2);
            messageRecord.setId(messageid);
            MessageTable.addTempSingleMsgExt(messageRecord);
            MessageTable.addTempSingleChat(MessageTable.fillSingleChatEntryValues(threadId2, MessageTable.getInstance().getChatConversationIdByThreadId(threadId2), senderUri, timeStamp, null, 0));
            
            MessageTable.addTempFileShare(MessageTable.fillFileTransferEntryValues(messageid, threadId2, 1, fileName, strMediaUrl, FileTransUtils.getFileType(fileName), fileSize, null,
                    0, 0L, 2, instanceId, senderUri, strMsgId, strAccountId, accessNumber, 1,
                    strMediaVersion, contributionId, mediaState, strMediaSpecInfo, convId, strStatusText, null, bIsBurnMsg, null, imdnType));
        }
		return rowId;
	}
	private long addIncomingFileToDbExt(long transferId, String fileName,
			int fileSize, String strMsgId, String strAccountId, String accessNumber, String strMediaUrl,
			FileTransferEntry entry, String senderUri, String instanceId, String type, String bodyValue,
			int duration, boolean isNeedAddToSms, String strMediaVersion, long contributionId, 
			int mediaState, String strMediaSpecInfo, String convId, String strStatusText, boolean bIsBurnMsg, String extraInfo, long smsRowId) {
		// Links the row to the caller's smsRowId and never writes a text row, so the SIP instance
		// stays in extras.
		long threadId = MessageTable.getInstance().getOrCreateThreadId(senderUri);
		String sipInstance = SciShare.getSipInstance(transferId);
		synchronized (extras) {
			extras.put(strMsgId, sipInstance);
		}
		return MessageTable.getInstance().addFileTransferEntryExt(threadId, smsRowId
				, senderUri, instanceId, 1, fileName, strMediaUrl, type
				, fileSize, null, duration, transferId, strMsgId, strAccountId, accessNumber, 1, strMediaVersion, contributionId, mediaState, strMediaSpecInfo, convId, strStatusText, null,
				bIsBurnMsg, extraInfo);
	}

	@Override
	public void onReceiveVideoFileTransfer(final long transferId, String receiver, String instanceId, String fileName, int fileSize, String strMsgId, String strAccountId, String accessNumber,long durationMils
			, String strMediaUrl, String strMediaVersion, long contributionId, int mediaState, String strMediaSpecInfo, String convId, boolean bIsBurnMsg, int imdnType) {
		logger.debug("onReceiveVideoFileTransfer() transferId:" + transferId + ",senderUri:" + receiver
				+ ",filename:" + fileName + ",previewImage:" + strMediaUrl + ",pcGlobalMsgId:" + strMsgId 
				+ ",globalTransId:" + accessNumber + ",duration:" + durationMils + ",serviceKind:" + imdnType);
		FileTransferEntry entry = null;
		if (!TextUtils.isEmpty(accessNumber)) {
			entry = MessageTable.getInstance().getFileMessageByGlobalTransId(accessNumber);
		}
		if (!checkFileState2(entry, transferId, fileSize, accessNumber, strMediaUrl)) {
			return;
		}
		// At SDK level 8 or lower, every incoming video is rejected with code 3.
		if (Build.VERSION.SDK_INT <= 8) {
			if (isNetAndImsAvailable()) {
			   massTransferSender.rejectFileTransfer(-1L, transferId, REJECTCODE_NOSPACE);
			}
			return;
		}
		String numberFrom = MessageUtil.getUriUserPart(receiver);
		ChatManager.setContactUri(numberFrom,receiver);
		String type = "rcs.video";
		boolean isicon = true;
		if (TextUtils.isEmpty(strMediaUrl)) {
			isicon = false;
			strMediaUrl = "";
		}
		String bodyValue = "[Video]";

		// Same rule as for images: when auto-accept is off, the text message is always added.
		boolean isNeedAddToSms = !isAddAfterCompleted || isicon || !getVideoShareAutoAccept();
    	final long rowId = addIncomingFileToDb(transferId, fileName,
	    		fileSize, strMsgId, strAccountId, accessNumber, strMediaUrl, entry, numberFrom,
	    		instanceId, type, bodyValue, (int)durationMils, isNeedAddToSms, strMediaVersion,
	    		contributionId, mediaState, strMediaSpecInfo, convId, null, bIsBurnMsg, imdnType); 
	    // 视频分享自动接收
	    if (!isicon && getVideoShareAutoAccept()) {
	    	try {
				acceptFileTransferSession(
						MessageTable.getInstance()
								.getFileTransferEntryByRecordId(rowId),
						true);
			} catch (Exception e) {
				LogApi.e(TAG, "accept file transfer Exception:" + e.getMessage());
				return;
			}
	    }
	    // autoaccept is true when a preview exists or video auto-accept is off, which makes the
	    // arrival broadcast at once.
	    broadcastMessageIncomingByType(rowId, false, isicon || !getVideoShareAutoAccept(), null);
	}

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
     * Both a network and an IMS connection are required.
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
     * Used when accepting offline: writes 7 on the row and the message and sends the failure
     * broadcasts. The stack is not told.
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
        if (!TextUtils.isEmpty(globalTransId)) {
            fileEntry = MessageTable.getInstance().getFileMessageByGlobalTransId(globalTransId);
        }
        if(!checkFileState2(fileEntry, recordId, (int) fileSize, globalTransId,previewFile)) {
            return;
        }
        final ChatGroupEntry groupEntry = getGlobalGroupEntry(gid, groupUri, subject, contributionDateTime, convId);
        if(null == groupEntry) {
            return;
        }
        // Group videos use message type 111 and local share 4.
        final String text = "[Video]";
        final int fileType = 4;
        final int messageType = 111;
        final int playDuration = (int) duration;
        boolean hasPreviewFile = true;
        if (TextUtils.isEmpty(previewFile)) {
            hasPreviewFile = false;
            previewFile = "";
        }
        final String shareType = "rcs.video";
        long messageId = saveIncomingGroupFile(fileEntry, recordId, peerUri, fileName, fileSize, sha1,
                hashValue, globalTransId, previewFile, groupEntry, hasPreviewFile, shareType,
                messageType, fileType, text, playDuration, contributionId, expires_time, prior, contId, replyToContId, null);
        long groupThreadId = groupEntry.getThreadId();
        MessageTable.getInstance().updateChatGroupIsDispInChatList(groupThreadId, 1);
        // The preview flag serves as autoaccept, so videos with a preview are broadcast on
        // arrival.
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
        if(!checkFileState2(fileEntry, recordId, (int) fileSize, globalTransId,previewFile)) {
            return;
        }
        final ChatGroupEntry groupEntry = getGlobalGroupEntry(gid, groupUri, subject, contributionDateTime, convId);
        if(null == groupEntry) {
            return;
        }
        // Group images use message type 103 and local share 0.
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

    private long saveIncomingGroupFile(FileTransferEntry fileEntry, long recordId, String peerUri, String fileName, long fileSize, String sha1,
             String hashValue, String globalTransId, String previewFile,
             ChatGroupEntry groupEntry, boolean isPreviewFt, String fileTypeForBackup, int messageTypeForUi,  int fileType, String text,int playDuration, String contributionId, long expires_time, int prior, String contId, String replyToContId,String isLargeMessage) {

        long timeStamp = System.currentTimeMillis();
        long threadId = groupEntry.getThreadId();
        long messageId = 0;
        LogApi.d("IM_FileTransferManager", "addIncomingGroupFileToDB thread_id:" + threadId + ",recordId:" + messageId
                + ", fileName:" + fileName + ",pcGlobalTransId:" + globalTransId);
        boolean locked = false;
        MessagingApi.dbChangeNotifyEnabled = false;

        // The group message is inserted first, with locked false and the preview flag.
        long groupMessageId = MessageTable.getInstance().addIncomingAttachGroupMessage(
                groupEntry, messageTypeForUi, peerUri, text, sha1, timeStamp, locked, isPreviewFt,
                hashValue, contId, replyToContId, isLargeMessage, 0);
        LogApi.d("IM_FileTransferManager", "addIncomingGroupFileToDB thread_id:" + threadId + " fileEntry = " + fileEntry);
        // An older row with the same global transfer id is deleted with its message, using chat
        // type 2.
        if (fileEntry != null) {
            long tempRecordId = fileEntry.getRecordId();
            long orginalMsgId = fileEntry.getMessageID();
            String oldFileName = fileEntry.getFileName();
            MessageTable.deleteMessageForResume(tempRecordId, orginalMsgId, 2);
            logger.debug("addIncomingGroupFileToDB filename exist then delete recordId = "
                    + tempRecordId + " filename = " + oldFileName + ",oldMsgId:" + orginalMsgId);
        }
        String downloadHash = null;
        if (!TextUtils.isEmpty(previewFile)) {
            downloadHash = SciShare.getFileHash(recordId);
        }
        // Location messages (UI type 1) get service kind 6.
        int serviceKind = 0;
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

        // Locations always go to the listeners for accepting. Other types go only when group vCard
        // auto-accept (type 107), group auto-accept or the stack flag is on.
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
            autoAccept = SciIm.imShareIsAutoAccept();
            logger.info("addIncomingGroupFileToDB mIsAutoAccept = " + autoAccept + " isAutoAcceptGroupVcard : " + isAutoAcceptGroupVcard);
            if ((isAutoAcceptGroupVcard || getGroupFileAutoAccept() || autoAccept)) {
                for (FileTransferEventListener listener : listeners) {
                    listener.onReceiveIncomingGroupTransfer(saveFileTransferEntryId, groupMessageId, peerUri, fileName, fileType, previewFile);
                }
            }
        }
        // Without the backup flag, the record id is returned here.
        if (true != SciIm.getIMBackUpFlag()) {
            return saveFileTransferEntryId;
        }

        ChatGroupEntry mGroupEntryBak = MessageTable.getInstance().getGroupChatEntryByThreadId(threadId);
        if (null == mGroupEntryBak) {
            // The backup path returns 1 when the group or backup thread is missing and 0 when
            // members cannot be read, instead of the record id.
            return 1L;
        }
        ChatGroupEntry newGroupEntry = MessageTable.fillChatGroupEntry(MessageTable.getInstance().getMyAddress(), 0L, 0L, contId,
                mGroupEntryBak.getChatUri(), timeStamp, mGroupEntryBak.getName(), mGroupEntryBak.getServerSubject(),
                mGroupEntryBak.getType(), mGroupEntryBak.getStatus(), mGroupEntryBak.getIsSavedToContact(), mGroupEntryBak.getIsDispInChatList(),
                mGroupEntryBak.getConversationId(), contId, replyToContId);
        long newThreadId = MessageTable.addTempGroupChat(newGroupEntry);
        SciLog.d("IM_FileTransferManager", "backup message group threadId:" + newThreadId);
        if (newThreadId > 0) {
            // The new backup thread takes its own id as thread id.
            MessageTable.resetImbGroupThreadId(newThreadId, newThreadId);
        }else{
            return 1L;
        }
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
        List<ChatMemberInfo> listNumBer = MessageTable.getInstance().getGroupMemberListByThreadId(threadId, -1);
        if (null == listNumBer) {
            SciLog.d("IM_FileTransferManager", "addIncomingGroupFileToDB:failed to get members");
            return 0;
        }
        Iterator<ChatMemberInfo> iter = listNumBer.iterator();
        if (null == iter) {
            return 0;
        }
        // Members are copied to the temporary table only once per backup thread.
        if (!MessageTable.chatMemberIsExistInTmpTable(newThreadId)) {
            while (iter.hasNext()) {
                ChatMemberInfo entry = iter.next();
                if (null == entry) {
                    return 0;
                }
                MessageTable.addTmpChatMember(MessageTable.fillChatMemberEntry(newThreadId, 0L,
                        null, entry.getRcsUri(), 0, 0));
            }
        }
        // The file share is backed up only for a non-empty file name.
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
     * Installed by attachResendManager. The retry manager passes either the row or its global
     * transfer id as object, depending on the command.
     */
    MessageSender statusCallback = new MessageSender() {

        @Override
        public void resend(int status, long recordId, long statusCode, Object object) {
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
                        // The stored service kind is passed as the file flag.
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
                    sharetype = getShareTypeByFiletype(fileTransferEntry.getFiletype());
                    if(null == chatGroupEntry) {
                        logger.debug("CMD_GROUP_RESEND_FILE null == entry");
                        break;
                    }
                    // Resends through the group path, which re-checks the chat URI and the
                    // network.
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
                    // Resends through the mass path with the thread's member numbers.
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
                case 15:
                    logger.debug("STATUS_FILE_SEND_FAIL globalTransId =" + object);
                    fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByGlobalTransId((String)object);
                    if(null != fileTransferEntry) {
                        // An active session (status 1 or 2) is cancelled in the stack first when
                        // online. Row and message then become 7, and 64 is broadcast.
                        final int mFileTransferStatus = fileTransferEntry.getStatus();
                        if(isNetAndImsAvailable() && ((2 == mFileTransferStatus)||(1 == mFileTransferStatus))) {
                            long mTransferId = fileTransferEntry.getTransferId();
                            SciShare.cancel(mTransferId);
                        }
                        updateMessageStatus(fileTransferEntry, 7);
                        MessageTable.getInstance().updateFileTransferStatus(fileTransferEntry.getRecordId(), 7);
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
                    // A completed row (3) becomes 11 with message status 9. Rows above 3 other
                    // than 10 are left alone. Others become 7 with 64.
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
     * Returns the configured store path with a trailing separator, creating the folder if it is
     * missing, or null when unset. A path containing "\\" gets "\\" appended, otherwise "/", e.g.
     * "/data/rcs" becomes "/data/rcs/".
     */
    static protected String getCfgFileStorePath() {
        String CfgfileStorePath = ChatManager.MessageConfig.getString("CFG_FILE_STORE_PATH");
        if (!TextUtils.isEmpty(CfgfileStorePath)) {
            File fileStorePath = new File(CfgfileStorePath);
            if (fileStorePath != null && !fileStorePath.exists()) {
                fileStorePath.mkdirs();
            }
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
