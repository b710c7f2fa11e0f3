/*
 * Keeps a process-wide list of outgoing chat messages and files whose send is not yet confirmed,
 * and drives their resending, timeouts and failure reports through one Handler that switches on
 * message codes. Callers register entries with addToResendList, which also posts a per-message
 * timeout, and register group threads with addToReCreateGroupList; removeFromResendList drops an
 * entry and cancels its pending handler messages. When the login broadcast reports status 1, the
 * receiver recreates waiting groups, re-requests auto-created groups and posts a resend pass; each
 * posted entry then goes through retrySend, which routes by message and chat type to a sender and
 * counts attempts against maxRetryTimes. Almost all state is static, and setContext plus both
 * sender setters must run before any resend or failure path touches the context or a sender.
 */
package com.huawei.rcs.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.logger.Logger;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息重发
 */
public class MessageRetryManager {
    /** The logger */
    private static Logger logger = Logger.getLogger(MessageRetryManager.class.getName());
    /** 状态变到登录 */
    private static boolean serverConnected;
    /** 登录状态 **/
    private static LocalBroadcastManager localBroadcastManager = null;
    /*** ims 状态 **/
    private int imsStatus = 0;

    /** 重发列表 信息 */
    private static List<RetryEntry> retryEntries = new ArrayList<>();

    /** 存放创建群组需要的数据 */
    private static ConcurrentHashMap<Long, ChatGroupEntry> groupWaitCreateMap = new ConcurrentHashMap<Long, ChatGroupEntry>();

    /** 重新发送消息时在再次失败列表中ID */
    private static List<String> pendingFailedIds = new ArrayList<String>();

    /** 消息上报发送超时，如果无需重发，需要上报应用发送失败 */
    private static List<String> timeoutIds = new ArrayList<String>();

    /** 允许创建的群 */
    protected static ConcurrentHashMap<Long, ChatGroupEntry> autoCreateGroupMap = new ConcurrentHashMap<Long, ChatGroupEntry>();
    /** 存放创建群的次数map */
    private static HashMap<Long, Integer> createdTimesMap = new HashMap<Long, Integer>();
    /** 存放群消息map */
    private static HashMap<Long, TransferRecordList> groupMessageMap =
            new HashMap<Long, TransferRecordList>();
    /** 存放最近一次建群超时消息所带的线程ID */
    private static ConcurrentHashMap<Long, Long> groupTimeoutTokens = new ConcurrentHashMap<Long, Long>();

    /**
     * Set once by the first setContext call; isOffline and the table lookups in the group resend
     * paths pass it on.
     */
    private static Context context = null;

    /**
     * sender
     */
    private static MessageSender imSender;
    /**
     * fileSender
     */
    private static MessageSender fileSender;

    /** 最大尝试次数 */
    private static int maxRetryTimes = 3;
    /** 重发时间 */
    private static int resendTimeoutMs = 3 * 60 * 1000;

    // 是否支持自动重试
    private static boolean supAutoResend = true;
    // 用户自行接受配置,是否支持离线用户接受(0：不支持；1：支持）
    /** dm 支持的离线用户 */
    private static String dmSupOffline = null;
    // 发送消息超时时间
    /** 发失败消息超时 */
    private static String dmDeliTimeout = null;
    // 是否支持广播消息失败
    /** 是否广播消息失败 */
    private static boolean supBroadFailure = false;

    /**
     * Returns the live static map, not a copy, so changes the caller makes affect the emptiness
     * check in reCreateGroup.
     */
    public static HashMap<Long, TransferRecordList> getGroupMessageMap() {
        return groupMessageMap;
    }

    /**
     * 重发列表子类
     */
    public static class RetryEntry {
        /**
         * 消息的全局 id
         */
        public String globalMsgId;

        /**
         * Raised by incrementRetryTime each time retrySend hands the item to a sender; the handler
         * sets it to maxRetryTimes when the item times out. It is compared with maxRetryTimes to
         * decide when to stop.
         */
        public int retryTime = 0;

        /**
         * 消息类型
         */
        public int msgType;
        /**
         * single = 1, group = 2, mass = 3
         */
        public int chatType;

        /**
         * 等待类型：1 已连接，2 等待服务连接
         */
        public int waitType;

        /**
         * resendSingleChatMessages sets it to 8 before posting; reSendTextMsg forwards it as the
         * third resend argument, while every other resend path passes -1.
         */
        public int state;

        /**
         * 构造方法
         * 
         * @param strId
         * @param retry
         * @param msgType
         * @param chatType
         * @param waittype
         */
        public RetryEntry(String strId, int retry, int msgType, int chatType, int waittype) {
            this.globalMsgId = strId;
            this.msgType = msgType;
            this.chatType = chatType;
            this.waitType = waittype;
        }

        @Override
        public String toString() {
            return "MessageRetryEntityInfo: retryTime=" + this.retryTime + "; strGlobalId="
                    + this.globalMsgId + "; msgtype=" + this.msgType + "; chatType=" + this.chatType
                    + "; waittype=" + this.waitType;
        }

        /**
         * Called only by retrySend, and only after a resend method has returned true, so attempts
         * that were skipped or returned false are not counted.
         */
        public void incrementRetryTime() {
            logger.debug("addToReCreateGroupList before retryTime " + retryTime);
            this.retryTime++;
        }

        public void setWaitType(int wait) {
            this.waitType = wait;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }

    /*
     * 获取map
     */
    protected static ConcurrentHashMap<Long, ChatGroupEntry> getGroupWaitCreateMap() {
        return groupWaitCreateMap;
    }

    /*
     * 设置写context
     */
    public void setContext(Context appContext) {
        // Only the first non-null context takes effect; any later call returns here, so the
        // receiver is registered at most once for the static fields.
        if (null != context) {
            return;
        }
        context = appContext;
        localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
        // The receiver is an instance field, so the instance whose setContext ran first is the one
        // that receives login changes for the shared static state.
        localBroadcastManager.registerReceiver(loginStatusReceiver, new IntentFilter(
                "com.huawei.rcs.login.STATUS_CHANGED"));
        // Marks the link as up at startup, so entries added before any offline check get wait type
        // 1.
        serverConnected = true;
        dmSupOffline = SysApi.getDMConfig("./IM/RCS/Ext/RCS-e/imCapAlwaysON");
        dmDeliTimeout = SysApi.getDMConfig("./APPLICATION/joyn/deliveryTimeout");
        logger.debug("setContext param default dmSupOffline = " + dmSupOffline + " dmDeliTimeout = "
                + dmDeliTimeout);
    }

    // 重发消息接口
    public void setImSender(MessageSender sender) {
        // Stored in a static field, so the last call from any instance replaces the sender used by
        // every resend and failure path.
        imSender = sender;
    }

    // 重发文件接口
    public void setFileSender(MessageSender sender) {
        fileSender = sender;
    }

    /**
     * 根据类型 发送消息
     * 
     * @param msgEntry
     */
    private static void dispatchByMsgType(RetryEntry msgEntry) {
        // Routes a timed-out entry to a failure report. Types 1, 3 and 17–20 go to the IM sender,
        // and types 4–8 to the file sender. Any other type reports nothing, but callers still
        // remove the entry afterwards.
        switch (msgEntry.msgType) {
            case 1:
            case 3:
            case 17:
            case 18:
            case 19:
            case 20:
                notifyImSendFailed(msgEntry);
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                notifyFileSendFailed(msgEntry);
                break;
            default:
                break;
        }
    }

    /**
     * 上报文件发送失败
     * 
     * @param mainEntity
     */
    public static void notifyFileSendFailed(RetryEntry mainEntity) {
        // Picks the sender operation from the chat type: single 1 gives 2, group 2 gives 4, and
        // mass 3 gives 15. The global id is passed with -1 for both numeric arguments. Any other
        // chat type sends nothing.
        switch (mainEntity.chatType) {
            case 1:
                fileSender.resend(2, -1, -1, mainEntity.globalMsgId);
                break;
            case 2:
                fileSender.resend(4, -1, -1, mainEntity.globalMsgId);
                break;
            case 3:
                fileSender.resend(15, -1, -1, mainEntity.globalMsgId);
                break;
            default:
                break;

        }
    }

    /**
     * 上报IM 发送失败
     * 
     * @param mainEntity
     */
    public static void notifyImSendFailed(RetryEntry mainEntity) {

        // Same mapping as the file report, but with IM operations: single 1 gives 1, group 2 gives
        // 3, and mass 3 gives 14.
        switch (mainEntity.chatType) {
            case 1:
                imSender.resend(1, -1, -1, mainEntity.globalMsgId);
                break;
            case 2:
                imSender.resend(3, -1, -1, mainEntity.globalMsgId);
                break;
            case 3:
                imSender.resend(14, -1, -1, mainEntity.globalMsgId);
                break;
            default:
                break;

        }
    }

    /**
     * 功能描述: <br>
     * 根据strGlobalId 查找重发消息
     * 
     * @param strGlobalId
     * @return
     */
    public static RetryEntry findRetryEntry(String strGlobalId) {
        // Returns the first entry whose global id equals the argument. While scanning, each entry
        // with msgType 4 is also compared through the file transfer id that MessageTable returns
        // for the argument, so a message id can find its file entry. Returns null for a null id or
        // when nothing matches.
        RetryEntry msgEntry = null;
        if (null == strGlobalId) {
            return null;
        }
        for (int i = 0; i < retryEntries.size(); i++) {
            if (strGlobalId.equals(retryEntries.get(i).globalMsgId)) {
                msgEntry = retryEntries.get(i);
                logger.debug("getMessageRetryEntity strGlobalMsgId = " + strGlobalId);
                break;
            }
            // This check also runs for entries before the matching one, so a type-4 entry can be
            // returned through the transfer-id mapping ahead of a later entry whose id matches
            // directly.
            if (retryEntries.get(i).msgType == 4) {
                String strGlobalTransTd = MessageTable.queryFileTransIdByGlobalMsgId(strGlobalId,
                        retryEntries.get(i).chatType);
                if (!TextUtils.isEmpty(strGlobalTransTd)
                        && strGlobalTransTd.equals(retryEntries.get(i).globalMsgId)) {
                    msgEntry = retryEntries.get(i);
                    logger.debug("getMessageRetryEntity FileMessage strGlobalTransTd = "
                            + strGlobalTransTd);
                    return msgEntry;
                }
            }
        }
        return msgEntry;
    }

    /**
     * send imEngine with status sending to failed
     * 
     * @param strGlobalMsgId
     */
    public static void markAllSendingFailed(long strGlobalMsgId) {
        // Every current entry is put into timeoutIds, and each id is then posted as code 5 after
        // 100 ms. Each entry is therefore reported as failed and removed on the handler rather
        // than in this call.
        for (int i = 0; i < retryEntries.size(); i++) {
            String strGlobalId = retryEntries.get(i).globalMsgId;
            timeoutIds.add(strGlobalId);
        }
        for (String strId : timeoutIds) {
            retryHandler.sendMessageDelayed(retryHandler.obtainMessage(5, strId), 100);
            logger.debug("markAllSendingMessageAsFailed MESSAGE_ALL send timeout,globalId = "
                    + strId);
        }
        timeoutIds.clear();
    }

    /**
     * 重试 Handler
     */
    static Handler retryHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // The retry cap is refreshed on every message, so a change through setSupAutoResend
            // applies to the next message handled.
            if (isSupAutoResend()) {
                maxRetryTimes = 3;
            } else {
                maxRetryTimes = 0;
            }
            switch (msg.what) {
                case 1:
                case 5:
                    // 如果发送列表为空，直接返回
                    String strGlobalMsgId = (String) msg.obj;
                    // An empty list, or an id findRetryEntry cannot resolve, means the entry was
                    // already removed, for example after it was sent; the timeout is then ignored.
                    if (0 == retryEntries.size()) {
                        return;
                    }
                    RetryEntry entry = findRetryEntry(strGlobalMsgId);
                    if (null == entry) {
                        logger.debug("WHAT_MESSAGE_SEND_TIMEOUT entry is null,globalmsgid = "
                                + strGlobalMsgId);
                        return;
                    }

                    // Forces the entry to count as exhausted, so a later retrySend for it cannot
                    // resend it again.
                    entry.retryTime = maxRetryTimes;
                    logger.debug(" : " + entry.toString() + " msg.what = " + msg.what
                            + " msg.msgtype = " + entry.msgType + " chatType = " + entry.chatType);

                    // Code 5 always reports and removes. For code 1 this depends on
                    // needsStatusUpdate, which returns true for every non-null entry, so both
                    // codes end with a failure report and removal.
                    if (5 == msg.what) {
                        // 后台更新为失败状态
                        dispatchByMsgType(entry);
                        removeFromResendList(entry.globalMsgId);
                    } else {
                        if (needsStatusUpdate(entry)) {
                            dispatchByMsgType(entry);
                            removeFromResendList(entry.globalMsgId);
                        }
                    }
                    break;

                case 2:
                    // msg.obj is the Long posted by addToReCreateGroupList and is unboxed here.
                    // Stopping the wait for this thread also removes its recreation count and the
                    // chat manager's queued group messages.
                    long lThreadId = (long) msg.obj;
                    logger.debug("create group timeout(WHAT_GROUP_CREATE_TIMEOUT)");
                    removeReCreateGroupList(lThreadId);
                    // 删除还在等待加组成功的groupMessage
                    ManagerRegistry.getChatManager().removeGroupMessageList(lThreadId);
                    break;

                case 3:// 离线消息单发
                case 4:// 离线消息群发
                case 6:// 离线消息群发
                    // Codes 3, 4 and 6 come from the resend passes and carry the RetryEntry
                    // itself. The file status is looked up with false as the second argument,
                    // whatever the chat type.
                    RetryEntry mainEntity = (RetryEntry) msg.obj;
                    logger.debug("send message delay send");
                    if (null != mainEntity) {
                        int fileStatus = MessageTable
                                .getFileTransferStatusByGlobalTransId(mainEntity.globalMsgId, false);
                        boolean bIsFile = isFileMsgType(mainEntity.msgType);
                        logger.debug("reSendChatMessage fileStatus = " + fileStatus + " bIsFile = "
                                + bIsFile + " chatType = " + mainEntity.chatType);
                        // 文件类型且正传输不需要发消息
                        if (!bIsFile
                                || (1 != fileStatus && 2 != fileStatus)) {
                            retrySend(mainEntity.globalMsgId, mainEntity.msgType,
                                    mainEntity.chatType);
                        }
                    }
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * msgType 是是否为文件
     * 
     * @param msgType
     * @return
     */
    private static boolean isFileMsgType(int msgType) {
        // Any type other than 1, 3 and 17–20 counts as a file, including values such as 0 or 9
        // that no resend switch handles.
        return (msgType != 1 && msgType != 20
                && msgType != 19
                && msgType != 18
                && msgType != 3 && msgType != 17) ? true
                : false;
    }

    /**
     * //是否断开网络
     * 
     * @return
     */
    private static boolean isOffline() {
        // Counts as offline when either the IMS registration or the device network is down. The
        // network check uses the static context, so it needs setContext first.
        return (!LoginApi.isImsConnected() || !SysApi.NetUtils.isNetworkAvailable(context));
    }

    /**
     * 将消息更新到其他状态接口
     * 
     * @param entry
     */
    public static boolean needsStatusUpdate(RetryEntry entry) {
        // A group chat (chatType 2) looks up the transfer status with true as the second argument,
        // and other chat types use false.
        boolean bIsFileTransfer = false;
        boolean isUpdate = false;
        if (entry == null) {
            return isUpdate;
        }
        if (2 == entry.chatType) {
            bIsFileTransfer = true;
        }
        int status = MessageTable.getFileTransferStatusByGlobalTransId(entry.globalMsgId,
                bIsFileTransfer);

        boolean bIsFile = isFileMsgType(entry.msgType);

        logger.debug("isNeedUpdateMessageStatus() status = " + status + " bIsFile = " + bIsFile);
        // The two conditions complement each other: an entry is either not a file, or a file whose
        // status is or is not 1 or 2. So every non-null entry returns true, and only null returns
        // false.
        if (!bIsFile
                || (1 != status && 2 != status)) {
            isUpdate = true;
            logger.debug("isNeedUpdateMessageStatus() isUpdate = " + isUpdate);
        }
        if (bIsFile
                && (1 == status || 2 == status)) {
            isUpdate = true;
            logger.debug("isNeedUpdateMessageStatus() No Network isUpdate = " + isUpdate);
        }
        logger.debug("isNeedUpdateMessageStatus() isUpdate = " + isUpdate);
        return isUpdate;
    }

    /**
     * 登录状态变化广播接收
     */
    private BroadcastReceiver loginStatusReceiver = new BroadcastReceiver() {
        // Only new_status 1 starts recovery: first waiting groups, then auto-created groups, then,
        // if anything is queued, a resend pass. Any other status just updates imsStatus.
        public void onReceive(Context context, Intent intent) {
            int imsNewStatus = intent.getIntExtra("new_status", -1);
            logger.debug("mLoginStatusChangedReceiver ims_old_status = " + imsStatus
                    + ",newstats = " + imsNewStatus);
            if (1 == imsNewStatus) {
                logger.debug("mGroupWaitCreateMap.size = " + groupWaitCreateMap.size()
                        + ",mSendMessageMap.size = " + retryEntries.size());
                reLoopCreateGroup();
                // 群管理员自动创建群需遍历群列表
                reLoopAutoCreateGroup();
                if (retryEntries.size() > 0) {
                    resendSingleChatMessages();
                }
            }

            imsStatus = imsNewStatus;

        }
    };

    /**
     * // 增加群列表
     * 
     * @param lThreadId
     * @param groupEntity
     */
    public void addToReCreateGroupList(Long lThreadId, ChatGroupEntry groupEntity) {
        // Calling again for the same thread replaces its stored ChatGroupEntry and restarts the
        // timeout below. The DM values are read again each time, so a configuration change takes
        // effect on the next call.
        groupWaitCreateMap.put(lThreadId, groupEntity);
        // 获取DM配置获取重发超时时间
        dmSupOffline = SysApi.getDMConfig("./IM/RCS/Ext/RCS-e/imCapAlwaysON");
        dmDeliTimeout = SysApi.getDMConfig("./APPLICATION/joyn/deliveryTimeout");

        logger.debug("addToReCreateGroupList threadId " + lThreadId + " dmSupOffline = "
                + dmSupOffline + " dmDeliTimeout = " + dmDeliTimeout);
        if ("0".equals(dmSupOffline) && !TextUtils.isEmpty(dmDeliTimeout)) {
            resendTimeoutMs = Integer.parseInt(dmDeliTimeout) * 1000;
        }
        // Each call posts a fresh code-2 timeout and cancels the one posted by the previous call
        // for the same thread. removeReCreateGroupList does not cancel them.
        Long postedThreadId = groupTimeoutTokens.put(lThreadId, lThreadId);
        // The returned Long is the same instance that the previous call posted as the message obj,
        // so removeMessages, which compares obj by reference, finds and cancels that message.
        if (null != postedThreadId) {
            retryHandler.removeMessages(2, postedThreadId);
        }
        retryHandler.sendMessageDelayed(retryHandler.obtainMessage(2, lThreadId), resendTimeoutMs);
    }

    /**
     * 群列表移除
     * 
     * @param threadId
     */
    public static void removeReCreateGroupList(long threadId) {
        logger.debug("removeReCreateGroupList threadId " + threadId);
        // Removes the thread's wait entry and its recreation count. The pending code-2 timeout and
        // groupTimeoutTokens are left as they are.
        groupWaitCreateMap.remove(threadId);
        createdTimesMap.remove(threadId);
    }

    /**
     * 单聊 增加列表
     * 
     * @param strGlobalId
     * @param nOriMsgType
     * @param nChatType
     */
    public void addToResendList(String strGlobalId, int nOriMsgType, int nChatType) {
        // Duplicate ids are ignored, so the first entry and the timeout posted with it stay in
        // effect.
        if (findRetryEntry(strGlobalId) != null) {
            logger.debug("AddToResendList mSendMessageMap have " + strGlobalId);
            return;
        }
        logger.debug("AddToResendList bServerConnected = " + serverConnected);
        // Wait type 1 means the server was connected when the entry was added, and 2 means it must
        // wait for reconnection. retrySend later rewrites this value on each attempt.
        int iWaitType = 1;
        if (!serverConnected) {   // 无连接等待重连
            iWaitType = 2;
        }
        RetryEntry msgEntry = new RetryEntry(strGlobalId, 0, nOriMsgType, nChatType, iWaitType);
        // 获取DM配置获取重发超时时间
        dmSupOffline = SysApi.getDMConfig("./IM/RCS/Ext/RCS-e/imCapAlwaysON");
        dmDeliTimeout = SysApi.getDMConfig("./APPLICATION/joyn/deliveryTimeout");
        if ("0".equals(dmSupOffline) && !TextUtils.isEmpty(dmDeliTimeout)) {
            resendTimeoutMs = Integer.parseInt(dmDeliTimeout) * 1000;
        }

        // The very String stored in the entry is posted as obj, which lets removeFromResendList
        // cancel this timeout by reference. With the default delay, the entry is failed 180000 ms
        // after being added unless it is removed first.
        retryHandler.sendMessageDelayed(retryHandler.obtainMessage(1, strGlobalId), resendTimeoutMs);

        retryEntries.add(msgEntry);
        logger.debug("addToResendList strGlobalId =" + strGlobalId + " msgtype=" + nOriMsgType
                + " chatType = " + nChatType + " dmSupOffline = " + dmSupOffline
                + " dmDeliTimeout = " + dmDeliTimeout + " sendMap count = " + retryEntries.size());
    }

    /**
     * 从重发列表移除该群的群聊及群发消息
     * 
     * @param threadId
     */
    public static void removeGroupMsgFromList(long threadId) {
        // Matching ids are collected first and removed after the scan, because removing during the
        // indexed loop would shift later entries and skip one.
        List<String> globalMsgId = new ArrayList<>();
        logger.debug("RemoveGroupMsgFromList threadid =" + threadId);
        try {
            for (int i = 0; i < retryEntries.size(); i++) {
                RetryEntry msgReEntry = retryEntries.get(i);
                // Only group (2) and mass (3) entries are checked. Types 1 and 3 are resolved as
                // group messages and every other type as a file transfer, and an entry is
                // collected only when its record belongs to the given thread.
                if (2 == msgReEntry.chatType
                        || 3 == msgReEntry.chatType) {
                    if (1 == msgReEntry.msgType
                            || 3 == msgReEntry.msgType) {
                        GroupMessageEntry groupMessage = GroupMessageTable.getGroupMessageByGlobalMsgId(
                                context, msgReEntry.globalMsgId);
                        if (groupMessage != null && groupMessage.getThreadId() == threadId) {
                            globalMsgId.add(groupMessage.getGlobalMsgId());
                        }
                    } else {
                        FileTransferEntry fileTransEntry = MessageTable.getInstance()
                                .getFileTransferEntryByGlobalTransId(msgReEntry.globalMsgId);
                        if (fileTransEntry != null && fileTransEntry.getThreadId() == threadId) {
                            globalMsgId.add(fileTransEntry.getGlobalTransId());
                        }
                    }
                }
            }
        } catch (ConcurrentModificationException ce) {
            logger.debug("RemoveGroupMsgFromList ConcurrentModificationException");
        }

        for (String globalId : globalMsgId) {
            MessageRetryManager.removeFromResendList(globalId);
        }
        globalMsgId.clear();
    }

    /**
     * 移除重试 消息
     * 
     * @param globalMsgId
     */
    public static void removeFromResendList(String globalMsgId) {

        // An empty list or an id that cannot be found is only logged, so calling this twice for
        // the same id has no further effect.
        if (0 == retryEntries.size()) {
            logger.debug("RemoveFromResendList mSendMessageMap is empty");
            return;
        }
        RetryEntry msgEntry = findRetryEntry(globalMsgId);
        if (null == msgEntry) {
            logger.debug("RemoveFromResendList msgEntry is empty strGlobalMsgId = " + globalMsgId);
            return;
        }
        // Removes the entry object itself; retryEntries is not sorted by anything.
        retryEntries.remove(msgEntry);
        if (!TextUtils.isEmpty(msgEntry.globalMsgId)) {
            // Cancels every message posted for this entry. Code 1 was posted with the id string
            // and codes 3, 4 and 6 with the entry, and each is matched by reference, so a
            // cancelled entry is never resent or failed later.
            retryHandler.removeMessages(1, msgEntry.globalMsgId);
            retryHandler.removeMessages(3, msgEntry);
            retryHandler.removeMessages(4, msgEntry);
            retryHandler.removeMessages(6, msgEntry);
        }
        logger.debug("RemoveFromResendList strGlobalId =" + msgEntry.globalMsgId + ",msgtype="
                + msgEntry.msgType + ",chatType = " + msgEntry.chatType + "; sendmap count = "
                + retryEntries.size());
    }

    /**
     * 重发 文本
     * 
     * @param msgReEntry
     * @return
     */
    private static boolean reSendTextMsg(RetryEntry msgReEntry) {
        if (null == msgReEntry) {
            logger.debug("reSendTextMsg msgReEntry is empty");
            return false;
        }

        // A missing row (-1) returns false, so retrySend does not count an attempt for this entry.
        long msgId = MessageTable.queryMsgId(msgReEntry.globalMsgId);
        if (-1L == msgId) {
            logger.debug("reSendTextMsg msgId is -1");
            return false;
        }

        MessageEntry entry = MessageTable.getMessageEntryByMessageId(context, msgId);
        entry.setGlobalMsgId(msgReEntry.globalMsgId);
        logger.debug("reSendTextMsg address = " + entry.address + ",mId = " + entry.id
                + ",strGlobalId:" + msgReEntry.globalMsgId + ",getGlobalMsgId"
                + entry.getGlobalMsgId());
        // Operation 5 with the entry's state; the global id is copied onto the loaded message
        // first, so the resend carries the same id that this list tracks.
        imSender.resend(5, -1, msgReEntry.getState(), entry);
        return true;
    }

    /**
     * 重发location
     * 
     * @param msgReEntry
     * @return
     */
    private static boolean reSendLocationMsg(RetryEntry msgReEntry) {
        if (null == msgReEntry) {
            logger.debug("reSendLocationMsg msgReEntry is empty");
            return false;
        }

        long msgId = MessageTable.queryMsgId(msgReEntry.globalMsgId);
        if (-1L == msgId) {
            logger.debug("reSendLocationMsg msgId is -1");
            return false;
        }

        MessageEntry entry = MessageTable.getMessageEntryByMessageId(context, msgId);
        // The service kind is copied from the single-message extension row onto the loaded entry
        // before operation 6 is sent.
        entry.setServiceKind(MessageTable.querySingleMessageExtParambyMsgId(msgId).getServiceKind());
        imSender.resend(6, -1, -1, entry);
        return true;
    }

    /**
     * 重发 文件
     * 
     * @param msgReEntry
     * @return
     */
    private static boolean reSendFile(RetryEntry msgReEntry) {

        if (null == msgReEntry) {
            logger.debug("reSendFile msgReEntry is empty!");
            return false;
        }

        FileTransferEntry transEntry = MessageTable.getInstance()
                .getFileTransferEntryByGlobalTransId(msgReEntry.globalMsgId);

        if (null == transEntry) {
            logger.debug("reSendFile groupMessage is null!");
            return false;
        }
        // The service kind is looked up through the message id that belongs to the global id, then
        // operation 7 sends the transfer record.
        transEntry.setServiceKind(MessageTable.querySingleMessageExtParambyMsgId(
                MessageTable.queryMsgId(msgReEntry.globalMsgId)).getServiceKind());

        fileSender.resend(7, -1, -1, transEntry);
        return true;
    }

    /**
     * 重发群
     * 
     * @param msgReEntry
     * @return
     */
    private static boolean reSendGroupText(RetryEntry msgReEntry) {

        if (null == msgReEntry) {
            logger.debug("reSendTextMsg msgReEntry is empty!");
            return false;
        }

        // Group text is loaded by its global id and resent as operation 8; a missing record
        // returns false, so no attempt is counted.
        GroupMessageEntry groupMessage = GroupMessageTable.getGroupMessageByGlobalMsgId(context,
                msgReEntry.globalMsgId);

        if (null == groupMessage) {
            logger.debug("reSendTextMsg groupMessage is null!");
            return false;
        }

        imSender.resend(8, -1, -1, groupMessage);
        return true;
    }

    /**
     * 重发群发
     * 
     * @param msgReEntry
     * @return
     */
    private static boolean reSendMassText(RetryEntry msgReEntry) {

        if (null == msgReEntry) {
            logger.debug("reSendMassMsg msgReEntry is empty!");
            return false;
        }

        // Mass text is loaded from the same group-message table as group text, but is sent as
        // operation 16.
        GroupMessageEntry groupMessage = GroupMessageTable.getGroupMessageByGlobalMsgId(context,
                msgReEntry.globalMsgId);

        if (null == groupMessage) {
            logger.debug("reSendMassTextMsg MassMessage is null!");
            return false;
        }

        imSender.resend(16, -1, -1, groupMessage);
        return true;
    }

    /**
     * 重发群
     * 
     * @param msgReEntry
     * @return
     */
    private static boolean reSendGroupMsg(RetryEntry msgReEntry) {

        if (null == msgReEntry) {
            logger.debug("reSendTextMsg msgReEntry is empty!");
            return false;
        }

        // Used for group location messages (msgType 3, chatType 2); the record is sent as
        // operation 11.
        GroupMessageEntry groupMessage = GroupMessageTable.getGroupMessageByGlobalMsgId(context,
                msgReEntry.globalMsgId);

        if (null == groupMessage) {
            logger.debug("reSendTextMsg groupMessage is null!");
            return false;
        }

        imSender.resend(11, -1, -1,
                groupMessage);
        return true;
    }

    /**
     * 重发群
     * 
     * @param msgReEntry
     * @return
     */
    private static boolean reSendGroupFile(RetryEntry msgReEntry) {

        if (null == msgReEntry) {
            logger.debug("reSendFile msgReEntry is empty!");
            return false;
        }

        // Group file transfers are resent as operation 9, without the service-kind lookup that
        // single-chat files get.
        FileTransferEntry transEntry = MessageTable.getInstance()
                .getFileTransferEntryByGlobalTransId(msgReEntry.globalMsgId);

        if (null == transEntry) {
            logger.debug("reSendFile groupMessage is null!");
            return false;
        }

        fileSender.resend(9, -1, -1, transEntry);
        return true;
    }

    /**
     * 重发群发
     * 
     * @param msgReEntry
     * @return
     */
    private static boolean reSendMassFile(RetryEntry msgReEntry) {

        if (null == msgReEntry) {
            logger.debug("reSendMassFile msgReEntry is empty!");
            return false;
        }

        // Mass file transfers are resent as operation 17; a missing transfer record returns false.
        FileTransferEntry transEntry = MessageTable.getInstance()
                .getFileTransferEntryByGlobalTransId(msgReEntry.globalMsgId);

        if (null == transEntry) {
            logger.debug("reSendMassFile MassMessage is null!");
            return false;
        }

        fileSender.resend(17, -1, -1, transEntry);
        return true;
    }

    /**
     * 单聊 重发
     * 
     * @return
     */
    public boolean resendSingleChatMessages() {
        // When offline, nothing is posted and serverConnected is cleared; the next status-1 login
        // broadcast calls this again.
        boolean bIsOffline = isOffline();
        if (bIsOffline) {
            logger.debug("reSendChatMessage server disconnect");
            serverConnected = false;
            return false;
        }
        logger.debug("reSendChatMessage mSendMessageMap.size =" + retryEntries.size());

        long lDelayTime;
        try {
            // Posts each single-chat entry as code 3 and each mass entry as code 6, in list order,
            // with zero delay because of j * 0. Group entries (chatType 2) are not posted here and
            // are left to group recreation.
            for (int j = 0; j < retryEntries.size(); j++) {
                RetryEntry msgReEntry = retryEntries.get(j);
                if (null != msgReEntry) {
                    // State 8 is set on every entry, including group ones, and is forwarded only
                    // by reSendTextMsg.
                    msgReEntry.setState(8);
                    logger.debug("reSendChatMessage chatType = " + msgReEntry.chatType);
                    lDelayTime = j * 0;
                    if (1 == msgReEntry.chatType) {
                        retryHandler.sendMessageDelayed(retryHandler.obtainMessage(
                                3, msgReEntry), lDelayTime);
                    }
                    if (3 == msgReEntry.chatType) {
                        retryHandler.sendMessageDelayed(retryHandler.obtainMessage(
                                6, msgReEntry), lDelayTime);
                    }
                }
            }
        } catch (ConcurrentModificationException ce) {
            logger.debug("reSendSingleChatMessage ConcurrentModificationException");
        }
        // Removes the ids that retrySend marked as out of attempts before this drain, and then
        // empties the marker list.
        for (String globalMsgId : pendingFailedIds) {
            // 发送失败，更新
            removeFromResendList(globalMsgId);
        }
        pendingFailedIds.clear();

        return true;
    }

    /**
     * 群创建后重发消息
     * 
     * @return
     */
    public boolean resendGroupMessagesForCreated() {
        boolean bIsOffline = isOffline();
        if (bIsOffline) {
            logger.debug("reSendGroupMsgForCreated server disconnect");
            serverConnected = false;
            return false;
        }
        logger.debug("reSendGroupMsgForCreated mSendMessageMap.size =" + retryEntries.size());

        long lDelayTime;
        try {
            // Unlike the single-chat pass, every entry is posted as code 4, whatever its chat
            // type; the handler treats codes 3, 4 and 6 alike.
            for (int j = 0; j < retryEntries.size(); j++) {
                RetryEntry msgReEntry = retryEntries.get(j);
                lDelayTime = j * 0;
                retryHandler.sendMessageDelayed(retryHandler.obtainMessage(
                        4, msgReEntry), lDelayTime);
            }

        } catch (ConcurrentModificationException ce) {
            logger.debug("reSendGroupMsgForCreated ConcurrentModificationException");
        }

        for (String globalMsgId : pendingFailedIds) {
            // 发送失败，更新
            removeFromResendList(globalMsgId);
        }
        pendingFailedIds.clear();
        return true;
    }

    // 遍历群
    public boolean reLoopCreateGroup() {
        // The ConcurrentHashMap key iterator is weakly consistent, so reCreateGroup may remove the
        // current thread during the loop without an exception.
        for (Long lThreadId : groupWaitCreateMap.keySet()) {
            logger.debug("reLoopCreateGroup lThreadId = " + lThreadId);
            reCreateGroup(lThreadId);
        }
        return true;

    }

    // 遍历自动建群的群
    public void reLoopAutoCreateGroup() {
        for (Long lThreadId : autoCreateGroupMap.keySet()) {
            logger.debug("reLoopAutoCreateGroup lThreadId = " + lThreadId);
            // Offline is checked once per thread; an offline result only skips that thread, and
            // the remaining threads are still checked.
            boolean bIsOffline = isOffline();
            if (bIsOffline) {
                logger.debug("reLoopAutoCreateGroup server disconnected, wait server connected.");
                continue;
            }
            imSender.resend(13, lThreadId, -1, null);
        }

    }

    public boolean reCreateGroup(long lThreadID) {
        boolean bNeedCreate = false;
        Integer createdTimes = 0;
        logger.debug("reCreateGroup threadId = " + lThreadID);

        // The scan below decides whether a message for this thread still has attempts left.
        // Entries that are out of attempts are given a code-1 timeout 100 ms later unless
        // broadcast failure is on.
        if (isSupAutoResend()) {
            maxRetryTimes = 3;
        } else {
            maxRetryTimes = 0;
        }
        try {
            for (int i = 0; i < retryEntries.size(); i++) {
                RetryEntry groupEntry = retryEntries.get(i);
                logger.debug("mSendMessageMap mSendMessageMap.size = " + retryEntries.size());
                // 只处理群聊消息
                if (2 == groupEntry.chatType) {

                    if (1 == groupEntry.msgType
                            || 3 == groupEntry.msgType) {
                        // Group text or location counts only while it has attempts left, and a
                        // match ends the scan. A group file counts only if its transfer status is
                        // 7 or 0, as read from FileTransferTable with type 2.
                        GroupMessageEntry groupMessage = GroupMessageTable.getGroupMessageByGlobalMsgId(
                                context, groupEntry.globalMsgId);
                        if (groupMessage != null && groupMessage.getThreadId() == lThreadID
                                && groupEntry.retryTime < maxRetryTimes) {
                            bNeedCreate = true;
                            break;
                        }
                        if (groupEntry.retryTime >= maxRetryTimes && !isSupBroadFailure()) {
                            retryHandler.sendMessageDelayed(retryHandler.obtainMessage(
                                    1,
                                    groupEntry.globalMsgId), 100);
                        }
                    } else {
                        FileTransferEntry fileMessage = FileTransferTable.getFileTransferInfoByGlobalTransferid(
                                context, groupEntry.globalMsgId, 2);
                        if (fileMessage != null && fileMessage.getThreadId() == lThreadID
                                && groupEntry.retryTime < maxRetryTimes
                                && (fileMessage.getStatus() == 7 || fileMessage.getStatus() == 0)) {
                            bNeedCreate = true;
                            break;
                        }
                        if (groupEntry.retryTime >= maxRetryTimes && !isSupBroadFailure()) {
                            retryHandler.sendMessageDelayed(retryHandler.obtainMessage(
                                    1,
                                    groupEntry.globalMsgId), 100);
                        }

                    }
                }

            }
        } catch (ConcurrentModificationException ce) {
            logger.debug("reCreateGroup ConcurrentModificationException");
        }

        // A missing count means no request has been sent yet. For example, with a cap of 3, counts
        // 0 to 3 can still lead to a request (count becomes 1 to 4); once the count is 4, a thread
        // in the wait map is no longer recreated.
        createdTimes = createdTimesMap.get(lThreadID);

        if (null == createdTimes) {
            createdTimes = 0;
        }

        if (groupWaitCreateMap.containsKey(lThreadID) && createdTimes > maxRetryTimes) {
            bNeedCreate = false;
        }

        // 增加重试所有消息
        if ((groupMessageMap.size() > 0 || retryEntries.size() > 0) && createdTimes <= maxRetryTimes) {
            bNeedCreate = true;
        }

        logger.debug("reCreateGroup bNeedCreate = " + bNeedCreate);
        if (bNeedCreate) { // 需要lThreadID重建群
            // 如果网络断掉，则不进行自动重新创建群。
            boolean bIsOffline = isOffline();
            // Offline still returns true but neither raises the count nor sends, so the attempt is
            // kept for the next login.
            if (bIsOffline) {
                logger.debug("reCreateGroup server disconnected, wait server connected.");
                serverConnected = false;
            } else {
                createdTimes++;
                createdTimesMap.put(lThreadID, createdTimes);
                logger.debug("reCreateGroup createdTimes = " + createdTimes);
                imSender.resend(10, lThreadID, -1, null);
            }
            return true;

        } else {
            // 删除还在等待加组成功的groupMessage
            removeReCreateGroupList(lThreadID);
            ManagerRegistry.getChatManager().removeGroupMessageList(lThreadID);
        }

        return false;
    }

    /**
     * @param strGlobalMsgId
     * @param msgType
     * @param chatType
     * @return
     */
    public static boolean retrySend(String strGlobalMsgId, int msgType, int chatType) {

        // Returns false only for an empty id, an unknown id, or an entry out of attempts with
        // broadcast failure off. An offline attempt or a type that cannot be routed still returns
        // true.
        boolean bResendRet = false;

        logger.debug("retrySend strGlobalMsgId = " + strGlobalMsgId + ",msgType = " + msgType
                + ",chatType = " + chatType);

        if (TextUtils.isEmpty(strGlobalMsgId)) {
            logger.debug("retrySend strGlobalMsgId is null!");
            return false;
        }
        RetryEntry msgReEntry = findRetryEntry(strGlobalMsgId);

        if (null == msgReEntry) {
            logger.debug("retrySend mSendMessageMap is empty with strGlobalMsgId:"
                    + strGlobalMsgId);
            return false;
        }

        if (isSupAutoResend()) {
            maxRetryTimes = 3;
        } else {
            maxRetryTimes = 0;
        }

        logger.debug("retrySend retry times = " + msgReEntry.retryTime + ", mMaxRetryTimes = "
                + maxRetryTimes);
        // For example, with auto-resend on, an entry at retryTime 2 is resent and rises to 3, and
        // its next call stops here. With auto-resend off the cap is 0, so the first call already
        // stops here.
        if (msgReEntry.retryTime >= maxRetryTimes) {
            if (isSupBroadFailure()) {
                return true;
            }
            // 超过重发次数再加入失败发送列表中
            pendingFailedIds.add(strGlobalMsgId);
            return false;
        }

        // Offline marks the entry as waiting for reconnection (wait type 2) without resending and
        // without counting an attempt.
        boolean bIsOffline = isOffline();
        if (bIsOffline) {
            logger.debug("retrySend server disconnected, wait server connected!");
            serverConnected = false;
            msgReEntry.setWaitType(2);
            return true;
        } else {
            serverConnected = true;
            msgReEntry.setWaitType(1);
            // Text-like types 1 and 17–20 go to the text route, 3 to location, and 4–8 to files.
            // Any other type resends nothing, so the counter is not raised.
            switch (msgReEntry.msgType) {
                case 1:
                case 17:
                case 18:
                case 19:
                case 20:
                    bResendRet = resendTextByChatType(msgReEntry);
                    break;

                case 3:
                    bResendRet = resendLocationByChatType(msgReEntry);
                    break;

                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    bResendRet = resendFileByChatType(msgReEntry);
                    break;
                default:
                    break;
            }
            if (bResendRet) {
                msgReEntry.incrementRetryTime();
            }
        }
        logger.debug("retrySend " + msgReEntry.toString());

        return true;
    }

    /**
     * 根据消息类型重发消息
     * 
     * @param entity
     * @return
     */
    public static boolean resendTextByChatType(RetryEntry entity) {
        boolean bRet = false;

        // Picks single, group or mass text by chat type; any other chat type returns false.
        switch (entity.chatType) {
            case 1:
                bRet = reSendTextMsg(entity);
                break;
            case 2:
                bRet = reSendGroupText(entity);
                break;
            case 3:
                bRet = reSendMassText(entity);
                break;
            default:
                break;

        }
        return bRet;
    }

    /**
     * 根据消息类型重发文件
     * 
     * @param entity
     * @return
     */
    public static boolean resendFileByChatType(RetryEntry entity) {
        boolean bRet = false;
        // Picks the single, group or mass file resend by chat type; any other chat type returns
        // false without a lookup.
        switch (entity.chatType) {
            case 1:
                bRet = reSendFile(entity);
                break;
            case 2:
                bRet = reSendGroupFile(entity);
                break;
            case 3:
                bRet = reSendMassFile(entity);
                break;
            default:
                break;

        }
        return bRet;
    }

    /**
     * 根据消息类型重发地理位置
     * 
     * @param entity
     * @return
     */
    public static boolean resendLocationByChatType(RetryEntry entity) {
        boolean bRet = false;
        // Only single and group location are routed, so a mass location entry (chatType 3) returns
        // false and is never counted as an attempt.
        switch (entity.chatType) {
            case 1:
                bRet = reSendLocationMsg(entity);
                break;
            case 2:
                bRet = reSendGroupMsg(entity);
                break;
            default:
                break;

        }
        return bRet;
    }

    /**
     * 设置自动重发
     * 
     * @param bVal
     */
    public static void setSupAutoResend(boolean bVal) {
        // The new value takes effect the next time maxRetryTimes is recomputed, which happens in
        // the handler, reCreateGroup and retrySend.
        supAutoResend = bVal;

    }

    /**
     * get 自动重发
     */
    public static boolean isSupAutoResend() {
        logger.debug("getSupAutoResend bSupAutoResend " + supAutoResend);

        return supAutoResend;
    }

    /**
     * 设置群发消息失败
     * 
     * @param bVal
     */
    public static void setSupBroadFailure(boolean bVal) {
        logger.debug("SetSupBroadFailure bSupBroadFailure " + bVal);

        // Read through isSupBroadFailure by retrySend and reCreateGroup to skip queuing and timing
        // out exhausted entries.
        supBroadFailure = bVal;

    }

    /**
     * get 群发消息失败
     * 
     * @return
     */
    public static boolean isSupBroadFailure() {
        logger.debug("getSupBroadFailure bSupBroadFailure " + supBroadFailure);

        return supBroadFailure;
    }

}
