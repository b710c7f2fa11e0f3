/*
 * Bound service through which client apps register a callback under an app key and ask for
 * authorization; binding initialises CaaSAuthManager, requests are passed to it, and postEvent
 * later delivers each outcome to the single callback mapped to the key.
 */
package com.huawei.rcs.service.auth;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.huawei.rcs.aidl.auth.ICaaSAuth;
import com.huawei.rcs.aidl.auth.ICaaSAuthCallback;
import com.huawei.rcs.log.LogApi;

import java.util.HashMap;

public class CaaSAuthService extends Service {
    private static final String TAG = "CaaSAuthService";

    private static final int FAIL = 0;
    private static final int SUCCESS = 1;

    @Override
    public IBinder onBind(Intent intent) {
        CaaSAuthManager authManager = CaaSAuthManager.instance();
        // Runs on every bind; only the first call registers the receiver.
        authManager.init(CaaSAuthService.this);
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Registrations go into both stores: the map routes events by app key, the list brackets each
     * delivery.
     */
    static final RemoteCallbackList<ICaaSAuthCallback> mCallbacks = new RemoteCallbackList<ICaaSAuthCallback>();
    /**
     * One callback per key: registering again with the same key replaces the mapped one, though
     * the old one stays in the list.
     */
    private static HashMap<String, ICaaSAuthCallback> mCallbacksMap = new HashMap<String, ICaaSAuthCallback>();

    public static synchronized void postEvent(String wEvent, Bundle bundle, String appKey) {
        LogApi.d(TAG, "postEvent wEvent = " + wEvent);

        ICaaSAuthCallback cb;
        synchronized (mCallbacksMap) {
            cb = mCallbacksMap.get(appKey);
        }
        // With no callback mapped to the key the event is dropped silently.
        if (cb == null) {
            return;
        }
        // Notify only the callback registered for this app key.
        mCallbacks.beginBroadcast();
        try {
            cb.handleEvent(wEvent, bundle, appKey);
        } catch (RemoteException e) {
            LogApi.d(TAG, "postEvent RemoteException!");
        } finally {
            // In finally so a failed call still ends the broadcast; the method's lock keeps two
            // broadcasts from overlapping, which RemoteCallbackList does not allow.
            mCallbacks.finishBroadcast();
        }

    }

    private final ICaaSAuth.Stub mBinder = new ICaaSAuth.Stub() {

        @Override
        public void registerCallback(String appKey, ICaaSAuthCallback cb) {
            synchronized (mCallbacksMap) {
                mCallbacksMap.put(appKey, cb);
            }
            mCallbacks.register(cb);
        }

        @Override
        public void unregisterCallback(String appKey, ICaaSAuthCallback cb) {
            synchronized (mCallbacksMap) {
                // Removal goes by key alone, so the mapped callback is dropped even if it is not
                // cb.
                mCallbacksMap.remove(appKey);
            }
            mCallbacks.unregister(cb);
        }

		@Override
		public void getApplicationAuth(String appPackageName, String appName,
				String appUserId, String appKey) throws RemoteException {
			LogApi.d(TAG, "enter getApplicationAuth : appPackageName= " + appPackageName + ", appName = " + appName + ", appUserId = " + appUserId);
			CaaSAuthManager authManager = CaaSAuthManager.instance();
			// The verdict arrives later through the receiver, not as a return value.
			authManager.getApplicationAuth(appPackageName, appName, appUserId, appKey);
		}

    };
}
