package com.huawei.rcs.message;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciIm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class manages rcs chat group.
 */
public class ChatManager implements ImListener {

    public static final String SMS_TEXT_LOCATION = "[Location]";

    // group type of temporary
    public static final int GROUP_TYPE_TEMPORARY = 0;
    // group type of pubgroup
    public static final int GROUP_TYPE_PUBGROUP = 1;

    private Logger logger = Logger.getLogger("IM_ChatManager");
    private Context context = null;

    private long errorId = -1;

    HashMap<Long, ChatGroupEntry> chatGroupEntries = new HashMap<Long, ChatGroupEntry>();
    HashMap<Long, GroupMessageList> groupMessageLists = new HashMap<Long, GroupMessageList>();
    HashMap<Long, GroupMemberList> groupMemberLists = new HashMap<Long, GroupMemberList>();

    /**
     * The list is static, so every instance shares the same listeners. Adding the same listener
     * twice registers it twice, and each remove takes out only one entry.
     */
    private static final List<ChatGroupListener> listeners = new ArrayList<ChatGroupListener>();

    private SciMessageManager chatGroupOperator = null;

    private String activeGroupName = null;

    private boolean enabled = true;

    /**
     * Static, and null until attachResendManager runs. Until then every send and resend skips the
     * resend list.
     */
    private static MessageRetryManager fileTransferManager = null;

    private boolean isNewGroupScheme = true;
    private boolean idleExitGrpSendBye = true;

    private boolean isDeliveryPending = false;
    private boolean pendingFlag = false;

    private boolean activeFlag = true;

    private boolean isSyncing = false;

    private boolean optionalFlag = true;

    private static boolean memberEnterInfoEnable = false;

    private static boolean initialized = false;

    private static boolean imSupportUndelivered = false;

    private HashMap<String, Long> globalGroupIdToThreadId = new HashMap<String, Long>();
    private HashMap<String, String> conversationIds = new HashMap<String, String>();
    private HashMap<String, String> chatUriByKey = new HashMap<String, String>();
    private HashMap<String, Long> conversationIdToThreadId = new HashMap<String, Long>();
    private HashMap<String, String> conversationIdByGroupId = new HashMap<String, String>();
    private HashMap<Long, String> pendingSubjects = new HashMap<Long, String>();
    private HashMap<Long, String> globalGrpIds = new HashMap<Long, String>();
    private HashMap<Long, String> fileIdsByMessageId = new HashMap<Long, String>();

    private HashMap<Integer, Boolean> featureFlags = new HashMap<Integer, Boolean>() {
        {
            put(23, false);
        }
    };

    private static HashMap<String, Conversation.FolderInfo> convFolderMap = null;
    /**
     * Shared by all sends on this instance. It holds the sequence from the last channel 0 send
     * that wrote a database row.
     */
    private int messageSeq = 0x0;
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private String confFactoryUri = "./IM/RCS/CONF-FCTY-URI";
    private String asUriDir = "./IM/RCS/AS_URI";

    private String[] groupMembersArray = null;

    protected static final HashMap<String, String> contactUriMap = new HashMap<String, String>();

    /**
     * Registers this instance as the chat listener on the shared SciMessageManager as soon as it
     * is built. A second instance would replace the first as listener.
     */
    ChatManager() {

        logger.info("Chat Manager is loaded.");

        chatGroupOperator = SciMessageManager.getInstance();
        chatGroupOperator.setChatListener(this);
    }

    /**
     * Change ApplicationContext.
     *
     * @param context Application Context.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setbIsNewGroupScheme(boolean isNew) {
        isNewGroupScheme = isNew;
    }

    /**
     * Attaches the resend manager to this chat manager.
     */
    public void attachResendManager() {
        // The resend manager is static and takes the context held at this moment. setContext must
        // run first, or the manager receives null.
        fileTransferManager = ManagerRegistry.getSessionManager();
        fileTransferManager.setContext(context);
        fileTransferManager.setImSender(statusListener);
    }

    /**
     * Add the listener.
     *
     * @param listener the listener.
     */
    public void addListener(ChatGroupListener listener) {
        logger.debug("Add ChatManagerListener: " + listener);
        if (listeners != null) {
            listeners.add(listener);
        }
    }

    /**
     * Remove the listener.
     *
     * @param listener the listener.
     */
    public void removeListener(ChatGroupListener listener) {
        logger.debug("Remove ChatManagerListener: " + listener);
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     *
     * @param contact String
     * @param msgBody String
     * @param intent Intent
     * @return long Messageid
     */
    protected long sendTextMessage(String contact, String msgBody, Intent intent) {
        // An IP message goes out on type 1 and channel 1 with SMS mode on; anything else uses type
        // 0 and channel 0. With no intent, the message is never an IP message.
        boolean isIpMessage = false;
        if (intent != null) {
            isIpMessage = intent.getBooleanExtra("isIpMessage", false);
        }

        long messageId = -1;
        if (isIpMessage) {
            messageId = sendSingleTextMessage(contact, intent, isIpMessage, msgBody,
                    1, 1);
        } else {
            messageId = sendSingleTextMessage(contact, intent, isIpMessage, msgBody,
                    0, 0);
        }

        return messageId;
    }

    protected long sendTextMessageExt(String contact, String msgBody, Intent intent) {
        // Always sent as a non-SMS message on channel 0 with type 0. No SMS index info is written.
        return sendSingleTextMessageExt(contact, intent, false, msgBody, 0,
                0);

    }

    private long sendSingleTextMessage(String contact, Intent intent, boolean isEnglishNumber,
            String msgBody, int messageType, int messageChannel) {

        boolean isSaveDB = true;
        boolean isPageMode = false;// false: std message,true: page mode

        String conversationId = null;
        String contributionId = null;

        String replyTo = null;
        String replyToContributionId = null;

        int serviceKind = 0x0;
        long msgIdIntent = -1;

        if (intent != null) {
            isSaveDB = intent.getBooleanExtra("isSaveDB", true);

            isPageMode = intent.getBooleanExtra("isPageMode", false);

            replyTo = intent.getStringExtra("replyTo");
            replyToContributionId = intent
                    .getStringExtra("replyToContributionId");

            serviceKind = intent.getIntExtra("serviceKind", 0x0);
            msgIdIntent = intent.getLongExtra("messageId", -1);

        }

        LogApi.d("IM_ChatManager", "sendSingleTextMsg recipient:" + contact + ",text:"
                + msgBody + ",isSaveDB:" + isSaveDB
                + ",isPageMode:" + isPageMode + ",isSmsMode:" + isEnglishNumber
                + ",serviceKind:" + serviceKind
                + ",msgId:" + msgIdIntent);

        // One global id is used for the database row, the resend list and the network send, so
        // later status reports can be matched to all three.
        String globalMsgId = SciIm.imGenerateGlobalMsgId();
        // Stays -1 when saving is turned off or the database is unsupported. The message is still
        // sent with -1 and -1 is returned.
        long messageId = -1;
        // Index 0 is the Integer send mode and index 1 is the sms type String. This is computed
        // even when nothing is saved, because the network send below still needs the mode.
        Object[] tmp = getTextSendModeAndSmsType(isPageMode, isEnglishNumber, intent);
        if (isSaveDB) {
            if (Messaging.getSupDb()) {

                long threadId = MessageTable.getInstance().getOrCreateThreadId(contact);
                boolean hasChatConversation = MessageTable.getInstance()
                        .checkChatConversationByThreadId(threadId, false);
                logger.debug("sendSingleTextMsg from db thread_id:" + threadId
                        + " existConv = " + hasChatConversation);
                if (!hasChatConversation) {
                    // Conversation Id.
                    conversationId = SciIm.imGenerateGlobalGrpId();
                    MessageTable.getInstance().addSingleChatConversation(threadId,
                            conversationId, contact, null,
                            System.currentTimeMillis(),
                            0, null, null);
                } else {
                    // Conv exists.
                    conversationId = MessageTable.getInstance().getChatConversationIdByThreadId(
                            threadId);
                    // A conversation row can exist with an empty id. A new id is then generated
                    // and stored so this send and later ones share one conversation id.
                    if (TextUtils.isEmpty(conversationId)) {
                        conversationId = SciIm.imGenerateGlobalGrpId();
                        MessageTable.getInstance().updateSingleChatConversationId(threadId,
                                conversationId);
                    }
                }

                contributionId = SciIm.imGenerateGlobalGrpId();
                messageId = MessageTable.getInstance().addOutgoingTextMessage(threadId,
                        contact, msgBody, globalMsgId, (String) tmp[1],
                        contributionId,
                        replyToContributionId, replyTo, msgIdIntent, serviceKind);

                if (messageChannel == 0) {
                    // The cast binds before the modulo, so the id is first cut to an int and then
                    // reduced to 0..65534 for ids that are not negative. For example, id 70000
                    // gives 70000 % 65535 = 4465. An unsaved id of -1 gives -1. Only channel 0
                    // refreshes this field; other channels send whatever value the last channel 0
                    // send left behind.
                    messageSeq = (int) messageId % 0xffff;
                }

                if (isEnglishNumber) {

                    MessageExtTable.updateIndexInfo(messageId, messageChannel, messageType,
                            messageSeq);
                }
            }
            // Resend list.
            if (fileTransferManager != null && serviceKind != 8) {
                fileTransferManager.addToResendList(globalMsgId,
                    MessageTable.mapServiceToMessageType((String) tmp[1]),
                    1);
            }
        }

        // If the network or IMS is unavailable, nothing is sent here. A saved message stays in the
        // database and the resend list, and its id is still returned.
        if (isNetAndImsAvailable()) {
            //Send this message
            chatGroupOperator.sendTextMessage(messageId, contact, msgBody, globalMsgId,
                    (Integer) tmp[0], messageChannel,
                    messageType, messageSeq, conversationId, contributionId,
                    replyToContributionId, replyTo, serviceKind);
        }

        return messageId;
    }

    protected long sendFileMsgExt(String contact, String text, long totalSize, Intent intent) {
        String conversationId = null;

        String globalMsgId = SciIm.imGenerateGlobalMsgIdExt();
        String contributionId = SciIm.imGenerateGlobalMsgIdExt();
        // The file id is the contribution id without its first two characters. For example, a
        // 10-character id gives its last 8. It is null when the id is null or 2 characters or
        // shorter.
        String fileId = (contributionId != null) && (contributionId.length() > 2)
                ? contributionId.substring(2) : null;
        long messageId = -1;
        if (Messaging.getSupDb()) {
            //1.save message database.
            long threadId = MessageTable.getInstance().getOrCreateThreadId(contact);
            String recipient = contact;
            // For a URI contact, only the user part before "@" is stored as the recipient number.
            // A plain number is kept as it is.
            if (contact.indexOf("@") != -1) {
                recipient = MessageUtil.getUriUserPart(contact);
            }
            LogApi.i("IM_ChatManager", "sendFileMsgExt recipient : " + contact);
            LogApi.i("IM_ChatManager", "sendFileMsgExt number : " + recipient);

            boolean hasChatConversation = MessageTable.getInstance()
                    .checkChatConversationByThreadId(threadId, false);
            logger.debug("sendFileMsgExt from db thread_id:" + threadId
                    + " existConv = " + hasChatConversation);
            if (!hasChatConversation) {
                // Conversation Id.
                conversationId = SciIm.imGenerateGlobalGrpId();
                MessageTable.getInstance().addSingleChatConversation(threadId, conversationId,
                        contact, null,
                        System.currentTimeMillis(),
                        0, recipient, contact);
            } else {
                // Conv exists.
                conversationId = MessageTable.getInstance().getChatConversationIdByThreadId(
                        threadId);
                if (TextUtils.isEmpty(conversationId)) {
                    conversationId = SciIm.imGenerateGlobalGrpId();
                    MessageTable.getInstance().updateSingleChatConversationId(threadId,
                            conversationId);
                }
            }

            messageId = MessageTable.getInstance().addOutgoingFileMsgExt(threadId, contact,
                    "rcs.file_ext", globalMsgId, true,
                    false, text, totalSize, fileId);
        }

        // The file message is sent with -1 as its id when the database is unsupported.
        if (isNetAndImsAvailable()) {
            //Send this message
            chatGroupOperator.sendFileMsgExtMode0(null, contact, messageId, text, fileId,
                    globalMsgId, totalSize);
        }

        return messageId;
    }

    /**
     * Returns 0 on success and 1 on any failure. An empty file id, a missing row, a wrong status
     * or a malformed body all return 1 before anything is written or sent.
     */
    protected int acceptFileExt(String groupId, String thumbPath, String fileId, Intent aIntent) {
        long messageId = -1;
        String globalMsgId = null;
        String filePath = null;
        long strFileSize = 0;
        int result = 0;
        if (TextUtils.isEmpty(fileId)) {
            LogApi.e("IM_ChatManager", "acceptFileExt fileId is empty");
            result = 1;
            return result;
        }
        if (Messaging.getSupDb()) {
            messageId = MessageTable.queryMsgIdByFileId(fileId);
            if (messageId < 0) {
                LogApi.e("IM_ChatManager", "acceptFileExt msg_id is error");
                result = 1;
                return result;
            }
            int fileStatus = MessageTable.getInstance().queryFileStatusByFileId(fileId);
            // A file can be accepted only while its status is 0. Accepting moves it to status 1.
            if (fileStatus != 0) {
                LogApi.e("IM_ChatManager",
                        "acceptFileExt the fileSatus is not FILE_TYPE_REQUEST, should not accept, fileStatus : "
                                + fileStatus);
                result = 1;
                return result;
            }

            String body = MessageTable.queryInstaneId(messageId);
            if (TextUtils.isEmpty(body)) {
                LogApi.e("IM_ChatManager", "acceptFileExt body is empty");
                result = 1;
                return result;

            }
            // The stored body has the form "<path> size:<digits>". For "dir/a.txt size:2048", the
            // path is "dir/a.txt" and the size is 2048. The size starts 6 characters after the
            // index, which is the length of " size:".
            int index = body.indexOf(" size:");
            if (-1 == index) {
                LogApi.e("IM_ChatManager", "acceptFileExt body is error");
                result = 1;
                return result;
            }
            filePath = body.substring(0, index);
            if (TextUtils.isEmpty(filePath)) {
                LogApi.e("IM_ChatManager", "acceptFileExt oldFilePath is empty");
                result = 1;
                return result;
            }
            filePath = FileMessageExt.getFileNameFromFilePath(filePath);
            String strFileSize1 = body.substring(index + 6);
            if (TextUtils.isEmpty(strFileSize1)) {
                LogApi.e("IM_ChatManager", "acceptFileExt strFileSize is empty");
                result = 1;
                return result;
            }
            try {
                // A size that is not a number fails the accept with 1 and leaves the status
                // unchanged.
                strFileSize = Long.parseLong(strFileSize1);
            } catch (NumberFormatException e) {
                LogApi.e("IM_ChatManager", "acceptFileExt parseLong");
                result = 1;
                return result;
            }
            // The status is written before the send, so the file counts as accepted even when the
            // network is down and nothing goes out.
            MessageTable.getInstance().saveFileStatusByMsgId(
                    messageId, 1);
            globalMsgId = SciIm.imGenerateGlobalMsgIdExt();
        }
        // Without database support, the path and global id stay null and the size stays 0, but the
        // request is still sent.
        if (isNetAndImsAvailable()) {
            //Send this message
            chatGroupOperator.sendFileMsgExtMode1(null, groupId, 0, filePath, fileId, globalMsgId,
                    strFileSize);
        }
        return result;
    }

    /**
     * Uses the same checks and the same body parsing as accept, but moves status 0 to 2. It
     * returns 1 on any failure.
     */
    protected int rejectFileExt(String groupId, String fileId, Intent aIntent) {
        long messageId = -1;
        String globalMsgId = null;
        String filePath = null;
        long strFileSize = 0;
        int result = 0;
        if (TextUtils.isEmpty(fileId)) {
            LogApi.e("IM_ChatManager", "rejectFileExt fileId is empty");
            result = 1;
            return result;
        }
        if (Messaging.getSupDb()) {
            messageId = MessageTable.queryMsgIdByFileId(fileId);
            if (messageId < 0) {
                LogApi.e("IM_ChatManager", "rejectFileExt msg_id is error");
                result = 1;
                return result;
            }
            int fileStatus = MessageTable.getInstance().queryFileStatusByFileId(fileId);
            if (fileStatus != 0) {
                LogApi.e("IM_ChatManager",
                        "rejectFileExt the fileSatus is not FILE_TYPE_REQUEST, should not reject, fileStatus : "
                                + fileStatus);
                result = 1;
                return result;
            }
            String body = MessageTable.queryInstaneId(messageId);
            if (TextUtils.isEmpty(body)) {
                LogApi.e("IM_ChatManager", "rejectFileExt body is empty");
                result = 1;
                return result;
            }
            int index = body.indexOf(" size:");
            if (-1 == index) {
                LogApi.e("IM_ChatManager", "rejectFileExt body is error");
                result = 1;
                return result;
            }
            filePath = body.substring(0, index);
            if (TextUtils.isEmpty(filePath)) {
                LogApi.e("IM_ChatManager", "rejectFileExt oldFilePath is empty");
                result = 1;
                return result;
            }

            filePath = FileMessageExt.getFileNameFromFilePath(filePath);
            String strFileSize1 = body.substring(index + 6);
            if (TextUtils.isEmpty(strFileSize1)) {
                LogApi.e("IM_ChatManager", "rejectFileExt strFileSize is empty");
                result = 1;
                return result;
            }
            try {
                strFileSize = Long.parseLong(strFileSize1);
            } catch (NumberFormatException e) {
                LogApi.e("IM_ChatManager", "rejectFileExt parseLong");
                result = 1;
                return result;
            }

            // Status 2 is stored before the send, whether or not the network is available.
            MessageTable.getInstance().saveFileStatusByMsgId(
                    messageId, 2);
            globalMsgId = SciIm.imGenerateGlobalMsgIdExt();
        }
        if (isNetAndImsAvailable()) {
            //Send this message
            chatGroupOperator.sendFileMsgExtMode2(null, groupId, 0, filePath, fileId, globalMsgId,
                    strFileSize);
        }

        return result;
    }

    protected int cancelFileExt(String groupId, String fileId, Intent aIntent) {
        long messageId = -1;
        String globalMsgId = null;
        String filePath = null;
        long strFileSize = 0;
        int result = 0;
        if (TextUtils.isEmpty(fileId)) {
            LogApi.e("IM_ChatManager", "cancelFileExt fileId is empty");
            result = 1;
            return result;
        }
        if (Messaging.getSupDb()) {
            messageId = MessageTable.queryMsgIdByFileId(fileId);
            if (messageId < 0) {
                LogApi.e("IM_ChatManager", "cancelFileExt msg_id is error");
                result = 1;
                return result;
            }
            int fileStatus = MessageTable.getInstance().queryFileStatusByFileId(fileId);
            // Cancel is refused only once the file is rejected (2) or cancelled (3). Pending (0)
            // and accepted (1) files can both be cancelled.
            if (fileStatus == 2
                    || fileStatus == 3) {
                LogApi.e("IM_ChatManager",
                        "cancelFileExt the file is already deal with, should not cancel, fileStatus : "
                                + fileStatus);
                result = 1;
                return result;
            }
            String body = MessageTable.queryInstaneId(messageId);
            if (TextUtils.isEmpty(body)) {
                LogApi.e("IM_ChatManager", "cancelFileExt body is empty");
                result = 1;
                return result;
            }

            // Unlike accept and reject, the path and size here come from the FileMessageExt
            // helpers, without the empty-value or parse checks.
            filePath = FileMessageExt.getFileNameFromFilePath(
                    FileMessageExt.getFilePathFromBody(body));
            strFileSize = FileMessageExt.getFileSizeFromBody(body);
            // Status 3 is stored before the send, whether or not the network is available.
            MessageTable.getInstance().saveFileStatusByMsgId(
                    messageId, 3);
            globalMsgId = SciIm.imGenerateGlobalMsgIdExt();
        }
        if (isNetAndImsAvailable()) {
            //Send this message
            chatGroupOperator.sendFileMsgExtMode3(null, groupId, 0, filePath, fileId, globalMsgId,
                    strFileSize);
        }
        return result;
    }

    private long sendSingleTextMessageExt(String contact, Intent intent, boolean isEnglishNumber,
            String msgBody,
            int messageType, int messageChannel) {
        boolean isSaveDB = true;
        // Page mode is fixed on here, so the mode lookup always returns send mode 1 with "rcs.im",
        // whatever the intent holds.
        boolean isPageMode = true;// false: std message,true: page mode
        String conversationId = null;
        String contributionId = null;
        String replyTo = null;
        String replyToContributionId = null;
        int serviceKind = 0x0;

        if (intent != null) {
            isSaveDB = intent.getBooleanExtra("isSaveDB", true);
            replyTo = intent.getStringExtra("replyTo");
            replyToContributionId = intent
                    .getStringExtra("replyToContributionId");
            // Unlike the plain send, the service kind defaults to 1 here and the caller's message
            // id is not read; -1 is stored instead.
            serviceKind = intent.getIntExtra("serviceKind", 0x1);
        }

        LogApi.d("IM_ChatManager", "sendSingleTextMsgExt recipient:" + contact + ",text:"
                + msgBody + ",isSaveDB:" + isSaveDB
                + ",isPageMode:" + isPageMode + ",isSmsMode:" + isEnglishNumber);
        String globalMsgId = SciIm.imGenerateGlobalMsgIdExt();

        long messageId = -1;
        Object[] tmp = getTextSendModeAndSmsType(isPageMode, isEnglishNumber, intent);
        if (isSaveDB) {
            if (Messaging.getSupDb()) {
                long threadId = MessageTable.getInstance().getOrCreateThreadId(contact);
                String recipient = contact;
                if (contact.indexOf("@") != -1) {
                    recipient = MessageUtil.getUriUserPart(contact);
                }
                LogApi.i("IM_ChatManager", "sendSingleTextMsgExt recipient : " + contact);
                LogApi.i("IM_ChatManager", "sendSingleTextMsgExt number : " + recipient);

                boolean hasChatConversation = MessageTable.getInstance()
                        .checkChatConversationByThreadId(threadId, false);
                logger.debug("sendSingleTextMsgExt from db thread_id:" + threadId
                        + " existConv = " + hasChatConversation);
                if (!hasChatConversation) {
                    // Conversation Id.
                    conversationId = SciIm.imGenerateGlobalGrpId();
                    MessageTable.getInstance().addSingleChatConversation(threadId,
                            conversationId, contact, null,
                            System.currentTimeMillis(),
                            0, recipient, contact);
                } else {
                    // Conv exists.
                    conversationId = MessageTable.getInstance().getChatConversationIdByThreadId(
                            threadId);
                    if (TextUtils.isEmpty(conversationId)) {
                        conversationId = SciIm.imGenerateGlobalGrpId();
                        MessageTable.getInstance().updateSingleChatConversationId(threadId,
                                conversationId);
                    }
                }

                contributionId = SciIm.imGenerateGlobalGrpId();
                messageId = MessageTable.getInstance().addOutgoingTextMessage(threadId,
                        contact, msgBody, globalMsgId, (String) tmp[1],
                        contributionId,
                        replyToContributionId, replyTo, -1, serviceKind);

                if (messageChannel == 0) {
                    // Same rule as the plain send: the int-cut id modulo 65535, refreshed only on
                    // channel 0.
                    messageSeq = (int) messageId % 0xffff;
                }

                if (isEnglishNumber) {

                    MessageExtTable.updateIndexInfo(messageId, messageChannel, messageType,
                            messageSeq);
                }
            }
            // Resend list.
            if (fileTransferManager != null) {
                fileTransferManager.addToResendList(globalMsgId,
                        MessageTable.mapServiceToMessageType((String) tmp[1]),
                        1);
            }
        }

        if (isNetAndImsAvailable()) {
            //Send this message
            chatGroupOperator.sendTextMessage(messageId, contact, msgBody, globalMsgId,
                    (Integer) tmp[0], messageChannel,
                    messageType, messageSeq, conversationId, contributionId,
                    replyToContributionId, replyTo, serviceKind);
        }

        return messageId;
    }

    /**
     * Returns the send mode (index 0) and the sms type (index 1) for a text message.
     */
    private Object[] getTextSendModeAndSmsType(boolean isPageMode, boolean isSmsMode, Intent intent) {
        // Page mode wins over SMS mode, and SMS mode wins over the intent's textSendMode. If none
        // applies, the result is send mode 0 with "rcs.im".
        int sendMode = 0;
        String smsType = "rcs.im";
        if (isPageMode) {
            sendMode = 1;
        } else {
            if (isSmsMode) {
                sendMode = 2;
                smsType = "rcs.ipsms";
            } else {
                if (null != intent) {
                    int textSendMode = intent.getIntExtra("textSendMode", -1);
                    switch (textSendMode) {
                        case 2:
                            sendMode = 6;
                            smsType = "rcs.im.offline_sms";
                            break;
                        case 3:
                            sendMode = 5;
                            smsType = "rcs.im.force_sms";
                            break;
                        // Same send mode 0 as the default, but the sms type changes to
                        // "rcs.im.offline_store".
                        case 1:
                            sendMode = 0;
                            smsType = "rcs.im.offline_store";
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        LogApi.d("IM_ChatManager", "getTextSendModeAndSmsType sendMode:" + sendMode
                + ",smsType:" + smsType);
        return new Object[] {
                sendMode, smsType
        };
    }

    /**
     *
     * @param contact String
     * @param msgBody String
     * @param messageId long
     * @param sendMode int
     */
    protected void resendTextMessageExt(String contact, String msgBody, long messageId,
            int sendMode) {
        // The row is marked as sending, its date is refreshed and listeners are told of status 1
        // before any resend is tried. The UI therefore shows "sending" even when offline.
        MessageTable.markOutgoingTextMessageStatusAsSending(messageId);
        MessageTable.getInstance().updateSmsDate(messageId, System.currentTimeMillis());
        // Broadcast changes
        broadcastMessageStatusChange(messageId, 1);

        String globalMsgId = MessageTable.getInstance().queryGlobalMsgId(messageId);
        // The caller's send mode is what gets stored on the resend list, not one derived from the
        // stored message.
        if (fileTransferManager != null) {
            fileTransferManager.addToResendList(globalMsgId, sendMode,
                    1);
        }

        // This differs from the plain resend only in the last argument, 1 here and 0 there.
        doResendTextMessage(contact, msgBody, messageId,
                MessageTable.getMessageEntryByMessageId(context, messageId).getContentType(),
                globalMsgId, 1);

    }

    private void resendTextMessage2(String contact, String msgBody, long messageId,
            String smsType, String globalMsgId, int messageType) {
        int currentNumber = 0;
        int totalNumber = 0;
        int threadId = 0;
        int sendMode = getSendMode(smsType);
        String contributionId = null;
        String replyToContributionId = null;
        String replyTo = null;
        int serviceKind = 0;
        // Message type 8 overrides the send mode derived from the sms type.
        if (8 == messageType) {
            sendMode = 8;
        }
        int refNumber = 0;

        Cursor cursor = MessageExtTable.queryByMsgId(MessageTable.resolver, messageId);
        try {
            // Only the first matching row is read. With no row, every field keeps its default,
            // including thread id 0 used for the conversation lookup below.
            if ((cursor != null && cursor.moveToNext())) {
                // Part numbers are read only for IP SMS. Other types send 0 for current, total and
                // reference numbers.
                if (smsType.equals("rcs.ipsms")) {
                    currentNumber = cursor
                            .getInt(cursor.getColumnIndex("currentNumber"));
                    totalNumber = cursor.getInt(cursor.getColumnIndex("totalNumber"));
                    refNumber = cursor.getInt(cursor.getColumnIndex("RefNumber"));
                }
                threadId = cursor.getInt(cursor.getColumnIndex("thread_id"));

                contributionId = cursor.getString(cursor
                        .getColumnIndex("contribution_id"));
                replyToContributionId = cursor.getString(cursor
                        .getColumnIndex("reply_to_contribution_id"));
                replyTo = cursor.getString(cursor.getColumnIndex("reply_to"));

                serviceKind = cursor.getInt(cursor.getColumnIndex("service_kind"));
            }
        } catch (Exception e) {
            LogApi.e("IM_ChatManager", "resendTextMessage get currentNumber error", new Object[] {
                e
            });
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        String conversationId = MessageTable.getInstance().getChatConversationIdByThreadId(
                threadId);

        LogApi.d("IM_ChatManager", "resendTextMessage msgId:" + messageId
                + " , sendMode:" + sendMode + " , threadId:" + threadId
                + " , contributionId:" + contributionId
                + " , replyToContributionId:" + replyToContributionId
                + " , replyTo:" + replyTo
                + " , conversationId:" + conversationId);

        if (isNetAndImsAvailable()) {
            //Resend this message
            chatGroupOperator.sendTextMessage(messageId, contact, msgBody, globalMsgId, sendMode,
                    currentNumber, totalNumber, refNumber,
                    conversationId, contributionId, replyToContributionId, replyTo,
                    serviceKind);
        }
    }

    /**
     *
     * @param contact String
     * @param msgBody String
     * @param messageId long
     * @param sendMode int
     */
    protected void resendTextMessage(String contact, String msgBody, long messageId,
            int sendMode) {
        // The same steps as the Ext resend: mark as sending, refresh the date and broadcast status
        // 1 before trying the network.
        MessageTable.markOutgoingTextMessageStatusAsSending(messageId);
        MessageTable.getInstance().updateSmsDate(messageId, System.currentTimeMillis());
        // Broadcast changes
        broadcastMessageStatusChange(messageId, 1);

        String globalMsgId = MessageTable.getInstance().queryGlobalMsgId(messageId);
        if (fileTransferManager != null) {
            fileTransferManager.addToResendList(globalMsgId, sendMode,
                    1);
        }

        doResendTextMessage(contact, msgBody, messageId,
                MessageTable.getMessageEntryByMessageId(context, messageId).getContentType(),
                globalMsgId, 0);
    }
}
