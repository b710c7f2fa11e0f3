/*
 * Connects a native OMP layer to Android local broadcasts. init starts the layer, and initSetBack
 * stores a LocalBroadcastManager for the given context and registers the shared static callback.
 * sendSelfOpenMsg allocates an object and sends a request carrying the business type. Replies
 * reach the callback, which hands messages with code 200 to sendOmpBroadCast; it copies their
 * fields into an Intent under the PARAM_ keys, broadcasts it locally, then frees the object named
 * by the reply's source resource id. initSetBack must run before any reply is handled, because the
 * broadcast step uses the stored manager.
 */
package com.huawei.rcs.caasomp;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.sci.SciLog;
import com.huawei.usp.UspMessage;
import com.huawei.usp.UspOmp;
import com.huawei.usp.UspSys;
import com.huawei.usp.UspSysCb;

public class CaasOmp {

    /**
     * Stays null until initSetBack runs, and is shared by every instance and by the static
     * callback.
     */
    private static LocalBroadcastManager localBroadcastManager = null;

    public static final String PARAM_OMP_SELFOPEN_BUSI_TYPE = "business_type";
    public static final String PARAM_OMP_SELFOPEN_RETCODE = "result_code";
    public static final String PARAM_OMP_SELFOPEN_MSGID = "message_id";
    public static final String PARAM_OMP_SELFOPEN_MSGBODY_LEN = "message_body_len";
    public static final String PARAM_OMP_SELFOPEN_MSGBODY = "message_body";
    public static final String BROADCAST_OMP_SELFOPEN_MSG = "com.huawei.rcs.caasomp.CaasOmp.BROADCAST_OMP_SELFOPEN_MSG";

    public static final int OMP_DFT_PRIORITY = 110;

    /**
     * Each sendSelfOpenMsg call overwrites this, so only the id from the latest allocation is
     * kept.
     */
    private int ompId = 0;


    public static void init() {
        SciLog.logApi("CaasOmp", "CaasOmp init.");
        UspOmp.initial();
    }

    public static void initSetBack(Context context) {
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        UspOmp.setCallback(callback);
    }

    public static void destroy() {
        UspOmp.destroy();
    }

    public static int addPlugin(int busType) {
        return UspOmp.loginAddPlugin(busType);
    }

    public static int rmvPlugin(int busType) {
        return UspOmp.loginRmvPlugin(busType);
    }

    public int close() {
        return 0;
    }

    /**
     * Allocates a new object on every call, passing the same timeout to both the allocation and
     * the message, and returns the result of send.
     */
    public int sendSelfOpenMsg(int miBusiType, int iTimeout) {
        ompId = UspOmp.objAlloc(UspSys.getInitialInstanceId(), iTimeout);
        SciLog.logApi("CaasOmp", "sendSelfOpenMsg: this.iOmpId = " + ompId);

        // message 69 is the self-open request, sent with priority 10
        UspMessage uspMsg = new UspMessage(
                UspSys.getInitialInstanceId(), 69, iTimeout, ompId, 10);

        // field 2 carries the business type
        uspMsg.addUint(2, miBusiType);

        return uspMsg.send();
    }

    /**
     * The single callback that initSetBack registers; it returns 0 whatever message code arrives.
     */
    private static UspSysCb callback = new UspSysCb() {

        @Override
        public final int onRecvMsg(UspMessage uspMsg) {
            SciLog.i("CaasOmp", "ompOnRecvMsg uspMsg.getMsg() = " + uspMsg.getMsg());
            switch (uspMsg.getMsg()) {
                case 200: {
                    sendOmpBroadCast(uspMsg, BROADCAST_OMP_SELFOPEN_MSG);
                    break;
                }
                default: {
                    SciLog.e("CaasOmp", "ompOnRecvMsg undeal msg " + uspMsg.getMsg());
                    break;
                }
            }
            return 0;
        }
    };

    /**
     * The reply's source resource id is the object to free, and it goes out as message_id.
     * Uint fields read as 0 when absent.
     */
    public static int sendOmpBroadCast(UspMessage uspMsg, String mBroadcastType) {
        Intent mIntent = new Intent(mBroadcastType);

        int iDstResId   =   uspMsg.getSrcResId();
        int iRetCode    =   uspMsg.getUint(0, 0);
        // The destination resource id is only logged here, under the name iCookie, and is not
        // added to the Intent.
        int iCookie     =   uspMsg.getDstResId();
        int iBusiNessType   =   uspMsg.getUint(2, 0);
        int iLenBody        =   uspMsg.getUint(4, 0);
        String strMsgBody   =   uspMsg.getString(3);

        SciLog.logNty("CaasOmp", "mOnRecvOmpMsg: iCookie = " + iCookie + ", iRetCode = " + iRetCode + ", iBusiNessType = "
                + iBusiNessType);
        SciLog.logNty("CaasOmp", "mOnRecvOmpMsg: iLenBody = " + iLenBody + ", strMsgBody = " + strMsgBody);
        SciLog.logNty("CaasOmp", "mOnRecvOmpMsg: iDstResId = " + iDstResId);

        mIntent.putExtra(PARAM_OMP_SELFOPEN_BUSI_TYPE, iBusiNessType);
        mIntent.putExtra(PARAM_OMP_SELFOPEN_RETCODE, iRetCode);
        mIntent.putExtra(PARAM_OMP_SELFOPEN_MSGID, iDstResId);
        mIntent.putExtra(PARAM_OMP_SELFOPEN_MSGBODY_LEN, iLenBody);
        mIntent.putExtra(PARAM_OMP_SELFOPEN_MSGBODY, strMsgBody);
        // If initSetBack has not run yet, the manager is still null and this call throws
        // NullPointerException before any object is freed.
        localBroadcastManager.sendBroadcast(mIntent);

        // The object is freed only after the broadcast has been sent; a source id of zero or below
        // is still broadcast but is not freed.
        if (iDstResId > 0) {
            UspOmp.objFree(iDstResId);
        }

        return 0;
    }
}
