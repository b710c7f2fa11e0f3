/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

public class SciLoginCb {
    public interface Callback {
        int sciLoginCbAkaAuth(byte[] pcRand, byte[] pcAutn);
    }

    public static Callback callback;

    public static void setCallback(Callback cb) {
        callback = cb;
    }
}
