package com.huawei.rcs.call;

import android.view.SurfaceView;

/** A conference video window: the view a stream is drawn into, with the stream's label. */
public class ConfWindowParams {
    private final SurfaceView surfaceView;
    private final long strmLabel;

    public ConfWindowParams(SurfaceView surfaceView, long strmLabel) {
        this.surfaceView = surfaceView;
        this.strmLabel = strmLabel;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public long getStrmLabel() {
        return strmLabel;
    }
}
