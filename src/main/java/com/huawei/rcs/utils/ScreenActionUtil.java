/*
 * Keeps the platform layer (SciSys) informed of whether the screen is unlocked and whether this
 * app is in the foreground, through one static instance. Creating the instance registers it as a
 * receiver for screen-off and user-present broadcasts and starts a daemon timer. The timer runs a
 * one-shot foreground check 30 seconds later, and each check schedules the next one. Broadcasts
 * and checks share the static last-state flags, so SciSys is told only of changes. Stopping
 * unregisters the receiver and cancels the timer, after which a start call can build a fresh
 * instance.
 */
package com.huawei.rcs.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.huawei.sci.SciLog;
import com.huawei.sci.SciSys;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScreenActionUtil extends BroadcastReceiver {
    private static String TAG = "ScreenActionUtil";
    private static Context mContext = null;
    private static ScreenActionUtil instance = null;
    private static Timer timer = null;
    private static TimerTask onForegroundChkTask = null;

    //这块用于记录上次检测前台和解锁状态
    private static boolean bLastOnForeground = false;
    /**
     * Both flags start false on construction, so the first foreground check or broadcast always
     * causes a report.
     */
    private static boolean bLastUnLock = false;

    /**
     * The Timer(true) thread is a daemon, so it does not keep the process alive. The context is
     * kept in a static field because the static unregister path needs it.
     */
    private ScreenActionUtil(Context context) {
        mContext = context;

        bLastOnForeground = false;
        bLastUnLock = false;

        timer = new Timer(true);
        registerScreenLockAUnlockReceiver();
        startOnForegroundChk();
    }

    /**
     * Does nothing when an instance already exists, so repeated calls register only one receiver
     * and start only one timer.
     */
    public static synchronized void startChkScreenStatus(Context context) {
        SciLog.d(TAG, "startChkScreenStatus instance = " + instance);
        if (null != instance) {
            return;
        }
        instance = new ScreenActionUtil(context);
    }

    /**
     * The receiver is unregistered before instance is cleared, because unregistering passes
     * instance as the receiver object.
     */
    public static synchronized void stopChkScreenStatus() {
        SciLog.d(TAG, "stopChkScreenStatus instance = " + instance);
        if (null == instance) {
            return;
        }
        unRegisterScreenLockAUnlockReceiver();
        stopOnForegroundChk();
        instance = null;
    }

    /**
     * Creates the instance on first use, like startChkScreenStatus, so calling this also starts
     * monitoring.
     */
    public static synchronized ScreenActionUtil getInstance(Context context) {
        if (null == instance) {
            instance = new ScreenActionUtil(context);
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Only these two actions are handled. Any other action leaves the state unchanged.
        if (action.equals(Intent.ACTION_USER_PRESENT)) {
            SciLog.d(TAG, "receive unlock broadcast");
            bLastUnLock = true;
            SciSys.setScreenUnLock(true);
        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            SciLog.d(TAG, "receive lock broadcast");
            bLastUnLock = false;
            SciSys.setScreenUnLock(false);
        }

    }

    /**
     * Reports only transitions. Three checks seeing foreground, foreground, background call
     * setAppOnForeGround(true) once and then setAppOnForeGround(false) once.
     */
    public void onForegroundChk() {
        //实时检测前台
        if (isOnForeground()) {
            SciLog.d(TAG, "find on foreground, bLastOnForeground = " + bLastOnForeground + ", bLastUnLock = " + bLastUnLock);
            //前台
            if (!bLastOnForeground) {
                bLastOnForeground = true;
                SciSys.setAppOnForeGround(true);
                // When the app newly comes to the foreground while the last known state is locked,
                // it also reports the screen as unlocked.
                if (!bLastUnLock) {
                    bLastUnLock = true;
                    SciSys.setScreenUnLock(true);
                }
            }
        } else {
            SciLog.d(TAG, "find on background, bLastOnForeground = " + bLastOnForeground);
            if (bLastOnForeground) {
                bLastOnForeground = false;
                SciSys.setAppOnForeGround(false);
            }
        }
        // Re-arms the next check. If stopOnForegroundChk has cleared the timer,
        // startOnForegroundChk returns and the cycle ends.
        startOnForegroundChk();
    }

    public boolean getbLastOnForeground() {
        return bLastOnForeground;
    }

    /**
     * Only the first running process whose name equals the package name decides the result. A null
     * list, or no matching process, counts as background.
     */
    private boolean isOnForeground() {
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        String packageName = mContext.getPackageName();

        boolean bOnForeground = false;
        for (RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)) {
                bOnForeground = false;
                if (RunningAppProcessInfo.IMPORTANCE_FOREGROUND == appProcess.importance) {
                    bOnForeground = true;
                }
                break;
            }
        }
        return bOnForeground;
    }

    private void registerScreenLockAUnlockReceiver() {
        SciLog.d(TAG, "registerScreenLockAUnlockReceiver");
        IntentFilter filter = new IntentFilter();
        //监听锁屏广播
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        //监听解屏广播
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(this, filter);
    }

    private static void unRegisterScreenLockAUnlockReceiver() {
        SciLog.d(TAG, "unRegisterScreenLockAUnlockReceiver");
        mContext.unregisterReceiver(instance);
    }

    /**
     * Locks on the class so that it does not interleave with the static stop method, which nulls
     * the timer under the same lock. Any pending task is cancelled first, leaving one scheduled
     * check.
     */
    private synchronized void startOnForegroundChk() {
        synchronized (ScreenActionUtil.class) {
            if (timer == null) {
                return;
            }
            if (onForegroundChkTask != null) {
                onForegroundChkTask.cancel();
            }
            onForegroundChkTask = new TimerTask() {
                @Override
                public void run() {
                    onForegroundChk();
                }
            };
            // The delay is 30000 ms. The task fires once, and repetition comes only from
            // onForegroundChk calling back here.
            timer.schedule(onForegroundChkTask, 30000);
        }
    }

    /**
     * The timer is cancelled and then nulled, so a check that is already running cannot schedule
     * another.
     */
    private static synchronized void stopOnForegroundChk() {
        SciLog.d(TAG, "stopOnForegroundChk");
        if (timer != null) {
            timer.cancel();
        }
        if (onForegroundChkTask != null) {
            onForegroundChkTask.cancel();
        }
        timer = null;
        onForegroundChkTask = null;
    }
}
