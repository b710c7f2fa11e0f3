/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Address book sync (service 0 NAB, 1 CAB). Each request is recorded in requests (name first, then
 * the arguments); the server's answers are played through SciNabCb.callback. Configuration values
 * are kept and given back.
 */
public class SciNab {
    public static final List<Object[]> requests = Collections.synchronizedList(new ArrayList<Object[]>());
    public static boolean initialised;
    private static final Map<String, String> cfgValues = new HashMap<String, String>();

    private static int request(Object... args) {
        requests.add(args);
        return 0;
    }

    public static int nabInital() {
        initialised = true;
        return 0;
    }

    public static void nabDestroy() {
        initialised = false;
    }

    public static int syncStart(int serviceType, int syncType) {
        return request("syncStart", serviceType, syncType);
    }

    public static int syncStop(int serviceType) {
        return request("syncStop", serviceType);
    }

    public static int syncContinue(int serviceType) {
        return request("syncContinue", serviceType);
    }

    public static int setMyNickName(String nickName) {
        return request("setMyNickName", nickName);
    }

    public static synchronized void setConfigValue(int major, int minor, String value) {
        cfgValues.put(major + "/" + minor, value);
    }

    public static synchronized String getConfigValue(int major, int minor) {
        return cfgValues.get(major + "/" + minor);
    }
}
