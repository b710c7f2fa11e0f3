/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

import android.content.Context;
import android.os.Environment;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The engine's system part. It holds no cipher: each encrypt or decrypt call gives its input back.
 * Calls that would reach the network are recorded in the public fields.
 */
public class SciSys {
    public static class SYS_TIME {
        public int wYear;
        public byte ucMonth;
        public byte ucDay;
        public byte ucHour;
        public byte ucMinute;
    }

    public static String version;
    public static boolean initialised;
    public static String libPath;
    /** The engine's login state: 0 disconnected, 1 connected; the network side changes it. */
    public static int serverLoginStatus;
    public static long keepAliveTimerLen = 240;
    public static int keepAliveCount;
    /** The arguments of the last notifyNetConnect, or null after notifyNetDisconnect. */
    public static Object[] lastNetConnect;
    public static boolean netConnected;
    public static Boolean screenUnLock;
    public static Boolean appOnForeGround;
    public static boolean keepAliveEnable;
    public static boolean sharingSipStack;
    public static final List<Object[]> notifyFilters = new ArrayList<Object[]>();
    private static String workPath;
    private static String sdPath;

    public static int init(Context context, String uiVersion, SciLogCfg logCfg, long reserved) {
        version = uiVersion;
        workPath = FileUtils.getAppPath(context);
        sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hrslog";
        initialised = true;
        return 0;
    }

    public static int destory() {
        initialised = false;
        return 0;
    }

    public static int initCds() {
        return 0;
    }

    public static int notifyNetConnect(int type, String ip, String ssid, String apn) {
        lastNetConnect = new Object[] {type, ip, ssid, apn};
        netConnected = true;
        return 0;
    }

    public static int notifyNetDisconnect() {
        lastNetConnect = null;
        netConnected = false;
        return 0;
    }

    public static int keepAlive() {
        keepAliveCount++;
        return 0;
    }

    public static int setScreenUnLock(boolean unlock) {
        screenUnLock = unlock;
        return 0;
    }

    public static int setAppOnForeGround(boolean onForeGround) {
        appOnForeGround = onForeGround;
        return 0;
    }

    public static int setNotifyFilter(int type, String param) {
        notifyFilters.add(new Object[] {type, param});
        return 0;
    }

    public static void setKeepAliveEnable(boolean enable) {
        keepAliveEnable = enable;
    }

    public static void setSharingSipStack(boolean sharing) {
        sharingSipStack = sharing;
    }

    public static int getServerLoginStatus() {
        return serverLoginStatus;
    }

    public static long getKeepAliveTimerLen() {
        return keepAliveTimerLen;
    }

    public static String encryptData(String data) {
        return data;
    }

    public static String decryptData(String data) {
        return data;
    }

    public static String aes128cbcDecForLogin(byte[] data, String iv) {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public static String aes128cbcEncryptData(byte[] data, String key, String iv) {
        return new String(data, StandardCharsets.UTF_8);
    }

    public static String aes128cbcDecryptData(byte[] data, String key, String iv) {
        return new String(data, StandardCharsets.UTF_8);
    }

    /** A fresh random IV of 16 hex digits. */
    public static String CreatRandAesIv() {
        byte[] iv = new byte[8];
        new SecureRandom().nextBytes(iv);
        StringBuilder sb = new StringBuilder();
        for (byte b : iv) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** The joined strings of the buffer, unencrypted. */
    public static String EncryptJointData(int type, long xBufId) {
        return SciXBuffer.joinStrings(xBufId);
    }

    public static String getEnApkSig(Context context) {
        return context.getPackageName();
    }

    public static String getVersion() {
        return version;
    }

    public static String getBuildTime() {
        return "";
    }

    public static boolean isVersionChanged() {
        return false;
    }

    public static void setLibPath(String path) {
        libPath = path;
    }

    public static String getLibPath() {
        return libPath;
    }

    public static String getDMParamConfig(String name) {
        return SciCfg.getDmParam(name);
    }

    public static String getCurLogPath() {
        return getLogPathInWorkPath();
    }

    public static String getLogPathInWorkPath() {
        return workPath + "/log/";
    }

    public static String getLogPathInSDCard() {
        return sdPath + "/";
    }

    public static String getCurLogQoePath() {
        return getLogQoePathInWorkPath();
    }

    public static String getLogQoePathInWorkPath() {
        return workPath + "/qoe/";
    }

    public static String getLogQoePathInSDCard() {
        return sdPath + "/qoe/";
    }

    /** Splits a time in milliseconds into the local date and time fields. */
    public static int transferTime2SysTime(long time, SYS_TIME[] sysTime) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        SYS_TIME t = new SYS_TIME();
        t.wYear = c.get(Calendar.YEAR);
        t.ucMonth = (byte) (c.get(Calendar.MONTH) + 1);
        t.ucDay = (byte) c.get(Calendar.DAY_OF_MONTH);
        t.ucHour = (byte) c.get(Calendar.HOUR_OF_DAY);
        t.ucMinute = (byte) c.get(Calendar.MINUTE);
        sysTime[0] = t;
        return 0;
    }
}
