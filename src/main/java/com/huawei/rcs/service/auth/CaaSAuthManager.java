/*
 * Handles app authorization for the auth service: a client request is null-checked and sent to
 * AuthApi as a type-0 auth broadcast, the host's verdict comes back through CaaSAuthReceiver into
 * handleAuthResult, and the outcome with the last login user name is posted to the callback stored
 * for the app key. init, which binding calls, must have run before verdicts can reach this class.
 */
package com.huawei.rcs.service.auth;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.rcs.aidl.auth.ICaaSAuthConst;
import com.huawei.rcs.caassys.AuthApi;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.login.LoginApi;

public class CaaSAuthManager {

    private static String TAG = "CaaSAuthManager";
    private static CaaSAuthManager st_instance = null;

    /**
     * The unlocked check skips the lock once created; newInstance checks again under the lock so
     * racing callers build one instance.
     */
    public static CaaSAuthManager instance() {
        if (st_instance == null) {
            newInstance();
        }
        return st_instance;
    }

    protected static synchronized void newInstance() {
        if (st_instance == null)
            st_instance = new CaaSAuthManager();
    }

    private CaaSAuthReceiver authReceiver = null;

    public void init(Context context) {
    	LogApi.d(TAG,"enter init!");
        // Binding calls this each time; the non-null receiver stops later calls from registering a
        // second one.
        if (authReceiver != null) {
            return; // registered by an earlier bind
        }
        authReceiver = new CaaSAuthReceiver();

        IntentFilter authFilter = new IntentFilter();
        authFilter.addAction("com.huawei.rcs.call.BROADCAST_APPLICATION_AUTH_RESULT");
        
        LocalBroadcastManager.getInstance(context).registerReceiver(authReceiver, authFilter);
    }
    
    public static void postAppHpNumber(boolean retCode, String homeNumber, String appkey) {
		LogApi.d(TAG, "enter postAppHpNumber : retCode = " + retCode + ",homeNumber = " + homeNumber);
		String wEvent = ICaaSAuthConst.BROADCAST_APPLICATION_AUTH_RESLULT;
		Bundle bundle = new Bundle();
		bundle.putString(ICaaSAuthConst.PARAM_APP_AUTH_NUMBER, homeNumber);
		// true maps to AUTH_SUCCESS (0) and false to AUTH_FAILED (1); for true and "5551234" the
		// bundle holds app_home_number "5551234" and app_auth_retcode 0.
		bundle.putInt(ICaaSAuthConst.PARAM_APP_AUTH_RETCODE, retCode ? ICaaSAuthConst.AUTH_SUCCESS : ICaaSAuthConst.AUTH_FAILED);
		CaaSAuthService.postEvent(wEvent, bundle, appkey); 
	}
    
    public void getApplicationAuth(String appPackageName, String appName, String appUserId, String appKey) {
		if(appName == null || appUserId == null || appKey == null || appPackageName == null){
			postAppHpNumber(false, null, appKey);
			return;
		}
		// Type 0 marks an app auth request, the only type handleAuthResult acts on.
		int authtype = 0;
		Bundle bundle = new Bundle();
		AuthApi.sendGainAuthBroadCast(appName, appUserId, appKey, appPackageName, authtype, bundle);
    }
    
    public void handleAuthResult(boolean authResult, int authType, String appKey, Bundle bundle){
    	LogApi.d(TAG, "enter handleAuthResult : authResult=" + authResult + ",authType = " + authType);

		// Verdicts of other types are ignored here; CaaSCallManager receives the same broadcast
		// and handles types 1 to 3.
		if (!authResult && authType == 0) {
			postAppHpNumber(false, null, appKey);
			return;
		}
		//	获取本机号码
		if (authType == 0) {
			String homeNumber = LoginApi.getLastUserName();
			// A success with no stored user name is still reported to the client as a failure.
			if(homeNumber != null){
				postAppHpNumber(true, homeNumber, appKey);
			}else{
				postAppHpNumber(false, null, appKey);
			}
		}
    }
}
