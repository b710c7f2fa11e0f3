package com.huawei.rcs.message;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciPartp;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives file transfer callbacks. Each callback finds the transfer entry, updates it and its
 * linked message, notifies listeners and broadcasts failures.
 */
public class FileTransferManager
  implements FileTransferCallback
{
  private Logger logger = Logger.getLogger("IM_FileTransferManager");
  private Context context;
  /**
   * Shared by every instance. Each listener is told of failure, cancel and terminate for the
   * record id.
   */
  private static final List<FileTransferEventListener> listeners = new ArrayList<>();
  private static final String defaultStoredLocation = SysApi.DEFAULT_FILE_STORED_LOCATION;
  private String activeGroup = null;
  private static MessageRetryManager eventHelper = null;
  private static boolean autoAcceptGroupVcard = false;
  private static boolean ftSupportUndelivered = false;

  @Override
  public void onFileTransferFailed(long recordIdFromClient, long transferId, long stateCode)
  {
    // Looks up by the client record id first and falls back to the transfer id. If neither finds
    // an entry, the callback is dropped with no status change.
    FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordIdFromClient);

    if (null == fileTransferEntry) {
      this.logger.debug("onFileTransferFailed() getFileTransferEntryByRecordId Error recordId = " + recordIdFromClient + " transferId = " + transferId + " stateCode = " + stateCode);

      fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByTransferId(transferId);

      if (null == fileTransferEntry) {
        this.logger.debug("onFileTransferFailed() getFileTransferEntryByTransferId Error ");

        return;
      }
    }

    // Only when undelivered support is on, auto resend is off and the helper is set.
    if ((ftSupportUndelivered) && (!(MessageRetryManager.isSupAutoResend())) && (null != eventHelper)) {
      MessageRetryManager.removeFromResendList(fileTransferEntry.getGlobalTransId());
    }

    this.logger.debug("sa_ShareSendFailed:globalmsgId = " + fileTransferEntry.getGlobalMsgId() + " globalTranfId = " + fileTransferEntry.getGlobalTransId() + " filename = " + fileTransferEntry.getFileName());

    // Status 3 is treated as completed, so a late failure callback must not overwrite it. The
    // resend-list removal above still runs before this check.
    if (fileTransferEntry.getStatus() == 3) {
      this.logger.debug("onFileTransferFailed() already completed recordId = " + recordIdFromClient + " transferId = " + transferId);

      return;
    }

    this.logger.debug("onFileTransferFailed() getFileTransferEntryByTransferId ok");

    long recordId = fileTransferEntry.getRecordId();

    boolean bNeedCreate = false;
    boolean bNeedSend = false;

    // Group chat types: a pending group creation for this thread also keeps the transfer from
    // being marked failed.
    if ((0x2 == fileTransferEntry.getChatType()) || 
      (0x3 == fileTransferEntry.getChatType()))
    {
      ChatGroupEntry entry = (ChatGroupEntry)MessageRetryManager.getGroupWaitCreateMap().get(fileTransferEntry.getThreadId());
      if (null != entry) {
        bNeedCreate = true;
      }

      bNeedSend = MessageRetryManager.retrySend(fileTransferEntry.getGlobalTransId(), fileTransferEntry.getType(), fileTransferEntry.getChatType());
    }

    if (0x1 == fileTransferEntry.getChatType()) {
      bNeedSend = MessageRetryManager.retrySend(fileTransferEntry.getGlobalTransId(), fileTransferEntry.getType(), fileTransferEntry.getChatType());
    }

    this.logger.debug("onFileTransferFailed: threadId  " + fileTransferEntry.getThreadId() + " bNeedCreate = " + bNeedCreate + " bNeedSend = " + bNeedSend);

    // For an outgoing (type 2) transfer that waits on group creation or was accepted for retry,
    // the record goes back to status 0. Listeners, the message row and the failure broadcast are
    // all skipped, so the retry looks like a fresh send.
    if ((0x2 == fileTransferEntry.getType()) && ((bNeedCreate) || (bNeedSend))) {
      MessageTable.getInstance().updateFileTransferStatus(recordId, 0);

      return;
    }

    boolean result = MessageTable.getInstance().updateFileTransferStatus(recordId, 7);

    String fullFilename = fileTransferEntry.getFileName();

    String filetype = fileTransferEntry.getFiletype();

    this.logger.debug(" onFileTransferFailed fullFilename = " + fullFilename + " filetype = " + filetype);

    // A 404 marks the file validity as -2 and persists only that column.
    if (stateCode == 404L) {
      fileTransferEntry.setFileValidity(-2L);

      FileTransferTable.updateFileTransfer(this.context.getContentResolver(), fileTransferEntry, new String[] { "file_validity" });
    }

    fileTransferEntry.setStatus(7);

    updateMessageStatus(fileTransferEntry, 7);

    for (FileTransferEventListener listener : listeners) {
      listener.onFileTransferFailed(recordId);
    }

    // Must be set before broadcastMessageFailed, which copies the entry's state code into the
    // broadcast FileMessage.
    fileTransferEntry.setStateCode(stateCode);
    int broadCastStatus = broadcastMessageFailed(fileTransferEntry);

    // Analysis is skipped for "rcs.im" entries, which are reported as text messages.
    if (!(filetype.equals("rcs.im"))) {
      MessagingApi.ananlysis(recordId, false);
    }

    this.logger.debug("onFileTransferFailed() Update file transfer status to FAILED: _id=" + recordId + ", transferId=" + transferId + ", result=" + result + ",broadCastStatus:" + broadCastStatus);
  }

  @Override
  public void onFileTransferCanceled(long recordIdFromClient, long transferId)
  {
    // Same lookup order as the failure path. Unlike that path, there is no completed-status check,
    // so a cancel is always recorded.
    FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordIdFromClient);

    if (null == fileTransferEntry) {
      this.logger.debug("onFileTransferCanceled Error recordId = " + recordIdFromClient + " transferId = " + transferId);

      fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByTransferId(transferId);

      if (null == fileTransferEntry) {
        this.logger.debug("onFileTransferCanceled() getFileTransferEntryByTransferId Error ");

        return;
      }
    }

    long recordId = fileTransferEntry.getRecordId();
    boolean result = MessageTable.getInstance().updateFileTransferStatus(recordId, 4);

    String filetype = fileTransferEntry.getFiletype();

    if (null != eventHelper) {
      MessageRetryManager.removeFromResendList(fileTransferEntry.getGlobalTransId());
    }

    updateMessageStatus(fileTransferEntry, 4);

    fileTransferEntry.setStatus(4);

    for (FileTransferEventListener listener : listeners) {
      listener.onFileTransferCanceled(recordId);
    }

    int broadCastStatus = broadcastMessageFailed(fileTransferEntry);

    if (!(filetype.equals("rcs.im"))) {
      MessagingApi.ananlysis(recordId, true);
    }

    this.logger.debug("onFileTransferCanceled() Update file transfer status to CANCELED: _id=" + recordId + ", transferId=" + transferId + ", result=" + result + ",broadCastStatus:" + broadCastStatus);
  }

  /**
   * Always reports status 64, whether the transfer failed, was canceled or was terminated. Entries
   * of filetype "rcs.im" are broadcast as a text message; all others are broadcast as a
   * FileMessage carrying the entry's state code. The local broadcast with the peer URI follows in
   * every case.
   */
  private int broadcastMessageFailed(FileTransferEntry entry)
  {
    int broadCastStatus = 64;
    long recordId = entry.getRecordId();
    String filetype = entry.getFiletype();
    long stateCode = entry.getStateCode();

    if (filetype.equals("rcs.im")) {
      broadcastMessageStatus(MessageTable.getInstance().getFileMessageToTextMessageByRecordId(recordId), broadCastStatus);
    }
    else
    {
      FileMessage fileMessage = getFileMessageByEntry(entry);
      fileMessage.setStateCode(stateCode);
      broadcastMessageStatus(fileMessage, broadCastStatus);
    }

    LogApi.d("IM_FileTransferManager", "broadCastMessageStatusAsFail peerUri = " + entry.getPeerUri());
    Intent faildTransferIntent = new Intent("com.huawei.rcs.MESSAGE_FAILED_OPTION");

    faildTransferIntent.putExtra("com.huawei.rcs.MESSAGE_FAILED_PEERURI", entry.getPeerUri());

    LocalBroadcastManager.getInstance(context).sendBroadcast(faildTransferIntent);
    return broadCastStatus;
  }

  private FileMessage getFileMessageByEntry(FileTransferEntry entry)
  {
    if (null == entry) {
      this.logger.error("getFileMessageByFileEntry() null == entry Error ");
      return null;
    }
    FileMessage fileMessageRecord = MessageTable.getInstance().getFileMessageByRecordId(entry.getRecordId());

    if (null == fileMessageRecord) {
      this.logger.error("getFileMessageByFileEntry null == message recordId = " + entry.getRecordId() + " transferId = " + entry.getTransferId());

      fileMessageRecord = MessageTable.getInstance().getFileMessageByTransferId(entry.getTransferId());
      if (null == fileMessageRecord) {
        this.logger.error("getFileMessageByFileEntry() getFileMessageByTransferId Error ");

        return null;
      }
    } else {
      this.logger.info("getFileMessageByFileEntry()  ok message keyId = " + fileMessageRecord.getKeyId() + " status = " + fileMessageRecord.getStatus());
    }

    return fileMessageRecord;
  }

  public void onFileTransferTerminated(long recordIdFromClient, long transferId)
  {
    FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordIdFromClient);

    if (null == fileTransferEntry) {
      this.logger.debug("onFileTransferTerminated Error recordId = " + recordIdFromClient + " transferId = " + transferId);

      fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByTransferId(transferId);

      if (null == fileTransferEntry) {
        this.logger.debug("onFileTransferTerminated() getFileTransferEntryByTransferId Error ");

        return;
      }
    }

    long recordId = fileTransferEntry.getRecordId();

    boolean bNeedCreate = false;
    boolean bNeedSend = false;

    // Here only chat type 2 is checked for pending group creation; type 3 falls through to a plain
    // failure.
    if (0x2 == fileTransferEntry.getChatType()) {
      ChatGroupEntry entry = (ChatGroupEntry)MessageRetryManager.getGroupWaitCreateMap().get(fileTransferEntry.getThreadId());
      if (null != entry) {
        bNeedCreate = true;
      }
      bNeedSend = MessageRetryManager.retrySend(fileTransferEntry.getGlobalTransId(), fileTransferEntry.getType(), fileTransferEntry.getChatType());
    }

    if (0x1 == fileTransferEntry.getChatType()) {
      bNeedSend = MessageRetryManager.retrySend(fileTransferEntry.getGlobalTransId(), fileTransferEntry.getType(), fileTransferEntry.getChatType());
    }

    this.logger.debug("onFileTransferFailed: threadId  " + fileTransferEntry.getThreadId() + " bNeedCreate = " + bNeedCreate + " bNeedSend = " + bNeedSend);

    // Unlike the failure path, this returns without touching the record, so it keeps whatever
    // status it already had.
    if ((0x2 == fileTransferEntry.getType()) && ((bNeedCreate) || (bNeedSend))) {
      return;
    }

    boolean result = MessageTable.getInstance().updateFileTransferStatus(recordId, 6);

    updateMessageStatus(fileTransferEntry, 6);

    fileTransferEntry.setStatus(6);

    for (FileTransferEventListener listener : listeners) {
      listener.onFileTransferTerminated(recordId);
    }

    int broadCastStatus = broadcastMessageFailed(fileTransferEntry);

    this.logger.debug("onFileTransferTerminated() Update file transfer status to CANCELED: recordId=" + recordId + ", transferId=" + transferId + ", result=" + result + ",broadCastStatus:" + broadCastStatus);
  }

  @Override
  public boolean saveFileTransferId(long recordIdFromClient, long transferId)
  {
    boolean result = MessageTable.getInstance().saveFileTransferId(recordIdFromClient, transferId);

    this.logger.debug("saveFileTransferId: recordId=" + recordIdFromClient + ", transferId=" + transferId + ", result=" + result);

    return result;
  }

  @Override
  public boolean saveFileGlobalTransferId(long recordId, String pcGlobalTranfId)
  {
    // Only the record id and global id are set, and only the "global_trans_id" column is written.
    // Returns true when at least one row was updated.
    FileTransferEntry entry = new FileTransferEntry();
    entry.setRecordId(recordId);
    entry.setGlobalTransId(pcGlobalTranfId);

    int result = FileTransferTable.updateFileTransfer(this.context.getContentResolver(), entry, new String[] { "global_trans_id" });

    this.logger.debug("saveFileTransferId: recordId=" + recordId + ", transferId=" + pcGlobalTranfId + ", result=" + result);
    return result > 0;
  }

  public long queryFileTransferRecordId(long transferId)
  {
    long recordId = MessageTable.getInstance().queryFileTransferRecordId(transferId);

    this.logger.debug("queryFileTransferRecordId: transferId=" + transferId + ", return:recordId=" + recordId);

    return recordId;
  }

  public long queryFileStatus(String pcGlobalTranfId)
  {
    long status = MessageTable.getInstance().queryFileTransferStatus(pcGlobalTranfId);

    this.logger.debug("queryFileStatus: transferId=" + pcGlobalTranfId + ", return:status=" + status);

    return status;
  }

  @Override
  public long queryFileMsgId(String pcGlobalTranfId)
  {
    long globalMsgId = MessageTable.getInstance().queryFileTransferRecordId(pcGlobalTranfId);

    this.logger.debug("queryFileMsgId: pcGlobalTransId=" + pcGlobalTranfId + ", return: msgId = " + globalMsgId);
    return globalMsgId;
  }

  @Override
  public long saveGlobalMsgId(long recordId, String pcGlobalMsgId)
  {
    // Returns 0 when no entry exists for the record id, otherwise the updated row count.
    FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
    if (null == fileTransferEntry) {
      this.logger.debug("saveGlobalMsgId Error recordId = " + recordId + " pcGlobalMsgId = " + pcGlobalMsgId);

      return 0L;
    }

    int count = MessageTable.getInstance().saveFileGlobalMsgId(recordId, pcGlobalMsgId, fileTransferEntry.getChatType(), fileTransferEntry.getMessageID());

    this.logger.debug("saveGlobalMsgId: pcGlobalMsgId = " + pcGlobalMsgId + " recordId = " + recordId + " conut = " + count);
    return count;
  }

  /**
   * Mirrors a file transfer status onto the linked message row. Returns false only for a null
   * entry or message id -1 (no linked message). Otherwise it returns true, even when the chat type
   * or status matched nothing and no row changed. Statuses 0-2 count as in progress, 3 as done,
   * and 4-7 as failure. Status 11 is handled only for outgoing one-to-one transfers.
   */
  private boolean updateMessageStatus(FileTransferEntry fileEntry, int status) {
    if (null == fileEntry) {
      return false;
    }

    long messageId = fileEntry.getMessageID();
    if (-1L == messageId) {
      return false;
    }

    this.logger.debug("markFileTransferStatus msgId = " + messageId + " status = " + status + " chatType = " + fileEntry.getChatType() + " type = " + fileEntry.getType());

    // Chat types 2 and 3 write to group message status; type 1 writes to the one-to-one text
    // message status.
    if ((0x2 == fileEntry.getChatType()) || (0x3 == fileEntry.getChatType()))
    {
      switch (status)
      {
      case 0:
      case 1:
      case 2:
        // In the group branch, a type other than 1 or 2 leaves the row unchanged here. For status
        // 3 and 4-7, any non-2 type takes the incoming branch.
        if (0x2 == fileEntry.getType())
          MessageTable.getInstance().markGroupMessageStatus(messageId, 0);
        else if (0x1 == fileEntry.getType())
          MessageTable.getInstance().markGroupMessageStatus(messageId, 5);
        break;
      case 3:
        if (0x2 == fileEntry.getType())
          MessageTable.getInstance().markGroupMessageStatus(messageId, 1);
        else
          MessageTable.getInstance().markGroupMessageStatus(messageId, 6);
        break;
      case 4:
      case 5:
      case 6:
      case 7:
        if (0x2 == fileEntry.getType())
          MessageTable.getInstance().markSendingGroupMessageStatusAsFailed(messageId);
        else
          MessageTable.getInstance().markGroupMessageStatus(messageId, 4);
        break;
      default:
        break;
      }

    }
    else if (0x1 == fileEntry.getChatType())
    {
      switch (status)
      {
      case 0:
      case 1:
      case 2:
        if (0x2 == fileEntry.getType())
          MessageTable.markOutgoingTextMessageStatusAsSending(messageId);
        else if (0x1 == fileEntry.getType())
          MessageTable.markIncomingTextMessageStatusAsRecving(messageId);
        break;
      case 3:
        if (0x2 == fileEntry.getType())
          MessageTable.markOutgoingTextMessageStatusAsSent(messageId);
        else
          MessageTable.markTextMessageStatus(messageId, 6);
        break;
      case 4:
      case 5:
      case 6:
      case 7:
        if (0x2 == fileEntry.getType())
          MessageTable.getInstance().markOutgoingTextMessageStatusAsFailure(messageId);
        else
          MessageTable.markTextMessageStatus(messageId, 64);
        break;
      case 11:
        if (0x2 == fileEntry.getType()) {
          MessageTable.markOutgoingTextMessageStatusAsUndelivered(messageId);
        }
        break;
      default:
        break;
      }
    }

    return true;
  }

  /**
   * A single slot: registering another group replaces the previous one.
   */
  public void registerActiveGroup(String displayName) {
    this.activeGroup = displayName;
  }

  /**
   * Clears the slot whatever name is passed.
   */
  public void removeActiveGroup(String displayName) {
    this.activeGroup = null;
  }

  /**
   * False when no group is registered.
   */
  private boolean isActiveGroup(String displayName) {
    boolean isActiveGroup = false;
    if (null != this.activeGroup) {
      isActiveGroup = this.activeGroup.equals(displayName);
    }
    return isActiveGroup;
  }

  // Adds every participant of the list except the group owner as a member and records a "member entered" message.
  private boolean addGroupMembers(ChatGroupEntry cgEntry, long lstId, boolean IsInsert) {
    // An empty or invalid list returns false without adding members or messages.
    int count = SciPartp.lstGetSize(lstId);

    if (count <= 0) {
      return false;
    }

    long threadId = cgEntry.getThreadId();
    String groupName = cgEntry.getName();

    boolean isActiveGroup = isActiveGroup(groupName);

    String ownerUri = cgEntry.getOwnerAddr();
    // A null owner becomes "" so compareUri always gets a string.
    if (null == ownerUri) {
      ownerUri = "";
    }
    String tn = "";
    String tempMemberUri = "";

    String[] partp = new String[4];
    for (int i = 0; i < count; ++i) {
      // partp[1] holds the participant URI and partp[3] the numeric role. Integer.parseInt throws
      // if the role is not a number.
      SciPartp.lstGetPartp(lstId, i, partp);

      String uri = SciCfg.getUriUserPart(partp[1]);

      int partpRole = ChatMemberTable.convertMTCPartpRoleToSAPartpRole(Integer.parseInt(partp[3]));

      if (SysApi.PhoneUtils.compareUri(ownerUri, uri)) {
        continue;
      }

      // Builds a comma-separated URI list, e.g. "a" then "a,b".
      if ("".equals(tempMemberUri)) {
        tempMemberUri = uri;
      } else {
        tempMemberUri = tempMemberUri + "," + uri;
      }

      MessageTable.getInstance().addGroupChatMember(threadId, null, uri, 1, partpRole);
    }

    if (!("".equals(tempMemberUri))) {
      if (IsInsert)
        MessageTable.getInstance().insertMemberEnterTextGroupMessage(threadId, tempMemberUri, isActiveGroup);
      else {
        MessageTable.getInstance().addMemberEnterTextGroupMessage(threadId, tempMemberUri, isActiveGroup);
      }

      this.logger.debug("addGroupPartpLstMember groupname" + groupName + " enter member:" + tempMemberUri);
    } else {
      // With no non-owner member, an entered message with an empty list is written only on the
      // insert path.
      if (IsInsert) {
        MessageTable.getInstance().insertMemberEnterTextGroupMessage(threadId, "", isActiveGroup);
      }

      this.logger.debug("addGroupPartpLstMember groupname" + groupName + " no member");
    }

    return true;
  }
}
