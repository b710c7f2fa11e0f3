package com.huawei.rcs.call;

import android.content.Context;

import com.huawei.rcs.hme.HmeVideo;

/** Media start-up of the call module: sets up the video engine (closeApi tears audio down). */
public class MediaApi {
    public static void init(Context context) {
        HmeVideo.setup(context);
    }
}
