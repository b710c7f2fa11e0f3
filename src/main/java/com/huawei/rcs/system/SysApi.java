/*
 * Gathers static helpers for an RCS client: thin pass-throughs to the SciCfg, SciSys and
 * SciXBuffer SDK classes, desktop shortcut creation, and nested utility classes for bitmaps, time
 * text, file storage, phone numbers, network state and a keep-alive alarm. Most calls take caller
 * parameters, check or reshape them, and hand them to the SDK, returning its status or string
 * unchanged. BitmapUtils writes into a compressed-image directory under
 * FileUtils.getSaveFilePath(), and that path is fixed once when SysApi's static fields initialize.
 * NetUtils and KeepAlive keep process-wide static state (the Ethernet flag, the registered
 * receiver, the cached PendingIntent and the interval), so their set, start and stop calls act on
 * shared values and must be paired.
 */
package com.huawei.rcs.system;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.huawei.rcs.RCSApplication;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.utils.SysInfoUtil;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciSys;
import com.huawei.sci.SciXBuffer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 
 * RCS SDK System API define, this is the static class, support system related
 * items
 * 
 *
 */
@SuppressWarnings("UnusedDeclaration")
public class SysApi {
    private static final String TAG = SysApi.class.getSimpleName();
    private static final String[] NAMES_3G_AND_2G = new String[]{"ccmni", "cc2mni", "eth", "ppp", "rmnet"};
    private static final String usbNetWork = "usb";
    private static final String loopbackIp = "lo";

    /** <默认压缩存储路径> */
    private static final String DEFAULT_COMPRESSED_STORE_PATH = FileUtils.getSaveFilePath() + "/Compressed/";

    /** <默认文件存储路径> */
    private static final String DEFAULT_STORE_PATH = "RCS";

    /**
     * Returns the helper's own load status untouched; a null helper throws NullPointerException
     * here because nothing checks it first.
     */
    public static int loadTls(TlsHelper helper) {
        return helper.load();
    }

    /**
     * Same shape as loadTls: the result is whatever StgHelper.load returns, and a null helper
     * throws NullPointerException.
     */
    public static int loadStg(StgHelper helper) {
        return helper.load();
    }

    /**
     * <根据版本邀请好友功能，获取默认短信内容>
     * 
     * @return
     */
    public static String getInviteFriendSmsContent() {
        // The SMS text comes straight from SciCfg.inviteFriend, so any default text lives in the
        // SDK configuration and not in this class.
        return SciCfg.inviteFriend();
    }

    public static void setKeepAliveEnable(boolean bEnable) {
        // Forwards the flag unchanged; the Java-side KeepAlive alarm further down is separate and
        // is not started or stopped by this call.
        SciSys.setKeepAliveEnable(bEnable);
    }

    public static void setSharingSipStack(boolean bSharingStack) {
        SciSys.setSharingSipStack(bSharingStack);
    }

    /**
     * <设置自定义参数>
     * 
     * @param dwIndex
     * @param pcValue
     */
    public static void setCustomPara(long dwIndex, String pcValue) {
        // A null or empty value is dropped without any SDK call, so this cannot blank out a
        // parameter: whatever was stored before at dwIndex stays as it was.
        if (!TextUtils.isEmpty(pcValue)) {
            SciCfg.setCustomPara(dwIndex, pcValue);
        }
    }

    /**
     * <获取自定义参数>
     * 
     * @param dwIndex
     * @return
     */
    public static String getCustomPara(long dwIndex) {
        // Returns the SDK's stored string for the index as is; this wrapper adds no default or
        // null handling.
        return SciCfg.getCustomPara(dwIndex);
    }

    /**
     * <设置日志打印时间长度>
     * 
     * @param iSupt
     * @return
     */
    public static int setLogDispTimeInMs(int iSupt) {
        // Forwards the integer and returns the SDK status; the value is not range-checked on the
        // Java side.
        return SciCfg.setLogDispTimeInMs(iSupt);
    }

    /**
     * <客户回复拒绝时设置版本参数>
     * 
     * @param version
     * @param validity
     * @return
     */
    public static int setParamAfterReject(int version, int validity) {
        // Calls the same SciCfg.setVers as setConfigVersionsInfo below; the only difference
        // between the two is that this one writes no log line.
        return SciCfg.setVers(version, validity);
    }

    /**
     * <客户回复接收时设置版本参数>
     * 
     * @param version
     * @param validity
     * @return
     */
    public static int setConfigVersionsInfo(int version, int validity) {
        // Logs the pair before forwarding it; for example version 3 and validity 7200 log
        // "setConfigVersionInfo: version = 3 validity = 7200" and then go to SciCfg.setVers(3,
        // 7200).
        SciLog.logApi(TAG, "setConfigVersionInfo: version = " + version + " validity = " + validity);
        return SciCfg.setVers(version, validity);
    }

    /**
     * <是否商用版本>
     * 
     * @return
     */
    public static boolean isCommercialVersion() {
        // The answer is taken from SciCfg.getDisNetworkCfg, so changing what counts as commercial
        // means changing that SDK flag, not this method.
        return SciCfg.getDisNetworkCfg();
    }

    /**
     * <是否需要和IM共用数据库>
     * 
     * @return
     */
    public static boolean isDbShare() {
        // Reads the shared-database switch from SciCfg.getIsDbShare each call; nothing is cached
        // here.
        return SciCfg.getIsDbShare();
    }

    /**
     * <是否自动注册>
     * 
     * @return
     */
    public static boolean isAutoCreateAccount() {
        // Result comes from SciCfg.getIsRCSEA, read fresh on every call.
        return SciCfg.getIsRCSEA();
    }

    /**
     * <功能简述> 创建桌面快捷方式
     * 
     * @param ctx
     */
    public static void createShortCut(Context ctx, String appName, int iconID) {
        // Guard against a missing context or blank name: both lead to an immediate return with no
        // broadcast and no stored flag.
        if (TextUtils.isEmpty(appName) || null == ctx) {
            return;
        }

        // Two checks run in order: the cheap SharedPreferences flag first, then the launcher
        // favorites query; only when both find nothing is the shortcut broadcast sent and the flag
        // set to true, so later calls skip the content query entirely. The flag is written even
        // though setupShortcut swallows its own exceptions.
        if (!isExistShortCut(ctx)) {
            boolean result = hasShortcut(ctx, appName);
            if (!result) {
                setupShortcut(ctx, appName, iconID);
                setShortCutFlag(ctx, true);
            }
        }
    }

    /**
     * <创建快捷方式>
     * 
     * @param ctx
     * @param sAppName
     * @param iIconResId
     */
    private static void setupShortcut(Context ctx, String sAppName, int iIconResId) {
        try {
            LogApi.d(TAG, "invoke setupShortcut");
            // The shortcut is requested through the launcher's INSTALL_SHORTCUT broadcast action;
            // the launcher decides whether to act on it.
            Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

            // The "duplicate" extra set to false asks the launcher not to add a second icon with
            // the same name.
            shortcutIntent.putExtra("duplicate", false);
            shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", sAppName);
            // The icon is passed as a resource reference resolved through the application context,
            // so iIconResId must belong to this application's resources.
            shortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
                    Intent.ShortcutIconResource.fromContext(ctx.getApplicationContext(), iIconResId));

            // The shortcut launches whatever class ctx is, so callers are expected to pass the
            // launcher activity itself rather than an application or service context.
            Intent intent = new Intent(ctx, ctx.getClass());
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK together with RESET_TASK_IF_NEEDED makes a tap behave like a launch from
            // the app drawer, bringing up the task from its root.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);

            // Any failure while building or sending the broadcast ends in the catch below and is
            // only logged; the caller is not told.
            ctx.sendBroadcast(shortcutIntent);
        } catch (Exception e) {
            SciLog.e(TAG, "setupShortcut error:" + e.getMessage());
        }
    }

    /** <查询桌面是否已有同名快捷方式> */
    private static boolean hasShortcut(Context context, String shortcutName) {
        String url = "";
        Cursor cursor = null;
        // Build.VERSION.SDK is the API level as a string, parsed here; levels below 8 use the
        // older launcher provider authority, 8 and above the launcher2 one.
        int systemversion = Integer.parseInt(Build.VERSION.SDK);
        if (systemversion < 8) {
            url = "content://com.android.launcher.settings/favorites?notify=true";
        } else {
            url = "content://com.android.launcher2.settings/favorites?notify=true";
        }
        boolean result = false;
        try {
            ContentResolver resolver = context.getContentResolver();
            // Rows are matched by exact title; finding any row at all counts as an existing
            // shortcut, regardless of which app created it.
            cursor = resolver.query(Uri.parse(url), null, "title=?", new String[] {shortcutName}, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            // A missing provider or refused permission lands here and reports false, which lets
            // createShortCut go on and send the install broadcast.
            result = false;
            LogApi.e(TAG, "hasShortcut Exception:" + e.getMessage());
        } finally {
            // The cursor is closed on every path, including after an exception in the query.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

    /**
     * <判断该程序是否创建桌面快捷方式>
     * 
     * @param context
     * @return
     */
    private static boolean isExistShortCut(Context context) {
        try {
            if (null == context) {
                LogApi.d(TAG, "isExistShortCut(), mContext = null failed.");
                return false;
            }
            // Mode 0 is Context.MODE_PRIVATE; the file name and key are the same ones
            // setShortCutFlag writes, which is what ties the two methods together.
            SharedPreferences sp = context.getSharedPreferences(SETTING_CONFIG, 0);
            return sp.getBoolean(KET_CREATE_SHORT_CUT, false);
        } catch (Exception e) {
            // Any failure reading preferences is treated as "no shortcut yet", so a shortcut
            // attempt may follow.
            return false;
        }
    }

    /**
     * <设置该程序创建桌面快捷方式成功的标志>
     * 
     * @param context
     * @param isExistShortCut
     */
    private static void setShortCutFlag(Context context, boolean isExistShortCut) {
        try {
            if (null == context) {
                LogApi.e(TAG, "setShortCutKey(), mContext = null failed.");
                return;
            }
            SharedPreferences sp = context.getSharedPreferences(SETTING_CONFIG, 0);
            // commit writes synchronously and returns whether it succeeded; that result is ignored
            // here.
            sp.edit().putBoolean(KET_CREATE_SHORT_CUT, isExistShortCut).commit();
        } catch (Exception e) {
            SciLog.e(TAG, "setupShortcut error:" + e.getMessage());
        }
    }

    /**
     * <IPV6版本下是否支持IPV6>
     * 
     * @return
     */
    private static boolean getSupportIpv6() {
        // Private pass-through read by NetUtils.getIP when deciding between its IPv4 and IPv6
        // paths.
        return SciCfg.getSupportIpv6();
    }

    /**
     * <是否IPV6场景>
     * 
     * @return
     */
    private static boolean getIpv6Scene() {
        // Read by NetUtils.getIP: true sends it down the IPv6 branch that hands an address to the
        // SDK.
        return SciCfg.getIpv6Scene();
    }


    /**
     * <设置本地IP地址>
     * 
     * @param pcLocalIpAddr
     * @return
     */
    private static int SetIpAddress(String pcLocalIpAddr) {
        // Used only by NetUtils.getIP to give the SDK the chosen IPv6 address; the argument can be
        // null when no address qualified.
        return SciCfg.SetIpAddress(pcLocalIpAddr);
    }

    /**
     * <设置IP类型>
     * 
     * @param iSelectIpType
     * @return
     */
    private static int SetIpType(int iSelectIpType) {
        // Called by NetUtils.getIP with USE_NET_ALL at the start of its IPv4 branch.
        return SciCfg.SetIpType(iSelectIpType);
    }

    /**
     * <获取本地IP地址>
     * 
     * @return
     */
    private static String getLocalIP() {
        // getIP returns this value after SetIpAddress, so the reported IPv6 address is the SDK's
        // view, not the raw address collected from the link.
        return SciCfg.getLocalIP();
    }

    /**
     * <获取SDK版本>
     * 
     * @return
     */
    public static String getSDKVersion() {
        // Version string is read from the SDK each call.
        return SciSys.getVersion();
    }

    /**
     * <设置日志级别>
     * 
     * @param iLevel
     * @return
     */
    public static int setLogLevel(int iLevel) {
        // The level is forwarded unchecked; the SDK decides which values are valid.
        return SciCfg.setLogLevel(iLevel);
    }

    /**
     * <设置是否加密>
     * 
     * @param isEncrypt
     * @return
     */
    public static int setLogEncrypt(boolean isEncrypt)
    {
        // The boolean is mapped to 1 or 0 because the SDK setter takes an int.
        return SciCfg.setLogEncrypt(isEncrypt ? 1 : 0);
    }


    /**
     * 设置是否共用http连接
     * 
     * @param iShare
     *            是否共用http连接
     * @return
     */
    public static int setShareHttpConnect(boolean iShare) {
        // Same boolean-to-int mapping as setLogEncrypt: true becomes 1, false becomes 0.
        return SciCfg.setShareHttpConnect(iShare ? 1 : 0);
    }

    /**
     * <设置DM版本>
     * 
     * @param version
     * @return
     */
    public static int setDMVersion(String version) {
        // The fixed VERSION_SUFFIX is appended before forwarding, so "2.1.0" is sent as
        // "2.1.0-02230000"; a null argument becomes "null-02230000" through string concatenation.
        version = version + VERSION_SUFFIX;
        return SciCfg.setDmCurVersion(version);
    }

    /**
     * <设置DM版本>
     * 
     * @param versionInfo 版本信息
     * @return
     */
    public static int setDMVersion(DmVersionInfo versionInfo) {
        // Unlike the String overload, no suffix is added: the text from
        // DmVersionInfo.getVersionInfo() is sent as is, and a null versionInfo throws
        // NullPointerException.
        return SciCfg.setDmCurVersion(versionInfo.getVersionInfo());
    }
    /**
     * <获取SDK编译时间>
     * 
     * @return
     */
    public static String getSDKBuildTime() {
        return SciSys.getBuildTime();
    }

    /**
     * <获取DM配置参数>
     * 
     * @param parmNameStr
     * @return
     */
    public static String getDMConfig(String parmNameStr) {
        // Two keys, SHOW_MESSAGE_VALUE and DM_OPENAPI_DEVCFG, are read through getDmLargeParam;
        // every other key, and a null key (equals on the constant returns false), goes through
        // getDMParamConfig.
        String sRet = null;
        if (SHOW_MESSAGE_VALUE.equals(parmNameStr) || DM_OPENAPI_DEVCFG.equals(parmNameStr)) {
            sRet = SciCfg.getDmLargeParam(parmNameStr);
        } else {
            sRet = SciSys.getDMParamConfig(parmNameStr);
        }
        // Only the key name is logged, never the value read.
        LogApi.d(TAG, "getDMConfig parmNameStr = " + parmNameStr);
        return sRet;
    }

    /**
     * 获取apk中加密的签名
     */
    public static String getEncryApkSig(Context context) {
        // The signature string is produced by the SDK from the given context; nothing is computed
        // on the Java side.
        return SciSys.getEnApkSig(context);
    }

    /**
     * set notify msg filter param
     * 
     * @param filterType type: NOTIFY_FILTER_ALL/NOTIFY_FILTER_USER_AGENT_PRODUCT_NAME/NOTIFY_FILTER_NONE
     * @param filterParam param: for NOTIFY_FILTER_USER_AGENT_PRODUCT_NAME filterType, the filterParam is UserAgent product name
     *                        for example: FilterParam is UserAgent=MyEricssonMobile/1.0 EricssonMobilePlatform/0100 product_name/1.0.0.0 (en jp tw us) , then MUST call
     *                        SysApi.setNotifyFilter(SysApi.NOTIFY_FILTER_USER_AGENT_PRODUCT_NAME, "product_name/");
     *                        for other filterType,the filterParam ignore
     * @return SysApi.ZOK - success, SysApi.ZFAILED - failed
     */
    public static int setNotifyFilter(int filterType, String filterParam) {
        // The filter type is forwarded without checking that it is one of NOTIFY_FILTER_ALL,
        // NOTIFY_FILTER_USER_AGENT_PRODUCT_NAME or NOTIFY_FILTER_NONE.
        return SciSys.setNotifyFilter(filterType, filterParam);
    }

    /**
     * set app is on foreground， when the app is not onfroground, there is no notification msg
     * 
     * @param isOnForeGround true - on foreground, false- not on foreground
     * @return SysApi.ZOK - success, SysApi.ZFAILED - failed
     */
    public static int setAppOnForeGround(boolean isOnForeGround) {
        // The foreground state is stored in the SDK; this class keeps no copy of it.
        return SciSys.setAppOnForeGround(isOnForeGround);
    }

    /*************************************************************************************
     * Fun: aes128cbcEncryptData Desc: 128数据加密 Input: bstrVal @数据原文 aeskeyString @加密密钥 ivString @iv Output: null Return: string @密文
     * Others: null
     ************************************************************************************/
    public static String aes128cbcEncryptData(byte[] bstrVal, String aeskeyString, String ivString) {
        // The three guards below each return null before the SDK is reached, so a null result
        // means either rejected input or a null from the SDK. Only a null byte array is refused;
        // an empty array passes through.
        String sRet = null;

        if (bstrVal == null) {
            LogApi.e("SysApi", "aes128cbcEncryptData bstrVal is null!");
            return null;
        }

        // Key and IV must be non-null and non-empty; their length and content are not checked
        // here.
        if (aeskeyString == null || aeskeyString.length() <= 0) {
            LogApi.e("SysApi", "aes128cbcEncryptData aeskeyString is null!");
            return null;
        }

        if (ivString == null || ivString.length() <= 0) {
            LogApi.e("SysApi", "aes128cbcEncryptData ivString is null!");
            return null;
        }

        // The actual encryption happens in SciSys; this method only filters out missing arguments.
        sRet = SciSys.aes128cbcEncryptData(bstrVal, aeskeyString, ivString);
        return sRet;
    }


    /*************************************************************************************
     * Fun: aes128cbcDecryptData Desc: 128数据解密 Input: bstrVal @密文 aeskeyString @加密密钥 ivString @iv Output: null Return: string @数据原文
     * Others: null
     ************************************************************************************/

    public static String aes128cbcDecryptData(byte[] bstrVal, String aeskeyString, String ivString) {
        // Mirrors aes128cbcEncryptData: the same three null or empty checks, then the ciphertext
        // bytes go to the SDK and the plain text comes back as a String.
        String sRet = null;

        if (bstrVal == null) {
            LogApi.e(TAG, "aes128cbcDecryptData bstrVal is null!");
            return null;
        }

        if (aeskeyString == null || aeskeyString.length() <= 0) {
            LogApi.e(TAG, "aes128cbcDecryptData aeskeyString is null!");
            return null;
        }

        if (ivString == null || ivString.length() <= 0) {
            LogApi.e(TAG, "aes128cbcDecryptData ivString is null!");
            return null;
        }

        // A null return here can come either from the guards above or from the SDK itself.
        sRet = SciSys.aes128cbcDecryptData(bstrVal, aeskeyString, ivString);
        return sRet;
    }

    /*************************************************************************************
     * Fun: CreatRandAesIv Desc: 生成随机IV Input: none Output: null Return: string @生成IV Others: null
     ************************************************************************************/

    public static String CreatRandAesIv() {
        String sRet = null;

        // The IV string is generated in the SDK; the caller passes it to the encrypt and decrypt
        // methods as ivString.
        sRet = SciSys.CreatRandAesIv();
        return sRet;
    }

    /*************************************************************************************
     * Fun: EncryptJointData Desc: 客户端加密数据 Input: iEnDataType @加密数据类型 JointParamsInfo @拼接参数 Output: null
     * Return: string @密文 Others: null
     ************************************************************************************/

    public static String EncryptJointData(int iEnDataType, SysJointInfo JointParamsInfo) {
        String sRet = null;
        // The fifteen fields travel to the SDK in a native buffer identified by a long handle; 0
        // signals that the buffer could not be created.
        long xBufId = SciXBuffer.XBufCreate("SysJointInfo");
        if (0 == xBufId) {
            LogApi.e(TAG, "EncryptJointData SciXBuffer.XBufCreate failed!");
            return null;
        }

        // Fields are added at fixed indices 0 to 14 in this exact order, and the index is what
        // identifies each field to the SDK, so reordering or renumbering changes the meaning.
        // Every getter must return non-null, because length() is called on each value and a null
        // throws NullPointerException.
        SciXBuffer.XBufAddStrWithLen(xBufId, 0, JointParamsInfo.getParam_A(), JointParamsInfo.getParam_A().length());
        SciXBuffer.XBufAddStrWithLen(xBufId, 1, JointParamsInfo.getPhone(), JointParamsInfo.getPhone().length());
        SciXBuffer.XBufAddStrWithLen(xBufId, 2, JointParamsInfo.getFix(), JointParamsInfo.getFix().length());
        SciXBuffer.XBufAddStrWithLen(xBufId, 3, JointParamsInfo.getParam_B(), JointParamsInfo.getParam_B().length());
        SciXBuffer.XBufAddStrWithLen(xBufId, 4, JointParamsInfo.getParam_SRC(), JointParamsInfo.getParam_SRC().length());
        SciXBuffer.XBufAddStrWithLen(xBufId, 5, JointParamsInfo.getNonce(), JointParamsInfo.getNonce().length());
        SciXBuffer.XBufAddStrWithLen(xBufId, 6, JointParamsInfo.getSmsCode(), JointParamsInfo.getSmsCode().length());
        SciXBuffer.XBufAddStrWithLen(xBufId, 7, JointParamsInfo.getPasswdLen(), JointParamsInfo.getPasswdLen().length());
        SciXBuffer.XBufAddStrWithLen(xBufId, 8, JointParamsInfo.getPasswd(), JointParamsInfo.getPasswd().length());
        SciXBuffer.XBufAddStrWithLen(xBufId, 9, JointParamsInfo.getInviteCodeLen(), JointParamsInfo.getInviteCodeLen()
                .length());

        SciXBuffer
                .XBufAddStrWithLen(xBufId, 10, JointParamsInfo.getInviteCode(), JointParamsInfo.getInviteCode().length());

        SciXBuffer.XBufAddStrWithLen(xBufId, 11, JointParamsInfo.getParam_C(), JointParamsInfo.getParam_C().length());
        SciXBuffer.XBufAddStrWithLen(xBufId, 12, JointParamsInfo.getAppID(), JointParamsInfo.getAppID().length());
        SciXBuffer.XBufAddStrWithLen(xBufId, 13, JointParamsInfo.getAesKey(), JointParamsInfo.getAesKey().length());
        SciXBuffer.XBufAddStrWithLen(xBufId, 14, JointParamsInfo.getAesIv(), JointParamsInfo.getAesIv().length());

        // The handle is handed to the SDK together with the data type, and the buffer is deleted
        // only after that call returns.
        sRet = SciSys.EncryptJointData(iEnDataType, xBufId);
        SciXBuffer.XBufDelete(xBufId);
        return sRet;
    }

    /**
     * 设置配置文件名
     */
    public static final String SETTING_CONFIG = "setting_config";
    /** 是否创建快捷方式 */
    public static final String KET_CREATE_SHORT_CUT = "key_create_short_cut";
    /**
     * 接收通知Msg事件
     */
    public static final String EVENT_SYS_RECV_NOTIFY_MSG = "event_sys_recv_notify_msg";
    /** 通知Msg事件参数 */
    public static final String PARAM_SYS_NOTIFY_EVENT = "param_sys_notify_event";

    /***
     * 通知Msg过滤，过滤掉所有通知消息
     */
    public static final int NOTIFY_FILTER_ALL = 1;
    /**
     * 通知Msg过滤，请求消息中的UserAgent包涵过滤掉字符串
     */
    public static final int NOTIFY_FILTER_USER_AGENT_PRODUCT_NAME = 2;
    /**
     * 通知Msg过滤，空，即此操作无效果，保留
     */
    public static final int NOTIFY_FILTER_NONE = 3;

    /**
     * tips版本号
     */
    public static final String TIPS_VERSION = "1.2.88.12-02230000";

    /**
     * 部分DM数据配置
     */
    public static final String DM_OPENAPI_DEVCFG = "./HuaweiExt/OpenApi/DevCfgParam";
    /**
     * These keys are meant for getDMConfig; apart from DM_OPENAPI_DEVCFG above, they are all read
     * through SciSys.getDMParamConfig.
     */
    public static final String DM_OPENAPI_STOREACCESS = "./HuaweiExt/OpenApi/StoreAccessParam";
    public static final String DM_OPENAPI_STOREADDRESS = "./HuaweiExt/OpenApi/StoreAddressParam";
    public static final String DM_OPENAPI_NTPSERVER = "./HuaweiExt/OpenApi/NTPServerParam";

    public static final String DM_VERS_VERSION = "./HuaweiExt/VERS/version";
    public static final String DM_COMMON_RCSMODULES = "./HuaweiExt/Common/RCSModules";
    public static final String DM_IM_SUPPORT_MASSMESSAGE = "./HuaweiExt/IM/Supportmass";
    public static final String DM_MASSMSG_MEMBER_MAXSIZE = "./IM/RCS/Ext/RCS/MassMsgMemberMaxSize";
    public static final String DM_MASS_FILE_MAXSIZE = "./HuaweiExt/IM/MassFileMaxSize";
    public static final String DM_OPENAPI_MAXSIZEFILETR = "./IM/RCS/Ext/RCS/MaxSizeFileTr";
    public static final String DM_OPENAPI_MAXSIZEIMAGESHARE = "./3GPP_IMS/RCS/MaxSizeImageShare";
    public static final String DM_OPENAPI_MAXTIMEVIDEOSHARE = "./3GPP_IMS/RCS/MaxTimeVideoShare";
    public static final String DM_OPENAPI_MAXSIZE1TO1IM = "./IM/RCS/Ext/RCS-e/maxSize1to1Im";
    public static final String DM_OPENAPI_MAXSIZEGROUPIM = "./IM/RCS/Ext/RCS-e/maxSizeGroupIm";
    public static final String DM_OPENAPI_IMSESSIONSTART = "./IM/RCS/Ext/RCS-e/imSessionStart";
    public static final String DM_OPENAPI_FTAUTACCEPT = "./IM/RCS/Ext/RCS-e/ftAutAccept";
    public static final String DM_OPENAPI_MAX_ADHOC_GROUP_SIZE = "./IM/RCS/Ext/RCS-e/max_adhoc_group_size";
    public static final String DM_OPENAPI_FTWARNSIZE = "./IM/RCS/Ext/RCS-e/ftWarnSize";
    public static final String DM_OPENAPI_IMCAPALWAYSON = "./IM/RCS/Ext/RCS-e/imCapAlwaysON";
    public static final String DM_OPENAPI_IMWARNSF = "./IM/RCS/Ext/RCS-e/imWarnSF";
    public static final String DM_OPENAPI_IMPI = "./3GPP_IMS/RCS/Private_user_identity";
    public static final String DM_OPENAPI_MESSAGING_UX = "./APPLICATION/joyn/messagingUX";
    public static final String DM_OPENAPI_DELIVERY_TIMEOUT = "./APPLICATION/joyn/deliveryTimeout";
    public static final String DM_OPENAPI_FTHTTPCAPALWAYSON = "./APPLICATION/joyn/ftHTTPCapAlwaysOn";
    public static final String DM_OPENAPI_MSG_CAP_VALIDITY = "./CapDiscovery/Ext/RCS-e/msgCapValidity";
    
    /**
     * One of the two keys that getDMConfig reads through SciCfg.getDmLargeParam instead of the
     * ordinary parameter call.
     */
    public static final String SHOW_MESSAGE_VALUE = "./HuaweiExt/MSG/message";

    /**
     * Title and button keys below take the ordinary getDMParamConfig route; only the message body
     * key uses the large-parameter call.
     */
    public static final String SHOW_MESSAGE_TITLE = "./HuaweiExt/MSG/title";

    public static final String SHOW_MESSAGE_ACCEPT_BTN = "./HuaweiExt/MSG/Accept_btn";

    public static final String SHOW_MESSAGE_REJECT_BTN = "./HuaweiExt/MSG/Reject_btn";


    /** DM业务平台AS地址*/
    public static final String DM_OPENAPI_PROFILEASADDR = "./HuaweiExt/OpenApi/ProfileASAddr";
    /** DM业务平台AS解析类型*/
    public static final String DM_OPENAPI_PROFILEASADDRTYPE = "./HuaweiExt/OpenApi/ProfileASAddrType";
    /** DM通讯录服务器地址*/
    public static final String DM_OPENAPI_NABSERVERADDR = "./HuaweiExt/OpenApi/NABServerAddr";
    /** DM通讯录服务器地址解析类型*/
    public static final String DM_OPENAPI_NABSERVERADDRTYPE = "./HuaweiExt/OpenApi/NABServerAddrType";
    /** DM公共号平台AS地址*/
    public static final String DM_OPENAPI_PUBLICACCOUNTASADDR = "./HuaweiExt/OpenApi/PublicAccountASAddr";
    /** DM公共号平台AS解析类型*/
    public static final String DM_OPENAPI_PUBLICACCOUNTASADDRTYPE = "./HuaweiExt/OpenApi/PublicAccountASAddrType";
    /** DM SSO地址*/
    public static final String DM_OPENAPI_SSOSERVERADDR = "./HuaweiExt/OpenApi/SSOServerAddr";
    /** DM SSO解析类型*/
    public static final String DM_OPENAPI_SSOSERVERADDRTYPE = "./HuaweiExt/OpenApi/SSOServerAddrType";

    /** DM 文件传输缺省模式 */
    public static final String DM_OPENAPI_FTDEFAULTMECH = "./APPLICATION/IM/ftDefaultMech";

    /** DM 单聊自动应答 */
    public static final String DM_OPENAPI_AUTACCEPT = "./IM/RCS/Ext/RCS-e/AutAccept";

    /** DM 群聊自动应答 */
    public static final String DM_OPENAPI_GROUP_AUTACCEPT = "./IM/RCS/Ext/RCS-e/AutAcceptGroupChat";

    /** DM 文件存储转发是否开启 */
    public static final String DM_OPENAPI_FT_STANDFW_ENABLED = "./APPLICATION/IM/ftStAndFwEnabled";

    /** DM 文件传输、图片传输, imdn */
    public static final String DM_OPENAPI_FTCAPALWAYSON = "./IM/RCS/Ext/RCS-e/fileCapAlwaysON";


    /** 设置DM版本时固定追加的版本号后缀 */
    private static final String VERSION_SUFFIX = "-02230000";

    /** 存储tips版本号的key */
    public static final String TIPS_VERSION_KEY = "tips_version_key";

    /** 是否已经登陆过了 */
    public static final String RCS_LOGIN = "key_rcs_login";

    /** PC平台*/
    public static final String VALUE_MAJOR_TYPE_PLATFORM_PC = "01";
    /** 移动终端*/
    public static final String VALUE_MAJOR_TYPE_PLATFORM_MOBILE = "02";
    /** PAD*/
    public static final String VALUE_MAJOR_TYPE_PLATFORM_PAD = "03";
    /** STB*/
    public static final String VALUE_MAJOR_TYPE_PLATFORM_STB = "04";
    /** 摄像机*/
    public static final String VALUE_MAJOR_TYPE_PLATFORM_CAMERA = "05";

    /** windows*/
    public static final String VALUE_MAJOR_TYPE_OS_WINDOWS = "01";
    /** linux*/
    public static final String VALUE_MAJOR_TYPE_OS_LINUX = "02";
    /** ios */
    public static final String VALUE_MAJOR_TYPE_OS_IOS = "10";
    /** android */
    public static final String VALUE_MAJOR_TYPE_OS_ANDROID = "23";

    /** 标准RCS*/
    public static final String VALUE_MAJOR_TYPE_APP_RCS = "00";
    /** 融合UC*/
    public static final String VALUE_MAJOR_TYPE_APP_UC = "01";
    /** 入侵检测*/
    public static final String VALUE_MAJOR_TYPE_APP_IPC = "03";
    /** 保留*/
    public static final String VALUE_MAJOR_TYPE_APP_RESERVE = "00";


    /**
     * 异常结束的标志
     */
    public static final String CRASH_TAG = "crash_tag";

    /**
     * 是否开机自启动
     */
    public static final String AUTO_STARTED = "key_auto_started";

    /**
     * <功能简述> 成功
     */
    public static final int ZOK = 0;

    /**
     * <功能简述> 失败
     */
    public static final int ZFAILED = 1;


    /**
     * 本地文件存放的位置
     */
    public static final String DEFAULT_FILE_STORED_LOCATION = FileUtils.getSaveFilePath();

    /**
     * 
     * RCS SDK System API define, this is the static class, support bitmap
     * related items
     * 
     *
     */
    public static final class BitmapUtils {
        /**
         * Image helpers: size checks by file extension, rounded corners, and downscaling so the
         * longer side fits DISPLAY_IMAGE_MAX_VALUE pixels, either into a Bitmap or into a JPEG
         * file under DEFAULT_COMPRESSED_STORE_PATH. This TAG hides the outer SysApi.TAG inside the
         * nested class.
         */
        private static final String TAG = BitmapUtils.class.getSimpleName();
        /**
         * Longer-side limit in pixels shared by createBitMap and both createBitMapCompressFile
         * overloads; images whose larger dimension is at or below it are kept at their original
         * size.
         */
        private static double DISPLAY_IMAGE_MAX_VALUE = 210.0;

        /**
         * Compared case-insensitively with the text after the last dot of a path in isFilePictrue.
         */
        private static final String[] picFormats = {"bmp", "jpg", "png", "tiff", "gif", "jpeg", "tga", "exif", "fpx",
                "svg", "psd", "cdr", "pcd", "dxf", "ufo", "eps", "ai", "raw"};

        /**
         * <该文件是否图片文件>
         * 
         * @param filePath
         * @return
         */
        public static boolean isFilePictrue(String filePath) {
            // A null, empty or whitespace-only path is never a picture.
            if (filePath == null || filePath.trim().equals("")) {
                return false;
            }
            // With no dot, lastIndexOf gives -1 and the whole path becomes the suffix, so "photo"
            // is compared as "photo" and fails; "/a/b.JPG" yields "JPG", which matches "jpg".
            String suffix = filePath.substring(filePath.lastIndexOf(".") + 1);
            for (int i = 0; i < picFormats.length; i++) {
                if (picFormats[i].equalsIgnoreCase(suffix)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * 构造压缩图片要存放的完整路径<br>
         */
        public static String createPreviewImagePath(String imageName) {
            // A blank name is replaced by the current time in milliseconds, so a fresh name is
            // always available.
            if (TextUtils.isEmpty(imageName)) {
                imageName = System.currentTimeMillis() + "";
            }

            // The extension is cut only when the dot is past index 0, so ".hidden" keeps its full
            // text as the base name.
            int separatorIndex = imageName.lastIndexOf(".");
            if (separatorIndex > 0) {
                imageName = imageName.substring(0, separatorIndex);
            }

            // The preview is always named with a .jpeg extension in the compressed directory,
            // whatever the source format was.
            String fileName = DEFAULT_COMPRESSED_STORE_PATH + imageName + ".jpeg";

            // The directory is created on demand; if mkdirs fails it is only logged, and the
            // returned path may point into a directory that does not exist.
            File file = new File(DEFAULT_COMPRESSED_STORE_PATH);
            if (!file.exists()) {
                boolean isSucceed = file.mkdirs();
                if (!isSucceed) {
                    LogApi.e(TAG, "createCompressImageFile mkdirs failed");
                }
            }

            // existThenRenameFile picks a free name: if "a.jpeg" exists the result is "a(1).jpeg",
            // then "a(2).jpeg" and so on. The name is not reserved, so the file still has to be
            // written by the caller.
            return FileUtils.existThenRenameFile(fileName);
        }

        /**
         * <根据原bitmap生成圆角的bitmap>
         * 
         * @param bitmap
         * @param roundPx
         * @return
         */
        public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
            // Builds a new ARGB_8888 bitmap of the same size and leaves the input untouched. A
            // null input throws NullPointerException, which the catch turns into a null return;
            // OutOfMemoryError is not an Exception and is not caught.
            try {
                Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                final int color = 0xff424242;
                Paint paint = new Paint();

                Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                RectF rectF = new RectF(rect);

                paint.setAntiAlias(true);
                // Starts from fully transparent pixels so everything outside the rounded rectangle
                // stays clear.
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(color);
                // The rounded rectangle acts as a mask: with SRC_IN only the alpha it leaves
                // matters, so the grey color value never shows in the result.
                canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

                // SRC_IN keeps source pixels only where the mask was drawn, which clips the bitmap
                // to the rounded shape.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, rect, rect, paint);
                return output;
            } catch (Exception e) {
                LogApi.d(TAG, "getRoundedCornerBitmap caughtexception:" + e.getMessage());
            }
            return null;
        }

        /**
         * The sample size is the smaller of the two rounded ratios, so the decoded image is not
         * shrunk below the request on the tighter side. Example: 1680x1200 requested as 210x150
         * gives both ratios 8. If only one side is too large the other ratio can round to 0, e.g.
         * width 300 for 100 and height 40 for 100 give 3 and 0, returning 0, which BitmapFactory
         * treats like 1.
         */
        public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            if (height > reqHeight || width > reqWidth) {
                final int heightRatio = Math.round((float) height / (float) reqHeight);
                final int widthRatio = Math.round((float) width / (float) reqWidth);
                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            }

            return inSampleSize;
        }

        /**
         * With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth and
         * outHeight; on a decode error BitmapFactory sets outWidth to -1, which the callers' size
         * checks reject.
         */
        private static Options getBitmapOptions(String path) {
            Options opts = new Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);

            return opts;
        }

        /**
         * 根据图片大小生成代表图<br>
         * 
         * @param picturePath 图片完整路径(不是显示大图的路径)
         */
        public static Bitmap createBitMap(Context ctx, String picturePath) {
            // Produces a display bitmap: small images are decoded at full size, larger ones go
            // through zoomImage so the longer side is scaled to DISPLAY_IMAGE_MAX_VALUE.
            Options opts = getBitmapOptions(picturePath);

            int srcWidth = opts.outWidth;
            int srcHeight = opts.outHeight;
            // The larger of the two sides decides whether scaling is needed at all.
            int maxValue = srcWidth > srcHeight ? srcWidth : srcHeight;
            LogApi.d(TAG, "createBitMap image size:" + srcWidth + "*" + srcHeight + " picturePath = " + picturePath);
            // An unreadable or non-image file reports -1 or 0 here and yields null before any
            // pixel decoding.
            if (srcWidth <= 0 || srcHeight <= 0) {
                return null;
            }

            if (maxValue <= DISPLAY_IMAGE_MAX_VALUE) {
                Bitmap bitmap = null;
                FileInputStream stream = null;
                try {
                    // The options object from the bounds pass is reused, so this flag must be
                    // reset or decodeStream would return no pixels.
                    opts.inJustDecodeBounds = false;
                    stream = new FileInputStream(picturePath);
                    bitmap = BitmapFactory.decodeStream(stream, null, opts);
                    LogApi.d(TAG, "createBitMap bitmap " + bitmap);
                } catch (OutOfMemoryError e) {
                    LogApi.e(TAG, "createBitMap OutOfMemoryError Exception " + e.getMessage());
                } catch (FileNotFoundException e) {
                    LogApi.e(TAG, "createBitMap FileNotFoundException Exception " + e.getMessage());
                } catch (IOException e) {
                    LogApi.e(TAG, "createBitMap IOException Exception " + e.getMessage());
                } finally {
                    try {
                        if (stream != null) {
                            stream.close();
                        }
                    } catch (Exception e) {
                        LogApi.e(TAG, "createBitMap Exception " + e.getMessage());
                    }
                }

                return bitmap;
            } else {
                // The ratio maps the longer side onto the limit and scales the other side by the
                // same factor, preserving the aspect: 420x300 gives ratio 0.5 and a 210x150
                // target, while 840x630 gives 0.25 and 210x157 after truncation.
                double ratio = 1;
                if (srcWidth > srcHeight) {
                    ratio = (float) DISPLAY_IMAGE_MAX_VALUE / srcWidth;
                } else {
                    ratio = (float) DISPLAY_IMAGE_MAX_VALUE / srcHeight;
                }

                // Targets are truncated to int before the call; zoomImage returns null on any
                // failure, including when no external cache directory exists.
                Bitmap thumbnail = zoomImage(ctx, picturePath, (int) (ratio * srcWidth), (int) (ratio * srcHeight));
                if (thumbnail == null) {
                    return null;
                }
                return thumbnail;
            }
        }

        /**
         * 根据长、宽生成图片
         * 
         * @param path
         * @param newWidth
         * @param newHeight
         */
        public static Bitmap zoomImage(Context ctx, String path, int newWidth, int newHeight) {
            // Decodes in two passes: a bounds-only pass to size the file, then a subsampled decode
            // with the sample size from calculateInSampleSize, then an exact matrix scale in the
            // private overload.
            LogApi.d(TAG, "access zoomImage path: " + path);

            Bitmap bitmap = null;
            FileInputStream stream = null;
            Options opts = new Options();
            try {
                // Get the dimensions of the bitmap
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, opts);
                // Flipped back so the second decode produces pixels; the same options object
                // carries the sample size into it.
                opts.inJustDecodeBounds = false;

                // Determine how much to scale down the image
                opts.inSampleSize = calculateInSampleSize(opts, newWidth, newHeight);

                stream = new FileInputStream(path);
                // After this decode, opts.outWidth and opts.outHeight hold the decoded
                // (subsampled) size, which is what the private overload below needs to cover the
                // whole bitmap; e.g. an 840x600 file requested as 210x150 is decoded at sample
                // size 4 to 210x150.
                bitmap = BitmapFactory.decodeStream(stream, null, opts);
            } catch (OutOfMemoryError e) {
                LogApi.e(TAG, "zoomImage OutOfMemoryError Exception " + e.getMessage());
            } catch (FileNotFoundException e) {
                LogApi.e(TAG, "zoomImage FileNotFoundException Exception " + e.getMessage());
            } catch (IOException e) {
                LogApi.e(TAG, "zoomImage IOException Exception " + e.getMessage());
            } finally {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (Exception e) {
                    LogApi.e(TAG, "zoomImage Exception " + e.getMessage());
                }
            }

            // Any decode failure above leaves bitmap null, and null is returned here without
            // writing a temp file.
            if (bitmap == null) {
                return null;
            }

            return zoomImage(ctx, bitmap, newWidth, newHeight, opts.outWidth, opts.outHeight);
        }

        /**
         * 调整图片大小
         * 
         * @param bitmapOrg
         * @param newWidth
         * @param newHeight
         * @return
         */
        private static Bitmap zoomImage(Context ctx, Bitmap bitmapOrg, int newWidth, int newHeight, int srcWidth,
                int srcHeight) {
            // 计算缩放比例
            float scaleWidth = ((float) newWidth) / srcWidth;
            // Scale factors go from the decoded size to the target, e.g. 420x300 to 210x150 gives
            // 0.5 on both axes.
            float scaleHeight = ((float) newHeight) / srcHeight;
            // 取得想要缩放的matrix参数
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);

            // 得到新的图片

            Bitmap resizedBitmap = null;
            OutputStream os = null;

            // 缩放后的图片先写入外部缓存目录的临时文件
            File file = ctx.getExternalCacheDir();
            // This early return happens before the try block, so on this path bitmapOrg is not
            // recycled by this method.
            if (null == file) {
                LogApi.e(TAG, "zoomImage(), getExternalCacheDir() return null.");
                return null;
            }

            // The temp file name carries the current millisecond time to keep separate calls
            // apart; the file is deleted at the end of the method.
            String tempfileName = file.getAbsolutePath() + File.separator + "temp" + System.currentTimeMillis();
            LogApi.d(TAG, "zoomImage()  newWidth = " + newWidth + ",newHeight = " + newHeight + ",tempFile:" + tempfileName);

            try {
                // The final argument true enables filtering while scaling.
                resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, srcWidth, srcHeight, matrix, true);

                File destFile = new File(tempfileName);
                if (!destFile.getParentFile().exists()) {
                    boolean isSucceed = destFile.getParentFile().mkdirs();
                    if (!isSucceed) {
                        LogApi.e(TAG, "zoomImage mkdirs failed");
                    }
                }
                os = new FileOutputStream(destFile);

                // The scaled image is written as JPEG at quality 100 and read back below, so the
                // returned Bitmap is a decoded JPEG copy, not the resizedBitmap object itself.
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);

                os.flush();
                LogApi.d(TAG, "zoomImage() end w = " + resizedBitmap.getWidth() + " h = " + resizedBitmap.getHeight());
            } catch (Exception e) {
                LogApi.e(TAG, "zoomImage() createBitmap exception ");
            } catch (OutOfMemoryError err) {
                LogApi.e(TAG, "zoomImage() createBitmap:" + err.getMessage());
            } finally {
                // Both bitmaps are recycled on every path through the try, including the caller's
                // bitmapOrg, so a caller must not use the bitmap it passed in after this call
                // returns.
                if (resizedBitmap != null) {
                    resizedBitmap.recycle();
                }
                if (bitmapOrg != null) {
                    bitmapOrg.recycle();
                }

                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        LogApi.e(TAG, "os close exception:" + e.getMessage());
                    }
                }
            }

            Bitmap reReadBitmap = null;
            FileInputStream stream = null;
            try {
                // The re-read uses default decode options, so the returned bitmap has the size
                // that was written to the temp file.
                stream = new FileInputStream(tempfileName);
                reReadBitmap = BitmapFactory.decodeStream(stream);
            } catch (OutOfMemoryError e) {
                LogApi.e(TAG, "zoomImage2 OutOfMemoryError Exception " + e.getMessage());
            } catch (FileNotFoundException e) {
                LogApi.e(TAG, "zoomImage2 FileNotFoundException Exception " + e.getMessage());
            } catch (IOException e) {
                LogApi.e(TAG, "zoomImage2 IOException Exception " + e.getMessage());
            } finally {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (Exception e) {
                    LogApi.e(TAG, "zoomImage2 Exception " + e.getMessage());
                }
            }

            // The temp file is removed whether or not the re-read worked; deleteFile only logs if
            // removal fails.
            FileUtils.deleteFile(tempfileName);
            return reReadBitmap;
        }

        /**
         * 根据长、宽生成图片
         * 
         * @param path
         * @param newWidth
         * @param newHeight
         */
        public static int zoomImage2Path(Context ctx, String path, int newWidth, int newHeight, String pathNew,
                int quality) {

            // Same two-pass decode as zoomImage, but the scaled image is written to pathNew at the
            // given JPEG quality. Returns 0 on success and 1 on failure, the same values as ZOK
            // and ZFAILED.
            LogApi.d(TAG, "zoomImage2Path newWidth = " + newWidth + ", newHeight = " + newHeight + ", path = " + path);
            Bitmap bitmap = null;
            FileInputStream stream = null;
            Options opts = new Options();
            try {
                // Get the dimensions of the bitmap
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, opts);
                opts.inJustDecodeBounds = false;

                // Determine how much to scale down the image
                opts.inSampleSize = calculateInSampleSize(opts, newWidth, newHeight);

                LogApi.d(TAG, "zoomImage2Path opts.inSampleSize = " + opts.inSampleSize);

                stream = new FileInputStream(path);
                bitmap = BitmapFactory.decodeStream(stream, null, opts);
            } catch (OutOfMemoryError e) {
                LogApi.e(TAG, "zoomImage2Path OutOfMemoryError Exception " + e.getMessage());
            } catch (FileNotFoundException e) {
                LogApi.e(TAG, "zoomImage2Path FileNotFoundException Exception " + e.getMessage());
            } catch (IOException e) {
                LogApi.e(TAG, "zoomImage2Path IOException Exception " + e.getMessage());
            } finally {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (Exception e) {
                    LogApi.e(TAG, "zoomImage2Path Exception " + e.getMessage());
                }
            }

            // A decode failure is reported as 1 without touching pathNew.
            if (bitmap == null) {
                return 1;
            }

            LogApi.d(TAG, "zoomImage2Path newWidth = " + newWidth + "newHeight=" + newHeight + "srcWidth="
                    + opts.outWidth + "srcHeight=" + opts.outHeight);
            return zoomImage2Path(ctx, bitmap, newWidth, newHeight, opts.outWidth, opts.outHeight, pathNew, quality);
        }

        /**
         * 调整图片大小
         * 
         * @param bitmapOrg
         * @param newWidth
         * @param newHeight
         * @return
         */
        private static int zoomImage2Path(Context ctx, Bitmap bitmapOrg, int newWidth, int newHeight, int srcWidth,
                int srcHeight, String path, int quality) {
            // 计算缩放比例
            float scaleWidth = ((float) newWidth) / srcWidth;
            // Scale factors run from the decoded size in opts to the requested size, as in
            // zoomImage.
            float scaleHeight = ((float) newHeight) / srcHeight;
            // 取得想要缩放的matrix参数
            Matrix matrix = new Matrix();
            LogApi.d(TAG, "zoomImage2Path scaleWidth=" + scaleWidth + "scaleHeight=" + scaleHeight);
            matrix.postScale(scaleWidth, scaleHeight);

            // 得到新的图片

            Bitmap resizedBitmap = null;
            OutputStream os = null;

            // The local name doubles as a success flag: each catch sets it to null, and the check
            // at the end turns null into 1.
            String tempfileName = path;

            try {
                resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, srcWidth, srcHeight, matrix, true);
                LogApi.d(TAG, "zoomImage2Path resizedBitmap.getWidth = " + resizedBitmap.getWidth()
                        + "resizedBitmap.getHeight = " + resizedBitmap.getHeight());
                File destFile = new File(tempfileName);
                if (!destFile.getParentFile().exists()) {
                    boolean isSucceed = destFile.getParentFile().mkdirs();
                    if (!isSucceed) {
                        LogApi.e(TAG, "zoomImage2Path mkdirs failed");
                    }
                }
                os = new FileOutputStream(destFile);
                // quality is passed straight to Bitmap.compress, which accepts 0 to 100.
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
                os.flush();
            } catch (Exception e) {
                LogApi.e(TAG, "zoomImage2Path() createBitmap exception ");
                // Any exception in scaling, directory creation, opening or writing ends here;
                // nothing deletes a partly written file at the target path.
                tempfileName = null;
            } catch (OutOfMemoryError err) {
                LogApi.e(TAG, "zoomImage2Path() createBitmap:" + err.getMessage());
                tempfileName = null;
            } finally {
                // The input bitmap is recycled too; it was decoded inside the public overload, so
                // no caller holds it.
                if (resizedBitmap != null) {
                    resizedBitmap.recycle();
                }
                if (bitmapOrg != null) {
                    bitmapOrg.recycle();
                }

                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        LogApi.e(TAG, "os close exception:" + e.getMessage());
                    }
                }
            }
            if (tempfileName == null) {
                return 1;
            } else {
                return 0;
            }
        }

        /**
         * 生成压缩的图片<br>
         * 只有当path的根目录存在时才有效<br>
         * path的位置在指定的新名称不存在时创建
         * 
         * @param picturePath 要压缩的图片完整路径，该文件不处理
         */
        public static String createBitMapCompressFile(Context ctx, String picturePath) {
            // Returns one of three things: the original path unchanged for images already within
            // the size limit (no copy is made), null for unreadable images or failed scaling, or a
            // new JPEG path in the compressed directory written at quality 30.
            LogApi.d(TAG, "createBitMapCompressFile, big image picturePath = " + picturePath);

            Options opts = getBitmapOptions(picturePath);

            int srcWidth = opts.outWidth;
            int srcHeight = opts.outHeight;
            int maxValue = srcWidth > srcHeight ? srcWidth : srcHeight;

            LogApi.d(TAG, "createBitMapCompressFile image size:" + srcWidth + "*" + srcHeight);

            if (srcWidth <= 0 || srcHeight <= 0) {
                return null;
            }

            // No file is produced for small images; the caller receives the same path it passed
            // in.
            if (maxValue <= DISPLAY_IMAGE_MAX_VALUE) {
                return picturePath;
            }

            double ratio = 1;
            if (srcWidth > srcHeight) {
                ratio = (float) DISPLAY_IMAGE_MAX_VALUE / srcWidth;
            } else {
                ratio = (float) DISPLAY_IMAGE_MAX_VALUE / srcHeight;
            }

            // Without any storage getCompressImageFile returns null; new File(null) then throws
            // NullPointerException inside the private zoomImage2Path, whose catch turns it into 1,
            // so this method returns null.
            String newPath = getCompressImageFile(picturePath);
            int result = 0;
            // Quality 30 is used for this path-based variant; the Bitmap-based overload below uses
            // 60.
            result = zoomImage2Path(ctx, picturePath, (int) (ratio * srcWidth), (int) (ratio * srcHeight), newPath, 30);
            if (1 == result) {
                return null;
            }
            return newPath;
        }

        /**
         * 生成压缩的图片<br>
         * 只有当path的根目录存在时才有效<br>
         * path的位置在指定的新名称不存在时创建
         * 
         * @param bitmap 要压缩的图片
         * @param filepath 图片完整路径
         */
        public static String createBitMapCompressFile(Context ctx, Bitmap bitmap, String filepath) {
            // A null bitmap throws NullPointerException on getWidth, which is not caught. Large
            // bitmaps are scaled through zoomImage, which recycles the caller's bitmap; small ones
            // are written as they are and left unrecycled.
            LogApi.d(TAG, "createBitMapCompressFile() bitmap:" + bitmap);

            int srcWidth = bitmap.getWidth();
            int srcHeight = bitmap.getHeight();
            int maxValue = srcWidth > srcHeight ? srcWidth : srcHeight;

            LogApi.d(TAG, "createBitMapCompressFile image size:" + srcWidth + "*" + srcHeight);

            if (srcWidth <= 0 || srcHeight <= 0) {
                return null;
            }

            boolean isNeedCompressFile = true;
            // At or below the limit the bitmap is written unscaled.
            if (maxValue <= DISPLAY_IMAGE_MAX_VALUE) {
                isNeedCompressFile = false;
            }

            Bitmap thumbnail = null;
            if (isNeedCompressFile) {
                double ratio = 1;
                if (srcWidth > srcHeight) {
                    ratio = (float) DISPLAY_IMAGE_MAX_VALUE / srcWidth;
                } else {
                    ratio = (float) DISPLAY_IMAGE_MAX_VALUE / srcHeight;
                }
                // The private zoomImage recycles bitmap in its finally block, so from here on only
                // thumbnail may be used.
                thumbnail = zoomImage(ctx, bitmap, (int) (ratio * srcWidth), (int) (ratio * srcHeight), srcWidth,
                        srcHeight);
            } else {
                thumbnail = bitmap;
            }

            // Null means scaling failed, for example because there was no external cache
            // directory.
            if (thumbnail == null) {
                return null;
            }
            // createCompressImageFile falls back to returning filepath when it cannot write, so
            // this method can hand back the input path instead of a new one.
            String newPath = createCompressImageFile(filepath, thumbnail, 60);

            return newPath;
        }

        /**
         * 生成压缩的图片<br>
         * 只有当path的根目录存在时才有效<br>
         * path的位置在指定的新名称不存在时创建
         * 
         * @param path
         *            要压缩的图片完整路径
         * @param quality
         *            图片压缩质量
         */
        private static String createCompressImageFile(String path, Bitmap compressedBitmap, int quality) {
            // Returns the written path on success and the input path on any failure (no storage,
            // recycled bitmap, write error), so callers can only spot a failure by comparing the
            // result with path.
            String newName = getCompressImageFile(path);
            if (null == newName) {
                return path;
            }
            File destFile = new File(newName);
            // The parent directory is created here because getCompressImageFile only builds a name
            // and does not create anything.
            if (!destFile.getParentFile().exists()) {
                boolean isSucceed = destFile.getParentFile().mkdirs();
                if (!isSucceed) {
                    LogApi.e(TAG, "createCompressImageFile mkdirs failed");
                }
            }

            OutputStream os = null;
            try {
                os = new FileOutputStream(destFile);

                // The check runs after the output stream was opened, so the empty file just
                // created at newName stays on disk when the bitmap is already recycled.
                if (compressedBitmap.isRecycled()) {
                    try {
                        // The stream is closed here and again in finally; closing an
                        // already-closed FileOutputStream has no effect.
                        os.close();
                    } catch (IOException e) {
                        LogApi.e(TAG, "os close exception:" + e.getMessage());
                    }
                    LogApi.d(TAG, "createCompressImageFile(), compress else path:" + path);
                    return path;
                }
                compressedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
                os.flush();
            } catch (Exception e) {
                LogApi.e(TAG, "output file stream exception:" + e.getMessage());
                return path;
            } finally {
                try {
                    if (null != os) {
                        os.close();
                    }
                } catch (IOException e) {
                    LogApi.e(TAG, "os close exception:" + e.getMessage());
                }
            }

            LogApi.d(TAG, "createCompressImageFile() small compressed image:" + newName);
            return newName;
        }

        /**
         * 获取压缩文件全路径名称
         * 
         * @param path
         * @return
         */
        private static String getCompressImageFile(final String path) {
            // With no storage reporting free space the method returns null, which
            // createCompressImageFile turns into a fallback to the input path.
            if (!FileUtils.isExistSDCard()) {
                LogApi.d(TAG, "getCompressImageFile(), not compress,quality:has no sdcard");
                return null;
            }

            String name = null;
            // The base name is taken after the last separator, or the whole path when there is
            // none.
            int lastSeparatorIndex = path.lastIndexOf(File.separator);
            if (lastSeparatorIndex == -1) {
                name = path;
            } else {
                name = path.substring(lastSeparatorIndex + 1);
            }

            // As in createPreviewImagePath, the extension is cut only when the dot is not the
            // first character.
            int separatorIndex = name.lastIndexOf(".");
            if (separatorIndex > 0) {
                name = name.substring(0, separatorIndex);
            }

            // Example: "/x/IMG_1.png" becomes DEFAULT_COMPRESSED_STORE_PATH + "IMG_1.jpeg", and
            // existThenRenameFile then moves it to "IMG_1(1).jpeg" if that name is taken.
            String fileName = DEFAULT_COMPRESSED_STORE_PATH + name + ".jpeg";

            String newName = FileUtils.existThenRenameFile(fileName);
            LogApi.d(TAG, "getCompressImageFile() fileName = " + fileName + " newName = " + newName);

            return newName;
        }
    }

    /**
     * 
     * RCS SDK System API define, this is the static class, support time related items
     *
     */
    public final static class TimeUtils {
        /**
         * Time text helpers. This formatter is created lazily by initGreenWichSDF and shared by
         * all callers of getGreenWichTime; SimpleDateFormat is not thread-safe, which is why both
         * methods synchronize on the class.
         */
        private static SimpleDateFormat GLOBAL_SDF = null;

        /**
         * <时间戳转换为字符串时间,如果为当天的展示为10:00格式>
         * 
         * @param iTime 时间戳
         * @return 转换后的字符串时间
         */
        public static String getDateTime(long iTime) {
            // Zero and negative timestamps produce an empty string rather than a date.
            if (iTime <= 0) {
                return "";
            }

            // The SDK fills element 0 of this one-slot array; a non-zero status, or a null element
            // below, gives an empty string.
            SciSys.SYS_TIME[] sysTime = new SciSys.SYS_TIME[1];
            if (0 != SciSys.transferTime2SysTime(iTime, sysTime)) {
                return "";
            }
            SciSys.SYS_TIME time = sysTime[0];
            if (time == null) {
                return "";
            }

            // Builds "YYYY-MM-DD HH:mm" from the SDK fields; formatDate pads month, day, hour and
            // minute to two digits, while the year is used as is.
            String date = time.wYear + "-" + formatDate(time.ucMonth) + "-" + formatDate(time.ucDay) + " "
                    + formatDate(time.ucHour) + ":" + formatDate(time.ucMinute);
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm");
            String curDate = sDateFormat.format(new java.util.Date());
            // The slicing relies on both strings sharing one layout, with the space at index 10
            // and the first dash at index 4. If the first 10 characters (the date) match, only the
            // 5-character time after the space is returned.
            if (curDate.substring(0, curDate.indexOf(" ")).equals(date.substring(0, curDate.indexOf(" ")))) {// 今天
                return date.substring(curDate.indexOf(" ") + 1, curDate.length());
            } else if (curDate.substring(0, curDate.indexOf("-")).equals(date.substring(0, curDate.indexOf("-")))) {// 今年
                return date.substring(date.indexOf("-") + 1, date.length());
            } else {
                return date;
            }
        }

        /*所有通过此方法获取的时间，均使用同一个SimpleDateFormat对象获取Date的String*/
		private synchronized static void initGreenWichSDF(){
    		// The pattern yields an ISO-like "yyyy-MM-ddTHH:mm:ss" followed by an RFC 822 offset
    		// such as +0000; no time zone is set on the formatter, so it formats in the device's
    		// default zone and prints that zone's offset.
    		if (GLOBAL_SDF == null){
    			GLOBAL_SDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    		}
        }
		/**
		 * Holding the class lock for both the lazy setup and the format call means the single
		 * shared formatter is never used by two threads at once.
		 */
		public synchronized static String getGreenWichTime(long time){
    		initGreenWichSDF();
    		return GLOBAL_SDF.format(new Date(time));
		}
        
        /**
         * <时间格式化>
         * 
         * @param date
         * @return
         */
        private static String formatDate(byte date) {
            // Single-digit values get a leading zero, so 5 becomes "05" and 12 stays "12".
            return date < 10 ? "0" + date : date + "";
        }
    }

    /**
     * 
     * RCS SDK System API define, this is the static class, support file
     * related items
     * 
     *
     */
    public static final class FileUtils {
        /**
         * File helpers: picking the storage volume with the most free space, free-space queries,
         * zipping, copying, listing and collision-free renaming. Several helpers only log their
         * failures, so callers see them only through return values such as false, 0 or null.
         */
        private static final String TAG = FileUtils.class.getSimpleName();
        /**
         * Accumulator for the recursive listing: the public getListFiles replaces it with a new
         * list and the private recursion adds to it, and that same list object is what callers
         * receive.
         */
        private static List<String> fileList;

        public static String getSDCardRoot() {
            // The result always ends with a separator, so callers can append a relative name
            // directly.
            return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        }

        /**
         * 获取文件存储路径，取可用空间最大的存储位置
         * 
         * @return 文件存储路径
         */
        public static String getSaveFilePath() {

            // This result feeds DEFAULT_COMPRESSED_STORE_PATH and DEFAULT_FILE_STORED_LOCATION,
            // which are computed once at class initialization, so a later change in storage or in
            // RCSApplication does not move those paths.
            String savePath = null;
            boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
            if (isKitKat) {
                // From KitKat on, the app-specific external files directory on the volume with the
                // most free space is used instead of a storage root.
                savePath = getKitKatSavePath();
            } else {
                long x = getExternaltStorageAvailableSpace();
                long y = getSdcard2StorageAvailableSpace();
                long z = getEmmcStorageAvailableSpace();

                // On ties the earlier candidate wins: external storage, then /mnt/sdcard2, then
                // /mnt/emmc. For example x = 5 GB, y = 8 GB, z = 0 selects /mnt/sdcard2.
                long max = compareValue(x, y, z);
                if (max == x) {
                    savePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                } else if (max == y) {
                    savePath = getSdcard2StorageDirectory();
                } else if (max == z) {
                    savePath = getEmmcStorageDirectory();
                }

                // When all three report 0 free bytes and the application instance exists, internal
                // app storage is used instead.
                if (RCSApplication.getInstance() != null && 0 == max) {
                    savePath = RCSApplication.getInstance().getFilesDir().getAbsolutePath();
                }
            }
            // The DEFAULT_STORE_PATH folder name is always appended, so the result names a
            // subfolder, not the volume itself.
            return savePath + File.separator + DEFAULT_STORE_PATH;
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        private static String getKitKatSavePath() {
            if (RCSApplication.getInstance() == null) {
                LogApi.e(TAG, "The Application is not init by RCSApplication!!");
                return null;
            }

            // getExternalFilesDirs returns one entry per storage volume, and an entry can be null
            // when its volume is not available; the null check in the loop skips those.
            File[] files = RCSApplication.getInstance().getExternalFilesDirs(null);
            String filePath;
            long size;
            long maxSize = 0;
            String maxSdCard = null;
            String rootPath;

            if (null == files) {
                return null;
            }

            for (File f : files) {
                if (null != f && f.exists()) {
                    filePath = f.getAbsolutePath();
                    // The volume root is taken as everything before "Android", so
                    // ".../emulated/0/Android/data/<package>/files" is measured at
                    // ".../emulated/0/".
                    int index = filePath.indexOf("Android");
                    if (index != -1) {
                        rootPath = filePath.substring(0, index);
                        size = getKitKatStorageAvailableSpace(rootPath);
                        // Using <= means a later volume wins a tie, and a volume reporting 0 bytes
                        // is still picked if nothing larger exists; the stored value is the app
                        // files directory, not the root that was measured.
                        if (maxSize <= size) {
                            maxSize = size;
                            maxSdCard = filePath;
                        }
                    }

                }
            }

            return maxSdCard;
        }

        @SuppressWarnings("deprecation")
        private static long getKitKatStorageAvailableSpace(String path) {
            // The check looks at the primary external storage state even when measuring a
            // secondary volume, so an unmounted primary makes every volume count as 0.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))// 判断sdcard是否存在
            {
                return 0;
            }

            File file = new File(path);
            if (!file.exists()) {
                return 0;
            }

            StatFs statfs = new StatFs(path);// 取得sdcard文件路径
            long blockSize = statfs.getBlockSize();// 获取block的SIZE
            long availableBlocks = statfs.getAvailableBlocks();// 获取可供程序使用的Block的数量
            // Both int results are held in long variables before multiplying, so 4096-byte blocks
            // times 1,000,000 available blocks gives 4,096,000,000 without int overflow.
            return blockSize * availableBlocks;
        }

        public static boolean isExistSDCard() {
            // True when any of the three fixed locations reports more than 0 free bytes.
            return getAvailableSizeOfSDCard() > 0;
        }

        public static long getAvailableSizeOfSDCard() {
            long x = getExternaltStorageAvailableSpace();// 获取外部存储卡
            long y = getSdcard2StorageAvailableSpace();// 获取sdcard2存储卡
            long z = getEmmcStorageAvailableSpace();// 获取emmc存储卡
            // Returns the largest free space among the three locations, not their sum.
            return compareValue(x, y, z);
        }

        private static long compareValue(long x, long y, long z) {
            // Plain three-way maximum; equal values make no difference to the result.
            long m = (x > y) ? x : y;
            m = (m > z) ? m : z;
            return m;
        }

        /**
         * 获取外部存储卡的可用存储空间的字节大小
         * 
         * @return
         */
        @SuppressWarnings("deprecation")
        private static long getExternaltStorageAvailableSpace() {
            // An unmounted external state counts as no free space rather than an error.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))// 判断sdcard是否存在
            {
                return 0;
            }

            File path = Environment.getExternalStorageDirectory();
            StatFs statfs = new StatFs(path.getPath());// 取得sdcard文件路径
            long blockSize = statfs.getBlockSize();// 获取block的SIZE
            long availableBlocks = statfs.getAvailableBlocks();// 获取可供程序使用的Block的数量
            return blockSize * availableBlocks;
        }

        @SuppressWarnings("deprecation")
        private static long getSdcard2StorageAvailableSpace() {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))// 判断sdcard是否存在
            {
                return 0;
            }

            // Fixed device path; if it does not exist the method reports 0.
            String path = getSdcard2StorageDirectory();
            File file = new File(path);
            if (!file.exists()) {
                return 0;
            }

            try {
                LogApi.e(TAG, "getSdcard2StorageAvailableSpace start tyr catch");
                StatFs statfs = new StatFs(path);// 取得sdcard文件路径
                long blockSize = statfs.getBlockSize();// 获取block的SIZE
                long availableBlocks = statfs.getAvailableBlocks();// 获取可供程序使用的Block的数量
                return blockSize * availableBlocks;
            } catch (IllegalArgumentException e) {
                LogApi.e(TAG, "getSdcard2StorageAvailableSpace IllegalArgumentException:" + e.getMessage());
                return 0;
            }
        }

        private static long getEmmcStorageAvailableSpace() {
            // Unlike the sdcard2 check, this one has no mount-state test and no catch around
            // StatFs; only the existence check guards it.
            String path = getEmmcStorageDirectory();
            File file = new File(path);
            if (!file.exists()) {
                return 0;
            }

            StatFs statfs = new StatFs(path);// 取得sdcard文件路径
            long blockSize = statfs.getBlockSize();// 获取block的SIZE
            long availableBlocks = statfs.getAvailableBlocks();// 获取可供程序使用的Block的数量
            return blockSize * availableBlocks;

        }

        private final static String getSdcard2StorageDirectory() {
            return "/mnt/sdcard2";
        }

        private final static String getEmmcStorageDirectory() {
            return "/mnt/emmc";
        }

        /**
         * <获取系统硬盘内存剩余大小>
         * 
         * @return
         */
        @SuppressWarnings("deprecation")
        public static long getSystemAvailableSpace() {
            // Measures the file system holding the app's internal files directory.
            String path = null;
            if (RCSApplication.getInstance() != null) {
                path = RCSApplication.getInstance().getFilesDir().getAbsolutePath();
            }
            File file = new File(path);
            if (!file.exists()) {
                return 0;
            }

            StatFs statfs = new StatFs(path);// 取得sdcard文件路径
            long blockSize = statfs.getBlockSize();// 获取block的SIZE
            long availableBlocks = statfs.getAvailableBlocks();// 获取可供程序使用的Block的数量
            return blockSize * availableBlocks;
        }

        public static void zipFiles(File[] srcfile, File zipfile) {
            ZipOutputStream out = null;
            try {
                // Each source file becomes one entry, named by its file name only, so the archive
                // is flat and any directory structure is lost.
                out = new ZipOutputStream(new FileOutputStream(zipfile));
                for (int i = 0; i < srcfile.length; i++) {
                    // A file that fails, including a directory or an entry name already used in
                    // this archive (putNextEntry then throws ZipException, an IOException), is
                    // logged and skipped while the rest are still added.
                    zipFilesToStream(srcfile[i], out);
                }

                // Closing writes the end of the archive; out is set to null so the finally block
                // does not close it a second time.
                out.close();
                out = null;
            } catch (IOException e) {
                LogApi.e(TAG, "output zip file stream exception:" + e.getMessage());
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        LogApi.e(TAG, "output stream close exception:" + e.getMessage());
                    }
                }
            }
        }

        private static void zipFilesToStream(File srcfile, ZipOutputStream out) {
            FileInputStream in = null;
            // Copies in 1 KB chunks; read returns -1 at end of file, which ends the loop.
            byte[] buf = new byte[1024];

            try {
                in = new FileInputStream(srcfile);
                // The entry name comes from getName(), with no parent path.
                out.putNextEntry(new ZipEntry(srcfile.getName()));
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }

                out.closeEntry();
                // in is set to null after a successful close so that the finally block only closes
                // it on the error path.
                in.close();
                in = null;
            } catch (IOException e) {
                LogApi.e(TAG, "input file stream exception:" + e.getMessage());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        LogApi.e(TAG, "input stream close exception:" + e.getMessage());
                    }
                }
            }
        }

        /**
         * <创建文件>
         * 
         * @param filePath
         * @return
         * @throws IOException
         */
        public static File createFile(String filePath) throws IOException {
            // A blank path returns null instead of throwing; an IOException from createNewFile
            // still propagates to the caller.
            if (TextUtils.isEmpty(filePath)) {
                LogApi.d(TAG, "filePath is null.");
                return null;
            }

            // Treated as a regex with one doubled separator as the pattern, so "a//b" becomes
            // "a/b", while "a///b" only becomes "a//b" because matches do not overlap.
            filePath = filePath.replaceAll(File.separator + File.separator, File.separator);
            File file = new File(filePath);

            if (!file.getParentFile().exists()) {
                boolean isSucceed = file.getParentFile().mkdirs();
                if (!isSucceed) {
                    LogApi.e(TAG, "createFile mkdirs failed");
                }
            }
            // createNewFile returns false when the file already exists; in both cases the existing
            // or new File is returned.
            if (file.createNewFile()) {
                Log.i(TAG, "make success");
            } else {
                Log.i(TAG, "the file is exits");
            }
            return file;
        }

        /**
         * 删除文件
         * 
         * @param filePath
         */
        public static void deleteFile(String filePath) {
            // Null is ignored; a missing file or failed delete is only logged, nothing is reported
            // to the caller.
            Log.d(TAG, "deleteFile() filePath:" + filePath);
            if (filePath == null) {
                return;
            }
            File file = new File(filePath);
            if (!file.delete()) {
                LogApi.e(TAG, "deleteFile failed");
            }
        }

        /**
         * <判断文件是否存在>
         * 
         * @param path
         * @return
         */
        public static boolean isFileExist(String path) {
            // Blank paths are treated as absent without touching the file system.
            if (TextUtils.isEmpty(path)) {
                return false;
            }

            File file = new File(path);
            return file.exists();
        }

        /**
         * <递归得到某目录下的所有文件的路径>
         * 
         * @param path 文件路径
         * @param suffix 后缀
         * @param isdepth 是否递归调用
         * @return 文件列表
         */
        public static List<String> getListFiles(String path, String suffix, boolean isdepth) {
            // A new list is created on each public call, and the private overload fills it.
            fileList = new ArrayList<String>();
            File file = new File(path);
            return getListFiles(file, suffix, isdepth); 
        } 

        private static List<String> getListFiles(File f, String suffix, boolean isdepth) {  
             // Directories are entered only when isdepth is true; with false, the given path
             // itself goes to the else branch, so getListFiles(dir, "", false) returns a list
             // holding just that directory's path.
             if (f.isDirectory() && isdepth == true) {  
                File[] t = f.listFiles();  
                // listFiles returns null on an I/O error or when the path is not a readable
                // directory; the list gathered so far is returned unchanged.
                if (t == null) {  
                    return fileList; 
                }
                for (int i = 0; i < t.length; i++) {  
                    getListFiles(t[i], suffix, isdepth);  
                }  
             } else {
                String filePath = f.getAbsolutePath();  
                // The suffix is compared case-sensitively and without its dot: "txt" matches
                // "a.txt" but not "a.TXT"; a null or empty suffix accepts every file.
                if (suffix != null && !suffix.equals("")) {  
                    int begIndex = filePath.lastIndexOf(".");
                    String tempsuffix = "";  
                    if (begIndex != -1) {  
                        tempsuffix = filePath.substring(begIndex + 1, filePath.length());  
                    }
                   if (tempsuffix.equals(suffix)) {  
                        fileList.add(filePath); 
                    }  
                } else {  
                    fileList.add(filePath); 
                }  
            }  
            return fileList;
        }
        /**
         * <拷贝文件>
         * 
         * @param fromFile
         * @param toFile
         * @param rewrite
         * @return
         */
        public static boolean copyfile(File fromFile, File toFile, boolean rewrite) {
            // The source must exist, be a regular file and be readable; otherwise false is
            // returned before anything on disk changes.
            if (!fromFile.exists() || !fromFile.isFile() || !fromFile.canRead()) {
                return false;
            }
            boolean isSucceed = false;
            // The target's parent folders are created first; a failure is only logged, and the
            // later write then fails.
            if (!toFile.getParentFile().exists()) {
                isSucceed = toFile.getParentFile().mkdirs();
                if (!isSucceed) {
                    LogApi.e(TAG, "copyfile mkdirs failed");
                }
            }

            // Without rewrite, an existing target is kept and nothing is copied.
            if (toFile.exists() && !rewrite) {
                return false;
            }
            // With rewrite set, an existing target is deleted before copying; a failed delete is
            // logged and the write below overwrites it anyway.
            if (toFile.exists()) {
                isSucceed = toFile.delete();
                if (!isSucceed) {
                    LogApi.e(TAG, "copyfile delete failed");
                }
            }

            FileInputStream fosfrom = null;
            boolean result = false;
            try {
                fosfrom = new FileInputStream(fromFile);
                // writeToOutFile logs its own write errors instead of throwing them, so result
                // here compares the written length with the source's length.
                writeToOutFile(toFile, fosfrom);
                result = toFile.length() == fromFile.length();
            } catch (IOException e) {
                LogApi.e(TAG, "copyfile:" + e.getMessage());
            } finally {
                try {
                    if (null != fosfrom) {
                        fosfrom.close();
                    }
                } catch (Exception e) {
                    LogApi.e(TAG, "copyfile:" + e.getMessage());
                }
            }

            return result;
        }

        /**
         * <写消息到文件>
         * 
         * @param toFile
         * @param fosfrom
         */
        private static void writeToOutFile(File toFile, FileInputStream fosfrom) {
            // Only the output stream is owned and closed here; the input stream stays open for
            // copyfile to close.
            FileOutputStream fosto = null;
            try {
                fosto = new FileOutputStream(toFile);
                byte bt[] = new byte[1024];
                int c;
                // Copies in 1 KB chunks until read returns -1 at end of file.
                while ((c = fosfrom.read(bt)) > 0) {
                    fosto.write(bt, 0, c);
                }

            } catch (IOException e) {
                LogApi.e(TAG, "writeToOutFile:" + e.getMessage());
            } finally {
                try {
                    if (null != fosto) {
                        fosto.close();
                    }
                } catch (Exception e) {
                    LogApi.e(TAG, "writeToOutFile:" + e.getMessage());
                }
            }
        }


        /**
         * 
         * <如果文件在文件夹中已存在，名称后加(1)、(2)，以此类推>
         * 
         * @param filePath 文件路径
         * @return 加数字的文件名称
         */
        public static String existThenRenameFile(String filePath) {
            // Example: for "a.txt" with "a.txt" and "a(1).txt" present the result is "a(2).txt".
            // Only a name is computed: no file is created, so the name is not reserved against a
            // later caller.
            File file = new File(filePath);
            String fileName = file.getName();

            int pointPosition = fileName.lastIndexOf(".");
            // A dot at index 0 still counts as an extension, so ".nomedia" becomes "(1).nomedia"
            // when taken.
            if (-1 != pointPosition) {// 带后缀名
                String filePrefix = fileName.substring(0, pointPosition);
                String filePostfix = fileName.substring(pointPosition + 1);

                int count = 0;
                while (file.exists()) {// 文件存在
                    // count only grows, so each retry tries the next number built from the
                    // original base name, not from the previous attempt.
                    fileName = filePrefix + "(" + (++count) + ")" + "." + filePostfix;
                    file = new File(file.getParent(), fileName);
                }
            } else {
                String filePrefix = fileName;
                int count = 0;
                while (file.exists()) {
                    fileName = filePrefix + "(" + (++count) + ")";

                    file = new File(file.getParent(), fileName);
                }
            }

            return file.getParent() + File.separator + fileName;
        }
    }

    /**
     * <RCS SDK System API define, this is the static class, support phone related items>
     */
    public final static class PhoneUtils {
        /**
         * Phone number helpers; COUNTRY_CODE and COUNTRY_AREA_CODE drive the rewrites in
         * formatNumberToInternational, and extractNumberFromUri ends with that call too.
         */
        private static String COUNTRY_CODE = "+86";
        private static String COUNTRY_AREA_CODE = "0";

        /**
         * <将秒转换为时间:XX:XX:XX>
         * 
         * @param duringSeconds
         * @return
         */
        public static String getCallDurationTime(int duringSeconds) {
            // Negative input gives null and zero gives "00:00", so callers must handle a null
            // return.
            if (duringSeconds < 0) {
                return null;
            }
            if (duringSeconds == 0) {
                return "00:00";
            }

            // minute is taken from the full seconds count and reduced modulo 60 only when it
            // reaches 60. Example: 3725 s gives hour 1, minute 62 reduced to 2, second 5, printed
            // as "01:02:05"; 125 s gives "02:05".
            int hour = duringSeconds / 3600;
            int minute = duringSeconds / 60;
            int second = duringSeconds % 60;
            if (minute >= 60) {
                minute = minute % 60;
            }

            // The "00" pattern pads to at least two digits but does not cut, so 100 hours print as
            // "100".
            DecimalFormat decimalFormat = new DecimalFormat("00");
            String durationHours = decimalFormat.format(hour);// 时
            String durationMinute = decimalFormat.format(minute);// 分
            String durationSecond = decimalFormat.format(second);// 秒
            if (hour > 0) {
                return durationHours + ":" + durationMinute + ":" + durationSecond;
            }

            return durationMinute + ":" + durationSecond;
        }

        /**
         * <电话号码国际化>
         * 
         * @param number
         * @return
         */
        public static String formatNumberToInternational(String number) {

            if (number == null) {
                return null;
            }

            number = number.trim();

            // stripSeparators keeps only the characters PhoneNumberUtils treats as dialable,
            // dropping spaces, dashes and brackets before any prefix test.
            String phoneNumber = PhoneNumberUtils.stripSeparators(number);

            // The order of the tests matters: "00" + code is checked before the single leading
            // "0", so "00861234" becomes "+861234" rather than "+86" + "0861234".
            if (phoneNumber.startsWith("00" + COUNTRY_CODE.substring(1))) {
                phoneNumber = COUNTRY_CODE + phoneNumber.substring(4);
            } else if (COUNTRY_AREA_CODE.length() > 0 && phoneNumber.startsWith(COUNTRY_AREA_CODE)) {
                phoneNumber = COUNTRY_CODE + phoneNumber.substring(COUNTRY_AREA_CODE.length());
            } else if (!phoneNumber.startsWith("+")) {
                phoneNumber = COUNTRY_CODE + phoneNumber;
            }

            return phoneNumber;
        }

        /**
         * <去除号码中的空格、横线和括号>
         * 
         * @param number
         * @return
         */
        public static String phoneNumFomat(String number) {
            // Null and whitespace-only input both give an empty string, never null.
            if (number == null || number.trim().equals("")) {
                return "";
            }
            // Only spaces, dashes and round brackets are removed; dots, slashes or letters remain.
            return number.replace(" ", "").replace("-", "").replace("(", "").replace(")", "");
        }

        /**
         * <判断sim卡是否是好的>
         * 
         * @param context
         * @return
         */
        public static boolean isSimCardReady(Context context) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Only SIM_STATE_READY counts; absent, PIN-locked or unknown states all return false.
            if (TelephonyManager.SIM_STATE_READY == tm.getSimState()) {
                return true;
            }

            return false;
        }

        /**
         * <从uri抽取电话号码>
         * 
         * @param uri
         * @return
         */
        public static String extractNumberFromUri(String uri) {
            if (TextUtils.isEmpty(uri)) {
                return null;
            }

            try {
                // <tel:*****> or <sip:****@host.example>
                int index0 = uri.indexOf("<");
                if (index0 != -1) {
                    uri = uri.substring(index0 + 1, uri.indexOf(">", index0));
                }

                // sip:****@host.example
                int index1 = uri.indexOf("tel:");
                if (index1 != -1) {
                    // Everything after "tel:" is kept, so "tel:01234;phone-context=x" becomes
                    // "01234;phone-context=x" and the parameter is cut further down.
                    uri = uri.substring(index1 + "tel:".length());
                }

                index1 = uri.indexOf("sip:");
                if (index1 != -1) {
                    int index2 = uri.indexOf("@", index1);
                    // The user part between "sip:" and "@" is kept; a sip URI with no "@" makes
                    // indexOf return -1, substring throws, and the method returns null.
                    uri = uri.substring(index1 + "sip:".length(), index2);
                }

                int index2 = uri.indexOf(';');
                if (index2 != -1) {
                    // URI parameters after the first ';' are dropped, e.g. "01234;phone-context=x"
                    // becomes "01234".
                    uri = uri.substring(0, index2);
                }

                // The bare number is normalised as well, so "01234" from the tel example comes
                // back as "+861234".
                return formatNumberToInternational(uri);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * <根据电话号码生成URI用于显示>
         * 
         * @param number
         * @return 号码对应的URI信息
         */
        public static String adjustNumberToUri(String number) {
            if (TextUtils.isEmpty(number)) {
                return null;
            }
            // Blank input returns null without an SDK call; any other value is formatted by
            // SciCfg.adjustNumberToUriX.
            return SciCfg.adjustNumberToUriX(number);
        }

        /**
         * <调用SDK的方法获取去掉所有电话号码Sip业务的号码后面的以@或者:;等特殊字符串组成的后缀字符串>
         * 
         * @param number
         * @return
         */
        public static String getOnlyUri(String number) {
            // Spaces, dashes and brackets are removed before the SDK call, and an input that ends
            // up blank returns "" instead of reaching the SDK.
            number = phoneNumFomat(number);
            if (TextUtils.isEmpty(number)) {
                return "";
            }

            return SciCfg.getOnlyUri(number);
        }

        /**
         * <调用SDK的方法比较uri中的号码是否是同一个用户>
         * 
         * @param number1
         * @param number2
         * @return
         */
        public static boolean compareUri(String number1, String number2) {
            // Both sides get the same cleanup first, and null inputs become "" through
            // phoneNumFomat, so the SDK never receives null from here.
            number1 = phoneNumFomat(number1);
            number2 = phoneNumFomat(number2);
            return SciCfg.compareUri(number1, number2);
        }

        /**
         * <设置比较Uri长度>
         * 
         * @param iMaxUriLen
         * @return
         */
        public static int setMaxUriLenForCmp(int iMaxUriLen) {
            // The maximum length is stored by the SDK and used there for URI comparison; it is
            // read back through getMaxUriLenForCmp.
            return SciCfg.setMaxUriLenForCmp(iMaxUriLen);
        }

        /**
         * <获取设置比较Uri长度>
         * 
         * @return
         */
        public static int getMaxUriLenForCmp() {
            // Returns the value last set through setMaxUriLenForCmp, as held by the SDK.
            return SciCfg.getMaxUriLenForCmp();
        }
    }

    /**
     * 
     * RCS SDK System API define, these are static function to check accesss net status and
     * get net status implement by Connectivity Manager.
     * 
     *
     */
    public final static class NetUtils {
        /**
         * Network helpers that find the local IP, classify the active connection and report
         * connects and disconnects to SciSys. The static Ethernet flag set through setUseEthernet
         * changes what getIP, netConnect, notifyNetConnect and notifyNetDisconnect report.
         */
        private static final String TAG = NetUtils.class.getSimpleName();
        /**
         * Row of the preferred APN in the telephony provider, read by getAPN; a failed query there
         * yields an empty APN.
         */
        private final static Uri apnUri = Uri.parse("content://telephony/carriers/preferapn");
        private static int NETWORK_TYPE_LTE = 13;// TelephonyManager.NETWORK_TYPE_LTE 的取值
        

        /**
         * 是否使用以太网标志
         * */
        private static boolean bIsUseEthernet = false;

        /**
         * Upper bound applied to the DNS time values while they are still in seconds, so the
         * largest value passed on is 10,000 s, sent as 10,000,000 ms.
         */
        private final static long MAX_TIME_LEN = 10 * 1000;
        /**
         * Capacity of the IPv6 address array in getIP.
         */
        private final static int MAX_IP_LEN = 64;
        
        // 使用网络类型
        private static int USE_NET_ALL = 0;
        private static int USE_NET_TYPE_WIFI = 1;
        /**
         * Passed to SciCfg.setUseNetType by setUseEthernet.
         */
        private static int USE_NET_TYPE_ETHERNET = 2;
        private static int USE_NET_TYPE_BLUETOOTH = 3;
        /**
         * Passed to SciCfg.setUseNetType when isEtherNetConnected meets a connection type it does
         * not list.
         */
        private static int USE_NET_TYPE_PPPOE = 4;
        
        /**
         * <获取当前ip地址>
         * 
         * @param context
         * @return
         */
        public static String getIP(Context context) {
            String localip = "";
            String[] stripv6addr = new String[MAX_IP_LEN];
            int ipv6Num = 0;
            
            // A null context gives the placeholder address instead of throwing.
            if (null == context) {
                return "0.0.0.0";
            }
            
			 // 非IPV6版本
			 if (!getIpv6Scene()) {
                 // 使用系统默认进行分流
                 SysApi.SetIpType(USE_NET_ALL);
                 // The Wi-Fi address is used only when Wi-Fi is enabled, Ethernet mode is off and
                 // the connection has a non-zero address; otherwise the link-properties path below
                 // is tried.
                 WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                 if (null != wifiManager && wifiManager.isWifiEnabled() && !bIsUseEthernet
                         && null != wifiManager.getConnectionInfo()
                         && 0 != wifiManager.getConnectionInfo().getIpAddress()) {// wifi网络
                     WifiInfo wifi = wifiManager.getConnectionInfo();
                     // Formatter.formatIpAddress turns the int address from WifiInfo into dotted
                     // IPv4 text.
                     return null != wifi ? Formatter.formatIpAddress(wifi.getIpAddress()) : "0.0.0.0";
                 } else {
                     Object prop = null;
                     Class<?> propClass = null;
                     Method getActiveLinkPropertiesMethod = null;
                     Method getAddressesMethod = null;
                     ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                     Class<?> cmClass = cm.getClass();
                     try {
                         getActiveLinkPropertiesMethod = cmClass.getMethod("getActiveLinkProperties");
                         prop = getActiveLinkPropertiesMethod.invoke(cm);
                         if (prop == null) {
                             return "0.0.0.0";
                         }
     
                         propClass = Class.forName("android.net.LinkProperties");
                         getAddressesMethod = propClass.getMethod("getAddresses");
                         Iterator<InetAddress> iter = ((Collection<InetAddress>) getAddressesMethod.invoke(prop))
                                 .iterator();
                         // The first IPv4 address on the link wins; IPv6 entries are passed over
                         // in this branch.
                         while (iter.hasNext()) {
                             InetAddress address = iter.next();
                             if (address instanceof Inet4Address) {
                                 return address.getHostAddress();
                             }
                         }
                     } catch (Exception e) {
                         LogApi.e(TAG, "getActiveLinkProperties exception:" + e.getMessage());
                     }
     
                     return "0.0.0.0";
                 }
             } else {
                 // IPv6 branch: the same reflective lookup, but IPv6 addresses are collected
                 // instead of returning the first IPv4 one.
                 Object prop = null;
                 Class<?> propClass = null;
                 Method getActiveLinkPropertiesMethod = null;
                 Method getAddressesMethod = null;
                 ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                 Class<?> cmClass = cm.getClass();
                 try {
                     getActiveLinkPropertiesMethod = cmClass.getMethod("getActiveLinkProperties");
                     prop = getActiveLinkPropertiesMethod.invoke(cm);
                     if (prop == null) {
                         return "0.0.0.0";
                     }
                     
                     propClass = Class.forName("android.net.LinkProperties");
                     getAddressesMethod = propClass.getMethod("getAddresses");
                     Iterator<InetAddress> iter = ((Collection<InetAddress>) getAddressesMethod
                            .invoke(prop))
                            .iterator();
                     while (iter.hasNext()) {
                         InetAddress address = iter.next();
                         if (address instanceof Inet6Address) {
                             String ipv6Tmpaddr = null;
                             ipv6Tmpaddr = address.getHostAddress();
                             // 跳过fe80开头的链路本地地址
                             if(-1 >= ipv6Tmpaddr.indexOf("fe80")){
                                  stripv6addr[ipv6Num] = ipv6Tmpaddr;
                                  LogApi.d(TAG, "getIP() " + stripv6addr[ipv6Num]);
                                  ipv6Num+=1;
                              }
                         }
                     }
                     // Only the first collected address is given to the SDK; if none qualified
                     // this slot is still null and null is passed.
                     SysApi.SetIpAddress(stripv6addr[0]);
                     localip = SysApi.getLocalIP();
         			 // The SDK's view of the local address is returned, so the result can differ
         			 // from the address passed in just above.
         			 if (null != localip) {
                             return localip;
         			 }
                 } catch (Exception e) {
                     LogApi.e(TAG, "getActiveLinkProperties exception:" + e.getMessage());
                 }		
             }
            return "0.0.0.0";
        }

        /**
         * <获取当前的apn>
         * 
         * @return
         */
        private static String getAPN(Context context) {
            // A null context gives an empty APN rather than null.
            if (null == context) {
                return "";
            }

            String apn = "";
            Cursor c = null;
            try {
                // A null cursor makes moveToFirst throw NullPointerException, which the catch
                // below turns into an empty APN.
                c = context.getContentResolver().query(apnUri, null, null, null, null);
                if (c.moveToFirst()) {
                    // The column is looked up by name; when it is missing the APN stays empty.
                    final int index = c.getColumnIndex("apn");
                    if (index >= 0) {
                        apn = c.getString(index);
                    }
                }
            } catch (Exception e) {
                LogApi.e(TAG, "getAPN:catch exception:" + e.getMessage());
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            return apn;
        }

        /**
         * <获取WIFI SSID>
         * 
         * @return
         */
        private static String getWifiSSID(Context context) {
            String ssid;
            try {
                WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                // getConnectionInfo is called twice, once for the null test and once for the SSID;
                // the SSID string is returned exactly as WifiInfo gives it.
                ssid = mWifiManager.getConnectionInfo() != null ? mWifiManager.getConnectionInfo().getSSID() : null;
                if (null != ssid) {
                    return ssid;
                } else {
                    return null;
                }
            } catch (Exception e) {
                LogApi.d(TAG, "getWifiSSID(),get wifi ssid is error.");
                return null;
            }
        }

        /**
         * <获取活动网络连接信息>
         */
        private static NetworkInfo getActiveNetworkInfo(Context context) {
            if (null == context) {
                return null;
            }
            ConnectivityManager connect = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connect != null) {
                // The active network can be null when nothing is connected, and callers treat null
                // as "no network".
                return connect.getActiveNetworkInfo();
            }

            return null;
        }

        /**
         * <检测以太网是网络可用>
         * 
         * @param context
         * @return true 网络可用, false 网络不可用
         */
        public static boolean isEtherNetConnected(Context context) {
            // Returns true for TYPE_ETHERNET and for any type not listed here; the listed mobile,
            // Wi-Fi, WiMAX, Bluetooth and dummy types return false, as does an unavailable
            // network.
            if (null == context) {
                return false;
            }
            int type;
            NetworkInfo networkInfo = getActiveNetworkInfo(context);
            if (null == networkInfo) {
                return false;
            }

            if (networkInfo.isAvailable()) {
                type = networkInfo.getType();
                switch (type) {
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_WIFI:
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                    case ConnectivityManager.TYPE_MOBILE_SUPL:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    case ConnectivityManager.TYPE_WIMAX:
                    case ConnectivityManager.TYPE_BLUETOOTH:
                    case ConnectivityManager.TYPE_DUMMY:
                        return false;
                    case ConnectivityManager.TYPE_ETHERNET:
                        return true;
                    default :
                        LogApi.d(TAG, "isEtherNetConnected ,type[%d]", type);
                        
                        // Side effect: an unlisted connection type also sets the SDK network type
                        // to USE_NET_TYPE_PPPOE before reporting true.
                        SciCfg.setUseNetType(NetUtils.USE_NET_TYPE_PPPOE);
                   		return true;
                }
            }

            return false;
        }

        /**
         * <通知底层网络已连通>
         * 
         * @param context
         * @param isBroadcast 是否为广播网络变化，否则是强制刷新KeepAlive接口
         * @return
         */
        public static void netConnect(Context context, boolean isBroadcast) {
            if (!isBroadcast && bIsUseEthernet) {
                boolean bEtEnabled = isEtherNetConnected(context);
                if (bEtEnabled) {
                    String apn = "null";
                    String ipAddress = "0.0.0.0";
                    SciSys.notifyNetConnect(SysApi.NetUtils.NETWORK_TYPE_WIFI, ipAddress, apn, null);
                }
            } else {
                notifyNetConnect(context);
            }
        }

        /**
         * <功能简述> 设置使用以太网
         * 
         * @param bUseEthernet
         */
        public static void setUseEthernet(boolean bUseEthernet) {
            LogApi.d(TAG, "setUseEthernet() UseEthernet:" + bUseEthernet);
            // The flag lives for the whole process and is read by getIP, netConnect,
            // notifyNetConnect and notifyNetDisconnect.
            bIsUseEthernet = bUseEthernet;
            SciCfg.setUseNetType(USE_NET_TYPE_ETHERNET);
        }

        /**
         * <功能简述> 是否使用以太网
         * 
         * @return
         */
        public static boolean isUseEthernet() {
            // Returns the flag last given to setUseEthernet, false by default.
            return bIsUseEthernet;
        }

        /**
         * <通知底层是否有网络连上>
         * 
         * @param context
         * @return
         */
        public static void notifyNetConnect(Context context) {
            // Reports an available active network to SciSys with the connection code, IP, a name
            // and the APN; no active network, or an unavailable one, sends nothing.
            NetworkInfo networkInfo = getActiveNetworkInfo(context);

            if (networkInfo == null) {
                return;
            }

            if (networkInfo.isAvailable()) {
                int type = networkInfo.getType();
                switch (type) {
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                    case ConnectivityManager.TYPE_MOBILE_SUPL:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:
                        String ipAddress = getIP(context);
                        String apn = getAPN(context);

                        // The mobile subtype selects the numeric code passed to the SDK: GPRS,
                        // EDGE, CDMA and 1xRTT send 8, LTE sends 20 with "LTE" as the name, and
                        // any other subtype sends 5.
                        switch (networkInfo.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                                SciSys.notifyNetConnect(8, ipAddress, null, apn);
                                break;
                            default:
                                boolean isLTE = false;
                                // sdk >= 11才有TelephonyManager.NETWORK_TYPE_LTE这个值
                                if (Build.VERSION.SDK_INT >= 11) {
                                    if (networkInfo.getSubtype() == NETWORK_TYPE_LTE)
                                        isLTE = true;
                                } else if (networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                                    isLTE = true;
                                }
                                if (isLTE) {
                                    String ssid = "LTE";
                                    SciSys.notifyNetConnect(20, ipAddress, ssid, apn);

                                } else {
                                    SciSys.notifyNetConnect(5, ipAddress, null, apn);
                                }
                                break;
                        }

                        break;
                    default:
                        // In Ethernet mode, types numerically below TYPE_ETHERNET (which includes
                        // Wi-Fi) are not reported at all; Ethernet and higher types fall through
                        // to the Wi-Fi style report.
                        if (type < ConnectivityManager.TYPE_ETHERNET && bIsUseEthernet) {
                            LogApi.i(TAG, "notifyNetConnect  use Ethernet type:" + type);
                            return;
                        }
                        // ipAddress is the variable declared in the mobile case above; all cases
                        // of a switch share one scope, so it is only assigned here.
                        ipAddress = getIP(context);
                        String ssid = getWifiSSID(context);
                        // Anything reaching this point, Ethernet included, is reported with
                        // NETWORK_TYPE_WIFI and the current Wi-Fi SSID.
                        SciSys.notifyNetConnect(SysApi.NetUtils.NETWORK_TYPE_WIFI, ipAddress, ssid, null);
                        break;
                }
            }
        }

        /**
         * <通知底层是否有网络断开>
         * 
         * @param context
         * @return
         */
        public static void notifyNetDisconnect(Context context) {
            // In Ethernet mode the disconnect is suppressed while Ethernet still reports as
            // connected, so losing another network does not tell the SDK that everything is gone.
            if (bIsUseEthernet && isEtherNetConnected(context)) {
                LogApi.i(TAG, "notifyNetDisconnect Ethernet is available:");
                return;
            }
            SciSys.notifyNetDisconnect();
        }

        /**
         * 返回的网络类型
         */
        public static final int NETWORK_TYPE_WIFI = 1;
        /**
         * These values are what getNetworkType returns; NETWORK_TYPE_WIFI above also serves as the
         * type code given to SciSys.notifyNetConnect.
         */
        public static final int NETWORK_TYPE_3G = 2;
        public static final int NETWORK_TYPE_2G = 3;
        public static final int NETWORK_TYPE_UNKNOWN = 4;
        public static final int NETWORK_TYPE_4G = 5;

		public static int getNetworkType(Context context)
        {
            // The checks run in order: no context or no active network gives UNKNOWN, a connected
            // Wi-Fi gives WIFI, a connected mobile link is classified by subtype, and anything
            // else returns WIFI.
            if (null == context) {
                return NetUtils.NETWORK_TYPE_UNKNOWN;
            }
            ConnectivityManager connect = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connect != null) {
            	NetworkInfo curInfo = connect.getActiveNetworkInfo();
            	if(null == curInfo){
            		return NetUtils.NETWORK_TYPE_UNKNOWN;
            	}
                NetworkInfo wifi = connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobile = connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
                    return NetUtils.NETWORK_TYPE_WIFI;
                }

                if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) {
                    int netSubtype = mobile.getSubtype();

                    // Subtypes below UMTS (unknown, GPRS, EDGE) and CDMA count as 2G, LTE counts
                    // as 4G, and every other subtype counts as 3G.
                    if (netSubtype < TelephonyManager.NETWORK_TYPE_UMTS || netSubtype == TelephonyManager.NETWORK_TYPE_CDMA) {
                        return NetUtils.NETWORK_TYPE_2G;

                    } else if (netSubtype == NETWORK_TYPE_LTE) {// 4G
                        return NetUtils.NETWORK_TYPE_4G;

                    } else {
                        return NetUtils.NETWORK_TYPE_3G;
                    }
                }

                // An active connection that is neither connected Wi-Fi nor connected mobile, such
                // as Ethernet, is reported as WIFI.
                return NetUtils.NETWORK_TYPE_WIFI;

            } else {
                return NetUtils.NETWORK_TYPE_UNKNOWN;
            }

        }

        /**
         * <检测网络是否可用>
         * 
         * @param context
         * @return true 网络可用, false 网络不可用
         */
        public static boolean isNetworkAvailable(Context context) {
            NetworkInfo networkInfo = getActiveNetworkInfo(context);

            if (null == networkInfo) {
                return false;
            }
            LogApi.d(TAG, "isNetworkAvailable(), networkInfo.getTypeName = " + networkInfo.getTypeName());
            // The network must be available and have a type name that is neither empty nor
            // "UNKNOW" in any letter case.
            return (networkInfo.isAvailable() && !TextUtils.isEmpty(networkInfo.getTypeName()) && !"UNKNOW"
                    .equalsIgnoreCase(networkInfo.getTypeName()));
        }

        /**
         * 设置中间多次DNS查询时间间隔
         * 
         * @param timeLen 设置时间间隔值。单位为秒
         */
        public static int setDnsQryOnceTimeLen(long timeLen) {
            LogApi.d(TAG, "setDnsQryOnceTimeLen timeLen = " + timeLen + "s.");
            // The value is in seconds when clamped, then multiplied by 1000: 5 becomes 5000 ms,
            // and 20000 is cut to 10000 and sent as 10,000,000 ms.
            if (timeLen > MAX_TIME_LEN) {
                timeLen = MAX_TIME_LEN;
            }
            long tmpTimeLen = 1000 * timeLen;
            return SciCfg.setDnsQryOnceTimeLen(tmpTimeLen);
        }

        /**
         * 设置多次DNS查询总时长
         * 
         * @param timeLen 设置时间间隔值。单位为秒
         */
        public static int setDnsTotalQryTimeLen(long timeLen) {
            LogApi.d(TAG, "setDnsTotalQryTimeLen timeLen = " + timeLen + "s.");
            // Same clamp and seconds-to-milliseconds conversion as setDnsQryOnceTimeLen, applied
            // to the total query time.
            if (timeLen > MAX_TIME_LEN) {
                timeLen = MAX_TIME_LEN;
            }
            long tmpTimeLen = 1000 * timeLen;
            return SciCfg.setDnsTotalQryTimeLen(tmpTimeLen);
        }

    }

    /**
     * 
     * RCS SDK System API define, this is the static class, support Keep-Alive items
     * 
     */
    public final static class KeepAlive {

        /**
         * Keep-alive driven by a chain of one-shot alarms: each alarm broadcast reaches the
         * registered receiver, which calls SciSys.keepAlive and sets the next alarm. The action is
         * the package name plus this suffix, so the receiver's filter and the PendingIntent match.
         */
        private static final String BROADCAST_KEEPALIVE = ".KEEPALIVE";
        /**
         * Non-null exactly while keep-alive is started; startKeepAlive and stopKeepAlive test it,
         * so repeated starts or stops do nothing.
         */
        private static KeepAliveBrdReceiver mKeepAliveBroadcastReceiver;
        /**
         * Created once from the first context that needs it and then reused, so setAlarm and
         * resetAlarm always cancel the same intent. It is not cleared by stopKeepAlive.
         */
        private static PendingIntent pendingIntent = null;
        /**
         * Interval in milliseconds, 4 minutes by default; it is read each time the next alarm is
         * scheduled.
         */
        private static long KeepAliveInterval = 4*60 * 1000;

        private static class KeepAliveBrdReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                // KeepAlive has no TAG of its own, so this logs under the outer SysApi TAG.
                LogApi.d(TAG, "KeepAliveBrdReceiver keepAlive.");
                SciSys.keepAlive();
                // Each delivery schedules the next one-shot alarm one interval from now, so a new
                // value from setKeepAlive takes effect after the next delivery.
                setAlarm(context, SystemClock.elapsedRealtime(), KeepAliveInterval, true);
            }
        }

        public static void setKeepAlive(long interval) {
            // The argument is in seconds and is stored in milliseconds, so 300 becomes 300000; an
            // alarm already pending keeps its old trigger time.
            LogApi.d(TAG, "resetKeepAlive interval(s):" + interval);
            KeepAliveInterval = interval * 1000;
            LogApi.d(TAG, "resetKeepAlive KeepAliveInterval(ms):" + KeepAliveInterval);
        }

        /**
         * <启动alarm>
         * 
         * @param context
         */
        public static void startKeepAlive(Context context) {

            // Registering the receiver and setting the first alarm happen only on the first start;
            // later calls do nothing until stopKeepAlive clears the receiver.
            if (null == mKeepAliveBroadcastReceiver) {
                LogApi.d(TAG, "startKeepAlive interval(ms):" + KeepAliveInterval);
                mKeepAliveBroadcastReceiver = new KeepAliveBrdReceiver();
                IntentFilter filter = new IntentFilter();
                // The filter's action must match the action set in getPendingIntent, or the alarm
                // broadcasts would not reach this receiver.
                filter.addAction(context.getPackageName() + BROADCAST_KEEPALIVE);
                // Sent by this app only: from Android 14 a receiver of an app's own broadcast must say so.
                // Before Android 13, a signature permission keeps other apps' broadcasts out.
                if (Build.VERSION.SDK_INT >= 33) {
                    context.registerReceiver(mKeepAliveBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                context.registerReceiver(mKeepAliveBroadcastReceiver, filter,
                        context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
                }
                // The first alarm fires one interval after now on the elapsed-realtime clock;
                // reset true cancels any earlier alarm for the same intent.
                setAlarm(context, SystemClock.elapsedRealtime(), KeepAliveInterval, true);
            }
        }

        /**
         * <停止alarm>
         * 
         * @param context
         */
        public static void stopKeepAlive(Context context) {

            // The alarm is cancelled before the receiver is unregistered, so no further alarm
            // broadcasts are sent once the receiver is gone.
            if (null != mKeepAliveBroadcastReceiver) {
                LogApi.d(TAG, "stopKeepAlive");
                resetAlarm(context);
                context.unregisterReceiver(mKeepAliveBroadcastReceiver);
                mKeepAliveBroadcastReceiver = null;
            }
        }

        /**
         * <功能简述> 主动刷新SDK的KeepAlive
         */
        public static void keepAlive() {
            // Sends one keep-alive at once without touching the alarm schedule.
            SciSys.keepAlive();
        }

        private static PendingIntent getPendingIntent(Context context) {
            // Request code 0 and a fixed action mean the same broadcast intent is produced for
            // every call in this process.
            if (null == pendingIntent) {
                Intent intent = new Intent();
                intent.setAction(context.getPackageName() + BROADCAST_KEEPALIVE);
                // From Android 12 a pending intent must say whether it is mutable.
                pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                        Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
            }
            return pendingIntent;
        }

        /**
         * <定时发送广播>
         */
        private static void setAlarm(Context context, long currentTime, long interval, boolean reset) {

            // Every alarm is one-shot: repeats come only from the receiver setting a new alarm
            // each time it fires.
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = getPendingIntent(context);
            if (reset) {
                // Cancelling first makes sure only one pending alarm exists for this intent.
                alarmManager.cancel(pendingIntent);
            }

            // From KitKat on, set() may be delayed and batched, so setExact keeps the interval.
            // ELAPSED_REALTIME_WAKEUP wakes the device and ignores wall-clock changes. From Android 12
            // setExact throws unless the user allows exact alarms, so without that the alarm is set().
            if (SysInfoUtil.isKitKatOrLater() && (Build.VERSION.SDK_INT < 31 || alarmManager.canScheduleExactAlarms())) {
                // currentTime is an elapsedRealtime value from the caller, so the alarm fires
                // interval milliseconds later, e.g. 240000 ms with the default.
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, currentTime + interval, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, currentTime + interval, pendingIntent);
            }
        }

        /**
         * <重置alarm>
         * 
         * @param context
         */
        private static void resetAlarm(Context context) {

            // Cancels any pending keep-alive alarm; the cached PendingIntent remains for later
            // use.
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = getPendingIntent(context);
            alarmManager.cancel(pendingIntent);
        }

    }

    /**
     * <设置证书文件>
     * 
     * @param Path
     * @return
     */
    public static int setTrustCaFilePath(String Path) {
        // A null or empty path is sent as null, so the SDK never receives an empty string from
        // this method.
        if (Path == null || Path.equals("")) {
            return SciCfg.setTrustCaFilePath(null);
        }
        return SciCfg.setTrustCaFilePath(Path);
    }
}
