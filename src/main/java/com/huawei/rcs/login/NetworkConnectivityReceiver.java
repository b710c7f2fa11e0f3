/*
 * Runs on each connectivity broadcast and reports the resulting state to SysApi.NetUtils, either
 * as a disconnect or as a connect.
 */
package com.huawei.rcs.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.rcs.system.SysApi;
import com.huawei.sci.SciLog;

public class NetworkConnectivityReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkConnectivityReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = cm.getActiveNetworkInfo();
        // The Ethernet check comes first. When Ethernet use is set but Ethernet is not connected,
        // a disconnect is reported even if another active network is available.
        if (SysApi.NetUtils.isUseEthernet()
                && !SysApi.NetUtils.isEtherNetConnected(context)) {
            SciLog.d(TAG, "Ethernet network connection change to unavailable");
            SysApi.NetUtils.notifyNetDisconnect(context);
        } else if (networkinfo == null || !networkinfo.isAvailable()) {
            SciLog.d(TAG, "network connection change to unavailable");
            SysApi.NetUtils.notifyNetDisconnect(context);
        } else {
            SciLog.d(TAG, "network connection change to available");
            SysApi.NetUtils.netConnect(context, true);
        }
    }

}
