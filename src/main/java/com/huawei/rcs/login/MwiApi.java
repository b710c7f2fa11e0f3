/*
 * Reads the message-waiting state from SciLogin: a wait flag, the voice mail account and message
 * counts. The twelve type constants come in blocks of four. type / 4 selects the media (0 voice, 1
 * video, 2 fax) and type % 4 selects the slot (0 new, 1 old, 2 new emergent, 3 old emergent). For
 * example, type 6 reads video slot 2, the new emergent video count.
 */
package com.huawei.rcs.login;

import com.huawei.sci.SciLogin;

/**
 * MWI管理类。
 */
public class MwiApi {
    /**
     * 留言更新事件
     */
    public static final String EVENT_SYS_MWI_RECV_MSG = "event_sys_mwi_recv_msg";

    /** 获取语音新消息数 */
    public static final int TYPE_GET_VOICE_NEW_MESSAGE_COUNT = 0;

    /** 获取语音旧消息数 */
    public static final int TYPE_GET_VOICE_OLD_MESSAGE_COUNT = 1;

    /** 获取语音新加急消息数 */
    public static final int TYPE_GET_VOICE_NEW_EMERGENT_MESSAGE_COUNT = 2;

    /** 获取语音旧加急消息数 */
    public static final int TYPE_GET_VOICE_OLD_EMERGENT_MESSAGE_COUNT = 3;

    /** 获取视频新消息数 */
    public static final int TYPE_GET_VIDEO_NEW_MESSAGE_COUNT = 4;

    /** 获取视频旧消息数 */
    public static final int TYPE_GET_VIDEO_OLD_MESSAGE_COUNT = 5;

    /** 获取视频新加急消息数 */
    public static final int TYPE_GET_VIDEO_NEW_EMERGENT_MESSAGE_COUNT = 6;

    /** 获取视频旧加急消息数 */
    public static final int TYPE_GET_VIDEO_OLD_EMERGENT_MESSAGE_COUNT = 7;

    /** 获取传真新消息数 */
    public static final int TYPE_GET_FAX_NEW_MESSAGE_COUNT = 8;

    /** 获取传真旧消息数 */
    public static final int TYPE_GET_FAX_OLD_MESSAGE_COUNT = 9;

    /** 获取传真新加急消息数 */
    public static final int TYPE_GET_FAX_NEW_EMERGENT_MESSAGE_COUNT = 10;

    /** 获取传真旧加急消息数 */
    public static final int TYPE_GET_FAX_OLD_EMERGENT_MESSAGE_COUNT = 11;

    /**
     * 获取消息等待指示。
     *
     * @return true: 有消息等待，false: 无消息等待
     */
    public static boolean getMwiMessageWait() {
        return SciLogin.getMwiMessageWait();
    }

    /**
     * 获取消息汇总。
     * 
     * @return 语音邮箱账号。
     */
    public static String getMwiMessageAccount() {
        return SciLogin.getMwiMessageAccount();
    }

    /**
     * 消息汇总。
     *
     * @param messageType 消息汇总的消息类型
     * @return 当前的消息数
     */
    public static int getMwiMessageCount(int messageType) {
        // All three media arrays are filled on every call, even though only one value is returned.
        // Each array has four slots because the switch reads indexes 0 to 3. Slots start at 0, so
        // any slot that SciLogin leaves unfilled reads as 0.
        final int[] voiceMessageCount = new int[4];
        final int[] videoMessageCount = new int[4];
        final int[] faxMessageCount = new int[4];

        SciLogin.getMwiVoiceMessageCount(voiceMessageCount);
        SciLogin.getMwiVideoMessageCount(videoMessageCount);
        SciLogin.getMwiFaxMessageCount(faxMessageCount);

        switch (messageType) {
            case TYPE_GET_VOICE_NEW_MESSAGE_COUNT:
                return voiceMessageCount[0];

            case TYPE_GET_VOICE_OLD_MESSAGE_COUNT:
                return voiceMessageCount[1];

            case TYPE_GET_VOICE_NEW_EMERGENT_MESSAGE_COUNT:
                return voiceMessageCount[2];

            case TYPE_GET_VOICE_OLD_EMERGENT_MESSAGE_COUNT:
                return voiceMessageCount[3];

            case TYPE_GET_VIDEO_NEW_MESSAGE_COUNT:
                return videoMessageCount[0];

            case TYPE_GET_VIDEO_OLD_MESSAGE_COUNT:
                return videoMessageCount[1];

            case TYPE_GET_VIDEO_NEW_EMERGENT_MESSAGE_COUNT:
                return videoMessageCount[2];

            case TYPE_GET_VIDEO_OLD_EMERGENT_MESSAGE_COUNT:
                return videoMessageCount[3];

            case TYPE_GET_FAX_NEW_MESSAGE_COUNT:
                return faxMessageCount[0];

            case TYPE_GET_FAX_OLD_MESSAGE_COUNT:
                return faxMessageCount[1];

            case TYPE_GET_FAX_NEW_EMERGENT_MESSAGE_COUNT:
                return faxMessageCount[2];

            case TYPE_GET_FAX_OLD_EMERGENT_MESSAGE_COUNT:
                return faxMessageCount[3];

            // An unknown type, such as 12 or -1, returns 0. This cannot be told apart from a real
            // count of zero.
            default:
                return 0;
        }
    }
}
