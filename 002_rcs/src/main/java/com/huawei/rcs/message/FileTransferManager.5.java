package com.huawei.rcs.message;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciShare;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives file-transfer callbacks, keeps the transfer rows in MessageTable up to date, and fans
 * results out to the registered listeners and to broadcasts. Completion work runs off the calling
 * thread and reports back through the handler below.
 */
public class FileTransferManager implements FileTransferCallback {

	private Context context;

	/** 文件存储路径 **/
	private static final String defaultStoredLocation = SysApi.DEFAULT_FILE_STORED_LOCATION;
	/** AS_URI路径 **/
	private String asUriPath = "./IM/RCS/AS_URI";

	/**
	 * 文件传输事件监听对象集合
	 */
	private static final List<FileTransferEventListener> listeners = new ArrayList<FileTransferEventListener>();

	private static String savedValue;

	/** 全局消息id与实例id的对应关系 **/
	private HashMap<String, String> extras = new HashMap<String, String>();

	/** 日志记录 **/
	private Logger logger = Logger.getLogger("IM_FileTransferManager");

	@Override
	public void onUpdateFileTransferProgress(long recordId, long transferId,
			int transferredSize, int totalSize) {
		logger.info("onUpdateFileTransferProgress broascast transferredSize = "
				+ transferredSize + " " + "totalSize = " + totalSize);
		//获取文件传输对象
		FileTransferEntry entry = MessageTable.getInstance()
				.getFileTransferEntryByRecordId(recordId);
		// The record id may not resolve, so the entry is looked up again by transfer id before
		// giving up.
		if (null == entry) {
			logger.debug("onUpdateFileTransferProgress Error " + "recordId = "
					+ recordId + " transferId = " + transferId);
			entry = MessageTable.getInstance().getFileTransferEntryByTransferId(
					transferId);
			if (null == entry) {
				logger.debug("onUpdateFileTransferProgress() "
						+ "getFileTransferEntryByTransferId Error ");
				return;
			}
		}
		// Updates are dropped once the entry holds 3 (the status completeFileTransfer writes), 4,
		// 6 or 7. A late progress event must not rewrite a finished row.
		logger.info("onUpdateFileTransferProgress entry.getStatus = "
				+ entry.getStatus());

		//如果是取消、失败或完成状态返回
		if (4 == entry.getStatus()
				|| 7 == entry.getStatus()
				|| 3 == entry.getStatus()
				|| 6 == entry.getStatus()) {
			logger.debug("onUpdateFileTransferProgress() entry.getStatus "
					+ "== canceled or failed or completed no refresh db");
			return;
		} else
			/*
			 * 最后一段数据单独处理
			 */
			if ((transferredSize + 1) == totalSize) {
				// The piece with transferredSize + 1 == totalSize (e.g. 999 of 1000) is written
				// with progress state 10 and broadcast with 128. The general progress handler is
				// then skipped for it.
				logger.info("onUpdateFileTransferProgress "
						+ "broascast STATUS_SEND_LAST recordId = " + recordId);
				MessageTable.getInstance().updateFileTransferProgress(recordId,
						10, transferredSize,
						totalSize);
				broadcastMessageProgress(recordId, totalSize, transferredSize,
						128);
				return;
		}

		handleFileTransferProgress(recordId, transferId, transferredSize,
				totalSize);
	}

	private boolean autoAccept = false;
	private boolean flagS = false;

	/**
	 * This is used to control whether new message instance can be added
	 */
	private static boolean isAddAfterCompleted = true;

	private static boolean autoAcceptGroupVcard = false;

	private static boolean ftSupportUndelivered = false;

	private static MessageRetryManager eventHelper = null;

	/**
	 * 处理图片传输完成
	 * 
	 * @param entry 传输对象信息
	 */
	private void handleImageTransferCompleted(final FileTransferEntry entry) {
		Runnable handleImageNotifyRunnable = new Runnable() {

			@Override
			public void run() {
				boolean isSupIconMode = true;
				//接收，下载完成
				if (1 == entry.getType()) {
					//如果压缩文件不存在
					if (TextUtils.isEmpty(entry.getCompressPath())
							|| !SysApi.FileUtils.isFileExist(entry
									.getCompressPath())) {
						// A missing compressed file means this is the first handling of the
						// download. Only then is a message added (isAddAfterCompleted &&
						// !isSupIconMode), and the thumbnail is built and stored.
						isSupIconMode = false;
						//生成压缩文件并更新压缩文件名称
						String compressFileName = SysApi.BitmapUtils
								.createBitMapCompressFile(context,
										entry.getFileName());
						MessageTable.getInstance()
								.updateTransferCompressedFilename(
										entry.getRecordId(), compressFileName);
					}

					logger.debug("onImageTransferCompleted() isSupIconMode:"
							+ isSupIconMode + ",entry.getCompressPath():"
							+ entry.getCompressPath() + ",file:"
							+ entry.getFileName());

					SciLog.logQoePrint("ImageShare_downloadOK");

					saveCompletedFileMessage(
							entry,
							isAddAfterCompleted && !isSupIconMode,
							"[Image]",
							null);
				} else {
					//如果是上传图片的话
					SciLog.logQoePrint("ImageShare_sendOK");
				}

				handler.obtainMessage(2, entry.getType(), 0,
						entry.getRecordId()).sendToTarget();

				handler.obtainMessage(1, isSupIconMode ? 1 : 0, 0,
						entry.getRecordId()).sendToTarget();
			}
		};

		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.submit(handleImageNotifyRunnable);
	}

	/**
	 * 传输完成（视频传输）
	 */
	private void handleVideoTransferCompleted(final FileTransferEntry entry) {
		Runnable handleVideoNotifyRunnable = new Runnable() {

			@Override
			public void run() {
				boolean isCompressFileExit = true;
				//如果类型是下载
				if (1 == entry.getType()) {
					//压缩文件不存在
					if (TextUtils.isEmpty(entry.getCompressPath())
							|| !SysApi.FileUtils.isFileExist(entry
									.getCompressPath())) {
						isCompressFileExit = false;
						//获取视频压缩缩略图以及时长信息
						Object[] objs = getVideoImageAndDuration(context,
								entry.getFileName());
						String svideoImgFileName = "";
						// getVideoImageAndDuration may give a null thumbnail name. In that case an
						// empty name is stored as the compressed filename.
						if (null != objs[0])
							svideoImgFileName = (String) objs[0];
						//更新文件压缩信息
						MessageTable.getInstance()
								.updateTransferCompressedFilename(
										entry.getRecordId(), svideoImgFileName);
					}

					if (1 == entry
							.getChatType()) {
						saveCompletedFileMessage(entry,
								isAddAfterCompleted && !isCompressFileExit,
								"[Video]",
								null);
					}
				}

				handler.obtainMessage(2, entry.getType(), 0,
						entry.getRecordId()).sendToTarget();

				handler.obtainMessage(1, isCompressFileExit ? 1 : 0, 0,
						entry.getRecordId()).sendToTarget();
			}
		};

		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.submit(handleVideoNotifyRunnable);
	}

	/**
	 * 处理VCard传输完成事件回调
	 */
	private void handleVCardTransferCompleted(final FileTransferEntry entry) {
		Runnable handleVCardNotifyRunnable = new Runnable() {

			@Override
			public void run() {
				//压缩文件是否存在
				boolean isCompressFileExit = false;
				// Unlike image and video, a vCard treats only an existing, non-empty compress path
				// as present.
				if (!TextUtils.isEmpty(entry.getCompressPath())
						&& SysApi.FileUtils.isFileExist(entry.getCompressPath()))
					isCompressFileExit = true;

				//如果文件类型是下载或者是上传
				if (1 == entry.getType()
						|| 3 == entry.getType()) {
					//读取vcard实体信息
					VCardEntry vCardEntry = MessageUtil.readVCard(entry.getFileName());
					LogApi.d("IM_FileTransferManager", "onVCardTransferCompleted" +
							" vCardEntry:" + vCardEntry + ", chatType:" +
							entry.getChatType());
					if (null == vCardEntry) {
						return;
					}

					//是否需要添加到Sms库中
					boolean isNeedAddToSms = isAddAfterCompleted && !isCompressFileExit;

					String globalMsgId = entry.getGlobalMsgId();
					long uid = MessageTable.getInstance().queryUIDByGlobalMsgId(
							globalMsgId);

					int fileTransferType = entry.getTransferType();
					LogApi.i("IM_FileTransferManager",
							"onVCardTransferCompleted fileTransferType : "
									+ fileTransferType + " globalMsgId : "
									+ globalMsgId + " uid : " + uid);

					// A transfer of type 1 whose global message id already maps to a uid above 0
					// must not add a second message.
					if (1 == fileTransferType
							&& uid > 0) {
						isNeedAddToSms = false;
					}

					//群聊信息
					if (2 == entry
							.getChatType()) {
						MessageTable.getInstance()
								.updateFileMsgIdAndFileContent(
										entry.getRecordId(),
										entry.getMessageID(),
										vCardEntry.toString(),
										entry.getChatType());
					} else {
						saveCompletedFileMessage(entry, isNeedAddToSms,
								"[vCard]", vCardEntry.toString());
					}
				}

				handler.obtainMessage(2, entry.getType(), 0,
						entry.getRecordId()).sendToTarget();

				handler.obtainMessage(1, isCompressFileExit ? 1 : 0, 0,
						entry.getRecordId()).sendToTarget();
			}
		};

		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.submit(handleVCardNotifyRunnable);
	}

	/**
	 * 处理地址传输完成事件回调
	 */
	private void handleLocationTransferCompleted(final FileTransferEntry entry) {
		//处理地址传输完成
		Runnable handLocationNotifyRunnable = new Runnable() {
			@Override
			public void run() {
				String body = null;
				boolean isCompressFileExit = true;
				//如果类型是下载
				if (1 == entry.getType()) {
					// readRcsLocFile fills these one-element arrays as output values.
					String type[] = new String[1];
					String lng[] = new String[1];
					String lat[] = new String[1];
					String datasource[] = new String[1];

					LogApi.d("IM_FileTransferManager",
							"onLocationTransferCompleted " + "FileName:"
									+ entry.getFileName());
					SciShare.readRcsLocFile(type, lng, lat, datasource, entry
							.getFileName());
					LogApi.d("IM_FileTransferManager",
							"onLocationTransferCompleted " + "longitude:"
									+ lng[0]);

					body = Conversation.getTextLocationJson(type[0], lng[0],
							lat[0], datasource[0]);
					LogApi.d("IM_FileTransferManager",
							"onLocationTransferCompleted " + "body:" + body);
					// Without a JSON body nothing is saved, and no handler message is posted for
					// this record.
					if (null == body) {
						return;
					}

					boolean result = false;
					if (2 == entry.getChatType()) {
						MessageTable.getInstance()
								.updateFileMsgIdAndFileContent(
										entry.getRecordId(),
										entry.getMessageID(), body,
										entry.getChatType());

						result = MessageTable.getInstance()
								.updateGroupMessageBodyWithLocationInfo(
										entry.getMessageID(), body);
						LogApi.d("IM_FileTransferManager",
								"onLocationTransferCompleted " + "body:" + body
										+ ", result:" + result);
					} else {
						// isCompressFileExit is always true here, so a single-chat location is
						// always added as a new message with the JSON body as its text.
						saveCompletedFileMessage(entry, isCompressFileExit,
								"[Location]", body);
					}
				}

				handler.obtainMessage(2, entry.getType(),
						5, entry.getRecordId())
						.sendToTarget();

				handler.obtainMessage(1, 1, 0, entry.getRecordId())
						.sendToTarget();
			}
		};

		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.submit(handLocationNotifyRunnable);
	}

	/**
	 * 处理语音传输完成事件回调
	 */
	private void handleVoiceTransferCompleted(final long recordId,
			final FileTransferEntry entry) {
		new Thread() {
			@Override
			public void run() {
				boolean isNeedAddToSms = isAddAfterCompleted;

				String globalMsgId = entry.getGlobalMsgId();
				long uid = MessageTable.getInstance().queryUIDByGlobalMsgId(
						globalMsgId);

				int fileTransferType = entry.getTransferType();
				LogApi.i("IM_FileTransferManager",
						"onVoiceTransferCompleted fileTransferType : "
								+ fileTransferType + " globalMsgId : "
								+ globalMsgId + " uid : " + uid);

				if (1 == fileTransferType && uid > 0) {
					isNeedAddToSms = false;
				}

				// Voice messages are saved only for single chat (1) and only for types 1 and 3.
				// The handler is notified for every chat type.
				if (1 == entry.getChatType()) {
					if (1 == entry.getType()
							|| 3 == entry.getType()) {
						saveCompletedFileMessage(entry, isNeedAddToSms,
								"[Voice message]", null);
					}
				}

				handler.obtainMessage(2, entry.getType(), 0, recordId)
						.sendToTarget();

				handler.obtainMessage(1, 0, 0, recordId).sendToTarget();
			}
		}.start();
	}

	/**
	 * 下载完成处理线程
	 * 
	 * @param recordId 记录id
	 * @param entry 实例
	 */
	private void handleGenericTransferCompleted(final long recordId,
			final FileTransferEntry entry) {
		new Thread() {
			@Override
			public void run() {
				//压缩文件是否存在
				boolean isCompressFileExit = false;
				if (!TextUtils.isEmpty(entry.getCompressPath())
						&& SysApi.FileUtils.isFileExist(entry.getCompressPath())) {
					isCompressFileExit = true;
				}

				// A generic file is added as a message only when auto-accept is on, adding after
				// completion is allowed, and no compressed file exists.
				boolean isNeedAddSmsDB = isAddAfterCompleted && autoAccept
						&& !isCompressFileExit;

				LogApi.i("IM_FileTransferManager",
						"onFileTransferCompleted fileCompressPath : "
								+ entry.getCompressPath()
								+ " bIsaddAfterCompleted : "
								+ isAddAfterCompleted
								+ " mFileAutoAccept : "
								+ autoAccept
								+ " transferType : "
								+ entry.getTransferType());

				// With multi-device support configured, a transfer of type 1 never adds a message.
				// This follows the log text: such a transfer goes via http.
				if ((1 == entry.getTransferType())
						&& ChatManager.MessageConfig
								.getBool("CFG_IS_SUPT_MULTI_DEV")) {
					LogApi.i("IM_FileTransferManager",
							"onFileTransferCompleted SDK support Multi-Dev,"
									+ " file transfer via http should not add a message");
					isNeedAddSmsDB = false;
				}

				if (1 == entry.getChatType()) {
					//如果是下载
					if (1 == entry.getType()) {
						saveCompletedFileMessage(entry, isNeedAddSmsDB,
								"[File]", null);
					}
				}
				logger.debug("onFileTransferCompleted() isNeedAddSmsDB = "
						+ isNeedAddSmsDB);
				handler.obtainMessage(2, entry.getType(), 0, recordId)
						.sendToTarget();

				// The incoming broadcast is sent only when a message was actually added.
				if (isNeedAddSmsDB) {
					handler.obtainMessage(1, 0, 0, recordId).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * 下载完成后的处理
	 * 
	 * @param entry 文件传输记录实例
	 * @param isNeedAddToSms 是否需要添加到短信库中，true为添加
	 * @param head 附加文本\[Image\]\[Video\]
	 * @param body 文件内容文本
	 */
	private void saveCompletedFileMessage(FileTransferEntry entry,
			boolean isNeedAddToSms, String head, String body) {
		String textbody = null;
		// getFiletype() must not be null. For "rcs.im" the body is the message text. Otherwise the
		// text is head + " file:/" + file name, e.g. "[Image] file:/" followed by the stored name.
		if (entry.getFiletype().equals("rcs.im"))
			textbody = body;
		else
			textbody = head + " file:/" + entry.getFileName();

		//如果是单聊
		if (1 == entry.getChatType()) {
			long fileMsgId = -1;
			LogApi.d("IM_FileTransferManager",
					"dealSingleFileTransferCompleted isNeedAddToSms:"
							+ isNeedAddToSms + ", file:" + entry.getFileName());
			if (isNeedAddToSms) {
				// Change notification is turned off across the insert, the record link and the
				// instance-id save. It is turned back on before the single broadcastDbChanged
				// call, and that order must be kept.
				MessagingApi.dbChangeNotifyEnabled = false;

				//往数据库中添加文件传输文本信息
				fileMsgId = MessageTable.getInstance()
						.addIncomingFileTransferAttachedTextMessage(
								entry.getThreadId(),
								entry.getPeerUri(),
								textbody,
								entry.getFiletype(),
								entry.getGlobalMsgId(),
								entry.getGlobalDate(),
								entry.getContributionId(),
								entry.getReplyToContId(),
								entry.getReplyTo(),
								entry.getNeedDisplay(),
								entry.getServiceKind());

				MessageTable.getInstance()
						.updateFileMsgIdAndFileContent(entry.getRecordId(),
								fileMsgId, body, 1);
				// Each global message id's instance id is consumed once. It is saved against the
				// new row only when present.
				String instanceId = extras.remove(entry.getGlobalMsgId());
				if (!TextUtils.isEmpty(instanceId)) {
					MessageTable.getInstance().saveInstanceIdByMsgId(fileMsgId,
							instanceId);
				}

				MessagingApi.dbChangeNotifyEnabled = true;
				MessagingApi.broadcastDbChanged();
			} else {
				// When no new row is added, the existing message row gets the rebuilt text, and
				// its id is reused as the file message id.
				MessageTable.getInstance().updateSmsBody(
						entry.getMessageID(), textbody);

				fileMsgId = entry.getMessageID();
				if (!TextUtils.isEmpty(body)) {
					MessageTable.getInstance()
							.updateFileMsgIdAndFileContent(entry.getRecordId(),
									fileMsgId, body, 1);
				}
			}
		}
	}

	/**
	 * 完成文件传输
	 * 
	 * @param recordId 记录id
	 * @param transferId 传输id
	 */
	private void completeFileTransfer(long recordId, long transferId) {
		//获取文件传输信息
		FileTransferEntry entry = MessageTable.getInstance()
				.getFileTransferEntryByRecordId(recordId);
		if (null == entry) {
			LogApi.i("IM_FileTransferManager", "onFileTransferCompleted_r " +
					"Error recordId = " + recordId + " transferId = "
					+ transferId);
			return;
		}

		//更新传输状态
		boolean result = MessageTable.getInstance().updateFileTransferStatus(
				recordId, 3,
				entry.getProgress(), 0L);

		int chatType = entry.getChatType();
		// Group chats (2), chat type 3, and single chats without undelivered support leave the
		// re-create list. Single chats with that support stay on it.
		if (null != eventHelper) {
			if (2 == chatType
					|| 3 == chatType
					|| (1 == chatType && !ftSupportUndelivered))
				MessageRetryManager.removeReCreateGroupList(entry.getGlobalTransId());
		}

		//判断文件类型
		String filename = entry.getFileName();
		String filetype = entry.getFiletype();
		LogApi.i("IM_FileTransferManager", "onFileTransferCompleted_r " +
				"fullFilename = " + filename + " filetype = " + filetype);
		updateMessageStatus(entry, 3);

		// "rcs.im" entries carry location content and are left out of the analysis call.
		if (!filetype.equals("rcs.im")) {
			MessagingApi.ananlysis(recordId, false);
		}

		//按文件类型分别处理
		if ("rcs.image".equals(filetype)) {
			handleImageTransferCompleted(entry);
		} else if ("rcs.video".equals(filetype)) {
			handleVideoTransferCompleted(entry);
		} else if ("rcs.vcard".equals(filetype)) {
			handleVCardTransferCompleted(entry);
		} else if ("rcs.im".equals(filetype)) {
			handleLocationTransferCompleted(entry);
		} else if ("rcs.ptt".equals(filetype)) {
			handleVoiceTransferCompleted(recordId, entry);
		} else {
			handleGenericTransferCompleted(recordId, entry);
		}

		LogApi.i("IM_FileTransferManager",
				"onFileTransferCompleted_r " + "type:" + entry.getType()
						+ ",recordId:" + recordId + ",transferId:"
						+ transferId + ", result:" + result);
	}

	/**
	 * 发送文件传输结果通知
	 * 
	 * @param recordId 记录id
	 * @param type
	 */
	private void notifyTransferResult(long recordId, int type) {
		//获取文件传输信息
		FileTransferEntry entry = MessageTable.getInstance()
				.getFileTransferEntryByRecordId(recordId);
		int chatType = entry.getChatType();

		//获取消息内容实例
		Message msg = MessageTable.getInstance()
				.getFileMessageToTextMessageByRecordId(recordId);
		logger.debug("onFileTransferCompleted() type:"
				+ (msg instanceof TextMessage) + ", chattype = " + chatType
				+ ", type = " + type);

		//单聊
		if (1 == chatType) {
			//如果是下载文件
			if (1 == type) {
				broadcastTextMessageIncoming2((TextMessage) msg,
						4);
			} else {
				broadcastTextMessageStatus(msg,
						16);
			}
		}
		// Chat type 3 always gets the status broadcast, whatever the transfer type.
		if (3 == chatType) {
			broadcastTextMessageStatus(msg,
					16);
		}
		//群聊
		if (2 == chatType) {
			if (1 == type) {
				broadcastTextMessageIncoming2((TextMessage) msg,
						4);
			} else {
				broadcastTextMessageStatus(msg,
						16);
			}
		}
	}

	@Override
	public void onFileTransferCompleted(final long recordId, final long transferId) {
		completeFileTransfer(recordId, transferId);
	}

	@Override
	public void onHttpThumbDownloadOk(String globalmsgid, String thumbPath) {
		LogApi.i("IM_FileTransferManager",
				"onHttpThumbDownloadOk globalMsgId : " + globalmsgid
						+ " thumbPath : " + thumbPath);
		MessageTable.updateThumbPath(globalmsgid, thumbPath);
	}

	/**
	 * Handler for file transfer completed event.
	 */
	private Handler handler = new Handler() {
		// The no-argument Handler binds to the Looper of the thread that builds this manager. The
		// worker threads post here, so listeners and broadcasts run on that thread. msg.obj must
		// be a boxed Long record id.
		public void handleMessage(android.os.Message msg) {
			long recordId = 0;

			switch (msg.what) {
			// arg1 is 1 only when the worker found the compressed or thumbnail file already
			// present. A location transfer always sends 1.
			case 1:
				recordId = (Long) msg.obj;
				boolean downloadsuccess = msg.arg1 == 1;
				broadcastMessageIncomingByType(recordId, true,
						downloadsuccess, null);
				break;
			// Each worker posts what 2 before what 1. Listeners and the status broadcast therefore
			// always precede the incoming broadcast for the same record. An arg2 of 5 is set only
			// by the location path and selects the text-message notification.
			case 2:
				recordId = (Long) msg.obj;
				int type = msg.arg1;
				int transferType = msg.arg2;

				for (FileTransferEventListener fileTransferEventListener : listeners) {
					fileTransferEventListener.onFileTransferCompleted(recordId);
				}

				if (5 == transferType) {
					notifyTransferResult(recordId, type);
				} else {
					FileMessage msgId = MessageTable.getInstance()
							.getFileMessageByRecordId(recordId);
					if (1 == type) {
						broadcastFileMessageStatus(msgId,
								4);
					} else {
						broadcastFileMessageStatus(msgId,
								16);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onFileTransferRejected(long recordId, long transferId) {
		FileTransferEntry entry = MessageTable.getInstance()
				.getFileTransferEntryByRecordId(recordId);
		if (null == entry) {
			logger.debug("onFileTransferRejected Error recordId = " + recordId
					+ " transferId = " + transferId);
			entry = MessageTable.getInstance().getFileTransferEntryByTransferId(
					transferId);
			if (null == entry) {
				logger.debug("onFileTransferRejected() getFileTransferEntryByTransferId Error ");
				return;
			}
		}

		if (null != eventHelper)
			MessageRetryManager.removeReCreateGroupList(entry.getGlobalTransId());

		// The entry may have been found by transfer id, so the record id is taken from the entry.
		// Everything below then addresses the same row.
		recordId = entry.getRecordId();

		boolean result = MessageTable.getInstance().updateFileTransferStatus(
				recordId, 5);

		updateMessageStatus(entry, 5);

		// The in-memory entry is set to 5 to match the row before listeners see the rejection.
		entry.setStatus(5);
		
		for (FileTransferEventListener fileTransferEventListener : listeners) {
			fileTransferEventListener.onFileTransferRejected(recordId);
		}

		logger.debug("onFileTransferRejected Update file transfer status to REJECTED: _id="
				+ recordId
				+ ", transferId="
				+ transferId
				+ ", result="
				+ result);

		// The value is the file type, not a name. "rcs.im" rejections are broadcast as a
		// text-message status, and all others as a file-message status, both with 64.
		String filename = entry.getFiletype();
		if (filename.equals("rcs.im")) {
			Message msg = MessageTable.getInstance()
					.getFileMessageToTextMessageByRecordId(recordId);
			broadcastTextMessageStatus(msg,
					64);
		} else {
			FileMessage msg = MessageTable.getInstance()
					.getFileMessageByRecordId(recordId);
			broadcastFileMessageStatus(msg, 64);
		}
	}
}
