/*
 * Declares the callbacks an implementer supplies for file transfer events. These are receive hooks
 * named for image, video, PTT, generic and location transfers in a one-to-one and a group form,
 * status hooks keyed by transfer and record ids, and methods that store or look up transfer and
 * message ids. Each event arrives as one call with all its data passed as positional arguments, so
 * the long parameter lists must be matched by position.
 */
package com.huawei.rcs.message;

public interface FileTransferCallback {

    /**
     * The image form ends with isSender, isSync and messageIdMime, and takes iconDur as an int.
     */
    void onReceiveImageFileTransfer(long recordId, String gapFileTransId,
                                    String fileUrl, String fileUrlThumbnail, int flag2, String fileName,
                                    String fileIconUrl, String iconName, String iconMime, String iconAttr,
                                    long iconSize, int iconDur, String transId, String dir, boolean isSender,
                                    int isSync, String messageIdMime);

    /**
     * Here isSync comes before transId and dir, the reverse of the image form, and iconDur is a
     * long; the last int is named callback.
     */
    void onReceiveVideoFileTransfer(long recordId, String gapFileTransId, String fileUrl,
                                    String fileUrlThumbnail, int duration, String fileName,
                                    String fileIconUrl, String iconName, long iconDur,
                                    String tumbnailMime, String thumbnailFilePath,
                                    long thumbnailSize, int isSync, String transId, String dir, boolean isSender,
                                    int callback);

    /**
     * This form takes fileSize as a long and iconDur as a String, unlike the image and video
     * forms.
     */
    void onReceivePttFileTransfer(long recordId, String gapFileTransId, String fileUrl,
                                  String fileUrlThumbnail, int duration, long fileSize,
                                  String fileIconUrl, String iconName, String iconMime, String transId,
                                  long iconSize, int isSync, String iconAttr, String iconDur, boolean isSender,
                                  int callback);

    /**
     * fileSize is an int here, while the group forms pass it as a String; filterErrorId is the
     * last argument.
     */
    void onReceiveFileTransfer(long recordId, String httpTransMessageIdFt, String fileUrl,
                               String thumbUrl, int fileSize, String fileName,
                               String transId, String tel, String realFilePath, String partpId,
                               long thumbnailSize, int isSync, String thumbnailMime, String dir,
                               boolean isSender, String contributionId, int type, long filterErrorId);

    /**
     * The first twelve parameters match onReceiveFileTransfer; after them thumbnailMime and
     * filterErrorId are absent and contributionId comes before isSender.
     */
    void onReceiveLocationTransfer(long recordId, String httpTransMessageIdFt, String fileUrl,
                                   String thumbUrl, int fileSize, String fileName,
                                   String transId, String tel, String realFilePath, String partpId,
                                   long thumbnailSize, int isSync, String dir, String contributionId,
                                   boolean isSender, int type);

    /**
     * Accepted, progress and canceled take transferId before recordId; progress adds current and
     * total as ints.
     */
    void onFileTransferAccepted(long transferId, long recordId);

    void onUpdateFileTransferProgress(long transferId, long recordId, int current, int total);

    /**
     * Completed takes no id at all, only the transferred byte size and the file size.
     */
    void onFileTransferCompleted(long transferedByteSize, long fileSize);

    void onFileTransferRejected(long recordId, long fileSize);

    /**
     * Failed takes recordId, a numeric transId and the file size, while rejected takes only
     * recordId and the file size.
     */
    void onFileTransferFailed(long recordId, long transId, long fileSize);

    void onFileTransferCanceled(long transferId, long recordId);

    /**
     * The two methods that store a transfer id return a boolean, while saveGlobalMsgId returns a
     * long and pairs the transfer id with a string message id.
     */
    boolean saveFileTransferId(long transferId, long recordId);

    /**
     * Maps a string message id to a long.
     */
    long queryFileMsgId(String msgId);

    long saveGlobalMsgId(long transferId, String msgId);

    boolean saveFileGlobalTransferId(long recordId, String transId);

    /**
     * All five group forms open with the same eight parameters, transId through threadId; only
     * this one ends with a serviceKind.
     */
    void onReceiveGroupFileTransfer(long transId, String chatUri, String conversationId, String groupChatUri,
                                    String subject, String name, String contributionId, long threadId,
                                    String messageId, String fileSize, String transferFileType,
                                    long sendTime, String fileName, String absolutePath,
                                    long fileTransId, int chatType, String destination, String fileMessageType,
                                    String imdnId, String thumbnailPath, long serviceKind);

    void onReceiveGroupImageTransfer(long transId, String chatUri, String conversationId, String groupChatUri,
                                     String subject, String name, String contributionId, long threadId,
                                     String messageId, String fileSize, String transferFileType,
                                     long sendTime, String fileName, String absolutePath,
                                     long fileTransId, int chatType, String destination, String fileMessageType,
                                     String imdnId, String thumbnailPath);

    /**
     * The video and PTT group forms insert a long duration right after threadId.
     */
    void onReceiveGroupVideoTransfer(long transId, String chatUri, String conversationId, String groupChatUri,
                                     String subject, String name, String contributionId,
                                     long threadId, long duration, String messageId, String fileSize,
                                     String transferFileType, long sendTime, String fileName, String absolutePath,
                                     long fileTransId, int chatType, String destination,
                                     String fileMessageType, String imdnId, String thumbnailPath);

    /**
     * The PTT group form has no absolutePath parameter.
     */
    void onReceiveGroupPttTransfer(long transId, String chatUri, String conversationId, String groupChatUri,
                                   String subject, String name, String contributionId,
                                   long threadId, long duration, String messageId, String fileSize,
                                   String transferFileType, long sendTime, String fileName,
                                   long fileTransId, int chatType, String destination, String fileMessageType,
                                   String imdnId, String thumbnailPath);

    /**
     * The location group form moves absolutePath to the end, in place of thumbnailPath.
     */
    void onReceiveGroupLocationTransfer(long transId, String chatUri, String conversationId, String groupChatUri,
                                        String subject, String name, String contributionId,
                                        long threadId, String messageId, String fileSize, String transferFileType,
                                        long sendTime, String fileName,
                                        long fileTransId, int chatType, String destination,
                                        String fileMessageType, String imdnId, String absolutePath);

    /**
     * Takes only a destination and a contact string, with no record or transfer id.
     */
    void onHttpThumbDownloadOk(String destination, String contact);
}
