/*
 * Keeps the logged-in user's capability, presence, recommendation and stranger data in memory, and
 * sends buddy, group, presence-rule and own-profile requests to SciCapq. createInstance or
 * getInstance builds one shared instance. Its constructor loads own info, then capabilities, then
 * presences from CapabilityProvider, rebuilds recommends from those maps, and registers the
 * SciCapq callback last. Presence changes are written back through insertToDb, which holds inserts
 * in pendingOps and applies them in one batch 30 seconds later; deleteFromDb applies its delete at
 * once. Two static receivers react to login status changes and failed messages, and changes are
 * reported to the app through local broadcasts.
 */
package com.huawei.rcs.contact;

import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.CountryCodeUtil;
import com.huawei.sci.FileUtils;
import com.huawei.sci.SciCapq;
import com.huawei.sci.SciCapqCb;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciLogin;
import com.huawei.sci.SciLoginUserInfo;
import com.huawei.sci.SciSys;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CapabilityApi
{
    
    /**
     * Success code shared with SciCapq; most request methods compare the engine result with it and
     * then reduce any other value to 1.
     */
    public static final int ZOK = 0;
    
    public static final int ZFAILED = 1;
    
    /* Check the local phone network status failed. */
    public static final int NO_NET_ACCESS = 2;
    
    /* Failed to connect with the server. */
    public static final int CONNECT_SERVER_FAILED = 3;
    
    
    /**
     * In this class only USER_TYPE_RCS and USER_TYPE_RCS_RCSE pass the RCS test, in addRecommend,
     * sendBuddyInfo and getWhoCanSeeMeList; every other type, including USER_TYPE_RCS_E, is
     * treated as not RCS there.
     */
    public static final int USER_TYPE_RCS = 0;
    
    /* RCS-e user. */
    public static final int USER_TYPE_RCS_E = 1;
    
    /* RCS user. */
    public static final int USER_TYPE_RCS_RCSE = 2;
    
    /* VoBB user. */
    public static final int USER_TYPE_VOBB = 3;
    
    /* Not an RCS user. */
    public static final int USER_TYPE_NOT_RCS = 255;
    
    
    /**
     * These relation values are longs, while the friendRelation checks in this class test the int
     * literals 1, 2 and 3 directly instead of these constants.
     */
    public static final long PEER_USER_TYPE_UNKNWON = 0;
    
    /* Add the other party to the buddy list. If you have been added and accepted, the other party can view local information. */
    public static final long PEER_USER_TYPE_ACTIVE = 1;
    
    /* Add local to other buddies. If you have added and accepted, you can receive the other party's presence. */
    
    public static final long PEER_USER_TYPE_PASSIVE = 2;
    
    /* Both parties do not add each other but are in the same group, or are in the multi-person conference buddy list. */
    public static final long PEER_USER_TYPE_INDIRECT = 3;
    
    /* Both parties have added each other and both have accepted. */
    public static final long PEER_USER_TYPE_DOUBLE = 4;
    
    /**
     * Relation states; getWhoCanSeeMeList leaves out any contact whose presence friendRelation
     * equals EN_CAPQ_PRES_BLOCK (5).
     */
    public static final int EN_CAPQ_PRES_NORMAL = 0;
    
    public static final int EN_CAPQ_PRES_PENDING = 1;
    
    public static final int EN_CAPQ_PRES_ACTIVE = 2;
    
    public static final int EN_CAPQ_PRES_WAITING = 3;
    
    public static final int EN_CAPQ_PRES_DELING = 4;
    
    public static final int EN_CAPQ_PRES_BLOCK = 5;
    
    public static final int EN_CAPQ_PRES_BUFF = 255;
    
    
    /**
     * Status values stored in MyInfo2; initMyInfo and an empty status upload both fall back to
     * STAT_ONLINE.
     */
    public static final int STAT_ONLINE = 0;
    
    public static final int STAT_BUSY = 1;
    
    public static final int STAT_AWAY = 2;
    
    public static final int STAT_CALLING = 3;
    
    public static final int STAT_OFFLINE = 4;
    
    public static final int STAT_MEETING = 5;
    
    public static final int STAT_NO_DISTURBING = 6;
    
    public static final int STAT_REPAST = 7;
    
    public static final int STAT_BUFF = 255;
    
    
    public static final int EN_CAPQ_NOT_READ = 0;
    
    public static final int EN_CAPQ_READ = 1;
    
    public static final int EN_CAPQ_BUT = 255;
    
    
    
    
    public static final int EN_CAPQ_RCS_AUTO_DISCOVERY_INIT = 0;
    
    public static final int EN_CAPQ_RCS_AUTO_DISCOVERY_FINISH = 1;
    
    public static final int EN_CAPQ_RCS_AUTO_DISCOVERY_BUT = 255;
    
    
    
    
    public static final int EN_SDK_PRES_BUDDY_DEVICE_UNKNOWN = 0;
    
    public static final int EN_SDK_PRES_BUDDY_DEVICE_IOS = 1;
    
    public static final int EN_SDK_PRES_BUDDY_DEVICE_ANDROID = 2;
    
    public static final int EN_SDK_PRES_BUDDY_DEVICE_WIN = 3;
    
    
    
    
    
    /**
     * Operation codes for uploadMyInfo. Note and social network are limited to 512 characters,
     * nickname and home page to 256, and status has no length check. ICON is sent by uploadMyIcon
     * with a file path instead of text.
     */
    public static final int EN_CAPQ_PRES_UPLOAD_NOTE = 0;
    
    public static final int EN_CAPQ_PRES_UPLOAD_NICKNAME = 1;
    
    public static final int EN_CAPQ_PRES_UPLOAD_HOMEPAGE = 2;
    
    /**
     * NOTENAME has the value 7, above UPLOAD_BUT (6). uploadMyInfo has no case for it, so such an
     * upload skips the length check and is not copied into myInfo.
     */
    public static final int EN_CAPQ_PRES_UPLOAD_NOTENAME = 7;

    public static final int EN_CAPQ_PRES_UPLOAD_SOCIALNETWORK = 3;
    
    public static final int EN_CAPQ_PRES_UPLOAD_STATUS = 4;
    
    public static final int EN_CAPQ_PRES_UPLOAD_ICON = 5;
    
    public static final int EN_CAPQ_PRES_UPLOAD_BUT = 6;
    
    
    
    
    
    public static final int EN_CAPQ_DISP_CONTROL_UPLOAD_MY_INFO = 0;
    
    public static final int EN_CAPQ_DISP_CONTROL_SHOW_ONLINE_LIST = 1;
    
    
    
    
    
    /**
     * Operation type codes start at 1, and 255 ends the range.
     */
    public static final int EN_CAPQ_ADD_GRP = 1;
    
    public static final int EN_CAPQ_MOD_GRP_DISPNAME = 2;
    
    public static final int EN_CAPQ_RMV_GRP = 3;
    
    public static final int EN_CAPQ_ADD_BUDDY_TO_GRP = 4;
    
    public static final int EN_CAPQ_MOD_BUDDY_GRP_DISPNAME = 5;
    
    public static final int EN_CAPQ_RMV_BUDDY_FROM_GRP = 6;
    
    public static final int EN_CAPQ_ADD_BUDDY_TO_BLKGRP = 7;
    
    public static final int EN_CAPQ_MOD_BUDDY_BLKGRP_DISPNAME = 8;
    
    public static final int EN_CAPQ_RMV_BUDDY_FROM_BLKGRP = 9;
    
    public static final int EN_CAPQ_SET_NICKNAME = 10;
    
    public static final int EN_CAPQ_SET_HOMEPAGE = 11;
    
    public static final int EN_CAPQ_SET_SOCIALNETWORK = 12;
    
    public static final int EN_CAPQ_SET_NOTE = 13;
    
    public static final int EN_CAPQ_SET_ACTIVESTATUS = 14;
    
    public static final int EN_CAPQ_SET_ICON = 15;
    
    public static final int EN_CAPQ_SET_NOTENAME = 16;

    public static final int EN_CAPQ_GET_PRESENCE_RULES = 17;
    
    public static final int EN_CAPQ_PUT_PRESENCE_RULES = 18;
    
    public static final int EN_CAPQ_DEL_PRESENCE_RULES = 19;
    
    public static final int EN_CAPQ_OPER_BUT = 255;
    
    
    
    
    
    
    /**
     * Operation result codes, with 255 for an unknown outcome.
     */
    public static final int EN_CAPQ_OPERATE_SUCCESS = 0;
    
    public static final int EN_CAPQ_OPERATE_TIMEOUT = 1;
    
    public static final int EN_CAPQ_OPERATE_NOT_RCSUSER = 2;
    
    public static final int EN_CAPQ_OPERATE_UNKNOWN = 255;
    
    
    /*EN_CAPQ_MY_INFO: String, intent extra的key，表示自己的信息*/
    public static final String EXTRA_KEY_MYINFO = "myInfo";
    /*发送更新自己状态的EN_CAPQ_UPLOAD_ICON_EVENT，仅用于此状态下的开关，Values类型：0:Int */
    public static final String EXTRA_KEY_UP_ICON_FLAG = "myUpIconFlag"; 
    /*EN_CAPQ_UPLOAD_ICON_EVENT，标示是否是高清头像 Boolean */
    public static final String EXTRA_KEY_UP_HDICON_FLAG = "myUpHDIconFlag"; 
    /*ResBase: int，操作的类型，详见 CapabilityApi.EN_CAPQ_OPERATION_TYPE */
    public static final String EXTRA_KEY_OPER_RST_TYPE = "OperRstType";
    /*ResBase: string，操作的URI*/
    public static final String EXTRA_KEY_OPER_RST_URI = "OperRstUri";
    /*ResBase: string，操作的实体是GRPNAME*/
    public static final String EXTRA_KEY_OPER_RST_GRP_NAME = "OperRstGrpName";
    /*ResBase: int，操作结果状态码 */
    public static final String EXTRA_KEY_OPER_RST_STATCODE = "OperRstStatCode";
    /*SDKUpIconRst: String,uri*/
    public static final String EXTRA_KEY_BUDDY_NUMBER = "BuddyNumber";
    /*SDKUpIconRst: String,nickName*/
    public static final String EXTRA_KEY_BUDDY_NICKNAME = "BuddyNickName";
    
    /*buddy默认所在的group*/
    public static final String RCS_GRP = "rcs";
    /**
     * Of these action names, this class sends only Broadcast_Data_Clear, from clearNotify. The
     * change methods send PHONEINFO_CHANGED, MYINFO_CHANGED and REFRESH_OFFLINE instead.
     */
    public static final String Broadcast_Data_Clear = "com.huawei.rcs.capability.DATA_CLEAR";
    public static final String Broadcast_Phone_Change = "com.huawei.rcs.capability.CONTACT_CAPABILITIES";
    public static final String Broadcast_Stranger_Change = "com.huawei.rcs.capability.STRANGER_CAPABILITIES";
    public static final String Broadcast_Recommend_Change = "com.huawei.rcs.capability.RECOMMEND_CAPABILITIES";
    public static final String Broadcast_MyInfo = "com.huawei.rcs.capability.CONTACT_MYINFO";
    public static final String Broadcast_Pres_Oper_Rst = "com.huawei.rcs.capability.PRES_OPER_RST";
    public static final String Broadcast_UpLoad_ADD_BUDDY_REQ = "com.huawei.rcs.capability.UPLOAD_MYINFO_RST";
    
    /**
     * Shared instance. createInstance and reloadInstance set it and close clears it. Access is
     * guarded by the class lock, which the synchronized static methods and the status receiver's
     * synchronized block both take.
     */
    private static CapabilityApi instance = null;
    /**
     * User part of the account URI the instance was built for. reloadInstance compares it with the
     * current login so that a new instance is built only when the user changes.
     */
    private static String userUri = null;
    
    Context context;
    /**
     * Presence per buddy, keyed by only-number. loadPresences fills it from PRES_URI, and the
     * recommend, read-flag, refuse and icon methods read and update it.
     */
    ConcurrentHashMap<String, PresenceInfo2> presences = new ConcurrentHashMap<String, PresenceInfo2>();
    /**
     * Capabilities keyed by only-number and loaded from CAP_URI. A number missing here counts as
     * not RCS in every filter of this class.
     */
    ConcurrentHashMap<String, ContactCapability> capabilities = new ConcurrentHashMap<String, ContactCapability>();
    /**
     * Recommended buddies keyed by only-number. Each entry owns one temporary id, which
     * strangerIds maps back to the number.
     */
    ConcurrentHashMap<String, RecommendData> recommends = new ConcurrentHashMap<String, RecommendData>();
    /**
     * Numbers added through addStranger, keyed by their only-URI form. rebuildRecommends clears
     * this map and does not refill it.
     */
    ConcurrentHashMap<String, PhoneInfo> strangers = new ConcurrentHashMap<String, PhoneInfo>();
    /**
     * Maps temporary ids back to only-numbers for both recommends and strangers, so a temporary id
     * can be resolved to its number. The entry has to be removed whenever the owning recommend or
     * stranger is removed.
     */
    ConcurrentHashMap<Long, String> strangerIds = new ConcurrentHashMap<Long, String>();
    /**
     * Next temporary id. Each allocation uses the current value and then decrements it. Example:
     * starting at -11, the first recommend gets -11 and the next stranger gets -12.
     */
    long tempId = -11;
    /**
     * Inserts waiting for the next batch flush. insertToDb, deleteFromDb and the timer task each
     * lock the list itself before touching it.
     */
    ArrayList<ContentProviderOperation> pendingOps = new ArrayList<ContentProviderOperation>();
    /**
     * True when no flush timer is pending. The first insertToDb after that sets it to false and
     * starts a timer, and the timer sets it back to true once the batch has been applied.
     */
    Boolean flushScheduled = true;
    /**
     * Own profile. initMyInfo replaces it, the constructor fills it from OWNINFO_URI, and
     * successful uploads update it.
     */
    MyInfo2 myInfo = null;
    /**
     * Own number in the full URI form from adjustNumberToUriX. It is compared with buddy URIs so
     * that the user is never added as a recommend.
     */
    String myUri = null;
    /**
     * Own avatar bitmap. It stays null until updateMyIcon decodes the stored file or uploadMyIcon
     * sets a new one.
     */
    private Bitmap myIcon = null;
    Thread buddyThread = null;
    Thread contactThread = null;
    /**
     * Set only through setSAConfig. The string "1" turns it on, any other non-null value turns it
     * off, and null leaves it unchanged.
     */
    private static boolean supportPresenceStatus = false;
    
    /**
     * Only major type 19 is acted on. minorType is logged but plays no part in the decision.
     */
    static protected void setSAConfig(int majorType, int minorType,
            String value) {
        SciLog.logApi("Contact_CapabilityApi", "setSAConfig majorType:"
                + majorType + " minorType:" + minorType + " value:" + value);
        
        switch (majorType) {
        case 19:
            if (value != null) {
                supportPresenceStatus = value.equals("1");
            }
            break;
        default:
            break;
        }
    }
    static protected boolean getIsSuptPrvStatus()
    {
        return supportPresenceStatus;
    }
    /**
     * A single-thread executor, so tasks submitted to it run one at a time in submission order.
     */
    static ExecutorService executor = Executors.newSingleThreadExecutor();
    
    /**
     * Clears every cache and resets the temporary ids to -11, then loads state in a fixed order.
     * Own info comes first, then capabilities and presences. Recommends come after them because
     * rebuildRecommends reads both maps. The SciCapq callback is registered last, after all maps
     * are filled.
     */
    private CapabilityApi(Context context)
    {
        this.context = context;
        tempId = -11;
        this.recommends.clear();
        this.strangers.clear();
        this.strangerIds.clear();
        this.presences.clear();
        this.capabilities.clear();
        this.pendingOps.clear();
        flushScheduled = true;
        this.myInfo = null;
        this.myIcon = null;

        // Has to run before the cursor block, because the setters below write into the MyInfo2
        // created here.
        initMyInfo();
        Cursor cursor = null;
        try
        {
            // Only the first row of OWNINFO_URI is read. A null cursor or an empty table leaves
            // the defaults set by initMyInfo.
            cursor = this.context.getContentResolver().query(
                    CapabilityProvider.OWNINFO_URI,
                    null, null, null, null);
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    int idx = cursor.getColumnIndex("iconPath");
                    String strIconPath = cursor.getString(idx);
                    idx = cursor.getColumnIndex("HDIconPath");
                    String strHDIconIdx = cursor.getString(idx);
                    
                    idx = cursor.getColumnIndex("nickName");
                    this.myInfo.setNickName(cursor.getString(idx));
                    
                    idx = cursor.getColumnIndex("homePage");
                    this.myInfo.setHomePage(cursor.getString(idx));
                    
                    idx = cursor.getColumnIndex("socialNetwork");
                    this.myInfo.setSocialNetwork(cursor.getString(idx));
                    
                    idx = cursor.getColumnIndex("note");
                    this.myInfo.setNote(cursor.getString(idx));
                    
                    idx = cursor.getColumnIndex("status");
                    this.myInfo.setStatus(cursor.getInt(idx));
                    
                    // Loads the avatar from the file name at the end of the stored path. On
                    // failure myIcon stays null.
                    updateMyIcon(strIconPath);
                }
            }
        }
        catch (Exception e)
        {
            // Any exception while reading keeps the fields set before it and the defaults for the
            // rest, and construction continues with the maps.
            LogApi.e("Contact_CapabilityApi", "initMyInfos Exception " + e);
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
        // Capabilities are loaded before presences, but rebuildRecommends needs both maps filled,
        // so it must stay after these two calls.
        loadCapabilities();
        loadPresences();
        rebuildRecommends();
        // Routes engine callbacks to the CapabilityCallback built for this instance. The newest
        // instance built sets the callback last.
        SciCapqCb.setCallback(this.sciCallback);
    }
    
    /**
     * Called with the class lock held, from getInstance or the status receiver. A known current
     * user equal to userUri keeps the existing instance. A different user first switches the
     * provider to that user's data. With no current user, a new instance is built without
     * switching.
     */
    private static void reloadInstance(Context context)
    {
        String currentUserUri = getCurrentUserUri();
        if (currentUserUri != null && !currentUserUri.trim().equals("")){
            if(currentUserUri.equals(userUri)) {
                // Same user as before: the instance and its maps are kept, and nothing is
                // reloaded.
                return;
            }
            else {
                userUri = currentUserUri;
                // Switching must come before the constructor, because the constructor queries the
                // provider for the selected user.
                CapabilityProvider.switchUser(context, currentUserUri);
            }
        }
        instance = new CapabilityApi(context);
    }
    
    /**
     * Initialises SciCapq and CapqUtil, registers both static receivers, and derives userUri from
     * the last login. With no last user it returns before building an instance, and getInstance
     * later builds one through reloadInstance.
     */
    public synchronized static void createInstance(Context context)
    {
        //capqInital first to change status from capq not init to capq idle.
        if(ZOK != SciCapq.capqInital())
        {
            // A failed init is only logged; setup continues either way.
            LogApi.d("Contact_CapabilityApi", "createInstance capqInital failed.");
        }
        CapqUtil.createInstance(context);
        // Both receivers are registered on every call. close unregisters them through the
        // instance's context.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(
                        connectStatusReceiver,
                        new IntentFilter("com.huawei.rcs.login.STATUS_CHANGED"));
        
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(fileFailedReceiver,new IntentFilter("com.huawei.rcs.MESSAGE_FAILED_OPTION"));

        SciLoginUserInfo scUserInfo = SciLogin.getLastUserInfo();
        if (scUserInfo != null && scUserInfo.userName != null
                && !scUserInfo.userName.trim().equals(""))
        {
            String phoneNumber = scUserInfo.userName;
            
            // The login name is normalised to a URI and then cut to its user part.
            // getCurrentUserUri produces the same form, so reloadInstance can compare the two
            // strings directly.
            String onlyNumber = SciCfg.adjustNumberToUriX(phoneNumber);
            userUri = SciCfg.getUriUserPart(onlyNumber);
        }
        else
        {
            LogApi.d("Contact_CapabilityApi", "getLastUserName scUserInfo is null");
            userUri = null;
        }
        
        // A null or blank user part leaves instance as it was and userUri null.
        if ((userUri == null) || (userUri.trim().equals("")))
        {
            return;
        }
        // Selects this user's provider data before the constructor reads it.
        CapabilityProvider.switchUser(context, userUri);
        instance = new CapabilityApi(context);
    }
    
    /**
     * Builds the instance on first use or after close. It can still return null when
     * reloadInstance keeps an unset instance because the current user equals userUri.
     */
    public synchronized static CapabilityApi getInstance(Context context)
    {
        if (instance == null)
        {
            reloadInstance(context);
        }
        return instance;
    }
    
    /**
     * Clearing instance and userUri makes the next getInstance build a new instance and switch the
     * provider. The receivers are static, so unregistering here also stops them for any later
     * instance until createInstance registers them again.
     */
    public void close()
    {
        CapabilityApi.instance = null;
        CapabilityApi.userUri = null;
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(connectStatusReceiver);
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(fileFailedReceiver);
    }
    
    /**
     * Builds a fresh MyInfo2 with online status and no profile fields. The number comes from
     * userUri when it is set, otherwise from the current login.
     */
    void initMyInfo()
    {
        this.myInfo = null;
        this.myIcon = null;
        this.myInfo = new MyInfo2();
        if (userUri == null || userUri.trim().equals(""))
        {
            myInfo.setUserNumber(getCurrentUserUri());
        }
        else
        {
            myInfo.setUserNumber(userUri);
        }
        myInfo.setStatus(STAT_ONLINE);
        myInfo.setHomePage(null);
        myInfo.setSocialNetwork(null);
        myInfo.setNickName(null);
        myInfo.setNote(null);
        this.myIcon = null;
        
        // myUri is recomputed only for a non-empty number; otherwise it keeps its previous value.
        if (!TextUtils.isEmpty(myInfo.getUserNumber()))
        {
            this.myUri = SciCfg.adjustNumberToUriX(myInfo.getUserNumber());
        }
    }
    
    /**
     * Rebuilds presences from PRES_URI, one entry per row. A row whose only_number is empty falls
     * back to the only-URI form of sip_number. A later row with the same key replaces an earlier
     * one.
     */
    private void loadPresences()
    {
        Cursor cursor = null;
        this.presences.clear();
        try
        {
            cursor = this.context.getContentResolver().query(
                    CapabilityProvider.PRES_URI, null, null, null, null);
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    // Column indexes are looked up once, before the loop, and reused for every
                    // row.
                    int only_numberIdx = cursor.getColumnIndex("only_number");
                    int sip_numberIdx = cursor.getColumnIndex("sip_number");
                    int relationIdx = cursor.getColumnIndex("relation");
                    int sGroupIdx = cursor.getColumnIndex("sGroup");
                    int ideviceTypeIdx = cursor.getColumnIndex("ideviceType");
                    int autoDiscoveryFlagIdx = cursor.getColumnIndex("autoDiscoveryFlag");
                    int iconPathIdx = cursor.getColumnIndex("iconPath");
                    int iconEtagIdx = cursor.getColumnIndex("iconEtag");
                    int iconMD5Idx = cursor.getColumnIndex("iconMD5");
                    int hdIconPathIdx = cursor.getColumnIndex("HDIconPath");
                    int hdIconEtagIdx = cursor.getColumnIndex("HDIconEtag");
                    int nickNameIdx = cursor.getColumnIndex("nickName");
                    int noteNameIdx =cursor.getColumnIndex("noteName");
                    int homePageIdx = cursor.getColumnIndex("homePage");
                    int socialNetworkIdx = cursor.getColumnIndex("socialNetwork");
                    int noteIdx = cursor.getColumnIndex("note");
                    int bReadIdx = cursor.getColumnIndex("bRead");
                    int userTypeIdx = cursor.getColumnIndex("userType");
                    do
                    {
                        String strOnlyNumber = cursor.getString(only_numberIdx);
                        String strSipNumber = cursor.getString(sip_numberIdx);
                        if (strOnlyNumber.equals(""))
                        {
                            strOnlyNumber = SysApi.PhoneUtils.getOnlyUri(strSipNumber);
                            if (strOnlyNumber.equals(""))
                            {
                                LogApi.e("HRCS", "initPresAll onlyNumber is empty, sipNumber = " + strSipNumber);
                                // In a do-while loop, continue jumps to the moveToNext test, so
                                // only this row is skipped and the loop goes on.
                                continue;
                            }
                        }
                        
                        PresenceInfo2 bPresInfo = new PresenceInfo2();
                        bPresInfo.userId = strOnlyNumber;
                        bPresInfo.buddyUri = strSipNumber;
                        bPresInfo.friendRelation = cursor.getInt(relationIdx);
                        bPresInfo.groupName = cursor.getString(sGroupIdx);
                        bPresInfo.deviceType = cursor.getInt(ideviceTypeIdx);
                        bPresInfo.autoDiscoveryFlag = cursor.getInt(autoDiscoveryFlagIdx);
                        bPresInfo.iconPath = cursor.getString(iconPathIdx);
                        bPresInfo.etag = cursor.getString(iconEtagIdx);
                        bPresInfo.iconMd5 = cursor.getString(iconMD5Idx);
                        bPresInfo.hdIconPath = cursor.getString(hdIconPathIdx);
                        bPresInfo.hdEtag = cursor.getString(hdIconEtagIdx);
                        bPresInfo.nickName = cursor.getString(nickNameIdx);
                        bPresInfo.localNickName =cursor.getString(noteNameIdx);
                        bPresInfo.homePage = cursor.getString(homePageIdx);
                        bPresInfo.socialNetwork = cursor.getString(socialNetworkIdx);
                        bPresInfo.selfNote = cursor.getString(noteIdx);
                        // The bRead column is kept as enabled. setReadFlag updates it, and new
                        // recommends copy it.
                        bPresInfo.enabled = cursor.getInt(bReadIdx) != 0;
                        // The userType column is loaded into updateTime. addRecommend and
                        // refuseBuddy both branch on whether this value is nonzero.
                        bPresInfo.updateTime = cursor.getLong(userTypeIdx);
                        this.presences.put(strOnlyNumber, bPresInfo);
                    } while (cursor.moveToNext());
                }
            }
        }
        catch (Exception e)
        {
            LogApi.e("Contact_CapabilityApi", "initPresAll Exception " + e);
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
    }
    
    /**
     * Rebuilds capabilities from CAP_URI, using the same only_number fallback and skip rule as
     * loadPresences. Every stored flag column maps to one boolean, where any nonzero value means
     * supported.
     */
    private void loadCapabilities()
    {
        Cursor cursor = null;
        this.capabilities.clear();
        try
        {
            cursor = this.context.getContentResolver().query(
                    CapabilityProvider.CAP_URI, null, null, null, null);
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    int only_numberIdx = cursor.getColumnIndex("only_number");
                    int sip_numberIdx = cursor.getColumnIndex("sip_number");
                    int iActiveStatusIdx = cursor.getColumnIndex("iActiveStatus");
                    int iRCSTypeIdx = cursor.getColumnIndex("iRCSType");
                    int iLastCheckTimeIdx = cursor.getColumnIndex("iLastCheckTime");
                    int bIsSuptImIdx = cursor.getColumnIndex("bIsSuptIm");
                    int bIsSuptFtIdx = cursor.getColumnIndex("bIsSuptFt");
                    int bIsSuptIsIdx = cursor.getColumnIndex("bIsSuptIs");
                    int bIsSuptVsIdx = cursor.getColumnIndex("bIsSuptVs");
                    int bIsSuptSpIdx = cursor.getColumnIndex("bIsSuptSp");
                    int bIsSuptDpIdx = cursor.getColumnIndex("bIsSuptDp");
                    int bIsSuptMtIdx = cursor.getColumnIndex("bIsSuptMt");
                    int bIsSuptCsIdx = cursor.getColumnIndex("bIsSuptCs");
                    int bIsSuptAcIdx = cursor.getColumnIndex("bIsSuptAc");
                    int bIsSuptVcIdx = cursor.getColumnIndex("bIsSuptVc");
                    int bIsSuptSmsIdx = cursor.getColumnIndex("bIsSuptSms");
                    int bIsSuptLsIdx = cursor.getColumnIndex("bIsSuptLs");
                    int bIsSuptNabIdx = cursor.getColumnIndex("bIsSuptNab");
                    int bIsSuptPsIdx = cursor.getColumnIndex("bIsSuptPs");
                    int bIsSuptFtvHTTPIdx = cursor.getColumnIndex("bIsSuptFTvHTTP");
                    int bIsSuptBarCycleIdx = cursor.getColumnIndex("bIsSuptBarCycle");
                    do
                    {
                        String strOnlyNumber = cursor.getString(only_numberIdx);
                        String strSipNumber = cursor.getString(sip_numberIdx);
                        if (strOnlyNumber.equals(""))
                        {
                            strOnlyNumber = SysApi.PhoneUtils.getOnlyUri(strSipNumber);
                            if (strOnlyNumber.equals(""))
                            {
                                LogApi.e("HRCS", "initCapabilities onlyNumber is empty, sipNumber = " + strSipNumber);
                                continue;
                            }
                        }
                        ContactCapability boCapability = new ContactCapability();
                        // Each loaded capability starts with real status 4, whatever the stored
                        // iActiveStatus column holds.
                        boCapability.setRealStatus(4);
                        boCapability.setOnlyNumber(strOnlyNumber);
                        boCapability.setPcBuddyUri(strSipNumber);
                        boCapability.setActiveStatus(cursor.getInt(iActiveStatusIdx));
                        boCapability.setRcsType(cursor.getInt(iRCSTypeIdx));
                        boCapability.setLastCheckTime(cursor.getLong(iLastCheckTimeIdx));
                        boCapability.setSuptIm(cursor.getInt(bIsSuptImIdx) != 0);
                        boCapability.setSuptFt(cursor.getInt(bIsSuptFtIdx) != 0);
                        boCapability.setSuptIs(cursor.getInt(bIsSuptIsIdx) != 0);
                        boCapability.setSuptVs(cursor.getInt(bIsSuptVsIdx) != 0);
                        boCapability.setSuptSp(cursor.getInt(bIsSuptSpIdx) != 0);
                        boCapability.setSuptDp(cursor.getInt(bIsSuptDpIdx) != 0);
                        boCapability.setSuptMt(cursor.getInt(bIsSuptMtIdx) != 0);
                        boCapability.setSuptCs(cursor.getInt(bIsSuptCsIdx) != 0);
                        boCapability.setSuptAc(cursor.getInt(bIsSuptAcIdx) != 0);
                        boCapability.setSuptVc(cursor.getInt(bIsSuptVcIdx) != 0);
                        boCapability.setSuptSms(cursor.getInt(bIsSuptSmsIdx) != 0);
                        boCapability.setSuptLs(cursor.getInt(bIsSuptLsIdx) != 0);
                        boCapability.setSuptNab(cursor.getInt(bIsSuptNabIdx) != 0);
                        boCapability.setSuptPs(cursor.getInt(bIsSuptPsIdx) != 0);
                        boCapability.setSuptFtViaHttp(cursor.getInt(bIsSuptFtvHTTPIdx) != 0);
                        boCapability.setSuptBarCycle(cursor.getInt(bIsSuptBarCycleIdx) != 0);
                        this.capabilities.put(strOnlyNumber, boCapability);
                    } while (cursor.moveToNext());
                }
            }
        }
        catch (Exception e)
        {
            LogApi.e("Contact_CapabilityApi", "initCapabilities Exception " + e);
        }
        finally{
            if (null != cursor)
            {
                cursor.close();
            }
        }
    }
    
    /**
     * Adds strNumber to recommends only when all of these hold: no phone-book entry, a capability
     * with an SIP URI, not the user's own URI, an RCS type, and a presence with relation 1, 2 or 3
     * or a nonzero updateTime. Each accepted number takes one temporary id.
     */
    public void addRecommend(String strNumber)
    {
        if ((strNumber == null) || (strNumber.trim().equals("")))
        {
            return;
        }
        
        // A non-null list means getPhoneIds found the number among contacts, and such numbers are
        // not recommended.
        ArrayList<Long> phoneIdList = getPhoneIds(strNumber);
        if (null != phoneIdList)
        {
            return;
        }
        
        ContactCapability boCapability = this.capabilities.get(strNumber);
        if (boCapability == null)
        {
            LogApi.d("Contact_CapabilityApi", "addRecommend boCapability is null, only_number = " + strNumber);
            return;
        }

        String strOnlyUri = "";
        strOnlyUri = boCapability.getPcBuddyUri();
        if (strOnlyUri == null)
        {
            LogApi.d("Contact_CapabilityApi", "addRecommend sip_number is null, only_number = " + strNumber);
            return;
        }
        
        //not recommends to my number
        if (SysApi.PhoneUtils.compareUri(strOnlyUri, this.myUri))
        {
            return;
        }
        
        // Example: type 2 (USER_TYPE_RCS_RCSE) continues, while type 1 (USER_TYPE_RCS_E) or 255
        // returns here.
        int type = boCapability.getRcsType();
        if ((type != USER_TYPE_RCS) && (type != USER_TYPE_RCS_RCSE))
        {
            return;
        }
        
        PresenceInfo2 bPresInfo = this.presences.get(strNumber);
        if (bPresInfo == null)
        {
            LogApi.d("Contact_CapabilityApi", "addRecommend presInfo is null, only_number = " + strNumber + " uri = " + strOnlyUri);
            return;
        }
        
        int friendRelation = bPresInfo.friendRelation;
        long updateTime = bPresInfo.updateTime;
        
        if ((1 == friendRelation) 
                || (2 == friendRelation) 
                || (3 == friendRelation) 
                || (0L != updateTime))
        {
            // The displayed number is the user part of the SIP URI, or the whole URI when no user
            // part can be taken.
            String strNumberInfo = toUserUri(strOnlyUri);
            
            String strNoteName = bPresInfo.nickName;
            // A null or blank nickname falls back to that number. Example: a nickName of two
            // spaces shows the number instead.
            if ((strNoteName == null) || (strNoteName.trim().equals("")))
            {
                strNoteName = strNumberInfo;
            }
            
            // Post-decrement: the record gets the current tempId, and the field moves one lower
            // for the next allocation.
            long newId = this.tempId--;
            RecommendData bPhoneInfo = new RecommendData(newId, strNumber, strNumberInfo, strNoteName,bPresInfo.enabled);
            
            this.recommends.put(strNumber, bPhoneInfo);
            this.strangerIds.put(newId, strNumber);
            LogApi.d("Contact_CapabilityApi", "addRecommend uri = " + strOnlyUri + ", only_number = " + strNumber);
        }
    }
    
    /**
     * Clears the number from both strangers and recommends, dropping each entry's cached photo and
     * reverse-id mapping. The two lookups are independent, so a number in both maps is removed
     * from both, and a number in neither only logs.
     */
    public void rmvRecommend(String strNumber)
    {
        if ((strNumber == null) || (strNumber.trim().equals("")))
        {
            return;
        }
        
        PhoneInfo bPhoneInfo = this.strangers.get(strNumber);
        if (null != bPhoneInfo)
        {
            ContactManager.getInstance().removeCachedPhoto(
                    bPhoneInfo.getContactId());
            this.strangerIds.remove(Long.valueOf(bPhoneInfo.getContactId()));
            this.strangers.remove(strNumber);
        }
        
        RecommendData bRecommend = this.recommends.get(strNumber);
        if (bRecommend != null)
        {
            ContactManager.getInstance().removeCachedPhoto(
                    bRecommend.getId());
            this.strangerIds.remove(Long.valueOf(bRecommend.getId()));
            this.recommends.remove(strNumber);
        }
        
        LogApi.d("Contact_CapabilityApi", "rmvRecommend only_number = " + strNumber);
    }
    
    public static boolean supportCabDiscovery()
    {
        return SciCapq.supportCabDiscovery();
    }
    
    /**
     * Resets temporary ids to -11, clears recommends, strangers and their ids together with the
     * temporary photos, then runs addRecommend for every presence key. Strangers are not rebuilt
     * here; they come back only through addStranger.
     */
    private void rebuildRecommends()
    {
        ContactManager.getInstance().clearTempPhotos();
        this.tempId = -11;
        this.recommends.clear();
        this.strangers.clear();
        this.strangerIds.clear();
        for (Map.Entry<String, PresenceInfo2> entry : this.presences.entrySet())
        {
            String k = entry.getKey();
            addRecommend(k);
        }
    }
    
    /**
     * The getters return the live concurrent maps, not copies, so callers see later updates, and
     * their own changes affect this instance.
     */
    public ConcurrentHashMap<String, ContactCapability> getCapabilities()
    {
        return this.capabilities;
    }
    
    public ConcurrentHashMap<String, PresenceInfo2> getPres()
    {
        return this.presences;
    }
    
    public ConcurrentHashMap<String, RecommendData> getRecommends()
    {
        return this.recommends;
    }
    
    public ConcurrentHashMap<String, PhoneInfo> getStranger()
    {
        return this.strangers;
    }
    
    /**
     * Lookups and storage use the only-URI form, while the shown number comes from the raw input.
     * A number that is already a recommend or already a stranger is ignored, so each stranger
     * takes one temporary id.
     */
    public void addStranger(String strNumber)
    {
        String strOnlyUri = SysApi.PhoneUtils.getOnlyUri(strNumber);
        if (this.recommends.get(strOnlyUri) != null)
        {
            return;
        }
        if (this.strangers.get(strOnlyUri) != null)
        {
            return;
        }
        long newId = this.tempId--;
        String strNumberInfo = toUserUri(strNumber);
        // The temporary id fills the id, contact id and raw contact id slots, with an empty name
        // and sort key and 1 in the last argument.
        PhoneInfo bPhoneInfo = new PhoneInfo(newId, newId, newId, strNumberInfo, "", 0, "", 1L);
        this.strangerIds.put(newId, strOnlyUri);
        this.strangers.put(strOnlyUri, bPhoneInfo);
    }
    
    public ConcurrentHashMap<Long, String> getStrangerId()
    {
        return this.strangerIds;
    }
    
    /**
     * Null until a stored icon is decoded or uploadMyIcon sets one.
     */
    public Bitmap getMyIcon()
    {
        return this.myIcon;
    }
    
    public MyInfo2 getMyInfo()
    {
        return this.myInfo;
    }
    
    /**
     * Formats the number and, when the login supports country-code numbers, rebuilds it from the
     * raw input with the country code added. Then it sends a capability query, except for the
     * services number, which is never queried.
     */
    public void requestCapabilities(String strNumber)
    {
        LogApi.d("Contact_CapabilityApi", "requestCapabilities:" + strNumber);
        
        String strUriWithPlus = SysApi.PhoneUtils.phoneNumFomat(strNumber);
        
        if (LoginApi.getIsSuptTelNumberWithCountryCode())
        {
            // This starts again from the raw strNumber, so the phoneNumFomat result is replaced in
            // this branch.
            strUriWithPlus = CountryCodeUtil
                    .addCountryCodeToNumber(strNumber);
        }
        
        LogApi.d("addCountryCodeToNumber", "phoneNumber= " + strNumber
                + "Number= " + strUriWithPlus);
        
        // The services number is compared with the formatted number in URI form, so different
        // spellings of the same number still match.
        String secretaryNum = ContactManager.getInstance().getServicesNumber();
        if ((secretaryNum != null)
                && (SysApi.PhoneUtils.compareUri(secretaryNum, strUriWithPlus)))
        {
            LogApi.d("Contact_CapabilityApi",
                    "requestCapabilities secretary number, no need to send capability query.");
            return;
        }
        // First argument 0 and flag true are fixed for every query sent from here.
        SciCapq.query(0L, strUriWithPlus, true);
    }
    
    /**
     * Unlike requestCapabilities, the country code is added to the user part taken from the
     * formatted URI, and the services-number check runs before that step, on the formatted number.
     */
    public void optionQuery(String strNumber)
    {
        LogApi.d("Contact_CapabilityApi", "optionQuery input phoneNumber:"
                + strNumber);
        String strUriWithPlus = SysApi.PhoneUtils.phoneNumFomat(strNumber);
        
        String secretaryNum = ContactManager.getInstance().getServicesNumber();
        if ((secretaryNum != null)
                && (SysApi.PhoneUtils.compareUri(secretaryNum, strUriWithPlus)))
        {
            LogApi.d("Contact_CapabilityApi",
                    "optionQuery secretary number, no need to send capability query.");
            
            return;
        }
        
        String uriUserPart = SciCfg.getUriUserPart(strUriWithPlus);
        String reqUserPart = uriUserPart;
        
        if (LoginApi.getIsSuptTelNumberWithCountryCode())
        {
            reqUserPart = CountryCodeUtil.addCountryCodeToNumber(uriUserPart);
        }
        
        SciCapq.optionQuery(0L, reqUserPart);
    }
    
    /**
     * Returns 0 only when the network type is not 4 and the server login status is 1. The network
     * is checked first, so with no network NO_NET_ACCESS is returned even when the user is logged
     * out.
     */
    public int checkNetStaus()
    {
        // network type 4: no network
        if (4 == SysApi.NetUtils
                .getNetworkType(this.context))
        {
            return NO_NET_ACCESS;
        }
        
        // login status 1: logged in to the server
        int iLoginStatus = SciSys.getServerLoginStatus();
        if (1 != iLoginStatus)
        {
            return CONNECT_SERVER_FAILED;
        }
        
        return 0;
    }
    
    /**
     * Network problems come back as NO_NET_ACCESS or CONNECT_SERVER_FAILED unchanged, while any
     * SciCapq failure becomes 1. Callers can therefore tell connection problems from request
     * failures. The buddy and block-list methods below follow the same pattern.
     */
    public int addGrp(String strAccount, String strGrp)
    {
        int result = checkNetStaus();
        if (ZOK != result)
        {
            return result;
        }
        
        result = SciCapq.addGrp(0L, strAccount, strGrp);
        if (ZOK == result)
        {
            return 0;
        }
        return 1;
    }
    
    public int rmvGrp(String strAccount)
    {
        int result = checkNetStaus();
        if (ZOK != result)
        {
            return result;
        }
        
        result = SciCapq.rmvGrp(0L, strAccount);
        if (ZOK == result)
        {
            return 0;
        }
        return 1;
    }
    
    /**
     * The formatted URI is sent both as the buddy URI and as its display name, and the buddy
     * always goes into RCS_GRP. The local maps are not changed here.
     */
    public int addBuddy(String strNumber)
    {
        String pcBuddyUri = SysApi.PhoneUtils.phoneNumFomat(strNumber);
        int result = checkNetStaus();
        if (ZOK != result)
        {
            return result;
        }
        result = SciCapq.addBuddy(0L, RCS_GRP, pcBuddyUri, pcBuddyUri);
        if (ZOK == result)
        {
            return 0;
        }
        return 1;
    }
    
    public int setNoteName(String strNumber, String noteName)
    {
        // note names are cut to at most 128 characters
        String strNoteName = noteName;
        // Example: a 200-character name is cut to its first 128 characters, a 128-character name
        // takes the branch but stays the same, and null is passed on as is.
        if ((noteName != null) && (noteName.length() >= 128))
        {
            strNoteName = noteName.substring(0, 128);
        }
        String pcBuddyUri = SysApi.PhoneUtils.phoneNumFomat(strNumber);
        int result = checkNetStaus();
        if (ZOK != result)
        {
            return result;
        }
        result = SciCapq.setBuddyNickName(0L, RCS_GRP, pcBuddyUri, strNoteName);
        if (ZOK == result)
        {
            return 0;
        }
        return 1;
    }
    
    /**
     * Removes the buddy from RCS_GRP on the server side only; presences and recommends are left as
     * they are.
     */
    public int rmvBuddy(String strNumber)
    {
        String pcBuddyUri = SysApi.PhoneUtils.phoneNumFomat(strNumber);
        int result = checkNetStaus();
        if (ZOK != result)
        {
            return result;
        }
        
        result = SciCapq.rmvBuddy(0L, RCS_GRP, pcBuddyUri);
        if (ZOK == result)
        {
            return 0;
        }
        return 1;
    }
    
    /**
     * Does not check the network. A presence with a nonzero updateTime is deleted from the
     * provider and the map and counts as success; any other presence is refused through SciCapq.
     * The recommend is dropped in every case, even when no presence exists, and then the result
     * stays 1.
     */
    public int refuseBuddy(String strNumber)
    {
        int result = 1;
        String pcBuddyUri = SysApi.PhoneUtils.phoneNumFomat(strNumber);
        String onlyUri = SysApi.PhoneUtils.getOnlyUri(pcBuddyUri);
        if ((onlyUri == null) || (onlyUri.trim().equals("")))
        {
            return 1;
        }
        PresenceInfo2 bPresInfo = this.presences.get(onlyUri);
        if (bPresInfo != null)
        {
            // Example: updateTime 5 deletes locally and returns 0 without contacting SciCapq,
            // while updateTime 0 returns the mapped result of SciCapq.refuseBuddy.
            if (0L != bPresInfo.updateTime)
            {
                deleteFromDb(CapabilityProvider.PRES_URI, "only_number =? ", new String[] { onlyUri });
                this.presences.remove(onlyUri);
                result = 0;
            }
            else
            {
                result = SciCapq.refuseBuddy(0L, pcBuddyUri);
            }
        }
        RecommendData bRecommend = this.recommends.get(onlyUri);
        if (bRecommend != null)
        {
            this.strangerIds.remove(Long.valueOf(bRecommend.getId()));
            this.recommends.remove(onlyUri);
        }
        
        if (result == 0)
        {
            return 0;
        }
        return 1;
    }
    
    /**
     * nickName is passed to SciCapq as given, without the 128-character cut that setNoteName
     * applies.
     */
    public int addBlkBuddy(String strNumber, String nickName)
    {
        String pcBuddyUri = SysApi.PhoneUtils.phoneNumFomat(strNumber);
        int result = checkNetStaus();
        if (ZOK != result)
        {
            return result;
        }
        
        result = SciCapq.addBlkBuddy(0L, pcBuddyUri, nickName);
        if (ZOK == result)
        {
            return 0;
        }
        return 1;
    }
    
    public int rmvBlkBuddy(String strNumber)
    {
        String pcBuddyUri = SysApi.PhoneUtils.phoneNumFomat(strNumber);
        int result = checkNetStaus();
        if (ZOK != result)
        {
            return result;
        }
        result = SciCapq.rmvBlkBuddy(0L, pcBuddyUri);
        if (ZOK == result)
        {
            return 0;
        }
        return 1;
    }
    
    /**
     * The presence-rule methods skip checkNetStaus, so they return only 0 or 1 and never the
     * network codes.
     */
    public int getPresenceRules(String strNumber)
    {
        String pcBuddyUri = SysApi.PhoneUtils.phoneNumFomat(strNumber);
        int result = SciCapq.getPresenceRules(0L, pcBuddyUri);
        if (ZOK == result)
        {
            return 0;
        }
        return 1;
    }
    
    /**
     * iPresence and iOperationType are passed through unchanged.
     */
    public int putPresenceRules(long iPresence, String strNumber, int iOperationType)
    {
        String pcBuddyUri = SysApi.PhoneUtils.phoneNumFomat(strNumber);
        int result = SciCapq.putPresenceRules(iPresence, pcBuddyUri, iOperationType);
        if (ZOK == result) {
            return 0;
        }
        return 1;
    }
    
    public int delPresenceRules(long iPresence, String strNumber)
    {
        String pcBuddyUri = SysApi.PhoneUtils.phoneNumFomat(strNumber);
        int result = SciCapq.delPresenceRules(iPresence, pcBuddyUri);
        if (ZOK == result) {
            return 0;
        }
        return 1;
    }
    
    public boolean getDispControl(long iDispContl)
    {
        return SciCapq.getDispControl(iDispContl);
    }
    
    /**
     * Checks the length for the field type and returns 2 when the value is too long. Then it
     * checks the network, returning 1 for any network problem rather than the network code. It
     * uploads the value and, on success, copies it into myInfo. pcValue must not be null, because
     * its length is read first.
     */
    public int uploadMyInfo(long iOperType, String pcValue)
    {
        // Example: a 300-character nickname returns 2 before any network check, while a
        // 300-character note passes its 512 limit.
        int len = pcValue.length();
        switch ((int)iOperType) {
        case EN_CAPQ_PRES_UPLOAD_STATUS:
            break;
        case EN_CAPQ_PRES_UPLOAD_NOTE:
            if (len > 512) {
                return 2;
            }
            break;
        case EN_CAPQ_PRES_UPLOAD_NICKNAME:
            if (len > 256) {
                return 2;
            }
            break;
        case EN_CAPQ_PRES_UPLOAD_HOMEPAGE:
            if (len > 256) {
                return 2;
            }
            break;
        case EN_CAPQ_PRES_UPLOAD_SOCIALNETWORK:
            if (len > 512) {
                return 2;
            }
            break;
        }
        int result = checkNetStaus();
        if (ZOK != result) {
            return 1;
        }
        result = SciCapq.uploadMyInfo(iOperType, pcValue);
        if (ZOK == result) {
            // myInfo changes only after SciCapq accepts the upload, so a failed upload leaves the
            // local profile as it was.
            switch ((int)iOperType) {
            case EN_CAPQ_PRES_UPLOAD_NOTE:
                this.myInfo.setNote(pcValue);
                break;
            case EN_CAPQ_PRES_UPLOAD_NICKNAME:
                this.myInfo.setNickName(pcValue);
                break;
            case EN_CAPQ_PRES_UPLOAD_HOMEPAGE:
                this.myInfo.setHomePage(pcValue);
                break;
            case EN_CAPQ_PRES_UPLOAD_SOCIALNETWORK:
                this.myInfo.setSocialNetwork(pcValue);
                break;
            case EN_CAPQ_PRES_UPLOAD_STATUS:
                // An empty status (removeItem) is the status a new user starts with.
                this.myInfo.setStatus(len == 0 ? STAT_ONLINE : Integer.parseInt(pcValue));
                break;
            }
        }
        if (ZOK == result) {
            return 0;
        }
        return 1;
    }
    
    /**
     * Sets myIcon before uploading, writes the bitmap as sa_my_icon.png, and restores the previous
     * bitmap when the file is over 48000 bytes (returning 3) or the upload fails (returning 1). A
     * network problem returns 1 before anything changes.
     */
    public int uploadMyIcon(Bitmap bitmap)
    {
        int result = checkNetStaus();
        if (ZOK != result) {
            return 1;
        }
        // The size check and the upload read the file through this path, so it has to match the
        // directory that openFileOutput in writeMyIcon writes to.
        String PATH = FileUtils.getAppPath(this.context);
        Bitmap bakBitmap = this.myIcon;
        this.myIcon = bitmap;
        
        String filename = "sa_my_icon.png";
        
        FileUtils.createDir(PATH + "/files");
        String path = PATH + "/files" + "/" + filename;
        
        writeMyIcon(bitmap, filename);
        long fileSize = FileUtils.getFileSize(path);
        LogApi.d("Contact_CapabilityApi", "uploadMyIcon fileSize = " + fileSize);
        // Example: a 50000-byte file is rejected with 3 and the old icon is restored, while
        // exactly 48000 bytes is still accepted.
        if (fileSize > 48000L)
        {
            this.myIcon = bakBitmap;
            return 3;
        }
        result = SciCapq.uploadMyInfo(EN_CAPQ_PRES_UPLOAD_ICON, path);
        if (result != ZOK)
        {
            this.myIcon = bakBitmap;
        }
        if (ZOK == result)
        {
            return 0;
        }
        return 1;
    }
    
    /**
     * Updates enabled on the presence and the rcsUser flag of the matching recommend, then queues
     * the full PRES_URI row as an insert. Returns 0 without writing when the flag already matches,
     * and 1 when the number cannot be reduced or has no presence.
     */
    public int setReadFlag(String strNumber, boolean bReadFlag)
    {
        LogApi.d("Contact_CapabilityApi", "phoneNumber = " + strNumber + ", bReadFlag = " + bReadFlag);
        
        String strUriWithPlus = SysApi.PhoneUtils.phoneNumFomat(strNumber);
        String pcOnlyNumber = SysApi.PhoneUtils.getOnlyUri(strUriWithPlus);
        if ((pcOnlyNumber == null) || (pcOnlyNumber.trim().equals("")))
        {
            return 1;
        }
        PresenceInfo2 bPresInfo = this.presences.get(pcOnlyNumber);
        if (bPresInfo == null)
        {
            LogApi.d("Contact_CapabilityApi", "setReadFlag presInfo is null, phoneNumber = " + strUriWithPlus + ", pcOnlyNumber = " + pcOnlyNumber);
            return 1;
        }
        if (bPresInfo.enabled == bReadFlag) {
            return 0;
        }
        bPresInfo.enabled = bReadFlag;
        this.presences.put(pcOnlyNumber, bPresInfo);
        RecommendData boRecommend = this.recommends.get(pcOnlyNumber);
        if (boRecommend != null)
        {
            // The read flag is stored through setRcsUser; getNotReadNum counts recommends whose
            // isRcsUser is false.
            boRecommend.setRcsUser(bReadFlag);
            this.recommends.put(pcOnlyNumber, boRecommend);
        }
        
        ContentValues values = buildPresenceValues(pcOnlyNumber, bPresInfo);
        if (values == null) {
            return 1;
        }
        // The row is only queued; it reaches the provider when the batch timer fires, so a
        // loadPresences call before then still reads the old bRead value.
        insertToDb(CapabilityProvider.PRES_URI, values);
        return 0;
    }
    
    /**
     * Walks all phone rows sorted by sort_key and keeps one entry per only-number for contacts
     * that have an RCS-type capability and are not blocked. A phone with no presence is still
     * included, and null is passed to toContactEntry for it.
     */
    public List<PhoneInfo> getWhoCanSeeMeList()
    {
        Cursor cursor = null;
        List<PhoneInfo> phones = new ArrayList<PhoneInfo>();
        Map<String, String> onlyNumbers = new HashMap<String, String>();
        try
        {
            cursor = this.context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, 
                    null, null, "sort_key asc");
            if (cursor == null) 
            {
                return phones;
            }
            if (!cursor.moveToFirst()) 
            {
                return phones;
            }
            
            // data1 holds the phone number and data2 the phone type in the contacts Phone table.
            int idIdx = cursor.getColumnIndex("_id");
            int contactIdIdx = cursor.getColumnIndex("contact_id");
            int rawContactIdIdx = cursor.getColumnIndex("raw_contact_id");
            int numIdx = cursor.getColumnIndex("data1");
            int nameIdx = cursor.getColumnIndex("display_name");
            int typeIdx = cursor.getColumnIndex("data2");
            int sortKeyIdx = cursor.getColumnIndex("sort_key");
            int photoIdIdx = cursor.getColumnIndex("photo_id");
            do
            {
                String strNumber = cursor.getString(numIdx);
                String strUriWithPlus = SysApi.PhoneUtils.phoneNumFomat(strNumber);
                String onlyNumber = SysApi.PhoneUtils.getOnlyUri(strUriWithPlus);

                // Deduplicates by only-number. The first accepted row in sort_key order wins, and
                // later rows for the same number are skipped.
                if ((onlyNumber == null) || (onlyNumber.trim().equals("")) || (onlyNumbers.get(onlyNumber) != null))
                {
                    continue;
                }

                ContactCapability boCapability = this.capabilities.get(onlyNumber);
                
                if (boCapability == null)
                {
                    LogApi.d("Contact_CapabilityApi", "getWhoCanSeeMeList boCapability is null , strNumber = " + strUriWithPlus + ", pcOnlyUri = " + onlyNumber);
                }
                else
                {
                    int type = boCapability.getRcsType();
                    if ((type != USER_TYPE_RCS) && (type != USER_TYPE_RCS_RCSE))
                    {
                        LogApi.d("Contact_CapabilityApi", "getWhoCanSeeMeList type != USER_TYPE_RCS , strNumber = " + strUriWithPlus + ", pcOnlyUri = " + onlyNumber);
                    }
                    else
                    {

                        PresenceInfo2 bPresInfo = this.presences.get(onlyNumber);
                        if ((null != bPresInfo) && (bPresInfo.friendRelation == EN_CAPQ_PRES_BLOCK))
                        {
                            LogApi.d("Contact_CapabilityApi", "getWhoCanSeeMeList iFriendRelation =  EN_CAPQ_PRES_BLOCK, strNumber = " + strUriWithPlus + ", pcOnlyUri = " + onlyNumber);
                        }
                        else
                        {
                            long id = cursor.getLong(idIdx);
                            long contactId = cursor.getLong(contactIdIdx);
                            long rawContactId = cursor.getLong(rawContactIdIdx);
                            String displayName = cursor.getString(nameIdx);
                            int phoneType = cursor.getInt(typeIdx);
                            String sortKey = cursor.getString(sortKeyIdx);
                            long photoId = cursor.getLong(photoIdIdx);

                            PhoneInfo bPhoneInfo = new PhoneInfo(id, contactId, rawContactId, strUriWithPlus, displayName,
                                    phoneType, sortKey, photoId);
                            bPhoneInfo.setCapability(boCapability);
                            // The capability object attached here is the shared map entry, not a
                            // copy.
                            bPhoneInfo.setPresence(PresenceInfo2.toContactEntry(bPresInfo));
                            phones.add(bPhoneInfo);
                            onlyNumbers.put(onlyNumber, onlyNumber);
                        }
                    }
                }
            }
            while (cursor.moveToNext());
        }
        catch (Exception e)
        {
            LogApi.e("Contact_CapabilityApi", "getWhoCanSeeMeList Exception " + e);
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
        onlyNumbers.clear();
        return phones;
    }
    
    /**
     * Counts recommends whose isRcsUser flag is false. setReadFlag stores the read flag there, so
     * the count is the number of unread recommends.
     */
    public int getNotReadNum()
    {
        int count = 0;
        for (Map.Entry<String, RecommendData> entry : this.recommends.entrySet())
        {
            RecommendData boRecommend = entry.getValue();
            if ((null != boRecommend) && (!boRecommend.isRcsUser())) {
                count++;
            }
        }
        LogApi.d("Contact_CapabilityApi", "getNotReadNum notReadNum is " + count);
        return count;
    }
    
    /**
     * Counts every recommend, including those getRecommendList would leave out because the number
     * is now in the phone book or lacks a capability or presence.
     */
    public int getRecommendNum()
    {
        return this.recommends.size();
    }
    
    /**
     * Builds a new list of recommends that still have a capability and a presence and are not in
     * the phone book, attaching both to each RecommendData, then sorts it. The RecommendData
     * objects themselves are the shared map values, so the attached data is visible through
     * recommends too.
     */
    public List<RecommendData> getRecommendList()
    {
        // Read once per call from the contacts provider, so a number added to the phone book after
        // its recommend was created drops out of the list.
        Map<String, String> pcPhoneNumbers = getPhoneBookNumbers();
        List<RecommendData> list = new ArrayList<RecommendData>();
        
        for (Map.Entry<String, RecommendData> entry : this.recommends.entrySet())
        {
            RecommendData boRecommend = entry.getValue();
            if (boRecommend == null)
            {
                LogApi.d("Contact_CapabilityApi", "getRecommendList boRecommend is null.");
                continue;
            }
            String pcOnlyUri = boRecommend.getNumber();
            ContactCapability boCapability = this.capabilities.get(pcOnlyUri);
            if (boCapability == null)
            {
                LogApi.d("Contact_CapabilityApi", "getRecommendList boCapability is null, pcOnlyUri = " + pcOnlyUri);
            }
            else
            {
                PresenceInfo2 bPresInfo = this.presences.get(pcOnlyUri);
                if (bPresInfo == null)
                {
                    LogApi.d("Contact_CapabilityApi", "getRecommendList presInfo is null, pcOnlyUri = " + pcOnlyUri);
                }
                else if (pcPhoneNumbers.containsKey(pcOnlyUri))
                {
                    LogApi.d("Contact_CapabilityApi", "getRecommendList strNumber in contact, pcOnlyUri = " + pcOnlyUri);
                }
                else
                {
                    PresenceInfo presenceInfo = PresenceInfo2.toContactEntry(bPresInfo);
                    boRecommend.setCapability(boCapability);
                    boRecommend.setPresence(presenceInfo);
                    list.add(boRecommend);
                }
            }
        }
        // Sorted by capability last-check time in ascending order; the comparator relies on
        // setCapability having run for every element just above.
        Collections.sort(list, new RecommendComparator());
        pcPhoneNumbers.clear();
        
        return list;
    }
    
    /**
     * Deletes both icon files, blanks all five icon fields and queues the updated row. The map
     * changes at once; the provider row changes only at the next flush.
     */
    public void clearBuddyIcon(String pcOnlyUri)
    {
        LogApi.d("Contact_CapabilityApi","clearIcon enter, pcOnlyUri = " + pcOnlyUri);
        PresenceInfo2 bPresInfo = this.presences.get(pcOnlyUri);
        if (bPresInfo == null)
        {
            LogApi.d("Contact_CapabilityApi", "clearIcon presInfo = null, pcOnlyUri = " + pcOnlyUri);
            return;
        }
        FileUtils.deleteFile(bPresInfo.iconPath);
        FileUtils.deleteFile(bPresInfo.hdIconPath);
        bPresInfo.iconPath = "";
        bPresInfo.etag = "";
        bPresInfo.iconMd5 = "";
        bPresInfo.hdIconPath = "";
        bPresInfo.hdEtag = "";
        
        this.presences.put(pcOnlyUri, bPresInfo);
        ContentValues values = buildPresenceValues(pcOnlyUri, bPresInfo);
        if (values == null) {
            return;
        }
        insertToDb(CapabilityProvider.PRES_URI, values);
    }
    
    /**
     * Always returns 0, even when opening or compressing fails; failures appear only in the log.
     */
    private int writeMyIcon(Bitmap pic, String filename)
    {
        FileOutputStream fos = null;
        try
        {
            // MODE_PRIVATE replaces any earlier file with this name, so each upload overwrites the
            // last icon.
            fos = this.context.openFileOutput(filename, Context.MODE_PRIVATE);
            // The quality value 90 is ignored for PNG, which is lossless, so the file size depends
            // only on the bitmap.
            pic.compress(Bitmap.CompressFormat.PNG, 90, fos);
        }
        catch (Exception e)
        {
            LogApi.e("Contact_CapabilityApi", "writeMyIcon Exception " + e);
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                    LogApi.e("Contact_CapabilityApi", "writeMyIcon close Exception " + e);
                }
            }
        }
        return 0;
    }
    
    /**
     * Deletes are applied at once, while inserts wait up to 30 seconds in pendingOps. While inserts
     * wait, the delete is also queued after them, so a queued insert does not bring the row back.
     */
    private void deleteFromDb(Uri uri, String selection, String[] selectionArgs)
    {
        // The delete applied now goes in its own one-item batch, separate from the queued inserts.
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(uri);
        builder.withSelection(selection, selectionArgs);
        operationList.add(builder.build());
        synchronized (this.pendingOps)
        {
            // With an empty queue no queued insert could bring the row back, so nothing is added
            // to it.
            if (!this.pendingOps.isEmpty())
            {
                this.pendingOps.add(builder.build());
            }
        }
        try
        {
            // Runs on the caller's thread without holding the pendingOps lock.
            ContentProviderResult[] results = this.context.getContentResolver().applyBatch(CapabilityProvider.AUTHORITY, operationList);
            LogApi.d("Contact_CapabilityApi", 
                    "deleteFromDB end applyBatch refuseBuddyforCAB, there are ops delete success!---CAB " + results.length + "/" + operationList.size());
        }
        catch (RemoteException e)
        {
            LogApi.e("Contact_CapabilityApi", "deleteFromDB Exception " + e);
        }
        catch (OperationApplicationException e)
        {
            LogApi.e("Contact_CapabilityApi", "deleteFromDB Exception2 " + e);
        }
    }
    
    // Queues the insert and applies all queued operations in one batch 30 seconds later.
    private void insertToDb(Uri uri, ContentValues values)
    {
        boolean schedule;
        synchronized (this.pendingOps)
        {
            this.pendingOps.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
            // Flag read and cleared under the lock, so when several callers race, only one of them
            // starts a timer.
            schedule = this.flushScheduled;
            this.flushScheduled = false;
        }
        // Every flush uses a new Timer with a single delayed task.
        if (schedule)
        {
            new Timer().schedule(new TimerTask()
            {
                public final void run()
                {
                    synchronized (CapabilityApi.this.pendingOps)
                    {
                        try
                        {
                            ArrayList<ContentProviderOperation> pendingOpsClone;
                            // The copy is taken and the batch applied while still holding the
                            // lock, so inserts arriving meanwhile wait until the batch has
                            // finished.
                            pendingOpsClone = (ArrayList<ContentProviderOperation>)CapabilityApi.this.pendingOps.clone();
                            CapabilityApi.this.pendingOps.clear();
                            ContentProviderResult[] results = CapabilityApi.this.context.
                                    getContentResolver().
                                    applyBatch(CapabilityProvider.AUTHORITY,pendingOpsClone);
                            pendingOpsClone.clear();
                            LogApi.d("Contact_CapabilityApi",
                                    "updateDB pendingOperations OK count:" + pendingOpsClone.size());
                        }
                        catch (Exception e)
                        {
                            LogApi.e("Contact_CapabilityApi",
                                    "updatgeDB applyBatch caught exception " + e);
                        }
                        
                        // Reset even after a failed batch. The queue was cleared before
                        // applyBatch, so failed operations are not applied again.
                        CapabilityApi.this.flushScheduled = true;
                    }
                    
                }
            }, 30000L);
        }
    }
    
    /**
     * Turns a presence into the PRES_URI column set that loadPresences reads, with enabled stored
     * in bRead and updateTime in userType. Returns null only for a null presence.
     */
    private static ContentValues buildPresenceValues(String onlyNumber, PresenceInfo2 bPresInfo)
    {
        if (bPresInfo == null)
        {
            LogApi.d("Contact_CapabilityApi", "getPresenceValues presInfo is null.");
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("only_number", onlyNumber);
        values.put("sip_number", bPresInfo.buddyUri);
        values.put("relation", Integer.valueOf(bPresInfo.friendRelation));
        values.put("sGroup", bPresInfo.groupName);
        values.put("ideviceType", Integer.valueOf(bPresInfo.deviceType));
        values.put("autoDiscoveryFlag", Integer.valueOf(bPresInfo.autoDiscoveryFlag));
        values.put("iconPath",bPresInfo.iconPath);
        values.put("iconEtag", bPresInfo.etag);
        values.put("iconMD5", bPresInfo.iconMd5);
        values.put("HDIconPath",bPresInfo.hdIconPath);
        values.put("HDIconEtag", bPresInfo.hdEtag);
        
        values.put("nickName", bPresInfo.nickName);
        values.put("noteName", bPresInfo.localNickName);
        values.put("homePage", bPresInfo.homePage);
        values.put("SocialNetwork", bPresInfo.socialNetwork);
        values.put("note", bPresInfo.selfNote);
        values.put("bRead", Boolean.valueOf(bPresInfo.enabled));
        values.put("userType", Long.valueOf(bPresInfo.updateTime));
        
        return values;
    }
    
    
    /**
     * Opens only the last path segment from app-private files and decodes it into myIcon. Example:
     * a stored path ending in /files/sa_my_icon.png opens sa_my_icon.png, and a bare name without
     * a slash is used unchanged. Returns false for a blank path, a missing file or a failed close.
     */
    boolean updateMyIcon(String newMyIconDir)
    {
        LogApi.d("Contact_CapabilityApi", "updateMyIcon:newMyIconDir = " + newMyIconDir);
        if ((newMyIconDir == null) || (newMyIconDir.trim().equals(""))) {
            LogApi.d("Contact_CapabilityApi", "newMyIconDir is null.");
            return false;
        }
        String filename = newMyIconDir;
        if (newMyIconDir.lastIndexOf("/") > 0) {
            filename = newMyIconDir.substring(newMyIconDir.lastIndexOf("/") + 1);
        }
        LogApi.d("Contact_CapabilityApi", "filename:" + filename);
        try
        {
            FileInputStream fis = this.context.openFileInput(filename);
            if (fis != null)
            {
                // decodeStream returns null for data it cannot decode, which still sets myIcon to
                // null and returns true.
                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                this.myIcon = bitmap;
                try
                {
                    fis.close();
                }
                catch (IOException e)
                {
                    LogApi.e("Contact_CapabilityApi", "updateMyIcon close file failed, Exception " + e);
                    return false;
                }
                LogApi.d("Contact_CapabilityApi", "updateMyIcon success.");
                return true;
            }
            LogApi.d("Contact_CapabilityApi", "open input is null.");
        }
        catch (FileNotFoundException e)
        {
            LogApi.e("Contact_CapabilityApi", "updateMyIcon Exception " + e);
        }
        return false;
    }
    
    /**
     * Same normalisation as in createInstance, but from the current user info instead of the last
     * one. Returns null when there is no user name.
     */
    private static String getCurrentUserUri()
    {
        String strUseName = null;
        SciLoginUserInfo scUserInfo = SciCfg.getCurUserInfo();
        if ((scUserInfo != null) && (scUserInfo.userName != null) && (!scUserInfo.userName.trim().equals("")))
        {
            String strOnlyUri = SciCfg.adjustNumberToUriX(scUserInfo.userName);
            strUseName = SciCfg.getUriUserPart(strOnlyUri);
        }
        else
        {
            LogApi.d("Contact_CapabilityApi", "getCurUserName scUserInfo is null");
        }
        return strUseName;
    }

    /**
     * Static receiver registered in createInstance. When a message to a peer fails, it sends an
     * option query for that peer's URI; an empty or missing peer is ignored.
     */
    private static BroadcastReceiver fileFailedReceiver = new BroadcastReceiver()
    {
        public final void onReceive(Context context, Intent intent)
        {
            String from = intent.getStringExtra("com.huawei.rcs.MESSAGE_FAILED_PEERURI");
            LogApi.d("Contact_CapabilityApi", "mFileFailedReceiver peerUri = " + from);
            if (!TextUtils.isEmpty(from))
            {
                SciCapq.optionQuery(0L,from);
            }
        }
    };
    
    /**
     * The engine calls it on its own thread; the buddy-info callbacks hand their work to the
     * single executor.
     */
    private SciCapqCb.Callback sciCallback = new CapabilityCallback(this);
    
    /**
     * The three send methods differ only in their log line; all of them end in
     * sendInterfaceBroadcast.
     */
    private void sendPhoneChangeBroadcast(String onlyNumber)
    {
        LogApi.d("Contact_CapabilityApi", "sendBroadcastPhoneChange " + onlyNumber);
        sendInterfaceBroadcast(onlyNumber);
    }
    
    void sendRecommendChangeBroadcast(String onlyNumber)
    {
        LogApi.d("Contact_CapabilityApi", "sendBroadcastRecommendChange " + onlyNumber);
        sendInterfaceBroadcast(onlyNumber);
    }
    
    void sendStrangerChangeBroadcast(String onlyNumber)
    {
        LogApi.d("Contact_CapabilityApi", "sendBroadcastStrangerChange " + onlyNumber);
        sendInterfaceBroadcast(onlyNumber);
    }
    
    /**
     * Sends PHONEINFO_CHANGED carrying the Phone that ContactApi returns for the number. Nothing
     * is sent when no Phone is found.
     */
    private void sendInterfaceBroadcast(String onlyNumber)
    {
        Intent intent = new Intent("com.huawei.rcs.contact.PHONEINFO_CHANGED");
        Phone boPhone = ContactApi.getPhone(onlyNumber);
        if (boPhone == null)
        {
            LogApi.e("HRCS", "sendNewInterfaceBroadcast phone is null, number = " + onlyNumber);
            return;
        }
        intent.putExtra("phone", boPhone);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }
    
    /**
     * Returns null when the number has no phone rows. Callers treat null as "not in the phone
     * book".
     */
    static ArrayList<Long> getPhoneIds(String onlyNumber)
    {
        ConcurrentHashMap<String, ArrayList<Long>> phoneIds = ContactManager.getInstance().getContactIdsByNumber();
        return phoneIds.get(onlyNumber);
    }
    
    // Updates the contact photo from the first phone of the contact whose buddy is in active relation.
    private void updatePhotoForPhones(String pcOnlyUri, ArrayList<Long> phoneIdList)
    {
        ConcurrentHashMap<Long, PhoneInfo> phones = ContactManager.getInstance().getPhonesById();
        
        // Walks the contact's phones in list order; the loop ends at the first phone with a
        // relation-2 presence.
        int size = phoneIdList.size();
        for (int i = 0; i < size; i++)
        {
            Long id = phoneIdList.get(i);
            
            PhoneInfo boPhone = phones.get(id.longValue());
            if (boPhone == null)
            {
                LogApi.d("Contact_CapabilityApi", "multiPhoneOnContact boPhone is null.");
            }
            else
            {
                // getDisplayname supplies the number that is reduced and compared below.
                String strNumber = boPhone.getDisplayname();
                String pcOnlyNumber = SysApi.PhoneUtils.getOnlyUri(strNumber);
                if ((pcOnlyNumber == null) || (pcOnlyNumber.trim().equals(""))) {
                    continue;
                }
                PresenceInfo2 bPresInfo = this.presences.get(pcOnlyNumber);
                // Phones without a presence, or whose relation is not 2, are skipped and the loop
                // goes on.
                if ((bPresInfo == null) || (bPresInfo.friendRelation != 2)) {
                    continue;
                }
                if (SysApi.PhoneUtils.compareUri(pcOnlyUri, strNumber))
                {
                    // Any nonzero return counts as a failed photo update, and the buddy's stored
                    // icon is cleared.
                    long retValue = ContactManager.getInstance().updateContactPhoto2(boPhone.getContactId(), bPresInfo.iconPath);
                    if (0L != retValue)
                    {
                        clearBuddyIcon(pcOnlyNumber);
                        LogApi.d("Contact_CapabilityApi", "multiPhoneOnContact update photo failed, contactId = " + boPhone.getContactId() + ", strNumber = " + strNumber + ", pcOnlyNumber = " + pcOnlyNumber);
                    }
                }
                // Returns after the first phone with a relation-2 presence, whether or not its URI
                // matched, so later phones of the contact are not checked.
                return;
            }
        }
    }
    
    /**
     * Null and empty strings are returned unchanged. The print methods pass names, notes and
     * similar personal fields through here before logging them.
     */
    static String encryptText(String strSource)
    {
        if ((null != strSource) && (strSource.length() > 0)) {
            return SciSys.encryptData(strSource);
        }
        return strSource;
    }
    
    /**
     * Falls back to the input when SciCfg gives no user part, so the result is empty only when the
     * input is.
     */
    static String toUserUri(String msisdn)
    {
        String strNumber = SciCfg.getUriUserPart(msisdn);
        if (TextUtils.isEmpty(strNumber)) {
            strNumber = msisdn;
        }
        return strNumber;
    }
    
    /**
     * A null capability gives all flags false, the same defaults SyncBuddyInfoThread builds
     * inline.
     */
    private SciCapqCb.CAP buildCap(ContactCapability boCapability)
    {
        SciCapqCb.CAP stCap = new SciCapqCb.CAP();
        if (boCapability == null)
        {
            stCap.bIsSuptIm = false;
            stCap.bIsSuptFt = false;
            stCap.bIsSuptIs = false;
            stCap.bIsSuptVs = false;
            stCap.bIsSuptSp = false;
            stCap.bIsSuptDp = false;
            stCap.bIsSuptMt = false;
            stCap.bIsSuptCs = false;
            stCap.bIsSuptAc = false;
            stCap.bIsSuptVc = false;
            stCap.bIsSuptSms = false;
            stCap.bIsSuptLs = false;
            stCap.bIsSuptNab = false;
            stCap.bIsSuptPs = false;
            stCap.bIsSuptFTvHTTP = false;
            stCap.bIsSuptBarCycle = false;
            return stCap;
        }
        stCap.bIsSuptIm = boCapability.isSuptIm();
        stCap.bIsSuptFt = boCapability.isSuptFt();
        stCap.bIsSuptIs = boCapability.isSuptIs();
        stCap.bIsSuptVs = boCapability.isSuptVs();
        stCap.bIsSuptSp = boCapability.isSuptSp();
        stCap.bIsSuptDp = boCapability.isSuptDp();
        stCap.bIsSuptMt = boCapability.isSuptMt();
        stCap.bIsSuptCs = boCapability.isSuptCs();
        stCap.bIsSuptAc = boCapability.isSuptAc();
        stCap.bIsSuptVc = boCapability.isSuptVc();
        stCap.bIsSuptSms = boCapability.isSuptSms();
        stCap.bIsSuptLs = boCapability.isSuptLs();
        stCap.bIsSuptNab = boCapability.isSuptNab();
        stCap.bIsSuptPs = boCapability.isSuptPs();
        stCap.bIsSuptFTvHTTP = boCapability.isSuptFtViaHttp();
        stCap.bIsSuptBarCycle = boCapability.isSuptBarCycle();
        return stCap;
    }
    
    /**
     * Column names match those loadCapabilities reads, so a row written here loads back into the
     * same ContactCapability fields. capability.stCap must be non-null.
     */
    private ContentValues getCapabilityValuesByCapInfo(String onlyNumber, String sipNumber, SciCapqCb.CAP_INFO capability)
    {
        if (capability == null)
        {
            LogApi.d("Contact_CapabilityApi", "getCapabilityValuesByCapInfo capability is null.");
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("only_number", onlyNumber);
        values.put("sip_number", sipNumber);
        values.put("iActiveStatus", Integer.valueOf(capability.iActiveStatus));
        values.put("iRCSType", Integer.valueOf(capability.iRCSType));
        values.put("iLastCheckTime", Long.valueOf(capability.iLastCheckTime));
        values.put("bIsSuptIm", Boolean.valueOf(capability.stCap.bIsSuptIm));
        values.put("bIsSuptFt", Boolean.valueOf(capability.stCap.bIsSuptFt));
        values.put("bIsSuptFTvHTTP", Boolean.valueOf(capability.stCap.bIsSuptFTvHTTP));
        values.put("bIsSuptIs", Boolean.valueOf(capability.stCap.bIsSuptIs));
        values.put("bIsSuptVs", Boolean.valueOf(capability.stCap.bIsSuptVs));
        values.put("bIsSuptSp", Boolean.valueOf(capability.stCap.bIsSuptSp));
        values.put("bIsSuptDp", Boolean.valueOf(capability.stCap.bIsSuptDp));
        values.put("bIsSuptMt", Boolean.valueOf(capability.stCap.bIsSuptMt));
        values.put("bIsSuptCs", Boolean.valueOf(capability.stCap.bIsSuptCs));
        values.put("bIsSuptAc", Boolean.valueOf(capability.stCap.bIsSuptAc));
        values.put("bIsSuptVc", Boolean.valueOf(capability.stCap.bIsSuptVc));
        values.put("bIsSuptSms", Boolean.valueOf(capability.stCap.bIsSuptSms));
        values.put("bIsSuptLs", Boolean.valueOf(capability.stCap.bIsSuptLs));
        values.put("bIsSuptNab", Boolean.valueOf(capability.stCap.bIsSuptNab));
        values.put("bIsSuptPs", Boolean.valueOf(capability.stCap.bIsSuptPs));
        values.put("bIsSuptBarCycle", Boolean.valueOf(capability.stCap.bIsSuptBarCycle));
        return values;
    }
    
    /**
     * Names, notes, group and home page go through encryptText, while the URI, icon paths, etags
     * and the MD5 are logged as they are.
     */
    void printBuddyDbInfo(String tag, SciCapqCb.BUDDY_PRES_DB_INFO buddyInfo)
    {
        LogApi.d("Contact_CapabilityApi", "BuddyDbInfo:" + tag
                + " pcBuddyURI:" + buddyInfo.pcBuddyURI
                + " iRCSType:" + buddyInfo.iRCSType
                + " iFriendRelation:" + buddyInfo.iFriendRelation
                + " iAutoDiscoveryFlag:" + buddyInfo.iAutoDiscoveryFlag
                + " iActiveStatus:" + buddyInfo.iActiveStatus
                + " iDeviceType:" + buddyInfo.iDeviceType
                + " pcGrpName:" + encryptText(buddyInfo.pcGrpName)
                + " pcNickName:" + encryptText(buddyInfo.pcNickName)
                + " pcNoteName:" + encryptText(buddyInfo.pcLocalNickName)
                + " pcHomePage:" + encryptText(buddyInfo.pcHomePage)
                + " pcSocialNetwork:" + encryptText(buddyInfo.pcSocialNetwork)
                + " pcSelfNote:" + encryptText(buddyInfo.pcSelfNote)
                + " pcIconPath:" + buddyInfo.pcIconPath
                + " pcEtag:" + buddyInfo.pcEtag
                + " pcMD5:" + buddyInfo.pcMD5
                + " pcHDIconPath:" + buddyInfo.pcHDIconPath
                + " pcHDEtag:" + buddyInfo.pcHDEtag
                + " IM:" + buddyInfo.stCap.bIsSuptIm
                + "FTvHTTP:" + buddyInfo.stCap.bIsSuptFTvHTTP
                + " FT:" + buddyInfo.stCap.bIsSuptFt
                + " IS:" + buddyInfo.stCap.bIsSuptIs
                + "  VS:" + buddyInfo.stCap.bIsSuptVs
                + " Time:" + buddyInfo.iLastCheckTime
                + " BarCycle:" + buddyInfo.stCap.bIsSuptBarCycle);
    }
    
    /**
     * Same capability columns as getCapabilityValuesByCapInfo, but taken from a buddy presence
     * record. buddyInfo.stCap must be non-null.
     */
    ContentValues getCapabilityValuesByPres(String onlyNumber, SciCapqCb.BUDDY_PRES_DB_INFO buddyInfo)
    {
        if (buddyInfo == null)
        {
            LogApi.d("Contact_CapabilityApi", "getCapabilityValuesByPres buddyInfo is null.");
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("only_number", onlyNumber);
        values.put("sip_number", buddyInfo.pcBuddyURI);
        values.put("iActiveStatus", Integer.valueOf(buddyInfo.iActiveStatus));
        values.put("iRCSType", Integer.valueOf(buddyInfo.iRCSType));
        values.put("iLastCheckTime", Long.valueOf(buddyInfo.iLastCheckTime));
        values.put("bIsSuptIm", Boolean.valueOf(buddyInfo.stCap.bIsSuptIm));
        values.put("bIsSuptFt", Boolean.valueOf(buddyInfo.stCap.bIsSuptFt));
        values.put("bIsSuptFTvHTTP", Boolean.valueOf(buddyInfo.stCap.bIsSuptFTvHTTP));
        values.put("bIsSuptIs", Boolean.valueOf(buddyInfo.stCap.bIsSuptIs));
        values.put("bIsSuptVs", Boolean.valueOf(buddyInfo.stCap.bIsSuptVs));
        values.put("bIsSuptSp", Boolean.valueOf(buddyInfo.stCap.bIsSuptSp));
        values.put("bIsSuptDp", Boolean.valueOf(buddyInfo.stCap.bIsSuptDp));
        values.put("bIsSuptMt", Boolean.valueOf(buddyInfo.stCap.bIsSuptMt));
        values.put("bIsSuptCs", Boolean.valueOf(buddyInfo.stCap.bIsSuptCs));
        values.put("bIsSuptAc", Boolean.valueOf(buddyInfo.stCap.bIsSuptAc));
        values.put("bIsSuptVc", Boolean.valueOf(buddyInfo.stCap.bIsSuptVc));
        values.put("bIsSuptSms", Boolean.valueOf(buddyInfo.stCap.bIsSuptSms));
        values.put("bIsSuptLs", Boolean.valueOf(buddyInfo.stCap.bIsSuptLs));
        values.put("bIsSuptNab", Boolean.valueOf(buddyInfo.stCap.bIsSuptNab));
        values.put("bIsSuptPs", Boolean.valueOf(buddyInfo.stCap.bIsSuptPs));
        values.put("bIsSuptBarCycle", Boolean.valueOf(buddyInfo.stCap.bIsSuptBarCycle));
        return values;
    }
    
    private void printMyPresDbInfo(String tag, SciCapqCb.MY_PRES_DB_INFO stMyInfo)
    {
        LogApi.d("Contact_CapabilityApi", "MyPresDbInfo:" + tag
                + ":1 pcMyURI[" + stMyInfo.pcMyURI
                + "]pcNickName[" + encryptText(stMyInfo.pcNickName)
                + "]pcHomePage[" + encryptText(stMyInfo.pcHomePage)
                + "]pcSocialNetwork[" + encryptText(stMyInfo.pcSocialNetwork)
                + "]pcSelfNote[" + encryptText(stMyInfo.pcSelfNote)
                + "]pcIconPath[" + stMyInfo.pcIconPath
                + "]pcEtag[" + stMyInfo.pcEtag
                + "] pcHDIconPath[" + stMyInfo.pcHDIconPath
                + "] pcHDEtag[" + stMyInfo.pcHDEtag
                + "] iActiveStatus[" + stMyInfo.iActiveStatus + "]");
    }
    
    /**
     * Maps the own-presence record to the own-info row; the constructor reads iconPath, nickName,
     * homePage, note and status from that row.
     */
    private ContentValues getMyInfoValues(SciCapqCb.MY_PRES_DB_INFO stMyInfo)
    {
        if (stMyInfo == null)
        {
            LogApi.d("Contact_CapabilityApi", "getMyInfoValues stMyInfo is null.");
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("sip_number", stMyInfo.pcMyURI);
        values.put("iconPath", stMyInfo.pcIconPath);
        values.put("iconEtag", stMyInfo.pcEtag);
        values.put("HDIconPath", stMyInfo.pcHDIconPath);
        values.put("HDIconEtag", stMyInfo.pcHDEtag);
        values.put("nickName", stMyInfo.pcNickName);
        values.put("homePage", stMyInfo.pcHomePage);
        values.put("SocialNetwork", stMyInfo.pcSocialNetwork);
        values.put("note", stMyInfo.pcSelfNote);
        values.put("status", Integer.valueOf(stMyInfo.iActiveStatus));
        return values;
    }
    
    /**
     * Decides what to refresh for a buddy after its presence data arrives. A number outside the
     * phone book becomes or stays a recommend when eligible, and a stranger broadcast follows. A
     * phone-book number with relation 2 gets its contact photo rewritten when the icon hash
     * differs from oldIconMd5, then a phone broadcast. Returns 1 only for a null presence.
     */
    int sendBuddyInfo(String pcOnlyUri, String oldIconMd5, int rcsType, PresenceInfo2 bPresInfo)
    {
        if (bPresInfo == null)
        {
            LogApi.d("Contact_CapabilityApi", "sendBuddyInfo presInfo is null.");
            return 1;
        }
        String pcUri = bPresInfo.buddyUri;
        LogApi.d("Contact_CapabilityApi", "sendBuddyInfo pcUri:" + pcUri);
        ArrayList<Long> phoneIdList = getPhoneIds(pcOnlyUri);
        if (phoneIdList == null)
        {
            // Not in the phone book: keep the buddy as a recommend.
            if (!SysApi.PhoneUtils.compareUri(pcUri, this.myUri)
                    && ((rcsType == USER_TYPE_RCS) || (rcsType == USER_TYPE_RCS_RCSE)))
            {
                // Unlike addRecommend, a nonzero updateTime alone does not qualify here; only
                // relations 1, 2 and 3 do.
                int friendRelation = bPresInfo.friendRelation;
                if ((1 == friendRelation) || (2 == friendRelation) || (3 == friendRelation))
                {
                    String strNumberInfo = toUserUri(pcUri);
                    String strNoteName = bPresInfo.nickName;
                    if ((strNoteName == null) || (strNoteName.trim().equals("")))
                    {
                        strNoteName = strNumberInfo;
                    }
                    RecommendData bRecommend = this.recommends.get(pcOnlyUri);
                    long id;
                    if (bRecommend == null)
                    {
                        // A new recommend takes the next temporary id and maps it back to the
                        // number.
                        id = this.tempId--;
                        bRecommend = new RecommendData(id, pcOnlyUri, strNumberInfo, strNoteName, bPresInfo.enabled);
                        this.strangerIds.put(id, pcOnlyUri);
                    }
                    else
                    {
                        // An existing recommend keeps its id and only gets the new nickname, so
                        // its photo key stays stable.
                        id = bRecommend.getId();
                        bRecommend.setNickname(strNoteName);
                    }
                    this.recommends.put(pcOnlyUri, bRecommend);
                    String iconMd5 = bPresInfo.iconMd5;
                    // The photo is updated for relation 2 when at least one hash is non-empty and
                    // the two differ. Example: old "a" and new null updates, both empty skips, old
                    // null and new "b" updates, and equal hashes skip.
                    if ((2 == friendRelation)
                            && (!TextUtils.isEmpty(iconMd5) || !TextUtils.isEmpty(oldIconMd5))
                            && ((iconMd5 == null) || !iconMd5.equals(oldIconMd5))
                            && (0 != ContactManager.getInstance().updateContactPhoto2(id, bPresInfo.iconPath)))
                    {
                        clearBuddyIcon(pcOnlyUri);
                        LogApi.d("Contact_CapabilityApi", "sentToStranger update photo failed, id = " + id
                                + ", pcUri = " + pcUri + ", pcOnlyUri = " + pcOnlyUri);
                    }
                    sendRecommendChangeBroadcast(pcUri);
                }
            }
            // Sent for every number outside the phone book, whether or not it became a recommend.
            sendStrangerChangeBroadcast(pcUri);
            return 0;
        }
        if (bPresInfo.friendRelation == 2)
        {
            String iconMd5 = bPresInfo.iconMd5;
            // Unchanged icon, with both hashes empty or equal: only the phone broadcast is sent.
            if ((TextUtils.isEmpty(iconMd5) && TextUtils.isEmpty(oldIconMd5))
                    || ((iconMd5 != null) && iconMd5.equals(oldIconMd5)))
            {
                sendPhoneChangeBroadcast(pcUri);
                return 0;
            }
            // Looks up the maps once and reuses them for every phone of this number.
            ConcurrentHashMap<Long, PhoneInfo> phones = ContactManager.getInstance().getPhonesById();
            ConcurrentHashMap<Long, ArrayList<Long>> phoneIdsOfContacts = ContactManager.getInstance().getPhoneIdsByContact();
            int size = phoneIdList.size();
            for (int i = 0; i < size; i++)
            {
                PhoneInfo boPhone = phones.get(phoneIdList.get(i).longValue());
                if (boPhone == null)
                {
                    LogApi.d("Contact_CapabilityApi", "sendBuddyInfo phone is null.");
                }
                else
                {
                    ArrayList<Long> phoneIdsOfContact = phoneIdsOfContacts.get(boPhone.getContactId());
                    if (phoneIdsOfContact == null)
                    {
                        LogApi.d("Contact_CapabilityApi", "sendBuddyInfo phoneIdsOfContact is null.");
                    }
                    else
                    {
                        // For each phone of the number, all phones of its contact go to
                        // updatePhotoForPhones, which finds the one whose URI matches the buddy.
                        updatePhotoForPhones(pcUri, phoneIdsOfContact);
                    }
                }
            }
        }
        sendPhoneChangeBroadcast(pcUri);
        return 0;
    }
    
    /**
     * The intent carries no extras; the two flags appear only in the log line.
     */
    private void sendBroadcastMyInfo(boolean bUpIconFlag, boolean bUpHDIconFlag)
    {
        LogApi.d("HRCS", "sendBroadcastMyInfo bUpIconFlag:" + bUpIconFlag + " bUpHDIconFlag:" + false);
        Intent intent = new Intent("com.huawei.rcs.capability.MYINFO_CHANGED");
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }
    
    private void sendRefreshOfflineBroadcast()
    {
        SciLog.logNty("Contact_CapabilityApi",
                "EVENT_REFRESH_OFFLINE notify UI to refresh all buddys' status to offline");
        Intent intent = new Intent("com.huawei.rcs.contact.REFRESH_OFFLINE");
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }
    
    /**
     * Static receiver. On new_status 1 or 3 it reloads the instance while holding the class lock,
     * which the synchronized static methods also take, so a reload cannot overlap createInstance
     * or getInstance. Other values, and a missing extra read as -1, are ignored.
     */
    private static BroadcastReceiver connectStatusReceiver = new BroadcastReceiver()
    {
        public final void onReceive(Context context, Intent intent)
        {
            LogApi.d("Contact_CapabilityApi", "imsConnectStatusChangeReceiver receive broadcast.");
            int newStatus = intent.getIntExtra("new_status",
                    -1);
            
            if (newStatus == 1
                    || newStatus == 3)
            {
                synchronized (CapabilityApi.class)
                {
                    CapabilityApi.reloadInstance(context);
                }
            }
        }
    };
    
    /**
     * Orders recommends by capability last-check time, oldest first. Every element must already
     * have a capability set.
     */
    static final class RecommendComparator implements Serializable, Comparator<RecommendData>
    {
        private RecommendComparator()
        {
        }
        
        public final int compare(RecommendData object1, RecommendData object2)
        {
            long value1 = object1.getCapability().getLastCheckTime();
            long value2 = object2.getCapability().getLastCheckTime();
            // Example: times 50 and 20 compare as 1, so 20 sorts first. Comparing the values
            // instead of subtracting them avoids overflow when the long difference does not fit in
            // an int.
            return value1 > value2 ? 1 : value1 < value2 ? -1 : 0;
        }
    }
    
    /**
     * Sends every phone-book number, with the country code added, to SciCapq in one batch,
     * together with its known RCS type and last-check time, or USER_TYPE_NOT_RCS and 0 when no
     * capability is stored.
     */
    final class SyncContactInfoThread extends Thread
    {
        public final void run()
        {
            LogApi.d("Contact_CapabilityApi", "ReadAllContactInfoThread enter.");
            
            Map<String, String> pcPhoneNumbers = getPhoneBookNumbers();
            // The array size is the map size, and the loop fills every slot exactly once.
            SciCapqCb.CAP_READ_NUMBERS_INFO[] list = new SciCapqCb.CAP_READ_NUMBERS_INFO[pcPhoneNumbers.size()];
            int i = 0;
            for (Map.Entry<String, String> entry : pcPhoneNumbers.entrySet())
            {
                String strOnlyNumber = entry.getKey();
                String strNumber = entry.getValue();
                // The country code is added to the formatted number stored as the map value, while
                // the capability lookup uses the only-number key.
                String onlyNumberWithPlus = CountryCodeUtil.addCountryCodeToNumber(strNumber);
                ContactCapability boCapability = CapabilityApi.this.capabilities.get(strOnlyNumber);
                list[i] = new SciCapqCb.CAP_READ_NUMBERS_INFO();
                list[i].dwCookie = 0L;
                list[i].acNumbers = onlyNumberWithPlus;
                list[i].iRCSType = boCapability == null ? USER_TYPE_NOT_RCS : boCapability.getRcsType();
                list[i].iLastCheckTime = (boCapability == null ? 0L : boCapability.getLastCheckTime());
                i++;
            }
            SciCapq.batchSetContactInfo(list, true);
            pcPhoneNumbers.clear();
        }
    }
    
    /**
     * Copies every presence, joined with its capability, into SciCapq buddy records and sends them
     * in one batch. Without a capability the defaults are USER_TYPE_NOT_RCS, active status 255,
     * all flags false and last-check time 0.
     */
    final class SyncBuddyInfoThread extends Thread
    {
        public final void run()
        {
            // Sized from the map at the start. If the map shrinks during iteration, the trailing
            // slots stay null; if it grows, the extra entries are left out because the loop stops
            // at the array end.
            SciCapqCb.BUDDY_PRES_DB_INFO[] list = new SciCapqCb.BUDDY_PRES_DB_INFO[CapabilityApi.this.presences.size()];
            int i = 0;
            Iterator<Map.Entry<String, PresenceInfo2>> iterator = CapabilityApi.this.presences.entrySet().iterator();
            while ((iterator.hasNext()) && (i < list.length))
            {
                Map.Entry<String, PresenceInfo2> entry = iterator.next();
                
                PresenceInfo2 bPresInfo = entry.getValue();
                if (bPresInfo == null)
                {
                    LogApi.d("Contact_CapabilityApi", "sciCapqDbReadAllBuddyInfo presInfo is null.");
                }
                else
                {
                    // The capability is looked up by the presence's userId, which loadPresences
                    // sets to the map key.
                    String strOnlyNumber = bPresInfo.userId;
                    ContactCapability boCapability = CapabilityApi.this.capabilities.get(strOnlyNumber);
                    list[i] = new SciCapqCb.BUDDY_PRES_DB_INFO();
                    if (boCapability == null)
                    {
                        list[i].iRCSType = USER_TYPE_NOT_RCS;
                    }
                    else
                    {
                        list[i].iRCSType = boCapability.getRcsType();
                    }
                    list[i].iFriendRelation = bPresInfo.friendRelation;
                    list[i].iAutoDiscoveryFlag = bPresInfo.autoDiscoveryFlag;
                    if (boCapability == null)
                    {
                        list[i].iActiveStatus = 255;
                    }
                    else
                    {
                        list[i].iActiveStatus = boCapability.getActiveStatus();
                    }
                    list[i].iDeviceType = bPresInfo.deviceType;
                    
                    list[i].pcBuddyURI = bPresInfo.buddyUri;
                    list[i].pcGrpName = bPresInfo.groupName;
                    list[i].pcNickName = bPresInfo.nickName;
                    list[i].pcLocalNickName = bPresInfo.localNickName;
                    list[i].pcHomePage = bPresInfo.homePage;
                    list[i].pcSocialNetwork = bPresInfo.socialNetwork;
                    list[i].pcSelfNote = bPresInfo.selfNote;
                    list[i].pcIconPath = bPresInfo.iconPath;
                    list[i].pcEtag = bPresInfo.etag;
                    
                    list[i].pcMD5 = bPresInfo.iconMd5;
                    list[i].pcHDIconPath = bPresInfo.hdIconPath;
                    list[i].pcHDEtag = bPresInfo.hdEtag;
                    
                    // Same mapping as buildCap, written inline.
                    SciCapqCb.CAP stCap = new SciCapqCb.CAP();
                    if (boCapability == null)
                    {
                        stCap.bIsSuptIm = false;
                        stCap.bIsSuptFt = false;
                        stCap.bIsSuptIs = false;
                        stCap.bIsSuptVs = false;
                        
                        stCap.bIsSuptSp = false;
                        stCap.bIsSuptDp = false;
                        stCap.bIsSuptMt = false;
                        stCap.bIsSuptCs = false;
                        
                        stCap.bIsSuptAc = false;
                        stCap.bIsSuptVc = false;
                        stCap.bIsSuptSms = false;
                        stCap.bIsSuptLs = false;
                        
                        stCap.bIsSuptNab = false;
                        stCap.bIsSuptPs = false;
                        stCap.bIsSuptFTvHTTP = false;
                        stCap.bIsSuptBarCycle = false;
                    }
                    else
                    {
                        stCap.bIsSuptIm = boCapability.isSuptIm();
                        stCap.bIsSuptFt = boCapability.isSuptFt();
                        stCap.bIsSuptIs = boCapability.isSuptIs();
                        stCap.bIsSuptVs = boCapability.isSuptVs();
                        
                        stCap.bIsSuptSp = boCapability.isSuptSp();
                        stCap.bIsSuptDp = boCapability.isSuptDp();
                        stCap.bIsSuptMt = boCapability.isSuptMt();
                        stCap.bIsSuptCs = boCapability.isSuptCs();
                        
                        stCap.bIsSuptAc = boCapability.isSuptAc();
                        stCap.bIsSuptVc = boCapability.isSuptVc();
                        stCap.bIsSuptSms = boCapability.isSuptSms();
                        stCap.bIsSuptLs = boCapability.isSuptLs();
                        
                        stCap.bIsSuptNab = boCapability.isSuptNab();
                        stCap.bIsSuptPs = boCapability.isSuptPs();
                        stCap.bIsSuptFTvHTTP = boCapability.isSuptFtViaHttp();
                        stCap.bIsSuptBarCycle = boCapability.isSuptBarCycle();
                    }
                    list[i].stCap = stCap;
                    
                    list[i].iLastCheckTime = (boCapability == null ? 0L : boCapability.getLastCheckTime());
                    // Personal text fields are encrypted before logging, as in printBuddyDbInfo.
                    LogApi.d("Contact_CapabilityApi", "BuddyDbInfo:" + "sciCapqDbReadAllBuddyInfo" 
                            + " pcBuddyURI:" + list[i].pcBuddyURI
                            + " iRCSType:" + list[i].iRCSType
                            + " iFriendRelation:" + list[i].iFriendRelation
                            + " iAutoDiscoveryFlag:" + list[i].iAutoDiscoveryFlag
                            + " iActiveStatus:" + list[i].iActiveStatus
                            + " iDeviceType:" + list[i].iDeviceType
                            + " pcGrpName:" + CapabilityApi.encryptText(list[i].pcGrpName)
                            + " pcNickName:" + CapabilityApi.encryptText(list[i].pcNickName)
                            + " pcNoteName:" + CapabilityApi.encryptText(list[i].pcLocalNickName)
                            + " pcHomePage:" + CapabilityApi.encryptText(list[i].pcHomePage)
                            + " pcSocialNetwork:" + CapabilityApi.encryptText(list[i].pcSocialNetwork)
                            + " pcSelfNote:" + CapabilityApi.encryptText(list[i].pcSelfNote)
                            + " pcIconPath:" + list[i].pcIconPath
                            + " pcEtag:" + list[i].pcEtag
                            + " pcMD5:" + list[i].pcMD5
                            + " pcHDIconPath:" + list[i].pcHDIconPath
                            + " pcHDEtag:" + list[i].pcHDEtag
                            + " IM:" + list[i].stCap.bIsSuptIm
                            + "FTvHTTP:" + list[i].stCap.bIsSuptFTvHTTP
                            + " FT:" + list[i].stCap.bIsSuptFt
                            + " IS:" + list[i].stCap.bIsSuptIs
                            + "  VS:" + list[i].stCap.bIsSuptVs
                            + " Time:" + list[i].iLastCheckTime
                            + " BarCycle:" + list[i].stCap.bIsSuptBarCycle
                            );
                    i++;
                }
            }
            SciCapq.batchSetBuddyInfo(list, true);
        }
    }
    /**
     * Maps each only-number to its formatted number for every phone row; when several rows share
     * an only-number, the last one read wins. A null cursor, an empty table or an exception
     * returns the map built so far, never null.
     */
    private  HashMap<String, String> getPhoneBookNumbers()
    {
        HashMap<String, String> pcPhoneNumbers = new HashMap<String, String>();
        Cursor cursor = null;
        try
        {
            // Only the number column is requested, since nothing else is read here.
            cursor = this.context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
                    new String[] { "data1" }, null, null, null);
            if (cursor == null) {
                return pcPhoneNumbers;
            }
            if (!cursor.moveToFirst()) {
                return pcPhoneNumbers;
            }
            int numIdx = cursor.getColumnIndex("data1");
            do
            {
                String strNumber = cursor.getString(numIdx);
                String strUriWithPlus = SysApi.PhoneUtils.phoneNumFomat(strNumber);
                String pcOnlyNumber = SysApi.PhoneUtils.getOnlyUri(strUriWithPlus);
                // Rows whose number cannot be reduced to a non-blank only-number are dropped.
                if ((pcOnlyNumber != null) && (!pcOnlyNumber.trim().equals(""))) {
                    pcPhoneNumbers.put(pcOnlyNumber, strUriWithPlus);
                }
            }
            while (cursor.moveToNext());
        }
        catch (Exception e)
        {
            LogApi.e("Contact_CapabilityApi", "getPhonesInPhoneBook Exception " + e);
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
        return pcPhoneNumbers;
    }

    // CapabilityCallback reaches the members above through these.
    static SciCapqCb.CAP buildCapInfo(CapabilityApi api, ContactCapability capability)
    {
        return api.buildCap(capability);
    }

    /**
     * Static forwarders like this one let CapabilityCallback reach the private instance helpers
     * through an explicit instance argument.
     */
    static ContentValues buildCapValues(CapabilityApi api, String onlyNumber, String sipNumber, SciCapqCb.CAP_INFO capInfo)
    {
        return api.getCapabilityValuesByCapInfo(onlyNumber, sipNumber, capInfo);
    }

    /**
     * Resolves to the private instance insertToDb, so writes from CapabilityCallback go through
     * the same 30-second batching.
     */
    static void insertToDb(CapabilityApi api, Uri uri, ContentValues values)
    {
        api.insertToDb(uri, values);
    }

    static void logMyInfo(CapabilityApi api, String tag, SciCapqCb.MY_PRES_DB_INFO myInfo)
    {
        api.printMyPresDbInfo(tag, myInfo);
    }

    static ContentValues buildMyInfoValues(CapabilityApi api, SciCapqCb.MY_PRES_DB_INFO myInfo)
    {
        return api.getMyInfoValues(myInfo);
    }

    static String encryptText(CapabilityApi api, String text)
    {
        return encryptText(text);
    }

    static String toUserUri(CapabilityApi api, String uri)
    {
        return toUserUri(uri);
    }

    /**
     * Delegates to the static two-argument builder and returns null for a null presence.
     */
    static ContentValues buildPresenceValues(CapabilityApi api, String onlyNumber, PresenceInfo2 presence)
    {
        return buildPresenceValues(onlyNumber, presence);
    }

    /**
     * Sends PHONEINFO_CHANGED for the number, or nothing when ContactApi has no Phone for it.
     */
    static void sendContactChangeBroadcast(CapabilityApi api, String uri)
    {
        api.sendPhoneChangeBroadcast(uri);
    }

    /**
     * Sends MYINFO_CHANGED; the flags are only logged.
     */
    static void refreshMyIcon(CapabilityApi api, boolean upIconFlag, boolean upHDIconFlag)
    {
        api.sendBroadcastMyInfo(upIconFlag, upHDIconFlag);
    }

    /**
     * Sends REFRESH_OFFLINE through sendRefreshOfflineBroadcast.
     */
    static void refreshAllIcons(CapabilityApi api)
    {
        api.sendRefreshOfflineBroadcast();
    }

    /**
     * Returns null when the only-number has no presence.
     */
    static PresenceInfo2 findPresence(CapabilityApi api, String onlyNumber)
    {
        return api.presences.get(onlyNumber);
    }

    /**
     * The engine cleared its data: temporary ids start again at tempId, the stranger photos
     * cached under the old ids go, and the app is told (DATA_CLEAR).
     */
    static void sendClearNotify(CapabilityApi api, long tempId)
    {
        api.tempId = tempId;
        ContactManager.getInstance().clearTempPhotos();
        clearNotify(api);
    }

    /**
     * Only broadcasts DATA_CLEAR; unlike sendClearNotify, it leaves tempId and the cached
     * temporary photos as they are.
     */
    static void clearNotify(CapabilityApi api)
    {
        LocalBroadcastManager.getInstance(api.context).sendBroadcast(new Intent(Broadcast_Data_Clear));
    }
}
