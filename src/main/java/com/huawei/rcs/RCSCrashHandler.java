package com.huawei.rcs;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.uplog.UpLogApi;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the report of an uncaught exception (time, device, app version and stack trace) to
 * crashreport.txt in the current log folder, where UpLogApi picks it up for the log upload.
 */
public class RCSCrashHandler {
    private static final String TAG = "RCSCrashHandler";
    private static final String CRASH_FILE_NAME = "crashreport.txt";
    private static final RCSCrashHandler INSTANCE = new RCSCrashHandler();

    private RCSCrashHandler() {
    }

    public static RCSCrashHandler getInstance() {
        return INSTANCE;
    }

    /** Never throws: a report that can't be written is only logged. */
    public void saveCrashInfo2File(Context context, Throwable ex) {
        PrintWriter out = null;
        try {
            File dir = new File(UpLogApi.getCurrentLogPath());
            dir.mkdirs();
            out = new PrintWriter(new FileWriter(new File(dir, CRASH_FILE_NAME), true));
            out.println("time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            out.println("device=" + Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            out.println("app=" + context.getPackageName() + " " + info.versionName);
            ex.printStackTrace(out);
        } catch (Exception e) {
            LogApi.e(TAG, "saveCrashInfo2File failed: " + e.getMessage());
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
}
