/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's media part: camera, speaker, levels, media files and the video layout. The device
 * state it would read (cameras, levels) is in the public fields; what it is asked is recorded in
 * {@link #requests}.
 */
public class SciMedia {
    public static final List<Object[]> requests = new ArrayList<Object[]>();
    public static int cameraCount = 2;
    public static int cameraRotate;
    public static int camPos;
    public static int spkPos;
    public static int spkVol;
    public static int micLevel;
    public static int spkLevel;
    public static int videoLevel;
    public static boolean localViewOpen;

    private static int req(Object... r) {
        synchronized (requests) {
            requests.add(r);
        }
        return 0;
    }

    public static int switchCam() {
        camPos = camPos == 0 ? 1 : 0;
        return 0;
    }

    public static int switchCamTo(int camera) {
        camPos = camera;
        return 0;
    }

    public static int getCamPos() {
        return camPos;
    }

    public static int getCameraCount() {
        return cameraCount;
    }

    public static int getCameraRotate() {
        return cameraRotate;
    }

    public static int getCameraRotateByID(int cameraId) {
        return cameraRotate;
    }

    public static int getMicLevel() {
        return micLevel;
    }

    public static int getSpkLevel() {
        return spkLevel;
    }

    public static int setSpkVol(int level) {
        spkVol = level;
        return 0;
    }

    public static int getSpkVol() {
        return spkVol;
    }

    public static int getVideoLevel() {
        return videoLevel;
    }

    public static int mediaPlayPttStart(String fileName) {
        return req("mediaPlayPttStart", fileName);
    }

    public static int mediaPlayPttStop() {
        return req("mediaPlayPttStop");
    }

    public static int mediaRecMicStart(String fileName, String codecName) {
        return req("mediaRecMicStart", fileName, codecName);
    }

    public static int mediaRecMicStop() {
        return req("mediaRecMicStop");
    }

    public static int switchSpk() {
        spkPos = spkPos == 0 ? 1 : 0;
        return 0;
    }

    public static int switchSpkToX(int speaker) {
        spkPos = speaker;
        return 0;
    }

    public static int getSpkPos() {
        return spkPos;
    }

    public static int openLocalView() {
        localViewOpen = true;
        return 0;
    }

    public static int closeLocalView() {
        localViewOpen = false;
        return 0;
    }

    public static int setRegion(int type, int left, int top, int width, int height, int layer) {
        return req("setRegion", type, left, top, width, height, layer);
    }

    public static int setVisible(int type, boolean visible) {
        return req("setVisible", type, visible);
    }
}
