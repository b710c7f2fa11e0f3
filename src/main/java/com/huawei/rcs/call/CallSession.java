/*
 * Models one call as a serializable value holding its session id, media and detail types, status,
 * peer, end causes and timing, and also acts as a handle for commanding that call. Most action
 * methods log the session id through SciLog, then pass it to the SciCall native layer or to
 * _CallApi, and return the lower layer's int result where one exists. The object's own fields
 * change only in the constructor, through the setters, in terminate and in calcDuration. Most
 * setters are protected, so only this package and subclasses can move the state, while outside
 * callers read it through getters. The conference methods pass this session together with other
 * sessions or numbers to SciCall and, only on success, record each participant's status in
 * ConferenceApi.
 */
package com.huawei.rcs.call;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.log.LogApi;
import com.huawei.sci.SciCall;
import com.huawei.sci.SciCallAudioQosInfo;
import com.huawei.sci.SciCallVideoQosInfo;
import com.huawei.sci.SciLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallSession implements Serializable {

    /**
     * Not final, and shared by every instance as the SciLog tag for action logs; LogApi error
     * messages below use their own literal tag instead.
     */
    private static String TAG = "CallApi";

    /**
     * Pins the serialization version, so serialized sessions stay readable only while this value
     * is kept in step with compatible field changes.
     */
    private static final long serialVersionUID = 8076738102077130834L;

    /**
     * Sentinel 255 exported for callers; the shown class never assigns it to sessionId.
     */
    public static final int INVALID_ID = 255;

    // audio file
    protected static final int CALL_AUDIO_FILE_WAV8BIT = 0;
    protected static final int CALL_AUDIO_FILE_WAV16BIT = 1;
    protected static final int CALL_AUDIO_FILE_PCMA = 2;
    protected static final int CALL_AUDIO_FILE_PCMU = 3;
    protected static final int CALL_AUDIO_FILE_G729 = 4;

    // audio source
    public static final int CALL_AUDIO_SOURCE_MIC = 0;
    public static final int CALL_AUDIO_SOURCE_HORN = 1;
    public static final int CALL_AUDIO_SOURCE_MIXED = 2;
    public static final int CALL_AUDIO_SOURCE_STEREO = 3;

    // Call Status
    public static final int STATUS_IDLE = 0;
    /**
     * Status codes 0 to 8 are stored through setStatus; STATUS_ANSWERING is protected, so outside
     * callers can read 8 from getStatus without a public constant to compare it with.
     */
    public static final int STATUS_OUTGOING = 1;
    public static final int STATUS_INCOMING = 2;
    public static final int STATUS_ALERTING = 3;
    public static final int STATUS_CONNECTED = 4;
    public static final int STATUS_HOLD = 5;
    public static final int STATUS_HELD = 6;
    public static final int STATUS_FORWARDED = 7; // the ended call because of
                                                  // forwarded.
    protected static final int STATUS_ANSWERING = 8;

    // Call Type
    public static final int TYPE_AUDIO = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_VIDEO_SHARE = 2;
    /**
     * These reuse the values 1 and 2 of TYPE_VIDEO and TYPE_VIDEO_SHARE, so a raw int cannot tell
     * the two groups apart; don't compare them against getType.
     */
    protected static final int TYPE_SHARE_DIRECT_SEND = 1;
    protected static final int TYPE_SHARE_DIRECT_RECV = 2;

    // Detail Call Type inlucdes video
    public static final int TYPE_AUDIO_INCOMING = 1;
    /**
     * Detailed types start at 1 and run in blocks of three per media kind, in the order incoming,
     * outgoing, missing; for example, video share missing is 6 + 3 = 9.
     */
    public static final int TYPE_AUDIO_OUTGOING = 2;
    public static final int TYPE_AUDIO_MISSING = 3;
    public static final int TYPE_VIDEO_INCOMING = 4;
    public static final int TYPE_VIDEO_OUTGOING = 5;
    public static final int TYPE_VIDEO_MISSING = 6;
    public static final int TYPE_VIDEO_SHARE_INCOMING = 7;
    public static final int TYPE_VIDEO_SHARE_OUTGOING = 8;
    public static final int TYPE_VIDEO_SHARE_MISSING = 9;

    /**
     * These have the same values, 26 and 27, as TYPE_CALL_INFO_H264_X_RES and _Y_RES below, so
     * either name selects the same info key.
     */
    public static final int TYPE_VIDEO_INFO_H264_X_RES = 26;
    public static final int TYPE_VIDEO_INFO_H264_Y_RES = 27;

    private static final int TYPE_AUDIO_PARAMETER_COUNT = 6;
    private static final int TYPE_VIDEO_PARAMETER_COUNT = 8;

    /**
     * Info keys for the getCallInfo and getCallvideoInfo getters; the values are not contiguous,
     * since the profile key jumps to 35.
     */
    public static final int TYPE_CALL_INFO_REMOTE_AUDIO_IP = 17;
    public static final int TYPE_CALL_INFO_REMOTE_AUDIO_PORT = 18;
    public static final int TYPE_CALL_INFO_REMOTE_VIDEO_IP = 19;
    public static final int TYPE_CALL_INFO_REMOTE_VIDEO_PORT = 20;
    public static final int TYPE_CALL_INFO_H264_SEND_PAYLOAD = 21;
    public static final int TYPE_CALL_INFO_H264_RECV_PAYLOAD = 22;
    public static final int TYPE_CALL_INFO_H264_CDC_PAYLOAD = 23;
    public static final int TYPE_CALL_INFO_H264_BIT_RATE = 24;
    public static final int TYPE_CALL_INFO_H264_FRAME_RATE = 25;
    public static final int TYPE_CALL_INFO_H264_X_RES = 26;
    public static final int TYPE_CALL_INFO_H264_Y_RES = 27;
    public static final int TYPE_CALL_INFO_H264_CURR_PROFILE = 35;

    // window type
    public static final int CALL_WINDOW_TYPE_ATTENDEE = 1;
    public static final int CALL_WINDOW_TYPE_BROADCAST = 0;

    // error type
    public static final int ERRCODE_OK = 0;
    public static final int ERRCODE_FAILED = 1;
    public static final int ERRCODE_SERVER_DISCONNECTED = 2;
    public static final int ERRCODE_EXIST_CS_CALL = 3;
    public static final int ERRCODE_CAMERA_FAILED = 4;

    /**
     * Selectors for getSipContent, whose switch matches the literals 0 to 5 in this same order.
     */
    public static final int SIP_CONTENT_TYPE_FROM_URI = 0;
    public static final int SIP_CONTENT_TYPE_PAI_URI = 1;
    public static final int SIP_CONTENT_TYPE_CONF_INFO = 2;
    public static final int SIP_CONTENT_TYPE_PAI_SIP_URI = 3;
    public static final int SIP_CONTENT_TYPE_P_ASSERTED_SERVICE = 4;
    public static final int SIP_CONTENT_TYPE_AC_GEN_VAL = 5;

    public static final int INFO_BODY_TYPE_APPLICATION = 5;

    public static final int INFO_BODY_MINOR_TYPE_XML = 44;
    /**
     * Exact, case-sensitive keys accepted by getPeerUserAgentInfoByParameter; any other string
     * makes it return null.
     */
    public static final String GET_PEER_USER_AGENT_PRODUCT_NAME = "productName";
    public static final String GET_PEER_USER_AGENT_PRODUCT_VERSION = "productVersion";
    public static final String GET_PEER_USER_AGENT_PRODUCT_COMMENT = "productComment";

    private int errCode;
    private int type;
    private int originType;
    /**
     * May be null; inviteParticipant skips other sessions whose peer is null.
     */
    private PeerInfo peer;
    /**
     * Held by reference: the setter stores the caller's list and the getter returns that same
     * list.
     */
    private List<String> pcHiInfoNumsList;
    private boolean autoAnswer;
    private boolean isNurse;
    /**
     * Passed to almost every command and query below, and the only field equals compares.
     */
    private long sessionId;
    private int status;
    private long sipCause;
    private long sipStatusCode;
    private long q850Cause;
    private String warningText;
    private String reasonText;
    /**
     * Wall-clock milliseconds taken at construction; calcDuration measures from this value, and
     * setOccurDate moves it.
     */
    private long occurDate;
    /**
     * Stays 0 until calcDuration runs; getDuration never recomputes it.
     */
    private int duration = 0;
    /**
     * Stays 0 unless setRingtype maps a recognised alert type.
     */
    private int ringtype = 0;
    private boolean isInComing;
    /**
     * Starts true and has no setter; only terminate clears it, so a session counts as ended by the
     * peer unless this side called terminate.
     */
    private boolean isTerminatedByPeer = true;
    private boolean isWithEarlyMedia = false;
    private boolean isConf = false;
    /**
     * These initial values are overwritten by the constructor argument.
     */
    private boolean isUnknowType = true;
    private String featureCapsUri;
    private String refferredByUri;

    /**
     * The constructor assigns these same values, 0 and 15, again; keep both places in step if
     * either changes.
     */
    private int diagnosesResult = 0;
    private int diagnosesSrc = 15;

    /**
     * Fields not passed in here, such as sipCause, warningText or peer history, keep Java defaults
     * (0, false, null) until their setters run.
     */
    protected CallSession(int errCode, int type,
            int originType, PeerInfo peer, long sessionId, int status,
            boolean isInComing, boolean isConf, boolean isUnknowType) {
        this.errCode = errCode;
        this.type = type;
        this.originType = originType;
        this.peer = peer;
        this.sessionId = sessionId;
        this.status = status;
        // Stamping the time here makes calcDuration count from object creation, not from when the
        // call connected, unless setOccurDate changes the base later.
        occurDate = System.currentTimeMillis();
        this.isInComing = isInComing;
        this.isConf = isConf;
        diagnosesResult = 0;
        diagnosesSrc = 15;
        this.isUnknowType = isUnknowType;

    }

    /**
     * This overloads equals with a CallSession parameter and does not override equals(Object), so
     * List.contains and hash collections still compare by identity; two objects with the same
     * sessionId are equal only through this method.
     */
    public boolean equals(CallSession that) {
        if (null == that) {
            return false;
        }
        return sessionId == that.getSessionId();
    }

    /**
     * Stores and returns the whole seconds elapsed since occurDate, truncated by integer division;
     * for example, occurDate 1,000,000 and now 1,065,900 give 65,900 / 1000 = 65.
     */
    protected int calcDuration() {
        return duration = (int) ((System.currentTimeMillis() - occurDate) / 1000);
    }

    /**
     * Returns the value from the last calcDuration call, or 0 if it has never run.
     */
    public int getDuration() {
        return duration;
    }

    /**
     * Only TYPE_AUDIO and TYPE_VIDEO start an answer; TYPE_VIDEO_SHARE (2) or any other value
     * falls to the default branch, which only logs and sends nothing.
     */
    public void accept(int type) {
        switch (type) {
            case CallSession.TYPE_AUDIO:
                SciLog.logApi(TAG, "accept audio ID:" + sessionId);
                _CallApi.acceptAudioCall(sessionId);
                break;
            case CallSession.TYPE_VIDEO:
                SciLog.logApi(TAG, "accept video ID:" + sessionId);
                _CallApi.acceptVideoCallX(sessionId);
                break;
            default:
                SciLog.logApi(TAG, "accept invalid ID:" + sessionId);
                break;
        }
    }

    /**
     * Terminal accept one call.
     *
     * @param type call type
     * @param extParas extParas
     */
    public void acceptWithExtParas(int type, Intent extParas) {
        // extParas reaches the lower layer only for video; an audio accept ignores it, and other
        // types only log, as in accept.
        switch (type) {
            case CallSession.TYPE_AUDIO:
                SciLog.logApi(TAG, "accept audio ID:" + sessionId);
                _CallApi.acceptAudioCall(sessionId);
                break;
            case CallSession.TYPE_VIDEO:
                SciLog.logApi(TAG, "accept acceptWithExtParas ID:" + sessionId);
                _CallApi.acceptVideoCallWithExtParas(sessionId, extParas);
                break;
            default:
                SciLog.logApi(TAG, "accept invalid ID:" + sessionId);
                break;
        }
    }

    public void prepareVideo() {
        SciLog.logApi(TAG, "prepareVideo ID:" + sessionId);
        _CallApi.prepareVideo(sessionId);
    }

    public void terminate() {
        SciLog.logApi(TAG, "terminate ID:" + sessionId);
        // The flag is cleared before the terminate request, so anything that reads
        // isTerminatedByPeer once the call ends sees a local hang-up.
        isTerminatedByPeer = false;
        _CallApi.terminateCall(sessionId);
    }

    public int acceptVideoShare() {
        SciLog.logApi(TAG, "acceptVideoShare ID:" + sessionId);
        return _CallApi.acceptVideoShare(sessionId);
    }

    /**
     * Ends the share through SciCall.term with a second argument of 0; termVideoShareReq below
     * makes exactly the same call.
     */
    public int termVideoShare() {
        SciLog.logApi(TAG, "termVideoShare ID:" + sessionId);
        return SciCall.term(sessionId, 0L);
    }

    public int acceptVideoShareReq() {
        SciLog.logApi(TAG, "acceptVideoShareReq ID:" + sessionId);
        return _CallApi.acceptVideoShareReq(sessionId);
    }

    public int termVideoShareReq() {
        SciLog.logApi(TAG, "termVideoShareReq ID:" + sessionId);
        return SciCall.term(sessionId, 0L);
    }

    // 向协助发起协助视频请求
    public int assistantVideoRequest() {
        SciLog.logApi(TAG, "assistantVideoRequest ID:" + sessionId);
        return SciCall.assistantVideoRequest(sessionId);
    }

    // 断开已连接的协助或者取消协助视频请求
    public int assistantVideoRelease() {
        SciLog.logApi(TAG, "assistantVideoRelease ID:" + sessionId);
        return SciCall.assistantVideoRelease(sessionId);
    }

    // 用户选择同意协助的视频请求
    public int agreeAddAssistantVideo() {
        SciLog.logApi(TAG, "agreeAddAssistantVideo ID:" + sessionId);
        return SciCall.agreeAddAssistantVideo(sessionId);
    }

    // 用户选择拒绝协助的视频请求
    public int disagreeAddAssistantVideo() {
        SciLog.logApi(TAG, "disagreeAddAssistantVideo ID:" + sessionId);
        return SciCall.disagreeAddAssistantVideo(sessionId);
    }

    // 通话过程中查询对端是否支持协助的视频请求
    public int callSupportAssistant(char ucSubStrmType) {
        // Unlike most commands, this one and the info getters below are not logged; the sub-stream
        // type char is passed through unchanged.
        return SciCall.callSupportAssistant(sessionId, ucSubStrmType);
    }

    // 查询视频呼叫信息
    public int getCallvideoInfo(int iInfoType) {
        // Passes the key straight through, for example TYPE_VIDEO_INFO_H264_X_RES (26), and
        // returns the native int unchanged.
        return SciCall.callVideoGetInfo(sessionId, iInfoType);
    }

    public int getCallInfoInt(int infoType) {
        return SciCall.callGetInfoInt(sessionId, infoType);
    }

    public String getCallInfoStr(int infoType) {
        return SciCall.callGetInfoStr(sessionId, infoType);
    }

    // open and close flashLight
    public int openFlashLight(boolean bopen) {
        SciLog.logApi(TAG, "openFlashLight ID:" + sessionId);
        return SciCall.openFlashLight(sessionId, bopen);
    }

    /**
     * hold and unHold report no result; isAbleToHold and isAbleToUnhold are the shown way to check
     * beforehand.
     */
    public void hold() {
        SciLog.logApi(TAG, "hold ID:" + sessionId);
        SciCall.audioHold(sessionId);
    }

    public void unHold() {
        SciLog.logApi(TAG, "unHold ID:" + sessionId);
        SciCall.audioUnHold(sessionId);
    }

    /**
     * mute and unMute map to audioStop and audioStart and return nothing, while pauseAudio and
     * resumeAudio map to stopAudioSend and startAudioSend and return the native result.
     */
    public void mute() {
        SciLog.logApi(TAG, "mute ID:" + sessionId);
        SciCall.audioStop(sessionId);
    }

    public void unMute() {
        SciLog.logApi(TAG, "unMute ID:" + sessionId);
        SciCall.audioStart(sessionId);
    }

    public int resumeAudio() {
        SciLog.logApi(TAG, "resumeAudio ID:" + sessionId);
        return SciCall.startAudioSend(sessionId);
    }

    public int pauseAudio() {
        SciLog.logApi(TAG, "pauseAudio ID:" + sessionId);
        return SciCall.stopAudioSend(sessionId);
    }

    public int restartAudioPlay() {
        SciLog.logApi(TAG, "restartAudioPlay ID:" + sessionId);
        return SciCall.RestartPlayAudioSend(sessionId);
    }

    public void stopAlerting() {
        // The session id appears only in the log; the call made does not take it.
        SciLog.logApi(TAG, "stopAlerting ID:" + sessionId);
        _CallApi.handleVolumeChanged();
    }

    public void sendDtmf(String dtmf) {
        // The DTMF digits are written to the log verbatim along with the id.
        SciLog.logApi(TAG, "sendDtmf ID:" + sessionId + " dtmf:" + dtmf);
        _CallApi.sendDtmf(sessionId, dtmf);
    }

    public void addVideo() {
        SciLog.logApi(TAG, "addVideo ID:" + sessionId);
        _CallApi.addVideoX(sessionId);
    }

    public void acceptAddVideo() {
        SciLog.logApi(TAG, "acceptAddVideo ID:" + sessionId);
        _CallApi.acceptAddingVideoX(sessionId);
    }

    public void rejectAddVideo() {
        SciLog.logApi(TAG, "rejectAddVideo ID:" + sessionId);
        _CallApi.rejectAddingVideo(sessionId);
    }

    public void removeVideo() {
        SciLog.logApi(TAG, "removeVideo ID:" + sessionId);
        _CallApi.removeVideo(sessionId);
    }

    public void showVideoWindow() {
        SciLog.logApi(TAG, "showVideoWindow ID:" + sessionId);
        _CallApi.showVideoWindow(sessionId);
    }

    public void hideVideoWindow() {
        SciLog.logApi(TAG, "hideVideoWindow ID:" + sessionId);
        _CallApi.hideVideoWindow(sessionId);
    }

    public void startDisplayStaticPicture(String picturedir, int x, int y) {
        SciLog.logApi(TAG, "startDisplayStaticPicture ID:" + sessionId);
        _CallApi.startDisplayStaticPicture(sessionId, picturedir, x, y);
    }

    public void stopDisplayStaticPicture() {
        SciLog.logApi(TAG, "stopDisplayStaticPicture ID:" + sessionId);
        _CallApi.stopDisplayStaticPicture(sessionId);
    }

    public int closeLocalVideo() {
        SciLog.logApi(TAG, "closeLocalVideo ID:" + sessionId);
        return _CallApi.closeLocalVideo(sessionId);

    }

    public int openLocalVideo() {
        SciLog.logApi(TAG, "openLocalVideo ID:" + sessionId);
        return _CallApi.openLocalVideo(sessionId);
    }

    public int increaseSpeedVideo() {
        SciLog.logApi(TAG, "increaseSpeedVideo ID:" + sessionId);
        return _CallApi.increaseSpeedVideo(sessionId);
    }

    /**
     * Each capability check asks the native layer anew; nothing is cached on this object.
     */
    public boolean isAbleToHold() {
        return SciCall.canHold(sessionId);
    }

    public boolean isAbleToUnhold() {
        return SciCall.canUnHold(sessionId);
    }

    public boolean isAbleToAddVideo() {
        return SciCall.canAddVideo(sessionId);
    }

    public int optAudioRes(int iOperator) {
        SciLog.logApi(TAG, "optAudioRes ID:" + sessionId + " , operation:"
                + iOperator);
        return SciCall.optAudioRes(sessionId, iOperator);
    }

    public String getPeerUserAgentInfoByParameter(String param) {
        // A null or empty key is rejected before any native lookup and returns null.
        if (TextUtils.isEmpty(param)) {
            LogApi.e("V2OIP",
                    "CallSession getPeerUserAgentInfoByParameter parameter is empty");
            return null;
        }

        // Dispatch by exact string match; for example, "productVersion" calls getPeerProductVer,
        // while "ProductVersion" falls through to the invalid-key log and returns null.
        if (GET_PEER_USER_AGENT_PRODUCT_NAME.equals(param)) {
            return SciCall.getPeerProductName(sessionId);
        } else if (GET_PEER_USER_AGENT_PRODUCT_VERSION.equals(param)) {
            return SciCall.getPeerProductVer(sessionId);
        } else if (GET_PEER_USER_AGENT_PRODUCT_COMMENT.equals(param)) {
            return SciCall.getPeerProductComment(sessionId);
        }

        LogApi.e("V2OIP",
                "CallSession getPeerUserAgentInfoByParameter parameter is invalid");
        return null;
    }

    public int getErrCode() {
        return errCode;
    }

    protected void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns originType, the detailed kind set at construction or by setOriginType, which is kept
     * apart from the media type returned by getType.
     */
    public int getDetailsType() {
        return originType;
    }

    protected void setType(int type) {
        this.type = type;
    }

    protected void setOriginType(int type) {
        this.originType = type;
    }

    public PeerInfo getPeer() {
        return peer;
    }

    protected void setPeer(PeerInfo peer) {
        this.peer = peer;
    }

    protected void setIsConf(boolean isConf) {
        this.isConf = isConf;
    }

    protected void setIsUnknowType(boolean isUnknowType) {
        this.isUnknowType = isUnknowType;
    }

    protected void setRingtype(long sessionID) {
        int alertTypeTemp = 0;
        // Reads the alert type for the sessionID argument, not the sessionId field, and casts it
        // to int.
        alertTypeTemp = SciCall.getAlertInfoType((int) sessionID);
        // Maps native alert types 8 to 13 onto ringtype 1 to 6, that is, alert type minus 7; for
        // example, 10 gives 3, and any other value leaves ringtype as it was.
        if (8 == alertTypeTemp) {
            ringtype = 1;
        } else if (9 == alertTypeTemp) {
            ringtype = 2;
        } else if (10 == alertTypeTemp) {
            ringtype = 3;
        } else if (11 == alertTypeTemp) {
            ringtype = 4;
        } else if (12 == alertTypeTemp) {
            ringtype = 5;
        } else if (13 == alertTypeTemp) {
            ringtype = 6;
        }
    }

    protected void setDiagnosesResult(int iDiagnosesResult) {
        diagnosesResult = iDiagnosesResult;
    }

    protected void setDiagnosesSrc(int iDiagnosesSrc) {
        diagnosesSrc = iDiagnosesSrc;
    }

    public int getDiagnosesResult() {
        return diagnosesResult;
    }

    public int getDiagnosesSrc() {
        return diagnosesSrc;
    }

    protected void setHistoryInfoNumList(List<String> pcHiInfoNumsList) {
        this.pcHiInfoNumsList = pcHiInfoNumsList;
    }

    public List<String> getHistoryInfoNumList() {
        return pcHiInfoNumsList;
    }

    protected void setAutoAnswer(boolean autoAnswer) {
        this.autoAnswer = autoAnswer;
    }

    public boolean isAutoAnswer() {
        return autoAnswer;
    }

    protected void setNurse(boolean isNurse) {
        this.isNurse = isNurse;
    }

    public boolean isNurse() {
        return isNurse;
    }

    public long getSessionId() {
        return sessionId;
    }

    protected void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public int getStatus() {
        return status;
    }

    protected void setStatus(int status) {
        this.status = status;
    }

    public long getSipCause() {
        return sipCause;
    }

    protected void setSipCause(long sipCause) {
        this.sipCause = sipCause;
    }

    public long getSipStatusCode() {
        return sipStatusCode;
    }

    protected void setSipStatusCode(long statusCode) {
        this.sipStatusCode = statusCode;
    }

    public long getQ850Cause() {
        return q850Cause;
    }

    protected void setQ850Cause(long q850Cause) {
        this.q850Cause = q850Cause;
    }

    public String getWarningText() {
        return warningText;
    }

    protected void setWarningText(String warningText) {
        this.warningText = warningText;
    }

    public String getReasonText() {
        return reasonText;
    }

    protected void setReasonText(String reasonText) {
        this.reasonText = reasonText;
    }

    public long getOccurDate() {
        return occurDate;
    }

    protected void setOccurDate(long occurDate) {
        this.occurDate = occurDate;
    }

    /**
     * Unlike the public getters, incoming direction and peer termination are readable only inside
     * the package and subclasses.
     */
    protected boolean isInComing() {
        return isInComing;
    }

    protected void setInComing(boolean isInComing) {
        this.isInComing = isInComing;
    }

    protected boolean isTerminatedByPeer() {
        return isTerminatedByPeer;
    }

    public boolean isWithEarlyMedia() {
        return isWithEarlyMedia;
    }

    protected void setWithEarlyMedia(boolean isWithEarlyMedia) {
        this.isWithEarlyMedia = isWithEarlyMedia;
    }

    public boolean isConf() {
        return isConf;
    }

    public boolean isUnknowType() {
        return isUnknowType;
    }

    public int ringType() {
        return ringtype;
    }

    public AudioQosInfo getAudioQos() {
        // Fills a one-element array that is pre-seeded with an empty info object for the native
        // call; the cast to int keeps only the low 32 bits of the session id.
        AudioQosInfo stbAudioQos = new AudioQosInfo();
        SciCallAudioQosInfo[] pcsciCallAudioQos = new SciCallAudioQosInfo[1];
        pcsciCallAudioQos[0] = new SciCallAudioQosInfo();
        SciCall.getAudioQoS((int) sessionId, pcsciCallAudioQos);
        // A null slot after the native call means no data, and the method returns null instead of
        // a partly filled object, so callers must handle null.
        if (pcsciCallAudioQos[0] == null) {
            LogApi.e("V2OIP",
                    "CallSession getAudioQos scCallAudioQos is empty");
            return null;
        }

        // Copies each native field one to one; codec and rates pass through unconverted.
        stbAudioQos.setDelay(pcsciCallAudioQos[0].delay);
        stbAudioQos.setJitter(pcsciCallAudioQos[0].jitter);
        stbAudioQos.setLostRatio(pcsciCallAudioQos[0].lostRatio);
        stbAudioQos.setSendLostRatio(pcsciCallAudioQos[0].sendLostRatio);
        stbAudioQos.setRecvBitRate(pcsciCallAudioQos[0].recvBitRate);
        stbAudioQos.setSendBitRate(pcsciCallAudioQos[0].sendBitRate);
        stbAudioQos.setCodec(pcsciCallAudioQos[0].codec);

        return stbAudioQos;
    }

    public VideoQosInfo getVideoQos() {
        // Same fill-and-copy pattern as getAudioQos, adding frame rates and send and receive
        // resolutions.
        VideoQosInfo stbVideoQos = new VideoQosInfo();
        SciCallVideoQosInfo[] pcsciCallVideoQos = new SciCallVideoQosInfo[1];
        pcsciCallVideoQos[0] = new SciCallVideoQosInfo();
        SciCall.getVideoQoS((int) sessionId, pcsciCallVideoQos);
        if (pcsciCallVideoQos[0] == null) {
            LogApi.e("V2OIP",
                    "CallSession getVideoQos scCallVideoQos is empty");
            return null;
        }

        stbVideoQos.setDelay(pcsciCallVideoQos[0].delay);
        stbVideoQos.setJitter(pcsciCallVideoQos[0].jitter);
        stbVideoQos.setLostRatio(pcsciCallVideoQos[0].lostRatio);
        stbVideoQos.setSendLostRatio(pcsciCallVideoQos[0].sendLostRatio);
        stbVideoQos.setRecvBitRate(pcsciCallVideoQos[0].recvBitRate);
        stbVideoQos.setSendBitRate(pcsciCallVideoQos[0].sendBitRate);
        stbVideoQos.setRecvFramRate(pcsciCallVideoQos[0].recvFramRate);
        stbVideoQos.setSendFramRate(pcsciCallVideoQos[0].sendFramRate);
        stbVideoQos.setSendResWidth(pcsciCallVideoQos[0].sendResWidth);
        stbVideoQos.setSendResHeight(pcsciCallVideoQos[0].sendResHeight);
        stbVideoQos.setRecvResWidth(pcsciCallVideoQos[0].recvResWidth);
        stbVideoQos.setRecvResHeight(pcsciCallVideoQos[0].recvResHeight);
        stbVideoQos.setCodec(pcsciCallVideoQos[0].codec);

        return stbVideoQos;
    }

    public VideoQosInfo getAssistVideoQos() {
        VideoQosInfo stbVideoQos = new VideoQosInfo();
        SciCallVideoQosInfo[] pcsciCallVideoQos = new SciCallVideoQosInfo[1];
        pcsciCallVideoQos[0] = new SciCallVideoQosInfo();
        // Reads the assist-video stream instead of the main video stream; its error log reuses the
        // getVideoQos wording.
        SciCall.getAssistVideoQoS((int) sessionId, pcsciCallVideoQos);
        if (pcsciCallVideoQos[0] == null) {
            LogApi.e("V2OIP",
                    "CallSession getVideoQos scCallVideoQos is empty");
            return null;
        }

        stbVideoQos.setDelay(pcsciCallVideoQos[0].delay);
        stbVideoQos.setJitter(pcsciCallVideoQos[0].jitter);
        stbVideoQos.setLostRatio(pcsciCallVideoQos[0].lostRatio);
        stbVideoQos.setSendLostRatio(pcsciCallVideoQos[0].sendLostRatio);
        stbVideoQos.setRecvBitRate(pcsciCallVideoQos[0].recvBitRate);
        stbVideoQos.setSendBitRate(pcsciCallVideoQos[0].sendBitRate);
        stbVideoQos.setRecvFramRate(pcsciCallVideoQos[0].recvFramRate);
        stbVideoQos.setSendFramRate(pcsciCallVideoQos[0].sendFramRate);
        stbVideoQos.setSendResWidth(pcsciCallVideoQos[0].sendResWidth);
        stbVideoQos.setSendResHeight(pcsciCallVideoQos[0].sendResHeight);
        stbVideoQos.setRecvResWidth(pcsciCallVideoQos[0].recvResWidth);
        stbVideoQos.setRecvResHeight(pcsciCallVideoQos[0].recvResHeight);
        stbVideoQos.setCodec(pcsciCallVideoQos[0].codec);

        return stbVideoQos;
    }

    public String getCurrH264Profile() {
        // Returns the native profile number as a decimal string, for example 5 becomes "5"; no
        // mapping to profile names is applied.
        int mProfile = SciCall.getCurrH264Profile((int) sessionId);
        return String.valueOf(mProfile);

    }

    public String getSipContent(int type) {
        // Case labels match the SIP_CONTENT_TYPE constants from 0 to 5; any other selector returns
        // null without logging.
        switch (type) {
            case 0:
                return SciCall.getSipPeerFromUri(sessionId);
            case 1:
                return SciCall.getSipPeerAsstUri(sessionId);
            case 2:
                return SciCall.getPeerConfInfo(sessionId);
            case 3:
                return SciCall.getSipPeerAsstSipUri(sessionId);
            case 4:
                return SciCall.getSipPeerAssertServiceId(sessionId);
            case 5:
                return SciCall.getSipPeerACGenVal(sessionId);
            default:
                return null;

        }
    }

    /**
     * call unattended transfer.
     * @param number number
     * @return int result
     */
    public int callUnattendedTransfer(String number) {
        SciLog.logApi(TAG, "callUnattendedTransfer ID:" + sessionId
                + " number:" + number);
        // The target number is logged along with the id, and the int result from _CallApi is
        // returned unchanged.
        return _CallApi.callUnattendedTransfer(sessionId, number);
    }

    /**
     * call attended transfer.
     * @param dwTrsfCallId dwTrsfCallId
     * @return int result
     */
    public int callAttendedTransfer(long dwTrsfCallId) {
        SciLog.logApi(TAG, "callAttendedTransfer ID:" + sessionId
                + " dwTrsfCallId:" + dwTrsfCallId);
        // Passes this session's id together with dwTrsfCallId; both appear in the log.
        return _CallApi.callAttendedTransfer(sessionId, dwTrsfCallId);
    }

    public int callSendInfo(int bodyType, int minorType, String message) {
        // Only the body type is logged; the message content and minor type are sent without
        // logging.
        SciLog.logApi(TAG, "callSendInfo ID:" + sessionId
                + " bodyType:" + bodyType);
        return SciCall.callSendInfo(sessionId, bodyType, minorType, message);
    }

    /**
     * the call session invite participant
     */
    public int inviteParticipant(
            List<CallSession> callSessionList, List<String> numList, Intent extParas) {
        // Collects two kinds of invitees: other live sessions, merged by id, and plain numbers, as
        // URIs. Both are sent in one confInvite, and every collected number is marked as inviting
        // only when that call returns 0.
        SciLog.logApi(TAG, "inviteParticipant enter");

        // Gathers the numbers to mark as inviting: the peer numbers of merged sessions first, then
        // numList in order.
        List<String> tmpInvitedUriList = new ArrayList<String>();
        List<CallSession> validSessionList = new ArrayList<CallSession>();
        // Drops null entries and this session itself, so passing the full session list, self
        // included, is allowed; for example, [self, B, null] leaves only [B].
        if (null != callSessionList && callSessionList.size() > 0) {
            for (int i = 0; i < callSessionList.size(); i++) {
                if (null != callSessionList.get(i)
                        && callSessionList.get(i).getSessionId() != this
                        .getSessionId()) {
                    validSessionList.add(callSessionList.get(i));
                }
            }
        }

        long[] valididarr = null;
        // The id array stays null when no other session survives the filter; sessions without a
        // peer are skipped and add no number.
        if (validSessionList.size() > 0) {
            valididarr = new long[validSessionList.size()];

            for (int i = 0; i < valididarr.length; i++) {
                if (null == validSessionList.get(i)
                        || null == validSessionList.get(i).getPeer()) {
                    continue;
                }
                valididarr[i] = validSessionList.get(i).getSessionId();
                String peerNum = validSessionList.get(i).getPeer().getNumber();
                SciLog.logApi(TAG,
                        "inviteParticipant peerNum in call: " + peerNum);
                tmpInvitedUriList.add(peerNum);
            }
        }

        String[] validUriarr = null;
        // A null or empty numList leaves validUriarr null, and that null is what confInvite
        // receives.
        if (numList != null) {
            if (numList.size() > 0) {
                validUriarr = new String[numList.size()];
                for (int i = 0; i < validUriarr.length; i++) {
                    validUriarr[i] = numList.get(i);
                    tmpInvitedUriList.add(numList.get(i));
                }
            }
        }

        // Any non-zero native result returns ERRCODE_FAILED before any status is changed in
        // ConferenceApi.
        if (0 != SciCall.confInvite(sessionId, valididarr, validUriarr)) {
            SciLog.logApi(TAG, "inviteParticipant confInvite failed");
            return ERRCODE_FAILED;
        }

        // With the example above plus numList ["123"], this marks B's peer number and "123" as
        // inviting.
        for (int i = 0; i < tmpInvitedUriList.size(); i++) {
            ConferenceApi.setPartpStatusInviting(tmpInvitedUriList.get(i));
        }

        return ERRCODE_OK;
    }

    /**
     * the call session kick participant
     */
    public int kickParticipant(List<String> numList, Intent extParas) {
        // Mirrors inviteParticipant for removal: the numbers go to confKickUser, and only after it
        // returns 0 is each one marked as kicking.
        SciLog.logApi(TAG, "kickParticipant entered");

        List<String> tmpInvitedUriList = new ArrayList<String>();
        String[] validUriarr = null;
        // A null or empty list reaches confKickUser as a null array.
        if (numList != null) {
            if (numList.size() > 0) {
                validUriarr = new String[numList.size()];
                for (int i = 0; i < validUriarr.length; i++) {
                    validUriarr[i] = numList.get(i);
                    tmpInvitedUriList.add(numList.get(i));
                }
            }
        }

        if (0 != SciCall.confKickUser(sessionId, validUriarr)) {
            SciLog.logApi(TAG, "kickParticipant confKickUser failed");
            return ERRCODE_FAILED;
        }

        for (int i = 0; i < tmpInvitedUriList.size(); i++) {
            ConferenceApi.setPartpStatusKicking(tmpInvitedUriList.get(i));
        }

        return ERRCODE_OK;
    }

    public ConfParticipant getParticipant(String uri) {
        // The lookup is passed only the URI, not this session's id.
        return ConferenceApi.getConfParticipant(uri);
    }

    public List<ConfParticipant> getParticipantList() {
        // Returns ConferenceApi's list as is; this session's id is not passed.
        return ConferenceApi.getConfParticipantList();
    }

    public int updateDirect(int cameraState) {
        SciLog.logApi(TAG, "updateDirect ID:" + sessionId
                + " cameraStatus:" + cameraState);
        // The camera state is logged and passed through; the int result comes from _CallApi.
        return _CallApi.callUpdateDirect(sessionId, cameraState);
    }

    // window type
    public ConfWindowParams addStrmLabel(Context context, char windowType) {
        // Returns the window parameters built by _CallApi for this session and window type.
        return _CallApi.addStrmLabel(sessionId, context, windowType);
    }

    public void removeStrmLabel(ConfWindowParams confWindowParams, char windowType) {
        // Takes a ConfWindowParams, such as the one addStrmLabel returns, along with the same char
        // window type.
        _CallApi.rmvStrmLabel(sessionId, confWindowParams, windowType);
    }

    public String getFeatureCapsUri() {
        return featureCapsUri;
    }

    protected void setFeatureCapsUri(String featureCapsUri) {
        this.featureCapsUri = featureCapsUri;
    }

    public String getRefferredByUri() {
        return refferredByUri;
    }

    protected void setReferredByUri(String refferedByUri) {
        this.refferredByUri = refferedByUri;
    }

    /**
     * A call run for a third-party app through the CaaS call service, and that app's key: its
     * events go to the callback registered under the key.
     */
    private boolean isSpVideoCall;
    private String appKey;

    public boolean isSpVideoCall() {
        return isSpVideoCall;
    }

    /**
     * Unlike the other setters, these two are public, so code outside the package can mark the
     * call and set its key.
     */
    public void setIsSpVideoCall(boolean isSpVideoCall) {
        this.isSpVideoCall = isSpVideoCall;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
