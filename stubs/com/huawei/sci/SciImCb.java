/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

/**
 * Holders of the instant-messaging callbacks the project registers. What the network sends is
 * played by calling the registered objects.
 */
public class SciImCb {
    /** Chat events: one-to-one messages, delivery states, invitations. */
    public interface Callback {
        int sciImCbMsgStatus(long msgId, int stateCode, String globalMsgId, String convId, String contId);

        int sciImCbMassMsgStatus(long msgId, int stateCode, String globalMsgId);

        int sciImCbRecvMsg(String globalMsgId, String dateTime, String peerUri, String displayName, byte[] msg,
                String convId, String contId, String replyToContId, String replyTo, boolean needDisp,
                int serviceKind);

        int sciImCbRecvFileMsg(String groupUri, String peerUri, String displayName, boolean supGrp,
                String globalMsgId, String globalMsgTime, String instanceId, String fileName, String fileId,
                long fileSize, int fileStatus);

        int sciImCbRecvIPSMSMsg(String globalMsgId, String dateTime, String peerUri, String displayName, byte[] msg,
                IPSMS ipsms);

        int sciImCbRecvSysMsg(String globalMsgId, String dateTime, String peerUri, String sysSrc, byte[] msg);

        int sciImCbRecvMissCall(int type, String uri, String displayName, String msg, String globalMsgId,
                long duration);

        int sciImCbRecvGrpMsg(long groupId, String globalMsgId, String dateTime, byte[] msg);

        int sciImCbGroupUpdate(long groupId, int memberCount, long memberId, int reserve);

        int sciImCbGroupCanceled(long groupId, long createUserId, String globalGroupId);

        int sciImCbRecvComposingState(String uri, boolean composing, int lastActiveTime, long taskId);

        int sciImCbRecvLocMsg(String globalMsgId, String dateTime, String displayName, String peerUri, String msg,
                String addr, String latitude, String longitude, String alt, boolean needDisp, int serviceKind);

        int sciImCbRecvNetForbiddenNtf();

        int sciImCbSingleInvite(long sessId, String uri, String name);

        int sciImSessChangeStatus(int status);

        int sciImCbInstanceId(String globalMsgId, String instanceId, String convId, String contId);

        int sciImCbRecvRcsLoc(String globalMsgId, String dateTime, String peerUri, String displayName, byte[] msg,
                String label, String latitude, String longitude);

        int sciImSessChangeStatus(int status, String groupUri);

        int sciImCbRecvConfInvite(byte[] msg);

        int sciImCbRecvSubGroupLIst(long list);

        int sciImCbRecvEnterpriseBulletinMsg(long serviceType, String msg, String displayName, String peerUri,
                String createTime);
    }

    /** Group chat events. */
    public interface GrpChatCallback {
        int sciImCbRecvGrpMsg(String globalMsgId, String dateTime, long groupId, String peerDispName,
                String privateName, String uri, byte[] msg, String contId, int serviceKind);

        int sciImCbGroupCreated(long groupId, long sessId, String globalGroupId, String chatUri, String convId,
                String contId, String replyToContId);

        int sciImCbGroupInvited(long groupId, String peerDispName, String globalGroupId, String chatUri,
                String convId, String contId, String replyToContId);

        int sciImCbGroupUpdate(long groupId, long sessId, long partpLstId, int groupState);

        int sciImCbGroupSubjectChange(long groupId, String subject);

        int sciImCbGroupSubjectModifyStat(long groupId, boolean modified);

        int sciImCbGroupPartpAddOk(long groupId, long sessId, long partpLstId);

        int sciImCbGroupPartpAddFailed(long groupId, long sessId, long statCode, String peerUri);

        int sciImCbGroupPartpRemoveOk(long groupId, long sessId, long partpLstId);

        int sciImCbGroupPartpRemoveFailed(long groupId, long sessId, long statCode, String peerUri);

        int sciImCbGroupPartpEnter(long groupId, long sessId, String peerDispName, String privateName, String uri);

        int sciImCbGroupPartpLeave(long groupId, long sessId, String peerDispName, String privateName, String uri);

        int sciImCbGroupDeleted(long groupId, long sessId, long statusCode, long reasonCode, String statusText,
                String reason);

        int sciImCbGroupCanceled(long groupId, long sessId, String globalGroupId);

        int sciImCbGroupSendMsgOk(long msgId);

        int sciImCbGroupSendMsgFailed(long msgId);

        int sciImCbGroupSendFtHttpMsg(long userMsgId, String globalGroupId, String globalMsgId, String contId);

        int sciImCbGroupInvite(long sessId, long partpLstId, String globalGroupId, String subject, String uri,
                String convId, String chatUri);

        int sciImCbRecvGrpRcsLoc(String globalMsgId, String dateTime, long groupId, String peerDispName,
                String privateName, String uri, byte[] msg, String latitude, String longitude, String locError);

        int sciImCbGroupNotFound(long groupId, long sessId, String globalGroupId, String chatUri);
    }

    /** Delivery and display notices. */
    public interface NoticeCallback {
        int sciImCbDeliverFailed(String globalMsgId);

        int sciImCbDeliverOk(String peerUri, String globalMsgId);

        int sciImCbDisplayOk(String peerUri, String globalMsgId);

        int sciImCbSendDisplayFailed(String globalMsgId);

        int sciImCbSendDisplayOk(String globalMsgId);
    }

    /** SMS over the SMS-CT channel. */
    public interface SmsCtCallback {
        int sciImSmsCtCbMsgStatus(String msgId, int stateCode);

        int sciImSmsCtCbRecvMsg(String msgId, String name, String uri, String num, SmsCtRecvMsg msg);

        int sciImSmsCtCbRecvReceipt(SmsCtReceipt receipt);
    }

    /** Segment data of an IP-SMS. */
    public static class IPSMS {
        public String pcMsgType;
        public long dwRefNum;
        public long dwTotalNum;
        public long dwCurrentSeqNum;
        public String pcTimeToDeliver;
    }

    /** An SMS received over the SMS-CT channel. */
    public static class SmsCtRecvMsg {
        public String pcSmsMsg;
        public String pcScheduleDeliverTime;
        public String pcDataCoding;
        public int iMsgClass;
        public int iLongMsgSum;
        public int iLongMsgId;
        public int iLongMsgSeq;
        public int iMsgLen;
        public int iPriority;
        public byte[] array;
    }

    /** A delivery receipt from the SMS-CT channel. */
    public static class SmsCtReceipt {
        public String pcMsgId;
        public String pcSmsMsg;
        public int iMsgStatus;
        public byte[] array;
    }

    public static Callback callback;
    public static GrpChatCallback grpChatCallback;
    public static NoticeCallback noticeCallback;
    public static SmsCtCallback smsCtCallback;

    public static void setCallback(Callback cb) {
        callback = cb;
    }

    public static void setGrpChatCallback(GrpChatCallback cb) {
        grpChatCallback = cb;
    }

    public static void setNoticeCallback(NoticeCallback cb) {
        noticeCallback = cb;
    }

    public static void setSmsCtCallback(SmsCtCallback cb) {
        smsCtCallback = cb;
    }
}
