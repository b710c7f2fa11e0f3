/*
 * Static facade for the enterprise address book. init names a per-user SQLite file after the
 * encrypted last user name, binds the contact, stranger, group and group-mapping tables to it,
 * starts the native EAB layer, callbacks and manager, and registers a local receiver that rebinds
 * the tables when the login status changes. Read methods return data straight from the local
 * tables or EabManager. Write and server methods hand off to SciEab or EabManager and return only
 * a status code. init must run before the rest, because the context and table bindings it sets are
 * shared static state; destroy undoes the receiver and the native layer.
 */
package com.huawei.rcs.eab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.PinyinHelper;
import com.huawei.sci.SciEab;
import com.huawei.sci.SciSys;
import com.huawei.sci.SciXBuffer;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EabApi
{
    /**
     * Set only by init and read by destroy and getContext; it stays null until init runs, so a
     * destroy before init skips unregistering the receiver.
     */
    private static Context appContext = null;
    /** 企业联系人 */
    public static final int CONTACT_TYPE_ENTERPRISE = 0;

    /** 自定义联系人 */
    public static final int CONTACT_TYPE_CUSTOM = 1;

    /** 无效类型 */
    public static final int CONTACT_TYPE_BUTT = 0xFF;

    /** 联系人分组变化：添加 */
    public static final int CONTACT_GROUP_ADD = 0;

    /** 联系人分组变化：更新 */
    public static final int CONTACT_GROUP_UPDATE = 1;

    /** 联系人分组变化：删除 */
    public static final int CONTACT_GROUP_DELETE = 2;

    /** 无效操作类型 */
    public static final int CONTACT_GROUP_CHANGE_BUTT = 3;
    /** EAB操作,RESULT_CODE_OK */
    public static final int RESULT_CODE_OK = 0;

    /** EAB操作,RESULT_CODE_SERVER_ERROR */
    public static final int RESULT_CODE_SERVER_ERROR = 1;

    /** EAB操作,RESULT_CODE_CONTACT_SEARCH_OVER_MAX_NUM */
    public static final int RESULT_CODE_CONTACT_SEARCH_OVER_MAX_NUM = 2;

    /** EAB操作,RESULT_CODE_INFO_NOT_MODIFIED */
    public static final int RESULT_CODE_INFO_NOT_MODIFIED = 3;

    /** EAB操作,RESULT_CODE_INFO_UNAUTHORIZED */
    public static final int RESULT_CODE_INFO_UNAUTHORIZED = 4;

    /** EAB操作,RESULT_CODE_INFO_NOT_FOUND */
    public static final int RESULT_CODE_INFO_NOT_FOUND = 5;

    /** EAB操作,RESULT_CODE_INFO_NOT_LATEST */
    public static final int RESULT_CODE_INFO_NOT_LATEST = 6;
    /** EAB配置项，EAB地址 */
    public static final int EAB_CFG_MAJOR_EAB_IP = 0;

    /** EAB配置项，PGM地址 */
    public static final int EAB_CFG_MAJOR_PGM_IP = 1;

    /** EAB配置项，是否支持私有EAB */
    public static final int EAB_CFG_MAJOR_SUPPORT_PRIVATE_EAB = 2;

    /**
     * Equals Integer.MAX_VALUE, 2147483647, the largest value a minor config type can take.
     */
    public static final int EAB_CFG_MINOR_BUTT = 0x7FFFFFFF;
    /** EAB操作,EVENT_EAB_MOD_GROUP_NAME_RESULT */
    public static final String EVENT_EAB_MOD_GROUP_NAME_RESULT = "EVENT_EAB_MOD_GROUP_NAME_RESULT";

    /** EAB操作,EVENT_EAB_MODIFY_MY_INFO_RESULT */
    public static final String EVENT_EAB_MODIFY_MY_INFO_RESULT = "EVENT_EAB_MODIFY_MY_INFO_RESULT";

    /** EAB操作,EVENT_EAB_ADD_CONTACT_RESULT */
    public static final String EVENT_EAB_ADD_CONTACT_RESULT = "EVENT_EAB_ADD_CONTACT_RESULT";

    /** EAB操作,EVENT_EAB_DELETE_CONTACT_RESULT */
    public static final String EVENT_EAB_DELETE_CONTACT_RESULT = "EVENT_EAB_DELETE_CONTACT_RESULT";

    /** EAB通知,EVENT_EAB_GROUP_LIST_CHANGED */
    public static final String EVENT_EAB_GROUP_LIST_CHANGED = "EVENT_EAB_GROUP_LIST_CHANGED";

    /** EAB通知,EVENT_EAB_CONTACT_INFO_CHANGED */
    public static final String EVENT_EAB_CONTACT_INFO_CHANGED = "EVENT_EAB_CONTACT_INFO_CHANGED";

    /** EAB通知,EVENT_EAB_GET_CONTACT_INFO_FROM_SERVER_RSP */
    public static final String EVENT_EAB_GET_CONTACT_INFO_FROM_SERVER_RSP = "EVENT_EAB_GET_CONTACT_INFO_FROM_SERVER_RSP";

    /** 搜索服务器联系人返回，EVENT_EAB_SEARCH_SERVER_CONTACT_RESULT */
    public static final String EVENT_EAB_SEARCH_SERVER_CONTACT_RESULT = "EVENT_EAB_SEARCH_SERVER_CONTACT_RESULT";

    /** 搜索企业组织结构返回，EVENT_EAB_SEARCH_STRUCTURE_RESULT */
    public static final String EVENT_EAB_SEARCH_STRUCTURE_RESULT = "EVENT_EAB_SEARCH_STRUCTURE_RESULT";

    /** 创建分组返回 */
    public static final String EVENT_EAB_CREATE_GROUP_RESULT = "EVENT_EAB_CREATE_GROUP_RESULT";

    /** 删除分组返回 */
    public static final String EVENT_EAB_DELETE_GROUP_RESULT = "EVENT_EAB_DELETE_GROUP_RESULT";

    /** 被添加为联系人通知 */
    public static final String EVENT_EAB_BE_ADDED_CONTACT = "EVENT_EAB_BE_ADDED_CONTACT";

    /** 分组联系人摘要变化通知 */
    public static final String EVENT_EAB_GROUP_CONTACT_SUMMARY_CHANGED = "EVENT_EAB_GROUP_CONTACT_SUMMARY_CHANGED";

    /** 添加自定义联系人返回 */
    public static final String EVENT_EAB_ADD_CUSTOM_CONTACT_RESULT = "EVENT_EAB_ADD_CUSTOM_CONTACT_RESULT";
    /** 更新自定义联系人返回 */
    public static final String EVENT_EAB_UPDATE_CUSTOM_CONTACT_RESULT = "EVENT_EAB_UPDATE_CUSTOM_CONTACT_RESULT";
    /** 移动联系人返回 */
    public static final String EVENT_EAB_MOVE_CONTACT_RESULT = "EVENT_EAB_MOVE_CONTACT_RESULT";

    /** 从所有分组中删除联系人返回 */
    public static final String EVENT_EAB_DELETE_CONTACT_IN_ALL_GROUP_RESULT = "EVENT_EAB_DELETE_CONTACT_IN_ALL_GROUP_RESULT";
    // intent参数
    /** Cookie */
    public static final String PARAM_EAB_COOKIE = "PARAM_EAB_COOKIE";

    /** 起始页 */
    public static final String PARAM_EAB_START_PAGE = "PARAM_EAB_START_PAGE";

    /** 单页大小 */
    public static final String PARAM_EAB_PAGE_SIZE = "PARAM_EAB_PAGE_SIZE";

    /** 总页数 */
    public static final String PARAM_EAB_TOTAL_PAGE = "PARAM_EAB_TOTAL_PAGE";

    /** 总记录数 */
    public static final String PARAM_EAB_TOTAL_COUNT = "PARAM_EAB_TOTAL_COUNT";
    /** 结果码 */
    public static final String PARAM_EAB_RESULT_CODE = "PARAM_EAB_RESULT_CODE";

    /** 联系人列表 */
    public static final String PARAM_EAB_CONTACT_LIST = "PARAM_EAB_CONTACT_LIST";

    /** 组名称 */
    public static final String PARAM_EAB_GROUP_NAME = "PARAM_EAB_GROUP_NAME";

    public static final String PARAM_EAB_MOVE_TO_GROUP_NAME = "PARAM_EAB_MOVE_TO_GROUP_NAME";

    /** 组名称列表 */
    public static final String PARAM_EAB_GROUP_NAME_LIST = "PARAM_EAB_GROUP_NAME_LIST";
    /** 联系人URI */
    public static final String PARAM_EAB_CONTACT_URI = "PARAM_EAB_CONTACT_URI";

    /** 旧组名称 */
    public static final String PARAM_EAB_OLD_GROUP_NAME = "PARAM_EAB_OLD_GROUP_NAME";

    /** 新组名称 */
    public static final String PARAM_EAB_NEW_GROUP_NAME = "PARAM_EAB_NEW_GROUP_NAME";
    public static final String PARAM_EAB_DEPT_LIST = "PARAM_EAB_DEPT_LIST";
    /** 组变化列表 */
    public static final String PARAM_EAB_GROUP_CHANGE_LIST = "PARAM_EAB_GROUP_CHANGE_LIST";

    /**
     * Must run before any other call here. It can be repeated, for example for another user: the
     * helper is replaced, the tables are rebound, and the receiver is registered only once.
     */
    public static void init(Context context)
    {

        appContext = context;

        // initial sql database
        String userName = LoginApi.getLastUserName();
        // For a last user name u1 the plain name is u1_EabDatabase, and its encrypted form becomes
        // the stem before .db; a null user name gives null_EabDatabase by Java string
        // concatenation.
        String databaseName = userName + "_EabDatabase";
        String sqliteName = SciSys.encryptData(databaseName) + ".db";

        // The old helper is released before one is obtained for sqliteName; the login receiver
        // repeats this same order.
        EabDatabaseHelper.release();
        EabDatabaseHelper mInstance = EabDatabaseHelper.getInstance(context, sqliteName);

        // Gives each of the four tables the helper on first creation; the setDbHelper calls below
        // cover tables that already exist.
        EabContactTable.init(mInstance);
        EabStrangerTable.initialize(mInstance);
        EabGroupTable.initialize(mInstance);
        GroupMappingTable.init(mInstance);
        // A repeated init finds the tables already made: bind them to this user's file too.
        EabContactTable.getInstance().setDbHelper(mInstance);
        EabStrangerTable.getInstance().setDbHelper(mInstance);
        EabGroupTable.getInstance().setDbHelper(mInstance);
        GroupMappingTable.getInstance().setDbHelper(mInstance);

        // The adapter is made sure to exist before the native EAB layer starts.
        SciAdapter.ensureInstance();
        int ret = SciEab.eabInital();
        // A nonzero native result is only logged; init goes on to register the callbacks, the
        // manager and the receiver anyway.
        if (ret != 0)
        {
            LogApi.e("EAB_EabApi", "init failed");
        }

        EabCallbacks.initialize(context);
        EabManager.initialize(context);
        // 监听登录状态变化的广播
        LocalBroadcastManager.getInstance(context).unregisterReceiver(loginStatusReceiver);
        // Only broadcasts sent through LocalBroadcastManager in this process with this action
        // reach the receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(loginStatusReceiver,
                new IntentFilter("com.huawei.rcs.login.STATUS_CHANGED"));

        // 异步初始化拼音工具
        Runnable initTask = new Runnable()
        {
            @Override
            public void run()
            {
                PinyinHelper.init();
            }

        };
        // shutdown lets the submitted task finish, refuses new ones, and lets the single worker
        // thread end after the task is done.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(initTask);
        executorService.shutdown();

    }

    /**
     * The native layer is destroyed even when init never ran. appContext and the database helper
     * are left as they are, so a second destroy only unregisters the receiver again, which is
     * harmless.
     */
    public static void destroy()
    {
        if (appContext != null)
        {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(loginStatusReceiver);
        }
        SciEab.eabDestroy();
    }

    /**
     * Returns null before init. Being protected, it is reachable from this package and from
     * subclasses.
     */
    protected static Context getContext()
    {
        return appContext;

    }

    /* 监听登录状态变化的广播,按当前用户切换数据库 */
    private static BroadcastReceiver loginStatusReceiver = new BroadcastReceiver()
    {

        // The receiver field is a static initializer, so it already exists when init first
        // registers it, even though it is declared after init.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A missing extra reads as -1. Only statuses 1 and 3 switch the database; any other
            // value is ignored.
            int newStatus = intent.getIntExtra("new_status", -1);

            // Status 1 builds the file name from the last user name, the same source init uses.
            if (newStatus == 1)
            {
                String userName = LoginApi.getLastUserName();
                String databaseName = userName + "_EabDatabase";
                String sqliteName = SciSys.encryptData(databaseName) + ".db";
                
                // 通知各模块更新db
                EabDatabaseHelper.release();
                // The helper is built with the receiver's context, not appContext, and the four
                // tables are rebound so later reads use the new user's file.
                EabDatabaseHelper dbhelper = EabDatabaseHelper.getInstance(context, sqliteName);
                EabContactTable.getInstance().setDbHelper(dbhelper);
                EabStrangerTable.getInstance().setDbHelper(dbhelper);
                EabGroupTable.getInstance().setDbHelper(dbhelper);
                GroupMappingTable.getInstance().setDbHelper(dbhelper);

            } else if (newStatus == 3)
            {
                // 按当前用户名更新DB
                String userName = LoginApi.getCurUserName();
                // Status 3 uses the current user name instead of the last one, with the same
                // naming pattern as init.
                String databaseName = userName + "_EabDatabase";
                String sqliteName = SciSys.encryptData(databaseName) + ".db";

                // 通知各模块更新db
                EabDatabaseHelper.release();
                // Same release-then-rebind order as init, so no table keeps the previous user's
                // helper.
                EabDatabaseHelper dbhelper = EabDatabaseHelper.getInstance(context, sqliteName);
                EabContactTable.getInstance().setDbHelper(dbhelper);
                EabStrangerTable.getInstance().setDbHelper(dbhelper);
                EabGroupTable.getInstance().setDbHelper(dbhelper);
                GroupMappingTable.getInstance().setDbHelper(dbhelper);

            }
        }

    };

    /**
     * Reads from the local group table with no server round trip.
     */
    public static List<EabGroup> getGroupList()
    {

        return EabGroupTable.getInstance().getGroupList();

    }

    /**
     * A null or empty URI gives null and a log line; otherwise the contact comes from EabManager.
     */
    public static EabContact getContactInfo(String contactUri)
    {
        if (null == contactUri || contactUri.length() == 0)
        {
            LogApi.e("EAB_EabApi", "getContactInfo contactUri is null");
            return null;
        }

        return EabManager.getInstance().getContact(contactUri);

    }

    /**
     * Reads contact summaries from the local contact table.
     */
    public static List<EabContactSummary> getContactSummaryList(int contactType)
    {
        return EabContactTable.getInstance().getContactSummaryList();

    }

    /**
     * A null or empty group name gives null rather than an empty list.
     */
    public static List<EabContactSummary> getGroupContactSummaryList(String groupName, int contactType)
    {
        if (null == groupName || groupName.length() == 0)
        {
            LogApi.e("EAB_EabApi", "getGroupContactSummaryList groupName is null");
            return null;
        }

        return EabContactTable.getInstance().getGroupContactSummaryList(groupName);

    }

    /**
     * An empty or null key falls back to the full summary list, so clearing a search box lists
     * every contact.
     */
    public static List<EabContactSummary> searchContact(String key)
    {
        if (null == key || key.length() == 0)
        {
            return getContactSummaryList(0);
        }
        return EabContactTable.getInstance().searchContact(key);

    }

    /**
     * The native call takes its arguments in another order: searchType, startPage, pageSize, a
     * fixed 0, then the search text. The return value is only the native request code.
     */
    public static int searchServerContact(int searchType, String context, int startPage, int pageSize)
    {
        LogApi.i("EAB_EabApi", "searchServerContact enter");

        return SciEab.searchEab(searchType, startPage, pageSize, 0, context);

    }

    /**
     * The department ID goes first, then paging, a fixed 0 and otherInfo; the native code is
     * returned as is.
     */
    public static int searchEnterpriseStructure(long deptID, String otherInfo, int startPage, int pageSize)
    {
        LogApi.i("EAB_EabApi", "searchEnterpriseStructure enter");

        int ret = SciEab.searchEnterpriseStructure(deptID, startPage, pageSize, 0, otherInfo);

        return ret;
    }

    /**
     * Returns 1 for an empty name or for a name already in the local group table, before any
     * native call. Otherwise the group gets a random URI from SciAdapter, and the native code is
     * returned.
     */
    public static int createGroup(String groupName)
    {
        if (null == groupName || groupName.length() == 0)
        {
            LogApi.e("EAB_EabApi", "createGroup groupName is null");
            return 1;
        }

        if (EabGroupTable.getInstance().isGroupExist(groupName))
        {
            LogApi.e("EAB_EabApi", "createGroup groupName is already exist");
            return 1;
        }

        EabManager.getLastSyncTime();
        SciAdapter adapter = SciAdapter.getInstance();
        String groupUri = adapter.randomGroupId();

        int ret = SciEab.addContactGroup(0l, groupUri, groupName);

        return ret;

    }

    /**
     * Returns 1 for an empty name or for a name not in the local group table. Otherwise it builds
     * one tagged buffer describing the group and hands it to the native delete.
     */
    public static int deleteGroup(String groupName)
    {
        if (null == groupName || groupName.length() == 0)
        {
            LogApi.e("EAB_EabApi", "deleteGroup groupName is null");
            return 1;
        }

        if (!EabGroupTable.getInstance().isGroupExist(groupName))
        {
            LogApi.e("EAB_EabApi", "deleteGroup groupName does not exist");
            return 1;
        }

        String groupUri = EabGroupTable.getInstance().getGroupUri(groupName);
        List<String> contactUris = GroupMappingTable.getInstance().getContactUriList(groupName);

        // 请求缓冲区：分组URI，以及仅属于该分组的联系人及其类型和数量
        long groupInfoBuf = SciXBuffer.XBufCreate("deleteGroup");
        SciXBuffer.XBufAddStr(groupInfoBuf, 28, groupUri);

        int iCount = 0;
        // Only contacts whose sole group is this one are written, each as a URI followed by its
        // contact type. Example: a group holding A, which is in no other group, and B, which is
        // also in another group, writes only A and leaves iCount at 1.
        for (String contactUri : contactUris)
        {
            List<String> groupNames = GroupMappingTable.getInstance().getGroupNameList(contactUri);
            if (groupNames.size() == 1)
            {
                EabContactSummary contact = EabContactTable.getInstance().getContactSummary(contactUri);

                // A member with no local summary is skipped and not counted, so iCount can be less
                // than the number of sole members.
                if (null != contact)
                {
                    SciXBuffer.XBufAddStr(groupInfoBuf, 38, contactUri);
                    SciXBuffer.XBufAddLong(groupInfoBuf, 25, contact.getContactType());
                    iCount++;
                }
            }
        }

        // The count goes after the loop, because it is known only once every member has been
        // checked; it is 0 when no member belongs to this group alone.
        SciXBuffer.XBufAddInt(groupInfoBuf, 35, iCount);

        EabManager.getLastSyncTime();
        return SciEab.delContactGroup(0L, groupInfoBuf);

    }

    /**
     * Returns 1 for an empty URI or for a contact missing from the local table; otherwise it
     * returns the native code for the matching contact type.
     */
    public static int deleteContactInAllGroups(String contactUri)
    {
        LogApi.i("EAB_EabApi", "deleteContactInAllGroups enter. contactUri is " + contactUri);
        if (null == contactUri || contactUri.length() == 0)
        {
            LogApi.e("EAB_EabApi", "deleteContactInAllGroups contactUri is null");
            return 1;
        }

        EabContactSummary contact = EabContactTable.getInstance().getContactSummary(contactUri);
        if (null == contact)
        {
            LogApi.e("EAB_EabApi", "deleteContactInAllGroups contact is null");
            return 1;
        }

        // Starting at 1 means a contact whose type is neither enterprise nor custom is only
        // logged, and 1 is returned without a native call.
        int ret = 1;
        if (contact.getContactType() == CONTACT_TYPE_ENTERPRISE)
        {
            // The fourth argument follows the contact type, 0 for enterprise and 1 for custom, the
            // same values as CONTACT_TYPE_ENTERPRISE and CONTACT_TYPE_CUSTOM.
            ret = SciEab.contactGroupDelMemberAndRelation(0, contactUri, null, 0, 1);
        } else if (contact.getContactType() == CONTACT_TYPE_CUSTOM)
        {
            ret = SciEab.contactGroupDelMemberAndRelation(0, contactUri, null, 1, 1);
        } else
        {
            LogApi.e("EAB_EabApi", "deleteContactInAllGroups contact.getContactType() is " + contact.getContactType());
        }

        return ret;
    }

    /**
     * EabManager gets the major type and value before the native store is set; minorType goes only
     * to the native call, whose code is returned.
     */
    public static int setConfig(int majorType, int minorType, String configValue)
    {
        EabManager.applyOption(majorType, configValue);
        return SciEab.setConfigValue(majorType, minorType, configValue);
    }

    /**
     * Read straight from the native config store, with no local cache.
     */
    public static String getConfig(int majorType, int minorType)
    {
        return SciEab.getConfigValue(majorType, minorType);
    }

    /**
     * A null or empty URI gives null; otherwise the summary comes through EabManager rather than
     * straight from the contact table.
     */
    public static EabContactSummary getContactSummary(String contactUri)
    {
        if (null == contactUri || contactUri.length() == 0)
        {
            LogApi.e("EAB_EabApi", "getContactSummary contactUri is null");
            return null;
        }

        return EabManager.getInstance().getContactSummary(contactUri);
    }

    /**
     * A null myInfo returns 1 without reaching EabManager; otherwise EabManager's code is
     * returned.
     */
    public static int modifyMyInfo(EabMyInfo myInfo)
    {
        if (null == myInfo)
        {
            LogApi.e("EAB_EabApi", "modifyMyInfo myInfo is null");
            return 1;
        }

        return EabManager.getInstance().modifyMyInfo(myInfo);
    }

    /**
     * The current user name is turned into a URI and looked up like any other contact. Null comes
     * back if the URI is empty or if no contact exists for it.
     */
    public static EabMyInfo getMyInfo()
    {
        LogApi.i("EAB_EabApi", "getMyInfo");
        String myUri = SysApi.PhoneUtils.adjustNumberToUri(LoginApi.getCurUserName());
        LogApi.i("EAB_EabApi", "getMyInfo myUri : " + myUri);
        if (null == myUri || myUri.length() == 0)
        {
            LogApi.e("EAB_EabApi", "getMyInfo myUri is null");
            return null;
        }

        EabContact myContact = EabManager.getInstance().getContact(myUri);
        if (null == myContact)
        {
            LogApi.e("EAB_EabApi", "getMyInfo contact is null");
            return null;
        }

        return EabManager.getInstance().transferContactToMyInfo(myContact);
    }

    /**
     * TextUtils.isEmpty covers both null and an empty string. Once the query is started, 0 is
     * returned without reading anything back from queryContactDetail.
     */
    public static int getContactInfoFromServer(String contactUri)
    {
        LogApi.i("EAB_EabApi", "getContactInfoFromServer contactUri : " + contactUri);
        if (TextUtils.isEmpty(contactUri))
        {
            LogApi.e("EAB_EabApi", "getContactInfoFromServer contactUri is empty");
            return 1;
        }

        EabManager.getInstance().queryContactDetail(contactUri);
        return 0;
    }
}
