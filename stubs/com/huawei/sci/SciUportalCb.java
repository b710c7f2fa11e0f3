/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

public class SciUportalCb {
    public interface Callback {
        int sciServerConnected(String pszUri);

        int sciServerDisconnected(long dwStatCode);

        int sciServerTempUnavailable(long dwStatCode);

        int sciServerConnecting(long dwStatCode);

        int sciNotifyProvisionResult(int iOpType, long dwStatCode);
    }

    public static Callback callback;

    public static int setCallback(Callback cb) {
        callback = cb;
        return 0;
    }
}
