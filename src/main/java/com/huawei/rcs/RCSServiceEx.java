/*
 * Abstract service base like RCSService, logging under its own tag, restarting sticky and refusing
 * binding.
 */
package com.huawei.rcs;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * 服务基类
 */
public abstract class RCSServiceEx extends Service {

    private static final String TAG = "RCSServiceEx";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means clients cannot bind unless a subclass overrides this.
        return null;
    }
}
