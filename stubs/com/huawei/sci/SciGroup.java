/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Public groups. Every request is recorded in {@link #requests} as {name, arguments...} and
 * answered with 0; the replies come through {@link SciGroupCb}.
 */
public class SciGroup {
    /** Every request handed to the engine, oldest first: {method name, arguments...}. */
    public static final List<Object[]> requests = new ArrayList<Object[]>();
    /** Configuration values by "major.minor". */
    public static final Map<String, String> cfgValues = new HashMap<String, String>();
    public static boolean initialised;

    private static synchronized int request(String name, Object... args) {
        Object[] entry = new Object[args.length + 1];
        entry[0] = name;
        System.arraycopy(args, 0, entry, 1, args.length);
        requests.add(entry);
        return 0;
    }

    /** The arguments of the last request of that name, or null. */
    public static synchronized Object[] last(String name) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (name.equals(requests.get(i)[0])) {
                Object[] entry = requests.get(i);
                Object[] args = new Object[entry.length - 1];
                System.arraycopy(entry, 1, args, 0, args.length);
                return args;
            }
        }
        return null;
    }

    public static int initial() {
        initialised = true;
        return 0;
    }

    public static int destroy() {
        initialised = false;
        return 0;
    }

    public static int setCfgValue(int major, int minor, String value) {
        cfgValues.put(major + "." + minor, value);
        return 0;
    }

    public static String getCfgValue(int major, int minor) {
        return cfgValues.get(major + "." + minor);
    }

    public static int createGroup(String name, String description, String bulletin, int permit, long cookie,
            long memberBuf) {
        return request("createGroup", name, description, bulletin, permit, cookie, memberBuf);
    }

    public static int getGroupList(long cookie, long buf) {
        return request("getGroupList", cookie, buf);
    }

    public static int searchGrp(int page, int size, int keyKind, String key, int searchType, long cookie) {
        return request("searchGrp", page, size, keyKind, key, searchType, cookie);
    }

    public static int acceptAdminInvite(String url, String id, long cookie) {
        return request("acceptAdminInvite", url, id, cookie);
    }

    public static int rejectAdminInvite(String url, String id, long cookie) {
        return request("rejectAdminInvite", url, id, cookie);
    }

    public static int acceptJoinRequest(String url, String id, String member, long cookie) {
        return request("acceptJoinRequest", url, id, member, cookie);
    }

    public static int rejectJoinRequest(String url, String id, String member, long cookie) {
        return request("rejectJoinRequest", url, id, member, cookie);
    }

    public static int dismissGrp(String url, long buf, long cookie) {
        return request("dismissGrp", url, buf, cookie);
    }

    public static int modifyMyDisplayName(String url, String id, String name, long cookie) {
        return request("modifyMyDisplayName", url, id, name, cookie);
    }

    public static int modifyGrpName(String url, String id, String name, long cookie) {
        return request("modifyGrpName", url, id, name, cookie);
    }

    public static int modifyGrpDescription(String url, String id, String description, long cookie) {
        return request("modifyGrpDescription", url, id, description, cookie);
    }

    public static int modifyGrpBulletin(String url, String id, String bulletin, long cookie) {
        return request("modifyGrpBulletin", url, id, bulletin, cookie);
    }

    public static int modifyGrpPermit(String url, String id, int permit, long cookie) {
        return request("modifyGrpPermit", url, id, permit, cookie);
    }

    public static int modifyGrpInfo(String url, String name, String description, String bulletin, int permit,
            long cookie) {
        return request("modifyGrpInfo", url, name, description, bulletin, permit, cookie);
    }

    public static int addMember(String url, String id, String member, String name, String info, long cookie) {
        return request("addMember", url, id, member, name, info, cookie);
    }

    public static int deleteMember(String url, String id, String member, long cookie) {
        return request("deleteMember", url, id, member, cookie);
    }

    public static int transferOwner(String url, String id, String member, long cookie) {
        return request("transferOwner", url, id, member, cookie);
    }

    public static int join(String url, String groupId, String info, long cookie) {
        return request("join", url, groupId, info, cookie);
    }

    public static int exit(String url, String id, long cookie) {
        return request("exit", url, id, cookie);
    }
}
