/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

/**
 * Holder of the public-group callback the project registers. Each method gets the id of an
 * engine buffer (SciXBuffer) holding the answer's tagged fields.
 */
public class SciGroupCb {
    public interface GroupCallBack {
        int sciGroupCbCommonOptRsp(long zBufId);

        int sciGroupCbModifyGroupInfoRsp(long zBufId);

        int sciGroupCbSearchGrpRsp(long zBufId);

        int sciGroupCbQueryGrpRsp(long zBufId);

        int sciGroupCbMemberStateChanged(long zBufId);

        int sciGroupCbMemberLeft(long zBufId);

        int sciGroupCbJoinGrpRequestIncoming(long zBufId);

        int sciGroupCbMemberEntered(long zBufId);

        int sciGroupCbJoinGrpRsp(long zBufId);

        int sciGroupCbInviteMemberRsp(long zBufId);

        int sciGroupCbGrpInvitationIncoming(long zBufId);

        int sciGroupCbGrpDismissed(long zBufId);

        int sciGroupCbOwnerTransfered(long zBufId);

        int sciGroupCbSelfDeleted(long zBufId);

        int sciGroupCbMbNameChangeRsp(long zBufId);

        int sciGroupCbCreateGrpWithMemberRsp(long zBufId);
    }

    public static GroupCallBack callback;

    public static void setGroupCallBack(GroupCallBack cb) {
        callback = cb;
    }
}
