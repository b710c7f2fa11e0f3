package com.huawei.rcs.aidl.call;

import android.view.Surface;
import com.huawei.rcs.aidl.call.ICaaSCallCallback;

interface ICaaSCall {
    void registerCallback(String appKey, ICaaSCallCallback cb);
    void unregisterCallback(String appKey, ICaaSCallCallback cb);
    void initiateVideoCall(String number, String appUserId, String appKey);
    void accept(long sessionId, int callType, String appUserId, String appKey);
    void terminate(long sessionId);
    void createLocalPreviewSurface(in Surface localSurface);
    void openLocalView();
    void closeLocalView();
    void createLocalVideoSurface(in Surface localSurface);
    void createRemoteVideoSurface(in Surface remoteSurface);
    void showVideoWindow(long sessionId);
    void setRegion(int type, int left, int top, int width, int height, int layer);
    void setVisible(int type, boolean visible);
}
