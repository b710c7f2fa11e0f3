/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

/**
 * The meeting callbacks. The engine calls them with the id of an event buffer (see SciXBuffer);
 * each registration keeps the project's callback in a public field, where whoever plays the
 * conference and management servers finds it.
 */
public class SciMeetingCb {
    public interface MeetingControlCallBack {
        int sciMeetingCbSpeakerChange(long evntId);

        int sciMeetingCbQryUAAddrFinish(long evntId);

        int sciMeetingCbQryPersonAddrFinish(long evntId);

        int sciMeetingCbQryEnAddrFinish(long evntId);

        int sciMeetingCbParticipantJoin(long evntId);

        int sciMeetingCbParticipantChange(long evntId);

        int sciMeetingCbLoginState(long evntId);

        int sciMeetingCbCtrlOptFinish(long evntId);

        int sciMeetingCbConfStateChange(long evntId);

        int sciMeetingCbGuestPwdChanged(long evntId);

        int sciMeetingCbGetTmpPwdRst(long evntId);

        int sciMeetingCbConf4UcAttended(long evntId);

        int sciMeetingCbLoginWithoutStatusRptFinish(long evntId);

        int sciMeetingCbStartDataConferenceFinish(long evntId);

        int sciMeetingCbConfRecordingFinish(long evntId);

        int sciMeetingCbConfAddAgenda(long zNtyId);

        int sciMeetingCbConfModifyAgenda(long zNtyId);

        int sciMeetingCbConfDeleteAgenda(long zNtyId);

        int sciMeetingCbConfAgendaStatus(long zNtyId);

        int sciMeetingCbConfAgendaChanged(long zNotify);

        int sciMeetingCbMediaTypeStatusChanged(long evntId);

        int sciMeetingCbMediaTypeStatusChanging(long evntId);
    }

    public interface MeetingManageCallBack {
        int sciMeetingCbWebLoginRspFinish(long evntId);

        int sciMeetingCbManageOptFinish(long evntId);

        int sciMeetingCbQueryTemplateDetailFinish(long evntId);

        int sciMeetingCbQueryTemplateListFinish(long evntId);

        int sciMeetingCbQueryConferenceListFinish(long evntId);

        int sciMeetingCbQueryConferenceDetailFinish(long evntId);

        int sciMeetingCbGetLogCfgFinish(long evntId);

        int sciMeetingCbTermVerMgmtFinish(long evntId);

        int sciMeetingCbScheduleConferenceFinish(long evntId);

        int sciMeetingCbQueryAuthTerminalListFinish(long evntId);
    }

    public static MeetingControlCallBack controlCallback;
    public static MeetingManageCallBack manageCallback;

    public static int setMeetingControlCallback(MeetingControlCallBack cb) {
        controlCallback = cb;
        return 0;
    }

    public static int setMeetingManageCallback(MeetingManageCallBack cb) {
        manageCallback = cb;
        return 0;
    }
}
