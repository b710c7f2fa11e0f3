/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

/** The engine's call events; the project's callback is kept in {@link #callback}. */
public class SciCallCb {
    public interface Callback {
        int sciCallCbIncoming(long dwCallId, boolean bPeerOfferAudio, boolean bPeerOfferVideo, boolean bConf,
                boolean bWithSDP, String pcPeerDispName, String pcPeerUri, String pcPeerNum, String pcFeatureCapsUri,
                String pcReferredByUri);

        int sciCallCbAlerting(long dwCallId, long dwCookie, boolean bHasNetAudio, boolean bHasNetVideo);

        int sciCallCbOutgoing(long dwCallId, long dwCookie);

        int sciCallCbTalking(long dwCallId, long dwCookie, boolean bHasAudio, boolean bHasVideo,
                String pcFeatureCapsUri);

        int sciCallCbTermed(long dwCallId, long dwCookie, long dwStatCode, long sipCause, long dwSipStatusCode,
                long q850Cause, String warningText, String reasonText);

        int sciCallCbHoldResult(long dwCallId, long dwCookie, long dwStatCode);

        int sciCallCbUnHoldResult(long dwCallId, long dwCookie, long dwStatCode);

        int sciCallCbHeld(long dwCallId, long dwCookie);

        int sciCallCbUnHeld(long dwCallId, long dwCookie);

        int sciCallCbConfEnter(long dwCallId, long dwCookie);

        int sciCallCbNetQty(long dwCallId, long dwCookie, long dwStatCode);

        int sciCallCbVideoArrived(long dwCallId, long dwCookie, long dwPayload);

        int sciCallCbResolutionChange(long dwCallId, int iVideoType, int iWidth, int iHeight);

        int sciCallCbEncodeResolutionChange(long dwCallId, int iVideoType, int iWidth, int iHeight,
                boolean bRestartCamera);

        int sciCallCbFirstFrameArrived(long dwCallId, long dwCookie);

        int sciCallCbAudioDelay(int audiodelay);

        int sciCallCbNetStatusChange(long dwCallId, int iNetStatus, int iStreamType);

        int sciCallCbVideoAddReq(long dwCallId, long dwCookie);

        int sciCallCbStopPictureDisplay(long dwCallId, long dwCookie);

        int sciCallCbAssistantVideoAddReq(long dwCallId, long dwCookie);

        int sciCallCbAssistantVideoRmvReq(long dwCallId, long dwCookie);

        int sciCallCbAssistantStatusChange(long dwCallId, long assistStatus);

        int sciCallCbAssistantErrStatusChange(long dwCallId, long assistStatus);

        int sciCallCbVideoAdded(long dwCallId, long dwCookie);

        int sciCallCbVideoRejected(long dwCallId, long dwCookie);

        int sciCallCbVideoCanceled(long dwCallId, long dwCookie);

        int sciCallCbVideoRemoved(long dwCallId, long dwCookie);

        int sciCallCbForwarded(long dwCallId, long dwCookie);

        int sciCallCbCameraSwitched(long dwCallId, long dwCookie);

        int sciCallCbVideoStarted(long dwCallId, long dwCookie);

        int sciCallCbMediaErr(int dwErrCode, int dwMediaType, int iType);

        int sciCallCbTransferResult(long dwCallId, long dwCookie, long dwStatCode);

        int sciCallCbTransferTermed(long dwCallId, long dwCookie, long dwSipRet);

        int sciCallCbSipInfo(long dwCallId, int iBodyType, int iMinorType, String pcInfoBody);

        int sciCallCbCameraStarted(long dwCallId, long dwCookie);

        int sciCallCbDiagnosesReport(long dwCallId, int iDiagnosesResult, int iDiagnosesSrc);

        int sciCallCbDtmfEventReport(long dwCallId, int iDtmfType);

        boolean sciCallCbCheckReferredCall(String referredUri);
    }

    public static Callback callback;

    public static void setCallback(Callback cb) {
        callback = cb;
    }
}
