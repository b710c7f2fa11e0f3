/*
 * Carries AKA login authentication between this package and the application. The application
 * registers one AkaCallback, which is kept in a single static field, so the last registration
 * replaces any earlier one. AkaAuthParams carries the user, rand and autn values of a request. The
 * answer comes back in an AkaResult passed to setAkaAuthResponse. The status of that AkaResult
 * decides whether the answer goes out through SciLogin.sendAkaAuthResponse or as a UspMessage.
 */
package com.huawei.rcs.login;

import com.huawei.sci.SciLog;
import com.huawei.sci.SciLogin;
import com.huawei.usp.UspMessage;
import com.huawei.usp.UspSys;

/**
 *
 * AKA Security
 *
 */
public class LoginAkaAuth {

    private static final String TAG = "AKA";

    /**
     * akaCallback for AKA security of login.
     *
     */
    public interface AkaCallback {
        int sendAkaAuthRequest(AkaAuthParams akaAuthParams);
    }

    /**
     * AkaResult for AKA security of login, it include params for AKA response.
     *
     */
    public static class AkaResult {
        /**
         * The setters are public and the getters protected, so the application fills this object
         * and code in this package reads it.
         */
        private String user;
        private int status;
        /**
         * Stored by reference with no copy. For a success status it is sent as the second argument
         * of sendAkaAuthResponse. For a sync failure it is sent as the third argument. For any
         * other status it is ignored.
         */
        private byte[] akaData;

        protected String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        protected int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        protected byte[] getAkaData() {
            return akaData;
        }

        public void setAkaData(byte[] akaData) {
            this.akaData = akaData;
        }
    }

    public static final int AKA_ALGORITHM_SUCCESS = 0;

    public static final int AKA_ALGORITHM_SYNC_FAILURE = 1;

    public static final int AKA_ALGORITHM_FAILURE = 2;

    /**
     * AkaAuthParams for AKA security of login, it include params for AKA request.
     *
     */
    public static class AkaAuthParams {
        /**
         * This is the mirror of AkaResult: this package fills it through protected setters, and
         * the callback reads it through public getters.
         */
        private String user;
        private byte[] rand;
        private byte[] autn;

        public String getUser() {
            return user;
        }

        protected void setUser(String user) {
            this.user = user;
        }

        /**
         * rand is copied both when stored and when read, so a caller that changes its array does
         * not change this object, and null stays null. autn, by contrast, is shared by reference
         * in both directions.
         */
        public byte[] getRand() {
            if (rand == null) {
                return null;
            }
            return rand.clone();
        }

        protected void setRand(byte[] rand) {
            if (rand == null) {
                this.rand = null;
            } else {
                this.rand = rand.clone();
            }
        }

        public byte[] getAutn() {
            return autn;
        }

        protected void setAutn(byte[] autn) {
            this.autn = autn;
        }
    }

    public static final int AKA_OK = 0;

    public static final int AKA_FAILED = 1;

    /**
     * Stays null until setAkaCallback is called. Passing null clears it. Access is not
     * synchronized.
     */
    private static AkaCallback akaCallback;

    public static void setAkaCallback(AkaCallback nativeAkaCallback) {
        akaCallback = nativeAkaCallback;
    }

    protected static AkaCallback getAkaCallback() {
        return akaCallback;
    }

    /**
     * Set response for AKA request.
     *
     * @param akaResult containing the result
     * @return result code of the response, {@link #AKA_FAILED} if akaResult or its data is null
     */
    public static int setAkaAuthResponse(AkaResult akaResult) {
        if (null == akaResult) {
            SciLog.logApi(TAG, "setAkaAuthRespnse akaResult is null");
            return AKA_FAILED;
        }
        // Every branch of the switch, including default, assigns errorCode, so this starting value
        // is never returned.
        int errorCode = 1;
        int iResult = akaResult.getStatus();

        // Any status other than 0 or 1, such as 5 or -1, falls through to the failure path, the
        // same as AKA_ALGORITHM_FAILURE.
        switch (iResult) {
            case AKA_ALGORITHM_SUCCESS:
                errorCode = procAkaAuthSuccess(akaResult);
                break;
            case AKA_ALGORITHM_SYNC_FAILURE:
                errorCode = procAkaAuthSyncFail(akaResult);
                break;
            case AKA_ALGORITHM_FAILURE:
            default:
                errorCode = procAkaAuthFail(akaResult);
                break;
        }

        SciLog.logApi(TAG, "setAkaAuthRespnse iResult: " + iResult + ", errorCode: " + errorCode);
        return errorCode;
    }

    private static int procAkaAuthSuccess(AkaResult akaResult) {
        byte[] bRes;
        bRes = akaResult.getAkaData();
        // Missing data returns AKA_FAILED and sends nothing. Otherwise the return code from
        // SciLogin is returned directly.
        if (null == bRes) {
            SciLog.logApi(TAG, "procAkaAuthSuccess bRes is null");
            return AKA_FAILED;
        }

        return SciLogin.sendAkaAuthResponse(0, bRes, null);
    }

    private static int procAkaAuthSyncFail(AkaResult akaResult) {
        byte[] bAuts;
        bAuts = akaResult.getAkaData();
        if (null == bAuts) {
            SciLog.logApi(TAG, "procAkaAuthSyncFail bAuts is null");
            return AKA_FAILED;
        }

        return SciLogin.sendAkaAuthResponse(0, null, bAuts);
    }

    /**
     * The contents of akaResult are not used here. The message is built from the initial instance
     * id and the current login id from _LoginApi, and the result of send() is returned.
     */
    private static int procAkaAuthFail(AkaResult akaResult) {
        int instId = UspSys.getInitialInstanceId();
        UspMessage uspMessage = new UspMessage(instId, 50, 0, _LoginApi.getLoginId(), 1);
        return uspMessage.send();
    }
}
