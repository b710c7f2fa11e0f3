/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

import java.util.ArrayList;
import java.util.List;

/**
 * The video engine of a TV or set-top box. What it is asked is recorded in {@link #requests}; a
 * remote render gets a fresh handle.
 */
public class SciHmeVideoTV {
    public static final List<Object[]> requests = new ArrayList<Object[]>();
    public static long nextRender = 1;
    public static int width;
    public static int height;

    private static int req(Object... r) {
        synchronized (requests) {
            requests.add(r);
        }
        return 0;
    }

    public static int setup() {
        return req("setup");
    }

    public static void setCodecParam(int paramType, int param1, int param2, int param3) {
        req("setCodecParam", paramType, param1, param2, param3);
    }

    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }

    public static int openCamera(int w, int h, int ratio) {
        width = w;
        height = h;
        return req("openCamera", w, h, ratio);
    }

    public static int closeCamera() {
        return req("closeCamera");
    }

    public static int openLocalAssistRender() {
        return req("openLocalAssistRender");
    }

    public static int closeLocalAssistRender() {
        return req("closeLocalAssistRender");
    }

    public static int setLocalPos(int x, int y, int w, int h, int layer) {
        return req("setLocalPos", x, y, w, h, layer);
    }

    public static int setLocalAssistPos(int x, int y, int w, int h, int layer) {
        return req("setLocalAssistPos", x, y, w, h, layer);
    }

    public static int setLocalVisible(boolean visible) {
        return req("setLocalVisible", visible);
    }

    public static int setLocalAssistVisible(boolean visible) {
        return req("setLocalAssistVisible", visible);
    }

    public static int setLocalVideoMode(int mode) {
        return req("setLocalVideoMode", mode);
    }

    public static long openRemoteMainRender() {
        long codec = nextRender++;
        req("openRemoteMainRender", codec);
        return codec;
    }

    public static long openRemoteAssistRender() {
        long codec = nextRender++;
        req("openRemoteAssistRender", codec);
        return codec;
    }

    public static int closeRemoteRender(long codec) {
        return req("closeRemoteRender", codec);
    }

    public static int setRemotePos(long codec, int x, int y, int w, int h, int layer) {
        return req("setRemotePos", codec, x, y, w, h, layer);
    }

    public static int setRemoteVisible(long codec, boolean visible) {
        return req("setRemoteVisible", codec, visible);
    }

    public static int setRemoteVideoMode(long codec, int mode) {
        return req("setRemoteVideoMode", codec, mode);
    }

    public static int setEncodeMode(int mode) {
        return req("setEncodeMode", mode);
    }
}
