package com.huawei.rcs.aidl.call;

import android.os.Bundle;

interface ICaaSCallCallback {
    void handleEvent(String wEvent, in Bundle bundle, String appKey);
}
