/*
 * Static entry point for calls. It holds the constants that callers pass in or read back: event
 * action strings, extra keys, config major and minor types, video sizes, levels and rates. Each
 * public method forwards to _CallApi, SciCall, SciCfg, UspCfg, CSCallStateReceiver or
 * ConferenceApi, mostly after a SciLog.logApi line. init runs the _CallApi and ConferenceApi setup
 * once, guarded by the static bHasInit flag. Settings go through two routes:
 * setCustomCfg/getCustomCfg keyed by name, and setConfig/getConfig keyed by major and minor type.
 * A few keys are kept as flags in _CallApi or CSCallStateReceiver, and the rest are passed to the
 * native layer. One CallBack can be stored statically and read back with getCallBack.
 */
package com.huawei.rcs.call;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceView;

import com.huawei.rcs.log.LogApi;
import com.huawei.sci.SciCall;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciLog;
import com.huawei.usp.UspCfg;
import com.huawei.usp.UspSys;

import java.util.List;

/**
 * Never instantiated by the shown code: every member is static, so all state in this class is
 * process-wide.
 */
public class CallApi
{

	/**
	 * Log tag for most SciLog and LogApi calls here. getCustomCfg and setConfig log their errors
	 * under "V2OIP" instead.
	 */
	private static String TAG = "CallApi";

	/**
	 * Set to true only after both setup calls in init return. If either throws, the flag stays
	 * false and the next init call runs the whole setup again.
	 */
	private static boolean bHasInit = false;

	/**
	 * Holds the single registered CallBack. A later setCallBack replaces it, and it stays null
	 * until one is set.
	 */
	private static CallBack mCallBack = null;

	/**
	 * Quality levels run from 0 (good) to 2 (bad), so a larger value means worse quality.
	 */
	public static final int QOS_QUALITY_GOOD = 0;

	public static final int QOS_QUALITY_NORMAL = 1;

	public static final int QOS_QUALITY_BAD = 2;

	/**
	 * Numbered right after the three quality levels, but it has no comment of its own.
	 */
	public static final int LONG_TIME_NORTP = 3;

	/* 视频编码类型H264 */
	public static final int CALL_VIDEO_H264_CODEC = 0;

	/* 视频编码类型H263 */
	public static final int CALL_VIDEO_H263_CODEC = 1;

	/* 视频分辨率SQCIF */
	public static final int CALL_VIDEO_SIZE_SQCIF = 0;

	/* 视频分辨率QCIF */
	public static final int CALL_VIDEO_SIZE_QCIF = 1;

	/* 视频分辨率QVGA */
	public static final int CALL_VIDEO_SIZE_QVGA = 2;

	/* 视频分辨率525_SIF */
	public static final int CALL_VIDEO_SIZE_525_SIF = 3;

	/* 视频分辨率CIF */
	public static final int CALL_VIDEO_SIZE_CIF = 4;

	/* 视频分辨率525_HHR */
	public static final int CALL_VIDEO_SIZE_525_HHR = 5;

	/* 视频分辨率625_HHR */
	public static final int CALL_VIDEO_SIZE_625_HHR = 6;

	/* 视频分辨率VGA */
	public static final int CALL_VIDEO_SIZE_VGA = 7;

	/* 视频分辨率525_4SIF */
	public static final int CALL_VIDEO_SIZE_525_4SIF = 8;

	/* 视频分辨率525_SD */
	public static final int CALL_VIDEO_SIZE_525_SD = 9;

	/* 视频分辨率4CIF */
	public static final int CALL_VIDEO_SIZE_4CIF = 10;

	/* 视频分辨率625_SD */
	public static final int CALL_VIDEO_SIZE_625_SD = 11;

	/* 视频分辨率SVGA */
	public static final int CALL_VIDEO_SIZE_SVGA = 12;

	/* 视频分辨率XGA */
	public static final int CALL_VIDEO_SIZE_XGA = 13;

	/* 视频分辨率720P_HD */
	public static final int CALL_VIDEO_SIZE_720P_HD = 14;

	/* 视频分辨率4VGA */
	public static final int CALL_VIDEO_SIZE_4VGA = 15;

	/* 视频分辨率SXGA */
	public static final int CALL_VIDEO_SIZE_SXGA = 16;

	/* 视频分辨率525_16SIF */
	public static final int CALL_VIDEO_SIZE_525_16SIF = 17;

	/* 视频分辨率16CIF */
	public static final int CALL_VIDEO_SIZE_16CIF = 18;

	/* 视频分辨率4SVGA */
	public static final int CALL_VIDEO_SIZE_4SVGA = 19;

	/* 视频分辨率1080_HD */
	public static final int CALL_VIDEO_SIZE_1080_HD = 20;

	/* 视频分辨率2K_1K */
	public static final int CALL_VIDEO_SIZE_2K_1K = 21;

	/* 视频分辨率2K_1080 */
	public static final int CALL_VIDEO_SIZE_2K_1080 = 22;

	/* 视频分辨率4XGA */
	public static final int CALL_VIDEO_SIZE_4XGA = 23;

	/* 视频分辨率16VGA */
	public static final int CALL_VIDEO_SIZE_16VGA = 24;

	/* 视频分辨率3616_1536 3616x1536 */
	public static final int CALL_VIDEO_SIZE_3616_1536 = 25;

	/* 视频分辨率3672_1536 3672x1536 */
	public static final int CALL_VIDEO_SIZE_3672_1536 = 26;

	/* 视频分辨率4K_2K */
	public static final int CALL_VIDEO_SIZE_4K_2K = 27;

	/* 视频分辨率4096*2304 */
	public static final int CALL_VIDEO_SIZE_4096_2304 = 28;
	
	/* ctm terminal */
	public static final int CALL_VIDEO_SIZE_CTM = 29;
	
	/**
	 * Has the same value, 29, as CALL_VIDEO_SIZE_CTM.
	 */
	public static final int CALL_VIDEO_RESOLUTION_SIZE = 29;

	/* CIF 视频等级 */
	public static final int VIDEO_LEVEL_CIF_LOW = 0x04;

	/**
	 * CIF levels rise from 0x04 to 0x08. Like every VIDEO_LEVEL value, they are passed unchanged
	 * by setVideoLevel to SciCall.setVideoConfigSet and read back by getVideoLevel.
	 */
	public static final int VIDEO_LEVEL_CIF_NOMAL = 0x07;

	/**
	 * 0x08 is 8, the top CIF level. The VGA levels that follow start at 0x32 (50).
	 */
	public static final int VIDEO_LEVEL_CIF_HIGH = 0x08;

	/* VGA 尺寸:640*480 画面分辨率像素 */
	public static final int VIDEO_LEVEL_VGA_NOMAL = 0x32;

	/**
	 * 0x33 is 51, one above the normal VGA level. Each resolution pairs a normal level with a high
	 * level one above it.
	 */
	public static final int VIDEO_LEVEL_VGA_HIGH = 0x33;

	/* 720P 尺寸:1280*720 画面分辨率像素 */
	public static final int VIDEO_LEVEL_720P_NOMAL = 0x34;

	/**
	 * 0x35 is 53, the high level for 720P, one above 0x34.
	 */
	public static final int VIDEO_LEVEL_720P_HIGH = 0x35;

	/* 1080P 尺寸:1920*1080 画面分辨率像素 */
	public static final int VIDEO_LEVEL_1080P_NOMAL = 0x36;

	/**
	 * 0x37 is 55, the largest level defined here.
	 */
	public static final int VIDEO_LEVEL_1080P_HIGH = 0x37;

	/**
	 * Zero marks a level outside the named CIF, VGA, 720P and 1080P pairs.
	 */
	public static final int VIDEO_LEVEL_OTHER = 0x00;

	/**
	 * -0x01 is -1, below every valid level, so it cannot clash with a real level.
	 */
	public static final int VIDEO_LEVEL_INVALID = -0x01;

	/* 128kbps视频码率 */
	public static final long CALL_VIDEO_BIT_RATE_128K = 128000;

	/* 384kbps视频码率 */
	public static final long CALL_VIDEO_BIT_RATE_384K = 384000;

	/* 512kbps视频码率 */
	public static final long CALL_VIDEO_BIT_RATE_512K = 512000;

	/* 768kbps视频码率 */
	public static final long CALL_VIDEO_BIT_RATE_768K = 768000;

	/* 1024kbps视频码率 */
	public static final long CALL_VIDEO_BIT_RATE_1024K = 1024000;

	/*
	 * 主流,该宏定义在设置预览尺寸，编码参数佳时使用
	 */
	public static final char CALL_VIDEO_TYPE_MAIN = 0;

	/* 辅流,该宏定义在设置预览尺寸，编码参数佳时使用 */
	public static final char CALL_VIDEO_TYPE_ASSISTANT = 1;

	/* call setting item 设置库是否调整分辨率 */
	public static final String VIDEO_MODE_CROP = "2";

	/* call setting item 设置库是否填充显示区域 */
	public static final String VIDEO_MODE_ENCPAD = "4";

	/**
	 * Extra keys from here on hold the fields of the events below. The old/new status and type
	 * pairs carry both sides of a change.
	 */
	public static final String PARAM_CALL_SESSION = "call_session";

	/**
	 * Read together with PARAM_NEW_STATUS to see the transition reported by a status-change event.
	 */
	public static final String PARAM_OLD_STATUS = "old_status";

	/**
	 * Pairs with PARAM_OLD_STATUS.
	 */
	public static final String PARAM_NEW_STATUS = "new_status";

	/**
	 * The cause, status code, reason text and warning text each travel under their own key.
	 */
	public static final String PARAM_SIP_CAUSE = "sip_cause";

	/**
	 * Holds the SIP response code. The 486 settings further down configure rejections in this same
	 * code space.
	 */
	public static final String PARAM_SIP_STATUS_CODE = "sip_status_code";

	/**
	 * Holds the reason phrase, kept apart from the numeric code above.
	 */
	public static final String PARAM_SIP_REASON_TEXT = "sip_reason_text";

	/**
	 * Holds the warning text. The 486 warning content, version and code are set through the
	 * CFG_486_* names.
	 */
	public static final String PARAM_SIP_WARNING_TEXT = "sip_warning_text";

	/**
	 * Pairs with PARAM_NEW_TYPE to describe a call type change.
	 */
	public static final String PARAM_OLD_TYPE = "old_type";

	/**
	 * Pairs with PARAM_OLD_TYPE.
	 */
	public static final String PARAM_NEW_TYPE = "new_type";

	/**
	 * Key for the QoS data, compared against the QOS_QUALITY_* levels.
	 */
	public static final String PARAM_CALL_QOS = "call_qos";

	/**
	 * Key for the caller of a missed call, sent with EVENT_MISS_CALL.
	 */
	public static final String PARAM_MISS_CALL_CALLER = "caller";

	/**
	 * Key for the missed-call time, sent together with the caller.
	 */
	public static final String PARAM_MISS_CALL_TIME = "time";

	/**
	 * Key for a media error code.
	 */
	public static final String PARAM_MEDIA_ERROR_CODE = "media_errcode";

	/**
	 * Key whose value is MEDIA_TYPE_AUDIO or MEDIA_TYPE_VIDEO.
	 */
	public static final String PARAM_MEDIA_TYPE = "media_type";

	/**
	 * Key whose value is one of the MEDIA_TYPE_*_ERROR_* codes. Audio and video default errors are
	 * both 0, so read PARAM_MEDIA_TYPE first.
	 */
	public static final String PARAM_MEDIA_ERROR_TYPE = "media_error_type";

	/**
	 * Key for the result of a transfer, used with EVENT_CALL_TRANSFER_RESULT.
	 */
	public static final String PARAM_CALL_TRANSFER_RESULT = "transfer_result";

	// 当前广播的call_info内容可以从消息内容中获取
	public static final String PARAM_CALL_INFO_BODY = "call_info_body";

	// 当前广播的call_info内容的Type信息，例如picture或者text
	public static final String PARAM_CALL_INFO_BODY_TYPE = "call_info_body_type";

	// 当前广播的call_info内容的Minor Type信息，例如 red
	public static final String PARAM_CALL_INFO_BODY_MINOR_TYPE = "call_info_body_minor_type";

	// 音频延时的值
	public static final String PARAM_AUDIO_DELAY = "audio_delay";

	// 呼叫操作结果，目前针对暂停操作的广播
	public static final String PARAM_CALL_OPERATE_RESULT = "call_operate_result";

	// 网络状态信息
	public static final String PARAM_CALL_NET_STATUS = "net_status";

	// 视频的类型 如：本地视频、远端视频、辅流或者网上数据等
	public static final String PARAM_CALL_VIDEO_TYPE = "video_type";

	// 接收的视频分辨率 宽
	public static final String PARAM_CALL_VIDEO_RESOLUTION_WIDTH = "video_width";

	// 接收的视频分辨率 高
	public static final String PARAM_CALL_VIDEO_RESOLUTION_HEIGHT = "video_height";

	// 编码的视频分辨率 宽
	public static final String PARAM_CALL_VIDEO_ENCODERESOLUTION_WIDTH = "video_width";

	// 编码的视频分辨率 高
	public static final String PARAM_CALL_VIDEO_ENCODERESOLUTION_HEIGHT = "video_height";

	// 重启摄像头
	public static final String PARAM_CALL_VIDEO_RESTARTCAMERA = "video_restartcamera";

	// 分辨率type：90P
	public static final String CALL_RESOLUTION_TYPE_90P = "0";

	// 分辨率type：180P
	public static final String CALL_RESOLUTION_TYPE_180P = "1";

	// 分辨率type：360P
	public static final String CALL_RESOLUTION_TYPE_360P = "2";

	// 分辨率type：720P
	public static final String CALL_RESOLUTION_TYPE_720P = "3";

	// 分辨率type：1080P
	public static final String CALL_RESOLUTION_TYPE_1080P = "4";

	// payload type
	public static final String PARAM_CALL_PAYLOAD = "payload_type";

	// 辅流状态
	public static final String PARAM_CALL_ASSIST_STATUS = "assist_status";

	// 辅流错误状态
	public static final String PARAM_CALL_ERROR_ASSIST_STATUS = "error_assist__status";

	// 呼叫邀请
	public static final String EVENT_CALL_INVITATION = "com.huawei.rcs.call.INVITATION";

	// 视频共享请求邀请
	public static final String EVENT_VIDEO_SHARE_REQUEST_INVITATION = "com.huawei.rcs.call.VIDEO_SHARE_REQUEST_INVITATION";

	// 状态改变
	public static final String EVENT_CALL_STATUS_CHANGED = "com.huawei.rcs.call.STATUS_CHANGED";

	// 呼叫类型改变请求
	public static final String EVENT_CALL_TYPE_CHANGED_INVITATION = "com.huawei.rcs.call.TYPE_CHANGE_INVITATION";

	// 呼叫类型改变被网络拒绝
	public static final String EVENT_CALL_TYPE_CHANGED_REJECTED = "com.huawei.rcs.call.TYPE_CHANGE_REJECTED";

	// 呼叫类型改变被对方拒绝或者取消
	public static final String EVENT_CALL_TYPE_CHANGED_CANCELED = "com.huawei.rcs.call.TYPE_CHANGE_CANCELED";

	// 呼叫类型改变成功接受变成正式
	public static final String EVENT_CALL_TYPE_CHANGED = "com.huawei.rcs.call.TYPE_CHANGED";

	// 视频到达码流
	public static final String EVENT_CALL_VIDEO_STREAM_ARRIVED = "com.huawei.rcs.call.VIDEO_STREAM_ARRIVED";

	// 视频首帧到达
	public static final String EVENT_CALL_VIDEO_FIRST_FRAME_ARRIVED = "com.huawei.rcs.call.VIDEO_FIRST_FRAME_ARRIVED";

	// 音频延时
	public static final String EVENT_AUDIO_DELAY = "com.huawei.rcs.call.AUDIO_DELAY";

	// 视频网络质量回调通知
	public static final String EVENT_CALL_VIDEO_NET_STATUS_CHANGE = "com.huawei.rcs.call.VIDEO_NET_STATUS_CHANGE";

	// 辅流状态变化
	public static final String EVENT_CALL_ASSIANT_VIDEO_START_MODE = "com.huawei.rcs.call.ASSIANT_VIDEO_START_MODE";

	// 辅流状态变化
	public static final String EVENT_CALL_ASSIANT_VIDEO_STOP_MODE = "com.huawei.rcs.call.ASSIANT_VIDEO_STOP_MODE";

	/**
	 * Stop is 0 and start is 1, matching the separate stop-mode and start-mode action strings.
	 */
	public static final int CALL_ASSIANT_VIDEO_STOP_MODE = 0;

	/**
	 * Start mode value, one above the stop mode.
	 */
	public static final int CALL_ASSIANT_VIDEO_START_MODE = 1;

	// 视频分辨率改变
	public static final String EVENT_CALL_VIDEO_RESOLUTION_CHANGE = "com.huawei.rcs.call.VIDEO_RESOLUTION_CHANGE";

	// 视频编码分辨率改变
	public static final String EVENT_CALL_VIDEO_ENCODERESOLUTION_CHANGE = "com.huawei.rcs.call.VIDEO_ENCODERESOLUTION_CHANGE";

	// 摄像头启动事件
	public static final String EVENT_CALL_CAMERA_STARTED = "com.huawei.rcs.call.CAMERA_STARTED";

	// 摄像头打开事件
	public static final String EVENT_CALL_CAMERA_OPENED = "com.huawei.rcs.call.CAMERA_OPENED";

	// 摄像头切换事件
	public static final String EVENT_CALL_CAMERA_SWITCHED = "com.huawei.rcs.call.CAMERA_SWITCHED";

	// 会议接入事件
	public static final String EVENT_CALL_CONFERENCE_ENTERED = "com.huawei.rcs.call.CONFERENCE_ENTERED";

	// QoS上报事件
	public static final String EVENT_CALL_QOS_REPORT = "com.huawei.rcs.call.QOS_REPORT";

	/**
	 * Unlike most actions above, the last segment of this string repeats the constant name.
	 */
	public static final String EVENT_CALL_ADDASSITANT = "com.huawei.rcs.call.EVENT_CALL_ADDASSITANT";

	/**
	 * Action string whose last segment is the constant's own name.
	 */
	public static final String EVENT_CALL_STOP_PICTURE_DISPLAY_FINISH = "com.huawei.rcs.call.EVENT_CALL_STOP_PICTURE_DISPLAY_FINISH";

	/**
	 * Pairs with EVENT_CALL_ADDASSITANT.
	 */
	public static final String EVENT_CALL_RMVASSITANT = "com.huawei.rcs.call.EVENT_CALL_RMVASSITANT";

	/**
	 * Its payload is carried under PARAM_CALL_ASSIST_STATUS with an ASSIST_STATUS_GRANTED..REVOKED
	 * value.
	 */
	public static final String EVENT_CALL_ASSIST_STATUS_CHANGE = "com.huawei.rcs.call.EVENT_CALL_ASSIST_STATUS_CHANGE";

	/**
	 * Its payload is carried under PARAM_CALL_ERROR_ASSIST_STATUS with an ASSIST_STATUS_*_ERR
	 * value.
	 */
	public static final String EVENT_CALL_ASSIST_ERROR_STATUS_CHANGE = "com.huawei.rcs.call.EVENT_CALL_ASSIST_ERROR_STATUS_CHANGE";

	// miss call
	public static final String EVENT_MISS_CALL = "com.huawei.rcs.call.MISS_CALL";

	/**
	 * The constant name is spelled EVNET. Callers must use it exactly as written.
	 */
	public static final String EVNET_MEDIA_ERROR = "com.huawei.rcs.call.MEDIA_ERROR";

	/**
	 * Its result is carried under PARAM_CALL_TRANSFER_RESULT.
	 */
	public static final String EVENT_CALL_TRANSFER_RESULT = "com.huawei.rcs.call.EVENT_CALL_TRANSFER_RESULT";

	/**
	 * A separate action from the transfer result above.
	 */
	public static final String EVENT_CALL_TRANSFER_TERMED = "com.huawei.rcs.call.EVENT_CALL_TRANSFER_TERMED";

	// 通话诊断报告
	public static final String EVENT_CALL_DIAGNOSES_REPORT = "com.huawei.rcs.call.EVENT_CALL_DIAGNOSES_REPORT";

	// dtmf事件相关
	public static final String EVENT_CALL_DTMF_EVENT_REPORT = "com.huawei.rcs.call.EVENT_CALL_DTMF_EVENT_REPORT";

	// 暂停操作回调
	public static final String EVENT_CALL_HOLD_RESULT = "com.huawei.rcs.call.EVENT_CALL_HOLD_RESULT";

	// 恢复操作回调
	public static final String EVENT_CALL_UNHOLD_RESULT = "com.huawei.rcs.call.EVENT_CALL_UNHOLD_RESULT";

	// 呼叫操作结果 正常
	public static final int CALL_OPERATE_RESULT_NORMAL = 0;

	// 呼叫操作结果 对端不可用(Request Terminated)
	public static final int CALL_OPERATE_RESULT_NOTAVAILABLE = 1;

	// 呼叫操作结果 用户忙(Busy Here)
	public static final int CALL_OPERATE_RESULT_BUSY = 2;

	// 音视频质量诊断结论
	public static final String PARAM_CALL_DIAGNOSES_RESULT = "call_diagnoses_result";

	// 音视频质量诊断故障源
	public static final String PARAM_CALL_DIAGNOSES_SRC = "call_diagnoses_src";

	/**
	 * The key text differs from the constant's name: the key is "call_dtmf_event_result".
	 */
	public static final String PARAM_CALL_DTMF_TYPE = "call_dtmf_event_result";

	// 音视频质量检测结果：无故障
	public static final int CALL_DIAGNOSES_RESULT_OK = 0;

	// 音视频质量检测结果：通话中断
	public static final int CALL_DIAGNOSES_RESULT_INACTIVE = 1;

	// 音视频质量检测结果：通话时断时续
	public static final int CALL_DIAGNOSES_RESULT_INTERMITTENCE = 2;

	// 音视频质量检测结果：音量过低
	public static final int CALL_DIAGNOSES_RESULT_LOW_VOLUME = 3;

	// 音视频质量检测结果：有回声
	public static final int CALL_DIAGNOSES_RESULT_WITH_ECHO = 4;

	// 音视频质量检测结果：有噪音
	public static final int CALL_DIAGNOSES_RESULT_WITH_NOISE = 5;

	// 音视频质量检测：通话中断故障源：采集设备不工作
	public static final int CALL_DIAGNOSES_INACTIVE_SRC_CAPTURE_NO_RUNNING = 0;

	// 音视频质量检测：通话中断故障源：放音设备不工作
	public static final int CALL_DIAGNOSES_INACTIVE_SRC_RENDER_NO_RUNNING = 1;

	// 音视频质量检测：通话中断故障源：连续接收不到RTP包
	public static final int CALL_DIAGNOSES_INACTIVE_SRC_NO_PACKET_RX = 2;

	// 音视频质量检测：通话中断故障源：大量丢包
	public static final int CALL_DIAGNOSES_INACTIVE_SRC_MASS_LOSS = 3;

	// 音视频质量检测：通话中断故障源：SRTP解包失败
	public static final int CALL_DIAGNOSES_INACTIVE_SRC_SRTP_UNPACK = 4;

	// 音视频质量检测：通话中断故障源：多流中断
	public static final int CALL_DIAGNOSES_INACTIVE_SRC_MULTI_STREAM = 5;

	// 音视频质量检测：通话中断故障源：PT不支持
	public static final int CALL_DIAGNOSES_INACTIVE_SRC_PT_NOT_SUPPORT = 6;

	// 音视频质量检测：通话中断故障源：解码失败
	public static final int CALL_DIAGNOSES_INACTIVE_SRC_DECODE_EXCEPTION = 7;

	// 音视频质量检测：通话中断故障源：RTP包异常
	public static final int CALL_DIAGNOSES_INACTIVE_SRC_PACKET_EXCEPTION = 8;

	// 音视频质量检测：通话中断故障源：因为一直丢弃Jitter Buffer的包导致中断
	public static final int CALL_DIAGNOSES_INACTIVE_SRC_JB_DISCARD = 9;

	// 音视频质量检测：通话中断故障源：对方一直发静音包导致通话静音
	public static final int CALL_DIAGNOSES_INACTIVE_SRC_SIGNAL_MUTE = 10;

	// 音视频质量检测：通话间歇中断故障源:丢包
	public static final int CALL_DIAGNOSES_INTERMITTENCE_SRC_LOSS_PACKET = 11;

	// 音视频质量检测：通话间歇中断故障源:Jitter Buffer间歇性丢包
	public static final int CALL_DIAGNOSES_INTERMITTENCE_SRC_DISCARD_PACKET = 12;

	// 音视频质量检测：通话间歇中断故障源:放音设备间歇阻塞
	public static final int CALL_DIAGNOSES_INTERMITTENCE_SRC_RENDER_BLOCK = 13;

	// 音视频质量检测：通话间歇中断故障源:对方间歇性发静音包
	public static final int CALL_DIAGNOSES_INTERMITTENCE_SRC_SIGNAL_INTERMITTENCE = 14;

	// 音视频质量检测:无故障源
	public static final int CALL_DIAGNOSES_SRC_NONE = 15;

	// 音视频连通信息上报
	public static final String EVENT_CALL_CONN_INFO_REPORT = "com.huawei.rcs.call.EVENT_CALL_CONN_INFO_REPORT";
 
	/******* config **********/
	// 呼叫记录插入系统表
	public static final String CFG_CALLLOG_INSERT_SYS_DB = "CallLogInsertSysDB";

	// 是否使用系统通话记录
	public static final String CFG_USE_SYS_CALLLOG = "UseSysCallLog";

	// 是否支持通话时播放铃声
	public static final String CFG_CALL_SUPPORT_RING = "CallSupportRing";

	// 是否在通话时需要防止系统休眠
	// 当该值设置为YES, 在通话时候防止系统休眠
	// 当该值设置为NO, 在通话时候允许系统休眠
	public static final String CFG_CALL_WAKE_LOCK = "CallWakeLock";

	// 是否监听系统电话
	public static final String CFG_MONITOR_SYS_CALL_STATUS = "MonitorSysCallStatus";

	// 拒接时是否使用486
	public static final String CFG_REJECT_WITH_486 = "RejectWith486";

	// 配置扩展的486 warning字段
	public static final String CFG_486_WARNING_CONTENT = "486Warning";

	// 配置486 warning字段的版本号
	public static final String CFG_WARNING_VERSION = "WarningVersion";

	// 配置486 warning字段的状态码
	public static final String CFG_486_WARN_CODE = "486WarnCode";

	// 通话时是否无需解锁即唤醒
	public static final String CFG_CALL_WAKE_WITHOUT_UNLOCK = "call_wake_without_unlock";

	/**
	 * The exact lowercase text the yes/no settings compare against with equals. Any other value,
	 * including "YES", counts as no.
	 */
	public static final String CFG_VALUE_YES = "yes";

	/**
	 * Returned by the getters when a yes/no setting is off. Setters never compare against it.
	 */
	public static final String CFG_VALUE_NO = "no";

	// H264 Profile_IDC配置baseline档次 66 high档次100
	public static final String H264_PROFILE_BASELINE = "66";

	// H264 Profile_IDC配置high档次
	public static final String H264_PROFILE_HIGH = "100";

	// SRTP开关-支持
	public static final String CFG_CALL_ENABLE_SRTP = "true";

	// SRTP开关-不支持
	public static final String CFG_CALL_DISABLE_SRTP = "false";

	/**
	 * String form of CALLER_ID_TYPE_DEFAULT (0).
	 */
	public static final String CFG_CALLER_ID_TYPE_DEFAULT = "0";

	/**
	 * String form of CALLER_ID_TYPE_PAI (1).
	 */
	public static final String CFG_CALLER_ID_TYPE_PAI = "1";

	/* 3719C */
	public static final String DEVICE_NAME_3719C = "STB_3719C";

	/* 3798M */
	public static final String DEVICE_NAME_3798M = "STB_3798M";

	/* 3716 */
	public static final String DEVICE_NAME_3716 = "TvRCS_godbox";

	/* A40 */
	public static final String DEVICE_NAME_A40 = "STB_A40";

	/* TINYALSA */
	public static final String DEVICE_NAME_TINYALSA = "STB_ALSA";

	/* OTHER */
	public static final String DEVICE_NAME_OTHER = "STB_OTHER";

	/* 0 ARS开关 */
	public static final int CONFIG_MAJOR_TYPE_ARS_ENABLE = 0;

	/* 1 呼叫Fact URI */
	public static final int CONFIG_MAJOR_TYPE_FACT_URI = 1;

	/* 2 H264的PROFILE */
	public static final int CONFIG_MAJOR_TYPE_H264_PROFILE = 2;

	/* 3 UserAgent */
	public static final int CONFIG_MAJOR_TYPE_USER_AGENT = 3;

	/* 4 视频图像显示方式 */
	public static final int CONFIG_MAJOR_TYPE_VIDEO_DISPLAY_TYPE = 4;

	/* 5 配置期望的视频分辨率 */
	public static final int CONFIG_MAJOR_TYPE_VIDEO_PREFER_SIZE = 5;

	/* 6 SRTP的开关 */
	public static final int CONFIG_MAJOR_TYPE_SRTP = 6;

	/* 8 H264的参数配置 */
	public static final int CONFIG_MAJOR_TYPE_H264 = 8;

	/* 11 支持的音频的编码列表 */
	public static final int CONFIG_MAJOR_SUPT_AUDIO_CODEC = 11;

	/* 13 支持的视频的编码列表 */
	public static final int CONFIG_MAJOR_SUPT_VIDEO_CODEC = 13;

	/* 15 安全配置 */
	public static final int CONFIG_MAJOR_TYPE_SEC = 15;

	/* 16 SSOP前缀停机的前缀码 */
	public static final int CONFIG_MAJOR_PREFIXNUM_FOR_SSOP = 16;

	/* 17 配置DTMF 协议类型 */
	public static final int CONFIG_MAJOR_DTMF_TYPE = 17;

	/* 18 配置Re-INVITE时间间隔 */
	public static final int CONFIG_MAJOR_REINVITETIME = 18;

	/* 19 配置Sip-PAI Header字段是否优先 */
	public static final int CONFIG_MAJOR_SIPPAIPREFERRED = 19;

	/* 20 为来电配置本地铃声播放的时间 */
	public static final int CONFIG_MAJOR_LOCAL_RING_DELAY_TIME = 20;

	/* 21 ICE 呼叫上下文 */
	public static final int CONFIG_MAJOR_ICE = 21;

	/**
	 * No branch in setConfig handles 23, so it goes to SciCall.setCfgValue with the given minor
	 * type.
	 */
	public static final int CONFIG_MAJOR_UTIL = 23;

	/* 34 视频质量 */
	public static final int CONFIG_MAJOR_VIDEO_QUALITY = 34;

	/* 35 Device Name */
	public static final int CONFIG_MAJOR_DEVICE_NAME = 35;

	/* 36 关键帧的间隔 */
	public static final int CONFIG_MAJOR_KEY_INTERVAL = 36;

	/* 32 音频编码器的优先级 */
	public static final int CONFIG_MAJOR_AUDIO_CODEC_PRIORITY = 32;

	/* 43 视频编码器的优先级 */
	public static final int CONFIG_MAJOR_VIDEO_CODEC_PRIORITY = 43;

	/**
	 * Major types are not declared in numeric order here: 44 sits between 43 and 42.
	 */
	public static final int CONFIG_MAJOR_PREVIEW_BEFORE_CONNED = 44;

	/* 42 是否支持多路呼叫 */
	public static final int CONFIG_MAJOR_SUPT_MULTI_CALL = 42;

	/* 45 支持来电播放铃声 */
	public static final int CONFIG_MAJOR_PLAY_INCOMING_RING = 45;

	/* 46 is_supt_red_times */
	public static final int CONFIG_MAJOR_AUDIO_CODEC_REDTIMES = 46;

	/* 48 is_supt_Tone */
	public static final int CONFIG_MAJOR_PLAY_TONE = 48;

	/* 54 is_assist_video */
	public static final int CONFIG_MAJOR_ASSIST_VIDEO = 54;

	/**
	 * 55 has no branch in setConfig, so it reaches SciCall.setCfgValue. Its string values are the
	 * CFG_CALLER_ID_TYPE_* constants.
	 */
	public static final int CONFIG_MAJOR_CALLER_ID_TYPE = 55;
	/**
	 * Spelled ENBALE. It is forwarded to SciCall.setCfgValue like other unhandled major types.
	 */
	public static final int CONFIG_MAJOR_ENBALE_FORKING = 56;

	/* 57 是否启用CVO */
	public static final int CONFIG_MAJOR_ENABLE_CVO = 57;

	/**
	 * Goes through the default branch of setConfig.
	 */
	public static final int CONFIG_MAJOR_ENABLE_MEDIA_ALIVENESS_CHECK_BY_RTCP = 59;

	// 通话时是否需要根据网络动态调整分辨率
	public static final int CONFIG_MAJOR_RESOLUTION_ADJUSTED = 61;

	// 是否打印视频性能日志
	public static final int CONFIG_MAJOR_PERF_LEVEL = 62;

	/* 64 CLIR 是否支持 */
	public static final int CONFIG_MAJOR_SET_SUPT_CLIR = 64;

	/* 65 支持非对称编码 */
	public static final int CONFIG_MAJOR_SET_SUPT_ASYMMETRY_ENCODE = 65;

	/**
	 * Goes through the default branch of setConfig.
	 */
	public static final int CONFIG_MAJOR_SET_IS_SUPT_EXT = 67;

	/**
	 * Goes through the default branch of setConfig.
	 */
	public static final int CONFIG_MAJOR_SET_ANR = 68;
	/**
	 * Goes through the default branch of setConfig.
	 */
	public static final int CONFIG_MAJOR_SET_AGC_STATUS = 69;

	/**
	 * Goes through the default branch of setConfig.
	 */
	public static final int CONFIG_MAJOR_IS_SUPT_PLAY_SOUND_WTHOUT_PEM = 73;

	/* 是否需要呼叫更新以后刷新视频 */
	public static final int CONFIG_MAJOR_REFRESH_BY_UPDATE = 74;

	/*
	 * 75 配置音频的预处理参数 根据用户的场景配置不同的预处理参数
	 */
	public static final int CONFIG_MAJOR_PREPROCESS_MODE = 75;

	/*
	 * Minor type
	 */

	/* 1 audio类型的SRTP */
	public static final int CONFIG_MINOR_TYPE_SRTP_AUDIO = 1;

	/* 2 video类型的SRTP */
	public static final int CONFIG_MINOR_TYPE_SRTP_VIDEO = 2;

	/* 3 audio和video类型的SRTP */
	public static final int CONFIG_MINOR_TYPE_SRTP_ALL = 3;

	/* 14 音频的OPUS类型 */
	public static final int CONFIG_MINOR_AUDIO_CODEC_OPUS = 14;

	/* 15 音频的ILBC类型 */
	public static final int CONFIG_MINOR_AUDIO_CODEC_ILBC = 15;

	/* 16 音频的PCMU类型 */
	public static final int CONFIG_MINOR_AUDIO_CODEC_PCMU = 16;

	/* 17 音频的PCMA类型 */
	public static final int CONFIG_MINOR_AUDIO_CODEC_PCMA = 17;

	/* 18 音频的G729类型 */
	public static final int CONFIG_MINOR_AUDIO_CODEC_G729 = 18;

	/* 19 音频的AMR类型 */
	public static final int CONFIG_MINOR_AUDIO_CODEC_AMR = 19;

	/* 20 音频的AMR-WB类型 */
	public static final int CONFIG_MINOR_AUDIO_CODEC_AMR_WB = 20;

	/* 24 视频的H263类型 */
	public static final int CONFIG_MINOR_VIDEO_CODEC_H263 = 24;

	/* 25 视频的H264类型 */
	public static final int CONFIG_MINOR_VIDEO_CODEC_H264 = 25;

	/* 27 激活呼叫等待 */
	public static final int CONFIG_MINOR_SSOP_ACTIVE_CW = 27;

	/* 28 去激活呼叫等待 */
	public static final int CONFIG_MINOR_SSOP_DEACTIVATE_CW = 28;

	/* 29 激活CFU */
	public static final int CONFIG_MINOR_SSOP_ACTIVE_CFU = 29;

	/* 30 去激活CFU */
	public static final int CONFIG_MINOR_SSOP_DEACTIVATE_CFU = 30;

	/* 31 激活CFB */
	public static final int CONFIG_MINOR_SSOP_ACTIVE_CFB = 31;

	/* 32 去激活CFB */
	public static final int CONFIG_MINOR_SSOP_DEACTIVATE_CFB = 32;
	/* 33 激活CFNRy */
	public static final int CONFIG_MINOR_SSOP_ACTIVE_CFNRY = 33;
	/* 34 去激活CFNRy */
	public static final int CONFIG_MINOR_SSOP_DEACTIVATE_CFNRY = 34;
	/* 35 激活CFNRc */
	public static final int CONFIG_MINOR_SSOP_ACTIVE_CFNRC = 35;
	/* 36 去激活CFNRc */
	public static final int CONFIG_MINOR_SSOP_DEACTIVATE_CFNRC = 36;
	/* 37 CLIP */
	public static final int CONFIG_MINOR_SSOP_ACTIVE_CLIP = 37;
	/* 38 del CLIP */
	public static final int CONFIG_MINOR_SSOP_DEACTIVATE_CLIP = 38;
	/* 39 active clir */
	public static final int CONFIG_MINOR_SSOP_ACTIVE_CLIR = 39;
	/* 40 deactive clir */
	public static final int CONFIG_MINOR_SSOP_DEACTIVATE_CLIR = 40;
	/* 41 激活CFNL */
	public static final int CONFIG_MINOR_SSOP_ACTIVE_CFNL = 41;
	/* 42 去激活CFNL */
	public static final int CONFIG_MINOR_SSOP_DEACTIVATE_CFNL = 42;
	/* 43 激活CFNL VM */
	public static final int CONFIG_MINOR_SSOP_ACTIVE_CFNLVM = 43;
	/* 44 去激活CFNL VM */
	public static final int CONFIG_MINOR_SSOP_DEACTIVATE_CFNLVM = 44;
	/* 45 激活CNIR */
	public static final int CONFIG_MINOR_SSOP_ACTIVE_CNIR = 45;
	/* 46 去激活CNIR */
	public static final int CONFIG_MINOR_SSOP_DEACTIVATE_CNIR = 46;
	/* 47 激活COLP */
	public static final int CONFIG_MINOR_SSOP_ACTIVE_COLP = 47;
	/* 48 去激活COLP */
	public static final int CONFIG_MINOR_SSOP_DEACTIVATE_COLP = 48;
	/* 49 激活COLR */
	public static final int CONFIG_MINOR_SSOP_ACTIVE_COLR = 49;
	/* 50 去激活COLR */
	public static final int CONFIG_MINOR_SSOP_DEACTIVATE_COLR = 50;

	/**
	 * Minor types 51 to 58 continue the SSOP and ICE numbering. 56 and 57 have no constant here.
	 */
	public static final int CONFIG_MINOR_SSOP_VOICE_MAIL = 51;

	/**
	 * Minor types only take effect through the setConfig default branch, which forwards them to
	 * SciCall.setCfgValue with their major type.
	 */
	public static final int CONFIG_MINOR_ICE_SERVER_ADDR = 52;

	/**
	 * Paired with CONFIG_MINOR_ICE_SERVER_ADDR.
	 */
	public static final int CONFIG_MINOR_ICE_SERVER_PORT = 53;

	/**
	 * ICE minor type, passed through setConfig to SciCall.setCfgValue.
	 */
	public static final int CONFIG_MINOR_ICE_FOR_CALL = 54;

	/**
	 * ICE minor type, passed through setConfig to SciCall.setCfgValue.
	 */
	public static final int CONFIG_MINOR_ICE_CALL_TYPE = 55;

	/**
	 * Minor type 58.
	 */
	public static final int CONFIG_MINOR_SUPPORT_SEC = 58;

	/* 95 是否支持主流呼叫辅流视频接收 */
	public static final int CONFIG_MINOR_CALL_ASSIST_VIDEO_ENABLE = 95;

	/* 96 是否支持会议辅流视频接收 */
	public static final int CONFIG_MINOR_CONF_ASSIST_VIDEO_ENABLE = 96;

	/* 98 配置H264的参数 */
	public static final int CONFIG_MINOR_TYPE_H264_RESOLUTION = 98;

	/* 99 配置H264的参数 */
	public static final int CONFIG_MINOR_TYPE_H264_BIT_RATE = 99;

	/* 100 配置H264的参数 */
	public static final int CONFIG_MINOR_TYPE_H264_FRAME_RATE = 100;

	/* 106 配置早媒体 */
	public static final int CONFIG_MINOR_UTIL_SUPT_EARLYMEDIA = 106;
	
	/* 107 音频编解码优先级配置 */
	public static final int CONFIG_MAJOR_TYPE_X_ACODECPRI = 107;

	/**
	 * 0xffff is 65535, far above every other minor type defined here. setConfig passes it
	 * unchanged to SciCall.setCfgValue.
	 */
	public static final int CONFIG_MINOR_TYPE_DEFAULT = 0xffff;

	/* active cw ssop */
	public static final int SSOP_CALL_ACTIVE_CW = 0;

	/* deactive cw ssop */
	public static final int SSOP_CALL_DEACTIVE_CW = 1;

	/* active cfu ssop */
	public static final int SSOP_CALL_ACTIVE_CFU = 2;

	/* deactive cfu ssop */
	public static final int SSOP_CALL_DEACTIVE_CFU = 3;

	/* active cfb ssop */
	public static final int SSOP_CALL_ACTIVE_CFB = 4;

	/* deactive cfb ssop */
	public static final int SSOP_CALL_DEACTIVE_CFB = 5;

	/* active cfnry ssop */
	public static final int SSOP_CALL_ACTIVE_CFNRY = 6;

	/* deactive cfnry ssop */
	public static final int SSOP_CALL_DEACTIVE_CFNRY = 7;

	/* active cfnrc ssop */
	public static final int SSOP_CALL_ACTIVE_CFNRC = 8;

	/* deactive cfnrc ssop */
	public static final int SSOP_CALL_DEACTIVE_CFNRC = 9;

	/* active clir ssop */
	public static final int SSOP_CALL_ACTIVE_CLIR = 16;

	/* deactive clir ssop */
	public static final int SSOP_CALL_DEACTIVE_CLIR = 17;

	// 音频扩展参数uri格式
	public final static String EN_CALL_AUDIO_EXTPARAS_URI_FORMAT = "com.huawei.rcs.call.uri_format";

	// 音频通话的本地ip地址和端口
	public static final String EN_CALL_AUDIO_EXTPARAS_LOCAL_IP = "com.huawei.rcs.call.audio_local_ip";

	/**
	 * Pairs with EN_CALL_AUDIO_EXTPARAS_LOCAL_IP. These names are meant for the extParas Intent
	 * accepted by initiateAudioCallWithExtParas.
	 */
	public static final String EN_CALL_AUDIO_EXTPARAS_LOCAL_PORT = "com.huawei.rcs.call.audio_local_port";

	// 视频呼叫的本地ip地址和端口
	public static final String EN_CALL_VIDEO_EXTPARAS_LOCAL_IP = "com.huawei.rcs.call.video_local_ip";

	/**
	 * Pairs with EN_CALL_VIDEO_EXTPARAS_LOCAL_IP, for initiateVideoCallWithExtParas.
	 */
	public static final String EN_CALL_VIDEO_EXTPARAS_LOCAL_PORT = "com.huawei.rcs.call.video_local_port";

	// 视频呼叫护理模式开关量
	public static final String EN_CALL_VIDEO_EXTPARAS_NURSE = "com.huawei.rcs.call.nurse";

	/**
	 * SIP is 0x1 and TEL is 0x2, so the two formats differ in distinct bits.
	 */
	public static final int URI_FORMAT_SIP = 0x1;

	/**
	 * 0x2, the second URI format value.
	 */
	public static final int URI_FORMAT_TEL = 0x2;

	// audio route
	public static final int AUDIO_ROUTE_EARPHONE = 0;

	/**
	 * The routes are numbered 0 to 3; switchSpeakerTo takes a plain int.
	 */
	public static final int AUDIO_ROUTE_HANDFREE = 1;

	/**
	 * Bluetooth route, value 2.
	 */
	public static final int AUDIO_ROUTE_BLUETOOTH = 2;

	/**
	 * Value 3, the last route.
	 */
	public static final int AUDIO_ROUTE_DEFAULT = 3;

	// assist status
	// 获取/释放token
	public static final int ASSIST_STATUS_GRANTED = 0;

	/**
	 * Status values 0 to 3. The error statuses below reuse 0 to 3, so the event action or extra
	 * key decides which meaning applies.
	 */
	public static final int ASSIST_STATUS_DENIED = 1;

	/**
	 * Released is 2. ASSIST_STATUS_SENDING_ERR is also 2.
	 */
	public static final int ASSIST_STATUS_RELEASED = 2;

	/**
	 * Revoked is 3. ASSIST_STATUS_GETTOKEN_ERR is also 3.
	 */
	public static final int ASSIST_STATUS_REVOKED = 3;

	// assist error status
	public static final int ASSIST_STATUS_NETWORK_ERR = 0;

	/**
	 * Server error is 1, the same value as ASSIST_STATUS_DENIED.
	 */
	public static final int ASSIST_STATUS_SERVER_ERR = 1;

	/**
	 * Sending error is 2.
	 */
	public static final int ASSIST_STATUS_SENDING_ERR = 2;

	/**
	 * Getting the token failed, value 3.
	 */
	public static final int ASSIST_STATUS_GETTOKEN_ERR = 3;

	// 媒体类型
	public static final int MEDIA_TYPE_AUDIO = 0;

	/**
	 * Video is 1 and audio is 0. This is the value carried under PARAM_MEDIA_TYPE.
	 */
	public static final int MEDIA_TYPE_VIDEO = 1;

	// 音频媒体错误类型
	public static final int MEDIA_TYPE_AUDIO_ERROR_DEFAULT = 0x0;

	// 视频媒体错误类型
	public static final int MEDIA_TYPE_VIDEO_ERROR_DEFAULT = 0x0;

	/**
	 * The only non-default media error code; it belongs to the video error set.
	 */
	public static final int MEDIA_TYPE_VIDEO_ERROR_CAMERA = 0x1;

	// 主叫标识默认模式
	public static final int CALLER_ID_TYPE_DEFAULT = 0;

	// 主叫标识PAI模式
	public static final int CALLER_ID_TYPE_PAI = 1;

	/**
	 * Front is 0 and back is 1.
	 */
	public static final int CAMERA_TYPE_FRONT = 0;

	/**
	 * Back camera value.
	 */
	public static final int CAMERA_TYPE_BACK = 1;

	/**
	 * Fixed is 0 and mobile is 1.
	 */
	public static final int PHONE_TYPE_FIXED = 0;

	/**
	 * Mobile phone type value.
	 */
	public static final int PHONE_TYPE_MOBILE = 1;

	// video type
	public static final int VIDEO_TYPE_LOCAL = 0;

	/**
	 * VIDEO_TYPE_LOCAL (0) and VIDEO_TYPE_ASSIST (2) are the bounds that setRegion and setVisible
	 * check, so every value from 0 to 2 is accepted.
	 */
	public static final int VIDEO_TYPE_REMOTE = 1;

	/**
	 * The upper bound for type in setRegion and setVisible. Adding a type above 2 means widening
	 * those checks.
	 */
	public static final int VIDEO_TYPE_ASSIST = 2;

	// video layer
	public static final int VIDEO_LAYER_TOP = 0;

	/**
	 * VIDEO_LAYER_TOP (0) and VIDEO_LAYER_DOWN (3) are the bounds setRegion checks for layer.
	 */
	public static final int VIDEO_LAYER_UP = 1;

	/**
	 * Bottom is 2 and down is 3, so the numeric order is not the visual order of the names.
	 */
	public static final int VIDEO_LAYER_BOTTOM = 2;

	/**
	 * The upper bound for layer in setRegion.
	 */
	public static final int VIDEO_LAYER_DOWN = 3;

	/**
	 * <p>
	 * 描 述 : 初始化呼叫模块和会议模块，只执行一次
	 * </p>
	 * <p>
	 * 参 数 : ctx 上下文
	 * </p>
	 */
	public static void init(Context ctx)
	{
		// A repeat call returns here and does nothing, even if a different Context is passed.
		if (bHasInit) {
			return;
		}
		// Runs before ConferenceApi.init, and both run before the flag is set.
		_CallApi.initiateApi(ctx);

		// Conference setup is tied to call setup: there is no separate guard for it here.
		ConferenceApi.init(ctx);

		// Set last, so only a run in which both setup calls return marks the module as
		// initialised.
		bHasInit = true;
	}

	/**
	 * Logs the number, then returns whatever CallSession _CallApi.initiateAudioCall produces. No
	 * check is made here on the number.
	 */
	public static CallSession initiateAudioCall(String number)
	{
		// The number itself is written to the API log.
		SciLog.logApi(TAG, "initiateAudioCall number: " + number);
		return _CallApi.initiateAudioCall(number);
	}

	/**
	 * Passes the area code, number and numType straight through. All three are logged first.
	 */
	public static CallSession initiateAudioCallForSpecAdjust(String areaCode, String number, long numType)
	{
		SciLog.logApi(TAG, "initiateAudioCallForSpecAdjust areaCode: " + areaCode + " number: " + number + " numType: "
				+ numType);
		return _CallApi.initiateAudioCallForSpecAdjust(areaCode, number, numType);
	}

	/**
	 * extParas carries the EN_CALL_AUDIO_EXTPARAS_* settings. Only the number is logged.
	 */
	public static CallSession initiateAudioCallWithExtParas(String number, Intent extParas)
	{
		SciLog.logApi(TAG, "initiateAudioCallWithExtParas number: " + number);
		return _CallApi.initiateAudioCallWithExtParas(number, extParas);
	}

	/**
	 * Forwards to _CallApi.initiateVideoCallX rather than a method named initiateVideoCall.
	 */
	public static CallSession initiateVideoCall(String number)
	{
		SciLog.logApi(TAG, "initiateVideoCall number: " + number);
		return _CallApi.initiateVideoCallX(number);
	}

	/**
	 * Video form of the area-code call, with the same three arguments as the audio form.
	 */
	public static CallSession initiateVideoCallForSpecAdjust(String areaCode, String number, long numType)
	{
		SciLog.logApi(TAG, "initiateVideoCallForSpecAdjust areaCode: " + areaCode + " number: " + number + " numType: "
				+ numType);
		return _CallApi.initiateVideoCallForSpecAdjust(areaCode, number, numType);
	}

	/**
	 * extParas carries the EN_CALL_VIDEO_EXTPARAS_* settings.
	 */
	public static CallSession initiateVideoCallWithExtParas(String number, Intent extParas)
	{
		SciLog.logApi(TAG, "initiateVideoCallWithExtParas number: " + number);
		return _CallApi.initiateVideoCallWithExtParas(number, extParas);
	}

	/**
	 * ssopType is one of the SSOP_CALL_* values. forwardNumber goes to _CallApi unchanged.
	 */
	public static CallSession initiateSsopCall(int ssopType, String forwardNumber)
	{
		SciLog.logApi(TAG, "initiateSsopCall ssopType: " + ssopType + " forwardNumber" + forwardNumber);
		return _CallApi.initiateSsopCall(ssopType, forwardNumber);
	}

	/**
	 * Returns the session from _CallApi.initiateVideoShare.
	 */
	public static CallSession initiateVideoShare(String number)
	{
		SciLog.logApi(TAG, "initiateVideoShare number: " + number);
		return _CallApi.initiateVideoShare(number);
	}

	/**
	 * Differs from initiateVideoShare only in which _CallApi method it calls.
	 */
	public static CallSession initiateVideoShareReq(String number)
	{
		SciLog.logApi(TAG, "initiateVideoShareReq number: " + number);
		return _CallApi.initiateVideoShareReq(number);
	}

	/**
	 * Each create method in this group has a delete counterpart taking the same object back.
	 */
	public static SurfaceView createLocalVideoView(Context context)
	{
		SciLog.logApi(TAG, "createLocalVideoView");
		return _CallApi.createLocalVideoView(context);
	}

	/**
	 * Pass the view that createLocalVideoView returned.
	 */
	public static void deleteLocalVideoView(SurfaceView localVideoView)
	{
		SciLog.logApi(TAG, "deleteLocalVideoView");
		_CallApi.deleteLocalVideoView(localVideoView);
	}

	/**
	 * Returns the int result of _CallApi.createLocalVideoSurface unchanged.
	 */
	public static int createLocalVideoSurface(Surface localSurface)
	{
		SciLog.logApi(TAG, "createLocalVideoSurface");
		return _CallApi.createLocalVideoSurface(localSurface);
	}

	/**
	 * Counterpart of createLocalVideoSurface for the same Surface.
	 */
	public static void deleteLocalVideoSurface(Surface localSurface)
	{
		SciLog.logApi(TAG, "deleteLocalVideoSurface");
		_CallApi.deleteLocalVideoSurface(localSurface);
	}

	/**
	 * Surface-based preview. Its delete counterpart, deleteLocalPreviewSurface, takes no argument.
	 */
	public static int createLocalPreviewSurface(Surface localSurface)
	{
		SciLog.logApi(TAG, "createLocalPreviewSurface");
		return _CallApi.createLocalPreviewSurface(localSurface);
	}

	/**
	 * Unlike its neighbours, it writes no log line before delegating.
	 */
	public static SurfaceView createLocalPreview(Context context)
	{
		return _CallApi.createLocalPreview(context);
	}

	/**
	 * Takes no Surface, so it undoes the preview held by _CallApi.
	 */
	public static void deleteLocalPreviewSurface()
	{
		SciLog.logApi(TAG, "deleteLocalPreviewSurface");
		_CallApi.deleteLocalPreviewSurface();
	}

	/**
	 * Returns a SurfaceView built by _CallApi.createLocalVideoRender.
	 */
	public static SurfaceView createLocalVideoRender(Context context)
	{
		SciLog.logApi(TAG, "createLocalVideoRender");
		return _CallApi.createLocalVideoRender(context);
	}

	/**
	 * Counterpart of createLocalVideoRender.
	 */
	public static void deleteLocalVideoRender(SurfaceView localVideoRender)
	{
		SciLog.logApi(TAG, "deleteLocalVideoRender");
		_CallApi.deleteLocalVideoRender(localVideoRender);
	}

	/**
	 * Returns a SurfaceView built by _CallApi.createRemoteVideoView.
	 */
	public static SurfaceView createRemoteVideoView(Context context)
	{
		SciLog.logApi(TAG, "createRemoteVideoView");
		return _CallApi.createRemoteVideoView(context);
	}

	/**
	 * Counterpart of createRemoteVideoView.
	 */
	public static void deleteRemoteVideoView(SurfaceView remoteVideoView)
	{
		SciLog.logApi(TAG, "deleteRemoteVideoView");
		_CallApi.deleteRemoteVideoView(remoteVideoView);
	}

	/**
	 * Returns the int result of the _CallApi call unchanged.
	 */
	public static int createRemoteVideoSurface(Surface remoteSurface)
	{
		SciLog.logApi(TAG, "createRemoteVideoSurface");
		return _CallApi.createRemoteVideoSurface(remoteSurface);
	}

	/**
	 * Counterpart of createRemoteVideoSurface.
	 */
	public static void deleteRemoteVideoSurface(Surface remoteSurface)
	{
		SciLog.logApi(TAG, "deleteRemoteVideoSurface");
		_CallApi.deleteRemoteVideoSurface(remoteSurface);
	}

	/**
	 * Takes no argument; switchCameraTo selects a camera by number.
	 */
	public static void switchCamera()
	{
		SciLog.logApi(TAG, "switchCamera");
		_CallApi.switchCamera();
	}

	/**
	 * camera is passed through as an int with no range check here.
	 */
	public static void switchCameraTo(int camera)
	{
		SciLog.logApi(TAG, "switchCameraTo camera: " + camera);
		_CallApi.switchCameraTo(camera);
	}

	/**
	 * Read-only passthrough with no logging.
	 */
	public static int getCamera()
	{
		return _CallApi.getCamera();
	}

	/**
	 * Passthrough to _CallApi.getCameraCount.
	 */
	public static int getCameraCount()
	{
		return _CallApi.getCameraCount();
	}

	/**
	 * Rotation of the current camera, as reported by _CallApi.
	 */
	public static int getCameraRotate()
	{
		return _CallApi.getCameraRotate();
	}

	/**
	 * Calls _CallApi.getCameraRotateById, whose name differs from this one.
	 */
	public static int getCameraRotateByCameraId(int cameraId)
	{
		return _CallApi.getCameraRotateById(cameraId);
	}

	/**
	 * Logs the rotation and returns the _CallApi result.
	 */
	public static int setCameraRotate(int iRotate)
	{
		SciLog.logApi(TAG, "setCameraRotate iRotate:" + iRotate);
		return _CallApi.setCameraRotate(iRotate);
	}

	/**
	 * iPortrait is forwarded as an int.
	 */
	public static void setScreenOrientation(int iPortrait)
	{
		SciLog.logApi(TAG, "setScreenOrientation: " + iPortrait);
		_CallApi.setScreenOrientation(iPortrait);
	}

	/**
	 * The public name is spelled Foregroud and delegates to _CallApi.getFgCallSession.
	 */
	public static CallSession getForegroudCallSession()
	{
		return _CallApi.getFgCallSession();
	}

	/**
	 * Returns the list _CallApi provides.
	 */
	public static List<CallSession> getCallSessionList()
	{
		return _CallApi.getCallSessionList();
	}

	/**
	 * Looks up a session by its numeric id through _CallApi.
	 */
	public static CallSession getCallSessionById(long sessionId)
	{
		return _CallApi.getCallSessionById(sessionId);
	}

	/**
	 * The bit-rate, size and frame-rate setters take a codec char and a long and return SciCall's
	 * int result directly. Bit rates are in the unit of the CALL_VIDEO_BIT_RATE_* constants, e.g.
	 * 512000.
	 */
	public static int setVideoMaxRecvBitRate(char codec, long bitRate)
	{
		return SciCall.setVideoMaxRecvBitRate(codec, bitRate);
	}

	/**
	 * Send-side counterpart of setVideoMaxRecvBitRate.
	 */
	public static int setVideoMaxSendBitRate(char codec, long bitRate)
	{
		return SciCall.setVideoMaxSendBitRate(codec, bitRate);
	}

	/**
	 * The getters take no codec argument.
	 */
	public static int getVideoMaxRecvBitRate()
	{
		return SciCall.getVideoMaxRecvBitRate();
	}

	/**
	 * The delay is logged, then set through SciCall.
	 */
	public static int setVoiceDelay(int delay)
	{
		SciLog.logApi(TAG, "setVoiceDelay:" + delay);
		return SciCall.setVoiceDelay(delay);
	}

	/**
	 * Reads back the value set by setVoiceDelay.
	 */
	public static int getVoiceDelay()
	{
		return SciCall.getVoiceDelay();
	}

	/**
	 * Send-side bit-rate getter.
	 */
	public static int getVideoMaxSendBitRate()
	{
		return SciCall.getVideoMaxSendBitRate();
	}

	/**
	 * size is a long for the codec given.
	 */
	public static int setVideoMaxRecvSize(char codec, long size)
	{
		return SciCall.setVideoMaxRecvSize(codec, size);
	}

	/**
	 * Send-side counterpart of setVideoMaxRecvSize.
	 */
	public static int setVideoMaxSendSize(char codec, long size)
	{
		return SciCall.setVideoMaxSendSize(codec, size);
	}

	/**
	 * Receive-side size getter.
	 */
	public static int getVideoMaxRecvSize()
	{
		return SciCall.getVideoMaxRecvSize();
	}

	/**
	 * Send-side size getter.
	 */
	public static int getVideoMaxSendSize()
	{
		return SciCall.getVideoMaxSendSize();
	}

	/**
	 * Frame-rate setter for the receive side.
	 */
	public static int setVideoMaxRecvFrameRate(char codec, long frameRate)
	{
		return SciCall.setVideoMaxRecvFrameRate(codec, frameRate);
	}

	/**
	 * Frame-rate setter for the send side.
	 */
	public static int setVideoMaxSendFrameRate(char codec, long frameRate)
	{
		return SciCall.setVideoMaxSendFrameRate(codec, frameRate);
	}

	/**
	 * Receive-side frame-rate getter.
	 */
	public static int getVideoMaxRecvFrameRate()
	{
		return SciCall.getVideoMaxRecvFrameRate();
	}

	/**
	 * Send-side frame-rate getter.
	 */
	public static int getVideoMaxSendFrameRate()
	{
		return SciCall.getVideoMaxSendFrameRate();
	}

	public static int setCustomCfg(String strName, String strValue)
	{
		// A null or empty name or value fails with 1 before anything is logged or stored.
		if (TextUtils.isEmpty(strName) || TextUtils.isEmpty(strValue)) {
			SciLog.logApi(TAG, "setCustomCfg strName or strValue is empty");
			return 1;
		}
		SciLog.logApi(TAG, "setCustomCfg strName:" + strName + " strValue:" + strValue);
		// Six names are kept in local flags and return 0; the value turns a flag on only when it
		// is exactly "yes". Any other name falls to SciCall.setCustomCfg. For example,
		// ("CallWakeLock", "no") calls _CallApi.setSupWakeLock(false) and returns 0.
		if (CFG_CALLLOG_INSERT_SYS_DB.equals(strName)) {
			_CallApi.setCallLogInsertSysDb(CFG_VALUE_YES.equals(strValue));
			return 0;
		} else if (CFG_MONITOR_SYS_CALL_STATUS.equals(strName)) {
			// This flag lives in CSCallStateReceiver, not _CallApi, and is read back through
			// ifMonitorCSCallState.
			CSCallStateReceiver.setMonitorCSCallState(CFG_VALUE_YES.equals(strValue));
			return 0;
		} else if (CFG_CALL_SUPPORT_RING.equals(strName)) {
			// Writes the same flag that setConfig sets for CONFIG_MAJOR_PLAY_TONE, so the two
			// routes overwrite each other.
			_CallApi.setIsPlayTone(CFG_VALUE_YES.equals(strValue));
			return 0;
		} else if (CFG_CALL_WAKE_LOCK.equals(strName)) {
			_CallApi.setSupWakeLock(CFG_VALUE_YES.equals(strValue));
			return 0;
		} else if (CFG_CALL_WAKE_WITHOUT_UNLOCK.equals(strName)) {
			_CallApi.setWakeWithoutUnLock(CFG_VALUE_YES.equals(strValue));
			return 0;
		} else if (CFG_USE_SYS_CALLLOG.equals(strName)) {
			_CallApi.setIsUseSysCallLog(CFG_VALUE_YES.equals(strValue));
			// Runs after the flag is stored, so CallLogs.setCallLogUri sees the new choice.
			CallLogs.setCallLogUri();
			return 0;
		}
		// Every name not matched above, and its result code, come from the native layer.
		return SciCall.setCustomCfg(strName, strValue);
	}

	/**
	 * The six names that setCustomCfg stores locally are answered from local state as "yes" or
	 * "no". Every other name is read from SciCall.getCustomCfg. A null or empty name returns null.
	 */
	public static String getCustomCfg(String strName)
	{
		// Unlike setCustomCfg, the error here is logged through LogApi under "V2OIP".
		if (TextUtils.isEmpty(strName)) {
			LogApi.e("V2OIP", "CallApi getCustomCfg strName is empty");
			return null;
		}
		if (CFG_CALLLOG_INSERT_SYS_DB.equals(strName)) {
			return _CallApi.isCallLogInsertSysDb() ? CFG_VALUE_YES : CFG_VALUE_NO;
		} else if (CFG_MONITOR_SYS_CALL_STATUS.equals(strName)) {
			return CSCallStateReceiver.ifMonitorCSCallState() ? CFG_VALUE_YES : CFG_VALUE_NO;
		} else if (CFG_CALL_SUPPORT_RING.equals(strName)) {
			return _CallApi.isPlayTone() ? CFG_VALUE_YES : CFG_VALUE_NO;
		} else if (CFG_CALL_WAKE_LOCK.equals(strName)) {
			return _CallApi.isSupWakeLock() ? CFG_VALUE_YES : CFG_VALUE_NO;
		} else if (CFG_CALL_WAKE_WITHOUT_UNLOCK.equals(strName)) {
			return _CallApi.isWakeWithoutUnLock() ? CFG_VALUE_YES : CFG_VALUE_NO;
		} else if (CFG_USE_SYS_CALLLOG.equals(strName)) {
			return _CallApi.getIsUseSysCallLog() ? CFG_VALUE_YES : CFG_VALUE_NO;
		}
		return SciCall.getCustomCfg(strName);
	}

	/**
	 * Takes one of the VIDEO_LEVEL_* values and returns nothing, dropping SciCall's result.
	 */
	public static void setVideoLevel(int iVideoLevel)
	{
		SciLog.logApi(TAG, "setVideoLevel iVideoLevel:" + iVideoLevel);
		SciCall.setVideoConfigSet(iVideoLevel);
	}

	/**
	 * Takes no argument; switchSpeakerTo selects an AUDIO_ROUTE_* value.
	 */
	public static void switchSpeaker()
	{
		SciLog.logApi(TAG, "switchSpeaker");
		_CallApi.switchSpeaker();
	}

	/**
	 * speaker is forwarded with no range check here.
	 */
	public static void switchSpeakerTo(int speaker)
	{
		SciLog.logApi(TAG, "switchSpeakerTo speaker:" + speaker);
		_CallApi.switchSpeakerTo(speaker);
	}

	/**
	 * The name is spelled Form and forwards to _CallApi under the same spelling.
	 */
	public static int getMaxVideoLevelFormCamera()
	{
		return _CallApi.getMaxVideoLevelFormCamera();
	}

	/**
	 * Reads the level last set through setVideoLevel.
	 */
	public static int getVideoLevel()
	{
		return SciCall.getVideoConfigSet();
	}

	/**
	 * The file name is not logged; only the method name is.
	 */
	public static int startVoiceGuide(String fileName)
	{
		SciLog.logApi(TAG, "startVoiceGuide");
		return SciCall.startVoiceGuide(fileName);
	}

	/**
	 * Stops what startVoiceGuide began.
	 */
	public static void stopVoiceGuide()
	{
		SciLog.logApi(TAG, "stopVoiceGuide");
		SciCall.stopVoiceGuide();
	}

	/**
	 * A null value fails with 1 before logging. Numeric types go through Integer.parseInt, so a
	 * value such as "abc" throws NumberFormatException out of this method. Major types without a
	 * case, for example CONFIG_MAJOR_ICE (21), go to SciCall.setCfgValue with their minor type.
	 */
	public static int setConfig(int majorType, int minorType, String value)
	{
		// Only null is rejected; an empty string passes on.
		if (null == value) {
			return 1;
		}
		SciLog.logApi(TAG, "setConfig majorType:" + majorType + " minorType:" + minorType + " value:" + value);
		switch (majorType) {
		case CONFIG_MAJOR_TYPE_ARS_ENABLE:
			return SciCall.setArsEnable(Integer.parseInt(value));
		case CONFIG_MAJOR_TYPE_FACT_URI:
			return SciCall.setCallFactUri(value);
		case CONFIG_MAJOR_TYPE_H264_PROFILE:
			return SciCall.setH264Profile(Integer.parseInt(value));
		case CONFIG_MAJOR_TYPE_USER_AGENT:
			// The user agent goes to SciCfg, not SciCall.
			return SciCfg.setUserAgent(value);
		case CONFIG_MAJOR_TYPE_VIDEO_DISPLAY_TYPE:
			return SciCall.setVideoDisplayType(Integer.parseInt(value));
		case CONFIG_MAJOR_TYPE_VIDEO_PREFER_SIZE:
			return SciCall.setVideoPreferSize(Integer.parseInt(value));
		case CONFIG_MAJOR_TYPE_SRTP:
			// Only minor 1 (audio) and 2 (video) are handled. CONFIG_MINOR_TYPE_SRTP_ALL (3) and
			// any other minor type log an error and return 1. Boolean.parseBoolean is true only
			// for "true" in any case, matching CFG_CALL_ENABLE_SRTP.
			if (minorType == CONFIG_MINOR_TYPE_SRTP_AUDIO) {
				return SciCall.setSrtpAudio(Boolean.parseBoolean(value));
			}
			else if (minorType == CONFIG_MINOR_TYPE_SRTP_VIDEO) {
				return SciCall.setSrtpVideo(Boolean.parseBoolean(value));
			}
			LogApi.e("V2OIP", "CallApi setConfig minor type is incorrect!");
			return 1;
		// Stored locally and always returns 0. Only the exact text "yes" enables it.
		case CONFIG_MAJOR_PLAY_INCOMING_RING:
			boolean isPlay = value.equals("yes");
			_CallApi.setIsPlayIncomingRing(isPlay);
			return 0;
		// Sets the same _CallApi flag as CFG_CALL_SUPPORT_RING in setCustomCfg.
		case CONFIG_MAJOR_PLAY_TONE:
			boolean isPlayRing = value.equals("yes");
			_CallApi.setIsPlayTone(isPlayRing);
			return 0;
		// Sent to SciCfg.setXAcodecpri as a raw string, with minorType ignored.
		case CONFIG_MAJOR_TYPE_X_ACODECPRI:
		    	return SciCfg.setXAcodecpri(value);
		default:
			// Every other major type, with its minor type and raw value, goes to the native config
			// table.
			return SciCall.setCfgValue(majorType, minorType, value);
		}

	}

	/**
	 * Only the two locally stored major types are answered, and minorType is ignored. Anything
	 * else, including values written through setConfig's other branches, returns null.
	 */
	public static String getConfig(int majorType, int minorType)
	{
		switch (majorType) {
		case CONFIG_MAJOR_PLAY_INCOMING_RING:
			return _CallApi.isPlayIncomingRing() ? CFG_VALUE_YES : CFG_VALUE_NO;
		case CONFIG_MAJOR_PLAY_TONE:
			return _CallApi.isPlayTone() ? CFG_VALUE_YES : CFG_VALUE_NO;

		}
		// Reached for every major type other than the two above.
		return null;
	}

	/**
	 * Returns SciCall's result for the enable flag.
	 */
	public static int setAssistVideoEnable(boolean isEnable)
	{
		SciLog.logApi(TAG, "setAssistVideoEnable isEnable:" + isEnable);
		return SciCall.setAssistantVideoEnable(isEnable);
	}

	/**
	 * Builds the assistant-stream view through _CallApi.
	 */
	public static SurfaceView createAssistantVideoView(Context context)
	{
		SciLog.logApi(TAG, "createAssistantVideoView");
		return _CallApi.createAssistantVideoView(context);
	}

	/**
	 * The int resolution is cast to a 16-bit unsigned char, so values wrap modulo 65536: for
	 * example -1 becomes 65535. Sizes from the CALL_VIDEO_SIZE_* range pass unchanged.
	 */
	public static int setAssistantVideoPara(int cResolution, long lFrameRate, long lBitRate)
	{
		return SciCall.setAssistantVideoPara((char) cResolution, lFrameRate, lBitRate);
	}

	/**
	 * ssopType is one of the SSOP_CALL_* values; the number comes from SciCall.getSSOpNumber.
	 */
	public static String getSSOpNumberByType(int ssopType)
	{
		return SciCall.getSSOpNumber(ssopType);
	}

	/**
	 * Render rotation, kept apart from setCameraRotate.
	 */
	public static int setVideoRenderRotate(int iRotate)
	{
		SciLog.logApi(TAG, "setVideoRenderRotate iRotate:" + iRotate);
		return SciCall.setVideoRenderRotate(iRotate);
	}

	/**
	 * check if the audio record source is legal
	 * 
	 * @param audioSource
	 *            audio record source
	 * @return true when audio record source is legal
	 */
	public static boolean isAudioRecordSourceLegal(int audioSource)
	{
		// The check itself is done in _CallApi; this method only relays the boolean.
		return _CallApi.isAudioRecordSourceLegal(audioSource);
	}

	/**
	 * 配置暂停方式
	 * 
	 * @param mode
	 *            暂停方式
	 * @return 设置结果
	 */
	public static int setPauseMode(int mode)
	{
		SciLog.logApi(TAG, "setPauseMode " + mode);
		// A new UspCfg is built on each call from the initial instance id and the fixed number 40.
		// The mode is written to entry 0, and that write's result is returned.
		UspCfg uptCfg = new UspCfg(UspSys.getInitialInstanceId(), 40);
		return uptCfg.setUint(0, mode);
	}

	/**
	 * 
	 * 设置本地预览 视频会议使用
	 * 
	 * @return int 0 成功 1失败
	 */
	public static int openLocalView()
	{
		SciLog.logApi(TAG, "openLocalView.");
		// Returns _CallApi's result unchanged.
		return _CallApi.openLocalView();
	}

	/**
	 * Sets a flag in CSCallStateReceiver, logged through LogApi rather than SciLog.
	 */
	public static void setCSCallHoldVoip(boolean bHold)
	{
		LogApi.d(TAG, "setCSCallHoldVoip set isCSCallHoldVoipFlag = " + bHold);
		CSCallStateReceiver.isCSCallHoldVoip(bHold);
	}

	/**
	 * 
	 * 关闭本地预览 视频会议使用
	 * 
	 * @return int 0 成功 1失败
	 */
	public static int closeLocalView()
	{
		SciLog.logApi(TAG, "closeLocalView.");
		return _CallApi.closeLocalView();
	}

	/**
	 * Returns nothing; the flag goes to _CallApi.
	 */
	public static void setDtmfMode(boolean withTone)
	{
		SciLog.logApi(TAG, "setDtmfMode withTone:" + withTone);
		_CallApi.setDtmfMode(withTone);
	}

	/**
	 * Like setPauseMode, but uses the fixed number 4 and writes value to entry type. For example,
	 * setConfigInt(3, 1) calls setUint(3, 1) on a fresh UspCfg.
	 */
	public static int setConfigInt(int type, int value)
	{
		SciLog.logApi(TAG, "setConfigInt type:" + type + " value:" + value);
		UspCfg uptCfg = new UspCfg(UspSys.getInitialInstanceId(), 4);
		return uptCfg.setUint(type, value);
	}

	/**
	 * 设置修改的音量等级
	 * 
	 * @param iLevel
	 *            音量等级
	 */
	public static int setSpkVolScale(int iLevel)
	{
		// iLevel goes to _CallApi.setSpkVol unchecked, and its result is returned.
		return _CallApi.setSpkVol(iLevel);
	}

	/**
	 * 获取设置的音量等级
	 * 
	 * @return 音量等级
	 */
	public static int getSpkVolScale()
	{
		// Reads back the level through _CallApi.getSpkVol.
		return _CallApi.getSpkVol();
	}

	/**
	 * 设置窗口显示大小
	 * 
	 * @param type
	 *            视频类型
	 * @param left
	 *            窗口左上角的x坐标
	 * @param top
	 *            窗口左上角的y坐标
	 * @param width
	 *            宽度
	 * @param height
	 *            高度
	 * @param layer
	 *            窗口层级
	 * @return 设置结果：0为成功，1为失败
	 */
	public static int setRegion(int type, int left, int top, int width, int height, int layer)
	{
		SciLog.logApi(TAG, "setRegion type: " + type + ", left: " + left + ", top: " + top + ", width: " + width
				+ ", height: " + height + ", layer: " + layer);

		// Rejects types outside 0..2 and layers outside 0..3 with 1 before delegating. For
		// example, type 3 or layer 4 returns 1. left, top, width and height are passed on
		// unchecked.
		if (type < VIDEO_TYPE_LOCAL || type > VIDEO_TYPE_ASSIST) {
			SciLog.e(TAG, "setRegion type is invalid");
			return 1;
		}
		if (layer < VIDEO_LAYER_TOP || layer > VIDEO_LAYER_DOWN) {
			SciLog.e(TAG, "setRegion layer is invalid");
			return 1;
		}
		return _CallApi.setRegion(type, left, top, width, height, layer);
	}

	/**
	 * 窗口隐藏控制
	 * 
	 * @param type
	 *            视频类型
	 * @param visible
	 *            可见/隐藏 flag
	 * @return 设置结果：0为成功，1为失败
	 */
	public static int setVisible(int type, boolean visible)
	{
		SciLog.logApi(TAG, "setVisible type: " + type +  ", visible: " + visible);

		// Same type bounds as setRegion; visible is passed on as given.
		if (type < VIDEO_TYPE_LOCAL || type > VIDEO_TYPE_ASSIST) {
			SciLog.e(TAG, "setVisible type is invalid");
			return 1;
		}
		return _CallApi.setVisible(type, visible);
	}

	/**
	 * Implemented by the application and stored through setCallBack.
	 */
	public interface CallBack
	{

		/**
		 * Takes the referred call as a string and answers with a boolean.
		 */
		public boolean checkReferredCall(String referredCall);
	}

	/**
	 * Replaces any earlier callback. Passing null clears it.
	 */
	public static void setCallBack(CallBack callBack)
	{
		SciLog.logApi(TAG, "setCallBack callBack: " + callBack);
		mCallBack = callBack;
	}

	/**
	 * Returns null until setCallBack has stored a callback.
	 */
	public static CallBack getCallBack()
	{
		return mCallBack;
	}

	/**
	 * 设置定时发送心跳
	 * 
	 * @param time
	 *            心跳时间
	 * @return int 0 成功 1失败
	 */
	public static int setKeepAlive(long time)
	{
		// time is forwarded as a long, and the _CallApi result is returned.
		SciLog.logApi(TAG, "setKeepAlive time: " + time);
		return _CallApi.setKeepAlive(time);
	}

}
