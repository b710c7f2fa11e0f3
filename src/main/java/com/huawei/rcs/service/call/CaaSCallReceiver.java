/*
 * Turns local broadcasts from the call stack into CaaSCallManager calls: status and resolution
 * changes are forwarded only for sessions marked as SP video calls, an incoming invitation starts
 * per-app authorization, and auth verdicts go to handleAuthResult. Any other registered action
 * matches no branch and is ignored.
 */
package com.huawei.rcs.service.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.rcs.call.CallSession;
import com.huawei.rcs.log.LogApi;

public class CaaSCallReceiver extends BroadcastReceiver {
    CaaSCallManager callManager = null;
    String TAG = "CaaSCallReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Fetched again on each broadcast, so the field holds the singleton before any branch uses
        // it.
        callManager = CaaSCallManager.instance();
        LogApi.d(TAG, "sAction = " + action);
        if (action.equals("com.huawei.rcs.call.STATUS_CHANGED")) //通话状态改变
        {
            CallSession session = (CallSession) intent.getSerializableExtra("call_session");
            // Missing statuses read as 0, the idle code, and are forwarded as is.
            int iOldStatus = intent.getIntExtra("old_status", 0);
            int iNewStatus = intent.getIntExtra("new_status", 0);

            if (session == null) {
                return;
            }

            // Unmarked sessions are not reported to any app.
            if (session.isSpVideoCall() == false) {
                return;
            }

            callManager.postSpCallStatusChangedEvent(session, iOldStatus, iNewStatus);

        } else if (action.equals("com.huawei.rcs.call.VIDEO_RESOLUTION_CHANGE")) {
            Bundle bundle = intent.getExtras();
            CallSession session = (CallSession) intent.getSerializableExtra("call_session");
            // Both the session and the extras are needed; without either nothing is posted.
            if (session == null || bundle == null) {
                return;
            }

            // Absent values read as 0, so a width or height missing from the broadcast reaches the
            // client as 0.
            int iVideoType = bundle.getInt("video_type");
            int iWidth = bundle.getInt("video_width");
            int iHeight = bundle.getInt("video_height");

            if (session.isSpVideoCall() == false) {
                return;
            }
            callManager.postSpResolutionChangeEvent(session, iVideoType, iWidth, iHeight);
        } else if (action.equals("com.huawei.rcs.call.VIDEO_ENCODERESOLUTION_CHANGE")) {
            Bundle bundle = intent.getExtras();
            CallSession session = (CallSession) intent.getSerializableExtra("call_session");
            if (session == null || bundle == null) {
                return;
            }

            int iVideoType = bundle.getInt("video_type");
            int iHeight = bundle.getInt("video_height");
            int iWidth = bundle.getInt("video_width");
            // A missing flag reads as false.
            boolean bRestartCamera = bundle.getBoolean("video_restartcamera");

            if (session.isSpVideoCall() == false) {
                return;
            }
            // Width goes before height, matching the manager's parameter order whatever order they
            // were read in.
            callManager.postEncodeResolutionChangeEvent(session, iVideoType, iWidth, iHeight, bRestartCamera);

        } else if (action.equals("com.huawei.rcs.call.INVITATION")) { //来电
            CallSession session = (CallSession) intent.getSerializableExtra("call_session");
            if (session != null) {
                // A null session skips authorization, so no app hears of that call.
                callManager.askInvitationAuth(session);
            }
        } else if (action.equals("com.huawei.rcs.call.BROADCAST_APPLICATION_AUTH_RESULT")) //认证结果广播
        {
            // CaaSAuthReceiver gets this same broadcast; defaults false and 0 make a bare
            // broadcast a refusal of type 0, which the call manager ignores.
            boolean authResult = intent.getBooleanExtra("auth_result", false);
            int authType = intent.getIntExtra("auth_type", 0);
            String appKey = intent.getStringExtra("app_key");
            Bundle bundle = intent.getBundleExtra("app_bundle");
            callManager.handleAuthResult(authResult, authType, appKey, bundle);
        }
    }
}
