/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

/**
 * Holders of the file-share callbacks the project registers. What the network sends is played by
 * calling the registered objects.
 */
public class SciShareCb {
    /** One-to-one file transfers. */
    public interface Callback {
        int sciShareCbSetAccepted(long shareId, long cookie, String globalMsgId, String globalTransId);

        int sciShareCbSetRejected(long shareId, long cookie);

        int sciShareCbSetSending(long shareId, long cookie, long curSize, long totSize);

        int sciShareCbSetSendOk(long shareId, long cookie);

        int sciShareCbSetSendFailed(long shareId, long cookie, long stateCode);

        int sciShareCbSetRecvCanceled(long shareId, long cookie, String globalMsgId);

        int sciShareCbSetRecvFile(String localUri, long shareId, String peerDispName, String uri, String phoneNum,
                String fileName, long fileSize, String globalMsgId, String globalMsgTime, String globalTransId,
                long timeLen, long shareType, String fileDownloadUrl, long fileValidity, int transferType,
                String convId, String contId, String replyToContId, boolean needDisp, String fileId, int serviceKind);

        int sciShareCbSetRecvImage(long shareId, String peerDispName, String uri, String phoneNum, String imageName,
                long imageSize, String globalMsgId, String globalMsgTime, String globalTransId, String convId,
                String contId, String replyToContId, boolean needDisp, int serviceKind, String fileId);

        int sciShareCbSetRecvPtt(long shareId, String peerDispName, String uri, String phoneNum, String fileName,
                long fileSize, long timeLen, String globalMsgId, String globalMsgTime, String globalTransId,
                String convId, String contId, String replyToContId, boolean needDisp, int serviceKind);

        int sciShareCbSetRecving(long shareId, long cookie, long curSize, long totSize);

        int sciShareCbSetRecvOk(long shareId, long cookie);

        int sciShareCbSetRecvFailed(long shareId, long cookie, long stateCode);

        int sciShareCbSetSendCanceled(long shareId, long cookie, String globalMsgId);

        int sciShareCbSetRecvVideo(long shareId, String peerDispName, String uri, String phoneNum, String fileName,
                long fileSize, long timeLen, String globalMsgId, String globalMsgTime, String globalTransId,
                String convId, String contId, String replyToContId, boolean needDisp, int serviceKind);

        int sciShareCbSetHttpThumbOk(long shareId, String fileName, String globalMsgId, String globalGroupId);
    }

    /** Files offered in a group: the parameters by position as the project reads them. */
    public interface GrpShareCallback {
        int sciShareCbSetRecvGrpFile(long shareId, String peerDispName, String uri, String uriWithOpt,
                String fileName, long fileSize, String fileMimeType, String fileExt, String globalTransId,
                String globalGroupId, String chatUri, String convId, long partpLstId, long timeLen,
                long fileTransType, String subject, long fileLen, int security, String spare4, String contId,
                String replyToContId, String ftResName);

        int sciShareCbSetRecvGrpImage(long shareId, String peerDispName, String uri, String uriWithOpt,
                String imageName, long fileSize, String imageMimeType, String imageExt, String globalTransId,
                String globalGroupId, String chatUri, String convId, long partpLstId, String subject, String spare4,
                String contId, String replyToContId);

        int sciShareCbSetRecvGrpPtt(long shareId, String peerDispName, String uri, String uriWithOpt,
                String pttFileName, long fileSize, long timeLen, String pttMimeType, String pttExt,
                String globalTransId, String globalGroupId, String chatUri, String convId, long partpLstId,
                String subject, String spare4, String contId, String replyToContId);

        int sciShareCbSetRecvGrpVideo(long shareId, String peerDispName, String uri, String uriWithOpt,
                String videoName, long fileSize, long timeLen, String videoMimeType, String videoExt,
                String globalTransId, String globalGroupId, String chatUri, String convId, long partpLstId,
                String subject, String spare4, String contId, String replyToContId);
    }

    public static Callback callback;
    public static GrpShareCallback grpShareCallback;

    public static void setCallback(Callback cb) {
        callback = cb;
    }

    public static void setGrpShareCallback(GrpShareCallback cb) {
        grpShareCallback = cb;
    }
}
