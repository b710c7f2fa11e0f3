/*
 * Wraps the native messaging library (SciIm, SciShare, SciPartp) behind one process-wide instance
 * whose constructor registers the library's five callback objects, so events from the library have
 * a receiver before anything is sent. The app's chat and file listeners, set later, are handed on
 * to those callback objects and are also kept here to report local results such as group-creation
 * errors. Send methods optionally strip spaces and hyphens from recipients, build participant
 * lists that each method deletes after its native call, and turn a native return code of 0 into
 * true. Single and group text sends first try the location path in sendTextLocation, and file
 * sends pass any transfer id the library writes back to the file listener.
 */
package com.huawei.rcs.message;

import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciIm;
import com.huawei.sci.SciImCb;
import com.huawei.sci.SciPartp;
import com.huawei.sci.SciShare;
import com.huawei.sci.SciShareCb;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SciMessageManager {

    /**
     * Shared tag for both the Logger instance and the LogApi calls, so output from both logging
     * paths groups under one name.
     */
    private static final String                TAG              = "IM_" + SciMessageManager.class.getSimpleName();

    private static Logger                      logger           = Logger.getLogger(TAG);

    /**
     * Kept statically so the group-creation methods can report failures. It stays null until
     * setChatListener runs, and every use below checks for null first.
     */
    private static ImListener                  chatListener     = null;

    /**
     * Set by setFileTransferListener. Each use below checks for null, so file methods still work
     * without a listener, but transfer ids and reject or cancel events are then not passed on.
     */
    private static FileTransferCallback        fileListener     = null;

    /**
     * Callback singletons are fetched when the class loads so the constructor can register them
     * and the listener setters can forward to the same objects.
     */
    private static SciImCbImpl                 imCallback       = SciImCbImpl
            .getInstance();

    private static GroupChatEventReceiver      groupChatCallback = GroupChatEventReceiver
            .getInstance();

    private static ChatNoticeCallback          noticeCallback     = ChatNoticeCallback
            .getInstance();

    private static FileShareCallback           shareCallback    = FileShareCallback
            .getInstance();

    private static GroupShareEventReceiver     grpShareCallback = GroupShareEventReceiver
            .getInstance();

    private static SciMessageManager           instance         = null;

    /**
     * Synchronized lazy creation, so the constructor and its callback registration run only once
     * even when several threads ask for the instance at the same time.
     */
    public static synchronized SciMessageManager getInstance() {
        if (instance == null) {
            instance = new SciMessageManager();
        }
        return instance;
    }

    private SciMessageManager() {
        // Registration happens before the instance is returned, so no send can start before the
        // library's callbacks are in place.
        registerCallbacks();
        logger.info("Sci SmsExtTable Processer is loaded.");
    }

    /**
     * Binds the chat, group-chat and notice receivers to SciImCb, and the single and group
     * file-share receivers to SciShareCb.
     */
    private void registerCallbacks() {
        SciImCb.setCallback(imCallback);
        SciImCb.setGrpChatCallback(groupChatCallback);
        SciImCb.setNoticeCallback(noticeCallback);
        SciShareCb.setCallback(shareCallback);
        SciShareCb.setGrpShareCallback(grpShareCallback);
    }

    /**
     * File sends pass a preview image only when this returns true and the preview path is
     * non-empty; otherwise they pass null for the preview.
     */
    protected static boolean isIconSupported() {
        return SciShare.isSupIcon();
    }

    /**
     * Forwards one listener to all three chat-side callbacks. Passing null also clears the static
     * field, which turns off the error reports sent from the group-creation methods.
     */
    public void setChatListener(ImListener listener) {
        chatListener = listener;
        imCallback.setChatFeatureEventListener(chatListener);
        groupChatCallback.setListener(chatListener);
        noticeCallback.setListener(chatListener);
    }

    /**
     * Forwards one listener to the IM callback and both file-share callbacks, and keeps it for the
     * transfer-id, reject and cancel notices below.
     */
    public void setFileTransferListener(FileTransferCallback listener) {
        fileListener = listener;
        imCallback.setFileTransferFeatureEventListener(fileListener);
        shareCallback.setListener(fileListener);
        grpShareCallback.setListener(fileListener);
    }

    /**
     * Returns true only when the chosen native send returns 0. With URI adjustment on, a recipient
     * such as "+1 555-0100" is sent as "+15550100".
     */
    public boolean sendTextMessage(long dwMsgId, String strRecepient,
            String strContext, String strGlobalMsgId, int sendMode,
            int dwSegCurrentNumber, int dwSegTotalNumber, int dwSegRefNumber,
            String strConvId, String strContId, String strReplyToContId,
            String replyTo, int serviceKind) {
        String strNumber = strRecepient;
        // When Messaging reports no adjustment is needed, the recipient goes to the native call
        // unchanged, spaces and hyphens included.
        boolean needToAjust = Messaging.getInstance().getIsNeedToAdjustUri();
        if (needToAjust) {
            if (strRecepient != null) {
                strNumber = strRecepient.replace(" ", "");
            }
            // Checking strRecepient is enough here: whenever it is non-null, strNumber has already
            // been set to a non-null value on the line above.
            if (strRecepient != null) {
                strNumber = strNumber.replace("-", "");
            }
        }
        LogApi.d(TAG, "sendTextMessage msgId:" + dwMsgId + ", recipient:"
                + strRecepient + ", strGlobalMsgId:" + strGlobalMsgId
                + ", sendMode:" + sendMode + ", currentNumber:"
                + dwSegCurrentNumber + ", totalNumber:" + dwSegTotalNumber
                + ", refNumber:" + dwSegRefNumber + ", conversationId:"
                + strConvId + ", contributionId:" + strContId
                + ", replyToContributionId:" + strReplyToContId
                + ", replyTo:" + replyTo + ", serviceKind:" + serviceKind);
        // When the content is a location, nothing is sent through the text paths and res is the
        // location send's outcome. The location path gets the recipient as passed, not the
        // stripped strNumber.
        Boolean location = sendTextLocation(dwMsgId, strRecepient, strContext, 0,
                strGlobalMsgId, false, strConvId, strContId, strReplyToContId,
                replyTo);
        // A location result of TRUE gives true and FALSE gives false. The null check prevents
        // unboxing a null result.
        boolean res = location != null && location;
        if (location == null) {
            // sendMode 2 goes through imSendMsgSMS with a fixed mode of 2 and the segment fields,
            // passed in the order ref, total, current. Any other mode goes through imSendMsgG,
            // which receives sendMode and serviceKind but no segment data.
            if (sendMode == 2) {
                int ret = SciIm.imSendMsgSMS(dwMsgId, strNumber, strContext,
                        strGlobalMsgId, 2, dwSegRefNumber, dwSegTotalNumber,
                        dwSegCurrentNumber, strConvId, strContId,
                        strReplyToContId, replyTo);
                res = ret == 0;
            } else {
                int ret = SciIm.imSendMsgG(dwMsgId, strNumber, strContext,
                        strGlobalMsgId, sendMode, strConvId, strContId,
                        strReplyToContId, replyTo, serviceKind);
                res = ret == 0;
            }
        }
        return res;
    }

    /**
     * Treats strContext as a location message when it parses as a JSON object with a non-empty
     * "longitude". For a location, the result is whether the location send succeeded. Null means
     * plain text, and the caller should send it normally. Empty content returns null before any
     * parsing.
     */
    public Boolean sendTextLocation(long dwMsgId, String strRecepient,
            String strContext, long dwGroupId, String strGlobalMsgId,
            boolean chatGroup, String strConvId, String stContId,
            String strReplyToContId, String replyTo) {
        Boolean result = null;
        if (TextUtils.isEmpty(strContext)) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(strContext);
            // getString throws JSONException when "longitude" is absent, so a JSON object without
            // it lands in the catch and is treated as plain text, just like text that is not JSON
            // at all.
            String longitude = jsonObject.getString("longitude");
            if (!TextUtils.isEmpty(longitude)) {
                // Optional fields default to an empty body, an empty latitude and an accuracy of
                // "0" when they are missing.
                String body = jsonObject.optString("body", "");
                String latitude = jsonObject.optString("latitude", "");
                String accuracy = jsonObject.optString("accuracy", "0");
                LogApi.d(TAG, "sendTextLocationMsg msgId:" + dwMsgId
                        + ",longitude:" + longitude + ",latitude:" + latitude
                        + ",accuracy:" + accuracy);
                int ret = 0;
                // A one-to-one location uses the recipient plus the conversation, contribution and
                // reply ids. A group location uses dwGroupId only and drops those ids.
                if (!chatGroup) {
                    ret = SciIm.imSendRcsLoc(dwMsgId, strRecepient, body,
                            strGlobalMsgId, longitude, latitude, accuracy,
                            strConvId, stContId,strReplyToContId, replyTo);
                } else {
                    ret = SciIm.imSendGrpRcsLoc(dwMsgId, dwGroupId,
                            strGlobalMsgId, body, longitude, latitude, accuracy);
                }
                result = ret == 0;
                LogApi.d(TAG, "sendTextLocationMsg msgId:" + dwMsgId
                        + ",result:" + result);
                // Returning a non-null value here tells callers the content was handled as a
                // location, whether the send succeeded or not.
                return result;
            }
        } catch (JSONException e) {
            // not a location message
        }
        // Still null when "longitude" is present but empty. For example, {"longitude":""} is
        // returned as null and then sent as ordinary text.
        return result;
    }

    /**
     * Marks a received message as read through imReadMsg. It normalizes the recipient the same way
     * sendTextMessage does. receivedMsgId is used only in the log.
     */
    public boolean sendDisplayIndicator(long receivedMsgId, String recipient,
            String strGlobalMsgId, String strConvId, String strContentId,
            String strReplyToContId, String replyTo) {
        String number = recipient;
        boolean needToAjust = Messaging.getInstance().getIsNeedToAdjustUri();
        if (needToAjust) {
            if (recipient != null) {
                number = recipient.replace(" ", "");
            }
            if (recipient != null) {
                number = number.replace("-", "");
            }
        }
        logDebug("handleSendDisplayIndicator: receivedMsgId = " + receivedMsgId
                + "; recipient = " + recipient + "; globalMsgId = "
                + strGlobalMsgId + " number = " + number);
        int ret = SciIm.imReadMsg(number, strGlobalMsgId, strConvId,
                strContentId, strReplyToContId, replyTo);
        return ret == 0;
    }

    /**
     * Returns the raw native code, not a boolean. sendToList must be non-null. For ["a","b"], the
     * list holds a, b, then uriSendAs. An empty list still sends, with uriSendAs as the only
     * entry.
     */
    public int sendMassTextMessage(long recordId, String uriSendAs,
            List<String> sendToList, String strContext, String strGlobalMsgId,
            String strConvId, String strContId, String strReplyToContId,
            String replyTo, int serviceKind) {
        long lstPartplist = SciPartp.lstCreateWithType(4);
        Iterator<String> it = sendToList.iterator();
        StringBuffer sendToBuffer = new StringBuffer();
        while (it.hasNext()) {
            String sendTo = it.next();
            SciPartp.lstAddPartp(lstPartplist, null, sendTo);
            // The buffer exists only for the log line, so each entry carries a trailing ", ".
            sendToBuffer.append(sendTo + ", ");
        }
        SciPartp.lstAddPartp(lstPartplist, null, uriSendAs);
        LogApi.d(TAG, "sendMassTextMessage msgId:" + recordId + ", recipient:"
                + sendToBuffer.toString() + ", strGlobalMsgId:" + strGlobalMsgId
                + ", AS_URI:" + uriSendAs);
        int sciErrorCode = SciIm.imSendMassMsg(recordId, uriSendAs,
                strContext, strGlobalMsgId,
                9, lstPartplist,
                strConvId, strContId, strReplyToContId, replyTo, serviceKind);
        // The list is deleted whether or not the send succeeded, so its handle must not be used
        // after this point.
        SciPartp.lstDelete(lstPartplist);
        return sciErrorCode;
    }

    /**
     * Sends a one-to-one typing notice after the usual space and hyphen stripping. Returns true
     * when the native call returns 0.
     */
    public boolean sendComposingStatus(String recipient) {
        String number = recipient;
        boolean needToAjust = Messaging.getInstance().getIsNeedToAdjustUri();
        if (needToAjust) {
            if (recipient != null) {
                number = recipient.replace(" ", "");
            }
            if (recipient != null) {
                number = number.replace("-", "");
            }
        }
        logDebug("sendComposingStatus  number = " + number);
        int ret = SciIm.imSendCompStatus(number);
        return ret == 0;
    }

    /**
     * participants must be non-null because it is iterated directly. A null subject is sent as "".
     * The native call fills nlGlobalGroupId, but only the success flag is returned.
     */
    public boolean createGroup(long dwGroupId, String subject,
            String[] participants) {
        boolean result = false;
        logDebug("handleCreateGroup: threadId = " + dwGroupId + ",subject = "
                + subject + ", participants = " + Arrays.toString(participants));
        int ret = 0;
        long nlGlobalGroupId[] = { 0 };
        long lstPartickist = SciPartp.lstCreate();
        for (String uri : participants) {
            SciPartp.lstAddPartp(lstPartickist, null, uri);
        }
        if (null == subject) {
            subject = "";
        }
        ret = SciIm.imCreateGroup(dwGroupId, subject, lstPartickist,
                nlGlobalGroupId);
        result = (0 == ret);
        SciPartp.lstDelete(lstPartickist);
        // Failure is also pushed to the chat listener under the local dwGroupId, so callers that
        // ignore the return value still hear about it.
        if (!result && chatListener != null) {
            chatListener.onGroupChatCreatedError(dwGroupId);
        }
        return result;
    }

    /**
     * With no participants, the group is restored through imReCreatePubGroup using only the
     * subject, global id and chat URI. Otherwise imCreateGroupX also receives the member list,
     * Username and subscribeUri. An empty list is created and deleted in both cases.
     */
    public boolean reCreateGroup(long dwGroupId, String subject,
            String globalGrpId, String chatUri, String[] participants,
            String Username, String subscribeUri, long scGroupId) {
        boolean result = false;
        logDebug("handleReCreateGroup: threadId = " + dwGroupId
                + ",globalGrpId = " + globalGrpId + ", participants = "
                + Arrays.toString(participants));
        int ret = 0;
        long nlGlobalGroupId[] = { 0 };
        long lstPartickist = SciPartp.lstCreate();
        if (null != participants && participants.length > 0) {
            for (String uri : participants) {
                SciPartp.lstAddPartp(lstPartickist, null, uri);
            }
        }
        if (null == subject) {
            subject = "";
        }

        if (participants == null || participants.length == 0) {
            ret = SciIm.imReCreatePubGroup(dwGroupId, subject, globalGrpId,
                    chatUri, nlGlobalGroupId);
            result = (0 == ret);
        } else {
            ret = SciIm.imCreateGroupX(dwGroupId, subject, lstPartickist,
                    globalGrpId, chatUri, Username, subscribeUri,
                    null, nlGlobalGroupId);
            result = (0 == ret);
        }
        // Holds the id the library assigned, read from the out-array only on success. On failure
        // the log shows 0.
        long scGroupID = 0;
        if (result) {
            scGroupID = nlGlobalGroupId[0];
        }
        LogApi.d(TAG, "reCreateGroup scGroupId:" + scGroupID);
        SciPartp.lstDelete(lstPartickist);
        if (!result && chatListener != null) {
            chatListener.onGroupChatCreatedError(dwGroupId);
        }
        return result;
    }

    /**
     * The native call is keyed only by scGroupId. groupId appears only in the log.
     */
    public boolean modifySubject(long groupId, long scGroupId, String newSubject) {
        int ret = 0;
        logDebug("modifySubject: threadId = " + groupId + "; scGroupId = "
                + scGroupId + "; new subject = " + newSubject + ";");
        ret = SciIm.imModifySubject(scGroupId, newSubject);
        return ret == 0;
    }
    
    /**
     * Changes the user's display name in the group identified by scGroupId. groupId is only
     * logged.
     */
    public boolean modifyMyDispName(long groupId, long scGroupId, String newMyDispName) {
        int ret = 0;
        logDebug("modifyMyDispName: threadId = " + groupId + "; scGroupId = "
                + scGroupId + "; newMyDispName = " + newMyDispName);
        ret = SciIm.imModifyDispName(scGroupId, newMyDispName);
        return ret == 0;
    }

    /**
     * Unlike reCreateGroup, this always calls imCreateGroupX, even with no participants, and first
     * marks the list so the invite is not sent with it.
     */
    public boolean reCreateGroupX(long dwGroupId, String subject,
            String globalGrpId, String chatUri, String[] participants,
            String Username, String subscribeUri, long scGroupId) {
        int ret = 0;
        long nlGlobalGroupId[] = { 0 };
        long lstPartickist = SciPartp.lstCreate();
        logDebug("reCreateGroupX: threadId = " + dwGroupId + ",globalGrpId = "
                + globalGrpId + ", participants = "
                + Arrays.toString(participants));
        if (null != participants && participants.length > 0) {
            for (String uri : participants) {
                SciPartp.lstAddPartp(lstPartickist, null, uri);
            }
        }
        if (null == subject) {
            subject = "";
        }
        logDebug("reCreateGroupX: set invite is not with partpList false");
        // The flag is stored on the list handle, so it must be set before that handle is passed to
        // imCreateGroupX.
        SciPartp.setWithPartpLst(lstPartickist, false);
        ret = SciIm.imCreateGroupX(dwGroupId, subject, lstPartickist,
                globalGrpId, chatUri, Username, subscribeUri, null,
                nlGlobalGroupId);
        boolean result = (0 == ret);
        SciPartp.lstDelete(lstPartickist);
        // On success the assigned id replaces the scGroupId parameter, which is then only printed
        // in the log line below.
        if (result) {
            scGroupId = nlGlobalGroupId[0];
        }
        LogApi.d(TAG, "reCreateGroupX scGroupId:" + scGroupId);
        if (!result && chatListener != null) {
            chatListener.onGroupChatCreatedError(dwGroupId);
        }
        return result;
    }

    /**
     * Deletes the group through imDeleteGroup, keyed by scGroupId and strSubscribeUri. groupId
     * appears only in the log.
     */
    public boolean destroyGroup(long groupId, long scGroupId, String strSubscribeUri) {
        int ret = 0;
        logDebug("handleDestroyGroup: threadId = " + groupId + ", scGroupId"
                + scGroupId);
        ret = SciIm.imDeleteGroup(scGroupId, strSubscribeUri);
        return ret == 0;
    }

    /**
     * Same inputs as destroyGroup, but calls imDismissGroup instead of imDeleteGroup.
     */
    public boolean dismissGroup(long groupId, long scGroupId, String strSubscribeUri) {
        int ret = 0;
        logDebug("handleDismissGroup: threadId = " + groupId + ", scGroupId"
                + scGroupId);
        ret = SciIm.imDismissGroup(scGroupId, strSubscribeUri);
        return (ret == 0);
    }

    /**
     * Identifies the group by the user's IMS URI, global session id, subscribe URI and
     * conversation id instead of a native group id.
     */
    public boolean dismissGroupByGlobalId(long groupId, String strMyImsUri,
            String strGlobalSessionID, String strSubscribeUri,
            String strConversationId) {
        int ret = 0;
        logDebug("handleDismissGroupByGlobalId: threadId = " + groupId
                + ", globalGrpId" + strGlobalSessionID);
        ret = SciIm.imDismissGroupByGlobalId(strMyImsUri, strGlobalSessionID,
                strSubscribeUri, strConversationId);
        return 0 == ret;
    }

    /**
     * Leaves the group through imExitGroup, keyed by scGroupId and strSubscribeUri. groupId is
     * only logged.
     */
    public boolean exitGroup(long groupId, long scGroupId, String strSubscribeUri) {
        int ret = 0;
        logDebug("handleExitGroup: threadId = " + groupId + ", scGroupId"
                + scGroupId);
        ret = SciIm.imExitGroup(scGroupId, strSubscribeUri);
        return 0 == ret;

    }

    /**
     * The global-id counterpart of exitGroup, calling imExitGroupX with the same four identifiers
     * used by dismissGroupByGlobalId.
     */
    public boolean exitPermanentGroup(long groupId, String strMyImsUri,
            String strGlobalSessionID, String strSubscribeUri,
            String strConversationId) {
        int ret = 0;
        logDebug("handleExitPremanentGroup: threadId = " + groupId
                + ", globalGrpId=" + strGlobalSessionID + ", chatUri="
                + strSubscribeUri + ", convId" + strConversationId);
        ret = SciIm.imExitGroupX(strMyImsUri, strGlobalSessionID,
                strSubscribeUri, strConversationId);
        return 0 == ret;
    }

    /**
     * groupId is the key passed to the native layer for both the location send and the plain send.
     * The recipient and the conversation fields go to sendTextLocation as null.
     */
    public boolean sendGroupTextMessage(long msgId, long groupId,
            String sText, String strGlobalMsgId, int serviceKind) {
        logDebug("handleSendGroupTextMessage: msgId = " + msgId
                + "; scGroupId = " + groupId + "; context = " + sText
                + "; strGlobalMsgId = " + strGlobalMsgId + " serviceKind = "
                + serviceKind);
        // A null text becomes empty. The location check then returns null at once, and an empty
        // group message is sent.
        if (null == sText) {
            sText = "";
        }
        Boolean location = sendTextLocation(msgId, null, sText, groupId, strGlobalMsgId,
                true, null, null, null, null);
        boolean result = location != null && location;
        if (location == null) {
            // Reached only when the text is not a location, including any text whose "longitude"
            // is empty.
            int ret = SciIm.imSendGrpMsgG(msgId, groupId, strGlobalMsgId, sText, serviceKind);
            result = (0 == ret);
        }
        return result;
    }

    /**
     * Skips the location check and sends the text as is, with a fixed final argument of 1. A null
     * text is sent as "".
     */
    public boolean sendGroupTextMessageExt(long msgId, long scGroupId,
            String strSubscribeUri, String sText, String strGlobalMsgId) {
        int ret = 0;
        if (null == sText) {
            sText = "";
        }
        logDebug("sendGroupTextMessageExt: msgId = " + msgId
                + "; scGroupId = " + scGroupId + "; scGroupUri = "
                + strSubscribeUri + "; text = " + sText
                + "; strGlobalMsgId = " + strGlobalMsgId);
        ret = SciIm.imSendGrpMsgExt(msgId, scGroupId, strSubscribeUri,
                strGlobalMsgId, sText,
                1);
        return ret == 0;
    }

    /**
     * participants must be non-null, since both the log and the loop read it directly. The list is
     * deleted after imAddMemberX, whatever its result.
     */
    public boolean addChatGroupMembers(long dwGroupId, long scGroupId,
            String[] participants) {
        int ret = 0;
        logDebug("handleAddChatGroupMember: threadId = " + dwGroupId
                + "; scGroupId = " + scGroupId + "; participants.size = "
                + participants.length + ";");
        long lstPartickist = SciPartp.lstCreate();
        for (String uri : participants) {
            SciPartp.lstAddPartp(lstPartickist, null, uri);
        }
        ret = SciIm.imAddMemberX(scGroupId, lstPartickist);
        boolean result = ret == 0;
        SciPartp.lstDelete(lstPartickist);
        return result;
    }

    /**
     * Mirror of addChatGroupMembers that calls imRemoveMemberX. The same non-null rule applies to
     * participants.
     */
    public boolean removeChatGroupMembers(long dwGroupId, long scGroupId,
            String[] participants) {
        int ret = 0;
        logDebug("handleRemoveChatGroupMember: threadId = " + dwGroupId
                + "; scGroupId = " + scGroupId + "; participants.size = "
                + participants.length + ";");
        long lstPartickist = SciPartp.lstCreate();
        for (String uri : participants) {
            SciPartp.lstAddPartp(lstPartickist, null, uri);
        }
        ret = SciIm.imRemoveMemberX(scGroupId, lstPartickist);
        boolean result = ret == 0;
        SciPartp.lstDelete(lstPartickist);
        return result;
    }

    /**
     * Hands the group's chair role to strNumber through imTransferChairmanRight. dwGroupId is only
     * logged.
     */
    public boolean transferChairman(long dwGroupId, long scGroupId,
            String strNumber) {
        int ret = 0;
        logDebug("handleRemoveChatGroupMember: threadId = " + dwGroupId
                + "; scGroupId = " + scGroupId + "; memberNum = " + strNumber
                + ";");
        ret = SciIm.imTransferChairmanRight(scGroupId, strNumber);
        return ret == 0;
    }

    /**
     * Returns false without sending when no entry exists for recordId. Otherwise the entry
     * supplies the global transfer and message ids, the contribution ids and, through its thread,
     * the conversation id.
     */
    public boolean transferFile(long recordId, String destination,
            String sourceFile, String previewImage, int timeLen, int shareType,
            int serviceKind, String replyTo) {
        long transferIdarray[] = { 0 };
        boolean result = false;
        int ret = 0;
        boolean isReSend = false;
        boolean isSupIconByDm = false;
        boolean isIconExist = false;
        FileTransferEntry entry = MessageTable.getInstance()
                .getFileTransferEntryByRecordId(recordId);
        String dmDestination = destination;
        boolean needToAjust = Messaging.getInstance()
                .getIsNeedToAdjustUri();
        // destination is dereferenced without a null check, so it must be non-null whenever URI
        // adjustment is on.
        if (needToAjust) {
            dmDestination = destination.replace(" ", "");
            dmDestination = dmDestination.replace("-", "");
        }

        if (entry != null) {
            String globalTransferId = entry.getGlobalTransId();
            String globalMsgId = entry.getGlobalMsgId();
            String contId = entry.getContributionId();
            String replyToContId = entry.getReplyToContId();
            String convId = MessageTable.getInstance()
                    .getChatConversationIdByThreadId(entry.getThreadId());
            logDebug("transferFile: convId = " + convId + " contId = " + contId
                    + " threadId = " + entry.getThreadId());
            // A stored global message id means the file was sent before, so the native send is
            // told this is a resend.
            if (!TextUtils.isEmpty(globalMsgId)) {
                isReSend = true;
            }
            isSupIconByDm = isIconSupported();
            isIconExist = !TextUtils.isEmpty(previewImage);
            logDebug("transferFile: SciShareType:" + shareType + " recordId = "
                    + recordId + "; contact = " + destination + "; file = "
                    + sourceFile + ";" + " globalTransferId = "
                    + globalTransferId + ", previewFile:" + previewImage
                    + ", duration" + timeLen + ", isIconExist:" + isIconExist
                    + ", isSupIconByDm:" + isSupIconByDm + ", isResend:"
                    + isReSend + " ,globalMsgId:" + globalMsgId
                    + " ,serviceKind:" + serviceKind + ".");
            logDebug("transferFile: 11 convId = " + convId + " contId = "
                    + contId);
            // A serviceKind of 7 is passed on as 1. Every other value passes through unchanged.
            if (serviceKind == 7) {
                serviceKind = 1;
            }
            // The two branches differ only in the preview argument: previewImage when icons are
            // supported and a preview exists, null otherwise.
            if (isSupIconByDm && isIconExist) {
                ret = SciShare.sendFile(dmDestination, recordId, sourceFile,
                        timeLen, globalTransferId, transferIdarray,
                        previewImage, isReSend, shareType,
                        convId, contId, replyToContId,
                        serviceKind,replyTo);
                result = (0 == ret);
            } else {
                ret = SciShare.sendFile(dmDestination, recordId, sourceFile,
                        timeLen, globalTransferId, transferIdarray, null,
                        isReSend, shareType, convId, contId,
                        replyToContId, serviceKind,replyTo);
                result = (0 == ret);
            }
            // The id is saved whenever the library wrote a non-zero value, whether or not the
            // return code was 0.
            if (fileListener != null && transferIdarray[0] != 0) {
                fileListener.saveFileTransferId(recordId, transferIdarray[0]);
            }
        } else {
            logger.error("transferFile get the null entry by recordId["
                    + recordId + "].");
        }
        return result;
    }

    /**
     * Sends with only the account, record id, message id, source file and global id filled in.
     * Every other argument is null, and no transfer id is reported back.
     */
    public boolean sendFileMXExt(long fileRecordId, String account,
            String sourFullFile, String globalId, String strGlobalMsgId) {
        int iRet = 0;
        iRet = SciShare.sendFileMXExt(null, account, fileRecordId, strGlobalMsgId,
                sourFullFile, null, null, null, null, null, globalId);
        return (0 == iRet);
    }

    public boolean acceptFileTransfer(long msgId, long transferId,
            String strLocalFullFilename, int connectivity) {

        logDebug("handleAcceptFileTransfer: transferId = " + transferId
                + "; fullFilename = " + strLocalFullFilename + "; msgId = "
                + msgId + ";");

        // Accepts the incoming transfer and writes it to strLocalFullFilename. The call succeeds
        // when the native layer returns 0.
        return SciShare.accept(transferId, msgId, strLocalFullFilename) == 0;
    }

    /**
     * The listener hears of the rejection only when the native call succeeds and groupId is not
     * -1, so -1 suppresses the notice. filetype is only logged.
     */
    public boolean rejectFileTransfer(long groupId, long transferId,
            int filetype) {
        int ret = 0;
        logDebug("rejectFileTransfer: transferId = " + transferId
                + "; filetype = " + filetype + ";");
        ret = SciShare.reject(transferId);
        boolean success = (0 == ret);
        if (success && fileListener != null && groupId != -1) {
            fileListener.onFileTransferRejected(groupId, transferId);
        }
        return success;
    }

    /**
     * Unlike rejectFileTransfer, there is no -1 check: any groupId is passed to the listener after
     * a successful cancel.
     */
    public boolean cancelFileTransfer2(long groupId, long transferId) {
        int ret = 0;
        logDebug("cancelFileTransfer() transferId = " + transferId
                + ";msgId:" + groupId);
        ret = SciShare.cancel(transferId);
        boolean result = (0 == ret);
        if (result && fileListener != null) {
            fileListener.onFileTransferCanceled(groupId, transferId);
        }
        return result;
    }

    /**
     * The four sendFileMsgExtMode methods differ only in the mode value, 0 through 3, given to
     * imSendFileMsgExt. Each returns the raw native code.
     */
    public int sendFileMsgExtMode0(String imsi, String msrpUri, long msrpLen,
            String thumbnailPath, String thumbnailUri, String fileUrl,
            long messageDate) {
        return SciIm.imSendFileMsgExt(imsi, msrpUri, msrpLen,
                thumbnailPath, thumbnailUri, fileUrl,
                0, messageDate);
    }

    public int sendFileMsgExtMode1(String imsi, String msrpUri, long msrpLen,
            String thumbnailPath, String thumbnailUri, String fileUrl,
            long messageDate) {
        return SciIm.imSendFileMsgExt(imsi, msrpUri, msrpLen,
                thumbnailPath, thumbnailUri, fileUrl,
                1, messageDate);
    }

    public int sendFileMsgExtMode2(String imsi, String msrpUri, long msrpLen,
            String thumbnailPath, String thumbnailUri, String fileUrl,
            long messageDate) {
        return SciIm.imSendFileMsgExt(imsi, msrpUri, msrpLen,
                thumbnailPath, thumbnailUri, fileUrl,
                2, messageDate);
    }

    public int sendFileMsgExtMode3(String imsi, String msrpUri, long msrpLen,
            String thumbnailPath, String thumbnailUri, String fileUrl,
            long messageDate) {
        return SciIm.imSendFileMsgExt(imsi, msrpUri, msrpLen,
                thumbnailPath, thumbnailUri, fileUrl,
                3, messageDate);
    }

    /**
     * Adds a " -- " prefix to every debug message from this class that goes through the Logger.
     */
    private void logDebug(String log) {
        logger.debug(" -- " + log);
    }

    /**
     * Passes the location string to imSendLocPosG as is. Unlike sendTextLocation, it does not
     * parse JSON, and it normalizes the recipient first.
     */
    public boolean sendLocation(long recordId, String strRecepient,
            String location, String strGlobalMsgId, int serviceKind) {
        String number = strRecepient;
        boolean needToAjust = Messaging.getInstance()
                .getIsNeedToAdjustUri();
        if (needToAjust) {
            if (strRecepient != null) {
                number = strRecepient.replace(" ", "");
            }
            if (strRecepient != null) {
                number = number.replace("-", "");
            }
        }
        logDebug("handle sendLocation: msgId = " + recordId + "; recipient = "
                + strRecepient + "; strGlobalMsgId=" + strGlobalMsgId
                + "; location = " + location + " number = " + number
                + " serviceKind = " + serviceKind);
        int ret = 0;
        ret = SciIm.imSendLocPosG(recordId, number, location, strGlobalMsgId, serviceKind);
        return ret == 0;
    }

    /**
     * Null chatUri, subject, fileName, globalTransferId and previewImage become "". A null preview
     * therefore counts as missing. A null or empty participant list yields an empty native list.
     */
    public boolean transferGroupFile(long fileRecordId, String scGroupId,
            String chatUri, String subject, String[] participantslist,
            String fileName, int timeLen, String globalTransferId,
            String previewImage, int shareType, String convId, String contId,
            String replyToContId) {
        long[] transferId = { 0 };
        boolean ret = false;
        int sciErrorCode = 0;
        boolean isReSend = false;
        boolean isIconExist = false;
        boolean isSupIconByDm = false;
        if (null == chatUri) {
            chatUri = "";
        }
        if (null == subject) {
            subject = "";
        }
        if (null == fileName) {
            fileName = "";
        }
        if (null == globalTransferId) {
            globalTransferId = "";
        }
        if (null == previewImage) {
            previewImage = "";
        }
        logDebug("NodeSciAdapter.transferGroupFile: fileRecordId = " + fileRecordId
                        + " grobalGrpID = " + scGroupId + " chatUri = " + chatUri
                        + " subject = " + subject + " fileName = " + fileName
                        + " globalTransId = " + globalTransferId
                        + " timeLen = " + timeLen + " globalTransId:"
                        + globalTransferId + " previewImage:" + previewImage
                        + ", isResend:" + isReSend + ", shareType:" + shareType
                        + " conversationId:" + convId + " contributionId:"
                        + contId);
        long lstPartickist = SciPartp.lstCreate();
        if (null != participantslist && participantslist.length > 0) {
            for (String uri : participantslist) {
                SciPartp.lstAddPartp(lstPartickist, null, uri);
            }
        }

        // Resend state comes from the stored global message id for this record, looked up through
        // MessageTable rather than a transfer entry.
        String globalMsgId = MessageTable.queryFileGlobalMsgId(fileRecordId);
        if (!TextUtils.isEmpty(globalMsgId)) {
            isReSend = true;
        }
        isSupIconByDm = isIconSupported();
        isIconExist = !TextUtils.isEmpty(previewImage);
        logDebug("NodeSciAdapter.transferGroupFile: isIconExist:" + isIconExist
                        + ", isSupIconByDm:" + isSupIconByDm + ", globalMsgId:"
                        + globalMsgId + ", isResend:" + isReSend + ".");
        // Passes the preview only when icons are supported and previewImage is non-empty, as in
        // transferFile.
        if (isSupIconByDm && isIconExist) {
            sciErrorCode = SciShare.sendGrpFile(fileRecordId, scGroupId,
                    chatUri, subject, lstPartickist, fileName, timeLen,
                    globalTransferId, transferId, previewImage, isReSend,
                    shareType, convId, contId, replyToContId);
        } else {
            sciErrorCode = SciShare.sendGrpFile(fileRecordId, scGroupId,
                    chatUri, subject, lstPartickist, fileName, timeLen,
                    globalTransferId, transferId, null, isReSend, shareType,
                    convId, contId, replyToContId);
        }

        ret = (0 == sciErrorCode);
        SciPartp.lstDelete(lstPartickist);

        // Any non-zero transfer id written by the library is saved, regardless of sciErrorCode.
        if (fileListener != null && transferId[0] != 0) {
            fileListener.saveFileTransferId(fileRecordId, transferId[0]);
        }
        return ret;
    }

    /**
     * Mass-send version of transferGroupFile. It uses a type-4 list, appends uriSendAs after the
     * recipients and sends through sendFileForMass. sendToList must be non-null.
     */
    public boolean transferMassFile(long fileRecordId, String uriSendAs,
            List<String> sendToList, String fileName, int timeLen,
            String globalTransferId, String previewImage, int shareType,
            String conversationId, String contributionId, String replyToContId) {
        long[] transferId = { 0 };
        boolean ret = false;
        int sciErrorCode = 0;
        boolean isReSend = false;
        boolean isIconExist = false;
        boolean isSupIconByDm = false;
        if (null == fileName) {
            fileName = "";
        }
        if (null == globalTransferId) {
            globalTransferId = "";
        }
        if (null == previewImage) {
            previewImage = "";
        }

        long lstPartickist = SciPartp.lstCreateWithType(4);
        Iterator<String> it = sendToList.iterator();
        StringBuffer sendToBuffer = new StringBuffer();
        while (it.hasNext()) {
            String sendTo = it.next();
            SciPartp.lstAddPartp(lstPartickist, null, sendTo);
            sendToBuffer.append(sendTo + ", ");
        }
        logDebug("NodeSciAdapter.transferMassFile: fileRecordId = "
                        + fileRecordId + " recipient:" + sendToBuffer.toString()
                        + " fileName = " + fileName + " globalTransId = "
                        + globalTransferId + " timeLen = " + timeLen
                        + " globalTransId" + globalTransferId
                        + " previewImage:" + previewImage + ", isResend"
                        + isReSend + ", shareType" + shareType);
        // uriSendAs is added after the first log line, so that log lists only the recipients.
        SciPartp.lstAddPartp(lstPartickist, null, uriSendAs);
        String globalMsgId = MessageTable.queryFileGlobalMsgId(fileRecordId);
        if (!TextUtils.isEmpty(globalMsgId)) {
            isReSend = true;
        }
        isSupIconByDm = isIconSupported();
        isIconExist = !TextUtils.isEmpty(previewImage);
        logDebug("NodeSciAdapter.transferMassFile: isIconExist:" + isIconExist 
                     + ", isSupIconByDm:" + isSupIconByDm
                     + ", globalMsgId:" + globalMsgId + ", isResend:"
                     + isReSend + ".");
        if (isSupIconByDm && isIconExist) {
            sciErrorCode = SciShare.sendFileForMass(uriSendAs, fileRecordId,
                    lstPartickist, fileName, timeLen, globalTransferId,
                    transferId, previewImage, isReSend, shareType,
                    conversationId, contributionId, replyToContId);
        } else {
            sciErrorCode = SciShare.sendFileForMass(uriSendAs, fileRecordId,
                    lstPartickist, fileName, timeLen, globalTransferId,
                    transferId, null, isReSend, shareType, conversationId,
                    contributionId, replyToContId);
        }
        ret = (0 == sciErrorCode);
        SciPartp.lstDelete(lstPartickist);
        if (fileListener != null && transferId[0] != 0) {
            fileListener.saveFileTransferId(fileRecordId, transferId[0]);
        }
        return ret;
    }

    /**
     * Starts a download through SciShare.downloadFile. Any non-zero transfer id it writes back is
     * saved through the file listener.
     */
    public boolean downloadFile(String strSendTo, long recordId,
            String destFullFile, String fileName, String fileUrl,
            long fileSize, long fileDuration, long shareType, int notifyType,
            String strConvId, String strContId, String strReplyToMsgId) {
        long transferId[] = { 0 };
        int sciErrorCode = 0;
        boolean result = false;
        logDebug("downloadFile recordId:" + recordId + ", contact:" + strSendTo
                        + ", file:" + fileName + ", fileSize:" + fileSize
                        + ", timeLen:" + fileDuration + ", globalTransferId:"
                        + fileUrl + ", sciShareType:" + shareType
                        + ", transferType:" + notifyType + ", convId:"
                        + strConvId + ", contId:" + strContId);
        // fileSize and fileDuration come before fileUrl in this call, while shareType and
        // notifyType follow it. That order differs from this method's own parameter order.
        sciErrorCode = SciShare.downloadFile(
                strSendTo, recordId, destFullFile, fileName, fileSize,
                fileDuration, fileUrl, shareType, notifyType, transferId,
                strConvId, strContId, strReplyToMsgId);
        result = (0 == sciErrorCode);
        if (fileListener != null && transferId[0] != 0) {
            fileListener.saveFileTransferId(recordId, transferId[0]);
        }
        return result;
    }

    /**
     * Sends a group typing notice for a string group id, always passing true as the status flag.
     */
    public boolean sendGroupComposingStatus(String scGroupId) {
        int ret;
        logDebug("Sci sendGroupComposingStatus: groupId = " + scGroupId);
        ret = SciIm.imSendGroupCompStatus(scGroupId, true);
        return ret == 0;
    }

    /**
     * Each invite method calls the native layer without reading a return value, so callers get no
     * success or failure result.
     */
    public void acceptInvite(long session, String pcUri, String pcName) {
        SciIm.imInviteAccept(session, pcUri, pcName);
    }

    /**
     * Declines the one-to-one invite for the given session, logging the URI, session and name
     * first.
     */
    public void declineInvite(long session, String pcUri, String pcName) {
        LogApi.d(TAG, "singleInviteDecline() pcUri:" + pcUri + ", dwSessId:" + session + " pcName = " + pcName);
        SciIm.imInviteDecline(session, pcUri, pcName);
    }

    /**
     * Accepts a group invite for the given record and session, passing on the group name and the
     * string group id.
     */
    public void acceptGroupInvite(long recordId, long session, String groupName, String scGroupId) {
        SciIm.groupInviteAccept(recordId, session, groupName, scGroupId);
    }

    /**
     * Rejects a group invite for the given record and session, passing pcUri, pc and pcName
     * through unchanged.
     */
    public void rejectGroupInvite(long recordId, long session, String pcUri, long pc, String pcName) {
        SciIm.groupInviteReject(recordId, session, pcUri, pc, pcName);
    }
}
