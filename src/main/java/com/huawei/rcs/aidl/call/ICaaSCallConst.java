/*
 * Constants shared by the call service and its clients: the bind action, bundle keys for call
 * events, session status and call type codes, and the event names posted to registered callbacks.
 */
package com.huawei.rcs.aidl.call;

public class ICaaSCallConst {
	public static final String CAAS_ACTION_SERVICE_CALL = "com.huawei.rcs.service.call.CaaSCallService";

	/**
	 * Key for the long session id that call and each post method in CaaSCallManager put into their
	 * event bundle.
	 */
	public static final String PARAM_CALL_SESSION_ID = "call_session_id";

	/**
	 * Old and new status ints are copied straight from the call stack's STATUS_CHANGED broadcast.
	 */
	public static final String PARAM_OLD_STATUS = "old_status"; //旧的session状态
	public static final String PARAM_NEW_STATUS = "new_status"; //新的session状态

	public static final String PARAM_OLD_TYPE = "old_type"; //旧的session类型
	public static final String PARAM_NEW_TYPE = "new_type"; //新的session类型

	public static final String PARAM_INVITE_NUMBER = "invitenumber";  //邀请号码

	public static final String PARAM_CALL_QOS = "call_qos";

	public static final String PARAM_MISS_CALL_CALLER = "caller";
	public static final String PARAM_MISS_CALL_TIME = "time";

	public static final String PARAM_MEDIA_ERROR_CODE = "media_errcode"; //媒体错误码
	public static final String PARAM_MEDIA_TYPE = "media_type"; //媒体类型

	public static final String PARAM_MEDIA_ERROR_TYPE = "media_error_type";

	public static final String PARAM_CALL_TRANSFER_RESULT = "transfer_result";
	/*----------------------------------------------信息体结构 -------------------*/
	public static final String PARAM_CALL_INFO_BODY = "call_info_body";
	public static final String PARAM_CALL_INFO_BODY_TYPE = "call_info_body_type";
	public static final String PARAM_CALL_INFO_BODY_MINOR_TYPE = "call_info_body_minor_type";

	//音频
	public static final String PARAM_AUDIO_DELAY = "audio_delay";

	//错误码
	public static final String PARAM_CALL_OPERATE_RESULT = "call_operate_result"; //错误码

	//数据会话状态
	public static final String PARAM_CALL_NET_STATUS = "net_status"; //网络状态

	//视频
	public static final String PARAM_CALL_VIDEO_TYPE = "video_type";
	/**
	 * The plain and encode resolution keys hold the same strings, so both events store width under
	 * video_width and height under video_height.
	 */
	public static final String PARAM_CALL_VIDEO_RESOLUTION_WIDTH = "video_width";
	public static final String PARAM_CALL_VIDEO_RESOLUTION_HEIGHT = "video_height";
	public static final String PARAM_CALL_VIDEO_ENCODERESOLUTION_WIDTH = "video_width";
	public static final String PARAM_CALL_VIDEO_ENCODERESOLUTION_HEIGHT = "video_height";
	/**
	 * Boolean flag copied from the encode-resolution broadcast into the client event.
	 */
	public static final String PARAM_CALL_VIDEO_RESTARTCAMERA = "video_restartcamera";

	public static final String PARAM_CALL_PAYLOAD = "payload_type";

	/**
	 * Session status codes 0 to 7; the status-changed event passes the call stack's values on
	 * without checking them against this range.
	 */
	public static final int STATUS_IDLE = 0;    // 空闲
	public static final int STATUS_OUTGOING = 1;  // 正在呼叫
	public static final int STATUS_INCOMING = 2;  // 正在等待应答
	public static final int STATUS_ALERTING = 3;  // 对端振铃
	public static final int STATUS_CONNECTED = 4; // 已连接
	public static final int STATUS_HOLD = 5;    //本端正在保持
	public static final int STATUS_HELD = 6;    //对端正在保持
	public static final int STATUS_FORWARDED = 7;   //转接中

	/**
	 * Call type codes; CaaSCallManager.handleAuthResult accepts type 0 as an audio call and type 1
	 * as a video call, and does nothing for any other value.
	 */
	public static final int TYPE_AUDIO = 0; //! 语音呼叫
	public static final int TYPE_VIDEO = 1; //! 视频呼叫

	/**
	 * Posted by CaaSCallManager.call once an authorized outgoing call has a session, carrying its
	 * session id.
	 */
	public static final String EVENT_CALL_SESSION_ID = "com.huawei.rcs.callsession"; //创建session

	/**
	 * Posted to each app key whose invitation auth succeeds, with the session id and the inviting
	 * number.
	 */
	public static final String EVENT_CALL_INVITATION = "com.huawei.rcs.callaidl.INVITATION"; //来电
	public static final String EVENT_CALL_STATUS_CHANGED = "com.huawei.rcs.callaidl.STATUS_CHANGED"; //状态发生改变
	public static final String EVENT_CALL_TYPE_CHANGED_INVITATION = "com.huawei.rcs.callaidl.TYPE_CHANGE_INVITATION"; //类型变更邀请
	public static final String EVENT_CALL_TYPE_CHANGED_REJECTED = "com.huawei.rcs.callaidl.TYPE_CHANGE_REJECTED"; //类型变更被拒绝
	public static final String EVENT_CALL_TYPE_CHANGED_CANCELED = "com.huawei.rcs.callaidl.TYPE_CHANGE_CANCELED"; //类型变更被取消
	public static final String EVENT_CALL_TYPE_CHANGED = "com.huawei.rcs.callaidl.TYPE_CHANGED"; //类型发生改变
	/**
	 * Carries the session id and the payload value as a long.
	 */
	public static final String EVENT_CALL_VIDEO_STREAM_ARRIVED = "com.huawei.rcs.callaidl.VIDEO_STREAM_ARRIVED"; //收到payload
	public static final String EVENT_CALL_VIDEO_FIRST_FRAME_ARRIVED = "com.huawei.rcs.callaidl.VIDEO_FIRST_FRAME_ARRIVED";
	/**
	 * These three use the same strings as actions registered in CaaSCallManager.init, but here
	 * they name events sent to client callbacks.
	 */
	public static final String EVENT_CALL_VIDEO_NET_STATUS_CHANGE = "com.huawei.rcs.call.VIDEO_NET_STATUS_CHANGE";
	public static final String EVENT_CALL_VIDEO_RESOLUTION_CHANGE = "com.huawei.rcs.call.VIDEO_RESOLUTION_CHANGE";
	public static final String EVENT_CALL_VIDEO_ENCODERESOLUTION_CHANGE = "com.huawei.rcs.call.VIDEO_ENCODERESOLUTION_CHANGE";
}
