/*
 * Turns login status notifications into local STATUS_CHANGED broadcasts. onReceive reads the new
 * status, reason and detail reason from the notification buffer and hands them to one handler per
 * status; statuses outside 0 to 4 only get logged. Each broadcast takes old_status from
 * SciSys.getServerLoginStatus at send time. Disconnected, retry and idle send a reason passed
 * through mapReason, while connected, connecting and forced logout send fixed reasons. The
 * connected handler also restarts the keep-alive timer, and the idle and forced-logout paths may
 * clear the stored user config for auto-created accounts.
 */
package com.huawei.rcs.login.ntyhandler;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.rcs.client.ClientApi;
import com.huawei.rcs.login._LoginApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.sci.INotifyReceiver;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciSys;
import com.huawei.sci.SciXBuffer;

public class NtyUserStatusChanged implements INotifyReceiver {
    private static final String TAG = "NtyUserStatusChanged";
    
    private static final String eventID = "Ca_L";
    private static final String successRate = "Success_Rate";
    private static final String successRateAutoTest = "Success_Rate_AutoTest";
    
    /**
     * May be null; onUserConnected checks it before touching the keep-alive timer.
     */
    private Context mContext;
    private LocalBroadcastManager mLocalBroadcastManager;
    
    public NtyUserStatusChanged(Context context) {
        mContext = context;
        // Fetched once here so every handler sends through the same process-local manager.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
    }
    
    
    @Override
    public void onReceive(int ntyId) {
        // Fields 102, 103 and 14 default to 0, so an absent field is read as status 0, reason 0 or
        // detail reason 0.
        int newStatus = SciXBuffer.XBufGetFiledIntX(ntyId, 102, 0, 0);
        int reason = SciXBuffer.XBufGetFiledIntX(ntyId, 103, 0, 0);
        long detailreason = SciXBuffer.XBufGetFiledLongX(ntyId, 14, 0, 0L);
        
        SciLog.i(TAG, "onReceive: detailreason = " + detailreason 
                + " reason = " + reason
                + " newStatus = " + newStatus);
        
        // dispatch on the new login status
        if (1 == newStatus) {
            onUserConnected(reason);
            
        } else if (3 == newStatus) {
            onUserConnecting(reason);
            return;
            
        } else if (2 == newStatus) {
            onUserDisconnected(reason, detailreason);
            return;
            
        } else if (4 == newStatus) {
            onUserDisconnecting(reason);
            return;
        } else if (0 == newStatus) {
        	// Raw reason 7 is tested first, so it takes the forced-logout path even when the
        	// detail reason is 503.
        	if (7 == reason) {
        		onUserIdleForServerForceLogout();
        		return;
        	}
        	
        	// A detail reason of 503 goes out as status 5 with the expire value from field 17,
        	// which is read only on this path; any other detail reason goes out as status 2.
        	if (detailreason == 503) {
				long expire = SciXBuffer.XBufGetFiledLongX(ntyId, 17, 0, 0L);
				onUserRetryLogin(reason, detailreason, expire);
			} else {
				onUserIdle(reason, detailreason);
			}
            
            return;
        }
    }
    
    /**
     * The reason argument is not used; the broadcast always carries reason -1.
     */
    private void onUserConnected(int reason) {
        SciLog.logNty(TAG, "EVENT_LOGIN_STATUS_CHANGED: connected");
        
        if (null != mContext) {
            SysApi.KeepAlive.stopKeepAlive(mContext);
            // The period is 80% of the SciSys timer length, multiplied before dividing so integer
            // division keeps precision: a length of 600 gives 800 * 600 / 1000 = 480. The timer is
            // stopped before the period changes and started again after.
            long inteval = SciSys.getKeepAliveTimerLen();
            SciLog.i(TAG, "onUserConnected inteval = " + inteval);
            SysApi.KeepAlive.setKeepAlive(800 * inteval / 1000) ;
            SysApi.KeepAlive.startKeepAlive(mContext);
        }
            
        Intent intentEx = new Intent("com.huawei.rcs.login.STATUS_CHANGED");
        intentEx.putExtra("old_status", SciSys.getServerLoginStatus());
        intentEx.putExtra("new_status", 1);
        intentEx.putExtra("reason", -1);
        mLocalBroadcastManager.sendBroadcast(intentEx);
    }
    
    /**
     * Sends status 2 with the mapped reason and the raw detail reason, the same status onUserIdle
     * uses, so receivers see both paths alike.
     */
    private void onUserDisconnected(int reason, long detailreason) {
        int newReason = mapReason(reason);
        SciLog.logNty(TAG, "EVENT_LOGIN_STATUS_CHANGED: disconnected, reason " + newReason + " detailreason " + detailreason);

        Intent intentEx = new Intent("com.huawei.rcs.login.STATUS_CHANGED");
        intentEx.putExtra("old_status", SciSys.getServerLoginStatus());
        intentEx.putExtra("new_status", 2);
        intentEx.putExtra("reason", newReason);
        intentEx.putExtra("detailreason", detailreason);
        mLocalBroadcastManager.sendBroadcast(intentEx);

    }
    
    /**
     * Status 5 is produced only here, for idle with detail reason 503; expire carries field 17 of
     * the notification, or 0 if that field is absent.
     */
    private void onUserRetryLogin(int reason, long detailreason, long expires) {
        int newReason = mapReason(reason);
        SciLog.logNty(TAG, "EVENT_LOGIN_STATUS_CHANGED: disconnected, reason " + newReason + " detailreason = " + detailreason +  " expires " + expires);

        Intent intentEx = new Intent("com.huawei.rcs.login.STATUS_CHANGED");
        intentEx.putExtra("old_status", SciSys.getServerLoginStatus());
        intentEx.putExtra("new_status", 5);
        intentEx.putExtra("reason", newReason);
        intentEx.putExtra("detailreason", detailreason);
        intentEx.putExtra("expire", expires);
        mLocalBroadcastManager.sendBroadcast(intentEx);
    }
    
    /**
     * Only logs; status 4 produces no broadcast.
     */
    private void onUserDisconnecting(int reason) {
        SciLog.logNty(TAG, "EVENT_LOGIN_STATUS_CHANGED: disconnecting reason " + reason);
    }
    
    private void onUserConnecting(int reason) {
        SciLog.logNty(TAG, "EVENT_LOGIN_STATUS_CHANGED: connecting");
        
        Intent intentEx = new Intent("com.huawei.rcs.login.STATUS_CHANGED");
        intentEx.putExtra("old_status", SciSys.getServerLoginStatus());
        intentEx.putExtra("new_status", 3);
        intentEx.putExtra("reason", -1);
        mLocalBroadcastManager.sendBroadcast(intentEx);
    }
    
    private void onUserIdle(int reason, long detailreason) {
        int newReason = mapReason(reason);
        SciLog.logNty(TAG, "EVENT_LOGIN_STATUS_CHANGED: idle, reason " + newReason + ";detailreason:" + detailreason);
        
        // Clear user config on authentication failure if the account was auto-created
        if (3 == reason
                && ClientApi.isAutoCreateAccount()) {
            // The test uses raw reason 3, which mapReason turns into 0 for the broadcast sent
            // below.
            _LoginApi.clearUserCfg();
        }
        
        Intent intentEx = new Intent("com.huawei.rcs.login.STATUS_CHANGED");
        intentEx.putExtra("old_status", SciSys.getServerLoginStatus());
        intentEx.putExtra("new_status", 2);
        intentEx.putExtra("reason", newReason);
        intentEx.putExtra("detailreason", detailreason);
        mLocalBroadcastManager.sendBroadcast(intentEx);
        
    }
    
    /**
     * Reached for status 0 with raw reason 7; it sends reason 5, the value mapReason gives for 7,
     * and no detail reason. It cancels notifications through _LoginApi.mContext rather than this
     * object's context, so that static must be set.
     */
    private void onUserIdleForServerForceLogout() {
        SciLog.logNty(TAG, "EVENT_LOGIN_STATUS_CHANGED: disconnected, force logout");

        if (ClientApi.isAutoCreateAccount()) {
            _LoginApi.clearUserCfg();
        }
        
        // Cancel Notification
        NotificationManager mNotificationManager = (NotificationManager) _LoginApi.mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        
        Intent intentEx = new Intent("com.huawei.rcs.login.STATUS_CHANGED");
        intentEx.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentEx.putExtra("old_status", SciSys.getServerLoginStatus());
        intentEx.putExtra("new_status", 2);
        intentEx.putExtra("reason", 5);
        mLocalBroadcastManager.sendBroadcast(intentEx);
        
    }
    
    /**
     * Codes 0 to 11 are renumbered, for example 3 becomes 0, 0 becomes 4, 7 becomes 5 and 8
     * becomes 26. Codes 12, 16 to 20, 25, 29 and 31 to 38 pass through unchanged. Any other code,
     * such as 13, 30 or a negative value, becomes 6.
     */
    private int mapReason(int reason) {
        int newReason = 6;
        switch (reason) {
            case 0:
                newReason = 4;
                break;
                
            case 1:
                newReason = 1;
                break;
                
            case 2:
                newReason = 2;
                break;
                
            case 3:
                newReason = 0;
                break;

            case 4:
                newReason = 3;
                break;
            
            case 5:
                newReason = 10;
                break;
                
            case 6:
                newReason = 8;
                break;
            
            case 7:
                newReason = 5;
                break;
                
            case 8:
                newReason = 26;
                break;  
                
            case 9:
                newReason = 27;
                break;
                
            case 10:
                newReason = 28;
                break;
                
            case 11:
                newReason = 7;
                break;                

            case 12:
                newReason = 12;
                break;

            case 16:
                newReason = 16;
                break;
                
            case 17:
                newReason = 17;
                break;
                
            case 18:
                newReason = 18;
                break;
                
            case 19:
                newReason = 19;
                break;
                
            case 20:
                newReason = 20;
                break;
            
            case 25:
            	newReason = 25;
        	    break;
        	    
            case 29:
            	newReason = 29;
            	break;        	    
            
            case 31:
            	newReason = 31;
            	break;
            case 32:
            	newReason = 32;
            	break;
            case 33:
            	newReason = 33;
            	break;
            case 34:
            	newReason = 34;
            	break;	
            case 35:
            	newReason = 35;
            	break;
            case 36:
                newReason = 36;
                break;
            case 37:
                newReason = 37;
                break;
            case 38:
            	newReason = 38;
            	break;
            default:
                newReason = 6;
                break;
        }
        
        return newReason;
    }
    
    private String mapReasonToStr(int reason) {
        String strReasonCode = "Reason_Unknown";

        switch (reason) {
            case 1:
                strReasonCode = "Connect_Err";
                break;
                
            case 3:
                strReasonCode = "Auth_Failed";
                break;
                
            case 4:
                strReasonCode = "Wrong_Local_Time";
                break;
                
            case 6:
                strReasonCode = "User_Cancle";
                break;
                
            case 2:
                strReasonCode = "Server_Busy";
                break;
                
            case 8:
            	strReasonCode = "Accesstoken_Invalid";
            	break;
            	
            case 9:
            	strReasonCode = "Accesstoken_Expired";
            	break;
            case 10:
            	strReasonCode = "Appkey_Invalid";
            	break;
            default:
                break;
        }
        
        return strReasonCode;
    }
}
