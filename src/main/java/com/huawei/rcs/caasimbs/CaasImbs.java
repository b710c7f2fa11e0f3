/*
 * Bridges Android callers and the native IMBS module through static state: one object id, an init
 * flag and a LocalBroadcastManager. init registers the shared callback and captures the broadcast
 * manager together, and only then can results arrive. Each request method allocates the object id
 * on first use and sends message 73 with an operation code of 0, 1 or 2. The callback turns result
 * messages 100, 101 and 102 into local EVENT_IMBS_RESULT broadcasts. destroy frees the object and
 * resets the id to 0.
 */
package com.huawei.rcs.caasimbs;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.huawei.sci.SciLog;
import com.huawei.usp.UspImbs;
import com.huawei.usp.UspMessage;
import com.huawei.usp.UspSys;
import com.huawei.usp.UspSysCb;

/**
 * 多终端APK接口
 */
public class CaasImbs {
    /**
     * 日志TAG
     */
    private final static String TAG = CaasImbs.class.getName();

    /**
     * EVENT
     */
    public static final String EVENT_IMBS_RESULT = "com.huawei.rcs.imbs.IMBS_RESULT";

    /**
     * PARAM
     */
    public static final String PARAM_IMBS_TYPE = "imbs_type";
    /**
     * Only query results carry this extra, along with the two capacity extras.
     */
    public static final String PARAM_IMBS_STATUS = "imbs_status";
    /**
     * Every result broadcast carries this extra, whatever its type.
     */
    public static final String PARAM_IMBS_STATCODE = "imbs_statcode";
    public static final String PARAM_IMBS_TOTAL_CAPACITY = "imbs_total_capacity";
    public static final String PARAM_IMBS_USED_CAPACITY = "imbs_used_capacity";

    /**
     * 多终端type
     */
    public static final int IMBS_TYPE_QUERY = 0;
    /**
     * These type values equal the operation codes the request methods send (0 query, 1 open, 2
     * close).
     */
    public static final int IMBS_TYPE_OPEN  = 1;
    public static final int IMBS_TYPE_CLOSE = 2;

    /**
     * 多终端开关状态
     */
    public static final int IMBS_STATUS_OPEN = 0;
    public static final int IMBS_STATUS_CLOSE = 1;
    /**
     * The callback uses this value when the incoming message has no field at index 0.
     */
    public static final int IMBS_STATUS_UNKNOWN = 2;

    /**
     * 请求结果状态
     */
    public static final int IMBS_STATCODE_SUCCESS = 0;
    public static final int IMBS_STATCODE_BAD_GW = 1;
    public static final int IMBS_STATCODE_UNSUBSCRIBE = 2;
    public static final int IMBS_STATCODE_AUTH_FAILED = 3;
    public static final int IMBS_STATCODE_SERVER_ERROR = 4;
    public static final int IMBS_STATCODE_BAD_REQ = 5;
    public static final int IMBS_STATCODE_TIME_OUT = 6;
    /**
     * The callback uses this value when the incoming message has no field at index 1, so a missing
     * code reads as 255.
     */
    public static final int IMBS_STATCODE_OTHER = 255;

    /**
     * 对象ID
     */
    private static int imbsObjId = 0;

    /**
     * 标识是否已经初始化
     */
    private static boolean initialized = false;

    /**
     * LocalBroadcastManager对象
     */
    private static LocalBroadcastManager broadcastManager;

    /**
     * 事件发送回调接口
     */
    private static UspSysCb callback = new UspSysCb() {
        @Override
        public int onRecvMsg(UspMessage msg) {
            // 获取事件类型
            int eventType = msg.getMsg();

            // The fields are read by position, each with its own default. A message with only
            // index 0 set yields stateCode 255, totalSize 0 and currentSize 0.
            int status = msg.getUint(0,IMBS_STATUS_UNKNOWN);
            int stateCode = msg.getUint(1,IMBS_STATCODE_OTHER);
            int totalSize = msg.getUint(2, 0);
            int currentSize = msg.getUint(3, 0);

            SciLog.logNty(TAG, "sendBroadcast EVENT_IMBS_RESULT, msgType : " + eventType + " status : " + status
                                    + " stateCode : " + stateCode + " totalSize : " + totalSize + " currentSize : " + currentSize);

            Intent intent;
            // Result codes 100, 101 and 102 map to the query, open and close types.
            switch (eventType) {
                // 查询结果
                case 100:
                    intent = new Intent(EVENT_IMBS_RESULT);
                    intent.putExtra(PARAM_IMBS_TYPE, IMBS_TYPE_QUERY);
                    intent.putExtra(PARAM_IMBS_STATUS, status);
                    intent.putExtra(PARAM_IMBS_STATCODE, stateCode);
                    intent.putExtra(PARAM_IMBS_TOTAL_CAPACITY, totalSize);
                    intent.putExtra(PARAM_IMBS_USED_CAPACITY, currentSize);

                    broadcastManager.sendBroadcast(intent);

                    SciLog.logNty(TAG, "EVENT_IMBS_RESULT: Imbs query. status:" + status + " stateCode:" + stateCode);
                    break;

                // 开启结果
                case 101:
                    intent = new Intent(EVENT_IMBS_RESULT);
                    intent.putExtra(PARAM_IMBS_TYPE, IMBS_TYPE_OPEN);
                    // Open and close results broadcast only the type and status code. The status
                    // and capacity values read above are logged but dropped.
                    intent.putExtra(PARAM_IMBS_STATCODE, stateCode);

                    broadcastManager.sendBroadcast(intent);

                    SciLog.logNty(TAG, "EVENT_IMBS_RESULT: Imbs open. stateCode:" + stateCode);
                    break;

                // 关闭结果
                case 102:
                    intent = new Intent(EVENT_IMBS_RESULT);
                    intent.putExtra(PARAM_IMBS_TYPE, IMBS_TYPE_CLOSE);
                    intent.putExtra(PARAM_IMBS_STATCODE, stateCode);

                    broadcastManager.sendBroadcast(intent);

                    SciLog.logNty(TAG, "EVENT_IMBS_RESULT: Imbs close. stateCode:" + stateCode);
                    break;
                // No broadcast is sent for any other message code.
                default:
                    // 不支持的请求
                    break;
            }
            // The callback returns 0 whether or not the message code was handled.
            return 0;
        }
    };

    /**
     * 模块初始化方法，该方法必须在使用该模块其他接口之前调用
     * @param ctx 调用者的ApplicationContex
     */
    public static void init(Context ctx) {
        SciLog.logApi(TAG, "init");
        try{
            // A null context returns before any setup, so initialized stays false and a later call
            // can still initialize.
            if (null == ctx) {
                Log.e(TAG, "init(),ctx = null");
                return;
            }
            // Only the first successful call does the setup. Later calls keep the first context's
            // broadcast manager.
            if (false == initialized) {

                UspImbs.initial();
                UspImbs.setCallback(callback);
                broadcastManager = LocalBroadcastManager.getInstance(ctx);
                // The flag is set last, so an exception in an earlier step leaves it false and the
                // next init retries the whole sequence.
                initialized = true;
            }
        } catch (Exception e){
            Log.e(TAG, "init(),Exception e is ", e);
        }

    }

    /**
     * 多终端模块销毁接口
     */
    public static void destroy() {
        SciLog.logApi(TAG, "destroy");
        // Frees the object that the request methods allocate on first use; the next request
        // allocates a new one.
        UspImbs.objFree(imbsObjId);
        // Only the object id is reset. The initialized flag, callback and broadcast manager are
        // kept, so init is not repeated.
        imbsObjId = 0;

    }

    /**
     * 发起多终端查询请求
     */
    public static void queryMsgBackUpStatus(){
        SciLog.logApi(TAG, "queryMsgBackUpStatus");

        // An id of 0 means no object is allocated yet.
        if (imbsObjId == 0) {
            imbsObjId = UspImbs.objAlloc(UspSys.getInitialInstanceId(), 0);
        }

        // The last argument, 0, is the query operation. The allocated object id goes in the fourth
        // position.
        UspMessage msg = new UspMessage(UspSys.getInitialInstanceId(), 73,
                0, imbsObjId, 0);
        msg.send();
    }

    /**
     * 发起多终端开启请求
     */
    public static void enableMsgBackUp(){
        SciLog.logApi(TAG, "enableMsgBackUp");

        if (imbsObjId == 0) {
            imbsObjId = UspImbs.objAlloc(UspSys.getInitialInstanceId(), 0);
        }

        // Same message as the query, but with operation 1 to open.
        UspMessage msg = new UspMessage(UspSys.getInitialInstanceId(), 73,
                0, imbsObjId, 1);
        msg.send();

    }

    /**
     * 发起多终端关闭请求
     */
    public static void disableMsgBackUp(){
        SciLog.logApi(TAG, "disableMsgBackUp");

        if (imbsObjId == 0) {
            imbsObjId = UspImbs.objAlloc(UspSys.getInitialInstanceId(), 0);
        }

        // Same message as the query, but with operation 2 to close.
        UspMessage msg = new UspMessage(UspSys.getInitialInstanceId(), 73,
                0, imbsObjId, 2);
        msg.send();
    }
}
