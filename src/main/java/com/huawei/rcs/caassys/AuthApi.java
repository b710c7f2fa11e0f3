/*
 * Passes authorization requests and results as local broadcasts inside one process, between the
 * service side and the calling app. init must run first to store the LocalBroadcastManager in a
 * static field. The three send methods read that field, so calling any of them before init fails
 * on null. Each method packs its arguments into an Intent under the shared PARAM_* keys, and
 * receivers must read the extras back with the same keys.
 */
package com.huawei.rcs.caassys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.rcs.log.LogApi;

/*
 * 授权相关接口类
 */
public class AuthApi {
    /**
     * Log tag for this class, which resolves to "AuthApi".
     */
    private static String TAG = AuthApi.class.getSimpleName();

    /**
     * Extra keys shared by the request and result broadcasts, so one receiver can read either kind
     * with the same names.
     */
    public static final String  PARAM_APP_AUTHTYPE = "auth_type";
    public static final String  PARAM_APP_NAME = "app_name";
    public static final String  PARAM_APP_USERID = "app_userid";
    public static final String  PARAM_APP_KEY = "app_key";
    public static final String  PARAM_APP_PACKAGENAME = "app_packagename";
    public static final String  PARAM_APP_BUNDLE = "app_bundle";
    /*
     * 授权类型:
     * AUTH_TYPE_LOGIN(0)       登录
     * AUTH_TYPE_CALL(1)        呼出
     * AUTH_TYPE_ACCPET(2)      接听
     * AUTH_TYPE_INVITATION(3)  邀请
     */

    public static final String BROADCAST_APPLICATION_GAIN_AUTH = "com.huawei.rcs.auth.BROADCAST_APPLICATION_AUTH";
    /**
     * Authorization types are plain ints carried under PARAM_APP_AUTHTYPE, so receivers compare
     * against these constants.
     */
    public static final int AUTH_TYPE_LOGIN = 0;
    
    public static final String  PARAM_SESSION_ID = "session_id";
    public static final String  PARAM_CALL_TYPE = "call_type";
    public static final String  PARAM_CALL_NUMBER = "call_number";
    public static final String  PARAM_INVITE_NUMBER = "invite_number";
    public static final String  PARAM_AUTH_RESULT = "auth_result";
 
    public static final String BROADCAST_APPLICATION_BUSINESS_AUTH = "com.huawei.rcs.call.BROADCAST_APPLICATION_BUSINESS";
    public static final int AUTH_TYPE_CALL = 1;
    public static final int AUTH_TYPE_ACCPET = 2;
    public static final int AUTH_TYPE_INVITATION = 3;
    
    /**
     * Stays null until init runs, and is shared by every caller of the static methods.
     */
    private static LocalBroadcastManager localBroadcastManager = null;
    // 客户端授权之后，通知给服务器呼叫的返回信息
    public static final String BROADCAST_APPLICATION_AUTH_RESULT = "com.huawei.rcs.call.BROADCAST_APPLICATION_AUTH_RESULT";
    
    /**
     * Calling init again replaces the stored instance. LocalBroadcastManager hands back one
     * instance per process.
     */
    public static void init(Context context) {
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }
    
    /*
     * 客户端将授权之后，通知服务器授权结果
     * 
     * @param authResult  授权结果（true:授权成功/false:授权失败）
     * @param authType    授权类型
     * @param appKey      appkey
     * @param param Bundle扩展参数（授权类型不同，携带数据也不同）
     */
    public static void setAuthResult(boolean authResult, int authType, String appKey, Bundle param) {
        // Only the result and the type are logged, not the app key or the bundle.
        LogApi.d(TAG, "setAuthResult authResult=" + authResult + ",authType = " + authType);
        // The action string decides which registered receivers get this intent.
        Intent intent = new Intent(BROADCAST_APPLICATION_AUTH_RESULT);
        intent.putExtra(PARAM_AUTH_RESULT, authResult);
        intent.putExtra(PARAM_APP_AUTHTYPE, authType);
        intent.putExtra(PARAM_APP_KEY, appKey);
        // A null param is stored as an empty mapping, so receivers get null from getBundleExtra.
        intent.putExtra(PARAM_APP_BUNDLE, param);
        // localBroadcastManager is set by init, which the SDK's start calls. Delivery stays
        // inside this process, and only receivers registered through LocalBroadcastManager see it.
        localBroadcastManager.sendBroadcast(intent);
    }
    
    /*
     * CAAS服务发送广播给调用方，请求用户授权指示
     * 
     * @param appName  调用方应用名称
     * @param appUserid  调用方用户的ID
     * @param appKey  appkey
     * @param packageName  调用方包名
     * @param authType  授权类型
     * @param param Bundle扩展参数（授权类型不同，携带数据也不同）
     */
    public static void sendGainAuthBroadCast(String appName,String appUserid,String appKey,String packageName,int authType, Bundle param) {
        // authType goes in as an int extra, so receivers must read it with getIntExtra.
        Intent intent = new Intent(BROADCAST_APPLICATION_GAIN_AUTH);
        intent.putExtra(PARAM_APP_AUTHTYPE, authType);
        intent.putExtra(PARAM_APP_NAME, appName);
        intent.putExtra(PARAM_APP_USERID, appUserid);
        intent.putExtra(PARAM_APP_KEY, appKey);
        intent.putExtra(PARAM_APP_PACKAGENAME, packageName);
        intent.putExtra(PARAM_APP_BUNDLE, param);
        // Delivery is posted to the main thread and runs later, not inside this call.
        localBroadcastManager.sendBroadcast(intent);
    }
    
    /*
     * CAAS服务发送业务授权广播给调用方，请求用户授权指示
     * 
     * @param appUserid  调用方用户的ID
     * @param appKey  appkey
     * @param authType  授权类型
     * @param param Bundle扩展参数（授权类型不同，携带数据也不同）
     */
    public static void sendBusinessAuthBroadCast(String appUserid,String appKey,int authType, Bundle param) {
        // Unlike the gain-auth request, this one carries no app name or package name.
        Intent intent = new Intent(BROADCAST_APPLICATION_BUSINESS_AUTH);
        intent.putExtra(PARAM_APP_AUTHTYPE, authType);
        intent.putExtra(PARAM_APP_USERID, appUserid);
        intent.putExtra(PARAM_APP_KEY, appKey);
        intent.putExtra(PARAM_APP_BUNDLE, param);
        localBroadcastManager.sendBroadcast(intent);
    }
}
