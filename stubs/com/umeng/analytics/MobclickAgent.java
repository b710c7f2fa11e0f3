/* Stand-in for the analytics service: keeps in memory what it is given and does no network work. */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {
    public static Boolean autoLocation;
    public static Context onlineConfigContext;
    public static Context resumed;
    public static Context paused;
    /** The last event reported: its context, id, plain value or label, map, and duration. */
    public static Context lastContext;
    public static String lastEvent;
    public static String lastValue;
    public static Map<String, String> lastMap;
    public static Long lastDuration;

    public static void setAutoLocation(boolean enable) {
        autoLocation = Boolean.valueOf(enable);
    }

    public static void updateOnlineConfig(Context context) {
        onlineConfigContext = context;
    }

    public static void onResume(Context context) {
        resumed = context;
    }

    public static void onPause(Context context) {
        paused = context;
    }

    public static void onEvent(Context context, String event) {
        record(context, event, null, null, null);
    }

    public static void onEvent(Context context, String event, String value) {
        record(context, event, value, null, null);
    }

    public static void onEvent(Context context, String event, Map<String, String> map) {
        record(context, event, null, map, null);
    }

    public static void onEventDuration(Context context, String event, long duration) {
        record(context, event, null, null, Long.valueOf(duration));
    }

    public static void onEventDuration(Context context, String event, String label, long duration) {
        record(context, event, label, null, Long.valueOf(duration));
    }

    public static void onEventDuration(Context context, String event, Map<String, String> map, long duration) {
        record(context, event, null, map, Long.valueOf(duration));
    }

    /**
     * Each report overwrites the previous one, so only the latest event is kept, and fields that a
     * call does not carry are reset to null; the real agent reports every event to the Umeng
     * service instead.
     */
    private static void record(Context context, String event, String value, Map<String, String> map, Long duration) {
        lastContext = context;
        lastEvent = event;
        lastValue = value;
        lastMap = map;
        lastDuration = duration;
    }
}
