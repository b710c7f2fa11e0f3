/*
 * Forwards circuit-switched call events to SciCapq.notifyCsCallState. An outgoing call is reported
 * with code 3 only when the SIM is ready and the dialed number is non-empty. Any other action is
 * read as a phone state change, and its state extra selects code 2 for ringing, 0 for idle or 1
 * for off-hook.
 */
package com.huawei.rcs.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.sci.SciCapq;

public final class CsCallStateReceiver extends BroadcastReceiver
{
    public void onReceive(Context context, Intent intent) {
        
        String str = "ContactCsCallStateReceiver";
        LogApi.d(str, (new StringBuilder())
            .append("onReceive: action ")
            .append(intent.getAction()).toString());
        
        String action = intent.getAction();
        if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
            String number = intent
                .getStringExtra("android.intent.extra.PHONE_NUMBER");
            LogApi.d("ContactCsCallStateReceiver", (new StringBuilder())
                .append("onReceive outgoing numuber: ")
                .append(number).toString());
        
            // When the SIM is not ready, the outgoing call is only logged and no state is sent.
            if (!SysApi.PhoneUtils.isSimCardReady(context)) {
                LogApi.d("ContactCsCallStateReceiver", "SimCard is not ready");
            } else if (!TextUtils.isEmpty(number)) {
                SciCapq.notifyCsCallState(number, 3);
            }
            
        } else {
        String state = intent.getStringExtra("state");
        String number = intent.getStringExtra("incoming_number");
        LogApi.d("ContactCsCallStateReceiver", (new StringBuilder())
            .append("onReceive: cscall state ")
            .append(state)
            .append(" number = ")
            .append(number).toString());
        
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state))
        {
            // An empty incoming number is replaced by "invalidnumber", so the ringing report
            // always carries a number.
            if (TextUtils.isEmpty(number)) {
                number = "invalidnumber";
            }
            SciCapq.notifyCsCallState(number, 2);
        }
        
        // Idle and off-hook reports pass a null number. A state extra that matches none of the
        // three constants sends nothing.
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(state))
        {
            SciCapq.notifyCsCallState(null, 0);
        }
        
        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state))
        {
            SciCapq.notifyCsCallState(null, 1);
        }
        }
    }
}
