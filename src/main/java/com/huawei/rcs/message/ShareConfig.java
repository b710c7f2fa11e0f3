package com.huawei.rcs.message;

/**
 * File-share settings of the app: the preview icon of an offered image is saved and shown before
 * the file is accepted, where the engine has one (SciShare.saveIconFile answers 0).
 */
public class ShareConfig {
    static boolean previewImageEnabled = true;

    private ShareConfig() {
    }

    public static boolean isPreviewImageEnabled() {
        return previewImageEnabled;
    }
}
