/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The engine's keeper of the audio settings around a call; records each step it is asked for. */
public class SciAudioManager {
    public static final List<String> steps = new ArrayList<String>();

    public static void saveSysCfg(Context context) {
        steps.add("saveSysCfg");
    }

    public static void saveSdkCfg(Context context) {
        steps.add("saveSdkCfg");
    }

    public static void clearSdkCfg(Context context) {
        steps.add("clearSdkCfg");
    }

    public static void restoreSysCfg(Context context) {
        steps.add("restoreSysCfg");
    }
}
