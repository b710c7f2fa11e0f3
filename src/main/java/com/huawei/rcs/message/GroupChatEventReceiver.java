/*
 * Receives group-chat events from the SCI layer through the GrpChatCallback interface and forwards
 * each one to a single ImListener held by a lazily created singleton. Every callback first checks
 * that setListener has supplied a listener; if not, it logs an error and returns 1, otherwise it
 * forwards the event and returns 0. Incoming text and location messages both pass through
 * handleGroupMsg, which drops repeats and empty bodies and picks the listener method and sender
 * name from Messaging settings. The update and participant add/remove callbacks delete the
 * participant list handle once the listener has returned.
 */
package com.huawei.rcs.message;

import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciImCb;
import com.huawei.sci.SciPartp;

public final class GroupChatEventReceiver implements SciImCb.GrpChatCallback {
    /**
     * Stays null until setListener is called, and every callback checks it before forwarding, so
     * events that arrive before that point are refused with result 1.
     */
    private ImListener listener;

    private Logger logger = Logger.getLogger(getClass().getName());

    /**
     * Created on the first getInstance call; getInstance is synchronized so two threads making
     * that first call cannot build two receivers.
     */
    private static GroupChatEventReceiver instance = null;

    private GroupChatEventReceiver() {
    }

    /**
     * Package-private, so only classes in this package can fetch the receiver and register it or
     * set its listener.
     */
    static synchronized GroupChatEventReceiver getInstance() {
        if (instance == null) {
            instance = new GroupChatEventReceiver();
        }
        return instance;
    }

    public void setListener(ImListener listener2) {
        this.listener = listener2;
    }

    /**
     * Returns -1 when no listener is set; handleGroupMsg also reads -1 from queryGroupMsgId as "no
     * stored message with this id". handleGroupMsg checks the listener before calling here, so the
     * null branch only matters for other callers.
     */
    private long findGroupMsgId(String globalMsgId) {
        if (this.listener == null) {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
            return -1;
        }
        return this.listener.queryGroupMsgId(globalMsgId);
    }

    @Override // com.huawei.sci.SciImCb.GrpChatCallback
    public int sciImCbRecvGrpMsg(String pcGlobalMsgId, String pcMsgDateTime, long dwGroupId, String pcPeerDispName, String pcPrivateName, String pcUri, byte[] pucMsg, String pcContId, int eServiceKind) {
        // The byte payload is decoded with the platform default charset, while
        // sciImCbRecvGrpRcsLoc decodes its payload explicitly as UTF-8.
        return handleGroupMsg(pcGlobalMsgId, pcMsgDateTime, dwGroupId, pcPeerDispName, pcPrivateName, pcUri, new String(pucMsg), pcContId, eServiceKind);
    }

    /**
     * Returns 1 only when no listener is set; a dropped repeat, an empty body and a delivered
     * message all return 0, so the caller cannot tell them apart by the result.
     */
    public int handleGroupMsg(String pcGlobalMsgId, String pcMsgDateTime, long dwGroupId, String pcPeerDispName, String pcPrivateName, String pcUri, String strMsg, String pcContId, int eServiceKind) {
        this.logger.debug("sciImCbRecvGrpMsg 1-N dwGroupId = " + dwGroupId + ",pcGlobalMsgId = " + pcGlobalMsgId + ",pcMsgDateTime = " + pcMsgDateTime + ",iServiceKind = " + eServiceKind);
        if (this.listener == null) {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        // -1 means "not found". An empty or null global id skips the lookup, so such a message is
        // always treated as new unless its body is empty.
        long msgId = -1;
        if (!TextUtils.isEmpty(pcGlobalMsgId)) {
            msgId = findGroupMsgId(pcGlobalMsgId);
        }
        this.logger.debug("sciImCbRecvGrpMsg content = " + strMsg + " msgId = " + msgId);
        // Example: global id "abc" resolves to 42, so msgId is 42 and the message is only logged,
        // with result 0. An empty body is dropped the same way, whatever the id.
        if (msgId != -1 || TextUtils.isEmpty(strMsg)) {
            this.logger.debug("sciImCbRecvGrpMsg msg is exist pcGlobalMsgId = " + pcGlobalMsgId);
        } else if (strMsg.startsWith("http://maps.google.com")) {
            this.listener.onReceiveIncomingGroupLocationMessage(dwGroupId, pcPeerDispName, pcUri, strMsg, pcGlobalMsgId, pcMsgDateTime);
        } else {
            // The HTML-to-text conversion runs before either listener call below, so both branches
            // receive the filtered text.
            if (Messaging.getInstance().getIsSuptHtmlFilter()) {
                strMsg = ChatManager.htmlToText(strMsg);
            }
            // With the private IM extension enabled, the sender name passed is pcPrivateName
            // instead of pcPeerDispName; every other argument is identical.
            if (Messaging.getInstance().getIsSuptPrvImExt()) {
                this.listener.onReceiveIncomingGroupMessage(dwGroupId, pcPrivateName, pcUri, strMsg, pcGlobalMsgId, pcMsgDateTime, pcContId, eServiceKind);
            } else {
                this.listener.onReceiveIncomingGroupMessage(dwGroupId, pcPeerDispName, pcUri, strMsg, pcGlobalMsgId, pcMsgDateTime, pcContId, eServiceKind);
            }
        }
        return 0;
    }

    @Override // com.huawei.sci.SciImCb.GrpChatCallback
    public int sciImCbGroupCreated(long dwGroupId, long dwSessId, String pcGlobalGrpId, String pcChatUri, String pcConvId, String pcContId, String pcReplyToContId) {
        this.logger.debug("sciImCbGroupCreated dwGroupId = " + dwGroupId + " pcGlobalGrpId = " + pcGlobalGrpId + " pcChatUri = " + pcChatUri + " pcContId = " + pcContId + " pcReplyToContId = " + pcReplyToContId);
        if (this.listener == null) {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        this.listener.onGroupChatCreated(dwGroupId, dwSessId, pcGlobalGrpId, pcChatUri, pcConvId, pcContId, pcReplyToContId);
        return 0;
    }

    @Override // com.huawei.sci.SciImCb.GrpChatCallback
    public int sciImCbGroupInvited(long dwGroupId, String pcPeerDispName, String pcGlobalGrpId, String pcChatUri, String pcConvId, String pcContId, String pcReplyToContId) {
        this.logger.debug("sciImCbGroupInvited dwGroupId = " + dwGroupId + " pcGlobalGrpId = " + pcGlobalGrpId + " pcChatUri = " + pcChatUri + " pcConvId = " + pcConvId + " pcContId = " + pcContId + " pcReplyToContId = " + pcReplyToContId);
        if (this.listener == null) {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        this.listener.onGroupChatInvited(dwGroupId, pcPeerDispName, pcGlobalGrpId, pcChatUri, pcConvId, pcContId, pcReplyToContId);
        return 0;
    }

    @Override // com.huawei.sci.SciImCb.GrpChatCallback
    public int sciImCbGroupUpdate(long dwGroupId, long dwSessId, long dwPartpLstId, int enumGroupState) {
        this.logger.debug("sci_ImCbSetGroupChatUpdate dwGroupId = " + dwGroupId + "　grpConfState= " + enumGroupState);
        if (this.listener == null) {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        this.listener.onGroupChatUpdate(dwGroupId, dwSessId, dwPartpLstId, enumGroupState);
        // The participant list handle is freed once onGroupChatUpdate returns, so the listener
        // must read it during its own call. When no listener is set, the early return skips this
        // delete.
        SciPartp.lstDelete(dwPartpLstId);
        return 0;
    }

    @Override // com.huawei.sci.SciImCb.GrpChatCallback
    public int sciImCbGroupSubjectChange(long dwGroupId, String pcSubject) {
        this.logger.debug("sci_ImCbGroupSubjectChange dwGroupId = " + dwGroupId + "　pcSubject= " + pcSubject);
        if (this.listener == null) {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        this.listener.onGroupChatSubjectChange(dwGroupId, pcSubject);
        return 0;
    }

    @Override // com.huawei.sci.SciImCb.GrpChatCallback
    public int sciImCbGroupSubjectModifyStat(long dwGroupId, boolean bIsModify) {
        if (this.listener == null) {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        this.listener.onGroupSubjectModifyStat(dwGroupId, bIsModify);
        return 0;
    }

    @Override // com.huawei.sci.SciImCb.GrpChatCallback
    public int sciImCbGroupPartpAddOk(long dwGroupId, long dwSessId, long dwPartpLstId) {
        this.logger.debug("sciImCbGroupPartpAddOk dwGroupId = " + dwGroupId);
        if (this.listener == null) {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        this.listener.onGroupChatPartpAddOk(dwGroupId, dwSessId, dwPartpLstId);
        // Same rule as the group update: the list handle is valid only for the duration of
        // onGroupChatPartpAddOk.
        SciPartp.lstDelete(dwPartpLstId);
        return 0;
    }

    @Override // com.huawei.sci.SciImCb.GrpChatCallback
    public int sciImCbGroupPartpAddFailed(long dwGroupId, long dwSessId, long iStatCode, String pcPeerUri) {
        this.logger.debug("sciImCbGroupPartpAddFailed dwGroupId = " + dwGroupId + "　dwStatCode= " + iStatCode);
        if (this.listener == null) {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        this.listener.onGroupChatPartpAddFailed(dwGroupId, dwSessId, pcPeerUri, iStatCode);
        return 0;
    }

    @Override // com.huawei.sci.SciImCb.GrpChatCallback
    public int sciImCbGroupPartpRemoveOk(long dwGroupId, long dwSessId, long dwPartpLstId) {
        this.logger.debug("imCbGroupPartpRemoveOk dwGroupId = " + dwGroupId);
        if (this.listener == null) {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        this.listener.onGroupChatPartpRemoveOk(dwGroupId, dwSessId, dwPartpLstId);
        // The list handle is released after the listener returns, as in the add and update
        // callbacks.
        SciPartp.lstDelete(dwPartpLstId);
        return 0;
    }

    @Override // com.huawei.sci.SciImCb.GrpChatCallback
    public int sciImCbGroupPartpRemoveFailed(long dwGroupId, long dwSessId, long iStatCode, String pcPeerUri) {
        this.logger.debug("sciImCbGroupPartpRemoveFailed dwGroupId = " + dwGroupId + "　dwStatCode= " + iStatCode);
        if (this.listener == null) {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        this.listener.onGroupChatPartpRemoveFailed(dwGroupId, dwSessId, pcPeerUri, iStatCode);
        return 0;
    }

    @Override // com.huawei.sci.SciImCb.GrpChatCallback
    public int sciImCbGroupPartpEnter(long dwGroupId, long dwSessId, String pcPeerDispName, String pcPrivateName, String pcUri) {
        this.logger.debug("sciImCbGroupPartpEnter dwGroupId = " + dwGroupId);
        if (this.listener == null) {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        // pcPrivateName is received but not forwarded; only the display name and the URI reach the
        // listener.
        this.listener.onGroupChatPartpEnter(dwGroupId, dwSessId, pcPeerDispName, pcUri);
        return 0;
    }

    @Override // com.huawei.sci.SciImCb.GrpChatCallback
    public int sciImCbGroupPartpLeave(long dwGroupId, long dwSessId, String pcPeerDispName, String pcPrivateName, String pcUri) {
        this.logger.debug("sciImCbGroupPartpLeave dwGroupId = " + dwGroupId);
        if (this.listener == null) {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        // As with enter, pcPrivateName is dropped and only the display name and the URI are passed
        // on.
        this.listener.onGroupChatPartpLeave(dwGroupId, dwSessId, pcPeerDispName, pcUri);
        return 0;
    }

    @Override // com.huawei.sci.SciImCb.GrpChatCallback
    public int sciImCbGroupDeleted(long dwGroupId, long dwSessId, long dwStatusCode, long dwReasonCode, String pcStatusText, String pcReason) {
        this.logger.debug("sciImCbGroupDeleted, dwGroupId = " + dwGroupId + "dwStatusCode =" + dwStatusCode);
        if (this.listener == null) {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        this.listener.onGroupChatDeleted(dwGroupId, dwSessId, dwStatusCode, dwReasonCode, pcStatusText, pcReason);
        return 0;
    }

    @Override // com.huawei.sci.SciImCb.GrpChatCallback
    public int sciImCbGroupCanceled(long dwGroupId, long dwSessId, String pcGlobalGrpId) {
        this.logger.debug("sciImCbGroupCanceled, dwGroupId = " + dwGroupId + ",pcGlobalGrpId= " + pcGlobalGrpId);
        if (this.listener == null) {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        // dwSessId is logged nowhere and not forwarded; the listener gets only the group id and
        // the global group id.
        this.listener.onGroupChatCanceled(dwGroupId, pcGlobalGrpId);
        return 0;
    }

    @Override // com.huawei.sci.SciImCb.GrpChatCallback
    public int sciImCbGroupSendMsgOk(long dwMsgId) {
        this.logger.debug("sciImCbGroupSendMsgOk dwMsgId = " + dwMsgId);
        if (this.listener == null) {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        this.listener.onGroupChatSendMsgOk(dwMsgId);
        return 0;
    }

    @Override // com.huawei.sci.SciImCb.GrpChatCallback
    public int sciImCbGroupSendMsgFailed(long dwMsgId) {
        this.logger.debug("sciImCbGroupSendMsgFailed dwMsgId = " + dwMsgId);
        if (this.listener == null) {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        this.listener.onGroupChatSendMsgFailed(dwMsgId);
        return 0;
    }

    @Override // com.huawei.sci.SciImCb.GrpChatCallback
    public int sciImCbGroupSendFtHttpMsg(long dwUserMsgId, String pcGlobalGrpId, String pcGlobalMsgId, String pcContId) {
        this.logger.debug("sciImCbGroupSendFtHttpMsg dwUserMsgId = " + dwUserMsgId + ", pcGlobalGrpId = " + pcGlobalGrpId + ", pcGlobalMsgId = " + pcGlobalMsgId);
        if (this.listener == null) {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        this.listener.onGroupChatSendFtHttpMsg(dwUserMsgId, pcGlobalGrpId, pcGlobalMsgId, pcContId);
        return 0;
    }

    @Override // com.huawei.sci.SciImCb.GrpChatCallback
    public int sciImCbGroupInvite(long dwSessId, long dwPartpLstId, String pcGlobalGrpId, String pcSubject, String pcUri, String pcConvId, String pcChatUri) {
        this.logger.debug("sciImCbGroupInvite dwSessId = " + dwSessId + ",dwPartpLstId=" + dwPartpLstId + ",pcGlobalGrpId = " + pcGlobalGrpId + " pcSubject =" + pcSubject + " pcUri = " + pcUri + "convId = " + pcConvId + " chatUri : " + pcChatUri);
        if (this.listener == null) {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        // The participant list handle is handed to the listener and is not deleted in this method,
        // unlike in the update and participant add/remove callbacks.
        this.listener.onReceiveGroupInvite(dwSessId, dwPartpLstId, pcGlobalGrpId, pcSubject, pcUri, pcConvId, pcChatUri);
        return 0;
    }

    @Override // com.huawei.sci.SciImCb.GrpChatCallback
    public int sciImCbRecvGrpRcsLoc(String pcGlobalMsgId, String pcMsgDateTime, long dwGroupId, String pcPeerDispName, String pcPrivateName, String pcUri, byte[] pucMsg, String pcLat, String pcLng, String pcLocError) {
        // Decodes the payload as UTF-8, wraps it with the coordinates and the error text through
        // Conversation.getTextLocationJson, then reuses handleGroupMsg with no content id and
        // service kind 0.
        String recStr;
        try {
            recStr = new String(pucMsg, "utf-8");
        } catch (Exception e) {
            LogApi.e("IM_SciImGroupCbImpl", "sciImCbRecvIPSMSMsg: get pcMsg failed.");
            // A decoding failure returns 1 before the listener is checked, so this result can come
            // from either a bad payload or a missing listener.
            return 1;
        }
        String msg = Conversation.getTextLocationJson(recStr, pcLng, pcLat, pcLocError);
        LogApi.d("IM_SciImGroupCbImpl", "sciImCbRecvGrpRcsLoc");
        // A null JSON result becomes an empty string, which handleGroupMsg drops as an empty body
        // (result 0 if a listener is set). Both return paths make the same call.
        if (msg == null) {
            msg = "";
            return handleGroupMsg(pcGlobalMsgId, pcMsgDateTime, dwGroupId, pcPeerDispName, pcPrivateName, pcUri, msg, null, 0);
        }
        return handleGroupMsg(pcGlobalMsgId, pcMsgDateTime, dwGroupId, pcPeerDispName, pcPrivateName, pcUri, msg, null, 0);
    }

    @Override // com.huawei.sci.SciImCb.GrpChatCallback
    public int sciImCbGroupNotFound(long dwGroupId, long dwSessId, String pcGlobalGrpId, String pcChatUri) {
        this.logger.debug("imCbGroupNotFound, dwGroupId = " + dwGroupId);
        if (this.listener == null) {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        this.listener.onGroupChatNotFound(dwGroupId, dwSessId, pcGlobalGrpId, pcChatUri);
        return 0;
    }
}
