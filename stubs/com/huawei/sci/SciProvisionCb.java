/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

public class SciProvisionCb {
    public interface Callback {
        void sciProvCbPostProvisionResult(int opType, int status, String showMsg);
    }

    public static Callback callback;

    public static void setCallback(Callback cb) {
        callback = cb;
    }
}
