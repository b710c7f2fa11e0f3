/*
 * Turns SciImCb.Callback events (delivery reports, incoming text, file, system, location, group
 * and bulletin messages, invites, session changes) into calls on an ImListener held by the one
 * shared instance from getInstance. The listener must be set with setChatFeatureEventListener
 * before events arrive, because most handlers return ZFAILED while it is null. Handlers that
 * receive raw bytes decode them as UTF-8, and several text variants pass through the public
 * sciImCbRecvMsg overload, which applies the optional HTML filter. Global message ids are turned
 * into local ids with the listener's queryMsgId, both to match delivery reports and to drop
 * messages that are already stored.
 */
package com.huawei.rcs.message;

import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciImCb;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciLogin;
import com.huawei.sci.SciPartp;

public final class SciImCbImpl implements SciImCb.Callback {

	private Logger logger = Logger.getLogger("IM_SciImCbImpl");
	/**
	 * Return codes handed back to the callback caller: ZOK means handled, ZFAILED means the event
	 * was rejected or could not be processed.
	 */
	public static final int ZOK = 0;
	public static final int ZFAILED = 1;

	/**
	 * MSGID_NULL is also what queryMsgId returns when no local message matches.
	 */
	public static final long MSGID_NULL = -1L;
	/**
	 * 4294967295 is the largest unsigned 32-bit value; status handlers treat it like MSGID_NULL,
	 * as a local id that has to be looked up from the global id.
	 */
	public static final long MSGID_MAX = 4294967295L;
	
	/**
	 * The listener provided to notify the chat feature events
	 */
	private ImListener chatFeatureListener;
	
	private FileTransferCallback fileTransferFeatureListener;
	
	/**
	 * Created lazily by getInstance; the listeners are instance fields, so all callbacks share the
	 * listeners set on this one object.
	 */
	private static SciImCbImpl instance = null;
	
	private SciImCbImpl() {
		
	}
	
	/**
	 * Synchronized on the class, so concurrent first calls still create only one instance.
	 */
	static synchronized SciImCbImpl getInstance() {
		if (instance == null) {
			instance = new SciImCbImpl();
		}
		return instance;
	}

	public void setChatFeatureEventListener(ImListener listener) {
		this.chatFeatureListener = listener;
	}
	
	public void setFileTransferFeatureEventListener(FileTransferCallback listener) {
		this.fileTransferFeatureListener = listener;
	}

	/* Message call-back impl */
	@Override
	public int sciImCbMsgStatus(long msgId,
			int stateCode, String globalMsgId, String convId, String contId) {
	    // Single-chat delivery report. With database support, a missing local id (-1 or
	    // 4294967295) is resolved from globalMsgId; for example msgId 4294967295 with globalMsgId
	    // "g1" that maps to 42 stores "g1" for 42 and reports status 1 for 42. An empty global id
	    // or a failed lookup returns ZFAILED. Without database support, msgId is passed on
	    // unchanged.
	    logger.debug("sciImCbMsgStatus iStateCode = " + stateCode);
		if (chatFeatureListener == null) {
			logger.error("Chat feature event listener is NOT ready. Please check.");
			return ZFAILED;
		}
		logger.debug(" sciImCbMsgStatus dwMsgId = " + msgId +
			" dwGlobalMsgId = " + globalMsgId +
			" pcConvId = " + convId + " pcContId = " + contId);
		if (Messaging.getSupDb()) {

			if (msgId == MSGID_NULL || msgId == MSGID_MAX) { //msg or stat
				if (globalMsgId != null && !globalMsgId.equals("")) {
					msgId = queryMsgId(globalMsgId);
				}else{ // both null or "".
					return ZFAILED;
				}
			}

			if (msgId == MSGID_NULL) { //find msgid fail return.
				return ZFAILED;
			}
			logger.debug(" sciImCbMsgStatus iStateCode = " + stateCode + " msgId = " + msgId);
		}
		// stateCode 0 is reported as status 1 and stateCode 1 as status -1; any other code is
		// ignored but still answered with ZOK.
		switch (stateCode) {
			case 0:
                if (Messaging.getSupDb() && msgId != MSGID_NULL) {
                    if (globalMsgId != null && !globalMsgId.equals("")) {
						saveGlobalMsgId(msgId,globalMsgId);
                    }
                }
                chatFeatureListener.onMessageDeliveryStatusUpdate(msgId, 1);
				break;
			case 1:
                if (Messaging.getSupDb() && msgId != MSGID_NULL) {
                    if (globalMsgId != null && !globalMsgId.equals("")) {
						saveGlobalMsgId(msgId,globalMsgId);
                    }
                }
				chatFeatureListener.onMessageDeliveryStatusUpdate(msgId, -1);
				break;
			default:
				break;
		}

		return ZOK;
	}

	/**
	 * Delivery status callback for a mass message.
	 */
	@Override
	public int sciImCbMassMsgStatus(long msgId, int stateCode, String globalMsgId) {
		// Same lookup and mapping rules as sciImCbMsgStatus, but the global id is saved with
		// saveGroupGlobalMsgId and the listener gets the mass-message update with a null second
		// argument.
		logger.debug("sci_ImCbSetSendMassMsgStatus iStateCode = " + stateCode);
		if (chatFeatureListener == null) {
			logger.error("Chat feature event listener is NOT ready. Please check.");
			return ZFAILED;
		}
		logger.debug(" sciImCbMassMsgStatus dwMsgId = " + msgId 
					+ " dwGlobalMsgId = " + globalMsgId);
		
		if (Messaging.getSupDb()) {

			if (msgId == MSGID_NULL || msgId == MSGID_MAX) { //msg or stat
				if (globalMsgId != null && !globalMsgId.equals("")) {
					msgId = queryMsgId(globalMsgId);
				}else{ // both null or "".
					return ZFAILED;
				}
			}

			if (msgId == MSGID_NULL) { //find msgid fail return.
				return ZFAILED;
			}
			logger.debug(" sciImCbMassMsgStatus iStateCode = " + stateCode + " msgId = " + msgId);
		}
		switch (stateCode) {
			case 0:
				if(Messaging.getSupDb()){
					if(msgId != MSGID_NULL){
						if(globalMsgId != null && !globalMsgId.equals("")){
							saveGroupGlobalMsgId(msgId, globalMsgId);
						}
					}
				}
				chatFeatureListener.onMassMessageDeliveryStatusUpdate(msgId, null, 1);
				break;
			case 1:
				if(Messaging.getSupDb()){
					if(msgId != MSGID_NULL){
						if(globalMsgId != null && !globalMsgId.equals("")){
							saveGroupGlobalMsgId(msgId, globalMsgId);
						}
					}
				}
				chatFeatureListener.onMassMessageDeliveryStatusUpdate(msgId, null, -1);
				break;
			default:
				break;
		}

		return ZOK;
	}

	/**
	 * Returns ZOK only when the listener reports that the id pair was stored.
	 */
	private int saveGlobalMsgId(long msgId, String globalMsgId) {
		if (chatFeatureListener == null) {
			logger.error("Chat feature event listener is NOT ready. Please check.");
			return ZFAILED;
		}
		return chatFeatureListener.saveGlobalMsgId(msgId, globalMsgId) ? ZOK : ZFAILED;
	}

	private int saveGroupGlobalMsgId(long msgId, String globalMsgId){
		if (chatFeatureListener == null) {
			logger.error("Chat feature event listener is NOT ready. Please check.");
			return ZFAILED;
		}
		return chatFeatureListener.saveGroupGlobalMsgId(msgId, globalMsgId) ? ZOK : ZFAILED;
	}

	/**
	 * Returns -1, the same value as MSGID_NULL, when there is no listener, so callers treat that
	 * case as "not found".
	 */
	private long queryMsgId(String globalMsgId) {
		
		if (chatFeatureListener == null) {
			logger.error("Chat feature event listener is NOT ready. Please check.");
			return -1;
		}
		return chatFeatureListener.queryMsgId(globalMsgId);
	}

	/* Receive message call-back impl */
	@Override
	public int sciImCbRecvMsg(String pcGlobalMsgId, String pcMsgDateTime,
			String pcPeerUri, String pcDisplayName, byte[] pcMsg, String pcConvId,
			String pcContId, String pcReplyToContId, String pcReplyTo, 
			boolean bNeedDisp, int iServiceKind) {
		// Decodes the bytes as UTF-8; any exception, including one from a null array, ends the
		// call with ZFAILED. The text is then forwarded with no message type, so it is never
		// marked "SM", and with zero segment numbers.
		String message = null;
		try {
			message = new String(pcMsg, "utf-8");
		} catch (Exception e) {
			LogApi.e("IM_" + TAG, "sciImCbRecvMsg: get pcMsg failed.");
			return ZFAILED;
		}

		return sciImCbRecvMsg(pcGlobalMsgId, pcMsgDateTime, pcPeerUri, pcDisplayName, message,
				null, 0, 0, 0, null, pcConvId, pcContId, pcReplyToContId, pcReplyTo, bNeedDisp, iServiceKind);
	}

	private static final String TAG = "SciImCbImpl";

	/**
	 * Resolves the global id to a local id only when one is given, so a message without a global
	 * id is always forwarded. Note that the listener call takes the file size before the file id,
	 * unlike this method's parameters.
	 */
	@Override
	public int sciImCbRecvFileMsg(String pcGroupUri, String pcPeerUri,
			String pcDisplayName, boolean bSupGrp, String pcGlobalMsgId,
			String pcGlobalMsgTime, String pcInstanceId,
			String pcFileName, String pcFileId, long dwFileSize,
			int iFileStatus) {
		LogApi.d("IM_" + TAG, "sciImCbRecvFileMsg pcPeerUri : "
				+ pcPeerUri + " pcFileName : " + pcFileName
				+ " pcFileId : " + pcFileId
				+ " dwFileSize : " + dwFileSize
				+ " iFileStatus : " + iFileStatus
				+ " pcGlobalMsgId : " + pcGlobalMsgId
				+ " pcGlobalMsgTime : " + pcGlobalMsgTime
				+ " pcInstanceId : " + pcInstanceId);
		if (chatFeatureListener == null) {
			LogApi.e("IM_" + TAG, "sciImCbRecvFileMsg Chat feature event listener is NOT ready. Please check.");
			return ZFAILED;
		}

		long msgId = -1;
		if (!TextUtils.isEmpty(pcGlobalMsgId)) {
			msgId = queryMsgId(pcGlobalMsgId);
		}
		
		// A known message arriving again without a file id is skipped
		if (msgId != -1 && false != TextUtils.isEmpty(pcFileId)) {
			LogApi.e("IM_" + TAG, "sciImCbRecvFileMsg msg is exist pcGlobalMsgId : " + pcGlobalMsgId);
			return ZOK;
		}
		
		chatFeatureListener.onReceiveIncomingFileMsgExt(pcGroupUri, pcPeerUri, pcDisplayName,
				bSupGrp, pcGlobalMsgId, pcGlobalMsgTime, pcInstanceId, pcFileName,
				dwFileSize, pcFileId, iFileStatus);
		return ZOK;
	}
	
	/**
	 * Carries the IPSMS segment data (type, reference number, total, sequence) into the common
	 * handler; conversation and reply fields are null, display is requested and service kind is 0.
	 */
	@Override
	public int sciImCbRecvIPSMSMsg(String pcGlobalMsgId,
			String pcMsgDateTime, String pcPeerUri, String pcDisplayName,
			byte[] pcMsg, SciImCb.IPSMS stIPSMS) {
		String message = null;
		try {
			message = new String(pcMsg, "utf-8");
		} catch (Exception e) {
			LogApi.e("IM_" + TAG, "sciImCbRecvIPSMSMsg: get pcMsg failed.");
			return ZFAILED;
		}
		
		return sciImCbRecvMsg(pcGlobalMsgId, pcMsgDateTime, pcPeerUri,
				pcDisplayName, message, stIPSMS.pcMsgType, stIPSMS.dwRefNum,
				stIPSMS.dwTotalNum, stIPSMS.dwCurrentSeqNum,
				stIPSMS.pcTimeToDeliver, null, null, null, null, true, 0);
	}
	
	
	/**
	 * Common path for text messages. bSrv is true only when pcMsgType is exactly "SM"; a null type
	 * gives false. The long segment counters are cast to int, which keeps only their low 32 bits.
	 * When the HTML filter is on, markup is converted to text before delivery. The final 0 fills
	 * the slot in which the bulletin handler passes its peer type.
	 */
	public int sciImCbRecvMsg(String pcGlobalMsgId, String pcMsgDateTime,
			String pcPeerUri, String pcDisplayName, String pcMsg, 
			String pcMsgType, long dwRefNum, long dwTotalNum, long dwCurrentSeqNum,
			String pcTimeToDeliver, String pcConvId, String pcContId, 
			String pcReplyToContId, String pcReplyTo, boolean bNeedDisp, int iServiceKind) {
		logger.debug("sciImCbRecvMsg 1-1 pcGlobalMsgId = " + pcGlobalMsgId
				+ ",pcMsgDateTime = " + pcMsgDateTime + ",pcMsgType:"
				+ pcMsgType + ",dwRefNum:" + dwRefNum + ",dwTotalNum:"
				+ dwTotalNum + ",dwCurrentSeqNum:" + dwCurrentSeqNum
				+ ",pcConvId:" + pcConvId + ",pcContId:" + pcContId 
				+ ",pcReplyToContId:" + pcReplyToContId + ",pcReplyTo:" + pcReplyTo+ ",bNeedDisp:"
				+ bNeedDisp + ",iServiceKind:" + iServiceKind);
		if (chatFeatureListener == null) {
			logger.error("Chat feature event listener is NOT ready. Please check.");
			return ZFAILED;
		}
		boolean bSrv = "SM".equals(pcMsgType)?true:false;
		int refNum = (int)dwRefNum;
		int current = (int) dwCurrentSeqNum;
		int total = (int) dwTotalNum;
		
		if (Messaging.getInstance().getIsSuptHtmlFilter()) {
			pcMsg = ChatManager.htmlToText(pcMsg);
		}

		chatFeatureListener.onReceiveIncomingMessage(
				pcGlobalMsgId, pcDisplayName, pcPeerUri, pcMsg,
			    pcMsgDateTime, bSrv, current, total, refNum, pcConvId, pcContId, 
			    pcReplyToContId, pcReplyTo, bNeedDisp, iServiceKind, 0);

		return ZOK;
	}
	
	/**
	 * System message. The services number is read first through a one-element array filled by
	 * SciLogin.getServicesNumber; if that throws, the message is rejected before the listener is
	 * checked.
	 */
	@Override
	public int sciImCbRecvSysMsg(String pcGlobalMsgId, String pcMsgDateTime,
			String pcPeerUri, String pcSysSrc, byte[] pcMsg) {
		String[] pcUri = new String[1];
		logger.debug("sciImCbRecvSysMsg pcGlobalMsgId = " + pcGlobalMsgId
				+ ",pcMsgDateTime = " + pcMsgDateTime);
		try{
			SciLogin.getServicesNumber(pcUri);
		}catch(Exception e){
			logger.error("sciImCbRecvSysMsg() SciCapq.getServicesNumber error pcUri = " + pcSysSrc + "\n" + e.getMessage());
			return ZFAILED;
		}
		if (chatFeatureListener == null) {
			logger.error("sciImCbRecvSysMsg Chat feature event listener is NOT ready. Please check.");
			return ZFAILED;
		}
		String servicesNumber = pcUri[0];

		String message = "";
		try {
			message = new String(pcMsg, "utf-8");
		} catch (Exception e) {
			LogApi.e("IM_" + TAG, "sciImCbRecvSysMsg: get pcMsg failed.");
			return ZFAILED;
		}
		logger.debug("sciImCbRecvSysMsg content = " + message);
		/* avoid duplicate**/
		long msgId = -1;
		// An empty or null global id skips the lookup, so such a message is always treated as new.
		if (pcGlobalMsgId != null && !pcGlobalMsgId.equals("")) {
			msgId = queryMsgId(pcGlobalMsgId);
		}

		if (msgId == MSGID_NULL) {
			if (Messaging.getSupDb() == true) {
				// The services number is passed in the sender position. Without database
				// support the peer URI is replaced by "".
				chatFeatureListener.onReceiveIncomingMessage(
						pcGlobalMsgId, pcPeerUri, servicesNumber, message,
						pcMsgDateTime, false, 0, 0, 0, null, null, null, null, false, 0, 0);
			} else {
				chatFeatureListener.onReceiveIncomingMessage(
						pcGlobalMsgId, "", servicesNumber, message,
						pcMsgDateTime, false, 0, 0, 0, null, null, null, null, false, 0, 0);
			}
		} else {
			// A message whose global id already maps to a local id is only logged, and ZOK is
			// still returned so it is not redelivered as an error.
			logger.debug("sciImCbRecvSysMsg 1-1 msg is exist pcGlobalMsgId = " + pcGlobalMsgId + ",pcMsgDateTime = " +  pcMsgDateTime);
		}

		return ZOK;
	}
	
	/**
	 * Forwards only type, global id and peer URI, with the local user's address from MessageTable
	 * as the receiving party; display name, text and duration are not passed on.
	 */
	@Override
    public int sciImCbRecvMissCall(int type, String pcUri, String pcDisplayName, String pcMsg,
            String pcGlobalMsgId, long uDuration) {
        if (chatFeatureListener == null) {
            logger.error("sciImCbRecvSmsMsg Chat feature event listener is NOT ready. Please check.");
            return ZFAILED;
        }
        chatFeatureListener.onReceiveMissCall(type, pcGlobalMsgId, null, pcUri,
                        MessageTable.getInstance().getMyAddress(), 0);
        return ZOK;
    }

	/**
	 * Group messages are forwarded without a duplicate check, with sender fields left null.
	 */
	@Override
	public int sciImCbRecvGrpMsg(long dwGroupId, String pcGlobalMsgId,
			String pcMsgDateTime, byte[] pcMsg) {
		logger.debug("sciImCbRecvGrpMsg 1-N dwGroupId = " + dwGroupId);
		if (chatFeatureListener == null) {
			logger.error("Chat feature event listener is NOT ready. Please check.");
			return ZFAILED;
		}
		String message = "";
		try {
			message = new String(pcMsg, "utf-8");
		} catch (Exception e) {
			LogApi.e("IM_" + TAG, "sciImCbRecvGrpMsg: get pcMsg failed.");
			return ZFAILED;
		}
		logger.debug("sciImCbRecvGrpMsg content = " + message);

		chatFeatureListener.onReceiveIncomingGroupMessage(dwGroupId, null, null,
				message, pcGlobalMsgId, pcMsgDateTime, null, 0);

		return ZOK;
	}

	@Override
	public int sciImCbGroupUpdate(long dwGroupId,
			int iMemberCount, long dwMemberId, int iReserve) {
		logger.debug("Error nouse now sci_ImCbSetGroupChatUpdate dwGroupId = " + dwGroupId
			+ ",iMemberCount = " + iMemberCount);
		if (chatFeatureListener == null) {
			logger.error("Chat feature event listener is NOT ready. Please check.");
			return ZFAILED;
		}

		return ZFAILED;
	}

	@Override
	public int sciImCbGroupCanceled(long dwGroupId,
			long dwCreateUserId, String pcGlobalGrpId) {
		logger.debug("Error nouse now sciImCbGroupCanceled, dwGroupId = " + dwGroupId + 
				",pcGlobalGrpId = " + pcGlobalGrpId);
		if (chatFeatureListener == null) {
			logger.error("Chat feature event listener is NOT ready. Please check.");
			return ZFAILED;
		}

		return ZFAILED;
	}

	/**
	 * Forwards the peer's typing state together with its last active time and task id.
	 */
	@Override
	public int sciImCbRecvComposingState(String pcUri, boolean bComposingStat,
			int iLastActiveTime, long dwTaskId) {
		logger.debug("sci_ImCbSetRecvComposingState pcUri = " + pcUri
				+ ",bComposingStat = " + bComposingStat);
		if (chatFeatureListener == null) {
			logger.error("Chat feature event listener is NOT ready. Please check.");
			return ZFAILED;
		}

		chatFeatureListener.onReceiveComposingStatus(pcUri, bComposingStat, iLastActiveTime, dwTaskId);

		return ZOK;
	}

	/**
	 * Forwards only the text fields; a message whose global id is already known is logged and
	 * skipped, while the address and coordinate arguments are not passed to the listener.
	 */
	@Override
	public int sciImCbRecvLocMsg(String pcGlobalMsgId, String pcMsgDateTime,
			String pcDisplayName, String pcPeerUri, String pcMsg, String pcAddr,
			String pcLatitude, String pcLongitude, String pcAlts, boolean bNeedDisp, int iServiceKind) {
		logger.debug("sciImCbRecvLocMsg location pcGlobalMsgId = " + pcGlobalMsgId + ",pcDateTime=" + pcMsgDateTime
			+ ",pcMsg= " + pcMsg + " bNeedDisp = " + bNeedDisp);
		if (chatFeatureListener == null) {
			logger.error("IM Feature Listener is NOT ready. Please check.");
			return ZFAILED;
		}
		long msgId = -1;
		if (pcGlobalMsgId != null && !pcGlobalMsgId.equals("")) {
			msgId = queryMsgId(pcGlobalMsgId);
		}
		if (msgId == MSGID_NULL) {
			chatFeatureListener.onReceiveLocationMessage(pcGlobalMsgId, pcPeerUri,
				pcDisplayName, pcMsg, pcMsgDateTime, bNeedDisp);
		} else {
			logger.debug("sciImCbRecvLocMsg location msg is exist pcGlobalMsgId = " + pcGlobalMsgId + ",pcDateTime = " + pcMsgDateTime);
		}

		return ZOK;
	}

	/**
	 * Acknowledged with ZOK and no further action.
	 */
	@Override
	public int sciImCbRecvNetForbiddenNtf() {
		return ZOK;
	}

    /**
     * Forwards a one-to-one session invite with its session id, URI and name.
     */
    @Override
    public int sciImCbSingleInvite(long dwSessId, String pcUrl, String pcName) {
        logger.debug("sciImCbSingleInvite dwSessId = " + dwSessId + ",pcUrl=" + pcUrl
                + ",pcName= " + pcName);
        if (chatFeatureListener == null) {
            logger.error("Chat feature event listener is NOT ready. Please check.");
            return ZFAILED;
        }
        chatFeatureListener.onReceiveSingleInvite(dwSessId, pcUrl, pcName);
        return ZOK;
    }

	/**
	 * This single-argument variant is acknowledged with ZOK and not forwarded; the variant with a
	 * group URI below notifies the listener.
	 */
	@Override
	public int sciImSessChangeStatus(int sessStatus){
		return ZOK;
	}
	
	
	/**
	 * Stores the instance id against the global id only when both are non-empty; it does not need
	 * the listener and returns ZOK even when nothing is stored.
	 */
	@Override
	public int sciImCbInstanceId(String pcGlobalMsgId, String pcInstanceId,
			String pcConvId, String pcContId) {
		logger.debug("sciImCbInstanceId globalMsgId = " + pcGlobalMsgId + ",instanceId = " + pcInstanceId);
		if (!TextUtils.isEmpty(pcGlobalMsgId) && !TextUtils.isEmpty(pcInstanceId)) {
			MessageTable.getInstance().saveInstanceIdByGlobalMsgId(pcGlobalMsgId, pcInstanceId);
		}
		return ZOK;
	}
	
	/**
	 * Wraps the decoded text and coordinates in a location JSON string (longitude passed before
	 * latitude, label unused) and delivers it as an ordinary text message, so the HTML filter may
	 * also apply to it.
	 */
	@Override
	public int sciImCbRecvRcsLoc(String pcGlobalMsgId, String pcMsgDateTime,
			String pcPeerUri, String pcDisplayName, byte[] pcMsg, String label, String latitude,
			String longitude) {

		String message = null;
		try {
			message = new String(pcMsg, "utf-8");
		} catch(Exception e) {
			LogApi.e("IM_" + TAG, "sciImCbRecvRcsLoc: get msg failed.");
			return ZFAILED;
		}
		
		String locationJson = Conversation.getTextLocationJson(message, longitude, latitude, null);
		LogApi.d("IM_" + TAG, "sciImCbRecvRcsLoc");
		return sciImCbRecvMsg(pcGlobalMsgId, pcMsgDateTime, pcPeerUri,
				pcDisplayName, locationJson, null, 0, 0, 0, null, null, null, null, null, true, 0);
	}
	
	@Override
	public int sciImSessChangeStatus(int iSessStatus, String pcGroupUri) {
		LogApi.d("IM_" + TAG, "sciImSessChangeStatus statusCode = " + iSessStatus + " peerUri = " + pcGroupUri);
		if (chatFeatureListener == null) {
			logger.error("Chat feature event listener is NOT ready. Please check.");
			return ZFAILED;
		}
		chatFeatureListener.onImSessChangeStatus(iSessStatus, pcGroupUri);
		return ZOK;
	}

	@Override
	public int sciImCbRecvConfInvite(byte[] pcMsg) {
		// Decoding happens before the listener check, so a decode failure returns ZFAILED even
		// when no listener is set.
		String message = null;
		try {
			message = new String(pcMsg, "utf-8");
		} catch (Exception e) {
			LogApi.e("IM_" + TAG, "sciImCbRecvConfInvite: get msg failed.");
			return ZFAILED;
		}
		if (chatFeatureListener == null) {
			logger.error("Chat feature event listener is NOT ready. Please check.");
			return ZFAILED;
		}
		chatFeatureListener.onReceiveIncomingConfInviteMsg(message);

		return ZOK;
	}

    /**
     * stSubList is a list handle that this method deletes on both paths, after the early return
     * for an empty list and after the loop.
     */
    @Override
    public int sciImCbRecvSubGroupLIst(long stSubList) {
        int lstGetSize = SciPartp.lstGetSize(stSubList);
        LogApi.d("IM_" + TAG, "sciImCbRecvSubGroupLIst:" + lstGetSize);
        if(lstGetSize <= 0){
            SciPartp.lstDelete(stSubList);
            return ZOK;
        }
        // Each entry fills the same four-slot array; slot 1 holds the group chat URI, and each
        // non-empty URI makes the local user's address the owner of that group in MessageTable.
        String[] pcChatUri = new String[4];
        for(int m = 0; m < lstGetSize; m++){
            SciPartp.lstGetPartp(stSubList, m, pcChatUri);
            if(!TextUtils.isEmpty(pcChatUri[1])){
                String groupUri = pcChatUri[1];
                SciLog.d("IM_" + TAG, "Receive backup message report group chaturi:" + groupUri);
                MessageTable.getInstance().updateChatGroupOwnerByChatUri(groupUri,MessageTable.getInstance().getMyAddress());
            }else{
                SciLog.e("IM_" + TAG, "Receive backup message report, group chat uri == null");
            }
        }
        SciPartp.lstDelete(stSubList);
        return ZOK;
    }
    
    /**
     * Bulletins have no global id and are never marked as service messages; they are forwarded
     * with service kind PEER_TYPE_COSTUM (0) and peer type PEER_TYPE_ENTERPRISE_BULLETIN (7),
     * where ordinary text messages pass 0.
     */
    @Override
    public int sciImCbRecvEnterpriseBulletinMsg(long ulServiceType, String pcMsg,
            String pcDisplayName, String pcPeerUri, String pcCreateTime) {
        logger.debug("sciImCbRecvEnterpriseBulletinMsg " + "ulServiceType = " + ulServiceType
                + ",pcmsg = " + pcMsg + ",displayName:" + pcDisplayName
                + ",peerUri:" + pcPeerUri + ", createTime = " + pcCreateTime);
        if (chatFeatureListener == null) {
            logger.error("Chat feature event listener is NOT ready. Please check.");
            return ZFAILED;
        }
        boolean bSs = false;
        int refNum = 0;
        int current = 0;
        int total = 0;
        int iServiceKind = PEER_TYPE_COSTUM;
        int iPeerTypeOfJniEnum = PEER_TYPE_ENTERPRISE_BULLETIN;
        chatFeatureListener.onReceiveIncomingMessage(
                null, pcDisplayName, pcPeerUri, pcMsg,
            pcCreateTime, bSs, current, total, refNum,
            null,null, null,null,false,iServiceKind,iPeerTypeOfJniEnum);

        return ZOK;
    }
    public static final int PEER_TYPE_ENTERPRISE_BULLETIN = 7;
    public static final int PEER_TYPE_COSTUM = 0;
}
