package com.huawei.rcs.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.FileTransUtils;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciIm;
import com.huawei.sci.SciShare;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FileTransferManager implements FileTransferCallback {

    public static final String SMS_TEXT_IMAGE = "[Image]";

    public static final String SMS_TEXT_PTT = "[Voice message]";

    public static final String SMS_TEXT_VCARD = "[vCard]";

    public static final String SMS_TEXT_VIDEO = "[Video]";

    public static final String SMS_TEXT_LOCATION = "[Location]";

    public static final String SMS_TEXT_FILE = "[File]";

    public static final String SMS_TEXT_FILE_PRE = " file:/";

    /**
     * 默认存储路径
     */
    private static final String defaultStoredLocation = SysApi.DEFAULT_FILE_STORED_LOCATION;

    /**
     * AS URI路径
     */
    private String asUriPath = "./IM/RCS/AS_URI";

    /**
     * 收图存储路径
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

    private Logger logger = Logger.getLogger("IM_FileTransferManager");

    private Context context;

    /**
     * The listener list is static and shared by all instances. The same listener can be added more
     * than once.
     */
    private static final List<FileTransferEventListener> listeners;

    private SciMessageManager massTransferSender = null;

    private String activeGroup = null;

    /**
     * 默认视频缩略图
     */
    private static String defaultVideoImage;

    private static MessageRetryManager eventHelper;

    private static boolean isAddAfterCompleted = true;

    private static boolean isAutoAcceptGroupVcard = false;

    private static boolean pendingGlobalState = false;

    private boolean vcardIsNotToAnalysis = false;

    public static final String PARAM_RECORD_ID = "recordid";

    public static final String PARAM_MESSAGE_TYPE = "messagetype";

    private boolean isAutoAccept = false;

    private boolean notifyEnabled = true;

    private boolean broadcastEnabled = true;

    private boolean resendEnabled = true;

    private boolean processing = false;

    private HashMap<String, String> transferIdMap = new HashMap<String, String>();

    static {

        listeners = new ArrayList<FileTransferEventListener>();
        eventHelper = null;
    }

    private boolean getFileAutoAccept(Context context) {

        if (null == context) {
            return false;
        }
        // Mode 0 is Context.MODE_PRIVATE. When the key is absent, auto-accept defaults to false.
        boolean autoAccept = context.getSharedPreferences("setting_config", 0).getBoolean("autoaccept", false);
        logger.info("getFileAutoAccept autoAccept = " + autoAccept);
        return autoAccept;
    }

    public static void setbIsaddAfterCompleted(boolean isAddAfterCompleted) {

        FileTransferManager.isAddAfterCompleted = isAddAfterCompleted;
    }

    protected static void setIsAutoAcceptGroupVcard(boolean isAutoAccept) {

        isAutoAcceptGroupVcard = isAutoAccept;
    }

    public void setVcardIsNotToAnalysis(boolean vcardIsNotToAnalysis) {

        this.vcardIsNotToAnalysis = vcardIsNotToAnalysis;
    }

    /**
     * The constructor registers this instance as the callback of the shared SciMessageManager. The
     * auto-accept flag is read once here and is not refreshed afterwards.
     */
    FileTransferManager() {

        logger.info("FileTransfer Manager is loaded.");
        massTransferSender = SciMessageManager.getInstance();
        massTransferSender.setCallback(this);
        isAutoAccept = SciIm.imShareIsAutoAccept();
        logger.info("FileTransfer Manager mIsAutoAccept = " + isAutoAccept);
    }

    public void setContext(Context context) {

        this.context = context;
    }

    /**
     * The context must be set before this call, because it is handed to the resend manager.
     * eventHelper is static, so the last attach applies to every instance.
     */
    public void attachResendManager() {

        eventHelper = ManagerRegistry.getSessionManager();
        eventHelper.setContext(context);
        eventHelper.setFileSender(statusCallback);
    }

    public void addListener(FileTransferEventListener listener) {

        if (listeners != null) {
            listeners.add(listener);
        }
    }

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

        int shareType = getSciShareTypeBySaShareTypeString(type);
        // The status is reset to 0 even when the network or IMS is down. The entry then stays
        // pending, and the resend list registered by the callers is left to retry it.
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

        File originalFile = new File(filePath);

        String body = null;

        // For "rcs.im" the body is the raw payload passed as vcardData, which for locations is the
        // locationInfo JSON. Other types use the "[Label] file:/path" form.
        if (type.equals("rcs.im")) {
            body = vcardData;
        } else {
            body = description + SMS_TEXT_FILE_PRE + filePath;
        }
        LogApi.d("IM_FileTransferManager" , "transferFile file:" + filePath + ", contact:" + contact + ", msgId:" + msgId);
        // 写入数据库的类型，图片文件可能被改为rcs.image
        String recordType = type;
        // A positive msgId means resending an existing message: the stored transfer entry supplies
        // the compress path, duration and global transfer id, and the new globalTransId and
        // previewImagePath arguments are ignored. It returns -1 if no entry is attached to that
        // message.
        if (msgId > 0) {
            FileTransferEntry transferEntry = MessageTable.getInstance()
                    .getFileTransferEntryByAttachedMessageId(msgId, 1);
            if (transferEntry == null) {
                LogApi.d("IM_FileTransferManager" , "transferFile fileTransferEntry is null");
                return -1;
            }
            MessageTable.markOutgoingTextMessageStatusAsSending(msgId);
            MessageTable.getInstance().updateSmsDate(msgId, System.currentTimeMillis());

            FileMessage fileMessage = getFileMessageByEntry(transferEntry);

            long recordId = MessageTable.queryFileRecordIdByMsgId(Long.toString(msgId), 1);
            MessageTable.getInstance().updateFileTransferStatus(recordId, 0);

            // Only location messages use "rcs.im"; they are reported through a whole-message
            // status broadcast rather than a file status broadcast with code 32.
            if (!"rcs.im".equals(type)) {
                broadcastFileMessageStatus(fileMessage, 32);
            } else {
                Message outgoingMsg = MessageTable.getInstance().getMessageByMessageId(msgId, 1);
                Intent messageStatusChanged = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_STATUS_CHANGED");
                messageStatusChanged.putExtra("message", outgoingMsg);
                LocalBroadcastManager.getInstance(context).sendBroadcast(messageStatusChanged);
            }
            if (eventHelper != null) {
                eventHelper.addToResendList(transferEntry.getGlobalTransId(), 4, 1);
            }

            transferFile(transferEntry.getRecordId(), contact, filePath,
                    transferEntry.getCompressPath(), transferEntry.getDuration(), recordType, fileFlag, extParams);

            return transferEntry.getRecordId();
        } else {
            // Notifications are held back while the message row and the transfer row are both
            // inserted, so observers get a single broadcastDbChanged at 337 only after both rows
            // exist.
            MessagingApi.dbChangeNotifyEnabled = false;
            String compressFilePath = previewImagePath;

            // Only the type written to the database becomes "rcs.image", and only when the SDK
            // version is nonzero. The send at 343 still gets the caller's original type.
            if ((0 != SciCfg.getSdkVersion()) && ("image/*".equals(FileTransUtils.getFileType(filePath)))) {
                recordType = "rcs.image";
            }

            long threadId = MessageTable.getInstance().getOrCreateThreadId(contact);
            boolean existConv = MessageTable.getInstance().checkChatConversationByThreadId(threadId, false);
            logger.debug("transferFile from db thread_id:" + threadId + " existConv = " + existConv);
            String conversationId;
            // This guarantees the single chat has a conversation id. One is created when the
            // conversation row is missing, or when the row exists but its id is empty.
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
            // This is a fresh id per message, separate from the conversation id. It is stored with
            // both the message and the transfer entry.
            String uri = SciIm.imGenerateGlobalGrpId();
            LogApi.d("IM_FileTransferManager" , "transferFile" + " convId = " + conversationId + " contId = " + uri);
            msgId = MessageTable.getInstance().addOutgoingFileTransferAttachedTextMessage(threadId,
                    contact, body, recordType, uri, null, null, fileFlag);
            // Only the new-message branch fills msgInfo, so callers must pass an array of length
            // at least 1; msgInfo[0] then holds the id of the new attached text message, while the
            // return value is the transfer record id.
            msgInfo[0] = msgId;
            // File.length() returns 0 for a missing file, so a bad path is still recorded, with
            // size 0.
            long size = originalFile.length();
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
            
            if (eventHelper != null) {
                eventHelper.addToResendList(globalTransId, 4, 1);
            }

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

        File originalFile = new File(filePath);
        LogApi.d("IM_FileTransferManager" , "transferFileExt filePath:" + filePath + ", contact:" + contact + ", msgId:" + msgId);
        MessagingApi.dbChangeNotifyEnabled = false;
        String compressFilePath = null;

        long threadId = MessageTable.getInstance().getOrCreateThreadId(contact);
        long size = originalFile.length();
        // Unlike the other transferFile overload, this one neither checks nor creates a
        // conversation, and it stores the caller's msgId as is.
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

        transferFileExt(transferId, contact, filePath, extParams, globalMsgId);

        return transferId;
    }

    /**
     * A new global transfer id is generated on every call, but a resend with a positive msgId
     * keeps the stored id.
     */
    public long transferGenericFile(String contact, String filePath, long[] msgInfo, long msgId,
            String previewImagePath, int fileFlag, int duration) {

        return transferFile(contact, filePath, msgInfo, msgId, "rcs.file", SMS_TEXT_FILE, duration, null,
                previewImagePath, SciShare.genGlobalTransferId(), fileFlag, null);
    }

    public long retransferLocationFile(String contact, String filePath, long[] msgInfo, long msgId,
            String previewImagePath, int fileFlag, int duration) {

        return transferFile(contact, filePath, msgInfo, msgId, "rcs.im", SMS_TEXT_LOCATION, duration, null,
                previewImagePath, SciShare.genGlobalTransferId(), fileFlag, null);
    }

    public long transferGenericFileExt(String contact, String filePath, long msgId, String extParams) {

        return transferFileExt(contact, filePath, msgId, "rcs.file", SciShare.genGlobalTransferId(), extParams,
                SciIm.imGenerateGlobalMsgIdExt());
    }

    /**
     * This returns -1 without creating a message when the file is not a readable vCard. The parsed
     * text is stored as the entry's vCard data.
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
        if (TextUtils.isEmpty(filePath)) {
            return -1;
        }
        int duration = 0;
        // The preview and duration are only extracted for new messages. A resend reuses the values
        // stored in its transfer entry, so the 0 and previewImagePath passed here go unused.
        if (msgId <= 0) {
            Object[] videoImageAndDuration = getVideoImageAndDuration(context, filePath);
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
        try {
            // getString throws if "longitude" is absent. The catch then leaves longitude,
            // latitude, body and accuracy all null, and the file is still saved and sent.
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
        // The location file is written before the transfer using the same globalTransId, so the
        // saved file and the transfer entry share one id.
        SciShare.saveRcsLocFile(body, longitude, latitude, accuracy, filePath, globalTransId);
        return transferFile(contact, filePath, msgInfo, msgId, "rcs.im", SMS_TEXT_LOCATION, 0, locationInfo, null,
                globalTransId, fileFlag, null);
    }

    /**
     * Only a path to an existing file replaces the current default image; anything else keeps the
     * previous one.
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
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);
            LogApi.d("IM_FileTransferManager", "getVideoImageAndDuration() setDataSource");
            String durationStr = retriever.extractMetadata(9);
            LogApi.d("IM_FileTransferManager", "getVideoImageAndDuration() durationStr:" + durationStr);
            // The metadata duration is in milliseconds and is truncated to whole seconds, so 2500
            // ms gives 2. A missing value makes parseInt throw, and the catch then leaves duration
            // at 0 and the preview at "".
            duration = Integer.parseInt(durationStr) / 1000;
            if (Build.VERSION.SDK_INT > 9) {
                // The frame is taken at 1 microsecond using the closest sync frame option.
                // getFrameAtTime needs API level 10 or above, which is why the SDK_INT check is
                // there.
                bitmap = retriever.getFrameAtTime(1L, 2);
                LogApi.d("IM_FileTransferManager", "getVideoImageAndDuration() getFrameAtTime:" + bitmap);
            }
            // If no frame was decoded, the preview falls back to the static default video image.
            // That image may be null if setDefaultVideoImage never received an existing file.
            compressImage = bitmap == null ? defaultVideoImage
                    : SysApi.BitmapUtils.createBitMapCompressFile(context, bitmap, filePath);
            retriever.release();
            // A preview path equal to the video path is cleared, so the video file itself is never
            // passed on as its own preview.
            if (compressImage == null || TextUtils.isEmpty(compressImage) || compressImage.equals(filePath)) {
                compressImage = "";
            }
        } catch (Exception e) {
            LogApi.e("IM_FileTransferManager",
                    "getVideoImageAndDuration() SDK_INT:" + Build.VERSION.SDK_INT + ", file:" + filePath + ", error:"
                    + e.getMessage());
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
        // A compressed preview is generated only for a new message with no caller-supplied preview
        // and a fileFlag other than 4. Otherwise description is used as the preview path as given.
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

        // This maps numeric share types to the text labels used in the message body. Types outside
        // 4 to 8 get no label.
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

        String uriConversation = SciIm.imGenerateGlobalGrpId();

        shareType = MessageTable.mapMessageTypeToService(type);

        long msgId = MessageTable.getInstance().addOutgoingFileTransferAttachedTextMessage(threadId, 
                contact, body, shareType, uriConversation, null, null, 0);

        size = originalFile.length();

        // vCard text is read only for type 8. It stays null when the file cannot be parsed, and
        // the record is still saved.
        if (type == 8) {
            VCardEntry entry = MessageUtil.readVCard(filePath);
            if (null != entry) {
                vcardData = entry.toString();
            }
        }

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

        // The record is inserted first and then marked as failed, with the message set to failure
        // and the transfer status set to 7. Nothing is sent from here.
        MessageTable.getInstance().markOutgoingTextMessageStatusAsFailure(msgId);
        MessageTable.getInstance().updateFileTransferStatus(transferEntry, 7);

        return (transferEntry);

    }
}
