/*
 * Listens for a data SMS on a configured port and, when its body names this subscriber, logs the
 * user out and tells the UI. registerNetCfgTriggerReceiver calls isSdkParseUdhSms, which also
 * stores the port in the shared SmsPort field. Only when that check passes does it register
 * NetCfgTriggerReceiver for that port. On each message the receiver runs parseTriggerSms and, on a
 * match, reStartRCS. The static mContext and isReceiverRegistered let
 * unRegisterNetCfgTriggerReceiver undo the registration later.
 */
package com.huawei.rcs.login.ntyhandler;

import android.app.NotificationManager;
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
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciLog;

import java.io.UnsupportedEncodingException;

public class NtyDmParmSmsReconfig {
	
	private static final String TAG = "NtyDmParmSmsReconfig"; 
	/**
	 * Stored by registerNetCfgTriggerReceiver; unregistering uses this stored context, not the
	 * argument passed to it.
	 */
	private static Context mContext;
	private static String SmsPort = "";
	
	private static final String SDK_PARSE_SMS = "0";		
	private static final String DEFAULT_NORMAL_SMS_PORT = "0";
	private static final String DEFAULT_UDH_SMS_PORT = "37273";
		
	public static void registerNetCfgTriggerReceiver(Context context) {
		mContext = context;
		// Must run before the filter is built, because it is what loads SmsPort.
		if (isSdkParseUdhSms()) {
			SciLog.d(TAG, "SDK reconfig DM param");
			 IntentFilter filter = new IntentFilter("android.intent.action.DATA_SMS_RECEIVED");
			 filter.addDataScheme("sms");
	         filter.addDataAuthority("localhost", SmsPort);
			 mContext.registerReceiver(NetCfgTriggerReceiver, filter);
			 isReceiverRegistered = true;
		} else {
			SciLog.d(TAG, "UI reconfig DM param");
		}
	}
	
	/**
	 * Guards unregistering, so an unregister call without a prior registration, or a second one,
	 * does nothing.
	 */
	private static boolean isReceiverRegistered = false;

	public static void unRegisterNetCfgTriggerReceiver(Context context) {
		if (isReceiverRegistered) {
			mContext.unregisterReceiver(NetCfgTriggerReceiver);
			isReceiverRegistered = false;
		}
	}
	
	@SuppressWarnings("deprecation")
	private static boolean isSdkParseUdhSms() {
		// Returns true only when this value is "0" and the port is not "0". A missing or empty
		// value counts as "0" and a missing port becomes "37273", so with neither set the SDK path
		// is taken; "1", or a port of "0", gives false.
		String isUiParseSms = LoginApi.getConfig(68, Integer.MAX_VALUE);
        if (null == isUiParseSms || isUiParseSms.equals("")) {
            isUiParseSms = DEFAULT_NORMAL_SMS_PORT;
        }
        
        SmsPort = LoginApi.getConfig(67, Integer.MAX_VALUE);
        if (null == SmsPort || SmsPort.equals("")) {
        	SmsPort = DEFAULT_UDH_SMS_PORT;
        }
        
        if (isUiParseSms.equals(SDK_PARSE_SMS) 
        			&& !SmsPort.equals(DEFAULT_NORMAL_SMS_PORT)) {
            return true;
        }
        return false;
	}
	
	private static BroadcastReceiver NetCfgTriggerReceiver = new BroadcastReceiver() {
	    public void onReceive(Context context, Intent intent) {
	    	SciLog.d(TAG, "NetCfgTrigger broadcast receive");
	    	if (parseTriggerSms(context, intent)) {
	    		reStartRCS(context);
	    	}
	    }
	};
	
	/**
	 * Sets both SciCfg version arguments to 0, clears all notifications and logs out, then sends
	 * PARAM_RECONFIG with reason 39 through the local broadcast manager, so only receivers in this
	 * process get it.
	 */
	private static void reStartRCS(Context context) {
    	SciCfg.setVers(0, 0);
    	// Cancel Notification
    	NotificationManager mNotificationManager = (NotificationManager) context
    	         .getSystemService(Context.NOTIFICATION_SERVICE);
    	mNotificationManager.cancelAll();
    	// Logout
    	LoginApi.logout();
    	
        Intent intentEx = new Intent("com.huawei.rcs.login.PARAM_RECONFIG");
        intentEx.putExtra("reason", 39);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentEx);

        SciLog.logNty(TAG, "EVENT_PARAM_RECONFIG: notify UI logout");
    }
	
	/**
	 * True only when the decoded user data equals the subscriber ID or the impi DM parameter
	 * followed by "-rcscfg"; the DM parameter is read only when the subscriber ID does not match.
	 */
	private static boolean parseTriggerSms(Context context, Intent intent) {	            
		String msgBody = "";
	    Bundle bundle = intent.getExtras();
	
		SmsMessage[] msgs = null;
		byte data[] = null;
	    if (null != bundle)
	    {
	        Object[] pdus = (Object[]) bundle.get("pdus");
	        msgs = new SmsMessage[pdus.length];
	        // Each PDU with user data overwrites data, so only the last such PDU is decoded; PDUs
	        // without user data are skipped.
	        for (int i = 0; i < msgs.length; i++)
	        {
	        	msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
	        	if(msgs[i]== null || msgs[i].getUserData() == null)
	        		continue;
	        	data = msgs[i].getUserData();
	        }
	        
	        if(data == null)
	    		return false;
	        
	        try {
				// A missing bundle leaves msgBody empty, which makes the method return false
				// below.
				msgBody = new String(data, "UTF-16BE");
			} catch (UnsupportedEncodingException e) {
				LogApi.e(TAG, "msgBody turn to UTF-16BE failed.");
				return false;
			}
	        LogApi.i(TAG, "msgBody = " + msgBody);
	    }

	    if (msgBody.length() > 0) {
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
	    }
		return false;
	}
}
