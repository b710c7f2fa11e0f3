package com.huawei.rcs.message;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the account in use, beside PrefsStore's global ones: the name of the account
 * whose database is open is kept in PrefsStore, the rest in a preferences file of that account
 * ("MessageApi_" + account; "MessageApi_" before any account is known).
 */
public class AccountPrefs {
    private static final String KEY_ACCOUNT = "key_message_db_account";
    private static final String KEY_WEIGHTS = "key_conversation_weights_";
    private static final String KEY_CURRENT_WEIGHT = "key_conversation_current_weight";

    private AccountPrefs() {
    }

    /** The account whose database is open, or null before the first switch. */
    public static String getAccount() {
        return PrefsStore.loadString(KEY_ACCOUNT, null);
    }

    public static void setAccount(String account) {
        PrefsStore.saveString(KEY_ACCOUNT, account);
    }

    private static SharedPreferences prefs() {
        Context context = MessagingApi.appContext;
        if (null == context) {
            return null;
        }
        String account = getAccount();
        return context.getSharedPreferences("MessageApi_" + (null == account ? "" : account), Context.MODE_PRIVATE);
    }

    public static boolean getBool(String key, boolean defVal) {
        SharedPreferences prefs = prefs();
        return null == prefs ? defVal : prefs.getBoolean(key, defVal);
    }

    public static void setBool(String key, boolean value) {
        SharedPreferences prefs = prefs();
        if (null != prefs) {
            prefs.edit().putBoolean(key, value).commit();
        }
    }

    /** The pinned-conversation weights as a JSON array; type 0 single chats, 1 groups. */
    public static String loadWeightsJson(int type) {
        SharedPreferences prefs = prefs();
        return null == prefs ? null : prefs.getString(KEY_WEIGHTS + type, null);
    }

    public static void saveWeightsJson(int type, String json) {
        SharedPreferences prefs = prefs();
        if (null != prefs) {
            prefs.edit().putString(KEY_WEIGHTS + type, json).commit();
        }
    }

    /** The highest weight handed out so far. */
    public static int loadCurrentWeight() {
        SharedPreferences prefs = prefs();
        return null == prefs ? 0 : prefs.getInt(KEY_CURRENT_WEIGHT, 0);
    }

    public static void saveCurrentWeight(int weight) {
        SharedPreferences prefs = prefs();
        if (null != prefs) {
            prefs.edit().putInt(KEY_CURRENT_WEIGHT, weight).commit();
        }
    }
}
