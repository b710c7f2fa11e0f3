/*
 * Logs system and process memory figures. System totals are parsed from /proc/meminfo into a map
 * of byte counts. The process figures come from the Java Runtime. startPrintSysMemInfo runs the
 * logging at once and then every five minutes on a daemon timer. The format helpers turn numbers
 * into grouped text, and a missing or unparsable value becomes an empty string.
 */
package com.huawei.rcs.utils;

import android.os.Build;

import com.huawei.sci.SciLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SysInfoUtil {
    private static String TAG = "SysInfoUtil";

    /**
     * 打印系统内存定时器
     */
    private static Timer mTimer = null;
    /**
     * 打印系统内存时间间隔(单位：毫秒)
     */
    private static final int PRINT_MEM_TIMER = 5 * 60 * 1000;

    /**
     * 用于格式化内存使用率(百分比)
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("0.00");

    /**
     * 用于格式化接口返回(单位:字节)
     */
    private static NumberFormat numberFormat = NumberFormat.getInstance();

    /**
     * Uses the default-locale NumberFormat, so in an English locale 125952 becomes "125,952".
     */
    private static String format(long value) {
        try {
            return numberFormat.format(value);
        } catch (ArithmeticException e) {
            SciLog.e(TAG, "Format value failed, value=" + value);
        }
        return "";
    }

    /**
     * A null value, such as a key absent from the meminfo map, or a non-numeric value yields ""
     * rather than an exception.
     */
    private static String format(String str) {
        if (null != str) {
            try {
                long value = Long.parseLong(str);
                return format(value);
            } catch (NumberFormatException e) {
                SciLog.e(TAG, "Format string failed, str=" + str);
            }
        }
        return "";
    }

    /**
     * 获取系统内存信息.
     */
    public static HashMap<String, String> getSysMemoryInfo() {
        String meminfoPath = "/proc/meminfo";
        HashMap<String, String> hmMeminfo = new HashMap<>();
        BufferedReader br = null;
        try {
            FileReader fr = new FileReader(meminfoPath);
            br = new BufferedReader(fr, 4096);
            String lineStr = null;
            while ((lineStr = br.readLine()) != null) {
                // Only lines with exactly three fields, such as "MemTotal: 123 kB", are kept.
                // Lines without a unit split into two fields and are skipped.
                String[] lineItems = lineStr.split("\\s+");
                if (lineItems.length == 3) {
                    // 去掉最后的冒号，将剩下的作为Key
                    String itemName = lineItems[0].substring(0, lineItems[0].length() - 1);
                    // 单位为KB
                    long itemMemory = Long.valueOf(lineItems[1]).longValue() * 1024L;
                    // For "MemTotal: 123 kB" the key is "MemTotal" and the stored value is
                    // "125952" (123 × 1024).
                    hmMeminfo.put(itemName, String.valueOf(itemMemory));
                }
            }
        } catch (IOException e) {
            SciLog.e(TAG, "Read file error: " + e.getMessage());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    SciLog.e(TAG, "close file error: " + e.getMessage());
                }
            }
        }
        return hmMeminfo;
    }

    /**
     * 打印系统内存.
     */
    public static void printSysMemInfo() {
        Runtime cmuRuntime = Runtime.getRuntime();
        long freeMemory = cmuRuntime.freeMemory();
        long maxMemory = cmuRuntime.maxMemory();
        long totalMemory = cmuRuntime.totalMemory();
        long usedMemory = totalMemory - freeMemory;
        // The rate is used heap over the maximum heap size. With a total of 64 MB, 16 MB free and
        // a maximum of 256 MB, it is 48/256 × 100 = 18.75.
        double memRate = 100 * (double) usedMemory / (double) maxMemory;
        HashMap<String, String> hmMeminfo = getSysMemoryInfo();
        String memTotal = format(hmMeminfo.get("MemTotal"));
        String memFree = format(hmMeminfo.get("MemFree"));
        StringBuffer logBuffer = new StringBuffer("Memory info of system<");
        logBuffer.append("MemTotal=").append(memTotal).append(", ");
        logBuffer.append("MemFree=").append(memFree).append(">; ");

        logBuffer.append("Memory info of process<");
        logBuffer.append("MemMax=").append(format(maxMemory)).append(", ");
        logBuffer.append("MemRate=").append(decimalFormat.format(memRate)).append(">.");
        SciLog.i(TAG, logBuffer.toString());
    }

    /**
     * Returns false without scheduling if a timer already exists, so only one periodic task runs.
     */
    synchronized public static boolean startPrintSysMemInfo() {
        if (mTimer != null) {
            SciLog.i(TAG, "The task is started.");
            return false;
        }
        SciLog.i(TAG, "Start to print system mem info circularly.");
        mTimer = new Timer(true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Catches every Exception so that a failed print does not end the Timer thread and
                // stop later runs.
                try {
                    printSysMemInfo();
                } catch (Exception e) {
                    SciLog.e(TAG, "printSysMemInfo failed, error msg is: " + e.getMessage());
                }
            }
        }, 0, PRINT_MEM_TIMER);
        return true;
    }

    public static boolean isKitKatOrLater() {
        // SDK_INT above 18 means API level 19, which is KitKat, or higher.
        if (Build.VERSION.SDK_INT > 18) {
            return true;
        } else {
            return false;
        }
    }
}
