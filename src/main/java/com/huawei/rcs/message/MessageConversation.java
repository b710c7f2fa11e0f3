/*
 * Models a one-to-one messaging conversation with a single peer number and routes every kind of
 * outgoing content through the Messaging singleton. Each send method checks its inputs, hands the
 * content to Messaging, and gets back a message id, a record id or a file transfer session. It
 * then loads the stored record from MessageTable and returns it. Loading a record also copies the
 * record's conversation id into the inherited threadId field, which later calls such as read,
 * removeAllMessage and remove depend on. "AsFailed" methods store outgoing records already marked
 * as failed, and an optional broadcast receiver learns threadId from the first matching incoming
 * message.
 */
package com.huawei.rcs.message;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciShare;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields used here without a declaration, such as number, threadId, lastMsg, messageCount and
 * draft, come from Conversation; threadId at or below zero means no stored thread is known yet.
 */
public class MessageConversation extends Conversation {
	private String peerName;
	/**
	 * Static, so the URI is shared by every instance, and setMessageContentUri changes it for all
	 * of them at once.
	 */
	private static Uri messageUri = SmsTable.Sms.contentUri;
	/**
	 * Public intent extra names; the code in this class itself only reads the serviceKind,
	 * location_type, textInImage, fileDuration and messageId extras.
	 */
	public final static String PARAM_SEND_TEXT_SAVE_DB = "isSaveDB";
	public final static String PARAM_SEND_TEXT_PAGE_MODE = "isPageMode";
	public final static String PARAM_SEND_TEXT_IP_PAGE_MESSAGE = "isIpMessage";
    public final static String PARAM_SEND_TEXT_REPLY_TO = "replyTo";
    public final static String PARAM_SEND_TEXT_REPLY_TO_CONTRIBUTION_ID = "replyToContributionId";
    public final static String PARAM_SEND_TEXT_SEND_MODE = "textSendMode";
    /**
     * Text send mode values published alongside the extra names above; nothing in this class reads
     * them.
     */
    public final static int TEXT_SEND_MODE_OFFLINE_SMS = 2;
    public final static int TEXT_SEND_MODE_FORCE_SMS = 3;
	
	public static Uri getMessageContentUri() {
		return messageUri;
	}
	
	public static void setMessageContentUri(Uri contentUri) {
		messageUri = contentUri;
	}

	protected MessageConversation() {
	}

	/**
	 * Builds a conversation from a row that already exists; setNumbers fills the inherited number
	 * used by every send method.
	 */
	protected MessageConversation(String number, Message msg, int count, int unreadCnt, long threadId) {
		setNumbers(number);

		this.lastMsg = msg;
		this.messageCount = count;
		this.unreadMessageCount = unreadCnt;
		this.threadId = threadId;
	}
	
	@Override
	public String toString() {
	    // Initial capacity of 50 characters; the builder grows if the summary is longer.
	    StringBuilder s = new StringBuilder(50);
	    s.append("MessageConversation thread:").append(threadId)
	     .append(",number:").append(number)
	     .append(",msgCount:").append(messageCount)
	     .append(",unReadCount:").append(getUnreadMessageCount())
	     .append(",body:").append(lastMsg == null ? "null" : lastMsg.getBody());
	    return s.toString();
	}
	
	public String getPeerName() {
		return peerName;
	}

	protected void setPeerName(String name) {
		peerName = name;
	}

	
	/**
	 * Marks all messages in this conversation as read.
	 */
	@Override
	public void read() {
		// Without a stored thread there are no per-message records to acknowledge, so only the
		// system-message status for the number is marked read.
		if (threadId <= 0) {
            MessageTable.markAllSysMessageStatusAsRead(null, number);
			return ;
		}
        MessageTable.markAllSysMessageStatusAsRead(null, number);
		
		// Unread rows come from the SMS extension table, keyed by the thread id that this object
		// learned earlier.
		List<MessageRecord> msgList = MessageTable.gatherUnreadFromSmsExtByThreadId(threadId);
	    // If Messaging is unavailable, the method returns before the loop, so no indicators are
	    // sent and the unread count is not reset.
	    if (null == Messaging.getInstance()) {
	    	return;
	    }
		for(MessageRecord msg : msgList) {
			String serviceType = msg.getServiceType();
			// A display indicator is sent only for unread rows with status 1 whose service type is
			// not ptt, video or file. For example, an unread rcs.im row with status 1 qualifies,
			// but an rcs.file row never does.
			if (msg.isRead() == false && msg.getStatus() == 1 &&
				("rcs.ptt".equals(serviceType) == false &&
				 "rcs.video".equals(serviceType) == false && 
				 "rcs.file".equals(serviceType) == false)) {
				
				boolean needDisplay = false;
				// needDisplay is true only for non-ipsms rows that ask for display. For example,
				// rcs.im with getNeedDisplay true gives true, while rcs.ipsms always gives false.
				if ("rcs.ipsms".equals(serviceType) == false && 
					msg.getNeedDisplay()) {
					
					needDisplay = true;
				} 

				Messaging.getInstance().sendDisplayIndicator(number, msg.getId(), needDisplay);
			}
		}

		// The cached unread count is cleared only after all indicators are sent, and only on this
		// path, not on the early returns above.
		setUnreadMessageCount(0);
		msgList.clear();
		msgList = null;
		return;
	}

	@Override
	public boolean saveDraft(String draft) {
		// A null draft means delete the stored draft, so saveDraft(null) returns the result of
		// removeDraft.
		if (draft != null) {
			SciLog.logApi("IMMessageConversation", "saveDraft");
            // Drafts are keyed by the user part of the number, the same key that getDraft and
            // removeDraft look up.
            return MessageTable.addDraftMessage(null, draft, MessageUtil.getUriUserPart(number));
		} else {
			SciLog.logApi("IMMessageConversation", "saveDraft remove");
			return this.removeDraft();
		}
	}

	@Override
	public String getDraft() {
		TextMessage msg = MessageTable.getDraftByNumber(
				MessageUtil.getUriUserPart(number));
		if (null != msg) {
			return msg.getBody();
		}
		
		return null;
	}

	@Override
	public boolean removeDraft() {
		boolean result = false;
		TextMessage msg = MessageTable.getDraftByNumber(MessageUtil.getUriUserPart(number));
		if (null != msg) {
			SciLog.logApi("IMMessageConversation", "removeDraft");
			result = MessageTable.delDraftByAddressById(msg.getKeyId());
		}

		return result;
	}
	
	@Override
	public int removeAllMessage() {
		// With no stored thread there is nothing to delete, so 0 is returned without touching the
		// tables.
		if (threadId <= 0) {
			return 0;
		}
		MessageTable.getInstance().deleteSingleChatConversationByThreadId(threadId);
		SciLog.logApi("IMMessageConversation","removeAllMessage");
		// The message rows are deleted first, then the conversation row; the returned count comes
		// from the conversation delete.
		return ConversationFactory.deleteConversation(null, threadId);
	}
	
	@Override
	public TextMessage sendText(String text) {
		SciLog.logApi("IMMessageConversation", "sendText threadId:" + threadId);
		
		return sendText(text, null);
	}
	
    public TextMessage sendTextExt(String text) {
    	SciLog.logApi("IMMessageConversation", "sendTextExt threadId:" + threadId);
    	
        return sendTextExt(text,null);
  }
	
	/**
	 * Pre-creates an empty outgoing rcs.im record so that a later sendMessage can fill it. Only
	 * type 1 with a serviceKind extra of 2 is accepted; anything else, or a null intent, returns
	 * null without touching the database.
	 */
	public TextMessage creatMessage(int type, Intent param) {
		int serviceKind = 0;

	    if (null == param) {
	    	SciLog.logApi("IMMessageConversation", "creatMessage intent null");
			return null;
	    }
		
	    if (1 != type) {
	    	SciLog.logApi("IMMessageConversation", "creatMessage type is not 1");
			return null;
		}

		serviceKind = param.getIntExtra("serviceKind", 0);
		if (2 != serviceKind) {
			SciLog.logApi("IMMessageConversation", "creatMessage serviceKind is not 2");
			return null;
		}
		
		// Creates the thread for the number if it does not exist yet, so the record always has a
		// thread to live in.
		long tid = MessageTable.getInstance().getOrCreateThreadId(number);
		SciLog.logApi("IMMessageConversation", "addOutgoingTextMessage type:" + type + " numbers:" + number + " serviceKind:" + serviceKind);
		long msgid = MessageTable.getInstance().addOutgoingTextMessage(tid, number, null, null,  "rcs.im", null,
				null, null, -1, serviceKind);
		SciLog.logApi("IMMessageConversation", "addOutgoingTextMessage msgid:" + msgid);
		
		// loadMessageById also updates threadId from the new record.
		TextMessage msg = (TextMessage) loadMessageById(msgid);
		if (null != msg) {
			msg.setMessageId(msgid);
			msg.setServiceKind(serviceKind);
			SciLog.logApi("IMMessageConversation", "setMessageId messageId:" + msg.getMessageId() + " serviceKind:" + msg.getServiceKind());
		}
		
		
		return msg;
	}
	
	/**
	 * Sends text for a record made by creatMessage. The caller puts that record's id in the
	 * messageId extra, which defaults to -1. The result is true only when the id returned by
	 * sendTextMessageNew equals it. For example, messageId 42 with a returned id of 42 gives true,
	 * and a returned id of 43 gives false.
	 */
	public boolean sendMessage(String text, Intent param) {
	    Messaging im = Messaging.getInstance();
	    if (null == im) {
	    	return false;
	    }
		
	    if (null == param) {
	    	SciLog.logApi("IMMessageConversation", "sendMessage intent null");
			return false;
	    }
		
		int serviceKind = param.getIntExtra("serviceKind", 0);
		if (2 != serviceKind) {
			SciLog.logApi("IMMessageConversation", "sendMessage serviceKind is not 2");
			return false;
		}
		
		long oid = param.getLongExtra("messageId", -1);
		SciLog.logApi("IMMessageConversation", "creatMessage msgid:" + oid);
		
		long nid = im.sendTextMessageNew(number, text, param);
		SciLog.logApi("IMMessageConversation", "send single Cloud Message msgid:" + nid);
		
		if (nid == oid) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public TextMessage sendText(String text, Intent param) {
		
        if (null != param) {     
            SciLog.logApi("IMMessageConversation", "sendText intent");          
        }
        
		Messaging im = Messaging.getInstance();
		if (null == im) {
			return null;
		}
		
		int serviceKind = 0;
		int locationType = 0;
		if (null != param) {
			serviceKind = param.getIntExtra("serviceKind", 0);
			locationType = param.getIntExtra("location_type",0);
		}
		
		// A non-null result means the text or intent describes a location, and the JSON replaces
		// the body.
		String locationText = Conversation.getTextLocationJson(text, param);
		if (locationText != null) {
			// For location text, serviceKind 1 becomes 7; any other value is sent as it is.
			if (serviceKind == 1) {
				serviceKind = 7;
			}
			 
                text = locationText;
            // In IM mode 0, or when location_type is 1, the location goes as a file transfer and
            // the record is loaded by the session id; otherwise the JSON falls through and is sent
            // as ordinary text.
            if ((SciShare.getImMode() == 0) || (locationType == 1)) {
            	return (TextMessage) loadTextMessageBySessionId(im.transferLocationFile(number, locationText, -1L, serviceKind));
            }
		}
		
		// transfer src body to dst body
		TextMessage msg = (TextMessage) loadMessageById(im.sendTextMessageNew(number, text, param));
		if (null != msg) {
			// serviceKind is set on the returned object, including the value 7 derived for
			// locations.
			msg.setServiceKind(serviceKind );
		}
		
		return msg;
	}
	
    /**
     * Like sendText(String, Intent), but it ignores serviceKind and location_type, treats only IM
     * mode 0 as a location file transfer with serviceKind 0, and sends through
     * sendTextMessageNewExt.
     */
    public TextMessage sendTextExt(String text, Intent param) {
		
        if (null != param) {     
            SciLog.logApi("IMMessageConversation", "sendTextExt intent");          
        }
        
          Messaging im = Messaging.getInstance();
          if (null == im) {
                  return null;
          }
          
          String locationText = Conversation.getTextLocationJson(text, param);
          if (locationText != null) {
                  text = locationText;
                  int imode = SciShare.getImMode();
              if (imode == 0) {
                      return (TextMessage) loadTextMessageBySessionId(im.transferLocationFile(number, text, -1, 0));
                  }
          }
          
          return (TextMessage) loadMessageById(im.sendTextMessageNewExt(number, text, param));
    }
    
	/**
	 * The path is validated before Messaging is fetched, and the returned id is turned into a
	 * FileMessageExt by parsing the stored file name and size.
	 */
	public FileMessageExt sendFileMsgExt(String path, Intent param) {
	    
        if (null != param) {     
        	LogApi.d("IMMessageConversation", "sendFileMsgExt intent");          
        }
        
        if (MessagingApi.checkShareFileError(path, false)) {
        	LogApi.e("IMMessageConversation", "sendFileMsgExt filePath is error");
        	return null;
        }
        
        Messaging im = Messaging.getInstance();
        if (null == im) {
        	return null;
        }
        
        return loadFileMessageExt(im.sendFileMessageExt(number, path, param));
	}
	
    /**
     * Sends over the platform SMS channel instead of Messaging. A send exception is only logged,
     * and the body is still stored in the sent box, so a record can be returned even when sending
     * failed.
     */
    public TextMessage sendSMS(String body) {
    	SciLog.logApi("IMMessageConversation", "sendSMS");
    	
    	SmsManager sm = SmsManager.getDefault();
    	ArrayList<String> texts =  sm.divideMessage(body);
    	// sendMultipartTextMessage expects one sent intent per part, so the list is built from the
    	// same divided parts.
    	ArrayList<PendingIntent> sentIntents  = createSentPendingIntents(MessagingApi.appContext, texts);
    	// sending sms
    	try {
			sm.sendMultipartTextMessage(number, null, texts, sentIntents, null);
		} catch (Exception e) {
			SciLog.logApi("IMMessageConversation", "sendSMS error" + e.getMessage());
		}
    	
    	// Stays -1 if the insert URI cannot be parsed, and loadMessageById is then called with -1.
    	long msgId = -1L;
    	// insert into db
		Uri uri = SmsTable.Sms.addMessageToUri(MessagingApi.appContext, SmsTable.Sms.Sent.sentUri, number, body, null, null, true,
				false);
		try {
			// The last path segment of the inserted row's URI is its id; for example, a URI ending
			// in /57 gives 57. A null URI or a non-numeric segment is caught here and leaves -1.
			msgId = Long.parseLong(uri.getLastPathSegment());
		} catch (Exception e) {
			SciLog.logApi("IMMessageConversation", "sendSMS error" + e.getMessage());
		}
		
		return (TextMessage) loadMessageById(msgId);
    }
    
    /**
     * Each part gets its own request code because getBroadcast returns one shared PendingIntent
     * for equal intents with the same request code. FLAG_IMMUTABLE is required for PendingIntents
     * on recent Android versions, and FLAG_ONE_SHOT lets each one fire once.
     */
    private ArrayList<PendingIntent> createSentPendingIntents(Context context,  ArrayList<String> texts) {
		String action = "SENT.SMS.STATUS";
		PendingIntent sentPendingIntent = null;
		ArrayList<PendingIntent> sentPendingIntents = new ArrayList<PendingIntent>();

		// One sent intent per part, all with the same action and the part index as request code.
		for (int i = 0; i < texts.size(); i++) {
			Intent sentIntent = new Intent(action);
			sentPendingIntent = PendingIntent.getBroadcast(context, i, sentIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
			sentPendingIntents.add(sentPendingIntent);
		}

		return sentPendingIntents;
	}
    
    @Override
    public LocationMessage sendLocation(double lat, double lng, String subject, String url) {
        SciLog.logApi("IMMessageConversation", "sendLocation");
        
        return sendLocation(lat, lng, subject, url, null);
    }
    
	@Override
	public LocationMessage sendLocation(double lat, double lng, String subject, String url, Intent param) {
		if (null != param) {     
            SciLog.logApi("IMMessageConversation", "sendLocation with intent");          
        }
		
		// An empty peer number returns null before any text is built or Messaging is touched.
		if (TextUtils.isEmpty(number)) {
			return null;
		}
		Messaging im = Messaging.getInstance();
		if (null == im) {
			return null;
		}
		
		// transfer location to string text
		StringBuilder locationText = new StringBuilder();
		// The body is a map query string: the coordinates joined by a comma, then version=1.0,
		// then optional title and subTitle. For example, lat 1.5, lng 2.25 and subject Home give
		// q=1.5,2.25&version=1.0&title=Home.
		locationText.append("http://maps.google.com/?q=").append(lat).append(",").append(lng).append("&version=1.0");
		if (!TextUtils.isEmpty(subject)) {
			locationText.append("&title=").append(subject);
		}
		
		if (!TextUtils.isEmpty(url)) {
			locationText.append("&subTitle=").append(url);
		}

		// sendLocationMessage returns a message id; the serviceKind extra, defaulting to 0, is
		// then set on the loaded object.
		LocationMessage lm = (LocationMessage) loadMessageById(im.sendLocationMessage(number, locationText.toString(), param));
		if (null != lm) {
			int serviceKind = 0;
			if (null != param) {
				serviceKind = param.getIntExtra("serviceKind", 0);
			}
			lm.setServiceKind(serviceKind);
		}
		
		
		return lm;
		
	}
	
	@Override
	public ImageMessage sendImage(String imagePath) {
		SciLog.logApi("IMMessageConversation", "sendImage imageFile:" + imagePath);
		
		// Sends with no preview image and no intent, so serviceKind is 0 and there is no image
		// text.
		return sendImage(imagePath, null, null);
	}

	@Override
	public ImageMessage sendImage(String filePath, String thumb) {
		if (null != thumb) {     
            SciLog.logApi("IMMessageConversation", "sendImage imageFile:" + filePath + " previewImage:" + thumb);
        }
		
		return sendImage(filePath, thumb, null);
	}
	
	@Override
	public ImageMessage sendImage(String filePath, String thumb, Intent param) {
		int serviceKind = 0;
		String textInImage = null;
		if (null != param) {
			textInImage = param.getStringExtra("textInImage");
			// Image text longer than 512 characters rejects the whole send; for example, a length
			// of 513 returns null and 512 is allowed.
			if (null != textInImage && 512 < textInImage.length()) {
				SciLog.logApi("IMMessageConversation", " error, The size of textInImage exceed 512 bytes");
				return null;
			}
			SciLog.logApi("IMMessageConversation", "sendImage with intent, imageFile:" + filePath + " previewImage:" + thumb + ".");
			serviceKind = param.getIntExtra("serviceKind", 0);
		}
		
        // The path check runs after the intent is parsed, so an over-long textInImage is reported
        // even when the path is empty.
        if(TextUtils.isEmpty(filePath)) {
        	return null;
        }

		Messaging im = Messaging.getInstance();
        if(null == im) {
        	return null;
        }

        // Both checks return true on error; a null thumb is passed to checkPreviewFileSizeError as
        // it is.
        if (MessagingApi.checkShareImageError(filePath, false)
        		|| MessagingApi.checkPreviewFileSizeError(thumb)) {
        	return null;
        }
        
        SciLog.logQoePrint("ImageShare_sendstart");
        // transferImageFile returns a transfer session, and loadMessageBySessionId maps its
        // session id to the stored file record.
        ImageMessage mm = (ImageMessage) loadMessageBySessionId(im.transferImageFile(number, filePath, -1, thumb, serviceKind, textInImage));
        
        return mm;
		
	}
	
	@Override
	public ImageMessage shareImage(String filePath) {
		SciLog.logApi("IMMessageConversation", "shareImage, imageFile:" + filePath);
		
		if(TextUtils.isEmpty(filePath)) {
        	return null;
        }

		Messaging im = Messaging.getInstance();
        if(null == im) {
        	return null;
        }

        if (MessagingApi.checkShareImageError(filePath, false)) {
        	return null;
        }
		
        // Shares the image with a fixed serviceKind of 4 and with no preview or image text.
        ImageMessage mm = (ImageMessage) loadMessageBySessionId(im.transferImageFile(number, filePath, -1, null, 4, null));
        
        return mm;
	}
	
	@Override
	public VoiceMessage sendVoice(String voicePath, int duration) {
		SciLog.logApi("IMMessageConversation", "sendVoice voiceFile:" + voicePath + " duration:" + duration);
		
		return sendVoice(voicePath, duration, null);
	}
	
	@Override
	public VoiceMessage sendVoice(String filePath, int duration, Intent param) {
		if (null != param) {  
			SciLog.logApi("IMMessageConversation", "sendVoice with intent, voiceFile:" + filePath + " duration:" + duration);
		}
		
		int serviceKind = 0;
		if (null != param) {
			serviceKind = param.getIntExtra("serviceKind", 0);
		}
		// Both the peer number and the file path must be non-empty before Messaging is used.
		if(TextUtils.isEmpty(number) || TextUtils.isEmpty(filePath)) {
        	return null;
        }

		Messaging im = Messaging.getInstance();
        if(null == im) {
        	return null;
        }

        if (MessagingApi.checkShareFileError(filePath, false)) {
			return null;
		}

        // The duration is passed through unchecked, and the record is found through the returned
        // session.
        VoiceMessage vm = (VoiceMessage) loadMessageBySessionId(im.transferPttFile(number, filePath, duration, -1, serviceKind));
		
		return vm;
	}
	
	@Override
	public VcardMessage sendVcard(String filePath) {
		SciLog.logApi("IMMessageConversation", "sendVcard vcardFile:" + filePath);
		if (TextUtils.isEmpty(number) || TextUtils.isEmpty(filePath)) {
			return null;
		}

		Messaging im = Messaging.getInstance();
        if (null == im) {
            return null;
        }
        if(MessagingApi.checkShareFileError(filePath, false)) {
        	return null;
        }

        // Vcards carry no serviceKind or intent; the last argument is always null.
        VcardMessage vm = (VcardMessage) loadMessageBySessionId(im.transferVcardFile(
                number, filePath, -1, null));
		
		return vm;
	}

	@Override
	public FileMessage sendFile(String path) {
		SciLog.logApi("IMMessageConversation", "sendFile file:" + path);
		
		return sendFile(path, null, null);
	}
	
	@Override
	public void remove() {
		SciLog.logApi("IMMessageConversation", "remove");
		if (threadId <= 0) {
			return;
		}
		// threadId is not cleared by removeAllMessage, so it is still valid for the weight removal
		// below.
		removeAllMessage();
		ConversationWeightCache.removeWeight(getExtType(), threadId);
		
	}

	/**
	 * Looks a message up by id with a second argument of 1. When found, its conversation id
	 * becomes this object's threadId; when not found, threadId is left unchanged.
	 */
	private Message loadMessageById(long id) {
	    Message m = MessageTable.getInstance().getMessageByMessageId(id, 1);
        if (m != null) {
            threadId = m.getConversationId();
        }
	    return m;
	}
	/**
	 * Builds a FileMessageExt from the stored record. threadId is updated before parsing, so it
	 * changes even when null is returned because of a malformed instance string.
	 */
	private FileMessageExt loadFileMessageExt(long id) {
		FileMessageExt fm = null;
	    Message m = MessageTable.getInstance().getMessageByMessageId(id, 1);
        if (m != null) {
            threadId = m.getConversationId();
            
        	String fileId = MessageTable.getInstance().queryFileId(id);
        	int status = MessageTable.getInstance().queryFileStatus(id);
        	String instanceId = MessageTable.queryInstaneId(id);
        	
        	/* 通过body获取信息 */
        	long fileSize = 0L;
        	String fileName = null;
        	// The instance string has the form "name size:N". For example, "a.txt size:1024" gives
        	// an index of 5, a fileName of a.txt, and substring(index + 6) "1024", which parses to
        	// 1024.
        	if (false == TextUtils.isEmpty(instanceId)) {
    			int index = instanceId.indexOf(" size:");
    			// A missing " size:" marker, an empty name, an empty size or a non-numeric size
    			// each return null.
    			if (-1 == index) { 
    				LogApi.e("IMMessageConversation", "getFileMsgExtAndSetThreadIdByMsgId body is error");
    				return null;
    			}
    			fileName = instanceId.substring(0, index);
    			if (TextUtils.isEmpty(fileName)) {
    				LogApi.e("IMMessageConversation", "getFileMsgExtAndSetThreadIdByMsgId fileName is empty");
    				return null;
    			}
    			String strFileSize = instanceId.substring(index + 6);
    			if (TextUtils.isEmpty(strFileSize)) {
    				LogApi.e("IMMessageConversation", "getFileMsgExtAndSetThreadIdByMsgId strFileSize is empty");
    				return null;
    			}
    			try {
    				fileSize = Long.parseLong(strFileSize);
    			} catch (NumberFormatException ex) {
    				LogApi.e("IMMessageConversation", "getFileMsgExtAndSetThreadIdByMsgId parseLong");
    				return null;
    			}
    			
    		} else {
    			LogApi.e("IMMessageConversation", "getFileMsgExtAndSetThreadIdByMsgId body is empty");
    		}
        	
        	fm = new FileMessageExt(m, fileName, fileSize, fileId, status);
        	// The timer task is started only for messages built here, not by
        	// getFileMsgExtFromMsgId.
        	fm.setFileTimerTask();
        } else {
        	LogApi.e("IMMessageConversation", "getFileMsgExtAndSetThreadIdByMsgId msg is null");
        }
	    return fm;
	}
	
	/**
	 * Same parsing as loadFileMessageExt, but static: it neither touches threadId nor starts a
	 * timer task.
	 */
	protected static FileMessageExt getFileMsgExtFromMsgId(long id) {
		FileMessageExt fm = null;
	    Message m = MessageTable.getInstance().getMessageByMessageId(id, 1);
        if (m != null) {
        	String fileId = MessageTable.getInstance().queryFileId(id);
        	int status = MessageTable.getInstance().queryFileStatus(id);
        	String instanceId = MessageTable.queryInstaneId(id);
        	
        	/* 通过body获取信息 */
        	long fileSize = 0L;
        	String fileName = null;
        	if (false == TextUtils.isEmpty(instanceId)) {
    			int index = instanceId.indexOf(" size:");
    			if (-1 == index) { 
    				LogApi.e("IMMessageConversation", "getFileMsgExtFromMsgId body is error");
    				return null;
    			}
    			fileName = instanceId.substring(0, index);
    			if (TextUtils.isEmpty(fileName)) {
    				LogApi.e("IMMessageConversation", "getFileMsgExtFromMsgId fileName is empty");
    				return null;
    			}
    			String strFileSize = instanceId.substring(index + 6);
    			if (TextUtils.isEmpty(strFileSize)) {
    				LogApi.e("IMMessageConversation", "getFileMsgExtFromMsgId strFileSize is empty");
    				return null;
    			}
    			try {
    				fileSize = Long.parseLong(strFileSize);
    			} catch (NumberFormatException ex) {
    				LogApi.e("IMMessageConversation", "getFileMsgExtFromMsgId parseLong");
    				return null;
    			}
    			
    		} else {
    			LogApi.e("IMMessageConversation", "getFileMsgExtFromMsgId body is empty");
    		}
        	
        	fm = new FileMessageExt(m, fileName, fileSize, fileId, status);
        	
        } else {
        	LogApi.e("IMMessageConversation", "getFileMsgExtFromMsgId msg is null");
        }
	    return fm;
	}
	
	/**
	 * Builds the message from fields supplied by the caller, taking the local path and size from
	 * the stored instance string through FileMessageExt helpers instead of parsing it here.
	 */
	protected static FileMessageExt getFileMsgExt(long msgId, boolean isSend,
			PeerInfo peer, String number, String body, int msgType, int serviceKind) {
		String fileId = MessageTable.getInstance().queryFileId(msgId);
		int status = MessageTable.getInstance().queryFileStatus(msgId);
		String instanceId = MessageTable.queryInstaneId(msgId);
		String fileLocalPath = FileMessageExt.getFilePathFromBody(instanceId);
		long fileSize = FileMessageExt.getFileSizeFromBody(instanceId);
		
		return new FileMessageExt(msgId,isSend, peer, number, null, 
				msgType, serviceKind, fileLocalPath, fileSize, fileId, status);
	}
	
    /**
     * The session id is fetched through a remote call; a RemoteException returns null instead of
     * propagating.
     */
    private Message loadMessageBySessionId(FileTransferSession session) {
        if (null == session) {
            return null;
        }
        
        long ssID = -1L;
        try {
            ssID = session.getSessionId();
        } catch (RemoteException exp) {
            LogApi.e("IMMessageConversation", "getMessageAndSetThreadId getSessionID error");
            return null;
        }
        
        // The session id doubles as the file record id.
        return loadFileMessageByRecordId(ssID);
    }

    private Message loadFileMessageByRecordId(long recordID) {
        // The local date time is stamped with the current time on the returned object, and
        // threadId follows the record.
        Message ret = MessageTable.getInstance().getFileMessageByRecordId(recordID);
        if(null != ret) {
        	// set local date time = now
        	ret.setLocalDateTime(System.currentTimeMillis());
            threadId = ret.getConversationId();
        }
        
        return ret;
    }

    /**
     * Same as loadMessageBySessionId, but it loads a location file record as a text message for
     * the location path in sendText.
     */
    private Message loadTextMessageBySessionId(FileTransferSession session) {
        if (null == session) {
            return null;
        }
        
        long ssID = -1L;
        try {
            ssID = session.getSessionId();
        } catch (RemoteException exp) {
            LogApi.e("IMMessageConversation", "getMessgeByFileRecordId getSessionID error");
            return null;
        }
        
        Message ret = MessageTable.getInstance().getFileMessageToTextMessageByRecordId(ssID);
        if(null != ret) {
        	// set local date time = now
        	ret.setLocalDateTime(System.currentTimeMillis());
            threadId = ret.getConversationId();
        }
        
        return ret;
    }

	@Override
	public VideoMessage sendVideo(String filePath) {
		SciLog.logApi("IMMessageConversation", "sendVideo videoFile:" + filePath);
		
		// Sends with no preview and no intent.
		return sendVideo(filePath, null, null);
	}

	@Override
	public VideoMessage sendVideo(String vPath, String thumb) {
		if (null != thumb) {
	        SciLog.logApi("IMMessageConversation", "sendVideo videoFile:" + vPath + " previewImage:" + thumb);
	    }
	    
		return sendVideo(vPath, thumb, null);
	}
	
	@Override
	public VideoMessage sendVideo(String vPath, String thumb, Intent param) {
		if (null != param) {  
			SciLog.logApi("IMMessageConversation", "sendVideo with intent, videoFile:" + vPath + " previewImage:" + thumb);
		}
		
		int serviceKind = 0;
		if (null != param) {
			serviceKind = param.getIntExtra("serviceKind", 0);
		}
		// Both the peer number and the video path must be non-empty.
		if(TextUtils.isEmpty(number) || TextUtils.isEmpty(vPath)) {
        	return null;
        }
		
		Messaging im = Messaging.getInstance();
        if(null == im) {
        	return null;
        }
        
        // The file check runs first, then the separate time check; either returning true rejects
        // the video.
        if(MessagingApi.checkShareFileError(vPath, false)) {
        	return null;
        } else if(MessagingApi.checkShareTimeError(vPath)) {
        	return null;
        }
        
        // The preview is checked last and may be null.
        if (MessagingApi.checkPreviewFileSizeError(thumb)) {
        	return null;    
        }
        
        VideoMessage vm = (VideoMessage) loadMessageBySessionId(im.transferVideoFile(number, vPath, -1, thumb, serviceKind));
        
		return vm;
	}

	/**
	 * The AsFailed variants pass fixed kind codes to transferShareFileAsFailed: 4 for files, 5 for
	 * images, 6 for voice, 7 for video and 8 for vcards, as used in this class.
	 */
	@Override
	public VoiceMessage sendVoiceAsFailed(String voicePath, long duration) {
		SciLog.logApi("IMMessageConversation", "sendVoiceAsFailed voiceFile:" + voicePath + " duration:" + duration);
		if(TextUtils.isEmpty(number)) {
        	return null;
        }

		Messaging im = Messaging.getInstance();
        if (null == im) {
            return null;
        }
		
        // The returned id is loaded as a file record, which also stamps the local time and updates
        // threadId.
        Message msg = loadFileMessageByRecordId(im.transferShareFileAsFailed(number, voicePath, duration, 6, null));
		
		return (VoiceMessage)msg;
	}
	
	@Override
	public VideoMessage sendVideoAsFailed(String videoPath) {
		SciLog.logApi("IMMessageConversation", "sendVideoAsFailed videoFile:" + videoPath);
		if (TextUtils.isEmpty(number)) {
			return null;
		}

		Messaging im = Messaging.getInstance();
        if (null == im) {
            return null;
        }
        
        // Returns a two-element array: element 0 is the preview image path as a String, and
        // element 1 is the duration as an Integer.
        Object[] videoThumbImgAndDuration = FileTransferManager.getVideoImageAndDuration(MessagingApi.appContext, 
		videoPath);
        
        String previewImagePath = (String)videoThumbImgAndDuration[0];
        int duration = (Integer)videoThumbImgAndDuration[1];
        
        Message msg = loadFileMessageByRecordId(im.transferShareFileAsFailed(
        		number, videoPath, duration, 7, previewImagePath));
        
		return (VideoMessage)msg;
	}

	@Override
	public FileMessage sendFileAsFailed(String path) {
		SciLog.logApi("IMMessageConversation", "sendFileAsFailed file:" + path);
		
		return sendFileAsFailed(path, null);
	}
	
	@Override
	public VcardMessage sendVcardAsFailed(String filePath) {
		SciLog.logApi("IMMessageConversation", "sendVcardAsFailed vcardFile:" + filePath);
		Messaging im = Messaging.getInstance();
        if (null == im) {
            return null;
        }

        // The AsFailed variants call the check with true, while the normal sends pass false.
        if(MessagingApi.checkShareFileError(filePath, true)) {
        	return null;
        }

        Message msg = loadFileMessageByRecordId(im.transferShareFileAsFailed(number, 
        		filePath, 0, 8, null));
        return (VcardMessage) msg;
	}
	
	@Override
	public ImageMessage sendImageAsFailed(String imagePath) {
		SciLog.logApi("IMMessageConversation", "sendImageAsFailed imageFile:" + imagePath);
		Messaging im = Messaging.getInstance();
        if (null == im) {
            return null;
        }

        if(MessagingApi.checkShareImageError(imagePath, true)) {
        	return null;
        }

        // A compressed copy of the image is created to serve as the preview of the failed record.
        String thumb = SysApi.BitmapUtils.createBitMapCompressFile(MessagingApi.appContext, imagePath);
        Message msg = loadFileMessageByRecordId(im.transferShareFileAsFailed(
                number, imagePath, 0, 5, thumb));
        return (ImageMessage)msg;
	}

	@Override
	public TextMessage sendTextAsFailed(String text) {
		SciLog.logApi("IMMessageConversation", "sendTextAsFailed");
		if (TextUtils.isEmpty(number)) {
			return null;
		}
		Messaging im = Messaging.getInstance();
		if (null == im) {
			return null;
		}
		
    	// transfer src body to dst body
    	Message msg = loadMessageById(im.addOutgoingAndMarkStatusAsFailure(
    			number, text));
		return (TextMessage)msg;
	}

	@Override
	public LocationMessage sendLocationAsFailed(double lat, double lng,
			String subject, String url) {
		SciLog.logApi("IMMessageConversation", "sendLocationAsFailed");
		if(TextUtils.isEmpty(number)) {
			return null;
		}
		Messaging im = Messaging.getInstance();
		if(null == im) {
			return null;
		}

		// Builds the same map query string as sendLocation.
		StringBuilder locationText = new StringBuilder();
		locationText.append("http://maps.google.com/?q=").append(lat).append(",")
			.append(lng).append("&version=1.0");
		
		if (!TextUtils.isEmpty(subject)) {
			locationText.append("&title=").append(subject);
		}
		
		if (!TextUtils.isEmpty(url)) {
			locationText.append("&subTitle=").append(url);
		}
		
		Message msg = loadMessageById(im.addLocationAndMarkStatusAsFailure(
				number, locationText.toString()));
		
		return (LocationMessage) msg;
	}
	
	/**
	 * Gets the conversation for the number and stores the number in the inherited draft field.
	 * When the conversation has no key id yet, it also listens for incoming messages to learn its
	 * thread.
	 */
	public static MessageConversation getConversationByNumber(String number) {
		MessageConversation mc = ConversationFactory.getConversation2(
				MessagingApi.appContext, 
				number);
		mc.draft = number;

		if (mc.getKeyId() <= 0) {
			mc.registerMsgReceiver();
		}
		return mc;
	}

	/**
	 * Registers a local receiver that waits for the first incoming non-group message from this
	 * number and copies that message's conversation id into threadId. The receiver then
	 * unregisters itself; if threadId becomes positive some other way, it unregisters on the next
	 * broadcast.
	 */
	void registerMsgReceiver() {
		if (threadId > 0) {
			return ;
		}
		LogApi.d("IMMessageConversation", "registerReceiveMsg threadId:" + threadId);
		IntentFilter msgFilter = new IntentFilter(
				"com.huawei.rcs.message.EVENT_MESSAGE_INCOMING");
		BroadcastReceiver mMsgReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				LogApi.d("IMMessageConversation", "mMsgReceiver threadId:" + threadId);
				if (threadId > 0) {
					LocalBroadcastManager.getInstance(
							MessagingApi.appContext).unregisterReceiver(
							this);

					return;
				}

				Message msg = (Message) intent.getSerializableExtra("message");
				if (null == msg) {
					LogApi.d("IMMessageConversation", "mMsgReceiver message is null");
					return;
				}
				
				// Chat type 2 messages are ignored, and the receiver stays registered.
				if (msg.getChatType() == 2) {
				    LogApi.d("IMMessageConversation", "mMsgReceiver message is group");
				    return;
				}
				
				LogApi.d("IMMessageConversation", "mMsgReceiver msg number:"
						+ msg.getPeer().getNumber());

				// Messages from other numbers are skipped, compared with compareUri instead of
				// plain string equality.
				if (false == SysApi.PhoneUtils.compareUri(
						number,
						msg.getPeer().getNumber())) {
					return;
				}
				
				threadId = msg.getConversationId();
				
				LocalBroadcastManager.getInstance(
						MessagingApi.appContext).unregisterReceiver(this);
				LogApi.d("IMMessageConversation", "mMsgReceiver threadId:" + threadId);
			}
		};
		LocalBroadcastManager.getInstance(MessagingApi.appContext)
				.registerReceiver(mMsgReceiver, msgFilter);
	}
	
	/**
	 * These control calls do nothing when Messaging is unavailable and report no result.
	 */
	public void sendComposing() {
		Messaging im = Messaging.getInstance();
        if (null == im) {
            return;
        }
		
        im.sendComposingStatus(getNumber());
	}
	
	public void accept() {
		SciLog.logApi("IMMessageConversation", "accept");
		Messaging im = Messaging.getInstance();
		if (null == im) {
			return;
		}
		im.singleInviteAccept(getNumber());
	}
	
	public void decline() {
		SciLog.logApi("IMMessageConversation", "decline");
		Messaging im = Messaging.getInstance();
		if (null == im) {
			return;
		}
		im.singleInviteDecline(getNumber());
	}
	
	public void sendBye() {
		SciLog.logApi("IMMessageConversation", "sendBye");
		Messaging im = Messaging.getInstance();
		if (null == im) {
			return;
		}
		im.singleChatLeave(getNumber());
	}
	
	/**
	 * Returns the duration in whole seconds; 0 is returned when the metadata cannot be read.
	 */
	@SuppressLint("NewApi")
	protected int getVideoDuration(String filePath) {
		int ms = 0;
		MediaMetadataRetriever retriever = null;
		try{
			retriever = new MediaMetadataRetriever(); 
			retriever.setDataSource(filePath);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// Integer division truncates, so 65432 ms gives 65. Missing metadata gives
			// parseInt(null), which throws and is caught, leaving 0.
			ms = Integer.parseInt(duration) / 1000;
		} catch (Exception ex) {
			LogApi.e("IMMessageConversation", 
					"getVideoDuration() " + 
					"SDK_INT:" + Build.VERSION.SDK_INT + ", " + 
					"file:" + filePath + ", " + 
					"error:" + ex.getMessage()
					);
		} finally {
			// The retriever is released in finally even after a failure, and release errors are
			// only logged.
			if (null != retriever) {
				try {
					retriever.release();
				} catch (Exception ex) {
					LogApi.e("IMMessageConversation", "getVideoDuration() release error:" + ex.getMessage());
				}
			}
		}
		LogApi.d("IMMessageConversation", "getVideoDuration() duration:", ms);
		
		return ms;
	}
	
	
	
	@Override
	public FileMessage sendFile(String filePath, String thumb) {
		if (null != thumb) {     
            SciLog.logApi("IMMessageConversation", "sendFile file:" + filePath + " previewImage:" + thumb);
        }
		
		// Delegates with no intent, so serviceKind is 0 and the duration becomes 0.
		return sendFile(filePath, thumb, null);
	}
	
	@Override
	public FileMessage sendFile(String filePath, String thumb, Intent param) {
		
		int serviceKind = 0;
		int duration = -1;
		
		if (null != param) {  
			serviceKind = param.getIntExtra("serviceKind", 0);
			duration = param.getIntExtra("fileDuration", -1);
			SciLog.logApi("IMMessageConversation", "sendFile with intent, file:" + filePath + " previewImage:" + thumb + " duration:"+duration);
		}
        // The -1 default and any other negative duration are sent as 0.
        if (duration <= -1) {
        	duration = 0;
        }
		
		Messaging im = Messaging.getInstance();
        // A missing Messaging and an empty number are both rejected before the file checks run.
        if(null == im || TextUtils.isEmpty(number)) {
        	return null;
        }

        if (MessagingApi.checkShareFileError(filePath, false)
        		|| MessagingApi.checkPreviewFileSizeError(thumb)) {
        	return null;
        }

        SciLog.logQoePrint("FileTransfer_sendStart");
        // transferFile returns a session, which is resolved to the stored file record.
        FileMessage fm = (FileMessage) loadMessageBySessionId(im.transferFile(number, filePath, -1, thumb, serviceKind,duration));
        
		return fm;
	}
	
	@Override
	public FileMessage sendFileAsFailed(String filePath, String thumb) {
		if (null != thumb) {
			SciLog.logApi("IMMessageConversation", "sendFileAsFailed file:" + filePath + " previewImage:" + thumb);
		}
		Messaging im = Messaging.getInstance();
        if (null == im) {
            return null;
        }

        if(MessagingApi.checkShareFileError(filePath, true)
        		|| MessagingApi.checkPreviewFileSizeError(thumb)) {
        	return null;
        }

        // Failed file records use kind code 4 with a duration of 0.
        return (FileMessage) loadFileMessageByRecordId(im.transferShareFileAsFailed(
                number, filePath, 0, 4, thumb));
	}
	
}
