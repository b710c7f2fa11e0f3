/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.videoengine;

import android.content.Context;
import android.view.SurfaceView;

/** The video engine's renderers: plain SurfaceViews that the engine would draw into. */
public class ViERenderer {
    public static SurfaceView localRenderer;

    public static SurfaceView CreateLocalRenderer(Context context) {
        localRenderer = new SurfaceView(context);
        return localRenderer;
    }

    public static void FreeLocalRenderResource() {
        localRenderer = null;
    }

    public static SurfaceView CreateRenderer(Context context, boolean useOpenGles) {
        return new SurfaceView(context);
    }

    public static void setSurfaceNull(SurfaceView view) {
    }
}
