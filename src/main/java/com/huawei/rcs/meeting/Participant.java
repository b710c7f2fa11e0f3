/*
 * Holds one meeting participant's identity and status as a serializable value, and sends control
 * requests for that participant through SciMeeting. Each request method first checks meetingId
 * and, when it is null, logs and returns 1. Otherwise it either passes meetingId, cookie and
 * partId straight to a SciMeeting call, or builds a SciXBuffer under fixed numeric tags and hands
 * the buffer handle to SciMeeting. The integer constants are the codes held in the state, screen
 * type, media type and invite failure fields, plus the operation bit values and resolution codes.
 * Fields are assigned only in the constructors and are read back through getters.
 */
package com.huawei.rcs.meeting;

import com.huawei.rcs.log.LogApi;
import com.huawei.sci.SciMeeting;
import com.huawei.sci.SciXBuffer;

import java.io.Serializable;
import java.util.List;

/**
 * Instances can be serialized with their status fields; the static logTag is not part of the
 * serialized state.
 */
public class Participant implements Serializable {
    /**
     * Tag passed to every LogApi call in this class, whether the log is a null meetingId, a buffer
     * creation failure or a rejected video window.
     */
    private static String logTag = "SA_MEETING";
    
    // 会议与会者屏幕类型
    /**
     * 未上屏
     */
    public static final int MEETING_PART_SCREENTYPE_NO = 0;
    
    /**
     * 左屏
     */
    public static final int MEETING_PART_SCREENTYPE_LEFT = 1;
    
    /**
     * 中间
     */
    public static final int MEETING_PART_SCREENTYPE_MAIN = 2;
    
    /**
     * 右屏
     */
    public static final int MEETING_PART_SCREENTYPE_RIGHT = 3;
    
    // 会议与会者状态
    /**
     * 已离线
     */
    public static final int MEETING_PART_STATE_OFFLINE = 0;
    
    /**
     * 已在线
     */
    public static final int MEETING_PART_STATE_ONLINE = 1;
    
    /**
     * 呼叫中
     */
    public static final int MEETING_PART_STATE_JOINING = 2;
    
    // 与会者媒体类型
    /**
     * 音频
     */
    public static final int MEETING_PART_MEDIA_VOICE = 0;
    
    /**
     * 视频
     */
    public static final int MEETING_PART_MEDIA_VIDEO = 1;
    
    /**
     * 高清视频
     */
    public static final int MEETING_PART_MEDIA_HDVIDEO = 2;
    
    /**
     * 电视类视频
     */
    public static final int MEETING_PART_MEDIA_TELEVIDEO = 3;
    
    /**
     * 数据
     */
    public static final int MEETING_PART_MEDIA_DATA = 4;
    
    /**
     * 音频加数据
     */
    public static final int MEETING_PART_MEDIA_VOICE_WITHDATA = 5;
    
    /**
     * 视频加数据
     */
    public static final int MEETING_PART_MEDIA_VIDEO_WITHDATA = 6;
    
    /**
     * 高清视频加数据
     */
    public static final int MEETING_PART_MEDIA_HDVIDEO_WITHDATA = 7;
    
    /**
     * 电视类视频加数据
     */
    public static final int MEETING_PART_MEDIA_TELEVIDEO_WITHDATA = 8;
    
    // 邀请成员失败原因定义
    public static final int MEETING_INVITE_FAILED_CODE_NORMAL = 0;
    
    /**
     * 用户没有权限
     */
    public static final int MEETING_INVITE_FAILED_CODE_NO_RIGHT = 1;
    
    /**
     * 号码不存在
     */
    public static final int MEETING_INVITE_FAILED_CODE_NUMBER_NOTEXIST = 2;
    
    /**
     * 主席不存在
     */
    public static final int MEETING_INVITE_FAILED_CODE_CHAIRMAN_NOTEXIST = 3;
    
    /**
     * 无人接听
     */
    public static final int MEETING_INVITE_FAILED_CODE_NO_ANSWER = 4;
    
    /**
     * 资源不足
     */
    public static final int MEETING_INVITE_FAILED_CODE_NO_RESOURCE = 5;
    
    /**
     * 无法接通
     */
    public static final int MEETING_INVITE_FAILED_CODE_CANNOT_REACH = 6;
    
    /**
     * 用户忙
     */
    public static final int MEETING_INVITE_FAILED_CODE_BUSY = 7;
    
    /**
     * 用户拒绝
     */
    public static final int MEETING_INVITE_FAILED_CODE_REJECT = 8;
    
    /**
     * 不支持媒体流加密
     */
    public static final int MEETING_INVITE_FAILED_CODE_UNSUPPORT_ENCRYPT = 9;
    
    /**
     * 媒体流加密资源不足
     */
    public static final int MEETING_INVITE_FAILED_CODE_NO_ENCRYPT_RESOURCE = 10;
    
    /**
     * 用户正在呼叫中
     */
    public static final int MEETING_INVITE_FAILED_CODE_INVITING = 11;
    
    /**
     * 用户已经在会议中
     */
    public static final int MEETING_INVITE_FAILED_CODE_JOINED = 12;
    
    /**
     * 其他异常
     */
    public static final int MEETING_INVITE_FAILED_CODE_UNKOWN = 13;
    
    // 与会者操作
    /**
     * 全场操作-邀请
     */
    public static final int MEETING_PARTOPT_INVITE_PART = 1;
    
    /**
     * 全场操作-挂断
     */
    public static final int MEETING_PARTOPT_HANGUP_PART = 2;
    
    /**
     * 全场操作-静音
     */
    public static final int MEETING_PARTOPT_MUTE_PART = 4;
    
    /**
     * 全场操作-保持/解除保持
     */
    public static final int MEETING_PARTOPT_HOLD_PART = 8;
    
    /**
     * 全场操作-控制摄像头
     */
    public static final int MEETING_PARTOPT_CONTROL_PART = 16;
    
    /**
     * 全场操作-剥夺令牌权限
     */
    public static final int MEETING_PARTOPT_DEPRIVE_TOKEN = 32;
    
    /**
     * 子会场操作
     */
    public static final int MEETING_PARTOPT_INVITE_PART_INSUB = 64;
    
    /**
     * Each operation value from 1 to 65536 is a distinct power of two, so several operations can
     * share one int as separate bits; for example 1 | 4 = 5 sets both the invite and the mute bit.
     */
    public static final int MEETING_PARTOPT_HANGUP_PART_INSUB = 128;
    
    public static final int MEETING_PARTOPT_MUTE_PART_INSUB = 256;
    
    public static final int MEETING_PARTOPT_MOVE_PART = 512;
    
    /**
     * 自己挂断操作
     */
    public static final int MEETING_PARTOPT_HANGUP_SELF = 1024;
    
    /**
     * 自己静音操作
     */
    public static final int MEETING_PARTOPT_MUTE_SELF = 2048;
    
    /**
     * 自己保持操作
     */
    public static final int MEETING_PARTOPT_HOLD_SELF = 4096;
    
    /**
     * 自己控制摄像头
     */
    public static final int MEETING_PARTOPT_CONTROLVIDEO_SELF = 8192;
    
    /**
     * 自己剥夺令牌
     */
    public static final int MEETING_PARTOPT_DEPRIVETOKEN_SELF = 16384;
    
    /**
     * 自己定制选看
     */
    public static final int MEETING_PARTOPT_SELECTVIDEO_SELF = 32768;
    
    /**
     * 自己子会场静音
     */
    public static final int MEETING_PARTOPT_SELFMUTE_INSUB = 65536;
    
    // 分辨率类型
    public static final int MEETING_RESOLUTION_TYPE_90P = 0;
    
    /**
     * Resolution codes rise with the picture size from 0 to 4, so comparing two codes with >
     * orders them by size; selectParticipantVideo relies on this when it checks a window's minimum
     * against its maximum.
     */
    public static final int MEETING_RESOLUTION_TYPE_180P = 1;
    
    public static final int MEETING_RESOLUTION_TYPE_360P = 2;
    
    /**
     * 720P
     */
    public static final int MEETING_RESOLUTION_TYPE_720P = 3;
    
    /**
     * 1080P
     */
    public static final int MEETING_RESOLUTION_TYPE_1080P = 4;
    
    /**
     * When this is null, every request method logs and returns 1 before any SciMeeting call or
     * buffer is made.
     */
    private String meetingId; // 会议ID
    
    /**
     * Sent with meetingId in every request so that the call applies to this participant.
     */
    private long partId; // 与会者ID
    
    /**
     * Passed unchanged to each direct SciMeeting call and added to each chair-right and hand
     * buffer; selectParticipantVideo does not send it.
     */
    private long cookie;
    
    private String name; // 与会者名称
    
    private String number; // 与会者号码
    
    private int role; // 与会者角色
    
    private int state; // 同 MEETING_PART_STATE 对应
    
    private int screenType; // 同 MEETING_PART_SCREENTYPE 对应
    
    private int mediaType; // 同 MEETING_PART_MEDIA 对应
    
    private int inviteFailedCode; // 同 MEETING_INVITE_FAILED_CODE 对应
    
    private long mainId; // 与会者的主ID
    
    private boolean mute; // 是否静音
    
    private boolean hold; // 是否保持
    
    private boolean hand; // 是否举手
    
    private boolean roleCall;
    
    private boolean shareToken; // 是否有共享令牌
    
    private boolean sharing; // 是否正在共享
    
    private boolean broadcast; // 是否广播状态
    
    private boolean attendee; // 是否观众
    
    /**
     * Held as text even though the full constructor receives a long.
     */
    private String callId; // 呼叫ID
    
    private String viewCallId; // 选看的呼叫ID
    
    private String serverPartId;
    
    private boolean applyChairRight;
    
    private int camera;
    
    private int multiStrmFlag;
    
    private int resolution;
    
    private int mode;
    
    private boolean videoMute;
    
    private boolean chairRight;
    
    private boolean online;
    
    private boolean speaking;
    
    private String mail;
    
    private String account;
    
    private String department;
    
    private boolean main;
    
    private int screenNum;
    
    private int screenIndex;
    
    /**
     * Sets only the three identifiers that the request methods send; every status field keeps its
     * Java default of null, 0 or false, so getters return those until another constructor is used.
     */
    public Participant(String meetingId, long partId, long cookie) {
        this.meetingId = meetingId;
        this.partId = partId;
        this.cookie = cookie;
    }
    
    /**
     * Argument order differs from the field order: screenType and resolution come before state,
     * and mode before callId, so callers must follow this list. Fields absent from the list, such
     * as mediaType, hold, shareToken and viewCallId, keep their defaults.
     */
    protected Participant(String meetingId, long partId, long cookie, String name, String number, int role,
            int screenType, int resolution, int state, int mode, long callId, boolean mute, boolean videoMute,
            boolean hand, boolean chairRight, boolean online, boolean speaking, boolean sharing, boolean broadcast,
            String mail, String account, String department, boolean main, int screenNum, int screenIndex) {
        this.meetingId = meetingId;
        this.partId = partId;
        this.cookie = cookie;
        this.name = name;
        this.number = number;
        this.role = role;
        this.state = state;
        this.screenType = screenType;
        this.resolution = resolution;
        this.mode = mode;
        // The long is turned into its decimal text, so a call id of 42 is stored as "42".
        this.callId = String.valueOf(callId);
        this.mute = mute;
        this.videoMute = videoMute;
        this.hand = hand;
        this.chairRight = chairRight;
        this.online = online;
        this.speaking = speaking;
        this.sharing = sharing;
        this.broadcast = broadcast;
        this.mail = mail;
        this.account = account;
        this.department = department;
        this.main = main;
        this.screenNum = screenNum;
        this.screenIndex = screenIndex;
    }
    
    public String getMeetingId() {
        return meetingId;
    }
    
    public long getPartId() {
        return partId;
    }
    
    public long getCookie() {
        return cookie;
    }
    
    /**
     * @return the name
     */
    public String getName() {
        return name;
    }
    
    /**
     * @return the number
     */
    public String getNumber() {
        return number;
    }
    
    /**
     * @return the role
     */
    public int getRole() {
        return role;
    }
    
    /**
     * @return the state
     */
    public int getState() {
        return state;
    }
    
    /**
     * @return the screenType
     */
    public int getScreenType() {
        return screenType;
    }
    
    /**
     * @return the mediaType
     */
    public int getMediaType() {
        return mediaType;
    }
    
    /**
     * @return the inviteFailedCode
     */
    public int getInviteFailedCode() {
        return inviteFailedCode;
    }
    
    /**
     * @return the mainId
     */
    public long getMainId() {
        return mainId;
    }
    
    /**
     * @return the mute
     */
    public boolean isMute() {
        return mute;
    }
    
    /**
     * @return the hold
     */
    public boolean isHold() {
        return hold;
    }
    
    /**
     * @return the hand
     */
    public boolean isHand() {
        return hand;
    }
    
    /**
     * @return the roleCall
     */
    public boolean isRoleCall() {
        return roleCall;
    }
    
    /**
     * @return the shareToken
     */
    public boolean hasShareToken() {
        return shareToken;
    }
    
    /**
     * @return the sharing
     */
    public boolean isSharing() {
        return sharing;
    }
    
    /**
     * @return the broadcast
     */
    public boolean isBroadcast() {
        return broadcast;
    }
    
    /**
     * @return the attendee
     */
    public boolean isAttendee() {
        return attendee;
    }
    
    /**
     * @return the callId
     */
    public String getCallId() {
        return callId;
    }
    
    /**
     * @return the viewCallId
     */
    public String getViewCallId() {
        return viewCallId;
    }
    
    /**
     * @return the serverPartId
     */
    public String getServerPartId() {
        return serverPartId;
    }
    
    /**
     * @return the applyChairRight
     */
    public boolean isApplyChairRight() {
        return applyChairRight;
    }
    
    /**
     * @return the camera
     */
    public int hasCamera() {
        return camera;
    }
    
    /**
     * get multistream flag
     * 
     * @return the int
     */
    public int getMultiStrmFlag() {
        return multiStrmFlag;
    }
    
    public int getResolution() {
        return resolution;
    }
    
    public int getMode() {
        return mode;
    }
    
    public boolean isVideoMute() {
        return videoMute;
    }
    
    public boolean hasChairRight() {
        return chairRight;
    }
    
    public boolean isOnline() {
        return online;
    }
    
    public boolean isSpeaking() {
        return speaking;
    }
    
    public String getMail() {
        return mail;
    }
    
    public String getAccount() {
        return account;
    }
    
    public String getDepartment() {
        return department;
    }
    
    public boolean isMain() {
        return main;
    }
    
    public int getScreenNum() {
        return screenNum;
    }
    
    public int getScreenIndex() {
        return screenIndex;
    }
    
    /**
     * Passes the three identifiers straight to SciMeeting.hungupPart and returns its result
     * unchanged; the local code 1 appears only when meetingId is null.
     */
    public int hangup() {
        if (null == meetingId) {
            LogApi.d(logTag, "Participant hangup: meetingId is null.");
            return 1;
        }
        return SciMeeting.hungupPart(meetingId, cookie, partId);
    }
    
    /**
     * mute and unMute are separate calls rather than a toggle, so the caller picks the direction;
     * neither call changes the local mute field, which keeps the value given at construction.
     */
    public int mute() {
        if (null == meetingId) {
            LogApi.d(logTag, "Participant mute: meetingId is null.");
            return 1;
        }
        return SciMeeting.mutePart(meetingId, cookie, partId);
    }
    
    /**
     * Same guard and argument order as mute, calling the opposite SciMeeting entry point.
     */
    public int unMute() {
        if (null == meetingId) {
            LogApi.d(logTag, "Participant unMute: meetingId is null.");
            return 1;
        }
        return SciMeeting.unMutePart(meetingId, cookie, partId);
    }
    
    /**
     * 删除指定的离线与会者
     */
    public int deleteOfflineParticipant() {
        // Same guard and direct three-argument call as hangup, asking SciMeeting to remove this
        // participant by partId.
        if (null == meetingId) {
            LogApi.e(logTag, "Meeting lock: meetingId is null.");
            return 1;
        }
        return SciMeeting.deleteOfflineParticipant(meetingId, cookie, partId);
    }
    
    /**
     * 转让会议主席权限
     */
    public int transferChairRight() {
        // The partId sent is this object's, so the transfer names this participant as the one
        // receiving the chair right.
        if (null == meetingId) {
            LogApi.e(logTag, "Meeting transferChairRightToParticipant: meetingId is null.");
            return 1;
        }
        return SciMeeting.transferChairRightToParticipant(meetingId, cookie, partId);
    }
    
    /**
     * apply chair right
     * 
     * @param handSignInd the hand sign ind
     * @return the int
     */
    public int applyChairRight(boolean handSignInd) {
        // Buffer-based request. After the null check, a buffer named after the operation is
        // created. meetingId, partId, cookie and handSignInd are then added under fixed tags, and
        // the handle goes to SciMeeting.applyChairRight, whose result is returned as is.
        long xBuf;
        if (null == meetingId) {
            LogApi.e(logTag, "Meeting applyChairRight: meetingId is null.");
            return 1;
        }
        xBuf = SciXBuffer.XBufCreate("applyChairRight");
        // XBufCreate reports failure with a 0 handle, so the method stops with 1 before adding any
        // field.
        if (0 == xBuf) {
            LogApi.e(logTag, "applyChairRight create xbuf failed");
            return 1;
        }
        // These four tags and their order are the same in every chair-right and hand method, so a
        // change here has to be made in all of them and must match what the receiving SciMeeting
        // call reads.
        SciXBuffer.XBufAddStr(xBuf, 2304, meetingId);
        SciXBuffer.XBufAddLong(xBuf, 2308, partId);
        SciXBuffer.XBufAddLong(xBuf, 2310, cookie);
        SciXBuffer.XBufAddBool(xBuf, 2490, handSignInd);
        return SciMeeting.applyChairRight(xBuf);
    }
    
    /**
     * apply chair right with password
     * 
     * @param password the password
     * @param handSignInd the hand sign ind
     * @return the int
     */
    public int applyChairRightWithPassword(String password, boolean handSignInd) {
        // Same layout as applyChairRight, with the password added under its own tag between cookie
        // and handSignInd; the password is added as given.
        long xBuf;
        if (null == meetingId) {
            LogApi.e(logTag, "Meeting applyChairRightWithPassword: meetingId is null.");
            return 1;
        }
        // The buffer name passed to XBufCreate matches the method name, as in the other
        // buffer-based methods.
        xBuf = SciXBuffer.XBufCreate("applyChairRightWithPassword");
        if (0 == xBuf) {
            LogApi.e(logTag, "applyChairRightWithPassword create xbuf failed");
            return 1;
        }
        SciXBuffer.XBufAddStr(xBuf, 2304, meetingId);
        SciXBuffer.XBufAddLong(xBuf, 2308, partId);
        SciXBuffer.XBufAddLong(xBuf, 2310, cookie);
        SciXBuffer.XBufAddStr(xBuf, 2314, password);
        SciXBuffer.XBufAddBool(xBuf, 2490, handSignInd);
        return SciMeeting.applyChairRightWithPassword(xBuf);
    }
    
    /**
     * cancel apply chair right
     * 
     * @param handSignInd the hand sign ind
     * @return the int
     */
    public int cancelApplyChairRight(boolean handSignInd) {
        // Same four-field buffer as applyChairRight; only the buffer name and the SciMeeting entry
        // point differ.
        long xBuf;
        if (null == meetingId) {
            LogApi.e(logTag, "Meeting cancelApplyChairRight: meetingId is null.");
            return 1;
        }
        xBuf = SciXBuffer.XBufCreate("cancelApplyChairRight");
        if (0 == xBuf) {
            LogApi.e(logTag, "cancelApplyChairRight create xbuf failed");
            return 1;
        }
        SciXBuffer.XBufAddStr(xBuf, 2304, meetingId);
        SciXBuffer.XBufAddLong(xBuf, 2308, partId);
        SciXBuffer.XBufAddLong(xBuf, 2310, cookie);
        SciXBuffer.XBufAddBool(xBuf, 2490, handSignInd);
        return SciMeeting.cancelApplyChairRight(xBuf);
    }
    
    /**
     * approve chair right application
     * 
     * @param handSignInd the hand sign ind
     * @return the int
     */
    public int approveChairRightApplication(boolean handSignInd) {
        // Same four-field buffer; because the partId sent is this object's, the approval concerns
        // this participant's application.
        long xBuf;
        if (null == meetingId) {
            LogApi.e(logTag, "Meeting approveChairRightApplication: meetingId is null.");
            return 1;
        }
        xBuf = SciXBuffer.XBufCreate("approveChairRightApplication");
        if (0 == xBuf) {
            LogApi.e(logTag, "approveChairRightApplication create xbuf failed");
            return 1;
        }
        SciXBuffer.XBufAddStr(xBuf, 2304, meetingId);
        SciXBuffer.XBufAddLong(xBuf, 2308, partId);
        SciXBuffer.XBufAddLong(xBuf, 2310, cookie);
        SciXBuffer.XBufAddBool(xBuf, 2490, handSignInd);
        return SciMeeting.approveChairRightApplication(xBuf);
    }
    
    /**
     * refuse chair right application
     * 
     * @param handSignInd the hand sign ind
     * @return the int
     */
    public int refuseChairRightApplication(boolean handSignInd) {
        // Same four-field buffer as approveChairRightApplication, sent to the refusing entry point
        // instead.
        long xBuf;
        if (null == meetingId) {
            LogApi.e(logTag, "Meeting refuseChairRightApplication: meetingId is null.");
            return 1;
        }
        xBuf = SciXBuffer.XBufCreate("refuseChairRightApplication");
        if (0 == xBuf) {
            LogApi.e(logTag, "refuseChairRightApplication create xbuf failed");
            return 1;
        }
        SciXBuffer.XBufAddStr(xBuf, 2304, meetingId);
        SciXBuffer.XBufAddLong(xBuf, 2308, partId);
        SciXBuffer.XBufAddLong(xBuf, 2310, cookie);
        SciXBuffer.XBufAddBool(xBuf, 2490, handSignInd);
        return SciMeeting.refuseChairRightApplication(xBuf);
    }
    
    /**
     * refuse all chair right application
     * 
     * @param handSignInd the hand sign ind
     * @return the int
     */
    public int refuseAllChairRightApplication(boolean handSignInd) {
        // Even though the request covers all applications, it still carries this participant's
        // meetingId, partId and cookie, like the single-participant form.
        long xBuf;
        if (null == meetingId) {
            LogApi.e(logTag, "Meeting refuseAllChairRightApplication: meetingId is null.");
            return 1;
        }
        xBuf = SciXBuffer.XBufCreate("refuseAllChairRightApplication");
        if (0 == xBuf) {
            LogApi.e(logTag, "refuseAllChairRightApplication create xbuf failed");
            return 1;
        }
        SciXBuffer.XBufAddStr(xBuf, 2304, meetingId);
        SciXBuffer.XBufAddLong(xBuf, 2308, partId);
        SciXBuffer.XBufAddLong(xBuf, 2310, cookie);
        SciXBuffer.XBufAddBool(xBuf, 2490, handSignInd);
        return SciMeeting.refuseAllChairRightApplication(xBuf);
    }
    
    /**
     * hands up
     * 
     * @param handSignInd the hand sign ind
     * @return the int
     */
    public int handsUp(boolean handSignInd) {
        // Same four-field buffer layout, with handSignInd under the shared tag, sent to
        // SciMeeting.handsUp.
        long xBuf;
        if (null == meetingId) {
            LogApi.e(logTag, "Meeting handsUp: meetingId is null.");
            return 1;
        }
        xBuf = SciXBuffer.XBufCreate("handsUp");
        if (0 == xBuf) {
            LogApi.e(logTag, "handsUp create xbuf failed");
            return 1;
        }
        SciXBuffer.XBufAddStr(xBuf, 2304, meetingId);
        SciXBuffer.XBufAddLong(xBuf, 2308, partId);
        SciXBuffer.XBufAddLong(xBuf, 2310, cookie);
        SciXBuffer.XBufAddBool(xBuf, 2490, handSignInd);
        return SciMeeting.handsUp(xBuf);
    }
    
    /**
     * hands down
     * 
     * @param handSignInd the hand sign ind
     * @return the int
     */
    public int handsDown(boolean handSignInd) {
        // Mirrors handsUp with the same fields, sent to SciMeeting.handsDown.
        long xBuf;
        if (null == meetingId) {
            LogApi.e(logTag, "Meeting handsDown: meetingId is null.");
            return 1;
        }
        xBuf = SciXBuffer.XBufCreate("handsDown");
        if (0 == xBuf) {
            LogApi.e(logTag, "handsDown create xbuf failed");
            return 1;
        }
        SciXBuffer.XBufAddStr(xBuf, 2304, meetingId);
        SciXBuffer.XBufAddLong(xBuf, 2308, partId);
        SciXBuffer.XBufAddLong(xBuf, 2310, cookie);
        SciXBuffer.XBufAddBool(xBuf, 2490, handSignInd);
        return SciMeeting.handsDown(xBuf);
    }
    
    /**
     * all participants hands down
     * 
     * @param handSignInd the hand sign ind
     * @return the int
     */
    public int allParticipantsHandsDown(boolean handSignInd) {
        // Like refuseAllChairRightApplication, this acts on every participant yet is built from
        // this participant's identifiers.
        long xBuf;
        if (null == meetingId) {
            LogApi.e(logTag, "Meeting allParticipantsHandsDown: meetingId is null.");
            return 1;
        }
        xBuf = SciXBuffer.XBufCreate("allParticipantsHandsDown");
        if (0 == xBuf) {
            LogApi.e(logTag, "allParticipantsHandsDown create xbuf failed");
            return 1;
        }
        SciXBuffer.XBufAddStr(xBuf, 2304, meetingId);
        SciXBuffer.XBufAddLong(xBuf, 2308, partId);
        SciXBuffer.XBufAddLong(xBuf, 2310, cookie);
        SciXBuffer.XBufAddBool(xBuf, 2490, handSignInd);
        return SciMeeting.allParticipantsHandsDown(xBuf);
    }
    
    /**
     * get resolution name
     * 
     * @param resolutionType the resolution type
     * @return the string
     */
    private static String resolutionName(int resolutionType) {
        // Turns a resolution code into the text label placed in the video request; for example,
        // code 3 gives "720P" and code 0 gives "90P".
        switch (resolutionType) {
            case MEETING_RESOLUTION_TYPE_90P:
                return "90P";
            
            case MEETING_RESOLUTION_TYPE_180P:
                return "180P";
            
            case MEETING_RESOLUTION_TYPE_360P:
                return "360P";
            
            case MEETING_RESOLUTION_TYPE_720P:
                return "720P";
            
            case MEETING_RESOLUTION_TYPE_1080P:
                return "1080P";
            
            // Any code outside 0 to 4, such as 5 or -1, is logged and falls through to the empty
            // string, which the caller still adds to the buffer.
            default:
                LogApi.e(logTag, "getResolution unknown resolution type " + resolutionType);
                break;
        }
        return "";
    }
    
    /**
     * select participant video
     * 
     * @param meetingVideoWinParamsList the meeting video window params list
     * @param strategySelectVideo the strategy select video
     * @return the int
     */
    public int selectParticipantVideo(List<MeetingVideoWinParams> meetingVideoWinParamsList,
                                             boolean strategySelectVideo) {
        // Builds one buffer holding meetingId, partId, the strategy flag and a window count, then
        // one group of six fields per window in list order. The first window that fails a check
        // stops the loop, and the method returns 1 without calling SciMeeting.
        LogApi.e(logTag, "selectParticipantVideo enter");
        if (null == meetingId) {
            LogApi.e(logTag, "Meeting selectParticipantVideo: meetingId is null.");
            return 1;
        }
        long xBuf;
        MeetingVideoWinParams meetingVideoWinParams;
        boolean failed = false;
        xBuf = SciXBuffer.XBufCreate("selectParticipantVideo");
        if (0L == xBuf) {
            LogApi.e(logTag, "selectParticipantVideo create xbuf failed");
            return 1;
        }
        // A null list and an empty list both return 1, since size() can be at most 0 in the
        // failing case.
        if (meetingVideoWinParamsList == null || meetingVideoWinParamsList.size() <= 0) {
            LogApi.e(logTag, "selectParticipantVideo meetingVideoWinParamsList is null");
            return 1;
        }
        // Only meetingId and partId identify the participant here; unlike the chair-right buffers,
        // no cookie is added.
        SciXBuffer.XBufAddStr(xBuf, 2304, meetingId);
        SciXBuffer.XBufAddLong(xBuf, 2308, partId);
        // The boolean is sent as a long, 1 or 0, unlike handSignInd in the other methods, which
        // goes through XBufAddBool.
        SciXBuffer.XBufAddLong(xBuf, 2511, (strategySelectVideo ? 1L : 0L));
        // The count is the full list size and is written before any entry, so the receiver expects
        // that many groups; if a window later fails, the buffer is never passed on.
        SciXBuffer.XBufAddInt(xBuf, 2504, meetingVideoWinParamsList.size());
        // Windows are checked and added one at a time, so the groups before a bad window are
        // already in the buffer when the loop breaks.
        for (int i = 0; i < meetingVideoWinParamsList.size(); i++) {
            meetingVideoWinParams = meetingVideoWinParamsList.get(i);
            // The stream id must lie in 96 to 127 inclusive: 96 and 127 pass, 95 and 128 fail.
            if (meetingVideoWinParams.getStreamId() > 127 || meetingVideoWinParams.getStreamId() < 96) {
                LogApi.e(logTag, "getVideoWinParams streamId is out range");
                failed = true;
                break;
            }
            // Only an upper bound is checked: 32767 passes and 32768 fails.
            if (meetingVideoWinParams.getArea() > 32767) {
                LogApi.e(logTag, "getVideoWinParams area is out range");
                failed = true;
                break;
            }
            // Compares the raw codes, so a minimum of 1 (180P) with a maximum of 3 (720P) passes,
            // equal codes pass, and a minimum of 4 with a maximum of 2 fails.
            if (meetingVideoWinParams.getMinResolution() > meetingVideoWinParams.getMaxResolution()) {
                LogApi.e(logTag, "getVideoWinParams minResolution is bigger than maxResolution");
                failed = true;
                break;
            }
            // Priority must be 1 to 254: 0 and 255 fail, and 1 and 254 pass.
            if (meetingVideoWinParams.getPriority() <= 0 || meetingVideoWinParams.getPriority() >= 255) {
                LogApi.e(logTag, "getVideoWinParams priority is out range");
                failed = true;
                break;
            }
            // Each window adds the same six tags in the same order, so the receiver reads repeated
            // groups that line up with the count written before the loop.
            SciXBuffer.XBufAddStr(xBuf, 2505, meetingVideoWinParams.getAttendName());
            SciXBuffer.XBufAddLong(xBuf, 2506, meetingVideoWinParams.getStreamId());
            SciXBuffer.XBufAddLong(xBuf, 2507, meetingVideoWinParams.getArea());
            // Resolutions go out as text labels from resolutionName rather than as codes, so 4 is
            // sent as "1080P".
            SciXBuffer.XBufAddStr(xBuf, 2508, resolutionName(meetingVideoWinParams.getMinResolution()));
            SciXBuffer.XBufAddStr(xBuf, 2509, resolutionName(meetingVideoWinParams.getMaxResolution()));
            SciXBuffer.XBufAddLong(xBuf, 2510, meetingVideoWinParams.getPriority());
        }
        // failed is set only by the four checks above, each of which breaks at the first bad
        // window.
        if (failed) {
            LogApi.e(logTag, "selectParticipantVideo get params failed");
            return 1;
        }
        // Reached only when every window passed, so the result is whatever
        // SciMeeting.selectParticipantVideo returns for the full buffer.
        return SciMeeting.selectParticipantVideo(xBuf);
    }
}
