package com.huawei.rcs.message;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class is used for save or load simple type data, such as String、 Int 、Boolean in sharedpreferences.
 */
public class PrefsStore {

    /**
     * prefs
     */
    static SharedPreferences prefs;

    /**
     * editor
     */
    static SharedPreferences.Editor editor;

    /**
     * Init prefs & editor.
     *
     * @param anyActivity context used to open the sharedpreferences.
     * @param prefsName   SharedPreferences file name.
     */
    public synchronized static void init(Context anyActivity, String prefsName) {
        // Only the first call opens the file; later calls keep the first prefsName and ignore
        // their own. The lock stops two racing callers from each opening one.
        if ((null == prefs) || (null == editor)) {
            prefs = anyActivity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
    }

    /**
     * Save key and value in boolean type.
     *
     * @param key   key
     * @param value value
     */
    protected static void saveBoolean(String key, boolean value) {
        // Before init, saves are dropped silently. Each save commits synchronously on its own.
        if (null == editor) {
            return;
        }
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Save key and value in integer type.
     *
     * @param key   key
     * @param value value
     */
    protected static void saveInt(String key, int value) {
        if (null == editor) {
            return;
        }
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Save key and value in string type.
     *
     * @param key   key
     * @param value value
     */
    protected static void saveString(String key, String value) {
        if (null == editor) {
            return;
        }
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Before init, every load returns defVal, the same as a missing key.
     */
    protected static boolean loadBoolean(String key, boolean defVal) {
        if (null == prefs) {
            return defVal; // return default val.
        }
        return prefs.getBoolean(key, defVal);
    }

    protected static int loadInt(String key, int defVal) {
        if (null == prefs) {
            return defVal; // return default val.
        }
        return prefs.getInt(key, defVal);
    }

    protected static String loadString(String key, String defVal) {
        if (null == prefs) {
            return defVal; // return default val.
        }
        return prefs.getString(key, defVal);
    }
}
