/*
 * Passes the host's local auth-result broadcast to the CaaSAuthManager singleton; a missing result
 * reads as false and a missing type as 0, which that manager reports as a failed app auth.
 */
package com.huawei.rcs.service.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CaaSAuthReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		CaaSAuthManager authManager = CaaSAuthManager.instance();
		String action = intent.getAction();
		if (action.equals("com.huawei.rcs.call.BROADCAST_APPLICATION_AUTH_RESULT")) //认证结果广播
		{  
			boolean authResult = intent.getBooleanExtra("auth_result", false);
			int authType = intent.getIntExtra("auth_type", 0);
			String appKey = intent.getStringExtra("app_key");
			Bundle bundle = intent.getBundleExtra("app_bundle");
			authManager.handleAuthResult(authResult, authType, appKey, bundle);
		}
	}
}
