/*
 * Handles a missed password during login, either by notifying the UI or by having the SDK read a
 * verify code from a data SMS. onPasswordMissed reads the same two config values as
 * NtyDmParmSmsReconfig to choose the path, and on the SDK path registers mParseUdhSmsReceiver on
 * the configured port. The receiver takes the first run of digits from the message via
 * parseVerifyCodeSms and passes it to SciCfg.startHttpsWithOTP. When no code is found it sends an
 * unknown-error status broadcast, and messages that isReconfigSms recognises are ignored.
 * Registration state lives in static fields, and registering uses _LoginApi.mContext, which must
 * already be set.
 */
package com.huawei.rcs.login.ntyhandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.login._LoginApi;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciSys;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParseUdhSmsHandler {
    
    private static final String TAG = "ParseUdhSmsReceiver";
    
    private static final String UI_PARSE_SMS = "1";
    private static final String SDK_PARSE_SMS = "0";        
    private static final String DEFAULT_NORMAL_SMS_PORT = "0";
    private static final String DEFAULT_UDH_SMS_PORT = "37273";
    
    /**
     * Overwritten on every onPasswordMissed call, then passed to the registration method as its
     * parameter.
     */
    private static String SmsPort = "";
    
    @SuppressWarnings("deprecation")
    public static void onPasswordMissed(Context context) {
        String isUiParseSms = LoginApi.getConfig(68, Integer.MAX_VALUE);
        if (null == isUiParseSms || isUiParseSms.equals("")) {
            isUiParseSms = DEFAULT_NORMAL_SMS_PORT;
        }
        
        SmsPort = LoginApi.getConfig(67, Integer.MAX_VALUE);
        if (null == SmsPort || SmsPort.equals("")) {
            SmsPort = DEFAULT_UDH_SMS_PORT;
        }
        
        // The UI path is taken when the value is "1" or the port is "0". NtyDmParmSmsReconfig
        // instead requires exactly "0" for the SDK path, so a value such as "2" with port "37273"
        // takes the SDK path here but not there.
        if (isUiParseSms.equals(UI_PARSE_SMS) 
                || SmsPort.equals(DEFAULT_NORMAL_SMS_PORT)) {
            SciLog.d(TAG, "UI parse OTP udh sms");
            SciLog.logNty(TAG, "send Password Missed broadcast to UI");
            
            Intent intentEx = new Intent("com.huawei.rcs.login.PASSWORD_MISSED");
            intentEx.putExtra("reason", 20);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intentEx);
        } else {
            SciLog.d(TAG, "SDK parse OTP udh sms");
            registerParseUdhSmsReceiver(SmsPort);
        }
    }
    
    private static BroadcastReceiver mParseUdhSmsReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }
            
            String verifyCode = parseVerifyCodeSms(context, intent);
            if (null == verifyCode || verifyCode.equals("")) {
                sendUnknowErrorBroadcast(context);
                return;
            } else if (isReconfigSms(context, verifyCode)) {
                return;
            }

            SciCfg.startHttpsWithOTP("", verifyCode);
        }
    };
    
    private static void registerParseUdhSmsReceiver(String SmsPort) {
        // Unregistering first keeps repeated password-missed events from leaving two registrations
        // of the same receiver.
        unregisterParseUdhSmsReceiver();
        IntentFilter filter = new IntentFilter("android.intent.action.DATA_SMS_RECEIVED");
        filter.addDataScheme("sms");
        filter.addDataAuthority("localhost", SmsPort);
        _LoginApi.mContext.registerReceiver(mParseUdhSmsReceiver, filter);
        isReceiverRegistered = true;
    }

    /**
     * Makes unregisterParseUdhSmsReceiver a no-op unless a registration is outstanding, so it can
     * be called at any time.
     */
    private static boolean isReceiverRegistered = false;

    public static void unregisterParseUdhSmsReceiver() {
        if (isReceiverRegistered) {
            _LoginApi.mContext.unregisterReceiver(mParseUdhSmsReceiver);
            isReceiverRegistered = false;
        }
    }
    
    
    private static String parseVerifyCodeSms(Context context, Intent intent) {
        
        String msgBody = "";
        Bundle bundle = intent.getExtras();
    
        SmsMessage[] msgs = null;
        byte data[] = null;
        if (null != bundle)
        {
            Object[] pdus = (Object[]) bundle.get("pdus");
            msgs = new SmsMessage[pdus.length];
            // As in NtyDmParmSmsReconfig, the last PDU with user data wins.
            for (int i = 0; i < msgs.length; i++)
            {
                msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
                if(msgs[i]== null || msgs[i].getUserData() == null)
                    continue;
                
                data = msgs[i].getUserData();
                
            }
        }
        
        if(null == data)
            return null;
        
        try {
            msgBody = new String(data, "UTF-16BE");
        } catch (UnsupportedEncodingException e) {
            // On failure msgBody stays empty, so the method falls through to return null.
            LogApi.d(TAG, "parseVerifyCodeSms() fail, take place  UnsupportedEncodingException ");
        }
        
        LogApi.d(TAG, "parseVerifyCodeSms() msgBody length = " + msgBody.length());
        if (msgBody.length() > 0) {
            if (isReconfigSms(context, msgBody)) {
                return msgBody;
            }
            
            // Only the first run of digits is returned: "code 1234, ref 99" yields "1234", and a
            // body with no digits yields null.
            Pattern pattern = Pattern.compile("\\d+");  
            Matcher matcher = pattern.matcher(msgBody);
            if (matcher.find()) {
                return matcher.group();
            }
        }
        
        return null;
    }
    
    /**
     * Makes the same subscriber ID and impi comparisons as NtyDmParmSmsReconfig.parseTriggerSms,
     * on text that is already decoded.
     */
    private static boolean isReconfigSms(Context context, String msgBody) {
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = mTelephonyMgr.getSubscriberId();
        if (msgBody.equals(imsi + "-rcscfg")) {
            return true;
        } else {
            String impi = SciCfg.getDmParam("./3GPP_IMS/RCS/Private_user_identity");
            if (msgBody.equals(impi + "-rcscfg")) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Reports status 2 with reason 6, the value mapReason uses for unrecognised codes, and sends
     * no detail reason.
     */
    private static void sendUnknowErrorBroadcast(Context context) {
        SciLog.logNty(TAG, "EVENT_LOGIN_STATUS_CHANGED: disconnected, reason unknow");
        Intent intentEx = new Intent("com.huawei.rcs.login.STATUS_CHANGED");
        intentEx.putExtra("old_status", SciSys.getServerLoginStatus());
        intentEx.putExtra("new_status", 2);
        intentEx.putExtra("reason", 6);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentEx);
    }

}
