/*
 * A static bridge between app code and the native uportal layers, turning login, password,
 * click-to-dial and config requests into native messages and turning native events into local
 * broadcasts. init must run first: it stores the LocalBroadcastManager, registers a UspSysCb and a
 * SciUportalCb, and sets the initialized flag. Request methods write fields of UspCfg block 33 and
 * send UspMessage 71 with a native object id and a sub-command. Replies arrive asynchronously in
 * onRecvMsg or the Sci callbacks and are rebroadcast as intents whose extras use the PARAM_ keys.
 * The static object ids and broadcastManager are shared by requests and callbacks.
 */
package com.huawei.rcs.uportal;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciUportal;
import com.huawei.sci.SciUportalCb;
import com.huawei.usp.UspCfg;
import com.huawei.usp.UspMessage;
import com.huawei.usp.UspSys;
import com.huawei.usp.UspSysCb;
import com.huawei.usp.UspUportal;

public class UportalApi {
    private static final String TAG = UportalApi.class.getName();
    /**
     * Native object for the login session; 0 means none. login and loginWithToken free the old one
     * before allocating, logout, grabLogin and cancelLogin reuse it, and destroy frees it and
     * resets it to 0.
     */
    private static int loginObjId = 0;
    /**
     * Holds only the most recent modifyPwd allocation; the 102 handler frees whatever id is stored
     * when the reply arrives.
     */
    private static int modifyPwdObjId = 0;
    /**
     * Holds only the most recent sendCtdCallRequest allocation; the 105 handler frees the id
     * stored at that time.
     */
    private static int ctdCallObjId = 0;

    /**
     * Extra keys of EVENT_UPORTAL_STATUS_CHANGED; alias appears only on successful connects.
     */
    public static final String PARAM_OLD_STATUS = "old_status";
    public static final String PARAM_NEW_STATUS = "new_status";
    public static final String PARAM_STAT_CODE = "stat_code";
    public static final String PARAM_ALIAS = "alias";

    /* Uportal Status */
    public static final int STATUS_IDLE = 0;
    /**
     * Values for the old and new status extras, stored as int extras.
     */
    public static final int STATUS_CONNECTED = 1;
    public static final int STATUS_DISCONNECTED = 2;
    public static final int STATUS_CONNECTING = 3;
    public static final int STATUS_DISCONNECTING = 4;

    /* Uportal Status Code */
    public static final long STATCODE_SUCCESS = 0;
    /**
     * Stat codes travel as long extras, including 0 on success, so receivers must read them with a
     * long getter.
     */
    public static final long STATCODE_AUTH_FAILED = 1;
    public static final long STATCODE_CONN_TIMEOUT = 2;
    public static final long STATCODE_CONN_ERROR = 3;
    public static final long STATCODE_LOCKED = 4;
    public static final long STATCODE_LOGINED = 5;
    public static final long STATCODE_GRAB_TIMEOUT = 6;
    public static final long STATCODE_TOKEN_INVALID = 7;
    public static final long STATCODE_OTHER = 255;

    /* Uportal Event */
    public static final String EVENT_UPORTAL_STATUS_CHANGED = "com.huawei.rcs.uportal.STATUS_CHANGED";

    /* Uportal Provision Type */
    public static final int PROV_TYPE_MODIFYPWD = 0;

    /* Uportal Event */
    public static final String PARAM_PROV_TYPE = "type";
    /**
     * The provision type is an int extra and the provision status a long extra.
     */
    public static final String PARAM_PROV_STATUS = "status";
    public static final String EVENT_UPORTAL_PROVISION_RESULT = "com.huawei.rcs.uportal.PROVISION_RESULT";

    public static final String PARAM_UPORTAL_CTDCALL_RESULT = "ctd_result";
    public static final String PARAM_UPORTAL_CTD_CALLER_NUMBER = "ctd_caller";
    public static final String PARAM_UPORTAL_CTD_CALLEE_NUMBER = "ctd_callee";

    /**
     * Values of the int ctd_result extra; UPORTAL_CTDCALL_OTHER is also the default when the
     * native message lacks field 7.
     */
    public static final int UPORTAL_CTDCALL_SUCCESS = 0;
    public static final int UPORTAL_CTDCALL_CALLER_INVALID = 1;
    public static final int UPORTAL_CTDCALL_CALLER_NORIGHT = 2;
    public static final int UPORTAL_CTDCALL_SYSERROR = 3;
    public static final int UPORTAL_CTDCALL_OTHER = 255;

    public static final String EVENT_UPORTAL_CTDCALL_RESULT = "com.huawei.rcs.uportal.CTDCALL_RESULT";

    /**
     * majorType values for getConfig and setConfig; the two URL types can only be read, and
     * setConfig ignores them.
     */
    public static final int CONFIG_MAJOR_TYPE_SERVER_IP = 0;
    public static final int CONFIG_MAJOR_TYPE_SERVER_PORT = 1;
    public static final int CONFIG_MAJOR_TYPE_RESETPWD_URL = 2;
    public static final int CONFIG_MAJOR_TYPE_ADMIN_URL = 3;
    public static final int CONFIG_MAJOR_TYPE_TRANSPORT_TYPE = 4;

    public static final int CONFIG_MINOR_TYPE_DEFAULT = Integer.MAX_VALUE;

    /**
     * serviceType values for getParam, each mapped there to its own field of config block 33.
     */
    public static final int SERVICE_TYPE_EAB = 0;
    public static final int SERVICE_TYPE_NAB = 1;
    public static final int SERVICE_TYPE_CAB = 2;
    public static final int SERVICE_TYPE_CABCONFIG = 3;
    public static final int SERVICE_TYPE_GROUPSERVER = 4;
    public static final int SERVICE_TYPE_PRESENCEPROXY = 5;
    public static final int SERVICE_TYPE_PUSH = 6;
    public static final int SERVICE_TYPE_MEDIAX = 7;
    public static final int SERVICE_TYPE_MMLTEL = 8;
    public static final int SERVICE_TYPE_DMS = 9;

    /**
     * Select which part of the URL parsed by getParam is returned; ALL returns the unparsed value.
     */
    public static final int PARAM_TYPE_ADDRESS = 0;
    public static final int PARAM_TYPE_PORT = 1;
    public static final int PARAM_TYPE_URI = 2;
    public static final int PARAM_TYPE_HTTPTYPE = 3;
    public static final int PARAM_TYPE_ALL = 4;

    /**
     * Makes init run its setup only once; destroy clears it so a later init sets up again.
     */
    private static boolean initialized = false;

    /**
     * Set only by init; every callback sends through it, so init must have run before the native
     * layers report events.
     */
    private static LocalBroadcastManager broadcastManager;

    /**
     * Each method turns one native event into a local broadcast and returns 0.
     */
    private static SciUportalCb.Callback sciCallback = new SciUportalCb.Callback() {
        @Override
        public final int sciServerConnected(String pszUri) {
            SciLog.d(TAG, "Handle event server connected ok");
            Intent intent = new Intent(EVENT_UPORTAL_STATUS_CHANGED);
            // The old status is fixed to CONNECTING rather than read from SciUportal, and the
            // alias extra carries the URI passed in.
            intent.putExtra(PARAM_OLD_STATUS, STATUS_CONNECTING);
            intent.putExtra(PARAM_NEW_STATUS, STATUS_CONNECTED);
            intent.putExtra(PARAM_STAT_CODE, STATCODE_SUCCESS);
            intent.putExtra(PARAM_ALIAS, pszUri);
            broadcastManager.sendBroadcast(intent);
            SciLog.d(TAG, "sciServerConnected alias : " + pszUri);
            return 0;
        }

        @Override
        public final int sciServerDisconnected(long dwStatCode) {
            SciLog.d(TAG, "Handle event server disconnected, dwStatCode = "
                    + dwStatCode);
            Intent intent = new Intent(EVENT_UPORTAL_STATUS_CHANGED);
            intent.putExtra(PARAM_OLD_STATUS, STATUS_CONNECTED);
            intent.putExtra(PARAM_NEW_STATUS, STATUS_DISCONNECTED);
            intent.putExtra(PARAM_STAT_CODE, dwStatCode);
            broadcastManager.sendBroadcast(intent);
            SciLog.d(TAG, "send broadcast intent: " + EVENT_UPORTAL_STATUS_CHANGED + "stat code = " + dwStatCode);
            return 0;
        }

        @Override
        public final int sciServerTempUnavailable(long dwStatCode) {
            SciLog.d(TAG, "Handle event server temp unavailable, dwStatCode = "
                    + dwStatCode);
            // The old status comes from the native layer's current state, so it can equal the new
            // CONNECTING status if a reconnect was already under way.
            int status = SciUportal.getStatus();
            Intent intent = new Intent(EVENT_UPORTAL_STATUS_CHANGED);
            intent.putExtra(PARAM_OLD_STATUS, status);
            intent.putExtra(PARAM_NEW_STATUS, STATUS_CONNECTING);
            intent.putExtra(PARAM_STAT_CODE, dwStatCode);
            broadcastManager.sendBroadcast(intent);
            SciLog.d(TAG, "send broadcast intent: " + EVENT_UPORTAL_STATUS_CHANGED + "stat code = " + dwStatCode);
            return 0;
        }

        @Override
        public final int sciServerConnecting(long dwStatCode) {
            SciLog.d(TAG, "Handle event server connecting, dwStatCode = "
                    + dwStatCode);
            // As for temp-unavailable, the old status is read live, so a repeated connecting event
            // can report CONNECTING to CONNECTING.
            int status = SciUportal.getStatus();
            Intent intent = new Intent(EVENT_UPORTAL_STATUS_CHANGED);
            intent.putExtra(PARAM_OLD_STATUS, status);
            intent.putExtra(PARAM_NEW_STATUS, STATUS_CONNECTING);
            intent.putExtra(PARAM_STAT_CODE, dwStatCode);

            broadcastManager.sendBroadcast(intent);
            SciLog.d(TAG, "send broadcast intent: " + EVENT_UPORTAL_STATUS_CHANGED + "stat code = " + dwStatCode);
            return 0;
        }

        @Override
        public final int sciNotifyProvisionResult(int iOpType, long dwStatCode) {
            SciLog.d(TAG, "Handle event provision result, iOpType = " + iOpType
                    + " dwStatCode = " + dwStatCode);
            Intent intent = new Intent(EVENT_UPORTAL_PROVISION_RESULT);
            // iOpType is passed through unchanged; PROV_TYPE_MODIFYPWD is the only type this class
            // defines.
            intent.putExtra(PARAM_PROV_TYPE, iOpType);
            intent.putExtra(PARAM_PROV_STATUS, dwStatCode);

            broadcastManager.sendBroadcast(intent);
            return 0;
        }
    };

    /**
     * Handles native message ids 100, 101, 102, 104 and 105; any other id is ignored and still
     * returns 0.
     */
    private static UspSysCb uspCallback = new UspSysCb() {

        @Override
        public final int onRecvMsg(UspMessage uspMsg) {
            // Field 1 is the stat code, 0 when absent, and field 8 the description used as the
            // alias; both are read for every message, though the 102 and 105 branches use only
            // part of them.
            long dwStatCode = uspMsg.getUint(1, 0);
            String pszDscb = uspMsg.getString(8);
            switch (uspMsg.getMsg()) {
                case 100: {
                    SciLog.d(TAG, "Usp handle event server connected ok");
                    Intent intent = new Intent(EVENT_UPORTAL_STATUS_CHANGED);
                    intent.putExtra(PARAM_OLD_STATUS, STATUS_CONNECTING);
                    // Example: code 0 gives CONNECTING to CONNECTED with stat code 0 and the
                    // alias; code 1 gives CONNECTING to DISCONNECTED with stat code 1 and no
                    // alias.
                    if (dwStatCode == 0) {
                        // The Sci login status is set only on success, before the broadcast goes
                        // out.
                        SciUportal.setLoginStatus(0);
                        intent.putExtra(PARAM_NEW_STATUS, STATUS_CONNECTED);
                        intent.putExtra(PARAM_STAT_CODE, 0L);
                        intent.putExtra(PARAM_ALIAS, pszDscb);
                    } else {
                        intent.putExtra(PARAM_NEW_STATUS, STATUS_DISCONNECTED);
                        intent.putExtra(PARAM_STAT_CODE, dwStatCode);
                    }

                    LogApi.i(TAG, "onRecvMsg alias : " + pszDscb);
                    broadcastManager.sendBroadcast(intent);
                    break;
                }
                case 101: {
                    SciLog.d(TAG, "Usp handle event server disconnected, dwStatCode = " + dwStatCode);
                    Intent intent = new Intent(EVENT_UPORTAL_STATUS_CHANGED);
                    intent.putExtra(PARAM_OLD_STATUS, STATUS_CONNECTED);
                    intent.putExtra(PARAM_NEW_STATUS, STATUS_DISCONNECTED);
                    intent.putExtra(PARAM_STAT_CODE, dwStatCode);
                    broadcastManager.sendBroadcast(intent);
                    break;
                }
                case 102: {
                    SciLog.d(TAG, "Usp handle event provision result, dwStatCode = " + dwStatCode);
                    Intent intent = new Intent(EVENT_UPORTAL_PROVISION_RESULT);
                    intent.putExtra(PARAM_PROV_TYPE, PROV_TYPE_MODIFYPWD);
                    intent.putExtra(PARAM_PROV_STATUS, dwStatCode);
                    broadcastManager.sendBroadcast(intent);
                    // The object is freed after the broadcast but the stored id is not reset to 0.
                    UspUportal.objFree(modifyPwdObjId);
                    break;
                }
                // Grab-login reply: 0 gives CONNECTED, 5 keeps CONNECTING, 6 gives DISCONNECTED;
                // for any other code no new status extra is added, so receivers see their default.
                case 104: {
                    Intent intent = new Intent(EVENT_UPORTAL_STATUS_CHANGED);
                    intent.putExtra(PARAM_OLD_STATUS, STATUS_CONNECTING);
                    if (dwStatCode == 0) {
                        SciLog.d(TAG, "Usp handle event server connected grab login ok");
                        SciUportal.setLoginStatus(0);
                        intent.putExtra(PARAM_NEW_STATUS, STATUS_CONNECTED);
                    }

                    // These checks are separate ifs but cannot both match, since each compares
                    // against a different code.
                    if (dwStatCode == STATCODE_LOGINED) {
                        intent.putExtra(PARAM_NEW_STATUS, STATUS_CONNECTING);
                    }
                    if (dwStatCode == STATCODE_GRAB_TIMEOUT) {
                        intent.putExtra(PARAM_NEW_STATUS, STATUS_DISCONNECTED);
                    }

                    // Unlike message 100, the stat code is attached for every outcome, including
                    // success.
                    intent.putExtra(PARAM_STAT_CODE, dwStatCode);
                    broadcastManager.sendBroadcast(intent);
                    break;
                }
                case 105: {
                    // Fields 5 and 6 echo the caller and callee numbers that sendCtdCallRequest
                    // put in the request.
                    int iCtdResultCode = uspMsg.getUint(
                            7, UportalApi.UPORTAL_CTDCALL_OTHER);
                    String action_caller_number =
                            uspMsg.getString(5);
                    String action_callee_number =
                            uspMsg.getString(6);
                    SciLog.d(TAG, "Usp handle event ctd call result: iCtdResultCode = "
                            + iCtdResultCode);
                    Intent intent = new Intent(EVENT_UPORTAL_CTDCALL_RESULT);
                    intent.putExtra(PARAM_UPORTAL_CTDCALL_RESULT, iCtdResultCode);
                    intent.putExtra(PARAM_UPORTAL_CTD_CALLER_NUMBER, action_caller_number);
                    intent.putExtra(PARAM_UPORTAL_CTD_CALLEE_NUMBER, action_callee_number);

                    broadcastManager.sendBroadcast(intent);
                    // Frees the click-to-dial object after the result is broadcast; the stored id
                    // is not reset.
                    UspUportal.objFree(ctdCallObjId);
                    break;
                }
                default:
                    break;
            }

            return 0;
        }
    };

    // Returns the stored URL, or builds and stores a default one from the configured server address.
    private static String getDefaultUrl(int Parameter) {
        String url;
        String prefix;
        String ipUrl;
        String portUrl;
        String method;
        // Parameter is 10 for the reset-password URL or 11 for the admin URL, as getConfig passes;
        // fields 4, 5 and 6 hold the server address, port and transport that setConfig writes.
        UspCfg UspuportalCfg = new UspCfg(UspSys.getInitialInstanceId(), 33);
        url = UspuportalCfg.getString(Parameter);
        ipUrl = UspuportalCfg.getString(4);
        portUrl = UspuportalCfg.getString(5);
        if (url == null || url.length() == 0) {
            String transport = UspuportalCfg.getString(6);
            // An empty transport or "0" selects http; any other value selects https.
            if (TextUtils.isEmpty(transport) || "0".equals(transport)) {
                method = "http://";
            } else {
                method = "https://";
            }
            if (10 == Parameter) {
                prefix = "forgetPasswordMobile.action";
            } else {
                prefix = "homePage.action";
            }
            // With no server address nothing is built or stored, and the empty or null stored
            // value is returned.
            if (TextUtils.isEmpty(ipUrl)) {
                return url;
            }
            if (ipUrl.startsWith(method)) {
                url = ipUrl + prefix;
            } else {
                url = method + ipUrl + ":" + portUrl + "/" + prefix;
            }
            // The built URL is stored, so later calls return it unchanged even if the address,
            // port or transport change afterwards.
            UspuportalCfg.setString(Parameter, url);
        }
        return url;
    }

    /**
     * A null context only logs; any exception during setup is logged and swallowed, and a failed
     * SciUportal.initial is logged but still leaves the class marked initialized.
     */
    public static void init(Context ctx) {
        try {
            if (ctx == null) {
                android.util.Log.e(TAG, "init(),ctx = null");
                return;
            }

            if (!initialized) {
                // The broadcast manager is stored before either callback is registered, because
                // both callbacks send through it.
                broadcastManager = LocalBroadcastManager.getInstance(ctx);
                UspUportal.initial();
                UspUportal.setCallback(uspCallback);
                int ret = SciUportal.initial();
                if (0 != ret) {
                    android.util.Log.e(TAG, "init() SciUportal.initial failed ");
                }
                SciUportalCb.setCallback(sciCallback);
                initialized = true;
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "init(),Exception e is ", e);
        }
    }

    /**
     * Frees the login object, shuts down the Sci layer and clears the flag; broadcastManager is
     * kept.
     */
    public static void destroy() {
        UspUportal.objFree(loginObjId);
        loginObjId = 0;
        SciUportal.destroy();
        initialized = false;
    }

    /**
     * Writes the alias into config fields 0 and 2 and the password into field 1, sets the token
     * marker and command source, then sends sub-command 0 on a fresh login object; the outcome
     * arrives as message 100.
     */
    public static void login(String alias, String password) {
        SciLog.logApi(TAG, "login");
        if (loginObjId != 0) {
            // free last step Obj
            UspUportal.objFree(loginObjId);
        }

        // The config must be written before the send below, since the message itself carries no
        // credentials.
        loginObjId = UspUportal.objAlloc(UspSys.getInitialInstanceId(), 0);
        UspCfg uportalCfg = new UspCfg(UspSys.getInitialInstanceId(), 33);
        uportalCfg.setString(0, alias);
        uportalCfg.setString(2, alias);
        uportalCfg.setString(1, password);
        uportalCfg.setString(28, "TOKENINVALID");
        uportalCfg.setString(30, "USER_CMD");
        UspMessage msg = new UspMessage(UspSys.getInitialInstanceId(), 71, 0, loginObjId, 0);
        msg.send();
    }

    /**
     * Returns 1 for a null or empty token without touching any state; otherwise clears the alias
     * and password fields, puts the token in field 28, sends the same login sub-command 0 and
     * returns 0.
     */
    public static int loginWithToken(String token) {
        if (TextUtils.isEmpty(token)) {
            LogApi.e(TAG, "loginWithToken token is empty");
            return 1;
        }

        if (loginObjId != 0) {
            // free last step Obj
            UspUportal.objFree(loginObjId);
        }
        loginObjId = UspUportal.objAlloc(UspSys.getInitialInstanceId(), 0);
        UspCfg uportalCfg = new UspCfg(UspSys.getInitialInstanceId(), 33);
        uportalCfg.setString(0, null);
        uportalCfg.setString(2, null);
        uportalCfg.setString(1, null);
        uportalCfg.setString(28, token);
        uportalCfg.setString(30, "USER_CMD");
        UspMessage msg = new UspMessage(UspSys.getInitialInstanceId(), 71, 0, loginObjId, 0);
        msg.send();
        return 0;
    }

    /**
     * Sends sub-command 1 on the current login object without freeing it; after destroy or before
     * any login the id is 0.
     */
    public static void logout() {
        SciLog.logApi(TAG, "logout");
        UspMessage msg = new UspMessage(UspSys.getInitialInstanceId(), 71, 0, loginObjId, 1);
        msg.send();
    }

    /**
     * The result arrives as message 102 and is rebroadcast as
     * EVENT_UPORTAL_PROVISION_RESULT with PROV_TYPE_MODIFYPWD. Always returns 0.
     */
    public static int modifyPwd(String oldPwd, String newPwd, String reNewPwd) {
        // A new object is allocated on every call; the passwords go into message fields 2 to 4
        // rather than into the config block.
        modifyPwdObjId = UspUportal.objAlloc(UspSys.getInitialInstanceId(), 0);
        UspMessage msg = new UspMessage(UspSys.getInitialInstanceId(), 71, 0, modifyPwdObjId, 3);
        LogApi.i(TAG, "modifyPwd JEN_UPORTAL_MSG_MODIFYPWD : 3");
        msg.addString(2, oldPwd);
        msg.addString(3, newPwd);
        msg.addString(4, reNewPwd);
        msg.send();
        return 0;
    }

    /**
     * Sends sub-command 6 carrying both numbers in fields 5 and 6 and always returns 0; the result
     * is broadcast by the 105 handler.
     */
    public static int sendCtdCallRequest(String ctdcall_sender_number, String ctdcall_destination_number) {
        ctdCallObjId = UspUportal.objAlloc(UspSys.getInitialInstanceId(), 0);
        UspMessage msg = new UspMessage(UspSys.getInitialInstanceId(), 71, 0, ctdCallObjId, 6);
        LogApi.i(TAG, "ctd call JEN_UPORTAL_MSG_CTDCALL : 6");
        msg.addString(5, ctdcall_sender_number);
        msg.addString(6, ctdcall_destination_number);
        msg.send();
        return 0;
    }

    /**
     * Reads the service's URL from config, splits it with SciUportal.parseHttpUrl and returns the
     * selected part; returns null for an unknown service type, an unknown part type or a failed
     * parse.
     */
    public static String getParam(int serviceType,int type){
        String address = null;
        String value;

        int ret = 0;
        // parseHttpUrl fills this array in place, and four slots are needed because indices 0 to 3
        // are read below.
        String[] parameters = new String[]{"","","",""};

        UspCfg UspuportalCfg = new UspCfg(UspSys.getInitialInstanceId(), 33);
        switch (serviceType) {
            case SERVICE_TYPE_EAB:
                value = UspuportalCfg.getString(20);
                break;
            case SERVICE_TYPE_NAB:
                value = UspuportalCfg.getString(14);
                break;
            case SERVICE_TYPE_CAB:
                value = UspuportalCfg.getString(15);
                break;
            case SERVICE_TYPE_CABCONFIG:
                value = UspuportalCfg.getString(16);
                break;
            case SERVICE_TYPE_GROUPSERVER:
                value = UspuportalCfg.getString(13);
                break;
            case SERVICE_TYPE_PRESENCEPROXY:
                value = UspuportalCfg.getString(12);
                break;
            case SERVICE_TYPE_PUSH:
                value = UspuportalCfg.getString(17);
                break;
            case SERVICE_TYPE_MEDIAX:
                value = UspuportalCfg.getString(18);
                break;
            case SERVICE_TYPE_MMLTEL:
                value = UspuportalCfg.getString(21);
                break;
            case SERVICE_TYPE_DMS:
                value = UspuportalCfg.getString(19);
                break;
            default:
                return null;
        }

        // Even PARAM_TYPE_ALL requires a successful parse, although it returns the raw value.
        ret = SciUportal.parseHttpUrl(value, parameters);
        if (0 != ret) {
            SciLog.d(TAG, "SciUportal.parseHttpUrl is failed");
            return null;
        }

        switch (type){
            case PARAM_TYPE_ADDRESS:
                address = parameters[1];
                break;
            case PARAM_TYPE_PORT:
                address = parameters[2];
                break;
            case PARAM_TYPE_HTTPTYPE:
                address = parameters[0];
                break;
            case PARAM_TYPE_URI:
                address = parameters[3];
                break;
            case PARAM_TYPE_ALL:
                address = value;
                break;
            default:
                return null;
        }
        return address;
    }

    /**
     * Field 9 of the config block is returned as stored, possibly null.
     */
    public static String getToken() {
        UspCfg uportalCfg = new UspCfg(UspSys.getInitialInstanceId(), 33);
        return uportalCfg.getString(9);
    }

    /**
     * Field 24 of the config block is returned as stored.
     */
    public static String getUserRole() {
        UspCfg uportalCfg = new UspCfg(UspSys.getInitialInstanceId(), 33);
        return uportalCfg.getString(24);
    }

    /**
     * Field 23 of the config block is returned as stored.
     */
    public static String getConfResList(){
        UspCfg uportalCfg = new UspCfg(UspSys.getInitialInstanceId(), 33);
        return uportalCfg.getString(23);
    }

    /**
     * Field 2 is where login writes the alias and loginWithToken writes null.
     */
    public static String getUserName() {
        UspCfg uportalCfg = new UspCfg(UspSys.getInitialInstanceId(), 33);
        return uportalCfg.getString(2);
    }

    /**
     * Only the server address, port and transport are written; other major types are ignored, and
     * the result is always 0.
     */
    public static int setConfig(int majorType, int minorType, String value){
        UspCfg UspuportalCfg = new UspCfg(UspSys.getInitialInstanceId(), 33);
        switch (majorType) {
            case CONFIG_MAJOR_TYPE_SERVER_IP:
                UspuportalCfg.setString(4, value);
                break;
            case CONFIG_MAJOR_TYPE_SERVER_PORT:
                UspuportalCfg.setString(5, value);
                break;
            case CONFIG_MAJOR_TYPE_TRANSPORT_TYPE:
                UspuportalCfg.setString(6, value);
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * The two URL types go through getDefaultUrl, which may build and store a default; unknown
     * types return null.
     */
    public static String getConfig(int majorType, int minorType){
        UspCfg UspuportalCfg = new UspCfg(UspSys.getInitialInstanceId(), 33);
        switch (majorType) {
            case CONFIG_MAJOR_TYPE_SERVER_IP:
                return UspuportalCfg.getString(4);
            case CONFIG_MAJOR_TYPE_SERVER_PORT:
                return UspuportalCfg.getString(5);
            case CONFIG_MAJOR_TYPE_TRANSPORT_TYPE:
                return UspuportalCfg.getString(6);
            case CONFIG_MAJOR_TYPE_RESETPWD_URL:
                return getDefaultUrl(10);
            case CONFIG_MAJOR_TYPE_ADMIN_URL:
                return getDefaultUrl(11);
            default:
                return null;
        }
    }

    /**
     * Field 22 of the config block is returned as stored.
     */
    public static String getConfFactoryId(){
        UspCfg uportalCfg = new UspCfg(UspSys.getInitialInstanceId(), 33);
        return uportalCfg.getString(22);
    }

    /**
     * Sends the grab request on the current login object without rewriting credentials. Login
     * must have run first.
     */
    public static int grabLogin(){
        SciLog.d(TAG, "Uportal grab login.");
        // Sub-command 2 on the login object; message 104, which the callback logs as grab login,
        // reports the outcome.
        UspMessage msg = new UspMessage(UspSys.getInitialInstanceId(), 71, 0,
                loginObjId, 2);
        msg.send();
        return 0;
    }

    /**
     * Sends sub-command 5 on the current login object and always returns 0; the object itself is
     * not freed here.
     */
    public static int cancelLogin(){
        SciLog.d(TAG, "Uportal cancel login.");
        UspMessage msg = new UspMessage(UspSys.getInitialInstanceId(), 71, 0,
                loginObjId, 5);
        msg.send();
        return 0;
    }
}
