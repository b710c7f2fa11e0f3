package com.huawei.rcs.aidl.auth;

import android.os.Bundle;

interface ICaaSAuthCallback {
    void handleEvent(String wEvent, in Bundle bundle, String appKey);
}
