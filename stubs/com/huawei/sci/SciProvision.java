/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

/** Account provisioning requests; each is recorded in lastRequest and answered through SciProvisionCb. */
public class SciProvision {
    public static Object[] lastRequest;
    /** The SMS step that the server last asked for: number, charge flag, correlation id, text. */
    public static String smNumber;
    public static int smCharge;
    public static String smCorrelateId;
    public static String smMessage;

    private static int request(Object... args) {
        lastRequest = args;
        return 0;
    }

    public static int requestVeriyCodeForRegister(String countryCode, String userName) {
        return request("requestVeriyCodeForRegister", countryCode, userName);
    }

    public static int commitRegister(String countryCode, String userName, String pwd, String verifyCode) {
        return request("commitRegister", countryCode, userName, pwd, verifyCode);
    }

    public static int stopRegister() {
        return request("stopRegister");
    }

    public static int requestVeriyCodeForResetPwd(String countryCode, String userName) {
        return request("requestVeriyCodeForResetPwd", countryCode, userName);
    }

    public static int commitResetPwd(String countryCode, String userName, String pwd, String verifyCode) {
        return request("commitResetPwd", countryCode, userName, pwd, verifyCode);
    }

    public static int stopResetPwd() {
        return request("stopResetPwd");
    }

    public static int changePwd(String countryCode, String userName, String oldPwd, String pwd) {
        return request("changePwd", countryCode, userName, oldPwd, pwd);
    }

    public static int stopChangePwd() {
        return request("stopChangePwd");
    }

    public static int requestForRegisterWithImsi(String param) {
        return request("requestForRegisterWithImsi", param);
    }

    public static int getSmResultForRegisterWithImsi(String correlateId, int retryCount) {
        return request("getSmResultForRegisterWithImsi", correlateId, retryCount);
    }

    public static int stopOperation(int msgType) {
        return request("stopOperation", msgType);
    }

    public static int getShortMessageInfo(String[] number, int[] charge, String[] correlateId, String[] message) {
        number[0] = smNumber;
        charge[0] = smCharge;
        correlateId[0] = smCorrelateId;
        message[0] = smMessage;
        return 0;
    }
}
