package com.huawei.rcs.message;

import android.content.Intent;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.CountryCodeUtil;
import com.huawei.rcs.utils.PushToTalkUtil;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for one chat thread. chatType starts at 1; 2 marks a group, and subclasses may set other
 * values. threadId stays 0 until the thread is known, and every thread-based operation treats a
 * value of 0 or below as "no thread yet".
 */
public abstract class Conversation implements Serializable {
    protected int chatType = 1;
    public static final String PARAM_SEND_TEXT_LONGITUDE = "longitude";
    public static final String PARAM_SEND_TEXT_LATITUDE = "latitude";
    public static final String PARAM_SEND_TEXT_ACCURACY = "accuracy";
    public static final String PARAM_SEND_LOCATION_TYPE = "location_type";
    public static final int LOCATION_TYPE_TEXT = 0;
    public static final int LOCATION_TYPE_FILE = 1;

    public static final String PARAM_TEXT_IN_IMAGE = "textInImage";

    public static final String PARAM_SERVICE_KIND = "serviceKind";
    public static final int SERVICE_KIND_DEFAULT = 0;
    public static final int SERVICE_KIND_PUBLIC_MSG = 1;
    public static final int SERVICE_KIND_MCLOUD_MSG = 2;
    public static final int SERVICE_KIND_BARCYCLE_MSG = 3;
    public static final int SERVICE_KIND_VEMOTICON_MSG = 5;
    public static final int SERVICE_KIND_LOCATION_MSG = 6;
    public static final int SERVICE_KIND_PUBLIC_LOCATION_MSG = 7;
    public static final int SERVICE_KIND_THROUGH_SEND_MSG = 8;

    public static class FolderInfo {
        public String folderPath;
        public int chatType;
    }

    protected String number;

    protected long threadId = 0;

    protected Message lastMsg;

    protected int messageCount;

    protected int unreadMessageCount;

    protected String draft;

    protected long lastReadTime;

    private long time;

    private String folderPath;
    protected void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    protected long getThreadId() {
        return threadId;
    }

    public long getKeyId() {
        return threadId;
    }

    public int getChatType() {
        return this.chatType;
    }

    /**
     * @category 发送文本消息
     * @param textBody 消息内容
     * @return 文本消息
     */
    public abstract TextMessage sendText(final String textBody);

    /**
     * @category 发送文本消息
     * @param textBody 消息内容
     * @param params only support {@link Conversation#PARAM_SEND_TEXT_LONGITUDE}
     *             "longitude":string 坐标经度
     *             {@link Conversation#PARAM_SEND_TEXT_LATITUDE}
     *             "latitude" :string 坐标纬度
     *             {@link Conversation#PARAM_SEND_TEXT_ACCURACY}
     *             "accuracy" :string 坐标范围
     * @return 文本消息
     */
    public abstract TextMessage sendText(String textBody, Intent params);

    /**
     * Returns null when params is null or carries no longitude; latitude and accuracy may be
     * missing. A body over 200 UTF-8 bytes is cut to its first 200 bytes and then loses its last
     * two characters. For example, 250 ASCII characters become 200, then 198. With multi-byte
     * text, the 200-byte cut can end inside a character, which decodes to a replacement character
     * at the end.
     */
    protected static String getTextLocationJson(String textBody, Intent params) {
        String longitude;
        String latitude;
        String accuracy;
        if (null == params) {
            return null;
        }
        longitude = params.getStringExtra(PARAM_SEND_TEXT_LONGITUDE);
        if (TextUtils.isEmpty(longitude)) {
            return null;
        }
        latitude = params.getStringExtra(PARAM_SEND_TEXT_LATITUDE);
        accuracy = params.getStringExtra(PARAM_SEND_TEXT_ACCURACY);
        try {
            // If the charset lookup throws, textBody goes on to the JSON step unshortened.
            byte[] b = textBody.getBytes("UTF-8");
            if (b.length > 200) {
                byte[] prefix = new byte[200];
                for (int i = 0;i < prefix.length; i ++) {
                    prefix[i] = b[i];
                }
                textBody = new String(prefix, "UTF-8");
                // 去掉最后2个字符
                textBody = textBody.substring(0, textBody.length() - 2);
            }
        } catch (UnsupportedEncodingException e) {
            LogApi.d("IMConversation", "getTextLocationJson error e:" + e.getMessage());
        }
        return getTextLocationJson(textBody, longitude, latitude, accuracy);
    }
    /**
     * Each null or empty field is left out of the object rather than written as an empty value.
     * The keys match the values of the PARAM_SEND_TEXT_* constants. Returns null only if
     * JSONObject.put throws.
     */
    protected static String getTextLocationJson(String textBody, String longitude,
            String latitude, String accuracy) {
        JSONObject t = new JSONObject();
        try {
            if(!TextUtils.isEmpty(textBody)){
                t.put("body", textBody);
            }
            if(!TextUtils.isEmpty(longitude)){
                t.put("longitude", longitude);
            }
            if(!TextUtils.isEmpty(latitude)){
                t.put("latitude", latitude);
            }
            if(!TextUtils.isEmpty(accuracy)){
                t.put("accuracy", accuracy);
            }
        } catch (JSONException e) {
            LogApi.d("IMConversation", "getTextLocationJson error e:" + e.getMessage());
            return null;
        }
        return t.toString();
    }
    /**
     * @category 发送地理位置消息
     * @param longitude 经度
     * @param latitude 纬度
     * @param address  地址描述
     * @param label 地址标签
     * @return 地理位置消息
     */
    public abstract LocationMessage sendLocation(final double longitude, final double latitude, final String address, final String label);

    /**
     * @category 发送地理位置消息
     * @param longitude 经度
     * @param latitude 纬度
     * @param address  地址描述
     * @param label 地址标签
     * @param params only support {@link Conversation#PARAM_SEND_LOCATION_TYPE}
     * @return 地理位置消息
     */
    public abstract LocationMessage sendLocation(final double longitude, final double latitude, final String address, final String label, Intent params);


    /**
     * @category 发送图片消息，该参数指定图片路径，全路径
     * @param imagePath 图片路径
     * @return 图片消息
     */
    public abstract ImageMessage sendImage(final String imagePath);
    /**
     * @category 发送图片消息
     * @param originalPath	指定原图路径，全路径
     * @param thumPath	指定图片缩略图路径，全路径
     * @return 图片消息
     */
    public abstract ImageMessage sendImage(final String originalPath, final String thumPath);

    /**
     * @category 发送图片消息
     * @param orignalPath       要发送图片的所在路径，全路径
     * @param thumPath      指定图片缩略图路径，全路径
     * @param bundle only support {@link Conversation#PARAM_TEXT_IN_IMAGE}<br>
     *             "textInImage" : 伴随图片文本
     * @return 图片消息
     */

    public abstract ImageMessage sendImage(final String orignalPath,final String thumPath, final Intent bundle);
    /**
     * @category 多图分享
     * @param imagePath 图片路径
     * @return 图片消息
     */
    public abstract ImageMessage shareImage(final String imagePath);
    /**
     * @category 发送语音消息
     * @param filePath 要发送语音的所在路径，全路径
     * @param recordTime 语音长度
     * @return 语音消息
     */
    public abstract VoiceMessage sendVoice(final String filePath, final int recordTime);

    /**
     * @category 发送语音消息
     * @param filePath 要发送语音的所在路径，全路径
     * @param recordTime 语音长度
     * @return 语音消息
     */
    public abstract VoiceMessage sendVoice(final String filePath, final int recordTime, final Intent excludeIps);

    /**
     * @category 发送 常用名片 消息
     * @param vcardPath 名片所在路径，全路径
     * @return 名片Vcard消息
     */
    public abstract VcardMessage sendVcard(final String vcardPath);

    /**
     * @category 发送文件
     * @param fileName	文件所在路径，全路径
     * @return FileMessage
     */
    public abstract FileMessage sendFile(final String fileName);

    /**
     * @category 发送文件
     * @param fileName	文件所在路径，全路径
     * @return FileMessage
     */
    public abstract FileMessage sendFile(final String fileName, final String extendName);
    /**
     * @category 发送文件
     * @param fileName	文件所在路径，全路径
     * @return FileMessage
     */
    public abstract FileMessage sendFile(final String fileName, final String extendedName, final Intent bundle);
    /**
     * @category 发送文件，消息状态为Failed
     * @param filePath	文件所在路径，全路径
     * @return FileMessage
     */
    public abstract FileMessage sendFileAsFailed(final String filePath);

    /**
     * @category 发送文件，消息状态为Failed
     * @param filePath	文件所在路径，全路径
     * @param extendName 文件扩展名
     * @return FileMessage
     */
    public abstract FileMessage sendFileAsFailed(final String filePath, final String extendName);

    /**
     * @category 发送视频消息
     * @param fileName 视频所在路径，全路径
     * @return 视频消息
     */
    public abstract VideoMessage sendVideo(final String fileName);

    /**
     * @category 发送视频消息
     * @param fileName	文件所在路径，全路径
     * @return 视频消息
     */
    public abstract VideoMessage sendVideo(final String fileName, final String extendName);

    /**
     * @category 发送视频消息
     * @param fileName	文件所在路径，全路径
     * @return 视频消息
     */
    public abstract VideoMessage sendVideo(final String fileName, final String extendName, final Intent extendsParams);
    /**
     * @category 发送语音消息，消息状态为Failed
     * @param filePath 语音文件全路径
     * @param recordTime 语音时间
     * @return 语音消息
     */
    public abstract VoiceMessage sendVoiceAsFailed(final String filePath, final long recordTime);

    /**
     * @category 发送视频消息，消息状态为Failed
     * @param filePath 视频文件全路径
     * @return 视频消息
     */
    public abstract VideoMessage sendVideoAsFailed(final String filePath);

    /**
     * @category 发送 常用名片 消息，消息状态为Failed
     * @param vcardPath 要发送 常用名片 的所在路径
     */
    public abstract VcardMessage sendVcardAsFailed(final String vcardPath);

    /**
     * @category 发送图片消息，消息状态为Failed
     * @param originalPath 图片路径
     * @return 发送的图片消息对象
     */
    public abstract ImageMessage sendImageAsFailed(final String originalPath);

    /**
     * @category 发送文本消息，消息状态为Failed
     * @param textBody 消息内容
     * @return 文本消息
     */
    public abstract TextMessage sendTextAsFailed(final String textBody);

    /**
     * @category 发送地理位置消息，消息状态为Failed
     * @param longitude 经度
     * @param latitude 纬度
     * @param errant 地址描述
     * @param address  地址标签
     * @return 地理位置消息
     */
    public abstract LocationMessage sendLocationAsFailed(final double longitude,
            final double latitude, final String errant, final String address);

    /**
     * @category 获取最近联系的消息内容.
     * @param mode 检索参数.
     * @return 消息内容.
     */
    public List<Message> getMessageList(int mode) {
        // modeInfo is still null here, so this call works only while obtain is static. The first
        // argument is 1 when CMS backup is configured and 0 otherwise; every query builder below
        // repeats this choice.
        MessageTable.ModeInfo modeInfo = null;
        if(ChatManager.MessageConfig.getBool("CFG_IS_SUPT_CMS_BACKUP")) {
            modeInfo = modeInfo.obtain(1, -1L);
        } else {
            modeInfo = modeInfo.obtain(0, -1L);
        }
        // Starts from offset 0 and filters by the given status.
        modeInfo.offset = 0L;
        modeInfo.status = mode;

        return queryMessages(modeInfo);
    }

    /**
     * @category 获取历史消息的内容.
     * @param old 查询的历史消息.
     * @return 历史消息的内容.
     */
    public List<Message> getMessageList(final Message old) {
        // old must not be null; the query continues from its anchorId and anchorOffset.
        MessageTable.ModeInfo modeInfo = null;
        if(ChatManager.MessageConfig.getBool("CFG_IS_SUPT_CMS_BACKUP")) {
            modeInfo = modeInfo.obtain(1, old.anchorId);
        } else {
            modeInfo = modeInfo.obtain(0, old.anchorId);
        }
        modeInfo.offset = old.anchorOffset;

        return queryMessages(modeInfo);
    }

    /**
     * @category 获取消息的内容.
     * @return 消息的内容.
     */
    public List<Message> getAllMessageList() {
        // Leaves offset and status as obtain sets them.
        MessageTable.ModeInfo modeInfo = null;
        if(ChatManager.MessageConfig.getBool("CFG_IS_SUPT_CMS_BACKUP")) {
            modeInfo = modeInfo.obtain(1, -1L);
        } else {
            modeInfo = modeInfo.obtain(0, -1L);
        }
        return queryMessages(modeInfo);
    }

    /**
     * @category 获取历史消息的内容.
     * @param old 查询的历史消息.
     * @param status 消息状态
     * @return 历史消息的内容.
     */
    public List<Message> getMoreMessageList(final Message old, final int status) {
        // Same as getMessageList(Message), but also filters by status. old must not be null.
        MessageTable.ModeInfo modeInfo = null;
        if(ChatManager.MessageConfig.getBool("CFG_IS_SUPT_CMS_BACKUP")) {
            modeInfo = modeInfo.obtain(1, old.anchorId);
        } else {
            modeInfo = modeInfo.obtain(0, old.anchorId);
        }
        modeInfo.offset = old.anchorOffset;
        modeInfo.status = status;

        return queryMessages(modeInfo);
    }

    /**
     * @category 根据最后一条未阅读的消息查询最新的未读消息.
     * @param unread 最后一条未读消息.
     * @param status 消息状态.
     * @return 查找的消息内容.
     */
    public List<Message> getLatestMessages(
            final Message unread, final int status) {
        // Unlike the other queries, this returns null rather than an empty list for a status of 0
        // or below, or for a null anchor. Callers must handle both.
        if (status <= 0 || null == unread) {
            return null;
        }

        MessageTable.ModeInfo modeInfo = null;
        if(ChatManager.MessageConfig.getBool("CFG_IS_SUPT_CMS_BACKUP")) {
            modeInfo = modeInfo.obtain(1, unread.anchorId);
        } else {
            modeInfo = modeInfo.obtain(0, unread.anchorId);
        }
        modeInfo.offset = unread.anchorOffset;
        modeInfo.status = status;
        // This is the only query builder that sets dirty.
        modeInfo.dirty = true;

        return queryMessages(modeInfo);
    }

    /**
     * set the last message
     * @param lastMsg
     */
    protected void setLastMsg(Message lastMsg) {
        this.lastMsg = lastMsg;
    }

    /**
     * @category 获取最后一条消息.
     * @return 消息内容.
     */
    public Message getLastMsg() {
        return this.lastMsg;
    }


    /**
     * set te message count
     * @param msgCount
     */
    protected void setMessageCount(int msgCount) {
        this.messageCount = msgCount;
    }

    /**
     * @category 获取消息条数.
     * @return 消息数.
     */
    public int getMessageCount() {
        return this.messageCount;
    }

    /**
     * set the unread msg count
     * @param msgCount
     */
    protected void setUnreadMessageCount(int msgCount) {
        this.unreadMessageCount = msgCount;
    }

    /**
     * @category 获取未读消息条数.
     * @return 消息数.
     */
    public int getUnreadMessageCount() {
        return this.unreadMessageCount;
    }

    /**
     * Uses threadId as it stands; it does not resolve it first the way queryMessages does.
     */
    public int getCustomMessageUnReadCount(String serviceName) {
        return MessageTable.getCustomMessagesUnreadCount(threadId, serviceName);
    }

    /**
     * @category 获取消息发送时间.
     * @return 时间戳
     */
    public long getTime() {
        return this.time;
    }

    /**
     * @category 设置消息时间
     * @param time 消息时间戳
     */
    protected void setTime(long time) {
        this.time = time;
    }

    /**
     * @category 获取所有接收人
     * @return 接收人
     */
    public String getNumber() {
        return this.number;
    }

    /**
     *
     * @category set the numbers
     * @param number
     */
    protected void setNumbers(String number) {
        // The stored number is always the country-code form, so getNumber never returns the raw
        // input.
        number = CountryCodeUtil.addCountryCodeToNumber(number);
        this.number = number;
    }

    /**
     * 获取文件存放的路径
     * */
    public String getFolderPath() {
        return this.folderPath;
    }

    /**
     * 设置文件存放的路径
     * */
    protected void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    /**
     * get group chat
     */
    public boolean isGroup() {
        return chatType == 2;
    }

    /**
     * 是否置顶
     */
    public boolean isTop() {
        // A thread without a positive id is never reported as pinned. A cached weight of -1 means
        // "not pinned". The weight is keyed by getExtType as well as threadId.
        if (threadId <= 0) {
            return false;
        }

        return ConversationWeightCache.getWeight(getExtType(), threadId).intValue() != -1;
    }

    /**
     * @category 置顶或取消置顶
     */
    public void toggleTop() {
        // Does nothing until the thread has a positive id; the address lookup in queryMessages is
        // not tried here.
        if (threadId <= 0) {
            return ;
        }

        ConversationWeightCache.toggleWeight(getExtType(), threadId);
    }

	/**
     * @category 获取此会话中的图片
     */
    public List<ImageMessage> getImageList() {
        return MessageTable.getInstance().getImageMessageByRecordId(threadId,
                chatType);
    }

    /**
     * @category 删除会话消息
     */
    public abstract void remove();

    /**
     * @category 设置消息读取进度
     */
    public abstract void read();

    /**
     * @category 保存草稿箱
     * @param draft 最后一条草稿.
     */
    public abstract boolean saveDraft(String draft);

    /**
     * @category 获取草稿
     * @return 最后一条草稿.
     */
    public abstract String getDraft();

    /**
     * @category 删除草稿
     */
    public abstract boolean removeDraft();

    /**
     * @category 删除所有消息
     */
    public abstract int removeAllMessage();

    // 取录音音量
    public int getVoiceRecordVolume() {
        PushToTalkUtil ptt = PushToTalkUtil.getInstance(MessagingApi
                .getContext());
        return ptt.getMaxAmplitude();
    }

    // 开始录制对讲机音频
    public String startRecordVoice() {
        // The file name is the current time in milliseconds with an .amr extension, under
        // receivedPtt.
        String fileName = Long.toString(System.currentTimeMillis()) + ".amr";
        String destPath = SysApi.DEFAULT_FILE_STORED_LOCATION
                + "/receivedPtt/" + fileName;
        File file = new File(destPath);
        // A failed mkdirs is only logged; recording is still attempted.
        if (!file.exists() && !file.getParentFile().mkdirs()) {
            LogApi.i("IMConversation","startRecordVoice()"+" mkdirs");
        }

        PushToTalkUtil ptt = PushToTalkUtil.getInstance(MessagingApi
                .getContext());

        // Returns the path only when the recorder reports a successful start; otherwise returns
        // null.
        if (ptt.rec4PttStart(destPath)) {
            // 录音成功
            return destPath;
        }

        return null;
    }

    // 取消录制这段音频 删除
    public void cancelRecordVoice(String filePath) {
        PushToTalkUtil ptt = PushToTalkUtil
                .getInstance(MessagingApi.getContext());

        ptt.rec4PttStopAndDelete(filePath);
    }

    // 停止录制对讲机音频
    public void stopRecordVoice() {
        PushToTalkUtil ptt = PushToTalkUtil.getInstance(MessagingApi
                .getContext());

        ptt.rec4PttStop();
    }

    /**
     * @category 获取扩展类型 群聊返回1 其他返回0
     * @return 消息类型.
     */
    protected int getExtType() {
        // Only group chats (chatType 2) map to 1. Every other type, including 4, maps to 0, so pin
        // weights are split into just these two groups.
        return this.chatType == 2 ? 1 : 0;
    }

    /**
     * query messages
     * @param modeInfo
     */
    private List<Message> queryMessages(final MessageTable.ModeInfo modeInfo) {
        // For a non-group chat with no id yet, the id is looked up by address and kept in the
        // field, so later calls skip the lookup. A group never gets this lookup. On any failure
        // this method returns an empty list, never null.
        if (threadId <= 0) {
            // 需要做一次查库,获取threadId
            if (!this.isGroup()) {
                threadId = MessageTable.getConversationIdByAddress(number);
            }
            if(threadId <= 0) {
                LogApi.d("IMConversation", "getMessages threadId is -1");
                return new ArrayList <Message>();
            }
        }

        if(null == modeInfo) {
            LogApi.i("IMConversation", "getMessages modeInfo is null");
            return new ArrayList <Message>();
        }

        List<Message> messages = MessageTable.getMessageList(threadId,
                chatType, modeInfo);
        // Null entries are skipped. For the others, the peer name is filled in from the peer URI
        // when it is not empty, and messageId is set from getMsgId.
        for (Message message : messages) {
            if(message != null ){
                // This local number holds the peer URI and hides the field of the same name.
                String number = message.getPeer().getUri();
                if(!TextUtils.isEmpty(number)) {
                   String peerName = MessageTable.queryPeerNameByUri(number);
                   message.getPeer().setName(peerName);
                }
                message.setMessageId(message.getMsgId());
            }
        }

        return messages;
    }
}
