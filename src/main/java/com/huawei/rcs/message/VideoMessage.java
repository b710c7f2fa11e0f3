package com.huawei.rcs.message;

import android.content.Context;

import com.huawei.rcs.common.PeerInfo;
import com.huawei.sci.SciLog;

/**
 * This class is used to describe the parameter of video message.
 */

public class VideoMessage extends FileMessage {
    /**
     *  Video message construction.
     *
     *  @param vMsgId vMsgId
     *  @param vSender vSender
     *  @param vPeer vPeer
     *  @param dateTime dateTime
     *  @param vContributionID vContributionID
     *  @param videoFile videoFile
     *  @param kind kind
     */
    protected VideoMessage(long vMsgId, boolean vSender, PeerInfo vPeer, String dateTime, String vContributionID,
            String videoFile, int kind) {
        // 7 is the message type passed for video messages
        super(vMsgId, vSender, vPeer, dateTime, vContributionID, 7, kind);
        // The video path is stored as the file name, which reSend later checks and passes to the
        // transfer calls.
        setFileName(videoFile);
        return;
    }

    /**
     * Get file duration.
     *
     * @return the m duration
     */
    @Override
    public int getDuration() {
        return super.getDuration();
    }

    /**
     * Re send a Message.
     *
     * @param context context
     */
    @Override
    public void reSend(Context context) {

        // A status of 32 makes resend a no-op, so a transfer already under way is not started a
        // second time.
        int vstate = this.getStatus();
        // 32: sending is still in progress
        if (vstate == 32) {
            SciLog.logApi("IM_VideoMessage", "reSend now is progressing, so return.");
            return;
        }

        long vMsgId = getMsgId();

        Messaging vMessaging = Messaging.getInstance();

        // A non-positive message id or a missing Messaging instance makes resend do nothing, with
        // no log.
        if ((vMsgId > 0) && (null != vMessaging)) {
            // When this check returns true, nothing is resent.
            if (MessagingApi.checkShareFileError(getFileName(), false)) {
                return;
            }

            // 1: one-to-one chat, 2: group chat
            switch (getChatType()) {
                case 1:
                    vMessaging.transferVideoFile(getPeer().getNumber(),
                        getFileName(), vMsgId, getPreviewfile(), getServiceKind());
                    break;
                case 2:
                    String vGroupTopic = GroupChatTable.getChatGroupNameByThreadId(context,
                        GroupMessageTable.getGroupThreadIdByMsgId(context, vMsgId));
                    // The group branch sends the file record id looked up for this message, while
                    // the one-to-one branch sends the message id itself.
                    long fileMsgId = MessageTable.queryFileRecordIdByMsgId(Long.toString(vMsgId), 2);
                    // If no group name is found for the thread, the group resend is skipped
                    // silently.
                    if (null != vGroupTopic) {
                        vMessaging.transferGroupVideoFile(vGroupTopic, getFileName(), fileMsgId, getPreviewfile());
                    }
                    break;
                // Any chat type other than 1 or 2 is not resent.
                default:
                    break;
            }
        }

        return;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
