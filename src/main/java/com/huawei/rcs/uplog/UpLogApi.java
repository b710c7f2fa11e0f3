/*
 * Gathers the app's log files, turns raw native logs into "En_" copies, zips them with a few
 * config and crash files, and hands the zip to SciUplog for upload. Upload starts either from a
 * caller's uploadLog call or from a server request that arrives through sciUplogCb, which saves
 * the URL and broadcasts a request. The outcome comes back through the same callback, which
 * deletes the zips, updates the "setting_config" preferences and broadcasts the result. All of
 * this reads the static mContext, so initialApi must run first. The static synchronized file steps
 * share the class lock. A second part builds a device report with hardware, OS and network
 * details.
 */
package com.huawei.rcs.uplog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.log.LogFileInfo;
import com.huawei.rcs.system.SysApi;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciSys;
import com.huawei.sci.SciUplog;
import com.huawei.sci.SciUplogCb;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpLogApi {

	private static final String TAG = "UpLogApi";

	/**
	 * Result codes sent back through SciUplog.result; handlerResult reports RESULT_FAILED for any
	 * upload result other than UPLOAD_SUCCESS.
	 */
	public static final int RESULT_SUCCESS = 900;
	public static final int RESULT_USERCANCELED = 902;
	public static final int RESULT_FAILED = 952;
	public static final int UPLOAD_FAILED_FILE_DISEXIST = -1;
	public static final int UPLOAD_FAILED_TIME_OUT = -2;
	public static final int UPLOAD_FAILED_HTTP_FAILED = -3;
	
	/**
	 * Same value as RESULT_SUCCESS, so a callback result of 900 takes the success path in
	 * handlerResult.
	 */
	public static final int UPLOAD_SUCCESS = 900;

	/**
	 * Boolean key in the "setting_config" preferences; handlerResult resets it to false after a
	 * successful upload.
	 */
	public static final String CRASH_TAG = "crash_tag";
	/**
	 * Preferences key for the URL a server request supplied: saveUrl writes it, getLogUrl reads it
	 * first, and a successful upload clears it.
	 */
	private static final String UPLOAD_LOG_URL_TAG = "upload_log_url_tag";

	/**
	 * Used as a bare endsWith suffix with no dot, so "hrcs.log" matches and so would any name
	 * ending in "log"; "En_" marks converted copies made by copyLog2ZipPath.
	 */
	private static final String COMPRESS_SUFFIX = "log";
	private static final String COMPRESS_PREFIX = "En_";
	private static final String COMPRESS_SUFFIX_NAME_ZIP = "zip";

	
	/**
	 * Null until initialApi; some methods return early on null, but the broadcast calls pass it as
	 * is.
	 */
	private static Context mContext;

	private static final String crashLogFileName = "crashreport.txt";
	private static final String provisionsFileName = "/provisions.xml";
	private static final String provisionFileName = "/provision.xml";
	private static final String paramPlistFileName = "/conf/param.plist";
    private static final String sdkCrashLogFileNmae = "SDKCrashreport.txt";
    
    /**
     * Log settings exchanged through LogFileInfo; an empty mFilePath makes getCurrentLogPath fall
     * back to SciSys.getCurLogPath().
     */
    private static String mFilePath = "";
    private static String mFileName = "hrcs.log";
    private static long mFileCount = 40;
    private static long mFileSize = 512000;
    private static boolean mCloseCache = false;
    
    private static final String binPath = "/system/bin/";
    
    /**
     * QoE files end in ".csv"; copyLastLog and copyLog2ZipPath leave them out of the log flow.
     */
    private static final String QOE_SUFFIX = ".csv";

    /**
     * Action and extras of the broadcast sent for each native error-code notification, enabled
     * through setLogNtyErrCode.
     */
    private static final String EVENT_UPLOAD_LOG_ERROR_CODE = "com.huawei.rcs.log.LOG_ERRORCODE";
    private static final String PARAM_LOG_ERRORCODE_CODE = "log_errorcode_code";
    private static final String PARAM_LOG_ERRORCODE_TIME = "log_errorcode_time";
    private static final String PARAM_LOG_ERRORCODE_DESC = "log_errorcode_desc";
    
	/**
	 * Both cases are matched with contains on the full path, so a directory holding either prefix
	 * also matches.
	 */
	private static final String HMELOG_PREFIX = "HME_";
	private static final String HMELOG_PREFIX_V = "hme_";
    /**
     * Files containing ".pcm" are dropped by the log filter in checkFileSize.
     */
    private static final String HME_TRACE_SUFFIX = ".pcm";
    private static final String TXT_SUFFIX = ".txt";
    private static final String ZIP_SUFFIX = ".zip";

	/**
	 * @param context
	 *            the context of application,can be used to initialize the android context
	 */
	public static void initialApi(Context context) {
		// Registering the callback here is what routes server requests, results, closed-file and
		// error-code events into this class.
		mContext = context;
		SciUplogCb.setCallback(sciUplogCb);
	}

	public static void closeApi() {
	}

	/**
	 * @param count
	 *            the max count of log file
	 * @return 1 if count is less than 2, otherwise the result of SciUplog.setLogFileCount
	 */
	public static int setLogFileCount(int count) {
		// Counts of 0 or 1 are refused with 1 and never reach the native layer; e.g.
		// setLogFileCount(1) returns 1.
		if (count < 2) {
			return 1;
		}
		return SciUplog.setLogFileCount(count);
	}

	/**
	 * notify log server result after uploading log
	 * 
	 * @param result
	 *            UPLOAD_SUCCESS RESULT_FAILED RESULT_USERCANCELED
	 */
	private static int notifyUploadLogResult(int result) {
		return SciUplog.result(result);
	}

	/**
	 * @param url
	 *            url[0] receives the auto upload url
	 * @return 0:success
	 */
	private static int getAutoLogUploadUrl(String[] url) { 
		// The value in url[0] is used by getLogUrl only when this returns 0.
		return SciUplog.getUrl(url);
	}

	/**
	 * zips the log files and uploads them
	 * 
	 * @maxSize the max total size of the log files. Once it is exceeded, the older log files are left out of the .zip file
	 * @return 0:success
	 */
	public int uploadLog(int maxSize) {
		SciLog.d(TAG, "====================Start upload log========================");
		// Builds log.zip in the current log path before the native upload is started.
		readyUploadInfo(maxSize);
		int result = SciUplog.upload(getLogUrl(), getZipPath()); 
		// A non-zero return means the upload did not start, so result 1 is broadcast here; any
		// later outcome is broadcast by sciUplogCbUplogResult instead.
		if (0 != result) {
			SciLog.d(TAG, "SciUplog.upload return failed");
			Intent intent = new Intent("com.huawei.rcs.log.UPLOAD_RESULT");
			intent.putExtra("upload_result", 1);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		}
	    // Removes the per-file HME zips made by compressHMELog; they are already inside log.zip,
	    // and this runs whether the upload started or not.
	    deleteHMEEnLog();
		SciLog.d(TAG, "====================End upload log========================");
		return result;
	}

	/**
	 * zips the log files and uploads them
	 * 
	 * @maxSize the max total size of the log files. Once it is exceeded, the older log files are left out of the .zip file
	 * @additionalPath directory whose files are uploaded as well, limited by maxSize too
	 * @return 0:success
	 */
	public int uploadLog(int maxSize, String additionalPath) {
		SciLog.d(TAG, "====================Start upload log========================");
		// Same flow as uploadLog(int), but the zip also carries addtion.zip built from
		// additionalPath.
		readyUploadInfo(maxSize, additionalPath);
		int result = SciUplog.upload(getLogUrl(), getZipPath());
		if (0 != result) {
			SciLog.d(TAG, "SciUplog.upload return failed");
			Intent intent = new Intent("com.huawei.rcs.log.UPLOAD_RESULT");
			intent.putExtra("upload_result", 1);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		}
	    deleteHMEEnLog();
		SciLog.d(TAG, "====================End upload log========================");
		return result;
	}

	/**
	 * Both zips are deleted for every result. On 900 the saved URL and crash flag are cleared, so
	 * the next getLogUrl falls back to the native auto URL; any other value, e.g. 952, is reported
	 * back with notifyUploadLogResult(RESULT_FAILED).
	 */
	private static void handlerResult(int result) {
		SysApi.FileUtils.deleteFile(getZipPath());
		SysApi.FileUtils.deleteFile(getTMPZipPath());
		switch (result) {
		case UPLOAD_SUCCESS:
			if (null == mContext) {
				return;
			}
			SharedPreferences sp = mContext.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
			// Putting null through the editor removes the key, so getString then returns its
			// default of "".
			sp.edit().putString(UPLOAD_LOG_URL_TAG, null).commit();
			sp.edit().putBoolean(CRASH_TAG, false).commit();
			break;
		default:
			notifyUploadLogResult(RESULT_FAILED);
			break;
		}
	}

	/**
	 * Order of sources: the URL saved from a server request, then the native auto URL. The result
	 * is null only when mContext is null, and "" when neither source gives one.
	 */
	private String getLogUrl() {
		String logUrl = null;
		if (null == mContext) {
			return logUrl;
		}
		SharedPreferences sp = mContext.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
		logUrl = sp.getString(UPLOAD_LOG_URL_TAG, "");
		if (TextUtils.isEmpty(logUrl)) {
			String[] tempStr = new String[1];
			// tempStr[0] is read only on a 0 return; otherwise logUrl keeps the empty preference
			// value.
			if (0 == getAutoLogUploadUrl(tempStr)) {
				logUrl = tempStr[0];
			}
		}
		return logUrl;
	}

	/**
	 * Order matters: copyLastLog first writes the newest "En_" copies and compressHMELog writes
	 * the HME zips, so the listing that follows already includes them.
	 */
	private void readyUploadInfo(int maxSize) {
		SciLog.d(TAG, "readyUploadInfo() start!, maxSize = " + maxSize);
		copyLastLog();
		compressHMELog();
		List<String> allFile = SysApi.FileUtils.getListFiles(getCurrentLogPath(), null, true);
		if (null == allFile) {
			SciLog.d(TAG, "readyUploadInfo(), allFile is null, upload failed!");
			return;
		}
		if (null == mContext) {
			SciLog.d(TAG, "readyUploadInfo(), mContext is null, upload failed!");
			return;
		}

		// checkFileSize also drops this path by name; deleting it keeps the stale file from being
		// zipped into itself.
		if (SysApi.FileUtils.isFileExist(getZipPath())) {
			SysApi.FileUtils.deleteFile(getZipPath());
		}
		// Keeps converted logs, zips and ".csv" files, newest first, until about maxSize bytes.
		allFile = checkFileSize(allFile, maxSize, true);
		// The files added here are not logs: they pass by the log filter of checkFileSize.
		String dataDirPrefix = "/data/data/";
		// Config files are read from the app's data directory, built from the package name.
		String packageNake = dataDirPrefix + mContext.getApplicationContext().getPackageName();
		if (SysApi.FileUtils.isFileExist(packageNake + provisionsFileName)) {
			allFile.add(packageNake + provisionsFileName);
		}

		if (SysApi.FileUtils.isFileExist(packageNake + provisionFileName)) {
			allFile.add(packageNake + provisionFileName);
		}

		if (SysApi.FileUtils.isFileExist(packageNake + paramPlistFileName)) {
			allFile.add(packageNake + paramPlistFileName);
		}

		// The crash reports have no "En_", "zip" or ".csv" in their names, so the filter would
		// drop them; adding them here also keeps them outside the size budget.
		if (SysApi.FileUtils.isFileExist(getCurrentLogPath() + crashLogFileName)) {
			allFile.add(getCurrentLogPath() + crashLogFileName);
		}

		if (SysApi.FileUtils.isFileExist(getCurrentLogPath() + sdkCrashLogFileNmae)) {
			allFile.add(getCurrentLogPath() + sdkCrashLogFileNmae);
		}
		logZipFiles(allFile, getZipPath());
		SciLog.d(TAG, "readyUploadInfo() end!");
	}
	private void readyUploadInfo(int maxSize, String additionalPath) {
		SciLog.d(TAG, "readyUploadInfo with extra start!, maxSize = " + maxSize);
		// Both zips are removed first so a stale addtion.zip cannot pass the isFileExist check
		// below.
		if (SysApi.FileUtils.isFileExist(getZipPath())) {
        	SysApi.FileUtils.deleteFile(getZipPath());
        }
        if (SysApi.FileUtils.isFileExist(getTMPZipPath())) {
        	SysApi.FileUtils.deleteFile(getTMPZipPath());
        }
		copyLastLog();
		compressHMELog();
		List<String> allFile = SysApi.FileUtils.getListFiles(getCurrentLogPath(), null, true);
		if (null == allFile) {
			SciLog.d(TAG, "readyUploadInfo(), allFile is null, upload failed!");
			return;
		}
		if (null == mContext) {
			SciLog.d(TAG, "readyUploadInfo(), mContext is null, upload failed!");
			return;
		}

		// Files of additionalPath are budgeted on their own with maxSize and no log filter, then
		// packed into addtion.zip. That zip passes the log filter (its name contains "zip"), so
		// the total can reach about twice maxSize.
		List<String> extraFile = SysApi.FileUtils.getListFiles(additionalPath, null, true);
		extraFile = checkFileSize(extraFile, maxSize, false);
		logZipFiles(extraFile, getTMPZipPath());
		// logZipFiles writes nothing for an empty list, so an empty additionalPath adds no entry.
		if (SysApi.FileUtils.isFileExist(getTMPZipPath())) {
			allFile.add(getTMPZipPath());
		}

		allFile = checkFileSize(allFile, maxSize, true);
		// The files added here are not logs: they pass by the log filter of checkFileSize.
		String dataDirPrefix = "/data/data/";
		String packageNake = dataDirPrefix + mContext.getApplicationContext().getPackageName();
		if (SysApi.FileUtils.isFileExist(packageNake + provisionsFileName)) {
			allFile.add(packageNake + provisionsFileName);
		}

		if (SysApi.FileUtils.isFileExist(packageNake + provisionFileName)) {
			allFile.add(packageNake + provisionFileName);
		}

		if (SysApi.FileUtils.isFileExist(packageNake + paramPlistFileName)) {
			allFile.add(packageNake + paramPlistFileName);
		}

		if (SysApi.FileUtils.isFileExist(getCurrentLogPath() + crashLogFileName)) {
			allFile.add(getCurrentLogPath() + crashLogFileName);
		}

		if (SysApi.FileUtils.isFileExist(getCurrentLogPath() + sdkCrashLogFileNmae)) {
			allFile.add(getCurrentLogPath() + sdkCrashLogFileNmae);
		}
		logZipFiles(allFile, getZipPath());
		SciLog.d(TAG, "readyUploadInfo() end!");
	}
	/**
	 * An empty list returns before zipping, so no zip file is created; each file is also logged
	 * under the tag "km".
	 */
	private void logZipFiles(List<String> files, String zipFilePath) {
		File zipFile = new File(zipFilePath);
		if (files.size() == 0) {
			return;
		}
		ArrayList<File> fileList = new ArrayList<File>();
		for (int i = 0; i < files.size(); i++) {
			File f = new File(files.get(i));
			fileList.add(f);
		}
		Object[] objects = fileList.toArray();
		File[] fileArray = new File[objects.length];
		for (int i = 0; i < objects.length; i++) {
			fileArray[i] = (File) objects[i];
			Log.e("km", "sss[i]" + fileArray[i]);
		}
		SysApi.FileUtils.zipFiles(fileArray, zipFile);
	}

	/**
	 * The name is appended with no separator, so the log path must end with one; e.g. "/sd/log/"
	 * gives "/sd/log/log.zip".
	 */
	private static String getZipPath() {
		return getCurrentLogPath() + "log" + ZIP_SUFFIX;
	}
	private static String getTMPZipPath() {
		return getCurrentLogPath() + "addtion" + ZIP_SUFFIX;
	}
	/**
	 * Native events for this class: server upload requests, upload results, closed log files and
	 * error codes.
	 */
	private static SciUplogCb.Callback sciUplogCb = new SciUplogCb.Callback() {
		@Override
		public void sciUplogCbUplogNotify(String url) {
			startUpLoadLogBroadcast(url);

		}

		@Override
		public void sciUplogCbUplogResult(int result) {
			// Handled before the broadcast so receivers see the zips deleted and preferences
			// updated.
			handlerResult(result);
			SciLog.logNty(TAG, "EVENT_LOG_UPLOAD_RESULT: result:" + result);
			Intent intent = new Intent("com.huawei.rcs.log.UPLOAD_RESULT");
			intent.putExtra("upload_result", result);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		}

		@Override
		public void sciUplogCbUplogFileClosed(String LogFileName) {
			SciLog.d(TAG, "access sciUplogCbUplogFileClosed");
			// The closed file is converted on its own thread so the callback returns at once.
			startCopyLogFile(LogFileName);
		}

		@Override
		public void sciUplogCbLogErrorCode(String strErrorCode, String strTime, String strDes) {
			SciLog.d(TAG, " " + strErrorCode + " " + strTime + " " + strDes);
			Intent intent = new Intent(EVENT_UPLOAD_LOG_ERROR_CODE);
			intent.putExtra(PARAM_LOG_ERRORCODE_CODE, strErrorCode);
			intent.putExtra(PARAM_LOG_ERRORCODE_TIME, strTime);
			intent.putExtra(PARAM_LOG_ERRORCODE_DESC, strDes);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		}
	};

	/**
	 * The URL is saved before the broadcast, so a receiver that calls uploadLog finds it through
	 * getLogUrl.
	 */
	private static void startUpLoadLogBroadcast(String logUrl) {
		Intent intent = new Intent("com.huawei.rcs.log.UPLOAD_REQUEST");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SciLog.logNty(TAG, "EVENT_LOG_UPLOAD_REQUEST: logUrl:" + logUrl);
		saveUrl(logUrl);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	private static void saveUrl(String logUrl) {
		if (mContext == null) {
			SciLog.e(TAG, "mContext == null");
			return;
		}
		SharedPreferences sp = mContext.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
		sp.edit().putString(UPLOAD_LOG_URL_TAG, logUrl).commit();
	}

	/**
	 * The conversion runs off the callback thread. copyFilledLog takes the class lock, so it does
	 * not overlap copyLastLog or the other synchronized file steps. The executor ends when it is done.
	 */
	private static void startCopyLogFile(final String LogFileName) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				copyFilledLog(LogFileName);
			}
		};
		ExecutorService exc = Executors.newSingleThreadExecutor();
		exc.submit(runnable);
		exc.shutdown();
	}

	/**
	 * Asks the native side to flush buffered logs (a failure is only logged), then sweeps the work
	 * log directory. Raw files ending in "log" get an "En_" copy in the current path and are kept;
	 * e.g. "/w/hrcs.log" gives "En_hrcs.log".
	 */
	public synchronized static void copyLastLog() {
		SciLog.d(TAG, "----------------------------------------");
		int iRet = SciUplog.getFlushLog();
		if ( iRet != 0 ) {
			SciLog.d(TAG, "getFlushLog() failed.");
		}
		List<String> allFile = SysApi.FileUtils.getListFiles(getLogPathInWorkPath(), null, true);
		// getListFiles can return null; both null and empty end the sweep.
		if (null == allFile || allFile.size() <= 0) {
			return;
		}
		String curPath = getCurrentLogPath();
		for (String entry : allFile) {
			// Converted copies and non-log files are moved and removed from the work path, and
			// only when an SD card exists; ".csv" files stay for the QoE flow.
			if (entry.contains(COMPRESS_PREFIX) || !entry.endsWith(COMPRESS_SUFFIX)) {
				if (SysApi.FileUtils.isExistSDCard()) {
					if (entry.contains(QOE_SUFFIX)) {
						continue;
					}
					moveFile2ZipPath(entry, curPath, true);
				}
				continue;
			}
			copyLog2ZipPath(entry, false);
		}
	}

	/**
	 * Each HME file ending in "log" or ".txt" is zipped alone next to the logs; the original
	 * stays, and checkFileSize later keeps only the zip, as the original has no "En_" or "zip" in
	 * its name.
	 */
	private synchronized static void compressHMELog() {
		SciLog.d(TAG, "---------------Start compressHMELog---------------------");
		List<String> allFile = SysApi.FileUtils.getListFiles(getCurrentLogPath(), null, true);
		if (null == allFile || allFile.size() <= 0) {
			return;
		}
		for (String entry : allFile) {
			if (entry.contains(HMELOG_PREFIX) || entry.contains(HMELOG_PREFIX_V)) {
				if (entry.endsWith(COMPRESS_SUFFIX) || entry.endsWith(TXT_SUFFIX)) {
					compressLog(entry);
				}
			}
		}
	}
	
	/**
	 * Name derivation: "/x/HME_a.txt" gives "HME_a" + ".zip" under the current log path. If the
	 * last dot sits before the last slash, substring throws and the catch only logs it.
	 */
	private static void compressLog(String filePath) {
		if(TextUtils.isEmpty(filePath)) {
			return;
		}
		try{
		    int indexSlash = filePath.lastIndexOf( "/" );
		    int indexDot = filePath.lastIndexOf(".");
			String fileName = filePath.substring(indexSlash + 1, indexDot);
			fileName += ZIP_SUFFIX;
			String fileZipPath = getCurrentLogPath() + File.separator + fileName;
			File zipFile = new File( fileZipPath );
			File[] toZipFile = new File[1];
			toZipFile[0] = new File(filePath);
			SysApi.FileUtils.zipFiles(toZipFile, zipFile);
			
		} catch (Exception e) {
			SciLog.e(TAG, "compressLog() failed! error message : " + e.getMessage());
		}
	}
	
	/**
	 * Deletes every HME file ending in ".zip" under the current log path, which covers the zips
	 * compressHMELog made; a failed delete is only logged.
	 */
	private synchronized static void deleteHMEEnLog() {
		SciLog.d(TAG, "---------------Start deleteHMEEnLog---------------------");
		List<String> allFile = SysApi.FileUtils.getListFiles(getCurrentLogPath(), null, true);
		if (null == allFile || allFile.size() <= 0) {
			return;
		}
		for (String entry : allFile) {
			if (entry.contains(HMELOG_PREFIX) || entry.contains(HMELOG_PREFIX_V)) {
				if (entry.endsWith(ZIP_SUFFIX)) {
					File todeleteFile = new File(entry);
					boolean isSucceed = todeleteFile.delete();
					if (!isSucceed) {
						SciLog.e(TAG, "copyLog2ZipPath delete failed");
					}
				}
			}
		}
	}

	/**
	 * zips the QoE files and uploads them
	 */

	public int uploadLogQoe(int maxSize) {
		// QoE files follow their own path: moved from the work QoE directory, filtered, zipped to
		// qoe.zip and sent to the same URL as the logs. A null listing returns 1 with no upload.
		SciLog.d(TAG, "====================Start upload QoE========================");
		copyLastQoeFile();
		List<String> allFile = SysApi.FileUtils.getListFiles(getCurQoePath(), null, true);
		if (null == allFile) {
			SciLog.d(TAG, "uploadLogQoE(), allFile is null, upload failed!");
			return 1;
		}
		// The filter keeps the ".csv" files and excludes qoe.zip by name, so deleting the old zip
		// afterwards is safe.
		allFile = checkFileSize(allFile, maxSize, true);
		if (SysApi.FileUtils.isFileExist(getQoeZipPath())) {
			SysApi.FileUtils.deleteFile(getQoeZipPath());
		}
		logZipFiles(allFile, getQoeZipPath());
		String qoeUrl = getLogUrl();
		// handlerResult deletes only log.zip and addtion.zip, so qoe.zip stays until the next call
		// here deletes it.
		int result = SciUplog.upload(qoeUrl, getQoeZipPath());
		if (0 != result) {
			SciLog.d(TAG, "SciUplog.upload QoE return failed");
			Intent intent = new Intent("com.huawei.rcs.log.UPLOAD_RESULT");
			intent.putExtra("upload_result", 1);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		}
		SciLog.d(TAG, "====================End upload QoE========================");
		return result;
	}

	public static void setCurrentLogPath(String filePath) {
		mFilePath = filePath;
	}

	/**
	 * A path set through setCurrentLogPath or setLogFileInfo wins; an empty one falls back to the
	 * native path.
	 */
	public static String getCurrentLogPath() {
	    if (!TextUtils.isEmpty(mFilePath)) {
	        return mFilePath;
	    }
		return SciSys.getCurLogPath();

	}

	/**
	 * fileDir shows mFilePath, so it is empty until a path has been set, even though
	 * getCurrentLogPath then uses the native path.
	 */
	public static LogFileInfo getLogFileInfo() {
		LogFileInfo info = new LogFileInfo();
		info.fileCount = mFileCount;
		info.fileSize = mFileSize;
		info.fileDir = mFilePath;
		info.fileName = mFileName;
		info.closeCache = mCloseCache;
		return info;
	}

	/**
	 * Only positive counts and sizes and non-empty strings overwrite; e.g. fileCount 0 keeps the
	 * current value of 40. closeCache is always copied.
	 */
	public static void setLogFileInfo(LogFileInfo info) {
	   if (null == info) {
	       return;
	   }
        if (info.fileCount > 0) {
            mFileCount = info.fileCount;
        }
        if (info.fileSize > 0) {
            mFileSize = info.fileSize;
        }
        if (!TextUtils.isEmpty(info.fileDir)) {
            mFilePath = info.fileDir;
        }
        if (!TextUtils.isEmpty(info.fileName)) {
            mFileName = info.fileName;
        }
        mCloseCache = info.closeCache;
	}
	
	public static String getLogPathInWorkPath(){
		return SciSys.getLogPathInWorkPath();
	}

	public static String getLogPathInSDCard(){
		return SciSys.getLogPathInSDCard();
	}
	
	private static String getCurQoePath() {
		return SciSys.getCurLogQoePath();
	}

	private static String getQoePathInWorkPath(){
		return SciSys.getLogQoePathInWorkPath();
	}

	private static String getQoePathInSDCard(){
		return SciSys.getLogQoePathInSDCard();
	}
		
	/**
	 * Built like getZipPath, so the QoE path must also end with a separator.
	 */
	private static String getQoeZipPath() {
		return getCurQoePath() + "qoe" + ZIP_SUFFIX;
	}

	/**
	 * Every file goes to the current QoE path with isDelete false, so the source stays unless
	 * moveFile2ZipPath finds a newer copy already there.
	 */
	public synchronized static void copyLastQoeFile() {
		List<String> allFile = SysApi.FileUtils.getListFiles(getQoePathInWorkPath(), null, true);
		if (null == allFile || allFile.size() <= 0) {
			return;
		}
		String curPath = getCurQoePath();
		for (String entry : allFile) {
			moveFile2ZipPath(entry, curPath, false);
		}
	}
	
	/**
	 * When enabled, native error codes arrive through sciUplogCbLogErrorCode and are rebroadcast.
	 */
	public static int setLogNtyErrCode(boolean bEnable) {
		return SciUplog.setLogNtyErrCode(bEnable);
	}

	/**
	 * The timestamp is taken before conversion because the source is deleted afterwards; for a
	 * missing file lastModified gives 0, so checkOtherFile then converts nothing.
	 */
	private synchronized static void copyFilledLog(String filePath) {
		File copyFile = new File(filePath);
		long modifyTime = copyFile.lastModified();
		copyLog2ZipPath(filePath, true);
		checkOtherFile(modifyTime);
		
		
	}

	/**
	 * Sweeps the work log directory after a file closes. If the current path differs, "En_" files,
	 * ".txt" files and names ending "zip" are moved out; other zips, "En_" files and non-log names
	 * are skipped. Raw logs older than the closed file are converted and deleted; e.g. closed at
	 * 1000, one at 900 is converted and the active one at 1100 is kept.
	 */
	private static void checkOtherFile(long modifyTime) {
		SciLog.d(TAG, "checkOtherFile() start! modifyTime = " + modifyTime);
		List<String> allFile = SysApi.FileUtils.getListFiles(getLogPathInWorkPath(), "", true);
		// One entry or fewer means nothing beside the active file is left to sweep.
		if (null == allFile || allFile.size() <= 1) return;
		String curPath = getCurrentLogPath();
		boolean isSamePath = curPath.equals(getLogPathInWorkPath());
		for (String entry : allFile) {
			if ( !isSamePath && (entry.contains(COMPRESS_PREFIX) || entry.endsWith(TXT_SUFFIX) || entry.endsWith(COMPRESS_SUFFIX_NAME_ZIP)) ) {
				moveFile2ZipPath(entry, curPath, true);
				continue;
			} else if (!entry.contains(COMPRESS_PREFIX) && entry.endsWith(COMPRESS_SUFFIX_NAME_ZIP)) {
				continue;
			} else if (entry.contains(COMPRESS_PREFIX) || !entry.endsWith(COMPRESS_SUFFIX)) {
				continue;
			}
			File curFile = new File(entry);
			if (curFile.lastModified() < modifyTime) {
				copyLog2ZipPath(entry, true);
			}
		}
	}

	/**
	 * The target is toFilePath plus the file name with no separator added. If the target exists
	 * and is newer, the source is deleted without copying, even when isDelete is false. Otherwise
	 * the source is deleted only if the copy succeeded and isDelete is true.
	 */
	private static void moveFile2ZipPath(String filePath, String toFilePath, boolean isDelete) {
		SciLog.d(TAG, " moveFile2ZipPath() start! file is " + filePath);
		boolean isSucceed = false;
		int index = filePath.lastIndexOf("/");
		String str = filePath.substring(index + 1, filePath.length());
		File fromFile = new File(filePath);
		if (!fromFile.exists()) {
			SciLog.d(TAG, " copyZip2CurPath() failed! file : " + filePath + " not exist!");
			return;
		}
		File toFile = new File(toFilePath + str);
		// A file that is already where it goes stays: copying it onto itself would delete it.
		if (toFile.getAbsolutePath().equals(fromFile.getAbsolutePath())) {
			return;
		}
		if (toFile.exists() && toFile.lastModified() > fromFile.lastModified()) {
			isSucceed = fromFile.delete();
			if (!isSucceed) {
			    LogApi.e(TAG, "moveFile2ZipPath delete failed");
			}
			return;
		} else {
			if (SysApi.FileUtils.copyfile(fromFile, toFile, true) && isDelete) {
				isSucceed = fromFile.delete();
				if (!isSucceed) {
				    LogApi.e(TAG, "moveFile2ZipPath delete2 failed");
				}
			}
		}
		SciLog.d(TAG, " moveFile2ZipPath() end!");
	}

	/**
	 * Writes a converted "En_" copy into the current log path with the native fixupXLogFile. Names
	 * ending in "zip", ".txt" or ".csv" and existing "En_" logs are skipped. A failed conversion
	 * is only logged, and the source is still deleted when isDelete is set.
	 */
	private synchronized static void copyLog2ZipPath(String filePath, boolean isDelete) {
		SciLog.d(TAG, "copyLogToCurPath() start! filePath = " + filePath + " ,isDelete = " + isDelete);
		if (TextUtils.isEmpty(filePath) || ((filePath.contains(COMPRESS_PREFIX) && filePath.endsWith(COMPRESS_SUFFIX)) || filePath.endsWith(COMPRESS_SUFFIX_NAME_ZIP) || filePath.endsWith(TXT_SUFFIX) || filePath.endsWith(QOE_SUFFIX))) {
			return;
		}
		try {
			int index = filePath.lastIndexOf("/");
			String str = filePath.substring(index + 1, filePath.length());
			File fromFile = new File(filePath);
			int i = str.lastIndexOf(".");
	        // Keeps the name through its last dot; "hrcs.log" gives "hrcs." and then
	        // "En_hrcs.log", while a name with no dot gives "" and then "En_log".
	        str = str.substring(0, i + 1);
	        str = COMPRESS_PREFIX + str + COMPRESS_SUFFIX;
			File zipFile = SysApi.FileUtils.createFile(getCurrentLogPath() + File.separator + str);
			if (zipFile == null) {
				return;
			}
			int iRet = SciUplog.fixupXLogFile(filePath, zipFile.getPath());
			if (iRet != 0) {
				SciLog.d(TAG, "fixupXLogFile() failed. result = " + iRet);
			}
			if (isDelete && fromFile.exists()) {
				boolean isSucceed = fromFile.delete();
				if (!isSucceed) {
				    SciLog.e(TAG, "copyLog2ZipPath delete failed");
				}
			}
		} catch (Exception e) {
			SciLog.e(TAG, "copyLogToCurPath() failed! error message : " + e.getMessage());
		}
	}

	/**
	 * Orders paths newest first and takes them until the running size passes fileMaxSize. A null
	 * list gives null; an exception returns the part built so far. The TreeMap keyed by path drops
	 * duplicate paths.
	 */
	private List<String> checkFileSize(List<String> list, int fileMaxSize, boolean logsOnly) {
		SciLog.d(TAG, " checkFileSize() start!, fileMaxSize = " + fileMaxSize);
		if (null == list) {
			return null;
		}
		SciLog.d(TAG, "checkFileSize(), cur files are : " + list);
		List<String> result = new ArrayList<String>();
		int sizes = 0;
		Map<String, Long> map = new TreeMap<String, Long>();
		try {
			for (String path : list) {
				// With logsOnly, a path is kept only if it contains "En_", "zip" or ".csv" (&& binds
				// tighter than ||). Even then it is dropped if it is the main log zip, the QoE zip,
				// or a ".pcm" trace. Without it, files of any kind are kept.
				if (logsOnly && (!path.contains(COMPRESS_PREFIX) && !path.contains(COMPRESS_SUFFIX_NAME_ZIP) && !path.contains(QOE_SUFFIX) || path.equals(getZipPath()) || path.equals(getQoeZipPath()) || path.contains(HME_TRACE_SUFFIX))) {
					continue;
				}
				File f = new File(path);
				// The modification time is negated so an ascending sort puts the newest file
				// first.
				map.put(path, f.lastModified() * -1);
			}

			List<Map.Entry<String, Long>> loglist = new ArrayList<Map.Entry<String, Long>>(map.entrySet());
			Collections.sort(loglist, new Comparator<Map.Entry<String, Long>>() {
				public int compare(Map.Entry<String, Long> o1, Map.Entry<String, Long> o2) {
					return o1.getValue().compareTo(o2.getValue());
				}
			});

			for (Map.Entry<String, Long> entry : loglist) {
				String pathValue = entry.getKey();
				File f = new File(pathValue);
				// The check comes before the add, so one file can cross the limit. With a limit of
				// 100 and sizes 60, 50, 30, the first two are kept (total 110) and the third is
				// not.
				if (sizes > fileMaxSize) {
					break;
				}
				sizes += f.length();
				result.add(pathValue);
			}
			SciLog.d(TAG, " checkFileSize() end! result files are : " + result);
			return result;
		} catch (Exception e) {
			SciLog.e(TAG, "checkFileSize() failed! error message : " + e.getMessage());
		}
		return result;

	}

	/**
	 * Section headings and labels of the device report written by createDeviceInfo.
	 */
	private static final String HARDWARE_MODEL = "************************* Hardware Model *************************";
	private static final String HARDWARE_MODEL_NAME = "Hardware Model Name:";
	private static final String SCREEN_RESOLUTION = "*********************** Screen Resolution ***********************";
	private static final String SCREEN_RESOLUTION_SIZE = "Screen Resolution Size:";
	private static final String OPERATION_SYSTEM_INFORMATION = "****************** Operation System Information ******************";
	private static final String OPERATION_SYSTEM_NAME = "Operation System Name:";
	private static final String CPU_INFO = "The Following Is CPU Information:";
	private static final String MEMORY_SIZE = "Memory Size:";
	private static final String NETWORK_INFORMATION = "********************** Network Information **********************";
	private static final String NETWORK_TYPE = "Network type:";
	private static final String IP_ADDRESS = "IP Address:";
	private static final String MAC_ADDRESS = "MAC Address:";
	private static final String DNS = "DNS:";
	private static final String DNS_ALTERNATE = "Alternate DNS:";
	private static final String GATEWAY = "Gateway:";
	private static final String ROUTE_TABLE = "Route Table:";
	private static final String PORT_TABLE = "Port Table:";
	private static final String RCS_INFORMATION = "************************ RCS Information ************************";
	private static final String RCS_VERSION = "RCS Version:";

    /**
     * Report path shared by createDeviceInfo and printInfo; it must be set before printInfo runs.
     */
    private static String fileDir = "";

	/**
	 * Empties or creates the report file, then appends one report with hardware, screen, OS, CPU,
	 * memory, network and app version sections.
	 */
	private static void createDeviceInfo(Context context) {
		fileDir = getDeviceInfoSaveFileDir(context);
		createFile(fileDir);
		printInfo(HARDWARE_MODEL + "\r\n" + HARDWARE_MODEL_NAME + getDeviceModel() + "\r\n\r\n\r\n" + SCREEN_RESOLUTION + "\r\n" + SCREEN_RESOLUTION_SIZE + getScreenResolution(context) + "\r\n\r\n\r\n" + OPERATION_SYSTEM_INFORMATION
				+ "\r\n" + OPERATION_SYSTEM_NAME + getOSName() + "\r\n" + CPU_INFO + getCpuName() + "\r\n" + MEMORY_SIZE + getTotalMemory(context) + "\r\n\r\n\r\n" + NETWORK_INFORMATION + "\r\n"
						+ getNetworkInfo(context) + "\r\n\r\n\r\n" + RCS_INFORMATION + "\r\n" + RCS_VERSION + getCurVersion(context) + "\r\n");
	}

	/**
	 * Returns the app's versionCode, or 0 when the package lookup fails.
	 */
	private static int getCurVersion(Context context) {
		PackageInfo info = null;
		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		    LogApi.e(TAG, "getPackageName failed, error message: " + e.getMessage());
		}
		return null == info ? 0 : info.versionCode;
	}

	private static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * Width by height in pixels of the default display, e.g. "1080*1920".
	 */
	private static String getScreenResolution(Context context) {
		String resolution = null;
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);
		resolution = dm.widthPixels + "*" + dm.heightPixels;
		return resolution;
	}

	private static String getOSName() {
		return "Android " + Build.VERSION.RELEASE;
	}

	/**
	 * Takes the first line of /proc/cpuinfo and joins fields from the third on, each with a
	 * trailing space. E.g. "Processor : ARMv7 rev 3" gives "ARMv7 rev 3 ". Gives "" on failure.
	 */
	private static String getCpuName() {
		String cpuInfoPath = "/proc/cpuinfo";
		String line = "";
		String[] cpuInfo = { "" };
		String[] fields = null;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(cpuInfoPath), 8192);
			line = br.readLine();
			if (null != line) {
				fields = line.split("\\s+");
				for (int i = 2; i < fields.length; i++) {
					cpuInfo[0] += fields[i] + " ";
				}
			}

		} catch (Exception e) {
		    LogApi.e(TAG, "getCpuName(): BufferedReader read failed, error message: " + e.getMessage());
		} finally{
			try {
				if ( null!= br) {
					br.close();
				}
			} catch (IOException e) {
			    LogApi.e(TAG, "getCpuName(): BufferedReader close failed, error message: " + e.getMessage());			
			}
		}
		return cpuInfo[0];
	}

	/**
	 * Reads the first line of /proc/meminfo, e.g. "MemTotal: 2048000 kB", and multiplies the
	 * second field by 1024 to get bytes. Any failure leaves 0, which is still formatted.
	 */
	private static String getTotalMemory(Context context) {
		String memInfoPath = "/proc/meminfo";
		BufferedReader br = null;
		String memorySize = null;
		long initialMemory = 0;
		try {
			br = new BufferedReader(new FileReader(memInfoPath), 8192);
			memorySize = br.readLine();
			if ( null != memorySize ) {
				String[] fields = memorySize.split("\\s+");
				initialMemory = Integer.valueOf(fields[1]).intValue() * 1024L;
			}
		} catch (Exception e) {
		    LogApi.e(TAG, "getTotalMemory(): BufferedReader catch failed, error message: " + e.getMessage());
		} finally{
			try {
				if (null != br) {
					br.close();
				}
			} catch (IOException e) {
			    LogApi.e(TAG, "getTotalMemory(): BufferedReader close failed, error message: " + e.getMessage());
			}
		}
		return Formatter.formatFileSize(context, initialMemory);
	}

	private static String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
	}

	/**
	 * Type name of the active network, or "no network" when there is none or it is unavailable.
	 */
	private static String getNetworkType(Context context) {
		NetworkInfo info;
		ConnectivityManager conn;
		conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		info = conn.getActiveNetworkInfo();
		if (null != info && info.isAvailable()) {
			return info.getTypeName();
		}
		return "no network";
	}

	/**
	 * The two "no network" cases differ from the null-MAC case, so the report shows which lookup
	 * failed.
	 */
	private static String getLocalMacAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (null == wifiManager) {
			return "no network";
		}
		WifiInfo info = wifiManager.getConnectionInfo();
		if (null == info) {
			return "no network";
		}
		String mac = info.getMacAddress();
		if (null == mac) {
			return "mac address is null";
		}
		return mac;
	}

	/**
	 * Without a WifiManager or DHCP info the whole network section is blank. DNS and gateway come
	 * from the Wi-Fi DHCP data whatever the active network type.
	 */
	private static String getNetworkInfo(Context context) {
		WifiManager wifiService = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (null == wifiService) {
			return "";
		}
		DhcpInfo dhcpinfo = wifiService.getDhcpInfo();
		if (null == dhcpinfo) {
			return "";
		}
		return NETWORK_TYPE + getNetworkType(context) + "\r\n" + IP_ADDRESS + SysApi.NetUtils.getIP(context) + "\r\n" + MAC_ADDRESS + getLocalMacAddress(context) + "\r\n" + DNS + intToIp(dhcpinfo.dns1) + "\r\n"
				+ DNS_ALTERNATE + intToIp(dhcpinfo.dns2) + "\r\n" + GATEWAY + intToIp(dhcpinfo.gateway) + "\r\n" + ROUTE_TABLE + "\r\n" + getRouteTable() + "\r\n" + PORT_TABLE + "\r\n" + getPortTable() + "\r\n";
	}

	/**
	 * The route table is taken from the output of cat on /proc/net/route.
	 */
	private static String getRouteTable() {
		String[] arg = { "/system/bin/cat", "/proc/net/route" };
		return dealCMD(arg);
	}

	private static String getPortTable() {
		String[] arg = { "/system/bin/netstat" };
		return dealCMD(arg);
	}

	/**
	 * Starts the command in /system/bin with stderr merged into stdout and reads it to EOF in
	 * 1024-byte chunks. An exception returns whatever was read, possibly ""; a null stream returns
	 * null.
	 */
	private static String dealCMD(String[] cmd) {
		ProcessBuilder builder;
		StringBuffer result = new StringBuffer();
		try {
			builder = new ProcessBuilder(cmd);
			InputStream in = null;
			builder.directory(new File(getBinPath()));
			builder.redirectErrorStream(true);
			Process p = builder.start();
			in = p.getInputStream();
			if ( null == in ) {
				return null;
			}
			byte[] re = new byte[1024];
			int len;
			while ((len = in.read(re)) != -1) {
				result = result.append(new String(re, 0, len));
			}
			in.close();
		} catch (Exception ex) {
			SciLog.e(TAG, "CMDExecute run failed! error message : " + ex.getMessage(), ex);
		}
		return result.toString();
	}

	private static String getBinPath() {
		return binPath;
	}

	/**
	 * Appends the text and a CRLF to the report at fileDir, creating the file if it is missing;
	 * errors are only logged.
	 */
	private static void printInfo(String string) {
		PrintWriter writer = null;
		try {
			File file = new File(fileDir);
			if (!file.exists()) {
				boolean isSucceed = file.createNewFile();
				if (!isSucceed) {
				    LogApi.e(TAG, "printInfo createNewFile failed");
				}
			}
			 writer = new PrintWriter(new FileWriter(file, true));
			writer.print(string);
			writer.print("\r\n");
		} catch (FileNotFoundException e) {
		    LogApi.e(TAG, "printInfo(): new File failed, error message: " + e.getMessage());
		} catch (Exception e) {
		    LogApi.e(TAG, "printInfo(): (new FileWriter failed, error message: " + e.getMessage());
		} finally{
			if ( null != writer) {
				writer.close();
			}
		}
	}

	/**
	 * An existing file is deleted and recreated, so each report starts empty; a failed delete
	 * leaves the old file. A missing file has its parent directories made first.
	 */
	private static void createFile(String dirFile) {
		boolean isSucceed = false;
		try {
			File file = new File(dirFile);
			if (file.exists()) {
				if (file.delete()) {
					File parentDir = new File(file.getParent());
					if (!parentDir.exists()) {
						isSucceed = parentDir.mkdir();
						if (!isSucceed) {
						    LogApi.e(TAG, " createFile mkdir1 failed");
						}
					}
					isSucceed = file.createNewFile();
					if (!isSucceed) {
					    LogApi.e(TAG, " createFile createNewFile failed");
					}
				}
			} else if (!file.exists()) {
				File parentDir = new File(file.getParent());
				if (!parentDir.exists()) {
					isSucceed = parentDir.mkdirs();
					if (!isSucceed) {
					    LogApi.e(TAG, " createFile mkdir2 failed");
					}
				}
				try {
					isSucceed = file.createNewFile();
					if (!isSucceed) {
					    LogApi.e(TAG, " createFile createNewFile2 failed");
					}
				} catch (IOException e) {
				    LogApi.e(TAG, " createFile createNewFile2 failed, IOException: " + e.getMessage());
				}
			}
		} catch (Exception e) {
		    LogApi.e(TAG, " newFile  failed, Exception: " + e.getMessage());
		}
	}

	
	/**
	 * External storage under RCS/log when an SD card exists, otherwise the same subpath in the
	 * app's data directory.
	 */
	private static String getDeviceInfoSaveFileDir(Context context) {
		String sdDirectory = "";
		if (SysApi.FileUtils.isExistSDCard()) {
			sdDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "RCS" + File.separator + "log" + File.separator + "device.info";
		} else {
			// 用户的app包名  
			sdDirectory = "/data/data/" + context.getPackageName() + File.separator + "RCS" + File.separator + "log" + File.separator + "device.info";
		}
		return sdDirectory;
	}

	
}
