package com.huawei.rcs.upgrade;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Client upgrade notices. After init, the DM answers to an upgrade check arrive as local broadcasts:
 * EVENT_UPGRADE_INFO with the new version, the download addresses and checksums, whether the
 * upgrade is forced and the change description; or EVENT_UPGRADE_RESULT with a result code.
 */
public class UpgradeApi {
    public static final String EVENT_UPGRADE_INFO = "com.huawei.rcs.upgrade.UPGRADE_INFO";
    public static final String EVENT_UPGRADE_RESULT = "com.huawei.rcs.upgrade.UPGRADE_RESULT";

    public static final String PARAM_NEW_VERSION = "new_version";
    public static final String PARAM_URL1 = "url1";
    public static final String PARAM_MD51 = "md51";
    public static final String PARAM_URL2 = "url2";
    public static final String PARAM_MD52 = "md52";
    public static final String PARAM_FORCE = "force";
    public static final String PARAM_CHANGE_DESCRIPTION = "change_description";
    public static final String PARAM_RESULT = "result";

    /** The client is up to date. */
    public static final int RESULT_NO_UPGRADE = 0;
    /** The upgrade check was refused. */
    public static final int RESULT_REFUSED = 1;
    /** The upgrade check failed. */
    public static final int RESULT_FAILED = 255;

    static LocalBroadcastManager localBroadcastManager;

    public static void init(Context context) {
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }
}
