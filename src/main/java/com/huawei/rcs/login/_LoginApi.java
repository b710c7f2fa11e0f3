/*
 * Manages the client's login session on top of a native engine. It holds shared static state: the
 * application context, a local broadcast manager, the current login object id, the DM resource ids
 * and two settings flags. initialApi must run first: it stores the context and broadcast manager,
 * registers engine callbacks and starts a connectivity receiver. The login variants check their
 * input, replace the login object, push parameters into the engine and send message type 50. The
 * engine's replies come back through the callbacks, which turn status, DM, voicemail-indicator and
 * notify events into local broadcasts.
 */
package com.huawei.rcs.login;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.huawei.rcs.caassys.AuthApi;
import com.huawei.rcs.client.ClientApi;
import com.huawei.rcs.client.SettingsApi;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.login.ntyhandler.NtyUserStatusChanged;
import com.huawei.rcs.login.ntyhandler.ParseUdhSmsHandler;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.upgrade.UpgradeApi;
import com.huawei.rcs.upgrade._UpgradeApi;
import com.huawei.rcs.utils.ScreenActionUtil;
import com.huawei.sci.CsfNty;
import com.huawei.sci.FileUtils;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciCfgLogin;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciLogin;
import com.huawei.sci.SciLoginUserInfo;
import com.huawei.sci.SciSys;
import com.huawei.sci.SciSysCb;
import com.huawei.usp.UspDma;
import com.huawei.usp.UspLogin;
import com.huawei.usp.UspMessage;
import com.huawei.usp.UspMwi;
import com.huawei.usp.UspProtocol;
import com.huawei.usp.UspSys;
import com.huawei.usp.UspSysCb;

import java.io.InputStream;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * API for user login and logout
 */
public class _LoginApi {

    private static final String TAG = "LoginApi";

    /* API 错误码 */
    public static final int ERR_CODE_AUTH_FAILED                    = 0;
    /**
     * Values in this group and the next go into the "reason" extra of the login broadcasts.
     * mapReason turns engine reason numbers into them, and it also returns some plain numbers (16,
     * 17, 18, 34, 41, 42) that have no named constant here.
     */
    public static final int ERR_CODE_CONNCET_ERR                    = 1;
    public static final int ERR_CODE_SERVER_BUSY                    = 2;
    public static final int ERR_CODE_WRONG_LOCAL_TIME               = 3;
    public static final int ERR_CODE_DEACTED                        = 4;
    public static final int ERR_CODE_SRV_FORCE_LOGOUT               = 5;
    public static final int ERR_CODE_UNKNOWN_ERR                    = 6;
    public static final int ERR_CODE_AUTH_FAILED_RELOGIN            = 7;
    public static final int ERR_CODE_AUTH_CANCEL                    = 8;
    
    public static final int ERR_CODE_TEMP_NA_NET_UNAVAILABLE        = 10;
    public static final int ERR_CODE_TEMP_NA_CONNECTING             = 11;
    public static final int ERR_CODE_TEMP_NA_DISCONNECTED           = 12;
    public static final int ERR_CODE_TEMP_NA_UNKNOWN_ERR            = 13;
    public static final int ERR_CODE_TEMP_NA_NOREG_USER             = 14;
    public static final int ERR_CODE_TEMP_NA_CANCEL_ACCOUNT         = 15;
    
    public static final int ERR_CODE_TEMP_NATWORK_AUTH_FAILED       = 19;
    public static final int ERR_CODE_TEMP_PWD_MISSED                = 20;

    public static final int ERR_CODE_TEMP_MSISDN_INVALID            = 25;
    public static final int ERR_CODE_TEMP_NA_ACCESSTOKEN_INVALID    = 26; /* accesstoken 无效 */
    public static final int ERR_CODE_TEMP_NA_ACCESSTOKEN_EXPIRED    = 27; /* accesstoken 已过期 */
    public static final int ERR_CODE_TEMP_NA_APPKEY_INVALID         = 28; /* appkey 无效 */
    public static final int ERR_CODE_CONF_DISABLED                  = 29;
    public static final int ERR_CODE_TEMP_ACTION_NEEDED             = 30; /* 等待用户接受条款服务                     */
    public static final int ERR_CODE_CONF_TMP_DISABLED              = 31; /* config server暂不提供服务               */
    public static final int ERR_CODE_CONF_OTP_INVALID               = 32;
    public static final int ERR_CODE_TEMP_DORMANT                   = 33; /* 账号业务暂停                             */

    /**
     * These four codes are sent only by sendReconfigBroadcast, when the DM callback receives error
     * codes 513 to 516 in a message of type 100.
     */
    public static final int ERR_CODE_CONF_RECONFIG_REQUEST          = 35; /* config server接受reconfig请求            */
    public static final int ERR_CODE_CONF_RECONFIG_CONFIRM_REQUEST  = 36; /* config server接受reconfig后的确认请求    */
    public static final int ERR_CODE_CONF_RECONFIG_CONFIRM_ACK      = 37; /* confing server回复reconfig后的确认消息   */
    public static final int ERR_CODE_CONF_RECONFIG_REQUEST_NOTIFY   = 38; /* config server发送reconfig请求提示信息    */

    /* API  常用返回码                         */
    public static final int RESULT_OK = 100;
    /**
     * loginWithImsi returns RESULT_OK on success, RESULT_IMSI_ERROR when no IMSI or device id can
     * be found, and RESULT_COUNTRY_CODE_ERROR when the country code is null or empty.
     */
    public static final int RESULT_IMSI_ERROR = 101;
    public static final int RESULT_COUNTRY_CODE_ERROR = 102;
    public static final int RESULT_USER_ERROR = 103;
    
    /**
     * setOauthInfo returns the literals 0 and 1, which have the same values as these two
     * constants.
     */
    public static final int RESULT_SUCCEED = 0;
    public static final int RESULT_FAILED = 1;

    public static final String EXTRA_RESULT_CODE = "result_code";
    public static final String EXTRA_STATUS = "status";
    
    /* DM导出参数                                   */
    public static final String DM_IMS_IMPI       = "./3GPP_IMS/RCS/Private_user_identity";
    /**
     * These paths are keys for SciCfg.getDmParam and setDmParam. Both IMSI-based and user-based
     * login read DM_VERS_VERSION and may reset DM_VERS_VALIDITY to "0".
     */
    public static final String DM_VERS_VERSION   = "./HuaweiExt/VERS/version";
    public static final String DM_VERS_VALIDITY  = "./HuaweiExt/VERS/validity";
    public static final String DM_TOKEN          = "./HuaweiExt/TOKEN/token";
    public static final String DM_TOKEN_VALIDITY = "./HuaweiExt/TOKEN/validity";

    /**
     * A DM address of a single space is treated the same as a null or empty one in setDeviceInfo,
     * so a default address is generated for it.
     */
    private static final String DM_EMPTY_IP        = " ";
    /**
     * When the stored DM version equals any of these three values, the login paths leave
     * DM_VERS_VALIDITY unchanged instead of setting it to "0".
     */
    private static final String DM_VERS_DISABLE     = "-1";
    private static final String DM_VERS_ACTION_NEEDED   = "-2";
    private static final String DM_VERS_DORMANT         = "-3";
    
    /* 存放DM参数的数组                             */
    private static final String[] DM_PARAMS = new String[] {
        "./HuaweiExt/IM/MaxMessageSize",
        "./HuaweiExt/IM/SupportIcon",
        "./APPLICATION/IM/imMsgTech",
        "./3GPP_IMS/RCS/SecondaryDevicePar/GeoLocPush",
        "./IM/RCS/Ext/RCS-e/imCapAlwaysON",
        "./HuaweiExt/IM/ModeType",
        "./IM/RCS/CONF-FCTY-URI",
        "./IMS conferencing/RCS/Conf_Factory_URI",
        "./IM/RCS/AS_URI",
        "./HuaweiExt/IM/RMCSipUri",
        "./HuaweiExt/Other/TransportTypeForPS",
        "./HuaweiExt/Other/TransportTypeForWifi",
        "./HuaweiExt/Other/TransportTypeForPC",
        "./CapDiscovery/Ext/RCS-e/querytype",
        "./3GPP_IMS/RCS/IntUrlFmt",
        "./IM/RCS/Ext/RCS/MaxSizeFileTr",
        "./HuaweiExt/Common/RCSModules",
        "./HuaweiExt/Common/RCSFramework"
    };

    /**
     * getDmMode is compared against these values. Only the HTTP mode triggers the DM preparation
     * in login and loginWithImsi, and an empty mode setting falls back to the OMA agent value.
     */
    private static int EN_DMA_DM_MODE_OFF          = 0;
    private static int EN_DMA_DM_MODE_OMA_AGENT    = 1;
    private static int EN_DMA_DM_MODE_HTTP         = 2;

    /**
     * This is null until initialApi runs. setImsiStatus, hasLogined, getImsiFromSim and
     * getIsMainDevice check for null before using it.
     */
    public static Context mContext;

    private static LocalBroadcastManager mLocalBroadcastManager;
    
    /* 需要刷新有效期获取config.xml的标志              */
    private static boolean restartConfigValidity = false;

    /**
     * This limit applies to the username, password, app key and access token. The checks use a
     * strict greater-than, so a value of exactly 128 characters is accepted and 129 is rejected.
     */
    private static int MAX_LOGIN_PARAM_LEN = 128;

    /* 消息交互对象 */
    private static int loginResId = 0;
    /**
     * This field and loginResId are copied from every DM callback message, with destination and
     * source swapped, so sendMsisdnCmdToDma addresses the last DM sender. Both are 0 until the
     * first DM message arrives.
     */
    private static int dmResId = 0;
    /**
     * This holds the handle from UspLogin.objAlloc. Each login variant frees the previous handle
     * and allocates a new one, and logout and pushRefreshRegister send their messages on it. A
     * value of 0 means no handle has been allocated yet.
     */
    private static int loginId = 0;

    /**
     * The index must be between 0 and getDMparamsLength() - 1. Any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getDMparamsType(int type){
        return DM_PARAMS[type];
    }
    
    public static int getDMparamsLength(){
        return DM_PARAMS.length;
    }
    
    /**
     * Turns an engine disconnect reason into a broadcast reason code. For example, 3 becomes
     * ERR_CODE_AUTH_FAILED (0), 100 becomes ERR_CODE_TEMP_NA_DISCONNECTED (12), and any value not
     * listed, such as 12 or 0, becomes ERR_CODE_UNKNOWN_ERR (6).
     */
    private static int mapReason(int reason) {
        switch (reason) {
        case 1:
            return ERR_CODE_CONNCET_ERR;
        case 2:
            return ERR_CODE_SERVER_BUSY;
        case 3:
            return ERR_CODE_AUTH_FAILED;
        case 4:
            return ERR_CODE_WRONG_LOCAL_TIME;
        case 5:
            return ERR_CODE_TEMP_NA_NET_UNAVAILABLE;
        case 6:
            return ERR_CODE_DEACTED;
        case 7:
            return ERR_CODE_SRV_FORCE_LOGOUT;
        case 8:
            return ERR_CODE_AUTH_CANCEL;
        case 9:
            return ERR_CODE_TEMP_NA_ACCESSTOKEN_INVALID;
        case 10:
            return ERR_CODE_TEMP_NA_ACCESSTOKEN_EXPIRED;
        case 11:
            return ERR_CODE_TEMP_NA_APPKEY_INVALID;
        // Engine reasons 14 to 16 map to the plain numbers 16 to 18. Reason 20 maps to 34, and
        // reasons 31 and 32 map to 41 and 42.
        case 14:
            return 16;
        case 15:
            return 17;
        case 16:
            return 18;
        case 17:
            return ERR_CODE_AUTH_FAILED_RELOGIN;
        case 18:
            return ERR_CODE_CONF_DISABLED;
        case 19:
            return ERR_CODE_TEMP_DORMANT;
        case 20:
            return 34;
        case 28:
            return ERR_CODE_CONF_TMP_DISABLED;
        case 29:
            return ERR_CODE_CONF_OTP_INVALID;
        case 31:
            return 41;
        case 32:
            return 42;
        case 100:
            return ERR_CODE_TEMP_NA_DISCONNECTED;
        default:
            return ERR_CODE_UNKNOWN_ERR;
        }
        
    }

    /**
     * Login status callback. Every branch sends a local broadcast, so mLocalBroadcastManager must
     * already be set; initialApi assigns it before this callback is registered.
     */
    private static UspSysCb mOnRecvMsg = new UspSysCb() {
        
        @Override
        public int onRecvMsg(UspMessage uspMsg) {
            SciLog.d(TAG, "login recv msg " + uspMsg.getMsg());
            // Fields 14, 15 and 16 are read for every message type, each defaulting to 0. Only the
            // status-changed cases use them.
            int oldStatus = uspMsg.getUint(14, 0);
            int newStatus = uspMsg.getUint(15, 0);
            int errReason = uspMsg.getUint(16, 0);
            int instanceAmount = 0;
            Intent intentEx;

            switch (uspMsg.getMsg()) {
            // Connected: the keep-alive timer is stopped, given the engine's current timer length,
            // and then started again. This is skipped when mContext is null, but the broadcast is
            // still sent.
            case 100:
                SciLog.logNty(TAG, "EVENT_LOGIN_STATUS_CHANGED: connected");

                if (null != mContext) {
                    SysApi.KeepAlive.stopKeepAlive(mContext);
                    SysApi.KeepAlive.setKeepAlive(SciSys.getKeepAliveTimerLen());
                    SysApi.KeepAlive.startKeepAlive(mContext);
                }
                
                intentEx = new Intent("com.huawei.rcs.login.STATUS_CHANGED");
                intentEx.putExtra("old_status", oldStatus);
                intentEx.putExtra("new_status", newStatus);
                // A reason of -1 means there is no failure reason. The connected and connecting
                // cases use it, while the disconnected case always sends a mapped reason.
                intentEx.putExtra("reason", -1);
                mLocalBroadcastManager.sendBroadcast(intentEx);
                break;
                
            case 101: {
                // For example, an engine reason of 7 is sent as ERR_CODE_SRV_FORCE_LOGOUT (5).
                // new_status is fixed at 2 here, not taken from field 15.
                int newReason = mapReason(errReason);
                
                intentEx = new Intent("com.huawei.rcs.login.STATUS_CHANGED");
                intentEx.putExtra("old_status", oldStatus);
                intentEx.putExtra("new_status", 2);
                intentEx.putExtra("reason", newReason);
                // The raw engine detail code (field 12, default 0) is passed on unmapped, next to
                // the mapped reason, as a long like on the notification path.
                intentEx.putExtra("detailreason", (long) uspMsg.getUint(12, 0));
                mLocalBroadcastManager.sendBroadcast(intentEx);
                SciLog.logNty(TAG, "EVENT_LOGIN_STATUS_CHANGED: DISCONNECTED Reason:" + newReason);
                }
                break;
                
            case 102: {
                intentEx = new Intent("com.huawei.rcs.login.STATUS_CHANGED");
                intentEx.putExtra("old_status", oldStatus);
                intentEx.putExtra("new_status", newStatus);
                intentEx.putExtra("reason", -1);
                mLocalBroadcastManager.sendBroadcast(intentEx);
                SciLog.logNty(TAG, "EVENT_LOGIN_STATUS_CHANGED: Connecting");
                }
                break;
                
            // The disconnecting state is only logged, and no broadcast is sent for it.
            case 103:
                SciLog.i(TAG, "login disconnecting");
                break;
               
            case 104:
                // Field 26 holds the current number of online instances and defaults to 0 when
                // absent.
                instanceAmount = uspMsg.getUint(26, 0);
                Intent intentInstanceAmountChanged = new Intent("com.huawei.rcs.login.EVENT_INSTANCE_AMOUNT_CHANGED");
                intentInstanceAmountChanged.putExtra("PARAM_INSTANCE_AMOUNT", instanceAmount);
                mLocalBroadcastManager.sendBroadcast(intentInstanceAmountChanged);
                SciLog.logNty(TAG, "EVENT_INSTANCE_AMOUNT_CHANGED current online instance amount : "+ instanceAmount);
                break;

            default:
                SciLog.i(TAG, "login recv undeal msg " + uspMsg.getMsg());
                break;
            }
            
            // Returns 0 for every message type, including those that are not handled.
            return 0;
        }
    };

    /**
     * Message type 100 becomes a broadcast with no extras, using the same action as
     * sciSysCbMwiComing, so receivers handle both the old and the new path the same way. All other
     * types are ignored.
     */
    private static UspSysCb mOnRecvMwiMsg = new UspSysCb() {
        @Override
        public int onRecvMsg(UspMessage uspMsg) {

            switch (uspMsg.getMsg()) {
            case 100:{
                SciLog.d(TAG, "mOnRecvMwiMsg start");
                Intent intentEx = new Intent("event_sys_mwi_recv_msg");
                mLocalBroadcastManager.sendBroadcast(intentEx);
            }
                break;
            
            default:
                break;
            }
            return 0;
        }
        
    };
    
    /**
     * Message type 211 carries a notify event string in field 220. It is forwarded under the same
     * action and extra key as sciSysCbRecvNotifyMsg.
     */
    private static UspSysCb mOnRecvSipMsg = new UspSysCb() {
        @Override
        public int onRecvMsg(UspMessage uspMsg) {
            
            switch(uspMsg.getMsg()) {
            case 211:{
                String strNotifyEvent = uspMsg.getString(220);
                SciLog.d(TAG, "sciSysCbRecvNotifyMsg notify:" + strNotifyEvent);
                Intent intentEx = new Intent("event_sys_recv_notify_msg");
                intentEx.putExtra("param_sys_notify_event", strNotifyEvent);
                mLocalBroadcastManager.sendBroadcast(intentEx);
            }    
                break;
                
            default:
                break;
            }
            return 0;
        }
        
    };
    
    /**
     * Sends message 200/70 with loginResId as source and dmResId as destination. These mirror the
     * ids of the last DM callback, so the reply goes to that sender, and both are 0 if no DM
     * message has arrived yet. Msisdn and OTP go into fields 10 and 11, and the return value is
     * that of send().
     */
    public static int sendMsisdnCmdToDma(String Msisdn, String OTP, int uiMsg) {
        final int instId = UspSys.getInitialInstanceId();
        UspMessage uspMessage = new UspMessage(instId, 200, 70,
                loginResId, dmResId, uiMsg);
        uspMessage.addString(10, Msisdn);
        uspMessage.addString(11, OTP);

        return uspMessage.send();
    }

    private static UspSysCb mOnRecvDmMsg = new UspSysCb() {

        @Override
        public int onRecvMsg(UspMessage uspMsg) {

            // The ids are stored before any other handling, so they are current even when the
            // message is a type that is not dispatched below.
            loginResId = uspMsg.getDstResId();
            dmResId = uspMsg.getSrcResId();

            SciLog.d(TAG, "DM recv msg " + uspMsg.getMsg());
            
            // newReason is only used by the four reconfig cases. The other error codes call their
            // own notify helpers, which have fixed reasons.
            int newReason = ERR_CODE_UNKNOWN_ERR;
            final int errCode = uspMsg.getUint(1, 0);

            if(uspMsg.getMsg() == 100) {
                switch (errCode) {
                // For message type 100, field 1 picks the event: 511 network authentication
                // failure, 512 missing password, 513 to 516 reconfig steps, 517 invalid MSISDN,
                // and 521 terms waiting for acceptance. Other values are ignored.
                case 511:
                    ntyNetworkAuthFailed();
                    break;
                    
                case 512:
                    ParseUdhSmsHandler.onPasswordMissed(mContext);
                    break;
                    
                case 513:
                    newReason = ERR_CODE_CONF_RECONFIG_REQUEST;
                    sendReconfigBroadcast(newReason);
                    break;
                    
                case 514:
                    newReason = ERR_CODE_CONF_RECONFIG_CONFIRM_REQUEST;
                    sendReconfigBroadcast(newReason);
                    break;
                    
                case 515:
                    newReason = ERR_CODE_CONF_RECONFIG_CONFIRM_ACK;
                    sendReconfigBroadcast(newReason);
                    break;
                    
                case 516:
                    newReason = ERR_CODE_CONF_RECONFIG_REQUEST_NOTIFY;
                    sendReconfigBroadcast(newReason);
                    break;
                case 517:
                    ntyMsisdnInvalid();
                    break;

                case 521:
                    ntyWaitUserAccept();
                    break;
                    
                default:
                    break;
                }
            }            

            // For message type 101, field 13 holds the upgrade check result and defaults to 4 when
            // absent. A value of 0 means upgrade details are present, and any other value is
            // converted by upgradeRetExchange before it is broadcast.
            int result = 4;
            if(101 == uspMsg.getMsg()) {
                result = uspMsg.getUint(13, 4);
                if (0 == result) {
                    String url1 = uspMsg.getString(14);
                    String md51 = uspMsg.getString(15);
                    String url2 = uspMsg.getString(16);
                    String md52 = uspMsg.getString(17);
                    String chgdes  = uspMsg.getString(19);
                    String newVersion = uspMsg.getString(20);
                    int upgradeForceTag = uspMsg.getUint(18, 4);
                    // The fields map as follows: 14 and 16 are the two URLs, 15 and 17 their
                    // checksums, 18 the force flag (default 4), 19 the change description and 20
                    // the new version.
                    _UpgradeApi.toBroadcastUpgradeInfo(newVersion, url1, md51, url2, md52, upgradeForceTag, chgdes);

                    return 0;
                } else {
                    int newResult = upgradeRetExchange(result);
                    _UpgradeApi.toBroadcastResult(newResult);
                }
            }
            
            return 0;
        }

        };
        
     /**
      * Converts engine upgrade results into values for _UpgradeApi.toBroadcastResult: 1 becomes 0,
      * 3 becomes 1, and 2 or any other value becomes 255. The default of 4, used when the field is
      * missing, also becomes 255.
      */
     private static int upgradeRetExchange(int oldResult) {
        switch (oldResult) {
        case 1:
            return 0;
        case 2:
            return 255;
        case 3:
            return 1;
        default:
            return 255;
        }
    }

    /**
     * 发送Network Auth Failed广播
     */
    private static void ntyNetworkAuthFailed() {
        SciLog.logNty(TAG, "send Network Auth Failed broadcast to UI");
        Intent intentEx = new Intent("com.huawei.rcs.login.NETWORK_AUTH_FAILED");
        // Sends reason ERR_CODE_TEMP_NATWORK_AUTH_FAILED (19) under an action of its own, separate
        // from the STATUS_CHANGED broadcasts.
        intentEx.putExtra("reason", ERR_CODE_TEMP_NATWORK_AUTH_FAILED);
        mLocalBroadcastManager.sendBroadcast(intentEx);
    }

    /**
     * 发送Msisdn Invalid广播
     */
    private static void ntyMsisdnInvalid() {
        SciLog.logNty(TAG, "send Msisdn Invalid broadcast to UI");
        Intent intentEx = new Intent("com.huawei.rcs.login.MSISDN_INVALID");
        intentEx.putExtra("reason", ERR_CODE_TEMP_MSISDN_INVALID);
        mLocalBroadcastManager.sendBroadcast(intentEx);
    }

    /**
     * 发送等待用户接受条款广播
     */
    private static void ntyWaitUserAccept() {
        SciLog.logNty(TAG, "send Wait User Accept The Terms of Service broadcast to UI");
        Intent intentEx = new Intent("com.huawei.rcs.login.ACCEPT_TERMS_OF_SERVICE");
        // The literal 40 has no named constant in this class.
        intentEx.putExtra("reason", 40);
        mLocalBroadcastManager.sendBroadcast(intentEx);
    }

    /**
     * 发送Reconfig request broadcast
     */
    private static void sendReconfigBroadcast(int reason) {
        // The log uses the text from mapReasonToStr, but the broadcast carries the numeric reason.
        SciLog.logNty(TAG, "EVENT_PARAM_RECONFIG: reason " + mapReasonToStr(reason));
        Intent intentEx = new Intent("com.huawei.rcs.login.PARAM_RECONFIG");
        intentEx.putExtra("reason", reason);
        mLocalBroadcastManager.sendBroadcast(intentEx);
    }

    private static String mapReasonToStr(int reason) {
        // Only reasons 35 to 38 have names. Any other value, including the disconnect codes, logs
        // as "Reason_Unknown".
        String strReasonCode = "Reason_Unknown";
        switch (reason) {
        case ERR_CODE_CONF_RECONFIG_REQUEST:
            strReasonCode = "Reconfig_Request";
            break;
        case ERR_CODE_CONF_RECONFIG_CONFIRM_REQUEST:
            strReasonCode = "Reconfig_Confirm_Request";
            break;
        case ERR_CODE_CONF_RECONFIG_CONFIRM_ACK:
            strReasonCode = "Reconfig_Confirm_Ack";
            break;
        case ERR_CODE_CONF_RECONFIG_REQUEST_NOTIFY:
            strReasonCode = "Reconfig_Confirm_Notify";
            break;                
        }
        
        return strReasonCode;
    }

    /**
     * 初始化登录API
     * @param ctx
     *          Context
     */
    public static void initialApi(Context ctx) {

        // The context is stored first because registerNetworkConnectReceiver and the setLocalUri
        // call further down both depend on it.
        mContext = ctx;

        SettingsApi.initialApi(ctx);

        // Set before the callbacks are registered, since each of them sends local broadcasts.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(ctx);

        // The older SciSysCb callback object and the newer Usp callbacks are both registered.
        // Voicemail-indicator and notify events can arrive through either path and produce
        // identical broadcasts.
        SciSysCb.setCallback(sciSysCb);

        UspLogin.setCallback(mOnRecvMsg);
        UspDma.setCallback(mOnRecvDmMsg);
        UspMwi.setCallback(mOnRecvMwiMsg);
        UspProtocol.setCallback(mOnRecvSipMsg);
        // User status change notifications from CsfNty are handled by a handler created with the
        // same context.
        CsfNty.registerReceiver(new NtyUserStatusChanged(ctx), "NTY_CRS_USER_STATUS_CHANGED");
        
        // 初始化LogApi和UpgradeApi
        LogApi.init(ctx);
        UpgradeApi.init(ctx);
        AuthApi.init(ctx);

        /* 注册网络连接监听                         */
        registerNetworkConnectReceiver();
        
        // The local URI is set once, from the IP address found at initialisation time.
        SciCfg.setLocalUri(SysApi.NetUtils.getIP(mContext));
    }

    /**
     * 关闭登录API
     */
    public static void closeApi() {
        /* 取消注册网络连接监听                         */
        unregisterNetworkConnectReceiver();
        // closeApi pairs with initialApi. The OTP receiver is unregistered only if it was registered.
        ParseUdhSmsHandler.unregisterParseUdhSmsReceiver();
    }

    /**
     * Returns the current login handle, which is 0 if no login has allocated one.
     */
    protected static int getLoginId() {
        return loginId;
    }

    /**
     * This login is used by loginWithImsi. It has no length checks and always stores
     * remember-password and auto-login as 1. The sequence is the same as the configured login:
     * free the old handle, allocate a new one, connect, set parameters, then send message type 50
     * with subtype 0.
     */
    public static void login(UserInfo userInfo) {

        if (null == userInfo) {
            SciLog.e(TAG, "login failed userInfo is null");
            return;
        }

        final int instId = UspSys.getInitialInstanceId();
        SciLoginUserInfo scUserInfo = new SciLoginUserInfo();
        SciCfgLogin scLoginCfg = new SciCfgLogin();

        scUserInfo.countryCode = userInfo.countryCode;
        scUserInfo.areaCode = userInfo.areaCode;
        scUserInfo.passWord = userInfo.password;
        scUserInfo.userName = userInfo.username;
        scUserInfo.authName = userInfo.authname;

        scLoginCfg.remPass = 1;
        scLoginCfg.autoLogin = 1;

        // The previous handle is freed before a new one is allocated, so repeated logins keep only
        // one login object alive.
        if (loginId > 0) {
            UspLogin.objFree(loginId);
        }

        loginId = UspLogin.objAlloc(instId, 0);

        SysApi.NetUtils.netConnect(mContext, false);

        SciLogin.loginSetPara(scUserInfo, scLoginCfg);

        UspMessage uspMessage = new UspMessage(instId, 50, 0, loginId, 0);
        // This is always 1, because autoLogin was set to 1 just above.
        uspMessage.addUint(1, (scLoginCfg.autoLogin == 1) ? 1 : 0);
        uspMessage.send();        
    }

    public static void login(UserInfo userInfo, LoginCfg loginCfg) {
    	
    	SciLog.d(TAG, "user login");
    	
        final int instId = UspSys.getInitialInstanceId();
        // The DM mode is read before any validation, so a non-numeric mode setting throws here
        // even for input that would be rejected.
        long dmMode = getDmMode();
        
    	// The login-time check runs before the null checks. A rejected time is therefore reported
    	// as status 3 to 3 with reason 43 even when the arguments are null, and no login is
    	// attempted.
    	if (0 != SciCfg.checkLoginTime()){
    	    
    	    Intent intentEx = new Intent("com.huawei.rcs.login.STATUS_CHANGED");
            intentEx.putExtra("old_status", 3);
            intentEx.putExtra("new_status", 3);
            intentEx.putExtra("reason", 43);
            mLocalBroadcastManager.sendBroadcast(intentEx);
            
    		return;
    	}

        if (null == userInfo || null == loginCfg) {
            SciLog.e(TAG, "login failed userInfo or loginCfg is null");
            return;
        }

        // The username is required and limited to 128 characters. The password, checked next, may
        // be null or up to 128 characters, so only an over-long password reaches the error branch.
        if (null == userInfo.username ||
            userInfo.username.length() > MAX_LOGIN_PARAM_LEN) {
            SciLog.e(TAG, "login failed userInfo username is incorrect");
            return;
        }

        if (null == userInfo.password ||
            userInfo.password.length() <=  MAX_LOGIN_PARAM_LEN) {

            if(dmMode == EN_DMA_DM_MODE_HTTP){
                
                /* 版本有效且无需重启刷新有效期时，将有效期置0                */
                String ver = SciCfg.getDmParam(DM_VERS_VERSION);
                if (false == ver.equals(DM_VERS_DISABLE) &&
                    false == ver.equals(DM_VERS_ACTION_NEEDED) &&
                    false == ver.equals(DM_VERS_DORMANT) &&
                    false == isRestartConfigValidity()) {
                    SciCfg.setDmParam(DM_VERS_VALIDITY, "0");
                }

                // Builds the MSISDN. With country code "44", username "7700" becomes "447700",
                // while username "447700" is used as it is because it already starts with the
                // country code.
                if(userInfo.username.startsWith(userInfo.countryCode)){
                    SciLog.d(TAG, "login msisdn = " + userInfo.username);
                    SciCfg.setMsisdn(userInfo.username); 
                }else{
                    String msisdn = userInfo.countryCode+userInfo.username;
                    SciLog.d(TAG, "login msisdn = "+ msisdn);
                    SciCfg.setMsisdn(msisdn);
                }
                // Device information is pushed only in HTTP DM mode, after the MSISDN has been
                // set.
                setDeviceInfo(mContext);               
            }

            SciLoginUserInfo scUserInfo = new SciLoginUserInfo();
            SciCfgLogin scLoginCfg = new SciCfgLogin();

            scUserInfo.countryCode = userInfo.countryCode;
            scUserInfo.areaCode = userInfo.areaCode;
            scUserInfo.passWord = userInfo.password;
            scUserInfo.userName = userInfo.username;
            scUserInfo.authName = userInfo.authname;

            // Each boolean setting is stored as 1 or 0 in the engine's login configuration.
            scLoginCfg.remPass = (loginCfg.isRememberPassword) ? 1 : 0;
            scLoginCfg.autoLogin = (loginCfg.isAutoLogin) ? 1 : 0;
            scLoginCfg.verified = (loginCfg.isVerified) ? 1 : 0;

            if (loginId > 0) {
                UspLogin.objFree(loginId);
            }
            loginId = UspLogin.objAlloc(instId, 0);
            
            SysApi.NetUtils.netConnect(mContext, false);

            SciLogin.loginSetPara(scUserInfo, scLoginCfg);

            UspMessage uspMessage = new UspMessage(instId, 50, 0, loginId, 0);
            // Field 1 is the auto-login flag. Field 2 comes from SciLogin.getVerify(), which is
            // read after loginSetPara, not from loginCfg.isVerified.
            uspMessage.addUint(1,
                    loginCfg.isAutoLogin ? 1 : 0);
            uspMessage.addUint(2,
                    SciLogin.getVerify() ? 1 : 0);
            uspMessage.send();
            
        } else {
            SciLog.e(TAG, "login failed userInfo password is incorrect");
        }
    }
    
    /**
     * Token login: appKey must be non-null and at most 128 characters. accessToken may be null but
     * is rejected above 128 characters. isAutoLogin must not be null, since it is unboxed when the
     * message is built.
     */
    public static void login(String appKey, String accessToken, Boolean isAutoLogin) {
    	
        SciLog.d(TAG, "user login with app key and access token.");
        
        final int instId = UspSys.getInitialInstanceId();
        
        if (null != appKey && appKey.length() <= MAX_LOGIN_PARAM_LEN) {
            if (null != accessToken && accessToken.length() > MAX_LOGIN_PARAM_LEN) {
                SciLog.e(TAG, "login failed accessToken is incorrect");
                return;
            }       
        } else {
            SciLog.e(TAG, "login failed appKey is incorrect");
            return;
        }
        
        if (loginId > 0) {
            UspLogin.objFree(loginId);
        }
        
        loginId = UspLogin.objAlloc(instId, 0);
        
        SysApi.NetUtils.netConnect(mContext, false);
        
        // This variant resets the login configuration through initLoginCfg instead of calling
        // loginSetPara, and stores the key and token in SciCfg before sending.
        SciLogin.initLoginCfg();
        
        SciCfg.setAppKey(appKey);
        SciCfg.setAccessToken(accessToken);
        
        UspMessage uspMessage = new UspMessage(instId, 50, 0, loginId, 0);
        uspMessage.addUint(1, isAutoLogin ? 1 : 0);

        uspMessage.send();  
    }

    /**
     * 刷新push 注册的接口
     */
    public static void pushRefreshRegister() {
        // Sends message type 50 with subtype 2 on the current loginId. Login uses subtype 0 and
        // logout uses subtype 1.
        final int instId = UspSys.getInitialInstanceId();

        UspMessage uspMessage = new UspMessage(instId, 50, 0, loginId, 2);
        
        uspMessage.send();        
    }

    /**
     * 判断是否需要进入到条款界面
     * @param imsi
     *         登录用户IMSI，登录用户imsi无效时，设置为null或空字符串
     * @return 
     *         是            ture
     *         否            false
     */
    public static boolean isNeedGoToTips(String imsi) {
        
        boolean isLogined = false;
        
        // 获取条款版本是否更新
        boolean isTipsChanged = ClientApi.isTipsVersionChanged();
        // When a terms version change is reported, the version string passed here is saved through
        // ClientApi.
        if (isTipsChanged) {
            ClientApi.saveCurTipVersion("1.2.88.12-02230000");
        }

        // 是否已经登录过
        if (null != imsi && imsi.length() > 0) {
            isLogined = hasLogined(imsi);
        } 

        // Returns true when the IMSI has never been marked as logged in or the terms changed. A
        // null or empty IMSI always counts as not logged in, so it yields true. A known IMSI with
        // unchanged terms yields false.
        return (!isLogined || isTipsChanged);
    }
    
    /**
     * 在LoginApi中保存登录成功后的用户信息
     */
    public static void saveLoginSuccessInfo() {
        
        // Runs only when ClientApi reports automatic account creation. It marks the SIM IMSI as
        // logged in and stores a login configuration with all three flags set to true.
        if(ClientApi.isAutoCreateAccount()) {
            // 更新IMSI的登录状态
            setImsiStatus(getImsiFromSim(), true);    // 该函数处理的是基于SIM卡的Imsi

            LoginCfg loginCfg = new LoginCfg();
            loginCfg.isAutoLogin = true;
            loginCfg.isRememberPassword = true;
            loginCfg.isVerified = true;
            LoginApi.setCurrentUserLoginCfg(loginCfg);

            SciLog.d(TAG, "saveLoginSuccessInfo() end.");
        }

    }
    
    /**
     * 清除用户的配置信息
     */
    public static void clearUserCfg() {
        
        /* 清除config*/
        SciCfg.clearCfgFilesForUser();
        
        // 将用户登录状态设定为false
        setImsiStatus(getImsiFromSim(), false); // 该函数处理的是基于SIM卡的Imsi
        
        // The config files are cleared even if mContext is null, but in that case setImsiStatus
        // returns early and the IMSI's logged-in flag stays as it was.
        SciLog.d(TAG, "clearUserCfg() end.");
    }

    /**
     * 更新imsi对应用户是否已经登录过
     * @param imsi
     *         登录用户IMSI
     * @param isLogined
     *         是否已经登录过
     */
    private static void setImsiStatus(String imsi, boolean isLogined) {
        if (null == mContext) {
            SciLog.d(TAG, "setImsiLoginStatus() faled, mContext = null");
            return;
        }
        // The key is SciSys.encryptData(imsi) in the "setting_config" preferences. hasLogined must
        // derive its key the same way, and commit writes synchronously.
        SharedPreferences sp = mContext.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
        sp.edit().putBoolean(SciSys.encryptData(imsi), isLogined).commit();
    }

    /**
     * 判断imsi对应用户是否已经登录过
     * @param imsi
     *         登录用户IMSI
     * @return
     *         true     登录过
     *         false    没有登录过
     */
    private static boolean hasLogined(String imsi) {
        if (null == mContext) {
            SciLog.d(TAG, "hadLogined() faled, mContext = null");
            return false;
        }
        SharedPreferences sp = mContext.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
        // An IMSI that was never stored reads as false.
        return sp.getBoolean(SciSys.encryptData(imsi), false);

    }
    
    /**
     * The DM mode setting. An empty one falls back to the OMA agent mode; a non-numeric value
     * makes Long.valueOf throw NumberFormatException.
     */
    private static long getDmMode() {
        // Reads config item 0 with Integer.MAX_VALUE as its second argument. The same pairing with
        // item 1 holds the DM address in setDeviceInfo.
        String mode = LoginApi.getConfig(0, Integer.MAX_VALUE);
        return TextUtils.isEmpty(mode) ? EN_DMA_DM_MODE_OMA_AGENT : Long.valueOf(mode);
    }

    /**
     * 使用Imsi进行登录操作。
     */
    public static int loginWithImsi(String countryCode, String imsi) {

        long dmMode = getDmMode();

        SciLog.d(TAG, "loginWithImsi dmmode = " + dmMode);

        // Only a null IMSI is replaced with the SIM IMSI. An empty string is kept and rejected
        // further down.
        if(null == imsi) {
            imsi = getImsiFromSim();
        }
        
        if(dmMode == EN_DMA_DM_MODE_HTTP){

            UserInfo info = getUserInfo(imsi);
            UserInfo lastuserinfo = getLastUserInfo();                 
            
            // In HTTP mode, a saved last user combined with no stored user for this IMSI is
            // treated as a change of user. configs.xml is deleted, the last user info is reset,
            // and a disconnect with reason 7 is broadcast. The method then returns RESULT_OK
            // without logging in. getUserInfo returns null for a null or empty IMSI.
            if(lastuserinfo != null && !TextUtils.isEmpty(lastuserinfo.username) 
                    && (info == null || info.username == null)){
                
                SciLog.d(TAG, "send startchangeuserBroadcast in http mode");
                String appPath = FileUtils.getAppPath(mContext) + "/config/configs.xml";
                FileUtils.deleteFile(appPath);
                SciLog.d(TAG, "delete" + appPath+"ok");
                initLastUserInfo();
                Intent intent = new Intent("com.huawei.rcs.login.STATUS_CHANGED");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // old_status is the engine's current server login status, not a fixed value.
                intent.putExtra("old_status", SciSys.getServerLoginStatus());
                intent.putExtra("new_status", 2);
                intent.putExtra("reason", 7);
                mLocalBroadcastManager.sendBroadcast(intent);
                return RESULT_OK;
            }
            /* 版本有效且无需重启刷新有效期时，将有效期置0                */
            String ver = SciCfg.getDmParam(DM_VERS_VERSION);
            // This is the same rule as in the configured login: validity is reset to "0" unless
            // the version is a special value or the restart flag is set.
            if (false == ver.equals(DM_VERS_DISABLE) &&
                false == ver.equals(DM_VERS_ACTION_NEEDED) &&
                false == ver.equals(DM_VERS_DORMANT) &&
                false == isRestartConfigValidity()) {
                SciCfg.setDmParam(DM_VERS_VALIDITY, "0");                
            }

            setDeviceInfo(mContext);
        }

        // The country code is checked only after the HTTP-mode preparation. Device info may
        // therefore already have been written when RESULT_COUNTRY_CODE_ERROR is returned.
        if (null == countryCode || countryCode.length() <= 0) {
            return RESULT_COUNTRY_CODE_ERROR;
        }

        // An empty IMSI falls back to the device id only for a device that is not the main device
        // and only in HTTP mode. In every other case it returns RESULT_IMSI_ERROR.
        if (null == imsi || imsi.length() <= 0) {
            
            // 非主设备使用设备ID登录
            if(dmMode == EN_DMA_DM_MODE_HTTP && !getIsMainDevice(mContext)) {
                TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                imsi = telManager.getDeviceId();
                if (null == imsi || imsi.length() <= 0) {
                    return RESULT_IMSI_ERROR;
                }
            } else {
                return RESULT_IMSI_ERROR;
            }
        }

        // The IMSI acts as the username. Its password is looked up from the engine and may be
        // null.
        UserInfo userInfo = getImsiUserInfo(countryCode, imsi);
        
        login(userInfo);
        
        // RESULT_OK means only that the login message was sent. The outcome arrives later as a
        // STATUS_CHANGED broadcast from mOnRecvMsg.
        return RESULT_OK;
    }

    /**
     * 当前用户退出。
     */
    public static void logout() {
    	
    	SciLog.d(TAG, "user logout");
        final int instId = UspSys.getInitialInstanceId();
        
        // The verified flag is cleared in the stored configuration before logout, so a later login
        // reads it as 0. loginId is kept, not freed.
        SciCfgLogin scLoginCfg = SciCfg.getSciLoginCfg();
        scLoginCfg.verified = 0;
        SciCfg.setSciLoginCfg(scLoginCfg);

        UspMessage uspMessage = new UspMessage(instId, 50, 0, loginId, 1);
        uspMessage.send();
    }
    

    /**
     * 清除用户登录配置信息文件
     * 
     * @param 
     *        userName       用户名
     */
    public static int delUser(String userName) {

        // Returns the engine's result code unchanged.
        return SciLogin.delUser(userName);
    }

    /**
     * 获取最后一次登录的用户的登录信息。
     * 
     * @return 
     *       UserInfo    已登录用户信息
     */
    public static UserInfo getLastUserInfo() {

        // Returns null when the engine has no last user. The password is copied only when that
        // user's configuration has remember-password set; otherwise it stays unset.
        SciLoginUserInfo scUserInfo = SciLogin.getLastUserInfo();
        if (null == scUserInfo) {
            return null;
        }

        UserInfo userInfo = new UserInfo();
        userInfo.countryCode = scUserInfo.countryCode;
        userInfo.areaCode = scUserInfo.areaCode;
        userInfo.username = scUserInfo.userName;  
        userInfo.authname = scUserInfo.authName;

        LoginCfg loginCfg = getLastUserLoginCfg();

        if (null != loginCfg) {
            if (loginCfg.isRememberPassword) {
                userInfo.password = scUserInfo.passWord;
            }
        }
        
        SciLog.d(TAG, "getLastUserInfo userInfo.username:" + userInfo.username); 

        return userInfo;
    }

    /**
     * 获取最后一次登录的用户的登录设置信息。
     * 
     * @return LoginCfg
     *       LoginCfg
     */
    public static LoginCfg getLastUserLoginCfg() {

        SciCfgLogin scLoginCfg = SciLogin.getLastUserLoginCfg();

        if (null == scLoginCfg) {

            return null;
        }

        LoginCfg loginCfg = new LoginCfg();
        // Only a stored value of exactly 1 maps to true, and any other value maps to false.
        loginCfg.isRememberPassword = (scLoginCfg.remPass == 1) ? true : false;   
        loginCfg.isAutoLogin = (scLoginCfg.autoLogin == 1) ? true : false;    
        loginCfg.isVerified = (scLoginCfg.verified == 1) ? true : false;

        return loginCfg;
    }
    
    /**
     * Returns false when there is no stored configuration.
     */
    public static boolean isLastUserVerified() {
        SciCfgLogin scLoginCfg = SciLogin.getLastUserLoginCfg();
        if (null == scLoginCfg) {
            return false;
        }

        return (scLoginCfg.verified == 1) ? true : false;
    }

    public static String[] getAllUsers() {
        return SciLogin.getAllUser();
    }

    /**
     * 查找用户的登录数据
     * 
     * @param 
     *        username    用户名
     * @return UserInfo
     *        UserInfo   用户信息
     *        null       没有用户信息
     */
    public static UserInfo getUserInfo(String username) {

        // An empty or null username returns null without asking the engine.
        if (TextUtils.isEmpty(username))
            return null;

        SciLoginUserInfo scUserInfo = SciLogin.getUserInfo(username);
        if (null == scUserInfo) {
            return null;
        }

        UserInfo userInfo = new UserInfo();

        userInfo.countryCode = scUserInfo.countryCode;
        userInfo.areaCode = scUserInfo.areaCode;
        userInfo.username = scUserInfo.userName;
        userInfo.authname = scUserInfo.authName;

        LoginCfg logincfg = getUserLoginCfg(username);

        // As in getLastUserInfo, the password is included only when remember-password is set for
        // that user.
        if (null != logincfg && logincfg.isRememberPassword) {
            userInfo.password = scUserInfo.passWord;
        }

        return userInfo;
    }

    /**
     * 获取用户登录数据
     * 
     * @return UserInfo
     *        UserInfo   用户信息
     *        null       没有用户信息
     */
    public static UserInfo getCurUserInfo() {

        SciLoginUserInfo scUserInfo = SciCfg.getCurUserInfo();
        if (null == scUserInfo) {
            return null;
        }

        UserInfo userInfo = new UserInfo();

        userInfo.countryCode = scUserInfo.countryCode;
        userInfo.areaCode = scUserInfo.areaCode;
        userInfo.username = scUserInfo.userName;
        userInfo.authname = scUserInfo.authName;
        // Unlike getLastUserInfo and getUserInfo, this copies the password whatever the
        // remember-password setting is.
        userInfo.password = scUserInfo.passWord;
        
        return userInfo;
    }

    /**
     * 查找用户的登录设置数据
     *
     * @param 
     *        username      用户名
     * @return  
     *        LoginCfg      设置信息
     *        null          返回空
     */
    public static LoginCfg getUserLoginCfg(String username) {

        if (TextUtils.isEmpty(username))
            return null;

        SciCfgLogin scLoginCfg = SciLogin.getUserLoginCfg(username);

        if (null == scLoginCfg) {
            return null;
        }

        LoginCfg loginCfg = new LoginCfg();
        loginCfg.isRememberPassword = (scLoginCfg.remPass == 1) ? true : false;
        loginCfg.isAutoLogin = (scLoginCfg.autoLogin == 1) ? true : false;
        loginCfg.isVerified = (scLoginCfg.verified == 1) ? true : false;

        return loginCfg;
    }


    /**
     * 获取服务在线状态
     * @return 在线返回true，不在线返回false
     */
    public static boolean isImsConnected() {

        SciLog.d(TAG,"server login status: "+SciSys.getServerLoginStatus());
        
        // Only a server status of 1 counts as connected.
        return (1 == SciSys.getServerLoginStatus()? true : false);
    }
    
    /**
     * Created by registerNetworkConnectReceiver in initialApi and set back to null by
     * unregisterNetworkConnectReceiver in closeApi.
     */
    private static NetworkConnectivityReceiver connectivityReceiver;
    
    private static void registerNetworkConnectReceiver() {
        
        connectivityReceiver = new NetworkConnectivityReceiver();
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered on mContext, which initialApi has already set.
        mContext.registerReceiver(connectivityReceiver, filter);
    }

    private static void unregisterNetworkConnectReceiver() {

        mContext.unregisterReceiver(connectivityReceiver);
        connectivityReceiver = null;
    }

    /**
     * These are older-style engine callbacks. The connected, disconnected and
     * temporarily-unavailable hooks do nothing and return 0, because status changes are broadcast
     * from the UspLogin callback.
     */
    private static SciSysCb.Callback sciSysCb = new SciSysCb.Callback( ) {

        @Override
        public int sciSysCbServerTempUnavailable(long dwStatCode) {
            return 0;
        }

        @Override
        public int sciSysCbServerConnected() {
            return 0;
        }

        @Override
        public int sciSysCbRecvNotifyMsg(String strNotifyEvent) {
            SciLog.d(TAG, "sciSysCbRecvNotifyMsg notify event old:" + strNotifyEvent);
            Intent intentEx = new Intent("event_sys_recv_notify_msg");
            intentEx.putExtra("param_sys_notify_event", strNotifyEvent);
            mLocalBroadcastManager.sendBroadcast(intentEx);
            return 0;

        }

        @Override
        public int sciSysCbMwiComing() {
            SciLog.d(TAG, "sciSysCbMwiComing start old interface");
            Intent intentEx = new Intent("event_sys_mwi_recv_msg");
            mLocalBroadcastManager.sendBroadcast(intentEx);
            return 0;
        }


        @Override
        public int sciSysCbServerDisconnected(long dwStatCode) {
            return 0;
        }

        // Resolves a domain name from the bundled hosts.xml asset. The file is expected to contain
        // host elements, each with name and address children. The first host whose name text
        // equals pcDomainName writes its address into pcIP4Addr[0], so the caller must pass an
        // array of at least one element.
        @Override
        public int sciSysCbQueryIpByName(String pcDomainName, String[] pcIP4Addr) {

            int result = 0;
            InputStream is = null;

            try {
                is = mContext.getResources().getAssets().open("hosts.xml");          
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.parse(is);

                Element root = doc.getDocumentElement();
                NodeList hosts = root.getElementsByTagName("host");

                for (int i = 0; i < hosts.getLength(); i++) {

                    Element host = (Element) hosts.item(i);

                    Node name = host.getElementsByTagName("name").item(0);
                    Node addr = host.getElementsByTagName("address").item(0);                    
                    // Host entries that lack a name or address element, or whose elements have no
                    // text, are skipped.
                    if (name != null && addr != null && name.getFirstChild() != null
                            && addr.getFirstChild() != null) {
                        if (name.getFirstChild().getNodeValue().equals(pcDomainName)) {
                            pcIP4Addr[0] = addr.getFirstChild().getNodeValue();
                            result = 0;
                            break;
                        }
                    }
                }

            } catch (Exception e) {
                SciLog.e(TAG, "Read hosts.xml failed", e);        
            } finally {
                // The asset stream is closed in every path, and a failure to close is only logged.
                if (null != is) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        SciLog.e(TAG, "InputStream close failed", e);
                    }
                }                
            }

            return result;
        }

        @Override
        public boolean sysCbChkIfAppOnForeGround() {

            boolean bOnForeground = false;

            // onForegroundChk refreshes the stored foreground state before getbLastOnForeground
            // reads it.
            ScreenActionUtil.getInstance(mContext).onForegroundChk();

            bOnForeground = ScreenActionUtil.getInstance(mContext).getbLastOnForeground();

            SciLog.d(TAG, "sysCbChkIfAppOnForeGround bOnForeground = " + bOnForeground);

            return bOnForeground;
        }  
    };

    /**
     * 根据IMSI获取用户密码。
     * 
     * @param imsi 用户IMSI
     * 
     * @return 密码
     *         null        imsi为空或获取失败时
     */
    private static String getImsiPassword (String imsi) {

        // Returns null for a null or empty IMSI, or when the engine returns a nonzero code.
        // Otherwise it returns the password the engine wrote into the one-element array. Only the
        // first five characters of the IMSI are logged.
        if (null != imsi && imsi.length() > 0) {
            SciLog.d(TAG, "getImsiPassword() entry, imsi is " + imsi.substring(0, 5));
            String[] result = new String[1];
            int iResult = SciCfg.getPasswordByImsi(imsi, result);
            if (iResult != 0) {
                return null;
            }

            return result[0];     
        }      

        return null;
    }

    /**
     * 取得SIM卡的IMSI。
     * 
     * @return String:IMSI or null
     */
    public static String getImsiFromSim() {

        // Returns null when there is no context or telephony service, or when the subscriber id is
        // null or empty. Only the encrypted form of the IMSI is logged.
        if (null == mContext) {
            return null;
        }

        String simImsiIso = null;

        TelephonyManager telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);  
        if (null != telephonyManager) {
            simImsiIso = telephonyManager.getSubscriberId();

            if (null != simImsiIso && 0 < simImsiIso.length()) {
                SciLog.d(TAG, "getImsi success, imsi is " + SciSys.encryptData(simImsiIso));
                
                return simImsiIso;
            }
        }

        SciLog.d(TAG, "getImsi failed");
        return null;

    }

    /**
     * 获取IMSI登录需要的用户信息。
     * 
     * @param imsi 用户IMSI
     * 
     * @return 登录需要的用户信息
     */
    private static UserInfo getImsiUserInfo(String countryCode, String imsi) {

        // The IMSI must be non-null, since its length is logged. No area code or auth name is set.
        SciLog.d(TAG, "getImsiUserInfo() enter, countryCode = " + countryCode +
                        ", imsi.length = " + imsi.length());
        UserInfo userInfo = new UserInfo();
        userInfo.countryCode = countryCode;
        userInfo.username = imsi;
        userInfo.password = getImsiPassword(imsi);

        return userInfo;
    }     

   /**
    *  Oauth鉴权设置参数
    * @param strAppKey Appkey
    * @param strAccessToken access token
    * @return 0 成功 
    *       1 失败
    */
    public static int setOauthInfo(String strAppKey, String strAccessToken) {

        // Stops at the first failure, so the access token is not set when setting the app key
        // fails.
        if (0 != SciCfg.setAppKey(strAppKey)) {
            SciLog.e("SA", "setOauthInfo: set application key failed");
            return 1;
        }

        if (0 != SciCfg.setAccessToken(strAccessToken)) {
            SciLog.e("SA", "setOauthInfo: set application access token failed");
            return 1;
        }

        return 0;
    }    
 
    private static void setDeviceInfo(Context context){
        TelephonyManager telManager;
        telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String imsi = telManager.getSubscriberId();
        String imei = telManager.getDeviceId();
        
        // When the device is not the main device, the IMSI is withheld. The engine then receives a
        // null IMSI, and MCC and MNC stay empty strings.
        if(!getIsMainDevice(context)) {
            imsi = null;
        }
        
        SciCfg.setImsi(imsi);
        SciCfg.setImei(imei);
        
        String devtype = "Tablet";
        SciCfg.setDevType(devtype);        
        
        // Spaces are removed before truncating. The model is cut to 10 characters and the
        // manufacturer to 4, so "AB CD EFGH IJK" becomes "ABCDEFGHIJ" and "Ab Cdef" becomes
        // "AbCd".
        String model = Build.MODEL.replace(" ", "");
        String sciModel = null;
        if (model.length() > 10) {
            sciModel = model.substring(0, 10);
        }else {
            sciModel = model;
        }
    

        String manufacture = Build.MANUFACTURER.replace(" ", "");
        String sciManufacture = null; 
        if (manufacture.length() > 4) {
            sciManufacture =manufacture.substring(0, 4);
        } else {
            sciManufacture = manufacture;
        }
        SciCfg.setTerminalVendor(sciManufacture);
    
        SciCfg.setTerminalModel(sciModel);
        
        SciCfg.setTerminalSWVer(Build.VERSION.RELEASE);
        // clientVersion stays null if setClientVersion has not been called before login.
        SciLog.d(TAG, "setClientVersion = " + clientVersion);
        SciCfg.setClientVersion(clientVersion);
        
        String language = Locale.getDefault().getLanguage();
        if (null != language ) {
            SciCfg.setDmLanguage(language);
        }

        String mcc = "";
        String mnc = "";
        String[] specialCountry = {"302","310","311","316","338","346","722","732"};
        
        //IMSI长度超过6位时才能取出MCC和MNC，特殊国家的MNC为3位
        if (null != imsi && imsi.length() > 6) {
            mcc = imsi.substring(0,3);
            mnc = imsi.substring(3,5);
            for(String country : specialCountry){
                SciLog.d(TAG, "setDeviceInfo: special country:" + country);
                if (country.equals(mcc)) {
                    mnc = imsi.substring(3,6);
                    break;
                }
            }
        }
        
        SciCfg.setMCC(mcc);
        SciCfg.setMNC(mnc);
        /* 设置DM IP                                                                   */
        final String DmAddr = SciLogin.getCfgValue(1, Integer.MAX_VALUE);
        SciLog.d(TAG, "setDeviceInfo: dmip:" + DmAddr + " imsi = " +imsi + " mnc = "+ mnc);
        // A default DM address is generated only when the configured one is null, empty or a
        // single space. A two-digit MNC is zero-padded, so mnc "45" with mcc "123" produces the
        // host name with "mnc045" and "mcc123".
        if (DM_EMPTY_IP.equals(DmAddr) || null == DmAddr || 0 == DmAddr.length()) {
            if (2 == mnc.length()) {
                SciLogin.setCfgValue(1, Integer.MAX_VALUE,
                        "config.rcs.mnc0" + mnc + ".mcc" + mcc + ".pub.3gppnetwork.org");                
            }  else {
                SciLogin.setCfgValue(1, Integer.MAX_VALUE,
                        "config.rcs.mnc" + mnc + ".mcc" + mcc + ".pub.3gppnetwork.org");               
            }
        }

    }

    /**
     * Defaults to true, both when the context is null and when the preference was never written.
     */
    private static boolean getIsMainDevice(Context context) {
        if (null == context) {
            return true;
        }
        SharedPreferences sp = context.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
        return sp.getBoolean("key_is_main_device", true);
    }
    

    /**
     * 获取重新刷新配置有效期的标记
     */
    public static boolean isRestartConfigValidity() {
        // When true, the login paths do not reset the DM validity to "0" before logging in.
        return restartConfigValidity;
    }

    /**
     * 设置重新刷新配置有效期的标记
     */
    public static void setRestartConfigValidity(boolean restartConfigValidity) {
        _LoginApi.restartConfigValidity = restartConfigValidity;
    }
    /**
     * Sent to the engine by setDeviceInfo and set through setClientVersion.
     */
    private static String clientVersion;

    public static void setClientVersion(String clientVersion) {
        _LoginApi.clientVersion = clientVersion;
    }
    
    /**
     * Used by loginWithImsi after configs.xml is deleted, to clear the engine's record of the last
     * user.
     */
    private static int initLastUserInfo() {
        return SciLogin.initLastUserInfo();
    }
}
