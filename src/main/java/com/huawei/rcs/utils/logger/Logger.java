package com.huawei.rcs.utils.logger;

import com.huawei.sci.SciLog;

/**
 * Named logger of the messaging classes; writes through SciLog with its name as the tag.
 */
public class Logger {
    private final String name;

    private Logger(String name) {
        this.name = name;
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    public void debug(String msg) {
        SciLog.d(name, msg);
    }

    public void info(String msg) {
        SciLog.i(name, msg);
    }

    public void error(String msg) {
        SciLog.e(name, msg);
    }

    public void error(String msg, Throwable tr) {
        SciLog.e(name, msg, tr);
    }
}
