/*
 * Mediates third-party calls: outgoing calls, accepts and incoming invitations are first sent to
 * AuthApi as business auth broadcasts, and the host's verdict comes back through CaaSCallReceiver
 * into handleAuthResult, which places the call, accepts it or announces the invitation. Sessions
 * placed or claimed this way are marked as SP video calls and tagged with the app key, so later
 * status and video changes from the call stack become bundles posted through CaaSCallService to
 * that key's callback. init registers the local receiver once and must run before any of these
 * broadcasts can be handled here.
 */
package com.huawei.rcs.service.call;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.rcs.aidl.auth.ICaaSAuthConst;
import com.huawei.rcs.aidl.call.ICaaSCallConst;
import com.huawei.rcs.caassys.AuthApi;
import com.huawei.rcs.call.CallSession;
import com.huawei.rcs.call._CallApi;
import com.huawei.rcs.log.LogApi;

import java.util.ArrayList;

public class CaaSCallManager {

    private static final String TAG = "ICaaSCallManager";
    private static CaaSCallManager st_instance = null;

    /**
     * Same lazy singleton scheme as CaaSAuthManager.
     */
    public static CaaSCallManager instance() {
        if (st_instance == null) {
            newInstance();
        }
        return st_instance;
    }

    protected static synchronized void newInstance() {
        if (st_instance == null)
            st_instance = new CaaSCallManager();
    }

    private CaaSCallReceiver callReceiver = null;

    public void init(Context context) {
        // Later calls return here, so the receiver is registered at most once.
        if (callReceiver != null) {
            return; // registered by an earlier bind
        }
        callReceiver = new CaaSCallReceiver();

        IntentFilter callFilter = new IntentFilter();
        // Every action added reaches CaaSCallReceiver.onReceive; actions with no branch there are
        // dropped.
        callFilter.addAction("com.huawei.rcs.call.STATUS_CHANGED");
        callFilter.addAction("com.huawei.rcs.call.VIDEO_NET_STATUS_CHANGE");
        callFilter.addAction("com.huawei.rcs.call.VIDEO_STREAM_ARRIVED");
        callFilter.addAction("com.huawei.rcs.call.EVENT_CALL_ADDASSITANT");
        callFilter.addAction("com.huawei.rcs.call.EVENT_CALL_RMVASSITANT");
        callFilter.addAction("com.huawei.rcs.call.EVENT_CALL_ASSIST_STATUS_CHANGE");
        callFilter.addAction("com.huawei.rcs.call.QOS_REPORT");
        callFilter.addAction("com.huawei.rcs.call.VIDEO_RESOLUTION_CHANGE");
        callFilter.addAction("com.huawei.rcs.call.VIDEO_ENCODERESOLUTION_CHANGE");
        // CaaSAuthManager registers this action too, so both managers see each verdict: the auth
        // side acts on type 0, handleAuthResult here on types 1 to 3.
        callFilter.addAction("com.huawei.rcs.call.BROADCAST_APPLICATION_AUTH_RESULT");
        callFilter.addAction("com.huawei.rcs.call.INVITATION");

        LocalBroadcastManager.getInstance(context).registerReceiver(callReceiver, callFilter);
    }

    /**
     * 致电，视频
     *
     * @param number
     */
    public void initiateVideoCall(String number, String appUserId, String appKey) {
        // Type 1 means an outgoing call; the number rides in the bundle as call_number and is read
        // back when the verdict arrives.
        int authType = 1;
        Bundle bundle = new Bundle();
        bundle.putString("call_number", number);
        AuthApi.sendBusinessAuthBroadCast(appUserId, appKey, authType, bundle);
    }

    public static void call(String callNumber, String callappkey) {
        LogApi.d(TAG, "enter call : callNumber = " + callNumber);

        // Returns without a session or an event, so the client hears nothing back.
        if (callNumber == null || callappkey == null) {
            return;
        }

        final Intent extParas = new Intent();
        // For app key "abc" the extra is "SPID=abc"; the key itself is also sent as the user
        // agent.
        String SpId = "SPID=" + callappkey;
        extParas.putExtra("com.huawei.rcs.call.third_party_app_info", SpId);
        extParas.putExtra("com.huawei.rcs.call.user_agent", callappkey);

        CallSession callSession = _CallApi.initiateVideoCallWithExtParas(callNumber, extParas);
        // These marks make CaaSCallReceiver forward this session's later status and video events,
        // and give the key used to route them.
        callSession.setIsSpVideoCall(true);
        callSession.setAppKey(callappkey);

        String wEvent = ICaaSCallConst.EVENT_CALL_SESSION_ID;
        Bundle bundle = new Bundle();
        bundle.putLong(ICaaSCallConst.PARAM_CALL_SESSION_ID, callSession.getSessionId());
        CaaSCallService.postEvent(wEvent, bundle, callappkey);
    }

    /**
     * 接受呼叫
     *
     * @param sessionId
     */
    public void accept(long sessionId, int callType, String appUserId, String appKey) {
        Bundle bundle = new Bundle();
        // Type 2 means accepting; session id and call type are stored for handleAuthResult to read
        // back.
        int authType = 2;
        bundle.putLong("session_id", sessionId);
        bundle.putInt("call_type", callType);
        AuthApi.sendBusinessAuthBroadCast(appUserId, appKey, authType, bundle);
    }
    
    /**
     * An incoming call: asks the host, for each app with a registered callback, to let that app hear of it.
     */
    public void askInvitationAuth(CallSession session) {
        Bundle bundle = new Bundle();
        bundle.putLong("session_id", session.getSessionId());
        bundle.putString("invite_number", session.getPeer().getNumber());
        ArrayList<String> appKeys;
        // Keys are copied under the map's lock so the broadcasts run unlocked and later
        // registrations cannot disturb the loop.
        synchronized (CaaSCallService.mCallbacksMap) {
            appKeys = new ArrayList<String>(CaaSCallService.mCallbacksMap.keySet());
        }
        for (String appKey : appKeys) {
            // One request per registered key over a shared bundle: with keys A and B, two requests
            // go out for the same session, and neither carries a user id.
            AuthApi.sendBusinessAuthBroadCast(null, appKey, AuthApi.AUTH_TYPE_INVITATION, bundle);
        }
    }

    /**
     * Runs once for each app key whose invitation auth succeeded.
     */
    public void postCallInvitationEvent(long sessionid, String invitenumber, String appKey){
    	String wEvent = ICaaSCallConst.EVENT_CALL_INVITATION;
    	Bundle bundle = new Bundle();
    	bundle.putLong(ICaaSCallConst.PARAM_CALL_SESSION_ID, sessionid);
    	bundle.putString(ICaaSCallConst.PARAM_INVITE_NUMBER, invitenumber);
    	CaaSCallService.postEvent(wEvent, bundle, appKey);
    }

    /**
     * This and the post methods below route by the app key stored on the session when the call was
     * placed or claimed.
     */
    public void postSpCallStatusChangedEvent(CallSession session, int oldStatus, int newStatus) {
        String wEvent = ICaaSCallConst.EVENT_CALL_STATUS_CHANGED;
        Bundle bundle = new Bundle();
        bundle.putLong(ICaaSCallConst.PARAM_CALL_SESSION_ID, session.getSessionId());
        bundle.putInt(ICaaSCallConst.PARAM_OLD_STATUS, oldStatus);
        bundle.putInt(ICaaSCallConst.PARAM_NEW_STATUS, newStatus);
        CaaSCallService.postEvent(wEvent, bundle, session.getAppKey());
    }

    public void postSpVideoStreamArrivedEvent(CallSession session, long dwPayload) {
        String wEvent = ICaaSCallConst.EVENT_CALL_VIDEO_STREAM_ARRIVED;
        Bundle bundle = new Bundle();
        bundle.putLong(ICaaSCallConst.PARAM_CALL_SESSION_ID, session.getSessionId());
        bundle.putLong(ICaaSCallConst.PARAM_CALL_PAYLOAD, dwPayload);
        CaaSCallService.postEvent(wEvent, bundle, session.getAppKey());

    }

    public void postSpVideoFirstFrameArrivedEvent(CallSession session) {
        String wEvent = ICaaSCallConst.EVENT_CALL_VIDEO_FIRST_FRAME_ARRIVED;
        Bundle bundle = new Bundle();
        bundle.putLong(ICaaSCallConst.PARAM_CALL_SESSION_ID, session.getSessionId());
        CaaSCallService.postEvent(wEvent, bundle, session.getAppKey());

    }

    public void postSpNetStatusChangeEvent(CallSession session, int iNetStatus) {
        String wEvent = ICaaSCallConst.EVENT_CALL_VIDEO_NET_STATUS_CHANGE;
        Bundle bundle = new Bundle();
        bundle.putLong(ICaaSCallConst.PARAM_CALL_SESSION_ID, session.getSessionId());
        bundle.putInt(ICaaSCallConst.PARAM_CALL_NET_STATUS, iNetStatus);
        CaaSCallService.postEvent(wEvent, bundle, session.getAppKey());
    }

    public void postSpResolutionChangeEvent(CallSession session, int iVideoType, int iWidth, int iHeight) {
        String wEvent = ICaaSCallConst.EVENT_CALL_VIDEO_RESOLUTION_CHANGE;
        Bundle bundle = new Bundle();
        bundle.putLong(ICaaSCallConst.PARAM_CALL_SESSION_ID, session.getSessionId());
        bundle.putInt(ICaaSCallConst.PARAM_CALL_VIDEO_TYPE, iVideoType);
        bundle.putInt(ICaaSCallConst.PARAM_CALL_VIDEO_RESOLUTION_HEIGHT, iHeight);
        bundle.putInt(ICaaSCallConst.PARAM_CALL_VIDEO_RESOLUTION_WIDTH, iWidth);
        CaaSCallService.postEvent(wEvent, bundle, session.getAppKey());
    }

    public void postEncodeResolutionChangeEvent(CallSession session, int iVideoType, int iWidth, int iHeight, boolean bRestartCamera) {
        String wEvent = ICaaSCallConst.EVENT_CALL_VIDEO_ENCODERESOLUTION_CHANGE;
        Bundle bundle = new Bundle();
        bundle.putLong(ICaaSCallConst.PARAM_CALL_SESSION_ID, session.getSessionId());
        bundle.putInt(ICaaSCallConst.PARAM_CALL_VIDEO_TYPE, iVideoType);
        bundle.putInt(ICaaSCallConst.PARAM_CALL_VIDEO_RESOLUTION_HEIGHT, iHeight);
        // Uses the plain resolution keys, which hold the same strings as the encode ones.
        bundle.putInt(ICaaSCallConst.PARAM_CALL_VIDEO_RESOLUTION_WIDTH, iWidth);
        bundle.putBoolean(ICaaSCallConst.PARAM_CALL_VIDEO_RESTARTCAMERA, bRestartCamera);
        CaaSCallService.postEvent(wEvent, bundle, session.getAppKey());
    }
    
    /**
     * Acts on the host's verdict for the business auth types sent from this class; the locals only
     * collect bundle values for each branch.
     */
    public void handleAuthResult(boolean authResult, int authType, String appKey, Bundle bundle){
    	String callNumber = null;
		String callappkey = null;
		String invitenumber = null;
		long sessionid = 0;
		int calltype = 0;
		if (!authResult) {
			// A refused invitation (type 3) and type 0, which CaaSAuthManager handles, post
			// nothing.
			if (authType == 1 || authType == 2) { // the call client asked: tell it the refusal
				Bundle refused = new Bundle();
				refused.putInt(ICaaSAuthConst.PARAM_APP_AUTH_RETCODE, ICaaSAuthConst.AUTH_FAILED);
				CaaSCallService.postEvent(ICaaSAuthConst.BROADCAST_APPLICATION_AUTH_RESLULT, refused, appKey);
			}
			return;
		}
		// 1: 发起呼叫; 2: 接听; 3: 来电通知
		if (authType == 1) {
			callappkey = appKey;
			callNumber = bundle.getString("call_number");
			call(callNumber, callappkey);
		}else if (authType == 2) {
			// Missing values read as 0, so a bundle without call_type is accepted as an audio
			// call.
			sessionid = bundle.getLong("session_id", 0);
			calltype = bundle.getInt("call_type", 0);
			switch (calltype) {
			case 0:
				_CallApi.acceptAudioCall(sessionid);
				break;
			case 1:
				_CallApi.acceptVideoCallX(sessionid);
				break;
			default:
				break;
			}
		}else if (authType == 3) {
			sessionid = bundle.getLong("session_id", 0);
			invitenumber = bundle.getString("invite_number");
			// The session may be gone by now; the invitation event is still posted with the stored
			// id.
			CallSession invited = _CallApi.getCallSessionById(sessionid);
			if (invited != null) {
				invited.setIsSpVideoCall(true);
				// Each authorized key overwrites the tag, so if keys A and B both pass, both hear
				// the invitation but later events go to whichever verdict arrived last.
				invited.setAppKey(appKey);
			}
			postCallInvitationEvent(sessionid, invitenumber, appKey);
		}
    }
}
