/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

public class SciUplogCb {
    public interface Callback {
        void sciUplogCbUplogNotify(String url);

        void sciUplogCbUplogResult(int result);

        void sciUplogCbUplogFileClosed(String logFileName);

        void sciUplogCbLogErrorCode(String errorCode, String time, String des);
    }

    public static Callback callback;

    public static void setCallback(Callback cb) {
        callback = cb;
    }

    public interface AnalysisLogCallback {
        void sciUplogCbPrintStatic(String type, String content, String eId, String financeInfo, boolean addDeviceInfo);
    }

    public static AnalysisLogCallback analysisCallback;

    public static void setAnalysisCallback(AnalysisLogCallback cb) {
        analysisCallback = cb;
    }
}
