/*
 * Represents an image file message on top of FileMessage, created with kind 5, that can decode its
 * stored file as a Bitmap and resend it through Messaging. reSend picks the single-chat or group
 * transfer from the chat type and gives up quietly when a check fails.
 */
package com.huawei.rcs.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.huawei.rcs.common.PeerInfo;
import com.huawei.sci.SciLog;

public class ImageMessage extends FileMessage {
    /**
     * An empty or null filePath leaves the file name as FileMessage set it.
     */
    protected ImageMessage(long id, boolean incoming, PeerInfo peer, String contribution, String conversation, String filePath, int serviceKind) {
        super(id, incoming, peer,contribution, conversation, 5, serviceKind);
        if (!TextUtils.isEmpty(filePath)) {
            this.setFileName(filePath);
        }
    }

    /**
     * Decodes the whole file at full size on every call; BitmapFactory returns null when the file
     * cannot be decoded.
     */
    public Bitmap getImage() {
        return BitmapFactory.decodeFile(this.getFileName());
    }

    @Override
    public void reSend(Context context) {
        // Status 32 is read as a resend already running, so this returns rather than starting a
        // second transfer.
        if(getStatus() == 32) {
            SciLog.logApi("IM_ImageMessage", "reSend now is progressing, so return.");
            return;
        }
        
        long msgId = this.getMsgId();
        Messaging app = Messaging.getInstance();
        // Returns without sending for ids of 0 or below, a missing Messaging instance, or when
        // checkShareFileError reports a problem with the file.
        if (msgId <= 0 || null == app) {
            return;
        }

        if (MessagingApi.checkShareFileError(this.getFileName(), false)) {
            return;
        }

        int chatType = this.getChatType();
        switch (chatType) {
        case 1:
            app.transferImageFile(this.getPeer().getNumber(), this.getFileName(),
                    msgId, this.getPreviewfile(), this.getServiceKind(), null);
            break;
        // A group resend maps msgId to its group thread, then to the chat name and to the file
        // record id queried with type 2; if no group name is found, nothing is sent.
        case 2:
            long groupThreadId = GroupMessageTable.getGroupThreadIdByMsgId(context, msgId);
            String groupChatName = GroupChatTable.getChatGroupNameByThreadId(context,
                    groupThreadId);
            long fileMsgId = MessageTable.queryFileRecordIdByMsgId(Long.toString(msgId),
                    2);

            if (null != groupChatName) {
                app.transferGroupImageFile(groupChatName, this.getFileName(), fileMsgId,
                        this.getPreviewfile());
            }
            break;
        default:
            break;
        }
    }

    /**
     * Delegates to FileMessage, so equals and hashCode stay consistent with each other.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
