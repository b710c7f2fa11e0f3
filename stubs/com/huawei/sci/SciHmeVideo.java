/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

import android.view.Surface;
import android.view.SurfaceView;

/** The video engine of a phone: keeps the surfaces and views it is handed and the mode set. */
public class SciHmeVideo {
    public static boolean setUp;
    public static int videoMode;
    public static boolean nativeRcs;
    public static long logLevel;
    public static Surface localSurface;
    public static Surface localPreviewSurface;
    public static Surface remoteSurface;
    public static SurfaceView localPreview;
    public static SurfaceView localRender;
    public static SurfaceView hmeRender;
    public static SurfaceView assistantHmeRender;

    public static int setup() {
        setUp = true;
        return 0;
    }

    public static String getVersion() {
        return "stand-in";
    }

    public static int setModeNativeRcs() {
        nativeRcs = true;
        return 0;
    }

    public static int setVideoMode(int mode) {
        videoMode = mode;
        return 0;
    }

    public static int loglevel(long level) {
        logLevel = level;
        return 0;
    }

    public static int createLocalSurface(Surface surface) {
        localSurface = surface;
        return 0;
    }

    public static int deleteLocalSurface(Surface surface) {
        localSurface = null;
        return 0;
    }

    public static int createLocalPreviewSurface(Surface surface) {
        localPreviewSurface = surface;
        return 0;
    }

    public static int deleteLocalPreviewSurface() {
        localPreviewSurface = null;
        return 0;
    }

    public static int createRemoteSurface(Surface surface) {
        remoteSurface = surface;
        return 0;
    }

    public static int deleteRemoteSurface(Surface surface) {
        remoteSurface = null;
        return 0;
    }

    public static int createLocalPreview(SurfaceView view) {
        localPreview = view;
        return 0;
    }

    public static int createLocalRender(SurfaceView view) {
        localRender = view;
        return 0;
    }

    public static int createHMERender(SurfaceView view) {
        hmeRender = view;
        return 0;
    }

    public static int createAssistantHMERender(SurfaceView view) {
        assistantHmeRender = view;
        return 0;
    }
}
