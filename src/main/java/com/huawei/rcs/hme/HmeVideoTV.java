/*
 * Exposes a static API for camera capture, local and remote video render windows and encoding.
 * Every method forwards its arguments unchanged to the matching static method of SciHmeVideoTV and
 * returns that method's result. The class keeps no state of its own: remote renders are identified
 * only by the long handles their open methods return, which callers pass back into the remote
 * methods.
 */
package com.huawei.rcs.hme;

import android.content.Context;

import com.huawei.sci.SciHmeVideoTV;

public class HmeVideoTV {
    
    /**
     * Status values for callers to compare against; the methods below return the native result
     * without mapping or checking it.
     */
    public static final int TV_ERROR = -1;
    public static final int TV_OK = 0;
    
    /**
     * Layer values; setLocalPos, setLocalAssistPos and setRemotePos accept any int layer and
     * forward it without range checks.
     */
    public static final int VEDIO_RENDER_LAYER_TOP = 0;
    public static final int VEDIO_RENDER_LAYER_UP = 1;
    public static final int VEDIO_RENDER_LAYER_BOTTOM = 2;
    public static final int VEDIO_RENDER_LAYER_DOWN = 3;
    
    /**
     * paramType codes for setCodecParam; the three int arguments that follow are passed through
     * untouched, so their meaning depends on the chosen type.
     */
    public static final int CODEC_PARAM_HAS_MAIN_STREAM = 0;
    public static final int CODEC_PARAM_HAS_ASSIST_STREAM = 1;
    public static final int CODEC_PARAM_IS_CAPTURING = 2;
    public static final int CODEC_PARAM_IS_ENCODING = 3;
    public static final int CODEC_PARAM_LOCAL_VIDEO_WIDTH = 10;
    public static final int CODEC_PARAM_LOCAL_VIDEO_HEIGHT = 11;
    public static final int CODEC_PARAM_REMOTE_MAIN_WIDTH = 12;
    public static final int CODEC_PARAM_REMOTE_MAIN_HEIGHT = 13;
    public static final int CODEC_PARAM_REMOTE_ASSIST_WIDTH = 14;
    public static final int CODEC_PARAM_REMOTE_ASSIST_HEIGHT = 15;
    
    /**
     * Display mode values; the mode setters take any int and pass it on, so nothing here limits
     * mode to these four.
     */
    public static final int MODE_LETTERBOX = 0;
    public static final int MODE_PAN_SCAN = 1;
    public static final int MODE_COMBINED = 2;
    public static final int MODE_IGNORE = 5;
    
    
    // The context is not passed on; the underlying setup takes no arguments.
    public static int setup(Context context) {
        return SciHmeVideoTV.setup();
    }

    /**
     * Unlike the other calls this returns nothing, so a failure cannot be seen through this
     * wrapper.
     */
    public static void setCodecParam(int paramType, int param1, int param2, int param3) {
        SciHmeVideoTV.setCodecParam(paramType, param1, param2, param3);
    }
    
    public static int getWidth() {
        return SciHmeVideoTV.getWidth();
    }

    public static int getHeight() {
        return SciHmeVideoTV.getHeight();
    }
    
    /**
     * Width, height and ratio reach the native call as given, with no validation here.
     */
    public static int openCamera(int width, int height, int ratio) {
        return SciHmeVideoTV.openCamera(width, height, ratio);
    }

    public static int closeCamera() {
        return SciHmeVideoTV.closeCamera();
    }
    
    public static int openLocalAssistRender() {
        return SciHmeVideoTV.openLocalAssistRender();
    }
   
    public static int closeLocalAssistRender() {
        return SciHmeVideoTV.closeLocalAssistRender();
    }
    
    public static int setLocalPos(int x, int y, int width, int height, int layer) {
        return SciHmeVideoTV.setLocalPos(x, y, width, height, layer);
    }
    
    public static int setLocalAssistPos(int x, int y, int width, int height, int layer) {
        return SciHmeVideoTV.setLocalAssistPos(x, y, width, height, layer);
    }
    
    public static int setLocalVisible(boolean visible) {
        return SciHmeVideoTV.setLocalVisible(visible);
    }
    
    public static int setLocalAssistVisible(boolean visible) {
        return SciHmeVideoTV.setLocalAssistVisible(visible);
    }
    
    public static int setLocalVideoMode(int mode) {
        return SciHmeVideoTV.setLocalVideoMode(mode);
    }
    
    /**
     * The returned long is the codec handle that closeRemoteRender, setRemotePos, setRemoteVisible
     * and setRemoteVideoMode take to select this render.
     */
    public static long openRemoteMainRender() {
        return SciHmeVideoTV.openRemoteMainRender();
    }
   
    public static long openRemoteAssistRender() {
        return SciHmeVideoTV.openRemoteAssistRender();
    }
   
    /**
     * Serves both main and assist remote renders, which are told apart only by the handle passed
     * in.
     */
    public static int closeRemoteRender( long codec) {
        return SciHmeVideoTV.closeRemoteRender(codec);
    }
    
    public static int setRemotePos(long codec, int x, int y, int width, int height, int layer) {
        return SciHmeVideoTV.setRemotePos(codec, x, y, width, height, layer);
    }
   
    public static int setRemoteVisible(long codec, boolean visible) {
        return SciHmeVideoTV.setRemoteVisible(codec, visible);
    }
    
    public static int setRemoteVideoMode(long codec, int mode) {
        return SciHmeVideoTV.setRemoteVideoMode(codec, mode);
    }


    /**
     * The mode is forwarded unchanged, like every other argument in this class.
     */
    public static int setEncodeMode(int mode) {
        return SciHmeVideoTV.setEncodeMode(mode);
    }
}
