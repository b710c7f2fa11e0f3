package com.huawei.rcs.aidl.auth;

import com.huawei.rcs.aidl.auth.ICaaSAuthCallback;

interface ICaaSAuth {
    void registerCallback(String appKey, ICaaSAuthCallback cb);
    void unregisterCallback(String appKey, ICaaSAuthCallback cb);
    void getApplicationAuth(String appPackageName, String appName, String appUserId, String appKey);
}
