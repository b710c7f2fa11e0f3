/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine's call part. Each request is recorded in {@link #requests} (its name, then its
 * arguments) and answered with 0; a new call gets a fresh id from {@link #nextCallId}. The call
 * state the engine would know from the network is kept in the public fields, which the side that
 * plays the network sets. Configuration values are kept and given back.
 */
public class SciCall {
    public static class RECT {
        public long dwX;
        public long dwY;
        public long dwWidth;
        public long dwHeight;
    }

    public static class VIDEO_WIN {
        public RECT stRect;
    }

    public static final List<Object[]> requests = new ArrayList<Object[]>();
    public static int initialCount;
    public static int[] systemInfo;
    public static long nextCallId = 1;
    public static long nextStrmLabel = 1;

    public static int callCount;
    public static long fgCall;
    public static long fgAudioCall;
    public static long[] callIds = new long[0];
    public static int callType;
    public static boolean canAudio = true;
    public static boolean canVideo = true;
    public static boolean canHold = true;
    public static boolean canUnHold = true;
    public static boolean canAddVideo = true;
    public static boolean existFgVideoCall;
    public static boolean existFgAudioCall;
    public static boolean existEstablishingCall;
    public static boolean existCSCall;
    public static boolean isCaller = true;
    public static int alertInfoType;
    public static String[] hiInfoNumbers = new String[0];
    public static boolean answerMode;
    public static boolean nurse;
    public static int localRingDelayTime;
    public static int currH264Profile;
    public static SciCallAudioQosInfo audioQos;
    public static SciCallVideoQosInfo videoQos;
    public static SciCallVideoQosInfo assistVideoQos;
    /** The engine's answers to the peer-information queries, by query name. */
    public static final Map<String, String> peerInfo = new HashMap<String, String>();
    /** Supplementary-service codes by type. */
    public static final Map<Integer, String> ssOpNumbers = new HashMap<Integer, String>();

    /** The configuration as it was set, by name (for example "srtpAudio" or "custom/" + name). */
    public static final Map<String, Object> cfg = new HashMap<String, Object>();

    private static int req(String name, Object... args) {
        Object[] r = new Object[args.length + 1];
        r[0] = name;
        System.arraycopy(args, 0, r, 1, args.length);
        synchronized (requests) {
            requests.add(r);
        }
        return 0;
    }

    private static int newCall(long[] callId, String name, Object... args) {
        callId[0] = nextCallId++;
        Object[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = callId[0];
        return req(name, all);
    }

    private static int set(String key, Object value) {
        cfg.put(key, value);
        return 0;
    }

    private static int getInt(String key) {
        Object v = cfg.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    // Set-up
    public static int initial() {
        initialCount++;
        return 0;
    }

    public static int setSystemInfo(int cores, int cpuFreq, int width, int height) {
        systemInfo = new int[] {cores, cpuFreq, width, height};
        return 0;
    }

    public static int setCookie(long callId, long cookie) {
        return req("setCookie", callId, cookie);
    }

    // Outgoing calls: the new id goes to callId[0]
    public static int audio(String uri, long cookie, long[] callId) {
        return newCall(callId, "audio", uri, cookie);
    }

    public static int audioWithExtParas(String uri, long cookie, long[] callId, long xbuf) {
        return newCall(callId, "audioWithExtParas", uri, cookie, xbuf);
    }

    public static int video(String uri, long cookie, VIDEO_WIN remote, VIDEO_WIN local, long[] callId) {
        return newCall(callId, "video", uri, cookie);
    }

    public static int videoWithExtParas(String uri, long cookie, long[] callId, long xbuf) {
        return newCall(callId, "videoWithExtParas", uri, cookie, xbuf);
    }

    public static int videoShare(String uri, long cookie, VIDEO_WIN local, long[] callId) {
        return newCall(callId, "videoShare", uri, cookie);
    }

    public static int videoShareReq(String uri, long cookie, VIDEO_WIN remote, long[] callId) {
        return newCall(callId, "videoShareReq", uri, cookie);
    }

    public static int SSOp(int type, String forwardNumber, long cookie, long[] callId) {
        return newCall(callId, "SSOp", type, forwardNumber, cookie);
    }

    public static String getSSOpNumber(int type) {
        return ssOpNumbers.get(type);
    }

    public static String callAdjustNum(String areaCode, String number, long numType) {
        req("callAdjustNum", areaCode, number, numType);
        return number;
    }

    public static int quickAudioConf(String uri, String confId, String pwd, long cookie, long[] callId, long xbuf) {
        return newCall(callId, "quickAudioConf", uri, confId, pwd, cookie, xbuf);
    }

    public static int quickVideoConf(String uri, String confId, String pwd, long cookie, long[] callId, long xbuf) {
        return newCall(callId, "quickVideoConf", uri, confId, pwd, cookie, xbuf);
    }

    public static int callAudioConf(String uri, String confId, long cookie, long[] callId, String enableData) {
        return newCall(callId, "callAudioConf", uri, confId, cookie, enableData);
    }

    public static int callVideoConf(String uri, String confId, long cookie, long[] callId, String enableData) {
        return newCall(callId, "callVideoConf", uri, confId, cookie, enableData);
    }

    public static int callAudioInstantConf(String factoryUri, long cookie, long xbuf, long[] callId) {
        return newCall(callId, "callAudioInstantConf", factoryUri, cookie, xbuf);
    }

    public static int callVideoInstantConf(String factoryUri, long cookie, long xbuf, long[] callId) {
        return newCall(callId, "callVideoInstantConf", factoryUri, cookie, xbuf);
    }

    // Answer and end
    public static int audioAnswer(long callId, long cookie) {
        return req("audioAnswer", callId, cookie);
    }

    public static int videoAnswer(long callId, long cookie, VIDEO_WIN remote, VIDEO_WIN local) {
        return req("videoAnswer", callId, cookie);
    }

    public static int videoAnswerWithExtParas(long callId, long cookie, long xbuf) {
        return req("videoAnswerWithExtParas", callId, cookie, xbuf);
    }

    public static int prepareVideo(int callId, int reserved) {
        return req("prepareVideo", callId, reserved);
    }

    public static int videoShareAnswer(long callId, long cookie, VIDEO_WIN remote) {
        return req("videoShareAnswer", callId, cookie);
    }

    public static int videoShareAnswerReq(long callId, long cookie, VIDEO_WIN local) {
        return req("videoShareAnswerReq", callId, cookie);
    }

    public static int term(long callId, long reason) {
        return req("term", callId, reason);
    }

    // In a call
    public static int audioHold(long callId) {
        return req("audioHold", callId);
    }

    public static int audioUnHold(long callId) {
        return req("audioUnHold", callId);
    }

    public static int audioStop(long callId) {
        return req("audioStop", callId);
    }

    public static int audioStart(long callId) {
        return req("audioStart", callId);
    }

    public static int startAudioSend(long callId) {
        return req("startAudioSend", callId);
    }

    public static int stopAudioSend(long callId) {
        return req("stopAudioSend", callId);
    }

    public static int RestartPlayAudioSend(long callId) {
        return req("RestartPlayAudioSend", callId);
    }

    public static int dtmf(long callId, char dtmf) {
        return req("dtmf", callId, (int) dtmf);
    }

    public static int videoStop(long callId) {
        return req("videoStop", callId);
    }

    public static int videoStart(long callId) {
        return req("videoStart", callId);
    }

    public static int rmvVideo(long callId) {
        return req("rmvVideo", callId);
    }

    public static int disagreeAddVideo(long callId) {
        return req("disagreeAddVideo", callId);
    }

    public static int addVideo(long callId, VIDEO_WIN remote, VIDEO_WIN local) {
        return req("addVideo", callId);
    }

    public static int agreeAddVideo(long callId, VIDEO_WIN remote, VIDEO_WIN local) {
        return req("agreeAddVideo", callId);
    }

    public static int videoMoveLocal(long callId, RECT rect) {
        return req("videoMoveLocal", callId, rect);
    }

    public static int videoMoveRemote(long callId, RECT rect) {
        return req("videoMoveRemote", callId, rect);
    }

    public static int videoShowLocal(long callId, boolean show) {
        return req("videoShowLocal", callId, show);
    }

    public static int videoShowRemote(long callId, boolean show) {
        return req("videoShowRemote", callId, show);
    }

    public static int videoWinShow(long callId) {
        return req("videoWinShow", callId);
    }

    public static int videoWinHide(long callId) {
        return req("videoWinHide", callId);
    }

    public static int startDisplayStaticPicture(long callId, String dir, int width, int height) {
        return req("startDisplayStaticPicture", callId, dir, width, height);
    }

    public static int stopDisplayStaticPicture(long callId) {
        return req("stopDisplayStaticPicture", callId);
    }

    public static int videoCloseLocal(long callId) {
        return req("videoCloseLocal", callId);
    }

    public static int videoOpenLocal(long callId) {
        return req("videoOpenLocal", callId);
    }

    public static int videoIncreaseSpeed(long callId) {
        return req("videoIncreaseSpeed", callId);
    }

    public static int openFlashLight(long callId, boolean open) {
        return req("openFlashLight", callId, open);
    }

    public static int optAudioRes(long callId, int operator) {
        return req("optAudioRes", callId, operator);
    }

    public static int callUpdateDirect(long callId, int cameraStatus) {
        return req("callUpdateDirect", callId, cameraStatus);
    }

    // Assistant stream
    public static int assistantVideoRequest(long callId) {
        return req("assistantVideoRequest", callId);
    }

    public static int assistantVideoRelease(long callId) {
        return req("assistantVideoRelease", callId);
    }

    public static int agreeAddAssistantVideo(long callId) {
        return req("agreeAddAssistantVideo", callId);
    }

    public static int disagreeAddAssistantVideo(long callId) {
        return req("disagreeAddAssistantVideo", callId);
    }

    public static int callSupportAssistant(long callId, char subStrmType) {
        return req("callSupportAssistant", callId, (int) subStrmType);
    }

    public static int setAssistantVideoEnable(boolean enable) {
        return set("assistantVideoEnable", enable);
    }

    public static int setAssistantVideoPara(char resolution, long frameRate, long bitRate) {
        return set("assistantVideoPara", new long[] {resolution, frameRate, bitRate});
    }

    // Conference and transfer
    public static int confInvite(long callId, long[] callIds, String[] uris) {
        return req("confInvite", callId, callIds, uris);
    }

    public static int confKickUser(long callId, String[] uris) {
        return req("confKickUser", callId, uris);
    }

    public static int callAddStrmLabel(long callId, char windowType, long[] strmLabel) {
        strmLabel[0] = nextStrmLabel++;
        return req("callAddStrmLabel", callId, (int) windowType, strmLabel[0]);
    }

    public static int callRmvStrmLabel(long callId, char windowType, long strmLabel) {
        return req("callRmvStrmLabel", callId, (int) windowType, strmLabel);
    }

    public static int callUTrsf(long callId, String number, long cookie) {
        return req("callUTrsf", callId, number, cookie);
    }

    public static int callATrsf(long callId, long otherCallId, long cookie) {
        return req("callATrsf", callId, otherCallId, cookie);
    }

    public static int callSendInfo(long callId, int bodyType, int minorType, String body) {
        return req("callSendInfo", callId, bodyType, minorType, body);
    }

    // Queries: the call state the engine knows
    public static boolean canAudio() {
        return canAudio;
    }

    public static boolean canVideo() {
        return canVideo;
    }

    public static boolean canHold(long callId) {
        return canHold;
    }

    public static boolean canUnHold(long callId) {
        return canUnHold;
    }

    public static boolean canAddVideo(long callId) {
        return canAddVideo;
    }

    public static long getFgCall() {
        return fgCall;
    }

    public static long getFgAudioCall() {
        return fgAudioCall;
    }

    public static int getCallCount() {
        return callCount;
    }

    public static long getCallId(long index) {
        return index < callIds.length ? callIds[(int) index] : 0;
    }

    public static int getCallType(long callId) {
        return callType;
    }

    public static boolean existFgVideoCall() {
        return existFgVideoCall;
    }

    public static boolean existFgAudioCall() {
        return existFgAudioCall;
    }

    public static boolean existEstablishingCall() {
        return existEstablishingCall;
    }

    public static boolean existCSCall() {
        return existCSCall;
    }

    public static boolean isCaller(long callId) {
        return isCaller;
    }

    public static int getAlertInfoType(int callId) {
        return alertInfoType;
    }

    public static int getHiInfoCount(int callId) {
        return hiInfoNumbers.length;
    }

    public static String getHiInfoNumber(int callId, int index) {
        return hiInfoNumbers[index];
    }

    public static boolean getAnswerMode(int callId) {
        return answerMode;
    }

    public static boolean getNurse(int callId) {
        return nurse;
    }

    public static int getExtPara(long callId, int type, int[] extPara) {
        return req("getExtPara", callId, type);
    }

    public static int callVideoGetInfo(long callId, int infoType) {
        return 0;
    }

    public static int callGetInfoInt(long callId, int infoType) {
        return 0;
    }

    public static String callGetInfoStr(long callId, int infoType) {
        return null;
    }

    public static String getPeerProductName(long callId) {
        return peerInfo.get("productName");
    }

    public static String getPeerProductVer(long callId) {
        return peerInfo.get("productVer");
    }

    public static String getPeerProductComment(long callId) {
        return peerInfo.get("productComment");
    }

    public static String getSipPeerFromUri(long callId) {
        return peerInfo.get("fromUri");
    }

    public static String getSipPeerAsstUri(long callId) {
        return peerInfo.get("asstUri");
    }

    public static String getPeerConfInfo(long callId) {
        return peerInfo.get("confInfo");
    }

    public static String getSipPeerAsstSipUri(long callId) {
        return peerInfo.get("asstSipUri");
    }

    public static String getSipPeerAssertServiceId(long callId) {
        return peerInfo.get("assertServiceId");
    }

    public static String getSipPeerACGenVal(long callId) {
        return peerInfo.get("acGenVal");
    }

    /** Fills out[0] with the measured quality; null when there is none. */
    public static int getAudioQoS(int callId, SciCallAudioQosInfo[] out) {
        out[0] = audioQos;
        return 0;
    }

    public static int getVideoQoS(int callId, SciCallVideoQosInfo[] out) {
        out[0] = videoQos;
        return 0;
    }

    public static int getAssistVideoQoS(int callId, SciCallVideoQosInfo[] out) {
        out[0] = assistVideoQos;
        return 0;
    }

    public static int getCurrH264Profile(int callId) {
        return currH264Profile;
    }

    public static int getLocalRingDelayTime() {
        return localRingDelayTime;
    }

    // Configuration, kept and given back
    public static int setVideoCameraRotate(int rotate) {
        return set("videoCameraRotate", rotate);
    }

    public static int setScreenOrientation(int portrait) {
        return set("screenOrientation", portrait);
    }

    public static int setVideoRenderRotate(int rotate) {
        return set("videoRenderRotate", rotate);
    }

    public static int setVideoDisplayType(int type) {
        return set("videoDisplayType", type);
    }

    public static int setVideoPreferSize(int size) {
        return set("videoPreferSize", size);
    }

    public static int setVideoConfigSet(int level) {
        return set("videoConfigSet", level);
    }

    public static int getVideoConfigSet() {
        return getInt("videoConfigSet");
    }

    public static int setVideoHardwareAcc(int enable) {
        return set("videoHardwareAcc", enable);
    }

    public static int setVideoMaxRecvBitRate(char codec, long value) {
        return set("videoMaxRecvBitRate", value);
    }

    public static int setVideoMaxSendBitRate(char codec, long value) {
        return set("videoMaxSendBitRate", value);
    }

    public static int setVideoMaxRecvSize(char codec, long value) {
        return set("videoMaxRecvSize", value);
    }

    public static int setVideoMaxSendSize(char codec, long value) {
        return set("videoMaxSendSize", value);
    }

    public static int setVideoMaxRecvFrameRate(char codec, long value) {
        return set("videoMaxRecvFrameRate", value);
    }

    public static int setVideoMaxSendFrameRate(char codec, long value) {
        return set("videoMaxSendFrameRate", value);
    }

    public static int getVideoMaxRecvBitRate() {
        return getInt("videoMaxRecvBitRate");
    }

    public static int getVideoMaxSendBitRate() {
        return getInt("videoMaxSendBitRate");
    }

    public static int getVideoMaxRecvSize() {
        return getInt("videoMaxRecvSize");
    }

    public static int getVideoMaxSendSize() {
        return getInt("videoMaxSendSize");
    }

    public static int getVideoMaxRecvFrameRate() {
        return getInt("videoMaxRecvFrameRate");
    }

    public static int getVideoMaxSendFrameRate() {
        return getInt("videoMaxSendFrameRate");
    }

    public static int setVoiceDelay(int delay) {
        return set("voiceDelay", delay);
    }

    public static int getVoiceDelay() {
        return getInt("voiceDelay");
    }

    public static int setCustomCfg(String name, String value) {
        return set("custom/" + name, value);
    }

    public static String getCustomCfg(String name) {
        Object v = cfg.get("custom/" + name);
        return v instanceof String ? (String) v : null;
    }

    public static int startVoiceGuide(String fileName) {
        return req("startVoiceGuide", fileName);
    }

    public static int stopVoiceGuide() {
        return req("stopVoiceGuide");
    }

    public static int setArsEnable(int enable) {
        return set("arsEnable", enable);
    }

    public static int setCallFactUri(String uri) {
        return set("callFactUri", uri);
    }

    public static int setH264Profile(int profile) {
        return set("h264Profile", profile);
    }

    public static int setSrtpAudio(boolean enable) {
        return set("srtpAudio", enable);
    }

    public static int setSrtpVideo(boolean enable) {
        return set("srtpVideo", enable);
    }

    public static int setCfgValue(int majorType, int minorType, String value) {
        return set("cfg/" + majorType + "/" + minorType, value);
    }

    public static int callSetVideoQuality(int quality) {
        return set("videoQuality", quality);
    }

    public static int callGetVideoQuality() {
        return getInt("videoQuality");
    }

    public static int setKeepAlive(long time) {
        return set("keepAlive", time);
    }
}
