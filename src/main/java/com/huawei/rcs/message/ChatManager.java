/*
 * Sends and receives one-to-one, mass and group chat messages, file offers, locations and invites
 * between the app's message tables and the SCI IM stack. An outgoing send first writes a row
 * through MessageTable, may put its global id on the static MessageRetryManager's resend list, and
 * hands it to SciMessageManager only when the network and IMS login are both up. Stack callbacks
 * arrive through the ImListener methods: group ones find their group in chatGroupEntries by the
 * stack's session id, then update the tables, notify the static listener list and send local
 * broadcasts. Group changes made while a group has no live session are parked per thread and
 * replayed by the re* helpers once onGroupChatCreated links a new session. statusListener lets the
 * retry manager trigger resends, failures, rejoins and re-creation, so setContext and then
 * attachResendManager should run before sending.
 */
package com.huawei.rcs.message;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciIm;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciPartp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// ChatManager: group chat handling (create, re-create, rejoin and member list comparison),
// feature and contact settings, and the nested MessageConfig store.
/**
 * This class manages rcs chat group.
 *
 * Keeps group chat state (subject, display name, members, chairman) in step between MessageTable,
 * the cached entries below and the server. It also turns IM delivery reports into message status
 * changes.
 *
 * Receives IM callbacks. When Messaging.getSupDb() is true it stores each item in MessageTable,
 * then notifies the shared listeners and sends a local broadcast. Otherwise it only builds an
 * in-memory Message.
 *
 * Handles group chat callbacks from the SCI stack. It maps the stack's numeric group ids to stored
 * ChatGroupEntry rows keyed by thread id, updates MessageTable, and forwards results to the
 * registered ChatGroupListeners.
 *
 * Handles IM callbacks for group chats and keeps per-thread queues of pending sends, member
 * additions and removals, subjects, display names and chairman transfers, which the re* methods
 * flush.
 *
 * Receives IM invite and status callbacks. Pending invites are held in the maps below until the
 * user accepts or declines. Changes are rebroadcast through LocalBroadcastManager, so only
 * receivers in this process see them.
 */
public class ChatManager implements ImListener {

    /**
     * The same text as the literal prefix that sendLocation, sendGroupLocationMessage and
     * onReceiveLocationMessage put in front of stored location bodies.
     */
    public static final String SMS_TEXT_LOCATION = "[Location]";

    // group type of temporary
    public static final int GROUP_TYPE_TEMPORARY = 0;
    // group type of pubgroup
    public static final int GROUP_TYPE_PUBGROUP = 1;

    /**
     * Tag for the class
     */
    private static final String TAG = "IM_ChatManager";

    /**
     * Instance logger under the same tag as TAG. Most debug traces in this class go through it,
     * while the LogApi calls pass TAG or the literal tag directly.
     */
    private Logger logger = Logger.getLogger("IM_ChatManager");
    /**
     * Null until setContext runs. Every LocalBroadcastManager call, the network check in
     * isNetAndImsAvailable and the retry manager setup use it, so broadcasts and sends need it set
     * first.
     */
    private Context context = null;

    /**
     * Sentinel returned by the send helpers when no matching session exists; compared by value
     * against their results.
     * Sentinel for "no stored message". queryMsgId results are compared against it to detect
     * duplicates, and msgId keeps this value when nothing is stored.
     * Sentinel compared with the message id lookup in onReceiveSingleInvite.
     */
    private long errorId = -1;

    // chat group maps
    // 用来保存本地和群号的map
    /**
     * Holds live group sessions. Entries are removed when a session is exited, dismissed or
     * destroyed.
     * Active group entries keyed by scGroupId. Callers only trust an entry whose thread id matches
     * the stored group, because an scGroupId key can point at a different thread.
     * Keyed by scGroupId. Group callbacks drop messages whose group is not in this map.
     * RecreateGroupChatExt fills it with keys equal to the group's thread id.
     * Keyed by the stack's group id, not by thread id. Callbacks whose id is not here are ignored.
     */
    HashMap<Long, ChatGroupEntry> chatGroupEntries = new HashMap<Long, ChatGroupEntry>();// key = scGroupId
    /**
     * Per thread id, group messages that wait for a session. sendByEntry and
     * setWaitGroupFileMessage create the list when a permanent group has no live session. While a
     * list exists, later sends only append to it instead of starting another retrieval.
     * reSendGroupMessageInList sends and removes it, and removeGroupMessageList drops it without
     * sending.
     */
    HashMap<Long, TransferRecordList> groupMessageLists = new HashMap<Long, TransferRecordList>();
    /**
     * Per thread id, members queued for removal while the group has no session entry.
     * removeGroupChatMember fills it without duplicate record ids, and reRemoveGroupMemberInList
     * sends the removal and clears it.
     */
    HashMap<Long, MessageBatch> groupMemberLists = new HashMap<Long, MessageBatch>();

    // Listener list
    /**
     * The list is static, so every instance shares the same listeners. Adding the same listener
     * twice registers it twice, and each remove takes out only one entry.
     * Static, so every ChatManager instance notifies the same listeners.
     * Static, so listeners are shared by every ChatManager instance.
     */
    private static final List<ChatGroupListener> listeners = new ArrayList<ChatGroupListener>();

    /**
     * SDK Chat Group operation method
     */
    private SciMessageManager chatGroupOperator = null;

    /**
     * Name of the group registered as open. isActiveGroup compares against it, and the result is
     * passed to MessageTable whenever incoming group messages or member notices are stored. Only
     * one group can be registered at a time.
     */
    private String activeGroupName = null;

    /**
     * When false, outgoing location text is cut at '&subTitle=' and passed through
     * MessageUtil.reverseLocation before sending, and incoming locations without the version tag
     * are converted the same way. The stored text is never converted.
     */
    private boolean enabled = true;

    /**
     * Static, and null until attachResendManager runs. Until then every send and resend skips the
     * resend list.
     * Static, so one instance is shared by every ChatManager.
     */
    private static MessageRetryManager retryManager = null;

    /**
     * Chooses between two group flows. When true, initiateGroupChat stores members and the global
     * id itself and calls reCreateGroup, member additions are stored at once, and
     * onGroupChatCreated replays only the non-empty pending queues. When false, createGroup is
     * used, and members come from the stack's participant list.
     */
    private boolean isNewGroupScheme = true;
    /**
     * To configure to send the group exit package or not
     * This variable is used for session release after leave a group
     */
    private boolean idleExitGrpSendBye = true;

    /**
     * To enable or disable public IM
     */
    private boolean isDeliveryPending = false;
    /**
     * Whether HTML filtering of messages is supported
     */
    private boolean pendingFlag = false;

    /**
     * Indicates that need to adjust the URI or not in URI revision process
     */
    private boolean activeFlag = true;

    /**
     * To reject or not the invitation when exit a group chat
     */
    private boolean isSyncing = false;

    /**
     * To decide whether send recipient list when rejoin the group
     */
    private boolean flagT = true;

    private boolean optionalFlag = true;

    /**
     * Whether member enter info is enabled
     */
    private static boolean memberEnterInfoEnable = false;

    /**
     * Whether to insert member enter messages for manually accepted group invitations
     */
    private static boolean initialized = false;

    /**
     * Together with the imCapAlwaysON DM value "0" and a status-1 report, keeps the message on the
     * resend list in onMessageDeliveryStatusUpdate. Static, so one setter call affects every
     * instance.
     */
    private static boolean imSupportUndelivered = false;

    // Pending invite session ids, keyed by peer uri or global group id
    private HashMap<String, Long> globalGroupIdToThreadId = new HashMap<String, Long>();
    /**
     * Pending single-chat invites: the normalized peer uri maps to the chat uri given by
     * onReceiveSingleInvite. singleInviteAccept and singleInviteDecline pass that value as the
     * conversation id argument.
     */
    private HashMap<String, String> conversationIds = new HashMap<String, String>();
    /**
     * Holds two kinds of keys. A normalized peer uri maps to the raw peer uri for single invites,
     * and a global group id maps to the inviter uri for group invites. Either value is later
     * passed on as the chat uri.
     */
    private HashMap<String, String> chatUriByKey = new HashMap<String, String>();
    /**
     * Group invites: the global group id maps to the command session id. groupInviteAccept and
     * groupInviteReject pass it as their thread id argument and require it to be positive.
     */
    private HashMap<String, Long> conversationIdToThreadId = new HashMap<String, Long>();
    /**
     * Group invites: the global group id maps to the conversation id that is sent back with the
     * accept or reject.
     */
    private HashMap<String, String> conversationIdByGroupId = new HashMap<String, String>();
    /** Group invites: global group id to the invite's subject, stored with the group on accept. */
    private HashMap<String, String> inviteSubjects = new HashMap<String, String>();
    /**
     * Subjects that could not be sent because the group was not active, keyed by thread id until
     * the group is retrieved again.
     * Map from thread id to pending subject.
     */
    private HashMap<Long, String> pendingSubjects = new HashMap<Long, String>();
    /** Map from thread id to pending display name. */
    private HashMap<Long, String> pendingDisplayNames = new HashMap<Long, String>();
    /** Map of pending next chairmen. */
    private HashMap<Long, String> pendingChairmanUris = new HashMap<Long, String>();

    /**
     * Message type filters
     */
    private HashMap<Integer, Boolean> featureFlags = new HashMap<Integer, Boolean>() {
        {
            // Type 23 gates the chairman-change notices stored by transferGroupRight and
            // updateGroupPartpLstMember. It starts false, so those notices are skipped until
            // setMsgTypeFilter(23, true) is called.
            put(23, false);
        }
    };

    /**
     * Static and shared by all instances. getConvFolderList creates it on first use. Keys are
     * conversation keys such as the global group id that exitGroupChat removes.
     */
    private static HashMap<String, Conversation.FolderInfo> convFolderMap = null;
    /**
     * Shared between sends. A channel-0 send sets it from the new row id, and every send passes it
     * to the stack, so a channel-1 send reuses the last channel-0 value. A send without a stored
     * row also reuses the old value.
     */
    private int messageSeq = 0x0;
    /**
     * A single thread executor used to execute tasks in working thread.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * A DM parameter path, not a uri. SciCfg.getDmParam resolves it to the conference factory uri
     * that isDefaultGroupChatUri compares with and that reCreateGroup puts on a group the server
     * did not find.
     */
    private String confFactoryUri = "./IM/RCS/CONF-FCTY-URI";
    /**
     * A DM parameter path that resolves to the sender uri for mass messages. sendMassTextMsg and
     * resendMassTextMsg fall back to a fixed uri when it resolves to empty, while
     * sendGroupDmMessage uses it without a fallback.
     */
    private String asUriDir = "./IM/RCS/AS_URI";

    /**
     * Filled by compareGroupPartpLstMember during groupInviteAccept with stored members that the
     * participant list lacks, minus the inviter. onGroupChatInvited invites them into the live
     * group once and then resets the array to null.
     */
    private String[] groupMembersArray = null;

    /**
     * Static map from number to full uri. Incoming messages record the sender's uri under the
     * number that keys the thread, and initContactUriMap rebuilds the map from stored single
     * chats.
     */
    protected static final HashMap<String, String> contactUriMap = new HashMap<String, String>();

    ChatManager() {

        logger.info("Chat Manager is loaded.");

        // Registers this instance as the chat listener of the SciMessageManager singleton, which
        // is where the ImListener callbacks below come from.
        chatGroupOperator = SciMessageManager.getInstance();
        chatGroupOperator.setChatListener(this);
    }

    /**
     * Change ApplicationContext.
     *
     * @param context Application Context.
     */
    public void setContext(Context context) {
        // Needed before any broadcast or network check. attachResendManager passes this same value
        // to the retry manager, so this should be called first.
        this.context = context;
    }

    public void setbIsNewGroupScheme(boolean isNew) {
        isNewGroupScheme = isNew;
    }

    /**
     * Attaches the resend manager to this chat manager.
     */
    public void attachResendManager() {
        // Takes the session manager from ManagerRegistry, gives it the current context and the
        // statusListener below, and keeps it in the static retryManager. The retry manager calls
        // back through statusListener to resend messages, fail them, or rejoin and re-create
        // groups.
        retryManager = ManagerRegistry.getSessionManager();
        retryManager.setContext(context);
        retryManager.setImSender(statusListener);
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
        boolean isIpMessage = false;
        if (intent != null) {
            isIpMessage = intent.getBooleanExtra("isIpMessage", false);
        }

        long messageId = -1;
        // An IP message goes out with message type 1 and channel 1 and counts as SMS mode, giving
        // send mode 2 and rcs.ipsms unless the intent asks for page mode. Otherwise both values
        // are 0, and the intent's textSendMode decides the mode.
        if (isIpMessage) {
            messageId = sendSingleTextMessage(contact, intent, isIpMessage, msgBody,
                    1, 1);
        } else {
            messageId = sendSingleTextMessage(contact, intent, isIpMessage, msgBody,
                    0, 0);
        }

        // -1 when the DB is off or the intent sets isSaveDB to false, because then no row is
        // created.
        return messageId;
    }

    protected long sendTextMessageExt(String contact, String msgBody, Intent intent) {
        // Always a plain IM send on channel 0 in page mode, with an id from the Ext generator.
        // Unlike sendTextMessage, the intent's isIpMessage flag is not read.
        return sendSingleTextMessageExt(contact, intent, false, msgBody, 0,
                0);

    }

    private long sendSingleTextMessage(String contact, Intent intent, boolean isEnglishNumber,
            String msgBody, int messageType, int messageChannel) {

        // Steps run in order: store the row and its conversation, queue it for resend, then send.
        // This way the stack always gets the new row id. Without a stored row, the stack gets -1
        // with null conversation and contribution ids.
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
            // An existing message id from the caller, -1 by default. addOutgoingTextMessage stores
            // it with the new row.
            msgIdIntent = intent.getLongExtra("messageId", -1);

        }

        LogApi.d("IM_ChatManager", "sendSingleTextMsg recipient:" + contact + ",text:"
                + msgBody + ",isSaveDB:" + isSaveDB
                + ",isPageMode:" + isPageMode + ",isSmsMode:" + isEnglishNumber
                + ",serviceKind:" + serviceKind
                + ",msgId:" + msgIdIntent);

        // A new global id for each call. It ties together the stored row, the resend list entry
        // and the stack's later delivery reports, which queryMsgId resolves back to the row.
        String globalMsgId = SciIm.imGenerateGlobalMsgId();
        long messageId = -1;
        // tmp[0] is the Integer send mode passed to the stack. tmp[1] is the sms type string
        // stored on the row and mapped to a message type for the resend list.
        Object[] tmp = getTextSendModeAndSmsType(isPageMode, isEnglishNumber, intent);
        if (isSaveDB) {
            if (Messaging.getSupDb()) {

                // Finds or creates the thread for this contact. The single-chat conversation row
                // is then created if missing, or given a new conversation id if its stored one is
                // empty, so every stored send carries a conversation id.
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
                    if (TextUtils.isEmpty(conversationId)) {
                        conversationId = SciIm.imGenerateGlobalGrpId();
                        MessageTable.getInstance().updateSingleChatConversationId(threadId,
                                conversationId);
                    }
                }

                // A new contribution id for each message, unlike the conversation id, which stays
                // the same for the whole thread.
                contributionId = SciIm.imGenerateGlobalGrpId();
                messageId = MessageTable.getInstance().addOutgoingTextMessage(threadId,
                        contact, msgBody, globalMsgId, (String) tmp[1],
                        contributionId,
                        replyToContributionId, replyTo, msgIdIntent, serviceKind);

                if (messageChannel == 0) {
                    // The cast applies before the modulo. Example: row id 70000 gives 70000 %
                    // 65535 = 4465, while ids below 65535 are used unchanged.
                    messageSeq = (int) messageId % 0xffff;
                }

                // Channel, type and sequence go into the same three slots that incoming segments
                // use for current number, total number and reference number. resendTextMessage2
                // reads them back in that order, so a resend repeats the original values.
                if (isEnglishNumber) {

                    MessageExtTable.updateIndexInfo(messageId, messageChannel, messageType,
                            messageSeq);
                }
            }
            // Resend list.
            if (retryManager != null && serviceKind != 8) {
                retryManager.addToResendList(globalMsgId,
                    MessageTable.mapServiceToMessageType((String) tmp[1]),
                    1);
            }
        }

        // Offline, the message stays stored and queued, and nothing is handed to the stack now.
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
        // The file id is the contribution id minus its first two characters, and it keys the later
        // accept, reject and cancel calls. Example: 'ab1234' gives '1234', and an id of two
        // characters or fewer gives null.
        String fileId = (contributionId != null) && (contributionId.length() > 2)
                ? contributionId.substring(2) : null;
        long messageId = -1;
        // With the DB off, messageId stays -1 and that value is sent to the stack as the row id.
        if (Messaging.getSupDb()) {
            //1.save message database.
            long threadId = MessageTable.getInstance().getOrCreateThreadId(contact);
            String recipient = contact;
            // A uri containing '@' is cut to its user part for the stored recipient number, while
            // the full contact still keys the thread.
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

        if (isNetAndImsAvailable()) {
            //Send this message
            chatGroupOperator.sendFileMsgExtMode0(null, contact, messageId, text, fileId,
                    globalMsgId, totalSize);
        }

        return messageId;
    }

    protected int acceptFileExt(String groupId, String thumbPath, String fileId, Intent aIntent) {
        long messageId = -1;
        String globalMsgId = null;
        String filePath = null;
        long strFileSize = 0;
        int result = 0;
        // Returns 0 on success, and also when the DB is off. Returns 1 on any failed check. Only a
        // file still in status 0 can be accepted, and it moves to status 1 before the mode-1 reply
        // is sent.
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
            if (fileStatus != 0) {
                LogApi.e("IM_ChatManager",
                        "acceptFileExt the fileSatus is not FILE_TYPE_REQUEST, should not accept, fileStatus : "
                                + fileStatus);
                result = 1;
                return result;
            }

            // The stored body is expected as '<path> size:<bytes>'. Example: '/sdcard/a.jpg
            // size:2048' gives the path '/sdcard/a.jpg', later cut to its file name, and the size
            // 2048, read from six characters past where ' size:' starts.
            String body = MessageTable.queryInstaneId(messageId);
            if (TextUtils.isEmpty(body)) {
                LogApi.e("IM_ChatManager", "acceptFileExt body is empty");
                result = 1;
                return result;

            }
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
            // A size that is not a number returns 1 before the status changes, so the file stays
            // acceptable.
            try {
                strFileSize = Long.parseLong(strFileSize1);
            } catch (NumberFormatException e) {
                LogApi.e("IM_ChatManager", "acceptFileExt parseLong");
                result = 1;
                return result;
            }
            MessageTable.getInstance().saveFileStatusByMsgId(
                    messageId, 1);
            // The reply gets a fresh global id. With the DB off, the id and file name stay null
            // and the size stays 0, yet the reply is still sent when online.
            globalMsgId = SciIm.imGenerateGlobalMsgIdExt();
        }
        // The file status has already changed by this point, even if the reply cannot be sent now.
        if (isNetAndImsAvailable()) {
            //Send this message
            chatGroupOperator.sendFileMsgExtMode1(null, groupId, 0, filePath, fileId, globalMsgId,
                    strFileSize);
        }
        return result;
    }

    protected int rejectFileExt(String groupId, String fileId, Intent aIntent) {
        long messageId = -1;
        String globalMsgId = null;
        String filePath = null;
        long strFileSize = 0;
        int result = 0;
        // Uses the same checks and body parsing as acceptFileExt, but moves the file to status 2
        // and replies in mode 2. The return codes are the same: 0 on success or with the DB off, 1
        // on failure.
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
        // Unlike accept and reject, any status other than 2 or 3 can be cancelled, and the
        // FileMessageExt helpers parse the body. The file moves to status 3 and a mode-3 message
        // is sent.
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
            // 2 and 3 are the statuses that rejectFileExt and this method set, so a file that was
            // already rejected or cancelled is left alone.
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

            filePath = FileMessageExt.getFileNameFromFilePath(
                    FileMessageExt.getFilePathFromBody(body));
            strFileSize = FileMessageExt.getFileSizeFromBody(body);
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
        // Differs from sendSingleTextMessage: it uses the Ext id generator, a fixed page mode (so
        // the send mode is always 1), a service kind default of 1, and no caller message id (-1 is
        // stored). It stores recipient numbers on a new conversation row and does not keep service
        // kind 8 off the resend list.
        boolean isSaveDB = true;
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
                    messageSeq = (int) messageId % 0xffff;
                }

                if (isEnglishNumber) {

                    MessageExtTable.updateIndexInfo(messageId, messageChannel, messageType,
                            messageSeq);
                }
            }
            // Resend list.
            if (retryManager != null) {
                retryManager.addToResendList(globalMsgId,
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
        // Page mode takes precedence, then SMS mode, then the intent's textSendMode. Example: page
        // mode together with SMS mode still gives mode 1 and rcs.im. getSendMode maps stored types
        // back, and a page-mode row (stored as rcs.im) maps back to mode 0.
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
        // The row is marked as sending, given a new date and broadcast before it is queued and
        // sent, so receivers see the retry at once.
        MessageTable.markOutgoingTextMessageStatusAsSending(messageId);
        MessageTable.getInstance().updateSmsDate(messageId, System.currentTimeMillis());
        // Broadcast changes
        broadcastMessageStatusChange(messageId, 1);

        String globalMsgId = MessageTable.getInstance().queryGlobalMsgId(messageId);
        if (retryManager != null) {
            retryManager.addToResendList(globalMsgId, sendMode,
                    1);
        }

        // getMessageEntryByMessageId must find the row, because its content type is the sms type
        // that picks the send mode. The last argument only matters when it is 8, which forces mode
        // 8, and the service kind actually sent is read from the stored row.
        resendTextMessage2(contact, msgBody, messageId,
                MessageTable.getMessageEntryByMessageId(context, messageId).getContentType(),
                globalMsgId, 1);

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
        // Same steps as resendTextMessageExt, but it passes 0 as the serviceKind argument. Only
        // the value 8 changes the mode in resendTextMessage2.
        MessageTable.markOutgoingTextMessageStatusAsSending(messageId);
        MessageTable.getInstance().updateSmsDate(messageId, System.currentTimeMillis());
        // Broadcast changes
        broadcastMessageStatusChange(messageId, 1);

        String globalMsgId = MessageTable.getInstance().queryGlobalMsgId(messageId);
        if (retryManager != null) {
            retryManager.addToResendList(globalMsgId, sendMode,
                    1);
        }

        resendTextMessage2(contact, msgBody, messageId,
                MessageTable.getMessageEntryByMessageId(context, messageId).getContentType(),
                globalMsgId, 0);
    }

	/**
	 * @param msgId
	 *            message's id
	 * @param smsType
	 *            value is im or ipsms type
	 * @param strGlobalMsgId
	 * @param serviceKind
	 *            value of serviceKind
	 * @notes resend text message
	 */
	private void resendTextMessage2(String strDestAddr, String strContent,
			long msgId, String smsType, String strGlobalMsgId, int serviceKind) {
		int currentNumber = 0;
		int totalNumber = 0;
		int threadId = 0;
		String conversationId = "";
		String contributionId = null;
		String replyToContributionId = null;
		String replyTo = null;
		int storedServiceKind = 0;
		// The stored sms type picks the mode through getSendMode, and a serviceKind argument of 8
		// overrides it.
		int mode = getSendMode(smsType);
		int refNuber = 0;

		if (8 == serviceKind) {
			mode = 8;
		}

		Cursor cursor = MessageExtTable
				.queryByMsgId(MessageTable.resolver, msgId);
		try {
			// Only the first extension row is read. Segment fields are taken only for rcs.ipsms
			// rows, so other types resend with 0, 0 and 0.
			if (cursor != null && cursor.moveToNext()) {
				if (smsType.equals("rcs.ipsms")) {
					currentNumber = cursor.getInt(cursor
							.getColumnIndex("currentNumber"));
					totalNumber = cursor.getInt(cursor
							.getColumnIndex("totalNumber"));
					refNuber = cursor.getInt(cursor.getColumnIndex("RefNumber"));
				}
				threadId = cursor.getInt(cursor.getColumnIndex("thread_id"));
				contributionId = cursor.getString(cursor
						.getColumnIndex("contribution_id"));
				replyToContributionId = cursor.getString(cursor
						.getColumnIndex("reply_to_contribution_id"));
				replyTo = cursor.getString(cursor.getColumnIndex("reply_to"));
				storedServiceKind = cursor
						.getInt(cursor.getColumnIndex("service_kind"));
			}
		} catch (Exception e) {
			// A failed read is only logged. The message is still sent with the fields read so far,
			// and with thread 0 if none were read.
			LogApi.e("IM_ChatManager", "resendTextMessage get currentNumber error", new Object[]{e});
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The conversation id comes from the thread in the extension row, not from the caller.
		conversationId = MessageTable.getInstance()
				.getChatConversationIdByThreadId(threadId);

		LogApi.d("IM_ChatManager",
				"resendTextMessage msgId:" + msgId + " , sendMode:" + mode
						+ " , threadId:" + threadId + " , contributionId:"
						+ contributionId + " , replyToContributionId:"
						+ replyToContributionId + " , replyTo:" + replyTo
						+ " , conversationId:" + conversationId
						+ " , serviceKind:" + storedServiceKind);
		if (isNetAndImsAvailable()) {
			chatGroupOperator.sendTextMessage(msgId, strDestAddr, strContent,
					strGlobalMsgId, mode, currentNumber, totalNumber, refNuber,
					conversationId, contributionId, replyToContributionId,
					replyTo, storedServiceKind);
		}
	}

	/**
	 * @param smsType
	 *            value is im or ipsms type
	 * @return mode value of sendMode
	 * @notes get sendMode by value of smsType
	 */
	private int getSendMode(String smsType) {
		// Unknown or null types give mode 0. The equals calls run on the literals, so a null type
		// does not throw.
		int mode = 0;

		if ("rcs.ipsms".equals(smsType)) {
			mode = 2;
		} else if ("rcs.im".equals(smsType)) {
			mode = 0;
		} else if ("rcs.im.force_sms".equals(smsType)) {
			mode = 5;
		} else if ("rcs.im.offline_sms".equals(smsType)) {
			mode = 6;
		} else if ("rcs.im.offline_store".equals(smsType)) {
			mode = 0;
		}
		LogApi.d("IM_ChatManager", "getSendMode smsType:" + smsType
				+ ",sendMode:" + mode);
		return mode;
	}

	/**
	 * send location
	 * 
	 * @param strDestAddr
	 * @param strContent
	 * @param intent
	 * @return
	 */
	public long sendLocation(String strDestAddr, String strContent, Intent intent) {
		String contributionId = null;
		String strGlobalMsgId = SciIm.imGenerateGlobalMsgId();
		// This variable first holds the thread id for the destination and is overwritten with the
		// new row id below.
		long msgId = MessageTable.getInstance().getOrCreateThreadId(
				strDestAddr);
		int serviceKind = 0;

		if (null != intent) {
			serviceKind = intent.getIntExtra("serviceKind", 0);
		}

		String conversationId = MessageTable.getInstance()
				.getChatConversationIdByThreadId(msgId);

		// A conversation row and a contribution id are made only when the thread has no
		// conversation id. Otherwise the location is stored with a null contribution id.
		if (TextUtils.isEmpty(conversationId)) {
			String chatGroupId = SciIm.imGenerateGlobalGrpId();
			// add single chat conversation
			MessageTable.getInstance()
					.addSingleChatConversation(msgId, chatGroupId, strDestAddr,
							null, System.currentTimeMillis(), 0, null, null);
			contributionId = SciIm.imGenerateGlobalGrpId();
		}

		// add outgoing message
		msgId = MessageTable.getInstance().addOutgoingLocationMessage(msgId,
				strDestAddr, "[Location] " + strContent, strGlobalMsgId,
				contributionId, null, null, serviceKind);
		String strOriginContent = strContent;
		String[] pStrContentArray;
		// Only the copy sent is converted, and the stored body keeps the original text after the
		// '[Location] ' prefix. Example: 'A&subTitle=B' sends the conversion of 'A', and an empty
		// first part falls back to converting the whole text.
		if (!enabled) {
			pStrContentArray = strContent.split("&subTitle=");
			if (!TextUtils.isEmpty(pStrContentArray[0])) {
				strContent = MessageUtil.reverseLocation(pStrContentArray[0]);
			} else {
				strContent = MessageUtil.reverseLocation(strContent);
			}
		}
		logger.debug("sendLocation msgid =" + msgId + " strGlobalMsgId = "
				+ strGlobalMsgId);
		if (retryManager != null) {
			// Locations go on the resend list as message type 3 for single chat (1), unlike text,
			// which maps its sms type.
			retryManager.addToResendList(strGlobalMsgId, 3, 1);
		}
		if (isNetAndImsAvailable()) {
			chatGroupOperator.sendLocation(msgId, strDestAddr, strContent,
					strGlobalMsgId, serviceKind);
		}

		return msgId;
	}

	/**
	 * reSend location
	 * 
	 * @param strDestAddr
	 * @param strContent
	 * @param msgId
	 * @param serviceKind
	 * @return
	 */
	public long reSendLocation(String strDestAddr, String strContent,
			long msgId, int serviceKind) {
		/* mark the message as sending again */
		MessageTable.markOutgoingTextMessageStatusAsSending(msgId);
		/* also refresh the message time */
		MessageTable.getInstance().updateSmsDate(msgId,
				System.currentTimeMillis());

		String strContent2 = strContent;
		String pStrContentArray[];
		broadcastMessageStatusChange(msgId, 1);
		String strGlobalMsgId = MessageTable.getInstance().queryGlobalMsgId(
				msgId);
		// The stored global id is reused, so the stack's reports and the resend list still match
		// the original row. A new id is made only if none is stored.
		if (TextUtils.isEmpty(strGlobalMsgId)) {
			strGlobalMsgId = SciIm.imGenerateGlobalMsgId();
		}
		// Converted in the same way as sendLocation, cutting at '&subTitle=' when enabled is
		// false.
		if (!enabled) {
			pStrContentArray = strContent.split("&subTitle=");
			if (!TextUtils.isEmpty(pStrContentArray[0])) {
				strContent2 = MessageUtil.reverseLocation(pStrContentArray[0]);
			} else {
				strContent2 = MessageUtil.reverseLocation(strContent2);
			}
		}

		if (retryManager != null) {
			retryManager.addToResendList(strGlobalMsgId, 3, 1);
		}
		/* send */
		if (isNetAndImsAvailable()) {
			chatGroupOperator.sendLocation(msgId, strDestAddr, strContent2,
					strGlobalMsgId, serviceKind);
		}
		return msgId;
	}

	/**
	 * @param groupMembers
	 *            aggregate members
	 * @return MassConversation
	 * @notes aggregate chat
	 */
	protected MassConversation initiateMassChat(List<String> groupMembers) {
		// Creates a mass-chat row whose thread id is set to its own row id, then stores every
		// recipient as a member. Returns null, without adding members, if the thread id cannot be
		// set.
		String groupName = MessageTable.getInstance().generateMassName();
		long lastMessageTime = System.currentTimeMillis();
		String globalGrpId = SciIm.imGenerateGlobalGrpId();
		String contributionGrpId = SciIm.imGenerateGlobalGrpId();
		/* setup mass chat metadata */
		long chatGroupId = MessageTable.getInstance().addChatMassEntry(0L,
				lastMessageTime, globalGrpId, contributionGrpId, null,
				groupName);
		long threadId = chatGroupId;
		if (!MessageTable.getInstance()
				.updateChatThreadId(chatGroupId, threadId)) {
			logger.debug(" initiateMassChat fail to set threadid:" + threadId);
			return null;
		}
		for (String member : groupMembers) {
			MessageTable.getInstance().addMassChatMember(threadId, member, 0);
		}

		// The returned object carries the caller's member list and a null second argument.
		MassConversation massConversation = new MassConversation(groupMembers,
				null, threadId, groupName);
		logger.debug("initiateMassChat threadid:" + threadId);
		return massConversation;
	}

	/**
	 * send display status
	 * 
	 * @param strPhoneNumber
	 * @param lMessageId
	 * @param isNeedSend
	 */
	protected void sendDisplayIndicator(String strPhoneNumber, long lMessageId,
			boolean isNeedSend) {
		// Nothing is marked read while offline, because this check runs first.
		if (!isNetAndImsAvailable()) {
			return;
		}
		MessageTable.getInstance().markIncomingTextMessageAsRead(lMessageId);
		boolean suc = MessageTable.getInstance().markSmsExtMessageAsRead(
				lMessageId);
		logger.debug("sendDisplayIndicator id = " + lMessageId
				+ ", read=YES, result=" + suc + ",isNeedSend:" + isNeedSend);

		// Local read marks stay even when no report goes out, whether the API disallows it or the
		// caller asked for none.
		if (!MessagingApi.getAllowSendDisplayStatus() || !isNeedSend) {
			return;
		}
		String strGlobalMsgId = MessageTable.getInstance().queryGlobalMsgId(
				lMessageId);
		String globalDateTime;
		String instanceId;
		// Rows without a global id were never tied to a network message, so no report is sent for
		// them.
		if (!TextUtils.isEmpty(strGlobalMsgId)) {
			globalDateTime = MessageTable.queryGlobalDateTime(lMessageId);
			instanceId = MessageTable.queryInstaneId(lMessageId);
			Message groupMessage = MessageTable
					.querySingleMessageExtParambyMsgId(lMessageId);
			// The conversation id is found from the peer's address rather than the message row:
			// first the address gives the thread, then the thread gives the conversation id.
			long convId = MessageTable
					.getConversationIdByAddress(strPhoneNumber);
			String strConvId = MessageTable.getInstance()
					.getChatConversationIdByThreadId(convId);
			String strContributionId = groupMessage.getContributionId();
			logger.debug("sendDisplayIndicator contributionId = "
					+ strContributionId);
			// A missing contribution id is replaced by a new one for this report only. It is not
			// stored.
			if (TextUtils.isEmpty(strContributionId)) {
				strContributionId = SciIm.imGenerateGlobalGrpId();
			}
			logger.debug("sendDisplayIndicator globalMsgId=" + strGlobalMsgId
					+ ", globalDateTime = " + globalDateTime + "convId = "
					+ strConvId + " contributionId = " + strContributionId
					+ " instanceId = " + instanceId);
			chatGroupOperator.sendDisplayIndicator(lMessageId, strPhoneNumber,
					strGlobalMsgId, globalDateTime, instanceId, strConvId,
					strContributionId);
		}
	}

	/**
	 * @param threadId
	 *            Message thread id
	 * @param relationlist
	 *            Aggregate relation list
	 * @param strContent
	 * @param intent
	 *            Intent
	 * @return lMsgId Aggregates new message ID returned to send action
	 * @notes Send the aggregate message
	 */
	protected long sendMassTextMsg(long threadId, List<String> relationlist,
			String strContent, Intent intent) {
		// Returns 0 when no group row matches the thread, -1 when the DB is off (which is also the
		// id sent to the stack), and otherwise the new row id.
		long lMsgId = -1;
		String strGlobalMsgId = SciIm.imGenerateGlobalMsgId();
		String strInviter = SciCfg.getDmParam(asUriDir);
		int serviceKind = 0;
		long messageId = -1;
		if (null != intent) {
			serviceKind = intent.getIntExtra("serviceKind", 0);
			messageId = intent.getLongExtra("messageId", -1);
		}
		// An empty DM value falls back to a fixed sender uri.
		if (strInviter == null || strInviter.equals("")) {
			strInviter = "sip:msg.psi.carrier.example";
		}

		ChatGroupEntry groupEntry = MessageTable.getInstance()
				.getChatGroupEntryByThreadId(threadId);
		if (null == groupEntry) {
			return 0;
		}
		String conversationId = groupEntry.getConversationId();
		LogApi.d("IM_ChatManager", "sendMassTextMsg conversationId: "
				+ conversationId);
		// A conversation id generated here is used for this send only and is not saved on the
		// group row.
		if (TextUtils.isEmpty(conversationId)) {
			conversationId = SciIm.imGenerateGlobalGrpId();
		}
		String contributionId = SciIm.imGenerateGlobalGrpId();
		if (Messaging.getSupDb()) {
			lMsgId = MessageTable.getInstance().addTextMassMessage(threadId,
					strContent, strGlobalMsgId, 0, contributionId, null,
					null, messageId, serviceKind);
		}

		if (retryManager != null) {
			// Mass messages go on the resend list with chat type 3, where group sends use 2 and
			// single sends use 1. onMassMessageDeliveryStatusUpdate repeats 3 when it retries.
			retryManager.addToResendList(strGlobalMsgId, 1, 3);
		}
		if (isNetAndImsAvailable()) {
			chatGroupOperator.sendMassTextMessage(lMsgId, strInviter,
					relationlist, strContent, strGlobalMsgId, conversationId,
					contributionId, null, null, serviceKind);
		}

		return lMsgId;
	}

	/**
	 * @param threadId
	 *            The message designated to where the thread id
	 * @param msgId
	 *            Message id
	 * @param strGlobalMsgId
	 *            Message globe id
	 * @param ownerRelationlist
	 *            Aggregates to where the user list
	 * @param strContent
	 *            Message Text
	 * @return msgId Message id
	 * @notes Resend Aggregate Message
	 */
	protected long resendMassTextMsg(long threadId, long msgId,
			String strGlobalMsgId, List<String> ownerRelationlist,
			String strContent) {
		String strInviter = SciCfg.getDmParam(asUriDir);
		long lOldTime;
		if (strInviter == null || strInviter.equals("")) {
			strInviter = "sip:msg.psi.carrier.example";
		}

		// Status goes back to 0 and the date to now, and the change is broadcast as chat type 3
		// before the resend. Conversation and contribution ids are sent as null, unlike the first
		// send.
		MessageTable.getInstance().markGroupMessageStatus(msgId, 0);
		lOldTime = System.currentTimeMillis();
		MessageTable.getInstance().markGroupMessageDataTime(msgId, lOldTime);
		broadcastMessageStatusChange(msgId, 3);
		int serviceKind = 0;
		if (retryManager != null) {
			retryManager.addToResendList(strGlobalMsgId, 1, 3);
		}

		// The service kind is read back from the stored row rather than passed in.
		serviceKind = MessageTable.getInstance().getGroupServiceKind(msgId);
		logger.debug(" resendMassTextMessage get serviceKind:" + serviceKind);

		if (isNetAndImsAvailable()) {
			chatGroupOperator.sendMassTextMessage(msgId, strInviter,
					ownerRelationlist, strContent, strGlobalMsgId, null, null,
					null, null, serviceKind);
		}

		return msgId;
	}

	/**
	 * @param address
	 *            Send point-to-point chat status
	 * @notes Private chat state
	 */
	public void sendComposingStatus(String address) {
		// Unlike the other sends, this does not check the network or IMS first.
		chatGroupOperator.sendComposingStatus(address);

	}

	/**
	 * @param strGroupName
	 *            Name of the group
	 * @notes Sent group chat status
	 */
	public void sendGroupComposingStatus(String strGroupName) {
		// The group is found by name, and the stack gets its global group id rather than a session
		// id.
		ChatGroupEntry groupEntry = MessageTable.getInstance()
				.getChatGroupEntryByGroupName(strGroupName);
		if (null == groupEntry) {
			logger.debug(" sendGroupComposingStatus fail to  groupName:"
					+ strGroupName);
			return;
		}

		if (isNetAndImsAvailable()) {
			chatGroupOperator.sendGroupComposingStatus(groupEntry
					.getGlobalGroupId());
		}
	}

	public String initiateGroupChat(String subject,
			List<ChatMemberInfo> groupMembers) {
		// Creates a local group row under a generated name, makes its row id its thread id, stores
		// the members and asks the stack to create the group. Returns the generated name, or null
		// if the thread id cannot be set. The stack's session id arrives later through
		// onGroupChatCreated.
		String strGroupName = MessageTable.getInstance().generateGroupName();

		long lLastMsgTime = System.currentTimeMillis();

		String globalGrpId = SciIm.imGenerateGlobalGrpId();
		String contributionGrpId = SciIm.imGenerateGlobalGrpId();
		/* setup group chat metadata */
		long lChatGroupId = MessageTable.getInstance()
				.addOutgoingChatGroupEntry(0L, strGroupName, subject,
						lLastMsgTime, globalGrpId, contributionGrpId, null,
						0, null, null);
		long threadId = lChatGroupId;
		if (!MessageTable.getInstance()
				.resetGroupThreadId(lChatGroupId, threadId)) {
			logger.debug(" initiateGroupChat fail to set threadid:" + threadId);
			return null;
		}
		// memberList joins the uris with commas for the invite notice, and relationlist keeps them
		// as an array for the stack. Example: a, b and c give 'a,b,c'.
		String memberList = "";
		String[] relationlist = new String[groupMembers.size()];
		int i = 0;
		for (ChatMemberInfo member : groupMembers) {
			if (i == 0) {
				memberList = member.getRcsUri();
			} else {
				memberList += "," + member.getRcsUri();
			}
			relationlist[i++] = member.getRcsUri();
			if (isNewGroupScheme) {
				MessageTable.getInstance().addGroupChatMember(threadId, null,
						member.getRcsUri(), 0, 0);
			}
		}

		String globalChatUri = null;
		long conversationId = 0;
		if (isNewGroupScheme) {
			// In the new scheme the contribution id doubles as the global chat uri stored for the
			// group, and the group is marked ready before the stack answers.
			globalChatUri = contributionGrpId;
			MessageTable.getInstance().saveGroupGlobalGroupId(threadId,
					globalChatUri, null);
			MessageTable.getInstance().markChatGroupStatusAsReady(threadId);
			MessageTable.getInstance().addClearMarkTextGroupMessage(threadId,
					System.currentTimeMillis());
			if (isNetAndImsAvailable()) {
				chatGroupOperator.reCreateGroup(threadId, subject,
						globalChatUri, null, relationlist, globalGrpId,
						contributionGrpId, conversationId);
			}
			ChatGroupEntry groupEntry = MessageTable.getInstance()
					.getChatGroupEntryByThreadId(threadId);
			if (conversationId > 0) {
				MessageTable.getInstance().saveScGroupId(threadId,
						conversationId);
			}

			if (null != groupEntry) {
				MessageTable.getInstance().updateChatGroupChairMan(
						groupEntry.getThreadId(), groupEntry.getOwnerAddr());
				// Requires attachResendManager to have run, because retryManager is used here
				// without a null check. The group goes on the re-create list whether or not the
				// stack was called.
				retryManager.addToReCreateGroupList(Long
						.valueOf(threadId), groupEntry);
			}
		} else {
			/* emulate invite text message */
			MessageTable.getInstance().addMemberInviteTextGroupMessage(threadId,
					memberList);
			if (isNetAndImsAvailable()) {
				chatGroupOperator.createGroup(threadId, subject, relationlist);
			}
			ChatGroupEntry groupEntry = MessageTable.getInstance()
					.getChatGroupEntryByThreadId(threadId);
			if (null != groupEntry) {
				retryManager.addToReCreateGroupList(Long
						.valueOf(threadId), groupEntry);
			}
		}
		logger.debug("initiateGroupChat groupname" + strGroupName
				+ " threadid:" + threadId + " member = " + memberList
				+ " globalGrpId = " + globalChatUri + " scGroupId ="
				+ conversationId);
		return strGroupName;
	}

	public String retrieveGroupChat(String strGroupName) {
		ChatGroupEntry groupEntry = MessageTable.getInstance()
				.getChatGroupEntryByGroupName(strGroupName);
		// Returns the name when this thread already has a live session. Returns null for a missing
		// row, for status 3 or 6, or for a group without a global id. Otherwise it returns the
		// result of retrieveGroupChatByEntry.
		if (groupEntry == null) {
			return null;
		}

		// Statuses 3 and 6 are skipped. exitGroupChat stores 6 for an idle exit, and 3 is the
		// status the exit paths test before calling markChatGroupStatusAsEnd.
		if (3 == groupEntry.getStatus() || 6 == groupEntry.getStatus()) {
			return null;
		}

		String strGlobalChatUri = groupEntry.getGlobalGroupId();
		if (null == strGlobalChatUri || "".equals(strGlobalChatUri)) {
			return null;
		}

		long scGroupId = groupEntry.getScGroupId();
		ChatGroupEntry entry = chatGroupEntries.get(scGroupId);
		if (null != entry && entry.getThreadId() == groupEntry.getThreadId()) {
			return strGroupName;
		}

		return retrieveGroupChatByEntry(groupEntry, null);
	}

	/* Retrieves the group, unless it already waits to be created: one creation request per group. */
	private void retrieveGroupChatUnlessWaiting(ChatGroupEntry groupEntry, String[] existMember) {
		if (!MessageRetryManager.getGroupWaitCreateMap().containsKey(groupEntry.getThreadId())) {
			retrieveGroupChatByEntry(groupEntry, existMember);
		}
	}

	/* resend or reconnect older group chat */
	private String retrieveGroupChatByEntry(ChatGroupEntry groupEntry,
			String[] existMember) {
		if (null == groupEntry) {
			return null;
		}

		String groupName = groupEntry.getName();
		String subject = null;
		long threadId = groupEntry.getThreadId();
		// A stored server subject takes precedence. The table lookup only decides the branch, and
		// the entry's own server subject is what gets sent.
		subject = MessageTable.getInstance().getServerSubjectByThreadId(
				threadId);
		if (null == subject) {
			subject = groupEntry.getSubject();
		} else {
			subject = groupEntry.getServerSubject();
		}
		String strChatUri = groupEntry.getChatUri();
		String strGlobalChatUri = groupEntry.getGlobalGroupId();
		String contributionId = groupEntry.getContributionId();
		String conversationId = groupEntry.getConversationId();
		long conversationID = 0;
		// Only the old scheme needs a chat uri. The new scheme re-creates from the global id even
		// without one.
		if (!isNewGroupScheme && TextUtils.isEmpty(strChatUri)) {
			/*
			 * No chat URI to rejoin: mark the group's sending messages as
			 * failed and drop its pending message list.
			 */
			MessageTable.getInstance().markAllSendingGroupMessageStatusAsFailed(
					threadId);
			removeGroupMessageList(threadId);
			logger.debug("retrieveGroupChat failed groupname:" + groupName
					+ " no chatUri:" + strChatUri);
			return null;
		}
		logger.debug("retrieveGroupChat conversationId:" + conversationId
				+ " contributionId:" + contributionId);
		List<ChatMemberInfo> memberList = MessageTable.getInstance()
				.getGroupMemberListByThreadId(threadId, 0);
		// With no stored members, the caller's existMember array, which may be null, is sent
		// instead.
		if (1 > memberList.size()) {
			if (isNetAndImsAvailable()) {
				// The full re-create is used when the recipient-list setting is on, or when the
				// group's chat uri is empty or equals the conference factory uri. Otherwise
				// reCreateGroupX is used.
				boolean defaultUri = isDefaultGroupChatUri(groupEntry.getChatUri());
				if (getGroupRejoinWithRecipientList() || defaultUri) {
					chatGroupOperator.reCreateGroup(threadId, subject,
							strGlobalChatUri, strChatUri, existMember,
							conversationId, contributionId, conversationID);
				} else {
					chatGroupOperator.reCreateGroupX(threadId, subject,
							strGlobalChatUri, strChatUri, existMember,
							conversationId, contributionId, conversationID);
				}
			}
			if (conversationID > 0) {
				MessageTable.getInstance().saveScGroupId(threadId,
						conversationID);
			}
			logger.debug("retrieveGroupChat groupname:" + groupName
					+ " threadid:" + threadId + " scGroupId:" + conversationID
					+ " no member");
			// The group goes on the re-create list whether or not the stack was called, so
			// retryManager must be attached.
			retryManager.addToReCreateGroupList(Long.valueOf(threadId),
					groupEntry);
			/* return group name of the caller */
			return groupName;
		}
		// memberArray follows the table's member order. The joined string is only logged.
		int i = 0;
		String strMember = "";
		String[] memberArray = new String[memberList.size()];
		for (ChatMemberInfo member : memberList) {
			if (i == 0) {
				strMember = member.getRcsUri();
			} else {
				strMember += "," + member.getRcsUri();
			}
			memberArray[i++] = member.getRcsUri();
			logger.debug("retrieveGroupChat member.getRcsUri():"
					+ member.getRcsUri());
		}

		logger.debug("retrieveGroupChat index:" + i + " globalGroupId = "
				+ strGlobalChatUri + " chatUri = " + strChatUri);
		logger.debug("sa_createGroup: pcGlobalGrpId = " + strGlobalChatUri
				+ " serverSubject = " + subject + " pcChatUri = " + strChatUri
				+ " thread_id = " + threadId + " member:" + strMember);
		if (isNetAndImsAvailable()) {
			logger.debug("retrieveGroupChat conversationId:" + conversationId
					+ " contId:" + contributionId);
			boolean defaultUri = isDefaultGroupChatUri(groupEntry.getChatUri());
			if (getGroupRejoinWithRecipientList() || defaultUri) {
				chatGroupOperator.reCreateGroup(threadId, subject,
						strGlobalChatUri, strChatUri, memberArray,
						conversationId, contributionId, conversationID);
			} else {
				chatGroupOperator.reCreateGroupX(threadId, subject,
						strGlobalChatUri, strChatUri, memberArray,
						conversationId, contributionId, conversationID);
			}

			if (conversationID > 0) {
				MessageTable.getInstance().saveScGroupId(threadId,
						conversationID);
			}
		}
		retryManager.addToReCreateGroupList(Long.valueOf(threadId),
				groupEntry);
		logger.debug("retrieveGroupChat groupname:" + groupName + " threadid:"
				+ threadId + " member:" + strMember + " scGroupId:"
				+ conversationID);
		/* return group name of the caller */
		return groupName;
	}

	private boolean isDefaultGroupChatUri(String chatUri) {
		// Example: a null or empty uri gives true even when no factory uri is configured.
		// Otherwise the match ignores case.
		boolean bDefaultUri = false;
		String defaultUri = SciCfg.getDmParam(confFactoryUri);
		if (TextUtils.isEmpty(chatUri)) {
			bDefaultUri = true;
		} else {
			bDefaultUri = chatUri.equalsIgnoreCase(defaultUri);
		}

		logger.debug("isDefaultGroupChatUri defaultUri:" + defaultUri
				+ " chatUri = " + chatUri + " bDefaultUri:" + bDefaultUri);
		return bDefaultUri;
	}

	public void registerActiveGroup(String groupName) {
		activeGroupName = groupName;
	}

	public void removeActiveGroup(String groupName) {
		// Clears the active group whatever name is passed.
		activeGroupName = null;
	}

	private boolean isActiveGroup(String groupName) {
		// False when nothing is registered. The comparison is exact and case-sensitive.
		boolean active = false;
		if (null != activeGroupName) {
			active = activeGroupName.equals(groupName);
		}
		return active;
	}

	/**
	 * @param groupEntry
	 *            Group chat to deal with the situation
	 * @return nRet
	 * @notes Return to the group of specified business state
	 */
	public int getGroupChatStateByGroupEntry(ChatGroupEntry groupEntry) {
		// Maps the stored status to a coarser state. Statuses 0 to 2 give 1 when this thread has a
		// live session, 2 when there is only a global id, and 4 when there is neither. Statuses 3,
		// 4 and 6 pass through, and any other status or a null entry gives 0.
		int nRet = 0;
		if (groupEntry == null) {
			return 0;
		}

		switch (groupEntry.getStatus()) {
		case 0:
		case 1:
		case 2:
			long scGroupId = groupEntry.getScGroupId();
			ChatGroupEntry entry = chatGroupEntries.get(scGroupId);
			if (null != entry
					&& entry.getThreadId() == groupEntry.getThreadId()) {
				nRet = 1;
			} else {
				String strGlobalChatUri = groupEntry.getGlobalGroupId();
				if (null != strGlobalChatUri && !"".equals(strGlobalChatUri)) {
					nRet = 2;
				} else {
					nRet = 4;
				}
			}
			break;
		case 3:
			nRet = 3;
			break;
		case 4:
			nRet = 4;
			break;
		case 6:
			nRet = 6;
			break;
		default:
			nRet = 0;
			break;
		}

		return nRet;
	}

	/*
	 * Judge whether the group is a permanent group, i.e. it has a global
	 * group id.
	 */
	public boolean isPremanentGroup(String groupName) {
		ChatGroupEntry groupEntry = MessageTable.getInstance()
				.getChatGroupEntryByGroupName(groupName);
		if (groupEntry == null) {
			return false;
		}
		String premanentGroupId = groupEntry.getGlobalGroupId();
		// A non-empty global group id is the only test, and the session state is not checked.
		if (null != premanentGroupId && !"".equals(premanentGroupId)) {
			return true;
		}
		return false;
	}

	public void leaveGroupChat(String groupName) {
		// Destroys the live session if this thread owns one, fails every sending message of the
		// thread in the table and in the retry manager, and drops its pending list. A group
		// without a global id and not already in status 3 is also marked ended and gets an end
		// notice.
		ChatGroupEntry groupEntry = MessageTable.getInstance()
				.getChatGroupEntryByGroupName(groupName);
		if (groupEntry == null) {
			return;
		}

		long lThreadId = groupEntry.getThreadId();
		long scGroupId = groupEntry.getScGroupId();
		ChatGroupEntry entry = chatGroupEntries.get(scGroupId);
		if (null != entry && entry.getThreadId() == groupEntry.getThreadId()) {
			if (isNetAndImsAvailable()) {
				chatGroupOperator.destroyGroup(lThreadId, scGroupId,
						groupEntry.getConversationId());
			}
			// The session entry is dropped even when offline, so later calls treat the group as
			// having no session.
			chatGroupEntries.remove(scGroupId);
		}
		MessageTable.getInstance().markAllSendingGroupMessageStatusAsFailed(
				lThreadId);
		MessageRetryManager.markAllSendingFailed(lThreadId);
		removeGroupMessageList(lThreadId);
		if (groupEntry.getStatus() != 3) {
			String strGlobalChatUri = groupEntry.getGlobalGroupId();
			if (null == strGlobalChatUri || "".equals(strGlobalChatUri)) {
				boolean active = isActiveGroup(groupName);
				MessageTable.getInstance().markChatGroupStatusAsEnd(lThreadId);
				MessageTable.getInstance().addGroupEndTextGroupMessage(
						lThreadId, active);
			}
		}

	}


    public void exitGroupChat(String groupId, boolean bClearData,boolean bTerminate) {
        // bClearData deletes the group's rows and its folder entry. Otherwise pending sends fail
        // and an end notice is added. What follows depends on the bye setting, the live session
        // and bTerminate: store status 6 with no network traffic, dismiss the group, leave a
        // permanent group by global id, or leave the live temporary session.
        ChatGroupEntry chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByGroupName(groupId);
        if (chatGroupEntry == null) {
            return;
        }

        long threadId = chatGroupEntry.getThreadId();
        long processId = chatGroupEntry.getScGroupId();
        String globalgrpid = chatGroupEntry.getGlobalGroupId();

        ChatGroupEntry exsitgroup = chatGroupEntries.get(processId);
        LogApi.i("IM_ChatManager", "sa_exitGroup threadId = "+threadId+" groupId = "+processId +" topic = "+chatGroupEntry.getSubject() + " globalGroupId = "+globalgrpid+" exsitgroup = "+exsitgroup+" bClearData = "+bClearData);
        
        if (bClearData) {
            MessageTable.getInstance().deleteGroupChatAllByThreadId(threadId);
            LogApi.i("IM_ChatManager", "exitGroupChat romoveFolder globalGrpId : " + globalgrpid);
            romoveFolder(globalgrpid);
        } else {
            MessageTable.getInstance().markAllSendingGroupMessageStatusAsFailed(threadId);
            MessageTable.getInstance().addGroupEndTextGroupMessage(threadId,true);
            MessageRetryManager.markAllSendingFailed(threadId);
        }

        if (chatGroupEntry.getIsSavedToContact() == 1) {
            Messaging.getInstance().broadCastMessageGroupConversationContactChangedEvent();
        }
        removeGroupMessageList(threadId);
        // When idle exits send no bye and no session entry exists for this session id, status 6 is
        // stored and nothing goes to the network. onGroupChatCreated later sees status 6 and
        // performs the exit.
        if (!getIdleExitGrpSendBye()&&null == exsitgroup) {

            if (chatGroupEntry.getStatus() != 6) {
                MessageTable.getInstance().updateChatGroupStatus(threadId, 6);
            }
            logger.debug("sa_exitGroup STATUS_DUMMY_END getStatus = "+chatGroupEntry.getStatus());
            return;
        }
        
        // Any status other than 3 is replaced by the end mark before the network step.
        if (chatGroupEntry.getStatus() != 3) {
            MessageTable.getInstance().markChatGroupStatusAsEnd(threadId);
        }
        if(bTerminate){
            if(null != exsitgroup && exsitgroup.getThreadId() == chatGroupEntry.getThreadId()){
                if (isNetAndImsAvailable()) {
                    chatGroupOperator.dismissGroup(threadId, processId, chatGroupEntry.getConversationId());
                }
                chatGroupEntries.remove(processId);
            } else{
                // Dismissing without a matching session goes by global id, subject and chat uri,
                // and the server subject is preferred when stored. This call does not check the
                // network first.
                if (null == chatGroupEntry.getServerSubject()) {
                    chatGroupOperator.dismissGroupByGlobalId(threadId, chatGroupEntry.getSubject(), globalgrpid, chatGroupEntry.getChatUri(),chatGroupEntry.getConversationId());
                } else {
                    chatGroupOperator.dismissGroupByGlobalId(threadId, chatGroupEntry.getServerSubject(), globalgrpid, chatGroupEntry.getChatUri(),chatGroupEntry.getConversationId());
                }
                chatGroupEntries.remove(processId);
            }
        }else if (!TextUtils.isEmpty(globalgrpid)) {
            if (isNetAndImsAvailable()) {
                logger.debug("exitGroupChat getServerSubject = " + chatGroupEntry.getServerSubject());
                if (null == chatGroupEntry.getServerSubject()) {
                    chatGroupOperator.exitPermanentGroup(threadId, chatGroupEntry.getSubject(), globalgrpid,
                            chatGroupEntry.getChatUri(),chatGroupEntry.getConversationId());
                } else {
                    chatGroupOperator.exitPermanentGroup(threadId, chatGroupEntry.getServerSubject(), globalgrpid,
                            chatGroupEntry.getChatUri(),chatGroupEntry.getConversationId());
                }
            }
        } else {
            // A temporary group can only be left through its live session. Without one, nothing is
            // sent.
            if (null != exsitgroup && exsitgroup.getThreadId() == chatGroupEntry.getThreadId()) {
                if (isNetAndImsAvailable()) {
                    chatGroupOperator.exitGroup(threadId, processId,chatGroupEntry.getConversationId());
                }
                chatGroupEntries.remove(processId);
            }
        }
    }

    public void deleteGroupChat(long threadId) {
        // Destroys the live session first if this thread owns it, then deletes every stored row of
        // the thread and drops its pending message list. The folder entry and the contact
        // broadcast are left alone.
        ChatGroupEntry chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByThreadId(threadId);

        if (chatGroupEntry == null) {
            return;
        }

        long processId = chatGroupEntry.getScGroupId();

        ChatGroupEntry exsitgroup = chatGroupEntries.get(processId);

        if (null != exsitgroup && exsitgroup.getThreadId() == chatGroupEntry.getThreadId()) {
            if (isNetAndImsAvailable()) {
                chatGroupOperator.destroyGroup(threadId, processId,chatGroupEntry.getConversationId());
            }
            chatGroupEntries.remove(processId);
        }

        MessageTable.getInstance().deleteGroupChatAllByThreadId(threadId);

        removeGroupMessageList(threadId);
    }

    public void clearGroupChatHistory(long threadId) {
        removeGroupMessageList(threadId);

        // The last message time is read before clearing, so the clear mark is placed at that time.
        // -1 falls back to the current time.
        long latestTime = GroupMessageTable.getLastMessageTime(context, threadId);
        LogApi.d("IM_ChatManager", "clearGroupChatHistory() latestTime: " + latestTime);
        MessageTable.getInstance().clearGroupChatHistory(threadId);

        MessageTable.getInstance().addClearMarkTextGroupMessage(threadId, (latestTime != -1) ? latestTime : System.currentTimeMillis());
    }
    public TransferRecordList removeGroupMessageList(long threadId) {
        // Returns the dropped list or null. onGroupChatCreatedError and onGroupChatDeleted treat a
        // non-null result as a pending re-create to report as failed.
        LogApi.d("IM_ChatManager", "removeGroupMessageList() threadId = " + threadId + " mGroupMessageList.size() = " +
                groupMessageLists.size());
        return groupMessageLists.remove(threadId);
    }
    
    public boolean removeGroupResendMessageList(long threadId) {
        // Returns false when the thread has no pending list. Otherwise it fails the list's message
        // records, clears them and removes the list.
        LogApi.d("IM_ChatManager", "removeGroupResendMessageList()");
        TransferRecordList groupMessageList = groupMessageLists.get(threadId);
        if (null == groupMessageList) {
            return false;
        }
        List<TransferRecordList.TransferRecord> groupMessage = groupMessageList.getRecords();
        if (null != groupMessage && groupMessage.size() > 0) {
            for (TransferRecordList.TransferRecord messageRecord : groupMessage) {
                // Records of type 1 get no failure broadcast; every other record is marked as a
                // failed group message and broadcast before the list is dropped.
                if (1L != messageRecord.getType()) {
                    MessageTable.getInstance().markGroupMessageStatus(messageRecord.getTimestamp(), 4);
                    broadcastMessageStatusChange(messageRecord.getTimestamp(), 2);
                    logger.debug("reSendGroupMessageInList: broadcast failed msgId=" + messageRecord.getTimestamp());
                }
            }
        }
        
        groupMessageList.clearRecords();
        removeGroupMessageList(threadId);
        return true;
    }

    public long sendGroupTextMessage(String gropId, String message, Intent intent) {
        // Returns 0 for an unknown group name. Otherwise it returns the result of sendByEntry: the
        // row id, or -1 when a permanent group cannot be retrieved or a temporary one has no
        // session.
        ChatGroupEntry chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByGroupName(gropId);

        if (chatGroupEntry == null) {
            return 0;
        }
        long threadId = chatGroupEntry.getThreadId();
        long locationMdn = -1;
        int iServiceKind = 0;
        if (intent != null) {
            iServiceKind = intent.getIntExtra("serviceKind", 0);
            // The intent's messageId extra is stored with the row and defaults to -1.
            locationMdn = intent.getLongExtra("messageId", -1);
        }

        String strGlobalMsgId = SciIm.imGenerateGlobalMsgId();
        // getTextLocationJson may replace the text with a form built from the intent, and null
        // keeps the original. The row and the stack both get the replaced text.
        String content = Conversation.getTextLocationJson(message, intent);
        if (null != content) {
            message = content;
        }
        long msgId = MessageTable.getInstance().addOutgoingTextGroupMessage(threadId, message, strGlobalMsgId,
                0, locationMdn, iServiceKind, 0, null);
        
        // add to resend list
        if (!TextUtils.isEmpty(chatGroupEntry.getGlobalGroupId())) {
            if (null != retryManager) {
                retryManager.addToResendList(strGlobalMsgId, 1, 2);
            }
        }

        // Marks the group as shown in the chat list now that it has an outgoing message.
        MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId, 1);

        return sendByEntry(chatGroupEntry, msgId, message, strGlobalMsgId, iServiceKind);
    }

    public long sendGroupTextMessageExt(String gropId, String groupUri, String message, Intent intent) {
        // The group is looked up by name first, then by chat uri.
        ChatGroupEntry chatGroupEntry = null;

        chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByGroupName(gropId);

        if (chatGroupEntry == null) {
            chatGroupEntry = MessageTable.getInstance().getChatGroupEntryChatUri(groupUri);
        }

        if (chatGroupEntry == null) {
            return 0;
        }

        long threadId = chatGroupEntry.getThreadId();

        // If the row's session id differs from its thread id, the entry is registered as live
        // under its thread id, and the session id and both global ids are rewritten to that thread
        // id and the uri. RecreateGroupChatExt uses the same scheme.
        if (threadId != chatGroupEntry.getScGroupId()) {
            chatGroupEntries.put(threadId, chatGroupEntry);

            MessageTable.getInstance().saveScGroupId(threadId, threadId);

            MessageTable.getInstance().saveGroupGlobalGroupId(threadId, groupUri, groupUri);
        }

        String strGlobalMsgId = SciIm.imGenerateGlobalMsgIdExt();
        
        String content = Conversation.getTextLocationJson(message, intent);
        if (null != content) {
            message = content;
        }

        long msgId = MessageTable.getInstance().addOutgoingTextGroupMessageExt(threadId, message, strGlobalMsgId,
                0, groupUri, 0);
        
        // add to resend list
        if (!TextUtils.isEmpty(chatGroupEntry.getGlobalGroupId())) {
            if (null != retryManager) {
                retryManager.addToResendList(strGlobalMsgId, 1, 2);
            }
        }

        MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId, 1);

        return sendByEntryExt(chatGroupEntry, msgId, message, strGlobalMsgId);
    }

    public long sendGroupTextMessageAsFail(String groupName, String text) {
        ChatGroupEntry chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);

        if (chatGroupEntry == null) {
            // Stores a group message directly in status 4 and sends nothing. The service kind
            // comes from looking up the newly generated global id.
            return 0;
        }
        long threadId = chatGroupEntry.getThreadId();
        String strGlobalMsgId = SciIm.imGenerateGlobalMsgId();
        long expected = queryMsgId(strGlobalMsgId);
        int iServiceKind = MessageTable.getInstance().getGroupServiceKind(expected);
        return MessageTable.getInstance().addOutgoingTextGroupMessage(threadId, text, strGlobalMsgId,
                4, -1, iServiceKind,0,null);
    }

    public long resendGroupTextMessage(String groupName, long msgId, String content) {
        // Keeps the stored global id, so delivery reports and the resend list still match the row.
        // The status goes back to 0 and receivers see the change before the send.
        ChatGroupEntry chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);
        ChatMessageEntry queryEntry = GroupMessageTable.getGroupMessageByMsgId(context, msgId);

        if (null == chatGroupEntry) {
            return 0;
        }
        if (null == queryEntry) {
            logger.error("resendGroupTextMessage groupName(" + groupName + ") can't found msg(" + msgId + ")");
            return 0;
        }
        
        int iServiceKind = MessageTable.getInstance().getGroupServiceKind(msgId);
        logger.debug(" resendGroupTextMessage get serviceKind:" + iServiceKind);

        MessageTable.getInstance().markGroupMessageStatus(msgId, 0);
        broadcastMessageStatusChange(msgId, 2);

        // add to resend list
        if (null != retryManager) {
            retryManager.addToResendList(queryEntry.getGlobalMsgId(), 1, 2);
        }

        return sendByEntry(chatGroupEntry, msgId, content, queryEntry.getGlobalMsgId(), iServiceKind);
    }

    public long resendGroupTextMessageExt(String groupName, long msgId, String content) {
        // Same steps as resendGroupTextMessage, but it sends through sendByEntryExt, which never
        // queues or retrieves, and sends no service kind.
        ChatGroupEntry chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);
        ChatMessageEntry queryEntry = GroupMessageTable.getGroupMessageByMsgId(context, msgId);

        if (null == chatGroupEntry) {
            return 0;
        }
        if (null == queryEntry) {
            logger.error("resendGroupTextMessage groupName(" + groupName + ") can't found msg(" + msgId + ")");
            return 0;
        }

        MessageTable.getInstance().markGroupMessageStatus(msgId, 0);
        broadcastMessageStatusChange(msgId, 2);

        // add to resend list
        if (null != retryManager) {
            retryManager.addToResendList(queryEntry.getGlobalMsgId(), 1, 2);
        }

        return sendByEntryExt(chatGroupEntry, msgId, content, queryEntry.getGlobalMsgId());
    }

    public long sendGroupLocationMessage(String gropId, String message, long msgId) {
        long threadId;
        long groupMsgId = msgId;
        String strGlobalMsgId;
        ChatGroupEntry chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByGroupName(gropId);
        if (chatGroupEntry == null) {
            return 0;
        }

        // A positive msgId resends that stored row with its own thread and global id. Zero or less
        // creates a new location row prefixed with '[Location]'. In both cases the stack gets the
        // text without the prefix and service kind 0.
        if (groupMsgId > 0) {
            ChatMessageEntry queryEntry = GroupMessageTable.getGroupMessageByMsgId(context, groupMsgId);
            if (null == queryEntry) {
                logger.error("sendGroupLocationMessage groupName(" + gropId + ") can't found msg(" + groupMsgId + ")");
                return 0;
            }
            threadId = queryEntry.getThreadId();
            strGlobalMsgId = queryEntry.getGlobalMsgId();
            MessageTable.getInstance().markGroupMessageStatus(groupMsgId, 0);
            broadcastMessageStatusChange(msgId, 2);
        } else {
            threadId = chatGroupEntry.getThreadId();
            strGlobalMsgId = SciIm.imGenerateGlobalMsgId();
            groupMsgId = MessageTable.getInstance().addOutgoingLocationGroupMessage(threadId, "[Location]"+message,
                    0, strGlobalMsgId,0,null);
        }
        
        // add to resend list
        if (!TextUtils.isEmpty(chatGroupEntry.getGlobalGroupId())) {
            if (null != retryManager) {
                retryManager.addToResendList(strGlobalMsgId, 3, 2);
            }
        }

        MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId, 1);
        logger.error("sa_SendGroupLocation: globalmsgId = "+chatGroupEntry.getGlobalGroupId()+"msgId = "+
        groupMsgId + "thread_id = "+chatGroupEntry.getThreadId());
        return sendByEntry(chatGroupEntry, groupMsgId, message, strGlobalMsgId, 0);
    }

    public long sendGroupLocationMessageAsFail(String gropId, String message) {
        String strGlobalMsgId = SciIm.imGenerateGlobalMsgId();
        ChatGroupEntry chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByGroupName(gropId);
        if (chatGroupEntry == null) {
            return 0;
        }

        long threadId = chatGroupEntry.getThreadId();
        return MessageTable.getInstance().addOutgoingLocationGroupMessage(threadId, "[Location]"+message,
                4, strGlobalMsgId,0,null);

    }

    private long sendByEntry(ChatGroupEntry entry, long msg_id, String message, String strGlobalMsgId, int serviceKind) {
        // Routes one group message. A temporary group (no global id) only sends over a live
        // session and otherwise returns -1. A permanent group appends to an existing wait list,
        // sends directly over a live session, or starts a wait list and retrieves the group. A
        // failed retrieval returns -1 and leaves the list in place.
        long threadId = entry.getThreadId();
        long groupId = entry.getScGroupId();
        String globalgrpid = entry.getGlobalGroupId();
        logger.debug("sendGroupTextMessageByEntry msg_id=" + msg_id + ", strGlobalMsgId=" + strGlobalMsgId + " GlobalGroupId = " 
            + globalgrpid + " iServiceKind = "+serviceKind);
        if (TextUtils.isEmpty(globalgrpid)) {
            logger.debug("sendGroupTextMessageByEntry send temporary group chat message");
            return sendByScGroupId(entry, groupId, msg_id, message, strGlobalMsgId, serviceKind);
        }

        TransferRecordList messageList = groupMessageLists.get(threadId);

        if(null != messageList) {
            logger.debug("sa_sendGroupMsg and location is not active and create it : msg_id="
                + msg_id + ", GlobalMsgId=" + strGlobalMsgId + " GlobalGroupId = " 
                + globalgrpid+" threadId = "+threadId);
            // A list already exists, so a retrieval is under way. The message waits for
            // onGroupChatCreated instead of starting another retrieval. Type 0 marks a message
            // record, member additions use type 1, and the replay skips type 1.
            messageList.addRecord(0, msg_id, message, strGlobalMsgId);
            logger.debug("sendGroupTextMessageByEntry wait msg_id=" + msg_id);
            // retryManager is used without a null check here, so attachResendManager must have
            // run.
            retryManager.addToReCreateGroupList(threadId,entry);
            return msg_id;
        }
        logger.debug("sendGroupTextMessageByEntry permanent GlobalGroupId = " + globalgrpid);
        // errorId (-1) from sendByScGroupId means this thread has no live session.
        if (errorId != sendByScGroupId(entry, groupId, msg_id, message, strGlobalMsgId, serviceKind)) {
            return msg_id;
        }
        // add to new list
        messageList = new TransferRecordList(threadId);
        messageList.addRecord(0, msg_id, message, strGlobalMsgId);
        groupMessageLists.put(threadId, messageList);
        logger.debug("sendGroupTextMessageByEntry retrieve Group Chat msg_id=" + msg_id);
        String ret = retrieveGroupChatByEntry(entry,null);
        if (null == ret) {
            return errorId;
        }
        return msg_id;
    }

    private long sendGroupDmMessage(ChatGroupEntry entry, long msg_id, String message, String strGlobalMsgId, int serviceKind) {
        // Resends a group message as a mass message to the stored member numbers. It uses the DM
        // sender uri with no fallback and does not check the network.
        long threadId = entry.getThreadId();

        String strCanUri = SciCfg.getDmParam(asUriDir);

        List<String> list = GroupMessageTable.getGroupMemberNumbers(threadId);
        chatGroupOperator.sendMassTextMessage(msg_id, strCanUri, list, message, strGlobalMsgId, null, null, null, null, serviceKind);
        return msg_id;
    }

    private long sendByEntryExt(ChatGroupEntry entry, long msg_id, String message, String strGlobalMsgId) {
        // Never queues or retrieves. sendByScGroupIdExt always returns msg_id, so every path here
        // returns msg_id.
        long groupId = entry.getScGroupId();
        String globalgrpid = entry.getGlobalGroupId();
        String groupUri = entry.getChatUri();
        logger.debug("sendGroupTextMessageByEntryExt msg_id=" + msg_id + ", strGlobalMsgId=" + strGlobalMsgId + " GlobalGroupId = " + globalgrpid + "groupUri"+groupUri);
        if (TextUtils.isEmpty(globalgrpid)) {
            logger.debug("sendGroupTextMessageByEntry send temporary group chat message");
            return sendByScGroupIdExt(entry, groupId, groupUri, msg_id, message, strGlobalMsgId);
        } 
        logger.debug("sendGroupTextMessageByEntryExt permanent GlobalGroupId = " + globalgrpid);
        if (errorId != sendByScGroupIdExt(entry, groupId, groupUri, msg_id, message, strGlobalMsgId)) {
            return msg_id;
        }
        logger.debug("sendGroupTextMessageByEntryExt retrieve Group Chat msg_id=" + msg_id);
        return msg_id;
    }

    private long sendByScGroupId(ChatGroupEntry entry, long scgroupId, long msg_id, String message, String strGlobalMsgId, int serviceKind) {
        // Returns msg_id only when a session entry exists for scgroupId and belongs to the same
        // thread, and the message is passed to the stack only if online. Any other case returns
        // errorId without sending.
        ChatGroupEntry existGroup = chatGroupEntries.get(scgroupId);
        logger.debug("sendGroupTextMsgByScGroupId scGroupId = "+scgroupId+" existGroup = "+existGroup+" msg_id = "+msg_id + " iServiceKind = "+serviceKind);
        if (null != existGroup) {
            logger.debug("sa_sendGroupMsg and location is active : msg_id="
                + msg_id + ", GlobalMsgId=" + strGlobalMsgId + " GlobalGroupId = " 
                + entry.getGlobalGroupId()+"threadId = "+entry.getThreadId() + " iServiceKind = "+serviceKind);
            if (existGroup.getThreadId() == entry.getThreadId()){
                if (isNetAndImsAvailable()) {
                    chatGroupOperator.sendGroupTextMessage(msg_id, scgroupId, message, strGlobalMsgId, serviceKind);
                }
                return msg_id;
            } 
            return errorId;
        } else {
            return errorId;
        }
    }

    private long sendByScGroupIdExt(ChatGroupEntry entry, long scgroupId, String scgroupUri, long msg_id, String message, String strGlobalMsgId) {
        // Sends on the given session id and uri without consulting chatGroupEntries, and returns
        // msg_id even when offline.
        logger.debug("sendGroupTextMsgByScGroupIdExt scGroupId = "+scgroupId + " msg_id = "+msg_id + " scGroupUri"+scgroupUri);
        logger.debug("sa_sendGroupMsgExt and location is active : msg_id="
            + msg_id + ", GlobalMsgId=" + strGlobalMsgId + " GlobalGroupId = " 
            + entry.getGlobalGroupId()+"threadId = "+entry.getThreadId());
        if (isNetAndImsAvailable()) {
            chatGroupOperator.sendGroupTextMessageExt(msg_id, scgroupId, scgroupUri, message, strGlobalMsgId);
        }
        return msg_id;
    }

    public boolean setWaitGroupFileMessage(String gropId, String file) {
        // Returns true when a file send must wait for the group to be retrieved. Returns false
        // when it can go now (a public group or a live session for this thread) or when the group
        // cannot be retrieved.
        ChatGroupEntry chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByGroupName(gropId);
        if (chatGroupEntry == null) {
            return false;
        }

        boolean bIsPubGroup = ChatManager.isPubGroup(chatGroupEntry.getChatUri());
        if (bIsPubGroup) {
            LogApi.i("IM_ChatManager", "setWaitGroupFileMessage bIsPubGroup, file transfer in PubGroup does not need "
                    + "to make a new session, just send a invite to sned file");
            return false;
        }

        long threadId = chatGroupEntry.getThreadId();
        long groupId = chatGroupEntry.getScGroupId();

        TransferRecordList messageList = groupMessageLists.get(threadId);
        // An existing list means a retrieval is already under way, so the file simply waits.
        if (null != messageList) {
            logger.debug("sa_seng goupfile group is not active and create it globalGroupId = "
                    + chatGroupEntry.getGlobalGroupId() + " file = " + file + " topic = "
                    + chatGroupEntry.getSubject());
            logger.debug("setWaitGroupFileMessage wait file=" + file);
            return true;
        }
        ChatGroupEntry existGroup = chatGroupEntries.get(groupId);
        if (null != existGroup) {
            if (existGroup.getThreadId() == chatGroupEntry.getThreadId()) {
                logger.debug("sa_seng goupfile group is active globalGroupId = " + chatGroupEntry.getGlobalGroupId()
                        + " file = " + file + " topic = " + chatGroupEntry.getSubject());
                return false;
            }
        }
        // create new list
        messageList = new TransferRecordList(threadId);
        groupMessageLists.put(threadId, messageList);
        logger.debug("setWaitGroupFileMessage retrieve Group Chat file=" + file);
        String ret = retrieveGroupChatByEntry(chatGroupEntry, null);
        if (null == ret) {
            return false;
        }

        return true;
    }

	public void modifyGroupSubject(String groupName, String newSubject) {
		ChatGroupEntry info = MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);
		if (info == null) {
			return;
		}
		long threadId = info.getThreadId();
		// Both subjects are written to the table first, whether or not a session exists, so the
		// local view changes at once.
		MessageTable.getInstance().updateServerGroupSubject(threadId, newSubject);
		MessageTable.getInstance().updateGroupSubject(threadId, newSubject);
		long scGrpId = info.getScGroupId();
		logger.debug("modifyGroupSubject groupName = " + groupName + " thread_id = " + threadId
				+ " scGroupId = " + scGrpId + " newSubject = " + newSubject);
		ChatGroupEntry exsitgroup = null;

		exsitgroup = chatGroupEntries.get(scGrpId);
		if (exsitgroup == null) {
			logger.debug("modifyGroupSubject exsitgroup == null");
		} else {
			logger.debug("modifyGroupSubject exsitgroup.getThreadId() = "
					+ exsitgroup.getThreadId() + ", info.getThreadId() = " + info.getThreadId());
		}
		if (null != exsitgroup && exsitgroup.getThreadId() == info.getThreadId()) {
			exsitgroup.setServerSubject(newSubject);
			exsitgroup.setSubject(newSubject);

			if (info.getIsSavedToContact() == 1) {
				Messaging.getInstance().broadCastMessageGroupConversationContactChangedEvent();
			}

			if (isNetAndImsAvailable()) {
				chatGroupOperator.modifySubject(threadId, scGrpId, newSubject);
			}

			for (ChatGroupListener eachListener : listeners) {
				eachListener.onChatGroupSubjectChange(groupName, newSubject);
			}
			// The notice is stored even if the stack call was skipped while offline.
			MessageTable.getInstance()
					.addSubjectChangedNotify(threadId, info.getChairMan(), newSubject);
		} else {
			// When the group is not active, the subject is parked and the group is retrieved (unless
			// it already waits to be created) so the change can be sent later.
			pendingSubjects.put(threadId, newSubject);
			logger.debug("modifyGroupSubject resend server subject : " + newSubject);
			retrieveGroupChatUnlessWaiting(info, null);
		}
	}

	public void modifyGroupMyDispName(String groupName, String newMyDispName) {
		ChatGroupEntry info = MessageTable.getInstance().getChatGroupEntryByGroupName(
				groupName);

		if (info == null) {
			return;
		}

		long threadId = info.getThreadId();

		// The table is updated first. The stack is told at once only when a live session for this
		// thread exists.
		MessageTable.getInstance().udpateChatGroupMyDispName(threadId, newMyDispName);

		long scGrpId = info.getScGroupId();
		ChatGroupEntry exsitgroup = null;

		exsitgroup = chatGroupEntries.get(scGrpId);
		if (exsitgroup == null) {
			logger.debug("exsitgroup == null");
		}

		if (null != exsitgroup && exsitgroup.getThreadId() == info.getThreadId()) {
			exsitgroup.setMyDispName(newMyDispName);
			if (isNetAndImsAvailable()) {
				chatGroupOperator.modifyMyDispName(threadId, scGrpId, newMyDispName);
			}
		} else {
			// The new display name is parked in pendingDisplayNames under the thread id until the group
			// is retrieved.
			pendingDisplayNames.put(threadId, newMyDispName);
			logger.debug("modifyGroupMyDispName resend server newMyDispName : "
					+ newMyDispName);
			retrieveGroupChatUnlessWaiting(info, null);
		}
	}

	public void updateGroupSubject(String groupName, String newSubject) {
		ChatGroupEntry info = MessageTable.getInstance().getChatGroupEntryByGroupName(
				groupName);
		if (info == null)
			return;

		long threadId = info.getThreadId();

		// Changes only the local subject. The server subject and the network are left alone, and
		// the live entry is updated only if it belongs to this thread.
		MessageTable.getInstance().updateGroupSubject(threadId, newSubject);

		long scGrpId = info.getScGroupId();
		ChatGroupEntry exsitgroup = null;

		exsitgroup = chatGroupEntries.get(scGrpId);

		if (null != exsitgroup && exsitgroup.getThreadId() == info.getThreadId()) {
			exsitgroup.setSubject(newSubject);
			if (info.getIsSavedToContact() == 1) {
				com.huawei.rcs.message.Messaging.getInstance()
						.broadCastMessageGroupConversationContactChangedEvent();
			}
		}
	}

	public void addGroupChatMember(String groupName, List<ChatMemberInfo> addMemberList) {
		ChatGroupEntry info = MessageTable.getInstance().getChatGroupEntryByGroupName(
				groupName);
		if (info == null) {
			return;
		}
		// In the new scheme members are stored at once and listeners are told, while the old
		// scheme stores a joined notice instead. A temporary group needs a live session to add
		// members. A permanent group adds them at once if live, otherwise it queues a type-1
		// record and retrieves the group.
		long threadId = info.getThreadId();

		long scGrpId = info.getScGroupId();

		String members = "";
		// members joins the uris with commas so that reAddGroupMemberInList can split the queued
		// record back into uris.
		String[] rcsUries = new String[addMemberList.size()];
		int index = 0;
		for (ChatMemberInfo chatMemberInfo : addMemberList) {
			if (index == 0) {
				members = chatMemberInfo.getRcsUri();
			} else {
				members += "," + chatMemberInfo.getRcsUri();
			}
			rcsUries[index++] = chatMemberInfo.getRcsUri();

			if (isNewGroupScheme) {
				MessageTable.getInstance().addGroupChatMember(threadId, null,
						chatMemberInfo.getRcsUri(), 0, 0);

				// The contact-changed broadcast fires once for each added member.
				if (info.getIsSavedToContact() == 1) {
					com.huawei.rcs.message.Messaging.getInstance()
							.broadCastMessageGroupConversationContactChangedEvent();
				}

			}
		}
		if (isNewGroupScheme) {
			// Listeners get -1 as the message id, because no member notice is stored here.
			long messageId = -1L;

			for (ChatGroupListener eachListener : listeners) {
				eachListener.onChatGroupMemberUpdate(groupName, messageId);
			}
		} else {
			MessageTable.getInstance().addMemberJoinedNotify(threadId, members);
		}

		if (TextUtils.isEmpty(info.getGlobalGroupId())) {
			ChatGroupEntry exsitgroup = null;

			exsitgroup = chatGroupEntries.get(scGrpId);

			if (null != exsitgroup && exsitgroup.getThreadId() == info.getThreadId()) {
				if (isNetAndImsAvailable()) {
					chatGroupOperator.addChatGroupMembers(threadId, scGrpId, rcsUries);
				}
			} else {
				logger.debug("addGroupChatMember error groupName=" + groupName);
			}

		} else {
			// The map belongs to MessageRetryManager, so queued additions are shared through it
			// and replayed by reAddGroupMemberInList once the group is created.
			TransferRecordList transferRecordList = (TransferRecordList) MessageRetryManager
					.getGroupMessageMap().get(threadId);
			// Only the first pending request makes a retry list and retrieves the group (unless it
			// already waits to be created). Later calls only append to that list.
			if (null == transferRecordList) {

				ChatGroupEntry exsitgroup = null;

				exsitgroup = chatGroupEntries.get(scGrpId);

				if (null != exsitgroup
						&& exsitgroup.getThreadId() == info.getThreadId()) {
					if (isNetAndImsAvailable()) {
						chatGroupOperator.addChatGroupMembers(threadId, scGrpId, rcsUries);
					}
					logger.debug("sa_AddMember group is active :globalGropId = "
							+ info.getGlobalGroupId() + "topic = "
							+ info.getSubject() + "membercount = "
							+ rcsUries.length + "thread_id = " + threadId);
				} else {
					transferRecordList = new TransferRecordList(threadId);
					transferRecordList.addRecord(1, 0L, members, "");
					MessageRetryManager.getGroupMessageMap().put(threadId,
							transferRecordList);

					logger.debug("addGroupChatMember retrieve Group Chat groupName="
							+ groupName);
					retrieveGroupChatUnlessWaiting(info, rcsUries);
				}
			} else {

				transferRecordList.addRecord(1, 0L,
						members, "");
				logger.debug("sa_AddMember group is not active and create it :globalGropId = "
						+ info.getGlobalGroupId() + "topic = " + info.getSubject()
						+ "membercount = " + rcsUries.length + "thread_id = "
						+ threadId);
			}
		}
	}

	public void removeGroupChatMember(String groupName, final List<ChatMemberInfo> rmMemberList) {

		ChatGroupEntry info = MessageTable.getInstance().getChatGroupEntryByGroupName(
				groupName);
		if (info == null) {
			return;
		}
		// Removes members at once over a live session for this thread. A session entry for another
		// thread leads to no action at all. Without a session entry, the members are merged into
		// groupMemberLists and the group is retrieved.
		long threadId = info.getThreadId();

		long scGrpId = info.getScGroupId();

		int i = 0;
		String[] rcsUries = new String[rmMemberList.size()];
		for (ChatMemberInfo chatMemberInfo : rmMemberList) {
			rcsUries[i++] = chatMemberInfo.getRcsUri();
		}

		ChatGroupEntry exsitgroup = null;

		exsitgroup = chatGroupEntries.get(scGrpId);
		if (null != exsitgroup) {

			if (exsitgroup.getThreadId() == info.getThreadId()) {
				if (isNetAndImsAvailable()) {
					chatGroupOperator.removeChatGroupMembers(threadId, scGrpId, rcsUries);
				}
				logger.debug("removeGroupChatMember group is active :globalGropId = "
						+ info.getGlobalGroupId() + "topic = " + info.getSubject()
						+ "membercount = " + rcsUries.length + "thread_id = " + threadId);

			}
		} else {
			MessageBatch removeMemberList = groupMemberLists.get(threadId);
			if (null == removeMemberList) {
				removeMemberList = new MessageBatch(threadId);
				for (ChatMemberInfo chatMemberInfo : rmMemberList) {
					removeMemberList.addMessage(chatMemberInfo);
				}
				logger.debug("removeGroupChatMemberList group is not active :removeMemberList is null.");
				groupMemberLists.put(threadId, removeMemberList);
			} else {// if group is not active , save the members to remove,
					// there may be more than one batch;
				boolean flag;
				List<ChatMemberInfo> ml = removeMemberList.getMessages();
				for (ChatMemberInfo chatMemberInfo : rmMemberList) {
					flag = false;
					for (ChatMemberInfo cmi : ml) {
						// Duplicates are found by record id. Example: queuing records 5 and 7,
						// then 7 and 9, leaves 5, 7 and 9.
						if (chatMemberInfo.getRecordId() == cmi.getRecordId()) {
							flag = true;
						}
					}
					if (flag == false) {
						removeMemberList.addMessage(chatMemberInfo);
					}
				}
				logger.debug("removeGroupChatMemberList group is not active :removeMemberList is not null.");
				groupMemberLists.put(threadId, removeMemberList);
			}
			// Retrieval runs after every queued removal, unless the group already waits to be created.
			retrieveGroupChatUnlessWaiting(info, null);
		}
	}

	public void transferGroupRight(String groupName, ChatMemberInfo member) {

		ChatGroupEntry info = MessageTable.getInstance().getChatGroupEntryByGroupName(
				groupName);
		if (info == null) {
			logger.debug("transferGroupRight info == null !");
			return;
		}
		// The new chairman is written to the table, and an existing member gets role 2 before the
		// network step, so the local view changes even when the transfer is only queued. A session
		// entry for another thread falls through without sending or queuing.
		long threadId = info.getThreadId();

		long scGrpId = info.getScGroupId();

		String globalId = info.getGlobalGroupId();

		String peerUri = member.getRcsUri();

		logger.debug("sa_transferGroupRight globalId = " + globalId + " groupId = "
				+ scGrpId);

		MessageTable.getInstance().updateChatGroupChairMan(threadId, peerUri);

		HashMap<String, ChatMemberInfo> oldMemberlist = MessageTable.getInstance()
				.getGroupMemberHashByThreadId(threadId);

		String newChair = null;
		// getOnlyUri puts the uri in the key form used by getGroupMemberHashByThreadId.
		newChair = SysApi.PhoneUtils.getOnlyUri(peerUri);

		if (oldMemberlist.containsKey(newChair)) {
			ChatMemberInfo chairMan = oldMemberlist.remove(newChair);

			logger.debug("transferGroupRight memberUri is exist! memberUri = " + peerUri
					+ " address =" + newChair + " recordId = " + chairMan.getRecordId());
			MessageTable.getInstance().updateGroupChatMemberRole(chairMan.getRecordId(),
					2);
		}

		ChatGroupEntry exsitgroup = null;

		exsitgroup = chatGroupEntries.get(scGrpId);

		logger.debug("sa_transferGroupRight threadId = " + threadId + " groupId = "
				+ scGrpId + " topic = " + info.getSubject() + " globalGroupId = "
				+ globalId + " exsitgroup = " + exsitgroup);

		if (null != exsitgroup) {

			if (exsitgroup.getThreadId() == info.getThreadId()) {
				exsitgroup.setChairMan(peerUri);
				if (isNetAndImsAvailable()) {
					chatGroupOperator.transferChairman(threadId, scGrpId, peerUri);

					// The chairman notice is stored only when online, after the stack call, and
					// only when filter type 23 is on.
					if (getMsgTypeFilter(23)) {
						if (!TextUtils.isEmpty(peerUri)) {
							MessageTable.getInstance().addChairmanChangedNotify(threadId, peerUri);
						}
					}

				}
				return;
			}
		} else {
			// The pending chairman URI is parked in pendingChairmanUris under the thread id until
			// the group is retrieved.
			pendingChairmanUris.put(threadId, peerUri);
			logger.debug("sa_transferGroupRight resend server right transfer to: "
					+ peerUri);
			retrieveGroupChatUnlessWaiting(info, null);
		}
		logger.debug("transferGroupRight resend groupName=" + groupName);
	}

	/**
	 * IM Listener implemented -- Start
	 */

	@Override
	/**
	 * update message status
	 */
	public void onMessageDeliveryStatusUpdate(long msgId, int status) {
		Message msg = null;
		boolean result = false;
		int msgStatus = 2;

		// Loads the single-chat row (chat type 1). An unknown id is only logged.
		msg = MessageTable.getInstance().getMessageByMessageId(msgId, 1);
		if (null == msg) {
			logger.debug("Update message Message msg == null error");
			return;
		}
		String dmConfig = SysApi.getDMConfig("./IM/RCS/Ext/RCS-e/imCapAlwaysON");

		logger.debug("onMessageDeliveryStatusUpdate msg type:" + msg.getType()
				+ " msgid = " + msgId + ",globalmsgid = " + msg.getGlobalMsgId() + ",status = "
				+ status + " dmSupOffline = " + dmConfig);

		// Rows with direction 0 are skipped, so reports apply only to the other direction.
		if (0 == msg.direction) {
			logger.debug("onMessageDeliveryStatusUpdate msg type:" + msg.getType()
					+ " msgid = " + msgId + ",globalmsgid = " + msg.getGlobalMsgId() + ",status = "
					+ status + ",msg.status = " + msg.direction);
			return;
		}
		if (retryManager != null) {
			// On status -1 the retry manager may resend. If it does, the row is left unchanged and
			// no broadcast goes out.
			if (-1 == status) {
				boolean retryResult = false;
				retryResult = MessageRetryManager.retrySend(msg.getGlobalMsgId(),
						msg.getType(), 1);
				if (retryResult) {
					return;
				}
			}

			// Example: the DM value "0", status 1 and undelivered support on keep the entry. Any
			// other combination removes it.
			boolean bNotRemove = ("0".equals(dmConfig)
					&& (status == 1) && imSupportUndelivered);
			logger.debug("onMessageDeliveryStatusUpdate: bNotRemove = " + bNotRemove);
			if (!bNotRemove) {
				MessageRetryManager.removeFromResendList(msg.getGlobalMsgId());
			}

		}
		long fileRecordId = MessageTable.queryFileRecordIdByMsgId(String.valueOf(msgId), 1);
		if (Messaging.getSupDb()) {
			// Codes -1, 1, 2 and 3 mark failure, sent, delivered and displayed. File records move
			// to 8 on delivered and to 9 on displayed. The broadcast message gets 64, 16, 8 or 0,
			// and any other code keeps 2.
			switch (status) {
			case -1:
				result = MessageTable.getInstance()
						.markOutgoingTextMessageStatusAsFailure(msgId);
				msgStatus = 64;
				break;
			case 1:
				result = MessageTable.markOutgoingTextMessageStatusAsSent(msgId);
				msgStatus = 16;
				break;
			case 2:
				result = MessageTable.markOutgoingTextMessageStatusAsDelivered(msgId);
				MessageTable.getInstance().updateFileTransferStatus(fileRecordId, 8);
				msgStatus = 8;
				break;
			case 3:
				result = MessageTable.getInstance()
						.markOutgoingTextMessageStatusAsDisplayed(msgId);
				MessageTable.getInstance().updateFileTransferStatus(fileRecordId, 9);
				msgStatus = 0;
				break;
			default:
				break;
			}

		}

		logger.debug("Update message status: _id=" + msgId + ", status=" + status
				+ ", result=" + result);
		msg.setStatus(msgStatus);
		if (status == 1) {
			MessagingApi.ananlysis(msg);
		}
		Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_STATUS_CHANGED");
		intent.putExtra("message", msg);
		// With the DB off, result stays false, so no broadcast is sent.
		if (result) {
			logger.debug("broadCastMessageStatusChangeEvent msgId = " + msgId);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}

	}

	/**
	 * update message status for pc mass message
	 */
	@Override
	public void onMassMessageDeliveryStatusUpdate(long massMsgId, String pcPeerUri,
			int status) {
		Message msg = null;
		boolean result = false;
		int msgStatus = 2;
		String dmConfig = SysApi.getDMConfig("./IM/RCS/Ext/RCS-e/imCapAlwaysON");
		// Works like the single-chat handler but for mass rows (chat type 3). Group-message
		// statuses 4, 1, 2 and 3 are written, file records move to 3 only on delivered, and there
		// is no direction check or undelivered-support condition.
		msg = MessageTable.getInstance().getMessageByMessageId(massMsgId, 3);
		if (null == msg) {
			logger.debug("Update mass Message msg == null error");
			return;
		}
		logger.debug("onMassMessageDeliveryStatusUpdate msg type:" + msg.getType()
				+ " msgid = " + massMsgId + ",globalmsgid = " + msg.getGlobalMsgId() + ",status = "
				+ status);
		if (retryManager != null) {
			if (-1 == status) {
				boolean retryResult = false;
				retryResult = MessageRetryManager.retrySend(msg.getGlobalMsgId(),
						msg.getType(), 3);
				if (retryResult) {
					return;
				}
			}
			boolean bNotRemove = ("0".equals(dmConfig) && (status == 1));
			logger.debug("onMassMessageDeliveryStatusUpdate: bNotRemove = " + bNotRemove);
			if (!bNotRemove) {
				MessageRetryManager.removeFromResendList(msg.getGlobalMsgId());
			}
		}
		long fileRecordId = MessageTable.queryFileRecordIdByMsgId(String.valueOf(massMsgId), 2);
		if (Messaging.getSupDb()) {
			switch (status) {
			case -1:
				result = MessageTable.getInstance().markGroupMessageStatus(massMsgId, 4);
				msgStatus = 64;
				break;
			case 1:
				result = MessageTable.getInstance().markGroupMessageStatus(massMsgId, 1);
				msgStatus = 16;
				break;
			case 2:
				result = MessageTable.getInstance().markGroupMessageStatus(massMsgId, 2);
				MessageTable.getInstance().updateFileTransferStatus(fileRecordId, 3);
				msgStatus = 8;
				break;
			case 3:
				result = MessageTable.getInstance().markGroupMessageStatus(massMsgId, 3);
				msgStatus = 0;
				break;
			default:
				break;
			}
		}
		logger.debug("Update mass message status: _id=" + massMsgId + ", status=" + status
				+ ", result=" + result);
		// The broadcast message's peer becomes the reporting recipient's user part, so receivers
		// can tell which member the status belongs to.
		if (pcPeerUri != null) {
			logger.debug("Update mass message pcPeerUri: " + pcPeerUri);
			String temp = MessageUtil.getUriUserPart(pcPeerUri);
			msg.setPeer(new PeerInfo("", temp, temp));
		}
		msg.setStatus(msgStatus);
		Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_STATUS_CHANGED");
		intent.putExtra("message", msg);
		if (result) {
			SciLog.logNty("IM_ChatManager",
					"send broadcast EVENT_MESSAGE_STATUS_CHANGED pcPeerUri: " + pcPeerUri
					+ " new_status = " + msgStatus);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}

	}
	/**
	 * IM Listener implemented -- End
	 */


    @Override
    public void onReceiveIncomingMessage(final String pcGlobalMsgId,
            final String pcNickName, final String inSsenderUri,
            final String pcMsgText, final String pcMsgDateTime,
            final boolean bIpMsg, final int currentNumber, final int totalNumber,
            final int refNumber, final String conversationId, final String contId,
            final String replyToContId, final String replyTo, final boolean bNeedDisp,
            int serviceKind, int peerType) {
        String realText = pcMsgText;
        LogApi.d("IM_ChatManager", "onReceiveIncomingMessage: globalMsgId=" + pcGlobalMsgId
                + ", senderUri=" + inSsenderUri + ", text=" + realText
                + ", msgDatetime=" + pcMsgDateTime + ", isIpMessage:" + bIpMsg + ",currentNumber:" + currentNumber
                + ",totalNumber:" + totalNumber + ",refNumber:" + refNumber + ",bNeedDisp:" + bNeedDisp
                + ",serviceKind:" + serviceKind + ",peerType:" + peerType);

        // An incoming one-to-one text without a sender is dropped. A duplicate by global id at
        // most repeats a display report. A new message is stored with its conversation, passed to
        // listeners and broadcast.
        if (TextUtils.isEmpty(inSsenderUri)) {
            LogApi.e("IM_ChatManager", "onReceiveIncomingMessage is Failed: inSsenderUri== null");
            return;
        }
        // When serviceKind is 1 the contact keeps the full uri. Otherwise only the user part is
        // kept, so the thread is keyed differently.
        String contact = inSsenderUri;
        if (1 != serviceKind) {
            contact = MessageUtil.getUriUserPart(inSsenderUri);
        }

        setContactUri(contact, inSsenderUri);

        long msgId = errorId;
        long threadId = -1;
        Message message = null;
        // Without the DB or a global id, a Message is built in memory only and msgId stays -1. The
        // duplicate check needs both the DB and a global id. Peer type 7 selects the
        // rcs.enterprise_bulletin type.
        if (!Messaging.getSupDb() || TextUtils.isEmpty(pcGlobalMsgId)) {
            int messageType = MessageTable
                    .mapServiceToMessageType(bIpMsg ? "rcs.ipsms"
                            : (peerType == 7 ? "rcs.enterprise_bulletin" : "rcs.im"));
            message = MessageTable.createMessage(1,
                    -1, false, new PeerInfo(contact),
                    messageType, null, -1);
            message.setBody(pcMsgText);
        } else {
            msgId = queryMsgId(pcGlobalMsgId);
            // An existing row means the message arrived again, so nothing is stored or broadcast.
            // If the row is already read (flag 1), the display indicator is sent again.
            if (errorId != msgId) {
                logger.debug("onReceiveIncomingMessage 1-1 msg is exist pcGlobalMsgId = "
                        + pcGlobalMsgId + ",pcMsgDateTime = " + pcMsgDateTime);
                int readStatusFlag = MessageTable.getReadStatusByMsgId(msgId);
                if (1 == readStatusFlag) {
                    String instanceId = MessageTable.queryInstaneId(msgId);
                    chatGroupOperator.sendDisplayIndicator(msgId, contact, pcGlobalMsgId,
                            pcMsgDateTime, instanceId, conversationId, contId);
                }
                return;
            }
        }

        if (Messaging.getSupDb()) {
            threadId = MessageTable.getInstance().getOrCreateThreadId(contact);
            // A thread id of zero or less stops here without telling anyone.
            if (threadId <= 0) {
                logger.debug("onReceiveIncomingMessage exception thread_id:" + threadId);
                return;
            }
            // An existing conversation takes the sender's conversation id in place of the stored
            // one.
            if (!TextUtils.isEmpty(conversationId)) {
                boolean existConv = MessageTable.getInstance().checkChatConversationByThreadId(
                        threadId, false);
                logger.debug("onReceiveIncomingMessage from db thread_id:" + threadId
                        + " existConv = " + existConv);
                if (!existConv) {
                    LogApi.i("IM_ChatManager", "onReceiveIncomingMessage contact : " + contact);
                    LogApi.i("IM_ChatManager", "onReceiveIncomingMessage inSsenderUri : " + inSsenderUri);
                    MessageTable.getInstance().addSingleChatConversation(threadId, conversationId,
                            contact, null, System.currentTimeMillis(), 0,
                            contact, inSsenderUri);
                } else {
                    MessageTable.getInstance().updateSingleChatConversationId(threadId,
                            conversationId);
                }
            }
            // Prefix segmented IP messages with their position
            if (bIpMsg) {
                // Example: segment 2 of 3 with the text 'hi' is stored as '2/3 hi'. Listeners also
                // get the prefixed text, while single-segment IP messages keep their text.
                if (totalNumber > 1) {
                    realText = currentNumber + "/" + totalNumber + " " + realText;
                }
            }
            msgId = MessageTable.getInstance().addIncomingTextMessage(threadId,
                                                                      contact, realText, pcGlobalMsgId,
                                                                      pcMsgDateTime,
                                                                      bIpMsg ? "rcs.ipsms"
                                                                              : (peerType == 7 ? "rcs.enterprise_bulletin"
                                                                                      : "rcs.im"),
                                                                      contId, replyToContId, replyTo,
                                                                      bNeedDisp, serviceKind, pcNickName);
            if (bIpMsg) {
                MessageExtTable.updateIndexInfo(msgId, currentNumber, totalNumber, refNumber);
            }
            logger.debug("onReceiveIncomingMessage thread_id:" + threadId + " msg_id:" + msgId);
        }

        // update listeners
        for (ChatGroupListener listener : listeners) {
            listener.onReceiveIncomingMessage(msgId, threadId, contact, pcNickName, realText,
                    pcGlobalMsgId, pcMsgDateTime);
        }

        logger.info("broascast Receive text message from " + contact + " senderName = "
                + pcNickName);
        // Stored messages are reloaded by id for the broadcast, while the in-memory one is
        // broadcast as built.
        if (Messaging.getSupDb()) {
            broadcastIncomingMessageById(pcNickName, msgId, 1);
        } else {
            broadcastIncomingMessage2(pcNickName, message, 1);
        }
    }



    @Override
    public void onReceiveIncomingFileMsgExt(String pcFileName, final String pcPeerUri, String pcMsgId,
                                            boolean pRCSFileChat, String strDesc,
                                            final String localPath, String strImgName, String strImgType,
                                            long fsize, final String pcFileId, final int iRequestType) {
        long msgId = -1;
        long threadId = -1;
        boolean bExist = false;
        boolean bNeedBroadcast = false;

        // Handles a new file offer (type 0) and replies for a known file id. A new offer must not
        // exist yet. Type 3 only requires the file to exist, and other types also require it to be
        // in status 0. Type 1 starts sending the file from the stored path.
        if (TextUtils.isEmpty(pcPeerUri)) {
            LogApi.e("IM_ChatManager", "onReceiveIncomingFileMsgExt pcPeerUri is empty");
            return;
        }

        if (TextUtils.isEmpty(pcFileId)) {
            LogApi.e("IM_ChatManager", "onReceiveIncomingFileMsgExt pcFileId is empty");
            return;
        }

        msgId = MessageTable.queryMsgIdByFileId(pcFileId);
        if (msgId >= 0) {
            LogApi.i("IM_ChatManager", "onReceiveIncomingFileMsgExt pcFileId is exist");
            bExist = true;
        }

        // The old status is read before any update, because it decides below whether to store the
        // new status and broadcast.
        int oldStatus = MessageTable.getInstance().queryFileStatusByFileId(pcFileId);

        String contact = MessageUtil.getUriUserPart(pcPeerUri);
        setContactUri(contact, pcPeerUri);

        if (Messaging.getSupDb()) {
            threadId = MessageTable.getInstance().getOrCreateThreadId(contact);
            if (threadId <= 0) {
                LogApi.e("IM_ChatManager", "onReceiveIncomingFileMsgExt exception thread_id:" + threadId);
                return;
            }

            // 0 is a new file request
            if (0 == iRequestType) {
                if (bExist) {
                    LogApi.e("IM_ChatManager", "onReceiveIncomingFileMsgExt FILE_TYPE_REQUEST fileId is already exist");
                    return;
                }

                msgId = MessageTable.getInstance().addIncomingFileMsgExt(threadId, contact,
                        strDesc, localPath, "rcs.file_ext",
                        pRCSFileChat, strImgType, fsize,
                        pcFileId, iRequestType);
            } else if (3 == iRequestType) {
                if (!bExist) {
                    LogApi.e("IM_ChatManager", "onReceiveIncomingFileMsgExt fileId not found");
                    return;
                }
            } else {
                if (!bExist) {
                    LogApi.e("IM_ChatManager", "onReceiveIncomingFileMsgExt fileId not found");
                    return;
                }

                if (0 != MessageTable.getInstance().queryFileStatusByFileId(pcFileId)) {
                    LogApi.e("IM_ChatManager", "onReceiveIncomingFileMsgExt iOldFileStatus is not request");
                    return;
                }

                if (1 == iRequestType) {
                    String filePath = FileMessageExt.getFilePathFromBody(MessageTable.queryInstaneIdByFileId(pcFileId));
                    FileMessageExt.sendFileExt(pcPeerUri, filePath, pcFileId);
                }
            }

            LogApi.d("IM_ChatManager", "onReceiveIncomingFileMsgExt thread_id : " + threadId + " msg_id : " + msgId);

            // The request type is stored as the file status, the same scale that acceptFileExt
            // (1), rejectFileExt (2) and cancelFileExt (3) write locally. It is stored, and a
            // broadcast sent, only when the old status is 0, 1 or -1.
            if (oldStatus == 0
                    || oldStatus == 1
                    || oldStatus == -1) {
                bNeedBroadcast = true;
                MessageTable.getInstance().saveFileStatusByFileId(
                        pcFileId, iRequestType);
            }
        }

        if(bNeedBroadcast) {
            broadcastIncomingFileMessage(pcPeerUri, msgId);
        }
    }

    @Override
    public void onReceiveComposingStatus(String uri, boolean composing, int chatType, long pcDbGroupId) {
        // Listeners get the raw uri. The broadcast carries the user part, or the whole uri when
        // that part is empty. For chat type 1 with a known session it also carries the group name.
        logger.debug("onReceiveComposingStatus: senderUri=" + uri + ", isComposing = " + composing +
                        ", sessType = " + chatType + " scGroupId = " + pcDbGroupId
        );

        // update listeners
        for (ChatGroupListener listener : listeners) {
            listener.onReceiveComposingStatus(uri, composing);
        }

        String number = SciCfg.getUriUserPart(uri);
        if (TextUtils.isEmpty(number)) {
            number = uri;
        }

        Intent intent = new Intent("com.huawei.rcs.message.COMPOSING");
        intent.putExtra("peer_info", new PeerInfo(number));
        intent.putExtra("composing_status", composing);

        String groupName = null;
        if (1 == chatType) {
            ChatGroupEntry entry = chatGroupEntries.get(pcDbGroupId);
            if (entry != null) {
                groupName = entry.getName();
                intent.putExtra("group_id", groupName);
            }
        }

        logger.debug("onReceiveComposingStatus: number = " + number
                + " groupName = " + groupName);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public long queryMsgId(String globalMsgId) {
        long msgId = MessageTable.queryMsgId(globalMsgId);
        logger.debug("queryMsgId: globalMsgId=" + globalMsgId + ", result message id = " + msgId);
        return msgId;
    }

    @Override
    public boolean saveGlobalMsgId(long msgId, String globalMsgId) {
        boolean result = MessageTable.getInstance().saveGlobalMsgId(msgId, globalMsgId);
        logger.debug("saveGlobalMsgId: msgId=" + msgId + ", globalMsgId="
                + globalMsgId + ", result=" + result);
        return result;
    }

    @Override
    public long queryGroupMsgId(String globalMsgId) {
        long msgId = MessageTable.queryGroupMsgId(globalMsgId);
        logger.debug("queryGroupMsgId: globalMsgId=" + globalMsgId + ", result message id=" + msgId);
        return msgId;
    }

    public boolean updateSingleMsgContributionId(long msgId, String contributionId) {
        boolean result = MessageTable.getInstance().updateSingleChatMsgContributionId(msgId, contributionId);
        logger.debug("saveSingleMsgContributionId: msgId=" + msgId + ", contributionId="
                + contributionId + ", result=" + result);
        return result;
    }

    public boolean updateSingleChatConversationId(long threadId, String conversationId) {
        boolean result = MessageTable.getInstance().updateSingleChatConversationId(threadId,
                conversationId);
        logger.debug("saveSingleMsgContributionId: threadId=" + threadId + ", contributionId="
                + conversationId + ", result=" + result);
        return result;
    }

    public boolean updateSingleChatConversationIdByMsgId(long msgId, String conversationId) {
        long threadId = MessageTable.getInstance().querySingleChatMsgThreadId(msgId);
        // -1 from the thread lookup means the message has no thread, and nothing is updated.
        if (threadId == -1) {
            logger.debug("updateSingleChatConversationIdByMsgId threadId is null");
            return false;
        }

        boolean result = MessageTable.getInstance().updateSingleChatConversationId(threadId,
                conversationId);
        logger.debug("updateSingleChatConversationIdByMsgId: threadId=" + threadId + ", conversationId="
                + conversationId + ", result=" + result);
        return result;
    }

    @Override
    public boolean saveGroupGlobalMsgId(long msgId, String globalMsgId) {
        boolean result = MessageTable.getInstance().saveGroupGlobalMsgId(msgId, globalMsgId);
        logger.debug("saveGroupGlobalMsgId: msgId=" + msgId + ", globalMsgId=" + globalMsgId
                + ", result=" + result);
        return result;
    }

    public ChatGroupEntry RecreateGroupChatExt(String pcChatUri, String pcConversationId,
            String pcContributionId,
            String pcReplyToContributionId) {


        logger.debug("RecreateGroupChatExt:  pcChatUri = " + pcChatUri
                + " pcContId = " + pcContributionId + " pcReplyToContId = " + pcReplyToContributionId);


        // Finds the group for an incoming uri by global id, then chat uri, then conversation id,
        // and creates one otherwise. A found entry whose session id differs from its thread id is
        // registered as live under that thread id. A found entry whose ids already match is
        // returned unchanged.
        if (null == pcChatUri) {
            return null;
        }

        long dwScGroupId = 0;
        ChatGroupEntry info = null;

        info = MessageTable.getInstance().getChatGroupEntryGlobalGroupId(pcChatUri);
        logger.debug("RecreateGroupChatExt:  getChatGroupEntryGlobalGroupId info ="
                + info);
        if (null == info) {
            info = MessageTable.getInstance().getChatGroupEntryChatUri(pcChatUri);
            logger.debug("RecreateGroupChatExt:  getChatGroupEntryChatUri info ="
                    + info);
        }

        if (null == info) {
            info = MessageTable.getInstance().getChatGroupEntryConversationId(pcConversationId);
        }

        if (null != info) {
            long dwThreadId = 0;
            dwThreadId = info.getThreadId();
            if(dwThreadId != info.getScGroupId())
            {
                dwScGroupId = dwThreadId;
                chatGroupEntries.put(dwScGroupId, info);
                MessageTable.getInstance().saveScGroupId(dwThreadId, dwScGroupId);
                MessageTable.getInstance().saveGroupGlobalGroupId(dwThreadId, pcChatUri, pcChatUri);
            }
            return info;
        }

        // Create group entry with a generated name.
        String name = MessageTable.getInstance().generateGroupName();
        String subject = name;

        int userType = 0;
        int isPublicAccountFlag = 0;
        // Public group uris create the row with user type 1, and an existing row with the same
        // chat uri is returned instead.
        if(isPubGroup(pcChatUri))
        {
            userType = 1;
            isPublicAccountFlag = 1;
        }

        if(isPublicAccountFlag != 0 && !TextUtils.isEmpty(pcChatUri))
        {
        // if bIsPublicAccount == 1,we should judge whether the PA group Conversation is record
        // in the database
            ChatGroupEntry isFound = MessageTable.getInstance()
                    .getChatGroupEntryChatUri(pcChatUri);
            if (isFound != null) {
                LogApi.i("IM_ChatManager",
                        "RecreateGroupChatExt has found a GroupConversation with the same chatUri");
                return isFound;
            }
        }

        long createTime = System.currentTimeMillis();
        // The new row id becomes both thread id and session id. chatGroupEntries and the stored
        // ids use that single value.
        dwScGroupId = MessageTable
                .getInstance()
                .addIncomingChatGroupEntry(0, 0, name, pcChatUri,
                        pcChatUri, subject, createTime,
                        pcConversationId,
                        pcContributionId, pcReplyToContributionId,userType);

        if (!MessageTable.getInstance().resetGroupThreadId(dwScGroupId,dwScGroupId)) {
            logger.debug(" RecreateGroupChatExt fail to set threadid:" + dwScGroupId);
            return null;
        }


        long dwThreadId = dwScGroupId;

        MessageTable.getInstance().saveScGroupId(dwThreadId, dwScGroupId);
        MessageTable.getInstance().saveGroupGlobalGroupId(dwThreadId, pcChatUri, pcChatUri);

        info = MessageTable.getInstance().getChatGroupEntryByThreadId(dwThreadId);

        if (null == info) {
            logger.debug("RecreateGroupChatExt: canot get entry");
            return null;
        }

        chatGroupEntries.put(dwScGroupId, info);

        // Mark the group status
        if (info.getStatus() != 1) {
            MessageTable.getInstance().markChatGroupStatusAsReady(dwThreadId);
            info.setStatus(1);
        }

        return info;
    }

    @Override
    public void onReceiveIncomingGroupMessage(final long scGroupId,
                                              final String senderName, final String senderNum,
                                              final String pcMsgText, final String pcGlobalMsgId,
                                              final String pcMsgDateTime,
                                              final String pcReferredByUri, final int isIpMsg) {
        // The work runs on the single-thread executor, so group messages are stored one at a time
        // in arrival order and the callback returns at once.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // With private IM ext support and a referred-by uri, handling moves to
                // onReceiveIncomingGroupMessageExt, which queues its own task on the same executor
                // to run after this one.
                if (Messaging.getInstance().getIsSuptPrvImExt() && null != pcReferredByUri) {
                    onReceiveIncomingGroupMessageExt(scGroupId, senderName, senderNum, pcMsgText,
                                                     pcGlobalMsgId, pcMsgDateTime, pcReferredByUri);

                    return;
                }

                logger.debug("onReceiveIncomingGroupMessage : scGroupId = " + scGroupId
                        + ", senderName = " + senderName + ", senderNum = " + senderNum);

                long dwGroupId = scGroupId;
                ChatGroupEntry entry = null;
                entry = chatGroupEntries.get(scGroupId);

                if (null == entry) {
                    logger.debug("onReceiveIncomingGroupMessage: dwGroupId=" + dwGroupId
                            + " Entry is null");
                    return;
                }

                logger.debug("sa_ImReceiveGrouopMsgOk: globalMsgId= " + pcGlobalMsgId
                        + " groupId = " + dwGroupId + " topic = " + entry.getSubject());
                final String name = entry.getName();
                final String subject = entry.getSubject();
                final long threadId = entry.getThreadId();

                final boolean bExp = isActiveGroup(name);

                // A sender with both a name and a number updates the stored nickname. Listeners
                // hear of it only if the table reports changed members, with change kind 2, the
                // display-name kind that updateGroupPartpLstMember also uses.
                if (!TextUtils.isEmpty(senderName)
                        && !TextUtils.isEmpty(senderNum)) {
                    List<PeerInfo> updateIds = null;
                    updateIds = MessageTable.getInstance()
                            .updateSingleGroupMemberNickName(threadId, senderNum, senderName);
                    if (updateIds != null) {
                        // update member;
                        for (ChatGroupListener listener : listeners) {
                            listener.onChatGroupPartpInfoChange(name,
                                    2, updateIds);
                        }
                    }
                }

                long currentTime = System.currentTimeMillis();
                // The stored time is the local receive time, and the sender's date string is kept
                // separately.
                final long msgId = MessageTable
                        .getInstance()
                        .addIncomingTextGroupMessage(threadId, senderNum, pcMsgText,
                                                     pcGlobalMsgId, currentTime, bExp,
                                                     pcMsgDateTime, pcReferredByUri,
                                                     isIpMsg, 0);


                // update listeners
                for (ChatGroupListener listener : listeners) {
                    listener.onReceiveIncomingGroupMessage(msgId, entry.getThreadId(), name, subject,
                                                           senderNum, senderName, pcMsgText, currentTime);
                }

                // isDisplayInChatList
                MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId,
                        1);

                // Broadcast as chat type 2 with no sender name override.
                broadcastIncomingMessageById(null, msgId, 2);
            }
        };

        executor.execute(task);
    }

    /**
     * Stores an incoming private group message on the worker thread, recreating the group entry
     * from the referred-by uri when needed.
     *
     * @param scGroupId The group id, used for logging only.
     * @param senderName The sender's nickname.
     * @param senderNum
     * @param pcMsgText
     * @param pcGlobalMsgId
     * @param pcMsgDateTime
     * @param pcReferredByUri
     */
    public void onReceiveIncomingGroupMessageExt(final long scGroupId, final String senderName,
            final String senderNum,
            final String pcMsgText, final String pcGlobalMsgId, final String pcMsgDateTime,
            final String pcReferredByUri) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                logger.debug("onReceiveIncomingGroupMessageExt : scGroupId = " + scGroupId
                        + ", peerUri = " + senderName
                        + ", senderNum = " + senderNum + ", text = " + pcMsgText
                        + ", pcGlobalMsgId = " + pcGlobalMsgId + ", pcMsgDateTime = " + pcMsgDateTime
                        + ", refferedByUri = " + pcReferredByUri);

                // The referred-by uri identifies the group. RecreateGroupChatExt finds or creates
                // and registers the row, so unknown groups are not dropped as they are on the
                // plain path.
                ChatGroupEntry info = RecreateGroupChatExt(pcReferredByUri, null, null, null);

                if (null == info) {
                    logger.error("onReceiveIncomingGroupMessageExt: info is null");
                    return;
                }

                final String name = info.getName();
                final String subject = info.getSubject();
                final long threadId = info.getThreadId();

                final boolean bExp = isActiveGroup(name);

                long currentTime = System.currentTimeMillis();
                // Stored with IP flag 0 and no nickname update, unlike the plain group path.
                final long msgId = MessageTable
                        .getInstance()
                        .addIncomingTextGroupMessage(threadId, senderNum, pcMsgText,
                                pcGlobalMsgId, currentTime, bExp,
                                pcMsgDateTime, pcReferredByUri,
                                0, 0);


                // update listeners
                for (ChatGroupListener listener : listeners) {
                    listener.onReceiveIncomingGroupMessage(msgId, threadId, name, subject,
                            senderNum, senderName, pcMsgText, currentTime);
                }

                // isDisplayInChatList
                MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId,
                        1);

                broadcastIncomingMessageById(null, msgId, 2);
            }
        };

        executor.execute(task);
    }

    @Override
    public void onReceiveIncomingGroupLocationMessage(long scGroupId,
            String pcNickName, String inSsenderUri, String pcMsgText,
            String pcGlobalMsgId, String pcMsgDateTime) {

        // Runs on the calling thread, unlike group texts, which go through the executor.
        logger.debug("onReceiveIncomingGroupLocationMessage : scGroupId = " + scGroupId
                + ", senderName = " + pcNickName + ", senderNum = "
                + inSsenderUri + ", text = " + pcMsgText
                + "pcMsgDateTime = " + pcMsgDateTime);

        long dwGroupId = scGroupId;
        ChatGroupEntry entry = null;
        entry = chatGroupEntries.get(scGroupId);

        if (null == entry) {
            logger.debug("onReceiveIncomingGroupLocationMessage: dwGroupId=" + dwGroupId
                    + " Entry is null");
            return;
        }

        logger.debug("sa_ImReceiveGrouopLocationOk: globalMsgId= " + pcGlobalMsgId
                + " groupId = " + dwGroupId + " topic = " + entry.getSubject());
        final String name = entry.getName();
        final String subject = entry.getSubject();
        final long threadId = entry.getThreadId();

        final boolean bExp = isActiveGroup(name);

        long currentTime = System.currentTimeMillis();
        final long msgId = MessageTable
                .getInstance()
                .addIncomingLocationGroupMessage(threadId, inSsenderUri, pcMsgText,
                        pcGlobalMsgId, currentTime, bExp,
                        pcMsgDateTime,
                        0);


        // update listeners
        for (ChatGroupListener listener : listeners) {
            listener.onReceiveIncomingGroupLocationMessage(msgId, entry.getThreadId(), name,
            subject, inSsenderUri, pcNickName, pcMsgText, currentTime);
        }
        //isDisplayInChatList
        MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId,
                1);

        broadcastIncomingMessageById(null, msgId, 2);
    }

	@Override
	public void onGroupChatCreated(long groupId, long sessId,
			String globalGroupId, String chatUri, String convId,
			String contId, String replyToContId) {
		// Links the stack's new session id to a stored row, saves the ids the stack assigned, then
		// replays everything parked while the group had no session.
		this.logger.debug("onGroupChatCreated: dwGroupId = " + groupId
				+ " pcGlobalGrpId = " + globalGroupId + " pcChatUri = "
				+ chatUri + " pcContId = " + contId
				+ " pcReplyToContId = " + replyToContId);
		ChatGroupEntry entry = null;
		// An entry is found only when the global group id is non-empty, trying global id, then
		// conversation id, then chat URI. With an empty global id nothing is looked up: null is
		// stored under groupId and the method returns at the next check.
		if (!(TextUtils.isEmpty(globalGroupId))) {
			entry = MessageTable.getInstance()
					.getChatGroupEntryGlobalGroupId(globalGroupId);
			if (entry == null) {
				entry = MessageTable.getInstance()
						.getChatGroupEntryConversationId(convId);
			}
			if (null == entry) {
				entry = MessageTable.getInstance()
						.getChatGroupEntryChatUri(chatUri);
			}
			if (null == entry) {
				this.logger.error("onGroupChatCreated: dwGroupId="
						+ groupId + " info is null error");
				return;
			}
		}
		this.chatGroupEntries.put(Long.valueOf(groupId), entry);
		if (null == entry) {
			return;
		}
		long threadId = entry.getThreadId();
		// The session id is saved on the row, so later lookups starting from the row find this
		// session in chatGroupEntries.
		MessageTable.getInstance().saveScGroupId(threadId, groupId);
		this.logger.debug("onGroupChatCreated: dwGroupId=" + groupId
				+ " get ChatGroupEntry OK");
		if (!(TextUtils.isEmpty(globalGroupId))) {
			MessageTable.getInstance().saveGroupGlobalGroupId(threadId, globalGroupId,
					chatUri);
			MessageTable.getInstance().saveGroupContributionId(threadId, contId);
			MessageTable.getInstance().saveGroupReplyToContributionId(threadId,
					replyToContId);
			entry.setContributionId(contId);
			entry.setReplyToContributionId(replyToContId);
			entry.setGlobalGroupId(globalGroupId);
			entry.setChatUri(chatUri);
			if ((!(this.isNewGroupScheme))
					&& (entry.getStatus() != 1)) {
				// Members are added only under the old scheme, only for entries not yet ready, and
				// only when the participant list id is positive.
				long partpLstId = SciIm.imGetPartpLstIdC(groupId);
				// The old scheme fills members from the stack's list without the single-member
				// notice.
				if (0L < partpLstId)
					addGroupPartpLstMember(entry,
							partpLstId, 0, false);
			}

		}

		// Once created, the thread no longer needs re-creation.
		MessageRetryManager.removeReCreateGroupList(threadId);
		// The new scheme replays only non-empty queues. When no message lists exist at all, the
		// retry manager resends messages waiting for created groups instead. The old scheme always
		// replays messages, additions and removals, but not subjects, display names or chairman
		// changes.
		if (this.isNewGroupScheme) {
			if (0 == this.groupMessageLists.size())
				retryManager.resendGroupMessagesForCreated();
			else {
				reSendGroupMessageInList(threadId, groupId);
			}
			if (0 != MessageRetryManager.getGroupMessageMap().size())
				reAddGroupMemberInList(threadId, groupId);
			// The size test covers the whole map and only decides whether to make the call. Each
			// helper still looks up this thread.
			if (0 != this.pendingSubjects.size())
				reUpdateServerTopic(threadId, groupId);
			if (0 != this.pendingDisplayNames.size())
				reModifyDispName(threadId, groupId);
			if (0 != this.pendingChairmanUris.size())
				reTransferGrpRight(threadId, groupId);
			reRemoveGroupMemberInList(threadId);
		} else {
			reSendGroupMessageInList(threadId, groupId);
			reAddGroupMemberInList(threadId, groupId);
			reRemoveGroupMemberInList(threadId);
		}

		// A group left while idle (status 6) is exited now that a session exists, then marked
		// ready, and listeners are not told it was created.
		if (entry.getStatus() == 6) {
			this.logger
					.debug("The user has exited this group, so need to send BYE");
			exitGroupChat(entry.getName(), false,
					false);

			MessageTable.getInstance().markChatGroupStatusAsReady(
					entry.getThreadId());
			entry.setStatus(1);
			return;
		}
		if (entry.getStatus() != 1) {
			MessageTable.getInstance().markChatGroupStatusAsReady(threadId);
			entry.setStatus(1);
		}
		for (ChatGroupListener listener : listeners) {

			listener.onChatGroupCreated(entry.getName(),entry.getGlobalGroupId());

		}

		this.logger.debug("onGroupChatCreated: dwGroupId=" + groupId
				+ " function end ok");
	}

	@Override
	public void onGroupChatCreatedError(long threadId) {
		// needRestore is set if the thread had a pending message list or a queued member change.
		// Listeners then get a re-create error before the deletion notice.
		boolean needRestore = false;
		this.logger.debug("onGroupChatCreatedError: threadId = " + threadId);
		ChatGroupEntry entry = MessageTable.getInstance()
				.getChatGroupEntryByThreadId(threadId);
		if (null == entry) {
			this.logger.debug("onGroupChatCreatedError: threadId = " + threadId
					+ " Entry is null");
			return;
		}
		// All pending work for the thread is dropped and its outbox sends are failed before
		// listeners are told.
		MessageRetryManager.removeGroupMsgFromList(threadId);
		if (null != removeGroupMessageList(threadId))
			needRestore = true;
		if (null != MessageRetryManager.getGroupMessageMap()
				.remove(Long.valueOf(threadId)))
			needRestore = true;

		MessageTable.getInstance().markAllOutboxSendingGroupMessageStatusAsFailed(threadId);
		for (ChatGroupListener listener : listeners) {
			if (needRestore) {
				listener.onChatGroupReCreatedError(entry.getName(),
						entry.getGlobalGroupId());
			}
			listener.onChatGroupDeleted(entry.getName(),
					entry.getGlobalGroupId(), false, 1);
		}
	}
	
	 public void onGroupChatCreatedFailed(ChatGroupEntry entry)
	  {
		// Does the same as onGroupChatCreatedError without the deletion notice, and listeners
		// always get the re-create error. onGroupChatDeleted calls it for codes 24 and 10.
		if(entry == null){
			this.logger.error("onGroupChatCreatedFailed: entry == null error.");
			return;
		}
		this.logger.debug("onGroupChatCreatedFailed: threadId = " + entry.getThreadId());
	
		MessageRetryManager.removeGroupMsgFromList(entry.getThreadId());
	    removeGroupMessageList(entry.getThreadId());
	    MessageRetryManager.getGroupMessageMap().remove(Long.valueOf(entry.getThreadId()));
	    MessageTable.getInstance().markAllOutboxSendingGroupMessageStatusAsFailed(entry.getThreadId());
	    for (ChatGroupListener listener : listeners) {
			listener.onChatGroupReCreatedError(entry.getName(),entry.getGlobalGroupId());
		}
	  }

	@Override
	public void onGroupChatDeleted(long groupId, long sessId, long errCode,
			long notAllowReJoin, String pcGlobalGrpId, String pcConversationId) {
		// Finds the group by session id, then global id, then conversation id. It ends temporary
		// groups and drops the session and any pending invite, then reports termination, starts a
		// re-create, or reports deletion to listeners.
		this.logger.debug(new StringBuilder()
				.append("onGroupChatDeleted: dwGroupId = ").append(groupId)
				.append(" errCode = ").append(errCode)
				.append(" dwNotAllowReJoin : ").append(notAllowReJoin)
				.toString());
		int type = 1;
		boolean errorFlag = false;
		boolean isNormalEnd = true;
		ChatGroupEntry groupEntry = this.chatGroupEntries.get(Long
				.valueOf(groupId));
		if ((null == groupEntry)
				&& (!TextUtils.isEmpty(pcGlobalGrpId)))
			groupEntry = MessageTable.getInstance()
					.getChatGroupEntryGlobalGroupId(pcGlobalGrpId);
		if ((null == groupEntry) && (!TextUtils.isEmpty(pcConversationId)))
			groupEntry = MessageTable.getInstance()
					.getChatGroupEntryConversationId(pcConversationId);
		if (null == groupEntry) {
			this.logger.debug("onGroupChatDeleted: dwGroupId=" + groupId
					+ " Entry is null");
			return;
		}
		long threadId = groupEntry.getThreadId();
		// A pending message list means a re-create was waiting, so listeners also get a re-create
		// error unless a termination code clears the flag.
		if (null != removeGroupMessageList(threadId))
			errorFlag = true;
		// Only temporary groups not already in status 3 are marked ended here.
		if (groupEntry.getStatus() != 3) {
			String globalGroupId = groupEntry.getGlobalGroupId();
			if ((null == globalGroupId) || ("".equals(globalGroupId))) {
				boolean isActive = this.isActiveGroup(groupEntry.getName());
				MessageTable.getInstance().markChatGroupStatusAsEnd(threadId);
				MessageTable.getInstance().updateEndedGroup(threadId,
						isActive);
			}
		}
		this.chatGroupEntries.remove(Long.valueOf(groupId));

		this.onGroupChatRemoveSession(groupEntry.getGlobalGroupId());

		// Codes 25 and 26 mark the group terminated and report types 2 and 3 with no re-create
		// error.
		if ((25L == errCode) || (26L == errCode)) {
			boolean isActive = this.isActiveGroup(groupEntry.getName());
			MessageTable.getInstance().markChatGroupStatusAsEnd(threadId);
			MessageTable.getInstance().updateTerminatedGroup(threadId,
					isActive);
			errorFlag = false;
			if (25L == errCode)
				type = 2;
			else if (26L == errCode)
				type = 3;
		} else {
			// With multi-device support and rejoin not allowed, type 4 is reported. Otherwise a
			// successful reCreateGroup parks the entry in the wait-create map that
			// retrieveGroupChatUnlessWaiting checks, and returns without telling listeners.
			if ((1L == notAllowReJoin)
					&& (MessageConfig
							.getBool("CFG_IS_SUPT_MULTI_DEV"))) {
				type = 4;
			} else {
				if (this.retryManager.reCreateGroup(threadId)) {
					MessageRetryManager.getGroupWaitCreateMap().put(
							Long.valueOf(threadId), groupEntry);
					this.logger.debug("onGroupChatDeleted: resend reCreate group = "  + groupId + ", threadId = " + threadId);
					return;
				} else {
					if (null == MessageRetryManager.autoCreateGroupMap) {
						MessageRetryManager.autoCreateGroupMap = new ConcurrentHashMap();
					}

					// Code 23 records the entry in autoCreateGroupMap, which reCreateGroup and
					// reJoinGroup later remove it from.
					if ((23L == errCode) && (null != MessageRetryManager.autoCreateGroupMap)) {
						MessageRetryManager.autoCreateGroupMap.put(Long.valueOf(groupEntry.getThreadId()), groupEntry);
					}

					// Codes 24 and 10 hand over to onGroupChatCreatedFailed and skip the deletion
					// notice.
					if ((24L == errCode) || (10L == errCode)) {
						onGroupChatCreatedFailed(groupEntry);
						return;
					}
				}
			}
		}
		// isNormalEnd is false for every code except 0, 25 and 26. Example: code 23 gives type 1
		// with isNormalEnd false.
		if ((errCode != 0L) && (errCode != 25L) && (errCode != 26L))
			isNormalEnd = false;

		MessageTable.getInstance()
				.markAllOutboxSendingGroupMessageStatusAsFailed(threadId);
		for (ChatGroupListener listener : listeners) {
			if (errorFlag) {
				listener.onChatGroupReCreatedError(
						groupEntry.getName(),
						groupEntry.getGlobalGroupId());
			}
			listener.onChatGroupDeleted(groupEntry.getName(),
					groupEntry.getGlobalGroupId(), isNormalEnd, type);
		}
		this.logger
				.debug(new StringBuilder()
						.append("sa_GroupCreate Failed or Deleted: dwGroupId = ")
						.append(groupId).append(" globalGroupId = ")
						.append(groupEntry.getGlobalGroupId()).toString());
		// Queued member additions for the thread are dropped last.
		MessageRetryManager.getGroupMessageMap().remove(
				Long.valueOf(threadId));
	}

	/**
	 * Drops the pending invitation of a group: its maps are keyed by the global group id.
	 */
	public void onGroupChatRemoveSession(String groupId) {
		// Each map is checked and cleared on its own, so a key missing from one map does not
		// affect the others.
		if ((null != this.globalGroupIdToThreadId)
				&& (this.globalGroupIdToThreadId.containsKey(groupId))) {
			this.globalGroupIdToThreadId.remove(groupId);
		}
		if ((null != this.conversationIdToThreadId)
				&& (this.conversationIdToThreadId.containsKey(groupId))) {
			this.conversationIdToThreadId.remove(groupId);
		}
		if ((null != this.chatUriByKey)
				&& (this.chatUriByKey.containsKey(groupId)))
			this.chatUriByKey.remove(groupId);
		this.conversationIdByGroupId.remove(groupId);
	}

	@Override
	public void onGroupChatCanceled(long groupId, String globalGroupId) {
		// Pending invite state is cleared first, so a later accept for this id takes the
		// not-pending branch and broadcasts the cancel again.
		onGroupChatRemoveSession(globalGroupId);

		onGroupChatCanceled(globalGroupId);
	}

	public void onGroupChatCanceled(String globalGroupId) {
		this.logger
				.debug("onGroupChatCanceled  sendBroadcast pcGlobalGrpId:"
						+ globalGroupId);
		// Receivers get only the global id and the current time.
		GroupConversation conversation = new GroupConversation();
		conversation.setGlobalGroupId(globalGroupId);
		conversation.setTime(System.currentTimeMillis());
		Intent intent = new Intent("com.huawei.rcs.message.EVENT_GROUP_CANCELED");
		intent.putExtra("conversion", conversation);
		LocalBroadcastManager.getInstance(this.context).sendBroadcast(
				intent);
	}

	@Override
	public void onGroupChatInvited(long groupId, String topic, String pcGlobalGrpId, String chatUri, String conversationId, String contributionId, String replyToContId) {

		// The stack has joined a group from an invite. A known row (by global id, conversation id
		// or chat uri) gets the session and ids saved, its members merged and queued work
		// replayed. Otherwise a new row is created with the participant list as members.
		this.logger.debug("onGroupChatInvited: groupId = " + groupId
				+ " topic = " + topic + " globalGroupId = " + pcGlobalGrpId
				+ " chatUri = " + chatUri + " conversationId = "
				+ conversationId);
		ChatGroupEntry groupEntry = null;
		if (!(TextUtils.isEmpty(pcGlobalGrpId))) {
			groupEntry = MessageTable.getInstance()
					.getChatGroupEntryGlobalGroupId(pcGlobalGrpId);
			if (null == groupEntry) {
				groupEntry = MessageTable.getInstance()
						.getChatGroupEntryConversationId(conversationId);
			}
			if (null == groupEntry) {
				groupEntry = MessageTable.getInstance()
						.getChatGroupEntryChatUri(chatUri);
			}
			if (null != groupEntry) {
				long threadId = groupEntry.getThreadId();
				String groupName = groupEntry.getName();
				MessageTable.getInstance().saveScGroupId(threadId,
						groupId);
				// Stored subjects are kept, and the topic fills only empty ones.
				if (TextUtils.isEmpty(groupEntry.getServerSubject())) {
					MessageTable.getInstance().updateServerGroupSubject(
							threadId, topic);
				}
				if (TextUtils.isEmpty(groupEntry.getSubject())) {
					MessageTable.getInstance().updateGroupSubject(threadId,
							topic);
				}
				MessageTable.getInstance().saveGroupChatUri(threadId,
						chatUri);
				MessageTable.getInstance().saveGroupContributionId(threadId, contributionId);

				if (!TextUtils.isEmpty(conversationId)) {
					MessageTable.getInstance().saveGroupConversationId(
							threadId, conversationId);
				}
				MessageTable.getInstance().saveGroupReplyToContributionId
				(threadId,
						replyToContId);
				this.chatGroupEntries.put(groupId, groupEntry);
				long[] outEventId = { 0L };
				// The list is merged with state -1, which matches neither the full nor the partial
				// state, so stored members missing from the list are kept. The notice id written
				// to outEventId is not used.
				long partpLstId = SciIm.imGetPartpLstIdS(groupId);
				if (0L < partpLstId) {
					updateGroupPartpLstMember(groupEntry, partpLstId, -1, outEventId);
				}
				// Only the old scheme replays pending messages and removals here.
				if (!(this.isNewGroupScheme)) {
					reSendGroupMessageInList(threadId, groupId);
					reRemoveGroupMemberInList(threadId);
				}
				this.logger.debug("null != globalEntry onGroupChatInvited:dwGroupId = " + groupId + " groupName=" + groupName);
				for (ChatGroupListener listener : listeners) {
					listener.onChatGroupInvited(groupName, pcGlobalGrpId);
				}
				// Members that compareGroupPartpLstMember found missing during an accept are
				// invited now, once, and then cleared.
				if ((null != this.groupMembersArray)&& (this.groupMembersArray.length > 0)) {
					this.logger.debug("onGroupChatInvited:groupMembersArray.length="+ this.groupMembersArray.length);
					if (isNetAndImsAvailable()) {
						this.chatGroupOperator.addChatGroupMembers(threadId,
								groupId,
								this.groupMembersArray);
					}

					this.groupMembersArray = null;
				}
				if (groupEntry.getStatus() != 1) {
					MessageTable.getInstance().markChatGroupStatusAsReady(
							threadId);
					groupEntry.setStatus(1);
				}
				return;
			}
			this.logger.debug("onGroupChatInvited:dwGroupId = " + groupId
					+ " pcGlobalGrpId=" + pcGlobalGrpId);
		}

		// Reached with an empty global id or when no row matches, and a new row is always created
		// then.
		String groupName = MessageTable.getInstance().generateGroupName();

		int flag = 0;
		// the duplicate chatUri check below stays disabled
		int checkDuplicate = 0;
		long threadId = 0L;

		if (isPubGroup(chatUri)) {
			flag = 1;
		}
		if (checkDuplicate != 0 && !(TextUtils.isEmpty(chatUri))
				&& (null != MessageTable
						.getInstance().getChatGroupEntryChatUri(chatUri))) {
			LogApi.i("IM_ChatManager",
					"onGroupChatInvited has found a GroupConversation with the same chatUri");
			return;
		}
		threadId = MessageTable.getInstance().addIncomingChatGroupEntry(0L,
				groupId, groupName, pcGlobalGrpId, chatUri, topic,
				System.currentTimeMillis(), conversationId,
				contributionId, replyToContId, flag);

		if (!(MessageTable.getInstance().resetGroupThreadId(threadId,
				threadId))) {
			this.logger.debug(" onGroupChatInvited fail to set threadid:"
					+ threadId);
			return;
		}
		ChatGroupEntry entry = MessageTable.getInstance()
				.getChatGroupEntryByThreadId(threadId);
		if (null == entry) {
			this.logger.debug("onGroupChatInvited: canot get entry");
			return;
		}
		long partpLstId = SciIm.imGetPartpLstIdS(groupId);
		// The new scheme always adds the list's members, with nothing added for an empty list. The
		// old scheme stores an empty member list when the list id is not positive or the list is
		// empty.
		if (this.isNewGroupScheme) {
			addGroupPartpLstMember(entry,
					partpLstId, 1, true);
		} else if (0L < partpLstId) {
			if (!(addGroupPartpLstMember(entry,
					partpLstId, 1, true)))
				MessageTable.getInstance().saveGroupMemberList(
						threadId, "", false);
		} else {
			MessageTable.getInstance().saveGroupMemberList(threadId, "",
					false);
		}
		this.chatGroupEntries.put(groupId, entry);
		if (entry.getStatus() != 1) {
			MessageTable.getInstance().markChatGroupStatusAsReady(threadId);
			entry.setStatus(1);
		}
		for (ChatGroupListener listener : listeners) {
			listener.onChatGroupInvited(groupName, pcGlobalGrpId);
		}
		LogApi.d("IM_ChatManager","onGroupChatInvited:end");
	}


	@Override
	public void onGroupChatUpdate(long groupId, long sessId,
			long partpLstId, int groupState) {
		this.logger.debug("onGroupChatUpdate: dwGroupId = " + groupId
				+ " dwPartpLstIdS = " + partpLstId);
		// Only positive participant list ids are merged. The contact broadcast and listeners
		// follow only when the merge reports a change, and listeners get the id of the notice row
		// it stored, or 0 if none was stored.
		ChatGroupEntry entry = this.chatGroupEntries.get(Long
				.valueOf(groupId));
		if (null == entry) {
			this.logger.debug("onGroupChatUpdate: dwGroupId=" + groupId
					+ " Entry is null");
			return;
		}
		long[] outEventId = { 0L };
		if (0L < partpLstId) {
			String groupName = entry.getName();
			if (updateGroupPartpLstMember(entry, partpLstId, groupState,
					outEventId)) {

				this.logger.debug("onGroupChatUpdate: groupName = " + groupName);
				if (entry.getIsSavedToContact() == 1) {
					Messaging.getInstance()
							.broadCastMessageGroupConversationContactChangedEvent();
				}
				for (ChatGroupListener listener : listeners) {

					listener.onChatGroupMemberUpdate(groupName, outEventId[0]);

				}
			}
		}
	}

	@Override
	public void onGroupChatSubjectChange(long groupId, String subject) {
		ChatGroupEntry entry = this.chatGroupEntries
				.get(Long.valueOf(groupId));
		if (null == entry) {
			this.logger.debug("onGroupChatUpdate: dwGroupId=" + groupId
					+ " Entry is null");
			return;
		}
		this.logger.debug("onGroupChatSubjectChange: dwGroupId = " + groupId
				+ ", groupName = " + entry.getName()
				+ ", new pcSubject = " + subject
				+ ", old Subject in db = "
				+ entry.getServerSubject());
		// Compared with the stored server subject in a null-safe way, and an equal subject causes
		// nothing but a log line. Only the server subject changes here, not the local one.
		if (!TextUtils.equals(entry.getServerSubject(), subject)) {
			this.logger
					.debug("onGroupChatUpdate the old subject not null and not equals new subject");
			String groupName = entry.getName();
			MessageTable.getInstance().updateServerGroupSubject(
					entry.getThreadId(), subject);
			entry.setServerSubject(subject);
			if (entry.getIsSavedToContact() == 1) {
				Messaging.getInstance()
						.broadCastMessageGroupConversationContactChangedEvent();
			}
			for (ChatGroupListener listener : listeners) {

				listener.onChatGroupSubjectChange(groupName, subject);
			}
			MessageTable.getInstance().addSubjectChangeNotice(
					entry.getThreadId(),
					entry.getChairMan(), subject);
		}
		this.logger
				.debug("onGroupChatUpdate the old subject is null or equals new subject");
	}

	@Override
	public void onGroupSubjectModifyStat(long groupId, boolean modified) {
		this.logger.debug("onGroupSubjectModifyStat: dwGroupId = "
				+ groupId + " ModifyResult = " + modified);
		// Only forwards the result, with no change to stored state.
		ChatGroupEntry entry = this.chatGroupEntries
				.get(Long.valueOf(groupId));
		if (null == entry) {
			this.logger.debug("onGroupSubjectModifyStat: dwGroupId="
					+ groupId + " Entry is null");
			return;
		}
		String groupName = entry.getName();
		this.logger.debug("onGroupSubjectModifyStat: groupName = " + groupName);
		for (ChatGroupListener listener : listeners) {

			listener.onChatGroupSubjectModifyStat(groupName, modified);
		}
	}

	@Override
	public void onGroupChatPartpAddOk(long groupId, long sessId,
			long partpLstId) {
		this.logger.debug("onGroupChatPartpAddOk: dwGroupId = " + groupId
				+ " dwPartpLstId = " + partpLstId);
		ChatGroupEntry entry = this.chatGroupEntries
				.get(Long.valueOf(groupId));
		if (null == entry) {
			this.logger.debug("onGroupChatPartpAddOk: dwGroupId="
					+ groupId + " Entry is null");
			return;
		}
		String groupName = entry.getName();
		this.logger.debug("onGroupChatPartpAddOk: groupName = " + groupName);
		// Success reports pass a null uri, since the callback names no member.
		Iterator<ChatGroupListener> iterator = listeners.iterator();
		while (iterator.hasNext()) {
			iterator.next().onChatGroupMemberAdded(groupName, null, true);
		}
	}

	@Override
	public void onGroupChatPartpAddFailed(long groupId, long sessId,
			String peerUri, long statCode) {
		this.logger.debug("onGroupChatPartpAddFailed: dwGroupId = "
				+ groupId + " pcUri = " + peerUri + " dwStatCode = "
				+ statCode);
		ChatGroupEntry entry = this.chatGroupEntries
				.get(Long.valueOf(groupId));
		if (null == entry) {
			this.logger
					.debug("onGroupChatPartpAddFailed: dwGroupId=" + groupId
							+ " Entry is null");
			return;
		}
		String groupName = entry.getName();
		this.logger.debug("onGroupChatPartpAddOk: groupName = " + groupName);
		// The failing member's uri is forwarded with false.
		for (ChatGroupListener listener : listeners) {

			listener.onChatGroupMemberAdded(groupName, peerUri, false);
		}
	}

	@Override
	public void onGroupChatPartpRemoveOk(long groupId, long sessId,
			long partpLstId) {
		this.logger.debug("onGroupChatPartpRemoveOk: dwGroupId = "
				+ groupId + " dwPartpLstId = " + partpLstId);
		ChatGroupEntry entry = this.chatGroupEntries
				.get(Long.valueOf(groupId));
		if (null == entry) {
			this.logger.debug("onGroupChatPartpRemoveOk: dwGroupId="
					+ groupId + " Entry is null");
			return;
		}
		String groupName = entry.getName();
		this.logger.debug("onGroupChatPartpRemoveOk: groupName = "
				+ groupName);
		// Success reports pass a null uri, like onGroupChatPartpAddOk.
		Iterator<ChatGroupListener> iterator = listeners.iterator();
		while (iterator.hasNext()) {
			iterator.next().onChatGroupMemberDeleted(groupName, null, true);
		}
	}

	@Override
	public void onGroupChatPartpRemoveFailed(long groupId, long sessId,
			String peerUri, long statCode) {
		this.logger.debug("onGroupChatPartpRemoveFailed: dwGroupId = "
				+ groupId + " pcUri = " + peerUri + " dwStatCode = "
				+ statCode);
		ChatGroupEntry entry = this.chatGroupEntries
				.get(Long.valueOf(groupId));
		if (null == entry) {
			this.logger.debug("onGroupChatPartpRemoveFailed: dwGroupId="
					+ groupId + " Entry is null");
			return;
		}
		String groupName = entry.getName();
		this.logger.debug("onGroupChatPartpRemoveFailed: groupName = "
				+ groupName);
		// The failing member's uri is forwarded with false.
		for (ChatGroupListener listener : listeners) {

			listener.onChatGroupMemberDeleted(groupName, peerUri,
					false);
		}
	}

	@Override
	public void onGroupChatPartpEnter(long groupId, long sessId,
			String peerDispName, String uri) {
		// Only logged here, while the member rows change through onGroupChatUpdate.
		this.logger.debug("onGroupChatPartpEnter: dwGroupId = " + groupId);
	}

	@Override
	public void onGroupChatPartpLeave(long groupId, long sessId,
			String peerDispName, String uri) {
		this.logger.debug("onGroupChatPartpLeave: dwGroupId = " + groupId);
	}

	@Override
	public void onGroupChatSendMsgOk(long msgId) {
		ChatMessageEntry groupMessage = GroupMessageTable
				.getGroupMessageByMsgId(this.context, msgId);
		// The resend entry is dropped only when the row is found and a retry manager is attached.
		// The row is marked status 1 and broadcast either way.
		if ((groupMessage != null)
				&& (retryManager != null))
			MessageRetryManager.removeFromResendList(groupMessage
					.getGlobalMsgId());

		MessageTable.getInstance().markGroupMessageStatus(msgId, 1);
	
		broadcastMessageStatusChange(msgId, 2);
	
		Message message = MessageTable.getInstance()
				.getMessageByMessageId(msgId, 2);
		MessagingApi.ananlysis(message);
	}

	@Override
	public void onGroupChatSendMsgFailed(long msgId) {
		logger.debug("onGroupChatSendMsgFailed: dwMsgId = " + msgId);
		logger.debug("sa_ImSendGroupMsgFailed: msgId = " + msgId);

		ChatMessageEntry groupMessage = GroupMessageTable.getGroupMessageByMsgId(context, msgId);
		if (groupMessage == null) {
			logger.error("onGroupChatSendMsgFailed: groupMessage is null");
			return;
		}
		long threadId = groupMessage.getThreadId();
		logger.debug("onGroupChatSendMsgFailed: threadId = " + threadId);
		// A thread with a pending message list is waiting for re-creation, so no retry is tried.
		// Otherwise the retry manager may resend, and in that case the row is not failed.
		if (null == groupMessageLists.get(threadId)) {
			if (retryManager != null && MessageRetryManager.retrySend(groupMessage.getGlobalMsgId(), 1, 2)) {
				return;
			}
		} else {
			logger.debug("mGroupMessageList not null,no try reSend text or location");
		}
		MessageTable.getInstance().markGroupMessageStatus(msgId, 4);
		broadcastMessageStatusChange(msgId, 2);
		MessagingApi.ananlysis(MessageTable.getInstance().getMessageByMessageId(msgId, 2));
	}

	/**
	 * On groupChat send FT by HttpMsg
	 * */
	@Override
	public void onGroupChatSendFtHttpMsg(long shareId, String globalGrpId, String globalMsgId, String strInfo) {
		logger.debug("onGroupChatSendFtHttpMsg pcGlobalGrpId = " + globalGrpId + " pcGlobalMsgId = " + globalMsgId
				+ " dwShareId = " + shareId);
		// shareId is a transfer id. When a transfer row matches, its message id gets the global
		// id, but the send still passes shareId as the message id.
		long msgId = shareId;
		FileTransferEntry ftentry = MessageTable.getInstance().getFileTransferEntryByTransferId(shareId);
		if (ftentry != null) {
			msgId = ftentry.getMessageID();
			saveGroupGlobalMsgId(msgId, globalMsgId);
		}
		logger.debug("onGroupChatSendFtHttpMsg dwMsgId = " + msgId);

		ChatGroupEntry groupEntry = MessageTable.getInstance().getChatGroupEntryGlobalGroupId(globalGrpId);
		if (null == groupEntry) {
			logger.error("onGroupChatSendFtHttpMsg getChatGroupEntryGlobalGroupId [id: " + globalGrpId + "] failed.");
			return;
		}
		sendByEntry(groupEntry, shareId, strInfo, globalMsgId, 0);
	}

	public long queryGroupChatThreadId(long dwMsgId) {
		ChatGroupEntry exsitgroup = null;
		// Looks up chatGroupEntries, so the argument is used as a session id. Returns 0 when no
		// live session matches.
		exsitgroup = chatGroupEntries.get(dwMsgId);
		if (null != exsitgroup) {
			return exsitgroup.getThreadId();
		} else
			return 0L;
	}

	/**
	 * add chat group partp list to database
	 */
	private boolean addGroupPartpLstMember(ChatGroupEntry groupEntry, long partpLstHandle, int memberStatus,
			boolean bSingleMember) {
		// Stores every participant except the owner with the given status and converted role, then
		// adds one enter notice listing them. Returns false only for an empty list.
		long threadId = groupEntry.getThreadId();
		String groupID = groupEntry.getName();
		boolean bActiveGroup = isActiveGroup(groupID);
		String senderAddr = groupEntry.getOwnerAddr();
		if (null == senderAddr) {
			senderAddr = "";
		}

		// when add new member
		String newMember = "";
		String userNum = null;
		int memberRole = 0;
		int iPartRole = 0;
		// Filled for each participant: slot 0 is the display name, 1 the uri, 2 the status and 3
		// the role, the same layout updateGroupPartpLstMember reads.
		String[] partpInfo = new String[4];
		int lstSize = SciPartp.lstGetSize(partpLstHandle);
		if (lstSize <= 0) {
			return false;
		}
		for (int iCnt = 0; iCnt < lstSize; iCnt++) {
			SciPartp.lstGetPartp(partpLstHandle, iCnt, partpInfo);

			userNum = SciCfg.getUriUserPart(partpInfo[1]);
			iPartRole = Integer.parseInt(partpInfo[3]);
			memberRole = ChatMemberTable.convertMTCPartpRoleToSAPartpRole(iPartRole);

			// The owner address is compared with the user part, so the owner is never added as a
			// member.
			if (!SysApi.PhoneUtils.compareUri(senderAddr, userNum)) {
				if ("".equals(newMember)) {
					newMember = userNum;
				} else {
					newMember += "," + userNum;
				}

				MessageTable.getInstance().addGroupChatMember(threadId, null, userNum, memberStatus, memberRole);
			}
		}

		if (isNewGroupScheme) {
			if (!"".equals(newMember)) {
				MessageTable.getInstance().addMemberEnterTextGroupMessage(threadId, newMember, bActiveGroup);
			}
		} else {
			// In the old scheme an invite (bSingleMember) uses the single-member notice, which is
			// added even when no one is listed.
			if (!"".equals(newMember)) {
				if (bSingleMember) {
					MessageTable.getInstance().addSingleMemberEnterTextGroupMessage(threadId, newMember, bActiveGroup);
				} else {
					MessageTable.getInstance().addMemberEnterTextGroupMessage(threadId, newMember, bActiveGroup);
				}
				logger.debug("addGroupPartpLstMember groupname" + groupID + " enter member:" + newMember);
			} else {
				if (bSingleMember) {
					MessageTable.getInstance().addSingleMemberEnterTextGroupMessage(threadId, "", bActiveGroup);
				}
				logger.debug("addGroupPartpLstMember groupname" + groupID + " no member");
			}

		}

		return true;
	}

	/**
	 * update member state
	 * */
	private boolean updateGroupPartpLstMember(ChatGroupEntry groupEntry, long partpLstHandle, int partitalState,
			long[] outEventID) {
		// Merges a stack participant list into the stored members by normalized uri. The owner's
		// entry only updates my display name. A known member is removed (3), removed as rejected
		// (6), or gets status, role and name updates. An unknown member is added unless deleted or
		// rejected. Returns true if anyone joined, changed status, left or was rejected.
		boolean bRet = false;

		logger.debug("sa_ImGroupUpdate: globalGroupId = " + groupEntry.getGlobalGroupId() + "chatUri = "
				+ groupEntry.getChatUri() + "membetcount = " + groupEntry.getMemberCount() + "topic = "
				+ groupEntry.getSubject() + "ownerAddr = " + groupEntry.getOwnerAddr());
		if (partitalState == 1) {
			logger.debug("conference state is partial");
		} else if (partitalState == 0) {
			logger.debug("conference state is full");
		} else if (partitalState == 2) {
			logger.debug("conference state is deleled");
		}
		String groupID = groupEntry.getName();
		boolean bActiveGroup = isActiveGroup(groupID);
		long threadId = groupEntry.getThreadId();
		String senderAddr = groupEntry.getOwnerAddr();
		if (null == senderAddr) {
			senderAddr = "";
		}

		// when add new member
		String newMember = "";

		// when leave member, delete other member
		String leaveMember = "";

		// when reject member, delete other member
		String rejectMember = "";

		String changeMember = "";
		String userNum = null;
		String strmemberStatus = "";
		int memberStatus = 0;
		String strmemberRole = "";
		int memberRole = 0;
		String[] partpInfo = new String[4];
		int lstSize = SciPartp.lstGetSize(partpLstHandle);
		if (lstSize <= 0) {
			return false;
		}
		String uriAddr = "";
		HashMap<String, ChatMemberInfo> memberHash = MessageTable.getInstance().getGroupMemberHashByThreadId(threadId);
		// An empty stored member list means a first fill. Join notices are then skipped unless
		// memberEnterInfoEnable is set.
		boolean bNotFirstCreated = (memberHash.size() != 0);

		int isChairManChanged = 0;
		int isDisplayNameChanged = 0;
		List<PeerInfo> changeListRole = new ArrayList<PeerInfo>();
		List<PeerInfo> changeListDisplayName = new ArrayList<PeerInfo>();
		List<Long> removePartps = new ArrayList<Long>();
		logger.debug("updateGroupPartpLstMember (include me) lstSize = " + lstSize);
		for (int iCnt = 0; iCnt < lstSize; iCnt++) {

			// The details of group members and myself
			// include: interface DisplayName, userURI, status, role
			long partpHandle = SciPartp.lstGetPartp(partpLstHandle, iCnt, partpInfo);
			String partpDispName = !TextUtils.isEmpty(partpInfo[0]) ? partpInfo[0] : "";
			if (TextUtils.isEmpty(partpInfo[0])) {
				logger.debug("onGroupChatPartpInfoChange partpDispName == null");
			}
			userNum = partpInfo[1];
			if (!TextUtils.isEmpty(userNum)) {
				userNum = SciCfg.getUriUserPart(userNum);
			} else {
				logger.debug("updateGroupPartpLstMember userNum == null");
				continue;
			}
			strmemberStatus = partpInfo[2];
			if (!TextUtils.isEmpty(strmemberStatus)) {
				int mtcStatus = Integer.parseInt(strmemberStatus);
				memberStatus = ChatMemberTable.convertMTCStatusToSAStatus(mtcStatus);
			}
			strmemberRole = partpInfo[3];
			if (!TextUtils.isEmpty(strmemberRole)) {
				int mtcRole = Integer.parseInt(strmemberRole);
				memberRole = ChatMemberTable.convertMTCPartpRoleToSAPartpRole(mtcRole);
			}

			// Role 2 is the chairman role that transferGroupRight stores. When it differs from the
			// conversation's chairman, a role change is recorded. The table's chairman is updated
			// whenever the conversation is found.
			if (memberRole == 2) {
				GroupConversation exsitgroup = GroupConversation.getConversationByGroupId(groupID);
				if (null != exsitgroup) {
					String oldChairMan = exsitgroup.getChairMan();
					if (!TextUtils.isEmpty(oldChairMan) && !SysApi.PhoneUtils.compareUri(oldChairMan, userNum)) {
						// chairman right
						logger.debug("onGroupChatPartpInfoChange oldChairman = " + oldChairMan + " newChairman = "
								+ userNum);
						PeerInfo peer = new PeerInfo(null, userNum);
						changeListRole.add(peer);
						isChairManChanged = 1;
					}
					MessageTable.getInstance().updateChatGroupChairMan(groupEntry.getThreadId(), userNum);
				}
			}

			logger.debug("updateGroupPartpLstMember number = " + userNum + ",SDK status:" + strmemberStatus
					+ ",SA status:" + memberStatus + " role:" + memberRole + " displayname:" + partpDispName);

			if (SysApi.PhoneUtils.compareUri(senderAddr, userNum)) {
				if (!TextUtils.isEmpty(partpDispName)) {
					MessageTable.getInstance().udpateChatGroupMyDispName(groupEntry.getThreadId(), partpDispName);
				}
			} else {
				uriAddr = SysApi.PhoneUtils.getOnlyUri(userNum);
				logger.debug("updateGroupPartpLstMember userNum = " + userNum + " getOnlyUri address = " + uriAddr);
				for (String keyString : memberHash.keySet()) {
					logger.debug("hehe" + keyString);
				}
				if (memberHash.containsKey(uriAddr)) {
					logger.debug("updateGroupPartpLstMember containsKey address = " + uriAddr);
					// Matched members are taken out of the hash, so what remains at the end are
					// stored members that this list lacks.
					ChatMemberInfo member = memberHash.remove(uriAddr);
					if (null == member) {
						logger.debug("updateGroupPartpLstMember member is null for memberHash");
						continue;
					}

					LogApi.i("IM_ChatManager", "updateGroupPartpLstMember memberUri : " + uriAddr
							+ ", memberStatus of DB : " + member.getStatus() + ", memberStatus of Notify : "
							+ memberStatus);

					if (memberStatus == 3) {
						logger.debug("updateGroupChatMemberStatus status == deleted containsKey userNum = " + userNum
								+ " dbStauts = " + member.getStatus());
						// A deleted report removes only members not in status 0. The participant
						// is also collected for removal from the stack's list.
						if (0 != member.getStatus()) {
							if (MessageTable.getInstance().removeGroupChatMember(threadId, member.getRecordId())) {
								if ("".equals(leaveMember)) {
									leaveMember = member.getRcsUri();
								} else {
									leaveMember += "," + member.getRcsUri();
								}
								removePartps.add(Long.valueOf(partpHandle));
							}
						}
					} else if (memberStatus == 6) {
						logger.debug("updateGroupChatMemberStatus status == rejected containsKey userNum = " + userNum
								+ " dbStauts = " + member.getStatus());
						if (MessageTable.getInstance().removeGroupChatMember(threadId, member.getRecordId())) {
							if ("".equals(rejectMember)) {
								rejectMember = member.getRcsUri();
							} else {
								rejectMember += "," + member.getRcsUri();
							}
							removePartps.add(Long.valueOf(partpHandle));
						}
					} else {
						// a member leaving the default status counts as joining the group
						if (0 == member.getStatus() && memberStatus != member.getStatus()) {
							logger.debug("updateGroupPartpLstMember user join the group, userNum : " + userNum
									+ "address : " + uriAddr);
							if ("".equals(newMember)) {
								newMember = userNum;
							} else {
								newMember += "," + userNum;
							}
						}
						if (memberStatus != member.getStatus()) {
							logger.debug("updateGroupChatMemberStatus userNum = " + userNum);
							MessageTable.getInstance().updateGroupChatMemberStatus(member.getRecordId(), memberStatus);

							if ("".equals(changeMember)) {
								changeMember = userNum;
							} else {
								changeMember += "," + userNum;
							}
						}

						if (memberRole != member.getRole()) {
							logger.debug("userNum = " + userNum + " partpRole = " + memberRole);
							MessageTable.getInstance().updateGroupChatMemberRole(member.getRecordId(), memberRole);
						}

						// To update display name
						if (!TextUtils.isEmpty(partpDispName)
								&& !TextUtils.equals(partpDispName, member.getNickname())) {
							logger.debug("onGroupChatPartpInfoChange partpDispName = " + partpDispName
									+ " oldDispName = " + member.getNickname() + " userNum = " + userNum);
							PeerInfo peer = new PeerInfo(partpDispName, userNum);
							changeListDisplayName.add(peer);
							isDisplayNameChanged = 1;
							logger.debug("userNum = " + userNum + " partpDispName = " + partpDispName);
							MessageTable.getInstance().udpateChatMemberDisplayName(member.getRecordId(), partpDispName);
						}
					}
				} else { // the member is not in the database yet
					// skip members that are deleted or rejected in this result set
					if (memberStatus != 3 && memberStatus != 6) {
						logger.debug("addGroupChatMember status != deleted userNum = " + userNum + "address = "
								+ uriAddr);
						// A second lookup by address keeps a member stored under another key form
						// from being added twice.
						String partpNumber = GroupMessageTable.getGroupMemberbyAddress(threadId, userNum);
						if (TextUtils.isEmpty(partpNumber)) { // the member is really a new member
							if ("".equals(newMember)) {
								newMember = userNum;
							} else {
								newMember += "," + userNum;
							}
							MessageTable.getInstance().addGroupChatMember(threadId, null, userNum, memberStatus,
									memberRole);
						}
					}
				}
			}
		}
		// Removed and rejected participants leave the stack's list after the loop rather than
		// during it, so the indexes used by lstGetPartp stay valid.
		int removeSize = removePartps.size();
		for (int iCnt = 0; iCnt < removeSize; iCnt++) {
			SciPartp.lstRmvPartp(partpLstHandle, removePartps.get(iCnt));
		}

		if (!"".equals(newMember)) {
			logger.debug("updateGroupPartpLstMember bNotFirstCeated = " + bNotFirstCreated
					+ " bMemberEnterInfoEnable = " + memberEnterInfoEnable);
			// Join text is suppressed for a thread with no stored members unless
			// memberEnterInfoEnable is set.
			if (bNotFirstCreated || memberEnterInfoEnable) {
				// outEventID gets the enter notice id, and a later leave notice overwrites it.
				outEventID[0] = MessageTable.getInstance().addMemberEnterTextGroupMessage(threadId, newMember,
						bActiveGroup);
				logger.debug("updateGroupPartpLstMember groupname" + groupID + " enter member:" + newMember);
			}
			bRet = true;
		}
		if (!"".equals(changeMember)) {
			logger.debug("updateGroupPartpLstMember groupname" + groupID + " member status changed:" + changeMember);
			bRet = true;
		}

		// Only a full list (state 0) lets absent stored members count as having left.
		if (partitalState == 0) {
			logger.debug("conference state is full, size = " + memberHash.entrySet().size());
			for (Map.Entry<String, ChatMemberInfo> entry : memberHash.entrySet()) {
				ChatMemberInfo member = entry.getValue();
				if (null == member) {
					logger.debug("updateGroupPartpLstMember member is null");
					continue;
				}
				logger.debug("updateGroupPartpLstMember member getStatus :  " + member.getStatus());
				// Members in status 0, such as those stored by addGroupChatMember, survive a full
				// list.
				if (0 == member.getStatus()) {
					logger.debug("updateGroupPartpLstMember member getStatus is "
							+ "PARTCP_STATUS_DEFAULT, should not be deleted");
					continue;
				}
				logger.debug("conference state is full,delete DB address = " + member.getRcsUri());
				if (MessageTable.getInstance().removeGroupChatMember(threadId, member.getRecordId())) {
					if ("".equals(leaveMember)) {
						leaveMember = member.getRcsUri();
					} else {
						leaveMember += "," + member.getRcsUri();
					}
				}
			}
		}

		if (!"".equals(leaveMember)) {
			outEventID[0] = MessageTable.getInstance().addMemberLeaveTextGroupMessage(threadId, leaveMember,
					bActiveGroup);
			logger.debug("updateGroupPartpLstMember groupname " + groupID + " leave member:" + leaveMember);
			bRet = true;
		}

		if (!"".equals(rejectMember)) {
			MessageTable.getInstance().addMemberRejectTextGroupMessage(threadId, rejectMember, bActiveGroup);
			logger.debug("updateGroupPartpLstMember groupname " + groupID + " rejected member:" + rejectMember);
			bRet = true;
		}

		if (isChairManChanged != 0) {
			// The first recorded chairman change names the target, and the stored notice also
			// needs filter type 23.
			String targetUrl = changeListRole.get(0).getNumber();
			if (getMsgTypeFilter(23) && !TextUtils.isEmpty(targetUrl)) {
				MessageTable.getInstance().addGroupTransferRightGroupMessage(threadId, targetUrl);
			}
			// Change kind 1 carries role changes and kind 2 carries display names.
			for (ChatGroupListener listener : listeners) {
				listener.onChatGroupPartpInfoChange(groupID, 1, changeListRole);
			}
		}

		if (isDisplayNameChanged != 0) {
			for (ChatGroupListener listener : listeners) {
				listener.onChatGroupPartpInfoChange(groupID, 2, changeListDisplayName);
			}
		}

		return bRet;
	}

	private boolean reSendGroupMessageInList(long threadId, long groupId) {
		// Sends every record except type 1 over the new session with its stored service kind, then
		// clears and removes the list. Returns false only when the thread had no list.
		TransferRecordList recordList = this.groupMessageLists.get(threadId);

		if (null == recordList) {
			return false;
		}
		List<TransferRecordList.TransferRecord> records = recordList.getRecords();
		TransferRecordList.TransferRecord item = null;
		if (records.size() > 0) {
			item = null;

			for (TransferRecordList.TransferRecord record : records) {
				item = record;
				if (1L != item.getType()) {
					// Records keep the row id in the timestamp slot, the text in the address slot
					// and the global id in the body slot, in the order addRecord received them.
					Message msgMessage = MessageTable.queryGroupMessageExtParambyMsgId(item.getTimestamp());

					logger.debug("reSendGroupMessageInList: resend msgId=" + item.getTimestamp() + " serviceKind="
							+ msgMessage.serviceKind);
					if (this.isNetAndImsAvailable()) {
						this.chatGroupOperator.sendGroupTextMessage(item.getTimestamp(), groupId, item.getAddress(),
								item.getBody(), msgMessage.serviceKind);
					}
				}
			}
		}
		recordList.clearRecords();
		this.removeGroupMessageList(threadId);

		recordList = null;
		return true;
	}

	private boolean reAddGroupMemberInList(long threadId, long groupId) {
		// Splits each type-1 record's comma list back into uris. Example: 'a,b' becomes two
		// members. The list is cleared and removed from the shared map even when offline.
		TransferRecordList recordList = (TransferRecordList) MessageRetryManager.getGroupMessageMap().get(threadId);

		if (null == recordList) {
			return false;
		}
		List<TransferRecordList.TransferRecord> records = recordList.getRecords();
		if (records.size() > 0) {
			for (TransferRecordList.TransferRecord record : records) {
				if (1L == record.getType()) {
					String members = record.getAddress();
					if (null != members && this.isNetAndImsAvailable()) {
						this.chatGroupOperator.addChatGroupMembers(threadId, groupId, members.split(","));
					}
					logger.debug("reAddGroupMemberInList: readd member=" + members);
				}
			}
		}
		recordList.clearRecords();
		MessageRetryManager.getGroupMessageMap().remove(Long.valueOf(threadId));

		recordList = null;
		return true;
	}

	private boolean reUpdateServerTopic(long threadId, long groupId) {
		// Applies the parked subject to the live entry, sends it, notifies listeners and stores
		// it, then removes it. Without a live entry it stays parked.
		String serverSubject = pendingSubjects.get(threadId);
		logger.debug("reUpdateServerTopic: threadId=" + threadId + ",serverSubject=" + serverSubject);
		if (null == serverSubject) {
			return false;
		}
		ChatGroupEntry exsitgroup = chatGroupEntries.get(groupId);
		if (exsitgroup == null) {
			logger.debug("reUpdateServerTopic exsitgroup == null");
			return false;
		}
		logger.debug("reUpdateServerTopic exsitgroup.getName()" + exsitgroup.getName() + "exsitgroup.getChairMan()"
				+ exsitgroup.getChairMan());
		exsitgroup.setServerSubject(serverSubject);
		exsitgroup.setSubject(serverSubject);
		if (exsitgroup.getIsSavedToContact() == 1) {
			Messaging.getInstance().broadCastMessageGroupConversationContactChangedEvent();
		}
		if (this.isNetAndImsAvailable()) {
			this.chatGroupOperator.modifySubject(threadId, groupId, serverSubject);
		}
		for (ChatGroupListener listener : listeners) {
			listener.onChatGroupSubjectChange(exsitgroup.getName(), serverSubject);
		}
		MessageTable.getInstance().updateChatGroupSubject(threadId, exsitgroup.getChairMan(), serverSubject);
		pendingSubjects.remove(Long.valueOf(threadId));
		return true;
	}

	private boolean reModifyDispName(long threadId, long groupId) {
		// An empty or missing name returns false. Without a live entry the name stays parked.
		String displayName = pendingDisplayNames.get(threadId);
		logger.debug("reModifyDispName: threadId=" + threadId + ",displayName=" + displayName);
		if (TextUtils.isEmpty(displayName)) {
			return false;
		}
		ChatGroupEntry exsitgroup = chatGroupEntries.get(groupId);
		if (exsitgroup == null) {
			logger.debug("reModifyDispName exsitgroup == null");
			return false;
		}
		exsitgroup.setMyDispName(displayName);
		if (this.isNetAndImsAvailable()) {
			this.chatGroupOperator.modifyMyDispName(threadId, groupId, displayName);
		}
		pendingDisplayNames.remove(Long.valueOf(threadId));
		return true;
	}

	private boolean reTransferGrpRight(long threadId, long groupId) {
		// Applies the parked chairman only through a live entry. Unlike transferGroupRight, it
		// adds no chairman notice.
		String nextChairman = pendingChairmanUris.get(threadId);
		this.logger.debug("reTransferGrpRight: threadId=" + threadId + ",nextChairman=" + nextChairman);
		if (TextUtils.isEmpty(nextChairman)) {
			return false;
		}
		ChatGroupEntry exsitgroup = chatGroupEntries.get(groupId);
		if (exsitgroup == null) {
			this.logger.debug("reTransferGrpRight exsitgroup == null");
			return false;
		}
		this.logger.debug("reTransferGrpRight exsitgroup != null");
		exsitgroup.setChairMan(nextChairman);
		if (this.isNetAndImsAvailable()) {
			this.chatGroupOperator.transferChairman(threadId, groupId, nextChairman);
		}
		pendingChairmanUris.remove(Long.valueOf(threadId));
		return true;
	}

	private boolean reRemoveGroupMemberInList(long threadId) {
		// Uses the session id stored on the row, so onGroupChatCreated must save it first, which
		// it does before this call.
		MessageBatch memberList = groupMemberLists.get(threadId);
		if (null == memberList) {
			return false;
		}
		ChatGroupEntry groupEntry = MessageTable.getInstance().getChatGroupEntryByThreadId(threadId);
		if (groupEntry == null) {
			return false;
		}
		long scGroupId = groupEntry.getScGroupId();
		List<ChatMemberInfo> members = memberList.getMessages();
		if (null != members) {
			logger.debug("reRemoveGroupMemberInList: memberList.size() = " + members.size());
		}
		if (null != members && members.size() > 0) {
			String[] memberUris = new String[members.size()];
			int index = 0;
			for (ChatMemberInfo member : members) {
				logger.debug("reRemoveGroupMemberInList: member.getRcsUri() = " + member.getRcsUri());
				memberUris[index++] = member.getRcsUri();
			}
			if (this.isNetAndImsAvailable()) {
				this.chatGroupOperator.removeChatGroupMembers(threadId, scGroupId, memberUris);
			}
		}
		memberList.clearMessages();
		groupMemberLists.remove(Long.valueOf(threadId));

		memberList = null;
		return true;
	}

	@Override
	public void onReceiveLocationMessage(String globalMsgId, String inSenderUri, String displayName, String location,
			String msgDateTime, boolean needDisplay) {
		// Only the sender's user part is kept. Listeners get the content without the '[Location]'
		// prefix, while the row stores it with the prefix.
		String senderUri = MessageUtil.getUriUserPart(inSenderUri);
		String prefix = "[Location]";
		logger.debug("Receive Location MessageEntry: globalMsgId=" + globalMsgId + ", InSenderUri=" + inSenderUri
				+ ", pcLocation =" + location + ",senderUri =" + senderUri);
		// The '&version=1.0' tag marks the newer format, and conversion needs both enabled false
		// and no tag.
		int end = location.indexOf("&version=1.0");
		String content;
		// old-format locations without a version tag are converted
		if (!enabled && end < 0) {
			String[] parts = location.split("&subTitle=");
			if (!TextUtils.isEmpty(parts[0])) {
				content = MessageUtil.reverseLocation(parts[0]);
			} else {
				content = MessageUtil.reverseLocation(location);
			}
		} else {
			content = location;
		}
		logger.debug("Receive Location: content=" + content + ", end=" + end + ", bIsNewVersion =" + enabled);
		long threadId = MessageTable.getInstance().getOrCreateThreadId(senderUri);
		long msgId = MessageTable.getInstance().addIncomingLocationMessage(threadId, senderUri, prefix + content,
				globalMsgId, msgDateTime, needDisplay);
		for (ChatGroupListener listener : listeners) {
			listener.onReceiveLocationMessage(msgId, threadId, senderUri, displayName, content, msgDateTime);
		}
		broadcastIncomingMessageById(displayName, msgId, 1);
	}

    @Override
    public void onReceiveMissCall(int type, String globalMsgId, String reserved,
            String callerUri, String calleeUri, long callTime) {

        // 发送消息
        for (ChatGroupListener grpListener : ChatManager.listeners) {
            // Forwarded to listeners only, with nothing stored.
            grpListener.onReceiveMissCall(type, globalMsgId, reserved,
                    callerUri, calleeUri, callTime);
        }
    }

    /**
     * The callback given to the retry manager. actionStatus selects the action, threadid and
     * param1 carry ids or modes, and mIdString holds a global id string or a message entry,
     * depending on the case.
     */
    MessageSender statusListener = new MessageSender() {

        @Override
        public void resend(int actionStatus, long threadid, long param1,
                Object mIdString) {
            switch (actionStatus) {
            // SMS Fail Status
            case 1:
                String strMsgGlobalId = (String) mIdString;

                // A single-chat failure: status 32 becomes failed and 16 becomes undelivered.
                // Other statuses stay unchanged but are still broadcast.
                long msgId = MessageTable.queryMsgId(strMsgGlobalId);
                if (msgId > 0) {
                    Message msg = MessageTable.getInstance()
                            .getMessageByMessageId(msgId, 1);
                    if (32 == msg.getStatus()) {
                        MessageTable.getInstance()
                                .markOutgoingTextMessageStatusAsFailure(msgId);
                    } else if (16 == msg.getStatus()) {
                        MessageTable.markOutgoingTextMessageStatusAsUndelivered(msgId);
                    }
                    broadcastMessageStatusChange(msgId, 1);
                    MessagingApi.ananlysis(msgId, 1);
                }
                logger.debug("STATUS_SINGLE_MESSAGE_SEND_FAIL strMsgGlobalId = "
                        + strMsgGlobalId);
                break;

            // Group Fail Status
            case 3:
            case 14:
                String strGroupMsgGlobalId = (String) mIdString;
                logger.debug("STATUS_MESSAGE_SEND_FAIL globalMsgId = "
                        + strGroupMsgGlobalId);
                GroupMessageEntry groupMessage;
                // The message is found by global id in the group table and failed. The broadcast
                // and the analysis use the row's own chat type, where 3 is a mass message.
                groupMessage = GroupMessageTable.getGroupMessageByGlobalMsgId(
                        context, strGroupMsgGlobalId);
                if (null == groupMessage) {
                    break;
                }
                MessageTable.getInstance().markGroupMessageStatus(
                        groupMessage.getId(), 4);
                if (3 == groupMessage.getChatType()) {
                    logger.debug("STATUS_MASS_MESSAGE_SEND_FAIL msgId = "
                            + groupMessage.getId()
                            + "chatType = "
                            + groupMessage.getChatType());
                } else {
                    logger.debug("STATUS_GROUP_MESSAGE_SEND_FAIL msgId = "
                            + groupMessage.getId()
                            + "chatType = "
                            + groupMessage.getChatType());
                }
                broadcastMessageStatusChange(groupMessage.getId(),
                        groupMessage.getChatType());
                MessagingApi.ananlysis(groupMessage.getId(),
                        groupMessage.getType());
                break;

            case 5:
                // SMS Resend
                MessageEntry entry = (MessageEntry) mIdString;
                if (null == entry) {
                    break;
                }
                // param1 carries the IM mode, narrowed to int for both resend paths.
                // The private IM ext path has no resend of its own; it uses resendTextMessage2 too.
                if (Messaging.getInstance().getIsSuptPrvImExt()) {
                    resendTextMessage2(entry.address, entry.body,
                            entry.id, entry.getTargetUri(),
                            entry.getGlobalMsgId(), (int) param1);
                } else {
                    resendTextMessage2(entry.address, entry.body, entry.id,
                            entry.getTargetUri(), entry.getGlobalMsgId(),
                            (int) param1);
                }
                logger.debug("CMD_SINGLE_RESEND_MESSAGE address="
                        + entry.address + ",body=" + entry.body + ",mId="
                        + entry.id + ",GlobalMsgId:" + entry.getGlobalMsgId()
                        + ",imMode = " + param1);
                break;

            // Location Resend
            case 6:
                entry = (MessageEntry) mIdString;
                if (null == entry) {
                    break;
                }
                String strFileUri = null;
                if (null != entry.body) {
                    int compIndex = entry.body.indexOf("http:");
                    strFileUri = entry.body.substring(compIndex);
                }
                if (isNetAndImsAvailable()) {
                    chatGroupOperator.sendLocation(entry.id, entry.address,
                            strFileUri, entry.getGlobalMsgId(), entry.getLocationExtra());
                }
                logger.debug("CMD_SINGLE_RESEND_LOCATION address = "
                        + entry.address + ",body = " + entry.body + ",mId = "
                        + entry.id);
                break;
            // GroupMessage ReSend
            case 8:
                GroupMessageEntry groupMessageEntry = (GroupMessageEntry) mIdString;
                if (null == groupMessageEntry) {
                    break;
                }

                ChatGroupEntry groupEntry = MessageTable.getInstance()
                        .getChatGroupEntryByThreadId(
                                groupMessageEntry.getThreadId());
                if (null == groupEntry) {
                    break;
                }
                // With private IM ext support, the Ext path sends without queuing. Otherwise
                // sendByEntry may queue and retrieve the group. The read status field is passed as
                // the service kind.
                if (Messaging.getInstance().getIsSuptPrvImExt()) {
                    sendByEntryExt(groupEntry, groupMessageEntry.getId(),
                            groupMessageEntry.getBody(),
                            groupMessageEntry.getGlobalMsgId());
                } else {
                    sendByEntry(groupEntry, groupMessageEntry.getId(),
                            groupMessageEntry.getBody(),
                            groupMessageEntry.getGlobalMsgId(),
                            groupMessageEntry.getReadStatus());
                }
                logger.debug("CMD_GROUP_RESEND_MESSAGE msgId = "
                        + groupMessageEntry.getId() + ",globalmsgid = "
                        + groupMessageEntry.getGlobalMsgId());
                break;

            case 11:
                GroupMessageEntry fileGroupMessageEntry = (GroupMessageEntry) mIdString;
                if (null == fileGroupMessageEntry) {
                    break;
                }
                // A group file resend sends only the URL part of the body, with service kind 0.
                int indexTmp = fileGroupMessageEntry.getBody().indexOf("http:");
                String strFileUriTmp = fileGroupMessageEntry.getBody()
                        .substring(indexTmp);

                groupEntry = MessageTable.getInstance()
                        .getChatGroupEntryByThreadId(
                                fileGroupMessageEntry.getThreadId());
                if (null == groupEntry) {
                    break;
                }

                sendByEntry(groupEntry, fileGroupMessageEntry.getId(),
                        strFileUriTmp, fileGroupMessageEntry.getGlobalMsgId(),
                        0);
                logger.debug("CMD_GROUP_RESEND_MESSAGE msgId = "
                        + fileGroupMessageEntry.getId() + ",globalmsgid = "
                        + fileGroupMessageEntry.getGlobalMsgId() + " body = "
                        + strFileUriTmp);
                break;
            case 16:
                GroupMessageEntry lsGroupMessageEntry = (GroupMessageEntry) mIdString;
                if (null == lsGroupMessageEntry) {
                    break;
                }
                groupEntry = MessageTable.getInstance()
                        .getChatGroupEntryByThreadId(
                                lsGroupMessageEntry.getThreadId());
                if (null == groupEntry) {
                    break;
                }
                // Resent as a mass message to the stored members, not over the group session.
                sendGroupDmMessage(groupEntry, lsGroupMessageEntry.getId(),
                        lsGroupMessageEntry.getBody(),
                        lsGroupMessageEntry.getGlobalMsgId(),
                        lsGroupMessageEntry.getReadStatus());
                logger.debug("CMD_GROUP_RESEND_MESSAGE msgId = "
                        + lsGroupMessageEntry.getId() + ",globalmsgid = "
                        + lsGroupMessageEntry.getGlobalMsgId());
                break;

            // All GroupMessage Failed
            case 12:
                // Every message of the thread failed: its retry entries are dropped, the session
                // is destroyed and forgotten, outbox sends fail, and listeners are told of a
                // deletion that was not a normal end, with type 1.
                groupEntry = MessageTable.getInstance()
                        .getChatGroupEntryByThreadId(threadid);
                if (null == groupEntry) {
                    break;
                }

                MessageRetryManager.removeGroupMsgFromList(threadid);

                if (isNetAndImsAvailable()) {
                    chatGroupOperator.destroyGroup(threadid,
                            groupEntry.getScGroupId(),
                            groupEntry.getConversationId());
                }
                MessageTable.getInstance()
                        .markAllOutboxSendingGroupMessageStatusAsFailed(
                                threadid);
                chatGroupEntries.remove(Long.valueOf(groupEntry.getScGroupId()));

                for (ChatGroupListener grpListener : listeners) {
                    grpListener.onChatGroupDeleted(groupEntry.getName(),
                            groupEntry.getGlobalGroupId(), false,
                            1);
                }
                logger.debug("CMD_GROUP_MESSAGE_ALL_FAIL threadId = "
                        + threadid);
                break;

            // Rejoin a Group
            case 13:
                reJoinGroup(threadid);
                break;

            // ReCreate Group
            case 10:
                reCreateGroup(threadid, false);
                break;

            default:
                break;
            }
        }
    };

    private void broadcastMessageStatusChange(long id, int type) {
        LogApi.d("IM_ChatManager", "broadCastMessageStatusChangeEvent() msg_id:" + id
                + ", chatType:" + type);
        // Reloads the row so that receivers get its current stored state. The type is the chat
        // type the callers pass: 1 single, 2 group, 3 mass.
        Message msg = MessageTable.getInstance().getMessageByMessageId(id, type);

        Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_STATUS_CHANGED");
        intent.putExtra("message", msg);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastIncomingMessageById(String userName, long id,
            int type) {
        LogApi.d("IM_ChatManager", "broadcastIncomingMessage() msgId:" + id + ", chatType:"
                + type);
        // A non-empty sender name replaces the peer name on the reloaded message.
        Message msg = MessageTable.getInstance().getMessageByMessageId(id, type);
        if (!TextUtils.isEmpty(userName) && msg != null
                && msg.getPeer() != null) {
            msg.getPeer().setName(userName);
        }

        Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_INCOMING");
        intent.putExtra("message", msg);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastIncomingMessage2(String userName, Message msg,
            int type) {
        LogApi.d("IM_ChatManager", "broadcastIncomingMessage() senderName:" + userName
                + ", chatType:" + type);
        // Same override on an in-memory message.
        if (!TextUtils.isEmpty(userName) && msg != null) {
            msg.getPeer().setName(userName);
        }

        Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_INCOMING");
        intent.putExtra("message", msg);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastIncomingFileMessage(String userName, long id) {
        LogApi.d("IM_ChatManager", "broadcastIncomingFileMsgExt() msgId:" + id);
        // The file message starts its timer before the broadcast. Nothing is broadcast if it
        // cannot be loaded.
        FileMessageExt msgExt = MessageConversation
                .getFileMsgExtFromMsgId(id);
        if (msgExt == null) {
            LogApi.e("IM_ChatManager", "broadcastIncomingFileMsgExt fielMsgExt is null");
            return;
        }
        msgExt.setFileTimerTask();

        Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_INCOMING");
        intent.putExtra("message", msgExt);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void singleInviteAccept(String pcUri) {
        // Normalized the same way onReceiveSingleInvite keyed the maps. All three entries are
        // removed whether or not the accept is sent, and it is sent only with a positive session,
        // a non-empty uri and a connection.
        pcUri = SysApi.PhoneUtils.getOnlyUri(pcUri);
        Long dwSessId = 0L;
        String convId = null;
        String mChatUri = null;
        if (null != globalGroupIdToThreadId
                && globalGroupIdToThreadId.containsKey(pcUri)) {
            dwSessId = globalGroupIdToThreadId.remove(pcUri);
        }
        if (null != conversationIds && conversationIds.containsKey(pcUri)) {
            convId = conversationIds.remove(pcUri);
        }
        if (null != chatUriByKey && chatUriByKey.containsKey(pcUri)) {
            mChatUri = chatUriByKey.remove(pcUri);
        }
        logger.debug("singleInviteAccept pcUri:" + mChatUri + " dwSessId = "
                + dwSessId);
        if (dwSessId > 0 && !TextUtils.isEmpty(mChatUri) && isNetAndImsAvailable()) {
            chatGroupOperator.acceptInvite(dwSessId.longValue(), mChatUri, convId);
        }

    }

    public void singleInviteDecline(String pcUri) {
        // Normalized the same way as in singleInviteAccept. The pending entries are removed even
        // when nothing is sent.
        pcUri = SysApi.PhoneUtils.getOnlyUri(pcUri);
        Long dwSessId = 0L;
        String convId = null;
        String mChatUri = null;
        if (null != globalGroupIdToThreadId
                && globalGroupIdToThreadId.containsKey(pcUri)) {
            dwSessId = globalGroupIdToThreadId.remove(pcUri);
        }
        if (null != conversationIds && conversationIds.containsKey(pcUri)) {
            convId = conversationIds.remove(pcUri);
        }
        if (null != chatUriByKey && chatUriByKey.containsKey(pcUri)) {
            mChatUri = chatUriByKey.remove(pcUri);
        }

        logger.debug("singleInviteDecline pcUri:" + mChatUri + " dwSessId = "
                + dwSessId);
        if (dwSessId > 0 && !TextUtils.isEmpty(mChatUri)) {

            logger.debug("singleInviteDecline 00 mChatUri:" + chatUriByKey
                    + " dwSessId = " + dwSessId);
            if (isNetAndImsAvailable()) {
                chatGroupOperator.declineInvite(dwSessId.longValue(), mChatUri, convId);
            }
        }
    }

    /**
     * used to accept a group invite PcGlobalGrpId is the group ID.
     * 
     * @param pcGlobalGrpId
     */
    public void groupInviteAccept(String pcGlobalGrpId) {
        Long dwSessId = 0L;
        Long threadId = 0L;
        String mChatUri = null;
        String convId = null;

        // Takes the pending invite for this id. With none pending, the invite was cancelled, and
        // the cancel is broadcast again. Otherwise it finds or creates the group row, adds the
        // inviter unless present or ourselves, compares the participant list to find members to
        // invite after joining, and accepts.
        if (null != globalGroupIdToThreadId
                && globalGroupIdToThreadId.containsKey(pcGlobalGrpId)) {
            dwSessId = globalGroupIdToThreadId.remove(pcGlobalGrpId);

            if (null != conversationIdToThreadId
                    && conversationIdToThreadId.containsKey(pcGlobalGrpId)) {
                threadId = conversationIdToThreadId.remove(pcGlobalGrpId);
            }
            if (null != chatUriByKey
                    && chatUriByKey.containsKey(pcGlobalGrpId)) {
                mChatUri = chatUriByKey.remove(pcGlobalGrpId);
            }
            if (null != conversationIdByGroupId
                    && conversationIdByGroupId.containsKey(pcGlobalGrpId)) {
                convId = conversationIdByGroupId.remove(pcGlobalGrpId);
            }
            logger.info("groupInviteAccept groupId:" + pcGlobalGrpId
                    + " dwSessId = " + dwSessId + " convId = " + convId
                    + "chatUri = " + mChatUri);
            // Both session ids must be positive, and the pending entries have already been removed
            // by this point.
            if (dwSessId <= 0 || threadId <= 0 || TextUtils.isEmpty(pcGlobalGrpId)) {
                logger.info("groupInviteAccept return,abort accept");
                return;
            }

            // 首先检查是群组是否创建
            String scInvitor = "";
            String initorTmp = "";
            ChatGroupEntry globalEntry = MessageTable.getInstance()
                    .getChatGroupEntryGlobalGroupId(pcGlobalGrpId);
            logger.debug("groupInviteAccept pcGlobalGrpId:" + pcGlobalGrpId);
            if (null == globalEntry) {

                // Try to find the group in the existing group list by conversation id
                globalEntry = MessageTable.getInstance()
                        .getChatGroupEntryConversationId(convId);
            }
            if (null == globalEntry) {
                globalEntry = MessageTable.getInstance().getChatGroupEntryChatUri(mChatUri);
            }
            if (null == globalEntry) {
                // createIncomingGroup gets the session id as chat handle, the command session id
                // as participant list handle and the global group id, which it stores, along with
                // the invite's subject, taken from inviteSubjects here.
                long grpId = createIncomingGroup(dwSessId.longValue(), threadId.longValue(),
                        pcGlobalGrpId, inviteSubjects.remove(pcGlobalGrpId));

                long nowDate = System.currentTimeMillis();
                MessageTable.getInstance()
                        .updateGroupDate(grpId, nowDate);
            }
            // Looked up again by global id, which createIncomingGroup stored, so a newly created
            // row is found here.
            globalEntry = MessageTable.getInstance()
                    .getChatGroupEntryGlobalGroupId(pcGlobalGrpId);
            if (null == globalEntry) {
                logger.debug("groupInviteAccept null == globalEntry error");
                return;
            }

            if (!TextUtils.isEmpty(mChatUri)) {
                scInvitor = SciCfg.getUriUserPart(mChatUri);
            }
            HashMap mbList = MessageTable.getInstance()
                    .getGroupMemberHashByThreadId(globalEntry.getThreadId());
            // mbList is keyed by normalized uri, so the inviter is normalized the same way before
            // the membership check.
            initorTmp = SysApi.PhoneUtils.getOnlyUri(scInvitor);
            String myAddress = MessageTable.getInstance().getMyAddress();
            // Add the inviter as a member unless already present or it is ourselves
            if (!mbList.containsKey(initorTmp) && !SciCfg.compareUri(myAddress, scInvitor)) {
                logger.debug("groupInviteAccept scInvitor = " + mChatUri
                        + ",after adjust number = " + scInvitor);
                MessageTable.getInstance().addGroupChatMember(
                        globalEntry.getThreadId(), null, scInvitor, 0, 0);
            }
            logger.debug("groupInviteAccept getOnlyUri initorTmp = "
                    + initorTmp);
            // The command session id serves as the participant list handle. The comparison fills
            // groupMembersArray, which onGroupChatInvited sends after joining.
            compareGroupPartpLstMember(globalEntry, threadId.longValue(), initorTmp);

            // 发送接受邀请的请求
            if (isNetAndImsAvailable()) {
                chatGroupOperator.acceptGroupInvite(dwSessId.longValue(), threadId.longValue(),
                        pcGlobalGrpId, convId);
            }

        } else {
            // 广播出去的时候，该会话已经不存在了（被取消了）

            logger.debug("groupInviteAccept not containsKey groupId:"
                    + pcGlobalGrpId);
            if (!TextUtils.isEmpty(pcGlobalGrpId)) {
            	onGroupChatCanceled(pcGlobalGrpId);
            }
        }
    }

    /**
     * used to reject a group invite
     * 
     * @param pcGlobalGrpId
     * @param reason
     */
    public void groupInviteReject(String pcGlobalGrpId, long reason) {
        Long dwSessId = 0L;
        Long threadId = 0L;
        String convId = null;

        if (null != globalGroupIdToThreadId
                && globalGroupIdToThreadId.containsKey(pcGlobalGrpId)) {
            // Takes the pending ids, and rejects only when both ids are positive and a connection
            // exists.
            dwSessId = globalGroupIdToThreadId.remove(pcGlobalGrpId);
        }
        if (null != conversationIdToThreadId
                && conversationIdToThreadId.containsKey(pcGlobalGrpId)) {
            threadId = conversationIdToThreadId.remove(pcGlobalGrpId);
        }
        if (null != conversationIdByGroupId
                && conversationIdByGroupId.containsKey(pcGlobalGrpId)) {
            convId = conversationIdByGroupId.remove(pcGlobalGrpId);
        }
        logger.debug("groupInviteReject groupId:" + pcGlobalGrpId
                + " dwSessId = " + dwSessId + "reason =" + reason
                + " convId = " + convId);

        // 发送拒绝邀请的请求
        if (dwSessId > 0 && threadId > 0 && !TextUtils.isEmpty(pcGlobalGrpId)
                && isNetAndImsAvailable()) {
            chatGroupOperator.rejectGroupInvite(dwSessId.longValue(), threadId.longValue(),
                    pcGlobalGrpId, reason, convId);
        }
    }

    @Override
    public void onReceiveSingleInvite(long session, String pcUri, String chatUri) {
        // With multi-device support and the DB on, an invite whose global message id already has a
        // row is accepted at once through SciIm. Otherwise it is parked until singleInviteAccept
        // or singleInviteDecline.
        boolean isSptMultiDevice = false;
        if (MessageConfig.getBool("CFG_IS_SUPT_MULTI_DEV")) {
            LogApi.i("IM_ChatManager", "onReceiveSingleInvite support Multi-Dev");
            isSptMultiDevice = true;
        }

        String pcGlobalId = SciIm.getGlobalMsgIdBySessId(session);
        if (isSptMultiDevice && Messaging.getSupDb()
                && !TextUtils.isEmpty(pcGlobalId)) {
            long msgId = queryMsgId(pcGlobalId);
            if (errorId != msgId) {

                LogApi.e("IM_ChatManager",
                        "onReceiveSingleInvite there is already a message with the same globalMsgId : "
                                + pcGlobalId + " SDK should accept the invitation");
                SciIm.imInviteAccept(session, pcUri, chatUri);
                return;
            }
        }

        String onlyUri = SysApi.PhoneUtils.getOnlyUri(pcUri);
        globalGroupIdToThreadId.put(onlyUri, session);
        conversationIds.put(onlyUri, chatUri);
        chatUriByKey.put(onlyUri, pcUri);
    }

    @Override
    public void onReceiveGroupInvite(long cmdOriSessId, long cmdSessId,
            String pcGlobalGrpId, String pcSubject, String pcUri,
            String convId, String mChatUri) {
        GroupConversation group = null;
        String groupId = null;
        boolean isSptMultiDevice = false;
        logger.debug("onReceiveGroupInvite sendBroadcast pcGlobalGrpId:"
                + pcGlobalGrpId + ", pcUri" + pcUri + " chatUri : " + mChatUri);
        // The invite ids are always parked first, so groupInviteAccept and groupInviteReject can
        // find them from any branch below.
        globalGroupIdToThreadId.put(pcGlobalGrpId, cmdOriSessId);

        conversationIdToThreadId.put(pcGlobalGrpId, cmdSessId);
        conversationIdByGroupId.put(pcGlobalGrpId, convId);
        inviteSubjects.put(pcGlobalGrpId, pcSubject);

        // 如果设置了已经在该群组就直接拒绝群组邀请，则需要根据GlobalGroupId判断是否已经在群组中
        if (Messaging.getInstance().getIsNeedToRejectInvitationWhenExitGroup()) {

            LogApi.i("IM_ChatManager", "onReceiveGroupInvite isAlreadyExitTheGroup");

            // With the reject-after-exit setting, a group on the exit list is rejected, and any
            // other group is accepted at once if connected, without a broadcast.
            if (isAlreadyExitTheGroup(pcGlobalGrpId)) {
                LogApi.e("IM_ChatManager",
                        "onReceiveGroupInvite isAlreadyExitTheGroup, just reject the invite, pcGlobalGrpId + "
                                + pcGlobalGrpId + " pcSubject : " + pcSubject
                                + " pcUri : " + pcUri);
                groupInviteReject(pcGlobalGrpId, 1L);
                return;
            }
            else if(isNetAndImsAvailable()){
            	chatGroupOperator.acceptGroupInvite(cmdOriSessId, cmdSessId, pcGlobalGrpId, convId);
            	return;
            }

        }

        // Reject the invite while still leaving this group (state 6)
        if(!getIdleExitGrpSendBye()){
        	ChatGroupEntry chatGroupEntry = MessageTable.getInstance()
                    .getChatGroupEntryGlobalGroupId(pcGlobalGrpId);
        	// getGroupChatStateByGroupEntry returns 6 only for a row in status 6 and 0 for null,
        	// so the entry is non-null inside this branch.
        	if(getGroupChatStateByGroupEntry(chatGroupEntry) == 6){
        		groupInviteReject(pcGlobalGrpId, 1L);
        		// The row goes back to ready, so a later invite is not rejected automatically.
        		MessageTable.getInstance().markChatGroupStatusAsReady(chatGroupEntry.getThreadId());
                return;
        	}
        }
        if (MessageConfig.getBool("CFG_IS_SUPT_MULTI_DEV")) {
            isSptMultiDevice = true;
            LogApi.i("IM_ChatManager", "onReceiveGroupInvite support Multi-Dev, need save Group Info");
            MessageTable messageTable = MessageTable.getInstance();
            ChatGroupEntry chatGroupEntry = messageTable
                    .getChatGroupEntryGlobalGroupId(pcGlobalGrpId);
            if (chatGroupEntry != null) {

                long grpId = chatGroupEntry.getThreadId();
                messageTable.saveScGroupId(grpId, cmdOriSessId);

            }
            else {

                LogApi.i("IM_ChatManager", "onReceiveGroupInvite save Group Info");

                groupId = messageTable.generateGroupName();
                // The row id doubles as the thread id. The invitation notice is stored with
                // message type 27.
                long grpId = messageTable.addIncomingChatGroupEntry(0L, cmdOriSessId, groupId, pcGlobalGrpId,
                        mChatUri, pcSubject, System.currentTimeMillis(), null, null, null, 0);
                messageTable
                .resetGroupThreadId(grpId, grpId);
                messageTable.addIncomingTextGroupMessage(grpId, "",
                        "receive a group invitation", null, System.currentTimeMillis(), true, null, null, 27, 0);

            }
        }

        // The inviter uri is keyed by global id, and groupInviteAccept later uses it as the chat
        // uri.
        chatUriByKey.put(pcGlobalGrpId, pcUri);

        String initator = MessageUtil.getUriUserPart(pcUri);
        group = new GroupConversation();
        group.setGlobalGroupId(pcGlobalGrpId); // 侧重于网络消息
        group.setServerSubject(pcSubject);
        group.setSubject(pcSubject);
        group.setChairMan(initator);
        group.setTime(System.currentTimeMillis());

        // The group id is set only for multi-device invites that created a new row, and stays null
        // otherwise.
        if (isSptMultiDevice) {
            group.setGroupID(groupId);
        }

        Intent intent = new Intent(
                "com.huawei.rcs.message.EVENT_GROUP_INVITE");
        intent.putExtra("conversion", group);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    protected static void setContactUri(String number, String uri) {
        // Null numbers are ignored, and a later uri for the same number replaces the earlier one.
        if (null == number) {
            return;
        }
        contactUriMap.put(number, uri);
    }

    protected static String getContactUri(String number) {
        if (null == number) {
            return null;
        }
        return contactUriMap.get(number);
    }

    protected static void initContactUriMap(Context context) {
        // Cleared first so that the map mirrors the stored single-chat uris. Numbers are user
        // parts, matching the keys incoming messages use when serviceKind is not 1.
        contactUriMap.clear();
        List<String> uriList = SingleChatTable.getUriList(context);
        for (String uri : uriList) {
            if (!TextUtils.isEmpty(uri)) {
                String number = MessageUtil.getUriUserPart(uri);
                LogApi.i(TAG, "initContactUriMap uri : " + uri);
                LogApi.i(TAG, "initContactUriMap number : " + number);
                contactUriMap.put(number, uri);
            }
        }
    }

    @Override
    public void onGroupChatNotFound(long dwGroupId, long dwPendingJoinGrp, String pcGlobalGrpId, String conversationID) {
        // Finds the group by session id, global id or conversation id, and re-creates it through
        // the conference factory uri if we own it.
        LogApi.d(TAG, "onGroupChatNotFound: dwGroupId = " + dwGroupId + " pcGlobalGrpId = " + pcGlobalGrpId);
        ChatGroupEntry entry = chatGroupEntries.get(dwGroupId);
        if ((entry == null) && (!TextUtils.isEmpty(pcGlobalGrpId))) {
            entry = MessageTable.getInstance().getChatGroupEntryGlobalGroupId(pcGlobalGrpId);
        }
        if ((entry == null) && (!TextUtils.isEmpty(conversationID))) {
            entry = MessageTable.getInstance().getChatGroupEntryConversationId(conversationID);
        }
        if (null == entry) {
            LogApi.d(TAG, "onGroupChatNotFound: dwGroupId=" + dwGroupId + " Entry is null");
            return;
        }
        long threadId = entry.getThreadId();
        LogApi.d(TAG, "onGroupChatNotFound threadId = " + threadId);
        reCreateGroup(threadId, true);
    }

    private long createIncomingGroup(long chatHd, long partpLstHd, String inviter, String topic) {
        // The generated name fills the name slot. Two new ids fill the conversation and
        // contribution slots, and the chat uri is empty. The row id becomes the thread id.
        String subject = MessageTable.getInstance().generateGroupName();
        String globalGrpId = SciIm.imGenerateGlobalGrpId();
        String contributionId = SciIm.imGenerateGlobalGrpId();
        long groupRowId = MessageTable.getInstance().addIncomingChatGroupEntry(0L, chatHd, subject, inviter, "",
                topic, System.currentTimeMillis(), contributionId, globalGrpId, null, 0);
        long threadId = groupRowId;
        // On failure the row id is still returned, and groupInviteAccept's later lookup decides
        // what happens.
        if (!MessageTable.getInstance().resetGroupThreadId(groupRowId, threadId)) {
            LogApi.d(TAG, " createGroupInvite fail hreadid:" + threadId);
            return threadId;
        }
        String userNumber = inviter;
        // Participants are added and an enter notice stored only when insert-for-manual-accept is
        // set.
        if (initialized == true) {
            ChatGroupEntry groupEntry = MessageTable.getInstance().getChatGroupEntryGlobalGroupId(userNumber);
            if (null != groupEntry) {
                addGroupPartpLstMember(groupEntry, partpLstHd, 0, false);
            }
        }
        LogApi.d(TAG, "createGroup thread_id:" + threadId);
        return threadId;
    }

    private void reCreateGroup(long conversationID, boolean bIsNotFound) {
        // The argument is a thread id. Only the owner re-creates. The live session is forgotten,
        // and then either the auto-create entry is dropped or, when the server did not find the
        // group, the in-memory chat uri is set to the conference factory uri. That uri makes
        // isDefaultGroupChatUri true, forcing the full re-create.
        ChatGroupEntry groupEntry = MessageTable.getInstance().getChatGroupEntryByThreadId(conversationID);
        if (null == groupEntry) {
            return;
        }
        String strCurUser = MessageTable.getInstance().getMyAddress();
        LogApi.d(TAG, "onGroupReCreate curUser = " + strCurUser + " OwnerAddr = " + groupEntry.getOwnerAddr()
                + " bIsNotFound = " + bIsNotFound);
        if (!SciCfg.compareUri(strCurUser, groupEntry.getOwnerAddr())) {
            return;
        }
        long lScGroupId = groupEntry.getScGroupId();
        chatGroupEntries.remove(Long.valueOf(lScGroupId));
        if (!bIsNotFound) {
            MessageRetryManager.autoCreateGroupMap.remove(Long.valueOf(conversationID));
        } else {
            String confFactoryUri = SciCfg.getDmParam(this.confFactoryUri);
            groupEntry.setChatUri(confFactoryUri);
        }
        retrieveGroupChatByEntry(groupEntry, null);
        LogApi.d(TAG, "onGroupReCreate scGroupId = " + lScGroupId);
    }

    private void reJoinGroup(long groupThreadId) {
        // Only the owner rejoins. The session and the auto-create entry are forgotten, and the
        // stack is asked to re-create with the stored server subject and all members, or null when
        // there are none, without using the re-create list.
        ChatGroupEntry groupEntry = MessageTable.getInstance().getChatGroupEntryByThreadId(groupThreadId);
        if (null == groupEntry) {
            return;
        }
        String strCurUser = MessageTable.getInstance().getMyAddress();
        logger.debug("onGroupReJoin curUser = " + strCurUser + " OwnerAddr = " + groupEntry.getOwnerAddr());
        if (!SciCfg.compareUri(strCurUser, groupEntry.getOwnerAddr())) {
            return;
        }
        long lScGroupId = groupEntry.getScGroupId();
        chatGroupEntries.remove(Long.valueOf(lScGroupId));
        MessageRetryManager.autoCreateGroupMap.remove(Long.valueOf(groupThreadId));
        long threadId = groupEntry.getThreadId();
        String serverSubject = groupEntry.getServerSubject();
        String chatUri = groupEntry.getChatUri();
        String globalGroupId = groupEntry.getGlobalGroupId();
        String conversationId = groupEntry.getConversationId();
        String contributionId = groupEntry.getContributionId();
        String[] membersArray = null;
        List groupMemberList = MessageTable.getInstance().getGroupMemberListByThreadId(groupThreadId, 0);
        if (groupMemberList.size() > 0) {
            membersArray = new String[groupMemberList.size()];
            int i = 0;
            for (ChatMemberInfo member : (List<ChatMemberInfo>) groupMemberList) {
                membersArray[i++] = member.getRcsUri();
            }
        }
        logger.debug("onGroupReJoin scGroupId = " + lScGroupId + " threadId = " + groupThreadId);
        long newScGroupId = 0L;
        if (isNetAndImsAvailable()) {
            logger.debug("onGroupReJoin conversationId:" + conversationId + " contributionId:" + contributionId
                    + " membersArray:" + Arrays.toString(membersArray));
            if (getGroupRejoinWithRecipientList()) {
                chatGroupOperator.reCreateGroup(threadId, serverSubject, globalGroupId, chatUri,
                        membersArray, conversationId, contributionId, newScGroupId);
            } else {
                chatGroupOperator.reCreateGroupX(threadId, serverSubject, globalGroupId, chatUri,
                        membersArray, conversationId, contributionId, newScGroupId);
            }
        }
        if (newScGroupId > 0L) {
            logger.debug("onGroupReJoin newScGroupId = " + newScGroupId + " threadId = " + groupThreadId);
            MessageTable.getInstance().saveScGroupId(threadId, newScGroupId);
        }
    }

    private void compareGroupPartpLstMember(ChatGroupEntry entry, long dwPartpLst, String chairMember) {
        // For an accepted invite. Participants other than the owner update the roles of matching
        // stored members or are added. Stored members missing from the list, minus the chairman,
        // end up in groupMembersArray.
        if (null == entry) {
            LogApi.d(TAG, "compareGroupPartpLstMember: null == entry");
            return;
        }
        LogApi.d(TAG, "compareGroupPartpLstMember: globalGroupId = " + entry.getGlobalGroupId() + "chatUri = " + entry.getChatUri() + "membetcount = " + entry.getMemberCount() + "topic = " + entry.getSubject());
        int dwPartpLstSize = SciPartp.lstGetSize(dwPartpLst);
        if (dwPartpLstSize <= 0) {
            return;
        }
        long threadId = entry.getThreadId();
        String ownerAddress = entry.getOwnerAddr();
        if (null == ownerAddress) {
            ownerAddress = "";
        }
        String userNumber = "";
        String[] strSipUri = new String[4];
        HashMap<String, ChatMemberInfo> groupLocalMemberList = MessageTable.getInstance().getGroupMemberHashByThreadId(threadId);
        ChatMemberInfo groupMember = null;
        int i = 0;
        for (i = 0; i < dwPartpLstSize; i++) {
            SciPartp.lstGetPartp(dwPartpLst, i, strSipUri);
            userNumber = SciCfg.getUriUserPart(strSipUri[1]);
            int partpRole = ChatMemberTable.convertMTCPartpRoleToSAPartpRole(Integer.parseInt(strSipUri[3]));
            String convertedNumber = SysApi.PhoneUtils.getOnlyUri(userNumber);
            LogApi.d(TAG, "compareGroupPartpLstMember number = " + userNumber + ", SDK status:" + strSipUri[2]);
            /**
             * If member is group chat owner, do not need compare
             */
            if (SciCfg.compareUri(ownerAddress, convertedNumber)) {
                continue;
            }
            if (groupLocalMemberList.containsKey(convertedNumber)) {
                groupMember = groupLocalMemberList.remove(convertedNumber);
                if (partpRole != groupMember.getRole()) {
                    logger.debug("userNum = " + userNumber + " partpRole = " + partpRole);
                    MessageTable.getInstance().updateGroupChatMemberRole(
                            groupMember.getRecordId(), partpRole);
                }
                continue;
            }
            LogApi.d(TAG, "compareGroupPartpLstMember addGroupChatMember userNum = " + userNumber);
            String numberInDB = GroupMessageTable.getGroupMemberbyAddress(threadId, userNumber);
            if (!TextUtils.isEmpty(numberInDB)) {
                continue;
            }
            MessageTable.getInstance().addGroupChatMember(threadId, null, userNumber, 0, partpRole);
        }
        if (groupLocalMemberList.containsKey(chairMember)) {
            groupMember = groupLocalMemberList.remove(chairMember);
            LogApi.d(TAG, "compareGroupPartpLstMember include chairMan = " + chairMember);
        }
        i = 0;
        groupMembersArray = new String[groupLocalMemberList.size()];
        for (Map.Entry<String, ChatMemberInfo> entry1 : groupLocalMemberList.entrySet()) {
            groupMember = (ChatMemberInfo) entry1.getValue();
            if (null == groupMember) {
                LogApi.d(TAG, "compareGroupPartpLstMember member is null");
                continue;
            }
            groupMembersArray[i++] = groupMember.getRcsUri();
            LogApi.d(TAG, "compareGroupPartpLstMember member number = " + groupMember.getRcsUri() + " index = " + i);
        }
        LogApi.d(TAG, "compareGroupPartpLstMember groupMembersArray length = " + groupMembersArray.length);
    }

    private boolean isNetAndImsAvailable() {
        // Both network availability and IMS registration must be true.
        boolean imsStatus = (SysApi.NetUtils.isNetworkAvailable(this.context)) && (LoginApi.isImsConnected());
        logger.debug("getNetAndImsStatus imsStatus = " + imsStatus);
        return imsStatus;
    }

    public boolean getIdleExitGrpSendBye() {
        LogApi.d(TAG, "getIdleExitGrpSendBye bIdleExitGrpSendBye = " + this.idleExitGrpSendBye);
        return this.idleExitGrpSendBye;
    }

    public void setIdleExitGrpSendBye(boolean bIdleExitGrpSendBye) {
        this.idleExitGrpSendBye = bIdleExitGrpSendBye;
    }

    public boolean getIsSuptPrvImExt() {
        // Backed by isDeliveryPending, which setIsSuptPrvImExt sets.
        LogApi.d(TAG, "getIsSuptPrvImExt bSuptPrvImExt = " + this.isDeliveryPending);
        return this.isDeliveryPending;
    }

    public void setIsSuptPrvImExt(boolean bSuptPrvImExt) {
        this.isDeliveryPending = bSuptPrvImExt;
    }

    public void setIsSuptHtmlFilter(boolean bSuptHtmlFilter) {
        this.pendingFlag = bSuptHtmlFilter;
    }

    /**
     * Backed by pendingFlag.
     */
    public boolean getIsSuptHtmlFilter() {
        return this.pendingFlag;
    }

    protected void setIsNeedToAdjustUri(boolean flag) {
        this.activeFlag = flag;
    }

    /**
     * Backed by activeFlag, which defaults to true.
     */
    protected boolean getIsNeedToAdjustUri() {
        return this.activeFlag;
    }

    protected void setIsNeedToRejectInvitationWhenExitGroup(boolean flag) {
        this.isSyncing = flag;
    }

    /**
     * Backed by isSyncing.
     */
    protected boolean getIsNeedToRejectInvitationWhenExitGroup() {
        return this.isSyncing;
    }

    public boolean getGroupRejoinWithRecipientList() {
        // Backed by flagT, default true, so rejoins send the full recipient list unless turned
        // off.
        LogApi.d(TAG, "getGroupAutoRejoinWithRecipientList bWithRecipientList = " + this.flagT);
        return this.flagT;
    }

    public void setGroupRejoinWithRecipientList(boolean bWithRecipientList) {
        this.flagT = bWithRecipientList;
    }

    @Override
    public void onImSessChangeStatus(int nMajorStatus, String peerUri) {
        LogApi.d(TAG, "onImSessChangeStatus() statusCode:" + nMajorStatus + ", peerUri:" + peerUri);
        // The broadcast carries the raw status code and peer uri as they were received.
        Intent intent = new Intent("com.huawei.rcs.message.EVENT_SESSION_RELEASED");
        intent.putExtra("status", nMajorStatus);
        intent.putExtra("number", peerUri);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    @Override
    public void onReceiveIncomingConfInviteMsg(String message) {
        LogApi.d(TAG, "onReceiveIncomingConfInviteMsg() msg:" + message);
        // Empty invite text is dropped without a broadcast.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Intent intent = new Intent("com.huawei.rcs.message.MEETING_INVITE_INCOMING");
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    /**
     * Only type 23 is preset. A type never set reads as not filtered.
     */
    public boolean getMsgTypeFilter(int filterType) {
        return Boolean.TRUE.equals(this.featureFlags.get(Integer.valueOf(filterType)));
    }

    public void setMsgTypeFilter(int filterType, boolean flag) {
        // Overwrites any earlier value, including the preset type 23.
        this.featureFlags.put(Integer.valueOf(filterType), Boolean.valueOf(flag));
    }

    public void setMemberEnterInfoEnable(boolean enable) {
        // Static, so the setting applies to every instance's updateGroupPartpLstMember.
        memberEnterInfoEnable = enable;
    }

    public void setInsertMemberEnterMsgForManualAccept(boolean insert) {
        // Static. It gates adding participants in createIncomingGroup.
        initialized = insert;
    }

    public void setImIsSupportUndelivered(boolean isSupport) {
        imSupportUndelivered = isSupport;
    }

    protected static String htmlToText(String strHtml) {
        // Empty input and conference notifications pass through unchanged. Otherwise the HTML is
        // rendered and everything from the last newline onward is dropped. Example: if the
        // rendered text is 'a', a newline and 'b', only 'a' is kept.
        if (TextUtils.isEmpty(strHtml)) {
            LogApi.e(TAG, "htmlToText html is empty");
            return strHtml;
        }
        if (strHtml.indexOf("conferenceNotify") != -1) {
            LogApi.i(TAG, "htmlToText html is conference notification");
            return strHtml;
        }
        Spanned spanned = Html.fromHtml(strHtml);
        String txtMessage = spanned.toString();
        int index = txtMessage.lastIndexOf("\n");
        if (index != -1) {
            txtMessage = txtMessage.substring(0, index);
        }
        LogApi.i(TAG, "htmlToText text len : " + txtMessage.length());
        return txtMessage;
    }

    public static boolean isPubGroup(String chatUri) {
        LogApi.e(TAG, "isPubGroup chatUri : " + chatUri);
        if (TextUtils.isEmpty(chatUri)) {
            LogApi.e(TAG, "isPubGroup chatUri is empty");
            return false;
        }
        // Example: 'sip:group1@x', or any uri containing '@gm', counts as public. The test is
        // case-sensitive.
        if ((chatUri.startsWith("sip:group")) || (chatUri.contains("@gm"))) {
            LogApi.i(TAG, "isPubGroup chatUri is pubGroup");
            return true;
        }
        return false;
    }

    private boolean isAlreadyExitTheGroup(String theGlobalGroupID) {
        if (TextUtils.isEmpty(theGlobalGroupID)) {
            LogApi.e(TAG, "isAlreadyExitTheGroup globalGrpId is empty");
            return false;
        }
        // The exit list is keyed by global group id, and a null list means no exit is known.
        HashMap exitGroupTempList = GroupConversation.getExitGroupTempList();
        if (null == exitGroupTempList) {
            LogApi.e(TAG, "isAlreadyExitTheGroup exitGroupTempList is empty");
            return false;
        }
        if (exitGroupTempList.containsKey(theGlobalGroupID)) {
            LogApi.i(TAG, "isAlreadyExitTheGroup user has exit the group, globalGrpId : " + theGlobalGroupID);
            return true;
        }
        return false;
    }

    protected static HashMap<String, Conversation.FolderInfo> getConvFolderList() {
        // Created on first use, so callers never see null.
        if (null == convFolderMap) {
            LogApi.i(TAG, "getConvFolderList get mConvFolderList");
            convFolderMap = new HashMap();
        }
        return convFolderMap;
    }

    public static void setConvFolderList(String folderPath, Conversation.FolderInfo folderInfo) {
        // Empty keys and null values are rejected, so the map never holds them.
        if (TextUtils.isEmpty(folderPath)) {
            LogApi.e(TAG, "setConvFolderList ConvKey is empty");
            return;
        }
        if (null == folderInfo) {
            LogApi.e(TAG, "setConvFolderList folderPath is null");
            return;
        }
        getConvFolderList().put(folderPath, folderInfo);
    }

    public static Conversation.FolderInfo getFolderByConvKey(String ConvKey) {
        if (TextUtils.isEmpty(ConvKey)) {
            LogApi.e(TAG, "getFolderByConvKey ConvKey is empty");
            return null;
        }
        return (Conversation.FolderInfo) getConvFolderList().get(ConvKey);
    }

    public static void romoveFolder(String ConvKey) {
        if (TextUtils.isEmpty(ConvKey)) {
            LogApi.e(TAG, "romove ConvKey is empty");
            return;
        }
        getConvFolderList().remove(ConvKey);
    }

    public static void cleanFolderList() {
        getConvFolderList().clear();
    }

    /**
     * <p><b>This class is used to manage the message configuration </b></p>
     *
     */
    protected static class MessageConfig {

        /**
         * To save the message cofiguration
         */
        private static HashMap<String, String> configMap = null;

        protected static void init() {
            // Clears or creates the map and writes NO defaults, so getBool returns false until
            // loadServerConfig or setBool changes a value. Before init, every getter returns false
            // or null.
            if (configMap != null) {
                configMap.clear();
            } else {
                configMap = new HashMap();
            }
            setDefaults();
        }

        protected static void loadServerConfig() {
            // Server config item 72 equal to "1" turns on both the multi-device and the backup
            // flags. Any other value leaves them as they are and never turns them off.
            String configValue = LoginApi.getConfig(72, Integer.MAX_VALUE);
            if ((configValue != null) && (configValue.equals("1"))) {
                setBool("CFG_IS_SUPT_MULTI_DEV", true);
                setBool("CFG_IS_SUPT_CMS_BACKUP", true);
            }
        }

        private static void setDefaults() {
            setString("CFG_IS_SUPT_MULTI_DEV", "NO");
            setString("CFG_IS_SUPT_CMS_BACKUP", "NO");
        }

        protected static void setBool(String itemName, boolean bValue) {
            if (null == configMap) {
                LogApi.e(ChatManager.TAG, "setConfigMapBool mMessageConfigMap is null");
                return;
            }
            if (TextUtils.isEmpty(itemName)) {
                LogApi.e(ChatManager.TAG, "setConfigMapBool configName is null");
                return;
            }
            // Stores YES or NO, and getBool is true only for an exact "YES".
            String strValue = bValue ? "YES" : "NO";
            configMap.put(itemName, strValue);
            LogApi.i(ChatManager.TAG, "setConfigMapBool configName : " + itemName + " value : " + bValue);
        }

        protected static boolean getBool(String itemName) {
            if (null == configMap) {
                LogApi.e(ChatManager.TAG, "getBoolFromConfigMap mMessageConfigMap is null");
                return false;
            }
            if (TextUtils.isEmpty(itemName)) {
                LogApi.e(ChatManager.TAG, "getBoolFromConfigMap configName is null");
                return false;
            }
            // A missing item reads as false, like NO.
            String strValue = configMap.get(itemName);
            if (null == strValue) {
                LogApi.e(ChatManager.TAG, "getBoolFromConfigMap configName not exist, configName : " + itemName);
                return false;
            }
            return strValue.equals("YES");
        }

        protected static void setString(String itemName, String strValue) {
            if (null == configMap) {
                LogApi.e(ChatManager.TAG, "setConfigMapString mMessageConfigMap is null");
                return;
            }
            if (TextUtils.isEmpty(itemName)) {
                LogApi.e(ChatManager.TAG, "setConfigMapString configName is null");
                return;
            }
            // Stored as given, and getBool reads any value other than "YES" as false.
            configMap.put(itemName, strValue);
            LogApi.i(ChatManager.TAG, "setConfigMapString configName : " + itemName + " value : " + strValue);
        }

        protected static String getString(String itemName) {
            if (null == configMap) {
                LogApi.e(ChatManager.TAG, "getStringFromConfigMap mMessageConfigMap is null");
                return null;
            }
            if (TextUtils.isEmpty(itemName)) {
                LogApi.e(ChatManager.TAG, "getStringFromConfigMap configName is null");
                return null;
            }
            return configMap.get(itemName);
        }
    }//the end of MessageConfig class
}
