/*
 * Forwards analytics events from the UI and from the SciUplogCb log callback to MobclickAgent, but
 * only while the domestic configuration is active; every send and lifecycle method does nothing
 * for any other type. All state is static. init stores the Context. startAnalysis then sets the
 * type, configures the SDK, reads device info and registers the callback. chooseAnalysisConf and
 * releaseApi change the type afterwards. The callback and the domestic setup both use the stored
 * Context, so init should run before startAnalysis.
 */
package com.huawei.rcs.analysis;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.huawei.rcs.log.LogApi;
import com.huawei.sci.SciUplogCb;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.HashMap;

public class AnalysisApi {
    public static final String TAG = "AnalysisApi";
    
    //UI上报事件定义
    public static final String UILOGINEVENT = "UI_L";
    public static final String UIAUDIOCALLEVENT = "UI_ACa";
    public static final String UIVIDEOCALLEVENT = "UI_VCa";
    public static final String UIIMTEXTEVENT = "UI_ITe";
    public static final String UIIMPICTUREEVENT = "UI_IPi";
    public static final String UIIMVCARDEVENT = "UI_IVC";
    public static final String UIIMPTTEVENT = "UI_IPT";
    public static final String UIIMLOCATIONEVENT = "UI_ILo";
    public static final String UIIMVIDEOEVENT = "UI_IVi";
    public static final String UIIMFILEEVENT = "UI_IFi";

    //运维上报事件定义
    public static final String ANALYSISSUCCESSRATE = "SuccessRate";
    public static final String ANALYSISSINGLEIMTIME = "Send_TIME";
    public static final String ANALYSISSINGLEIMFILESPEED = "Send_KBTIME";

    public static final String ANALYSISRINGTIME = "Ring_Time";
    public static final String ANALYSISCALLQOS = "QosInfo";
    public static final String ANALYSISAUDIOCALL = "AudioCall";
    public static final String ANALYSISVIDEOCALL = "VideoCall";

    public static final String ANALYSISSINGLEIMSUCCESSRATE = "Single_SendSuccessRate";
    public static final String ANALYSISGROUPIMSUCCESSRATE = "Group_SendSuccessRate";
    public static final String ANALYSISCALLDELAY = "CallQos_Delay";
    public static final String ANALYSISCALLLOSTRATIO = "CallQos_LostRatio";
    public static final String ANALYSISCALLSENDBITRATE = "VideoCallQos_SendBirate";
    public static final String ANALYSISCALLRECVBITRATE = "VideoCallQos_RecvBirate";
    public static final String ANALYSISVIDEOCALLRESOLUTION = "VideoCallQos_Resolution";
    public static final String ANALYSISVIDEOCALLSENDFRAME = "VideoCallQos_SendFrame";
    public static final String ANALYSISVIDEOCALLRECVFRAME = "VideoCallQos_RecvFrame";
    public enum Analysis_Supported_Type{
        ANALYSIS_CONFIG_NONE,
        ANALYSIS_CONFIG_DOMESTIC_TYPE,
        ANALYSIS_CONFIG_AMERICAN_TYPE
    };

    /**
     * The single switch that every send, resume and pause method reads; only
     * ANALYSIS_CONFIG_DOMESTIC_TYPE leads to any SDK call.
     */
    private static Analysis_Supported_Type analysisType = Analysis_Supported_Type.ANALYSIS_CONFIG_NONE;
    /**
     * Used by startAnalysis for the online config and by the log callback for every event it
     * sends; it is null before init and after releaseApi.
     */
    private static Context context = null;

    //是否启动AnalysisApi，如果AnalysisApi没有启动则chooseAnalysisConf直接返回
    private static boolean analysisStarted = false;

    /**
     * Resets the type to NONE but leaves analysisStarted as it was, so after an earlier start
     * chooseAnalysisConf still takes effect.
     */
    public static void init(Context context) {
        analysisType = Analysis_Supported_Type.ANALYSIS_CONFIG_NONE;
        AnalysisApi.context = context;
    }
    
    /**
     * Goes through chooseAnalysisConf, so if analysis was never started the type is left as it is;
     * the Context is cleared either way.
     */
    public static void releaseApi() {
        chooseAnalysisConf(Analysis_Supported_Type.ANALYSIS_CONFIG_NONE);
        AnalysisApi.context = null;
    }
    
    /**
     * Before startAnalysis has been called with a non-NONE type, this returns without changing
     * anything.
     */
    public static void chooseAnalysisConf(Analysis_Supported_Type type) {
        if (!analysisStarted) {
            return;
        }
        analysisType = type;
        LogApi.d(TAG, "chooseAnalysisConf type :" + type);
    }

    private static String deviceModel = null;
    private static String deviceManufacturer = null;
    
    /**
     * Scans every declared field of Build and keeps only MODEL and MANUFACTURER. A failure on one
     * field is logged and the loop moves on. A value that is never found stays null, and the
     * callback then appends the text "null".
     */
    private static void collectDeviceInfo() {
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                String fieldName = field.getName();
                if (fieldName == null) continue;
                if (fieldName.equals("MODEL")) {
                    deviceModel = field.get(null).toString();
                    Log.i(TAG, "deviceType: " + deviceModel);
                }
                if (fieldName.equals("MANUFACTURER")) {
                    deviceManufacturer = field.get(null).toString();
                }
            } catch (Exception e) {
                Log.e(TAG, "an error occured when collect device info", e);
            }
        }
    }
    
    /**
     * The type is stored even when it is NONE, but analysisStarted only turns true, never back to
     * false. Device info is collected and the callback registered for every type; with NONE the
     * callback still fires, but each send is a no-op.
     */
    public static void startAnalysis(Analysis_Supported_Type type, long startInterval) {
        AnalysisApi.analysisType = type;
        if (type != Analysis_Supported_Type.ANALYSIS_CONFIG_NONE) {
            analysisStarted = true;
        }
        LogApi.d(TAG, "startAnalysis type :" + type + " startInterval :" + startInterval);

        switch(analysisType){
            case ANALYSIS_CONFIG_DOMESTIC_TYPE:
                // Both SDK calls use the stored context, which is null if init was not called
                // first.
                MobclickAgent.setAutoLocation(true);
                MobclickAgent.updateOnlineConfig(context);
            break;
            default:
            break;
        }
        
        collectDeviceInfo();
        SciUplogCb.setAnalysisCallback(analysisLogCallback);
    }

    public static void onAnalysisResume(Context context) {
        switch(analysisType){
            case ANALYSIS_CONFIG_DOMESTIC_TYPE:
                MobclickAgent.onResume(context);
            break;
            default:
            break;
        }
    }

    public static void onAnalysisPause(Context context) {
        switch(analysisType){
            case ANALYSIS_CONFIG_DOMESTIC_TYPE:
                MobclickAgent.onPause(context);
            break;
            default:
            break;
        }
    }
    
    /**
     * The three overloads send an event by name only, with an attribute map, or with a single
     * string value.
     */
    public static void sendAnalysisEvent(Context context, String event) {
        switch(analysisType){
            case ANALYSIS_CONFIG_DOMESTIC_TYPE:
                MobclickAgent.onEvent(context, event);
            break;
            default:
            break;
        }
    }
    public static void sendAnalysisEvent(Context context, String event, HashMap<String, String> map) {
        switch(analysisType){
            case ANALYSIS_CONFIG_DOMESTIC_TYPE:
                MobclickAgent.onEvent(context, event, map);
            break;
            default:
            break;
        }
    }
    public static void sendAnalysisEvent(Context context, String event, String value) {
        switch(analysisType){
            case ANALYSIS_CONFIG_DOMESTIC_TYPE:
                MobclickAgent.onEvent(context, event, value);
            break;
            default:
            break;
        }
    }

        /**
         * Adds du to the caller's map under "__ct__" as a decimal string, so 350 becomes "350".
         * The map is changed in place, and a null map fails only in domestic mode.
         */
        public static void sendAnalysisEventbyNumber(Context context, String event, HashMap<String, String> map, long du) {
        switch(analysisType){
            case ANALYSIS_CONFIG_DOMESTIC_TYPE:
                map.put("__ct__", String.valueOf(du));
                MobclickAgent.onEvent(context, event, map);
            break;
            default:
            break;
        }
    }

    /**
     * Passes the duration through unchanged; the overloads differ only in adding a label or an
     * attribute map.
     */
    public static void sendAnalysisEventDuration(Context context, String event, long duration) {
        switch(analysisType){
            case ANALYSIS_CONFIG_DOMESTIC_TYPE:
                MobclickAgent.onEventDuration(context, event, duration);
            break;
            default:
            break;
        }
    }
        
    public static void sendAnalysisEventDuration(Context context, String event, String label, long duration) {
        switch(analysisType){
            case ANALYSIS_CONFIG_DOMESTIC_TYPE:
                MobclickAgent.onEventDuration(context, event, label, duration);
            break;
            default:
            break;
        }
    }

    public static void sendAnalysisEventDuration(Context context, String event, HashMap<String, String> map, long duration) {
        switch(analysisType){
            case ANALYSIS_CONFIG_DOMESTIC_TYPE:
                MobclickAgent.onEventDuration(context, event, map, duration);
            break;
            default:
            break;
        }
    }
    
    /**
     * Picks the send overload from which arguments are null. Example: type "T", content "ok",
     * addDeviceInfo true, manufacturer "M", model "X", eId "k" and financeInfo null send "T" with
     * the map {k: "ok_M:X"}.
     */
    private static SciUplogCb.AnalysisLogCallback analysisLogCallback = new SciUplogCb.AnalysisLogCallback() {
        public final void sciUplogCbPrintStatic(String type, String content, String eId, String financeInfo, boolean addDeviceInfo) {
            if (type == null) {
                return;
            }
            // With no content the event is sent by name alone, so addDeviceInfo, eId and
            // financeInfo are all ignored.
            if (content == null) {
                sendAnalysisEvent(context, type);
                return;
            }
            
            if (addDeviceInfo) {
                content += "_" + deviceManufacturer + ":" + deviceModel;
            }
            
            // Without a key the content, which may already carry the device suffix, is sent as the
            // single string value.
            if (eId == null) {
                sendAnalysisEvent(context, type, content);
                return;
            }
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(eId, content);
            if (financeInfo == null) {
                sendAnalysisEvent(context, type, map);
                return;
            }
            // financeInfo goes under "ThirdParam" in the same map as the eId entry, so the event
            // carries two attributes.
            map.put("ThirdParam", financeInfo);
            sendAnalysisEvent(context, type, map);
        }
    };

}
