/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The engine's login configuration and stored accounts, kept in memory. */
public class SciLogin {
    private static final Map<String, String> cfgValues = new HashMap<String, String>();
    private static final Map<String, SciLoginUserInfo> users = new LinkedHashMap<String, SciLoginUserInfo>();
    private static final Map<String, SciCfgLogin> userCfgs = new HashMap<String, SciCfgLogin>();
    private static String lastUser;
    /** Voice-mail state as the network last reported it: waiting, account, and four counts per medium. */
    public static boolean mwiWait;
    public static String mwiAccount;
    public static final int[] mwiVoiceCounts = new int[4];
    public static final int[] mwiVideoCounts = new int[4];
    public static final int[] mwiFaxCounts = new int[4];
    public static String authExt;
    /** The last AKA answer handed to the engine: status, RES and AUTS. */
    public static Object[] lastAkaResponse;

    public static String getCfgValue(int major, int minor) {
        return cfgValues.get(major + "/" + minor);
    }

    public static int setCfgValue(int major, int minor, String value) {
        cfgValues.put(major + "/" + minor, value);
        return 0;
    }

    public static int loginSetPara(SciLoginUserInfo userInfo, SciCfgLogin loginCfg) {
        users.remove(userInfo.userName);
        users.put(userInfo.userName, userInfo);
        userCfgs.put(userInfo.userName, loginCfg);
        lastUser = userInfo.userName;
        SciCfg.setSciLoginCfg(loginCfg);
        return 0;
    }

    public static boolean getVerify() {
        return SciCfg.getSciLoginCfg().verified == 1;
    }

    public static int initLoginCfg() {
        SciCfg.setSciLoginCfg(new SciCfgLogin());
        return 0;
    }

    public static int delUser(String userName) {
        userCfgs.remove(userName);
        if (userName != null && userName.equals(lastUser)) {
            lastUser = null;
        }
        return users.remove(userName) == null ? 1 : 0;
    }

    public static SciLoginUserInfo getLastUserInfo() {
        return lastUser == null ? null : users.get(lastUser);
    }

    public static SciCfgLogin getLastUserLoginCfg() {
        return lastUser == null ? null : userCfgs.get(lastUser);
    }

    public static String[] getAllUser() {
        return users.keySet().toArray(new String[0]);
    }

    public static SciLoginUserInfo getUserInfo(String userName) {
        return users.get(userName);
    }

    public static SciCfgLogin getUserLoginCfg(String userName) {
        return userCfgs.get(userName);
    }

    public static int initLastUserInfo() {
        lastUser = null;
        return 0;
    }

    public static int cleanUserPassword(String userName) {
        SciLoginUserInfo info = users.get(userName);
        if (info == null) {
            return 1;
        }
        info.passWord = "";
        return 0;
    }

    /** Associated URIs come from the server's registration answer; none has come. */
    public static long getAssoUriSize() {
        return 0;
    }

    public static String getAssoUri(long index) {
        return null;
    }

    public static boolean getMwiMessageWait() {
        return mwiWait;
    }

    public static String getMwiMessageAccount() {
        return mwiAccount;
    }

    public static int getMwiVoiceMessageCount(int[] counts) {
        System.arraycopy(mwiVoiceCounts, 0, counts, 0, 4);
        return 0;
    }

    public static int getMwiVideoMessageCount(int[] counts) {
        System.arraycopy(mwiVideoCounts, 0, counts, 0, 4);
        return 0;
    }

    public static int getMwiFaxMessageCount(int[] counts) {
        System.arraycopy(mwiFaxCounts, 0, counts, 0, 4);
        return 0;
    }

    public static int setAuthExt(String authExt) {
        SciLogin.authExt = authExt;
        return 0;
    }

    public static int sendAkaAuthResponse(int status, byte[] res, byte[] auts) {
        lastAkaResponse = new Object[] {status, res, auts};
        return 0;
    }

    /** The operator's services number, as configured. */
    public static String servicesNumber;

    public static int getServicesNumber(String[] out) {
        out[0] = servicesNumber;
        return 0;
    }
}
