/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

/** The engine's call-log events; the project's callback is kept in {@link #callback}. */
public class SciCallLogCb {
    /** One engine call-log record; the project reads none of its contents. */
    public static class CALL_LOG {
    }

    public interface Callback {
        int sciCallLogCbLogAdded(long dwLogId, CALL_LOG callLog);
    }

    public static Callback callback;

    public static void setCallback(Callback cb) {
        callback = cb;
    }
}
