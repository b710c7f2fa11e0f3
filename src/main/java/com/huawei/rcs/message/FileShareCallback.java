/*
 * Routes the file-share engine's send and receive notices to a FileTransferCallback. Callers get
 * the single instance from getInstance and must call setListener first, since every callback
 * returns 1 while the listener is null. Outgoing notices mostly use the cookie as the local
 * message id. The accept notice can also resolve the id from the global message id and store the
 * ids it receives. Incoming image, video, voice and file notices first bind the sender's
 * conversation id to a local thread, then save a preview icon where enabled, and then call the
 * listener method for the media type.
 */
package com.huawei.rcs.message;

import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciShare;
import com.huawei.sci.SciShareCb;

/**
 * Forwards SciShare file events to the FileTransferCallback. The cookie is the local message id,
 * and -1 means it is unknown. Callbacks return 0 when handled and 1 when not.
 */
public final class FileShareCallback implements SciShareCb.Callback {

	/**
	 * Uses the same tag as the LogApi calls in getPreviewImage and sciShareCbSetHttpThumbOk, so
	 * all of this class's output can be filtered under one name.
	 */
	private Logger logger = Logger.getLogger("IM_SciImShareCbImpl");

	/**
	 * The method is synchronized so that callers racing on first use share one instance. The
	 * instance starts with no listener, so it stays inert until setListener is called.
	 */
	static synchronized FileShareCallback getInstance() {
		if (instance == null) {
			instance = new FileShareCallback();
		}
		return instance;
	}

    /**
     * Replaces any earlier listener. Setting null puts every callback back to returning 1 without
     * forwarding anything.
     */
    public void setListener(FileTransferCallback listener) {
        this.listener = listener;
    }

	private static FileShareCallback instance = null;
	/**
	 * Read fresh by each callback. It is also the target of the id lookup and save helpers below.
	 */
	private FileTransferCallback listener;

	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private FileShareCallback() {
	}

	/**
	 * Returns -1 without a listener, the same value as a failed lookup. The accept callback checks
	 * the listener before it calls this, so there a -1 can only mean the id was not found.
	 */
	private long queryFileMsgId(String pcGlobalMsgId) {
		if (listener != null) {
			return listener.queryFileMsgId(pcGlobalMsgId);
		} else {
			logger.error("share feature event listener is NOT ready. Please check.");
			return -1;
		}
	}

	/**
	 * The listener's long result is cut to int. Without a listener this returns 1.
	 */
	private int saveFileMsgId(long msgId, String pcGlobalMsgId) {
		if (listener != null) {
			return (int) listener.saveGlobalMsgId(msgId, pcGlobalMsgId);
		} else {
			logger.error("share feature event listener is NOT ready. Please check.");
			return 1;
		}
	}

	@Override
	public int sciShareCbSetAccepted(long dwShareId, long dwCookie, String pcGlobalMsgId,
			String pcGlobalTransId) {
		// Logged before the listener check, so even refused accept notices leave a trace.
		logger.debug("sciShareCbSetAccepted dwCookie = " + dwCookie + ", dwShareId=" + dwShareId
				+ ",pcGlobalTransId=" + pcGlobalTransId + ",pcGlobalMsgId:" + pcGlobalMsgId);
		if (listener == null) {
			logger.error("File Transfer Feature Listener is NOT ready. Please check.");
			return 1;
		}

		// The cookie is checked both as long -1 and as 0xFFFFFFFFL (4294967295, the 32-bit pattern
		// of -1), and either form counts as no cookie.
		long msgId = -1;
		// without a usable cookie the message is looked up by its global id
		if (dwCookie == -1 || dwCookie == 0xFFFFFFFFL) {
			// With no cookie and no global id there is nothing to resolve, so the notice is
			// refused.
			if ((pcGlobalMsgId == null) || pcGlobalMsgId.equals("")) {
				return 1;
			}
			// The lookup result replaces the -1 default. If the global id is unknown, the check
			// below refuses the notice.
			msgId = queryFileMsgId(pcGlobalMsgId);
		} else {
			// A real cookie is taken as the local message id with no lookup. For example, cookie
			// 42 gives msgId 42 even when pcGlobalMsgId is empty.
			msgId = dwCookie;
		}

		// A cookie of -1 or 0xFFFFFFFFL takes the lookup branch, so msgId can only be -1 here when
		// that lookup failed.
		if (msgId == -1) {
			return 1;
		}


		// The transfer id is stored only alongside a non-empty global message id. Acceptance is
		// reported either way.
		if (msgId != -1 && pcGlobalMsgId != null && !pcGlobalMsgId.equals("")) {
			if(!TextUtils.isEmpty(pcGlobalMsgId)){
			    // Binds the global message id to the local one through the listener, so later
			    // lookups by this global id can resolve to msgId.
			    saveFileMsgId(msgId, pcGlobalMsgId);
			}
			if(!TextUtils.isEmpty(pcGlobalTransId)){
				// The transfer id is saved only when one was supplied. An empty value leaves any
				// stored transfer id unchanged.
				listener.saveFileGlobalTransferId(msgId, pcGlobalTransId);
			}			
		}
		// Runs after the saves above, so the listener already holds the ids when it learns the
		// transfer was accepted.
		listener.onFileTransferAccepted(msgId, dwShareId);
		return 0;
	}

	@Override
	public int sciShareCbSetRejected(long dwShareId, long dwCookie) {
		logger.debug("sciShareCbSetRejected dwCookie = " + dwCookie + ", dwShareId=" + dwShareId);
		if (listener == null) {
			logger.error("File Transfer Feature Listener is NOT ready. Please check.");
			return 1;
		}

		// Here only long -1 is refused. A cookie of 0xFFFFFFFFL is forwarded as is.
		if (dwCookie == -1) {
			return 1;
		}

		// The cookie is passed as the message id, followed by the share id.
		listener.onFileTransferRejected(dwCookie, dwShareId);
		return 0;
	}

	@Override
	public int sciShareCbSetSending(long dwShareId, long dwCookie, long dwCurSize, long dwTotSize) {
		logger.debug("sciShareCbSetSending dwCookie = " + dwCookie + ", dwShareId=" + dwShareId);
		if (listener == null) {
			logger.error("File Transfer Feature Listener is NOT ready. Please check.");
			return 1;
		}

		// As on the reject path, only long -1 is refused. A cookie of 0xFFFFFFFFL reaches the
		// progress update unchanged.
		if (dwCookie == -1) {
			return 1;
		}

		// Sizes are cast to int, so values above 2147483647 bytes wrap to negative.
		listener.onUpdateFileTransferProgress(dwCookie, dwShareId, (int) dwCurSize,
				(int) dwTotSize);
		return 0;
	}

	@Override
	public int sciShareCbSetSendOk(long dwShareId, long dwCookie) {
		logger.debug("sciShareCbSetSendOk dwCookie = " + dwCookie + ", dwShareId=" + dwShareId);
		if (listener == null) {
			logger.error("File Transfer Feature Listener is NOT ready. Please check.");
			return 1;
		}

		if (dwCookie == -1) {
			return 1;
		}

		logger.debug("sa_shareSendOK::shareId = " + dwShareId + " msgId = " + dwCookie);
		// The receive side reports completion through this same listener method, but there without
		// any cookie check.
		listener.onFileTransferCompleted(dwCookie, dwShareId);

		return 0;
	}

	@Override
	public int sciShareCbSetSendFailed(long dwShareId, long dwCookie, long dwStateCode) {
		logger.debug("sciShareCbSetSendFailed dwCookie = " + dwCookie + ", dwShareId = "
				+ dwShareId + ", dwStateCode = " + dwStateCode);
		if (listener == null) {
			logger.error("File Transfer Feature Listener is NOT ready. Please check.");
			return 1;
		}

		if (dwCookie == -1) {
			return 1;
		}

		// The engine's state code is passed on unchanged, so the listener decides how to read it.
		listener.onFileTransferFailed(dwCookie, dwShareId, dwStateCode);
		return 0;
	}

	@Override
	public int sciShareCbSetRecvCanceled(long dwShareId, long dwCookie, String pcGlobalMsgId) {
		logger.debug("sciShareCbSetSendCanceled dwCookie = " + dwCookie + ", dwShareId=" + dwShareId);
		if (listener == null) {
			logger.error("File Transfer Feature Listener is NOT ready. Please check.");
			return 1;
		}

		if (dwCookie == -1) {
			return 1;
		}

		// sciShareCbSetSendCanceled uses the same listener method, but it forwards a cookie of -1,
		// while this path refuses it.
		listener.onFileTransferCanceled(dwCookie, dwShareId);

		return 0;
	}

	@Override
	public int sciShareCbSetRecvFile(String pcLocalUri, long dwShareId, String pcPeerDispName, String pcUri,
			String pcPhoneNum, String pcFileName, long dwFileSize, String pcGlobalMsgId,
			String pcGlobalMsgTime, String pcGlobalTransId, long dwTimeLen, long dwShareType,
			String pcFileDownloadUrl, long dwFileValidity, int iTransferType, String pcConvId,
			String pcContId, String pcReplyToContId, boolean bNeedDisp, String pcFileId,
			int iServiceKind) {
		// The listener is checked first, so nothing is written to the message table when the
		// notice cannot be forwarded.
		if (listener == null) {
			logger.error("File Transfer Feature Listener is NOT ready. Please check.");
			return 1;
		}

		// Null when previews are disabled or the icon could not be saved.
		String previewImage = getPreviewImage(pcFileName, dwShareId);
		logger.debug("sciShareCbSetRecvFile pcPeerDispName = " + pcPeerDispName + ",dwShareId = " + dwShareId
				+ ",pcUri = " + pcUri + ",pcFileName = " + pcFileName + " pcGlobalMsgId = "
				+ pcGlobalMsgId + " pcGlobalTransId= " + pcGlobalTransId + " pcGlobalMsgTime = "
				+ pcGlobalMsgTime + ", previewImage:" + previewImage + ", dwShareType" + dwShareType + ", pcFileDownloadUrl = "
				+ pcFileDownloadUrl + " dwFileValidity = " + dwFileValidity + ", iTransferType = " + iTransferType
				+ ", convId = " + pcConvId + ", contId = " + pcContId + ", replyToContId = " + pcReplyToContId
				+ " bNeedDisp = " + bNeedDisp + " pcFileId = " + pcFileId + " iServiceKind = " + iServiceKind
				+ " dwTimeLen = " + dwTimeLen);

        // When a conversation id arrives, the thread for the sender's user part is created if
        // needed and the conversation id is bound to it. An existing conversation gets the new id.
        if(!TextUtils.isEmpty(pcConvId)){
            // The thread is keyed by the user part of the sender's URI, not by the full URI.
            String address = MessageUtil.getUriUserPart(pcUri);
            // When this returns 0 or below, the check below ends the notice, and no conversation
            // is bound.
            long thread_id = MessageTable.getInstance().getOrCreateThreadId(address);
            // A thread id of 0 or below stops the whole notice with 1 before the listener hears of
            // the file.
            if(thread_id <= 0) {
                logger.debug("sciShareCbSetRecvFile exception thread_id:" + thread_id);
                return 1;
            }

            // This only checks whether a conversation row already exists for the thread. The
            // second argument is passed through as false.
            boolean existConv = MessageTable.getInstance().checkChatConversationByThreadId(thread_id, false);

            logger.debug("sciShareCbSetRecvFile from db thread_id:" + thread_id + " existConv = " + existConv);
            if (!existConv) {
                // A new single-chat conversation row gets the current time as its timestamp. The
                // sender address is stored with it.
                MessageTable.getInstance().addSingleChatConversation(thread_id, pcConvId,
                        address, null, System.currentTimeMillis(), 0, null, null);
            }else{
                // The conversation row already exists, so only its conversation id is overwritten
                // with pcConvId.
                MessageTable.getInstance().updateSingleChatConversationId(thread_id, pcConvId);
            }
        }

		// The listener method is chosen by share type: 0 image, 6 video, 2 voice (PTT), 7
		// location, anything else generic file. The PTT path gets no preview image.
		if (dwShareType == 0L) {			
			// The image branch passes null as the final argument. sciShareCbSetRecvImage passes
			// pcFileId in that position.
			listener.onReceiveImageFileTransfer(dwShareId, pcUri, pcPeerDispName, pcFileName,
				(int) dwFileSize, pcGlobalMsgId, pcGlobalMsgTime, pcGlobalTransId, previewImage, pcFileDownloadUrl, dwFileValidity, iTransferType,
				pcContId, pcReplyToContId, bNeedDisp, iServiceKind, null);
		} else if (dwShareType == 6L) {
			// Video keeps dwTimeLen as a long and gets the preview image, if one was saved.
			listener.onReceiveVideoFileTransfer(dwShareId, pcUri, pcPeerDispName, pcFileName,
					(int) dwFileSize, pcGlobalMsgId, pcGlobalMsgTime, pcGlobalTransId, dwTimeLen, previewImage, pcFileDownloadUrl, dwFileValidity, iTransferType,
					pcContId, pcReplyToContId, bNeedDisp, iServiceKind);
		} else if (dwShareType == 2L) {
			// The download URL, validity and transfer type from this notice are forwarded, unlike
			// sciShareCbSetRecvPtt, which passes null, 0 and 0.
			listener.onReceivePttFileTransfer(dwShareId, pcUri, pcPeerDispName, pcFileName,
					(int) dwFileSize, dwTimeLen, pcGlobalMsgId, pcGlobalMsgTime, pcGlobalTransId, pcFileDownloadUrl, dwFileValidity, iTransferType,
					pcContId, pcReplyToContId, bNeedDisp, iServiceKind);
		} else if (dwShareType == 7L) {
			// Location shares use the same argument layout as the image branch, without the
			// trailing file id.
			listener.onReceiveLocationTransfer(dwShareId, pcUri, pcPeerDispName, pcFileName,
					(int) dwFileSize, pcGlobalMsgId, pcGlobalMsgTime, pcGlobalTransId, previewImage, pcFileDownloadUrl, dwFileValidity, iTransferType,
					pcContId, pcReplyToContId, bNeedDisp, iServiceKind);
		} else{
			// Only the generic branch forwards pcFileId and dwTimeLen together. Any unlisted share
			// type, such as 1 or 3, ends up here.
			listener.onReceiveFileTransfer(dwShareId, pcUri, pcPeerDispName, pcFileName,
					(int) dwFileSize, pcGlobalMsgId, pcGlobalMsgTime, pcGlobalTransId, previewImage, pcFileDownloadUrl, dwFileValidity, iTransferType,
					pcContId, pcReplyToContId, bNeedDisp, pcFileId, iServiceKind, dwTimeLen);
		}
		// Returns 0 whenever a listener method was called, whatever that listener then does with
		// the file.
		return 0;
	}

	@Override
	public int sciShareCbSetRecvImage(long dwShareId, String pcPeerDispName, String pcUri,
			String pcPhoneNum, String pcImageName, long dwImageSize, String pcGlobalMsgId,
			String pcGlobalMsgTime, String pcGlobalTransId, String pcConvId,
			String pcContId, String pcReplyToContId, boolean bNeedDisp, int iServiceKind,
			String pcFileId) {
		if (listener == null) {
			logger.error("File Transfer Feature Listener is NOT ready. Please check.");
			return 1;
		}
		// The preview is saved before the conversation binding. A thread id of 0 or below then
		// refuses the notice after the icon was written.
		String previewImage = getPreviewImage(pcImageName, dwShareId);

        // This is the same thread and conversation binding as in sciShareCbSetRecvFile, keyed by
        // the sender's user part.
        if(!TextUtils.isEmpty(pcConvId)){
            String address = MessageUtil.getUriUserPart(pcUri);
            long thread_id = MessageTable.getInstance().getOrCreateThreadId(address);
            if(thread_id <= 0) {
                logger.debug("sciShareCbSetRecvImage exception thread_id:" + thread_id);
                return 1;
            }
            boolean existConv = MessageTable.getInstance().checkChatConversationByThreadId(thread_id, false);
            logger.debug("sciShareCbSetRecvImage from db thread_id:" + thread_id + " existConv = " + existConv);
            if (!existConv) {
                MessageTable.getInstance().addSingleChatConversation(thread_id, pcConvId,
                        address, null, System.currentTimeMillis(), 0, null, null);
            }else{
                MessageTable.getInstance().updateSingleChatConversationId(thread_id, pcConvId);
            }
        }

		// Logged after the binding, so a notice refused for a bad thread id produces only the
		// thread-id debug line.
		logger.debug("sciShareCbSetRecvImage() pcPeerDispName:" + pcPeerDispName + ",dwShareId:"
				+ dwShareId + ",pcUri: " + pcUri + ",pcImageName:" + pcImageName
				+ " pcGlobalMsgId:" + pcGlobalMsgId + " pcGlobalTransId= " + pcGlobalTransId + " pcGlobalMsgTime = "
				+ pcGlobalMsgTime + ",previewImage:" + previewImage + " pcConvId = " + pcConvId + " pcContId = "
				+ pcContId + " iServiceKind = " + iServiceKind);
		// This path carries no download URL, so null, validity 0 and transfer type 0 are passed.
		listener.onReceiveImageFileTransfer(dwShareId, pcUri, pcPeerDispName, pcImageName,
				(int) dwImageSize, pcGlobalMsgId, pcGlobalMsgTime, pcGlobalTransId, previewImage, null, 0, 0, pcContId,
				pcReplyToContId, bNeedDisp, iServiceKind, pcFileId);
		
		return 0;
	}

	/**
	 * Returns the preview path only when previews are enabled and saveIconFile returns 0.
	 * Otherwise it returns null, so callers must accept a null preview.
	 */
	protected static String getPreviewImage(String pcFileName, long shareId) {
		String previewImage = null;
		int dwReturnValue = 0;
		// With previews disabled, no path is created and no icon is saved, so null is returned at
		// once.
		if (ShareConfig.isPreviewImageEnabled()) {
		    previewImage = SysApi.BitmapUtils.createPreviewImagePath(pcFileName);
		    // Asks the engine to write the share's icon to the new path. The return code is the
		    // only check on whether the file was written.
		    dwReturnValue = SciShare.saveIconFile(shareId, previewImage);
            // Only 0 counts as success. For example, a return of 0 keeps the path, while 1 or -1
            // leads to null below.
            boolean havePreviewImage = dwReturnValue == 0 ;
            LogApi.d("IM_SciImShareCbImpl", "getPreviewImage havePreviewImage:" + havePreviewImage);		    
            if (!havePreviewImage) {
                previewImage = null;
            }
		}
		return previewImage;
	}

	@Override
	public int sciShareCbSetRecvPtt(long dwShareId, String pcPeerDispName, String pcUri,
			String pcPhoneNum, String pcFileName, long dwFileSize, long dwTimeLen, String pcGlobalMsgId,
			String pcGlobalMsgTime, String pcGlobalTransId, String pcConvId,
			String pcContId, String pcReplyToContId, boolean bNeedDisp, int iServiceKind) {
		if (listener == null) {
			logger.error("File Transfer Feature Listener is NOT ready. Please check.");
			return 1;
		}
		// Voice notices never call getPreviewImage, so no icon file is written for them.
		logger.debug("sciShareCbSetRecvPtt pcPeerDispName = " + pcPeerDispName + ",dwShareId = " + dwShareId
				+ ",pcUri = " + pcFileName + ",pcImageName = " + pcFileName + " pcGlobalMsgId = "
				+ pcGlobalMsgId + " pcGlobalTransId= " + pcGlobalTransId + " pcGlobalMsgTime = "
				+ pcGlobalMsgTime + " pcConvId = " + pcConvId + " pcContId = " + pcContId + " iServiceKind = "
				+ iServiceKind);

        // This is the same binding as on the other receive paths. A failed thread lookup refuses
        // the voice notice with 1.
        if(!TextUtils.isEmpty(pcConvId)){
            String address = MessageUtil.getUriUserPart(pcUri);
            long thread_id = MessageTable.getInstance().getOrCreateThreadId(address);
            if(thread_id <= 0) {
                logger.debug("sciShareCbSetRecvPtt exception thread_id:" + thread_id);
                return 1;
            }
            boolean existConv = MessageTable.getInstance().checkChatConversationByThreadId(thread_id, false);
            logger.debug("sciShareCbSetRecvPtt from db thread_id:" + thread_id + " existConv = " + existConv);
            if (!existConv) {
                MessageTable.getInstance().addSingleChatConversation(thread_id, pcConvId,
                        address, null, System.currentTimeMillis(), 0, null, null);
            }else{
                MessageTable.getInstance().updateSingleChatConversationId(thread_id, pcConvId);
            }
        }

		// Here dwTimeLen is cast to int, while the generic file path passes it as a long.
		listener.onReceivePttFileTransfer(dwShareId, pcUri, pcPeerDispName, pcFileName,
				(int) dwFileSize, (int) dwTimeLen, pcGlobalMsgId, pcGlobalMsgTime, pcGlobalTransId, null, 0, 0, pcContId,
				pcReplyToContId, bNeedDisp, iServiceKind);
		
		return 0;
	}

	@Override
	public int sciShareCbSetRecving(long dwShareId, long dwCookie, long dwCurSize, long dwTotSize) {
		if (listener == null) {
			logger.error("File Transfer Feature Listener is NOT ready. Please check.");
			return 1;
		}

		// The progress sizes are cast to int, as on the sending side. Values above 2147483647 wrap
		// to negative.
		logger.debug("sciShareCbSetRecving dwCookie = " + dwCookie);
		// Unlike the sending side, a cookie of -1 is forwarded without a check.
		listener.onUpdateFileTransferProgress(dwCookie, dwShareId, (int) dwCurSize,
				(int) dwTotSize);
		return 0;
	}

	@Override
	public int sciShareCbSetRecvOk(long dwShareId, long dwCookie) {
		if (listener == null) {
			logger.error("File Transfer Feature Listener is NOT ready. Please check.");
			return 1;
		}

		// No cookie check is done, so a cookie of -1 is reported as a completed message id.
		logger.debug("sciShareCbSetRecvOk dwCookie = " + dwCookie + ", dwShareId=" + dwShareId);
		logger.debug("sa_shareReceiveShareOK::shareId = " + dwShareId + " msgId = " + dwCookie);
		listener.onFileTransferCompleted(dwCookie, dwShareId);
		return 0;
	}

	@Override
	public int sciShareCbSetRecvFailed(long dwShareId, long dwCookie, long dwStateCode) {
		// Logged before the listener check, so failures are recorded even while no listener is
		// set.
		logger.debug("sciShareCbSetRecvFailed dwCookie = " + dwCookie + ", dwShareId=" + dwShareId
				+ ", dwStateCode=" + dwStateCode);
		if (listener == null) {
			logger.error("File Transfer Feature Listener is NOT ready. Please check.");
			return 1;
		}

		// Unlike sciShareCbSetSendFailed, a cookie of -1 is passed on to the listener.
		listener.onFileTransferFailed(dwCookie, dwShareId, dwStateCode);
		return 0;
	}

	@Override
	public int sciShareCbSetSendCanceled(long dwShareId, long dwCookie, String pcGlobalMsgId) {
		// The log text matches the method name, while sciShareCbSetRecvCanceled logs the same
		// text.
		logger.debug("sciShareCbSetSendCanceled dwCookie = " + dwCookie + ", dwShareId=" + dwShareId);
		if (listener == null) {
			logger.error("File Transfer Feature Listener is NOT ready. Please check.");
			return 1;
		}

		// No cookie check is done, so -1 is forwarded as the message id.
		listener.onFileTransferCanceled(dwCookie, dwShareId);
		return 0;
	}

	@Override
	public int sciShareCbSetRecvVideo(long dwShareId, String pcPeerDispName, String pcUri,
			String pcPhoneNum, String pcFileName, long dwFileSize, long dwTimeLen, String pcGlobalMsgId,
			String pcGlobalMsgTime, String pcGlobalTransId, String pcConvId, String pcContId,
			String pcReplyToContId, boolean bNeedDisp, int iServiceKind) {
		if (listener == null) {
			logger.error("File Transfer Feature Listener is NOT ready. Please check.");
			return 1;
		}
		// The preview is made before the binding, as in sciShareCbSetRecvImage.
		String previewImage = getPreviewImage(pcFileName, dwShareId);
        // This is the same conversation binding as on the other receive paths.
        if(!TextUtils.isEmpty(pcConvId)){
            String address = MessageUtil.getUriUserPart(pcUri);
            long thread_id = MessageTable.getInstance().getOrCreateThreadId(address);
            if(thread_id <= 0) {
                logger.debug("sciShareCbSetRecvVideo exception thread_id:" + thread_id);
                return 1;
            }
            boolean existConv = MessageTable.getInstance().checkChatConversationByThreadId(thread_id, false);
            logger.debug("sciShareCbSetRecvVideo from db thread_id:" + thread_id + " existConv = " + existConv);
            if (!existConv) {
                MessageTable.getInstance().addSingleChatConversation(thread_id, pcConvId,
                        address, null, System.currentTimeMillis(), 0, null, null);
            }else{
                MessageTable.getInstance().updateSingleChatConversationId(thread_id, pcConvId);
            }
        }
		
		logger.debug("sciShareCbSetRecvVideo pcPeerDispName = " + pcPeerDispName + ",dwShareId = " + dwShareId
				+ ",pcUri = " + pcUri + ",pcImageName = " + pcFileName + " pcGlobalMsgId = "
				+ pcGlobalMsgId + " pcGlobalTransId= " + pcGlobalTransId + " pcGlobalMsgTime = "
				+ pcGlobalMsgTime + ",previewImage:" + previewImage + ",iServiceKind:" + iServiceKind);
		// This path carries no download URL, so null, validity 0 and transfer type 0 are passed.
		// dwTimeLen stays a long.
		listener.onReceiveVideoFileTransfer(dwShareId, pcUri, pcPeerDispName, pcFileName,
				(int) dwFileSize, pcGlobalMsgId, pcGlobalMsgTime, pcGlobalTransId, dwTimeLen, previewImage, null, 0, 0, pcContId,
				pcReplyToContId, bNeedDisp, iServiceKind);
		
		return 0;
	}

	@Override
	public int sciShareCbSetHttpThumbOk(long dwShareId, String pcFileName, String pcGlobalMsgId,
			String pcGlobalGrpId) {
		// Logged through LogApi before the listener check, so the notice is recorded even when it
		// is refused.
		LogApi.i("IM_SciImShareCbImpl", "sciShareCbSetHttpThumbOk dwShareId : " + dwShareId
				+ " pcFileName : " + pcFileName + " pcGlobalMsgId : " + pcGlobalMsgId
				+ " pcGlobalGrpId : " + pcGlobalGrpId);

		if (listener == null) {
			logger.error("File Transfer Feature Listener is NOT ready. Please check.");
			return 1;
		}

		// The path is reported only when saveIconFile returns 0, as in getPreviewImage.
		String previewImage = SysApi.BitmapUtils.createPreviewImagePath(pcFileName);
		// Any nonzero result refuses the notice, and the listener is not told about the thumbnail.
		if (SciShare.saveIconFile(dwShareId, previewImage) != 0) {
			return 1;
		}
		// The thumbnail is keyed by the global message id. pcGlobalGrpId is only logged, never
		// forwarded.
		listener.onHttpThumbDownloadOk(pcGlobalMsgId, previewImage);

		return 0;
	}
}
