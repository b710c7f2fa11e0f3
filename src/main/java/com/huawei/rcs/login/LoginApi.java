package com.huawei.rcs.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.rcs.client.ClientApi;
import com.huawei.rcs.login.ntyhandler.NtyDmParmSmsReconfig;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.ScreenActionUtil;
import com.huawei.sci.FileUtils;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciCfgLogin;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciLogin;
import com.huawei.sci.SciLoginCb;
import com.huawei.sci.SciSys;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief           Login module external api interface
 */
public class LoginApi {

    private static final String TAG = "LoginApi";

    /**
     * default dm version
     */
    public static final String DEFAULT_DM_VERSION = "V1.2.88.21-02230000";

    /**
     * PARAM_OLD_STATUS
     */
    public static final String PARAM_OLD_STATUS = "old_status";
    /**
     * PARAM_NEW_STATUS
     */
    public static final String PARAM_NEW_STATUS = "new_status";
    /**
     * PARAM_REASON
     */
    public static final String PARAM_REASON = "reason";
    /**
     * PARAM_DETAIL_REASON
     */
    public static final String PARAM_DETAIL_REASON = "detailreason";
    /**
     * PARAM_EXPIRE
     */
    public static final String PARAM_EXPIRE = "expire";
    /**
     * PARAM_INSTANCE_AMOUNT
     */
    public static final String PARAM_INSTANCE_AMOUNT = "PARAM_INSTANCE_AMOUNT";

    /**
     * register by permanent identity
     */
    public static final int USERTYPE_NOTRCSEA = 0;
    /**
     * register with msisdn and SMS password
     */
    public static final int USERTYPE_RCSEA = 1;

    /**
     * not login
     */
    public static final int STATUS_IDLE = 0;
    /**
     * logon success
     */
    public static final int STATUS_CONNECTED = 1;
    /**
     * logoff already
     */
    public static final int STATUS_DISCONNECTED = 2;
    /**
     * logging in
     */
    public static final int STATUS_CONNECTING = 3;
    /**
     * logging off
     */
    public static final int STATUS_DISCONNECTING = 4;
    /**
     * retry login
     */
    public static final int STATUS_RETRY_LOGIN = 5;

    /**
     * not reason
     */
    public static final int REASON_NULL = -1;
    /**
     * authentication error
     */
    public static final int REASON_AUTH_FAILED = 0;
    /**
     * network error
     */
    public static final int REASON_CONNCET_ERR = 1;
    /**
     * server busy
     */
    public static final int REASON_SERVER_BUSY = 2;
    /**
     * server did not send the response because the message from the UE was wrong time
     */
    public static final int REASON_WRONG_LOCAL_TIME = 3;
    /**
     * server did not send the response because the message from the UE was deactived
     */
    public static final int REASON_DEACTED = 4;
    /**
     * the UE logout from server
     */
    public static final int REASON_SRV_FORCE_LOGOUT = 5;
    /**
     * obtain locale side reason
     */
    public static final int REASON_UNKNOWN = 6;
    /**
     * account switch
     */
    public static final int REASON_USER_SWITCH = 7;
    /**
     * user cancel
     */
    public static final int REASON_USER_CANCEL = 8;
    /**
     * the UE didn't send request to logout, going to offline
     */
    public static final int REASON_NET_UNAVAILABLE = 10;
    /**
     * account exception
     */
    public static final int REASON_ACCOUNT_EXCEPTION = 12;

    /**
     * unkown user
     */
    public static final int REASON_UNREG_USER = 14;
    /**
     * invalid request
     */
    public static final int REASON_CONF_INVALID_REQ = 16;
    /**
     * business error
     */
    public static final int REASON_CONF_SERVER_IN_ERR = 17;
    /**
     * business error, try try later
     */
    public static final int REASON_CONF_RETRY_LATER = 18;

    /**
     * not response NW authentication
     */
    public static final int REASON_NETWORK_AUTH_FAILED = 19;
    /**
     * can't get password
     */
    public static final int REASON_PWD_MISSED = 20;
    /**
     * receive msisdn invalid msg
     */
    public static final int REASON_MSISDN_INVALID = 25;
    /**
     * access token error
     */
    public static final int REASON_ACCESSTOKEN_INVALID = 26;
    /**
     * access token expired
     */
    public static final int REASON_ACCESSTOKEN_EXPIRED = 27;
    /**
     * app key error
     */
    public static final int REASON_APPKEY_INVALID = 28;
    /**
     * account disable
     */
    public static final int REASON_USER_DISABLED = 29;
    /**
     * account tempority disable
     */
    public static final int REASON_USER_TMP_DISABLED = 31;
    /**
     * OTP invalid
     */
    public static final int REASON_USER_OTP_INVALID = 32;
    /**
     * user dormant
     */
    public static final int REASON_USER_DORMANT = 33;
    /**
     * user action needed
     */
    public static final int REASON_USER_ACTION_NEEDED = 34;
    /**
     * dm parameter reconfiguration request is received
     */
    public static final int REASON_CONF_RECONFIG_REQUEST = 35;
    /**
     * dm configuration requires user confirmation
     */
    public static final int REASON_CONF_RECONFIG_CONFIRM_REQUEST = 36;
    /**
     * DM received an indication from the module that user has confirmed parameterreconfiguration
     */
    public static final int REASON_CONF_RECONFIG_CONFIRM_ACK = 37;
    /**
     * get notification of parameter reconfiguration
     */
    public static final int REASON_CONF_RECONFIG_REQUEST_NOTIFY = 38;
    /**
     * any kind of DM configuration is received causing the parameter be changed, then terminate the RCS service.
     */
    public static final int REASON_CONF_RECONFIG_LOGOUT = 39;
    /**
     * wait user accept terms of service
     */
    public static final int REASON_CONF_WAIT_USER_ACCEPT_TERMS_OF_SERVICE = 40;

    /**
     * force logout
     */
    public static final int REASON_FORCE_LOGOUT = 41;
	
	/**
     * reach max instance amount of single user
     */
    public static final int REASON_REACH_MAX_INSTANCE_AMOUNT = 42;

    //frequent login
    public static final int REASON_LOGIN_FREQUENT = 43;

    /**
     * login successfully
     */
    public static final int RESULT_OK = 100;

    /**
     * country code error
     */
    public static final int RESULT_COUNTRY_CODE_ERROR = 102;

    /**
     * imsi error
     */
    public static final int RESULT_IMSI_ERROR = 101;

    /**
     * username error
     */
    public static final int RESULT_USER_ERROR = 103;

    /**
     * DM logoff with short code failed because of DM connetion error.
     */
    public static final long REASON_DM_CONNCET_ERR = 256;
    /**
     * DM logoff with short code failed because of DM connetion timeout.
     */
    public static final long REASON_DM_CONNCET_TIMEOUT = 257;
    /**
     * DM logoff with short code failed because of user doesn't accept the terms of service.
     */
    public static final long REASON_DM_WAIT_USER_ACCEPT_TIMEOUT = 258;

    /**
     * broadcast: login stack status change
     */
    public static final String EVENT_LOGIN_STATUS_CHANGED = "com.huawei.rcs.login.STATUS_CHANGED";
    /**
     * NETWORK_AUTH_FAILED
     */
    public static final String EVENT_NETWORK_AUTH_FAILED = "com.huawei.rcs.login.NETWORK_AUTH_FAILED";
    /**
     * broadcast: login stack didn't get password
     */
    public static final String EVENT_PASSWORD_MISSED = "com.huawei.rcs.login.PASSWORD_MISSED";
    /**
     * broadcast: receive msisdn invalid message
     */
    public static final String EVENT_MSISDN_INVALID = "com.huawei.rcs.login.MSISDN_INVALID";

    /**
     * broadcast: user need accept terms of service
     */
    public static final String EVENT_ACCEPT_TERMS_OF_SERVICE = "com.huawei.rcs.login.ACCEPT_TERMS_OF_SERVICE";

    /**
     * broadcast: parameter re-config event
     */
    public static final String EVENT_PARAM_RECONFIG = "com.huawei.rcs.login.PARAM_RECONFIG";

    /**
     * broadcast: Event Instance Amount Change
     */
    public static final String EVENT_INSTANCE_AMOUNT_CHANGED = "com.huawei.rcs.login.EVENT_INSTANCE_AMOUNT_CHANGED";


	
    /**
     * config info type: DM test env/live env tag, string, 1 char, optional = NA,
     * default = 0
     */
    public static final int CONFIG_MAJOR_TYPE_DM_MODE = 0;
    /**
     * config info type: DM access ip IPV4, string, max 15 char, optional = NA,
     * no default
     */
    public static final int CONFIG_MAJOR_TYPE_DM_IP = 1;
    /**
     * config info type: DM access port, string, max 5 char, optional = NA, no
     * default
     */
    public static final int CONFIG_MAJOR_TYPE_DM_PORT = 2;

    /**
     * config info type: DM HTTP port, string, max 5 char, optional = NA, no
     * default
     */
    public static final int CONFIG_MAJOR_TYPE_DM_HTTP_PORT = 18;

    /**
     * config info type: DM HTTPS port, string, max 5 char, optional = NA, no
     * default
     */
    public static final int CONFIG_MAJOR_TYPE_DM_HTTPS_PORT = 19;

    /**
     * config info type: DM sdk version, string, optional = NA, no default
     */
    public static final int CONFIG_MAJOR_TYPE_DM_SDK_VERSION = 20;

    /**
     * config info type: IMS access ip IPV4, string, max 15 char, optional = NA,
     * no default
     */
    public static final int CONFIG_MAJOR_TYPE_IMS_IP = 3;
    /**
     * config info type: IMS access port, string, max 5 char, optional = NA, no
     * default
     */
    public static final int CONFIG_MAJOR_TYPE_IMS_PORT = 4;
    /**
     * config info type: IMS domain, string, max 63 char, optional = NA, no
     * default
     */
    public static final int CONFIG_MAJOR_TYPE_IMS_DOMAIN = 5;
    /**
     * config info type: register expire value, string, max s char, optional =
     * NA, default = 300
     */
    public static final int CONFIG_MAJOR_TYPE_IMS_REG_EXPIRES = 6;

    /**
     * config info type: RPG access address IPV4, string, max 15 char, optional
     * = NA, no default
     */
    public static final int CONFIG_MAJOR_TYPE_RPG_IP = 7;
    /**
     * config info type: RPG access port, string, max 5 char, optional = NA, no
     * default
     */
    public static final int CONFIG_MAJOR_TYPE_RPG_PORT = 8;
    /**
     * config info type: SVN/encrypt transport user name, string, max 15 char,
     * optional = NA, no default
     */
    public static final int CONFIG_MAJOR_TYPE_SVN_USER_NAME = 9;
    /**
     * config info type: SVN/encrypt transport key, string, max 31 char,
     * optional = NA, no default
     */
    public static final int CONFIG_MAJOR_TYPE_SVN_PASSWORD = 10;
    /**
     * config info type: SVN/encrypt transport key value, string, max 1 char ,
     * optional = NA, default = 1
     */
    public static final int CONFIG_MAJOR_TYPE_SVN_COUNT = 11;
    /**
     * config info type: SVN/encrypt server IPv4, string, max 15 char, optional
     * = NA, no default
     */
    public static final int CONFIG_MAJOR_TYPE_SVN_IP = 12;
    /**
     * config info type: SVN/encrypt server port, string, max 5 char, optional =
     * NA, no default
     */
    public static final int CONFIG_MAJOR_TYPE_SVN_PORT = 13;
    /**
     * config info type: account Nick Name, string, max 26 char, optional = NA,
     * no default
     */
    public static final int CONFIG_MAJOR_TYPE_NICK_NAME = 14;
    /**
     * config info type: transport type, string, see VALUE_MAJOR_TYPE_TPT_*
     */
    public static final int CONFIG_MAJOR_TYPE_TPT_TYPE = 17;

    public static final int CONFIG_MAJOR_TYPE_RCS_MODULE = 24;

    /**
     * config info: access provider(network auth type)
     */
    public static final int CONFIG_MAJOR_TYPE_NETWORK_TYPE = 30;

    public static final int CONFIG_MAJOR_ACCESS_TYPE = 31;

    public static final int CONFIG_MAJOR_CELL_ID = 32;

    public static final int CONFIG_MAJOR_IMEI = 33;

    /**
     * config info: user id policy, see VALUE_MAJOR_TYPE_USER_POLICY_*
     */
    public static final int CONFIG_MAJOR_TYPE_USERIDPOLICY = 34;

    /**
     * config info: capablity enumeration
     */
    public static final int CONFIG_MAJOR_TYPE_REGCAP = 39;

    /**
     * config info: whether ims supports sync aka
     */
    public static final int CONFIG_MAJOR_TYPE_IMS_SUPPORT_SYNC_AKA = 55;

    /**
     * config info: user agent
     */
    public static final int CONFIG_MAJOR_TYPE_USER_AGETN = 16;

    /*
     * set accessToken and app key for oauth customer
     */
    public static final int CONFIG_MAJOR_APP_KEY = 21;
    public static final int CONFIG_MAJOR_APP_ACCESSTOKEN = 22;

    /**
     * for app auth
     */
    public static final int CONFIG_MAJOR_APP_UID = 56;
    public static final int CONFIG_MAJOR_APP_PASSID = 57;
    public static final int CONFIG_MAJOR_APP_ARTIFACT = 58;

    /**
     * mac adress
     */
    public static final int CONFIG_MAJOR_MAC_ADDR = 59;

    /**
     * uplog auth type
     */
    public static final int CONFIG_MAJOR_TYPE_UPLOG_AUTH_TYPE = 87;
    /**
     * if check server cert
     */
    public static final int CONFIG_MAJOR_CHECK_SERVER_CERT = 62;
    /**
     * support inter flow calling function
     */
    public static final int CONFIG_MAJOR_SUPPORT_INTER_FLOW = 64;
    /**
     * client vendor
     */
    public static final int CONFIG_MAJOR_CLIENT_VENDOR = 65;
    /**
     * client version
     */
    public static final int CONFIG_MAJOR_CLIENT_VERSION = 66;

    /**
     * config info type: default SMS port, string, optional = NA, no default
     */
    public static final int CONFIG_MAJOR_SMS_PORT = 67;

    /**
     * config info type: UI parse SMS
     */
    public static final int CONFIG_MAJOR_UI_SMS_PARSE_ENABLE = 68;

    /**
     * config info type: display name
     */
    public static final int CONFIG_MAJOR_TYPE_DISPLAY_NAME = 69;
    
    /**
     * config info type: if config set by api is valid after login and relogin
     */
    public static final int CONFIG_MAJOR_TYPE_RESTART_CONFIG_VALIDITY = 70;
    
    /**
     * set not bind ip 
     */
    public static final int CONFIG_MAJOR_TYPE_BIND_ANY_IP = 90;
    
    /**
     * se multi dev 
     */
    public static final int CONFIG_MAJOR_MULTI_DEV = 72;
    
     /**
     * set GSMA internet doc
     */
    public static final int CONFIG_MAJOR_GSMA_HDR_CHECK = 73;
    
     /**
     * if uri user part equal msisdn string then msisdn info will add into contact
     */
    public static final int CONFIG_MAJOR_REG_MSISDN = 74;
    
    /**
     * if country code is needed when login. if true,the  number should be like +XXXXX.
     * this inferface shoud be called before login.
     */
    public static final int CONFIG_MAJOR_TEL_NUMBER_WITH_COUNTRY_CODE = 400;
    
    public static final int CONFIG_MAJOR_NAT_KEEP_ALIVE = 75;
    
    public static final int CONFIG_MAJOR_TYPE_KEEP_ALIVE_RSP_TIMER_LEN = 76;
    
    public static final int CONFIG_MAJOR_SIP_TPT_RETRY_MAX_TIMES = 77;
    
    public static final int CONFIG_MAJOR_MAX_RELOGIN_TIMER_LEN = 78;
    
    public static final int CONFIG_MAJOR_BASE_ALL_FAIL_RELOGIN_TIMER_LEN = 79;
    
    public static final int CONFIG_MAJOR_BASE_NOT_ALL_FAIL_RELOGIN_TIMER_LEN = 80;
    
    public static final int CONFIG_MAJOR_TYPE_DM_BACK_UP_PROFILE = 81;

    public static final int CONFIG_MAJOR_SIP_SIGNAL_WITH_AUTH= 82;
    
    public static final int CONFIG_MAJOR_TYPE_IMPI_FORMAT = 83;

    public static final int CONFIG_MAJOR_SIP_REGISTER_WITH_AUTH = 84;
    
    public static final int CONFIG_MAJOR_TYPE_SUPPORT_BARCYCLE = 85;

    public static final int CONFIG_MAJOR_MAJOR_TCP_DISCONNECT = 88;
    
    public static final int MSISDN_FOR_AUTO_RELOGIN = 89;
    
    public static final int CONFIG_MAJOR_TYPE_SPARE_DM_IP = 91;
    
    public static final int CONFIG_MAJOR_TYPE_SPARE_DM_PORT = 92;

	public static final int CONFIG_MAJOR_TYPE_USE_IPV6 = 93;

	public static final int CONFIG_MAJOR_IPV6_SCENE = 94;
    
	public static final int CONFIG_MAJOR_TYPE_SUPPORT_SRV_A = 95;
    
	public static final int CONFIG_MAJOR_TYPE_NO_HTTP_RESEND = 96;

    public static final int TYPE_GET_VOICE_MESSAGE_COUNT = 0;
	
    /**
     * value: config info not supports ims as sync aka
     */
    public static final String VALUE_MAJOR_TYPE_NOT_SUPPORT_SYNC_AKA = "0";
    /**
     * value: config info supports ims as sync aka
     */
    public static final String VALUE_MAJOR_TYPE_SUPPORT_SYNC_AKA = "1";

	/**
     * value: config info not support volte
     */
    public static final String VALUE_MAJOR_TYPE_NETWORK_NOT_SUPPORT_VOLTE = "0";

    /**
     * value: config info support volte,support ipsec
     */
    public static final String VALUE_MAJOR_TYPE_NETWORK_SUPPORT_VOLTE_IPSEC = "1";

	/**
     * value: config info support volte,not support ipsec
     */
    public static final String VALUE_MAJOR_TYPE_NETWORK_SUPPORT_VOLTE_NOT_IPSEC = "2";
	
    /**
     * value: config info user is same as telephone number,SIP URI and telephone
     * number are the same user id note:default
     */
    public static final String VALUE_MAJOR_TYPE_USER_POLICY_DFT = "0";
    /**
     * value: config info user is same as telephone number,SIP URI priority
     * first note:this parameter have not meaning
     */
    public static final String VALUE_MAJOR_TYPE_USER_POLICY_FIRST = "1";
    /**
     * value: config info user id is same as SIP URI note:this parameter have
     * not meaning
     */
    public static final String VALUE_MAJOR_TYPE_USER_POLICY_SIP = "2";
    /**
     * value: config info user id is same as telephone number, telephone number
     * priority first note:This parameter may not make sense
     */
    public static final String VALUE_MAJOR_TYPE_USER_POLICY_TEL = "3";
    /**
     * value: config info have got line list but not add using any note:'
     * Dual-number Dual-standby
     */
    public static final String VALUE_MAJOR_TYPE_USER_POLICY_LIST = "5";

    /**
     * transport type(for CONFIG_MAJOR_RC): UDP
     */
    public static final String VALUE_MAJOR_TYPE_TPT_UDP = "0";

    /**
     * transport type(for CONFIG_MAJOR_RC): TCP
     */
    public static final String VALUE_MAJOR_TYPE_TPT_TCP = "1";

    /**
     * transport type(for CONFIG_MAJOR_RC): TLS
     */
    public static final String VALUE_MAJOR_TYPE_TPT_TLS = "2";

    /**
     * transport type(for CONFIG_MAJOR_RC): SVN
     */
    public static final String VALUE_MAJOR_TYPE_TPT_SVN = "3";

    /**
     * transport type(for CONFIG_MAJOR_RC): Auto
     */
    public static final String VALUE_MAJOR_TYPE_TPT_AUTO = "4";

    /**
     * transport type(for CONFIG_MAJOR_RC): TSC
     */
    public static final String VALUE_MAJOR_TYPE_TPT_TSC = "5";

    /**
     * transport type(for CONFIG_MAJOR_RC): NAT UDP
     */
    public static final String VALUE_MAJOR_TYPE_TPT_NAT_UDP = "6";

    /**
     * transport type(for CONFIG_MAJOR_RC): NAT TCP
     */
    public static final String VALUE_MAJOR_TYPE_TPT_NAT_TCP = "7";

    /**
     * regcap value: SMS over IP
     */
    public static final String VALUE_MAJOR_TYPE_REGCAP_SMSIP = "5";
    
    /**
     * transport type(for CONFIG_MAJOR_RC): NAT TLS
     */
    public static final String VALUE_MAJOR_TYPE_TPT_NAT_TLS = "8";

    /**
     * transport type(for CONFIG_MAJOR_RC): AUTONAT UDP
     */
    public static final String VALUE_MAJOR_TYPE_TPT_AUTONAT_UDP = "20";

    /**
     * transport type(for CONFIG_MAJOR_RC): AUTONAT TCP
     */
    public static final String VALUE_MAJOR_TYPE_TPT_AUTONAT_TCP = "21";

    /**
     * transport type(for CONFIG_MAJOR_RC): AUTONAT TLS
     */
    public static final String VALUE_MAJOR_TYPE_TPT_AUTONAT_TLS = "22";

    /**
     * transport type(for CONFIG_MAJOR_RC): AUTOSVN UDP
     */
    public static final String VALUE_MAJOR_TYPE_TPT_AUTOSVN_UDP = "30";

    /**
     * transport type(for CONFIG_MAJOR_RC): AUTOSVN TCP
     */
    public static final String VALUE_MAJOR_TYPE_TPT_AUTOSVN_TCP = "31";

    /**
     * transport type(for CONFIG_MAJOR_RC): AUTOSVN TLS
     */
    public static final String VALUE_MAJOR_TYPE_TPT_AUTOSVN_TLS = "32";

    /**
     * transport type(for CONFIG_MAJOR_RC): AUTOTSC UDP
     */
    public static final String VALUE_MAJOR_TYPE_TPT_AUTOTSC_UDP = "40";

    /**
     * transport type(for CONFIG_MAJOR_RC): AUTOTSC TCP
     */
    public static final String VALUE_MAJOR_TYPE_TPT_AUTOTSC_TCP = "41";

    /**
     * transport type(for CONFIG_MAJOR_RC): AUTOTSC TLS
     */
    public static final String VALUE_MAJOR_TYPE_TPT_AUTOTSC_TLS = "42";
	
	/**
     * unused
     */
    protected static final int CONFIG_MAJOR_TYPE_DM_ENABLE = 4;

    /**
     * access provider: 802.11A
     */
    public static final String VALUE_MAJOR_TYPE_ACCESS_TYPE_802_11A = "1";

    /**
     * access provider: 802.11B
     */
    public static final String VALUE_MAJOR_TYPE_ACCESS_TYPE_802_11B = "2";

    /**
     * access provider: 802.11G
     */
    public static final String VALUE_MAJOR_TYPE_ACCESS_TYPE_802_11G = "3";

    /**
     * access provider: 802.11N
     */
    public static final String VALUE_MAJOR_TYPE_ACCESS_TYPE_802_11N = "4";

    /**
     * ACCESS provider
     */
    public static final String VALUE_MAJOR_TYPE_ACCESS_TYPE_3GPP_GERAN = "5";

    /**
     * ACCESS provider
     */
    public static final String VALUE_MAJOR_TYPE_ACCESS_TYPE_3GPP_UTRAN_FDD = "6";

    /**
     * ACCESS provider
     */
    public static final String VALUE_MAJOR_TYPE_ACCESS_TYPE_3GPP_UTRAN_TDD = "7";

    /**
     * ACCESS provider
     */
    public static final String VALUE_MAJOR_TYPE_ACCESS_TYPE_3GPP_EUTRAN_FDD = "21";

    /**
     * ACCESS provider
     */
    public static final String VALUE_MAJOR_TYPE_ACCESS_TYPE_3GPP_EUTRAN_TDD = "22";

    /**
     * ACCESS provider: 802.11
     */
    public static final String VALUE_MAJOR_TYPE_ACCESS_TYPE_802_11 = "24";

    /**
     * ACCESS provider: single user access to the business
     */
    public static final String VALUE_MAJOR_TYPE_ACCESS_TYPE_3GPP_WLAN = "25";

    /**
     * Value for CONFIG_MAJOR_TYPE_UPLOG_AUTH_TYPE.
     */
    public static final String VALUE_MAJOR_TYPE_UPLOG_AUTH_TYPE_DEFAULT = "0";

    /**
     * Value for CONFIG_MAJOR_TYPE_UPLOG_AUTH_TYPE.
     */
    public static final String VALUE_MAJOR_TYPE_UPLOG_AUTH_TYPE_TOKEN = "1";

    /**
     * DM param: RCS:IM.MaxMessageSize
     */
    public static final int DM_IM_MAXMESSAGESIZE = 0;

    /**
     * DM param: RCS:IM.SupportIcon
     */
    public static final int DM_IM_SUPPORTICON = 1;

    /**
     * DM param: RCS:application.IM.IMTechnology
     */
    public static final int DM_APPLICATION_IM_IM_MSG_TECH = 2;

    /**
     * DM param: RCS:IM.GeoLoc-Push
     */
    public static final int DM_IM_GEOLOCPUSH = 3;

    /**
     * DM param: RCS:IM.IMCapAlwaysOn
     */
    public static final int DM_IM_IMCAPALWAYSON = 4;

    /**
     * DM param: RCS:IM.ModeType
     */
    public static final int DM_IM_MODETYPE = 5;

    /**
     * DM param: RCS:IM.ConfFactoryURI
     */
    public static final int DM_IM_CONFFACTORYURI = 6;

    /**
     * DM param: RCS:IMS:Conferencing.AggregationProxy
     */
    public static final int DM_IMSCONFERENCING_AGGREGATIONPROXY = 7;

    /**
     * DM param: RCS:IM.AS_URI
     */
    public static final int DM_IM_AS_URI = 8;

    /**
     * DM param: RCS:IM.RMCSIPURI
     */
    public static final int DM_IM_RMCSIPURI = 9;

    /**
     * DM param: RCS:Other.TransTypeForPS
     */
    public static final int DM_OTHER_TRANSTYPEFORPS = 10;

/**
 * DM param: RCS:Other.TransTypeForWIFI
 */
    public static final int DM_OTHER_TRANSTYPEFORWIFI = 11;

    /**
     * DM param: RCS:Other.TransTypeForPC
     */
    public static final int DM_OTHER_TRANSTYPEFORPC = 12;

    /**
     * DM param: RCS:CapDiscovery.Type
     */
    public static final int DM_CAPDISCOVERY_TYPE = 13;

    /**
     * DM param: RCS:IMSip:InTUrlFmt
     */
    public static final int DM_IMS_INTURLFMT = 14;



    /**
     * DM param: RCS:IM.MaxSizeFileTr
     */
    public static final int DM_IM_MAXSIZEFILETR = 15;

    /**
     * DM param: RCS:CUSTOM.RCSModules
     */
    public static final int DM_COMMON_RCSMODULES = 16;

    /**
     * DM param: RCS:CUSTOM.RCSFramework
     */
    public static final int DM_COMMON_RCSFRAMEWORK = 17;

    /**
     * default config minor type
     */
    public static final int CONFIG_MINOR_TYPE_DEFAULT = 2147483647;

    /**
     * Set only by the first init call that passes its argument checks.
     */
    private static Context mContext;
    /**
     * Guards the one-time setup in init and gates pushRefreshRegister.
     */
    private static boolean hasInit = false;
    /**
     * Written only by setConfig with CONFIG_MAJOR_TEL_NUMBER_WITH_COUNTRY_CODE. It is read back
     * here rather than from the native config.
     */
    private static boolean isSuptTelNumberWithCountryCode = false;

    /**
     * @Title: init
     * @Description: init the login api, callback setter need be called before
     *               this function called
     * @param @param ctx the application context
     * @param @param uiVersion the ui layer's version
     * @return void
     * @throws
     */
    public static void init(Context ctx, String uiVersion) {
        try {
            // A null context or empty uiVersion returns before any state changes, and hasInit
            // stays false.
            if (null == ctx) {
                Log.e("LoginApi", "init(),ctx = null");
                return;
            }
            if (TextUtils.isEmpty(uiVersion)) {
                Log.e("LoginApi", "init(), uiVersion is null");
                return;
            }
            // The client API is initiated on every call that passes the argument checks, not only
            // the first. A later call with a new uiVersion still reaches ClientApi.
            ClientApi.initiateApi(ctx, uiVersion);
            // The one-time part runs only on the first call that gets this far. mContext keeps
            // that first context, and later contexts are not stored.
            if (!hasInit) {
                mContext = ctx;
                _LoginApi.initialApi(ctx);
                // This is set only after initialApi returns. If it throws, hasInit stays false and
                // the next init call retries the one-time step.
                hasInit = true;
            }
            // The callback and screen check are installed on every call, outside the hasInit
            // guard. Calling init again reinstalls them.
            SciLoginCb.setCallback(sciLoginCb);
            ScreenActionUtil.startChkScreenStatus(ctx);
        } catch (Exception e) {
            Log.e("LoginApi", "init(),Exception e is ", e);
        }
     
    }

    /**
     * @Title: close
     * @Description: release the login api including client API
     * @param
     * @return void
     * @throws
     */
    public static void close() {
        // The login module is released before the client API it was initiated alongside.
        _LoginApi.closeApi();
        ClientApi.closeApi();
        hasInit = false;
    }

    /**
     * @Title: isInit
     * @Description: is login module init succeed
     * @param @return
     * @return boolean
     * @throws
     */
    public static boolean isInit() {
        // True only after an init call has completed the one-time setup without an exception.
        return hasInit;
    }

    /**
     * @Title: login
     * @Description: app login to rcs server.
     * @param @param userInfo the user account info
     * @param @param loginCfg the login configuration
     * @return void
     * @throws
     */
    public static void login(UserInfo userInfo, LoginCfg loginCfg) {
        SciCfg.setUserType(0);
        // User type 0 matches USERTYPE_NOTRCSEA, and it is set before the login is handed on.
        SciLog.logApi("LoginApi", "login");
        _LoginApi.login(userInfo, loginCfg);
    }

    public static void login(String appKey, String accessToken, int isAutoLogin) {
        // User type 0 matches USERTYPE_NOTRCSEA, the same as the UserInfo login.
        SciCfg.setUserType(0);
        SciLog.logApi("LoginApi", "login with app key and access token.");
        // Only the exact value 1 means auto-login, and 0, 2 or -1 all mean false.
        _LoginApi.login(appKey, accessToken, 1 == isAutoLogin);
    }

    /**
     * @Title: loginWithParam
     * @Description: app login to rcs server with an encrypted password.
     * @param @param userInfo the user account info
     * @param @param loginCfg the login configuration
     * @param @param bStrVal the encrypted password
     * @param @param ivString the decryption iv
     * @return void
     * @throws
     */
    public static void loginWithParam(UserInfo userInfo, LoginCfg loginCfg, byte[] bStrVal, String ivString) {
        SciLog.logApi("LoginApi", "loginWithParam");
        // The decrypted password is written into the caller's UserInfo, overwriting any password
        // it held. A null userInfo throws here before any login starts.
        userInfo.password = SciSys.aes128cbcDecForLogin(bStrVal, ivString);
        // Delegates to the plain login, so user type 0 is set there.
        login(userInfo, loginCfg);
    }

    /**
     * @Title: logout
     * @Description: logout
     * @param
     * @return void
     * @throws
     */
    public static void logout() {
        SciLog.logApi("LoginApi", "logout");
        // The login time is cleared before the logout request is issued.
        SciCfg.clrLoginTime();
        _LoginApi.logout();
    }

    /**
     * @Title: getStatus
     * @Description: get current login status
     * @param @return
     * @return int login api's current status
     * @throws
     */
    public static int getStatus() {
        // Maps the native status 0 to STATUS_DISCONNECTED, 1 to STATUS_CONNECTED and anything else
        // to STATUS_IDLE. This method therefore never returns CONNECTING, DISCONNECTING or
        // RETRY_LOGIN.
        switch (SciSys.getServerLoginStatus()) {
        case 0:
            return STATUS_DISCONNECTED;
        case 1:
            return STATUS_CONNECTED;
        default:
            return STATUS_IDLE;
        }
    }

    /**
     * @Title: getLastUserName
     * @Description: get the last login user name. the status may not logoned
     * @param @return
     * @return String
     * @throws
     */
    public static String getLastUserName() {
        UserInfo info;
        info = _LoginApi.getLastUserInfo();
        // Null when no previous user is stored. The user may not be logged in now.
        return (info != null) ? info.username : null;
    }

    /**
     * @Title: getCurUserName
     * @Description: get current user name
     * @param @return
     * @return String null will be returned if current user not logined, else
     *         return current user name
     * @throws
     */
    public static String getCurUserName() {
        UserInfo info;
        info = _LoginApi.getCurUserInfo();
        // Null when no user is currently logged in.
        return (info != null) ? info.username : null;
    }

    /**
     * Get logined username list
     */
    protected static List<String> getLoginedUserList() {
        List<String> userArray = new ArrayList<String>();
        // Each stored file name is an encrypted user name and is decrypted one by one. The result
        // keeps the file list's order. This relies on the context saved by the first init call.
        List<String> fileList = FileUtils.getLoginedUserList(mContext);

        for (String fileName : fileList) {
            String decUserName = SciSys.decryptData(fileName);
            userArray.add(decUserName);
        }
        return userArray;
    }

    /**
     * @Title: cleanUserPassword
     * @Description: clean user password
     * @param @param userName
     * @return void
     * @throws
     */
    public static void cleanUserPassword(String userName) {
        SciLogin.cleanUserPassword(userName);
    }

    /**
     * @Title: getAssoUri
     * @Description: Return asso uri of current account
     * @param @return
     * @return List<String>
     * @throws
     */
    public static List<String> getAssoUri() {
        List<String> assoUriArray = new ArrayList<String>();
        // Size and index are long to match the native getters.
        long size = SciLogin.getAssoUriSize(),i = 0;
        for (; i < size; i++) {
            String uri = SciLogin.getAssoUri(i);
            // Null entries are skipped, so the list can be shorter than the reported size.
            if (uri != null) {
                assoUriArray.add(uri);
            }
        }
        return assoUriArray;
    }

    /**
     * @Title: getUserInfo
     * @Description: get stored user info for user name
     * @param @param username
     * @return UserInfo
     * @throws
     */
    public static UserInfo getUserInfo(String username) {
        return _LoginApi.getUserInfo(username);
    }

    /**
     * @Title: getLoginCfg
     * @Description: get login configuration
     * @param @param username
     * @param @return
     * @return LoginCfg
     * @throws
     */
    public static LoginCfg getLoginCfg(String username) {
    	// A null username returns null without consulting the stored configs.
    	if (username == null) return null;
        return _LoginApi.getUserLoginCfg(username);
    }

    /**
     * @Title: setCurrentUserLoginCfg
     * @Description: set current user login config
     * @param @param loginCfg
     * @return void
     * @throws
     */
    public static void setCurrentUserLoginCfg(LoginCfg loginCfg) {
        // Only three flags are copied, each as 1 or 0, and other LoginCfg fields are not carried
        // over. A null loginCfg throws here.
        SciCfgLogin scLoginCfg = new SciCfgLogin();
        scLoginCfg.remPass = loginCfg.isRememberPassword ? 1 : 0;
        scLoginCfg.autoLogin = loginCfg.isAutoLogin ? 1 : 0;
        scLoginCfg.verified = loginCfg.isVerified ? 1 : 0;
        SciCfg.setSciLoginCfg(scLoginCfg);
    }

    /**
     * @Title: isImsConnected
     * @Description: Check if ims regsitered
     * @param @return
     * @return boolean
     * @throws
     */
    public static boolean isImsConnected() {
        return _LoginApi.isImsConnected();
    }


    /**
     * @Title: getImsiFromSim
     * @Description: Read IMSI from SIM card
     * @param @return
     * @return String
     * @throws
     */
    public static String getImsiFromSim() {
        return _LoginApi.getImsiFromSim();
    }
    /**
     * @Title: getMsisdnFromDm
     * @Description: Read msisdn from dm
     * @param @return
     * @return String
     * @throws
     */
    public static String getMsisdnFromDm() {
       // DM tree path of the first public user identity. The msisdn returned is the user part of
       // that URI.
       final String DM_IMPU = "./3GPP_IMS/RCS/Public_user_identity_List/1/Public_user_identity";
       String impu = SciCfg.getDmParam(DM_IMPU);
       String msisdn = SciCfg.getUriUserPart(impu);
       // Both the identity and the msisdn go to the API log.
       SciLog.logApi("LoginApi", "getMsisdnFromDm impu = " + impu + " msisdn = " + msisdn);
       return msisdn;
    }

    /**
     * @Title: isNeedGoToTips
     * @Description: Check if RCS IMSI changed or OEM version changed
     * @param @return <br>true if RCS IMSI changed
     *        <br>true if OEM version changed
     *        <br>false in other situation
     * @return boolean
     */
    public static boolean isNeedGoToTips() {
        boolean result = false;
        // With auto account creation, a non-empty SIM IMSI decides through _LoginApi. A missing
        // IMSI falls back to the tips version check, the same check used when auto creation is
        // off.
        if (SysApi.isAutoCreateAccount()) {
            String imsi = getImsiFromSim();
            if ((imsi == null) || (TextUtils.isEmpty(imsi))) {
                result = ClientApi.isTipsVersionChanged();
            } else {
                result = _LoginApi.isNeedGoToTips(getImsiFromSim());
            }
        } else {
            result = ClientApi.isTipsVersionChanged();
        }
		// Whenever tips are due, the current tip version is saved through ClientApi.
		if(result)ClientApi.saveCurTipVersion("1.2.88.12-02230000");
        return result;
    }

    /**
     * @Title: loginWithImsi
     * @Description: Login with SIM IMSI
     * @param @param countryCode
     * @param @param imsi
     * @param @return result<br>100 ok<br>others failed
     * @return int
     * @throws
     */
    public static int loginWithImsi(String countryCode, String imsi) {
        // Only when the sync AKA config reads "0" (VALUE_MAJOR_TYPE_NOT_SUPPORT_SYNC_AKA) must the
        // passed IMSI match the SIM. Any other value, including null, skips the check. The minor
        // index Integer.MAX_VALUE is the same 2147483647 as CONFIG_MINOR_TYPE_DEFAULT.
        if ("0".equals(getConfig(CONFIG_MAJOR_TYPE_IMS_SUPPORT_SYNC_AKA, Integer.MAX_VALUE))) {
            String localImsi = getImsiFromSim();
            if (TextUtils.isEmpty(imsi) ||
                !imsi.equals(localImsi)) {
                // Returns 101 before the user type is set or any login starts, so a mismatched or
                // empty IMSI leaves no login state behind.
                return RESULT_IMSI_ERROR;
            }
        }
        SciLog.logApi("LoginApi", "loginWithImsi");
        // User type 1 matches USERTYPE_RCSEA. Both login(...) overloads set 0 (USERTYPE_NOTRCSEA),
        // so the most recent login path decides the type.
        SciCfg.setUserType(1);
        return _LoginApi.loginWithImsi(countryCode, imsi);
    }

    public static void setClientVersion(String clientVer) {
        // Forwarded unchanged to _LoginApi.
        _LoginApi.setClientVersion(clientVer);
    }

    /**
     * user accept the terms of service
     */
    public static int acceptTermsOfService() {
        // Returns the native result code unchanged.
        SciLog.logApi("LoginApi", "acceptTermsOfService: user accept the terms of service");
        return SciCfg.acceptTermsOfService();
    }

    public static int StartACSRegisterRequestWithMsisdn(String Msisdn) {
        SciLog.logApi("LoginApi", "StartACSRegisterRequestWithMsisdn Msisdn = " + Msisdn);
        // Same DMA entry as the OTP request, with no OTP and a different command code.
        return _LoginApi.sendMsisdnCmdToDma(Msisdn, null, 7);
    }

    public static int StartACSRegisterRequestWithOTP(String Msisdn, String OTP) {
        SciLog.logApi("LoginApi", "StartACSRegisterRequestWithOTP Msisdn = " + Msisdn);
        // Same DMA entry as the msisdn-only request, here carrying the OTP. Only the msisdn is
        // logged.
        return _LoginApi.sendMsisdnCmdToDma(Msisdn, OTP, 8);
    }

    public static int QSip_SetBaseInfo(String PassociatedURI, String PassWord, String LocalIP, int iLocalPort,
            String SBCIP, int iSBCPort, String Route, String Realm) {
        // All arguments are passed through unchanged, and the native result code is returned.
        return SciCfg.QSipSetBaseInfo(PassociatedURI, PassWord, LocalIP, iLocalPort, SBCIP, iSBCPort, Route, Realm);
    }

    public static int StartSendConfirmResponse(int confirmResult, String pinCode) {
        // The native result code is returned unchanged.
        return SciCfg.sendComfirmResponse(confirmResult, pinCode);
    }

    public static int getConfirmRequestInfo(int[] timeout, String[] Pin, String[] Subject, String[] Text,
            String[] ButtonAccept, String[] ButtonReject) {
        // The arrays are output holders for the native call, so pass arrays of at least one
        // element.
        return SciCfg.getConfirmRequestInfo(timeout, Pin, Subject, Text, ButtonAccept, ButtonReject);
    }

    public static int getConfirmResponseAckInfo(String[] Status, String[] Subject, String[] Text) {
        // The arrays are output holders for the native call, so pass arrays of at least one
        // element.
        return SciCfg.getConfirmResponseAckInfo(Status, Subject, Text);
    }

    public static int getNotifyInfo(String[] ButtonOK, String[] Subject, String[] Text) {
        // The arrays are output holders for the native call, so pass arrays of at least one
        // element.
        return SciCfg.getNotifyInfo(ButtonOK, Subject, Text);
    }

    public static int getSysRequestInfo(String[] Text) {
        // The array is an output holder for the native call, so pass an array of at least one
        // element.
        return SciCfg.getSysRequestInfo(Text);
    }

    /**
     * @Title: setConfig
     * @Description: set login configuration
     * @param @param majorType
     * @param @param minorType
     * @param @param value
     * @param @return 0 on success
     * @return int
     * @throws
     */
    public static int setConfig(int majorType, int minorType, String value) {
        SciLog.logApi("LoginApi", "setConfig majorType:"+majorType+" minorType:"+minorType+" value:"+((majorType == CONFIG_MAJOR_TYPE_SVN_PASSWORD || majorType == CONFIG_MAJOR_APP_KEY || majorType == CONFIG_MAJOR_APP_ACCESSTOKEN) ? "***" : value));
        switch (majorType)
        {
            // Handled locally and never forwarded to SciLogin. Only the exact string "1" enables
            // it, and null or any other value disables it.
            case LoginApi.CONFIG_MAJOR_TYPE_RESTART_CONFIG_VALIDITY:

				// Passes true only for "1".
				_LoginApi.setRestartConfigValidity("1".equals(value));                
                return 0;
				
			// Before the value is stored, the version and token DM entries are reset: version and
			// both validity fields to "0" and the token to empty. The method returns 0 whatever
			// setCfgValue reports.
			case CONFIG_MAJOR_REG_MSISDN:
                SciCfg.setDmParam("./HuaweiExt/VERS/version", "0");
				SciCfg.setDmParam("./HuaweiExt/VERS/validity", "0");
				SciCfg.setDmParam("./HuaweiExt/TOKEN/token", ""); //clear token
				SciCfg.setDmParam("./HuaweiExt/TOKEN/validity", "0");
				SciLogin.setCfgValue(majorType, minorType, value);
				return 0;
			// This flag lives only in this class and is not passed to the native config. A null
			// value leaves it unchanged, "1" sets it and anything else clears it. It always
			// returns 0.
			case CONFIG_MAJOR_TEL_NUMBER_WITH_COUNTRY_CODE:
			    if(value != null)
			    {	
			        // Matches "1" exactly, so " 1" or "true" clear the flag.
			        isSuptTelNumberWithCountryCode = value.equals("1") ? true : false;
			    }
			    return 0;
                
            // Every other major type goes straight to the native store, and its return code is
            // passed back unchanged.
            default:
                return SciLogin.setCfgValue(majorType, minorType, value);
         }
    }

    public static boolean getIsSuptTelNumberWithCountryCode() {
        // The current flag value is logged on every read.
        SciLog.logApi("LoginApi", "getIsSuptTelNumberWithCountryCode()"+isSuptTelNumberWithCountryCode);
        return isSuptTelNumberWithCountryCode;
	}

    /**
     * @Title: setDmParam
     * @Description: set DM parameters
     * @param @param type
     * @param @param value
     * @param @return 1 if the param type is invalid
     * @return int
     * @throws
     */
    public static int setDmParam(int type, String value) {
        SciLog.logApi("LoginApi", "setDmParam type:" + type + " value:" + value);
        // Valid types run from 0 up to one less than the DM params table length. For example
        // DM_IM_MAXMESSAGESIZE is 0. Out-of-range types return 1 without touching the DM store.
        if ((type < 0) || (type >= _LoginApi.getDMparamsLength())) {
            SciLog.logApi("LoginApi", "setDmParam invalid dm param type");
            return 1;
        }
        // The integer type is translated to its DM path through the table before storing.
        return SciCfg.setDmParam(_LoginApi.getDMparamsType(type), value);
    }

    /**
     * @Title: getConfig
     * @Description: w.r.t setConfig, get configuration to login api
     * @param @param majorType the configuration major type
     * @param @param minorType the config minor index
     * @param @return
     * @return String
     * @throws
     */
    public static String getConfig(int majorType, int minorType) {
        // Callers in this class pass Integer.MAX_VALUE, equal to CONFIG_MINOR_TYPE_DEFAULT, as the
        // minor index.
        return SciLogin.getCfgValue(majorType, minorType);
    }

    public static int setOauthInfo(String AppKey, String AccessToken) {

        // The result code from _LoginApi is returned unchanged.
        return _LoginApi.setOauthInfo(AppKey, AccessToken);
    }

    public static int setAuthExt(String AuthExt) {

        // The native result code is returned unchanged.
        return SciLogin.setAuthExt(AuthExt);
    }

    public static void pushRefreshRegister() {
        // Ignored silently until init has set hasInit, so a push before init triggers no refresh.
        if (!hasInit) {
            return;
        }
        SciLog.logApi("LoginApi", "pushRefreshRegister");
        _LoginApi.pushRefreshRegister();
    }

    public static int setSmsPort(String SmsPort) {
        SciLog.logApi("LoginApi", "setSmsPort SmsPort: "+SmsPort);
        // Stores the same value as setConfig(CONFIG_MAJOR_SMS_PORT, Integer.MAX_VALUE, port) does
        // through its default branch.
        return SciLogin.setCfgValue(CONFIG_MAJOR_SMS_PORT, Integer.MAX_VALUE, SmsPort);
    }

    public static void registerParamReconfigReceiver(Context context) {
        SciLog.logApi("LoginApi", "ParamReconfigReceiver is register");
        // Registration is delegated, so pair each call with unRegisterParamReconfigReceiver using
        // the same context.
        NtyDmParmSmsReconfig.registerNetCfgTriggerReceiver(context);
    }

    public static void unRegisterParamReconfigReceiver(Context context) {
        SciLog.logApi("LoginApi", "ParamReconfigReceiver is unRegister");
        // Undoes registerParamReconfigReceiver for the given context.
        NtyDmParmSmsReconfig.unRegisterNetCfgTriggerReceiver(context);
    }

    /**
     * Created when the class loads and installed with SciLoginCb on every init call.
     */
    private static SciLoginCb.Callback sciLoginCb = new SciLoginCb.Callback() {

        /**
         * Native ims aka auth request
         * @param pcRand
         * @param pcAutn
         * @return 1 on missing input or callback, else the callback's result
         */
        public int sciLoginCbAkaAuth(byte[] pcRand, byte[] pcAutn) {
            // Returns 1 without calling out when either challenge array or the registered AKA
            // callback is null. Otherwise the callback's own result is returned.
            LoginAkaAuth.AkaCallback akaCallBack = LoginAkaAuth.getAkaCallback();
            if ((null == pcRand) || (null == pcAutn) ||
                (null == akaCallBack)) {
                return 1;
            }

            // The rand and autn arrays are handed to the callback inside one params object.
            LoginAkaAuth.AkaAuthParams akaParams = new LoginAkaAuth.AkaAuthParams();
            akaParams.setRand(pcRand);
            akaParams.setAutn(pcAutn);

            return akaCallBack.sendAkaAuthRequest(akaParams);
        }
    };
}
