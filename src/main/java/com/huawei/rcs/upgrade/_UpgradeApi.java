/*
 * Packs the DM's upgrade answers into local broadcasts, under the actions and extra keys
 * UpgradeApi declares: either the full version details or a result code alone.
 */
package com.huawei.rcs.upgrade;

import android.content.Intent;

/**
 * Broadcasts the upgrade notices of the DM to the app (see UpgradeApi).
 */
public class _UpgradeApi {
    /**
     * UpgradeApi.init must run first, since its broadcast manager is null until then; force goes
     * out as an int extra and the rest as strings.
     */
    public static void toBroadcastUpgradeInfo(String newVersion, String url1, String md51, String url2,
            String md52, int force, String chgdes) {
        Intent intent = new Intent(UpgradeApi.EVENT_UPGRADE_INFO);
        intent.putExtra(UpgradeApi.PARAM_NEW_VERSION, newVersion);
        intent.putExtra(UpgradeApi.PARAM_URL1, url1);
        intent.putExtra(UpgradeApi.PARAM_MD51, md51);
        intent.putExtra(UpgradeApi.PARAM_URL2, url2);
        intent.putExtra(UpgradeApi.PARAM_MD52, md52);
        intent.putExtra(UpgradeApi.PARAM_FORCE, force);
        intent.putExtra(UpgradeApi.PARAM_CHANGE_DESCRIPTION, chgdes);
        UpgradeApi.localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * result is meant to be one of UpgradeApi's RESULT_ codes.
     */
    public static void toBroadcastResult(int result) {
        Intent intent = new Intent(UpgradeApi.EVENT_UPGRADE_RESULT);
        intent.putExtra(UpgradeApi.PARAM_RESULT, result);
        UpgradeApi.localBroadcastManager.sendBroadcast(intent);
    }
}
