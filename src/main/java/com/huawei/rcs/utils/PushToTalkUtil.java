package com.huawei.rcs.utils;

import android.content.Context;
import android.media.MediaRecorder;

import com.huawei.rcs.log.LogApi;

import java.io.File;

/**
 * Records push-to-talk voice clips: one recorder for the process, from the microphone, as AMR
 * narrow-band files.
 */
public final class PushToTalkUtil {
    private static final String TAG = "PushToTalkUtil";
    private static PushToTalkUtil instance;

    private MediaRecorder recorder;

    private PushToTalkUtil() {
    }

    /** The one recorder; the context is the caller's and needs not be kept. */
    public static synchronized PushToTalkUtil getInstance(Context context) {
        if (null == instance) {
            instance = new PushToTalkUtil();
        }
        return instance;
    }

    /** Starts recording into path; false when a recording runs already or the recorder fails. */
    public synchronized boolean rec4PttStart(String path) {
        if (null != recorder) {
            return false;
        }
        MediaRecorder r = new MediaRecorder();
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            r.setOutputFile(path);
            r.prepare();
            r.start();
        } catch (Exception e) {
            LogApi.e(TAG, "rec4PttStart failed: " + e.getMessage());
            r.release();
            return false;
        }
        recorder = r;
        return true;
    }

    /** Stops the recording and keeps the file. */
    public synchronized void rec4PttStop() {
        if (null == recorder) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            LogApi.e(TAG, "rec4PttStop failed: " + e.getMessage());
        }
        recorder.release();
        recorder = null;
    }

    /** Stops the recording and deletes its file. */
    public synchronized void rec4PttStopAndDelete(String path) {
        rec4PttStop();
        if (null != path && !new File(path).delete()) {
            LogApi.i(TAG, "rec4PttStopAndDelete: nothing to delete");
        }
    }

    /** The loudest input since the last call, 0 when nothing records. */
    public synchronized int getMaxAmplitude() {
        if (null == recorder) {
            return 0;
        }
        try {
            return recorder.getMaxAmplitude();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
