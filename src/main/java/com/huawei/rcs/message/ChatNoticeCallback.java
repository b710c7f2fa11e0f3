/*
 * Receives instant-message notice callbacks from the SciIm layer and turns delivery and display
 * reports into status updates on an ImListener. A single instance from getInstance holds the
 * listener, and setListener must be called before reports arrive; without a listener the deliver
 * and display callbacks log an error and return 1. Each report looks up its global message id
 * first as a single-chat message and then as a group message, and which lookup matches decides the
 * listener method that gets the update. When sending a display report succeeds, the record is
 * marked in MessageTable and a background task sends read reports for the pending entries of the
 * same thread.
 */
package com.huawei.rcs.message;

import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciIm;
import com.huawei.sci.SciImCb;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ChatNoticeCallback implements SciImCb.NoticeCallback {
    private Logger logger = Logger.getLogger(getClass().getName());

    private ImListener listener;

    /**
     * Lazily creates the shared instance; synchronized so that concurrent first calls end up with
     * one object and one listener slot.
     */
    static synchronized ChatNoticeCallback getInstance() {
        if (instance == null) {
            instance = new ChatNoticeCallback();
        }

        return instance;
    }

    public void setListener(ImListener listener) {
        this.listener = listener;
    }

    private static ChatNoticeCallback instance = null;

    private ChatNoticeCallback() {
    }

    /**
     * Replaced as a whole on each background read-report pass while the lock on this instance is
     * held, so overlapping passes do not mix their lists.
     */
    private List<MessageRecord> pendingMessages = new ArrayList<MessageRecord>();
    @Override
    public int sciImCbDeliverFailed(String pcGlobalMsgId) {
        return 0;
    }

    /**
     * Returns the listener's single-chat id for a global id, or -1 when no listener is set, which
     * callers treat the same as no match.
     */
    private long queryMsgId(String pcGlobalMsgId) {
        if (listener != null) {
            return listener.queryMsgId(pcGlobalMsgId);
        } else {
            logger.error("Chat feature event listener is NOT ready. Please check.");
            return -1;
        }
    }

    private long queryGroupMsgId(String pcGlobalMsgId) {
        if (listener != null) {
            return listener.queryGroupMsgId(pcGlobalMsgId);
        } else {
            logger.error("sciImCbQueryGroupMsgId feature event listener is NOT ready. Please check.");
            return -1;
        }
    }

    /**
     * Returns 0 when the update is passed on or when Messaging.getSupDb() is false, and 1 when the
     * listener is missing, the id is empty, or neither lookup finds a message.
     */
    @Override
    public int sciImCbDeliverOk(String pcPeerUri, String pcGlobalMsgId) {
        if (listener == null) {
            logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }

        logger.debug(" sciImCbDeliverOk dwGlobalMsgId = " + pcGlobalMsgId);
        if (!Messaging.getSupDb()) {
            return 0;
        }

        long msgId = -1;
        if (!TextUtils.isEmpty(pcGlobalMsgId)) {
            msgId = queryMsgId(pcGlobalMsgId);
            logger.debug(" sciImCbDeliverOk single msgId = " + msgId);
        } else {
            return 1;
        }
        // 1 marks a single-chat match and 2 a group match; for example, a global id missing from
        // single chats but found as group message 57 sets this to 2, so the mass update for 57
        // carries pcPeerUri.
        int isSupPublicMode = 1;
        if (-1 == msgId) {
            msgId = queryGroupMsgId(pcGlobalMsgId);
            if (-1 != msgId) {
                isSupPublicMode = 2;
            }
        }

        logger.debug(" sciImCbDeliverOk msgId = " + msgId + ", pcPeerUri: " + pcPeerUri);

        if (msgId == -1) {
            logger.error(" sciImCbDeliverOk msgId == -1 failed");
            return 1;
        }
        if (1 == isSupPublicMode) {
            listener.onMessageDeliveryStatusUpdate(msgId, 2);
        } else {
            listener.onMassMessageDeliveryStatusUpdate(msgId, pcPeerUri, 2);
        }

        return 0;
    }

    /**
     * Uses the same lookup as sciImCbDeliverOk but reports status 3, and logs nothing extra when
     * no message matches.
     */
    @Override
    public int sciImCbDisplayOk(String pcPeerUri, String pcGlobalMsgId) {
        if (listener == null) {
            logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }

        logger.debug(" sciImCbDisplayOk dwGlobalMsgId = " + pcGlobalMsgId);
        if (!Messaging.getSupDb()) {
            return 0;
        }

        long msgId = -1;
        if (!TextUtils.isEmpty(pcGlobalMsgId)) {
            msgId = queryMsgId(pcGlobalMsgId);
            logger.debug(" sciImCbDeliverOk single msgId = " + msgId);
        } else {
            return 1;
        }
        int isSupPublicMode = 1;
        if (-1 == msgId) {
            msgId = queryGroupMsgId(pcGlobalMsgId);
            if (-1 != msgId) {
                isSupPublicMode = 2;
            }
        }

        logger.debug(" sciImCbDisplayOk msgId = " + msgId);

        if (msgId == -1) {
            return 1;
        }
        if (1 == isSupPublicMode) {
            listener.onMessageDeliveryStatusUpdate(msgId, 3);
        } else {
            listener.onMassMessageDeliveryStatusUpdate(msgId, pcPeerUri, 3);
        }

        return 0;
    }

    @Override
    public int sciImCbSendDisplayFailed(String pcGlobalMsgId) {
        return 0;
    }

    /**
     * Always returns 0; an empty global id skips the lookup and msgId stays at -1 for the steps
     * below.
     */
    @Override
    public int sciImCbSendDisplayOk(String pcGlobalMsgId) {
        logger.debug("sciImCbSendDisplayOk pcGlobalMsgId = " + pcGlobalMsgId);
        if (!Messaging.getSupDb()) {
            return 0;
        }
        long msgId = -1;
        if(!TextUtils.isEmpty(pcGlobalMsgId)){
            msgId = queryMsgId(pcGlobalMsgId);
        }
        logger.debug("sciImCbSendDisplayOk pcGlobalMsgId = " + pcGlobalMsgId + " msgId = " + msgId);

        MessageTable.getInstance().markSmsExtStatusAsSuccess(msgId);
        sendReadIndicators(msgId);
        return 0;
    }

    /**
     * Runs the task on a new single-thread executor; calling shutdown right after submit lets the
     * queued task finish and then ends the thread, so the callback does not wait.
     */
    private void sendReadIndicators(final long msgId) {

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Maps message to thread and then to chat conversation id before taking the lock,
                // so these lookups do not hold it.
                long threadId = MessageTable.getConversationIdByMessageId(msgId);
                String conversationId = MessageTable.getInstance().getChatConversationIdByThreadId(threadId);
                synchronized (ChatNoticeCallback.this) {
                    pendingMessages = MessageTable.getSendNoticeFailedFromSmsExtByThreadId(threadId);
                    int length = pendingMessages.size();
                    if (length >= 0) {
                        for (int i = 0; i < length; i++) {
                            try {
                                // Only entries with status 1 are sent; each send is wrapped so
                                // that a failing entry is logged and the loop moves on to the
                                // next.
                                if (pendingMessages.get(i).getStatus() == 1) {
                                    SciIm.imReadMsg(pendingMessages.get(i).getAddress(), pendingMessages.get(i)
                                                    .getGlobalMsgId(), pendingMessages.get(i).getGlobalDate(), pendingMessages.get(i).getReadReportParam(),
                                            conversationId, pendingMessages.get(i).getContributionId());
                                    logger.debug("sendIndicatiorByThreadId background when send display ok");
                                }
                            } catch (Exception e) {
                                LogApi.e("sendIndicatiorByThreadId exception:", e.getMessage());
                            }
                        }
                    }
                }
            }
        };
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(task);
        executor.shutdown();
    }

}
