/*
 * Wraps the native SciMeeting conference library: requests go out through static methods, and
 * results come back as local broadcasts. Request methods check their arguments, pack them into
 * SciXBuffer handles or plain native arguments, call SciMeeting, and return at once with 0 or 1,
 * or with null or a Meeting. The outcome arrives later through the one MeetingControlCallBack that
 * init registers. Each of its handlers reads numbered fields from the native event buffer, builds
 * Meeting, Participant, MeetingEventBaseInfo or agenda objects, and sends them as Intent extras
 * through LocalBroadcastManager on the static appContext, so init must run before anything else.
 * setSysCfg and setCallCfg copy a meeting's native info into LoginApi and CallApi settings.
 */
package com.huawei.rcs.meeting;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.huawei.rcs.call.CallApi;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.login.LoginApi;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciMeeting;
import com.huawei.sci.SciMeetingCb;
import com.huawei.sci.SciXBuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Every member is static, so the class works as a namespace; its only state is appContext and the
 * callback object registered with SciMeetingCb.
 */
public class MeetingBaseApi{
	/**
	 * Tag for SciLog and many LogApi calls; a filter on this tag misses the lines that handlers
	 * and helpers log under the literal "MEETING_LOG".
	 */
	private static final String TAG = "MeetingBaseApi";

	///////////////////////////////////////////////////////////////////////////
    // Request
	///////////////////////////////////////////////////////////////////////////
    
    //////////////////////////////Standard Conference Control////////////
	/**mute所有与会方*/
	static final int SCI_CONF_TYPE_MUTE_ALL = 0;
	/**取消mute所有与会方*/
	static final int SCI_CONF_TYPE_UNMUTE_ALL = 1;
	/**闭会*/
	static final int SCI_CONF_CLOSE = 2;
	/**通知会议模块释放共享令牌*/
	static final int SCI_CONF_TYPE_FREE_SHAERTOKEN = 3;
	/**mute指定与会方*/
	static final int SCI_CONF_TYPE_MUTE_PART = 4;
	/**取消mute指定与会方*/
	static final int SCI_CONF_TYPE_UNMUTE_PART = 5;
	/**邀请与会方入会*/
	static final int SCI_CONF_TYPE_INVITE_PART = 6;
	/**踢人*/
	static final int SCI_CONF_TYPE_HANGUP_PART = 7;
    /**锁定会议*/
    static final int SCI_CONF_TYPE_LOCK_CONF = 17;
    /**解除锁定会议*/
    static final int SCI_CONF_TYPE_UNLOCK_CONF = 18;
    /**会议续时*/
    static final int SCI_CONF_TYPE_PROLONG_CONF = 19;
    /**删除与会方*/
    static final int SCI_CONF_TYPE_DELETE_PART = 20;
    /**转移会议主席*/
    static final int SCI_CONF_TYPE_TRANSLATE_CHAIRMAN = 21;
    /**设置自由模式代理*/
    static final int SCI_CONF_TYPE_CTRL_AGENT = 25;
    /**自由模式（默认视图方式）*/
    static final int SCI_CONF_TYPE_CHG_MODE_FREE = 26;
    /**主席模式（视图自定义方式）*/
    static final int SCI_CONF_TYPE_CHG_MODE_FIXED = 27;
    /**
     * Like the documented codes above, mixed mode and video update are matched by getEventName
     * against field 104 of a control-finish event. The numbering has gaps (8 to 16, 22 to 24, 30
     * to 48, and 63). A result carrying one of those values gets no event name, so
     * sciMeetingCbCtrlOptFinish returns 1 and broadcasts nothing.
     */
    static final int SCI_CONF_TYPE_CHG_MODE_MIXED = 28;
    static final int SCI_CONF_TYPE_UPDATE_VIDEO = 29;
    
    /**
     * getEventName maps these two codes to the same actions that sciMeetingCbConf4UcAttended and
     * sciMeetingCbLoginWithoutStatusRptFinish send, so a listener for either action can be reached
     * both through the generic control-finish path and through the dedicated handler.
     */
    static final int SCI_CONF_TYPE_LOGIN_WITH_TMPPWD = 49;                       /**< 临时密码登录 */
    static final int SCI_CONF_TYPE_LOGIN_WITHOUT_STATUS_REPORT = 50;              /**< 登录时不做会议状态上报 */
   
    /**
     * Chair-right codes; in getEventName 51 maps to the approve response, 52 to apply, 53 to apply
     * with password, 54 to cancel, 55 to refuse and 56 to refuse all.
     */
    static final int SCI_CONF_TYPE_APPLY_CHAIR_APPROVE = 51;
    static final int SCI_CONF_TYPE_APPLY_CHAIRRIGHT = 52;
    static final int SCI_CONF_TYPE_APPLY_CHAIRRIGHT_WITH_PWD = 53;
    static final int SCI_CONF_TYPE_CANCEL_APPLY_CHAIRRIGHT = 54;
    static final int SCI_CONF_TYPE_REFUSE_APPLY_CHAIRMAN = 55;
    static final int SCI_CONF_TYPE_REFUSE_ALL_APPLY_CHAIRMAN = 56;

    /**桌面共享发言人切换*/
    static final int SCI_CONF_TYPE_HANDS_UP = 57;
    /**点击“停止发言”，释放屏幕共享通道*/
    static final int SCI_CONF_TYPE_HANDS_DOWN = 58;
    /**主席禁止所有人发言*/
    static final int SCI_CONF_TYPE_ALL_HANDS_DOWN = 59;
    
    /**
     * Agenda command codes; 63 is skipped, so SET_AGENDA_STATUS is 64. getEventName maps them to
     * the same four agenda response actions that the dedicated agenda callbacks broadcast.
     */
    static final int SCI_CONF_TYPE_ADD_AGENDA             = 60;
    static final int SCI_CONF_TYPE_MODIFY_AGENDA          = 61;
    static final int SCI_CONF_TYPE_DELETE_AGENDA          = 62;
    static final int SCI_CONF_TYPE_SET_AGENDA_STATUS      = 64;


    /**主动开启双流会议*/
    static final int SCI_CONF_TYPE_OPEN_DUAL_STREAM = 65;
    /**主动选看参会方视频码流*/
    static final int SCI_CONF_TYPE_SELECT_PARTICIPANT_VIDEO = 66;
    
	///////////////////////////////////////////////////////////////////////////
    // MEETING SETTING
	//////////////////////////////////////////////////////////////////////////
    public static final int MEETING_INFO_TITLE = 0;
    /**
     * The MEETING_INFO_* values are the public keys for getInfoInt, getInfoLong, getInfoStr and
     * getInfoBool, which pass them through toSciInfoType before calling SciMeeting. The public
     * value is often not the native id: ADAPTMODE 2 becomes 3, CREATER_NAME 4 becomes 38, SVN_MODE
     * 41 becomes 19. setSysCfg and setCallCfg skip that step and pass native ids directly. A new
     * key is readable through the public getters only once toSciInfoType has a case for it.
     */
    public static final int MEETING_INFO_LANGUAGE = 1;
    public static final int MEETING_INFO_ADAPTMODE = 2;
    public static final int MEETING_INFO_MEDIATYPE = 3;
    public static final int MEETING_INFO_CREATER_NAME = 4;
    public static final int MEETING_INFO_USER_NAME = 5;
    public static final int MEETING_INFO_USER_ROLE = 6;
    public static final int MEETING_INFO_USER_CONFRIGHT = 7;
    public static final int MEETING_INFO_USER_PARTRIGHT = 8;
    public static final int MEETING_INFO_USER_USE_AV_RESOURCE = 9;
    public static final int MEETING_INFO_ACCESS_NUMBER = 10;
    public static final int MEETING_INFO_AUTH_CODE = 11;
    public static final int MEETING_INFO_SERVER_URL = 12;
    public static final int MEETING_INFO_VIDEO_UPRES = 13;
    public static final int MEETING_INFO_VIDEO_DOWNRES = 14;
    public static final int MEETING_INFO_VIDEO_UPBANDWIDTH = 15;
    public static final int MEETING_INFO_VIDEO_DOWNBANDWIDTH = 16;
    public static final int MEETING_INFO_VIDEO_UPFRAME = 17;
    public static final int MEETING_INFO_VIDEO_DOWNFRAME = 18;
    public static final int MEETING_INFO_ACCOUNT_NAME = 19;
    public static final int MEETING_INFO_ACCOUNT_PASSWORD = 20;
    public static final int MEETING_INFO_ACCOUNT_AUTHORNAME = 21;
    public static final int MEETING_INFO_ACCOUNT_PROXYADDR = 22;
    public static final int MEETING_INFO_ACCOUNT_DOMAIN = 23;
    public static final int MEETING_INFO_LOG_RECVEMAIL_ADDR = 24;
    public static final int MEETING_INFO_LOG_SENDEMAIL_SERVER = 25;
    public static final int MEETING_INFO_LOG_SENDEMAIL_ADDR = 26;
    public static final int MEETING_INFO_LOG_SENDEMAIL_PWD = 27;
    public static final int MEETING_INFO_ENABLE_ASY = 28;
    public static final int MEETING_INFO_ENCRYPT_MODE = 29;
    public static final int MEETING_INFO_BUSINESS_TYPE = 30;
    public static final int MEETING_INFO_MULTIPICTURE_NUMBER = 31;
    public static final int MEETING_INFO_DATA_CONF_SERVER_ADDR = 32;
    public static final int MEETING_INFO_HAS_DATA_RESOURCE = 33;
    public static final int MEETING_INFO_DATA_CONF_ID = 34;
    public static final int MEETING_INFO_DATA_CONF_TOKEN = 35;
    public static final int MEETING_INFO_DATA_CONF_PARTID = 36;
    public static final int MEETING_INFO_DATA_CONF_MODE = 37;
    public static final int MEETING_INFO_DATA_CONF_URL = 38;
    public static final int MEETING_INFO_DATA_CONF_TMP_TOKEN = 39;
    public static final int MEETING_INFO_DATA_MEDIA_SECRET_KEY = 40;
    public static final int MEETING_INFO_SVN_MODE = 41;
    public static final int MEETING_INFO_MULTI_STREAM_FLAG = 42;
    public static final int MEETING_INFO_IMAGE_TYPE = 43;

    public static final int MEETING_VIDEO_LEVEL_LOW = 0;
    public static final int MEETING_VIDEO_LEVEL_MIDDLE = 1;
    public static final int MEETING_VIDEO_LEVEL_HIGH = 2;
    
    public static final int MEETING_ADAPT_MODE_NOADAPT = 0;
    public static final int MEETING_ADAPT_MODE_FULLADAPT = 1;
    
    public static final int MEETING_VIDEOMODE_SUBSCREEN_MAIN = 0;           // subscreen main
    public static final int MEETING_VIDEOMODE_SUBSCREEN_SUB  = 1;           // subscreen sub
    
    public static final int MEETING_MRP_SINGLE_STREAM                    = 0;  //单流
    public static final int MEETING_MRP_MULTI_STREAM_WITHOUT_MIXPICTURE  = 1;  //双流无混画
    public static final int MEETING_MRP_MULTI_STREAM_WITH_MIXPICTURE     = 2;  //双流有混画
    public static final int MEETING_VIDEOMODE_IMAGETYPE_SINGLE           = 0;
    public static final int MEETING_VIDEOMODE_IMAGETYPE_TWO              = 1;
    public static final int MEETING_VIDEOMODE_IMAGETYPE_THREE            = 2;
    public static final int MEETING_VIDEOMODE_IMAGETYPE_FOUR             = 3;
    public static final int MEETING_VIDEOMODE_IMAGETYPE_FOURSIX          = 4;
    public static final int MEETING_VIDEOMODE_IMAGETYPE_SIX              = 5;
    public static final int MEETING_VIDEOMODE_IMAGETYPE_SEVEN            = 6;
    public static final int MEETING_VIDEOMODE_IMAGETYPE_EIGHT            = 7;
    public static final int MEETING_VIDEOMODE_IMAGETYPE_NINE             = 8;
    public static final int MEETING_VIDEOMODE_IMAGETYPE_THIRTEENR        = 9;
    public static final int MEETING_VIDEOMODE_IMAGETYPE_THIRTEENM        = 10;
    public static final int MEETING_VIDEOMODE_IMAGETYPE_SIXTEEN          = 11;
    
	public static final int MEETING_BUSINESS_TYPE_SCHEDULE= 0;
	public static final int MEETING_BUSINESS_TYPE_MASS= 1;
	public static final int MEETING_BUSINESS_TYPE_SELF= 2;
	public static final int MEETING_BUSINESS_TYPE_ADHOC= 3;
	public static final int MEETING_BUSINESS_TYPE_MCU= 4;
	public static final int MEETING_BUSINESS_TYPE_PRIVATE= 5;
	public static final int MEETING_BUSINESS_TYPE_TELEPRESENCE= 6;
	public static final int MEETING_BUSINESS_TYPE_GROUPCALL= 7;
	public static final int MEETING_BUSINESS_TYPE_SMSGROUP= 8;
	public static final int MEETING_BUSINESS_TYPE_GROUPBROADCAST= 9;
	public static final int MEETING_BUSINESS_TYPE_GROUPPLAYBACK= 10;
	public static final int MEETING_BUSINESS_TYPE_GROUPALARM= 11;
	public static final int MEETING_BUSINESS_TYPE_CONFPLAYBACK= 12;
	public static final int MEETING_BUSINESS_TYPE_CONFASSISTANT= 13;

	public static final int MEETING_MEDIA_VOICE= 0;
	public static final int MEETING_MEDIA_VIDEO= 1;
	public static final int MEETING_MEDIA_HDVIDEO= 2;
	public static final int MEETING_MEDIA_TELEVIDEO= 3;
	public static final int MEETING_MEDIA_VOICE_WITHDATA= 4;
	public static final int MEETING_MEDIA_VIDEO_WITHDATA= 5;
	public static final int MEETING_MEDIA_HDVIDEO_WITHDATA= 6;
	public static final int MEETING_MEDIA_TELEVIDEO_WITHDATA= 7;
	public static final int MEETING_DATA_CONF_MODE_CONTROL= 0;
	public static final int MEETING_DATA_CONF_MODE_FREE=1;

	///////////////////////////////////////////////////////////////////////////
    // MEETING ERROR CODE
	///////////////////////////////////////////////////////////////////////////
	public static final int MEETING_ERROR_COMMON_INVALID_REQUEST = 10001;
	public static final int MEETING_ERROR_COMMON_FORBIDDEN = 10002;
	public static final int MEETING_ERROR_COMMON_NO_RIGHT = 10003;
	public static final int MEETING_ERROR_COMMON_SERVER_BUSY = 10004;
	public static final int MEETING_ERROR_COMMON_SERVER_ERROR = 10005;
	public static final int MEETING_ERROR_COMMON_SERVER_UNAVAILABLE = 10006;
	public static final int MEETING_ERROR_COMMON_UNAUTHORIZED = 10007;
	public static final int MEETING_ERROR_COMMON_TOKENERROR = 10009;
	public static final int MEETING_ERROR_COMMON_NOTOKEN = 10010;

	public static final int MEETING_ERROR_LOGIN_NOT_EXIST = 11017;
	public static final int MEETING_ERROR_LOGIN_AUTHEN_FAIL = 11021;
	public static final int MEETING_ERROR_LOGIN_PIN_USED = 11024;

	public static final int MEETING_ERROR_CONF_LOCKED = 11029;
	public static final int MEETING_ERROR_CONF_NOT_EXIST = 11115;
	public static final int MEETING_ERROR_CONF_ALREADY_END = 11116;
	public static final int MEETING_ERROR_CONF_NO_RESOURCE = 11117;
	public static final int MEETING_ERROR_CONF_REACH_MAXNUM = 11118;
	public static final int MEETING_ERROR_CONF_NOT_SUPPORT_DATACONF = 11119;
	public static final int MEETING_ERROR_CONF_NOT_START = 11120;

	public static final int MEETING_ERROR_AGENDA_INDEX_ERROR = 11180;
	public static final int MEETING_ERROR_AGENDA_STARTTIME_ERROR = 11181;
	public static final int MEETING_ERROR_AGENDA_CONTENT_LENGTH_TOO_LONG = 11182;
	public static final int MEETING_ERROR_AGENDA_COUNT_REACH_MAXNUM = 11183;
	public static final int MEETING_ERROR_AGENDA_STATUS_ERROR = 11184;

	

	///////////////////////////////////////////////////////////////////////////
    // MEETING 
	///////////////////////////////////////////////////////////////////////////
	public static final int MEETING_ENCRYPT_MODE_NO = 0;
	/**
	 * setCallCfg reads native info 37, the id toSciInfoType gives MEETING_INFO_ENCRYPT_MODE, and
	 * compares it with FORCE alone.
	 */
	public static final int MEETING_ENCRYPT_MODE_AUTO = 1;
	public static final int MEETING_ENCRYPT_MODE_FORCE = 2;

	/**SVN判断为 无SVN*/
	public static final int MEETING_SVN_MODE_NO_SVN = 0;
	/**SVN判断为 小容量SVN自由配置*/
	public static final int MEETING_SVN_MODE_SVN_FREE = 1;
	/**SVN判断为 小容量SVN强制配置*/
	public static final int MEETING_SVN_MODE_SVN_FORCE = 2;
	/**SVN判断为 大容量SVN自由配置*/
	public static final int MEETING_SVN_MODE_SBC_FREE = 3;
	/**SVN判断为 大容量SVN强制配置*/
	public static final int MEETING_SVN_MODE_SBC_FORCE = 4;
	///////////////////////////////////////////////////////////////////////////
    // MEETING 
	///////////////////////////////////////////////////////////////////////////
	public static final int MEETING_STATE_SCHEDULE = 0;
	public static final int MEETING_STATE_CREATING = 1;
	public static final int MEETING_STATE_CREATED = 2;
	public static final int MEETING_STATE_DESTROYED = 3;
	
	public static final int MEETING_ROLE_TYPE_GUEST = 0;
    public static final int MEETING_ROLE_TYPE_CHAIRMAN = 1;
    
    public static final String SUPPORT_PRIVATE_MEETING_OPEN = "1";
    public static final String SUPPORT_PRIVATE_MEETING_CLOSE = "0";
    
    /**
     * Major config types for setConfig and getConfig, which hand majorType and minorType to
     * SciMeeting unchanged, with no translation step like the one toSciInfoType gives the info
     * getters.
     */
    public static final int CONFIG_MAJOR_TYPE_SERVER_IP = 0;
    public static final int CONFIG_MAJOR_TYPE_SERVER_PORT = 1;
    public static final int CONFIG_MAJOR_TYPE_USE_HTTPS = 2;
    public static final int CONFIG_MAJOR_TYPE_URI = 3;
    public static final int CONFIG_MAJOR_TYPE_SUPPORT_PRIVATE_MEETING = 4;
    public static final int CONFIG_MAJOR_TYPE_QUERY_TIME = 5;
    public static final int CONFIG_MAJOR_TYPE_SERVER_VERSION =7;
    public static final int CONFIG_MAJOR_TYPE_DEFAULT = Integer.MAX_VALUE ;
    public static final int CONFIG_MINOR_TYPE_DEFAULT = Integer.MAX_VALUE ;
    
	/**
	 * Extra keys for the broadcast Intents. Receivers must read with these same constants, spelled
	 * as they stand, TOTLE included. Which keys an action carries depends on its handler: for
	 * example ENTERPRISE_ADDRESSBOOK carries the base info, both counts and the contact array,
	 * while the media-type actions carry only the id and the status.
	 */
	public static final String PARAM_MEETING_EVENT_BASE_INFO = "PARAM_MEETING_EVENT_BASE_INFO";
	public static final String PARAM_MEETING_SPEAKER_REPORT_INFO = "PARAM_MEETING_SPEAKER_REPORT_INFO";
	public static final String PARAM_LOGIN_STAGE = "PARAM_LOGIN_STAGE";
	public static final String PARAM_MEETING_INFO = "PARAM_MEETING_INFO";
    public static final String PARAM_AGENDA_INFO = "PARAM_AGENDA_INFO";
	public static final String PARAM_PARTICIPANT = "PARAM_PARTICIPANT";
	public static final String PARAM_MEETING_CONTACT_TOTLE_COUNT = "PARAM_MEETING_CONTACT_TOTLE_COUNT";
	public static final String PARAM_MEETING_CONTACT_RETURN_COUNT = "PARAM_MEETING_CONTACT_RETURN_COUNT";
	public static final String PARAM_CONTACT_ARRAY = "PARAM_CONTACT_ARRAY";
	public static final String PARAM_MEETING_RESULT_CODE = "PARAM_MEETING_RESULT_CODE";
	public static final String PARAM_MEETING_TEMP_PASSWORD = "PARAM_MEETING_TEMP_PASSWORD";
	public static final String PARAM_MEETING_RECORDING_OPT = "PARAM_MEETING_RECORDING_OPT";
    public static final String PARAM_MEETING_RECORD_ID = "PARAM_MEETING_RECORD_ID";
    public static final String PARAM_MEETING_MEDIA_TYPE_STATUS = "PARAM_MEETING_MEDIA_TYPE_STATUS";
    public static final String PARAM_MEETING_ID = "PARAM_MEETING_ID";

	///////////////////////////////////////////////////////////////////////////
    // Event
	///////////////////////////////////////////////////////////////////////////
	public static final String EVENT_MEETING_LOGIN_STAGE_CHANGED = "com.huawei.rcs.meeting.LOGIN_STAGE_CHANGED";
	public static final String EVENT_MEETING_MUTE_MEETING_RSP = "com.huawei.rcs.meeting.MUTE_MEETING_RSP";
	public static final String EVENT_MEETING_UNMUTE_MEETING_RSP = "com.huawei.rcs.meeting.UNMUTE_MEETING_RSP";
	public static final String EVENT_MEETING_CLOSE_MEETING_RSP = "com.huawei.rcs.meeting.CLOSE_MEETING_RSP";
	public static final String EVENT_MEETING_SPEAKER_REPORT = "com.huawei.rcs.meeting.SPEAKER_REPORT";
    public static final String EVENT_MEETING_STATUS_CHANGED = "com.huawei.rcs.meeting.MEETING_STATUS_CHANGED";
    public static final String EVENT_MEETING_DISPLAY_STATUS_CHANGED = "com.huawei.rcs.meeting.MEETING_DISPLAY_STATUS_CHANGED";
    public static final String EVENT_MEETING_PARTICIPANT_STATUS_CHANGED = "com.huawei.rcs.meeting.PARTICIPANT_STATUS_CHANGED";
    public static final String EVENT_MEETING_PARTICIPANT_JOIN = "com.huawei.rcs.meeting.PARTICIPANT_JOIN";
    public static final String EVENT_MEETING_INVITE_PARTICIPANT_RSP = "com.huawei.rcs.meeting.INVITE_PARTICIPANT_RSP";
    public static final String EVENT_MEETING_HANGUP_PARTICIPANT_RSP = "com.huawei.rcs.meeting.HANGUP_PARTICIPANT_RSP";
    public static final String EVENT_MEETING_MUTE_PARTICIPANT_RSP = "com.huawei.rcs.meeting.MUTE_PARTICIPANT_RSP";
    public static final String EVENT_MEETING_UNMUTE_PARTICIPANT_RSP = "com.huawei.rcs.meeting.UNMUTE_PARTICIPANT_RSP";
    public static final String EVENT_MEETING_DELETE_OFFLINEPART_RSP = "com.huawei.rcs.meeting.DELETE_OFFLINE_RSP";
    public static final String EVENT_MEETING_LOCK_MEETING_RSP = "com.huawei.rcs.meeting.LOCK_MEETING_RSP";
    public static final String EVENT_MEETING_UNLOCK_MEETING_RSP = "com.huawei.rcs.meeting.UNLOCK_MEETING_RSP";
    public static final String EVENT_MEETING_PROLONG_MEETING_RSP = "com.huawei.rcs.meeting.PROLONG_MEETING_RSP";
    public static final String EVENT_MEETING_TRANSFER_CHAIRRIGHT_RSP = "com.huawei.rcs.meeting.TRANSFER_CHAIRRIGHT_RSP";
    public static final String EVENT_MEETING_SET_VASMODE_RSP = "com.huawei.rcs.meeting.SET_VASMODE_RSP";
    public static final String EVENT_MEETING_SET_FREEMODE_RSP = "com.huawei.rcs.meeting.SET_FREEMODE_RSP";
    public static final String EVENT_MEETING_SET_FIXEDMODE_RSP = "com.huawei.rcs.meeting.SET_FIXEDMODE_RSP";
    public static final String EVENT_MEETING_SET_MIXEDPICTURE_RSP = "com.huawei.rcs.meeting.SET_MIXEDPICTURE_RSP";
    public static final String EVENT_MEETING_SELECT_VEDIO_RSP = "com.huawei.rcs.meeting.SELECT_VEDIO_RSP";
    public static final String EVENT_MEETING_FREE_SHARETOKEN_RSP = "com.huawei.rcs.meeting.FREE_SHARETOKEN_RSP";
    public static final String EVENT_MEETING_PRIVATECONF_GUESTPSW_CHANGE = "com.huawei.rcs.meeting.PRIVATECONF_GUESTPSW_CHANGE";
    public static final String EVENT_MEETING_ENTERPRISE_ADDRESSBOOK = "com.huawei.rcs.meeting.ENTERPRISE_ADDRESSBOOK";
    public static final String EVENT_MEETING_GET_TEMP_PASSWORD_RSP = "com.huawei.rcs.meeting.EVENT_MEETING_GET_TEMP_PASSWORD_RSP";
    public static final String EVENT_MEETING_LOGIN_WITH_TMPPWD_RSP = "com.huawei.rcs.meeting.EVENT_MEETING_LOGIN_WITH_TMPPWD_RSP";
    public static final String EVENT_MEETING_LOGIN_WITHOUT_STATUS_REPORT_RSP = "com.huawei.rcs.meeting.EVENT_MEETING_LOGIN_WITHOUT_STATUS_REPORT_RSP";
	public static final String EVENT_MEETING_START_DATA_CONFERENCE_RSP = "com.huawei.rcs.meeting.EVENT_MEETING_START_DATA_CONFERENCE_RSP";
	public static final String EVENT_MEETING_RECORDING_OPT_RSP = "com.huawei.rcs.meeting.EVENT_MEETING_RECORDING_OPT_RSP";
    public static final String EVENT_MEETING_ADD_AGENDA_RSP = "com.huawei.rcs.meeting.EVENT_MEETING_ADD_AGENDA_RSP";
    public static final String EVENT_MEETING_MODIFY_AGENDA_RSP = "com.huawei.rcs.meeting.EVENT_MEETING_MODIFY_AGENDA_RSP";
    public static final String EVENT_MEETING_DELETE_AGENDA_RSP = "com.huawei.rcs.meeting.EVENT_MEETING_DELETE_AGENDA_RSP";
    public static final String EVENT_MEETING_SET_AGENDA_STATUS_RSP = "com.huawei.rcs.meeting.EVENT_MEETING_SET_AGENDA_STATUS_RSP";
    public static final String EVENT_MEETING_AGENDA_CHANGED = "com.huawei.rcs.meeting.EVENT_MEETING_AGENDA_CHANGED";

    public static final String EVENT_MEETING_APPLY_CHAIR_RIGHT_RSP = "com.huawei.rcs.meeting.EVENT_MEETING_APPLY_CHAIR_RIGHT_RSP";
    public static final String EVENT_MEETING_APPLY_CHAIR_RIGHT_WITH_PASSWORD_RSP = "com.huawei.rcs.meeting.EVENT_MEETING_APPLY_CHAIR_RIGHT_WITH_PASSWORD_RSP";
    public static final String EVENT_MEETING_APPROVE_CHAIR_RIGHT_APP_RSP = "com.huawei.rcs.meeting.EVENT_MEETING_APPROVE_CHAIR_RIGHT_APP_RSP";
    public static final String EVENT_MEETING_REFUSE_APPLY_CHAIR_RIGHT_RSP = "com.huawei.rcs.meeting.EVENT_MEETING_REFUSE_APPLY_CHAIR_RIGHT_RSP";
    public static final String EVENT_MEETING_REFUSE_ALL_APPLY_CHAIR_RIGHT_RSP = "com.huawei.rcs.meeting.EVENT_MEETING_REFUSE_ALL_APPLY_CHAIR_RIGHT_RSP";
    public static final String EVENT_MEETING_HANDS_UP_RSP = "com.huawei.rcs.meeting.EVENT_MEETING_HANDS_UP_RSP";
    public static final String EVENT_MEETING_HANDS_DOWN_RSP = "com.huawei.rcs.meeting.EVENT_MEETING_HANDS_DOWN_RSP";
    public static final String EVENT_MEETING_ALL_HANDS_DOWN_RSP = "com.huawei.rcs.meeting.EVENT_MEETING_ALL_HANDS_DOWN_RSP";
    public static final String EVENT_MEETING_CANCEL_APPLY_CHAIR_RIGHT_RSP = "com.huawei.rcs.meeting.EVENT_MEETING_CANCEL_APPLY_CHAIR_RIGHT_RSP";
    public static final String EVENT_MEETING_CHANGE_MEDIA_TYPE_RSP = "com.huawei.rcs.meeting.EVENT_MEETING_CHANGE_MEDIA_TYPE_RSP";

    public static final String EVENT_MEETING_SELECT_PARTICIPANT_VIDEO_RSP = "com.huawei.rcs.meeting.EVENT_MEETING_SELECT_PARTICIPANT_VIDEO_RSP";
    public static final String EVENT_MEETING_MEDIA_TYPE_STATUS_START_CHANGING = "com.huawei.rcs.meeting.EVENT_MEETING_MEDIA_TYPE_STATUS_START_CHANGING";
    public static final String EVENT_MEETING_MEDIA_TYPE_STATUS_CHANGE_FINISHED = "com.huawei.rcs.meeting.EVENT_MEETING_MEDIA_TYPE_STATUS_CHANGE_FINISHED";

	/**
	 * The one native callback object, handed to SciMeetingCb by init. Each handler returns 1 when
	 * the event handle is 0 and returns 0 once it has broadcast. There are two exceptions:
	 * sciMeetingCbCtrlOptFinish also returns 1 for an unmapped command type, and the two
	 * address-query stubs return 0 at once. Field ids are local to each event: 201 is the speaker
	 * count in one handler, a participant name in another and the agenda count in a third.
	 */
	private static SciMeetingCb.MeetingControlCallBack  meetingControlCallBack =
			new SciMeetingCb.MeetingControlCallBack() {
	
		// Speaker report: reads a count from field 201, then one media id (102) and one broadcast
		// flag (220) per speaker at index i, and sends them as parallel arrays in a
		// MeetingSpeakerReportInfo. A count of 0 still broadcasts, with empty arrays. A negative
		// count would make the array allocation throw NegativeArraySizeException before anything
		// is sent.
		@Override
		public int sciMeetingCbSpeakerChange(long evntId) {
			if (0 == evntId) {
				LogApi.e("MEETING_LOG", "MeetingBaseApi sciMeetingCbSpeakerChange evntId is null");
				return 1;
			}
			int dwSpeakerCount =  SciXBuffer.XBufGetFiledIntX(evntId, 201, 0, 0);
			String conferenceId =  SciXBuffer.XBufGetFiledStrX(evntId, 101, 0, null);
			// Both arrays have length dwSpeakerCount, so entry i of one pairs with entry i of the
			// other; with 3 speakers, indices 0, 1 and 2 are read for each field.
			long[] speakerMediaIdArray = new long[dwSpeakerCount];
			boolean[] BBroadCastArray = new boolean[dwSpeakerCount];
			for (int i = 0; i < dwSpeakerCount; i++) {
				speakerMediaIdArray[i] =  SciXBuffer.XBufGetFiledLongX(evntId, 102, i, 0);
				BBroadCastArray[i] =  SciXBuffer.XBufGetFiledBoolX(evntId, 220, i, false);
			}
			MeetingSpeakerReportInfo meetingSpeakerReportInfo = new MeetingSpeakerReportInfo(conferenceId, dwSpeakerCount, speakerMediaIdArray, BBroadCastArray);
			Intent intent = new Intent(EVENT_MEETING_SPEAKER_REPORT);
			intent.putExtra(PARAM_MEETING_SPEAKER_REPORT_INFO, meetingSpeakerReportInfo);
			// appContext is assigned in init just before this object is registered, so a handler
			// reached through that registration finds it set.
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
			SciLog.logNty(TAG, "MeetingBaseApi sent EVENT_MEETING_SPEAKER_REPORT");
			return 0;
		}

		// No fields are read and no broadcast is sent for this result; the handler returns 0
		// without even checking the handle.
		@Override
		public int sciMeetingCbQryUAAddrFinish(long evntId) {
			return 0;
		}

		// Same as the handler above: the result is acknowledged with 0 and nothing reaches
		// listeners.
		@Override
		public int sciMeetingCbQryPersonAddrFinish(long evntId) {
			return 0;
		}

		// Enterprise address book result. The base info comes from fields 101, 103, 105 and 106,
		// the total contact count from 202 and the returned count from 201. Contacts are read only
		// when cmdRet is 0. On any other result the array still has dwReturnCount slots, all null,
		// and is broadcast that way, so receivers must check the base info before reading
		// contacts.
		@Override
		public int sciMeetingCbQryEnAddrFinish(long evntId) {
			if (0 == evntId) {
				LogApi.e("MEETING_LOG", "MeetingBaseApi sciMeetingCbQryEnAddrFinish evntId is null");
				return 1;
			}
			String conferenceId =  SciXBuffer.XBufGetFiledStrX(evntId, 101, 0, null);
	        long cookie = SciXBuffer.XBufGetFiledLongX(evntId, 103, 0, 0);
	        int cmdRet = SciXBuffer.XBufGetFiledIntX(evntId, 105, 0, 0);
	        int rCode = SciXBuffer.XBufGetFiledIntX(evntId, 106, 0, 0);
	        MeetingEventBaseInfo meetingEventBaseInfo = new MeetingEventBaseInfo(conferenceId, cookie, cmdRet, rCode);
	        
	        int dwContactCount =  SciXBuffer.XBufGetFiledIntX(evntId, 202, 0, 0);
	        int dwReturnCount =  SciXBuffer.XBufGetFiledIntX(evntId, 201, 0, 0);
	        // The array is sized by the returned count, not the total. If 202 gives 120 and 201
	        // gives 20, the array has 20 slots and PARAM_MEETING_CONTACT_TOTLE_COUNT carries 120.
	        MeetingContact[] contactArray = new MeetingContact[dwReturnCount];
	        if (cmdRet == 0) {
	        	for (int i = 0; i < dwReturnCount; i++) {
					String name = SciXBuffer.XBufGetFiledStrX(evntId, 203, i, null);
					String number = SciXBuffer.XBufGetFiledStrX(evntId, 204, i, null);
					String mail = SciXBuffer.XBufGetFiledStrX(evntId, 205, i, null);
					String mobileNumber = SciXBuffer.XBufGetFiledStrX(evntId, 206, i, null);
					String account = SciXBuffer.XBufGetFiledStrX(evntId, 208, i, null);
					String orgid = SciXBuffer.XBufGetFiledStrX(evntId, 207, i, null);
					int status = SciXBuffer.XBufGetFiledIntX(evntId, 209, i, 0);
					String description = SciXBuffer.XBufGetFiledStrX(evntId, 210, i, null);
					// The constructor takes description before status, the reverse of the order
					// the fields are read in (status from 209, description from 210).
					contactArray[i] =  new MeetingContact(name, number, mail, mobileNumber, account, orgid, description, status);	
				}
			} 
	 
	        
			Intent intent = new Intent(EVENT_MEETING_ENTERPRISE_ADDRESSBOOK);
			intent.putExtra(PARAM_MEETING_EVENT_BASE_INFO, meetingEventBaseInfo);
			intent.putExtra(PARAM_MEETING_CONTACT_TOTLE_COUNT, dwContactCount);
			intent.putExtra(PARAM_MEETING_CONTACT_RETURN_COUNT, dwReturnCount);
			intent.putExtra(PARAM_CONTACT_ARRAY, contactArray);
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
			SciLog.logNty(TAG, "MeetingBaseApi sent EVENT_MEETING_ENTERPRISE_ADDRESSBOOK");
			return 0;
		}

		// Participant join: reads one participant at index 0 from the event, including its cookie
		// from field 103, and broadcasts it under PARAM_PARTICIPANT with
		// EVENT_MEETING_PARTICIPANT_JOIN.
		@Override
		public int sciMeetingCbParticipantJoin(long evntId) {
			if (0 == evntId) {
				LogApi.e("MEETING_LOG", "MeetingBaseApi sciMeetingCbParticipantJoin evntId is null");
				return 1;
			}
			String conferenceId =  SciXBuffer.XBufGetFiledStrX(evntId, 101, 0, null);
			String connName =  SciXBuffer.XBufGetFiledStrX(evntId, 201, 0, null);
			String connNumber =  SciXBuffer.XBufGetFiledStrX(evntId, 202, 0, null);
			
			String connMail =  SciXBuffer.XBufGetFiledStrX(evntId, 217, 0, null);
			String connAccount =  SciXBuffer.XBufGetFiledStrX(evntId, 218, 0, null);
			String connDpt =  SciXBuffer.XBufGetFiledStrX(evntId, 208, 0, null);
			boolean bMuted = SciXBuffer.XBufGetFiledBoolX(evntId, 210, 0, false);
			boolean bVideoMuted = SciXBuffer.XBufGetFiledBoolX(evntId, 211, 0, false);
			boolean bRaiseHand = SciXBuffer.XBufGetFiledBoolX(evntId, 212, 0, false);
			boolean bCharilRight = SciXBuffer.XBufGetFiledBoolX(evntId, 213, 0, false);
			boolean bOnline = SciXBuffer.XBufGetFiledBoolX(evntId, 214, 0, false);
			boolean bSpeaking = SciXBuffer.XBufGetFiledBoolX(evntId, 215, 0, false);
			boolean bSharing = SciXBuffer.XBufGetFiledBoolX(evntId, 216, 0, false);
			boolean bBroadcast = SciXBuffer.XBufGetFiledBoolX(evntId, 221, 0, false);
			long connMediaID = SciXBuffer.XBufGetFiledLongX(evntId, 102, 0, 0);
			long connCallID = SciXBuffer.XBufGetFiledLongX(evntId, 207, 0, 0);
			int iRole = SciXBuffer.XBufGetFiledIntX(evntId, 204, 0, 0);
			int iScreenType = SciXBuffer.XBufGetFiledIntX(evntId, 205, 0, 0);
			int dwResolution = SciXBuffer.XBufGetFiledIntX(evntId, 206, 0, 0);
			int dwCallState = SciXBuffer.XBufGetFiledIntX(evntId, 209, 0, 0);
			int iMode= SciXBuffer.XBufGetFiledIntX(evntId, 219, 0, 0);
			boolean bIsMain = SciXBuffer.XBufGetFiledBoolX(evntId, 222, 0, false);
			int screenNum = SciXBuffer.XBufGetFiledIntX(evntId, 224, 0, 0);
			int screenIndex = SciXBuffer.XBufGetFiledIntX(evntId, 225, 0, 0);
			long cookie = SciXBuffer.XBufGetFiledLongX(evntId, 103, 0, 0);
			// The same 25-argument order is used here, in the change callback and in
			// getCurPartsInfo, so a change to the Participant constructor must reach all three.
			Participant participant = new Participant(conferenceId, connMediaID, cookie, connName, connNumber, iRole, iScreenType, dwResolution, dwCallState, iMode, connCallID, bMuted, bVideoMuted, bRaiseHand, bCharilRight, bOnline, bSpeaking, bSharing, bBroadcast, connMail, connAccount, connDpt, bIsMain, screenNum, screenIndex);
			Intent intent = new Intent(EVENT_MEETING_PARTICIPANT_JOIN);
			intent.putExtra(PARAM_PARTICIPANT, participant);
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
			SciLog.logNty(TAG, "MeetingBaseApi sent EVENT_MEETING_PARTICIPANT_JOIN meetingId " + conferenceId);
			return 0;
		}

		// Participant change: reads the same 25 values as the join handler, from the same field
		// ids in a different order, and broadcasts them under
		// EVENT_MEETING_PARTICIPANT_STATUS_CHANGED. Receivers can decode join and change payloads
		// the same way.
		@Override
		public int sciMeetingCbParticipantChange(long evntId) {
			if (0 == evntId) {
				LogApi.e("MeetingBaseApi", "MeetingBaseApi sciMeetingCbParticipantChange evntId is null");
				return 1;
			}
			String conferenceId =  SciXBuffer.XBufGetFiledStrX(evntId, 101, 0, null);
			String connName =  SciXBuffer.XBufGetFiledStrX(evntId, 201, 0, null);
			String connNumber =  SciXBuffer.XBufGetFiledStrX(evntId, 202, 0, null);
			String connMail =  SciXBuffer.XBufGetFiledStrX(evntId, 217, 0, null);
			String connAccount =  SciXBuffer.XBufGetFiledStrX(evntId, 218, 0, null);
			String connDpt =  SciXBuffer.XBufGetFiledStrX(evntId, 208, 0, null);
			boolean bMuted = SciXBuffer.XBufGetFiledBoolX(evntId, 210, 0, false);
			boolean bVideoMuted = SciXBuffer.XBufGetFiledBoolX(evntId, 211, 0, false);
			boolean bRaiseHand = SciXBuffer.XBufGetFiledBoolX(evntId, 212, 0, false);
			boolean bCharilRight = SciXBuffer.XBufGetFiledBoolX(evntId, 213, 0, false);
			boolean bOnline = SciXBuffer.XBufGetFiledBoolX(evntId, 214, 0, false);
			boolean bSpeaking = SciXBuffer.XBufGetFiledBoolX(evntId, 215, 0, false);
			boolean bSharing = SciXBuffer.XBufGetFiledBoolX(evntId, 216, 0, false);
			long connMediaID = SciXBuffer.XBufGetFiledLongX(evntId, 102, 0, 0);
			long connCallID = SciXBuffer.XBufGetFiledLongX(evntId, 207, 0, 0);
			int iRole = SciXBuffer.XBufGetFiledIntX(evntId, 204, 0, 0);
			int iScreenType = SciXBuffer.XBufGetFiledIntX(evntId, 205, 0, 0);
			int dwCallState = SciXBuffer.XBufGetFiledIntX(evntId, 209, 0, 0);
			int iMode= SciXBuffer.XBufGetFiledIntX(evntId, 219, 0, 0);
			boolean bIsMain = SciXBuffer.XBufGetFiledBoolX(evntId, 222, 0, false);
			int screenNum = SciXBuffer.XBufGetFiledIntX(evntId, 224, 0, 0);
			int screenIndex = SciXBuffer.XBufGetFiledIntX(evntId, 225, 0, 0);
			int dwResolution = SciXBuffer.XBufGetFiledIntX(evntId, 206, 0, 0);
			boolean bBroadcast = SciXBuffer.XBufGetFiledBoolX(evntId, 221, 0, false);
			long cookie = SciXBuffer.XBufGetFiledLongX(evntId, 103, 0, 0);
			Participant participant = new Participant(conferenceId, connMediaID, cookie, connName, connNumber, iRole, iScreenType, dwResolution, dwCallState, iMode, connCallID, bMuted, bVideoMuted, bRaiseHand, bCharilRight, bOnline, bSpeaking, bSharing, bBroadcast, connMail, connAccount, connDpt, bIsMain, screenNum, screenIndex);
			Intent intent = new Intent(EVENT_MEETING_PARTICIPANT_STATUS_CHANGED);
			intent.putExtra(PARAM_PARTICIPANT, participant);
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
			SciLog.logNty(TAG, "MeetingBaseApi sent EVENT_MEETING_PARTICIPANT_STATUS_CHANGED meetingId " + conferenceId);
		    return 0;
		}

		// Login progress: builds the base info, logs it, and broadcasts the stage number under
		// PARAM_LOGIN_STAGE. The stage broadcast always goes out first. For stage 3 a second
		// broadcast follows, with the same base info object and no stage extra.
		@Override
		public int sciMeetingCbLoginState(long evntId) {
			if (0 == evntId) {
				LogApi.e("MeetingBaseApi", "MeetingBaseApi sciMeetingCbLoginState evntId is null");
				return 1;
			}
			String conferenceId =  SciXBuffer.XBufGetFiledStrX(evntId, 101, 0, null);
	        long cookie = SciXBuffer.XBufGetFiledLongX(evntId, 103, 0, 0);
	        int cmdRet = SciXBuffer.XBufGetFiledIntX(evntId, 105, 0, 0);
	        int rCode = SciXBuffer.XBufGetFiledIntX(evntId, 106, 0, 0);
	        // The stage comes from field 107, which no other handler in this class reads.
	        int loginStage = SciXBuffer.XBufGetFiledIntX(evntId, 107, 0, 0);
	        MeetingEventBaseInfo meetingEventBaseInfo = new MeetingEventBaseInfo(conferenceId, cookie, cmdRet, rCode);
	        SciLog.logNty(TAG, "sciMeetingCbLoginState meetingId " + conferenceId + " cmdResult " + cmdRet + " cmdRstCode " + rCode + " curStage " + loginStage);
			Intent intent = new Intent(EVENT_MEETING_LOGIN_STAGE_CHANGED);
			intent.putExtra(PARAM_MEETING_EVENT_BASE_INFO, meetingEventBaseInfo);
			intent.putExtra(PARAM_LOGIN_STAGE, loginStage);
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
	        // stage 3 also triggers a display status update
	        if (3 == loginStage) {
				Intent intent2 = new Intent(EVENT_MEETING_DISPLAY_STATUS_CHANGED);
				intent2.putExtra(PARAM_MEETING_EVENT_BASE_INFO, meetingEventBaseInfo);
				LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent2);
	        }
			return 0;
		}

		// Generic completion for conference-control commands. The command type in field 104 picks
		// the action through getEventName: for example, 17 yields EVENT_MEETING_LOCK_MEETING_RSP
		// and 21 yields EVENT_MEETING_TRANSFER_CHAIRRIGHT_RSP. The type is checked before any
		// other field is read, so an unmapped type returns 1 and nothing is broadcast.
		@Override
		public int sciMeetingCbCtrlOptFinish(long evntId) {
			if (0 == evntId) {
				LogApi.e("MEETING_LOG", "MeetingBaseApi sciMeetingCbCtrlOptFinish evntId is null");
				return 1;
			}
			int opType = SciXBuffer.XBufGetFiledIntX(evntId, 104, 0, 0);
			LogApi.e("MEETING_LOG", "MeetingBaseApi sciMeetingCbCtrlOptFinish enter cmdType is " + opType);
			String eventName = getEventName(opType);
			LogApi.e("MEETING_LOG", "MeetingBaseApi sciMeetingCbCtrlOptFinish enter eventName is " + eventName);
			if (TextUtils.isEmpty(eventName)) {
				LogApi.e("MEETING_LOG", "MeetingBaseApi sciMeetingCbCtrlOptFinish eventName is null!");
				return 1;
			}
			String conferenceId =  SciXBuffer.XBufGetFiledStrX(evntId, 101, 0, null);
	        long cookie = SciXBuffer.XBufGetFiledLongX(evntId, 103, 0, 0);
	        int cmdRet = SciXBuffer.XBufGetFiledIntX(evntId, 105, 0, 0);
	        int rCode = SciXBuffer.XBufGetFiledIntX(evntId, 106, 0, 0);
	        MeetingEventBaseInfo meetingEventBaseInfo = new MeetingEventBaseInfo(conferenceId, cookie, cmdRet, rCode);
			Intent intent = new Intent(eventName);
			intent.putExtra(PARAM_MEETING_EVENT_BASE_INFO, meetingEventBaseInfo);
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
			SciLog.logNty(TAG, "MeetingBaseApi sciMeetingCbCtrlOptFinish sent " + eventName + " cmdResult " + cmdRet + " cmdRstCode " + rCode);
			return 0;
		}

		// Conference status: reads the same conference fields as getCurMeetingInfo (201 to 209,
		// 217 to 220 and cookie 103), plus the id from 101, and broadcasts a Meeting under
		// PARAM_MEETING_INFO. The constructor takes member count before time length, the reverse
		// of the read order.
		@Override
		public int sciMeetingCbConfStateChange(long evntId) {
			if (0 == evntId) {
				LogApi.e("MeetingBaseApi", "MeetingBaseApi sciMeetingCbConfStateChange evntId is null");
				return 1;
			}
			String conferenceId =  SciXBuffer.XBufGetFiledStrX(evntId, 101, 0, null);
	        String name =  SciXBuffer.XBufGetFiledStrX(evntId, 201, 0, null);
	        String startTime =  SciXBuffer.XBufGetFiledStrX(evntId, 203, 0, null);
	        String remainTime =  SciXBuffer.XBufGetFiledStrX(evntId, 218, 0, null);
	        boolean bLock = SciXBuffer.XBufGetFiledBoolX(evntId, 207, 0, false);
	        boolean bConfidential = SciXBuffer.XBufGetFiledBoolX(evntId, 208, 0, false);
	        boolean bEncrypt = SciXBuffer.XBufGetFiledBoolX(evntId, 209, 0, false);
			boolean bIsRecord = SciXBuffer.XBufGetFiledBoolX(evntId, 217, 0, false);
	        int dwTimeLength = SciXBuffer.XBufGetFiledIntX(evntId, 204, 0, 0);
	        int dwMemberNum = SciXBuffer.XBufGetFiledIntX(evntId, 202, 0, 0);
	        int iStatus = SciXBuffer.XBufGetFiledIntX(evntId, 205, 0, 0);
	        int iType = SciXBuffer.XBufGetFiledIntX(evntId, 206, 0, 0);
	        long cookie = SciXBuffer.XBufGetFiledLongX(evntId, 103, 0, 0);
			int mediaType = SciXBuffer.XBufGetFiledIntX(evntId, 219, 0, 0);
			int imagetype = SciXBuffer.XBufGetFiledIntX(evntId, 220, 0, 0);
			SciLog.logNty(TAG,"MeetingBaseApi chmsg imagetype "+imagetype);
			Meeting meeting = new Meeting(conferenceId, name, startTime, remainTime, dwMemberNum, dwTimeLength, iStatus, iType, bLock, bConfidential, bEncrypt, bIsRecord, cookie, mediaType, imagetype);
			Intent intent = new Intent(EVENT_MEETING_STATUS_CHANGED);
			intent.putExtra(PARAM_MEETING_INFO, meeting);
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
			SciLog.logNty(TAG, "MeetingBaseApi EVENT_MEETING_STATUS_CHANGED meetingId " + conferenceId + " state " + iStatus);
			return 0;
		}

		// Guest password change: only the base info is sent, and no password field is read from
		// the event.
		@Override
		public int sciMeetingCbGuestPwdChanged(long evntId) {
			if (0 == evntId) {
				LogApi.e("MeetingBaseApi", "MeetingBaseApi sciMeetingCbGuestPwdChanged evntId is null");
				return 1;
			}
			String conferenceId =  SciXBuffer.XBufGetFiledStrX(evntId, 101, 0, null);
	        long cookie = SciXBuffer.XBufGetFiledLongX(evntId, 103, 0, 0);
	        int cmdRet = SciXBuffer.XBufGetFiledIntX(evntId, 105, 0, 0);
	        int rCode = SciXBuffer.XBufGetFiledIntX(evntId, 106, 0, 0);
	        MeetingEventBaseInfo meetingEventBaseInfo = new MeetingEventBaseInfo(conferenceId, cookie, cmdRet, rCode);
			Intent intent = new Intent(EVENT_MEETING_PRIVATECONF_GUESTPSW_CHANGE);
			intent.putExtra(PARAM_MEETING_EVENT_BASE_INFO, meetingEventBaseInfo);
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
			SciLog.logNty(TAG, "MeetingBaseApi EVENT_MEETING_PRIVATECONF_GUESTPSW_CHANGE meetingId " + conferenceId );
			return 0;
		}

		// Temporary-password result: unlike most handlers it sends no base info and no conference
		// id, only the result code from 106 and the password from 108, as separate extras.
		@Override
		public int sciMeetingCbGetTmpPwdRst(long evntId) {
			if (0 == evntId) {
				LogApi.e("MeetingBaseApi", "MeetingBaseApi scimeetingCbGetTmpPwdRst evntId is null");
				return 1;
			}
			int rCode = SciXBuffer.XBufGetFiledIntX(evntId, 106, 0, 0);
			String tmpPassword = SciXBuffer.XBufGetFiledStrX(evntId, 108, 0, null);
			Intent intent = new Intent(EVENT_MEETING_GET_TEMP_PASSWORD_RSP);
			intent.putExtra(PARAM_MEETING_RESULT_CODE, rCode);
			intent.putExtra(PARAM_MEETING_TEMP_PASSWORD, tmpPassword);
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
			SciLog.logNty(TAG, "MeetingBaseApi EVENT_MEETING_GET_TEMP_PASSWORD_RSP");
			return 0;
		}

		// Temporary-password login result, sent as EVENT_MEETING_LOGIN_WITH_TMPPWD_RSP with base
		// info only; getEventName maps command type 49 to the same action.
		@Override
		public int sciMeetingCbConf4UcAttended(long evntId) {
			if (0 == evntId) {
				LogApi.e("MeetingBaseApi", "MeetingBaseApi scimeetingCbConf4UcAttended evntId is null");
				return 1;
			}
			String conferenceId =  SciXBuffer.XBufGetFiledStrX(evntId, 101, 0, null);
	        long cookie = SciXBuffer.XBufGetFiledLongX(evntId, 103, 0, 0);
	        int cmdRet = SciXBuffer.XBufGetFiledIntX(evntId, 105, 0, 0);
	        int rCode = SciXBuffer.XBufGetFiledIntX(evntId, 106, 0, 0);
	        MeetingEventBaseInfo meetingEventBaseInfo = new MeetingEventBaseInfo(conferenceId, cookie, cmdRet, rCode);
			Intent intent = new Intent(EVENT_MEETING_LOGIN_WITH_TMPPWD_RSP);
			intent.putExtra(PARAM_MEETING_EVENT_BASE_INFO, meetingEventBaseInfo);
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
			SciLog.logNty(TAG, "MeetingBaseApi EVENT_MEETING_LOGIN_WITH_TMPPWD_RSP meetingId " + conferenceId );
			return 0;
		}

		// Result of a login without status report; same shape as the handler above, using the
		// action that getEventName also gives for type 50.
		@Override
		public int sciMeetingCbLoginWithoutStatusRptFinish(long evntId) {
			if (0 == evntId) {
				LogApi.e("MeetingBaseApi", "MeetingBaseApi scimeetingCbConf4UcAttended evntId is null");
				return 1;
			}
			String conferenceId =  SciXBuffer.XBufGetFiledStrX(evntId, 101, 0, null);
	        long cookie = SciXBuffer.XBufGetFiledLongX(evntId, 103, 0, 0);
	        int cmdRet = SciXBuffer.XBufGetFiledIntX(evntId, 105, 0, 0);
	        int rCode = SciXBuffer.XBufGetFiledIntX(evntId, 106, 0, 0);
	        MeetingEventBaseInfo meetingEventBaseInfo = new MeetingEventBaseInfo(conferenceId, cookie, cmdRet, rCode);
			Intent intent = new Intent(EVENT_MEETING_LOGIN_WITHOUT_STATUS_REPORT_RSP);
			intent.putExtra(PARAM_MEETING_EVENT_BASE_INFO, meetingEventBaseInfo);
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
			SciLog.logNty(TAG, "MeetingBaseApi EVENT_MEETING_LOGIN_WITHOUT_STATUS_REPORT_RSP meetingId " + conferenceId );
			return 0;
		}

		// Data-conference start result, with base info only.
		@Override
		public int sciMeetingCbStartDataConferenceFinish(long evntId) {
			if (0 == evntId) {
				LogApi.e("MeetingBaseApi", "MeetingBaseApi sciMeetingCbStartDataConferenceFinish evntId is null");
				return 1;
			}
			String conferenceId =  SciXBuffer.XBufGetFiledStrX(evntId, 101, 0, null);
	        long cookie = SciXBuffer.XBufGetFiledLongX(evntId, 103, 0, 0);
	        int cmdRet = SciXBuffer.XBufGetFiledIntX(evntId, 105, 0, 0);
	        int rCode = SciXBuffer.XBufGetFiledIntX(evntId, 106, 0, 0);
	        MeetingEventBaseInfo meetingEventBaseInfo = new MeetingEventBaseInfo(conferenceId, cookie, cmdRet, rCode);
			Intent intent = new Intent(EVENT_MEETING_START_DATA_CONFERENCE_RSP);
			intent.putExtra(PARAM_MEETING_EVENT_BASE_INFO, meetingEventBaseInfo);
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
			SciLog.logNty(TAG, "MeetingBaseApi EVENT_MEETING_START_DATA_CONFERENCE_RSP meetingId " + conferenceId );
			return 0;
		}
		
		// Recording result: besides the base info it sends the record id from field 210 and a
		// recording option taken from command type 104.
		@Override
		public int sciMeetingCbConfRecordingFinish(long evntId) {
		    if (0 == evntId) {
			LogApi.e("MeetingBaseApi", "MeetingBaseApi sciMeetingCbConfRecordingFinish evntId is null");
			return 1;
		    }
		    String conferenceId =  SciXBuffer.XBufGetFiledStrX(evntId, 101, 0, null);
	        long cookie = SciXBuffer.XBufGetFiledLongX(evntId, 103, 0, 0);
	        int cmdRet = SciXBuffer.XBufGetFiledIntX(evntId, 105, 0, 0);
	        int rCode = SciXBuffer.XBufGetFiledIntX(evntId, 106, 0, 0);
	        int cmdType = SciXBuffer.XBufGetFiledIntX(evntId, 104, 0, 0);
	        String recordId = SciXBuffer.XBufGetFiledStrX(evntId, 210, 0, null);
	        MeetingEventBaseInfo meetingEventBaseInfo = new MeetingEventBaseInfo(conferenceId, cookie, cmdRet, rCode);
			// The option starts at 0, so every type other than 45, not only 44, is reported as 0;
			// only 45 gives 1.
			int recordingOpt = 0;
	        // command type 44 starts recording, 45 stops it
	        if (cmdType == 44) {
	        	recordingOpt = 0;	
	        } else if (cmdType == 45) {
	        	recordingOpt = 1;
	        }
	        Intent intent = new Intent(EVENT_MEETING_RECORDING_OPT_RSP);
			intent.putExtra(PARAM_MEETING_EVENT_BASE_INFO, meetingEventBaseInfo);
			intent.putExtra(PARAM_MEETING_RECORDING_OPT, recordingOpt);
			intent.putExtra(PARAM_MEETING_RECORD_ID, recordId);
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
			SciLog.logNty(TAG, "MeetingBaseApi EVENT_MEETING_RECORDING_OPT_RSP meetingId " + conferenceId );
		    return 0;
		}

        // Agenda add result. This handler and the three below share one shape: a zero handle
        // returns 1; otherwise fields 101, 103, 105 and 106 become the base info, sent under the
        // matching agenda action.
        @Override
        public int sciMeetingCbConfAddAgenda(long zNtyId)
        {
            if (zNtyId == 0) {
                LogApi.e(TAG, "MeetingBaseApi sciMeetingCbConfAddAgenda zNtyId is null.");
                return 1;
            }
            String pConfId = SciXBuffer.XBufGetFiledStrX(zNtyId, 101, 0, null);
            long dwCookie = SciXBuffer.XBufGetFiledLongX(zNtyId, 103, 0, 0);
            int iCmdRet = SciXBuffer.XBufGetFiledIntX(zNtyId, 105, 0, 0);
            int iRCode = SciXBuffer.XBufGetFiledIntX(zNtyId, 106, 0, 0);
            MeetingEventBaseInfo meetingEventBaseInfo = new MeetingEventBaseInfo(pConfId, dwCookie, iCmdRet, iRCode);
			Intent intent = new Intent(EVENT_MEETING_ADD_AGENDA_RSP);
			intent.putExtra(PARAM_MEETING_EVENT_BASE_INFO, meetingEventBaseInfo);
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
			SciLog.logNty(TAG, "MeetingBaseApi EVENT_MEETING_ADD_AGENDA_RSP pConfId " + pConfId );
            return 0;
        }

        // Modify result, with the same shape as the add handler.
        @Override
        public int sciMeetingCbConfModifyAgenda(long zNtyId)
        {
            if (zNtyId == 0) {
                LogApi.e(TAG, "MeetingBaseApi sciMeetingCbConfModifyAgenda zNtyId is null.");
                return 1;
            }
            String pConfId = SciXBuffer.XBufGetFiledStrX(zNtyId, 101, 0, null);
            long dwCookie = SciXBuffer.XBufGetFiledLongX(zNtyId, 103, 0, 0);
            int iCmdRet = SciXBuffer.XBufGetFiledIntX(zNtyId, 105, 0, 0);
            int iRCode = SciXBuffer.XBufGetFiledIntX(zNtyId, 106, 0, 0);
            MeetingEventBaseInfo meetingEventBaseInfo = new MeetingEventBaseInfo(pConfId, dwCookie, iCmdRet, iRCode);
			Intent intent = new Intent(EVENT_MEETING_MODIFY_AGENDA_RSP);
			intent.putExtra(PARAM_MEETING_EVENT_BASE_INFO, meetingEventBaseInfo);
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
			SciLog.logNty(TAG, "MeetingBaseApi EVENT_MEETING_MODIFY_AGENDA_RSP pConfId " + pConfId );
            return 0;
        }

        // Delete result, with the same shape as the add handler.
        @Override
        public int sciMeetingCbConfDeleteAgenda(long zNtyId)
        {
            if (zNtyId == 0) {
                LogApi.e(TAG, "MeetingBaseApi sciMeetingCbConfDeleteAgenda zNtyId is null.");
                return 1;
            }
            String pConfId = SciXBuffer.XBufGetFiledStrX(zNtyId, 101, 0, null);
            long dwCookie = SciXBuffer.XBufGetFiledLongX(zNtyId, 103, 0, 0);
            int iCmdRet = SciXBuffer.XBufGetFiledIntX(zNtyId, 105, 0, 0);
            int iRCode = SciXBuffer.XBufGetFiledIntX(zNtyId, 106, 0, 0);
            MeetingEventBaseInfo meetingEventBaseInfo = new MeetingEventBaseInfo(pConfId, dwCookie, iCmdRet, iRCode);
			Intent intent = new Intent(EVENT_MEETING_DELETE_AGENDA_RSP);
			intent.putExtra(PARAM_MEETING_EVENT_BASE_INFO, meetingEventBaseInfo);
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
			SciLog.logNty(TAG, "MeetingBaseApi EVENT_MEETING_DELETE_AGENDA_RSP pConfId " + pConfId );
			return 0;
        }

        // Status result, with the same shape as the add handler.
        @Override
        public int sciMeetingCbConfAgendaStatus(long zNtyId)
        {
            if (zNtyId == 0) {
                LogApi.e(TAG, "MeetingBaseApi sciMeetingCbConfAgendaStatus zNtyId is null.");
                return 1;
            }
            String pConfId = SciXBuffer.XBufGetFiledStrX(zNtyId, 101, 0, null);
            long dwCookie = SciXBuffer.XBufGetFiledLongX(zNtyId, 103, 0, 0);
            int iCmdRet = SciXBuffer.XBufGetFiledIntX(zNtyId, 105, 0, 0);
            int iRCode = SciXBuffer.XBufGetFiledIntX(zNtyId, 106, 0, 0);
            MeetingEventBaseInfo meetingEventBaseInfo = new MeetingEventBaseInfo(pConfId, dwCookie, iCmdRet, iRCode);
			Intent intent = new Intent(EVENT_MEETING_SET_AGENDA_STATUS_RSP);
			intent.putExtra(PARAM_MEETING_EVENT_BASE_INFO, meetingEventBaseInfo);
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
			SciLog.logNty(TAG, "MeetingBaseApi EVENT_MEETING_SET_AGENDA_STATUS_RSP pConfId " + pConfId );
            return 0;
        }

        // Agenda list push. Reads the item count from 201 and, for each i, index 202, start time
        // 203, length 204, content 205 and status 206, collecting MeetingAgendaParam objects in
        // read order. Fields 105 and 106 are read but their values are dropped, so this broadcast
        // has no result code. A count of 0 still broadcasts, with an empty list and a count of 0.
        @Override
        public int sciMeetingCbConfAgendaChanged(long zNotify)
        {
            if (zNotify == 0) {
                LogApi.e(TAG, "MeetingBaseApi sciMeetingCbConfAgendaChanged zNtyId is null.");
                return 1;
            }
            int iAgendaCount = SciXBuffer.XBufGetFiledIntX(zNotify, 201, 0, 0);
            String pConfId = SciXBuffer.XBufGetFiledStrX(zNotify, 101, 0, null);
            long dwCookie = SciXBuffer.XBufGetFiledLongX(zNotify, 103, 0, 0);
            SciXBuffer.XBufGetFiledIntX(zNotify, 105, 0, 0);
            SciXBuffer.XBufGetFiledIntX(zNotify, 106, 0, 0);
            List<MeetingAgendaParam> agendaList = new ArrayList<MeetingAgendaParam>();
            for (int i = 0;i < iAgendaCount;i++) {
                int iAgendaIndex = SciXBuffer.XBufGetFiledIntX(zNotify, 202, i, 0);
                String pStartTime = SciXBuffer.XBufGetFiledStrX(zNotify, 203, i, null);
                long dwLength = SciXBuffer.XBufGetFiledLongX(zNotify, 204, i, 0);
                String pContent = SciXBuffer.XBufGetFiledStrX(zNotify, 205, i, null);
                int iStatus = SciXBuffer.XBufGetFiledIntX(zNotify, 206, i, 0);
                // The constructor order is start time, content, length, index, status, which is
                // not the field read order.
                MeetingAgendaParam params = new MeetingAgendaParam(pStartTime, pContent, dwLength,iAgendaIndex, iStatus);
                agendaList.add(params);
                LogApi.i(TAG, "sciMeetingCbLoginState iAgendaIndex" + iAgendaIndex
                        +"pContent" + pContent
                        +"dwLength" + dwLength
                        +"iStatus" + iStatus);
            }
            // For any non-negative count, the count passed here equals the list size, since the
            // loop adds one entry per pass.
            MeetingAgendaInfo meetingAgendaInfo = new MeetingAgendaInfo(pConfId, dwCookie, agendaList, iAgendaCount);
			Intent intent = new Intent(EVENT_MEETING_AGENDA_CHANGED);
			intent.putExtra(PARAM_AGENDA_INFO, meetingAgendaInfo);
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
			SciLog.logNty(TAG, "MeetingBaseApi EVENT_MEETING_AGENDA_CHANGED pConfId " + pConfId );
            return 0;
        }

		// Media-type change finished: sends the conference id under PARAM_MEETING_ID and field 201
		// under PARAM_MEETING_MEDIA_TYPE_STATUS, with no base info.
		@Override
		public int sciMeetingCbMediaTypeStatusChanged(long evntId) {
			if (0 == evntId) {
				LogApi.e("MeetingBaseApi", "MeetingBaseApi sciMeetingCbMediaTypeStatusChanged evntId is null");
				return 1;
			}
		    String conferenceId =  SciXBuffer.XBufGetFiledStrX(evntId, 101, 0, null);
			int iMediaTypeStatus = SciXBuffer.XBufGetFiledIntX(evntId, 201, 0, 0);
			Intent intent = new Intent(EVENT_MEETING_MEDIA_TYPE_STATUS_CHANGE_FINISHED);
			intent.putExtra(PARAM_MEETING_ID, conferenceId);
			intent.putExtra(PARAM_MEETING_MEDIA_TYPE_STATUS, iMediaTypeStatus);
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
			SciLog.logNty(TAG, "MeetingBaseApi EVENT_MEETING_MEDIA_TYPE_STATUS_CHANGE_FINISHED meetingId " + conferenceId );
			return 0;
		}

		// Media-type change started: the same two extras as the finished handler, read from the
		// same fields, under EVENT_MEETING_MEDIA_TYPE_STATUS_START_CHANGING.
		@Override
		public int sciMeetingCbMediaTypeStatusChanging(long evntId) {
			if (0 == evntId) {
				LogApi.e("MeetingBaseApi", "MeetingBaseApi sciMeetingCbMediaTypeStatusChanged evntId is null");
				return 1;
			}
			String meetingId =  SciXBuffer.XBufGetFiledStrX(evntId, 101, 0, null);
			int mediaType = SciXBuffer.XBufGetFiledIntX(evntId, 201, 0, 0);
			Intent intent = new Intent(EVENT_MEETING_MEDIA_TYPE_STATUS_START_CHANGING);
			intent.putExtra(PARAM_MEETING_ID, meetingId);
			intent.putExtra(PARAM_MEETING_MEDIA_TYPE_STATUS, mediaType);
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
			SciLog.logNty(TAG, "MeetingBaseApi EVENT_MEETING_MEDIA_TYPE_STATUS_START_CHANGING meetingId " + meetingId );
			return 0;
		}
	};
	
	/**
	 * Context that every handler passes to LocalBroadcastManager; it is set only by init and is
	 * not cleared by destroy.
	 */
	private static Context appContext = null;
    /**
     * Lowercase names that getResolutionIndex matches exactly; setCallCfg lowercases the native
     * value with Locale.US first, so "720P" matches hd720pName.
     */
    private static String sqcifName = "sqcif";
    private static String qcifName = "qcif";
    private static String cif4Name  = "4cif";
    private static String hd720pName = "720p";
    private static String hd1080pName = "1080p";
	
	/**
	 * Sets the module up and must come before any other call. appContext is stored before the
	 * callback is registered. The native SciMeeting.initial runs last, and its value becomes
	 * init's result.
	 */
	public static int init(Context context) {
		appContext = context;
		SciMeetingCb.setMeetingControlCallback(meetingControlCallBack);
		// MeetingManageApi gets the same context before the native library starts.
		MeetingManageApi.init(context);
		return SciMeeting.initial();
	}

	/**
	 * Shuts down only the native layer. The callback stays registered, appContext keeps its value,
	 * and the result of SciMeeting.destroy is returned as is.
	 */
	public static int destroy() {
		return SciMeeting.destroy();
	}
	
  /**
   * Copies one meeting's network settings into LoginApi. First the proxy and domain, from native
   * info 23 and 24 (the ids toSciInfoType gives ACCOUNT_PROXYADDR and ACCOUNT_DOMAIN). Then a SIP
   * port chosen from the SVN mode in native info 19. For SVN_FREE and SVN_FORCE it also sets the
   * SVN address, port, account and password. Returns 0 on success and 1 when a needed value is
   * empty.
   */
  public static int setSysCfg(String meetingId) {
      String proxyAdrr = SciMeeting.getInfoStr(23, 0, meetingId);
      String domainName = SciMeeting.getInfoStr(24, 0, meetingId);
      // Checked before anything is written, so an empty proxy or domain leaves LoginApi untouched.
      if ((TextUtils.isEmpty(proxyAdrr)) || (TextUtils.isEmpty(domainName))) {
          LogApi.e(TAG, "MeetingBaseApi setSysCfg: proxyAdrr or domainName is null.");
          return 1;
      }
      LoginApi.setConfig(3, Integer.MAX_VALUE, proxyAdrr);
      LoginApi.setConfig(5, Integer.MAX_VALUE, domainName);
      // SciMeeting.setSvnMode receives the raw mode before any check, so an unexpected value is
      // passed on too.
      int svnMode = SciMeeting.getInfoInt(19, 0, meetingId);
      SciMeeting.setSvnMode(svnMode);
      // Port by mode: SBC_FREE (3) gives "80" and SBC_FORCE (4) gives "443"; NO_SVN, SVN_FREE,
      // SVN_FORCE and any other value keep "5060".
      String sipPort = "5060";
      switch (svnMode) {
      	case MEETING_SVN_MODE_SBC_FREE:
      		sipPort = "80";
      		break;
      		
      	case MEETING_SVN_MODE_SBC_FORCE:
      		sipPort = "443";
      		break;
      		
      	default:
      		break;
      }
      // From here on, proxy, domain and port are already written, and a later return of 1 for an
      // empty SVN value leaves them in place.
      LoginApi.setConfig(4, Integer.MAX_VALUE, sipPort);
      // Only modes 1 and 2 go on to set SVN details; modes 0, 3, 4 and any other value return 0
      // here.
      if ((MEETING_SVN_MODE_SVN_FREE != svnMode) && (MEETING_SVN_MODE_SVN_FORCE != svnMode)) {
    	  return 0;
      }
      LogApi.e(TAG, "MeetingBaseApi setSysCfg: svn mode is SVN_FREE or SVN_FORCE.");
      String infoMeetingId = meetingId;
      // Native ids 16, 17 and 18 are read directly; no public MEETING_INFO key maps to them
      // through toSciInfoType.
      String svnAddr = SciMeeting.getInfoStr(16, 0, infoMeetingId);
      String svnAccount = SciMeeting.getInfoStr(17, 0, infoMeetingId);
      String svnPassword = SciMeeting.getInfoStr(18, 0, infoMeetingId);
      if (TextUtils.isEmpty(svnAddr)) {
          LogApi.d("MEETING_LOG", "MeetingBaseApi setSvnInfo: svnAddr is null.");
          return 1;
      }
      // the SVN address may carry its port as "host:port"; 443 otherwise
      String realSvnAddr = svnAddr;
      String realSvnPort = "443";
      // The limit of 2 splits only at the first colon. "host:8443" gives address "host" and port
      // "8443", "host:a:b" gives port "a:b", and a value with no colon keeps the whole string as
      // the address.
      String[] addrParts = svnAddr.split(":", 2);
      if (2 == addrParts.length) {
          realSvnAddr = addrParts[0];
          realSvnPort = addrParts[1];
      }
      // A value such as ":8443" splits into an empty host and fails here; "host:" keeps its
      // trailing empty part under the limit of 2, so its empty port fails on the next check.
      if (TextUtils.isEmpty(realSvnAddr)) {
          LogApi.e("MEETING_LOG", "MeetingBaseApi setSvnInfo: realSvnAddr is null.");
          return 1;
      }
      if (TextUtils.isEmpty(realSvnPort)) {
          LogApi.e("MEETING_LOG", "MeetingBaseApi setSvnInfo: realSvnPort is null.");
          return 1;
      }
      if (TextUtils.isEmpty(svnAccount)) {
          LogApi.e("MEETING_LOG", "MeetingBaseApi setSvnInfo: svnAccount is null.");
          return 1;
      }
      if (TextUtils.isEmpty(svnPassword)) {
          LogApi.e("MEETING_LOG", "MeetingBaseApi setSvnInfo: svnPassword is null.");
          return 1;
      }
      // The SVN address and port use minor type 0, while account and password use
      // Integer.MAX_VALUE, as the proxy, domain and port settings above do.
      LoginApi.setConfig(12, 0, realSvnAddr);
      LoginApi.setConfig(13, 0, realSvnPort);
      LoginApi.setConfig(9, Integer.MAX_VALUE, svnAccount);
      LoginApi.setConfig(10, Integer.MAX_VALUE, svnPassword);
      return 0;
  }
	
    /**
     * Applies one meeting's media settings to CallApi: the H264 profile from the adapt mode, SRTP
     * from the encrypt mode, then bit rates, frame rates and sizes for the media entry at index.
     * isFirst matters only for multi-stream meetings, where it makes the receive bit rate follow
     * the downlink bandwidth instead of the uplink. Returns 1 if either resolution string is
     * empty, and 0 otherwise.
     */
    public static int setCallCfg(String meetingId, int index, boolean isFirst) {
	  // Type 3 is what toSciInfoType gives for MEETING_INFO_ADAPTMODE. The value 0 equals
	  // MEETING_ADAPT_MODE_NOADAPT and selects the H264 profile "66" (baseline). Every other mode
	  // selects "100" (high).
	  int useTachnoglogy = SciMeeting.getInfoInt(3, 0, meetingId);
	  if (0 == useTachnoglogy) {
		  CallApi.setConfig(CallApi.CONFIG_MAJOR_TYPE_H264_PROFILE, 0, "66");
	  } else {
		  CallApi.setConfig(CallApi.CONFIG_MAJOR_TYPE_H264_PROFILE, 0, "100");
	  }
      int isaddDiv = SciMeeting.getInfoInt(37, 0, meetingId);
      // Only MEETING_ENCRYPT_MODE_FORCE (2) turns both entries on. AUTO (1), NO (0) and any
      // unexpected value all turn them off.
      if (MEETING_ENCRYPT_MODE_FORCE == isaddDiv) {
          CallApi.setConfig(6, 1, CallApi.CFG_CALL_ENABLE_SRTP);
          CallApi.setConfig(6, 2, CallApi.CFG_CALL_ENABLE_SRTP);
      } else {
          CallApi.setConfig(6, 1, CallApi.CFG_CALL_DISABLE_SRTP);
          CallApi.setConfig(6, 2, CallApi.CFG_CALL_DISABLE_SRTP);
      }
      // Native ids 26 to 31 are the ids toSciInfoType gives the VIDEO_UPRES through
      // VIDEO_DOWNFRAME keys; they are read here at the caller's index rather than at 0.
      long uplinkBandWidth = SciMeeting.getInfoLong(28, index, meetingId);
      long downLinkBandWidth = SciMeeting.getInfoLong(29, index, meetingId);
      long uplinkFrame = SciMeeting.getInfoLong(30, index, meetingId);
      long downlinkFrame = SciMeeting.getInfoLong(31, index, meetingId);
      String uplinkResolution = SciMeeting.getInfoStr(26, index, meetingId);
      String downlinkResolution = SciMeeting.getInfoStr(27, index, meetingId);
      // The profile and SRTP settings above are already applied when this check returns 1; only
      // the rate and size settings are skipped.
      if ((TextUtils.isEmpty(uplinkResolution)) || (TextUtils.isEmpty(downlinkResolution))) {
          LogApi.e(TAG, "MeetingBaseApi setCallCfg: upResolution or downResolution is null.");
          return 1;
      }
      uplinkResolution = uplinkResolution.toLowerCase(Locale.US);
      downlinkResolution = downlinkResolution.toLowerCase(Locale.US);
      // Each name goes through getResolutionIndex: "1080P" lowercases to "1080p" and gives 20,
      // while an unlisted name such as "cif" falls back to 4.
      int upResolution = getResolutionIndex(uplinkResolution);
      int downResolution = getResolutionIndex(downlinkResolution);
      // Native id 52 is the id toSciInfoType gives MEETING_INFO_MULTI_STREAM_FLAG.
      boolean isMultiStream = SciMeeting.getInfoBool(52, 0, meetingId);
      // Only a multi-stream meeting with isFirst true takes the receive limit from the downlink
      // bandwidth. In every other case, including a single-stream first call, the receive limit
      // comes from the uplink bandwidth, like the send limit. Both are multiplied by 1000, so 512
      // becomes 512000.
      if ((isMultiStream) && (isFirst)) {
          CallApi.setVideoMaxRecvBitRate('\0', downLinkBandWidth * 1000L);
      } else {
          CallApi.setVideoMaxRecvBitRate('\0', uplinkBandWidth * 1000L);
      }
      CallApi.setVideoMaxSendBitRate('\0', uplinkBandWidth * 1000L);
      // Sizes follow direction: receive takes the downlink index and send the uplink index, and
      // the frame rates below are split the same way.
      CallApi.setVideoMaxRecvSize('\0', downResolution);
      CallApi.setVideoMaxSendSize('\0', upResolution);
      CallApi.setVideoMaxRecvFrameRate('\0', downlinkFrame);
      CallApi.setVideoMaxSendFrameRate('\0', uplinkFrame);
      return 0;
	}
	
	/**
	 * Only null is refused, with 1; an empty string goes on to SciMeeting.setCfgValue, whose
	 * result is returned.
	 */
	public static int setConfig(int majorType, int minorType, String value) {
	    if (value == null) {
	        return 1;
	    }
	    return SciMeeting.setCfgValue(majorType, minorType, value);
	}
	
	/**
	 * Returns SciMeeting.getCfgValue's text for the pair as is; neither type is checked here.
	 */
	public static String getConfig(int majorType, int minorType) {
	    return SciMeeting.getCfgValue(majorType, minorType);
	}
    
    /**
     * Passes the arguments straight to SciMeeting and returns its result code, with no checks
     * here.
     */
    public static int getTempPwd(String userName, String token, String meetingId) {
        return SciMeeting.getTempPwd(userName, token, meetingId);
    }
    
    /**
     * A non-null result means only that SciMeeting returned 0; the Meeting holds the id and a
     * cookie of 0.
     */
    public static Meeting loginWithTmpPwd(String conferenceId, String userName, String tmpPassWord) {
    	SciLog.logApi(TAG, "Meeting loginWithTmpPwd " + conferenceId);
        int result = SciMeeting.loginWithTmpPwd(conferenceId, userName, tmpPassWord);
        if (result != 0) {
            return null;
        }
        return new Meeting(conferenceId, 0L);
    }
    
    /**
     * Same pattern as loginWithTmpPwd: null unless the native call returns 0, otherwise a Meeting
     * with the id and a cookie of 0.
     */
    public static Meeting loginWithoutStatusReport(String conferenceId, String userNumber, String userName) {
    	SciLog.logApi(TAG, "Meeting loginWithoutStatusReport " + conferenceId);
        int result = SciMeeting.loginWithoutStatusReport(conferenceId, userNumber, userName);
        if (result != 0) {
            return null;
        }
        return new Meeting(conferenceId, 0L);
    }
    
    /**
     * An empty or null id returns Integer.MAX_VALUE without a native call. An unknown type is not
     * rejected: toSciInfoType logs it and returns Integer.MAX_VALUE, which is then passed to
     * SciMeeting as the info id.
     */
    public static int getInfoInt(String meetingId, int type, int index) {
    	if (TextUtils.isEmpty(meetingId)) {
    		LogApi.e(TAG, "MeetingBaseApi getInfoInt meetingId is null!");
			return Integer.MAX_VALUE;
		}
    	return SciMeeting.getInfoInt(toSciInfoType(type), index, meetingId);
    }
    
    /**
     * Same guard as getInfoInt; the value for an empty id is Integer.MAX_VALUE widened to long,
     * 2147483647, not Long.MAX_VALUE.
     */
    public static long getInfoLong(String meetingId, int type, int index) {
    	if (TextUtils.isEmpty(meetingId)) {
    		LogApi.e(TAG, "MeetingBaseApi getInfoLong meetingId is null!");
			return Integer.MAX_VALUE;
		}
		return SciMeeting.getInfoLong(toSciInfoType(type), index, meetingId);
	}

	/**
	 * An empty or null id gives null without a native call; otherwise the type goes through
	 * toSciInfoType as in the other getters.
	 */
	public static String getInfoStr(String meetingId, int type, int index) {
		if (TextUtils.isEmpty(meetingId)) {
    		LogApi.e(TAG, "MeetingBaseApi getInfoStr meetingId is null!");
			return null;
		}
		return SciMeeting.getInfoStr(toSciInfoType(type), index, meetingId);
	}

	/**
	 * An empty or null id gives false without a native call; otherwise the type goes through
	 * toSciInfoType as in the other getters.
	 */
	public static boolean getInfoBool(String meetingId, int type, int index) {
		if (TextUtils.isEmpty(meetingId)) {
    		LogApi.e(TAG, "MeetingBaseApi getInfoBool meetingId is null!");
			return false;
		}
		return SciMeeting.getInfoBool(toSciInfoType(type), index, meetingId);
	}
	
	/**
	 * null is returned for an empty id and when the native query gives a zero buffer.
	 */
	public static Meeting getCurMeetingInfo(String meetingId) {
		if (TextUtils.isEmpty(meetingId)) {
			LogApi.e(TAG, "MeetingBaseApi getCurMeetingInfo meetingId is null!");
			return null;
		}
		// The buffer is read with the field ids that the status-change handler uses, so a Meeting
		// from here and one from EVENT_MEETING_STATUS_CHANGED carry the same data; the id here is
		// the argument, not field 101.
		long infoBuf = SciMeeting.getCurConfInfo(meetingId);
		if (0 == infoBuf) {
			LogApi.e(TAG, "MeetingBaseApi getCurMeetingInfo SciMeeting.getCurConfInfo failed!");
			return null;
		}
		String name =  SciXBuffer.XBufGetFiledStrX(infoBuf, 201, 0, null);
        String startTime =  SciXBuffer.XBufGetFiledStrX(infoBuf, 203, 0, null);
        String remainTime =  SciXBuffer.XBufGetFiledStrX(infoBuf, 218, 0, null);
        boolean bLock = SciXBuffer.XBufGetFiledBoolX(infoBuf, 207, 0, false);
        boolean bConfidential = SciXBuffer.XBufGetFiledBoolX(infoBuf, 208, 0, false);
        boolean bEncrypt = SciXBuffer.XBufGetFiledBoolX(infoBuf, 209, 0, false);
		boolean bIsRecord = SciXBuffer.XBufGetFiledBoolX(infoBuf, 217, 0, false);
        int dwTimeLength = SciXBuffer.XBufGetFiledIntX(infoBuf, 204, 0, 0);
        int dwMemberNum = SciXBuffer.XBufGetFiledIntX(infoBuf, 202, 0, 0);
        int iStatus = SciXBuffer.XBufGetFiledIntX(infoBuf, 205, 0, 0);
        int iType = SciXBuffer.XBufGetFiledIntX(infoBuf, 206, 0, 0);
        long cookie = SciXBuffer.XBufGetFiledLongX(infoBuf, 103, 0, 0);
		int mediaType = SciXBuffer.XBufGetFiledIntX(infoBuf, 219, 0, 0);
		int imagetype = SciXBuffer.XBufGetFiledIntX(infoBuf, 220, 0, 0);
        // Member count comes before time length, the same argument order the status-change handler
        // uses.
        return new Meeting(meetingId, name, startTime, remainTime, dwMemberNum, dwTimeLength, iStatus, iType, bLock, bConfidential, bEncrypt, bIsRecord,cookie, mediaType, imagetype);
	}
	
	/**
	 * Reads the current participant list in one native call: the count from field 223 and the
	 * cookie from 103, then the per-participant fields at index i, giving one Participant per
	 * index in native order. Returns null for an empty id, a zero buffer or a count of 0, so
	 * callers never get an empty list and must read null as both failure and no participants.
	 */
	public static List<Participant> getCurPartsInfo(String meetingId) {
		if (TextUtils.isEmpty(meetingId)) {
			LogApi.e(TAG, "MeetingBaseApi getCurPartsInfo meetingId is null!");
			return null;
		}
		long infoBuf = SciMeeting.getCurPartsInfo(meetingId);
		if (0 == infoBuf) {
			LogApi.e(TAG, "MeetingBaseApi getCurPartsInfo SciMeeting.getCurPartsInfo failed!");
			return null;
		}
		int partsCount = SciXBuffer.XBufGetFiledIntX(infoBuf, 223, 0, 0);
		// The cookie is read once at index 0 and shared by every Participant built below, whereas
		// the join and change handlers read it from their own event.
		long cookie = SciXBuffer.XBufGetFiledLongX(infoBuf, 103, 0, 0);
		if (partsCount == 0) {
		    LogApi.e(TAG, "MeetingBaseApi partsCount is 0!");
		    return null;
		}
		List<Participant> partArray = new ArrayList<Participant>();
		for (int i = 0; i < partsCount; i++) {
			String connName =  SciXBuffer.XBufGetFiledStrX(infoBuf, 201, i, null);
			String connNumber =  SciXBuffer.XBufGetFiledStrX(infoBuf, 202, i, null);
			String connMail =  SciXBuffer.XBufGetFiledStrX(infoBuf, 217, i, null);
			String connAccount =  SciXBuffer.XBufGetFiledStrX(infoBuf, 218, i, null);
			String connDpt =  SciXBuffer.XBufGetFiledStrX(infoBuf, 208, i, null);
			boolean bMuted = SciXBuffer.XBufGetFiledBoolX(infoBuf, 210, i, false);
			boolean bVideoMuted = SciXBuffer.XBufGetFiledBoolX(infoBuf, 211, i, false);
			boolean bRaiseHand = SciXBuffer.XBufGetFiledBoolX(infoBuf, 212, i, false);
			boolean bCharilRight = SciXBuffer.XBufGetFiledBoolX(infoBuf, 213, i, false);
			boolean bOnline = SciXBuffer.XBufGetFiledBoolX(infoBuf, 214, i, false);
			boolean bSpeaking = SciXBuffer.XBufGetFiledBoolX(infoBuf, 215, i, false);
			boolean bSharing = SciXBuffer.XBufGetFiledBoolX(infoBuf, 216, i, false);
			boolean bBroadcast = SciXBuffer.XBufGetFiledBoolX(infoBuf, 221, i, false);
			long connMediaID = SciXBuffer.XBufGetFiledLongX(infoBuf, 102, i, 0);
			long connCallID = SciXBuffer.XBufGetFiledLongX(infoBuf, 207, i, 0);
			int iRole = SciXBuffer.XBufGetFiledIntX(infoBuf, 204, i, 0);
			int iScreenType = SciXBuffer.XBufGetFiledIntX(infoBuf, 205, i, 0);
			int dwResolution = SciXBuffer.XBufGetFiledIntX(infoBuf, 206, i, 0);
			int dwCallState = SciXBuffer.XBufGetFiledIntX(infoBuf, 209, i, 0);
			int iMode= SciXBuffer.XBufGetFiledIntX(infoBuf, 219, i, 0);
			boolean bIsMain = SciXBuffer.XBufGetFiledBoolX(infoBuf, 222, i, false);
			int screenNum = SciXBuffer.XBufGetFiledIntX(infoBuf, 224, i, 0);
			int screenIndex = SciXBuffer.XBufGetFiledIntX(infoBuf, 225, i, 0);
			Participant participant = new Participant(meetingId, connMediaID, cookie, connName, connNumber, iRole, iScreenType, dwResolution, dwCallState, iMode, connCallID, bMuted, bVideoMuted, bRaiseHand, bCharilRight, bOnline, bSpeaking, bSharing, bBroadcast, connMail, connAccount, connDpt, bIsMain, screenNum, screenIndex);
			partArray.add(participant);
		}
		return partArray;
	}
	
	/**
	 * Starts a login, passing nine values from param to SciMeeting.login in a fixed order.
	 * Requires a non-null param and a non-empty meeting id; the password is not checked. On native
	 * result 0 it returns a Meeting with the id and the param's cookie, and otherwise null.
	 */
	public static Meeting login(MeetingLoginParam param) {
		if (param == null) {
			LogApi.e(TAG, "MeetingBaseApi login meetingLoginParam is null!");
			return null;
		}
        if (TextUtils.isEmpty(param.getMeetingId())) {
        	LogApi.e(TAG, "MeetingBaseApi login meeting id is null!");
            return null;
        }
        SciLog.logApi(TAG, "Meeting login " + param.getMeetingId());
    	int result = SciMeeting.login(param.getMeetingId(), param.getPassword(), param.getPinCode(), param.getServerIP(), param.getUserName(), param.isAttendAudio(), param.isAttendData(), param.getLanguage(), param.getCookie());
    	if (result != 0) {
			LogApi.e(TAG, "MeetingBaseApi login : SciMeeting.login failed!");
			return null;
    	}
    	return new Meeting(param.getMeetingId(), param.getCookie());
	}
	
	/**
	 * Same native call as login, but with different checks: the password must be non-empty while
	 * the meeting id is not checked, and the result is 0 or 1 instead of a Meeting.
	 */
	public static int loginConference(MeetingLoginParam param) {
		if (param == null) {
			LogApi.e(TAG, "MeetingBaseApi loginConference meetingLoginParam is null!");
			return 1;
		}
        if (TextUtils.isEmpty(param.getPassword())) {
        	LogApi.e(TAG, "MeetingBaseApi loginConference password is null!");
            return 1;
        }
        SciLog.logApi(TAG, "Meeting loginConference " + param.getMeetingId());
    	int result = SciMeeting.login(param.getMeetingId(), param.getPassword(), param.getPinCode(), param.getServerIP(), param.getUserName(), param.isAttendAudio(), param.isAttendData(), param.getLanguage(), param.getCookie());
    	if (result != 0) {
    		LogApi.e(TAG, "MeetingBaseApi loginConference : SciMeeting.login failed!");
    		return 1;
    	}
    	return 0;
	}
	
	/**
	 * Packs an invite request into one SciXBuffer: the participant count (2324), meeting id (2304)
	 * and cookie (2310) first, then eight fields per invitee. Each of those eight ids is added
	 * once per invitee, in the same order each time, so the k-th value of every id belongs to the
	 * k-th invitee. Returns 1 for a null param, an empty id, a null array or a failed buffer
	 * creation, and otherwise the result of SciMeeting.inviteParts.
	 */
	public static int inviteParticipants(MeetingPartInviteParam meetingPartInviteParam) {
		if (meetingPartInviteParam == null) {
			LogApi.e(TAG, "MeetingBaseApi inviteParticipants meetingPartInviteParam is null!");
			return 1;
		}
        if (TextUtils.isEmpty(meetingPartInviteParam.getMeetingId())) {
        	LogApi.e(TAG, "MeetingBaseApi inviteParticipants meetingId is null!");
            return 1;
        }
        if (null == meetingPartInviteParam.getPartInviteArray()) {
        	LogApi.e(TAG, "MeetingBaseApi inviteParticipants meetingPartInviteParam.getPartInviteArray() is null!");
            return 1;
        }
        // A zero handle counts as failure and returns 1 before any field is added.
        long infoBuf = SciXBuffer.XBufCreate("meetingPartInviteParam");
        if (0 == infoBuf) {
			LogApi.e(TAG, "MeetingBaseApi inviteParticipants SciXBuffer.XBufCreate failed!");
			return 1;
        }
        SciLog.logApi(TAG, "Meeting inviteParticipants " + meetingPartInviteParam.getMeetingId());
        // The count comes from the array length, so an empty array sends a count of 0 and no
        // invitee fields; a null element would throw NullPointerException at its first getter.
        int partCount = meetingPartInviteParam.getPartInviteArray().length;
        SciXBuffer.XBufAddIntValue(infoBuf, 2324, partCount);
        SciXBuffer.XBufAddStr(infoBuf, 2304, meetingPartInviteParam.getMeetingId());
        SciXBuffer.XBufAddLong(infoBuf, 2310, meetingPartInviteParam.getCookie());
        for (int i = 0; i < partCount; i++) {
			MeetingPartInviteInfo meetingPartInviteInfo = meetingPartInviteParam.getPartInviteArray()[i];
			// putStrField turns a null or empty string into a single space, so each invitee adds
			// all six string fields even when some are unset; role and mute are primitives and
			// need no such step.
			putStrField(infoBuf, 2325, meetingPartInviteInfo.getName());
			putStrField(infoBuf, 2326, meetingPartInviteInfo.getNumber());
			putStrField(infoBuf, 2327, meetingPartInviteInfo.getEmail());
			putStrField(infoBuf, 2328, meetingPartInviteInfo.getSmsNumber());
			putStrField(infoBuf, 2331, meetingPartInviteInfo.getAccount());
			putStrField(infoBuf, 2332, meetingPartInviteInfo.getPosition());
			SciXBuffer.XBufAddIntValue(infoBuf, 2329, meetingPartInviteInfo.getRole());
			SciXBuffer.XBufAddBool(infoBuf, 2330, meetingPartInviteInfo.isMute());
		}
        return SciMeeting.inviteParts(infoBuf);
	}
	
	/**
	 * No argument checks; the native result is returned as a long, unlike the int results of the
	 * other requests.
	 */
	public static long addPart(String conferenceId, String account, String userName) {
		SciLog.logApi(TAG, "Meeting addPart " + conferenceId);
		return SciMeeting.addPart(conferenceId, account, userName);
	}
	
	/**
	 * Builds the address-book query buffer; only a null param or a failed buffer creation returns
	 * 1. Unlike inviteParticipants, the strings are added directly without putStrField, so a null
	 * or empty keyword, field name or meeting id reaches the buffer as given.
	 */
	public static int queryEnterpriseAddressbook(MeetingContactQueryParam meetingContactQueryParam) {
		if (meetingContactQueryParam == null) {
			LogApi.e(TAG, "MeetingBaseApi queryEnterpriseAddressbook meetingContactQueryParam is null!");
			return 1;
		}
        long infoBuf = SciXBuffer.XBufCreate("queryEnterpriseAddressbook");
        if (0 == infoBuf) {
			LogApi.e(TAG, "MeetingBaseApi queryEnterpriseAddressbook SciXBuffer.XBufCreate failed!");
			return 1;
        }
        SciLog.logApi(TAG, "Meeting queryEnterpriseAddressbook " + meetingContactQueryParam.getMeetingId());
        // Field 2304 holds the meeting id and 2310 the cookie in every request buffer built in
        // this class: invites, this query and the agenda requests.
        SciXBuffer.XBufAddStr(infoBuf, 2304, meetingContactQueryParam.getMeetingId());
        SciXBuffer.XBufAddStr(infoBuf, 2344, meetingContactQueryParam.getKeyword());
        SciXBuffer.XBufAddStr(infoBuf, 2345, meetingContactQueryParam.getQueryField());
        SciXBuffer.XBufAddStr(infoBuf, 2346, meetingContactQueryParam.getSortField());
        SciXBuffer.XBufAddIntValue(infoBuf, 2347, meetingContactQueryParam.getSortOrder());
        SciXBuffer.XBufAddIntValue(infoBuf, 2348, meetingContactQueryParam.getStartIndex());
        SciXBuffer.XBufAddIntValue(infoBuf, 2349, meetingContactQueryParam.getReturnCount());
        SciXBuffer.XBufAddLong(infoBuf, 2310, meetingContactQueryParam.getCookie());
        SciXBuffer.XBufAddIntValue(infoBuf, 2351, meetingContactQueryParam.getPhoneMode());
        return SciMeeting.qryEnAddrBook(infoBuf);
	}
	
	/**
	 * Only null is refused; an empty address is passed on to SciMeeting.
	 */
	public static int setConfControlServerAddr(String serverAddr) {
		if (serverAddr == null) {
		    LogApi.e(TAG, "MeetingBaseApi setMeetingControlServerAddr serverAddr is null!");
		    return 1;
		}
		return SciMeeting.setConfControlServerAddr(serverAddr);
	}
	
	/**
	 * A non-null result only means the native call returned 0. Its cookie is 0, and its meeting id
	 * is null: the conference reports its id in EVENT_MEETING_LOGIN_STAGE_CHANGED.
	 */
	public static Meeting loginConfWithTempPwd(String userName, String password, String serverIP, boolean needreport) {
		int result = SciMeeting.loginConfWithTempPwd(userName, password, serverIP, needreport);
		if (result != 0) {
			return null;
		}
		return new Meeting(null, 0L);
	}
    
    /**
     * Adds agenda items: count (2484), conference id (2304) and cookie (2310), then index, start
     * time, length and content for each item. Returns 1 for a null info or an empty conference id.
     */
    public static int addAgenda(MeetingAgendaInfo meetingAgendaInfo) {
    	if (meetingAgendaInfo == null) {
			return 1;
		}
    	if(TextUtils.isEmpty(meetingAgendaInfo.getConferenceId())) {
            LogApi.e(TAG, "MeetingManageApi AddAgenda pcConferenceId is invalid.");
            return 1;
        }
    	SciLog.logApi(TAG, "Meeting addAgenda " + meetingAgendaInfo.getConferenceId());
    	long pBuff = SciXBuffer.XBufCreate("Agenda");
        SciXBuffer.XBufAddIntValue(pBuff, 2484, meetingAgendaInfo.getAgendaCount());
        SciXBuffer.XBufAddStr(pBuff, 2304, meetingAgendaInfo.getConferenceId());
        SciXBuffer.XBufAddLong(pBuff, 2310, meetingAgendaInfo.getCookie());
        List<MeetingAgendaParam> meetingAgendaParamList = meetingAgendaInfo.getAgendaList();
        // The loop runs getAgendaCount times over getAgendaList, so the list must hold at least
        // that many items. A count of 3 with a list of 2 throws IndexOutOfBoundsException at
        // get(2), and a count smaller than the list sends only the first items.
        for (int i = 0;i < meetingAgendaInfo.getAgendaCount();i++ ) {
            MeetingAgendaParam meetingAgendaParam = meetingAgendaParamList.get(i);
            SciXBuffer.XBufAddIntValue(pBuff, 2485, meetingAgendaParam.getIndex());
            SciXBuffer.XBufAddStr(pBuff, 2486, meetingAgendaParam.getStartTime());
            SciXBuffer.XBufAddLong(pBuff, 2487, meetingAgendaParam.getLength());
            SciXBuffer.XBufAddStr(pBuff, 2488, meetingAgendaParam.getContent());
        }
        return SciMeeting.addAgenda(pBuff);
    }
    
    /**
     * Same layout and fields as addAgenda, sent to SciMeeting.modifyAgenda, with the same rule
     * that the count must not exceed the list size.
     */
    public static int modifyAgenda(MeetingAgendaInfo meetingAgendaInfo) {
    	if (meetingAgendaInfo == null) {
			return 1;
		}
    	if(TextUtils.isEmpty(meetingAgendaInfo.getConferenceId())) {
            LogApi.e(TAG, "MeetingManageApi ModifyAgenda pcConferenceId is invalid.");
            return 1;
        }
    	SciLog.logApi(TAG, "Meeting modifyAgenda " + meetingAgendaInfo.getConferenceId());
    	long pBuff = SciXBuffer.XBufCreate("Agenda");
        SciXBuffer.XBufAddIntValue(pBuff, 2484, meetingAgendaInfo.getAgendaCount());
        SciXBuffer.XBufAddStr(pBuff, 2304, meetingAgendaInfo.getConferenceId());
        SciXBuffer.XBufAddLong(pBuff, 2310, meetingAgendaInfo.getCookie());
        List<MeetingAgendaParam> meetingAgendaParamList = meetingAgendaInfo.getAgendaList();
        for (int i = 0;i < meetingAgendaInfo.getAgendaCount();i++ ) {
            MeetingAgendaParam agendaInfoParam = meetingAgendaParamList.get(i);
            SciXBuffer.XBufAddInt(pBuff, 2485, agendaInfoParam.getIndex());
            SciXBuffer.XBufAddStr(pBuff, 2486, agendaInfoParam.getStartTime());
            SciXBuffer.XBufAddLong(pBuff, 2487, agendaInfoParam.getLength());
            SciXBuffer.XBufAddStr(pBuff, 2488, agendaInfoParam.getContent());
        }
        return SciMeeting.modifyAgenda(pBuff);
    }
    
    public static int deleteAgenda(MeetingAgendaInfo meetingAgendaInfo) {
    	if (meetingAgendaInfo == null) {
			return 1;
		}
    	if(TextUtils.isEmpty(meetingAgendaInfo.getConferenceId())) {
            LogApi.e(TAG, "MeetingManageApi DeleteAgenda pcConferenceId is invalid.");
            return 1;
        }
    	SciLog.logApi(TAG, "Meeting deleteAgenda " + meetingAgendaInfo.getConferenceId());
    	long pBuff = SciXBuffer.XBufCreate("Agenda");
        SciXBuffer.XBufAddIntValue(pBuff, 2484, meetingAgendaInfo.getAgendaCount());
        SciXBuffer.XBufAddStr(pBuff, 2304, meetingAgendaInfo.getConferenceId());
        SciXBuffer.XBufAddLong(pBuff, 2310, meetingAgendaInfo.getCookie());
        List<MeetingAgendaParam> meetingAgendaParamList = meetingAgendaInfo.getAgendaList();
        // Deletion needs only the indexes: each item adds field 2485 and nothing else, and the
        // loop is still bounded by getAgendaCount.
        for (int i = 0;i < meetingAgendaInfo.getAgendaCount();i++ ) {
            MeetingAgendaParam agendaInfoParam = meetingAgendaParamList.get(i);
            SciXBuffer.XBufAddInt(pBuff, 2485, agendaInfoParam.getIndex());
        }
        return SciMeeting.deleteAgenda(pBuff);
    }
    
    public static int setAgendaStatus(MeetingAgendaInfo meetingAgendaInfo) {
    	if (meetingAgendaInfo == null) {
			return 1;
		}
    	if(TextUtils.isEmpty(meetingAgendaInfo.getConferenceId())) {
            LogApi.e(TAG, "MeetingManageApi SetAgendaStatus pcConferenceId is invalid.");
            return 1;
        }
    	SciLog.logApi(TAG, "Meeting setAgendaStatus " + meetingAgendaInfo.getConferenceId());
    	long pBuff = SciXBuffer.XBufCreate("Agenda");
        SciXBuffer.XBufAddIntValue(pBuff, 2484, meetingAgendaInfo.getAgendaCount());
        SciXBuffer.XBufAddStr(pBuff, 2304, meetingAgendaInfo.getConferenceId());
        SciXBuffer.XBufAddLong(pBuff, 2310, meetingAgendaInfo.getCookie());
        List<MeetingAgendaParam> meetingAgendaParamList = meetingAgendaInfo.getAgendaList();
        // Each item adds its index (2485) and then its status (2489); the count-versus-list rule
        // of addAgenda holds here too.
        for (int i = 0;i < meetingAgendaInfo.getAgendaCount();i++ ) {
            MeetingAgendaParam agendaInfoParam = meetingAgendaParamList.get(i);
            SciXBuffer.XBufAddInt(pBuff, 2485, agendaInfoParam.getIndex());
            SciXBuffer.XBufAddInt(pBuff, 2489, agendaInfoParam.getStatus());
        }
        return SciMeeting.setAgendaStatus(pBuff);
    }
	
	/**
	 * Adds value under fieldID and puts a single space in place of null or empty text, so the
	 * field is always present.
	 */
	private static void putStrField(long infoBuf, int fieldID, String value) {
        SciXBuffer.XBufAddStr(infoBuf, fieldID, TextUtils.isEmpty(value) ? " " : value);
    }
	
	/**
	 * Maps a lowercase resolution name to a native size index: sqcif gives 0, qcif 1, 4cif 10,
	 * 720p 14 and 1080p 20. Matching is exact and case-sensitive, so the caller lowercases first.
	 * A null argument would throw, and setCallCfg rules that out with its empty check.
	 */
	private static int getResolutionIndex(String resolution) {
        if (resolution.equals(sqcifName)) {
            return 0;
        }
        if (resolution.equals(qcifName)) {
            return 1;
        }
        if (resolution.equals(cif4Name)) {
            return 10;
        }
        if (resolution.equals(hd720pName)) {
            return 14;
        }
        if (resolution.equals(hd1080pName))
        {
            return 20;
        }
        // Fallback for any unlisted name, such as "cif" or "vga".
        return 4;
    }

	/**
	 * Maps a control command type to its broadcast action, or to null when no case matches, which
	 * sciMeetingCbCtrlOptFinish treats as failure. Each case assigns exactly one action. A new
	 * SCI_CONF_TYPE_* constant without a case here has its completions dropped, with only a log
	 * line.
	 */
	private static String getEventName(int cmdType) {
		String eventName = null;
		switch (cmdType) {
		case SCI_CONF_TYPE_MUTE_ALL:
			eventName = EVENT_MEETING_MUTE_MEETING_RSP;
			break;
		case SCI_CONF_TYPE_UNMUTE_ALL:
			eventName = EVENT_MEETING_UNMUTE_MEETING_RSP;
			break;
		case SCI_CONF_CLOSE:
			eventName = EVENT_MEETING_CLOSE_MEETING_RSP;
			break;
		case SCI_CONF_TYPE_FREE_SHAERTOKEN:
			eventName = EVENT_MEETING_FREE_SHARETOKEN_RSP;
			break;
		case SCI_CONF_TYPE_MUTE_PART:
			eventName = EVENT_MEETING_MUTE_PARTICIPANT_RSP;
			break;
		case SCI_CONF_TYPE_UNMUTE_PART:
			eventName = EVENT_MEETING_UNMUTE_PARTICIPANT_RSP;
			break;
		case SCI_CONF_TYPE_INVITE_PART:
			eventName = EVENT_MEETING_INVITE_PARTICIPANT_RSP;
			break;
		case SCI_CONF_TYPE_HANGUP_PART:
			eventName = EVENT_MEETING_HANGUP_PARTICIPANT_RSP;
			break;
			
		case SCI_CONF_TYPE_LOCK_CONF:
			eventName = EVENT_MEETING_LOCK_MEETING_RSP;
			break;
		case SCI_CONF_TYPE_UNLOCK_CONF:
			eventName = EVENT_MEETING_UNLOCK_MEETING_RSP;
			break;
		case SCI_CONF_TYPE_PROLONG_CONF:
			eventName = EVENT_MEETING_PROLONG_MEETING_RSP;
			break;
		case SCI_CONF_TYPE_DELETE_PART:
			eventName = EVENT_MEETING_DELETE_OFFLINEPART_RSP;
			break;
			
		case SCI_CONF_TYPE_TRANSLATE_CHAIRMAN:
			eventName = EVENT_MEETING_TRANSFER_CHAIRRIGHT_RSP;
			break;
			
		case SCI_CONF_TYPE_CTRL_AGENT:
			eventName = EVENT_MEETING_SET_VASMODE_RSP;
			break;
		case SCI_CONF_TYPE_CHG_MODE_FREE:
			eventName = EVENT_MEETING_SET_FREEMODE_RSP;
			break;
		case SCI_CONF_TYPE_CHG_MODE_FIXED:
			eventName = EVENT_MEETING_SET_FIXEDMODE_RSP;
			break;
		case SCI_CONF_TYPE_CHG_MODE_MIXED:
			eventName = EVENT_MEETING_SET_MIXEDPICTURE_RSP;
			break;
		case SCI_CONF_TYPE_UPDATE_VIDEO:
			eventName = EVENT_MEETING_SELECT_VEDIO_RSP;
			break;
			
		case SCI_CONF_TYPE_LOGIN_WITH_TMPPWD:
			eventName = EVENT_MEETING_LOGIN_WITH_TMPPWD_RSP;
			break;
		case SCI_CONF_TYPE_LOGIN_WITHOUT_STATUS_REPORT:
			eventName = EVENT_MEETING_LOGIN_WITHOUT_STATUS_REPORT_RSP;
			break;
   
		case SCI_CONF_TYPE_APPLY_CHAIR_APPROVE:
			eventName = EVENT_MEETING_APPROVE_CHAIR_RIGHT_APP_RSP;
			break;
		case SCI_CONF_TYPE_APPLY_CHAIRRIGHT:
			eventName = EVENT_MEETING_APPLY_CHAIR_RIGHT_RSP;
			break;
		case SCI_CONF_TYPE_APPLY_CHAIRRIGHT_WITH_PWD:
			eventName = EVENT_MEETING_APPLY_CHAIR_RIGHT_WITH_PASSWORD_RSP;
			break;
		case SCI_CONF_TYPE_CANCEL_APPLY_CHAIRRIGHT:
			eventName = EVENT_MEETING_CANCEL_APPLY_CHAIR_RIGHT_RSP;
			break;
		case SCI_CONF_TYPE_REFUSE_APPLY_CHAIRMAN:
			eventName = EVENT_MEETING_REFUSE_APPLY_CHAIR_RIGHT_RSP;
			break;
		case SCI_CONF_TYPE_REFUSE_ALL_APPLY_CHAIRMAN:
			eventName = EVENT_MEETING_REFUSE_ALL_APPLY_CHAIR_RIGHT_RSP;
			break;

		case SCI_CONF_TYPE_HANDS_UP:
			eventName = EVENT_MEETING_HANDS_UP_RSP;
			break;
		case SCI_CONF_TYPE_HANDS_DOWN:
			eventName = EVENT_MEETING_HANDS_DOWN_RSP;
			break;
		case SCI_CONF_TYPE_ALL_HANDS_DOWN:
			eventName = EVENT_MEETING_ALL_HANDS_DOWN_RSP;
			break;
			
		case SCI_CONF_TYPE_ADD_AGENDA:
            eventName = EVENT_MEETING_ADD_AGENDA_RSP;
            break;
		case SCI_CONF_TYPE_MODIFY_AGENDA:
            eventName = EVENT_MEETING_MODIFY_AGENDA_RSP;
            break;
		case SCI_CONF_TYPE_DELETE_AGENDA:
            eventName = EVENT_MEETING_DELETE_AGENDA_RSP;
            break;
		case SCI_CONF_TYPE_SET_AGENDA_STATUS:
            eventName = EVENT_MEETING_SET_AGENDA_STATUS_RSP;
            break;
            
		case SCI_CONF_TYPE_OPEN_DUAL_STREAM:
			eventName = EVENT_MEETING_CHANGE_MEDIA_TYPE_RSP;
			break;
		case SCI_CONF_TYPE_SELECT_PARTICIPANT_VIDEO:
            eventName = EVENT_MEETING_SELECT_PARTICIPANT_VIDEO_RSP;
            break;
		// Unknown types such as 8 or 63 are logged and leave eventName null.
		default:
			LogApi.e("MEETING_LOG", "MeetingBaseApi getEventName: Unknow cmdType:" + cmdType);
			break;
		}
		return eventName;
	}
	
	/**
	 * Translates a public MEETING_INFO_* key into the native info id used by the
	 * SciMeeting.getInfo* calls. Keys 0, 1 and 5 to 10 keep their value; most others change, for
	 * example AUTH_CODE 11 becomes 32, ENABLE_ASY 28 becomes 25 and DATA_MEDIA_SECRET_KEY 40
	 * becomes 50. Unknown keys are logged and give Integer.MAX_VALUE, which the getters pass on
	 * rather than reject.
	 */
	private static int toSciInfoType(int type) {
		switch (type) {
		case MEETING_INFO_TITLE:
			return 0;
		case MEETING_INFO_LANGUAGE:
			return 1;
		case MEETING_INFO_ADAPTMODE:
			return 3;
		case MEETING_INFO_MEDIATYPE:
			return 4;
		case MEETING_INFO_CREATER_NAME:
			return 38;
		case MEETING_INFO_USER_NAME:
			return 5;
		case MEETING_INFO_USER_ROLE:
			return 6;
		case MEETING_INFO_USER_CONFRIGHT:
			return 7;
		case MEETING_INFO_USER_PARTRIGHT:
			return 8;
		case MEETING_INFO_USER_USE_AV_RESOURCE:
			return 9;
		case MEETING_INFO_ACCESS_NUMBER:
			return 10;
		case MEETING_INFO_AUTH_CODE:
			return 32;
		case MEETING_INFO_SERVER_URL:
			return 13;
		case MEETING_INFO_VIDEO_UPRES:
			return 26;
		case MEETING_INFO_VIDEO_DOWNRES:
			return 27;
		case MEETING_INFO_VIDEO_UPBANDWIDTH:
			return 28;
		case MEETING_INFO_VIDEO_DOWNBANDWIDTH:
			return 29;
		case MEETING_INFO_VIDEO_UPFRAME:
			return 30;
		case MEETING_INFO_VIDEO_DOWNFRAME:
			return 31;
		case MEETING_INFO_MULTI_STREAM_FLAG:
			return 52;
		case MEETING_INFO_IMAGE_TYPE:
			return 53;
		case MEETING_INFO_ACCOUNT_NAME:
			return 20;
		case MEETING_INFO_ACCOUNT_PASSWORD:
			return 21;
		case MEETING_INFO_ACCOUNT_AUTHORNAME:
			return 22;
		case MEETING_INFO_ACCOUNT_PROXYADDR:
			return 23;
		case MEETING_INFO_ACCOUNT_DOMAIN:
			return 24;
		case MEETING_INFO_LOG_RECVEMAIL_ADDR:
			return 33;
		case MEETING_INFO_LOG_SENDEMAIL_SERVER:
			return 34;
		case MEETING_INFO_LOG_SENDEMAIL_ADDR:
			return 35;
		case MEETING_INFO_LOG_SENDEMAIL_PWD:
			return 36;
		case MEETING_INFO_ENABLE_ASY:
			return 25;
		case MEETING_INFO_ENCRYPT_MODE:
			return 37;
		case MEETING_INFO_BUSINESS_TYPE:
			return 39;
		case MEETING_INFO_MULTIPICTURE_NUMBER:
			return 40;
		case MEETING_INFO_DATA_CONF_SERVER_ADDR:
			return 41;
		case MEETING_INFO_HAS_DATA_RESOURCE:
			return 42;
		case MEETING_INFO_DATA_CONF_ID:
			return 43;
		case MEETING_INFO_DATA_CONF_TOKEN:
			return 44;
		case MEETING_INFO_DATA_CONF_PARTID:
			return 45;
		case MEETING_INFO_DATA_CONF_MODE:
			return 46;
		case MEETING_INFO_DATA_CONF_URL:
			return 47;
		case MEETING_INFO_DATA_CONF_TMP_TOKEN:
			return 48;
		case MEETING_INFO_DATA_MEDIA_SECRET_KEY:
			return 50;
		case MEETING_INFO_SVN_MODE:
			return 19;
			
		default:
			LogApi.e("MEETING_LOG", "MeetingBaseApi switchMeetingInfoEnum: Unknow Meeting Info Enum:" + type);
			break;
		}
		// Reached only from the default branch, since every listed case returns.
		return Integer.MAX_VALUE;
	}
	
}
