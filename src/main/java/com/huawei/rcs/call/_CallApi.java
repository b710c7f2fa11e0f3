package com.huawei.rcs.call;

import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.huawei.hme.Audio;
import com.huawei.rcs.call.provider.CallLogsProvider;
import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.login._LoginApi;
import com.huawei.sci.SciAudioManager;
import com.huawei.sci.SciCall;
import com.huawei.sci.SciCallCb;
import com.huawei.sci.SciCallLogCb;
import com.huawei.sci.SciHmeVideo;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciMedia;
import com.huawei.sci.SciSys;
import com.huawei.sci.SciVshrCb;
import com.huawei.sci.SciXBuffer;
import com.huawei.videoengine.ViERenderer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This class manages video calls and audio calls.
 */
@SuppressWarnings("unused")
public class _CallApi {
    private static String TAG = "CallApi";
    
    /**
     * Application's Context.
     */
    private static Context mContext;

    /**
     * Wake lock.
     */
    private static PowerManager.WakeLock wakeLock;
    
    /**
     * Keyguard lock.
     */
    @SuppressWarnings("deprecation")
    private static KeyguardManager.KeyguardLock keyguardLock;

    /**
     * Wifi lock.
     */
    private static WifiManager.WifiLock wifiLock;

    /**
     * Vibrator.
     */
    private static Vibrator vibrator;
    
    /**
     * Audio manager to manager audio device.
     */
    private static AudioManager audioManager;
    
    /**
     * Dtmf playing way, with tone by default.
     */
    private static boolean dtmfWithTone = true;
    
    private static final String SIP_REASON_PARALLEL_FORK = "SCSCF released the session because of parallel fork";
    
    /**
     * If this client has entered a conference by receiving 200 OK of INVITE then return true.
     */
    private static boolean isEnteredConference = false;
    
    /**
     * Media player to play local ringback tone.
     */
    private static MediaPlayer mediaPlayerRingback = null;
    
    /**
     * Media player to play terminated tone.
     */
    private static MediaPlayer mediaPlayerTerminate = null;
    
    /**
     * media player for local ringtone.
     */
    private static MediaPlayer mediaPlayerRing = null;
    
    /**
     * Media player for local call wait tone.
     */
    private static MediaPlayer mediaPlayerCallWait = null;
    
    private static final String COMMAND_GET_KERNEL_AMOUNT = "cat /sys/devices/system/cpu/kernel_max";
    
    /**
     * The command for getCpuFrequency. 
     */
    private static final String COMMAND_GET_KERNEL_FREQUENCY = "cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
    
    /**
     * The CAAS Report key for video call.
     */
    protected static final String CAAS_VIDEOCALL = "Ca_VCa";
    
    /**
     * The CAAS Report key for audio call.
     */
    protected static final String CAAS_AUDIOCALL = "Ca_ACa";
    
    /**
     * The CAAS Report action.
     */
    protected static final String VIDEOCALL_SENDCOUNT = "VideoCall_SendCount";
    /**
     * The CAAS Report action.
     */
    protected static final String AUDIOCALL_SENDCOUNT = "AudioCall_SendCount";
    /**
     * The CAAS Report action.
     */
    protected static final String VIDEOCALL_RING = "VideoCall_Ring";
    /**
     * The CAAS Report action.
     */
    protected static final String AUDIOCALL_RING = "AudioCall_Ring";
    /**
     * The CAAS Report action.
     */
    protected static final String VIDEOCALL_ANSWER = "VideoCall_Answer";
    /**
     * The CAAS Report action.
     */
    protected static final String AUDIOCALL_ANSWER = "AudioCall_Answer";
    /**
     * The CAAS Report action.
     */
    protected static final String SA_SUCCESSRATE = "SA_SuccessRate";
    /**
     * The CAAS Report action for auto test .
     */
    protected static final String SA_SUCCESSRATE_AUTOTEST = "SA_SuccessRate_AutoTest";
    
    /**
     * Param received from intent contact number.
     */
    public static final String EXTRA_KEY_CONTACT = "contact";
    
    /**
     * Param received from dialog session id.
     */
    public static final String EXTRA_KEY_SESSION_ID = "sessionId";
    
    /**
     * The displayName of the peer.
     */
    public static final String EXTRA_KEY_DISPLAY_NAME = "Displayname";
    
    /**
     * Param received from intent. True: the peer offer video; False: not offer video.
     */
    public static final String EXTRA_KEY_PEER_OFFER_VIDEO = "isPeerOfferVideo";
    
    /**
     * Action type: call initiate timeout.
     */
    public static final String CALL_INITIATE_TIMEOUT = "com.huawei.rcs.call.CALL_INITIATE_TIMEOUT";
    
    // Constant for call API
    
    /**
     * Prefer video size: 352 * 288.
     */
    public static final int VIDEO_PREFER_SIZE_352_288 = 1;
    /**
     * Prefer video size: 4:3.
     */
    public static final int VIDEO_PREFER_SIZE_4_3 = 2;
    
    /**
     * Invalid session id.
     */
    public static final int INVALID_ID = 255;
    
    /**
     * Display type: border.
     */
    public static final int VIDEO_DISPLAY_BORDER = 0;
    
    /**
     * Display type: expand and clip.
     */
    public static final int VIDEO_DISPLAY_CLIPPING = 1;
    
    /**
     * Display type: none
     */
    public static final int VIDEO_DISPLAY_NONE = 2;
    
    /**
     * Abnormal Error of Initiate Call: not register.
     */
    public static final int INITIATE_CALL_FAILED_NOT_CONN_SERVER = -1;
    /**
     * Abnormal Error of Initiate Call, exist call session
     */
    public static final int INITIATE_CALL_FAILED_CS_EXIST = -2;
    /**
     * Abnormal Error of Initiate Call, unknown
     */
    public static final int INITIATE_CALL_FAILED = -3;
    /**
     * Session Error type: Successful.
     */
    public static final int SUCCESSFUL = 0;
    /**
     * Session Error type: Failed.
     */
    public static final int FAILED = 1;
    /**
     * Session terminated reason: normal.
     */
    public static final int SESSION_TERMINATED_NORMAL = 0;
    /**
     * Session terminated reason: callee not available.
     */
    public static final int SESSION_TERMINATED_NOT_AVAILABLE = 1;
    /**
     * Session terminated reason: callee busy.
     */
    public static final int SESSION_TERMINATED_BUSY = 2;
    /**
     * Session terminated reason: no camera available or camera opened failed.
     */
    public static final int SESSION_TERMINATED_CAMERA_FAILED = 4;
    /**
     * QoS quality: good.
     */
    public static final int QOS_QUALITY_GOOD = 0;                                
    /**
     * QoS quality: normal.
     */
    public static final int QOS_QUALITY_NORMAL = 1;
    /**
     * QoS quality: bad.
     */
    public static final int QOS_QUALITY_BAD = 2;
    /**
     * QoS quality: long time no RTP.
     */
    public static final int LONG_TIME_NORTP = 3;
    
    private static final int AUDIO_MODE_IN_COMMUNICATION = 3;
    
    private static final String COMMADE_TOGGLEPAUSE = "pause";
    private static final String TOGGLEPAUSE_ACTION = "com.android.music.musicservicecommand.togglepause";
    private static final String EXTRA_KEY_COMMAND = "command";
    
    private static CSCallStateReceiver csCallStateReceiver;
    
    private static Handler handler = new Handler();
    
    /**
     * SSOP_CALL_ACTIVE
     */
    public static final int SSOP_CALL_ACTIVE_CW = 0;
    /**
     * SSOP_CALL_DEACTIVE
     */
    public static final int SSOP_CALL_DEACTIVE_CW = 1;
    /**
     * SSOP_CALL_ACTIVE
     */
    public static final int SSOP_CALL_ACTIVE_CFU = 2;
    /**
     * SSOP_CALL_DEACTIVE
     */
    public static final int SSOP_CALL_DEACTIVE_CFU = 3;
    /**
     * SSOP_CALL_ACTIVE
     */
    public static final int SSOP_CALL_ACTIVE_CFB = 4;
    /**
     * SSOP_CALL_DEACTIVE
     */
    public static final int SSOP_CALL_DEACTIVE_CFB = 5;
    /**
     * SSOP_CALL_ACTIVE
     */
    public static final int SSOP_CALL_ACTIVE_CFNRY = 6;
    /**
     * SSOP_CALL_DEACTIVE
     */
    public static final int SSOP_CALL_DEACTIVE_CFNRY = 7;
    /**
     * SSOP_CALL_ACTIVE
     */
    public static final int SSOP_CALL_ACTIVE_CFNRC = 8;
    /**
     * SSOP_CALL_DEACTIVE
     */
    public static final int SSOP_CALL_DEACTIVE_CFNRC = 9;
    /**
     * SSOP_CALL_ACTIVE
     */
    public static final int SSOP_CALL_ACTIVE_CFNL = 10;
    /**
     * SSOP_CALL_DEACTIVE
     */
    public static final int SSOP_CALL_DEACTIVE_CFNL = 11;
    /**
     * SSOP_CALL_ACTIVE
     */
    public static final int SSOP_CALL_ACTIVE_CFNLVM = 12;
    /**
     * SSOP_CALL_DEACTIVE
     */
    public static final int SSOP_CALL_DEACTIVE_CFNLVM = 13;
    /**
     * SSOP_CALL_ACTIVE
     */
    public static final int SSOP_CALL_ACTIVE_CLIP = 14;
    /**
     * SSOP_CALL_DEACTIVE
     */
    public static final int SSOP_CALL_DEACTIVE_CLIP = 15;
    /**
     * SSOP_CALL_ACTIVE
     */
    public static final int SSOP_CALL_ACTIVE_CLIR = 16;
    /**
     * SSOP_CALL_DEACTIVE
     */
    public static final int SSOP_CALL_DEACTIVE_CLIR = 17;
    /**
     * SSOP_CALL_ACTIVE
     */
    public static final int SSOP_CALL_ACTIVE_CNIR = 18;
    /**
     * SSOP_CALL_DEACTIVE
     */
    public static final int SSOP_CALL_DEACTIVE_CNIR = 19;
    /**
     * SSOP_CALL_ACTIVE
     */
    public static final int SSOP_CALL_ACTIVE_COLP = 20;
    /**
     * SSOP_CALL_DEACTIVE
     */
    public static final int SSOP_CALL_DEACTIVE_COLP = 21;
    /**
     * SSOP_CALL_ACTIVE
     */
    public static final int SSOP_CALL_ACTIVE_COLR = 22;

    /**
     * SSOP_CALL_DEACTIVE
     */
    public static final int SSOP_CALL_DEACTIVE_COLR = 23;
    
    /**
     * Call extended parameter base 1.
     */
    public static final int CALL_EXPARA_BASE1 = 0x1;

    /**
     * Call extended parameter base 2.
     */
    public static final int ALL_EXPARA_BASE2 = 0x2;
    
    /**
     * NAT type: none.
     */
    public static final int ALL_NAT_NULL = 0;
    /**
     * NAT type: P2P.
     */
    public static final int CALL_NAT_P2P = 1;
    /**
     * NAT type: P2N.
     */
    public static final int CALL_NAT_P2N = 2;
    /**
     * NAT type: N2N.
     */
    public static final int CALL_NAT_N2N = 3;
    
    /**
     * Param received from intent, value is call session.
     */
    public static final String PARAM_CALL_SESSION = "call_session";
    
    public static final String EN_CALL_AUDIO_EXTPARAS_URI_FORMAT = "com.huawei.rcs.call.uri_format";
    /**
     * Call extend parameter: uri format
     */
    private static final int EN_CAAS_CALL_EXT_PARA_AUDIO_URI_FORMAT = 4;
    /**
     * Call extend parameter: audio local ip
     */
    private static final int EN_CAAS_CALL_EXT_PARA_AUDIO_LOCAL_IP = 0;
    /**
     * Call extend parameter: audio local port
     */
    private static final int EN_CAAS_CALL_EXT_PARA_AUDIO_LOCAL_PORT = 1;
    /**
     * Call extend parameter: video local ip
     */
    private static final int EN_CAAS_CALL_EXT_PARA_VIDEO_LOCAL_IP = 2;
    /**
     * Call extend parameter: video local port
     */
    private static final int EN_CAAS_CALL_EXT_PARA_VIDEO_LOCAL_PORT = 3;
    
    /**
     * Call extend parameter: nurse.
     */
    private static final int EN_CAAS_CALL_EXT_PARA_NURSE = 8;
    /**
     * Static call waiting tone play time, MS.
     */
    private static int CALL_WAIT_TONE_PLAY_TIME = 2000;
    /**
     * Static call terminate tone play time, MS.
     */
    private static int CALL_TERM_TONE_PLAY_TIME = 2500;
    
    /**
     * Tone relative volume, range: [0, 100].
     */
    private static final int TONE_RELATIVE_VOLUME = 100;
    
    /**
     * Tone play duration, ms.
     */
    private static final int TONE_LENGTH_MS = 150;
    
    /**
     * Call wait tone play time, MS
     */
    private static final int CALL_WAIT_TONE_TIME = 500;
    /**
     * Hased map used to record call session instance.
     */
    private static HashMap<Long, CallSession> callSessionsHash;
    
    /**
     * Flag whether insert call log to system database.
     */
    private static boolean isCallLogInsertSysDb = true;
    
    /**
     * Flag whether play local incoming ring.
     */
    private static boolean isPlayIncomingRing = true;
    
    /**
     * Flag whether play any tone include ringTone,vibrate,localRingback,etc.
     */
    private static boolean isPlayTone = true;
    
    /**
     * Whether support WakeLock.
     */
    private static boolean isSupWakeLock = true;
    
    /**
     * Whether Wake without UnLock.
     */
    private static boolean isWakeWithoutUnLock = false;
    
    /**
     * Whether use system call log.
     */
    private static boolean isUseSysCallLog = true;
    
    /**
     * Local ring back delay value meaning the local ring back tone is off.
     */
    private static final int LOCAL_RING_BACK_TONE_OFF = 0;
    
    /**
     * Whether use open gles to render ,default is yes.
     */
    private static boolean useOpenGles = true;
    
    public static final int TYPE_NORMAL = 0;
    
    public static final int TYPE_ASSTANT = 1;
    
    /**
     * Time delay and play local ring back tone.
     */
    private static Runnable playLocalRingBack = new Runnable() {
        public void run() {
            stopRingbackTone();
            if (SciCall.existEstablishingCall() && !isAdaptedPhone()) {
                startRingbackTone();
            }
        }
    };
    
    /**
     * Initiate API.
     * 
     * @param context Application's Context.
     */
    public static void initiateApi(Context context) {
        setProviderAuth(context);
        mContext = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        CallLogs.createInstance(context);
        
        int result = SciCall.initial();
        if (SUCCESSFUL != result) {
            LogApi.e(TAG, "CallApi initiateApi: Call API initiate failed");
        }
        
        SciCallCb.setCallback(sciCallCb);
        SciCallLogCb.setCallback(sciCallLogCb);
        SciVshrCb.setCallback(sciVshrCb);
        
        MediaApi.init(context);
        
        setScreenKernelCpuFrequencyInfo();
        
        registerCSCallStatusChangeReceiver();
        // Sent by this app only: from Android 14 a receiver of an app's own broadcast must say so.
        // Before Android 13, a signature permission keeps other apps' broadcasts out.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(missCallReceiver,
                    new IntentFilter("com.huawei.rcs.messaging.MESSAGE_MISSCALL_RECEIVED"), Context.RECEIVER_NOT_EXPORTED);
        } else {
        mContext.registerReceiver(missCallReceiver,
                new IntentFilter("com.huawei.rcs.messaging.MESSAGE_MISSCALL_RECEIVED"),
                mContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        
        LogApi.d(TAG, "CallApi initiateApi: Call API is initiated");
    }
    
    /**
     * Get and set providers' authority.
     */
    private static void setProviderAuth(Context ctx) {
        try {
            PackageInfo packInfo = ctx.getPackageManager().getPackageInfo(ctx.getApplicationContext().getPackageName(),
                    PackageManager.GET_PROVIDERS);
            ProviderInfo[] providers = packInfo.providers;
            if (null != providers) {
                for (ProviderInfo provider : providers) {
                    if ("com.huawei.rcs.call.RichAddressBookProvider".equalsIgnoreCase(provider.name)) {
                        RichAddressBookProvider.setAuth(provider.authority);
                    } else if (CallLogsProvider.class.getName().equalsIgnoreCase(provider.name)) {
                        CallLogsProvider.setAuth(provider.authority);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogApi.d(TAG, "setProviderAuth: failed to setProviderAuth, error message" + e.getMessage());
        }
    }
    
    /**
     * Initiate API.
     * 
     * @param ctx Application's Context.
     */
    public static void init(Context ctx) {
        initiateApi(ctx);
    }
    
    /**
     * Get entered conference status.
     * 
     * @return If this client has entered a conference by receiving 200 OK of INVITE then return true.
     */
    public static boolean isEnteredConference() {
        return isEnteredConference;
    }
    
    /**
     * Close API.
     */
    public static void closeApi() {
        Audio.onDestroy();
        unregisterCSCallStatusChangeReceiver();
        mContext.unregisterReceiver(missCallReceiver);
    }
    
    /**
     * Initiate an audio call session with contact.
     * 
     * <p>param[in]: contact, The remote user's phone number in the following formats:
     * "10 digits number", "+" + "86" + "10 digits number" or "86" + "10 digits number".</p>
     * 
     * @param contact Remote user's phone number, "10 digits number", "+86 + 10 digits number" or "86 + 10 digits number"
     * @return Session instance: <code>CallSession</code>; error type and error number will returned in the instance
     * <code>CallSession</code>.
     */
    public static CallSession initiateAudioCall(String contact) {
        CallSession session = initCallSession(contact, 0, 2, false);
        int ability = checkInitiateCallAbility(session);
        if (SUCCESSFUL != ability) {
            return session;
        }
        long[] callId = {0};
        if (SUCCESSFUL != SciCall.audio(contact, 0, callId)) {
            LogApi.d(TAG, "CallApi initiateAudioCall: initiate audio call failed");
            session.setErrCode(FAILED);
            return session;
        }
        LogApi.d(TAG, "initiateAudioCall" + " isAdaptedPhone:" + isAdaptedPhone() + " current device" + Build.MODEL);
        scheduleLocalRingBackTone();
        if (1 == SciCall.getCallCount()) {
            acquireKeyguardWakeWifiLocks();
            configInitCallAudioSettings(false);
        }
        session.setSessionId(callId[0]);
        recordCallSession(session);
        return session;
    }
    
    /**
     * Initiate an audio call with the number adjusted by area code and number type.
     */
    public static CallSession initiateAudioCallForSpecAdjust(String areaCode, String number, long numType) {
        String adjustNumStr = SciCall.callAdjustNum(areaCode, number, numType);
        LogApi.d(TAG, "initiateAudioCallForSpecAdjust" + " adjustNum:" + adjustNumStr);
        return initiateAudioCall(adjustNumStr);
    }

    /**
     * Initiate an audio call with ext paras. 
     * 
     * <p>param[in]: contact, The remote user's phone number in the following formats:
     *  "10 digits number", "+" + "86" + "10 digits number" or "86" + "10 digits number".</p>
     * 
     * @param contact Remote user's phone number, 
     * "10 digits number", "+86 + 10 digits number" or "86 + 10 digits number".
     * @param extParas Audio call extParas. you can put the below paras into the extParas.
     *  1.uri format
     * @return Session instance: <code>CallSession</code>; error type and error number will returned in the instance
     * <code>CallSession</code>.
     */
    public static CallSession initiateAudioCallWithExtParas(String contact, Intent extParas) {
        CallSession session = initCallSession(contact, 0, 2, false);
        int mUriFormat = 0;
        long mExtParasBufID = SciXBuffer.XBufCreate("mExtParasBufID");

        if (null != extParas) {
            mUriFormat = extParas.getIntExtra(EN_CALL_AUDIO_EXTPARAS_URI_FORMAT, 0);
        }

        SciXBuffer.XBufAddUInt(mExtParasBufID, EN_CAAS_CALL_EXT_PARA_AUDIO_URI_FORMAT, mUriFormat);
        LogApi.d(TAG, "CallApi initiateAudioCallWithExtParas: Initiate an audio call session with " + contact
                + ", uri format " + mUriFormat);
        int ability = checkInitiateCallAbility(session);
        if (SUCCESSFUL != ability) {
            SciXBuffer.XBufDelete(mExtParasBufID);
            return session;
        }
        long[] callId = {0};
        if (SUCCESSFUL != SciCall.audioWithExtParas(contact, 0, callId, mExtParasBufID)) {
            LogApi.d(TAG, "CallApi initiateAudioCallWithExtParas: initiate audio call failed");
            session.setErrCode(FAILED);
            SciXBuffer.XBufDelete(mExtParasBufID);
            return session;
        }
        SciXBuffer.XBufDelete(mExtParasBufID);
        LogApi.d(TAG, "initiateAudioCallWithExtParas" + " isAdaptedPhone:" + isAdaptedPhone() + " current device" + Build.MODEL);
        scheduleLocalRingBackTone();
        if (1 == SciCall.getCallCount()) {
            acquireKeyguardWakeWifiLocks();
            configInitCallAudioSettings(false);
        }
        session.setSessionId(callId[0]);
        recordCallSession(session);
        return session;
    }
    
    /**
     * Initiate supplementary service operation.
     * @param ssopType Supplementary service type.
     *     SSOP_CALL_ACTIVE_CW = 0; SSOP_CALL_DEACTIVE_CW = 1; SSOP_CALL_ACTIVE_CFU = 2; SSOP_CALL_DEACTIVE_CFU = 3;
     *     SSOP_CALL_ACTIVE_CFB = 4; SSOP_CALL_DEACTIVE_CFB = 5; SSOP_CALL_ACTIVE_CFNRY = 6; SSOP_CALL_DEACTIVE_CFNRY = 7;
     *     SSOP_CALL_ACTIVE_CFNRC = 8; SSOP_CALL_DEACTIVE_CFNRC = 9; SSOP_CALL_ACTIVE_CFNL = 10; SSOP_CALL_DEACTIVE_CFNL = 11;
     *     SSOP_CALL_ACTIVE_CFNLVM = 12; SSOP_CALL_DEACTIVE_CFNLVM = 13; SSOP_CALL_ACTIVE_CLIP = 14; SSOP_CALL_DEACTIVE_CLIP = 15;
     *     SSOP_CALL_ACTIVE_CLIR = 16; SSOP_CALL_DEACTIVE_CLIR = 17; SSOP_CALL_ACTIVE_CNIR = 18; SSOP_CALL_DEACTIVE_CNIR = 19;
     *     SSOP_CALL_ACTIVE_COLP = 20; SSOP_CALL_DEACTIVE_COLP = 21; SSOP_CALL_ACTIVE_COLR = 22; SSOP_CALL_DEACTIVE_COLR = 23;
     * @param forwardNumber Number of the CFU etc. When type not equal to CFU, CFB, CFNRY, CFU, can be set null.
     * @return Session instance: <code>CallSession</code>; error type and error number will returned in the instance
     * <code>CallSession</code>.
     */
    public static CallSession initiateSsopCall(int ssopType, String forwardNumber) {
        String contact = SciCall.getSSOpNumber(ssopType);
        LogApi.d(TAG, "CallApi initiateSsopCall: ssopType " + ssopType + ", contact" + contact);
        CallSession session = initCallSession(contact, 0, 2, false);
        int ability = checkInitiateCallAbility(session);
        if (SUCCESSFUL != ability) {
            return session;
        }
        long[] callId = {0};
        if (SUCCESSFUL != SciCall.SSOp(ssopType, forwardNumber, 0, callId)) {
            LogApi.d(TAG, "CallApi initiateSsopCall: initiate ssop call failed");
            session.setErrCode(FAILED);
            return session;
        }
        configInitCallAudioSettings(false);
        acquireKeyguardWakeWifiLocks();
        session.setSessionId(callId[0]);
        recordCallSession(session);
        return session;
    }
    
    /**
     * Initiate a video call to remote contact.
     * 
     * <p>param[in]: contact, The remote user's phone number in the following formats:
     *  "10 digits number", "+" + "86" + "10 digits number" or "86" + "10 digits number".</p>
     * 
     * @param contact Remote user's phone number,
     *  "10 digits number", "+86 + 10 digits number" or "86 + 10 digits number".
     * @return Session instance: <code>CallSession</code>; error type and error number will returned in the instance
     * <code>CallSession</code>.
     */
    public static CallSession initiateVideoCallX(String contact) {
        return initiateVideoCall(contact , 0, 0, 0, 0, 0, 0, 0, 0); 
    }
    
    public static CallSession initiateVideoCallForSpecAdjust(String areaCode, String number, long numType) {
        String adjustNumStr = SciCall.callAdjustNum(areaCode, number, numType);
        LogApi.d(TAG, "initiateVideoCallForSpecAdjust" + " adjustNum:" + adjustNumStr);
        
        return initiateVideoCallX(adjustNumStr);
    }
    
    /**
     * Initiate a video call to remote contact.
     * 
     * <p>param[in]: contact, The remote user's phone number in the following formats:
     *  "10 digits number", "+" + "86" + "10 digits number" or "86" + "10 digits number".</p>
     * 
     * @param contact Remote user's phone number, 
     * "10 digits number", "+86 + 10 digits number" or "86 + 10 digits number".
     * 
     * @return Session instance: <code>CallSession</code>; error type and error number will returned in the instance
     * <code>CallSession</code>.
     */
    public static CallSession initiateVideoCall(String contact) {
        return initiateVideoCall(contact, 0, 0, 0, 0, 0, 0, 0, 0); 
    }
    
    /**
     * Initiate a video call to remote contact with ext paras.
     * 
     * <p>param[in]: contact, The remote user's phone number in the following formats:
     *  "10 digits number", "+" + "86" + "10 digits number" or "86" + "10 digits number".</p>
     * 
     * @param contact Remote user's phone number, 
     * "10 digits number", "+86 + 10 digits number" or "86 + 10 digits number".
     * @param extParas Video call extParas. you can put the below paras into the extParas.
     *  1.audio local ip
     *  2.audio local port
     *  3.video local ip
     *  4.video local port
     *  5.nurse
     * @return Session instance: <code>CallSession</code>; error type and error number will returned in the instance
     * <code>CallSession</code>.
     */
    public static CallSession initiateVideoCallWithExtParas(String contact, Intent extParas) { 
        CallSession session = initCallSession(contact, 1, 5, false);
        
        long mExtParasBufID = 0;
        String localAudioIp = null;
        int localAudioPort = 0;
        String localVideoIp = null;
        int localVideoPort = 0;
        int nurse = 0;
        
        if (null == extParas) {
            LogApi.d(TAG, "CallApi initiateVideoCallWithExtParas: extParas null");
            session.setErrCode(FAILED);
            return session;
        } else {
            localAudioIp = extParas.getStringExtra("com.huawei.rcs.call.audio_local_ip");
            localAudioPort = extParas.getIntExtra("com.huawei.rcs.call.audio_local_port", 0);
            localVideoIp = extParas.getStringExtra("com.huawei.rcs.call.video_local_ip");
            localVideoPort = extParas.getIntExtra("com.huawei.rcs.call.video_local_port", 0);
            nurse = extParas.getIntExtra("com.huawei.rcs.call.nurse", 0);
        }
        mExtParasBufID = SciXBuffer.XBufCreate("mExtParasBufID");
        SciXBuffer.XBufAddStr(mExtParasBufID, EN_CAAS_CALL_EXT_PARA_AUDIO_LOCAL_IP, localAudioIp);
        SciXBuffer.XBufAddUInt(mExtParasBufID, EN_CAAS_CALL_EXT_PARA_AUDIO_LOCAL_PORT, localAudioPort);
        SciXBuffer.XBufAddStr(mExtParasBufID, EN_CAAS_CALL_EXT_PARA_VIDEO_LOCAL_IP, localVideoIp);
        SciXBuffer.XBufAddUInt(mExtParasBufID, EN_CAAS_CALL_EXT_PARA_VIDEO_LOCAL_PORT, localVideoPort);
        SciXBuffer.XBufAddInt(mExtParasBufID, EN_CAAS_CALL_EXT_PARA_NURSE, nurse);
        
        int ability = checkInitiateCallAbility(session);
        if (SUCCESSFUL != ability) {
            SciXBuffer.XBufDelete(mExtParasBufID);
            return session;
        }
        long[] callId = {0};
        if (SUCCESSFUL != SciCall.videoWithExtParas(contact , 0, callId, mExtParasBufID)) {
            LogApi.d(TAG, "CallApi initiateVideoCallWithExtParas: initiate video call failed");
            session.setErrCode(FAILED);
            SciXBuffer.XBufDelete(mExtParasBufID);
            return session;
        }
        SciXBuffer.XBufDelete(mExtParasBufID);
        LogApi.d(TAG, "initiateVideoCallWithExtParas" + " isAdaptedPhone:" + isAdaptedPhone() 
        + "current device " + Build.MODEL);
        scheduleLocalRingBackTone();
        configInitCallAudioSettings(true);
        acquireKeyguardWakeWifiLocks();
        session.setSessionId(callId[0]);
        recordCallSession(session);
        return session;
    }
    

    /**
     * Initiate a video share to remote contact.
     * 
     * <p>param[in]: contact, The remote user's phone number in the following formats:
     *  "10 digits number", "+" + "86" + "10 digits number" or "86" + "10 digits number".</p>
     * 
     * @param contact Remote user's phone number, 
     * "10 digits number", "+86 + 10 digits number" or "86 + 10 digits number".
     * 
     * @return Session instance: <code>CallSession</code>; error type and error number will returned in the instance
     * <code>CallSession</code>.
     */
    public static CallSession initiateVideoShare(String contact) {
        CallSession session = initCallSession(contact, 2, 8, false);
        SciCall.VIDEO_WIN localWin = new SciCall.VIDEO_WIN();
        localWin.stRect = new SciCall.RECT();
        localWin.stRect.dwX = 0;
        localWin.stRect.dwY = 0;
        localWin.stRect.dwHeight = 0;
        localWin.stRect.dwWidth = 0;
        long[] callID = {0};
        if (SUCCESSFUL != SciCall.videoShare(contact, 0, localWin, callID)) {
            LogApi.d(TAG, "CallApi initiateVideoShare: initiate video share failed");
            session.setErrCode(FAILED);
            return session;
        }
        session.setSessionId(callID[0]);
        session.setOriginType(8);
        session.setType(2);
        recordCallSession(session);
        return session;
    }
    /**
     * Initiate a video share request to remote contact.
     * 
     * <p>param[in]: contact, The remote user's phone number in the following formats:
     *  "10 digits number", "+" + "86" + "10 digits number" or "86" + "10 digits number".</p>
     * 
     * @param contact Remote user's phone number, 
     * "10 digits number", "+86 + 10 digits number" or "86 + 10 digits number".
     * 
     * @return Session instance: <code>CallSession</code>; error type and error number will returned in the instance
     * <code>CallSession</code>.
     */
    public static CallSession initiateVideoShareReq(String contact) {
        CallSession session = initCallSession(contact, 2, 8, false);
        SciCall.VIDEO_WIN remoteWin = new SciCall.VIDEO_WIN();
        remoteWin.stRect = new SciCall.RECT();
        remoteWin.stRect.dwX = 0;
        remoteWin.stRect.dwY = 0;
        remoteWin.stRect.dwHeight = 0;
        remoteWin.stRect.dwWidth = 0;
        long[] callID = {0};
        if (SUCCESSFUL != SciCall.videoShareReq(contact, 0, remoteWin, callID)) {
            LogApi.d(TAG, "CallApi initiateVideoShareReq: initiate video share failed");
            session.setErrCode(FAILED);
            return session;
        }
        session.setSessionId(callID[0]);
        session.setOriginType(5);
        session.setType(2);
        recordCallSession(session);
        return session;
    }
    
    /**
     * Accept to a video share.
     * <p>param[in]: sessionId, "The session id.</p>
     * 
     * @param sessionId The session id.
     */
    public static int acceptVideoShare(long sessionId) {
        SciCall.VIDEO_WIN remoteWin = new SciCall.VIDEO_WIN();
        remoteWin.stRect = new SciCall.RECT();
        remoteWin.stRect.dwX = 0;
        remoteWin.stRect.dwY = 0;
        remoteWin.stRect.dwWidth = 0;
        remoteWin.stRect.dwHeight = 0;
        return SciCall.videoShareAnswer(sessionId, 0, remoteWin);
    }
    /**
     * Accept to a video share request.
     * <p>param[in]: sessionId, "The session id.</p>
     * 
     * @param sessionId The session id.
     */
    public static int acceptVideoShareReq(long sessionId) {
        SciCall.VIDEO_WIN localWin = new SciCall.VIDEO_WIN();
        localWin.stRect = new SciCall.RECT();
        localWin.stRect.dwX = 0;
        localWin.stRect.dwY = 0;
        localWin.stRect.dwWidth = 0;
        localWin.stRect.dwHeight = 0;
        return SciCall.videoShareAnswerReq(sessionId, 0, localWin);
    }
    
    /** 
     * Switch from front Camera to back Camera.
     */
    public static void switchCamera() {
        SciMedia.switchCam();
    }
    
    /**
     * Get the amount of cameras.
     * Be careful it is a synchronized method, while using the method should guarantee a video call session exists
     * and at least one video media is in a call session.
     * 
     * @return The amount of cameras
     */
    public static int getCameraCount() {
        return SciMedia.getCameraCount();
    }

    /**
     * Get current Camera Rotate in degree.
     * 
     * @return Current Camera's Rotate in degree.
     */
    public static int getCameraRotate() {
        return SciMedia.getCameraRotate();
    }
    
    /**
     * Get current Camera Rotate in degree.
     * Be careful it is a synchronized method, while using the method should guarantee a video call session exists and
     * at least one video media is in a call session.
     * 
     * @param cameraId Camera id
     * @return Current Camera's Rotate in degree.
     */
    public static int getCameraRotateById(int cameraId) {
        return SciMedia.getCameraRotateByID(cameraId);
    }
    
    /**
     * Get Camera Rotate of a camera identified by Camera id in degree.
     * Be careful it is a synchronized method, while using the method should guarantee a video call session exists and
     * at least one video media is in a call session.
     * 
     * @param cameraId Camera id
     * @return Current Camera's Rotate in degree.
     */
    public static int getCameraRotateByCameraId(int cameraId) {
        return SciMedia.getCameraRotateByID(cameraId);
    }
    
    /**
     * Switch to a specified Camera.
     * 
     * @param camera Camera Id to be switched to.
     */
    public static void switchCameraTo(int camera) {
        SciMedia.switchCamTo(camera);
    }
    
    /**
     * Get current Camera Device Id.
     * 
     * @return Camera Id.
     */
    public static int getCamera() {
        return SciMedia.getCamPos();
    }
    
    /**
     * Get current Mic level.
     * 
     * @return Mic level.
     */
    public static int getMicLevel() {
        return SciMedia.getMicLevel();
    }
    
    /**
     * Get current Speaker level.
     * 
     * @return Speaker level.
     */
    public static int getSpkLevel() {
        return SciMedia.getSpkLevel();
    }
    
    public static int setSpkVol(int iLevel) {
        return SciMedia.setSpkVol(iLevel);
    }
    
    public static int getSpkVol() {
        return SciMedia.getSpkVol();
    }
    
    /**
     * Get Max Video Level from Camera.
     * 
     * @return Max video level.
     */
    public static int getMaxVideoLevelFormCamera() {
        return SciMedia.getVideoLevel();
    }
    
    /**
     * Start Media Play.
     * 
     * @return Whether start play media file success.
     * @param filename Path of the file which will be played.
     */
    public static int startMediaPlay(String filename) {
        return SciMedia.mediaPlayPttStart(filename);
    }
    
    /**
     * Stop Media Play.
     * 
     * @return Whether stop play media file success.
     */
    public static int stopMediaPlay() {
        return SciMedia.mediaPlayPttStop();
    }
    
    public static int startMediaRecMic(String filename , String strCdcName) {
        return SciMedia.mediaRecMicStart(filename , strCdcName);
    }
    
    public static int stopMediaRecMic() {
        return SciMedia.mediaRecMicStop();
    }

    /**
     * Set Camera's Rotate in degree.
     * 
     * @param iRotate Camera's Rotate wish to be set, in degree.
     * @return If support setting CameraRotate.
     */
    public static int setCameraRotate(int iRotate) {
        return SciCall.setVideoCameraRotate(iRotate);
    }
    
    /**
     * Set Screen oriention.
     * 
     * @param iPortrait Screen oriention, 0 portrait 1 landscape.
     */
    public static void setScreenOrientation(int iPortrait) {
        SciCall.setScreenOrientation(iPortrait);
    }

    /**
     * Set Render's Rotate in degree.
     * 
     * @param iRotate Render's Rotate in degree.
     * @return If support setting RenderRotate.
     */
    public static int setRenderRotate(int iRotate) {
        return SciCall.setVideoRenderRotate(iRotate);
    }

    /**
     * Set Video display type.
     * 
     * @param iDisplayType Video display type, should be one of these types<br/>
     * {@link #VIDEO_DISPLAY_BORDER}<br/>
     * {@link #VIDEO_DISPLAY_CLIPPING}<br/>
     * {@link #VIDEO_DISPLAY_NONE}
     */
    public static int setDisplayType(int iDisplayType) {
        return SciCall.setVideoDisplayType(iDisplayType);
    }
    
    /**
     * Set Video Prefer Size.
     * 
     * @param iVideoPreferSize Video Prefer Size, should be one of these types<br/>
     * {@link #VIDEO_PREFER_SIZE_352_288}<br/>
     * {@link #VIDEO_PREFER_SIZE_4_3}
     */
    public static int setVideoPrefer(int iVideoPreferSize) {
        return SciCall.setVideoPreferSize(iVideoPreferSize);
    }
    
    /**
     *  Change Speaker between Loudspeaker and Earphone.
     */
    public static void switchSpeaker() {
        SciMedia.switchSpk();
    }
    
    /**
     * Switch Speaker To X.
     * 
     * @param speaker Loudspeaker faces to.
     */
    public static void switchSpeakerTo(int speaker) {
        SciMedia.switchSpkToX(speaker);
    }
    
    public static int setVideoConfigSet(int iVideoConfigSet) {
        return SciCall.setVideoConfigSet(iVideoConfigSet);
    }
    
    /**
     * Get which speaker is set when in video call.
     * 
     * @return Current speaker.
     */
    public static int getSpeaker() {
        return SciMedia.getSpkPos();
    }

    
    public static int openLocalView() {
        return SciMedia.openLocalView();
    }
    
    public static int closeLocalView() {
        return SciMedia.closeLocalView();
    }
    /**
     * Create a local video view for preview.
     * Before exchange video, prepare video and erase local window, close local video show.
     * If you want set window before prepare, call this method first. 
     * 
     * @return Local video view.
     */
    public static SurfaceView createLocalVideoView(Context context) {
        return ViERenderer.CreateLocalRenderer(context);
    }
    
    /**
     * Delete local video view.
     * 
     * @param localVideoView local video view.
     */
    public static void deleteLocalVideoView(SurfaceView localVideoView) {
        ViERenderer.FreeLocalRenderResource();
    }

    /**
     * create local video surface.
     * 
     * @param localSurface local video surface.
     */
    public static int createLocalVideoSurface(Surface localSurface) {
        return SciHmeVideo.createLocalSurface(localSurface);
    }
    
    /**
     * Delete local video surface.
     * 
     * @param localSurface local video surface.
     */
    public static void deleteLocalVideoSurface(Surface localSurface) {
        SciHmeVideo.deleteLocalSurface(localSurface);
    }
    
    /**
     * Create Local Preview Surface.
     * @param localSurface Surface
     */
    public static int createLocalPreviewSurface(Surface localSurface) {        
        return SciHmeVideo.createLocalPreviewSurface(localSurface);
    }
    
    public static void deleteLocalPreviewSurface() {
        SciHmeVideo.deleteLocalPreviewSurface();
    }
    
    /**
     * Create local preview.
     * @param context Application context.
     */
    public static SurfaceView createLocalPreview(Context context) {
        SurfaceView localVideoRender = ViERenderer.CreateRenderer(context ,isOpenGles()); /* Create video local Render */

        SciHmeVideo.createLocalPreview(localVideoRender);

        return localVideoRender;
    }
    
    /**
      * create local video render.
     */
    public static SurfaceView createLocalVideoRender(Context context) {
        SurfaceView localVideoRender = ViERenderer.CreateRenderer(context ,isOpenGles()); /* Create video local Render */

        SciHmeVideo.createLocalRender(localVideoRender);

        return localVideoRender;
    }
    
    /**
     * Delete local video render.
     * 
     * @param localVideoRender local video render.
     */
    public static void deleteLocalVideoRender(SurfaceView localVideoRender) {
        ViERenderer.setSurfaceNull(localVideoRender);
    }
    
    
    /**
     * Create remote video view for display.
     * 
     * @param context Application context.
     * @return Video view.
     */
    public static SurfaceView createRemoteVideoView(Context context) {
        SurfaceView remoteVideoView = ViERenderer.CreateRenderer(context ,isOpenGles());
        SciHmeVideo.createHMERender(remoteVideoView);
        return remoteVideoView;
    }
    
    /**
     * Delete remote video view.
     * 
     * @param remoteVideoView remote video view.
     */
    public static void deleteRemoteVideoView(SurfaceView remoteVideoView) {
        ViERenderer.setSurfaceNull(remoteVideoView);
    }
    
    /**
     * create remote video surface.
     * 
     * @param remoteSurface remote video surface.
     */
    public static int createRemoteVideoSurface(Surface remoteSurface) {
        return SciHmeVideo.createRemoteSurface(remoteSurface);
    }
    
    /**
     * Delete remote video surface.
     * 
     * @param remoteSurface remote video surface.
     */
    public static void deleteRemoteVideoSurface(Surface remoteSurface) {
        SciHmeVideo.deleteRemoteSurface(remoteSurface);
    }

    /**
     * Create assistant video view for display.
     * 
     * @param context Application context.
     * @return Assistant video view.
     */
    public static SurfaceView createAssistantVideoView(Context context) {
        SurfaceView remoteVideoView = ViERenderer.CreateRenderer(context ,true);
        
        SciHmeVideo.createAssistantHMERender(remoteVideoView);
        return remoteVideoView;
    }
    
    /**
     * Is Able To init audio call.
     *
     * @return 
     */
    public static boolean isAbleToInitAudioCall() {
        return SciCall.canAudio();
    }
    
    /**
     * Is Able To init video call.
     *
     * @return 
     */
    public static boolean isAbleToInitVideoCall() {
        return SciCall.canVideo();
    }
    
    /**
     * Get fg call session ID.
     * 
     * @return
     */
    public static long getForegroundCallSessionId() {
        return SciCall.getFgCall();
    }
    
    /**
     * Get the amount of audio and video call sessions
     * 
     * @return The amount of call session.
     */
    public static long getCallSessionAmount() {
        long sum = SciCall.getCallCount();
        long callAmount = 0;
        long sessionId = -1;
        int callType = -1;
        for (long i=0; i<sum; i++) {
            sessionId = SciCall.getCallId(i);
            callType = SciCall.getCallType(sessionId);
            if (callType == 0 || callType == 1) {
                callAmount++;
            }
        }
        return callAmount;
    }
    
    /**
     * Judge if In Rcs Call.
     */
    public static boolean isInRcsCall() {
        return SciCall.getCallCount() > 0;
    }
    
    /**
     * Get Foreground audio session ID
     * 
     * @return Session ID.
     */
    public static long getFgAudioCallId() {
        return SciCall.getFgAudioCall();
    }
    
    /**
     * Get Foreground session ID.
     */
    public static long getFgCallId() {
        return SciCall.getFgCall();
    }
    
    /**
     * Get Foreground session.
     */
    public static CallSession getFgCallSession() {
        if (null == callSessionsHash) {
            LogApi.d(TAG, "CallApi getFgCallSession callSessionsHash is null");
            return null;
        }
        
        return callSessionsHash.get(SciCall.getFgCall());
    }
    
    /**
     * Accept the call session with an audio call.
     * 
     * @param sessionId The session id will be accepted.
     */
    public static void acceptAudioCall(long sessionId) {
        stopRingTone();
        stopVibrate();
        SciCall.audioAnswer(sessionId, 0);
    }
    
    /**
     * Accept the call session with a video call.
     * 
     * @param sessionId The session id will be accepted.
     */
    public static void acceptVideoCallX(long sessionId) {
        acceptVideoCall(sessionId, 0, 0, 0, 0, 0, 0, 0, 0);
    }
    /**
     * Prepare and init the video call.
     * 
     * @param sessionId The session id will be accepted.
     */
    public static void prepareVideo(long sessionId) {
        SciCall.prepareVideo((int)sessionId, 0);
    }
    
    /**
     * Terminate the call session, either an audio call or a video call.
     * 
     * @param sessionId The session id will be terminated.
     */
    public static void terminateCall(long sessionId) {
        stopTerminateTone();
        stopRingTone();
        stopVibrate();
        if (SciCall.existFgVideoCall()) {
            showLocalVideo(sessionId, false);
        }
        SciCall.term(sessionId, 0);
        restoreSystemAudioConfig();
    }
    
    /**
     * Stop audio sending and receiving of a call session.
     * 
     * @param sessionId The session id will be stopped audio send/receive.
     */
    public static void stopAudio(long sessionId) {
        SciCall.audioStop(sessionId);
    }
    
    /**
     * Start audio sending and receiving of a call session.
     * 
     * @param sessionId The session id will be started audio send/receive.
     */
    public static void startAudio(long sessionId) {
        SciCall.audioStart(sessionId);
    }
    
    /**
     * Unattended transfer, the invite that any number dial to the remote endpoint, which will replace the current session.
     * 
     * @param sessionId The call session which will be unattended transfer.
     * @param number The number that dial, will be replace the sessionId.
     * @return The error type.
     */
    protected static int callUnattendedTransfer(long sessionId, String number){
        return SciCall.callUTrsf(sessionId,number,0);
    }
    
    /**
     * Attended transfer: invite another session to replace current session.
     * 
     * @param sessionId The session which will refer to another peer.
     * @param dwTrsfCallId The session which will be replaced with another peer.
     */
    protected static int callAttendedTransfer(long sessionId, long dwTrsfCallId){
        return SciCall.callATrsf(sessionId,dwTrsfCallId,0);
    }
    
    /**
     * callUpdateDirect.
     * 
     * @param sessionId sessionId
     * @param cameraStatus cameraStatus
     * @return 
     */
    protected static int callUpdateDirect(long sessionId, int cameraStatus) {
        return SciCall.callUpdateDirect(sessionId, cameraStatus);
    }
    
    protected static ConfWindowParams addStrmLabel(long sessionId ,Context context, char windowType) {
        long strmLabel = 0;
        int errCode = 0;     
        long[] aStrmLabel = {0};

        SurfaceView remoteVideoView = ViERenderer.CreateRenderer(context ,isOpenGles()); 
          
        SciHmeVideo.createHMERender(remoteVideoView);
        errCode = SciCall.callAddStrmLabel(sessionId,windowType, aStrmLabel);
        if (1 == errCode) {
            LogApi.d(TAG, "CallApi addStrmLabel strmLabel failed");
            return null;
        } else {
            LogApi.d(TAG, "CallApi addStrmLabel strmLabel is ." + aStrmLabel[0]);
            strmLabel = aStrmLabel[0];
            return new ConfWindowParams(remoteVideoView, strmLabel);
        }
    }
    
    protected static void rmvStrmLabel(long sessionId, ConfWindowParams confWindowParams, char windowType) {
        SciCall.callRmvStrmLabel(sessionId,windowType, confWindowParams.getStrmLabel());
    }
    
    protected static HashMap<Long, CallSession> getCallSessionHash(){
        return callSessionsHash;
    }
    
    protected static List<CallSession> getCallSessionList() {
        if (null == callSessionsHash) {
            LogApi.d(TAG, "CallApi getCallSessionList callSessionsHash is null.");
            return null;
        }
        List<CallSession> callSessionList = new ArrayList<CallSession>();
        Iterator<Long> iterator = callSessionsHash.keySet().iterator();
        try {
            while (iterator.hasNext()) {
                callSessionList.add(callSessionsHash.get(iterator.next()));
            }
        } catch (ConcurrentModificationException e) {
            e.getStackTrace();
            LogApi.d(TAG, "CallApi getCallSessionList ConcurrentModificationException happened.");
        }
        return callSessionList;
    }
    
    
    
    /**
     * Send Dtmf.
     * 
     * @param sessionId sessionId. The session id to which the Dtmf is wish to be send.
     * @param dtmf dtmf. The key of Dtmf wish to send. Should be one of the keys{"0" to "9", "*", "#"}.
     */
    public static void sendDtmf(long sessionId, String dtmf) {
        if (TextUtils.isEmpty(dtmf)) {
            LogApi.e(TAG, "CallApi sendDtmf: dtmf is null.");
            return;
        }

        char dtmfType = 0;
        if( dtmfWithTone){
            audioManager.setMicrophoneMute(true);
        }
        if (dtmf.equals("0")) {
            dtmfType = 0;
            playTone(ToneGenerator.TONE_DTMF_0);
        } else if (dtmf.equals("1")) {
            dtmfType = 1;
            playTone(ToneGenerator.TONE_DTMF_1);
        } else if (dtmf.equals("2")) {
            dtmfType = 2;
            playTone(ToneGenerator.TONE_DTMF_2);
        } else if (dtmf.equals("3")) {
            dtmfType = 3;
            playTone(ToneGenerator.TONE_DTMF_3);
        } else if (dtmf.equals("4")) {
            dtmfType = 4;
            playTone(ToneGenerator.TONE_DTMF_4);
        } else if (dtmf.equals("5")) {
            dtmfType = 5;
            playTone(ToneGenerator.TONE_DTMF_5);
        } else if (dtmf.equals("6")) {
            dtmfType = 6;
            playTone(ToneGenerator.TONE_DTMF_6);
        } else if (dtmf.equals("7")) {
            dtmfType = 7;
            playTone(ToneGenerator.TONE_DTMF_7);
        } else if (dtmf.equals("8")) {
            dtmfType = 8;
            playTone(ToneGenerator.TONE_DTMF_8);
        } else if (dtmf.equals("9")) {
            dtmfType = 9;
            playTone(ToneGenerator.TONE_DTMF_9);
        } else if (dtmf.equals("*")) {
            dtmfType = 10;
            playTone(ToneGenerator.TONE_DTMF_S);
        } else if (dtmf.equals("#")) {
            dtmfType = 11;
            playTone(ToneGenerator.TONE_DTMF_P);
        } else {
            LogApi.d(TAG, "CallApi sendDtmf: Unknown dtmf");
            // Unmute the microphone muted above, as no delayed unmute is scheduled.
            if (dtmfWithTone) {
                audioManager.setMicrophoneMute(false);
            }
            return;
        }        
        SciCall.dtmf(sessionId, dtmfType);
        if( dtmfWithTone ){
            handler.postDelayed(new Runnable(){
                public void run() {
                    audioManager.setMicrophoneMute(false);
                }            
            }, 500);
        }
    }
    
    /**
     * Set Dtmf with tone or no tone.
     * 
     * @param withTone Dtmf playing way, true with tone and false no tone at all.
     */
    public static void setDtmfMode( boolean withTone ){
        dtmfWithTone = withTone;
    }
    
    /**
     * Play Tone.
     * 
     * @param tone can refer to both that for dtmf or other usage.
     */
    @SuppressWarnings("deprecation")
    private static void playTone(int tone) {
        boolean isDTMFToneEnabled = true;
        int ringerMode = audioManager.getRingerMode();

        switch (ringerMode) {
            case AudioManager.RINGER_MODE_SILENT:
            case AudioManager.RINGER_MODE_VIBRATE:
                return;
            default:
                break;
        }

        if( !dtmfWithTone ){
            LogApi.d(TAG, "dtmf playTone WithTone:" + dtmfWithTone);
            return;
        }
        
        if (Settings.System.getInt(mContext.getContentResolver(),
                Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1) {
            isDTMFToneEnabled = true;
        } else {
            isDTMFToneEnabled = false;
        }
        
        ToneGenerator toneGenerator = null;
        
        try {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, TONE_RELATIVE_VOLUME);
        } catch(RuntimeException e) {
            toneGenerator = null;
        }
        
        if (isDTMFToneEnabled && (null != toneGenerator)) {
            int savedAudioMode = audioManager.getMode();
            
            audioManager.setMode(AudioManager.MODE_NORMAL);
            toneGenerator.startTone(tone, TONE_LENGTH_MS);

            final ToneGenerator playingTone = toneGenerator;
            handler.postDelayed(new Runnable() {
                public void run() {
                    playingTone.release();
                }
            }, TONE_LENGTH_MS);
            toneGenerator = null;
            audioManager.setMode(savedAudioMode);
        } else {
            if (null != toneGenerator) {
                toneGenerator.release();
                toneGenerator = null;
            }
        }
    }
    
    /**
     * hold session with an audio session.
     * 
     * @param sessionId The session id which will be held.
     */
    public static void holdAudio(long sessionId) {
        SciCall.audioHold(sessionId);
    }
    
    /**
     * unhold session with an audio session.
     * 
     * @param sessionId The session id which will be unheld.
     */
    public static void unholdAudio(long sessionId) {
        SciCall.audioUnHold(sessionId);
    }
    
    /**
     * stop video of a session.
     * 
     * @param sessionId The session id which will be stopped video.
     */
    public static void stopVideo(long sessionId) {
        SciCall.videoStop(sessionId);
    }
    
    /**
     * start video of a session.
     * 
     * @param sessionId The session id which will be started video.
     */
    public static void startVideo(long sessionId) {
        SciCall.videoStart(sessionId);
    }
    
    /**
     * add video of an audio session.
     * 
     * @param sessionId The session id whose call type will be changed to be video call.
     */
    public static void addVideoX(long sessionId) {
        addVideo(sessionId, 0, 0, 0, 0, 0, 0, 0, 0);
    }
    
    /**
     * remove video of a video call.
     * 
     * @param sessionId The session id whose call type will be changed to be audio call.
     */
    public static void removeVideo(long sessionId) {
        SciCall.rmvVideo(sessionId);
    }
    
    /**
     * agree to add video of an audio call, change the call type of a call session.
     * 
     * @param sessionId The session id whose call type will be changed to be video call.
     */
    public static void acceptAddingVideoX(long sessionId) {
        acceptAddingVideo(sessionId, 0, 0, 0, 0, 0, 0, 0, 0);
    }
    
    /**
     * disagree to add video of an audio call, won't change the call type of a call session 
     * 
     * @param sessionId The session id whose request to add video will be rejected.
     * 
     */
    public static void rejectAddingVideo(long sessionId) {
        SciCall.disagreeAddVideo(sessionId);
    }
    
    /**
     * move local video of a video call.
     * 
     * @param sessionId The session id whose local video will be moved.
     */
    public static void moveLocalVideo(long sessionId, long localX, long localY, long localW, long localH) {
        SciCall.RECT rect = new SciCall.RECT();
        rect.dwX = localX;
        rect.dwY = localY;
        rect.dwWidth = localW;
        rect.dwHeight = localH;
        SciCall.videoMoveLocal(sessionId, rect);
    }
    
    /**
     * move remote video of a video call.
     * 
     * @param sessionId The session id whose remote video will be moved.
     */
    public static void moveRemoteVideo(long sessionId, long remoteX, long remoteY, long remoteW, long remoteH) {
        SciCall.RECT rect = new SciCall.RECT();
        rect.dwX = remoteX;
        rect.dwY = remoteY;
        rect.dwWidth = remoteW;
        rect.dwHeight = remoteH;
        SciCall.videoMoveRemote(sessionId, rect);
    }
    
    /**
     * show or hide local video of a video call.
     * 
     * @param sessionId The session id.
     */
    public static void showLocalVideo(long sessionId, boolean isShow) {
        SciCall.videoShowLocal(sessionId,isShow);
    }
    
    /**
     * show or hide remote video of a video call.
     * 
     * @param sessionId The session id.
     */
    public static void showRemoteVideo(long sessionId, boolean isShow) {
        SciCall.videoShowRemote(sessionId,isShow);
    }
    
    /**
     * prepare to paint video of a video call.
     * 
     * @param sessionId The call session id which will be show video window.
     */
    public static void showVideoWindow(long sessionId) {
        SciCall.videoWinShow(sessionId);
    }

    /**
     * hide video window of a video call.
     * 
     * @param sessionId The call session id which will be hide video window.
     */
    public static void hideVideoWindow(long sessionId) {
        SciCall.videoWinHide(sessionId);
    }
    
    /**
     * startDisplayStaticPicture.
     * 
     * @param sessionId sessionId
     * @param picturedir picturedir
     * @param width width
     * @param height height
     */
    public static void startDisplayStaticPicture(long sessionId, String picturedir, int width, int height) {
        SciCall.startDisplayStaticPicture(sessionId, picturedir, width, height);
    }
    
    /**
     * stopDisplayStaticPicture.
     * 
     * @param sessionId sessionId
     */
    public static void stopDisplayStaticPicture(long sessionId) {
        SciCall.stopDisplayStaticPicture(sessionId);
    }
    
    /**
     * close local video of a video call.
     * 
     * @param sessionId The call session id which will be close local video.
     */
    public static int closeLocalVideo(long sessionId) {
        return SciCall.videoCloseLocal(sessionId);
    }

    /**
     * open local video of a video call.
     * 
     * @param sessionId The call session id which will be open local video.
     */
    public static int openLocalVideo(long sessionId) {
        return SciCall.videoOpenLocal(sessionId);        
    }
    
    /**
     * increase video speed of a video call.
     * 
     * @param sessionId The call session id which will be increase video speed.
     */
    public static int increaseSpeedVideo(long sessionId) {
        return SciCall.videoIncreaseSpeed(sessionId);        
    }
    
    /**
     * Is able to hold if this session wish to hold.
     * 
     * @param sessionId sessionId. Session ID wish to know if is able to hold.
     */
    public static boolean isAbleToHold(long sessionId) {
        return SciCall.canHold(sessionId);
    }
    
    /**
     * Is able to unhold if this session wish to hold.
     * 
     * @param sessionId sessionId. Session ID wish to know if is able to unhold.
     */
    public static boolean isAbleToUnhold(long sessionId) {
        return SciCall.canUnHold(sessionId);
    }
    
    /**
     * Is able to add video if this session wish to add video.
     * 
     * @param sessionId sessionId. Session ID wish to know if is able to add video.
     */
    public static boolean isAbleToAddVideo(long sessionId) {
        return SciCall.canAddVideo(sessionId);
    }
    
    /**
     * getExtendPara.
     * 
     * @param sessionId sessionId
     * @param iType iType
     * @param pExtPara pExtPara
     * @return 
     */
    public static int getExtendPara(long sessionId, int iType, int[] pExtPara) {
        return SciCall.getExtPara(sessionId, iType, pExtPara);
    }
    
    /**
     * Set video prefer size.
     * 
     * @param preferSize Prefer width height.
     * @return 
     */
    public static int setVideoPreferSize(int preferSize) {
        return SciCall.setVideoPreferSize(preferSize);
    }    
    
    /**
     * Enable or disable video hardware acceleration.
     * 
     * @param bEnable Enable video hardware codec or not.
     * @return
     */
    public static int setVideoHardwareAcc(boolean bEnable) {
        if (bEnable) {
            return SciCall.setVideoHardwareAcc(1);
        } else {
            return SciCall.setVideoHardwareAcc(0);
        }
    }   

    public static void handleVolumeChanged() {
        stopRingTone();
        stopVibrate();
    }
    
    /**
     * get call session by sessionID.
     * 
     * @param sessionId sessionId
     * @return 
     */
    public static CallSession getCallSessionById(long sessionId) {
        if (null == callSessionsHash) {
            LogApi.d(TAG, "CallApi getCallSessionById callSessionsHash is null");
            return null;
        }
        
        return callSessionsHash.get(sessionId);
    }
    
    /**
     * getSSOpNumberByType.
     * 
     * @param ssopType ssopType
     * @return 
     */
    public static String getSSOpNumberByType(int ssopType) {
        return SciCall.getSSOpNumber(ssopType);
    }
    
    /**
     * Initiate a Quick join audio conference. 
     *
     * @param contact Conference UUID, e.g. "8888@conf.example".
     * @param confId Conference id.
     * @param confPwd Conference password.
     * @param xbufId Extended parameter buffer id.
     * @return Session instance: <code>CallSession</code>; error type and error number will returned in the instance <code>CallSession</code>.
     */
    protected static CallSession quickJoinAudioConf(String contact, String confId, String confPwd, long xbufId) {
        LogApi.d(TAG, "CallApi quickJoinAudioConf: Initiate an audio conference session with " + contact);
        CallSession session = initCallSession(contact, 0, 2, true);
        
        int ability = checkInitiateCallAbility(session);
        if (SUCCESSFUL != ability) {
            return session;
        }
        long[] callId = {0};
        if (SUCCESSFUL != SciCall.quickAudioConf(contact, confId, confPwd, 0, callId, xbufId)) {
            LogApi.d(TAG, "CallApi quickJoinAudioConf: initiate audio conference failed");
            session.setErrCode(FAILED);
            return session;
        }
        scheduleLocalRingBackTone();
        if (1 == SciCall.getCallCount()) {
            acquireKeyguardWakeWifiLocks();
            configInitCallAudioSettings(false);
        }
        session.setSessionId(callId[0]);
        recordCallSession(session);
        return session;
    }
    
    
    /**
     * Join Video Conference.
     * Enter a video conference session. It is a video call which will not be requested user to confirm because of a conference.
     * 
     * @param contact Conference UUID, e.g. "8888@conf.example".
     * @return Session instance
     * The returned session instance: <code>CallSession</code>; error type and error number will returned in the instance
     * <code>CallSession</code>.
     */
    protected static CallSession quickJoinVideoConf(String contact, String confId, String confPwd, long xbufId) {
        LogApi.d(TAG, "CallApi quickJoinVideoConf: Initiate an video conference session with " + contact);
        CallSession session = initCallSession(contact, 1, 5, true);
         
        int ability = checkInitiateCallAbility(session);
        if (SUCCESSFUL != ability) {
            return session;
        }
        long[] callId = {0};
       if (SUCCESSFUL != SciCall.quickVideoConf(contact, confId, confPwd, 0, callId, xbufId)) {
            LogApi.d(TAG, "CallApi quickJoinVideoConf: initiate video conference failed");
            session.setErrCode(FAILED);
            return session;
        }
        
        scheduleLocalRingBackTone();
        configInitCallAudioSettings(true);
        acquireKeyguardWakeWifiLocks();
        session.setSessionId(callId[0]);
        recordCallSession(session);
        return session;
    }
    
    /**
     * Normal Conference API for Audio Conference, help user create a new audio conference session.
     * If conference session created success, the related broadcast will be sent back to service layer.
     * 
     * @param contact Conference Factory UUID.
     * @param confId Conference id.
     * @param enableData Enable data flag.
     * @return Session instance: <code>CallSession</code>; error type and error number will returned in the instance
     *  <code>CallSession</code>.
     */
    protected static CallSession callAudioConf(String contact, String confId, String enableData) {
        LogApi.d(TAG, "CallApi quickJoinAudioConf: Initiate an audio conference session with " + contact);
        CallSession session = initCallSession(contact, 0, 2, true);
        
        int ability = checkInitiateCallAbility(session);
        if (SUCCESSFUL != ability) {
            return session;
        }
        long[] callId = {0};
        if (SUCCESSFUL != SciCall.callAudioConf(contact, confId, 0, callId, enableData)) {
            LogApi.d(TAG, "CallApi quickJoinAudioConf: initiate audio conference failed");
            session.setErrCode(FAILED);
            return session;
        }
        scheduleLocalRingBackTone();
        if (1 == SciCall.getCallCount()) {
            acquireKeyguardWakeWifiLocks();
            configInitCallAudioSettings(false);
        }
        session.setSessionId(callId[0]);
        recordCallSession(session);
        return session;
    }
    
    /**
     * Normal Conference API for Video Conference, help user create a new video conference session. 
     * 
     * @param contact Conference Factory UUID.
     * @param confId Conference id.
     * @param enableData Enable data flag.
     * @return Session instance: <code>CallSession</code>; error type and error number will returned in the instance
     * <code>CallSession</code>.
     */
    protected static CallSession callVideoConf(String contact, String confId, String enableData) {
        LogApi.d(TAG, "CallApi quickJoinVideoConf: Initiate an video conference session with " + contact);
        CallSession session = initCallSession(contact, 1, 5, true);
         
        int ability = checkInitiateCallAbility(session);
        if (SUCCESSFUL != ability) {
            return session;
        }
        long[] callId = {0};
        if (SUCCESSFUL != SciCall.callVideoConf(contact, confId, 0, callId, enableData)) {
            LogApi.d(TAG, "CallApi quickJoinVideoConf: initiate video conference failed");
            session.setErrCode(FAILED);
            return session;
        }
        scheduleLocalRingBackTone();
        configInitCallAudioSettings(true);
        acquireKeyguardWakeWifiLocks();
        session.setSessionId(callId[0]);
        recordCallSession(session);
        return session;
    }
    
    /**
     * Instant Audio Conference API.
     * The meeting properties are passed to the SDK in an xbuffer.
     * 
     * @param confFactoryId Conference Factory UUID.
     * @param meetingParams Data structure to describe the properties of a conference.
     * @return Session instance: <code>CallSession</code>; error type and error number will returned in the instance
     *  <code>CallSession</code>.
     */
    protected static CallSession callAudioInstantConf(String confFactoryId, com.huawei.rcs.meeting.MeetingInfo meetingParams) {
        LogApi.d(TAG, "CallApi callAudioInstantConf: Initiate an audio conference session with " + confFactoryId);
        CallSession session = initCallSession(confFactoryId, 0, 2, true);
        
        int ability = checkInitiateCallAbility(session);
        if (SUCCESSFUL != ability) {
            return session;
        }
        
        long xBufId = SciXBuffer.XBufCreate("meetingParams");
        if (0 == xBufId) {
            LogApi.e("MeetingApi", "callAudioInstantConf SciXBuffer.XBufCreate failed!");
            return null;
        }
        
        SciXBuffer.XBufAddStr(xBufId, 0, meetingParams.getStartTime());
        SciXBuffer.XBufAddInt(xBufId, 1, meetingParams.getTimeZone());
        SciXBuffer.XBufAddLong(xBufId, 2, meetingParams.getLength());
        SciXBuffer.XBufAddInt(xBufId, 3, meetingParams.getSize());
        SciXBuffer.XBufAddStr(xBufId, 4, meetingParams.getSubject());
        SciXBuffer.XBufAddInt(xBufId, 5, meetingParams.getMediaType());
        SciXBuffer.XBufAddStr(xBufId, 6, meetingParams.getLanguage());
        SciXBuffer.XBufAddStr(xBufId, 10, "MOBILE");
        SciXBuffer.XBufAddStr(xBufId, 15, meetingParams.getScheduleName());
        SciXBuffer.XBufAddBool(xBufId, 8, meetingParams.isAutoInvite());
        SciXBuffer.XBufAddBool(xBufId, 9, meetingParams.isAllowRecord());
        SciXBuffer.XBufAddInt(xBufId, 7, meetingParams.getEncryptMode());
        SciXBuffer.XBufAddBool(xBufId, 11, meetingParams.isAutoProlong());
        SciXBuffer.XBufAddBool(xBufId, 12, meetingParams.isAutoRecord());
        SciXBuffer.XBufAddBool(xBufId, 13, meetingParams.isWaitChairman());
        SciXBuffer.XBufAddBool(xBufId, 14, meetingParams.isCycleType());
        
        List<com.huawei.rcs.meeting.Attendee> attendeeList = meetingParams.getAttendeeList();
        if (null != attendeeList) {
            int size = attendeeList.size();
            SciXBuffer.XBufAddInt(xBufId, 58, size);
            for (int index = 0; index < size; index++) {
                com.huawei.rcs.meeting.Attendee attendee = attendeeList.get(index);
                if (null == attendee) {
                    LogApi.e("MeetingApi", "MeetingApi callAudioInstantConf : the %d attendee is null." + index);
                    SciXBuffer.XBufDelete(xBufId);
                    return null;
                }
                xbufAddStrByDefalt(xBufId, 50, attendee.getName());
                xbufAddStrByDefalt(xBufId, 51, attendee.getNumber());
                xbufAddStrByDefalt(xBufId, 52, attendee.getLeftNumber());
                xbufAddStrByDefalt(xBufId, 53, attendee.getRightNumber());
                xbufAddStrByDefalt(xBufId, 54, attendee.getSmsNumber());
                xbufAddStrByDefalt(xBufId, 55, attendee.getEmail());
                xbufAddStrByDefalt(xBufId, 57, attendee.getAccountId());
                SciXBuffer.XBufAddInt(xBufId, 56, attendee.getRole());
            }
        } 
        
        long[] callId = {0};
        int confResult = SciCall.callAudioInstantConf(confFactoryId, 0, xBufId, callId);
        SciXBuffer.XBufDelete(xBufId);
        if (SUCCESSFUL != confResult) {
            LogApi.d(TAG, "CallApi callAudioInstantConf: initiate audio conference failed");
            session.setErrCode(FAILED);
            return session;
        }
        scheduleLocalRingBackTone();
        if (1 == SciCall.getCallCount()) {
            acquireKeyguardWakeWifiLocks();
            configInitCallAudioSettings(false);
        }
        session.setSessionId(callId[0]);
        recordCallSession(session);
        return session;
    }
    
    /**
     * Instant Video Conference API .
     * 
     * @param confFactoryId Conference Factory UUID.
     * @param meetingParams MeetingInfo
     * @return Session instance: <code>CallSession</code>; error type and error number will returned in the instance
     * <code>CallSession</code>.
     */
    protected static CallSession callVideoInstantConf(String confFactoryId, com.huawei.rcs.meeting.MeetingInfo meetingParams) {
        LogApi.d(TAG, "CallApi quickJoinVideoConf: Initiate an video conference session with " + confFactoryId);
        CallSession session = initCallSession(confFactoryId, 1, 5, true);
         
        int ability = checkInitiateCallAbility(session);
        if (SUCCESSFUL != ability) {
            return session;
        }
        
        long xBufId = SciXBuffer.XBufCreate("meetingParams");
        if (0 == xBufId) {
            LogApi.e("MeetingApi", "callAudioInstantConf SciXBuffer.XBufCreate failed!");
            return null;
        }
        
        SciXBuffer.XBufAddStr(xBufId, 0, meetingParams.getStartTime());
        SciXBuffer.XBufAddInt(xBufId, 1, meetingParams.getTimeZone());
        SciXBuffer.XBufAddLong(xBufId, 2, meetingParams.getLength());
        SciXBuffer.XBufAddInt(xBufId, 3, meetingParams.getSize());
        SciXBuffer.XBufAddStr(xBufId, 4, meetingParams.getSubject());
        SciXBuffer.XBufAddInt(xBufId, 5, meetingParams.getMediaType());
        SciXBuffer.XBufAddStr(xBufId, 6, meetingParams.getLanguage());
        SciXBuffer.XBufAddStr(xBufId, 10, meetingParams.getUserType());
        SciXBuffer.XBufAddStr(xBufId, 15, meetingParams.getScheduleName());
        SciXBuffer.XBufAddBool(xBufId, 8, meetingParams.isAutoInvite());
        SciXBuffer.XBufAddBool(xBufId, 9, meetingParams.isAllowRecord());
        SciXBuffer.XBufAddInt(xBufId, 5, meetingParams.getMediaType());
        SciXBuffer.XBufAddInt(xBufId, 7, meetingParams.getEncryptMode());
        SciXBuffer.XBufAddInt(xBufId, 16, meetingParams.getImageType());
        SciXBuffer.XBufAddInt(xBufId, 17, meetingParams.getSwitchMode());
        
        List<com.huawei.rcs.meeting.Attendee> attendeeList = meetingParams.getAttendeeList();
        if (null != attendeeList) {
            int size = attendeeList.size();
            SciXBuffer.XBufAddInt(xBufId, 58, size);
            for (int index = 0; index < size; index++) {
                com.huawei.rcs.meeting.Attendee attendee = attendeeList.get(index);
                if (null == attendee) {
                    LogApi.e("MeetingApi", "MeetingApi callVideoInstantConf : the %d attendee is null." + index);
                    SciXBuffer.XBufDelete(xBufId);
                    return null;
                }
                xbufAddStrByDefalt(xBufId, 50, attendee.getName());
                xbufAddStrByDefalt(xBufId, 51, attendee.getNumber());
                xbufAddStrByDefalt(xBufId, 54, attendee.getSmsNumber());
                xbufAddStrByDefalt(xBufId, 55, attendee.getEmail());
                xbufAddStrByDefalt(xBufId, 57, attendee.getAccountId());
                SciXBuffer.XBufAddInt(xBufId, 56, attendee.getRole());
            }
        } 
        
        LogApi.d(TAG, "CallApi quickJoinVideoConf: xBufId is " + xBufId);
        long[] callId = {0};
        int confResult = SciCall.callVideoInstantConf(confFactoryId, 0, xBufId, callId);
        SciXBuffer.XBufDelete(xBufId);
        if (SUCCESSFUL != confResult) {
            LogApi.d(TAG, "CallApi quickJoinVideoConf: initiate video conference failed");
            session.setErrCode(FAILED);
            return session;
        }
        scheduleLocalRingBackTone();
        configInitCallAudioSettings(true);
        acquireKeyguardWakeWifiLocks();
        session.setSessionId(callId[0]);
        recordCallSession(session);
        return session;
    }
    
    private static void xbufAddStrByDefalt(long zXbufId, int strName, String strValue) {
        String tempStr = TextUtils.isEmpty(strValue) ? " " : strValue;
        SciXBuffer.XBufAddStr(zXbufId, strName, tempStr);    
    }
    
    /**
     * Set CallLog Insert to SystemDB flag, default is true,
     *  if set true. will insert Calllog to Calllog table on Terminate Call. 
     * 
     * @param isInsert The flag is whether insert Calllog to SystemDBwill.
     */
    protected static void setCallLogInsertSysDb(boolean isInsert) {
        isCallLogInsertSysDb = isInsert;
    }
    
    /**
     * Get CallLog Insert to SystemDB flag, default is true,
     *  if set true. will insert Calllog to Calllog table on Terminate Call. 
     * 
     * @return Whether Insert to SystemDB.
     */
    protected static boolean isCallLogInsertSysDb() {
        return isCallLogInsertSysDb;
    }
    
    /**
     * Set Is Play incoming local Ring.
     * 
     * @param isPlay The flag is whether play incoming local ring.
     */
    protected static void setIsPlayIncomingRing(boolean isPlay) {
        isPlayIncomingRing = isPlay;
    }
    
    /**
     * Get Is Play incoming local Ring.
     * 
     * @return Whether play incoming local ring or not.
     */
    protected static boolean isPlayIncomingRing() {
        return isPlayIncomingRing;
    }
    
    /**
     * Set Is Play tone.
     * 
     * @param isPlay The flag is whether play tone(include ring,vibrate,localRingback, etc).
     */
    protected static void setIsPlayTone(boolean isPlay) {
        isPlayTone = isPlay;
    }
    
    /**
     * get Is Play tone.
     * 
     * @return Whether play tone.
     */
    protected static boolean isPlayTone() {
        return isPlayTone;
    }
    
    /**
     * set Is Support Keyguard Wake Lock.
     * @param supWakeLock The flag is whether support Keygruad WakeLock.
     */
    protected static void setSupWakeLock(boolean supWakeLock) {
        isSupWakeLock = supWakeLock;
    }

    protected static boolean isSupWakeLock() {
        return isSupWakeLock;
    }
    
    /**
     * set is Wake Without UnLock.
     * @param WakeWithoutUnLock The flag is whether wake without unlock.
     */
    protected static void setWakeWithoutUnLock(boolean WakeWithoutUnLock) {
        isWakeWithoutUnLock = WakeWithoutUnLock;
    }

    protected static boolean isWakeWithoutUnLock() {
        return isWakeWithoutUnLock;
    }
     
    /**
     * Set Is Use Sys Calllog.
     * 
     * @param useSysCallLog The flag is whether UseSysCallLog when terminate call.
     */
    protected static void setIsUseSysCallLog(boolean useSysCallLog) {
        isUseSysCallLog = useSysCallLog;
    }
    
    /**
     * Get Is Use Sys Calllog.
     * 
     * @return Whether play UseSysCallLog or not.
     */
    protected static boolean getIsUseSysCallLog() {
        return isUseSysCallLog;
    }

    
    /**
     * Verify if audio record source is legal, legal values are 0, 1, 2 and 3.
     * 
     * @param audioSource Mic record source wish to verify if is legal or not.
     * @return If legal.
     */
    protected static boolean isAudioRecordSourceLegal(int audioSource){
        if(audioSource == 1 || audioSource == 0
                || audioSource == 2 || audioSource == 3){
            return true;
        }
        
        return false;
    }
    
    /**
     * Use to init the callSession object.
     */
    private static CallSession initCallSession(String contact, int type, int originType, boolean isConf) {
        String uri = null;
        String number = null;
        boolean isUri = false;
        
        if (contact != null && contact.contains(":")) {
            isUri = true;
        }
        
        if (isUri) {
            number = contact;
            uri = contact;
        }
        else {
            number = contact;
            uri = null;
        }
        
        PeerInfo peer = new PeerInfo("", number, uri);
        return new CallSession(0, type, originType, peer, INVALID_ID, CallSession.STATUS_OUTGOING, false, isConf, false);
    }
    
    /**
     * Use to record the call session into the HashMap.
     */
    protected static void recordCallSession(CallSession session) {
        if (null == callSessionsHash) {
            callSessionsHash = new HashMap<Long, CallSession>();
        }
        
        if (null == session) {
            LogApi.d(TAG, "recordCallSession session param is null.");
            return;
        }
        
        callSessionsHash.put(session.getSessionId(), session);
    }
    
    /**
     * Use to remove a record from the HashMap.
     */
    protected static void removeCallSession(long sessionId) {
        if ((null == callSessionsHash) || (INVALID_ID == sessionId)) {
            return;
        }
        
        callSessionsHash.remove(sessionId);
    }
    
    /**
     * Checking if it is ready to init call, including CS call state and registration.
     */  
    private static int checkInitiateCallAbility(CallSession session) {
        if (null == session) {
            LogApi.d(TAG, "checkInitiateCallAbility session param is null.");
            return INITIATE_CALL_FAILED;
        }
        
        if (true != CSCallStateReceiver.isCSCallStateIdle()) {
            LogApi.d(TAG,"CallApi checkInitiateCallAbility: CSCallStateReceiver has a or more cs call isCSCallStateIdle " + CSCallStateReceiver.isCSCallStateIdle());
            session.setErrCode(3);
            return INITIATE_CALL_FAILED_CS_EXIST;
        }
        
        if (1 != SciSys.getServerLoginStatus()) {
            LogApi.d(TAG, "CallApi checkInitiateCallAbility: Service is not connected to IMS");
            session.setErrCode(2);
            return INITIATE_CALL_FAILED_NOT_CONN_SERVER;
        }

        return SUCCESSFUL;
    }
    
    /**
     * Config audio settings before initiate call, include save audio settings, set speaker and acquire focus.
     */
    private static void configInitCallAudioSettings(boolean isVideoCall) {
        saveCurentAudioConfig();
        if ( !isVideoCall || isBluetoothAvailable() || audioManager.isWiredHeadsetOn()) {
            //if there is bluetooth headset or wired headset, set speakerphone off.
            audioManager.setSpeakerphoneOn(false);
        } else {
            audioManager.setSpeakerphoneOn(true);
        }

        audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, 
                                            AudioManager.AUDIOFOCUS_GAIN);
    }
    
    /**
     * Schedule local to play ringback when no response received on remote while initiate call.
     */
    private static void scheduleLocalRingBackTone() {
        int localRingBackDelayTime = SciCall.getLocalRingDelayTime();
        if (!isAdaptedPhone() && LOCAL_RING_BACK_TONE_OFF != localRingBackDelayTime) {
            handler.postDelayed(playLocalRingBack, localRingBackDelayTime);
        }
    }
    
    
    /**
     * Initiate a video call to remote contact.
     * 
     * @param contact Remote user's phone number in the following formats: "10 digits number", "+" + "86" + "10 digits number" or "86" + "10 digits number".
     * @param remoteX Remote window horizontal position.
     * @param remoteY Remote window vertical position.
     * @param remoteWidth Remote window width.
     * @param remoteHeight Remote window height.
     * @param localX Local window horizontal position.
     * @param localY Local window vertical position.
     * @param localWidth Local window width.
     * @param localHeight Local window height.
     * @return Session instance.
     */
    private static CallSession initiateVideoCall(String contact, long remoteX, long remoteY, long remoteWidth, long remoteHeight,
                                             long localX, long localY, long localWidth, long localHeight) {
        CallSession session = initCallSession(contact, 1, 5, false);
        
        int ability = checkInitiateCallAbility(session);
        if (SUCCESSFUL != ability) {
            return session;
        }
        
        SciCall.VIDEO_WIN remoteWin = new SciCall.VIDEO_WIN();
        remoteWin.stRect = new SciCall.RECT();
        remoteWin.stRect.dwX = remoteX;
        remoteWin.stRect.dwY = remoteY;
        remoteWin.stRect.dwWidth = remoteWidth;
        remoteWin.stRect.dwHeight = remoteHeight;
        
        SciCall.VIDEO_WIN localWin = new SciCall.VIDEO_WIN();
        localWin.stRect = new SciCall.RECT();
        localWin.stRect.dwX = localX;
        localWin.stRect.dwY = localY;
        localWin.stRect.dwWidth = localWidth;
        localWin.stRect.dwHeight = localHeight;
        
        long[] callId = {0};

        if (SUCCESSFUL != SciCall.video(contact , 0, remoteWin, localWin, callId)) {
            LogApi.d(TAG, "CallApi initiateVideoCall: initiate video call failed");
            session.setErrCode(FAILED);
            return session;
        }
        
        LogApi.d(TAG, "initiateVideoCall" + " isAdaptedPhone:" + isAdaptedPhone() 
        + "current device " + Build.MODEL);
        scheduleLocalRingBackTone();
        configInitCallAudioSettings(true);
        acquireKeyguardWakeWifiLocks();
        
        session.setSessionId(callId[0]);
        recordCallSession(session);
        return session;
    }
    
    /**
     * Accept the call session with a video call.
     * 
     * @param sessionId The session id will be accepted.
     * @param remoteX Remote window horizontal position.
     * @param remoteY Remote window vertical position.
     * @param remoteWidth Remote window width.
     * @param remoteHeight Remote window height.
     * @param localX Local window horizontal position.
     * @param localY Local window vertical position.
     * @param localWidth Local window width.
     * @param localHeight Local window height.
     */
    private static void acceptVideoCall(long sessionId, long remoteX, long remoteY, long remoteWidth, long remoteHeight,
                                        long localX, long localY, long localWidth, long localHeight) {
        SciCall.VIDEO_WIN remoteWin = new SciCall.VIDEO_WIN();
        remoteWin.stRect = new SciCall.RECT();
        remoteWin.stRect.dwX = remoteX;
        remoteWin.stRect.dwY = remoteY;
        remoteWin.stRect.dwWidth = remoteWidth;
        remoteWin.stRect.dwHeight = remoteHeight;
        
        SciCall.VIDEO_WIN localWin = new SciCall.VIDEO_WIN();
        localWin.stRect = new SciCall.RECT();
        localWin.stRect.dwX = localX;
        localWin.stRect.dwY = localY;
        localWin.stRect.dwWidth = localWidth;
        localWin.stRect.dwHeight = localHeight;

        stopRingTone();
        stopVibrate();
        
        SciCall.videoAnswer(sessionId, 0, remoteWin, localWin);
    }
    
    /**
     * Accept a video call with ext paras. 
     * 
     * @param sessionId The session id which is accepted.
     * @param extParas Video call extParas. you can put the below paras into the extParas.
     *  1.audio local ip
     *  2.audio local port
     *  3.video local ip
     *  4.video local port
     */
    public static void acceptVideoCallWithExtParas(long sessionId, Intent extParas) {
        long mExtParasBufID = 0;
        String localAudioIp = null;
        int localAudioPort = 0;
        String localVideoIp = null;
        int localVideoPort = 0;
        if (null == extParas) {
            LogApi.d(TAG, "CallApi acceptVideoCallWithExtParas: extParas null");
            return;
        } else {
            localAudioIp = extParas.getStringExtra("com.huawei.rcs.call.audio_local_ip");
            localAudioPort = extParas.getIntExtra("com.huawei.rcs.call.audio_local_port", 0);
            localVideoIp = extParas.getStringExtra("com.huawei.rcs.call.video_local_ip");
            localVideoPort = extParas.getIntExtra("com.huawei.rcs.call.video_local_port", 0);
        }
        mExtParasBufID = SciXBuffer.XBufCreate("mExtParasBufID");
        SciXBuffer.XBufAddStr(mExtParasBufID, EN_CAAS_CALL_EXT_PARA_AUDIO_LOCAL_IP, localAudioIp);
        SciXBuffer.XBufAddUInt(mExtParasBufID, EN_CAAS_CALL_EXT_PARA_AUDIO_LOCAL_PORT, localAudioPort);
        SciXBuffer.XBufAddStr(mExtParasBufID, EN_CAAS_CALL_EXT_PARA_VIDEO_LOCAL_IP, localVideoIp);
        SciXBuffer.XBufAddUInt(mExtParasBufID, EN_CAAS_CALL_EXT_PARA_VIDEO_LOCAL_PORT, localVideoPort);
        
        stopRingTone();
        stopVibrate();
        SciCall.videoAnswerWithExtParas(sessionId, 0, mExtParasBufID);
        SciXBuffer.XBufDelete(mExtParasBufID);
    }
    
    /**
     * Add the video window.
     * 
     * @param remoteX Remote view Horizontal ordinate.
     * @param remoteY Remote view Vertical ordinate.
     * @param remoteWidth Remote view width.
     * @param remoteHeight Remote view height.
     * @param localX Local view Horizontal ordinate.
     * @param localY Local view Vertical ordinate.
     * @param localWidth Local view width.
     * @param localHeight Local view height.
     */
    private static void addVideo(long sessionId, long remoteX, long remoteY, long remoteWidth, long remoteHeight,
                                    long localX, long localY, long localWidth, long localHeight) {
        SciCall.VIDEO_WIN remoteWin = new SciCall.VIDEO_WIN();
        remoteWin.stRect = new SciCall.RECT();
        remoteWin.stRect.dwX = remoteX;
        remoteWin.stRect.dwY = remoteY;
        remoteWin.stRect.dwWidth = remoteWidth;
        remoteWin.stRect.dwHeight = remoteHeight;

        SciCall.VIDEO_WIN localWin = new SciCall.VIDEO_WIN();
        localWin.stRect = new SciCall.RECT();
        localWin.stRect.dwX = localX;
        localWin.stRect.dwY = localY;
        localWin.stRect.dwWidth = localWidth;
        localWin.stRect.dwHeight = localHeight;

        SciCall.addVideo(sessionId, remoteWin, localWin);
    }

    
    /**
     * Agree add video to a call session, i.e changes the audio call session to video call session.
     * 
     * @param remoteX Remote view Horizontal ordinate.
     * @param remoteY Remote view Vertical ordinate.
     * @param remoteWidth Remote view width.
     * @param remoteHeight Remote view height.
     * @param localX Local view Horizontal ordinate.
     * @param localY Local view Vertical ordinate.
     * @param localWidth Local view width.
     * @param localHeight Local view height.
     */
    private static void acceptAddingVideo(long sessionId, long remoteX, long remoteY, long remoteWidth, long remoteHeight, 
                                            long localX, long localY, long localWidth, long localHeight) {
        SciCall.VIDEO_WIN remoteWin = new SciCall.VIDEO_WIN();
        remoteWin.stRect = new SciCall.RECT();
        remoteWin.stRect.dwX = remoteX;
        remoteWin.stRect.dwY = remoteY;
        remoteWin.stRect.dwWidth = remoteWidth;
        remoteWin.stRect.dwHeight = remoteHeight;
        
        SciCall.VIDEO_WIN localWin = new SciCall.VIDEO_WIN();
        localWin.stRect = new SciCall.RECT();
        localWin.stRect.dwX = localX;
        localWin.stRect.dwY = localY;
        localWin.stRect.dwWidth = localWidth;
        localWin.stRect.dwHeight = localHeight;
        
        SciCall.agreeAddVideo(sessionId, remoteWin, localWin);
    }
    
    
    
    /**
     * Set system info including screen size kernel amount and cpu frequency etc.
     * this method must be called before the initiating media call.
     */
    private static int setScreenKernelCpuFrequencyInfo() {
        int[] sizeInfo = getScreenSizeInfo();
        return SciCall.setSystemInfo(getKernelAmount(), getCpuFrequency(), sizeInfo[0], sizeInfo[1]);
    }
    
    /**
     * Get screen size info.
     */
    private static int[] getScreenSizeInfo() {
        int[] sizeInfo = new int[2];
        
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        if (screenHeight > screenWidth) {
            int temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
        }
        sizeInfo[0] = screenWidth;
        sizeInfo[1] = screenHeight;
        return sizeInfo;
    }
    
    /**
     * Get kernel amount info.
     */
    private static int getKernelAmount() {
        int kernelAmount = 1;
        String SysInfoStrAmount = "";
        
        LineNumberReader input = null;
        InputStreamReader result = null;
        
        try {
            Process pp = Runtime.getRuntime().exec(COMMAND_GET_KERNEL_AMOUNT);
            result = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(result);

            SysInfoStrAmount = input.readLine();
            kernelAmount = Integer.valueOf(SysInfoStrAmount) + 1;
        } catch (IOException | NumberFormatException e) {
            LogApi.d(TAG, "CallApi getKernelAmount: failed to getKernelAmount, use the default value: single kernel");
        } finally {
            if (null != input) {
                try {
                    input.close();
                } catch (IOException e) {
                    LogApi.d(TAG, "getKernelAmount:input close failed, error message:" + e.getMessage());
                }
            }
        }
        return kernelAmount;
    }
    
    /**
     * Get cpu frequency info.
     */
    private static int getCpuFrequency() {
        int iCPUFreq = 800000;
        String SysInfoStr = "";

        LineNumberReader input = null;
        InputStreamReader result = null;

        try {
            Process pp = Runtime.getRuntime().exec(COMMAND_GET_KERNEL_FREQUENCY);
            result = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(result);

            SysInfoStr = input.readLine();
            iCPUFreq = Integer.valueOf(SysInfoStr);
        } catch (Exception e) {
            LogApi.d(TAG, "CallApi getCpuFrequency: failed to getCpuFrequency, use the default value: 800M");
        } finally {
            if (null != input) {
                try {
                    input.close();
                } catch (IOException e) {
                    LogApi.d(TAG, "CallApi getKernelAmount: failed to close LineNumberReader.");
                }
            }
        }
        return iCPUFreq;
    }
    
    /**
     * start ring, according to an incoming session.
     */
    private static void startRingTone(long sessionId) {
        String packageName = mContext.getPackageName();
        String Ring = "ring";
        int iAlertingType = 0;
        
        if(true != isPlayTone){
            return ;
        }
        
        stopRingTone();

        audioManager.setMode(audioManager.isWiredHeadsetOn() ? AudioManager.MODE_IN_CALL : AudioManager.MODE_RINGTONE);

        iAlertingType = SciCall.getAlertInfoType((int)sessionId);
        if(8 == iAlertingType){
            Ring = "pattern1";
        } else if(9 == iAlertingType){
            Ring = "pattern2";
        } else if(10 == iAlertingType){
            Ring = "pattern3";
        } else if(11 == iAlertingType){
            Ring = "pattern4";
        } else if(12 == iAlertingType){
            Ring = "pattern5";
        } else if(13 == iAlertingType){
            Ring = "pattern6";
        }
        int id = mContext.getResources().getIdentifier(Ring, "raw", packageName);
        if(isBluetoothAvailable()){
            LogApi.d(TAG, "startRingTone  Bluetooth is Available");
            turnBluetoothSco(true);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        if (id != 0) {
            int streamType = (isBluetoothAvailable() || audioManager.isWiredHeadsetOn()) ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_RING;
            mediaPlayerRing = createRingToneFromRaw(mContext, id, streamType);
            if (mediaPlayerRing != null) {
                mediaPlayerRing.start();
            }
        }
    }    
    
    /**
     * Stop ring playing.
     */
    private static void stopRingTone() {
        if (mediaPlayerRing != null) {
            mediaPlayerRing.stop();
            mediaPlayerRing.release();
            mediaPlayerRing = null;
        }
    }
    
    /**
     * start vibrating when has incoming.
     */
    private static void startVibrate() {
        if(true != isPlayTone){
            return ;
        }
        
        vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        stopVibrate();
        vibrator.vibrate(new long[]{1000, 1000}, 0);
    }
    
    /**
     * stop vibrating.
     */
    private static void stopVibrate() {
        if (null != vibrator) {
            vibrator.cancel();
        }
    }
    
    /**
     * As called when call incoming.
     */
    @SuppressWarnings("deprecation")
    private static void notifyCallIncoming(long sessionId) {
        switch (audioManager.getRingerMode()) {
        case AudioManager.RINGER_MODE_SILENT:
            stopVibrate();
            stopRingTone();
            break;
        case AudioManager.RINGER_MODE_VIBRATE:
            startVibrate();
            break;
        case AudioManager.RINGER_MODE_NORMAL:
            startRingTone(sessionId);
            if (audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER)) {
                startVibrate();
            }
            break;
        default:
            startRingTone(sessionId);
            break;
        }
    }
    
    /**
     * if device is adapted, play local ringback tone.
     */
    private static void startRingbackTone() {
        if(true != isPlayTone){
            return ;
        }
        
        stopRingbackTone();
        
        String packageName = mContext.getPackageName();
        int id = mContext.getResources().getIdentifier("ringback", "raw", packageName);
        
        if(id != 0) {
            if (Build.MODEL.equalsIgnoreCase("HTC X720d")){
                LogApi.d(TAG, "startRingbackTone current device is HTC X720d");
                mediaPlayerRingback = createRingToneFromRaw(mContext, id, AudioManager.STREAM_SYSTEM);  
            } else {
                mediaPlayerRingback = createRingToneFromRaw(mContext, id, AudioManager.STREAM_VOICE_CALL);  
            }
            if (mediaPlayerRingback != null) {
                mediaPlayerRingback.start();
            }
        }
    }
    
    /**
     * Check whether the device is one of the adapted models.
     */
    private static boolean isAdaptedPhone() {
        boolean isSpecialPhone = Build.MODEL.equalsIgnoreCase("HTC X920e") || Build.MODEL.equalsIgnoreCase("M030");
        LogApi.d(TAG, "isAdaptedPhone"+" currrent device is " + Build.MODEL + " isSpecialPhone " +isSpecialPhone);
        return isSpecialPhone;
    }
    
    /**
     * Stop local ringback tone.
     */
    private static void stopRingbackTone() {
        if (mediaPlayerRingback != null) {
            mediaPlayerRingback.stop();
            mediaPlayerRingback.release();
            mediaPlayerRingback = null;
        }
    }
    
    /**
     * create ring tone from raw.
     */
    private static MediaPlayer createRingToneFromRaw(Context context, int resid, int streamType) {
        MediaPlayer mp = null;
        AssetFileDescriptor afd = null;
        
        try {
            afd = context.getResources().openRawResourceFd(resid);
            if (afd != null) {
                mp = new MediaPlayer();
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                        afd.getLength());
                afd.close();
                mp.setAudioStreamType(streamType);
                mp.setLooping(true);
                
                mp.prepare();
            }
        } catch (IOException ex) {
            try {
                mp.stop();
            } catch (IllegalStateException e) {
                LogApi.e(TAG,"createRingToneFromRaw IOException IllegalStateException " + e);
            }
            mp.release();
            mp = null;
            LogApi.e(TAG,"createRingToneFromRaw IOException" + ex);
            return null;
        } catch (IllegalArgumentException ex) {
            LogApi.e(TAG,"createRingToneFromRaw IllegalArgumentException" + ex);
            return null;
        } catch (SecurityException ex) {
            LogApi.e(TAG,"createRingToneFromRaw SecurityException" + ex);
            return null;
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException ex) {
                    LogApi.e(TAG,"createRingToneFromRaw IOException" + ex);
                }
            }
        }
        
        return mp;
    }
    
    /**
     * local play call wait tone.
     */
    private static void startCallWaitTone() {
        stopCallWaitTone();
        
        String packageName = mContext.getPackageName();
        int id = mContext.getResources().getIdentifier("ringback", "raw", packageName);
        
        if (id != 0) {
            mediaPlayerCallWait = createRingToneFromRaw(mContext, id, AudioManager.STREAM_VOICE_CALL);
            if (mediaPlayerCallWait != null) {
                mediaPlayerCallWait.start();
            }
        }
    }
    
    /**
     * stop local call wait tone.
     */
    private static void stopCallWaitTone() {
        if (mediaPlayerCallWait != null) {
            mediaPlayerCallWait.stop();
            mediaPlayerCallWait.release();
            mediaPlayerCallWait = null;
        }
    }
    
    /**
     * Start call terminate tone. The tone playing lasts 2.5s defined by CALL_TERM_TONE_PLAY_TIME.
     * 
     * @param reason to distinguish which terminate tone to play, such as busy tone.
     */
    private static void startTerminateTone(long reason) {
        String packageName = null;
        int id = 0;
       
        stopTerminateTone();
        
        if (!audioManager.isSpeakerphoneOn()) {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            
            if(isBluetoothAvailable()){
                turnBluetoothSco(true);
            }
        }
        
        packageName = mContext.getPackageName();
        switch ((int) reason) {
        case 0: // Normal release
            id = mContext.getResources().getIdentifier("term", "raw", packageName);
            break;
        case 1: // UA not available
        case 4: // UA camera not available
            id = mContext.getResources().getIdentifier("call_failed", "raw", packageName);
            break;
        case 2: // UA busy
            id = mContext.getResources().getIdentifier("busy", "raw", packageName);
            break;
        default:
            break;
        }
        if (!isPlayTerminateToneSuccessfully(id)) {
            restoreSystemAudioConfig();
        }
    }
    
    private static boolean isPlayTerminateToneSuccessfully(int terminateToneId) {
        if (0 == terminateToneId || true != isPlayTone) {
            return false;
        }
        
        mediaPlayerTerminate = createRingToneFromRaw(mContext, terminateToneId, AudioManager.STREAM_VOICE_CALL);
        if (null != mediaPlayerTerminate) {
            mediaPlayerTerminate.start();
            handler.postDelayed(new Runnable() {
                public void run() {
                    stopTerminateTone();
                    restoreSystemAudioConfig();
                }
            }, CALL_TERM_TONE_PLAY_TIME);
        } else {
            return false;
        }
        
        return true;
    }
    
    /**
     * stop call terminate tone.
     */
    private static void stopTerminateTone() {
        if (mediaPlayerTerminate != null) {
            mediaPlayerTerminate.stop();
            mediaPlayerTerminate.release();
            mediaPlayerTerminate = null;
        }
    }
    
    
    /*
     * Proxy receive call session incoming.
     * Param sessionId.
     * Param isPeerOfferVideo whether the peer offers video.
     * Param peerContactNumber peer contact.
     */
    private static void receiveCallSessionInvitation(long sessionId, boolean isPeerOfferVideo, boolean isConf, 
            boolean bWithSDP, String peerDisplayName, String peerUri, String peerContactNumber, String pcFeatureCapsUri, String pcReferredByUri) {
        LogApi.d(TAG, "CallApi receiveCallSessionInvitation: Receive call invitation from " + peerContactNumber + "isEnteredConference: "+ isEnteredConference+" bWithSDP: "+bWithSDP+" pcFeatureCapsUri : "+pcFeatureCapsUri +"pcReferredByUri : "+pcReferredByUri);
        
        if (isEnteredConference) {
            terminateCall(sessionId);
            return;
        }

        if (SciCall.existFgAudioCall()) {
            startCallWaitTone();
        } else {
            pausePlayingMusic();
            acquireKeyguardWakeWifiLocks();
            stopTerminateTone();
            saveCurentAudioConfig();
            
            if (true == isPlayIncomingRing) {
                notifyCallIncoming(sessionId);
            }
        }
        
        PeerInfo peer = new PeerInfo(peerDisplayName, peerContactNumber , peerUri);
        int type = isPeerOfferVideo ? 1 : 0;
        int originType = isPeerOfferVideo ? 6 : 3;
        CallSession session = new CallSession(0, type, originType, peer, sessionId, CallSession.STATUS_INCOMING, true, isConf, !bWithSDP);
        session.setFeatureCapsUri(pcFeatureCapsUri);
        session.setReferredByUri(pcReferredByUri);
        int mHiInfoCount = 0;
        mHiInfoCount = SciCall.getHiInfoCount((int)sessionId);
        session.setRingtype(sessionId);
        List<String> pcHiInfoNumsList = null;
        if (0 != mHiInfoCount) {
            pcHiInfoNumsList = new ArrayList<String>();
            for (int i = 0; i < mHiInfoCount; i++) {
                pcHiInfoNumsList.add(SciCall.getHiInfoNumber((int)sessionId, i));
            }
            LogApi.d(TAG, "CallApi receiveCallSessionInvitation:  History-info Numbers:  " + pcHiInfoNumsList.toString());
        }
        session.setHistoryInfoNumList(pcHiInfoNumsList);
        session.setAutoAnswer(SciCall.getAnswerMode((int)sessionId));
        session.setNurse(SciCall.getNurse((int)sessionId));
        LogApi.d(TAG,"CallApi receiveCallSessionInvitation"+" isNurse:"+session.isNurse());
        recordCallSession(session);
        sendCallInvitationBroadcast(session);
    }
    
    /**
     * Pause playing music.
     */
    private static void pausePlayingMusic() {
        if (audioManager.isMusicActive()) {
            int ret = audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK); 
            if ( 1 == ret) {
                LogApi.d(TAG, "CallApi pausePlayingMusic: AudioManager Request Audio Success");
            } else {
                LogApi.d(TAG, "CallApi pausePlayingMusic: AudioManager Request Audio Failed");
            }

            Intent intent = new Intent(TOGGLEPAUSE_ACTION);
            intent.putExtra(EXTRA_KEY_COMMAND, COMMADE_TOGGLEPAUSE);
            mContext.sendBroadcast(intent);
            
            Intent intentStart = new Intent(Intent.ACTION_MEDIA_BUTTON);
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_STOP);
            intentStart.putExtra(Intent.EXTRA_KEY_EVENT, event);
            mContext.sendBroadcast(intentStart);
        }
    }
    
    @SuppressWarnings("deprecation")
    private static void acquireKeyguardWakeWifiLocks() {
        if (!isSupWakeLock) {
            LogApi.d(TAG,"acquireKeyguardWakeWifiLocks is not Support WakeLock");
        return;
        }
        LogApi.d(TAG, "CallApi acquierKeybuardWakeWifiLocks: acquierKeybuardWakeWifiLocks is called");
        releaseKeyguardWakeWifiLocks();

        if (!isWakeWithoutUnLock) {
            // Don't lock the screen during a call.
            KeyguardManager keygrdMgr = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
            keyguardLock = keygrdMgr.newKeyguardLock(TAG +" CallApi");
            keyguardLock.disableKeyguard();
        }
        
        // Wake up and keep the screen on during a call.
        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(
         PowerManager.FULL_WAKE_LOCK
        | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG +" CallApi");
        wakeLock.acquire();
        
        // Use wifi lock to keep wifi awake.
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG +" CallApi");
        wifiLock.acquire();
    }
    
    @SuppressWarnings("deprecation")
    private static void releaseKeyguardWakeWifiLocks() {
        if (!isSupWakeLock) {
            LogApi.d(TAG,"releaseKeyguardWakeWifiLocks is not Support WakeLock");
        return;
        }
        if (!isWakeWithoutUnLock && (null != keyguardLock)) {
            keyguardLock.reenableKeyguard();
            keyguardLock = null;
        }
        
        if ((wakeLock != null) && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
        
        if ((wifiLock != null) && wifiLock.isHeld()) {
            wifiLock.release();
            wifiLock = null;
        }  
    }
    
    /**
     * Save the current audio settings before changing into the call.
     */
    private static void saveCurentAudioConfig() {
        SciAudioManager.saveSysCfg(mContext);
    }
    
    
    /**
     *  As called when ringback received.
     */
    private static void receiveCallSessionAlerted(long sessionId, boolean isNetworkAudio, boolean bHasNetVideo) {
        LogApi.d(TAG, "CallApi receiveCallSessionAlerted: receiveCallSessionAlerted, sessionId: " + sessionId);
        if (!isAdaptedPhone()) {
            LogApi.d(TAG, "receiveCallSessionAlerted"+" currrent device is " + Build.MODEL);
            handler.removeCallbacks(playLocalRingBack);
        }
        stopRingbackTone();
        if (!isNetworkAudio) {
            if (!isAdaptedPhone()) {
                startRingbackTone();
            }
        }
        
        updateCallSessionOnAlerted(sessionId, isNetworkAudio, bHasNetVideo);
    }
    
    /**
     *  As called when 100Trying received.
     */
    private static void receiveCallSessionOutgoing(long sessionId) {
        LogApi.d(TAG, "CallApi receiveCallSessionOutgoing: receiveCallSessionOutgoing, sessionId: " + sessionId);
        updateCallSessionOnOutgoing(sessionId);
    }
    
    private static void updateCallSessionOnAlerted(long sessionId, boolean isNetworkAudio, boolean bHasNetVideo) {
        CallSession session = callSessionsHash.get(sessionId);
        if (null == session) {
            LogApi.d(TAG, "updateCallSessionOnAlerted session is null.");
            return;
        }
        
        if (bHasNetVideo) {
            session.setType(1);
        } else if (isNetworkAudio) {
			session.setType(0);
		}

        int oldStatus = session.getStatus();
        session.setStatus(CallSession.STATUS_ALERTING);
        session.setWithEarlyMedia(isNetworkAudio);
        sendCallStatusChangedBroadcast(session, oldStatus, 3);
    }
    
    private static void updateCallSessionOnOutgoing(long sessionId) {
        if (null == callSessionsHash) {
            LogApi.d(TAG, "updateCallSessionOnOutgoing callSessionsHash is null.");
            return;
        }
        
        CallSession session = callSessionsHash.get(sessionId);
        if (null == session) {
            LogApi.d(TAG, "updateCallSessionOnOutgoing session is null.");
            return;
        }
        
        int oldStatus = session.getStatus();
        session.setStatus(CallSession.STATUS_OUTGOING);
        sendCallStatusChangedBroadcast(session, oldStatus, 1);
    }
    
    /**
     *  As called when call accepted by remote endpoint.
     */
    private static void receiveCallSessionAccepted(long sessionId, boolean isVideoCall, String pcFeatureCapsUri) {
        LogApi.d(TAG, "CallApi receiveCallSessionAccepted: receiveCallSessionAccepted, sessionId: " + sessionId + "isVideoCall: "+isVideoCall+" pcFeatureCapsUri : "+pcFeatureCapsUri);
        
        if (!callSessionsHash.containsKey(sessionId)) {
            LogApi.d(TAG, "CallApi receiveCallSessionAccepted: the session is termed " + sessionId);
            return;
        }
        
        stopCallWaitTone();
        stopRingbackTone();
        stopRingTone();
        stopVibrate();
        
        setAudioModeInComunication();
        
        if (!SciCall.isCaller(sessionId)) {
            if((1 == SciCall.getCallType(sessionId)) && !audioManager.isWiredHeadsetOn()) {
                audioManager.setSpeakerphoneOn(true);
            } else {
                audioManager.setSpeakerphoneOn(false);
            }
        }
        
        updateCallSessionOnAccepted(sessionId, isVideoCall, pcFeatureCapsUri);
    }
    
    private static void updateCallSessionOnAccepted(long sessionId, boolean isVideoCall, String pcFeatureCapsUri) {
        CallSession session = callSessionsHash.get(sessionId);
        if (null == session) {
            LogApi.d(TAG, "updateCallSessionOnAccepted session is null.");
            return;
        }
        
        int oldStatus = session.getStatus();
        if (CallSession.STATUS_ANSWERING == oldStatus) {
            oldStatus = CallSession.STATUS_INCOMING;
        }
        session.setStatus(CallSession.STATUS_CONNECTED);
        session.setOccurDate(System.currentTimeMillis());
        session.setFeatureCapsUri(pcFeatureCapsUri);
        
        switch (session.getDetailsType()) {
        case 3:
            session.setOriginType(1);
            session.setType(0);
            break;
        case 6:
            session.setOriginType(isVideoCall ? 4 : 1);
            session.setType(isVideoCall ? 1 : 0);
            break;
        case 2:
            session.setType(0);
            break;
        case 5:
            if (!isVideoCall) {
                session.setOriginType(2);
                session.setType(0);
            } else {
                session.setType(1);
            }
            break;
        default:
            break;
        }
        
        sendCallStatusChangedBroadcast(session, oldStatus, 4);
    }
    
    /**
     * Set the in-call audio mode for some device models that need it.
     */
    @SuppressWarnings("deprecation")
    private static void setAudioModeInComunication() {
        if (Build.MODEL.equalsIgnoreCase("GT-I9103") || Build.MODEL.equalsIgnoreCase("M030")) {
            LogApi.d(TAG, "setAudioModeInComunication"+" currrent device is " + Build.MODEL);
            int currentApiVersion = android.os.Build.VERSION.SDK_INT;
            if (currentApiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB){
              LogApi.d(SciCallCb.class.getName(),"Android 11 or bigger");
              audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }else {
              LogApi.d(SciCallCb.class.getName(),"Android smaller 11");
              audioManager.setMode(AudioManager.MODE_IN_CALL); 
            }
        }
    }
    
    /**
     *  As called when call terminated by remote endpoint or terminated.
     */
    private static void receiveCallSessionTerminated(long sessionId, long reason, long sipCause, long dwSipStatusCode, 
            long q850Cause, String warningText, String reasonText) {
        LogApi.d(TAG, "CallApi receiveCallSessionTerminated: receiveCallSessionTerminated, sessionId: " + sessionId + " sipCause: " + sipCause );
        
        if ((null == callSessionsHash) || (!callSessionsHash.containsKey(sessionId))) {
            LogApi.d(TAG, "CallApi receiveCallSessionTerminated: the session has already termed ");
            return;
        }
        
        if ((getCallSessionAmount() > 1) && (true == isEnteredConference)) {
            LogApi.d(TAG, "CallApi receiveCallSessionTerminated: sessionId: " + sessionId
                    +" getCallSessionAmount(): " + getCallSessionAmount()
                    +" isEnteredConference: " + isEnteredConference
                    + ", now no return!!!!");
        }
        
        stopCallWaitTone();
        stopRingbackTone();
        stopRingTone();
        stopVibrate();
        
        CallSession session = callSessionsHash.get(sessionId);
        if (null == session) {
            LogApi.d(TAG, "receiveCallSessionTerminated session is null.");
            return;
        }

        // Play terminated tone when terminated by peer in an established, held, outgoing or alerting call,
        // otherwise restore audio config.
        if (((CallSession.STATUS_CONNECTED == session.getStatus()) 
          || (CallSession.STATUS_HELD == session.getStatus()) 
          || (CallSession.STATUS_HOLD == session.getStatus())
          || (CallSession.STATUS_OUTGOING == session.getStatus())
          || (CallSession.STATUS_ALERTING == session.getStatus())
            )
        && session.isTerminatedByPeer()
        && (!ConferenceApi.isConferenceEstablished())) {
            startTerminateTone(reason);
        } else {
            restoreSystemAudioConfig();
        }
        if (reason == SESSION_TERMINATED_CAMERA_FAILED) {
            LogApi.d(TAG,"receiveCallSessionTerminated"+" reason:"+reason);
            session.setErrCode(CallSession.ERRCODE_CAMERA_FAILED);
        } else {
            LogApi.d(TAG,"receiveCallSessionTerminated"+" old errcode:"+session.getErrCode());
            session.setErrCode(SESSION_TERMINATED_NORMAL == reason ? SUCCESSFUL : FAILED);
        }
        session.setSipCause(sipCause);
        session.setQ850Cause(q850Cause);
        session.setWarningText(warningText);
        session.setReasonText(reasonText);
        session.setSipStatusCode(dwSipStatusCode);
        if ( 1 == SciCall.getCallCount()){
            releaseKeyguardWakeWifiLocks();
        }

        updateCallSessionOnTerm(sessionId);
        isEnteredConference = false;
        callSessionsHash.remove(sessionId);
    }
    
    private static void updateCallSessionOnTerm(long sessionId) {
        LogApi.d(TAG, "CallApi updateCallSessionOnTerm: sessionId " + sessionId);
        CallSession session = callSessionsHash.get(sessionId);
        if (null == session) {
            LogApi.d(TAG, "updateCallSessionOnTerm session is null.");
            return;
        }
        
        int oldStatus = session.getStatus();
        int duration = 0;
        
        if (CallSession.STATUS_CONNECTED == session.getStatus() ||
                CallSession.STATUS_HOLD == session.getStatus() || CallSession.STATUS_HELD == session.getStatus()) {
            duration = session.calcDuration();
        }
        
        session.setStatus(CallSession.STATUS_IDLE);
        
        // Answer the other incoming sessions, as offered, when this established session was ended here.
        Iterator<Long> iterator = callSessionsHash.keySet().iterator();
        while (iterator.hasNext()) {
            CallSession sessionInHash = callSessionsHash.get(iterator.next());
            if ((CallSession.STATUS_INCOMING == sessionInHash.getStatus())
                    && !session.isTerminatedByPeer() && (CallSession.STATUS_CONNECTED == oldStatus || CallSession.STATUS_HOLD == oldStatus || CallSession.STATUS_HELD == oldStatus)) {
                sessionInHash.accept(sessionInHash.getType());
                sessionInHash.setStatus(CallSession.STATUS_ANSWERING);
            }
        }
        
        if ((null != CallLogs.getInstance()) && (true == isCallLogInsertSysDb) && (200 != session.getSipCause())
        		&& (!ConferenceApi.isConferenceEstablished())) {
            String peerNumber = session.getPeer().getNumber();
            String uri = null;
            String paiUri = null;
            String paiSipUri = null;
			if (session.isInComing()) {
                uri = session.getSipContent(0);
                session.getPeer().setUri(uri);
                paiUri = session.getSipContent(1);
                paiSipUri = session.getSipContent(3);
            } else {
                uri = session.getPeer().getUri();
            }
            String temp = "sip:";
            if (peerNumber.startsWith(temp)) {
                peerNumber = peerNumber.substring(temp.length());
            }
            temp = "@";
            if (peerNumber.contains(temp)) {
                peerNumber = peerNumber.substring(0, peerNumber.indexOf(temp));
            }
            
            boolean isNeedAddCalllog = true;

            String bSuptMultiDev = LoginApi.getConfig(72, Integer.MAX_VALUE);
            if (null != bSuptMultiDev && bSuptMultiDev.equals("1")) {
                LogApi.i(TAG, "updateCallSessionOnTerm support Multi-Dev, ReasonText : " + session.getReasonText());

                String reasonText = session.getReasonText();
                if (!TextUtils.isEmpty(reasonText) && (reasonText.contains(SIP_REASON_PARALLEL_FORK))) {
                    LogApi.i(TAG, "updateCallSessionOnTerm the invitation has been accepted by "
                                + "another callee with the same account, SDK should not add a calllog");
                    isNeedAddCalllog = false;
                }
            }

            if (isNeedAddCalllog) {
                if (getIsUseSysCallLog()) {
                    CallLogs.getInstance().insertCallLogRecord(peerNumber, session.getPeer().getName(),
                            session.getDetailsType(), duration, session.getOccurDate());
                } else {
                    CallLogs.getInstance().insertCallLogRecord(peerNumber,
                            session.getPeer().getName(), uri, session.getDetailsType(), duration, session.getOccurDate(), paiUri, paiSipUri);
                }
            }
        }
       
        sendCallStatusChangedBroadcast(session, oldStatus, 0);
    }
    
    /**
     * Restore the audio config when all of the call are finished.
     * Restore the speaker mode.
     */
    private static void restoreSystemAudioConfig() {
        if ((1 >= SciCall.getCallCount()) && (!SciCall.existCSCall())) {
            //for new abandonAudioFocus & restoring audio setting
            SciAudioManager.saveSdkCfg(mContext);
            SciAudioManager.clearSdkCfg(mContext);
            SciAudioManager.restoreSysCfg(mContext);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.abandonAudioFocus(null);
            
            LogApi.d(TAG, "exit RCS call set speaker phone off");
            audioManager.setSpeakerphoneOn(false);
        }
    }

    /**
     * As called when the hold request been accepted.
     */
    private static void receiveCallSessionHoldResult(long sessionId, long result) {
        LogApi.d(TAG, "CallApi reveiveCallSessionHoldResult: reveiveCallSessionHoldResult, sessionId: " + sessionId );
        updateCallSessionOnHoldResult(sessionId, result);
    }
    
    private static void updateCallSessionOnHoldResult(long sessionId, long result) {
        if (ConferenceApi.isConferenceEstablished()) {
            LogApi.d(TAG, "CallApi reveiveCallSessionUnholdResult: 3pty conference, sessionId: " + sessionId);
            return;
        }
        
        CallSession session = callSessionsHash.get(sessionId);
        if (null == session) {
            LogApi.d(TAG, "updateCallSessionOnHoldResult session is null.");
            return;
        }
        
        if (result == 0L) {
            int oldStatus = session.getStatus();
            session.setStatus(CallSession.STATUS_HOLD);
            sendCallStatusChangedBroadcast(session, oldStatus, 5);
        } else {
            int oldStatus = session.getStatus();
            sendCallStatusChangedBroadcast(session, oldStatus, oldStatus);
        }
    }
    
    /**
     * As called when the unhold request been accepted.
     */
    private static void receiveCallSessionUnholdResult(long sessionId, long result) {
        LogApi.d(TAG, "CallApi reveiveCallSessionUnholdResult: reveiveCallSessionUnholdResult, sessionId: " + sessionId);
        
        if (!ConferenceApi.isConferenceEstablished()) {
            updateCallSessionOnUnholdResult(sessionId, result);
        }
    }
    
    private static void updateCallSessionOnUnholdResult(long sessionId, long result) {
        CallSession session = callSessionsHash.get(sessionId);
        if (null == session) {
            LogApi.d(TAG, "updateCallSessionOnUnholdResult session is null.");
            return;
        }
        
        if (result == 0L) {
            int oldStatus = session.getStatus();
            session.setStatus(CallSession.STATUS_CONNECTED);
            sendCallStatusChangedBroadcast(session, oldStatus, 4);
        } else {
            int oldStatus = session.getStatus();
            sendCallStatusChangedBroadcast(session, oldStatus, oldStatus);
        }
    }
    
    /**
     * As called when be held by remote endpoint.
     */
    private static void receiveCallSessionHeld(long sessionId) {
        LogApi.d(TAG, "CallApi reveiveCallSessionHeld: reveiveCallSessionHeld, sessionId: " + sessionId);
        updateCallSessionOnHeld(sessionId);
    }
    
    private static void updateCallSessionOnHeld(long sessionId) {
        CallSession session = callSessionsHash.get(sessionId);
        if (null == session) {
            LogApi.d(TAG, "updateCallSessionOnHeld session is null.");
            return;
        }
        
        int oldStatus = session.getStatus();
        session.setStatus(CallSession.STATUS_HELD);
        sendCallStatusChangedBroadcast(session, oldStatus, 6);
    }
    
    /**
     * When receiving this indication, which means remote unhold.
     */
    private static void receiveCallSessionUnheld(long sessionId) {
        LogApi.d(TAG, "CallApi reveiveCallSessionUnheld:  reveiveCallSessionUnheld, sessionId: " + sessionId);
        
        updateCallSessionOnUnheld(sessionId);
    }
    
    private static void updateCallSessionOnUnheld(long sessionId) {
        CallSession session = callSessionsHash.get(sessionId);
        if (null == session) {
            LogApi.d(TAG, "updateCallSessionOnUnheld session is null.");
            return;
        }
        
        int oldStatus = session.getStatus();
        session.setStatus(CallSession.STATUS_CONNECTED);
        sendCallStatusChangedBroadcast(session, oldStatus, 4);
    }
    
    /**
     * As called when network quality change, enum type network quality should be one of
     * <br/>{@link #QOS_QUALITY_GOOD}
     * <br/>{@link #QOS_QUALITY_NORMAL}
     * <br/>{@link #QOS_QUALITY_BAD}
     * <br/>{@link #LONG_TIME_NORTP}.
     */
    private static void receiveNetworkQualityNotification( long sessionId, long quality) {
        LogApi.d(TAG, "CallApi reveiveNetworkQualityNotification: Notify session network quality: " + quality );
            sendCallQosReportBroadcast(callSessionsHash.get(sessionId), (int) quality);
    }
    
    private static void receiveVideoArrived(long sessionId, long dwPayload) {
        LogApi.d(TAG, "CallApi reveiveVideoArrived: Session video arrived, payload is " + dwPayload);
        sendVideoStreamArrivedBroadcast(callSessionsHash.get(sessionId), dwPayload);
    }
    
    private static void receiveResolutionChange(long sessionId, int iVideoType, int iWidth, int iHeight) {
        LogApi.d(TAG, "CallApi receiveResolutionChange: Session video resolution change, session " + sessionId+" VideoType:"+iVideoType+" width:"+iWidth+" height:"+iHeight );
        sendResolutionChangeBroadcast(callSessionsHash.get(sessionId), iVideoType, iWidth, iHeight);
    }
    
    private static void receiveEncodeResolutionChange(long sessionId, int iVideoType, int iWidth, int iHeight
            , boolean bRestartCamera) {
        LogApi.d(TAG, "CallApi receiveEncodeResolutionChange: Session video resolution change, session " + sessionId+" VideoType:"+iVideoType+" width:"+iWidth+" height:"+iHeight+" restartCamera:"+bRestartCamera );
        sendEncodeResolutionChangeBroadcast(callSessionsHash.get(sessionId), iVideoType, iWidth, iHeight,bRestartCamera);
    }
    
    private static void receiveFirstFrameArrived(long sessionId) {
        LogApi.d(TAG, "CallApi receiveFirstFrameArrived: Session frame arrived" );
        sendVideoFirstFrameArrivedBroadcast(callSessionsHash.get(sessionId));
    }
    
    private static void receiveAudioDelay(int audiodelay) {
        sendAudioDelayBroadcast(audiodelay);
    }
    
    private static void receiveNetStatusChange(long sessionId, int iNetStatus, int iStreamType) {
        if(0 == iStreamType) {
           sendNetStatusChangeBroadcast(callSessionsHash.get(sessionId), iNetStatus); 
        } else if(1 == iStreamType) {
           sendNetStatusChangeAssiantBroadcast(callSessionsHash.get(sessionId), iNetStatus);  
        }
    }
    
    /**
     * As called when receive an invitation to add video, from audio call to video call.
     */
    private static void receiveAddingVideoInvitation(long sessionId) {
        LogApi.d(TAG, "CallApi reveiveAddingVideoInvitation: reveiveAddingVideoInvitation, sessionId: " + sessionId);
        stopCallWaitTone();

        String packageName = mContext.getPackageName(); 
        int id = mContext.getResources().getIdentifier("callwait", "raw",  packageName);         
        
        if (id != 0) {
            mediaPlayerCallWait = createRingToneFromRaw(mContext, id, AudioManager.STREAM_VOICE_CALL);
            if (mediaPlayerCallWait != null) {
                mediaPlayerCallWait.start();
            }
            
            handler.postDelayed(new Runnable() {
                public void run() {
                    stopCallWaitTone();
                }
            }, CALL_WAIT_TONE_PLAY_TIME);
        }
        
        sendCallTypeChangeInvitationBroadcast(callSessionsHash.get(sessionId));
    }
    
    /**
     * As called when static picture display stopped.
     */
    private static void receiveStopPictureDisplayfinish(long sessionId) {
        LogApi.d(TAG, "CallApi receiveStopPictureDisplayfinish: receiveStopPictureDisplayfinish, sessionId: " + sessionId);
        sendStopPictureDisplayfinishBroadcast(callSessionsHash.get(sessionId));
    }
    
    /**
     * As called when receive an invitation to add assistant video.
     */
    private static void receiveAssistantVideoAddReq(long sessionId) {
        LogApi.d(TAG, "CallApi receiveAssistantVideoAddReq: receiveAssistantVideoAddReq, sessionId: " + sessionId);
        sendAddAssistantVideoInvitationBroadcast(callSessionsHash.get(sessionId));
    }
    
    /**
     * As called when receive an invitation to rmv assistant video.
     */
    private static void receiveAssistantVideoRmvReq(long sessionId) {
        LogApi.d(TAG, "CallApi receiveAssistantVideoRmvReq: receiveAssistantVideoRmvReq, sessionId: " + sessionId);
        sendRmvAssistantVideoInvitationBroadcast(callSessionsHash.get(sessionId));
    }
    
    /**
     * As called when assistant status changed.
     */
    private static void receiveAssistantStatusChange(long sessionId, long assistStatus) {
        LogApi.d(TAG, "CallApi receiveAssistantStatusChange: receiveAssistantStatusChange, sessionId: " + sessionId);
        sendAssistantStatusChangeBroadcast(callSessionsHash.get(sessionId), assistStatus);
    }
    
    /**
     * As called when assistant error status changed.
     */
    private static void receiveAssistantErrStatusChange(long sessionId, long assistStatus) {
        LogApi.d(TAG, "CallApi receiveAssistantStatusChange: receiveAssistantStatusChange, sessionId: " + sessionId);
        sendAssistantErrStatusChangeBroadcast(callSessionsHash.get(sessionId), assistStatus);
    }
    
    /**
     * As called when accept to add video.
     */
    private static void receiveAddingVideoAccepted(long sessionId) {
        LogApi.d(TAG, "CallApi reveiveAddingVideoAccepted: reveiveAddingVideoAccepted, sessionId: " + sessionId);
        
        stopCallWaitTone();
        // When call type changed to video call, set speaker on if no headset is used.
        if (!(audioManager.isSpeakerphoneOn()) && (!audioManager.isBluetoothScoOn()) && (!audioManager.isWiredHeadsetOn())) {
            audioManager.setSpeakerphoneOn(true);
        }
        
        CallSession session = callSessionsHash.get(sessionId);
        if (null == session) {
            LogApi.d(TAG, "receiveAddingVideoAccepted session is null.");
            return;
        }
        
        session.setType(1);
        sendCallTypeChangedBroadcast(session,
                0, 1);
    }
    
    /**
     * As called when reject to add video.
     */
    private static void receiveAddingVideoRejected(long sessionId) {
        LogApi.d(TAG, "CallApi reveiveAddingVideoRejected: reveiveAddingVideoRejected, sessionId invalid: " + sessionId);
        
        stopCallWaitTone();
        
        sendCallTypeChangeRejectBroadcast(callSessionsHash.get(sessionId));
    }
    
    /**
     * As called when adding video canceled.
     */
    private static void receiveAddingVideoCanceled(long sessionId) {
        LogApi.d(TAG, "CallApi receiveAddingVideoCanceled: receiveAddingVideoCanceled, sessionId invalid: " + sessionId);
        
        stopCallWaitTone();
        
        sendCallTypeChangeCanceledBroadcast(callSessionsHash.get(sessionId));
    }
    
    /**
     * As called when video removed.
     */
    private static void receiveVideoRemoved(long sessionId) {
        LogApi.d(TAG, "CallApi reveiveVideoRemoved: reveiveVideoRemoved, sessionId: " + sessionId);
        
        if (audioManager.isSpeakerphoneOn()) {
             audioManager.setSpeakerphoneOn(false);
        }
        
        CallSession session = callSessionsHash.get(sessionId);
        if (null == session) {
            LogApi.d(TAG, "receiveVideoRemoved session is null.");
            return;
        }
        
        session.setType(0);
        sendCallTypeChangedBroadcast(callSessionsHash.get(sessionId),
                1, 0);
    }
    
    /**
     * As called when call forwarded.
     */
    private static void receiveForwarded(long sessionId) {
        LogApi.d(TAG, "CallApi reveiveForwarded: reveiveForwarded, sessionId: " + sessionId);
        if (null != callSessionsHash.get(sessionId)) {
            callSessionsHash.get(sessionId).setStatus(CallSession.STATUS_FORWARDED);
        }
        sendCallStatusChangedBroadcast(callSessionsHash.get(sessionId),
                1, 7);
    }
    
    /**
     * Send broadcast codes: CALL_ENTERED when entered video conference.
     */
    private static void receiveConferenceEntered(long sessionId) {
        LogApi.d(TAG, "CallApi reveiveConferenceEntered: reveiveConferenceEntered, sessionId: " + sessionId);
        isEnteredConference = true;
        sendConferenceEnteredBroadcast(callSessionsHash.get(sessionId));
        ConferenceApi.sendConferenceEnteredBroadcast(sessionId);
    }
    
    /**
     * As called when video started.
     */
    private static void receiveCallVideoStarted(long sessionId) {
        LogApi.d(TAG, "CallApi receiveCallVideoStarted sessionId: " + sessionId);
        CallSession session = callSessionsHash.get(sessionId);
        if (null == session) {
            LogApi.d(TAG, "CallApi receiveCallVideoStarted invalid sessionId");
            return;
        }
        
        sendCameraStartedBroadcast(callSessionsHash.get(sessionId));
    }
    
    /**
     * As called when a media error occurs.
     */
    private static void receiveCallMediaErr(int errCode, int mediaType, int iType) {
        sendMediaErrBroadcast(errCode, mediaType, iType);
    }
    
    /**
     * As called when camera switched.
     */
    private static void receiveCallCameraSwitched(long sessionId) {
        LogApi.d(TAG, "CallApi receiveCallCameraSwitched sessionId: " + sessionId);
        CallSession session = callSessionsHash.get(sessionId);
        if (null == session) {
            LogApi.d(TAG, "CallApi receiveCallCameraSwitched invalid sessionId");
            return;
        }
        
        sendCameraSwitchedBroadcast(callSessionsHash.get(sessionId));
    }
    
    /**
     * As called when camera started.
     */
    private static void receiveCallCameraStarted(long sessionId) {
        LogApi.d(TAG, "CallApi receiveCallCameraStarted sessionId: " + sessionId);
        CallSession session = callSessionsHash.get(sessionId);
        
        if (null == session) {
            LogApi.d(TAG, "CallApi receiveCallCameraStarted invalid sessionId");
            return;
        }
        
        sendCameraStartedBroadcast(callSessionsHash.get(sessionId));
    }
    
    private static void receiveCallDiagnosesReport(long sessionId, int iDiagnosesResult, int iDiagnosesSrc) {
        LogApi.d(TAG, "CallApi receiveCallDiagnosesReport sessionId: " + sessionId);
        CallSession session = callSessionsHash.get(sessionId);
        if (null == session) {
            LogApi.e(TAG, "CallApi receiveCallDiagnosesReport invalid sessionId: " + sessionId);
            return;
        }
        
        if (!checkDiagnosesReport(iDiagnosesResult, iDiagnosesSrc)) {
            LogApi.e(TAG, "CallApi receiveCallDiagnosesReport invalid diagnoses report { iDiagnosesResult: " + iDiagnosesResult + 
                ", iDiagnosesSrc: " + iDiagnosesSrc + " }.");
            return;
        }
        session.setDiagnosesResult(iDiagnosesResult);
        session.setDiagnosesSrc(iDiagnosesSrc);
        sendDiagnosesReport(session, iDiagnosesResult, iDiagnosesSrc);
    }
    
    private static void receiveCallDtmfEventReport(long sessionId, int iDtmfType) {
        LogApi.d(TAG, "CallApi receiveCallDtmfEventReport sessionId: " + sessionId);
        CallSession session = callSessionsHash.get(sessionId);
        if (null == session) {
            LogApi.e(TAG, "CallApi receiveCallDtmfEventReport invalid sessionId: " + sessionId);
            return;
        }
        sendDtmfEventReport(session, iDtmfType);
    }
    
    private static void receiveVideoSharingInvitation(long sessionId, String pcPeerDispName, String pcPeerNum, 
            String pcFeatureCapsUri, String pcReferredByUri) {
        PeerInfo peer = new PeerInfo(pcPeerDispName,  pcPeerNum);
        CallSession session = new CallSession(0, 2,
                7, peer, sessionId, CallSession.STATUS_INCOMING, true, false, false);
        recordCallSession(session);
        session.setFeatureCapsUri(pcFeatureCapsUri);
        session.setReferredByUri(pcReferredByUri);
        Intent intent = new Intent("com.huawei.rcs.call.INVITATION");
        intent.putExtra(PARAM_CALL_SESSION, session);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        SciLog.logNty(TAG, "EVENT_CALL_INVITATION: video share incoming ID:" + sessionId);
    }
    private static void receiveVideoSharingReqInvitation(long sessionId, String pcPeerDispName, String pcPeerNum, 
            String pcFeatureCapsUri, String pcReferredByUri) {
        PeerInfo peer = new PeerInfo(pcPeerDispName,  pcPeerNum);
        CallSession session = new CallSession(0, 2,
                4, peer, sessionId, CallSession.STATUS_INCOMING, true, false, false);
        recordCallSession(session);
        session.setFeatureCapsUri(pcFeatureCapsUri);
        session.setReferredByUri(pcReferredByUri);
        Intent intent = new Intent("com.huawei.rcs.call.VIDEO_SHARE_REQUEST_INVITATION");
        intent.putExtra(PARAM_CALL_SESSION, session);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        SciLog.logNty(TAG, "EVENT_VIDEO_SHARE_REQUEST_INVITATION: video share request incoming ID:" + sessionId);
    }

    private static void receiveVideoSharingAlerted(long sessionId, boolean bHasNetVideo) {
        CallSession session = callSessionsHash.get(sessionId);
        if (null == session) {
            LogApi.d(TAG, "receiveVideoSharingAlerted invalid sessionId");
            return;
        }
        int oldStatus = session.getStatus();
        session.setStatus(CallSession.STATUS_ALERTING);
        Intent intent = new Intent("com.huawei.rcs.call.STATUS_CHANGED");
        intent.putExtra(PARAM_CALL_SESSION, session);
        intent.putExtra("old_status", oldStatus);
        intent.putExtra("new_status", 3);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        SciLog.logNty(TAG, "EVENT_CALL_STATUS_CHANGED: video share alerting ID:" + sessionId);
    }

    private static void receiveVideoSharingAccepted(long sessionId, String pcFeatureCapsUri) {
        CallSession session = callSessionsHash.get(sessionId);
        if (null == session) {
            LogApi.d(TAG, "CallApi receiveVideoSharingAccepted invalid sessionId");
            return;
        }
        int oldStatus = session.getStatus();
        session.setStatus(CallSession.STATUS_CONNECTED);
        session.setFeatureCapsUri(pcFeatureCapsUri);
        Intent intent = new Intent("com.huawei.rcs.call.STATUS_CHANGED");
        intent.putExtra(PARAM_CALL_SESSION, session);
        intent.putExtra("old_status", oldStatus);
        intent.putExtra("new_status", 4);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        SciLog.logNty(TAG, "EVENT_CALL_STATUS_CHANGED: video share connected:" + sessionId);
    }

    private static void receiveVideoSharingTerminated(long sessionId, long dwStatCode, long dwSipStatusCode) {
        CallSession session = callSessionsHash.get(sessionId);
        if (null == session) {
            LogApi.d(TAG, "CallApi receiveVideoSharingTerminated invalid sessionId");
            return;
        }
        int oldStatus = session.getStatus();
        session.setStatus(CallSession.STATUS_IDLE);
        session.setSipStatusCode(dwSipStatusCode);
        Intent intent = new Intent("com.huawei.rcs.call.STATUS_CHANGED");
        intent.putExtra(PARAM_CALL_SESSION, session);
        intent.putExtra("old_status", oldStatus);
        intent.putExtra("new_status", 0);
        intent.putExtra("sip_status_code", session.getSipStatusCode());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        SciLog.logNty(TAG, "EVENT_CALL_STATUS_CHANGED: video share term idle ID:" + sessionId + " statCode" + dwStatCode + "StatusCode" + dwSipStatusCode);
        callSessionsHash.remove(sessionId);
    }
    
    private static void receiveCallHoldOperateResult(long sessionId, long dwStatCode) {
        LogApi.d(TAG, "CallApi receiveCallHoldOperateResult sessionId: " + sessionId);
        CallSession session = callSessionsHash.get(sessionId);
        if (null == session) {
            LogApi.d(TAG, "CallApi receiveCallHoldOperateResult invalid sessionId");
            return;
        }
        sendCallHoldResultBroadcast(session, dwStatCode);
    }
    
    private static void receiveCallUnholdOperateResult(long sessionId, long dwStatCode) {
        LogApi.d(TAG, "CallApi receiveCallUnholdOperateResult sessionId: " + sessionId);
        CallSession session = callSessionsHash.get(sessionId);
        if (null == session) {
            LogApi.d(TAG, "CallApi receiveCallUnholdOperateResult invalid sessionId");
            return;
        }
        sendCallUnholdResultBroadcast(session, dwStatCode);
    }
    
    private static void sendMissCallBroadcast(String caller, long time) {
        Intent intent = new Intent("com.huawei.rcs.call.MISS_CALL");
        intent.putExtra("caller", caller);
        intent.putExtra("time", time);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        SciLog.logNty(TAG, "EVENT_MISS_CALL: caller " + caller);
    }
    
    /**
     * Send the call invitation broadcast for incoming call processing.
     */
    private static void sendCallInvitationBroadcast(CallSession session) {
        Intent intentEx = new Intent("com.huawei.rcs.call.INVITATION");
        intentEx.putExtra(PARAM_CALL_SESSION, session);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentEx);
        
        if (null == session) {
            LogApi.d(TAG, "CallApi sent CallInvitationBroadcast invalid sessionId.");
            return;
        }
        SciLog.logNty(TAG, "EVENT_CALL_INVITATION: call incoming ID:" + session.getSessionId());
    }
    
    private static void sendCallStatusChangedBroadcast(CallSession session, int oldStatus, int newStatus) {
        if (null == session) {
            LogApi.d(TAG, "error:CallApi sent CallStatusChangedBroadcast invalid sessionId.");
            return;
        }
    
        Intent intent = new Intent("com.huawei.rcs.call.STATUS_CHANGED");
        intent.putExtra(PARAM_CALL_SESSION, session);
        intent.putExtra("old_status", oldStatus);
        intent.putExtra("new_status", newStatus);
        intent.putExtra("sip_cause", session.getSipCause());
        intent.putExtra("sip_status_code", session.getSipStatusCode());
        intent.putExtra("sip_reason_text", session.getReasonText());
        intent.putExtra("sip_warning_text", session.getWarningText());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        String strState = "unknown";
        switch (newStatus) {
        case CallSession.STATUS_CONNECTED:
            strState = "connected";
            break;
        case CallSession.STATUS_ALERTING:
            strState = "alerting";
            break;
        case CallSession.STATUS_HELD:
            strState = "held";
            break;
        case CallSession.STATUS_HOLD:
            strState = "hold";
            break;
        case CallSession.STATUS_FORWARDED:
            strState = "forwarded";
            break;
        case CallSession.STATUS_IDLE:
            strState = "idle";
            break;
        case CallSession.STATUS_OUTGOING:
            strState = "outgoing";
            break;
        case CallSession.STATUS_INCOMING:
            strState = "incoming";
            break;
        case CallSession.STATUS_ANSWERING:
            strState = "answering";            
            break;
        default:
            break;
        }
        SciLog.logNty(TAG, "EVENT_CALL_STATUS_CHANGED: call " + strState + " ID:" + session.getSessionId()
                + " oldStatus:" + oldStatus + " newStatus:" + newStatus + "Sip StatusCode:" + session.getSipStatusCode()
                + "Sip ReasonText:" + session.getReasonText() + " Sip WarningText:" + session.getWarningText());
    }
    

    private static void sendCallTypeChangeInvitationBroadcast(CallSession session) {
        Intent intent = new Intent("com.huawei.rcs.call.TYPE_CHANGE_INVITATION");
        intent.putExtra(PARAM_CALL_SESSION, session);
        intent.putExtra("old_type", 0);
        intent.putExtra("new_type", 1);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        
        if (null == session) {
            SciLog.logNty(TAG, "EVENT_CALL_TYPE_CHANGED_INVITATION: add video request no session");
            return;
        }
        SciLog.logNty(TAG, "EVENT_CALL_TYPE_CHANGED_INVITATION: add video request ID:" + session.getSessionId());
    }
    
    private static void sendAddAssistantVideoInvitationBroadcast(CallSession session) {
        Intent intent = new Intent("com.huawei.rcs.call.EVENT_CALL_ADDASSITANT");
        intent.putExtra(PARAM_CALL_SESSION, session);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        
        if (null == session) {
            SciLog.logNty(TAG, "EVENT_CALL_ADDASSITANT: add assistant no session");
            return;
        }
        SciLog.logNty(TAG, "EVENT_CALL_ADDASSITANT: add assistant ID:" + session.getSessionId());
    }
    
    private static void sendStopPictureDisplayfinishBroadcast(CallSession session) {
        Intent intent = new Intent("com.huawei.rcs.call.EVENT_CALL_STOP_PICTURE_DISPLAY_FINISH");
        intent.putExtra(PARAM_CALL_SESSION, session);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        
        if (null == session) {
            SciLog.logNty(TAG, "sendStopPictureDisplayfinishBroadcast:  no session");
            return;
        }
        SciLog.logNty(TAG, "sendStopPictureDisplayfinishBroadcast: session ID:" + session.getSessionId());
    }
    
    private static void sendRmvAssistantVideoInvitationBroadcast(CallSession session) {
        Intent intent = new Intent("com.huawei.rcs.call.EVENT_CALL_RMVASSITANT");
        intent.putExtra(PARAM_CALL_SESSION, session);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        
        if (null == session) {
            SciLog.logNty(TAG, "EVENT_CALL_RMVASSITANT: rmv assistant no session");
            return;
        }
        SciLog.logNty(TAG, "EVENT_CALL_RMVASSITANT: rmv assistant ID:" + session.getSessionId());
    }
    
    private static void sendAssistantStatusChangeBroadcast(CallSession session, long assistStatus) {
        Intent intent = new Intent("com.huawei.rcs.call.EVENT_CALL_ASSIST_STATUS_CHANGE");
        intent.putExtra(PARAM_CALL_SESSION, session);
        intent.putExtra("assist_status", assistStatus);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        if (null == session) {
            SciLog.logNty(TAG, "EVENT_CALL_ASSIST_STATUS_CHANGE: change assistant no session");
            return;
        }
        SciLog.logNty(TAG, "EVENT_CALL_ASSIST_STATUS_CHANGE: change assistant ID:" + session.getSessionId() + " status:" + assistStatus);
    }

    private static void sendAssistantErrStatusChangeBroadcast(CallSession session, long assistStatus) {
        Intent intent = new Intent("com.huawei.rcs.call.EVENT_CALL_ASSIST_ERROR_STATUS_CHANGE");
        intent.putExtra(PARAM_CALL_SESSION, session);
        intent.putExtra("error_assist__status", assistStatus);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        if (null == session) {
            SciLog.logNty(TAG, "EVENT_CALL_ASSIST_ERROR_STATUS_CHANGE: change assistant no session");
            return;
        }
        SciLog.logNty(TAG, "EVENT_CALL_ASSIST_ERROR_STATUS_CHANGE: change assistant ID:" + session.getSessionId() + " status:" + assistStatus);
    }

    private static void sendCallTypeChangedBroadcast(CallSession session, int oldType, int newType) {
        Intent intent = new Intent("com.huawei.rcs.call.TYPE_CHANGED");
        intent.putExtra(PARAM_CALL_SESSION, session);
        intent.putExtra("old_type", oldType);
        intent.putExtra("new_type", newType);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        
        if (null == session) {
            LogApi.d(TAG, "CallApi sent CallTypeChangedBroadcast invalid sessionId.");
            return;
        }
        
        String strType = "audio";
        if (newType == 1) {
            strType = "video";
        }
        SciLog.logNty(TAG, "EVENT_CALL_TYPE_CHANGED: switch to " + strType 
                + " ID: "+ session.getSessionId() + " oldType: " + oldType + " newType: " + newType);
    }
    
    /**
     * As called when reject to add video.
     */
    private static void sendCallTypeChangeRejectBroadcast(CallSession session) {
        Intent intent = new Intent("com.huawei.rcs.call.TYPE_CHANGE_REJECTED");
        intent.putExtra(PARAM_CALL_SESSION, session);
        intent.putExtra("old_type", 0);
        intent.putExtra("new_type", 0);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        
        if (null == session) {
            LogApi.d(TAG, "sent CallTypeChangeRejectBroadcast invalid sessionId.");
            return;
        }
        SciLog.logNty(TAG, "EVENT_CALL_TYPE_CHANGED_REJECTED: reject add video ID:" + session.getSessionId());
    }
    
    /**
     * As called when adding video canceled.
     */
    private static void sendCallTypeChangeCanceledBroadcast(CallSession session) {
        Intent intent = new Intent("com.huawei.rcs.call.TYPE_CHANGE_CANCELED");
        intent.putExtra(PARAM_CALL_SESSION, session);
        intent.putExtra("old_type", 0);
        intent.putExtra("new_type", 0);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        
        if (null == session) {
            LogApi.d(TAG, "sent sendCallTypeChangeCanceledBroadcast invalid sessionId.");
            return;
        }
        SciLog.logNty(TAG, "EVENT_CALL_TYPE_CHANGED_CANCELED: reject add video ID:" + session.getSessionId());
    }
    
    /**
     * When any video packet is received, user will receive this broadcast.
     * 
     * @param dwPayload payload type.
     */
    private static void sendVideoStreamArrivedBroadcast(CallSession session, long dwPayload) {
        Intent intent = new Intent("com.huawei.rcs.call.VIDEO_STREAM_ARRIVED");
        intent.putExtra(PARAM_CALL_SESSION, session);
        intent.putExtra("payload_type", dwPayload);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        
        if (null == session) {
            LogApi.d(TAG, "CallApi sent VideoStreamArrivedBroadcast invalid sessionId.");
            return;
        }
        SciLog.logNty(TAG, "EVENT_CALL_VIDEO_STREAM_ARRIVED: recv first video packet ID:" 
                + session.getSessionId() + " payload type: " + dwPayload);
    }
    
    /**
     * When the first video frame is received, user will receive this broadcast.
     * 
     */
    private static void sendVideoFirstFrameArrivedBroadcast(CallSession session) {
        Intent intent = new Intent("com.huawei.rcs.call.VIDEO_FIRST_FRAME_ARRIVED");
        intent.putExtra(PARAM_CALL_SESSION, session);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        
        if (null == session) {
            LogApi.d(TAG, "CallApi sent sendVideoFirstFrameArrivedBroadcast invalid sessionId.");
            return;
        }
        SciLog.logNty(TAG, "EVENT_CALL_VIDEO_FIRST_FRAME_ARRIVED: recv first video frame ID:" + session.getSessionId());
    }
    
    /**
     * When audiodelay packet is received, user will receive this broadcast.
     * 
     */
    private static void sendAudioDelayBroadcast(int audiodelay) {
        Intent intent = new Intent("com.huawei.rcs.call.AUDIO_DELAY");
        intent.putExtra("audio_delay", audiodelay);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        
        SciLog.logNty(TAG, "EVENT_AUDIO_DELAY:recv AudioDelay change: " + audiodelay);
    }
    
    /**
     * When video net status changes, user will receive this broadcast.
     * 
     */
    private static void sendNetStatusChangeBroadcast(CallSession session, int iNetStatus) {
        Intent intent = new Intent("com.huawei.rcs.call.VIDEO_NET_STATUS_CHANGE");
        intent.putExtra(PARAM_CALL_SESSION, session);
        intent.putExtra("net_status", iNetStatus);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        
        if (null == session) {
            LogApi.d(TAG, "CallApi sent sendNetStatusChangeBroadcast invalid sessionId.");
            return;
        }
        SciLog.logNty(TAG, "EVENT_CALL_VIDEO_NET_STATUS_CHANGE: recv net status change:" + iNetStatus);
    }
    
    /**
     * when assistant video start or stop send mode.
     * 
     */
    private static void sendNetStatusChangeAssiantBroadcast(CallSession session, int iNetStatus) {
        Intent intent = null;
        if(0 == iNetStatus) {
          intent = new Intent("com.huawei.rcs.call.ASSIANT_VIDEO_STOP_MODE");
          intent.putExtra(PARAM_CALL_SESSION, session);
          LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }else if (1 == iNetStatus) {
          intent = new Intent("com.huawei.rcs.call.ASSIANT_VIDEO_START_MODE");
          intent.putExtra(PARAM_CALL_SESSION, session);
          LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
        
        if (null == session) {
            LogApi.d(TAG, "CallApi sent sendNetStatusChangeAssiantBroadcast invalid sessionId.");
            return;
        }
        SciLog.logNty(TAG, "sendNetStatusChangeAssiantBroadcast: recv assiant video mode:" + iNetStatus);
    }
    
    /**
     * When Video resolution change, user will receive this broadcast.
     * 
     */
    private static void sendResolutionChangeBroadcast(CallSession session, int iVideoType, int iWidth, int iHeight) {
        Intent intent = new Intent("com.huawei.rcs.call.VIDEO_RESOLUTION_CHANGE");
        intent.putExtra(PARAM_CALL_SESSION, session);
        intent.putExtra("video_type", iVideoType);
        intent.putExtra("video_width", iWidth);
        intent.putExtra("video_height", iHeight);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        
        if (null == session) {
            LogApi.d(TAG, "CallApi sent sendResolutionChangeBroadcast invalid sessionId.");
            return;
        }
        SciLog.logNty(TAG, "EVENT_CALL_VIDEO_RESOLUTION_CHANGE: VideoType:" + iVideoType + " width:" + iWidth + " height:" + iHeight );
    }
    
    /**
     * When Encode Video resolution change, user will receive this broadcast.
     * 
     */
    private static void sendEncodeResolutionChangeBroadcast(CallSession session, int iVideoType, int iWidth, 
            int iHeight, boolean bRestartCamera) {
        Intent intent = new Intent("com.huawei.rcs.call.VIDEO_ENCODERESOLUTION_CHANGE");
        intent.putExtra(PARAM_CALL_SESSION, session);
        intent.putExtra("video_type", iVideoType);
        intent.putExtra("video_width", iWidth);
        intent.putExtra("video_height", iHeight);
        intent.putExtra("video_restartcamera", bRestartCamera);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        
        if (null == session) {
            LogApi.d(TAG, "CallApi sent sendEncodeResolutionChangeBroadcast invalid sessionId.");
            return;
        }
        SciLog.logNty(TAG, "EVENT_CALL_VIDEO_ENCODERESOLUTION_CHANGE" 
                + ": VideoType:" + iVideoType + " width:" + iWidth + " height:" + iHeight 
                + " restartCamera:" + bRestartCamera);
    }
    
    /**
     * When there is a problem with network quality, user will receive this broadcast.
     * 
     * @param quality Enum type network quality should be one of these:<br/>
     * {@link #QOS_QUALITY_GOOD}<br/>
     * {@link #QOS_QUALITY_NORMAL}<br/>
     * {@link #QOS_QUALITY_BAD}<br/>
     * {@link #LONG_TIME_NORTP}
     * 
     */
    private static void sendCallQosReportBroadcast(CallSession session, int quality) {
        Intent intent = new Intent("com.huawei.rcs.call.QOS_REPORT");
        intent.putExtra(PARAM_CALL_SESSION, session);
        intent.putExtra("call_qos", quality);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        
        if (null == session) {
            LogApi.d(TAG, "CallApi sent CallQosReportBroadcast invalid sessionId.");
            return;
        }
    }
    
    /**
     * When camera started, user will receive this broadcast.
     */
    private static void sendCameraStartedBroadcast(CallSession session) {
        Intent intent = new Intent("com.huawei.rcs.call.CAMERA_STARTED");
        intent.putExtra(PARAM_CALL_SESSION, session);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        
        if (null == session) {
            LogApi.d(TAG, "CallApi sent CameraStartedBroadcast invalid sessionId.");
            return;
        }
        SciLog.logNty(TAG, "EVENT_CALL_CAMERA_STARTED: camera started ID:" + session.getSessionId());
    }
    
    private static void sendCallHoldResultBroadcast(CallSession session, long dwStatCode) {
        
        int newStatCode = mapScTerminatedCodeToSaNew(dwStatCode);
        int oldStatus = session.getStatus();
        
        Intent intent = new Intent("com.huawei.rcs.call.EVENT_CALL_HOLD_RESULT");
        intent.putExtra(PARAM_CALL_SESSION, session);
        intent.putExtra("call_operate_result", newStatCode);
        intent.putExtra("old_status", oldStatus);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        
        SciLog.logNty(TAG, "EVENT_CALL_HOLD_RESULT: call hold result ID:" + session.getSessionId());
    }
    
    private static void sendCallUnholdResultBroadcast(CallSession session, long dwStatCode) {
        
        int newStatCode = mapScTerminatedCodeToSaNew(dwStatCode);
        int oldStatus = session.getStatus();
        
        Intent intent = new Intent("com.huawei.rcs.call.EVENT_CALL_UNHOLD_RESULT");
        intent.putExtra(PARAM_CALL_SESSION, session);
        intent.putExtra("call_operate_result", newStatCode);
        intent.putExtra("old_status", oldStatus);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        
        SciLog.logNty(TAG, "EVENT_CALL_UNHOLD_RESULT: call unhold result ID:" + session.getSessionId());
    }
    
    private static boolean checkDiagnosesReport(int iDiagnosesResult, int iDiagnosesSrc){
        switch (iDiagnosesResult) {
        case 0:
        case 3:
        case 4:            
        case 5:
            return true;
        case 1:
            if (iDiagnosesSrc < 0 
                    || iDiagnosesSrc > 10) {
                return false;
            }
            return true;
        case 2:
            if (iDiagnosesSrc < 11 
                    || iDiagnosesSrc > 14) {
                return false;
            }
            return true;
        default:
            return false;
        }
    }
    
    /**
     * When Diagnoses Report, send broadcast.
     */
    private static void sendDiagnosesReport(CallSession session, int iDiagnosesResult, int iDiagnosesSrc) {
        
        Intent intent = new Intent("com.huawei.rcs.call.EVENT_CALL_DIAGNOSES_REPORT");
        intent.putExtra(PARAM_CALL_SESSION, session);
        intent.putExtra("call_diagnoses_result", iDiagnosesResult);
        intent.putExtra("call_diagnoses_src", iDiagnosesSrc);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        
        SciLog.logNty(TAG, "EVENT_CALL_DIAGNOSES_REPORT: session ID:" + session.getSessionId() + ", iDiagnosesResult: "
                + iDiagnosesResult + ", iDiagnosesSrc: " + iDiagnosesSrc);
    }
    
    private static void sendDtmfEventReport(CallSession session, int iDtmfType) {
        
        Intent intent = new Intent("com.huawei.rcs.call.EVENT_CALL_DTMF_EVENT_REPORT");
        intent.putExtra(PARAM_CALL_SESSION, session);
        intent.putExtra("call_dtmf_event_result", iDtmfType);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        
        SciLog.logNty(TAG, "sendDtmfEventReport: session ID:" + session.getSessionId() + ", iDtmfType: " + iDtmfType);
    }
    
    private static void sendMediaErrBroadcast(int errCode, int mediaType, int iType) {
        Intent intent = new Intent("com.huawei.rcs.call.MEDIA_ERROR");
        intent.putExtra("media_errcode", errCode);
        intent.putExtra("media_type", mediaType);
        intent.putExtra("media_error_type", iType);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        
        SciLog.logNty(TAG, "EVNET_MEDIA_ERROR: error mediaType " + mediaType 
                + " errCode "+ errCode + " errorType " + iType);
    }
    
    /**
     * When camera switched, user will receive this broadcast.
     */
    private static void sendCameraSwitchedBroadcast(CallSession session) {
        Intent intent = new Intent("com.huawei.rcs.call.CAMERA_SWITCHED");
        intent.putExtra(PARAM_CALL_SESSION, session);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        
        if (null == session) {
            LogApi.d(TAG, "CallApi sent CameraSwitchedBroadcast invalid sessionId.");
            return;
        }
        SciLog.logNty(TAG, "EVENT_CALL_CAMERA_SWITCHED: camera switched ID:" + session.getSessionId());
    }

    
    /**
     * When local has entered conference, user will receive this broadcast.
     */
    private static void sendConferenceEnteredBroadcast(CallSession session) {
        Intent intent = new Intent("com.huawei.rcs.call.CONFERENCE_ENTERED");
        intent.putExtra(PARAM_CALL_SESSION, session);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        
        if (null == session) {
            LogApi.d(TAG, "CallApi sent ConferenceEnteredBroadcast invalid sessionId.");
            return;
        }
        SciLog.logNty(TAG, "EVENT_CALL_CONFERENCE_ENTERED: conference entered ID:" + session.getSessionId());
    }
    
    
    private static long mapScTerminatedCodeToSa(long scCode) {
        long saCode = SESSION_TERMINATED_NOT_AVAILABLE;
        
        switch ((int) scCode) {
        case 0:
            saCode = SESSION_TERMINATED_NORMAL;
            break;
        case 1:
            saCode = SESSION_TERMINATED_NOT_AVAILABLE;
            break;
        case 2:
            saCode = SESSION_TERMINATED_BUSY;
            break;
        case 4:
            saCode = SESSION_TERMINATED_CAMERA_FAILED;
            break;
        default:
            LogApi.d(TAG, "CallApi mapScTerminatedCodeToSa: mapScTerminatedCodeToSa, Unknown code from SC:" + scCode);
            break;
        }
        
        return saCode;
    }
    
    private static int mapScTerminatedCodeToSaNew(long scCode) {
        int saCode = 1;
        
        switch ((int) scCode) {
        case 0:
            saCode = 0;
            break;
        case 1:
            saCode = 1;
            break;
        case 2:
            saCode = 2;
            break;
        default:
            LogApi.d(TAG, "CallApi mapScTerminatedCodeToSaNew: mapScTerminatedCodeToSaNew, Unknown code from SC");
            break;
        }
        
        return saCode;
    }
    
    private static long mapScResultCodeToSa(long scCode) {
        long saCode = FAILED;
        
        switch ((int) scCode) {
        case 0:
            saCode = SUCCESSFUL;
            break;
        case 1:
            saCode = FAILED;
            break;
        default:
            LogApi.d(TAG, "CallApi mapScResultCodeToSa: mapScResultCodeToSa, Unknown code from SC");
            break;
        }
        
        return saCode;
    }
    
    private static long mapScNetworkQualityToSa(long scCode) {
        long saCode = QOS_QUALITY_NORMAL;
        
        switch ((int) scCode) {
        case 0:
            saCode = QOS_QUALITY_GOOD;
            break;
        case 1:
            saCode = QOS_QUALITY_NORMAL;
            break;
        case 2:
            saCode = QOS_QUALITY_BAD;
            break;
        case 3:
            saCode = LONG_TIME_NORTP;
            break;
        default:
            LogApi.d(TAG, "CallApi mapScNetworkQualityToSa: mapScNetworkQualityToSa, Unknown code from SC");
            break;
        }

        if (!_LoginApi.isImsConnected()) {
            saCode = QOS_QUALITY_BAD;
        }

        return saCode;
    }

    
    
    /**
     * Receiver to receive the missed call message broadcast.
     */
    private static BroadcastReceiver missCallReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String caller = intent.getStringExtra("caller");
            long ulSec = intent.getLongExtra("timesec", 0);
            
            if (null == caller) {
                LogApi.d(TAG, "CallApi MissCallReceiver caller is null.");
                return;
            }
            
            if (0 == ulSec) {
                ulSec = System.currentTimeMillis();
            }
            
            CallLogs.getInstance().insertCallLogRecord(caller, caller, 3, 
                                                       0, ulSec);
            _CallApi.sendMissCallBroadcast(caller, ulSec);
            LogApi.d(TAG, "CallApi MissCallReceiver caller(" + caller + ") call at " + new Date(ulSec));
        }
    };    
    
    private static void registerCSCallStatusChangeReceiver(){
        csCallStateReceiver = new CSCallStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        filter.addAction("android.intent.action.PHONE_STATE");
        mContext.registerReceiver(csCallStateReceiver, filter);

    }
    
    private static void unregisterCSCallStatusChangeReceiver(){
        mContext.unregisterReceiver(csCallStateReceiver);
        csCallStateReceiver = null;
    }
    
    /**
     * check whether Bluetooth Supported.
     * 
     * @return 
     */
	public static boolean isBluetoothSupported() {
        LogApi.d(TAG, "isBluetoothSupported.");

        int API_LEVEL = Integer.parseInt(Build.VERSION.SDK);
        if (API_LEVEL < 8)
            return false;

        if (null == audioManager)
            return false;
        
        return audioManager.isBluetoothScoAvailableOffCall();
    }
    
    /**
     * check whether Bluetooth Available.
     */
    public static boolean isBluetoothAvailable() {
        LogApi.d(TAG, "isBluetoothAvailable.");

        if (false == isBluetoothSupported()) {
            LogApi.d(TAG, "isBluetoothAvailable. !isBluetoothSupported ");
            return false;
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == bluetoothAdapter) {
            return false;
        }

        return bluetoothAdapter.isEnabled();
    }

    /**
     * turn on or off Bluetooth Sco.
     * 
     * @param isOnAndStart BT status. on/off.
     */
    public static void turnBluetoothSco(boolean isOnAndStart) {
        if (false == isBluetoothAvailable()) {
            LogApi.d(TAG, "turnBluetoothSco. !isBluetoothAvailable");
            return;
        }
        
        if (null == audioManager)
            return;
        
        if (isOnAndStart) {
            LogApi.d(TAG, "turnBluetoothSco. set on");
            audioManager.setBluetoothScoOn(true);
            try {
                audioManager.startBluetoothSco();
            } catch (NullPointerException e) {
                LogApi.d(TAG, "startBluetoothSco() failed. no bluetooth device connected.");
            }
        } else {
            LogApi.d(TAG, "turnBluetoothSco. set off");
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
    }
    
    private static void callTransferResult(long dwCallId, long dwStatCode) {
        CallSession session = callSessionsHash.get(dwCallId);
        
        LogApi.d(TAG, "callTransferResult dwCallId:" + dwCallId + " dwStatCode"+ dwStatCode);
        
        Intent intent = new Intent("com.huawei.rcs.call.EVENT_CALL_TRANSFER_RESULT");
        intent.putExtra(PARAM_CALL_SESSION, session);
        intent.putExtra("transfer_result", dwStatCode);
        boolean result = LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        LogApi.d(TAG, "CallApi callTransferResult result:" + result);
    }
    
    private static void callTransferTermed(long dwCallId, long dwSipRet) {
        CallSession session = callSessionsHash.get(dwCallId);
        
        LogApi.d(TAG, "callTransferTermed dwCallId:" + dwCallId + "dwSipRet:"+ dwSipRet);
        
        Intent intent = new Intent("com.huawei.rcs.call.EVENT_CALL_TRANSFER_TERMED");
        intent.putExtra(PARAM_CALL_SESSION, session);
        intent.putExtra("transfer_result", dwSipRet);
        boolean result = LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        LogApi.d(TAG, "CallApi callTransferTermed result:" + result);
    }
    
    private static void callSipInfo(long dwCallId, int iBodyType, int iMinorType, String pcInfoBody) {
        CallSession session = callSessionsHash.get(dwCallId);
        
        LogApi.d(TAG, "callSipInfo dwCallId:" + dwCallId + "iBodyType:"+ iBodyType + "iMinorType"+ iMinorType);
        
        Intent intent = new Intent("com.huawei.rcs.call.EVENT_CALL_CONN_INFO_REPORT");
        intent.putExtra(PARAM_CALL_SESSION, session);
        intent.putExtra("call_info_body", pcInfoBody);
        intent.putExtra("call_info_body_type", iBodyType);
        intent.putExtra("call_info_body_minor_type", iMinorType);
        boolean result = LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        LogApi.d(TAG, "CallApi callSipInfo result:" + result);
    }
    
    /**
    * Set the video quality.
    * @param iVideoQuality video quality
    * @return 
    */
   public static int setVideoQuality(int iVideoQuality){
       return SciCall.callSetVideoQuality(iVideoQuality);
   }
   
   /**
   * get video quality.
   * @return 
   */
   public static int getVideoQuality(){
       return SciCall.callGetVideoQuality();
   }
   
   /**
    * isOpenGles.
    */
   public static boolean isOpenGles() {
       return useOpenGles;
   }
   
   /**
    * Set whether use open gles to render.
    */
   public static void setOpenGles(boolean Mode) {
       useOpenGles = Mode;
   }
   
   
   /**
    * setRegion.
    * @param type render type
    * @param left video window top left x
    * @param top video window top left y
    * @param width video window width
    * @param height video window height
    * @param layer video relative to real video layer
    * @return 
    */
   public static int setRegion(int  type, int left, int top, int width, int height, int layer) {
       return SciMedia.setRegion(type, left, top, width, height, layer);
   }
  
   /**
   * setVisible.
   * @param type render type
   * @param visible Visibility status
   * @return 
   */
   public static int setVisible(int type, boolean visible) {
       return SciMedia.setVisible(type, visible);
   }
   
   public static int setKeepAlive (long time) {
       return SciCall.setKeepAlive(time);
   }
   
    /**
     * Call Cb function.
     */
    private static SciCallCb.Callback sciCallCb = new SciCallCb.Callback() {
        @Override
        public int sciCallCbIncoming(long dwCallId, boolean bPeerOfferAudio, boolean bPeerOfferVideo, boolean bConf, 
                boolean bWithSDP, String pcPeerDispName, String pcPeerUri, String pcPeerNum, String pcFeatureCapsUri, String pcReferredByUri) {
            SciCall.setCookie(dwCallId, 0L);
            _CallApi.receiveCallSessionInvitation(dwCallId, bPeerOfferVideo, bConf, bWithSDP, pcPeerDispName, pcPeerUri, pcPeerNum, pcFeatureCapsUri, pcReferredByUri);
            return 0;
        }

        @Override
        public int sciCallCbAlerting(long dwCallId, long dwCookie, boolean bHasNetAudio, boolean bHasNetVideo) {
            _CallApi.receiveCallSessionAlerted(dwCallId, bHasNetAudio, bHasNetVideo);
            return 0;
        }

        @Override
        public int sciCallCbOutgoing(long dwCallId, long dwCookie) {
            _CallApi.receiveCallSessionOutgoing(dwCallId);
            return 0;
        }

        @Override
        public int sciCallCbTalking(long dwCallId, long dwCookie, boolean bHasAudio, boolean bHasVideo, String pcFeatureCapsUri) {
            _CallApi.receiveCallSessionAccepted(dwCallId, bHasVideo, pcFeatureCapsUri);
            return 0;
        }

        @Override
        public int sciCallCbTermed(long dwCallId, long dwCookie, long dwStatCode, long sipCause, long dwSipStatusCode,
                long q850Cause, String warningText, String reasonText) {
            _CallApi.receiveCallSessionTerminated(dwCallId, _CallApi.mapScTerminatedCodeToSa(dwStatCode), 
                    sipCause, dwSipStatusCode, q850Cause, warningText, reasonText);
            return 0;
        }

        @Override
        public int sciCallCbHoldResult(long dwCallId, long dwCookie, long dwStatCode) {
            _CallApi.receiveCallHoldOperateResult(dwCallId, dwStatCode);
            _CallApi.receiveCallSessionHoldResult(dwCallId, _CallApi.mapScResultCodeToSa(dwStatCode));
            return 0;
        }

        @Override
        public int sciCallCbUnHoldResult(long dwCallId, long dwCookie, long dwStatCode) {
            _CallApi.receiveCallUnholdOperateResult(dwCallId, dwStatCode);
            _CallApi.receiveCallSessionUnholdResult(dwCallId, _CallApi.mapScResultCodeToSa(dwStatCode));
            return 0;
        }

        @Override
        public int sciCallCbHeld(long dwCallId, long dwCookie) {
            _CallApi.receiveCallSessionHeld(dwCallId);
            return 0;
        }

        @Override
        public int sciCallCbUnHeld(long dwCallId, long dwCookie) {
            _CallApi.receiveCallSessionUnheld(dwCallId);
            return 0;
        }
        @Override
        public int sciCallCbConfEnter(long dwCallId, long dwCookie) {
            _CallApi.receiveConferenceEntered(dwCallId);
            return 0;
        }

        @Override
        public int sciCallCbNetQty(long dwCallId, long dwCookie, long dwStatCode) {
            _CallApi.receiveNetworkQualityNotification(dwCallId, _CallApi.mapScNetworkQualityToSa(dwStatCode));
            return 0;
        }
        @Override
        public int sciCallCbVideoArrived(long dwCallId, long dwCookie, long dwPayload) {
            _CallApi.receiveVideoArrived(dwCallId, dwPayload);
            return 0;
        }
        @Override
        public int sciCallCbResolutionChange(long dwCallId, int iVideoType, int iWidth, int iHeight) {
            _CallApi.receiveResolutionChange(dwCallId, iVideoType, iWidth, iHeight);
            return 0;
        }
        
        @Override
        public int sciCallCbEncodeResolutionChange(long dwCallId, int iVideoType, int iWidth, 
                int iHeight,boolean bRestartCamera) {
            _CallApi.receiveEncodeResolutionChange(dwCallId, iVideoType, iWidth, iHeight,bRestartCamera);
            return 0;                 
        }
        
        @Override
        public int sciCallCbFirstFrameArrived(long dwCallId, long dwCookie) {
            _CallApi.receiveFirstFrameArrived(dwCallId);
            return 0;
        }
        
        //audio Delay
        @Override
        public int sciCallCbAudioDelay(int audiodelay) {
            _CallApi.receiveAudioDelay(audiodelay);
            return 0;
        }
        @Override
        public int sciCallCbNetStatusChange(long dwCallId,int iNetStatus, int iStreamType) {
            _CallApi.receiveNetStatusChange(dwCallId, iNetStatus, iStreamType);
            return 0;
        }
        @Override
        public int sciCallCbVideoAddReq(long dwCallId, long dwCookie) {
            _CallApi.receiveAddingVideoInvitation(dwCallId);
            return 0;
        }
        @Override
        public int sciCallCbStopPictureDisplay(long dwCallId, long dwCookie) {
            _CallApi.receiveStopPictureDisplayfinish(dwCallId);
            return 0;
        }
        @Override
        public int sciCallCbAssistantVideoAddReq(long dwCallId, long dwCookie) {
            _CallApi.receiveAssistantVideoAddReq(dwCallId);
            return 0;
        }
        @Override
        public int sciCallCbAssistantVideoRmvReq(long dwCallId, long dwCookie) {
            _CallApi.receiveAssistantVideoRmvReq(dwCallId);
            return 0;
        }
        @Override
        public int sciCallCbAssistantStatusChange(long dwCallId, long assistStatus) {
            _CallApi.receiveAssistantStatusChange(dwCallId, assistStatus);
            return 0;
        }
        @Override
        public int sciCallCbAssistantErrStatusChange(long dwCallId, long assistStatus) {
            _CallApi.receiveAssistantErrStatusChange(dwCallId, assistStatus);
            return 0;
        }
        @Override
        public int sciCallCbVideoAdded(long dwCallId, long dwCookie) {
            _CallApi.receiveAddingVideoAccepted(dwCallId);
            return 0;
        }
        @Override
        public int sciCallCbVideoRejected(long dwCallId, long dwCookie) {
            _CallApi.receiveAddingVideoRejected(dwCallId);
            return 0;
        }
        @Override
        public int sciCallCbVideoCanceled(long dwCallId, long dwCookie) {
            _CallApi.receiveAddingVideoCanceled(dwCallId);
            return 0;
        }
        @Override
        public int sciCallCbVideoRemoved(long dwCallId, long dwCookie) {
            _CallApi.receiveVideoRemoved(dwCallId);
            return 0;
        }
        @Override
        public int sciCallCbForwarded(long dwCallId, long dwCookie) {
            _CallApi.receiveForwarded(dwCallId);
            return 0;
        }
        @Override
        public int sciCallCbCameraSwitched(long dwCallId, long dwCookie) {
            _CallApi.receiveCallCameraSwitched(dwCallId);
            return 0;
        }
        
        @Override
        public int sciCallCbVideoStarted(long dwCallId, long dwCookie) {
            _CallApi.receiveCallVideoStarted(dwCallId);
            return 0;
        }
        
        @Override
        public int sciCallCbMediaErr(int dwErrCode, int dwMediaType, int iType) {
            _CallApi.receiveCallMediaErr(dwErrCode, dwMediaType, iType);
            return 0;
        }
        @Override
        public int sciCallCbTransferResult(long dwCallId, long dwCookie, long dwStatCode) {
            _CallApi.callTransferResult(dwCallId, _CallApi.mapScResultCodeToSa(dwStatCode));
            return 0;
        }
        @Override
        public int sciCallCbTransferTermed(long dwCallId, long dwCookie, long dwSipRet) {
            _CallApi.callTransferTermed(dwCallId, dwSipRet);
            return 0;
        }
        @Override
        public int sciCallCbSipInfo(long dwCallId, int iBodyType, int iMinorType, String pcInfoBody) {
            _CallApi.callSipInfo(dwCallId, iBodyType, iMinorType, pcInfoBody);
            return 0;
        }
        
        @Override
        public int sciCallCbCameraStarted(long dwCallId, long dwCookie) {
            _CallApi.receiveCallCameraStarted(dwCallId);
            return 0;
        }
    
        @Override
        public int sciCallCbDiagnosesReport(long dwCallId, int iDiagnosesResult, int iDiagnosesSrc) {
            _CallApi.receiveCallDiagnosesReport(dwCallId, iDiagnosesResult, iDiagnosesSrc);
            return 0;
        }
        
        @Override
        public int sciCallCbDtmfEventReport(long dwCallId, int iDtmfType) {
            _CallApi.receiveCallDtmfEventReport(dwCallId, iDtmfType);
            return 0;
        }

        /**
         * check whether a call is a referred call.
         * @return
         */
        @Override
        public boolean sciCallCbCheckReferredCall(String referredUri){
            LogApi.d(TAG, "CallApi sciCallCbCheckReferredCall: " + referredUri);
            if(CallApi.getCallBack()==null){
            	return false;
            }else{
                return CallApi.getCallBack().checkReferredCall(referredUri);            	
            } 
        }

    };

    private static SciCallLogCb.Callback sciCallLogCb = new SciCallLogCb.Callback() {

        @Override
        public int sciCallLogCbLogAdded(long dwLogId, SciCallLogCb.CALL_LOG callLog) {
            return 0;
        }
    };
    
    /**
     * Video share Cb function.
     */
    private static SciVshrCb.Callback sciVshrCb = new SciVshrCb.Callback() {

        @Override
        public int sciVshrCbIncoming(long dwCallId,String pcPeerDispName, String pcPeerUri, String pcPeerNum, int shareDir, 
                String pcFeatureCapsUri, String pcReferredByUri) {
            SciCall.setCookie(dwCallId, 0L);
            // shareDir 1 means a request for the peer to send video share
            if (1 == shareDir) {
                receiveVideoSharingReqInvitation(dwCallId, pcPeerDispName, pcPeerNum, pcFeatureCapsUri, pcReferredByUri);
            } else {
                receiveVideoSharingInvitation(dwCallId, pcPeerDispName, pcPeerNum, pcFeatureCapsUri, pcReferredByUri);
            }
            return 0;
        }

        @Override
        public int sciVshrCbAlerting(long dwCallId, long dwCookie, boolean bHasNetAudio, boolean bHasNetVideo) {
            receiveVideoSharingAlerted(dwCallId, bHasNetAudio);
            return 0;
        }

        @Override
        public int sciVshrCbTalking(long dwCallId, long dwCookie, String pcFeatureCapsUri) {
            receiveVideoSharingAccepted(dwCallId, pcFeatureCapsUri);
            return 0;
        }

        @Override
        public int sciVshrCbTermed(long dwCallId, long dwCookie, long dwStatCode, long sipCause, long dwSipStatusCode,
                long q850Cause) {
            receiveVideoSharingTerminated(dwCallId, mapScTerminatedCodeToSa(dwStatCode), dwSipStatusCode);
            return 0;
        }

    };
    
}
