/*
 * Exposes call control through a bound Android service. onBind initializes the CaaSCallManager
 * singleton and returns an ICaaSCall binder whose methods log each request and forward it, either
 * to the manager (placing and accepting calls) or to _CallApi (hang-up, video surfaces and window
 * layout). Clients register one callback per app key, and the static postEvent delivers an event
 * only to that key's callback. The callback map is static, so every binding shares it, and access
 * to it is guarded by locking on the map itself. Binder methods that use callManager rely on
 * onBind having set it first.
 */
package com.huawei.rcs.service.call;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.view.Surface;

import com.huawei.rcs.aidl.call.ICaaSCall;
import com.huawei.rcs.aidl.call.ICaaSCallCallback;
import com.huawei.rcs.call.CallSession;
import com.huawei.rcs.call._CallApi;
import com.huawei.rcs.log.LogApi;

import java.util.HashMap;

public class CaaSCallService extends Service {
	private static final String TAG = "CaaSCallService";
	CaaSCallManager callManager = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Runs before the binder is handed out, so callManager is set and initialized with this
		// service before any client call reaches it.
		callManager = CaaSCallManager.instance();
		callManager.init(this);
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

	private final static RemoteCallbackList<ICaaSCallCallback> mCallbacks = new RemoteCallbackList<ICaaSCallCallback>();

	/**
	 * Holds one callback per app key. Registering again with the same key replaces the map entry,
	 * while the earlier callback stays registered in mCallbacks.
	 */
	static HashMap<String, ICaaSCallCallback> mCallbacksMap = new HashMap<String, ICaaSCallCallback>();

	public static void postEvent(String wEvent, Bundle bundle, String appKey) {
		LogApi.d(TAG, "postEvent wEvent = " + wEvent);
		ICaaSCallCallback cb;
		// Only the lookup is done under the lock, so the remote call below does not hold the map
		// while it runs.
		synchronized (mCallbacksMap) {
			cb = mCallbacksMap.get(appKey);
		}
		// An unknown app key, or one whose callback was unregistered, drops the event silently.
		if (cb == null) {
			return;
		}
		// Only the callback registered for this app key receives the event
		mCallbacks.beginBroadcast();
    		// A RemoteException from a dead or failing client is logged and swallowed, so the
    		// finishBroadcast paired with beginBroadcast still runs.
    		try
			{
				cb.handleEvent(wEvent, bundle, appKey);
			}
    		catch(RemoteException e) {
    			LogApi.d(TAG, "postEvent RemoteException!");
    		}
    		mCallbacks.finishBroadcast();
	}

	private final ICaaSCall.Stub mBinder = new ICaaSCall.Stub() {
		public void registerCallback(String appKey, ICaaSCallCallback cb) {
			synchronized (mCallbacksMap) {
				mCallbacksMap.put(appKey, cb);
			}
			mCallbacks.register(cb);
		}

		// Removes the map entry by key alone, whatever callback is passed; the passed callback is
		// what gets unregistered from mCallbacks.
		public void unregisterCallback(String appKey, ICaaSCallCallback cb) {
			synchronized (mCallbacksMap) {
				mCallbacksMap.remove(appKey);
			}
			mCallbacks.unregister(cb);
		}

		public void initiateVideoCall(String number, String appUserId, String appKey)
				throws RemoteException {
			LogApi.d(TAG, "enter initiateVideoCall : " + "number = " + number + ",appUserId = "
					+ appUserId);
			callManager.initiateVideoCall(number, appUserId, appKey);
		}

		public void accept(long sessionId, int callType, String appUserId, String appKey)
				throws RemoteException {
			LogApi.d(TAG, "enter accept : " + "sessionId = " + sessionId + ", callType = "
					+ callType + ",appUserId = " + appUserId);
			callManager.accept(sessionId, callType, appUserId, appKey);
		}

		public void terminate(long sessionId) throws RemoteException {
			LogApi.d(TAG, "enter terminate : sessionId = " + sessionId);
			// A session known locally is terminated through its own object. Otherwise the id is
			// passed straight to _CallApi.terminateCall.
			CallSession session = _CallApi.getCallSessionById(sessionId);
			if (session != null) {
				session.terminate(); // a local hang-up
			} else {
				_CallApi.terminateCall(sessionId);
			}
		}

		public void createLocalPreviewSurface(Surface localSurface) throws RemoteException {
			LogApi.d(TAG, "enter createLocalPreviewSurface");
			_CallApi.createLocalPreviewSurface(localSurface);
		}

		public void openLocalView() throws RemoteException {
			LogApi.d(TAG, "enter openLocalView");
			_CallApi.openLocalView();
		}

		public void closeLocalView() throws RemoteException {
			LogApi.d(TAG, "enter closeLocalView");
			_CallApi.closeLocalView();
		}

		public void createLocalVideoSurface(Surface localSurface) throws RemoteException {
			LogApi.d(TAG, "enter createLocalVideoSurface");
			_CallApi.createLocalVideoSurface(localSurface);
		}

		public void createRemoteVideoSurface(Surface remoteSurface) throws RemoteException {
			LogApi.d(TAG, "enter createRemoteVideoSurface");
			_CallApi.createRemoteVideoSurface(remoteSurface);
		}

		public void showVideoWindow(long sessionId) throws RemoteException {
			LogApi.d(TAG, "enter showVideoWindow : sessionId = " + sessionId);
			_CallApi.showVideoWindow(sessionId);
		}

		public void setRegion(int type, int left, int top, int width, int height, int layer) throws RemoteException {
			LogApi.d(TAG, "enter setRegion : type = " + type + ",left" + left + ",top = " + top + ", width = " + width + ",height = " + height + ",layer = " + layer);
			_CallApi.setRegion(type, left, top, width, height, layer);
		}

		public void setVisible(int type, boolean visible) throws RemoteException {
			LogApi.d(TAG, "enter setVisible : type = " + type + ",visible = " + visible);
			_CallApi.setVisible(type, visible);
		}
	};
}
