package com.huawei.rcs.message;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciIm;
import com.huawei.sci.SciPartp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// ChatManager: group chat handling (create, re-create, rejoin and member list comparison),
// feature and contact settings, and the nested MessageConfig store.
public class ChatManager implements ImListener {

    private Logger logger = Logger.getLogger("IM_ChatManager");
    private Context context;
    HashMap<Long, ChatGroupEntry> chatGroupEntries = new HashMap();
    HashMap<Long, TransferRecordList> groupMessageLists = new HashMap();
    HashMap<Long, MessageBatch> groupMemberLists = new HashMap();
    private static final List<ChatGroupListener> listeners = new ArrayList();
    /**
     * Tag for the class
     */
    private static final String TAG = "IM_ChatManager";
    /**
     * SDK Chat Group operation method
     */
    private SciMessageManager chatGroupOperator = null;
    /**
     * To configure to send the group exit package or not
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
    /**
     * Whether member enter info is enabled
     */
    private static boolean memberEnterInfoEnable = false;
    /**
     * Whether to insert member enter messages for manually accepted group invitations
     */
    private static boolean initialized = false;
    private static boolean imSupportUndelivered = false;
    /**
     * Message type filters
     */
    private HashMap<Integer, Boolean> featureFlags = new HashMap<Integer, Boolean>() {
        {
            // The only filter type present from construction. It starts disabled.
            put(23, false);
        }
    };
    protected static final HashMap<String, String> contactUriMap = new HashMap<String, String>();
    private static HashMap<String, Conversation.FolderInfo> convFolderMap = null;
    private String confFactoryUri = "./IM/RCS/CONF-FCTY-URI";
    private String[] groupMembersArray = null;

    /**
     * A null number is ignored. A null URI is stored and reads back as null, the same as an absent
     * number.
     */
    protected static void setContactUri(String number, String uri) {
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

    /**
     * Rebuilds the map from scratch. The key is the user part of each stored URI, so a later URI
     * with the same user part replaces an earlier one. Empty URIs are skipped.
     */
    protected static void initContactUriMap(Context context) {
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

    /**
     * Looks the group up in memory by SDK group id, then by global group id, then by conversation
     * id. The first hit is re-created as not found.
     */
    @Override
    public void onGroupChatNotFound(long dwGroupId, long dwPendingJoinGrp, String pcGlobalGrpId, String conversationID) {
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

    /**
     * The global group id and the contribution id come from two separate generator calls, so they
     * differ. The row id is then reused as the thread id.
     */
    private long createIncomingGroup(long chatHd, long partpLstHd, String inviter) {
        String subject = MessageTable.getInstance().generateGroupName();
        String globalGrpId = SciIm.imGenerateGlobalGrpId();
        String contributionId = SciIm.imGenerateGlobalGrpId();
        long groupRowId = MessageTable.getInstance().addIncomingChatGroupEntry(0L, chatHd, subject, inviter, "",
                "", System.currentTimeMillis(), contributionId, globalGrpId, null, 0);
        long threadId = groupRowId;
        // When the thread id cannot be written back, the id is returned without adding any
        // members.
        if (!MessageTable.getInstance().resetGroupThreadId(groupRowId, threadId)) {
            LogApi.d(TAG, " createGroupInvite fail hreadid:" + threadId);
            return threadId;
        }
        String userNumber = inviter;
        // Set through setInsertMemberEnterMsgForManualAccept.
        if (initialized == true) {
            ChatGroupEntry groupEntry = MessageTable.getInstance().getChatGroupEntryGlobalGroupId(userNumber);
            if (null != groupEntry) {
                addGroupPartpLstMember(groupEntry, partpLstHd, 0, false);
            }
        }
        LogApi.d(TAG, "createGroup thread_id:" + threadId);
        return threadId;
    }

    /**
     * Only the group owner re-creates a group. Other users return without change.
     */
    private void reCreateGroup(long conversationID, boolean bIsNotFound) {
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
        // The cached entry is keyed by the old SC group id, so it is dropped before the group is
        // retrieved again.
        chatGroupEntries.remove(Long.valueOf(lScGroupId));
        // On a plain re-create, the auto-create retry mark for this thread is cleared. On "not
        // found", the chat URI is replaced by the conference factory URI from the device
        // management parameter instead.
        if (!bIsNotFound) {
            MessageRetryManager.autoCreateGroupMap.remove(Long.valueOf(conversationID));
        } else {
            String confFactoryUri = SciCfg.getDmParam(this.confFactoryUri);
            groupEntry.setChatUri(confFactoryUri);
        }
        retrieveGroupChatByEntry(groupEntry, null);
        LogApi.d(TAG, "onGroupReCreate scGroupId = " + lScGroupId);
    }

    /**
     * Only the owner rejoins. The cached entry and the auto-create retry mark for this thread are
     * cleared first.
     */
    private void reJoinGroup(long groupThreadId) {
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
        // Stays null when the thread has no stored members.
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
        // Rejoin is only sent while the network is available and IMS is connected. flagT chooses
        // whether the recipient list goes with it.
        if (isNetAndImsAvailable()) {
            logger.debug("onGroupReJoin conversationId:" + conversationId + " contributionId:" + contributionId
                    + " membersArray:" + Arrays.toString(membersArray));
            if (getGroupRejoinWithRecipientList()) {
                chatGroupOperator.rejoinGroupWithRecipientList(threadId, serverSubject, globalGroupId, chatUri,
                        membersArray, conversationId, contributionId, newScGroupId);
            } else {
                chatGroupOperator.rejoinGroupWithoutRecipientList(threadId, serverSubject, globalGroupId, chatUri,
                        membersArray, conversationId, contributionId, newScGroupId);
            }
        }
        if (newScGroupId > 0L) {
            logger.debug("onGroupReJoin newScGroupId = " + newScGroupId + " threadId = " + groupThreadId);
            MessageTable.getInstance().saveScGroupId(threadId, newScGroupId);
        }
    }

    /**
     * Reconciles the server participant list with the locally stored members of one group. Roles
     * of matched members are updated and unknown participants are added. Local members the server
     * did not report, other than the owner and the chair, are left in groupMembersArray.
     */
    private void compareGroupPartpLstMember(ChatGroupEntry entry, long dwPartpLst, String chairMember) {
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
        // Filled by lstGetPartp for each index. Slot 1 holds the SIP URI, slot 2 the SDK status
        // and slot 3 the numeric role.
        String[] strSipUri = new String[4];
        HashMap<String, ChatMemberInfo> groupLocalMemberList = MessageTable.getInstance().getGroupMemberHashByThreadId(threadId);
        ChatMemberInfo groupMember = null;
        int i = 0;
        for (i = 0; i < dwPartpLstSize; i++) {
            SciPartp.lstGetPartp(dwPartpLst, i, strSipUri);
            userNumber = SciCfg.getUriUserPart(strSipUri[1]);
            // Slot 3 must hold a decimal integer, or parseInt throws NumberFormatException and the
            // whole comparison stops.
            int partpRole = ChatMemberTable.convertMTCPartpRoleToSAPartpRole(Integer.parseInt(strSipUri[3]));
            String convertedNumber = SysApi.PhoneUtils.getOnlyUri(userNumber);
            LogApi.d(TAG, "compareGroupPartpLstMember number = " + userNumber + ", SDK status:" + strSipUri[2]);
            /**
             * If member is group chat owner, do not need compare
             */
            if (SciCfg.compareUri(ownerAddress, convertedNumber)) {
                continue;
            }
            // Removing each matched member means that, after the loop, the map holds only local
            // members absent from the server list.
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
            // The map is keyed by the converted number, so a member stored under another form of
            // the address is looked up by raw address here before being added a second time.
            String numberInDB = GroupMessageTable.getGroupMemberbyAddress(threadId, userNumber);
            if (!TextUtils.isEmpty(numberInDB)) {
                continue;
            }
            MessageTable.getInstance().addGroupChatMember(threadId, null, userNumber, 0, partpRole);
        }
        // The chair is kept out of the leftover set even though the server list may not name it.
        if (groupLocalMemberList.containsKey(chairMember)) {
            groupMember = groupLocalMemberList.remove(chairMember);
            LogApi.d(TAG, "compareGroupPartpLstMember include chairMan = " + chairMember);
        }
        i = 0;
        // The array is sized from the map, but a slot is skipped when its value is null, so
        // trailing slots can stay null.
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
        // Both conditions must hold. The network check is made first.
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
        LogApi.d(TAG, "getIsSuptPrvImExt bSuptPrvImExt = " + this.isDeliveryPending);
        return this.isDeliveryPending;
    }

    public void setIsSuptPrvImExt(boolean bSuptPrvImExt) {
        this.isDeliveryPending = bSuptPrvImExt;
    }

    public void setIsSuptHtmlFilter(boolean bSuptHtmlFilter) {
        this.pendingFlag = bSuptHtmlFilter;
    }

    public boolean getIsSuptHtmlFilter() {
        return this.pendingFlag;
    }

    protected void setIsNeedToAdjustUri(boolean flag) {
        this.activeFlag = flag;
    }

    protected boolean getIsNeedToAdjustUri() {
        return this.activeFlag;
    }

    protected void setIsNeedToRejectInvitationWhenExitGroup(boolean flag) {
        this.isSyncing = flag;
    }

    protected boolean getIsNeedToRejectInvitationWhenExitGroup() {
        return this.isSyncing;
    }

    public boolean getGroupRejoinWithRecipientList() {
        LogApi.d(TAG, "getGroupAutoRejoinWithRecipientList bWithRecipientList = " + this.flagT);
        return this.flagT;
    }

    public void setGroupRejoinWithRecipientList(boolean bWithRecipientList) {
        this.flagT = bWithRecipientList;
    }

    /**
     * Sent with LocalBroadcastManager, so only receivers registered in this app process get the
     * released event.
     */
    @Override
    public void onImSessChangeStatus(int nMajorStatus, String peerUri) {
        LogApi.d(TAG, "onImSessChangeStatus() statusCode:" + nMajorStatus + ", peerUri:" + peerUri);
        Intent intent = new Intent("com.huawei.rcs.message.EVENT_SESSION_RELEASED");
        intent.putExtra("status", nMajorStatus);
        intent.putExtra("number", peerUri);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    @Override
    public void onReceiveIncomingConfInviteMsg(String message) {
        LogApi.d(TAG, "onReceiveIncomingConfInviteMsg() msg:" + message);
        // Null or empty invite text is not broadcast.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Intent intent = new Intent("com.huawei.rcs.message.MEETING_INVITE_INCOMING");
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    /**
     * Only type 23 is preset. Any other type must be set first, because get returns null for it
     * and unboxing then throws NullPointerException.
     */
    public boolean getMsgTypeFilter(int filterType) {
        return this.featureFlags.get(Integer.valueOf(filterType)).booleanValue();
    }

    public void setMsgTypeFilter(int filterType, boolean flag) {
        this.featureFlags.put(Integer.valueOf(filterType), Boolean.valueOf(flag));
    }

    public void setMemberEnterInfoEnable(boolean enable) {
        memberEnterInfoEnable = enable;
    }

    public void setInsertMemberEnterMsgForManualAccept(boolean insert) {
        initialized = insert;
    }

    public void setImIsSupportUndelivered(boolean isSupport) {
        imSupportUndelivered = isSupport;
    }

    protected static String htmlToText(String strHtml) {
        if (TextUtils.isEmpty(strHtml)) {
            LogApi.e(TAG, "htmlToText html is empty");
            return strHtml;
        }
        // Conference notifications are returned as they came, without HTML parsing.
        if (strHtml.indexOf("conferenceNotify") != -1) {
            LogApi.i(TAG, "htmlToText html is conference notification");
            return strHtml;
        }
        Spanned spanned = Html.fromHtml(strHtml);
        String txtMessage = spanned.toString();
        // Everything from the last newline onward is cut. For example, "hi\n\n" becomes "hi\n",
        // and "a\nb" becomes "a".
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
        if ((chatUri.startsWith("sip:group")) || (chatUri.contains("@gm"))) {
            LogApi.i(TAG, "isPubGroup chatUri is pubGroup");
            return true;
        }
        return false;
    }

    /**
     * An empty id, or the absence of an exit list, both read as "not exited".
     */
    private boolean isAlreadyExitTheGroup(String theGlobalGroupID) {
        if (TextUtils.isEmpty(theGlobalGroupID)) {
            LogApi.e(TAG, "isAlreadyExitTheGroup globalGrpId is empty");
            return false;
        }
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

    /**
     * Creates the map on first use, so callers always get a non-null map.
     */
    protected static HashMap<String, Conversation.FolderInfo> getConvFolderList() {
        if (null == convFolderMap) {
            LogApi.i(TAG, "getConvFolderList get mConvFolderList");
            convFolderMap = new HashMap();
        }
        return convFolderMap;
    }

    /**
     * An empty path or a null folder is logged and ignored, so no null value is ever stored.
     */
    public static void setConvFolderList(String folderPath, Conversation.FolderInfo folderInfo) {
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

        /**
         * Must run before any other MessageConfig call. While configMap is null, setters only log
         * and getters return false or null. Calling init again resets every item to its default.
         */
        protected static void init() {
            if (configMap != null) {
                configMap.clear();
            } else {
                configMap = new HashMap();
            }
            setDefaults();
        }

        /**
         * Has effect only after init. Server item 72 equal to "1" turns on both multi-device and
         * CMS backup. Any other value, or null, leaves the defaults.
         */
        protected static void loadServerConfig() {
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
            // Booleans are stored as the strings "YES" and "NO", so getBool and getString see the
            // same value.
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
            String strValue = configMap.get(itemName);
            if (null == strValue) {
                LogApi.e(ChatManager.TAG, "getBoolFromConfigMap configName not exist, configName : " + itemName);
                return false;
            }
            // True only for exactly "YES". A missing item or any other string reads as false.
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
            // A null value is stored as given, and getBool then treats it like a missing item.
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
