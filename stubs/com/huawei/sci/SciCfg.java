/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

import java.util.HashMap;
import java.util.Map;

/** The engine's configuration store, kept in memory. */
public class SciCfg {
    /** Every plain value set, by the name of its setter without "set". */
    public static final Map<String, Object> values = new HashMap<String, Object>();
    /** The DM (auto-configuration) parameters by path. */
    public static final Map<String, String> dmParams = new HashMap<String, String>();
    private static final Map<Long, String> customParams = new HashMap<Long, String>();
    private static SciCfgLogin loginCfg = new SciCfgLogin();
    private static int maxUriLenForCmp;

    private static int set(String name, Object value) {
        values.put(name, value);
        return 0;
    }

    private static boolean flag(String name) {
        return Boolean.TRUE.equals(values.get(name));
    }

    public static int setDmParam(String name, String value) {
        dmParams.put(name, value);
        return 0;
    }

    public static String getDmParam(String name) {
        return dmParams.get(name);
    }

    public static String getDmLargeParam(String name) {
        return dmParams.get(name);
    }

    public static int setVers(int version, int validity) {
        dmParams.put("./HuaweiExt/VERS/version", String.valueOf(version));
        dmParams.put("./HuaweiExt/VERS/validity", String.valueOf(validity));
        return 0;
    }

    public static int setDmCurVersion(String version) {
        return set("DmCurVersion", version);
    }

    public static int setAppKey(String appKey) {
        return set("AppKey", appKey);
    }

    public static int setAccessToken(String token) {
        return set("AccessToken", token);
    }

    /** The stored password of the account registered for this IMSI; 1 when there is none. */
    public static int getPasswordByImsi(String imsi, String[] password) {
        SciLoginUserInfo info = SciLogin.getUserInfo(imsi);
        if (info == null) {
            return 1;
        }
        password[0] = info.passWord;
        return 0;
    }

    public static int setLogDispTimeInMs(int supt) {
        return set("LogDispTimeInMs", supt);
    }

    public static int setLogLevel(int level) {
        return set("LogLevel", level);
    }

    public static int setLogEncrypt(int encrypt) {
        return set("LogEncrypt", encrypt);
    }

    public static int setShareHttpConnect(int share) {
        return set("ShareHttpConnect", share);
    }

    public static int setDnsQryOnceTimeLen(long timeLen) {
        return set("DnsQryOnceTimeLen", timeLen);
    }

    public static int setDnsTotalQryTimeLen(long timeLen) {
        return set("DnsTotalQryTimeLen", timeLen);
    }

    public static int setTrustCaFilePath(String path) {
        return set("TrustCaFilePath", path);
    }

    public static int SetIpAddress(String ip) {
        return set("IpAddress", ip);
    }

    public static int SetIpType(int type) {
        return set("IpType", type);
    }

    public static String getLocalIP() {
        return (String) values.get("IpAddress");
    }

    public static int setMaxUriLenForCmp(int len) {
        maxUriLenForCmp = len;
        return 0;
    }

    public static int getMaxUriLenForCmp() {
        return maxUriLenForCmp;
    }

    /** 0 when a login may start now. */
    public static int checkLoginTime() {
        return 0;
    }

    public static int clrLoginTime() {
        return 0;
    }

    public static int acceptTermsOfService() {
        return set("TermsOfServiceAccepted", true);
    }

    public static int QSipSetBaseInfo(String associatedUri, String password, String localIp, int localPort,
            String sbcIp, int sbcPort, String route, String realm) {
        return set("QSipBaseInfo", new Object[] {associatedUri, password, localIp, localPort, sbcIp, sbcPort, route, realm});
    }

    public static int sendComfirmResponse(int result, String pinCode) {
        return set("ConfirmResponse", new Object[] {result, pinCode});
    }

    /** The network has sent no confirmation request, so the holders stay as they are. */
    public static int getConfirmRequestInfo(int[] timeout, String[] pin, String[] subject, String[] text,
            String[] buttonAccept, String[] buttonReject) {
        return 0;
    }

    public static int getConfirmResponseAckInfo(String[] status, String[] subject, String[] text) {
        return 0;
    }

    public static int getNotifyInfo(String[] buttonOk, String[] subject, String[] text) {
        return 0;
    }

    public static int getSysRequestInfo(String[] text) {
        return 0;
    }

    public static String getCustomPara(long index) {
        return customParams.get(index);
    }

    public static int setCustomPara(long index, String value) {
        customParams.put(index, value);
        return 0;
    }

    public static String inviteFriend() {
        return (String) values.get("InviteFriend");
    }

    /** The user part of a sip: or tel: URI, without brackets and parameters. */
    public static String getUriUserPart(String uri) {
        if (uri == null) {
            return null;
        }
        String s = uri.trim();
        if (s.startsWith("<") && s.endsWith(">")) {
            s = s.substring(1, s.length() - 1);
        }
        int colon = s.indexOf(':');
        if (colon >= 0 && colon < 5) {
            s = s.substring(colon + 1);
        }
        int end = s.length();
        for (char c : new char[] {'@', ';', '>'}) {
            int i = s.indexOf(c);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        return s.substring(0, end);
    }

    /** The one form of a number or URI that compares equal: its user part without separators. */
    public static String getOnlyUri(String number) {
        String user = getUriUserPart(number);
        return user == null ? null : user.replaceAll("[\\s\\-()]", "");
    }

    public static String adjustNumberToUriX(String number) {
        if (number == null || number.indexOf(':') >= 0) {
            return number;
        }
        return "tel:" + number;
    }

    public static boolean compareUri(String uri1, String uri2) {
        String a = getOnlyUri(uri1);
        return a != null && a.equals(getOnlyUri(uri2));
    }

    public static boolean getIsRCSEA() {
        return flag("IsRCSEA");
    }

    public static boolean getDisNetworkCfg() {
        return flag("DisNetworkCfg");
    }

    public static boolean getIsDbShare() {
        return flag("IsDbShare");
    }

    public static boolean getSupportIpv6() {
        return flag("SupportIpv6");
    }

    public static boolean getIpv6Scene() {
        return flag("Ipv6Scene");
    }

    public static SciCfgLogin getSciLoginCfg() {
        return loginCfg;
    }

    public static int setSciLoginCfg(SciCfgLogin cfg) {
        loginCfg = cfg;
        return 0;
    }

    public static SciLoginUserInfo getCurUserInfo() {
        return SciLogin.getLastUserInfo();
    }

    public static int setUserType(int type) {
        return set("UserType", type);
    }

    public static int setUseNetType(int type) {
        return set("UseNetType", type);
    }

    public static int clearCfgFilesForUser() {
        dmParams.clear();
        return 0;
    }

    public static int startHttpsWithOTP(String msisdn, String otp) {
        return set("OTP", otp);
    }

    public static int setMsisdn(String v) {
        return set("Msisdn", v);
    }

    public static int setImsi(String v) {
        return set("Imsi", v);
    }

    public static int setImei(String v) {
        return set("Imei", v);
    }

    public static int setDevType(String v) {
        return set("DevType", v);
    }

    public static int setTerminalVendor(String v) {
        return set("TerminalVendor", v);
    }

    public static int setTerminalModel(String v) {
        return set("TerminalModel", v);
    }

    public static int setTerminalSWVer(String v) {
        return set("TerminalSWVer", v);
    }

    public static int setClientVersion(String v) {
        return set("ClientVersion", v);
    }

    public static int setDmLanguage(String v) {
        return set("DmLanguage", v);
    }

    public static int setMCC(String v) {
        return set("MCC", v);
    }

    public static int setMNC(String v) {
        return set("MNC", v);
    }

    public static int setLocalUri(String v) {
        return set("LocalUri", v);
    }

    public static int setUserAgent(String v) {
        return set("UserAgent", v);
    }

    public static int setXAcodecpri(String v) {
        return set("XAcodecpri", v);
    }

    public static int getSdkVersion() {
        Object v = values.get("SdkVersion");
        return v instanceof Integer ? (Integer) v : 0;
    }
}
