package com.huawei.rcs.message;

import android.content.Context;

import com.huawei.rcs.common.PeerInfo;

/**
 * A location shared in a chat (message type 3). The body holds the "[Location]" text with the map
 * link, or the JSON object with longitude, latitude and accuracy when it went out as such.
 */
public class LocationMessage extends Message {
    private static final long serialVersionUID = 1L;

    protected LocationMessage(long id, boolean sender, PeerInfo peer, String globalMsgId, String globalMsgTime,
            int type, int chatType) {
        super(id, sender, peer, globalMsgId, globalMsgTime, type, chatType);
    }

    /** Sends a failed location again: a one-to-one one as a location, a group one as its text. */
    @Override
    public void reSend(Context context) {
        long messageId = getMsgId();
        Messaging messaging = Messaging.getInstance();
        if (messageId <= 0 || null == messaging || null == getBody()) {
            return;
        }
        if (getChatType() == 1) {
            messaging.reSendLocationMessage(getPeer().getNumber(), getBody(), messageId, getServiceKind());
        } else if (getChatType() == 2) {
            String groupName = GroupChatTable.getChatGroupNameByThreadId(context,
                    GroupMessageTable.getGroupThreadIdByMsgId(context, messageId));
            if (null != groupName) {
                messaging.resendGroupTextMessage(groupName, messageId, getBody());
            }
        }
    }
}
