/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The capability/presence engine. Requests to the network are recorded in {@link #requests} as
 * {name, arguments...} and answered with the success code 0; the configuration is kept in memory.
 */
public class SciCapq {
    public static boolean initialised;
    /** Whether the engine discovers RCS users through the address book server (CAB). */
    public static boolean cabDiscovery;
    /** The display controls by type (0 upload my info, 1 show the online list). */
    public static final Map<Long, Boolean> dispControls = new HashMap<Long, Boolean>();
    public static final List<Object[]> requests = new ArrayList<Object[]>();
    public static SciCapqCb.CAP_READ_NUMBERS_INFO[] lastContactInfo;
    public static SciCapqCb.BUDDY_PRES_DB_INFO[] lastBuddyInfo;
    private static final Map<String, String> cfgValues = new HashMap<String, String>();

    private static int request(String name, Object... args) {
        Object[] call = new Object[args.length + 1];
        call[0] = name;
        System.arraycopy(args, 0, call, 1, args.length);
        requests.add(call);
        return 0;
    }

    /** The last request of that name, or null. */
    public static Object[] lastRequest(String name) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i)[0].equals(name)) {
                return requests.get(i);
            }
        }
        return null;
    }

    public static int capqInital() {
        initialised = true;
        return 0;
    }

    public static boolean supportCabDiscovery() {
        return cabDiscovery;
    }

    public static boolean getDispControl(long type) {
        return Boolean.TRUE.equals(dispControls.get(type));
    }

    public static int setCfgValue(int major, int minor, String value) {
        cfgValues.put(major + ":" + minor, value);
        return 0;
    }

    public static String getCfgValue(int major, int minor) {
        return cfgValues.get(major + ":" + minor);
    }

    /** The services number is configuration major type 0; 1 when none is set. */
    public static int getServicesNumber(String[] number) {
        for (Map.Entry<String, String> e : cfgValues.entrySet()) {
            if (e.getKey().startsWith("0:") && e.getValue() != null) {
                number[0] = e.getValue();
                return 0;
            }
        }
        return 1;
    }

    public static int batchSetContactInfo(SciCapqCb.CAP_READ_NUMBERS_INFO[] infos, boolean finished) {
        lastContactInfo = infos;
        return 0;
    }

    public static int batchSetBuddyInfo(SciCapqCb.BUDDY_PRES_DB_INFO[] infos, boolean finished) {
        lastBuddyInfo = infos;
        return 0;
    }

    public static int query(long cookie, String uri, boolean force) {
        return request("query", cookie, uri, force);
    }

    public static int optionQuery(long cookie, String uri) {
        return request("optionQuery", cookie, uri);
    }

    public static int startBatRcsUserDiscovery() {
        return request("startBatRcsUserDiscovery");
    }

    public static int addGrp(long cookie, String account, String grp) {
        return request("addGrp", cookie, account, grp);
    }

    public static int rmvGrp(long cookie, String account) {
        return request("rmvGrp", cookie, account);
    }

    public static int addBuddy(long cookie, String grp, String uri, String nickName) {
        return request("addBuddy", cookie, grp, uri, nickName);
    }

    public static int setBuddyNickName(long cookie, String grp, String uri, String nickName) {
        return request("setBuddyNickName", cookie, grp, uri, nickName);
    }

    public static int rmvBuddy(long cookie, String grp, String uri) {
        return request("rmvBuddy", cookie, grp, uri);
    }

    public static int refuseBuddy(long cookie, String uri) {
        return request("refuseBuddy", cookie, uri);
    }

    public static int addBlkBuddy(long cookie, String uri, String nickName) {
        return request("addBlkBuddy", cookie, uri, nickName);
    }

    public static int rmvBlkBuddy(long cookie, String uri) {
        return request("rmvBlkBuddy", cookie, uri);
    }

    public static int getPresenceRules(long cookie, String uri) {
        return request("getPresenceRules", cookie, uri);
    }

    public static int putPresenceRules(long attrFlg, String uri, int actPrivilege) {
        return request("putPresenceRules", attrFlg, uri, actPrivilege);
    }

    public static int delPresenceRules(long attrFlg, String uri) {
        return request("delPresenceRules", attrFlg, uri);
    }

    public static int uploadMyInfo(long type, String value) {
        return request("uploadMyInfo", type, value);
    }

    public static int notifyCsCallState(String number, int state) {
        return request("notifyCsCallState", number, state);
    }
}
