package com.huawei.rcs.hme;

import android.content.Context;

import com.huawei.rcs.call._CallApi;
import com.huawei.sci.SciHmeVideo;
import com.huawei.sci.SciLog;

/**
 * Static wrapper that returns engine results unchanged.
 */
public class HmeVideo {

    private static final String TAG = "HmeVideo";

    /**
     * Values for setVideoMode; only VIDEO_MODE_H264_CAMERA gets extra handling in this class.
     */
    public final static int VIDEO_MODE_DEFAULT = 0; ///< Default video mode
    public final static int VIDEO_MODE_VT = 1;      ///< Video telephony mode
    public final static int VIDEO_MODE_NATIVE_RCS = 2;  ///< Native RCS
    public final static int VIDEO_MODE_STB = 3;     ///< STB Mode
    public final static int VIDEO_MODE_H264_CAMERA = 4;      // H264 camera mode

    public static final int CALL_HME_V_LOG_NONE = 0;
    public static final int CALL_HME_V_LOG_API = 1;
    public static final int CALL_HME_V_LOG_ERROR = 2;
    public static final int CALL_HME_V_LOG_IO = 3;
    public static final int CALL_HME_V_LOG_ALL = 4;

    /**
     * Sets up the HME video engine; the context is not used
     */
    public static int setup(Context context) {
        return SciHmeVideo.setup();
    }

    public static String getVersion() {
        return SciHmeVideo.getVersion();
    }

    /**
     * Method to set Native RCS mode
     */
    public static int setModeNativeRcs() {
        return SciHmeVideo.setModeNativeRcs();
    }

    /**
     * Method to set Video mode
     */
    public static int setVideoMode(int iVideoMode) {

        SciLog.logApi(TAG, "setVideoMode " + iVideoMode);

        // H264 camera mode runs without OpenGL ES
        if (iVideoMode == VIDEO_MODE_H264_CAMERA)
            _CallApi.setOpenGles(false);

        // Only H264 camera mode touches the OpenGL ES setting, and it does so before the engine
        // mode changes. Switching to another mode later does not turn OpenGL ES back on.
        return SciHmeVideo.setVideoMode(iVideoMode);
    }

    /**
     * Method to set Loglevel
     */
    public static int loglevel(long loglevel) {
        return SciHmeVideo.loglevel(loglevel);
    }
}
