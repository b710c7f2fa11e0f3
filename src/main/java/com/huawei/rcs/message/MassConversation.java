/*
 * Models a conversation that sends one message to a list of recipients at once and keeps a mass id
 * alongside the inherited thread id. A conversation is obtained either by createMass, which turns
 * group names into chat URIs and hands the list to Messaging, or by looking up a mass id in the
 * group table. The send methods share one flow: check the input, get the Messaging singleton, run
 * the MessagingApi file checks, start a mass transfer with threadId and recipients, then read the
 * stored message back from MessageTable by id or session id. Many overrides return null, false or
 * 0 without doing anything, so only text, image (with preview), vcard, video, voice and file
 * sending have effect.
 */
package com.huawei.rcs.message;

import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.sci.SciLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * recipients and massId are set once by the constructor; threadId, lastMsg and chatType are fields
 * inherited from Conversation and shared by all the send methods.
 */
public class MassConversation
  extends Conversation
{
  /**
   * Returned by createMassByMemberList and getMassId; getMassConversationByMassId maps it back to
   * a thread id by using it as a group name.
   */
  private String massId;
  /**
   * Passed unchanged to every Messaging send and transfer call; the constructor stores the
   * caller's list reference, so later changes to that list are seen here.
   */
  private List<String> recipients;
  
  /**
   * Only stores its arguments without checking them, so a null recipients list reaches the send
   * calls as is.
   */
  protected MassConversation(List<String> recipients, Message lastMsg, long threadId, String massId)
  {
    this.recipients = recipients;
    this.lastMsg = lastMsg;
    this.threadId = threadId;
    // chat type 3 marks a mass conversation
    this.chatType = 3;
    this.massId = massId;
  }
  
  /**
   * Returns null for a null or empty list. A member containing "Group" whose group entry is not
   * found is dropped without notice, so ["alice", unknown "Group1"] yields just ["alice"]; the
   * resulting list, which may be empty, goes to initiateMassChat and its result is returned
   * unchanged.
   */
  public static MassConversation createMass(List<String> members)
  {
    if ((null == members) || (members.isEmpty())) {
      return null;
    }
    Iterator iterator = members.iterator();
    List<String> chatUris = new ArrayList<String>();
    while (iterator.hasNext())
    {
      String member = (String)iterator.next();
      // group entries are replaced by the group's chat URI
      if (member.contains("Group"))
      {
        ChatGroupEntry chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByGroupName(member);
        if (chatGroupEntry != null) {
          chatUris.add(chatGroupEntry.getChatUri());
        }
      }
      else
      {
        chatUris.add(member);
      }
    }
    return Messaging.getInstance().initiateMassChat(chatUris);
  }
  
  /**
   * Wrapper that returns only the mass id of the new conversation, or null when createMass gives
   * null.
   */
  public static String createMassByMemberList(List<String> members)
  {
    SciLog.logApi("IMMassConversation", "createMassByMemberList");
    MassConversation conversation = createMass(members);
    if (null == conversation) {
      return null;
    }
    return conversation.massId;
  }
  
  public static MassConversation getMassConversationByMassId(String massId)
  {
    SciLog.logApi("IMMassConversation", "getMassConversationByMassId massId:" + massId);
    // A thread id of zero or less is taken to mean the mass id is unknown.
    long threadId = GroupMessageTable.getGroupThreadIdByName(null, massId);
    if (threadId <= 0L)
    {
      SciLog.logApi("IMMassConversation", "The massId is invalid!");
      return null;
    }
    MessageTable.ModeInfo modeInfo;
    // The query mode's first argument depends on the CMS backup configuration flag; both branches
    // then get the same status setting.
    if (ChatManager.MessageConfig.getBool("CFG_IS_SUPT_CMS_BACKUP")) {
      modeInfo = MessageTable.ModeInfo.obtain(1, -1L);
    } else {
      modeInfo = MessageTable.ModeInfo.obtain(0, -1L);
    }
    modeInfo.status = 1;
    List messageList = MessageTable.getMessageList(threadId, 3, modeInfo);
    // The first message in the list becomes lastMsg; with no messages, the conversation is still
    // built, with a null lastMsg.
    if ((messageList != null) && (messageList.size() >= 1))
    {
      SciLog.d("IMMassConversation", "getMassConversationByMassId result.size():" + messageList.size());
      return ConversationFactory.getMassConversation2(threadId, (Message)messageList.get(0), massId);
    }
    return ConversationFactory.getMassConversation2(threadId, null, massId);
  }
  
  /**
   * True only when the intent has serviceKind 2 and the id returned by sendMassTextMessage equals
   * the intent's messageId extra. For example, messageId 42 gives true only if the send returns
   * 42; a missing extra defaults to -1, so the send would have to return -1.
   */
  public boolean sendMessage(String text, Intent intent)
  {
    if (null == intent)
    {
      SciLog.logApi("IMMassConversation", "sendText intent null");
      return false;
    }
    if (2 != intent.getIntExtra("serviceKind", 0))
    {
      SciLog.logApi("IMMassConversation", "sendMessage serviceKind is not 2");
      return false;
    }
    Messaging messaging = Messaging.getInstance();
    if (null == messaging) {
      return false;
    }
    long messageId = intent.getLongExtra("messageId", -1L);
    SciLog.logApi("IMMassConversation", "creatMassMessage messageId:" + messageId);
    if (messageId == messaging.sendMassTextMessage(this.threadId, this.recipients, text, intent)) {
      return true;
    }
    return false;
  }
  
  /**
   * Requires type 1 and serviceKind 2, otherwise returns null before touching the table. Inserts a
   * mass text row for this thread carrying only serviceKind, then reads it back by the new id and
   * returns it only if it is a TextMessage.
   */
  public TextMessage creatMessage(int type, Intent intent)
  {
    if (null == intent)
    {
      SciLog.logApi("IMMassConversation", "creatMessage intent null");
      return null;
    }
    if (1 != type)
    {
      SciLog.logApi("IMMassConversation", "creatMessage type is not 1");
      return null;
    }
    int serviceKind = intent.getIntExtra("serviceKind", 0);
    if (2 != serviceKind)
    {
      SciLog.logApi("IMMassConversation", "creatMessage serviceKind is not 2");
      return null;
    }
    long messageId = MessageTable.getInstance().addTextMassMessage(this.threadId, null, null, -1, null, null, null, -1L, serviceKind);
    SciLog.logApi("IMMassConversation", "CreatMessage msg_id:" + messageId);
    TextMessage message = null;
    Message storedMessage = MessageTable.getInstance().getMessageByMessageId(messageId, 3);
    if ((storedMessage instanceof TextMessage)) {
      message = (TextMessage)storedMessage;
    }
    if (null != message)
    {
      // Copies the insert id and serviceKind onto the object read back before returning it.
      message.setMessageId(messageId);
      message.setServiceKind(serviceKind);
      SciLog.logApi("IMMassConversation", "CreatMessage messageId:" + message.getMessageId() + " serviceKind:" + message.getServiceKind());
    }
    return message;
  }
  
  /**
   * Read from the group member table on each call rather than from the recipients field, so the
   * two can differ.
   */
  public List<String> getMembers()
  {
    return GroupMessageTable.getGroupMemberNumbers(this.threadId);
  }
  
  public String getMassId()
  {
    SciLog.logApi("IMMassConversation", "getMassId massId:" + this.massId);
    return this.massId;
  }
  
  @Override
  public void remove()
  {
    // Uses the same non-positive test that getMassConversationByMassId treats as an invalid
    // thread.
    if (this.threadId <= 0L) {
      return;
    }
    ConversationFactory.deleteGroupChat(this.threadId);
  }
  
  @Override
  public ImageMessage sendImage(String imageFile)
  {
    return null;
  }
  
  /**
   * Returns null before any transfer for an empty path, a missing Messaging instance, a failed
   * group-share check (called with true here, false for the other file kinds) or a failed
   * preview-size check. A null preview is only skipped for logging; it still goes to the size
   * check and the transfer.
   */
  @Override
  public ImageMessage sendImage(String imageFile, String previewImage)
  {
    if (null != previewImage) {
      SciLog.logApi("IMMassConversation", "sendImage imageFile:" + imageFile + " previewImage:" + previewImage);
    }
    if (TextUtils.isEmpty(imageFile)) {
      return null;
    }
    Messaging messaging = Messaging.getInstance();
    if (null == messaging) {
      return null;
    }
    if ((MessagingApi.checGroupkShareFileError(imageFile, true)) || (MessagingApi.checkPreviewFileSizeError(previewImage))) {
      return null;
    }
    FileTransferSession transferResult = messaging.transferMassImageFile(this.threadId, this.recipients, imageFile, -1L, previewImage);
    if (null == transferResult) {
      return null;
    }
    ImageMessage message = null;
    try
    {
      // The message is found by transfer session id and returned only if it is an ImageMessage,
      // with its local time set to now; a RemoteException during the lookup also gives null.
      FileMessage fileMessage = MessageTable.getInstance().getFileMessageByRecordId(transferResult.getSessionId());
      if ((fileMessage instanceof ImageMessage)) {
        message = (ImageMessage)fileMessage;
      }
      if (null != message) {
        message.setLocalDateTime(System.currentTimeMillis());
      }
      return message;
    }
    catch (RemoteException e)
    {
      return null;
    }
  }
  
  @Override
  public ImageMessage sendImage(String imageFile, String previewImage, Intent intent)
  {
    return null;
  }
  
  @Override
  public ImageMessage sendImageAsFailed(String imageFile)
  {
    return null;
  }
  
  @Override
  public ImageMessage shareImage(String imageFile)
  {
    return null;
  }
  
  @Override
  public void read() {}
  
  @Override
  public LocationMessage sendLocation(double latitude, double longitude, String title, String address)
  {
    return null;
  }
  
  @Override
  public LocationMessage sendLocation(double latitude, double longitude, String title, String address, Intent intent)
  {
    return null;
  }
  
  @Override
  public LocationMessage sendLocationAsFailed(double latitude, double longitude, String title, String address)
  {
    return null;
  }
  
  /**
   * Delegates with a null intent, so getTextLocationJson decides the path from the text alone.
   */
  @Override
  public TextMessage sendText(String text)
  {
    SciLog.logApi("IMMassConversation", "sendText threadId:" + this.threadId);
    return sendText(text, null);
  }
  
  @Override
  public TextMessage sendText(String text, Intent intent)
  {
    if (null != intent) {
      SciLog.logApi("IMMassConversation", "sendText intent");
    }
    Messaging messaging = Messaging.getInstance();
    if (null == messaging) {
      return null;
    }
    TextMessage message = null;
    // A non-null result switches to a location file transfer; null means plain mass text.
    String locationJson = getTextLocationJson(text, intent);
    if (locationJson != null)
    {
      // location text is sent as a file transfer
      LogApi.d("IMMassConversation", "sendMassTextMsg locationMsg:" + locationJson);
      FileTransferSession transferResult = messaging.transferMassLocaionFile(this.threadId, this.recipients, locationJson);
      if (null == transferResult) {
        return null;
      }
      try
      {
        // The stored file record is fetched as a text-message view; any other type, or a
        // RemoteException, gives null.
        Message storedMessage = MessageTable.getInstance().getFileMessageToTextMessageByRecordId(transferResult.getSessionId());
        if ((storedMessage instanceof TextMessage)) {
          message = (TextMessage)storedMessage;
        }
        return message;
      }
      catch (RemoteException e)
      {
        return null;
      }
    }
    // The returned id is used straight away for the lookup, so a send that produced no stored row
    // shows up only as a null result.
    long messageId = messaging.sendMassTextMessage(this.threadId, this.recipients, text, intent);
    Message storedMessage = MessageTable.getInstance().getMessageByMessageId(messageId, 3);
    if ((storedMessage instanceof TextMessage)) {
      return (TextMessage)storedMessage;
    }
    return null;
  }
  
  @Override
  public TextMessage sendTextAsFailed(String text)
  {
    return null;
  }
  
  /**
   * Same flow as sendImage, but with no preview check and a null preview passed to the transfer;
   * only a VcardMessage result is returned.
   */
  @Override
  public VcardMessage sendVcard(String vcardFile)
  {
    SciLog.logApi("IMMassConversation", "sendVcard vcardFile:" + vcardFile);
    if (TextUtils.isEmpty(vcardFile)) {
      return null;
    }
    Messaging messaging = Messaging.getInstance();
    if (null == messaging) {
      return null;
    }
    if (MessagingApi.checGroupkShareFileError(vcardFile, false)) {
      return null;
    }
    FileTransferSession transferResult = messaging.transferMassVcardFile(this.threadId, this.recipients, vcardFile, -1L, null);
    if (null == transferResult) {
      return null;
    }
    VcardMessage message = null;
    try
    {
      FileMessage fileMessage = MessageTable.getInstance().getFileMessageByRecordId(transferResult.getSessionId());
      if ((fileMessage instanceof VcardMessage)) {
        message = (VcardMessage)fileMessage;
      }
      if (null != message) {
        message.setLocalDateTime(System.currentTimeMillis());
      }
      return message;
    }
    catch (RemoteException e)
    {
      return null;
    }
  }
  
  @Override
  public VcardMessage sendVcardAsFailed(String vcardFile)
  {
    return null;
  }
  
  /**
   * Delegates with no preview image.
   */
  @Override
  public VideoMessage sendVideo(String videoFile)
  {
    SciLog.logApi("IMMassConversation", "sendVideo videoFile:" + videoFile);
    return sendVideo(videoFile, null);
  }
  
  @Override
  public VideoMessage sendVideo(String videoFile, String previewImage)
  {
    if (null != previewImage) {
      SciLog.logApi("IMMassConversation", "sendVideo videoFile:" + videoFile + " previewImage:" + previewImage);
    }
    if (TextUtils.isEmpty(videoFile)) {
      return null;
    }
    Messaging messaging = Messaging.getInstance();
    if (null == messaging) {
      return null;
    }
    // Video is the only kind here that also goes through checkShareTimeError.
    if ((MessagingApi.checGroupkShareFileError(videoFile, false)) || (MessagingApi.checkShareTimeError(videoFile)) || (MessagingApi.checkPreviewFileSizeError(previewImage))) {
      return null;
    }
    FileTransferSession transferResult = messaging.transferMassVideoFile(this.threadId, this.recipients, videoFile, -1L, previewImage);
    if (null == transferResult) {
      return null;
    }
    VideoMessage message = null;
    try
    {
      FileMessage fileMessage = MessageTable.getInstance().getFileMessageByRecordId(transferResult.getSessionId());
      if ((fileMessage instanceof VideoMessage)) {
        message = (VideoMessage)fileMessage;
      }
      if (null != message) {
        message.setLocalDateTime(System.currentTimeMillis());
      }
      return message;
    }
    catch (RemoteException e)
    {
      return null;
    }
  }
  
  @Override
  public VideoMessage sendVideo(String videoFile, String previewImage, Intent intent)
  {
    return null;
  }
  
  @Override
  public VideoMessage sendVideoAsFailed(String videoFile)
  {
    return null;
  }
  
  /**
   * The duration is passed unchanged to the push-to-talk transfer; only a VoiceMessage result is
   * returned, with its local time set to now.
   */
  @Override
  public VoiceMessage sendVoice(String voiceFile, int duration)
  {
    SciLog.logApi("IMMassConversation", "sendVoice voiceFile:" + voiceFile + " duration:" + duration);
    if (TextUtils.isEmpty(voiceFile)) {
      return null;
    }
    Messaging messaging = Messaging.getInstance();
    if (null == messaging) {
      return null;
    }
    if (MessagingApi.checGroupkShareFileError(voiceFile, false)) {
      return null;
    }
    FileTransferSession transferResult = messaging.transferMassPttFile(this.threadId, this.recipients, voiceFile, duration, -1L);
    if (null == transferResult) {
      return null;
    }
    VoiceMessage message = null;
    try
    {
      FileMessage fileMessage = MessageTable.getInstance().getFileMessageByRecordId(transferResult.getSessionId());
      if ((fileMessage instanceof VoiceMessage)) {
        message = (VoiceMessage)fileMessage;
      }
      if (null != message) {
        message.setLocalDateTime(System.currentTimeMillis());
      }
      return message;
    }
    catch (RemoteException e)
    {
      return null;
    }
  }
  
  @Override
  public VoiceMessage sendVoice(String voiceFile, int duration, Intent intent)
  {
    return null;
  }
  
  @Override
  public VoiceMessage sendVoiceAsFailed(String voiceFile, long duration)
  {
    return null;
  }
  
  /**
   * Delegates with neither preview nor intent, so the duration becomes 0.
   */
  @Override
  public FileMessage sendFile(String filePath)
  {
    SciLog.logApi("IMMassConversation", "sendFile file:" + filePath);
    return sendFile(filePath, null, null);
  }
  
  @Override
  public FileMessage sendFile(String filePath, String previewImage)
  {
    if (null != previewImage) {
      SciLog.logApi("IMMassConversation", "sendFile threadId:" + this.threadId + " file:" + filePath + " previewImage:" + previewImage);
    }
    return sendFile(filePath, previewImage, null);
  }
  
  @Override
  public FileMessage sendFile(String filePath, String previewImage, Intent intent)
  {
    if (TextUtils.isEmpty(filePath)) {
      return null;
    }
    Messaging messaging = Messaging.getInstance();
    if (null == messaging) {
      return null;
    }
    // The duration comes from the intent's fileDuration extra; a missing intent, a missing extra
    // or any value of -1 or less becomes 0. For example -5 becomes 0 and 30 stays 30.
    int fileDuration = -1;
    if (null != intent) {
      fileDuration = intent.getIntExtra("fileDuration", -1);
    }
    if (fileDuration <= -1) {
      fileDuration = 0;
    }
    if ((MessagingApi.checGroupkShareFileError(filePath, false)) || (MessagingApi.checkPreviewFileSizeError(previewImage))) {
      return null;
    }
    FileTransferSession transferResult = messaging.transferMassFile(this.threadId, this.recipients, filePath, -1L, previewImage, fileDuration);
    if (null == transferResult) {
      return null;
    }
    try
    {
      // Unlike the typed senders, any FileMessage found is returned, whatever its subtype.
      FileMessage fileMessage = MessageTable.getInstance().getFileMessageByRecordId(transferResult.getSessionId());
      if (null != fileMessage) {
        fileMessage.setLocalDateTime(System.currentTimeMillis());
      }
      return fileMessage;
    }
    catch (RemoteException e)
    {
      return null;
    }
  }
  
  @Override
  public FileMessage sendFileAsFailed(String filePath)
  {
    return null;
  }
  
  @Override
  public FileMessage sendFileAsFailed(String filePath, String previewImage)
  {
    return null;
  }
  
  /**
   * Draft and bulk removal have no effect for mass conversations: removeDraft and saveDraft return
   * false, removeAllMessage returns 0 and getDraft returns null.
   */
  @Override
  public boolean removeDraft()
  {
    return false;
  }
  
  @Override
  public int removeAllMessage()
  {
    return 0;
  }
  
  @Override
  public boolean saveDraft(String draft)
  {
    return false;
  }
  
  @Override
  public String getDraft()
  {
    return null;
  }
}
