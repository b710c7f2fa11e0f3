/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Enterprise address book requests. Each request is recorded in requests (name first, then the
 * arguments) and answered by whoever plays the network through SciEabCb; configuration values are
 * kept and given back.
 */
public class SciEab {
    public static final List<Object[]> requests = Collections.synchronizedList(new ArrayList<Object[]>());
    public static boolean initialised;
    private static final Map<String, String> cfgValues = new HashMap<String, String>();
    private static int nextGroupId = 1;

    private static int request(Object... args) {
        requests.add(args);
        return 0;
    }

    public static int eabInital() {
        initialised = true;
        return 0;
    }

    public static int eabDestroy() {
        initialised = false;
        return 0;
    }

    public static synchronized int setConfigValue(int major, int minor, String value) {
        cfgValues.put(major + "/" + minor, value);
        return 0;
    }

    public static synchronized String getConfigValue(int major, int minor) {
        return cfgValues.get(major + "/" + minor);
    }

    public static int queryEab(long lastSyncTime, long queryBuf, int count, int opType) {
        return request("queryEab", lastSyncTime, queryBuf, count, opType);
    }

    public static int queryGroupEab(long lastSyncTime, long batchBuf, int count, String groupName, int state) {
        return request("queryGroupEab", lastSyncTime, batchBuf, count, groupName, state);
    }

    public static int searchEab(int type, int startPage, int pageSize, long cookie, String key) {
        return request("searchEab", type, startPage, pageSize, cookie, key);
    }

    public static int searchEnterpriseStructure(long deptId, int startPage, int pageSize, long cookie, String other) {
        return request("searchEnterpriseStructure", deptId, startPage, pageSize, cookie, other);
    }

    public static int addContactGroup(long lastSyncTime, String groupUri, String groupName) {
        return request("addContactGroup", lastSyncTime, groupUri, groupName);
    }

    public static int delContactGroup(long lastSyncTime, long groupBuf) {
        return request("delContactGroup", lastSyncTime, groupBuf);
    }

    public static int contactGroupDelMemberAndRelation(long lastSyncTime, String contactUri, String groupUri,
            int contactType, int flag) {
        return request("contactGroupDelMemberAndRelation", lastSyncTime, contactUri, groupUri, contactType, flag);
    }

    public static int modifyEab(long lastSyncTime, long contactBuf) {
        return request("modifyEab", lastSyncTime, contactBuf);
    }

    /** A fresh group id on every call. */
    public static synchronized String getRandomGroupId() {
        return "grp" + (nextGroupId++);
    }
}
