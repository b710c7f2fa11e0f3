/*
 * Tracks from system broadcasts whether a cellular call is active and, when holding is enabled,
 * keeps the call module's connected sessions on hold for as long as it lasts. onReceive turns each
 * broadcast into an idle flag and stores it in csCallStateIdle. It then calls unholdVoip when the
 * phone is idle, or holdVoip when it is not and holding is enabled. holdVoip and unholdVoip share
 * heldByCSCall, the ids this class put on hold, so unholding touches only those sessions. All
 * state is static and shared by every receiver instance.
 */
package com.huawei.rcs.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.huawei.rcs.log.LogApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the phone's cellular (CS) calls while monitoring is on ("MonitorSysCallStatus"): the CS
 * state is idle unless a CS call rings, is dialled or is off-hook. With "hold VoIP" set, the
 * connected calls of the call module are held when a CS call starts and unheld when it ends.
 */
public class CSCallStateReceiver extends BroadcastReceiver {
    private static final String TAG = "CSCallStateReceiver";

    private static boolean monitorCSCallState = true;
    private static boolean csCallHoldVoip;
    /**
     * Volatile so that a write from onReceive is seen by readers on other threads.
     */
    private static volatile boolean csCallStateIdle = true;
    /**
     * Accessed only from the two static synchronized methods, which guard it with the class lock.
     */
    private static final List<Long> heldByCSCall = new ArrayList<Long>();

    public static boolean isCSCallStateIdle() {
        return csCallStateIdle;
    }

    public static void setMonitorCSCallState(boolean monitor) {
        monitorCSCallState = monitor;
        // Turning monitoring off resets the state to idle and releases the calls held so far, so
        // they are not left on hold with nothing left to unhold them.
        if (!monitor) {
            csCallStateIdle = true;
            unholdVoip();
        }
    }

    public static boolean ifMonitorCSCallState() {
        return monitorCSCallState;
    }

    /** Sets whether a CS call holds the VoIP calls. */
    public static void isCSCallHoldVoip(boolean hold) {
        csCallHoldVoip = hold;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!monitorCSCallState) {
            return;
        }
        String action = intent.getAction();
        boolean idle;
        // An outgoing dial counts as busy even before the phone state broadcast arrives.
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
            idle = false;
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                idle = true;
            } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)
                    || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                idle = false;
            } else {
                // A missing or unknown state leaves the stored flag as it was.
                return;
            }
        } else {
            return;
        }
        LogApi.d(TAG, "onReceive " + action + " cs call idle: " + idle);
        csCallStateIdle = idle;
        if (idle) {
            unholdVoip();
        } else if (csCallHoldVoip) {
            holdVoip();
        }
    }

    private static synchronized void holdVoip() {
        List<CallSession> sessions = _CallApi.getCallSessionList();
        if (null == sessions) {
            return;
        }
        for (CallSession session : sessions) {
            // The contains check stops a second hold when several busy broadcasts arrive for one
            // call, for example a dial followed by OFFHOOK.
            if (CallSession.STATUS_CONNECTED == session.getStatus() && !heldByCSCall.contains(session.getSessionId())) {
                _CallApi.holdAudio(session.getSessionId());
                heldByCSCall.add(session.getSessionId());
            }
        }
    }

    private static synchronized void unholdVoip() {
        for (Long sessionId : heldByCSCall) {
            // Sessions that ended while held are skipped, but their ids are still cleared below.
            if (null != _CallApi.getCallSessionById(sessionId)) {
                _CallApi.unholdAudio(sessionId);
            }
        }
        heldByCSCall.clear();
    }
}
