/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.usp;

public class UspStg {
    public static int plugin;

    public static int initial() {
        return 0;
    }

    public static int loginAddPlugin(int pluginId) {
        plugin = pluginId;
        return 0;
    }
}
