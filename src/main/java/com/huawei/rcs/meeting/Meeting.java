/*
 * Controls one conference identified by a meeting id and a cookie, keeping a snapshot of its state
 * but no list of meetings. Each control method first returns 1 if the meeting id is null, then
 * logs the call and delegates to a static SciMeeting method with the meeting id and, except for
 * logout, the cookie. Requests with structured parameters (mixed picture, video selection, data
 * conference, media type change) first create an SciXBuffer, write tagged values into it in a
 * fixed order and pass its handle. Most methods return the SciMeeting code as is; setMixedPicture
 * and selectVideo reduce it to 0 or 1.
 */
package com.huawei.rcs.meeting;

import com.huawei.rcs.log.LogApi;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciMeeting;
import com.huawei.sci.SciXBuffer;

import java.io.Serializable;

/**
 * 表示控制会议的类，不保存会议列表
 */
public class Meeting implements Serializable {

    /**
     * This single static tag is used by every log call in the class.
     */
    private static String logTag = "Meeting";
    /**
     * Login stage codes are sequential from 0 to 4, so a value holds one stage, not a combination.
     */
    public static final int MEETING_LOGIN_STAGE_LOGIN = 0;
    public static final int MEETING_LOGIN_STAGE_JOIN = 1;
    public static final int MEETING_LOGIN_STAGE_GETCONFIG = 2;
    public static final int MEETING_LOGIN_STAGE_DISPLAY = 3;
    public static final int MEETING_LOGIN_STAGE_GUESTWAITING = 4;
    
    /**
     * Video mode codes 0 to 4 are sequential; the videoMode field is set only by the full
     * constructor and has no setter.
     */
    public static final int MEETING_VIDEO_MODE_FREE = 0;
    public static final int MEETING_VIDEO_MODE_FIXED = 1;
    public static final int MEETING_VIDEO_MODE_AUTOBROWSER = 2;
    public static final int MEETING_VIDEO_MODE_VAS = 3;
    public static final int MEETING_VIDEO_MODE_ROLLCALL = 4;    
    
    /**
     * The conference-right constants are the 17 powers of two from 1 to 65536, so rights combine
     * by OR into a bit set; for example CLOSE_CONF | LOCK_CONF = 4 | 8 = 12, and testing (rights &
     * 8) != 0 checks the lock right.
     */
    public static final int MEETING_CONFOPT_RIGHT_DATA_CHAIR = 1;
    public static final int MEETING_CONFOPT_RIGHT_DATA_GUEST = 2;
    public static final int MEETING_CONFOPT_RIGHT_CLOSE_CONF = 4;
    public static final int MEETING_CONFOPT_RIGHT_LOCK_CONF = 8;
    public static final int MEETING_CONFOPT_RIGHT_PROLONG_CONF = 16;
    public static final int MEETING_CONFOPT_RIGHT_CHANGE_MODE = 32;
    public static final int MEETING_CONFOPT_RIGHT_RECORD = 64;
    public static final int MEETING_CONFOPT_RIGHT_MUTE = 128;
    public static final int MEETING_CONFOPT_RIGHT_ROLL_CALL = 256;
    public static final int MEETING_CONFOPT_RIGHT_RUN_AGENDA = 512;
    public static final int MEETING_CONFOPT_RIGHT_VIDEO_CONTROL = 1024;
    public static final int MEETING_CONFOPT_RIGHT_SPEAKER_CONTROL = 2048;
    public static final int MEETING_CONFOPT_RIGHT_NET_CONTROL = 4096;
    public static final int MEETING_CONFOPT_RIGHT_SET_CHAIRMAN = 8192;
    public static final int MEETING_CONFOPT_RIGHT_QRY_ENADDRBOOK = 16384;
    public static final int MEETING_CONFOPT_RIGHT_CREATE_SUBCONF = 32768;
    public static final int MEETING_CONFOPT_RIGHT_CLOS_SUBCONF = 65536;
    
    /**
     * The cookie is sent with every control request except logout, either as an argument or inside
     * the buffer under tag 2310; no method reassigns it after construction.
     */
    private long cookie;
    private String meetingId;
    private String title;
    private String startTime;
    private String remainingTime;
    
    private int size;
    private int timeLength;
    private int state;
    private int multiStrmFlag;
    
    private int videoMode;
    
    //图片格式
    private int imageType;

    private boolean mute;
    private boolean locked;
    private boolean recording;
    private boolean permitGuest;
    private boolean confidential;
    private boolean encrypt;
    
    /**
     * This constructor sets only the id and cookie; every other field keeps its default (null, 0
     * or false), so the getters for title, times, size and flags return those defaults.
     */
    public Meeting(String meetingId, long cookie) {
        this.meetingId = meetingId;
        this.cookie = cookie;
    }
    //多流标志
    public int getMultiStrmFlag() {
        return multiStrmFlag;
    }


    /**
     * The full constructor is protected, so only package code or subclasses can build a complete
     * snapshot, while outside code uses the two-argument form. Values are stored without checks.
     */
    protected Meeting(String meetingId,
                      String title,
                      String startTime,
                      String remainingTime,
                      int size,
                      int timeLength,
                      int state,
                      int videoMode,
                      boolean locked,
                      boolean confidential,
                      boolean encrypt,
                      boolean recording,
                      long cookie,
                      int multiStrmFlag,
                      int imageType) {
        this.meetingId = meetingId;
        this.title = title;
        this.startTime = startTime;
        this.remainingTime = remainingTime;
        this.size = size;
        this.timeLength = timeLength;
        this.state = state;
        this.videoMode = videoMode;
        this.locked = locked;
        this.confidential = confidential;
        this.encrypt = encrypt;
        this.recording = recording;
        this.cookie = cookie;
        this.multiStrmFlag = multiStrmFlag;
        this.imageType = imageType;
    }
    
    public String getMeetingId() {
        return meetingId;
    }
    public String getTitle() {
        return title;
    }
    public String getStartTime() {
        return startTime;
    }
    public String getRemainnigTime() {
        return remainingTime;
    }
    public int getSize() {
        return size;
    }
    public int getTimeLength() {
        return timeLength;
    }
    public int getState() {
        return state;
    }
    public int getVideoMode() {
        return videoMode;
    }
    public boolean isMute() {
        return mute;
    }
    public boolean isLocked() {
        return locked;
    }
    public boolean isRecording() {
        return recording;
    }
    public boolean isPermitGuest() {
        return permitGuest;
    }
    public boolean isConfidential() {
        return confidential;
    }
    public boolean isEncrypt() {
        return encrypt;
    }
    public long getCookie() {
        return cookie;
    }
    public int getImageType() {
        return imageType;
    }
    
    /**
     * Returns 1 without contacting SciMeeting when meetingId is null; otherwise the code comes
     * straight from SciMeeting.logout, the only call here that receives no cookie.
     */
    public int logout() {
        if (null == meetingId) {
            LogApi.d(logTag, "Meeting logout: meetingId is null.");
            return 1;
        }
        SciLog.logApi(logTag, "Meeting logout " + meetingId);
        return SciMeeting.logout(meetingId);
    }
    
    /**
     * Acts on all participants through SciMeeting.muteAll and returns its code unchanged. A return
     * of 1 may also come from the local null-id check.
     */
    public int mute() {
        if (null == meetingId) {
            LogApi.d(logTag, "Meeting mute: meetingId is null.");
            return 1;
        }
        SciLog.logApi(logTag, "Meeting mute " + meetingId);
        return SciMeeting.muteAll(meetingId, cookie);
    }
    
    public int unMute() {
        if (null == meetingId) {
            LogApi.d(logTag, "Meeting unMute: meetingId is null.");
            return 1;
        }
        SciLog.logApi(logTag, "Meeting unMute " + meetingId);
        return SciMeeting.unMuteAll(meetingId, cookie);
    }
    
    public int close() {
        if (null == meetingId) {
            LogApi.d(logTag, "Meeting close: meetingId is null.");
            return 1;
        }
        SciLog.logApi(logTag, "Meeting close " + meetingId);
        return SciMeeting.close(meetingId, cookie);
    }
    
    /**
     * The lock family logs the null-id case at error level, whereas logout, mute, unMute and close
     * log it at debug level.
     */
    public int lock() {
        if (null == meetingId) {
            LogApi.e(logTag, "Meeting lock: meetingId is null.");
            return 1;
        }
        SciLog.logApi(logTag, "Meeting lock " + meetingId);
        return SciMeeting.lock(meetingId, cookie);
    }
    
    public int unLock() {
        if (null == meetingId) {
            LogApi.e(logTag, "Meeting unLock: meetingId is null.");
            return 1;
        }
        SciLog.logApi(logTag, "Meeting unLock " + meetingId);
        return SciMeeting.unLock(meetingId, cookie);
    }
    
    /**
     * prolongTime is forwarded unchanged with no range check, so zero or negative values reach
     * SciMeeting as given.
     */
    public int proLong(long prolongTime) {
        if (null == meetingId) {
            LogApi.e(logTag, "Meeting proLong: meetingId is null.");
            return 1;
        }
        SciLog.logApi(logTag, "Meeting proLong " + meetingId);
        return SciMeeting.proLong(meetingId, cookie, prolongTime);
    }
    
    public int setVASMode() {
        if (null == meetingId) {
            LogApi.e(logTag, "Meeting setVASMode: meetingId is null.");
            return 1;
        }
        SciLog.logApi(logTag, "Meeting setVASMode " + meetingId);
        return SciMeeting.setVASMode(meetingId, cookie);
    }
    
    public int setFreeMode() {
        if (null == meetingId) {
            LogApi.e(logTag, "Meeting setFreeMode: meetingId is null.");
            return 1;
        }
        SciLog.logApi(logTag, "Meeting setFreeMode " + meetingId);
        return SciMeeting.setFreeMode(meetingId, cookie);
    }
    
    /**
     * Both a meeting id and a call id are required; if either is null the method returns 1 before
     * any SciLog or SciMeeting call.
     */
    public int setFixedMode(String callId) {
        if (null == meetingId) {
            LogApi.e(logTag, "Meeting setFixedMode: meetingId is null.");
            return 1;
        }
        if (null == callId) {
            LogApi.e(logTag, "Meeting setFixedMode: callId is null.");
            return 1;
        }
        SciLog.logApi(logTag, "Meeting setFixedMode " + meetingId + " callId " + callId);
        return SciMeeting.setFixedMode(meetingId, cookie, callId);
    }
    
    /**
     * Returns 1 without logging if mmpp or its sub-picture array is null. Each sub-picture's
     * sub-call-ID array must also be non-null, since it is read without a check.
     */
    public int setMixedPicture(MeetingMixedPictureParam mmpp) {
        if (null == meetingId) {
            LogApi.e(logTag, "Meeting setMixedPicture: meetingId is null.");
            return 1;
        }
        if (null == mmpp || null == mmpp.getSubInPicInfoArray()) {
            return 1;
        }
        // A handle of 0 means creation failed, so the method returns 1 before writing anything.
        // Any nonzero handle is released with XBufDelete, which both result branches below do.
        long paramBufId = SciXBuffer.XBufCreate("mExtParasBufID");
        if (0 == paramBufId) {
            LogApi.e(logTag, "Meeting setMixedPicture: SciXBuffer.XBufCreate failed.");
            return 1;
        }
        SciLog.logApi(logTag, "Meeting setMixedPicture " + meetingId);
        // Header values come first: the image type under tag 0, the number of sub-pictures under
        // tag 16, then the switch mode and switch time under tags 1 and 2.
        SciXBuffer.XBufAddInt(paramBufId, 0, mmpp
                .getImageType());
        SciXBuffer.XBufAddUInt(paramBufId, 16, mmpp
                .getSubInPicInfoArray().length);
        
        SciXBuffer.XBufAddInt(paramBufId, 1, mmpp.getSwitchMode());
        SciXBuffer.XBufAddInt(paramBufId, 2, mmpp.getSwitchTime());
        // For each sub-picture the buffer receives its type (18), current display call ID (21),
        // count of sub call IDs (19) and index (17), then one tag-20 string per sub call ID. For
        // example, two sub-pictures with 2 and 0 call IDs produce 18, 21, 19, 17, 20, 20, then 18,
        // 21, 19, 17.
        for (int i = 0; i < mmpp.getSubInPicInfoArray().length; i++) {
            SciXBuffer.XBufAddInt(paramBufId, 18, mmpp
                    .getSubInPicInfoArray()[i].getType());
            SciXBuffer.XBufAddStr(paramBufId, 21, mmpp
                    .getSubInPicInfoArray()[i].getCurrentDispSubCallId());
            SciXBuffer.XBufAddUInt(paramBufId, 19, mmpp
                    .getSubInPicInfoArray()[i].getSubCallIdArray().length);
            SciXBuffer.XBufAddInt(paramBufId, 17, mmpp
                    .getSubInPicInfoArray()[i].getIndex());
            for (int j = 0; j < mmpp.getSubInPicInfoArray()[i].getSubCallIdArray().length; j++) {
                SciXBuffer.XBufAddStr(paramBufId, 20, mmpp
                        .getSubInPicInfoArray()[i].getSubCallIdArray()[j]);
            }
        }
        
        // The SciMeeting code is reduced to 0 for success and 1 for any other value, and the
        // buffer is deleted on both paths after the call returns.
        if (0 == SciMeeting.setMixedPicture(meetingId, cookie, paramBufId)) {
            SciXBuffer.XBufDelete(paramBufId);
            return 0;
        } else {
            LogApi.e(logTag, "Meeting setMixedPicture: setMixedPicture failed.");
            SciXBuffer.XBufDelete(paramBufId);
            return 1;
        }       
    }
    
    /**
     * screenIndex goes to SciMeeting.selectVideo as a direct argument, while the selections go
     * into the buffer. A null mvsp or a null selection array returns 1 without logging.
     */
    public int selectVideo(long screenIndex, MeetingVideoSelectParam mvsp) {
        if (null == meetingId) {
            LogApi.e(logTag, "Meeting selectVideo: meetingId is null.");
            return 1;
        }
        if (null == mvsp || null == mvsp.getVideoSelectInfoArray()) {
            return 1;
        }
        long paramBufId = SciXBuffer.XBufCreate("mExtParasBufID");
        if (0 == paramBufId) {
            LogApi.e(logTag, "Meeting selectVideo: SciXBuffer.XBufCreate failed.");
            return 1;
        }
        SciLog.logApi(logTag, "Meeting selectVideo " + meetingId);
        // The number of selections goes first, under tag 0. Each selection then writes its
        // select-by-screen flag (2), switch time (1), destination screen call ID (3) and
        // sub-picture count (16), followed by the same per-sub-picture layout as setMixedPicture.
        SciXBuffer.XBufAddUInt(paramBufId,
                0, mvsp
                        .getVideoSelectInfoArray().length);
        for (int i = 0; i < mvsp.getVideoSelectInfoArray().length; i++) {
            SciXBuffer.XBufAddBool(paramBufId,
                    2, mvsp
                            .getVideoSelectInfoArray()[i].getSelectByScreen());
            SciXBuffer.XBufAddInt(paramBufId,
                    1, mvsp
                            .getVideoSelectInfoArray()[i].getSwitchTime());
            SciXBuffer.XBufAddStr(paramBufId,
                    3, mvsp
                            .getVideoSelectInfoArray()[i].getDstScreenCallId());
            SciXBuffer.XBufAddUInt(paramBufId,
                    16, mvsp
                            .getVideoSelectInfoArray()[i].getSubInPicInfoArray().length);
            // There are three nested levels, and each count is written before the entries it
            // counts. For example, one selection with one sub-picture holding 3 call IDs writes 0
            // (count 1), 2, 1, 3, 16 (count 1), 18, 21, 19 (count 3), 17, 20, 20, 20.
            for (int j = 0; j < mvsp.getVideoSelectInfoArray()[i].getSubInPicInfoArray().length; j++) {
                SciXBuffer.XBufAddInt(paramBufId, 18, mvsp
                        .getVideoSelectInfoArray()[i].getSubInPicInfoArray()[j].getType());
                SciXBuffer.XBufAddStr(paramBufId,
                        21, mvsp
                                .getVideoSelectInfoArray()[i].getSubInPicInfoArray()[j].getCurrentDispSubCallId());
                SciXBuffer.XBufAddUInt(paramBufId,
                        19, mvsp
                                .getVideoSelectInfoArray()[i].getSubInPicInfoArray()[j].getSubCallIdArray().length);
                SciXBuffer.XBufAddInt(paramBufId, 17, mvsp
                        .getVideoSelectInfoArray()[i].getSubInPicInfoArray()[j].getIndex());
                for (int k = 0; k < mvsp.getVideoSelectInfoArray()[i].getSubInPicInfoArray()[j]
                        .getSubCallIdArray().length; k++) {
                    SciXBuffer.XBufAddStr(paramBufId,
                            20, mvsp
                                    .getVideoSelectInfoArray()[i].getSubInPicInfoArray()[j]
                                    .getSubCallIdArray()[k]);
                }
            }
        }
        
        // The mapping is the same as in setMixedPicture: a 0 from SciMeeting returns 0, anything
        // else logs an error and returns 1, and the buffer is deleted either way.
        if (0 == SciMeeting.selectVideo(meetingId, cookie, screenIndex, paramBufId)) {
            SciXBuffer.XBufDelete(paramBufId);
            return 0;
        } else {
            LogApi.e(logTag, "Meeting selectVideo: selectVideo failed.");
            SciXBuffer.XBufDelete(paramBufId);
            return 1;
        }        
    }
    
    public int freeShareToken(){
        if (null == meetingId) {
            LogApi.e(logTag, "Meeting freeShareToken: meetingId is null.");
            return 1;
        }
        SciLog.logApi(logTag, "Meeting freeShareToken " + meetingId);
        return SciMeeting.freeShareToken(meetingId, cookie);
    }
    
    
    /**
     * Here the meeting id and cookie travel only inside the buffer, under tags 2304 and 2310, and
     * SciMeeting.startDataConference receives just the handle; its return code is passed through.
     */
    public int startDataConference(){
        if (null == meetingId) {
            LogApi.e(logTag, "Meeting startDataConference: meetingId is null.");
            return 1;
        }
        
        long xBuf = SciXBuffer.XBufCreate("bufID");
        
        if (0 == xBuf) {
            LogApi.e(logTag, "Meeting startDataConference: SciXBuffer.XBufCreate failed.");
            return 1;
        }
        SciLog.logApi(logTag, "Meeting startDataConference " + meetingId);
        
        SciXBuffer.XBufAddStr(xBuf, 2304, meetingId);
        SciXBuffer.XBufAddLong(xBuf, 2310, cookie);
        
        return SciMeeting.startDataConference(xBuf);
    }
    
    /**
     * startRecording and stopRecording take no extra parameters and return the SciMeeting code
     * unchanged.
     */
    public int startRecording(){
        if (null == meetingId) {
            LogApi.e(logTag, "Meeting startRecording: meetingId is null.");
            return 1;
        }
        
        SciLog.logApi(logTag, "Meeting startRecording " + meetingId);
        
        return SciMeeting.startRecording(meetingId, cookie);
    }
    
    public int stopRecording(){
        if (null == meetingId) {
            LogApi.e(logTag, "Meeting stopRecording: meetingId is null.");
            return 1;
        }
        
        SciLog.logApi(logTag, "Meeting stopRecording " + meetingId);
        
        return SciMeeting.stopRecording(meetingId, cookie);
    }
    
    
    /**
     * Writes meetingId under tag 2304, mediaType under 2431 via XBufAddLong, and cookie under 2310
     * (the same id and cookie tags startDataConference uses), then returns
     * SciMeeting.changeMediaType's code. The call is logged before the buffer is created, so it
     * appears in the log even when creation fails.
     */
    public int changeMediaType(int mediaType){
        if (null == meetingId) {
            LogApi.e(logTag, "Meeting changeMediaType: meetingId is null.");
            return 1;
        }
        
        SciLog.logApi(logTag, "Meeting changeMediaType " + meetingId);
        
        long paramBufId = SciXBuffer.XBufCreate("changeMediaType");
        if (0 == paramBufId) {
            LogApi.e(logTag, "changeMediaType create xbuf failed");
            return 1;
        }      
        SciXBuffer.XBufAddStr(paramBufId, 2304, meetingId);
        SciXBuffer.XBufAddLong(paramBufId, 2431, mediaType);
        SciXBuffer.XBufAddLong(paramBufId, 2310, cookie);
        
        return SciMeeting.changeMediaType(paramBufId);
    }
    
}
