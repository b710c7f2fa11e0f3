/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

/**
 * Where the project registers its address book callbacks. Each method gets the id of an engine
 * buffer (SciXBuffer) holding the answer or notification.
 */
public class SciEabCb {
    /** Notifications the server pushes. */
    public interface NotifyCallback {
        int sciEabCbSyncGroupNty(long zBufId);

        int sciEabCbBuddyInviteNty(long zBufId);

        int sciEabCbSyncCusContactNty(long zBufId);
    }

    /** Answers to requests of SciEab. */
    public interface RequestCallback {
        int sciEabCbGroupAddContactRsp(long zBufId);

        int sciEabCbGroupAddContactErrRsp(long zBufId);

        int sciEabCbGroupDelContactRsp(long zBufId);

        int sciEabCbGroupDelContactErrRsp(long zBufId);

        int sciEabCbDelGroupRsp(long zBufId);

        int sciEabCbDelGroupErrRsp(long zBufId);

        int sciEabCbAddGroupRsp(long zBufId);

        int sciEabCbAddGroupErrRsp(long zBufId);

        int sciEabCbModGroupRsp(long zBufId);

        int sciEabCbModGroupErrRsp(long zBufId);

        int sciEabCbQueryPrvEabRsp(long zBufId);

        int sciEabCbQueryEabRsp(long zBufId);

        int sciEabCbQueryEabErrRsp(long zBufId);

        int sciEabCbQueryPrvEabErrRsp(long zBufId);

        int sciEabCbModifyPrvEabRsp(long zBufId);

        int sciEabCbModifyPrvEabErrRsp(long zBufId);

        int sciEabCbModCusContactRsp(long zBufId);

        int sciEabCbModCusContactErrRsp(long zBufId);

        int sciEabCbSearchEabRsp(long zBufId);

        int sciEabCbSearchEabErrRsp(long zBufId);

        int sciEabCbSearchStructureRsp(long zBufId);

        int sciEabCbSearchStructureErrRsp(long zBufId);

        int sciEabCbMoveContactRsp(long zBufId);

        int sciEabCbMoveContactErrRsp(long zBufId);

        int sciEabCbGroupDelContactRelationRsp(long zBufId);

        int sciEabCbGroupDelContactRelationErrRsp(long zBufId);
    }

    public static RequestCallback requestCallback;
    public static NotifyCallback notifyCallback;

    public static void setRequestCallback(RequestCallback cb) {
        requestCallback = cb;
    }

    public static void setNotifyCallback(NotifyCallback cb) {
        notifyCallback = cb;
    }
}
