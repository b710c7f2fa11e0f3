/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Instant messaging: sends, group life-cycle, invitations, ids, settings and time conversion.
 * Every request is recorded in {@link #requests} as {name, arguments...} and answered with 0;
 * the replies come through the callbacks registered with {@link SciImCb}.
 */
public class SciIm {
    /** Every request handed to the engine, oldest first: {method name, arguments...}. */
    public static final List<Object[]> requests = new ArrayList<Object[]>();
    /** Configuration values by "major.minor". */
    public static final Map<String, String> cfgValues = new HashMap<String, String>();
    /** The engine's share settings, as the operator configured them. */
    public static long maxImageSize;
    public static long maxFileSize;
    public static long warnImageSize;
    public static long warnFileSize;
    public static long maxTimeVideoShare;
    public static boolean shareSupOffline;
    public static boolean shareSupAt2G;
    public static boolean shareAutoAccept;
    public static boolean supOfflineSend;
    public static boolean imBackUp;
    public static boolean sentDeli;
    public static boolean sentDisp;
    public static boolean initialised;
    /** The engine group id (scGroupId) the last group creation handed back in its out-parameter. */
    public static long lastScGroupId;
    /** The longest text the SMS-CT channel takes, as configured. */
    public static int smsCtMaxMsgLen;
    private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

    private static synchronized int request(String name, Object... args) {
        Object[] entry = new Object[args.length + 1];
        entry[0] = name;
        System.arraycopy(args, 0, entry, 1, args.length);
        requests.add(entry);
        return 0;
    }

    /** The arguments of the last request of that name, or null. */
    public static synchronized Object[] last(String name) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (name.equals(requests.get(i)[0])) {
                Object[] entry = requests.get(i);
                Object[] args = new Object[entry.length - 1];
                System.arraycopy(entry, 1, args, 0, args.length);
                return args;
            }
        }
        return null;
    }

    private static String freshId() {
        return Long.toHexString(ids.incrementAndGet()).toUpperCase(Locale.ROOT);
    }

    /** An SMS handed to the SMS-CT channel. */
    public static class SmsCtSendMsg {
        public byte[] array;
        public String dataCoding;
        public int longMsgId;
        public int longMsgSeq;
        public int longMsgSum;
        public int msgClass;
        public int msgLen;
        public int priority;
        public boolean requestDeliverReport;
        public String scheduleDeliverTime;
        public String smsMsg;
        public String validEndTime;

        public void setarray(byte[] array) {
            this.array = array;
        }

        public void setDataCoding(String dataCoding) {
            this.dataCoding = dataCoding;
        }

        public void setLongMsgId(int longMsgId) {
            this.longMsgId = longMsgId;
        }

        public void setLongMsgSeq(int longMsgSeq) {
            this.longMsgSeq = longMsgSeq;
        }

        public void setLongMsgSum(int longMsgSum) {
            this.longMsgSum = longMsgSum;
        }

        public void setMsgClass(int msgClass) {
            this.msgClass = msgClass;
        }

        public void setMsgLen(int msgLen) {
            this.msgLen = msgLen;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public void setRequestDeliverReport(boolean requestDeliverReport) {
            this.requestDeliverReport = requestDeliverReport;
        }

        public void setScheduleDeliverTime(String scheduleDeliverTime) {
            this.scheduleDeliverTime = scheduleDeliverTime;
        }

        public void setSmsMsg(String smsMsg) {
            this.smsMsg = smsMsg;
        }

        public void setValidEndTime(String validEndTime) {
            this.validEndTime = validEndTime;
        }
    }

    public static int imInital() {
        initialised = true;
        return 0;
    }

    public static String imGenerateGlobalMsgId() {
        return freshId();
    }

    public static String imGenerateGlobalMsgIdExt() {
        return freshId();
    }

    public static String imGenerateGlobalGrpId() {
        return freshId();
    }

    public static int imSendMsgG(long msgId, String to, String text, String globalMsgId, int sendMode,
            String convId, String contId, String replyToContId, String replyTo, int serviceKind) {
        return request("imSendMsgG", msgId, to, text, globalMsgId, sendMode, convId, contId, replyToContId,
                replyTo, serviceKind);
    }

    public static int imSendMsgSMS(long msgId, String to, String text, String globalMsgId, int sendMode,
            int refNum, int totalNum, int currentNum, String convId, String contId, String replyToContId,
            String replyTo) {
        return request("imSendMsgSMS", msgId, to, text, globalMsgId, sendMode, refNum, totalNum, currentNum,
                convId, contId, replyToContId, replyTo);
    }

    public static int imSendRcsLoc(long msgId, String to, String body, String globalMsgId, String longitude,
            String latitude, String accuracy, String convId, String contId, String replyToContId, String replyTo) {
        return request("imSendRcsLoc", msgId, to, body, globalMsgId, longitude, latitude, accuracy, convId, contId,
                replyToContId, replyTo);
    }

    public static int imSendGrpRcsLoc(long msgId, long scGroupId, String globalMsgId, String body,
            String longitude, String latitude, String accuracy) {
        return request("imSendGrpRcsLoc", msgId, scGroupId, globalMsgId, body, longitude, latitude, accuracy);
    }

    public static int imSendLocPosG(long msgId, String to, String location, String globalMsgId, int serviceKind) {
        return request("imSendLocPosG", msgId, to, location, globalMsgId, serviceKind);
    }

    public static int imReadMsg(String to, String globalMsgId, String dateTime, String instanceId, String convId,
            String contId) {
        return request("imReadMsg", to, globalMsgId, dateTime, instanceId, convId, contId);
    }

    public static int imSendMassMsg(long msgId, String asUri, String text, String globalMsgId, int type,
            long partpList, String convId, String contId, String replyToContId, String replyTo, int serviceKind) {
        return request("imSendMassMsg", msgId, asUri, text, globalMsgId, type, partpList, convId, contId,
                replyToContId, replyTo, serviceKind);
    }

    public static int imSendCompStatus(String to) {
        return request("imSendCompStatus", to);
    }

    public static int imSendGroupCompStatus(String globalGroupId, boolean composing) {
        return request("imSendGroupCompStatus", globalGroupId, composing);
    }

    private static int createGroup(String name, long[] outScGroupId, Object... args) {
        if (outScGroupId != null && outScGroupId.length > 0) {
            lastScGroupId = ids.incrementAndGet();
            outScGroupId[0] = lastScGroupId;
        }
        return request(name, args);
    }

    public static int imCreateGroup(long threadId, String subject, long partpList, long[] outScGroupId) {
        return createGroup("imCreateGroup", outScGroupId, threadId, subject, partpList);
    }

    public static int imCreateGroupX(long threadId, String subject, long partpList, String globalGroupId,
            String chatUri, String userName, String subscribeUri, String reserved, long[] outScGroupId) {
        return createGroup("imCreateGroupX", outScGroupId, threadId, subject, partpList, globalGroupId, chatUri,
                userName, subscribeUri, reserved);
    }

    public static int imReCreatePubGroup(long threadId, String subject, String globalGroupId, String chatUri,
            long[] outScGroupId) {
        return createGroup("imReCreatePubGroup", outScGroupId, threadId, subject, globalGroupId, chatUri);
    }

    public static int imDeleteGroup(long scGroupId, String subscribeUri) {
        return request("imDeleteGroup", scGroupId, subscribeUri);
    }

    public static int imDismissGroup(long scGroupId, String subscribeUri) {
        return request("imDismissGroup", scGroupId, subscribeUri);
    }

    public static int imDismissGroupByGlobalId(String myImsUri, String globalGroupId, String subscribeUri,
            String convId) {
        return request("imDismissGroupByGlobalId", myImsUri, globalGroupId, subscribeUri, convId);
    }

    public static int imExitGroup(long scGroupId, String subscribeUri) {
        return request("imExitGroup", scGroupId, subscribeUri);
    }

    public static int imExitGroupX(String myImsUri, String globalGroupId, String subscribeUri, String convId) {
        return request("imExitGroupX", myImsUri, globalGroupId, subscribeUri, convId);
    }

    public static int imSendGrpMsgG(long msgId, long scGroupId, String globalMsgId, String text, int serviceKind) {
        return request("imSendGrpMsgG", msgId, scGroupId, globalMsgId, text, serviceKind);
    }

    public static int imSendGrpMsgExt(long msgId, long scGroupId, String chatUri, String globalMsgId, String text,
            int mode) {
        return request("imSendGrpMsgExt", msgId, scGroupId, chatUri, globalMsgId, text, mode);
    }

    public static int imAddMemberX(long scGroupId, long partpList) {
        return request("imAddMemberX", scGroupId, partpList);
    }

    public static int imRemoveMemberX(long scGroupId, long partpList) {
        return request("imRemoveMemberX", scGroupId, partpList);
    }

    public static int imModifySubject(long scGroupId, String subject) {
        return request("imModifySubject", scGroupId, subject);
    }

    public static int imModifyDispName(long scGroupId, String displayName) {
        return request("imModifyDispName", scGroupId, displayName);
    }

    public static int imTransferChairmanRight(long scGroupId, String number) {
        return request("imTransferChairmanRight", scGroupId, number);
    }

    /**
     * The participant lists (SciPartp handles) the server reported for a group, by scGroupId:
     * "C" the list the group was created with, "S" the one the server holds. Filled by whoever
     * plays the network; 0 when it reported none.
     */
    public static final Map<Long, Long> partpLstIdC = new HashMap<Long, Long>();
    public static final Map<Long, Long> partpLstIdS = new HashMap<Long, Long>();

    public static synchronized long imGetPartpLstIdC(long scGroupId) {
        Long lst = partpLstIdC.get(scGroupId);
        return lst == null ? 0 : lst;
    }

    public static synchronized long imGetPartpLstIdS(long scGroupId) {
        Long lst = partpLstIdS.get(scGroupId);
        return lst == null ? 0 : lst;
    }

    public static void imInviteAccept(long sessId, String uri, String convId) {
        request("imInviteAccept", sessId, uri, convId);
    }

    public static void imInviteDecline(long sessId, String uri, String convId) {
        request("imInviteDecline", sessId, uri, convId);
    }

    public static void groupInviteAccept(long sessId, long partpList, String globalGroupId, String convId) {
        request("groupInviteAccept", sessId, partpList, globalGroupId, convId);
    }

    public static void groupInviteReject(long sessId, long partpList, String globalGroupId, long reason,
            String convId) {
        request("groupInviteReject", sessId, partpList, globalGroupId, reason, convId);
    }

    /** The global message ids of the invitation sessions the network opened, by session id. */
    public static final Map<Long, String> sessionGlobalMsgIds = new HashMap<Long, String>();

    public static synchronized String getGlobalMsgIdBySessId(long sessId) {
        return sessionGlobalMsgIds.get(sessId);
    }

    public static void imChatLeave(String uri) {
        request("imChatLeave", uri);
    }

    public static int imClearRecord(String address) {
        return request("imClearRecord", address);
    }

    public static int imSendFileMsgExt(String imsi, String uri, long len, String path, String fileId,
            String globalMsgId, int mode, long size) {
        return request("imSendFileMsgExt", imsi, uri, len, path, fileId, globalMsgId, mode, size);
    }

    public static int smsCtSendMsg(String dest, String content, SmsCtSendMsg msg) {
        return request("smsCtSendMsg", dest, content, msg);
    }

    public static int smsCtGetMaxMsgLen() {
        return smsCtMaxMsgLen;
    }

    public static void imSetSentDeli(boolean deli) {
        sentDeli = deli;
    }

    public static boolean imGetSentDeli() {
        return sentDeli;
    }

    public static void imSetSentDisp(boolean disp) {
        sentDisp = disp;
    }

    public static boolean imGetSentDisp() {
        return sentDisp;
    }

    public static boolean isSupOfflineSend() {
        return supOfflineSend;
    }

    public static long imShareGetMaxImageSize() {
        return maxImageSize;
    }

    public static long imShareGetMaxFileSize() {
        return maxFileSize;
    }

    public static long imShareGetWarnImageSize() {
        return warnImageSize;
    }

    public static long imShareGetWarnFileSize() {
        return warnFileSize;
    }

    public static long imShareGetMaxTimeVideoShare() {
        return maxTimeVideoShare;
    }

    public static boolean imShareIsSupOffline() {
        return shareSupOffline;
    }

    public static boolean imShareIsSupAt2G() {
        return shareSupAt2G;
    }

    public static boolean imShareIsAutoAccept() {
        return shareAutoAccept;
    }

    public static boolean getIMBackUpFlag() {
        return imBackUp;
    }

    public static int setCfgValue(int major, int minor, String value) {
        cfgValues.put(major + "." + minor, value);
        return 0;
    }

    public static String getCfgValue(int major, int minor) {
        return cfgValues.get(major + "." + minor);
    }

    /** Seconds since the epoch as local time text, "yyyy-MM-dd HH:mm:ss". */
    public static String UTCToLocalTime(long utc) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(utc * 1000L));
    }

    /** Seconds since the epoch: the same instant whatever the zone. */
    public static long UTCToLocalTimeSec(long utc) {
        return utc;
    }

    /** An ISO 8601 date-time ("2024-01-01T10:00:00Z", "...+08:00") as seconds since the epoch; 0 if unreadable. */
    public static long convertGMTToUTC(String gmt) {
        if (gmt == null) {
            return 0;
        }
        try {
            return OffsetDateTime.parse(gmt.trim(), DateTimeFormatter.ISO_OFFSET_DATE_TIME).toEpochSecond();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
