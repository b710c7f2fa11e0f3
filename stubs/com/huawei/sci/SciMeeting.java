/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine's meeting part (conference control and the management web server). Each request is
 * recorded in {@link #requests} (its name, then its arguments) and answered with 0; the answers of
 * the servers come through SciMeetingCb. A buffer that the project deletes right after the call
 * (setMixedPicture, selectVideo) is recorded as a copy. What the engine knows of a running
 * conference ({@link #info}, {@link #confInfo}, {@link #partsInfo}) is set by whoever plays the
 * conference server. Configuration values are kept and given back.
 */
public class SciMeeting {
    public static final List<Object[]> requests = Collections.synchronizedList(new ArrayList<Object[]>());
    public static boolean initialised;
    /** Conference information by "meetingId/type/index". */
    public static final Map<String, Object> info = new HashMap<String, Object>();
    /** The engine's buffer of the conference state, and of its participants, by meeting id. */
    public static final Map<String, Long> confInfo = new HashMap<String, Long>();
    public static final Map<String, Long> partsInfo = new HashMap<String, Long>();
    public static int svnMode;
    private static final Map<String, String> cfgValues = new HashMap<String, String>();
    private static long nextPartId = 1;

    private static int req(Object... args) {
        requests.add(args);
        return 0;
    }

    /** The last request of that name, or null. */
    public static Object[] last(String name) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (name.equals(requests.get(i)[0])) {
                    return requests.get(i);
                }
            }
        }
        return null;
    }

    public static int initial() {
        initialised = true;
        return 0;
    }

    public static int destroy() {
        initialised = false;
        return 0;
    }

    public static synchronized int setCfgValue(int major, int minor, String value) {
        cfgValues.put(major + "/" + minor, value);
        return 0;
    }

    public static synchronized String getCfgValue(int major, int minor) {
        return cfgValues.get(major + "/" + minor);
    }

    public static int setConfControlServerAddr(String addr) {
        return req("setConfControlServerAddr", addr);
    }

    public static int setConfSlaveServerAddr(String addr) {
        return req("setConfSlaveServerAddr", addr);
    }

    public static int setSvnMode(int mode) {
        svnMode = mode;
        return 0;
    }

    private static Object info(int type, int index, String m) {
        synchronized (info) {
            return info.get(m + "/" + type + "/" + index);
        }
    }

    public static String getInfoStr(int type, int index, String m) {
        Object v = info(type, index, m);
        return v instanceof String ? (String) v : null;
    }

    public static int getInfoInt(int type, int index, String m) {
        Object v = info(type, index, m);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public static long getInfoLong(int type, int index, String m) {
        Object v = info(type, index, m);
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    public static boolean getInfoBool(int type, int index, String m) {
        Object v = info(type, index, m);
        return v instanceof Boolean && ((Boolean) v).booleanValue();
    }

    public static long getCurConfInfo(String m) {
        Long buf = confInfo.get(m);
        return buf == null ? 0 : buf.longValue();
    }

    public static long getCurPartsInfo(String m) {
        Long buf = partsInfo.get(m);
        return buf == null ? 0 : buf.longValue();
    }

    public static int login(String m, String pwd, String pin, String server, String user, boolean audio,
            boolean data, String language, long cookie) {
        return req("login", m, pwd, pin, server, user, audio, data, language, cookie);
    }

    public static int loginWithTmpPwd(String m, String user, String tmpPwd) {
        return req("loginWithTmpPwd", m, user, tmpPwd);
    }

    public static int loginWithoutStatusReport(String m, String number, String name) {
        return req("loginWithoutStatusReport", m, number, name);
    }

    public static int loginConfWithTempPwd(String user, String pwd, String server, boolean needReport) {
        return req("loginConfWithTempPwd", user, pwd, server, needReport);
    }

    public static int getTempPwd(String user, String token, String m) {
        return req("getTempPwd", user, token, m);
    }

    public static int logout(String m) {
        return req("logout", m);
    }

    public static int muteAll(String m, long c) {
        return req("muteAll", m, c);
    }

    public static int unMuteAll(String m, long c) {
        return req("unMuteAll", m, c);
    }

    public static int close(String m, long c) {
        return req("close", m, c);
    }

    public static int lock(String m, long c) {
        return req("lock", m, c);
    }

    public static int unLock(String m, long c) {
        return req("unLock", m, c);
    }

    public static int proLong(String m, long c, long time) {
        return req("proLong", m, c, time);
    }

    public static int setVASMode(String m, long c) {
        return req("setVASMode", m, c);
    }

    public static int setFreeMode(String m, long c) {
        return req("setFreeMode", m, c);
    }

    public static int setFixedMode(String m, long c, String callId) {
        return req("setFixedMode", m, c, callId);
    }

    public static int setMixedPicture(String m, long c, long buf) {
        return req("setMixedPicture", m, c, SciXBuffer.copy(buf));
    }

    public static int selectVideo(String m, long c, long screenIndex, long buf) {
        return req("selectVideo", m, c, screenIndex, SciXBuffer.copy(buf));
    }

    public static int freeShareToken(String m, long c) {
        return req("freeShareToken", m, c);
    }

    public static int startRecording(String m, long c) {
        return req("startRecording", m, c);
    }

    public static int stopRecording(String m, long c) {
        return req("stopRecording", m, c);
    }

    public static int startDataConference(long buf) {
        return req("startDataConference", buf);
    }

    public static int changeMediaType(long buf) {
        return req("changeMediaType", buf);
    }

    public static int inviteParts(long buf) {
        return req("inviteParts", buf);
    }

    public static synchronized long addPart(String m, String account, String user) {
        long id = nextPartId++;
        req("addPart", m, account, user, id);
        return id;
    }

    public static int hungupPart(String m, long c, long partId) {
        return req("hungupPart", m, c, partId);
    }

    public static int mutePart(String m, long c, long partId) {
        return req("mutePart", m, c, partId);
    }

    public static int unMutePart(String m, long c, long partId) {
        return req("unMutePart", m, c, partId);
    }

    public static int deleteOfflineParticipant(String m, long c, long partId) {
        return req("deleteOfflineParticipant", m, c, partId);
    }

    public static int transferChairRightToParticipant(String m, long c, long partId) {
        return req("transferChairRightToParticipant", m, c, partId);
    }

    public static int applyChairRight(long buf) {
        return req("applyChairRight", buf);
    }

    public static int applyChairRightWithPassword(long buf) {
        return req("applyChairRightWithPassword", buf);
    }

    public static int cancelApplyChairRight(long buf) {
        return req("cancelApplyChairRight", buf);
    }

    public static int approveChairRightApplication(long buf) {
        return req("approveChairRightApplication", buf);
    }

    public static int refuseChairRightApplication(long buf) {
        return req("refuseChairRightApplication", buf);
    }

    public static int refuseAllChairRightApplication(long buf) {
        return req("refuseAllChairRightApplication", buf);
    }

    public static int handsUp(long buf) {
        return req("handsUp", buf);
    }

    public static int handsDown(long buf) {
        return req("handsDown", buf);
    }

    public static int allParticipantsHandsDown(long buf) {
        return req("allParticipantsHandsDown", buf);
    }

    public static int selectParticipantVideo(long buf) {
        return req("selectParticipantVideo", buf);
    }

    public static int addAgenda(long buf) {
        return req("addAgenda", buf);
    }

    public static int modifyAgenda(long buf) {
        return req("modifyAgenda", buf);
    }

    public static int deleteAgenda(long buf) {
        return req("deleteAgenda", buf);
    }

    public static int setAgendaStatus(long buf) {
        return req("setAgendaStatus", buf);
    }

    public static int qryEnAddrBook(long buf) {
        return req("qryEnAddrBook", buf);
    }

    public static int weblogin(String user, String pwd, String server, String cookie) {
        return req("weblogin", user, pwd, server, cookie);
    }

    public static int weblogout() {
        return req("weblogout");
    }

    public static int modifyUserPassword(long buf) {
        return req("modifyUserPassword", buf);
    }

    public static int termVerMgmt(String deviceId, String version) {
        return req("termVerMgmt", deviceId, version);
    }

    public static int getLogCfg() {
        return req("getLogCfg");
    }

    public static int scheduleConference(long buf) {
        return req("scheduleConference", buf);
    }

    public static int removeConference(String confId) {
        return req("removeConference", confId);
    }

    public static int modifyConference(long buf) {
        return req("modifyConference", buf);
    }

    public static int queryConferenceDetail(String no, int savedFlag) {
        return req("queryConferenceDetail", no, savedFlag);
    }

    public static int queryConferenceList(long buf) {
        return req("queryConferenceList", buf);
    }

    public static int createTemplate(long buf) {
        return req("createTemplate", buf);
    }

    public static int removeTemplate(int templateId) {
        return req("removeTemplate", templateId);
    }

    public static int modifyTemplate(long buf) {
        return req("modifyTemplate", buf);
    }

    public static int queryTemplateDetail(int templateId) {
        return req("queryTemplateDetail", templateId);
    }

    public static int queryTemplateList() {
        return req("queryTemplateList");
    }

    public static int queryAuthTerminalList(long buf) {
        return req("queryAuthTerminalList", buf);
    }
}
