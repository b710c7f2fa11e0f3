/*
 * Static front end for the RCS messaging layer. init() must succeed first: it checks login, starts
 * the native IM layer and stores the application context. It also sets the provider authorities,
 * wires database, SMS and local-broadcast listeners, and caches the Messaging singleton and
 * LocalBroadcastManager in static fields that later calls read. The send methods hand work to
 * Messaging, then read the stored row back from MessageTable so callers get a typed message
 * object. Settings are split between flags kept by Messaging or other local classes and values
 * passed through to the native SciIm configuration. Results reach callers as local broadcasts
 * named by the EVENT_ constants.
 */
package com.huawei.rcs.message;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.ContentObserver;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.message.provider.JoynMessageProvider;
import com.huawei.rcs.message.provider.MessageProvider;
import com.huawei.rcs.smsct.SmsCtFacade;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.CountryCodeUtil;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciIm;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciLoginUserInfo;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every member is static, so state set by init() is shared by every caller in the process.
 */
@SuppressWarnings("unused")
public class MessagingApi {
    private static final String TAG = "IM_MessagingApi";

    public final static String PARAM_PEER_INFO = "peer_info";
    public final static String PARAM_COMPOSING_STATUS = "composing_status";

    /**
     * Sent as a local broadcast after a system SMS arrives, carrying the stored Message under
     * PARAM_MESSAGE.
     */
    public final static String EVENT_MESSAGE_INCOMING = "com.huawei.rcs.message.EVENT_MESSAGE_INCOMING";
    /**
     * Sent by insertCustomMsg with the re-read message under PARAM_MESSAGE; the extra can be null
     * if that lookup finds nothing.
     */
    public final static String EVENT_INSERT_CUSTOM_MESSAGE = "com.huawei.rcs.message.EVENT_INSERT_CUSTOM_MESSAGE";
    public final static String PARAM_MESSAGE = "message";
    /** Chat Start **/
    public final static String PARAM_TEXTINIMAGE = "textInImage";
    public final static String PARAM_CONVERSION = "conversion";
    public final static String EVENT_MESSAGE_STATUS_CHANGED = "com.huawei.rcs.message.EVENT_MESSAGE_STATUS_CHANGED";
    public final static String EVENT_MESSAGE_PROGRESS_CHANGED = "com.huawei.rcs.message.EVENT_MESSAGE_PROGRESS_CHANGED";
    public final static String EVENT_MESSAGE_GROUP_CONVERSATION_CONTACT_CHANGED_NOTIFY = "com.huawei.rcs.message.EVENT_MESSAGE_GROUUP_CONVERSATION_CONTACT_CHANGED_NOTIFY";
    public final static String EVENT_COMPOSING = "com.huawei.rcs.message.COMPOSING";
    public final static String EVENT_GROUP_CREATE = "com.huawei.rcs.message.EVENT_GROUP_CREATE";
    public final static String EVENT_GROUP_DELETED = "com.huawei.rcs.message.EVENT_GROUP_DELETED";
    public final static String EVENT_GROUP_CANCELED = "com.huawei.rcs.message.EVENT_GROUP_CANCELED";
    public final static String EVENT_GROUP_MEMBER_CHANGE = "com.huawei.rcs.message.EVENT_GROUP_MEMBER_CHANGE";
    public final static String EVENT_GROUP_PARTP_INFO_CHANGE = "com.huawei.rcs.message.EVENT_GROUP_PARTP_INFO_CHANGE";
    public final static String EVENT_GROUP_SUBJECT_CHANGE = "com.huawei.rcs.message.EVENT_GROUP_SUBJECT_CHANGE";
    public final static String EVENT_GROUP_SUBJECT_MODIFY_RESULT = "com.huawei.rcs.message.EVENT_GROUP_SUBJECT_MODIFY_RESULT";
    public final static String EVENT_GROUP_MEMBER_ADD_RESULT = "com.huawei.rcs.message.EVENT_GROUP_MEMBER_ADD_RESULT";
    public final static String EVENT_GROUP_MEMBER_REMOVE_RESULT = "com.huawei.rcs.message.EVENT_GROUP_MEMBER_REMOVE_RESULT";
    /**
     * Broadcast with no extras each time an observed conversation content URI changes, unless
     * dbChangeNotifyEnabled is false or init has not set appContext.
     */
    public final static String EVENT_DATABASE_CHANGE = "com.huawei.rcs.message.EVENT_DATABASE_CHANGE";
    public final static String EVENT_SESSION_RELEASED = "com.huawei.rcs.message.EVENT_SESSION_RELEASED";
    public final static String PARAM_TYPE_PARTP_INFO = "param_type_partp_info";
    public final static int PARAM_PARTP_INFO_TYPE_ROLE = 1;
    public final static int PARAM_PARTP_INFO_TYPE_DISPNAME = 2;
    public final static String PARAM_GROUP_ID = "group_id";
    public final static String PARAM_PCURI = "pc_uri";
    public final static String PARAM_STATUS = "status";
    public final static String PARAM_NUMBER = "number";
    public final static String PARAM_SUBJECT = "subject";
    public final static String PARAM_COUNT = "count";
    public final static String PARAM_REASON = "reason";
    public final static int PARAM_GROUP_END_REASON_DEFAULT = 1;
    public final static int PARAM_GROUP_END_REASON_DISMISSED = 2;
    public final static int PARAM_GROUP_END_REASON_KICKED = 3;
    public final static int PARAM_GROUP_END_NOT_ALLOW_REJOIN = 4;
    public final static String PARAM_MESSAGE_KEYID = "message_id";
    

    /**
     * Package-visible application context; null until init() sets it, and every local broadcast
     * and provider lookup in this class goes through it.
     */
    static Context appContext = null;
    /**
     * Set to true only at the end of a fully successful init(); sendText refuses to work while it
     * is false.
     */
    private static boolean initialized = false;
    /**
     * True when init() found no shared database and registered loginStatusReceiver itself;
     * setConfig then leaves that registration untouched.
     */
    private static boolean dbShareDisabled = false;
    public final static int PARAM_MESSAGE_CONTENT_TYPE_FILE = 1;
    public final static int PARAM_MESSAGE_CONTENT_TYPE_IMAGE = 2;
    public final static int PARAM_MESSAGE_CONTENT_TYPE_PTT = 3;
    public final static int PARAM_MESSAGE_CONTENT_TYPE_VCARD = 4;
    public final static int PARAM_MESSAGE_CONTENT_TYPE_VIDEO = 5;
    
    public final static String EVENT_VOICE_MESSAGE_PLAY_STATUS_CHANGED = "com.huawei.rcs.message.EVENT_VOICE_PLAY";
    public final static String EVENT_MEETING_INVITE_INCOMING="com.huawei.rcs.message.MEETING_INVITE_INCOMING";
    /**
     * Cached by init(); methods that call it directly, such as sendComposing or the request-report
     * setters, need init() to have succeeded first.
     */
    private static Messaging messaging = null;

    /**
     * <p>It is used to analysis message send state.
     */
    protected static void ananlysis(Message msg) {
        // Delegates with bCancel false, so the outcome is judged from the message's own status.
        ananlysis(msg, false);
    }//protected static void ananlysis(Message msg)

    /**
     * <p>It is used to analysis message send state.
     */
    protected static void ananlysis(long messageId, int chatType) {
        // The message is reloaded from MessageTable using chat type to pick the table; a missing
        // row becomes null and ends at the null check below.
        Message msg = MessageTable.getInstance().getMessageByMessageId(
                messageId, chatType);
        ananlysis(msg, false);
    }//protected static void ananlysis(long messageId, int chatType)

    /**
     * <p>It is used to analysis message send state.
     */
    protected static void ananlysis(Message msg, boolean bCancel) {
        // A null message, for example from a failed lookup in the id-based overloads, only logs
        // and returns.
        if (null == msg) {
            LogApi.d(TAG, "ananlysis msg is null");
            return;
        }
        LogApi.d(TAG, "ananlysis isSend:" + msg.isSender() + ",type:" + msg.getType()
                + ", status:" + msg.getStatus() + ", isGroup:" + (msg.getChatType() == 2));
        if (!msg.isSender()) {//Only send messages are statistics
            return;
        }
        String singleKey = ((2 == msg.getChatType())
                ? "SA_Group_SendSuccessRate" : "SA_Single_SendSuccessRate");
        String autoKey = ((2 == msg.getChatType())
                ? "SA_Group_SendSuccessRate_AutoTest" 
                : "SA_Single_SendSuccessRate_AutoTest");
        String event = null;
        switch (msg.getType()){
        case 1:
            if (msg instanceof TextMessage) {
                String latitude = ((TextMessage) msg).getTextParam("latitude");
                if (TextUtils.isEmpty(latitude)) {
                    event = "Ca_ITe";
                } else {
                    event = "Ca_IMGeoLocation";
                }
            }
            break;
        case 3:
            event = "Ca_ILo";
            break;
        case 4:
            event = "Ca_IFi";
            break;
        case 5:
            event = "Ca_IPi";
            break;
        case 6:
            event = "Ca_IPT";
            break;
        case 7:
            event = "Ca_IVi";
            break;
        case 8:
            event = "Ca_IVC";
            break;
        case 17:
            event = "Ca_IMIPMessage";
            break;
        }

        @SuppressWarnings("unused")
        String autoEvent = null;
        if (bCancel) {
            event = "Send_Cancel";
        } else {
            if (msg.getStatus() == 64) {
                event = "Send_Failed";
                ConnectivityManager manager = (ConnectivityManager) getContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (null != manager) {
                    NetworkInfo info = manager.getActiveNetworkInfo();
                    if (null != info && !info.isAvailable()) {
                        autoEvent = "Send_NoNet";
                    }
                }
            } else {
                event = "Send_Success";
            }
        }
    }//protected static void ananlysis(Message msg, boolean bCancel)

    /**
     * <p>It is used to analysis message send state.
     */
    protected static void ananlysis(long recordId, boolean bCancel) {
        // File messages are found by their transfer record id rather than message id, then handled
        // like any other message with the given cancel flag.
        FileMessage msg = MessageTable.getInstance().getFileMessageByRecordId(
                recordId);
        ananlysis(msg, bCancel);
    }//protected static void ananlysis(long recordId, boolean bCancel)

    /**
     * Set by init(); the check methods broadcast their error notifications through it, so they
     * must not run before init().
     */
    private static LocalBroadcastManager broadcastManager = null;
    public static final String EVENT_GROUP_INVITE = "com.huawei.rcs.message.EVENT_GROUP_INVITE";

    // This is the list of all possible configurations in common section.
    public static final int CONFIG_MAJOR_SMS_PREFERRED_DOVER_IP = 0;
    /**
     * Of the major types below 200, setConfig handles only 20, 29 and 36 itself. Every other such
     * value goes straight to SciIm.setCfgValue, and getConfig reads it back through
     * SciIm.getCfgValue.
     */
    public static final int CONFIG_MAJOR_SMS_MODE = 1;
    public static final int CONFIG_MAJOR_SMS_CT_MAX_MSG_SIZE = 2; // SMSC max message size.
    public static final int CONFIG_MAJOR_IM_MODE = 3;
    public static final int CONFIG_MAJOR_IM_IS_SUP_QUICK_MODE = 4; // Is support chat quick mode

    public static final int CONFIG_MAJOR_IM_MAX_PAGE_MSG_SIZE = 5; // Chat max message size.
    public static final int CONFIG_MAJOR_IM_GROUP_FACTORY = 7;
    public static final int CONFIG_MAJOR_IM_GROUP_IS_SUP_PERM = 8;
    public static final int CONFIG_MAJOR_NEED_DELIVER_NTY = 9;
    public static final int CONFIG_MAJOR_NEED_DISPLAY_NTY = 10;
    public static final int CONFIG_MAJOR_REFUSE_DISPLAY_NTY = 11;

    public static final int CONFIG_MAJOR_SHARE_MAX_IMAGE_SIZE = 15;
    public static final int CONFIG_MAJOR_SHARE_MAX_FILE_SIZE = 16;
    public static final int CONFIG_MAJOR_SHARE_IS_SUP_OFFLINE = 17; // Is supported by offline share.
    public static final int CONFIG_MAJOR_SHARE_IS_SUP_AT_2G = 18;
    public static final int CONFIG_MAJOR_SHARE_IS_SUP_ICON = 19; // Is support share icon.
    public static final int CONFIG_MAJOR_TYPE_USER_AGENT = 20; // User agent.
    public static final int CONFIG_MAJOR_CPIM_ANONYMOUS = 23;
    public static final int CONFIG_MAJOR_GROUP_AUTO_ACCEPT = 24;
    public static final int CONFIG_MAJOR_FT_AUTO_ACCEPT = 25;
    public static final int CONFIG_MAJOR_GROUP_REPORT = 26;
    public static final int CONFIG_MAJOR_GROUP_DEPARTED = 30;
    public static final int CONFIG_MAJOR_IS_SUP_IM_EXT = 29;

    public static final int CONFIG_MAJOR_IM_USE_BASE64 = 31;

    public static final int CONFIG_MAJOR_IM_PAGE_TO_LARGE_RULE = 32;
    public static final int CONFIG_MAJOR_IS_SUP_FILE_RESUME = 34;

    public static final int CONFIG_MAJOR_REJECT_INVITATION_WHEN_EXIT_GROUP = 36;
    public static final int CONFIG_MAJOR_GROUP_PARTP_LEAVE_IN_FULL_NTY = 37;

    public static final int CONFIG_MAJOR_IM_FT_HTTP_CS_URI = 38;
    public static final int CONFIG_MAJOR_IM_FT_HTTP_CS_USER = 39;
    public static final int CONFIG_MAJOR_IM_FT_DEFAULT_MECH = 40;

    /**
     * Equals Integer.MAX_VALUE; setConfig and getConfig hand minorType to the native layer
     * unchanged.
     */
    public static final int CONFIG_MINOR_TYPE_DEFAULT = 0x7fffffff;

    /**
     * Every major type from 200 to 219 defined here is handled locally in setConfig. Only 208 is
     * also pushed to the native layer. getConfig answers just 200 to 205 and 210 locally and sends
     * the others to SciIm.getCfgValue.
     */
    public static final int CONFIG_MAJOR_USE_SYS_SMS = 200;
    public static final int CONFIG_MAJOR_IS_AUTO_ACCEPT = 201;
    public static final int CONFIG_MAJOR_VS_AUTO_ACCEPT = 202;
    public static final int CONFIG_MAJOR_GROUP_FT_AUTO_ACCEPT = 203;
    public static final int CONFIG_MAJOR_AUTO_RESEND_POLICY = 204;
    public static final int CONFIG_MAJOR_GROUP_IDLE_EXIT_SEND_BYE = 205;
    public static final int CONFIG_MAJOR_VCARD_FILE_ANALYSIS = 207;
    public static final int CONFIG_MAJOR_GROUP_REJOIN_WITH_RECIPIENT_LIST = 208;
    public static final int CONFIG_MAJOR_GROUP_MEMBER_ENTER_INFO_ENABLE = 209;
    public static final int CONFIG_MAJOR_SUPPORT_GROUP_LOCATION_VIA_FILETRANSFER = 210;
    public static final int CONFIG_MAJOR_SUPPORT_IM_DATA_BASE = 211;
    public static final int CONFIG_MAJOR_INSERT_MEMBER_ENTER_MSG_FOR_MANUAL_ACCEPT = 212;
    public static final int CONFIG_MAJOR_IS_SUPPORT_UNDELIVERED = 213;
    public static final int CONFIG_MAJOR_IS_SUPPORT_HTML_FILTER = 214;
    public static final int CONFIG_MAJOR_DELAY_BROADCAST_FAILURE = 215;
    public static final int CONFIG_MAJOR_ADJUST_CONTACT_URI = 216;
    public static final int CONFIG_MAJOR_IS_AUTO_ACCEPT_GROUP_VCARD = 217;
    public static final int CONFIG_MAJOR_USE_SYS_SMS_INIT = 218; 
    public static final int CONFIG_MAJOR_FILE_STORE_PATH = 219;
    
    /**
     * The only pattern getTotalUnreadMessageCount counts; any other value yields 0.
     */
    public static final int UNREAD_MESSAGE_COUNT_PATTERN_SINGLE = 0;
    
    /**
     * <p>It is used to initialize message, contacts and business connect message
     * database.
     */
    public static int init(Context context) {
        // The steps run once per process. initialized turns true only after all of them succeed,
        // so later calls return 0 at once, and a failed call leaves it false so the next call runs
        // them again. LoginApi must already be initialized.
        if (initialized == false) {
            if (!LoginApi.isInit()) {
                LogApi.e(TAG, "init LoginApi is not init!");
                return -1;
            }

            // The native IM layer must return 0; any other value aborts before appContext or any
            // listener is set up.
            if(0 != SciIm.imInital()){
                LogApi.e(TAG, "SciIm.imInital failed!");
                return -1;
            }

            // appContext has to be stored before registerMessageProviders, which reads the package
            // manager through it, and before any receiver that broadcasts through it.
            appContext = context;
            PrefsStore.init(appContext, "MessageApi");
            registerMessageProviders();
            // Runs before registerSmsReceiver, which decides from SmsTable.systemSms whether to
            // listen for SMS broadcasts at all.
            SmsTable.refreshSystemSms();
            registerDbObservers(context);  //Monitor the conversation or chat message
            registerSmsReceiver(context);  //Receive the SMS broadcast
            // The Messaging instance is fetched here but null-checked only after the SMS facade
            // and message status work have been started.
            messaging = Messaging.getInstance(context);
            broadcastManager = LocalBroadcastManager.getInstance(context);
            SmsCtFacade.init(context);
            //initialize all the resend message status
            initMessageStatus();

            // On a null instance the method returns -1 with the observers and SMS receiver already
            // registered and initialized still false.
            if (messaging == null) {
                LogApi.e(TAG, "init get messagingInstance failed!");
                return -1;
            }
            // Public group inserts and updates arrive as local broadcasts with these action
            // strings, carrying the group URI and name as extras.
            broadcastManager.registerReceiver(mPubGroupInfoInsertReceiver,
                    new IntentFilter("EVENT_DB_CHANGED_GROUP_INFO_INSERT"));
            broadcastManager.registerReceiver(mPubGroupInfoUpdateReceiver,
                    new IntentFilter("EVENT_DB_CHANGED_GROUP_INFO_UPDATE"));
            // Without a shared database this class switches the message database per user on login
            // changes, and dbShareDisabled records that init() made this registration.
            if (!SysApi.isDbShare()) {
                dbShareDisabled = true;
                broadcastManager.registerReceiver(loginStatusReceiver,
                        new IntentFilter("com.huawei.rcs.login.STATUS_CHANGED"));
            }
            initialized = true;
            // These run only once initialized is true, so any failed step above never reaches
            // them.
            ChatManager.initContactUriMap(context);
            ChatManager.MessageConfig.init();
        }

        return 0;
    }//public static int init(Context context)

    /**
     * <p>It is used to delete a message by message msgid.
     * <p>
     * param msgId: id, chatType: chat type
     */
    public static int deleteMessageByMsgId(long msgId, int chatType) {
        // Returns whatever MessageTable.deleteMessage returns; no id or init check is made here.
        LogApi.d(TAG, "deleteMessageByMsgId() messageId:" + msgId 
                + " chatType:" + chatType);
        return MessageTable.deleteMessage(msgId, chatType);
    }//public static int deleteMessageByMsgId(long msgId, int chatType)

    /**
     * <p>It is used to get a message by message msgid.
     * <p>
     * msgId: message table id, chatType: chat type, msgType: message 
     * type, such as text, picture, video and file.
     */
    public static Message getMessageByMsgId(long msgId, int chatType,
            int msgType) {
        LogApi.d(TAG, "getMessageByMsgId() messageId:" + msgId + " chatType:" + chatType 
                + " msgType:" + msgType);
        Message msg = null;
        // Ids of 0 or below return null without any query.
        if (msgId <= 0) {
            return msg;
        }
        // msgType picks the lookup. 0 to 3 read plain messages, and 4 to 8 and 25 read file
        // messages. Any other type, for example 9, returns null.
        switch (msgType) {
        // plain messages
        case 0:
        case 1:
        case 2:
        case 3:
            msg = MessageTable.getInstance().getMessageByMessageId(msgId, chatType);
            break;
        // file based messages
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 25:
            msg = MessageTable.getInstance().getFileMessageByMessageId(msgId, chatType);
            break;
        default:
            break;
        }
        return msg;
    }//public static Message getMessageByMsgId(long msgId, int chatType, int msgType)

    /**
     * Registered by init() when the database is not shared, otherwise turned on or off by
     * setConfig for CONFIG_MAJOR_IS_SUP_IM_EXT.
     */
    private static BroadcastReceiver loginStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String currUserName = getCurrentUserName();
            // A missing new_status extra reads as -1, which matches no case below, so the
            // broadcast is ignored.
            int status = intent.getIntExtra("new_status",
                    -1);

            // For status 1, 2 or 3 the provider switches to the current user's database when a
            // user name exists; status 1 also reloads the server configuration.
            if (status == 1
                    || status == 3
                    || status == 2) {
                if (currUserName != null && !currUserName.trim().equals("")) {
                    MessageProvider.switchDatabase(ctx, currUserName);
                }

                if (status == 1) {
                    ChatManager.MessageConfig.loadServerConfig();
                }
            }
        }
    };

    /**
     * Turns the configured user name into a URI and returns its user part. Null comes back when
     * there is no user info or the name is null or blank, and the login receiver then skips the
     * database switch.
     */
    private static String getCurrentUserName() {
        SciLoginUserInfo scUserInfo = SciCfg.getCurUserInfo();
        if(null != scUserInfo && null != scUserInfo.userName && 
                !scUserInfo.userName.trim().equals("")){
            return SciCfg.getUriUserPart(SciCfg
                    .adjustNumberToUriX(scUserInfo.userName));
        }
        LogApi.d(TAG, "getCurUserName scUserInfo is null");
        return null;
    }

 
    /**
     * <p>Creates a hidden group chat entry for an inserted public group.
     */
    private static BroadcastReceiver mPubGroupInfoInsertReceiver = new BroadcastReceiver(){
        // Builds a local group chat row for a public group announced by broadcast, gives it a
        // native global group id and hides it from the conversation list.
        @Override
        public void onReceive(Context context, Intent intent) {
            long currentTime = System.currentTimeMillis();
            String pcUri = intent.getStringExtra("PARAM_PUBGROUP_GROUP_ID");
            String subject = intent.getStringExtra("PARAM_PUBGROUP_GROUP_NAME");
            String groupId = MessageTable.getInstance().generateGroupName();
            LogApi.i(TAG, "mPubGroupInfoInsertReceiver chat_uri : " + pcUri
                            + " subject : " + subject);
            // A conversation already bound to this chat URI ends the handler, so a repeated insert
            // broadcast adds no second row.
            GroupConversation conversation = GroupConversation.getConversationByUri(pcUri);
            if(null != conversation){
                LogApi.i(TAG, "mPubGroupInfoInsertReceiver has found a GroupConversation with the same chatUri");
                return;
            }
            long chatId = 0L;
            // With chatId passed as 0, the returned value is the new row id; every later step
            // works on it.
            chatId = MessageTable.getInstance().addOutgoingChatGroupEntry(
                    chatId, groupId, subject, currentTime, null, null, 
                    null, 1, null, null);
            
            // The thread id is set equal to the chat id; if that update fails the row is left
            // without a global id, ready mark or hidden flag.
            if(!MessageTable.getInstance().resetGroupThreadId(
                    chatId, chatId)){
                return;
            }
            String group_id = null;
            // The global group id comes from the native layer and is saved together with pcUri,
            // which is what ties the row to the public group's URI.
            group_id = SciIm.imGenerateGlobalGrpId();
            MessageTable.getInstance().saveGroupGlobalGroupId(
                    chatId, group_id, pcUri);
            MessageTable.getInstance().markChatGroupStatusAsReady(chatId);
            
            MessageTable.getInstance().addClearMarkTextGroupMessage(chatId, System.currentTimeMillis());

            // The conversation is looked up again now that the row carries pcUri; only a
            // successful lookup gets hidden, otherwise it stays in the list.
            GroupConversation conversationTemp = GroupConversation.getConversationByUri(pcUri);
            if (null == conversationTemp) {
                return;
            }
            conversationTemp.hideFromConversationList();
        }
    };

    private static BroadcastReceiver mPubGroupInfoUpdateReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a conversation that already exists for this URI is renamed; unknown URIs are
            // ignored, and no row is created.
            String pcUri = intent.getStringExtra("PARAM_PUBGROUP_GROUP_ID");
            String subject = intent.getStringExtra("PARAM_PUBGROUP_GROUP_NAME");

            GroupConversation conversation = GroupConversation.getConversationByUri(pcUri);
            if(null == conversation){
                return ;
            }

            long threadId = 0;
            // The thread id is resolved from the chat URI alone, with null as the first argument,
            // and the subject is written to that thread.
            threadId = GroupMessageTable.getGroupThreadIdByChatUri(null, pcUri);

            MessageTable.getInstance().updateGroupSubject(threadId, subject);
        }
    };


    public static final int ERROR_COPING_SMS = -2;
    public static final int ERROR_SYSTEM_SMS = -1;
    public static final int ERROR_COPY_FAIL = -3;
    /**
     * Returns the copy result of MessageTable.copySmsToRcs unchanged.
     */
    public static int copySMSToRCS() {
        return MessageTable.copySmsToRcs();
    }//public static int copySMSToRCS()

    /**
     * Checked on every database change; setting it false silences EVENT_DATABASE_CHANGE without
     * unregistering the observer.
     */
    static boolean dbChangeNotifyEnabled = true;
    /**
     * new Handler() binds to the Looper of the thread that loads this class, and onChange
     * callbacks are delivered on that thread.
     */
    private static ContentObserver dbContentObserver = new ContentObserver(
            new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            broadcastDbChanged();
        }
    };

    /**
     * Unregistering first lets setConfig call this again without a duplicate registration. The
     * observer then listens on both conversation content URIs, and the true argument also covers
     * their descendant URIs.
     */
    private static void registerDbObservers(Context context) {
        if(null == context){
            return;
        }
        context.getContentResolver().unregisterContentObserver(dbContentObserver);
        context.getContentResolver().registerContentObserver(
                MessageConversation.getMessageContentUri(), true,
                dbContentObserver);
        context.getContentResolver().registerContentObserver(GroupConversation.MESSAGE_CONTENT_URI, 
                true, dbContentObserver);
    }

    /**
     * Does nothing until init() has set appContext.
     */
    protected static void broadcastDbChanged() {
        if (dbChangeNotifyEnabled && appContext != null) {
            Intent intent = new Intent(EVENT_DATABASE_CHANGE);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        }
    }

    /**
     * Holds the receiver created by registerSmsReceiver so it can unregister itself; stays null
     * when system SMS is not in use.
     */
    private static BroadcastReceiver smsReceiver = null;

    /**
     * Listens only when system SMS is on at init time; otherwise no SMS receiver exists until init
     * runs again.
     */
    private static void registerSmsReceiver(Context context) {
        if (SmsTable.systemSms) {
            IntentFilter filter = new IntentFilter(SMS_RECEIVED);
            // Integer.MAX_VALUE is the highest priority, so Android offers this ordered broadcast
            // to this receiver before lower-priority ones.
            filter.setPriority(Integer.MAX_VALUE);
            smsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // If system SMS has been turned off since registration, the receiver
                    // unregisters itself through appContext on the next SMS and drops it.
                    if(!SmsTable.systemSms){
                        appContext.unregisterReceiver(smsReceiver);
                        return;
                    }
                    Bundle bundle = intent.getExtras();
                    if (null == bundle){
                        return; 
                    }
                    // A broadcast without extras or without a pdus entry is ignored.
                    Object pdusObj = bundle.get("pdus");
                    if (null == pdusObj){
                        return;
                    }
                    LogApi.d(TAG, "smsBroadcastReceiver onReceive");

                    Object[] pdus = (Object[]) pdusObj;
                    // Only the first PDU is decoded because only its sender address is used; the
                    // message itself is read back by address later.
                    if (pdus.length > 0) {
                        SmsMessage sms = SmsMessage
                                .createFromPdu((byte[]) pdus[0]);

                        LogApi.d(TAG, "smsBroadcastReceiver onReceive have sms and number:" + 
                                        sms.getOriginatingAddress());
                        // The sender address is posted with a one second delay, after which
                        // handleSmsReceived fetches the newest stored SMS for that address.
                        smsHandler.sendMessageDelayed(smsHandler.obtainMessage(
                                MSG_SMS_RECEIVED, 
                                sms.getOriginatingAddress()), 1000L);
                    }
                }
            };

            context.registerReceiver(smsReceiver, filter);
        }
    }

    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * Created at class load on that thread's Looper; it acts only on MSG_SMS_RECEIVED and drops
     * other what codes.
     */
    private static Handler smsHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case MSG_SMS_RECEIVED: {
                handleSmsReceived(msg);
            }
                break;
            }
        }
    };

    private static final int MSG_SMS_RECEIVED = 1;

    /**
     * msg.obj carries the sender address string; a null address or no stored SMS for it ends
     * without any broadcast.
     */
    private static void handleSmsReceived(android.os.Message msg) {
        LogApi.d(TAG, "receiveSms number:" + msg.obj);
        if(null == msg.obj){
            return;
        }
        
        Message message = TextMessage.getLastestSms((String) msg.obj);

        if (message == null) {
            return;
        }

        Intent intent = new Intent(EVENT_MESSAGE_INCOMING);
        intent.putExtra(PARAM_MESSAGE, message);
        LogApi.d(TAG, "broadcastIncomingMessage msgId:" + message.getKeyId());
        // The broadcast goes through appContext, so it depends on init() having run.
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }
    
    /**
     * Reads this app's own manifest providers and hands each matching provider its declared
     * authority, so content URIs follow whatever authority the host app declares.
     */
    private static void registerMessageProviders() {
        try {
            PackageInfo packageInfo = appContext.getPackageManager()
                    .getPackageInfo(appContext.getApplicationContext().getPackageName(),
                            PackageManager.GET_PROVIDERS);
            ProviderInfo[] pis = packageInfo.providers;
            if (null != pis) {
                for (ProviderInfo pi : pis) {
                    // Names are compared case-insensitively against the two provider class names;
                    // any other provider is skipped.
                    if (MessageProvider.class.getName().equalsIgnoreCase(
                            pi.name)) {
                        MessageProvider.setAuthority(pi.authority);
                    } else if (JoynMessageProvider.class.getName()
                            .equalsIgnoreCase(pi.name)) {
                        JoynMessageProvider.setAuth(pi.authority);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is only logged, so both authorities stay as they were.
            LogApi.e(TAG, 
                    "getPackageInfo name not found exception:" + e.getMessage());
        }
    }

    /**
     * Returns null until init() stores the context.
     */
    protected static Context getContext(){
        return appContext;
    }

    /**
     * Returns null before init(), or when the stored row for the new id is not a TextMessage.
     */
    public static TextMessage sendText(String recipient, String content) {
        TextMessage msg = null;

        if (!initialized) {//Make sure you've been initialized
            return msg;
        }
        long msgId = messaging
                .sendTextMessageNew(recipient, content, null);
        // The lookup uses chat type 1, the same value sendLocation and getMessageById use.
        Message tmp = MessageTable.getInstance().getMessageByMessageId(msgId, 1);
        if (tmp instanceof TextMessage) {
            msg = (TextMessage) tmp;
        }
        return msg;
    }//public static TextMessage sendText(String recipient, String content)

    /**
     * <p>It is used to set the welcome message.
     */
    public static void setWelcomeMessage(String recipient,String content){
        // An empty recipient is ignored; the content is not checked.
        if (TextUtils.isEmpty(recipient)){
            return;
        }
        Messaging.getInstance(appContext).addSecretaryMessageToInbox(recipient, content);//The secretary to send text message
        
    }
    
    /**
     * <p>It is used to send the ip message.
     */
    public static int sendIPMessage(String recipient,String telephonyNumber,IpMessage ipMsg) {
        
        // Each IpMessage field is copied one to one into the native send structure. The global
        // message time becomes the scheduled delivery time and the receipt done time the validity
        // end, and a null ipMsg throws NullPointerException here.
        SciIm.SmsCtSendMsg ctMsg = new SciIm.SmsCtSendMsg();
        ctMsg.setarray(ipMsg.getByteArray());
        ctMsg.setDataCoding(ipMsg.getMsgDataCoding());
        ctMsg.setLongMsgId(ipMsg.getLongMsgId());
        ctMsg.setLongMsgSeq(ipMsg.getLongMsgSeq());
        ctMsg.setLongMsgSum(ipMsg.getLongMsgSum());
        ctMsg.setMsgClass(ipMsg.getMsgClass());
        ctMsg.setMsgLen(ipMsg.getMsgLen());
        ctMsg.setPriority(ipMsg.getPriotity());
        ctMsg.setRequestDeliverReport(ipMsg.getbRequestDeliverReport());
        ctMsg.setScheduleDeliverTime(ipMsg.getGlobalMsgTime());
        ctMsg.setSmsMsg(ipMsg.getSmsMsg());
        ctMsg.setValidEndTime(ipMsg.getReceiptDoneTime());
       
        // The facade's result is returned unchanged.
        return SmsCtFacade.sendMessage(recipient,telephonyNumber,ctMsg);
    }

    /**
     * <p>It is used for get control information about the maximum message length.
     * <p>
     * @return
     * Integer
     */
    public static int getMaxMsgLen(){
        return SmsCtFacade.getMaxMessageLength();
    }
    
    public static void sendComposing(String recipient) {
        // When login supports numbers with a country code, the recipient gets one added before the
        // composing status is sent.
        if (LoginApi.getIsSuptTelNumberWithCountryCode()) {
            recipient = CountryCodeUtil.addCountryCodeToNumber(recipient);
        }
        messaging.sendComposingStatus(recipient);
    }

    public static LocationMessage sendLocation(String recipient, double longitude, double latitude) {
        
      // An empty recipient returns null before anything is sent.
      if  (TextUtils.isEmpty(recipient)) {
            return null;
        }
        // Latitude goes before longitude in the query, the reverse of the parameter order:
        // longitude 2.35 and latitude 48.85 give q=48.85,2.35.
        StringBuilder builder = new StringBuilder();
        builder.append("http://maps.google.com/?q=");
        builder.append(latitude);
        builder.append(",");
        builder.append(longitude);        
        
        long messageId = messaging.sendLocationMessage(recipient, builder.toString(), null);
        // The new message is reread with chat type 1 and returned only if it is a LocationMessage,
        // otherwise null.
        Message tmp = MessageTable.getInstance().getMessageByMessageId(
                messageId, 1);
        LocationMessage msg = null;
        if (tmp instanceof LocationMessage) {
            msg = (LocationMessage) tmp;
        }

        return msg;
    }//public static LocationMessage sendLocation(String recipient, double longitude, double latitude)

    /**
     * <p>Picture messages is sent to the file path.
     * <p>
     * param recipient: receiver, imageFilePath: image file path
     */
    public static ImageMessage sendImage(String recipient, String imageFilePath) {
        // Either argument empty returns null without starting a transfer.
        if (TextUtils.isEmpty(recipient) || TextUtils.isEmpty(imageFilePath)) {
            return null;
        }

        // A null session means the transfer did not start, and null is returned.
        FileTransferSession sesionInfo = MessagingApi.messaging
            .transferImageFile(recipient, imageFilePath, -1, null, 0, null);
        if (null == sesionInfo) {
            return null;
        }
        ImageMessage msg = null;
        try {
            // The transfer's session id doubles as the record id of the stored file message; only
            // an ImageMessage is returned.
            FileMessage tmp = MessageTable.getInstance().getFileMessageByRecordId(sesionInfo.getSessionId());
            if (tmp instanceof ImageMessage) {
                msg = (ImageMessage) tmp;
            }
            if(null != msg){
                // The returned object gets the current time as its local date time.
                msg.setLocalDateTime(System.currentTimeMillis());
            }
        } catch (RemoteException e) {
            // A failed lookup turns into a null result instead of an exception.
            return null;
        }
        return msg;
    }//public static ImageMessage sendImage(String recipient, String imageFilePath)

    /**
     * <p>File messages is sent to the file path.
     * <p>
     * param recipient: receiver, fileFilePath: file path
     */
    public static FileMessage sendFile(String recipient, String fileFilePath)
            throws RemoteException {
        if (TextUtils.isEmpty(recipient) || TextUtils.isEmpty(fileFilePath)) {
            return null;
        }
        

        // Uses the no-argument Messaging.getInstance, not the cached field, so a null instance
        // simply returns null.
        Messaging messaging = Messaging.getInstance();
        if (null != messaging) {
            FileTransferSession sesionInfo = messaging.transferFile(recipient,
                    fileFilePath, -1, null,0,-1);
            if(null == sesionInfo){
                return null;
            }
            FileMessage tmp = null;
            // A RemoteException here leaves tmp null, so the method returns null instead.
            try{
                tmp = MessageTable.getInstance().getFileMessageByRecordId(sesionInfo.getSessionId());
            }catch(RemoteException e){ //Never throw a exception here
            }
            if(null != tmp){
                tmp.setLocalDateTime(System.currentTimeMillis());
            }
            return tmp;
        }

        return null;
    }//public static FileMessage sendFile(String recipient, String fileFilePath)

    /**
     * It is used to insert or update the custom conversation
     * @param recipient String, the receiver's number
     * @param serviceContent String, the service content
     * @return true if the entry was stored
     */
    public static boolean insertCustomConversation(String recipient, String serviceContent) {
        long chatId = 0l;
        long date = System.currentTimeMillis();
        boolean success = true;
        // -1 means no custom row exists for this recipient yet.
        long threadId = MessageTable.getInstance().queryCustomEntry(recipient);
        if (threadId != -1) {
             // contact exsit,update the operation_time and content
             success = MessageTable.getInstance().updateCustomChatEntry(threadId,recipient, serviceContent, date);
        } else {
             // contact not exsit ,insert new one
            chatId = MessageTable.getInstance().addChatCustomEntry(chatId, recipient, serviceContent,date);
            // A new row gets its own id as thread id, the same pattern used for public groups.
            success = MessageTable.getInstance().updateChatThreadId(chatId, chatId);
        }
        return success;
    }//public static boolean insertCustomConversation(String recipient, String serviceContent)

    /**
     * Get Message conversation
     * @param recipient the peer address
     */
    public static MessageConversation getConversation(String recipient) {
        // Uses appContext, so init() must have run.
        return ConversationFactory.getConversation2(appContext, recipient);
    }

    /**
     * Set request delivery report
     * @param Isrequest boolean
     */
    public static int setRequestDeliveryStatus(boolean Isrequest) {
        // Always returns 0; the flag is kept by the cached Messaging instance.
        messaging.setSendRequestDeli(Isrequest);
        return 0;
    }

    /**
     * Set request display report
     * @param Isrequest boolean
     */
    public static int setRequestDisplayStatus(boolean Isrequest) {
        messaging.setSendRequestDisp(Isrequest);
        return 0;
    }
    
    /**
     * Set allow send display.
     * @param Isallow To allow send disposition-notification or not.
     * @return Return 0 set allow send display notification success.
     */
    public static int setAllowSendDisplayStatus(boolean Isallow) {
        // Stored in account preferences under the key getAllowSendDisplayStatus reads.
        AccountPrefs.setBool("key_send_request_display_notify", Isallow);
        return 0;
    }

    /**
     * Get request delivery report
     */
    public static boolean getRequestDeliveryStatus() {
        return messaging.getSendRequestDeli();
    }

    /**
     * Get request display report
     */
    public static boolean getRequestDisplayStatus() {
        return messaging.getSendRequestDisp();
    }
    
    /**
     * Get allow send display.
     * 
     * @return Return allow send disposition-notification or not.
     */
    public static boolean getAllowSendDisplayStatus() {
        // Defaults to true when the key was never written.
        return AccountPrefs.getBool("key_send_request_display_notify",
                true);
    }

    public static List<Message> getMessageList(String number, int chatType) {
        // Offset 0 reads from the start of the list.
        return getMessageList(number, chatType, 0);
    }

    public static List<Message> getMessageList(String number, int chatType, int offset) {
        return MessageTable.getAllMessage(appContext, number, chatType, offset);
    }

    public static List<MessageConversation> getConversationList() {
        return getConversationList(0);
    }

    /**
     * It is used for get the conversation list ,Optimize acquisition speed.
     * return List<MessageConversation> conversation list
     */
    public static List<MessageConversation> getConversationList(int limit) {
        LogApi.d(TAG, "getConversationList() limit:" + limit);
        if (0 > limit) {//If the number of eligible data is negative, then it is to take all data
            limit = 0;
        }
        // Uses getContext(), so the result depends on init() having stored the context.
        return ConversationFactory
                .getMessageConversationList2(getContext(), limit);
    }

    /**
     * Get all conversations(P2P conversations and GroupConversations)
     */
    public static List<Conversation> getAllConversations() {
        return getConversations(0);
    }

    /**
     * Get limited number of conversations
     * @param limit int
     * limit means the number of conversations returned.
     */
    public static List<Conversation> getConversations(int limit) {
        // A negative limit is clamped to 0 just as in getConversationList; the list mixes
        // one-to-one and group conversations.
        if (0 > limit) {
            limit = 0;
        }
        return ConversationFactory.getMixedConversationList(limit);
    }//public static List<Conversation> getConversations(int limit)

    /**
     * Get public group list.
     * @return The public group list.
     */
    public static List<Conversation> getGroupListInContact() {

        // A limit of 0 is passed straight through.
        return ConversationFactory.getConversationList(0);
    }

    /**
     * Search messages by condition.
     * 
     * @param queryString
     *            String, the key word
     * @param targetConversationList
     *            List, the conversation list
     * @param queryCondition
     *            HashMap<String,String>, the condition
     * @return List, the conversation list
     */
    public static List<Conversation> searchConversations(
            String queryString,List<Conversation> targetConversationList,
            HashMap<String, String> queryCondition) {
        
        // The key word moves to the last argument of the MessageTable call.
        return MessageTable.searchTextMessagesByCondition(targetConversationList,
                queryCondition, queryString);
    }

    public static void openTolistUncompletedMessage() {
        // Sets the file transfer manager's add-after-completed flag to false; nothing in this
        // class sets it back.
        FileTransferManager.setbIsaddAfterCompleted(false);
    }//public static void openTolistUncompletedMessage()

    public static boolean isSupShareAt2G() {
        return Messaging.getInstance().isSupShareAt2G();
    }

    public static boolean isSupOfflineShare() {
        return messaging.isSupOfflineShare();
    }

    public static boolean isSupOfflineSend() {
        return messaging.isSupOfflineSend();
    }
    
    /**
     * <p>It is used to get the global time.
     * <p>
     * @return
     * Date
     */
    protected static Date getGlobalTime(String species){
        // An empty string returns null. Otherwise the GMT string goes to UTC seconds, then local
        // seconds, then is multiplied by 1000 for Date, so 1,700,000,000 s becomes
        // 1,700,000,000,000 ms.
        if(TextUtils.isEmpty(species)){
            return null;
        }
        
        long gmtSeconds = SciIm.UTCToLocalTimeSec(SciIm.convertGMTToUTC(species));
        return new Date(gmtSeconds * 1000L);
    }//protected static Date getGlobalTime(String species)
    
    /**
     * The final true argument is passed to Messaging with the recipient and message id.
     */
    protected static void sendDisplayNotification(String recipient, long msgId) {
        messaging.sendDisplayIndicator(recipient, msgId, true);
    }
    
    /**
     * Check the file size
     * param filePath String : the file path
     * param isImage boolean: if image
     * return boolean true is a error, otherwise return false
     */
    protected static boolean checkShareFileError(String filePath, boolean isImage, boolean isPowerOn) {
        // Returns true and broadcasts EVENT_MESSAGE_ERROR_NOTIFY when sharing must be refused,
        // false when the file may be sent.
        long fileSize = 0;
        File file = null;
        // The size stays 0 for an empty path, a directory or an unreadable file, and that 0 fails
        // the size test below with MESSAGE_ERROR_MAXSIZE.
        if (!TextUtils.isEmpty(filePath)) {
            file = new File(filePath);
            if (file.isFile() && file.canRead()) {
                fileSize = file.length();
            }
        }
        
        int networkType = SysApi.NetUtils.getNetworkType(getContext());
        // should get from dm
        long dmSize = isImage ? messaging.getMaxImageShareSize() 
                : messaging.getMaxFileShareSize();
        LogApi.d(TAG, "checkShareFileError() file:" + filePath +
                ",dmSize:" + dmSize + ",filesize:" + fileSize);
        
        Intent intent = new Intent(EVENT_MESSAGE_ERROR_NOTIFY);
        // network type 3 is 2G
        if (!isPowerOn && (3 == networkType)) {
            boolean is2GShareSupport = messaging.isSupShareAt2G();
            if (!is2GShareSupport) {
                intent.putExtra(PARAM_MESSAGE_ERROR_TYPE, MESSAGE_ERROR_NOT_SUPPORT_2G);
                broadcastManager.sendBroadcast(intent);
                return true;
            }
        }
        
        // Passes only for a non-empty file when dmSize is 0 or less, which lets any size through,
        // or when its size in whole KiB is below dmSize. For example, 2,560,000 bytes is 2500
        // after integer division, so it passes with dmSize 2501 but not with 2500.
        if ((fileSize > 0) && 
                ((0 >= dmSize) || ((fileSize / 1024) < (dmSize)))) {
            return false;
        }
        intent.putExtra(PARAM_MESSAGE_ERROR_TYPE, MESSAGE_ERROR_MAXSIZE);
        broadcastManager.sendBroadcast(intent);
        return true;
    }//protected static boolean checkShareFileError(String filePath, boolean isImage, boolean isPowerOn)
    
    /**
     * Returns true for an error: a missing or unreadable file, or a size outside 1 to 10239 bytes.
     * An empty path returns false.
     */
    protected static boolean checkPreviewFileSizeError(String filePath) {
        if (TextUtils.isEmpty(filePath))
            return false;
    	
        long fileSize = 0;
        File file = new File(filePath);
    	if (file.isFile() && file.canRead()) {
    	    fileSize = file.length();
    	} else {
            return true;
        }
        
    	LogApi.d(TAG, "checkPreviewFileSize() file:" + filePath + ",filesize:" + fileSize);
        
    	// 10239 bytes gives -1, which passes; 10240 gives 0, and a zero-byte file is refused as
    	// well.
    	if((fileSize == 0) || (0 <= (fileSize - 10240))) {
            return true;
        }
    	
    	return false;
    }
    
    /**
     * Check the file size
     * param filePath String : the file path
     * return boolean true is a error, otherwise return false
     */
    protected static boolean checkShareFileError(String filePath, boolean isPowerOn) {
        
        // Checks against the file limit by passing isImage as false.
        return checkShareFileError(filePath, false, isPowerOn);
    }//protected static boolean checkShareFileError(String filePath, boolean isPowerOn)
    
    /**
     * Check the image size
     * @param filePath String : the file path
     * @return boolean true is a error, otherwise return false
     */
    protected static boolean checkShareImageError(String filePath, boolean isPowerOn) {
        return checkShareFileError(filePath, true, isPowerOn);
    }

    /**
     * Check the video time
     * param filePath String : the file path
     * return boolean true is a error, otherwise return false
     */
    protected static boolean checkShareTimeError(String filePath) {
        // A video whose duration cannot be read counts as 0 seconds and so always passes.
        int duration = getVideoDuration(filePath);
        // should get from dm
        int dmDuration = (int) SciIm.imShareGetMaxTimeVideoShare();
        LogApi.d(TAG, "checkShareTimeError dmDuration:" + dmDuration +
                ", duration:" + duration);
        // A limit of 0 disables the check; otherwise a 61 second clip against a 60 second limit is
        // refused with MESSAGE_ERROR_MAXSIZE.
        if (0 != dmDuration && duration > dmDuration) {
            Intent intent = new Intent(EVENT_MESSAGE_ERROR_NOTIFY);
            intent.putExtra(PARAM_MESSAGE_ERROR_TYPE, MESSAGE_ERROR_MAXSIZE);
            broadcastManager.sendBroadcast(intent);
            return true;
        }
        return false;        
    }

    /**
     * Check the file size
     * param filePath String : the file path
     * return boolean true is a error, otherwise return false
     */
    protected static boolean checGroupkShareFileError(String filePath, boolean isPowerOn) {
        // Uses exactly the same limits as a one-to-one file share.
        return checkShareFileError(filePath, isPowerOn);
    }

    /**
     * <p>It is used to set the all message status .
     * <p>
     * it is for group message when restart RCS
     */
    private static void initMessageStatus() {
        // Runs off the caller's thread. The rcs_uninstalled flag defaults to true, so the first
        // run after it is missing clears the flag and converts media message types. Each later run
        // marks messages left in a sending state as failed.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean uninstalled = AccountPrefs.getBool("rcs_uninstalled", true);
                //if not have the flag and set all the resend message status
                if (!uninstalled) {
                    //update all the resend message status
                    MessageTable.markAllSendingGroupMessageStatusAsFailed();
                    try {
                        MessageTable.markAllSendingMessageStatusAsFailed();
                    } catch (Exception e) {
                        LogApi.d(TAG, "initMessage markAllSendingMessageStatusAsFailed error:", e);
                    }
                } else {
                    //set uninstalled flag to close
                    AccountPrefs.setBool("rcs_uninstalled", false);
                }
                if (uninstalled) {
                    //update all the media message type to IM
                    try {
                        MessageTable.markAllMediaMessageTypeAsIm();
                    } catch (Exception e) {
                        LogApi.d(TAG, "initMessage markAllMediaMessageTypeAsIm error:", e);
                    }
                }
            }
        };
        // shutdown() after submit still lets the task finish; it only stops new tasks, so the
        // worker thread ends once the task is done.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(runnable);
        executor.shutdown();
    }
    
    
    /**
     * Returns 1 for a null value. Locally handled types return 0 whatever happens inside them;
     * every other type returns the native setter's result.
     */
    public static int setConfig(int majorType, int minorType, String value){
        if(null == value){
            return 1;
        }

        SciLog.logApi(TAG, "setConfig majorType:"+majorType+" minorType:"+minorType+" value:"+value);
        switch(majorType){
            case CONFIG_MAJOR_USE_SYS_SMS:
                // Only "0" and "1" are applied; any other value is ignored, yet 0 is still
                // returned.
                if(!TextUtils.isEmpty(value) && 
                        (value.equals("1") || value.equals("0"))){
                    PrefsStore.saveBoolean("TYPE_USE_SYS_SMS", 
                            value.equals("1"));
                    // The system SMS choice is refreshed first, then the database observers are
                    // re-registered with appContext.
                    SmsTable.refreshSystemSms();
                    registerDbObservers(appContext);
                }
                return 0;
            case CONFIG_MAJOR_IS_AUTO_ACCEPT:
                // Here and below a flag becomes true only for the exact string "1". Any other
                // value, including "true", turns it off. A missing Messaging instance skips the
                // change but still returns 0.
                Messaging instance = Messaging.getInstance();
                if(null != instance){
                    instance.setImageShareAutoAccept("1".equals(value));
                }
                return 0;
            case CONFIG_MAJOR_VS_AUTO_ACCEPT:
                instance = Messaging.getInstance();
                if(null != instance){
                    instance.setVideoShareAutoAccept("1".equals(value));
                }
                return 0;
            case CONFIG_MAJOR_GROUP_FT_AUTO_ACCEPT:
                instance = Messaging.getInstance();
                if(null != instance){
                    instance.setGroupFileAutoAccept("1".equals(value));
                }
                return 0;
            case CONFIG_MAJOR_AUTO_RESEND_POLICY:
                instance = Messaging.getInstance();
                if(null != instance){
                    instance.setSupAutoResend("1".equals(value));
                }
                return 0;
            case CONFIG_MAJOR_GROUP_IDLE_EXIT_SEND_BYE:
                instance = Messaging.getInstance();
                if(null != instance){
                    instance.setIdleExitGrpSendBye("1".equals(value));
                }
                return 0;
                
            case CONFIG_MAJOR_VCARD_FILE_ANALYSIS:
                instance = Messaging.getInstance();
                if (null != instance) {
                    instance.setVcardIsNotToAnalysis("1".equals(value));
                }
                return 0;

            case CONFIG_MAJOR_GROUP_REJOIN_WITH_RECIPIENT_LIST:
                instance = Messaging.getInstance();
                if (null != instance) {
                    instance.setGroupRejoinWithRecipientList("1".equals(value));
                    // Also pushed to the native configuration under a fixed key with the caller's
                    // minor type; that result is ignored.
                    SciIm.setCfgValue(33,
                            minorType, value);
                }
                return 0;

            case CONFIG_MAJOR_GROUP_MEMBER_ENTER_INFO_ENABLE:
                instance = Messaging.getInstance();
                if (null != instance) {
                    instance.setMemberEnterInfoEnable("1".equals(value));
                }
                return 0;

            case CONFIG_MAJOR_SUPPORT_GROUP_LOCATION_VIA_FILETRANSFER:
                instance = Messaging.getInstance();
                if (null != instance) {
                    instance.setIsSupGroupLocationViaFt("1".equals(value));
                }
                return 0;

            case CONFIG_MAJOR_SUPPORT_IM_DATA_BASE:
                // Set through a static method, so no Messaging instance is needed.
                Messaging.setSupDb("1".equals(value));
                return 0;

            case CONFIG_MAJOR_INSERT_MEMBER_ENTER_MSG_FOR_MANUAL_ACCEPT:
                instance = Messaging.getInstance();
                if (null != instance) {
                    instance.setInsertMemberEnterMsgForManualAccept("1"
                            .equals(value));
                }
                return 0;

            case CONFIG_MAJOR_IS_SUPPORT_UNDELIVERED:
                instance = Messaging.getInstance();
                if (null != instance) {
                    instance.setImIsSupportUndelivered("1".equals(value));
                    // The same value updates both chat messages and file transfers.
                    FileTransferManager.setFtIsSupportUndelivered("1".equals(value));
                }
                return 0;

            case CONFIG_MAJOR_IS_SUPPORT_HTML_FILTER:
                instance = Messaging.getInstance();
                if (null != instance) {
                    instance.setIsSuptHtmlFilter("1".equals(value));
                }
                return 0;

            case CONFIG_MAJOR_DELAY_BROADCAST_FAILURE:
                instance = Messaging.getInstance();
                if (null != instance) {
                    instance.setSupBroadFailure("1".equals(value));
                }
                return 0;

            case CONFIG_MAJOR_ADJUST_CONTACT_URI:
                instance = Messaging.getInstance();
                if (null != instance) {
                    instance.setIsNeedToAdjustUri("1".equals(value));
                }
                return 0;

            case CONFIG_MAJOR_IS_AUTO_ACCEPT_GROUP_VCARD:
                FileTransferManager.setIsAutoAcceptGroupVcard("1".equals(value));
                return 0;
                
            case CONFIG_MAJOR_USE_SYS_SMS_INIT:
                if(!TextUtils.isEmpty(value) && 
                        (value.equals("1") || value.equals("0"))){
                    SmsTable.setInitSystemSms(value.equals("1"));
                }
                return 0;
                
            case CONFIG_MAJOR_FILE_STORE_PATH:
                // The value is stored as given; no path check is made.
                ChatManager.MessageConfig.setString("CFG_FILE_STORE_PATH", value);
                return 0;
            // When init() registered no login receiver itself, the receiver is removed and put
            // back only for "1", so repeated calls never leave it registered twice.
            case CONFIG_MAJOR_IS_SUP_IM_EXT:
                instance = Messaging.getInstance();
                if (null != instance) {
                    instance.setIsSuptPrvImExt("1".equals(value));
                    SciIm.setCfgValue(majorType, minorType, value);
                    
                    if (null != broadcastManager && !dbShareDisabled) {
                        broadcastManager.unregisterReceiver(loginStatusReceiver);
                        if ("1".equals(value)) {
                            broadcastManager.registerReceiver(loginStatusReceiver,
                                    new IntentFilter(
                                            "com.huawei.rcs.login.STATUS_CHANGED"));
                        }
                    }
                }
                return 0;
            case CONFIG_MAJOR_REJECT_INVITATION_WHEN_EXIT_GROUP:
                instance = Messaging.getInstance();
                if (null != instance) {
                    instance.setIsNeedToRejectInvitationWhenExitGroup("1".equals(value));
                }
                // The flag is set locally, and the native layer's return code becomes the result.
                return SciIm.setCfgValue(majorType, minorType, value);
            case CONFIG_MAJOR_TYPE_USER_AGENT:
                return SciCfg.setUserAgent(value);
            default:
                // Unknown major types, including most below 200, go to the native configuration
                // unchanged.
                return SciIm.setCfgValue(majorType, minorType, value);
        }//switch
    }
    
    /**
     * Returns null for the locally held settings when there is no Messaging instance; all other
     * types come from the native configuration.
     */
    public static String getConfig(int majorType, int minorType){
        
        switch(majorType){
            case CONFIG_MAJOR_USE_SYS_SMS:
                return String.valueOf(SmsTable.getSystemSms());
            case CONFIG_MAJOR_IS_AUTO_ACCEPT:
                Messaging instance = Messaging.getInstance();
                if(null != instance){
                    return String.valueOf(instance.getImageShareAutoAccept());
                }
                return null;
            case CONFIG_MAJOR_VS_AUTO_ACCEPT:
                instance = Messaging.getInstance();
                if(null != instance){
                    return String.valueOf(instance.getVideoShareAutoAccept());
                }
                return null;
            case CONFIG_MAJOR_GROUP_FT_AUTO_ACCEPT:
                instance = Messaging.getInstance();
                if(null != instance){
                    return String.valueOf(instance.getGroupFileAutoAccept());
                }
                return null;
            case CONFIG_MAJOR_AUTO_RESEND_POLICY:
                instance = Messaging.getInstance();
                if(null != instance){
                    return String.valueOf(instance.getSupAutoResend());
                }
                return null;
            case CONFIG_MAJOR_GROUP_IDLE_EXIT_SEND_BYE:
                instance = Messaging.getInstance();
                if(null != instance){
                    return String.valueOf(instance.getIdleExitGrpSendBye());
                }
                return null;
            case CONFIG_MAJOR_SUPPORT_GROUP_LOCATION_VIA_FILETRANSFER:
                instance = Messaging.getInstance();
                if (null != instance) {
                    return String.valueOf(instance.getIsSupGroupLocationViaFt());
                }
                return null;
            default:
                return SciIm.getCfgValue(majorType, minorType);
        
        }//switch
    }
    
    /**
     * Returns 0 once the filter is applied, 1 when no Messaging instance exists.
     */
    public static int setMsgTypeFilter(int msgTypeFilter){
        Messaging instance = Messaging.getInstance();
        if(null != instance){
            instance.setMsgTypeFilter(msgTypeFilter, true);
            return 0;
        }else{
            return 1;
        }
    }
    
    /**
     * Carried under PARAM_MESSAGE_ERROR_TYPE in EVENT_MESSAGE_ERROR_NOTIFY broadcasts; the checks
     * in this class send 1 and 6.
     */
    public static final int MESSAGE_ERROR_NOT_SUPPORT_2G = 1;
    public static final int MESSAGE_ERROR_NOT_SUPPORT_OFFLINE_MESSAGE = 3;
    public static final int MESSAGE_ERROR_NOT_SUPPORT_IN_TEMP_GROUP = 5;
    public static final int MESSAGE_ERROR_MAXSIZE = 6;
    public static final String EVENT_MESSAGE_ERROR_NOTIFY = "EVENT_MESSAGE_ERROR_NOTIFY";
    public static final String PARAM_MESSAGE_ERROR_TYPE = "PARAM_MESSAGE_ERROR_TYPE";
    
    /**
     * Accepts a group invitation.
     * 
     * @param groupUri Group chat conversation URI
     */
    public static void groupInviteAccept(String groupUri){
        // Uses the cached Messaging instance, so init() must have succeeded.
        messaging.groupInviteAccept(groupUri);
    }
    
    /**
     * Rejects a group invitation.
     * 
     * @param groupUri Group chat conversation URI
     */
    public static void groupInviteReject(String groupUri){
        messaging.groupInviteReject(groupUri);
    }

    public static long getWarnImageShareSize() {
        return SciIm.imShareGetWarnImageSize();
    }

    public static long getWarnFileShareSize(){
        return SciIm.imShareGetWarnFileSize();
    }
    // Get video time in seconds
    protected static int getVideoDuration(String filePath){
        // Returns whole seconds, or 0 when the source or the duration metadata cannot be read.
        int duration = 0;
        MediaMetadataRetriever retriever = null;
        try{
            retriever = new MediaMetadataRetriever();  
            retriever.setDataSource(filePath);
            String duration1 = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try{
                duration = Integer.parseInt(duration1);
                // Milliseconds are truncated by integer division, so 61999 ms becomes 61 s.
                duration = duration / 1000;
            }catch(Exception e){
                LogApi.e(TAG , "getVideoDuration parseInt exception");
            }
        }catch(Exception e){
            LogApi.e(TAG, "getVideoDuration file:" + filePath
                    + ", error:" + e.getMessage());
        }finally{
            // The retriever is released in every case, and a failure while releasing is only
            // logged.
            if (null != retriever) {
                try{
                    retriever.release();
                }catch(Exception e){
                    LogApi.e(TAG, "getVideoDuration release error:" + e.getMessage());
                }
            }
        }

        LogApi.d(TAG, "getVideoDuration file:" + filePath
                + ", duration:" + duration);
        return duration;
    }
    
    /**
     * Writes an SMS row into the inbox, adds the extension row for it, then broadcasts the reread
     * message. A null insert result ends the method with nothing broadcast.
     */
    public static void insertCustomMsg(final Context context, String recipient, String telephonyNumber, 
            String content, boolean isIncomming, long sentDate) {

        Uri uri = SmsTable.Sms.Inbox.inboxUri;

        ContentValues values = new ContentValues();
        values.put("read", isIncomming);
        values.put("address", recipient);

        values.put("date", sentDate);

        values.put("service_center",telephonyNumber);
        values.put("body", content);

        values.put("status", 0);

        // Insert the SMS
        Uri msgUri = context.getContentResolver().insert(uri, values);

        if (null == msgUri) {
            return;
        }

        // The conversation id is found by address so the extension row can be linked to its
        // thread.
        long chatId = MessageTable.getConversationIdByAddress(recipient);

        // The new row id is taken from the last segment of the returned URI, and a non-numeric
        // segment makes parseLong throw.
        long msgId = Long.parseLong(msgUri.getLastPathSegment());
        
        LogApi.d(TAG, "insertCustomMsg msgId:" + msgId + ", threadId:" + chatId);

        // The extension row reuses the SMS row id as its message id and stores the service number
        // and recipient alongside it.
        MessageExtTable.insertMessageExt(context.getContentResolver(),  msgId,  chatId
                ,true,  0,  null, null,  telephonyNumber,
                recipient, null, null, 
                null, false, 0,
                null, 0);
        
        LogApi.d(TAG, "insertCustomMsg broadcast ");
        // The row is reread as chat type 1 and broadcast through appContext, so init() must have
        // run.
        Message message = getMessageById(msgId);

        Intent intent = new Intent(EVENT_INSERT_CUSTOM_MESSAGE);
        intent.putExtra(PARAM_MESSAGE, message);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        
    }

    /**
     * Always looks up with chat type 1.
     */
    private static Message getMessageById(long msgId){
        return MessageTable.getInstance().getMessageByMessageId(msgId, 1);
    }
    
    public static List<ChatMessage> getAllFavoriteMessageList(){
        LogApi.d(TAG, "getAllFavoriteMessageList enter");
       return MessageTable.getFavoritMessageList(-1);
    }

    public static int deleteFavoriteMessage(long id) {
        return MessageTable.deleteFavoriteMessage(id);
    }  


    /**
     * Types 1 to 5 pick the matching content-type setter; any other type is ignored.
     */
    public static void setMessageContent(int type,String path){
        if(type == PARAM_MESSAGE_CONTENT_TYPE_FILE){
            MessageTable.setMessageContentTypeFile(path);
        }else  if(type == PARAM_MESSAGE_CONTENT_TYPE_IMAGE){
            MessageTable.setMessageContentTypeImage(path);
        }else  if(type == PARAM_MESSAGE_CONTENT_TYPE_PTT){
            MessageTable.setMessageContentTypePtt(path);
        }else  if(type == PARAM_MESSAGE_CONTENT_TYPE_VCARD){
            MessageTable.setMessageContentTypeVcard(path);
        }else  if(type == PARAM_MESSAGE_CONTENT_TYPE_VIDEO){
            MessageTable.setMessageContentTypeVideo(path);
        }
    }        
    
    /**
     * get Total Unread Message Count.
     * @return int
     */
    public static int getTotalUnreadMessageCount(int pattern){
        // Only pattern 0 is counted; any other pattern logs and returns 0.
        int iUnreadCount = 0;
        if(UNREAD_MESSAGE_COUNT_PATTERN_SINGLE == pattern){
            iUnreadCount = ConversationFactory.getTotalUnreadMessageCount();
        }
        SciLog.logApi(TAG, "getTotalUnreadMessageCount pattern : "+pattern +
                " iUnreadCount : "+iUnreadCount);
        return iUnreadCount;
    }
    
}//public class MessagingApi
