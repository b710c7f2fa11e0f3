/*
 * A static facade for logging and log upload. The e, i and d calls go straight to SciLog at the
 * same level. File settings, copying and uploads go to UpLogApi, and the QoE switch goes to
 * SciUplog. Each upload method first logs its request, then turns a non-positive size into the
 * default, then sends the work to a new UpLogApi instance. This class keeps no state of its own.
 */
package com.huawei.rcs.log;

import android.content.Context;

import com.huawei.rcs.uplog.UpLogApi;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciUplog;

public class LogApi {
    
    private static final String TAG = "LogApi";
    
    public static final int RESULT_SUCCESS = 900;
    public static final int RESULT_FAILED = 1;
    public static final int RESULT_TIMEOUT = 2;
    public static final int RESULT_NET_UNAVAILABLE = 3;
    
    public static final String PARAM_LOG_UPLOAD_RESULT = "upload_result";
    public static final String EVENT_LOG_UPLOAD_REQUEST = "com.huawei.rcs.log.UPLOAD_REQUEST";
    public static final String EVENT_LOG_UPLOAD_RESULT = "com.huawei.rcs.log.UPLOAD_RESULT";
    
    /**
     * A null ctx is not passed on. It is only logged as an error, so UpLogApi.initialApi is not
     * called on that path.
     */
    public static void init(Context ctx) {
        if( null != ctx) {
            UpLogApi.initialApi(ctx);
        } else {
            SciLog.e(TAG, "init(), ctx = null");
        }
    }
    
    /**
     * Passes pcFormat and args to SciLog unchanged, so any formatting happens there. The
     * two-argument overloads below forward without an args array.
     */
    public static void e(String pcLogName, String pcFormat, Object... args) {
        SciLog.e(pcLogName, pcFormat, args);
    }

    public static void e(String pcLogName, String pcFormat) {
        SciLog.e(pcLogName, pcFormat);
    }

    public static void i(String pcLogName, String pcFormat, Object... args) {
        SciLog.i(pcLogName, pcFormat, args);
    }

    public static void i(String pcLogName, String pcFormat) {
        SciLog.i(pcLogName, pcFormat);
    }

    public static void d(String pcLogName, String pcFormat, Object... args) {
        SciLog.d(pcLogName, pcFormat, args);
    }

    public static void d(String pcLogName, String pcFormat) {
        SciLog.d(pcLogName, pcFormat);
    }
	
    /**
     * The raw maxSize is logged before it is normalized, so the log shows what the caller asked
     * for. Any value of zero or less becomes 500*1024 = 512000. For example, uploadLog(0) and
     * uploadLog(-5) both upload with 512000, while uploadLog(100) keeps 100. Each call creates its
     * own UpLogApi instance.
     */
    public static void uploadLog(int maxSize){
        SciLog.logApi(TAG,"uploadLog maxSize = "+ maxSize);
        if( maxSize <= 0){
        	maxSize = 500*1024;
        }

        UpLogApi upLogApi = new UpLogApi();
        upLogApi.uploadLog(maxSize);
    }
    
    /**
     * Applies the same size default as the single-argument overload. additionalPath is not checked
     * here and is forwarded as given.
     */
    public static void uploadLog(int maxSize,String additionalPath){
        SciLog.logApi(TAG,"uploadLog maxSize = "+ maxSize);
        if( maxSize <= 0){
        	maxSize = 500*1024;
        }

        UpLogApi upLogApi = new UpLogApi();
        upLogApi.uploadLog(maxSize,additionalPath);
    }



    /**
     * Synchronized on LogApi.class, so calls to copyLastLog through this facade run one at a time.
     * No other method here is synchronized, so uploads are not serialized against it.
     */
    public static synchronized void copyLastLog() {
        UpLogApi.copyLastLog();
    }

	
	
    /**
     * Interface for Configuring the Log file Path
     * 
     * @param filePath
     */
    public static void setLogFilePath(String filePath) {
        UpLogApi.setCurrentLogPath(filePath);
    }
    
    /**
     * Interface for Configuring the Log file Count
     * 
     * @param count
     */
    public static void setLogFileCount(int count) {
        UpLogApi.setLogFileCount(count);
    }
    
    /**
     * Interface for set Log file info
     * 
     * @param info
     */
    public static boolean setLogFileInfo(LogFileInfo info) {
        // A null info is rejected with false before UpLogApi is touched. A true result only means
        // the object was handed over.
        if (null == info) {
            return false;
        }

        UpLogApi.setLogFileInfo(info);
        return true;
    }

    public static LogFileInfo getLogFileInfo() {
        return UpLogApi.getLogFileInfo();
    }

    public static final int CONFIG_MINOR_TYPE_DEFAULT = Integer.MAX_VALUE;	//use default setting
    public static int setConfig(int majorType, int minorType, String value) {
        return 0;
    }
    
    public static String getConfig(int majorType, int minorType) {
        return null;
    }

    /**
     * Enable QoE packet log
     *
     * @param bEnable
     */
    public static int setLogQoeEnable(boolean bEnable) {
        // The flag is logged before it is delegated, and the code from SciUplog is returned
        // unchanged.
        SciLog.logApi(TAG, "setLogQoeEnable isEnable = "+bEnable);
        return SciUplog.setLogQoeEnable(bEnable);
     }

    /**
     * upload QoE packet log
     *
     * @param maxSize
     */
    public static void uploadLogQoe(int maxSize){
        // Uses the same non-positive-to-512000 default as uploadLog before it starts the QoE
        // upload.
        SciLog.logApi(TAG, "uploadLogQoe maxSize = "+maxSize);
        if( maxSize <= 0){
        	maxSize = 500*1024;
        }

        UpLogApi upLogApi = new UpLogApi();
        upLogApi.uploadLogQoe(maxSize);
    }

}
