/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Log upload; an upload is recorded and its result comes through SciUplogCb. */
public class SciUplog {
    public static String lastUploadUrl;
    public static String lastUploadFile;
    public static int lastResult;
    public static int logFileCount;
    public static boolean logNtyErrCode;
    public static boolean logQoeEnable;
    /** The upload address the server last pushed. */
    public static String url;

    public static int upload(String url, String zipFile) {
        lastUploadUrl = url;
        lastUploadFile = zipFile;
        return 0;
    }

    public static int result(int result) {
        lastResult = result;
        return 0;
    }

    public static int getUrl(String[] out) {
        out[0] = url;
        return 0;
    }

    public static int getFlushLog() {
        return 0;
    }

    public static int setLogFileCount(int count) {
        logFileCount = count;
        return 0;
    }

    public static int setLogNtyErrCode(boolean enable) {
        logNtyErrCode = enable;
        return 0;
    }

    public static int setLogQoeEnable(boolean enable) {
        logQoeEnable = enable;
        return 0;
    }

    /** Writes the closed log file out as a plain copy. */
    public static int fixupXLogFile(String src, String dst) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return 0;
        } catch (IOException e) {
            return 1;
        }
    }
}
