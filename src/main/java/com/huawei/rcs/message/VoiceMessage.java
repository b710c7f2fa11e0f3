package com.huawei.rcs.message;

import android.content.Context;

import com.huawei.rcs.common.PeerInfo;

/**
 * A voice clip (push-to-talk) sent as a file (message type 6); its duration comes from the file
 * record.
 */
public class VoiceMessage extends FileMessage {
    protected VoiceMessage(long msgId, boolean sender, PeerInfo peer, String globalMsgId, String globalMsgTime,
            String voiceFile, int chatType) {
        super(msgId, sender, peer, globalMsgId, globalMsgTime, 6, chatType);
        setFileName(voiceFile);
    }

    /** One-to-one and group clips go out again as voice clips; other chat types as files. */
    @Override
    public void reSend(Context context) {
        if (getStatus() == 32) {
            return;
        }
        long msgId = getMsgId();
        Messaging messaging = Messaging.getInstance();
        if (msgId <= 0 || null == messaging) {
            return;
        }
        switch (getChatType()) {
            case 1:
                messaging.transferPttFile(getPeer().getNumber(), getFileName(), getDuration(), msgId,
                        getServiceKind());
                break;
            case 2:
                String groupName = GroupChatTable.getChatGroupNameByThreadId(context,
                        GroupMessageTable.getGroupThreadIdByMsgId(context, msgId));
                long recordId = MessageTable.queryFileRecordIdByMsgId(Long.toString(msgId), 2);
                if (null != groupName) {
                    messaging.transferGroupPttFile(groupName, getFileName(), getDuration(), recordId);
                }
                break;
            default:
                super.reSend(context);
                break;
        }
    }
}
