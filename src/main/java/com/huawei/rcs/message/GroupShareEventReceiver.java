/*
 * Receives incoming group file-transfer offers from the SCI share layer and forwards them to a
 * single FileTransferCallback held by a lazily created singleton. Each callback returns 1 and does
 * nothing else if setListener has not been called. Otherwise it looks up a preview image where
 * needed, forwards the offer, deletes the participant list handle and returns 0. Only the generic
 * file callback checks the exit-group temp list and maps its transfer-type code to the image,
 * video, PTT, location or generic listener method. The image, PTT and video callbacks go straight
 * to their own listener methods.
 */
package com.huawei.rcs.message;

import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciPartp;
import com.huawei.sci.SciShare;
import com.huawei.sci.SciShareCb;

import java.util.HashMap;

public final class GroupShareEventReceiver implements SciShareCb.GrpShareCallback {
    /**
     * Null until setListener is called; every callback checks it first and returns 1 while it is
     * unset.
     */
    private FileTransferCallback listener;

    private Logger logger = Logger.getLogger(getClass().getName());

    private static GroupShareEventReceiver instance = null;

    private GroupShareEventReceiver() {
    }

    /**
     * Synchronized lazy creation, so concurrent first calls share one receiver.
     */
    static synchronized GroupShareEventReceiver getInstance() {
        if (instance == null) {
            instance = new GroupShareEventReceiver();
        }
        return instance;
    }

    public void setListener(FileTransferCallback listener2) {
        this.listener = listener2;
    }

    @Override // com.huawei.sci.SciShareCb.GrpShareCallback
    public int sciShareCbSetRecvGrpFile(long dwShareId, String pcPeerDispName, String pcUri, String pcUriWithOpt, String pcFileName, long dwFileSize, String pcFileMimeType, String pcFileExt, String pcGlobalTransId, String pcGlobalGrpId, String pcChatUri, String pcConvId, long dwPartpLstId, long dwTimeLen, long dwFileTransType, String pcSubject, long dwFileLen, int nSecurity, String pcSpare4, String pcContId, String pcReplyToContId, String pcFtResName) {
        if (null == this.listener) {
            this.logger.error("File Transfer Feature Listener is NOT ready. Please check.");
            return 1;
        }
        // The preview lookup runs before the reject check, so it also happens for offers that are
        // then rejected.
        String previewImage = FileShareCallback.getPreviewImage(pcFileName, dwShareId);
        this.logger.debug("sciShareCbSetRecvGrpFile pcPeerDispName = " + pcPeerDispName + ",dwShareId = " + dwShareId + ",pcUri = " + pcUri + ",pcFileName = " + pcFileName + " pcGlobalGrpId = " + pcGlobalGrpId + " pcGlobalTransId= " + pcGlobalTransId + " dwPartpLstId = " + dwPartpLstId + ",previewImage:" + previewImage + " contId = " + pcContId);
        // An empty preview is turned into null, so listeners get null rather than an empty string.
        String previewImage2 = TextUtils.isEmpty(previewImage) ? null : previewImage;
        // An offer for a group in the exit-group temp list is rejected at the SCI layer and is
        // not passed on to the listener.
        if (isNeedReject(pcGlobalGrpId)) {
            SciShare.reject(dwShareId);
            SciPartp.lstDelete(dwPartpLstId);
            return 0;
        }
        // Dispatch on the transfer type: 0 goes to image, 6 to video, 2 to PTT, 7 to location, and
        // any other value to the generic method. For example, type 3 reaches
        // onReceiveGroupFileTransfer with dwTimeLen as its last argument. Only the image, video
        // and generic calls carry the preview.
        if (dwFileTransType == 0) {
            this.listener.onReceiveGroupImageTransfer(dwShareId, pcGlobalGrpId, pcChatUri, pcConvId, pcPeerDispName, pcUriWithOpt, pcFileName, dwFileSize, pcFileMimeType, pcFileExt, pcGlobalTransId, dwPartpLstId, previewImage2, pcSubject, dwFileLen, nSecurity, pcSpare4, pcContId, pcReplyToContId, pcFtResName);
        } else if (dwFileTransType == 6) {
            this.listener.onReceiveGroupVideoTransfer(dwShareId, pcGlobalGrpId, pcChatUri, pcConvId, pcPeerDispName, pcUriWithOpt, pcFileName, dwFileSize, dwTimeLen, pcFileMimeType, pcFileExt, pcGlobalTransId, dwPartpLstId, previewImage2, pcSubject, dwFileLen, nSecurity, pcSpare4, pcContId, pcReplyToContId, pcFtResName);
        } else if (dwFileTransType == 2) {
            this.listener.onReceiveGroupPttTransfer(dwShareId, pcGlobalGrpId, pcChatUri, pcConvId, pcPeerDispName, pcUriWithOpt, pcFileName, dwFileSize, dwTimeLen, pcFileMimeType, pcFileExt, pcGlobalTransId, dwPartpLstId, pcSubject, dwFileLen, nSecurity, pcSpare4, pcContId, pcReplyToContId, pcFtResName);
        } else if (dwFileTransType == 7) {
            this.listener.onReceiveGroupLocationTransfer(dwShareId, pcGlobalGrpId, pcChatUri, pcConvId, pcPeerDispName, pcUriWithOpt, pcFileName, dwFileSize, pcFileMimeType, pcFileExt, pcGlobalTransId, dwPartpLstId, pcSubject, dwFileLen, nSecurity, pcSpare4, pcContId, pcReplyToContId, pcFtResName);
        } else {
            this.listener.onReceiveGroupFileTransfer(dwShareId, pcGlobalGrpId, pcChatUri, pcConvId, pcPeerDispName, pcUriWithOpt, pcFileName, dwFileSize, pcFileMimeType, pcFileExt, pcGlobalTransId, dwPartpLstId, previewImage2, pcSubject, dwFileLen, nSecurity, pcSpare4, pcContId, pcReplyToContId, pcFtResName, dwTimeLen);
        }
        // Runs after the listener returns on every dispatch path. The listener must
        // therefore not keep dwPartpLstId beyond its own call.
        SciPartp.lstDelete(dwPartpLstId);
        return 0;
    }

    @Override // com.huawei.sci.SciShareCb.GrpShareCallback
    public int sciShareCbSetRecvGrpImage(long dwShareId, String pcPeerDispName, String pcUri, String pcUriWithOpt, String pcImageName, long dwFileSize, String pcImageMimeType, String pcImageExt, String pcGlobalTransId, String pcGlobalGrpId, String pcChatUri, String pcConvId, long dwPartpLstId, String pcSubject, String pcSpare4, String pcContId, String pcReplyToContId) {
        if (null == this.listener) {
            this.logger.error("File Transfer Feature Listener is NOT ready. Please check.");
            return 1;
        }
        String previewImage = FileShareCallback.getPreviewImage(pcImageName, dwShareId);
        this.logger.debug("sciShareCbSetRecvGrpImage pcPeerDispName = " + pcPeerDispName + ",dwShareId = " + dwShareId + ",pcUri = " + pcUri + ",pcImageName = " + pcImageName + " pcGlobalGrpId = " + pcGlobalGrpId + " pcGlobalTransId= " + pcGlobalTransId + " dwPartpLstId = " + dwPartpLstId + ",previewImage:" + previewImage);
        // The two calls differ only in the preview argument, which is null when the lookup was
        // empty. The null, 0, 0 after it fill listener parameters this callback has no values for.
        if (TextUtils.isEmpty(previewImage)) {
            this.listener.onReceiveGroupImageTransfer(dwShareId, pcGlobalGrpId, pcChatUri, pcConvId, pcPeerDispName, pcUriWithOpt, pcImageName, dwFileSize, pcImageMimeType, pcImageExt, pcGlobalTransId, dwPartpLstId, null, null, 0, 0, pcSubject, pcSpare4, pcContId, pcReplyToContId);
        } else {
            this.listener.onReceiveGroupImageTransfer(dwShareId, pcGlobalGrpId, pcChatUri, pcConvId, pcPeerDispName, pcUriWithOpt, pcImageName, dwFileSize, pcImageMimeType, pcImageExt, pcGlobalTransId, dwPartpLstId, previewImage, null, 0, 0, pcSubject, pcSpare4, pcContId, pcReplyToContId);
        }
        SciPartp.lstDelete(dwPartpLstId);
        return 0;
    }

    @Override // com.huawei.sci.SciShareCb.GrpShareCallback
    public int sciShareCbSetRecvGrpPtt(long dwShareId, String pcPeerDispName, String pcUri, String pcUriWithOpt, String pcPttFileName, long dwFileSize, long dwTimeLen, String pcPttFileMimeType, String pcPttFileExt, String pcGlobalTransId, String pcGlobalGrpId, String pcChatUri, String pcConvId, long dwPartpLstId, String pcSubject, String pcSpare4, String pcContId, String pcReplyToContId) {
        if (null == this.listener) {
            this.logger.error("File Transfer Feature Listener is NOT ready. Please check.");
            return 1;
        }
        this.logger.debug("sciShareCbSetRecvGrpPtt pcPeerDispName = " + pcPeerDispName + ",dwShareId = " + dwShareId + ",pcUri = " + pcUri + ",pcPttFileName = " + pcPttFileName + " dwTimeLen = " + dwTimeLen + " pcGlobalGrpId = " + pcGlobalGrpId + " pcGlobalTransId= " + pcGlobalTransId + " dwPartpLstId = " + dwPartpLstId);
        // No preview lookup is done for voice clips; the preview slot is passed as null.
        this.listener.onReceiveGroupPttTransfer(dwShareId, pcGlobalGrpId, pcChatUri, pcConvId, pcPeerDispName, pcUriWithOpt, pcPttFileName, dwFileSize, dwTimeLen, pcPttFileMimeType, pcPttFileExt, pcGlobalTransId, dwPartpLstId, null, 0, 0, pcSubject, pcSpare4, pcContId, pcReplyToContId);
        SciPartp.lstDelete(dwPartpLstId);
        return 0;
    }

    @Override // com.huawei.sci.SciShareCb.GrpShareCallback
    public int sciShareCbSetRecvGrpVideo(long dwShareId, String pcPeerDispName, String pcUri, String pcUriWithOpt, String pcVideoName, long dwFileSize, long dwTimeLen, String pcVideoMimeType, String pcVideoExt, String pcGlobalTransId, String pcGlobalGrpId, String pcChatUri, String pcConvId, long dwPartpLstId, String pcSubject, String pcSpare4, String pcContId, String pcReplyToContId) {
        if (null == this.listener) {
            this.logger.error("sciShareCbSetRecvGrpVideo File Transfer Feature Listener is NOT ready. Please check.");
            return 1;
        }
        String previewImage = FileShareCallback.getPreviewImage(pcVideoName, dwShareId);
        this.logger.debug("sciShareCbSetRecvGrpVideo pcPeerDispName = " + pcPeerDispName + ",dwShareId = " + dwShareId + ",pcUri = " + pcUri + ",pcFileName = " + pcVideoName + " pcGlobalGrpId = " + pcGlobalGrpId + " pcGlobalTransId= " + pcGlobalTransId + " dwPartpLstId = " + dwPartpLstId + ",previewImage:" + previewImage + ",dwTimeLen:" + dwTimeLen);
        // The preview is passed as returned, without the empty-to-null step used by the image
        // callbacks, so an empty string can reach the listener here.
        this.listener.onReceiveGroupVideoTransfer(dwShareId, pcGlobalGrpId, pcChatUri, pcConvId, pcPeerDispName, pcUriWithOpt, pcVideoName, dwFileSize, dwTimeLen, pcVideoMimeType, pcVideoExt, pcGlobalTransId, dwPartpLstId, previewImage, null, 0, 0, pcSubject, pcSpare4, pcContId, pcReplyToContId);
        SciPartp.lstDelete(dwPartpLstId);
        return 0;
    }

    /**
     * Returns true only when globalid is non-empty and is a key of
     * GroupConversation.getExitGroupTempList(). An empty id or a null map yields false, so the
     * offer is delivered as usual.
     */
    private boolean isNeedReject(String globalid) {
        if (TextUtils.isEmpty(globalid)) {
            LogApi.e("SciImGroupShareCbImpl", "isNeedReject globalGrpid is empty");
            return false;
        }
        HashMap exitGroupTempList = GroupConversation.getExitGroupTempList();
        if (null == exitGroupTempList) {
            LogApi.e("SciImGroupShareCbImpl", "isNeedReject exitGroupTempList is null");
            return false;
        } else if (!exitGroupTempList.containsKey(globalid)) {
            return false;
        } else {
            LogApi.i("SciImGroupShareCbImpl", "isNeedReject the group exists in exitGroupTempList, just reject the invite, globalGrpid : " + globalid);
            return true;
        }
    }
}
