package com.huawei.rcs.message;

/**
 * File-share settings of the app: whether the preview icon of an offered image is saved and
 * shown before the file is accepted (off unless the app's build turns it on).
 */
public class ShareConfig {
    static boolean previewImageEnabled = false;

    private ShareConfig() {
    }

    public static boolean isPreviewImageEnabled() {
        return previewImageEnabled;
    }
}
