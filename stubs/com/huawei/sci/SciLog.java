/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

import android.util.Log;

public class SciLog {
    public static void d(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args), throwable(args));
    }

    public static void i(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args), throwable(args));
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args), throwable(args));
    }

    public static void logApi(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logNty(String tag, String msg) {
        Log.i(tag, msg);
    }

    private static String format(String msg, Object[] args) {
        if (args == null || args.length == 0 || throwable(args) != null) {
            return msg;
        }
        try {
            return String.format(msg, args);
        } catch (RuntimeException e) {
            return msg;
        }
    }

    private static Throwable throwable(Object[] args) {
        return args != null && args.length == 1 && args[0] instanceof Throwable ? (Throwable) args[0] : null;
    }

    public static void logQoePrint(String msg) {
        Log.i("QOE", msg);
    }
}
