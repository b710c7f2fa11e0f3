/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.usp;

import java.util.HashMap;
import java.util.Map;

/** The engine's configuration store, kept in memory by instance, group, name and index. */
public class UspCfg {
    private static final Map<String, Object> values = new HashMap<String, Object>();

    private static String key(int inst, int id, int name, int idx) {
        return inst + "/" + id + "/" + name + "/" + idx;
    }

    /**
     * This stub ignores the policy and every argument and always returns 0, so nothing set through
     * it can be read back or affects the stored values.
     */
    public static int setPolicy(int inst, int id, int name, char policy) {
        return 0;
    }

    public static int setUint(int inst, int id, int name, int val) {
        return arraySetUint(inst, id, name, 0, val);
    }

    public static int setString(int inst, int id, int name, String val) {
        return arraySetString(inst, id, name, 0, val);
    }

    public static int getUint(int inst, int id, int name) {
        return arrayGetUint(inst, id, name, 0);
    }

    public static String getString(int inst, int id, int name) {
        return arrayGetString(inst, id, name, 0);
    }

    public static int arraySetUint(int inst, int id, int name, int idx, int val) {
        values.put(key(inst, id, name, idx), Integer.valueOf(val));
        return 0;
    }

    public static int arraySetString(int inst, int id, int name, int idx, String val) {
        values.put(key(inst, id, name, idx), val);
        return 0;
    }

    public static int arrayGetUint(int inst, int id, int name, int idx) {
        Object v = values.get(key(inst, id, name, idx));
        return v instanceof Integer ? ((Integer) v).intValue() : 0;
    }

    public static String arrayGetString(int inst, int id, int name, int idx) {
        Object v = values.get(key(inst, id, name, idx));
        return v instanceof String ? (String) v : null;
    }

    private int instId;
    private int cfgId;

    /** A view of one group (module) of the store, for the instance calls below. */
    public UspCfg(int instId, int cfgId) {
        this.instId = instId;
        this.cfgId = cfgId;
    }

    public int setString(int name, String val) {
        return setString(instId, cfgId, name, val);
    }

    public String getString(int name) {
        return getString(instId, cfgId, name);
    }

    public int getUint(int name) {
        return getUint(instId, cfgId, name);
    }

    public int setUint(int name, int val) {
        return setUint(instId, cfgId, name, val);
    }
}
