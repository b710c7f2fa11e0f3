/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

/** The engine's video-share events; the project's callback is kept in {@link #callback}. */
public class SciVshrCb {
    public interface Callback {
        int sciVshrCbIncoming(long dwCallId, String pcPeerDispName, String pcPeerUri, String pcPeerNum, int shareDir,
                String pcFeatureCapsUri, String pcReferredByUri);

        int sciVshrCbAlerting(long dwCallId, long dwCookie, boolean bHasNetAudio, boolean bHasNetVideo);

        int sciVshrCbTalking(long dwCallId, long dwCookie, String pcFeatureCapsUri);

        int sciVshrCbTermed(long dwCallId, long dwCookie, long dwStatCode, long sipCause, long dwSipStatusCode,
                long q850Cause);
    }

    public static Callback callback;

    public static void setCallback(Callback cb) {
        callback = cb;
    }
}
