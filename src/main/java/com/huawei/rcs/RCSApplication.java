/*
 * Sets up the whole process once at start. It keeps a static handle to the Application, may start
 * a background logcat dump that becomes a crash report file, and wipes the app's private data and
 * external save directory on the first start of the main package. It then installs a global
 * uncaught-exception handler and initializes the login layer. The order in onCreate matters:
 * mContext is set first so static callers can reach it, data is cleared before new files are
 * written, and the crash handler is in place before LoginApi.init runs.
 */
package com.huawei.rcs;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.ScreenActionUtil;
import com.huawei.sci.SciLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RCSApplication extends Application {

    private static final String TAG = RCSApplication.class.getSimpleName();

    private static final String MAIN_PACKAGENAME = "com.huawei.rcs";

    private static final String DEFAULT_CUR_VERSION = "V1.2.88.5-02230000";

    // 标识是否需要清除数据
    private static final String CLEAR_TAG = "key_clear_data";

    /**
     * Static so any class can reach the Context through getInstance; it stays null until onCreate
     * runs.
     */
    private static Context mContext = null;

    private static LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Writes crash details to a file from inside the uncaught-exception handler installed by
     * startCrashLogCatch.
     */
    RCSCrashHandler crashandler = RCSCrashHandler.getInstance();

    /**
     * Read when the instance is constructed, before onCreate replaces the default handler, so this
     * keeps the previous handler; the new handler forwards to it after its own work.
     */
    Thread.UncaughtExceptionHandler handler = Thread
            .getDefaultUncaughtExceptionHandler();

    /**
     * Final report name; the dump is first written under the temp name and renamed to this only
     * when it is long enough.
     */
    private static final String sdkCrashLogFileName = "SDKCrashreport.txt";
    private static final String sdkCrashLogTempFileName = "temp";

    /**
     * Returns the Application itself as a Context, or null if called before onCreate.
     */
    public static Context getInstance() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        mContext = this;
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

        // 获得shared preference 参数
        SharedPreferences sp = getSharedPreferences(
                "setting_config", Context.MODE_PRIVATE);
        // The logcat dump runs only when setting_config holds key_create_short_cut set to true; it
        // runs off the main thread so reading the process output does not delay startup.
        if ((null != sp)
                && (sp.getBoolean("key_create_short_cut", false))) {
            // 开启线程获取崩溃日志文件
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    getSDKCrashLog();
                }
            };
            ExecutorService executorService = Executors
                    .newSingleThreadExecutor();
            executorService.submit(runnable);
            // shutdown lets the one submitted task finish but accepts no more, so the worker
            // thread ends once the dump is saved.
            executorService.shutdown();
        }

        // 获得相应的配置信息
        boolean clearData = true;
        if (null == sp) {
            clearData = true;
        } else {
            // Clearing happens once: first start finds no key, reads true, clears and stores
            // false; the next start reads false and skips it.
            clearData = sp.getBoolean(CLEAR_TAG, true); // 默认为true，即需要清除数据
        }

        // 如果是主包名且需要清除则清除数据
        if (sp != null && clearData && (MAIN_PACKAGENAME.equals(getPackageName()))) {

            // 1. 删除应用程序数据目录下的文件
            clearApplicationData();

            // 2. 删除SD卡中对应的目录
            if (SysApi.FileUtils.isExistSDCard()) {
                // The external save directory from SysApi.FileUtils.getSaveFilePath is removed
                // recursively; a failure partway leaves the remaining entries in place.
                File appSDDir = new File(getSDAppDir());
                deleteDir(appSDDir);
            }

            // 3. 更新为不需要下次还要清除数据
            sp.edit().putBoolean(CLEAR_TAG, false).commit();
        }

        // 启动抓取操作
        startCrashLogCatch();

        // 初始化SDK
        String curVer = "V1.2.88.21-02230000";
        // Runs after the crash handler is installed, so a crash during SDK start-up is still
        // recorded.
        LoginApi.init(this, curVer);
    }

    /**
     * 获得崩溃日志文件
     */
    private void getSDKCrashLog() {
        InputStream inputStream = null;
        try {
            ArrayList<String> commandLine = new ArrayList<String>();
            commandLine.add("/system/bin/logcat"); //$NON-NLS-1$

            commandLine.add("-d"); //$NON-NLS-1$
            commandLine.add("-t 1000");
            commandLine.add("DEBUG:I");
            commandLine.add("MyApp:D");
            commandLine.add("*:S");
            // With -d logcat prints the current buffer and exits instead of following it, so the
            // stream ends and the read loop in wirteFileStream terminates; the filters keep DEBUG
            // at info and above, MyApp at debug and above, and silence every other tag.
            Process process = Runtime.getRuntime().exec(
                    commandLine.toArray(new String[commandLine.size()]));
            inputStream = process.getInputStream();
            saveSDKCrashLog(inputStream);
        } catch (Exception e) {
            SciLog.e(TAG, "getSDKCrashLog error");
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    SciLog.e(TAG, "getSDKCrashLog catch IOException");
                }

            }
        }
    }

    /**
     * Releases the login layer and stops the screen-status check; Android calls onTerminate only
     * in emulated processes, so on a device these steps do not run when the process is killed.
     */
    @Override
    public void onTerminate() {
        Log.d(TAG, "onTerminate");
        LoginApi.close();
        ScreenActionUtil.stopChkScreenStatus();
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        Log.d(TAG, "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    private void startCrashLogCatch() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // Clears every notification this app posted before the process goes down.
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // 清空发出的所有的通知
                nm.cancelAll();
                // commit writes synchronously, so crash_tag is on disk before the process ends.
                getApplicationContext().getSharedPreferences(
                        "setting_config", Context.MODE_PRIVATE)
                        .edit().putBoolean("crash_tag", true)
                        .commit();
                crashandler.saveCrashInfo2File(getApplicationContext(), ex);
                // Passing the exception on to the previous handler keeps the usual crash handling,
                // which ends the process.
                handler.uncaughtException(thread, ex);
            }
        });
    }

    private void clearApplicationData() {

        File cache = getCacheDir();
        if (null == cache) {
            Log.d(TAG, "clearApplicationData(), enter, getCacheDir return null.");
            return;
        }

        // The cache directory's parent is the app's private data directory; every entry in it
        // except lib is removed, so the native libraries stay in place.
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteDir(new File(appDir, s));
                }
            }
        }
    }

    /** 递归删除所有子文件夹 */
    private static boolean deleteDir(File dir) {
        // Children are deleted depth first; the first one that fails stops the walk and returns
        // false, leaving the rest. A plain file skips the loop and is deleted directly.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // 目录此时为空，可以删除
        if (null == dir) {
            return false;
        } else {
            // Returns File.delete's result, which is false when the entry is already gone or the
            // directory still has entries.
            return dir.delete();
        }
    }

    private String getSDAppDir() {
        return SysApi.FileUtils.getSaveFilePath();
    }

    /**
     * 保存崩溃日志到本地文件中.
     * <p>
     * 有SD卡时保存到SD卡根目录下的hrslog文件夹，否则保存到/data/data/包名/hrslog.
     * 保存的文件名为SDKCrashreport.txt
     * 
     */
    private void saveSDKCrashLog(InputStream input) {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(input));
            StringBuilder strBui = new StringBuilder();
            String filePath;
            if (SysApi.FileUtils.isExistSDCard()) {
                filePath = SysApi.FileUtils.getSDCardRoot() + "hrslog";
            } else {
                filePath = "/data/data/" + getPackageName() + "/hrslog";
            }
            // The dump goes first to hrslog/temp; nothing is written when createFile returns null.
            File file = SysApi.FileUtils.createFile(strBui.append(filePath)
                    .append(File.separator).append(sdkCrashLogTempFileName)
                    .toString());
            if (file != null) {
                wirteFileStream(file, bufferedReader, filePath);
            }
        } catch (IOException e) {
            Log.e(TAG, "saveSDKCrashLog():catch exception" + e.getMessage());
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "saveSDKCrashLog():catch exception" + e.getMessage());
        } finally {
            if (null != bufferedReader) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Log.e(TAG,
                            "saveSDKCrashLog():catch IOException"
                                    + e.getMessage());
                }
            }
        }
    }

    private static void wirteFileStream(File file, BufferedReader bufferedReader,
            String filePath) {
        OutputStream output = null;
        boolean isSucceed = false;
        try {
            output = new FileOutputStream(file);
            String temContent = null;
            // Decides whether the dump is kept: 30 lines read means the temp file is deleted,
            // while 200 lines means it is renamed to SDKCrashreport.txt in the same directory.
            final int minCrashLogLines = 50;
            int lineNumber = 0;
            // Each line is written as soon as it is read, with its newline restored, so only one
            // line is held in memory; getBytes uses the platform default charset.
            while ((temContent = bufferedReader.readLine()) != null) {
                lineNumber++;
                temContent += "\n";
                output.write(temContent.getBytes(), 0, temContent.getBytes().length);
            }
            // 日志行数足够时保留为崩溃日志文件，否则删除临时文件
            if (lineNumber >= minCrashLogLines) {
                File tempfile = SysApi.FileUtils.createFile(new StringBuilder(filePath)
                        .append(File.separator).append(sdkCrashLogFileName)
                        .toString());
                if (tempfile != null) {
                    // Moves the temp file onto the report path that createFile just returned.
                    isSucceed = file.renameTo(tempfile);
                    if (!isSucceed) {
                        SciLog.e(TAG, "delete file failed");
                    }
                }
            } else {
                isSucceed = file.delete();
                if (!isSucceed) {
                    SciLog.e(TAG, "delete file failed");
                }
            }
            output.flush();
        } catch (OutOfMemoryError e) {
            SciLog.e("readfile out of memory", e.getMessage());
        } catch (IOException e) {
            SciLog.e("readfile", e.getMessage());
        } finally {
            if (null != output) {
                try {
                    output.close();
                } catch (IOException e) {
                    SciLog.e("outputstream close catch exception", e.getMessage());
                }
            }
        }
    }

}
