/*
 * Static entry point for RCS contact features, built on a shared static Context and on singletons
 * that init creates. init must run first: it stores the Context, gives the three content-provider
 * classes the authorities declared in the package, creates the ContactManager, CapqUtil and
 * CapabilityApi instances, and registers a receiver for call-state broadcasts. Most of the other
 * methods turn results from ContactManager, CapabilityApi, CapqUtil or the SciCapq native layer
 * into the public Contact, ContactSummary, Phone and Recommend types. List methods apply the
 * LIST_FILTER_* constants after the data is loaded, and makeVcard builds a .vcf file through
 * SciVcard from a contact's phones.
 */
package com.huawei.rcs.contact;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.sci.SciCapq;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciVcard;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 联系人相关的接口类
 */
public class ContactApi
{

    /**
     * 属性定义
     */
    public final static int BUDDY_DISCOVER_MODE_VALUE_MANUAL = 0; // manual发现模式

    public final static int BUDDY_DISCOVER_MODE_VALUE_CFG = 1; // 沿用配置文件模式

    public final static int BUDDY_DISCOVER_MODE_VALUE_AUTO = 2; // 自动发现模式

    public final static int BUDDY_DISCOVER_USER_SET_VALUE_MANUAL = 0; // 用户设置为manual

    public final static int BUDDY_DISCOVER_USER_SET_VALUE_AUTO = 1; // 用户设置为auto

    public final static int BUDDY_DISCOVER_TYPE_VALUE_OPTION = 0; // option发现类型

    public final static int BUDDY_DISCOVER_TYPE_VALUE_MESSAGE = 1; // 保留，无需关注

    public final static int BUDDY_DISCOVER_TYPE_VALUE_CAB = 2; // CAB发现类型（作为主发现类型）

    public final static int BUDDY_DISCOVER_TYPE_VALUE_NONE = 3; // NONE发现类型

    public final static int XCAP_TYPE_VALUE_HTTP = 0; // 使用HTTP协议

    public final static int XCAP_TYPE_VALUE_HTTPS = 1; // 使用HTTPS协议

    public final static int XCAP_TYPE_VALUE_SVN = 2; // 保留，无需关注

    /**
     * CONFIG_MAJOR_* values are the majorType argument of setConfig and getConfig, which pass them
     * unchanged to CapabilityApi.setSAConfig and SciCapq.
     */
    public final static int CONFIG_MAJOR_SERVICES_NUMBER = 0; // 业务号设置

    public final static int CONFIG_MAJOR_BUDDY_DISCOVER_MODE = 1; // buddy发现策略

    public final static int CONFIG_MAJOR_BUDDY_DISCOVER_USER_SET = 2; // 用户设置的发现策略

    public final static int CONFIG_MAJOR_BUDDY_DISCOVER_TYPE = 3; // buddy发现类型（配置支持的发现类型）

    public final static int CONFIG_MAJOR_BUDDY_DISCOVER_MESSAGE = 4; // 保留，无需关注

    public final static int CONFIG_MAJOR_XCAP_TYPE = 5; // xcap服务使用协议（HTTP or HTTPS）

    public final static int CONFIG_MAJOR_GROUP_SERVER_IP = 6; // group server 地址

    public final static int CONFIG_MAJOR_GROUP_SERVER_PORT = 7; // group server 端口

    public final static int CONFIG_MAJOR_AGENT_PROXY_IP = 8; // agent proxy地址

    public final static int CONFIG_MAJOR_AGENT_PROXY_PORT = 9; // agent proxy端口

    public final static int CONFIG_MAJOR_PRES_POLLING_PERIOD = 10; // pres polling轮询间隔

    public final static int CONFIG_MAJOR_FT_ON_2G = 11; // 2G下是否支持文件传输

    public final static int CONFIG_MAJOR_OPTION_QUERY_PERIOD = 12; // option检测能力定时间隔

    public final static int CONFIG_MAJOR_OPTION_POLLING_PERIOD = 13; // 能力超时定时间隔（主动轮询能力的间隔）

    public final static int CONFIG_MAJOR_OPTION_EXPIRES = 14; // option检测到能力后的有效期

    public final static int CONFIG_MAJOR_RVK_DURATION = 15; // RVK刷新间隔

    // 服务器地址配置
    public final static int CONFIG_MINOR_MAIN_ADDR = 0; // 主服务器地址

    /**
     * CONFIG_MINOR_* values are minorType arguments for the same calls and are numbered separately
     * from the major types, so 0 and 1 here do not clash with CONFIG_MAJOR_SERVICES_NUMBER or
     * CONFIG_MAJOR_BUDDY_DISCOVER_MODE.
     */
    public final static int CONFIG_MINOR_BACKUP_ADDR = 1; // 备份服务器地址

    public final static int CONFIG_MAJOR_XCAP_ROOT = 16; // xcap root地址配置

    public final static int CONFIG_MAJOR_QUERY_TIMES_PER_SECOND = 17; // 每秒发起的查询数（包括option与subscribe）

    public final static int CONFIG_MAJOR_SUPPORT_ACTIVE_STATUS = 18; // 时时配置：是否支持主动上报状态

    public final static int CONFIG_MAJOR_SUPPORT_PRV_ACTIVE_STATUS = 19; // 时时配置：是否支持私有主动上报状态

    public final static int CONFIG_MAJOR_SUPPORT_BARCYCLE = 20; // 时时配置：屏蔽能力和可见管理误差时间窗

    public final static int CONFIG_MAJOR_SEND_OPTIONS_ONCALL = 21; // 时时配置：是否开启拨号期间发送option

    public final static int CONFIG_MAJOR_BATCH_QUERY_SECOND = 22; // 时时配置：批量查询的轮询时间间隔

    public final static int CONFIG_MAJOR_REFRESH_OFFLINE_IF_DISCED = 23; // 时时配置：CAB
                                                                         // discovery时
                                                                         // 业务号是否把非CAB用户刷新为离线

    public final static int CONFIG_MINOR_TYPE_DEFAULT = 0x7fffffff;

    // 状态
    public final static int STAT_OFFLINE = 4; // 下线

    /**
     * Values 0 to 4 (STAT_ONLINE through STAT_OFFLINE) are the only statuses getContactSummaryList
     * passes through unchanged; any larger value, such as STAT_MEETING or STAT_REPAST, is shown as
     * STAT_UNKNOW.
     */
    public final static int STAT_ONLINE = 0; // 在线

    public final static int STAT_BUSY = 1; // 繁忙

    public final static int STAT_AWAY = 2; // 离开

    public final static int STAT_CALLING = 3; // 通话中

    public final static int STAT_MEETING = 5; // 保留，无需关注

    public final static int STAT_NO_DISTURBING = 6; // 保留，无需关注

    public final static int STAT_REPAST = 7; // 保留，无需关注

    public final static int STAT_UNKNOW = 255; // 未知

    // 用户类型
    public final static int USER_TYPE_RCS = 0;

    public final static int USER_TYPE_RCS_E = 1;

    public final static int USER_TYPE_NOT_RCS = 0xff; // 非RCS用户

    // 处理结果
    public final static int OPERATE_SUCCESS = 0;

    public final static int OPERATE_TIMEOUT = 1;

    public final static int OPERATE_NOT_RCSUSER = 2;

    public final static int OPERATE_UNKNOWN = 3; // 未知错误

    // 通话状态
    public final static int CS_CALL_STATE_IDLE = 0; // 空闲

    /**
     * These match the iState argument of setCsCallState, where the offhook value 1 also sends a
     * separate peer notification first.
     */
    public final static int CS_CALL_STATE_OFFHOOK = 1; // 通话中

    /*********************************************************************************************************************************************/
    // 加好友
    public final static String TYPE_ADD_BUDDY = "add_buddy";

    // 拒绝好友
    public final static String TYPE_REFUSE_BUDDY = "refuse_buddy";

    // 删除好友
    public final static String TYPE_RMV_BUDDY = "rmv_buddy";

    // 更改联系人方法中，操作类型
    public final static String PARAM_OPERATE_TYPE = "CONTACT_OPERATE_TYPE";

    // 联系人URI属性
    public final static String PARAM_BUDDY_URI = "PARAM_BUDDY_URI";

    // 更改自己信息方法中，更改的信息类型属性
    public final static String PARAM_MYINFO_TYPE = "PARAM_MYINFO_TYPE";

    // 电话号码属性
    public final static String PARAM_PHONE = "phone";

    // 加减好友消息，加减好友操作结果类型
    public final static String PARAM_OPERATE_STATCODE = "operate_statcode";

    // 用于加减好友消息
    public final static String PARA_COOKIE = "PARA_COOKIE";

    // PIM设置PRESENCE RULES事件，成功或失败代码
    public final static String PRESENCE_RULES_STAT_CODE = "PRESENCE_RULES_STAT_CODE";

    // PIM设置PRESENCE RULES事件，成功修改RULES类型
    public final static String PRESENCE_RULES_OPER_TYPE = "PRESENCE_RULES_OPER_TYPE";

    // PIM设置PRESENCE RULES事件，成功修改RULES后重新获取RULES时所用的buffid
    public final static String PRESENCE_RULES_BUFFID = "PRESENCE_RULES_BUFFID";

    // 定义一些广播用到的ACTION
    // 联系人电话有变化时的广播
    public final static String EVENT_PHONEINFO_CHANGED = "com.huawei.rcs.contact.PHONEINFO_CHANGED";

    // 自己的信息有变化时的广播
    public final static String EVENT_MYINFO_CHANGED = "com.huawei.rcs.capability.MYINFO_CHANGED";

    // 更新自己信息的结果通知
    public final static String EVENT_UPDATE_MYINFO_RESULT = "com.huawei.rcs.contact.UPDATE_MYINFO_RESULT";

    // 加减好友操作完成时的广播
    public final static String EVENT_CONTACT_OPERATE_RESULT = "com.huawei.rcs.contact.CONTACT_OPERATE_RESULT";

    // 收到加好友消息时的广播
    public final static String EVENT_RECV_ADD_BUDDY_REQ = "com.huawei.rcs.contact.RECV_ADD_BUDDY_REQ";

    // 设置、删除 PRESENCE RULES后最终完成的消息事件
    public final static String EVENT_RECV_PRESENCE_RULES_RESULT = "com.huawei.rcs.contact.RECV_PRESENCE_RULES_RESULT";
    
    // 联系人不在线时的广播
    public final static String EVENT_REFRESH_OFFLINE = "com.huawei.rcs.contact.REFRESH_OFFLINE";

    /*********************************************************************************************************************************************/

    private static Context context;

    /*
     * 列表过滤类型
     */
    public final static int LIST_FILTER_ALL = 0x01;

    /**
     * These values are compared with == in the list and search methods, so any other filterType
     * yields an empty list rather than an error.
     */
    public final static int LIST_FILTER_RCS = 0x02;

    public final static int LIST_FILTER_ONLINE = 0x03;

    /**
     * 初始化，获得Context
     * @param context
     */
    public static void init(Context context)
    {
        // The context is stored before anything else because nativeSetProviderAuth and every later
        // method that reads context depend on it.
        ContactApi.context = context;

        // 设置ContentProvider的AUTHORITY
        nativeSetProviderAuth();
        // ContactManager, CapqUtil and CapabilityApi are set up here, and their getInstance calls
        // elsewhere in this class expect init to have run.
        ContactManager.init(context);
        // 初始化一个单实例
        CapqUtil.createInstance(context);
        // 获取并构造CapabilityApi类的一个实例对象
        CapabilityApi.createInstance(context);

        // 注册电话状态监听广播
        callStateReceiver = new CsCallStateReceiver();
        // The receiver is registered on the given context for outgoing-call and phone-state
        // broadcasts, and the callStateReceiver field keeps the only reference to it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        filter.addAction("android.intent.action.PHONE_STATE");
        ContactApi.context.registerReceiver(callStateReceiver, filter);
    }

    /**
     * Reads the providers this app's own package declares and passes each declared authority to
     * the matching provider class, so their URIs match the manifest whatever authority string was
     * configured there.
     */
    private static void nativeSetProviderAuth()
    {
        try
        {
            PackageManager pm = context.getPackageManager();
            String pkgName = context.getApplicationContext().getPackageName();

            // GET_PROVIDERS is required, or pkgInfo.providers comes back null and no authority is
            // set.
            PackageInfo pkgInfo = pm.getPackageInfo(pkgName,
                    PackageManager.GET_PROVIDERS);
            ProviderInfo[] providers = pkgInfo.providers;
            if (null != providers)
            {
                for (ProviderInfo p : providers)
                {
                    // Names are compared case-insensitively. Two providers are matched by a
                    // literal class name and ContactProvider by its runtime class name, so a
                    // provider missing from the manifest simply keeps the authority it already
                    // had.
                    if ("com.huawei.rcs.contact.CapabilityProvider"
                            .equalsIgnoreCase(p.name))
                    {
                        CapabilityProvider.setAuthority(p.authority);
                    }
                    else if ("com.huawei.rcs.contact.CABContactProvider"
                            .equalsIgnoreCase(p.name))
                    {
                        CABContactProvider.setAuth(p.authority);
                    }
                    else if (ContactProvider.class.getName()
                            .equalsIgnoreCase(p.name))
                    {
                        ContactProvider.setAuthority(p.authority);
                    }
                }
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // A missing package is only logged, and init carries on with the provider authorities
            // unchanged.
            LogApi.e("Contact_ContactApi", "setProviderAuth Exception " + e);
        }
    }
    
    /**
     * 配置不同的类型信息给SCI层配置表
     * @param majorType 配置项的大类
     * @param minorType 子类型
     * @param value 配置的值
     * @return 成功返回0
     */
    public static int setConfig(int majorType, int minorType, String value){
        SciLog.logApi("Contact_ContactApi","setConfig majorType:" + majorType + " minorType:" + minorType
                + " value:" + value );

        // The value goes to CapabilityApi first and then to SciCapq. Only the SciCapq result is
        // returned, so a problem in the first call is not reported.
        CapabilityApi.setSAConfig(majorType, minorType, value);
        return SciCapq.setCfgValue(majorType, minorType, value);
        }

    /**
     * 获取配置的信息
     * @param majorType
     * @param minorType
     * @return 配置值
     */
    public static String getConfig(int majorType, int minorType){

        // Reads straight from the SciCapq configuration table, so it only reflects values that
        // were stored there, for example by setConfig.
        return SciCapq.getCfgValue(majorType, minorType);
    }
    
    /**
     * 获取我的信息
     * @return MyInfo
     */
    public static MyInfo getMyInfo(){

        // Presence is stored by the Presence.TYPE_* keys: 0 note, 1 nickname, 2 home page, 3 SNS.
        // Readers of the returned Presence must use the same keys.
        MyInfo2 myinfo = CapabilityApi.getInstance(context).getMyInfo();

        // Each call builds a new MyInfo and Presence from the MyInfo2 values CapabilityApi returns
        // at that moment.
        MyInfo my = new MyInfo();
        Presence pres = new Presence();
        pres.setPresToHashMap(2, myinfo.getHomePage());
        pres.setPresToHashMap(1, myinfo.getNickName());
        pres.setPresToHashMap(0, myinfo.getNote());
        pres.setPresToHashMap(3, myinfo.getSocialNetwork());
        my.setMyPresence(pres);

        return my;
    }

    /**
     * 查询个人头像
     */
    public static Bitmap getUserPhoto(String uri){

        // 只保留URI的原始信息再查询
        uri = SciCfg.getOnlyUri(uri);
        String iconPath = null;
        // The icon path is kept in the "IconPath" preferences, keyed by the bare URI produced
        // above, so variants of one URI map to the same entry.
        SharedPreferences sp = context.getSharedPreferences("IconPath", 0);
        iconPath = sp.getString(uri, null);
        File icon = null;
        Bitmap bitmap = null;
        // Null is returned when no path is stored, the stored path is empty, or the file at that
        // path no longer exists; only an existing file is decoded.
        if (null != iconPath && 0 != iconPath.length()){
            icon = new File(iconPath);
            if (!icon.exists()) return null;
            bitmap = SysApi.BitmapUtils.createBitMap(context, iconPath);
            return bitmap;
        }
        return null;
    }

    /**
     * 查找电话号码对应的电话信息实体
     * @param number
     * @return 电话信息实体
     */
    public static Phone getPhone(String number){
    	// Delegates to ContactData, which resolves the number to a Phone.
    	return ContactData.findPhoneByNumber(number);
    }
    
    /**
     * Turns one PhoneEntry into a Phone linked to the given contact; getContact(long) uses it for
     * each of a contact's numbers.
     */
    public static Phone constructPhone(PhoneEntry number, Contact contact) {
    	return ContactData.toPhoneFromEntry(number, contact);
    }

    /**
     * 返回同一号码下的多个电话信息实体列表
     * @param number
     * @return List<Phone>
     */
    public static List<Phone> getPhoneList(String number){
        // If ContactManager returns null, the method still returns an empty list, never null.
        List<PhoneInfo> result = null;
        List<Phone> phones = new ArrayList<Phone>();
        result=ContactManager.getInstance().getPhoneList(number);
        if(result!=null)
            for(PhoneInfo info:result)
                phones.add(ContactData.toPhoneFromInfo(info));
        return phones;
    }

    /**
     * 获得一个联系人的详细信息
     * @param contactid
     * @return Contact
     */
    public static Contact getContact(long contactid) {
        // The details come from ContactManager's cache or store and are copied onto a new Contact
        // field by field.
        ContactData result = ContactManager.getInstance().getContactDetails(
                contactid);
        Contact contact = new Contact();
        contact.setId(contactid);
        contact.setFirstName(result.getDisplayName());
        contact.setMiddleName(result.getSortKey());
        contact.setLastName(result.getPhotoId());
        contact.setDisplayName(result.getUri());
        contact.setCity(result.getLabel());
        contact.setCountry(result.getAvatar());
        contact.setEmails(result.getPhoneMap());
        contact.setOrganise(result.getSearchKey());
        contact.setOrganise_title(result.getPinyin());
        contact.setRemarks(result.getGroup());
        contact.setSortkey(result.getAccount());
        contact.setStarred(result.getStatus2());
        contact.setState(result.getNote());
        contact.setStreet(result.getNumber());
        if(!TextUtils.isEmpty(result.getServiceUri())){
            contact.setPhotoId(Integer.parseInt(result.getServiceUri()));
        }
        // Each PhoneEntry becomes a Phone through constructPhone with this contact as its owner,
        // so the phones refer back to the Contact being built.
        List<PhoneEntry> phoneNumerList = result.getPhones();
        List<Phone> phones = new ArrayList<Phone>();
        for(PhoneEntry number: phoneNumerList){
        	Phone phone = constructPhone(number, contact);
        	phones.add(phone);
        }
        contact.setPhones(phones);
        return contact;
    }

    /**
     * 根据电话号码获得联系人信息
     * @param number 电话号码
     * @return Contact
     */
    public static Contact getContact(String number){
        // Resolves the number to a PhoneInfo; a null result means no match, so null is returned.
        PhoneInfo info = ContactManager.getInstance().getPhoneInfoByNumber(number, true);
        if (info == null)
        {
            return null;
        }
        // A positive contact id means the number belongs to an address-book contact, and the full
        // details are loaded by id.
        if (info.getContactId() > 0)
        {
            return getContact(info.getContactId());
        }
        // Otherwise the number has no address-book contact, and a minimal Contact is built that
        // holds only this one Phone and its display name.
        Phone phoneNumber = ContactData.toPhoneFromInfo(info);
        if (phoneNumber == null)
        {
            return null;
        }
        Contact contact = new Contact();
        contact.setId(info.getContactId());
        contact.setDisplayName(phoneNumber.getDisplayname());
        List<Phone> phones = new ArrayList<Phone>();
        phones.add(phoneNumber);
        contact.setPhones(phones);

        return contact;
    }

    /**
     * 获取地址本联系人摘要列表
     * @param filterType 类型：所有、RCS、在线
     * @return List<ContactSummary>
     */

    public static List<ContactSummary> getContactSummaryList(int filterType)
    {
        // startTime measures the whole call. prest_time adds up only the time spent in CapqUtil
        // lookups, and both are logged at the end.
        long startTime = System.currentTimeMillis();
        long prest_time = 0L;
        List<ContactSummary> contactList = new ArrayList<ContactSummary>();
        ContentResolver cr = context.getContentResolver();

        // Only the columns read below are requested; "sort_key" is a raw column name with no
        // ContactsContract constant used here.
        String[] projection = new String[] {
                ContactsContract.Contacts._ID, ContactsContract.Contacts.PHOTO_ID,
                ContactsContract.Contacts.HAS_PHONE_NUMBER,
                ContactsContract.Contacts.DISPLAY_NAME, "sort_key"
        };

        Cursor cursor = null;

        try
        {

            // Rows come back sorted by sort_key ascending, and the result keeps that order because
            // filtering only drops rows.
            cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    projection, null, null, "sort_key asc");


            // A null cursor or an empty table skips the loop, and an empty list is returned.
            if (cursor != null && cursor.moveToFirst())
            {
                int _idCol = cursor
                        .getColumnIndex(ContactsContract.Contacts._ID);
                int photoIdCol = cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID);
                int dispNameCol = cursor
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                int sortKeyCol = cursor.getColumnIndex("sort_key");
                int hasPhoneNumberCol = cursor
                        .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);

                do
                {
                    ContactSummary contact = new ContactSummary();
                    Long id = cursor.getLong(_idCol);
                    String name = cursor.getString(dispNameCol);
                    String sortKey = cursor.getString(sortKeyCol);
                    // HAS_PHONE_NUMBER is read as an int, and only 1 counts as true.
                    boolean hasPhoneNumber = (1 == cursor.getInt(hasPhoneNumberCol));

                    contact.setContactId(id);
                    contact.setPhotoId(cursor.getLong(photoIdCol));
                    contact.setDisplayName((TextUtils.isEmpty(name)) ? ""
                            : name);
                    contact.setSortkey((TextUtils.isEmpty(sortKey)) ? ""
                            : sortKey);

                    // Only the time spent in CapqUtil between these two timestamps is added to
                    // prest_time.
                    long lookupStart = System.currentTimeMillis();
                    CapqUtil.BuddyInfo buddyinfo = null;
                    // Buddy info is looked up only for contacts with a phone number; the rest get
                    // CapqUtil's invalid placeholder, which saves a capability lookup per row.
                    if (hasPhoneNumber) {

                        buddyinfo = CapqUtil.getInstance().getBuddyInfo(id);
                    }else{
                        buddyinfo = CapqUtil.getInstance().getInvalidBuddyInfo();
                    }
                    long lookupEnd = System.currentTimeMillis();
                    prest_time = prest_time + (lookupEnd-lookupStart);
                    contact.setDomains(buddyinfo.getDomains());
                    contact.setRcsUser(buddyinfo.isRcsUser());
                    contact.setNote(buddyinfo.getNote());
                    // 对于底层状态的异常处理
                    if (buddyinfo.getStatus() <= STAT_OFFLINE)
                    {
                        // Example: a stored status of 2 is kept as STAT_AWAY, while 7 or 255
                        // become STAT_UNKNOW (255).
                        contact.setStatus(buddyinfo.getStatus());
                    }
                    else
                    {
                        contact.setStatus(STAT_UNKNOW);
                    }

                    // LIST_FILTER_ALL keeps every row, LIST_FILTER_RCS keeps RCS users, and
                    // LIST_FILTER_ONLINE keeps RCS users whose status is STAT_ONLINE (0).
                    if (LIST_FILTER_ALL == filterType)
                    {
                        contactList.add(contact);
                    }
                    else if (LIST_FILTER_RCS == filterType)
                    {
                        if (contact.isRcsUser())
                        {
                            contactList.add(contact);
                        }
                    }
                    else if (LIST_FILTER_ONLINE == filterType)
                    {
                        if (contact.isRcsUser()
                                && STAT_ONLINE == contact.getStatus())
                        {
                            contactList.add(contact);
                        }
                    }

                } while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            // Any exception while reading stops the loop, and the rows collected so far are still
            // returned.
            LogApi.e("Contact_ContactApi", "getContactSummaryList Exception " + e);
        }
        finally
        {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null)
            {
                cursor.close();
            }
        }
        LogApi.d("ContactApi","getContactSummaryList spent: " + (System.currentTimeMillis()-startTime) + ", prest_time : " + prest_time);
        return contactList;
    }

    /**
     * 从地址本删除联系人
     * @param contactId 联系人ID
     * @return 返回被删除的条目数
     */
    public static int deleteContact(long contactId)
    {
        // Builds the Contacts URI by appending the id, for example id 42 gives CONTENT_URI/42. The
        // return value is the number of rows the resolver deleted, which is 0 when the id does not
        // exist.
        Uri contactUri = Uri.withAppendedPath(
                ContactsContract.Contacts.CONTENT_URI, contactId + "");
        return context.getContentResolver().delete(contactUri, null, null);
    }

    /**
     * 搜索联系人
     * @param key 搜索的关键字
     * @param filterType 搜索类型
     * @return List<ContactSummary> 联系人列表
     */
    public static List<ContactSummary> searchContact(String key,int filterType)
    {
        // Only surrounding whitespace is removed; a null key is passed to ContactManager as it is.
        if (key != null)
        {
            key = key.trim();
        }
        List<ContactSummary> contactList = new ArrayList<ContactSummary>();
        List<ContactBrief> list = null;
        // Each filter type chooses a different ContactManager query. An unknown filterType leaves
        // list null, and the result is empty.
        if (filterType == LIST_FILTER_ALL)
        {
            list = ContactManager.getInstance().getContactList(key);
        }
        else if (LIST_FILTER_RCS == filterType)
        {
            list = ContactManager.getInstance().getRcsContacts(key);
        }
        else if (LIST_FILTER_ONLINE == filterType)
        {
            // The online filter takes the non-stranger RCS contacts that are online (below).
            list = ContactManager.getInstance().getNonStrangerRcsContacts(key);
        }
        if (list != null)
        {
            for (ContactBrief contact : list)
            {
                ContactSummary contactSummary = ContactData
                        .toContactSummary(contact);
                // The status check only matters for LIST_FILTER_ONLINE; the other filters keep
                // every converted entry.
                if (LIST_FILTER_ONLINE != filterType || STAT_ONLINE == contactSummary.getStatus()) {
                    contactList.add(contactSummary);
                }

            }
        }

        return contactList;
    }

    /**
     * 搜索联系人的电话号码
     * @param key 搜索的关键字
     * @param filterType 类型：所有、RCS、在线
     * @param checkRcsFlag 是否检查为RCS用户
     * @return List<Phone> 号码列表
     */
    public static List<Phone> searchPhone(String key,int filterType, boolean checkRcsFlag)
    {
        List<Phone> result = new ArrayList<Phone>();
        List<PhoneInfo> list = null;
        // With checkRcsFlag set, the search goes through a new ContactSearchHelper on the stored
        // context, otherwise through ContactManager.searchPhone.
        if (checkRcsFlag){
            ContactSearchHelper helper = new ContactSearchHelper(context);
            list = helper.search(key);
        } else {
            list = ContactManager.getInstance().searchPhone(key);
        }

        if (list != null) {
            for (PhoneInfo phoneInfo : list) {
                // The literals 1, 2 and 3 here are the values of LIST_FILTER_ALL, LIST_FILTER_RCS
                // and LIST_FILTER_ONLINE, and any other value adds nothing.
                if(1==filterType){
                    result.add(ContactData.toPhoneFromInfo(phoneInfo));
                }
                else if(2==filterType){
                    if(phoneInfo.isRcsUser2()){
                        result.add(ContactData.toPhoneFromInfo(phoneInfo));
                    }
                }
                else if(3==filterType){
                    // Keeps an RCS user only when getStatus3 returns 0, the same value as
                    // STAT_ONLINE.
                    if(phoneInfo.isRcsUser2()&&0==phoneInfo.getStatus3()){
                        result.add(ContactData.toPhoneFromInfo(phoneInfo));
                    }
                }
            }
            // The list returned by the search is emptied after its entries are converted, and
            // callers receive the separate result list.
            list.clear();
        }
        return result;
    }

    /**
     * 获取收藏联系人列表
     * @param filterType 类型：所有、RCS、在线
     * @return List<ContactSummary>的列表
     */
    public static List<ContactSummary> getFavoriteContactList(int filterType){
        List<ContactSummary> contactList = new ArrayList<ContactSummary>();
        List<ContactBrief> list = null;
        // All starred contacts seed the favourites; the filter is applied as in getContactSummaryList.
        list = ContactManager.getInstance().getFavoriteContacts(Integer.MAX_VALUE);
        if (list != null) {
            for (ContactBrief contact : list) {
                ContactSummary contactSummary = ContactData.toContactSummary(contact);
                // Example: with LIST_FILTER_RCS an RCS contact is kept whatever its status, with
                // LIST_FILTER_ONLINE it also needs status 0, and a non-RCS contact passes only
                // LIST_FILTER_ALL.
                if (LIST_FILTER_ALL == filterType || (contactSummary.isRcsUser() && (LIST_FILTER_RCS == filterType
                        || (LIST_FILTER_ONLINE == filterType && STAT_ONLINE == contactSummary.getStatus())))) {
                    contactList.add(contactSummary);
                }
            }
        }
        return contactList;
    }

    /**
     * 返回收藏联系人数目
     * @return int 收藏联系人数目
     */
    public static int getFavoriteContactCount(){
        ContactManager.getInstance();
        return ContactManager.getFavoriteCount();
    }

    /**
     * 收藏联系人
     * @param contactid 联系人ID
     * @return 收藏后在数据库对应的URI
     */
    public static Uri addFavoriteContact(long contactid){
        // One row holding only the ContactId column is inserted, and the URI FavoriteDbManager
        // returns is passed back unchanged.
        ContentValues values = new ContentValues();
        values.put("ContactId", contactid);
        return FavoriteDbManager.insert(FavoriteDbManager.CONTENT_URI, values);

    }

    /**
     * 删除指定的联系人收藏
     * @param contactid 联系人ID
     * @return 改变数据库中条目的数量
     */
    public static int deleteFavoriteContact(long contactid){
        ContentValues values = new ContentValues();
        values.put("ContactId", contactid);
        // Rows are matched by ContactId through a bound argument, and the count of deleted rows is
        // returned, which is 0 if the contact was not a favourite.
        return FavoriteDbManager.delete(FavoriteDbManager.CONTENT_URI, "ContactId" + "=?", new String[]{Long.toString(contactid)});
    }

    /**
     * 查询联系人是否已收藏
     * @param contactid 联系人ID
     * @return boolean true:已被收藏  false:未被收藏
     */
    public static boolean isFavoriteContact(long contactid) {
        Cursor cursor = null;
        try {
            // The whole favourites table is read with no selection, and the ids are compared in
            // Java.
            cursor = FavoriteDbManager.query(
                    FavoriteDbManager.CONTENT_URI, null, null,
                    null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long tmpid = cursor
                            .getLong(cursor
                                    .getColumnIndex("ContactId"));
                    // The method returns true at the first matching row, and the finally block
                    // still closes the cursor on that early return.
                    if (tmpid == contactid) {
                        return true;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // A failed query is logged and treated as not favourite.
            LogApi.e("Contact_ContactApi", "isFavoriteContact Exception " + e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 获取当前CAPQ使用的服务号码
     * @return String 如果为空表示获取失败
     */
    public static String getServicesNumber(){
        // SciCapq writes the number into element 0 of this one-element array as an out-parameter.
        String[] sciNumber = new String[1];
        int sciResult = SciCapq.getServicesNumber(sciNumber);
        // Only a result code of 0 counts as success; any other code returns null, whatever the
        // array holds.
        if(0 == sciResult) {
            return sciNumber[0];
        }
        return null;
    }

    /**
     * 返回允许查看自己信息的phone列表
     * @return List<Phone>
     */
    public static List<Phone> getWhoCanSeeMeList(){
        List<PhoneInfo> result = null;
        List<Phone> seelist =  new ArrayList<Phone>();
        result = CapabilityApi.getInstance(context).getWhoCanSeeMeList();
        // A null result from CapabilityApi gives an empty list, never null.
        if (result != null)
        {
            for (PhoneInfo info : result)
            {
                seelist.add(ContactData.toPhoneFromInfo(info));
            }
        }
        return seelist;
    }

    /**
     * 返回好友推荐列表
     * @return List<Recommend>
     */
    public static List<Recommend> getRecommendList(){
        List<RecommendData> result = null;
        List<Recommend> recommendList =  new ArrayList<Recommend>();
        // Each RecommendData is converted through ContactData.toRecommend, and a null source gives
        // an empty list.
        result = CapabilityApi.getInstance(context).getRecommendList();
        if (result != null)
        {
            for (RecommendData data : result)
            {
                recommendList.add(ContactData.toRecommend(data));
            }
        }
        return recommendList;
    }

    /**
     * 刷新联系人图像
     * @param contactId 要刷新的联系人的id
     */
    public static void refreshContactPhoto(long contactId){
        // Only the cached photo entry for this id is removed; nothing is reloaded here.
        ContactManager.getInstance().removeCachedPhoto(contactId);
    }

    /**
     * 确认设备是否支持CAB发现
     * @return true 支持, false 不支持
     */
    public static boolean isSupportCabDiscovery(){
        // The answer comes straight from the native SciCapq layer.
        return SciCapq.supportCabDiscovery();
    }

    /**
     * 是否启用presence
     */
    public static boolean isPresenceEnable(){
        // The result is whatever CapabilityApi.getDispControl returns for the argument 0L.
        return CapabilityApi.getInstance(context).getDispControl(0L);
    }

    /**
     * 根据电话号码批量查询名字
     * @param phones 电话号码列表
     * @return HashMap<String, String>  key:电话号码   value:名字
     */
    public static HashMap<String, String> lookupPhonesName(List<String> phones){
        // The returned map is keyed by each phone number given, with the name ContactManager finds
        // as the value.
        return ContactManager.getInstance().lookupPhonesName(phones);
    }





    /**
     * Extension added to the timestamp that names each generated vCard file.
     */
    private static String vcfSuffix=".vcf";

    /**
     * 构造vcard文件
     * @return String vcard文件路径
     */
    public static String makeVcard(long id){
    	// Non-positive ids are rejected before anything else, so no storage check or contact
    	// lookup runs for them.
    	if (id <= 0) {
    		LogApi.d("Contact_ContactApi", "makeVcard contactId:" + id + ", return null");
    		return null;
    	}
        // The card is only written when external storage reports the "mounted" state; any other
        // state returns null.
        if(!Environment.getExternalStorageState().equals("mounted"))
            return null;
        Contact contact = getContact(id);
        if(contact == null){
            return null;
        }
        HashMap<String, List<String>> normalPhoneGroup = buildPhoneGroups(contact);
        // SciVcard.create fills element 0 of this array with the handle that every later SciVcard
        // call uses.
        long vcardHandle[] = {0L};
        SciVcard.create(vcardHandle);
        // 姓名
        if (!TextUtils.isEmpty(contact.getFirstName())) {
            // The second argument of setInfo is 0 for the name parts, 1 for the display name and 2
            // for phone numbers, and empty fields are skipped.
            SciVcard.setInfo(vcardHandle[0], 0,
                    "FIRSTNAME", contact.getFirstName());
        }

        if (!TextUtils.isEmpty(contact.getMiddleName())) {
            SciVcard.setInfo(vcardHandle[0], 0, "MIDDLENAME",
                    contact.getMiddleName());
        }

        if (!TextUtils.isEmpty(contact.getLastName())) {
            SciVcard.setInfo(vcardHandle[0], 0, "FAMILYNAME",
                    contact.getLastName());
        }

        if (!TextUtils.isEmpty(contact.getDisplayName())) {
            SciVcard.setInfo(vcardHandle[0], 1, "FAMILYNAME",
                    contact.getDisplayName());
        }

        List<String> workList = null;
        List<String> homeList = null;
        List<String> mobileList = null;
        // buildPhoneGroups always adds all three keys, so this size check passes even for a
        // contact with no phones, whose lists are just empty.
        if (normalPhoneGroup.size() > 0) {
            workList = normalPhoneGroup
                    .get("WorkList");
            homeList = normalPhoneGroup
                    .get("HomeList");
            mobileList = normalPhoneGroup
                    .get("MobileList");
        }

        // 住宅电话
        if (homeList != null && homeList.size() > 0) {
            // Phone sections are written in a fixed order, home first, then cell, then work, each
            // keeping the order of the contact's phones.
            for (int i = 0; i < homeList.size(); i++) {
                SciVcard.setInfo(vcardHandle[0], 2,
                        "HOME", homeList.get(i));
            }
        }
        // 手机号码
        if (mobileList != null && mobileList.size() > 0) {
            for (int i = 0; i < mobileList.size(); i++) {
                SciVcard.setInfo(vcardHandle[0], 2,
                        "CELL", mobileList.get(i));
            }
        }

        // 工作电话
        if (workList != null && workList.size() > 0) {
            for (int i = 0; i < workList.size(); i++) {
                SciVcard.setInfo(vcardHandle[0], 2,
                        "WORK", workList.get(i));
            }
        }
        // The file name is the current time in milliseconds plus ".vcf", under a "sentVcard"
        // folder in the app's default storage location.
        String destFileName = System.currentTimeMillis() + vcfSuffix;
        String filepath = SysApi.DEFAULT_FILE_STORED_LOCATION
                + "/sentVcard/" + destFileName;
        File destFile = new File(filepath);
        // mkdirs returns false when the folder already exists, so a false result is only logged
        // and writing goes ahead.
        if (!destFile.exists()) {
            if(!destFile.getParentFile().mkdirs()){
                LogApi.i("ContactApi", "makeVcard mkdirs");
            }
        }

        // The handle is passed to delete only after saveFile has used it, and the path is returned
        // whatever the save produced.
        SciVcard.saveFile(vcardHandle[0], filepath);
        SciVcard.delete(vcardHandle[0]);
        return filepath;
    }

    /**
     * 更新通话状态
     * @param iState: 0 空闲, 1 通话中
     * @return 0成功, 1 失败
     */
    public static int setCsCallState(String strPeerNum, int iState){
        LogApi.d("Contact_ContactApi", "setCsCallState iState = " + iState);

        // For state 1 (offhook), a peer number is required. The peer is first notified with state
        // 3, and a null peer or a non-zero result returns 1 before the state itself is sent.
        if (iState == 1){
            if (strPeerNum != null){
                if(SciCapq.notifyCsCallState(strPeerNum, 3)!=0){
                    LogApi.d("Contact_ContactApi", "setCsCallState set outgoing fail");
                    return 1;
                }
            }
            else{
                LogApi.d("Contact_ContactApi", "setCsCallState no peer num in offhook state");
                return 1;
            }
        }
        // Example: setCsCallState("100", 1) sends state 3 and then state 1 for "100", while
        // setCsCallState(null, 0) sends only state 0 and returns SciCapq's result.
        return SciCapq.notifyCsCallState(strPeerNum, iState);
    }

    /**
     * Sorts a contact's phones into three lists for makeVcard: type 1 goes to home, type 3 to
     * work, and every other type to mobile.
     */
    private static HashMap buildPhoneGroups(Contact contact) {
        HashMap phonegroup = new HashMap();
        //目前最多只区分3种类型的电话
        String[] thePhones = new String[3];
        List<String> workList = new ArrayList<String>();
        List<String> homeList = new ArrayList<String>();
        List<String> mobileList = new ArrayList<String>();

        // Example: phones of types 1 ("123"), 2 ("456") and 7 ("789") give HomeList [123],
        // MobileList [456, 789] and WorkList [].
        for (int i = 0; i < contact.getPhones().size(); i++) {
            Phone phoneNumber = contact.getPhones().get(i);
            switch (phoneNumber.getType()) {
            case 1:
                // Empty or null numbers are left out of every list, so they never reach the vCard.
                if (!TextUtils.isEmpty(phoneNumber.getNumber())) {
                    thePhones[0] = phoneNumber.getNumber();
                    homeList.add(phoneNumber.getNumber());
                }

                break;

            case 3:
                if (!TextUtils.isEmpty(phoneNumber.getNumber())) {
                    thePhones[2] = phoneNumber.getNumber();
                    workList.add(phoneNumber.getNumber());
                }
                break;

            default:
                if (!TextUtils.isEmpty(phoneNumber.getNumber())) {
                    thePhones[1] = phoneNumber.getNumber();
                    mobileList.add(phoneNumber.getNumber());
                }
                break;
            }
        }

        // All three keys are put even when their lists are empty, which makeVcard depends on when
        // it reads them with get.
        phonegroup.put("HomeList", homeList);
        phonegroup.put("WorkList", workList);
        phonegroup.put("MobileList", mobileList);
        return phonegroup;
    }
    
    /**
     * Set by init when the call-state receiver is registered, and null until then.
     */
    private static CsCallStateReceiver callStateReceiver;

}
