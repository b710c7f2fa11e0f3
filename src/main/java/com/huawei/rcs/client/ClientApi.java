/*
 * Static entry point that starts and stops the SDK engine and keeps a few flags in the private
 * "setting_config" shared preferences. initiateApi must run first. It builds the log config,
 * creates an hrslog folder under the SD card root and initialises SciSys, retrying once after a
 * failed start. It then initialises the Usp modules and their login plugins, stores the context
 * and starts keep-alive. closeApi undoes this and clears the init flag. The preference helpers
 * depend on the stored context and fall back to fixed answers without it, while SAThread owns a
 * Looper whose Handler is published in mSAHandler.
 */
package com.huawei.rcs.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.uplog.UpLogApi;
import com.huawei.rcs.utils.SysInfoUtil;
import com.huawei.sci.FileUtils;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciLogCfg;
import com.huawei.sci.SciSys;
import com.huawei.usp.UspDma;
import com.huawei.usp.UspHttp;
import com.huawei.usp.UspLogin;
import com.huawei.usp.UspProtocol;
import com.huawei.usp.UspStg;
import com.huawei.usp.UspStun;
import com.huawei.usp.UspSys;
import com.huawei.uspos.android.UspOsAndroid;

import java.io.File;
import java.util.regex.PatternSyntaxException;

public class ClientApi {
	private static final String TAG = "ClientApi";
	
    /**
     *   SDK init flag 
     */
    private static boolean bInitFlag = false;
    /**
     * Assigned only near the end of initiateApi; every preference helper below checks it and takes
     * its no-context branch while it is null.
     */
    private static Context mContext;
    
    private final static String TIPS_VERSION_REGULAR_EXPRESSION = "\\d{1}[.]\\d{1,2}[.]\\d{1,2}[.]\\d{1,5}[-]\\d{8}";

    public static void setLibPath(String path) {
        SciSys.setLibPath(path);
    }

    public static String getLibPath() {
        return SciSys.getLibPath();
    }

    /**
     * initiate API
     * 
     * @param context
     * @param uiVersion
	 * @return none
     */
    public static void initiateApi(Context context, String uiVersion) {
        // A repeated call returns here, so nothing is initialised twice until closeApi clears the
        // flag.
        if(true == bInitFlag) {
            Log.d("SA", "initiateApi has been initial.");
            return;
        }
        
        // mSAHandler is assigned inside the new thread, so it can still be null for a short time
        // after this call returns.
        new SAThread().start(); 
        
        SciLogCfg logCfg = new SciLogCfg();

		logCfg.fileCount	= UpLogApi.getLogFileInfo().fileCount;
		logCfg.fileSize		= UpLogApi.getLogFileInfo().fileSize;
		logCfg.fileName		= UpLogApi.getLogFileInfo().fileName;
		logCfg.filePath		= null;
		logCfg.closeCache	= UpLogApi.getLogFileInfo().closeCache;

		String sd = SysApi.FileUtils.getSDCardRoot();
		File file = new File(sd + "hrslog");
		if (!file.exists()) {
			boolean result = file.mkdir();
			// A failed mkdir is only logged; initialisation continues without the folder.
			if (!result) {
				SciLog.e(TAG, "initiateApi() failed.Exception error msg : "
						+ "logSDPath.mkdir() failed");
			}
		}
		
		int result = SciSys.init(context, uiVersion, logCfg, -1L);
		SciLog.d(TAG, "ClentApi initiateApi result = " + result);
		// On a non-zero result the engine is destroyed and initialised once more; the second
		// result is not checked, so the steps below run either way.
		if(result != 0) {
			SciLog.e(TAG, "ClentApi initiateApi failed, try again");
			SciSys.destory();
			SciSys.init(context, uiVersion, logCfg, -1L);
		}

        String workPath = FileUtils.getAppPath(context);
        
        // The system module is initialised before the others, and each loginAddPlugin call comes
        // after its own module's initial call.
        UspSys.initial(workPath, workPath, new UspOsAndroid(context));
        UspProtocol.initial();
        UspHttp.initial();
        UspLogin.initial();
        UspDma.initial();
        UspDma.loginAddPlugin(200);
        UspStg.initial();
        UspStg.loginAddPlugin(310);
        UspStun.initial();
        UspStun.loginAddPlugin(300);
        
		SciSys.initCds();
		
		// The context and flag are set only after every engine call above, so helpers called
		// during initialisation still see no context.
		mContext = context;
        bInitFlag = true;
		//start socket keep alive thread
		SysApi.KeepAlive.startKeepAlive(context);
		
		SciLog.d(TAG, "KeepAlive.startKeepAlive");
		
		SysInfoUtil.startPrintSysMemInfo();
    }

    /**
     * bInitFlag is cleared here, so a later initiateApi call starts the engine again.
     */
    public static void closeApi() {
    	// Uses the context saved by initiateApi, which is still null if initiateApi never
    	// completed.
    	SysApi.KeepAlive.stopKeepAlive(mContext);
        SciSys.destory();
        if (null != mSAHandler) {
            // Quitting the looper ends SAThread's run method; mSAHandler keeps pointing at the
            // handler of the finished thread.
            mSAHandler.getLooper().quit();
        }
        bInitFlag = false;
    }

    public static boolean isVersionChanged() {
    	SciLog.d("SA", "isVersionChanged = %b", SciSys.isVersionChanged());
        return SciSys.isVersionChanged();
    }
    

    /**
     * Handler bound to SAThread's looper; null until that thread has created it.
     */
    public static Handler mSAHandler = null;

    private static class SAThread extends Thread
    {
    	@Override
		public void run() {
    		this.setName("SAThread");
    		// prepare must come before new Handler() so the handler binds to this thread's looper;
    		// loop then blocks until closeApi quits it.
    		Looper.prepare();
    		mSAHandler = new Handler();
    		Looper.loop();
    	}
    	
    }
    
    
    /**
     * 本函数用于判断当前tips帮助信息的版本信息是否发生了改变。
     * 【说明】该函数为开放函数，上层可调用该函数。
     * @return TRUE 表示 Tips帮助信息发生了变化
     *         FALSE 表示 Tips帮助信息未改变
     * 
     */
	public static boolean isTipsVersionChanged() {
		if (null == mContext) {
			SciLog.d(TAG, "getTipsVersionChanged(), mContext = null failed.");
			return false;
		}
    	SharedPreferences sp = mContext.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
    	String oldTipsVersioin = sp.getString("tips_version_key", "0.0.0.0-02230000");
    	String curTipsVersion = "1.2.88.12-02230000";
    	return compareVersion(oldTipsVersioin, curTipsVersion);
    }
    
    /**
     * 本函数需要在客户端成功安装并第一次启动成功之后，先调用本函数，
     * 将当前集成到客户端中的新的tips版本信息写入到集成侧本地中存储，
     * 以便下次启动判断新的版本与先前版本对比是否发生了变化。
	 * 【说明】该函数为开放函数，上层可调用该函数。
     * @param curTipVersion 当前Tips帮助信息的版本号
     * 
     */
    public static void saveCurTipVersion(final String curTipVersion) {
		if (null == mContext) {
			SciLog.d(TAG, "saveCurTipVersion(), mContext = null failed.");
			return;
		}
    	SharedPreferences sp = mContext.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
    	// commit writes synchronously, and its boolean result is ignored.
    	sp.edit().putString("tips_version_key", curTipVersion).commit();
    }
    
    
    /**
     * 版本判断规则参照通用规则：VERSON-BUILDDATE 判断，判断方法如下： 
	 * 1、版本号格式 m.nn.xx.pppp-yyyyyyyy（其中m为1位，nn、xx为1-2位，pppp为1-5位十进制数字，yyyyyyyy为8位十进制数字）；
	 * 2、版本比较时，先比较第一个数值，如果第一个数值相同则比较第二个数值，以此类推； 
	 * 3、如果各版本号数值均与旧版本版本号相同，则判断为当前版本为旧版本，否则按第一个不同的数值判断新旧。
     * @param oldVersion
     *            ,旧的版本号
     * @param newVersion
     *            ,新的版本号
     * @return TRUE 新版本大于旧版本 FALSE 新版本小于等于旧版本
     */
    private static boolean compareVersion(String oldVersion, String newVersion) {
		SciLog.i(TAG, "oldVersion = " + oldVersion + ", newVersion = " + newVersion);
    	// Null, empty or malformed input yields false, so an unreadable stored version never
    	// counts as older.
    	if (null == oldVersion  || (oldVersion.length() <= 0) 
				|| (null == newVersion)  || (newVersion.length() <= 0) ) {
			return false;
		}
		if (!checkVersionStyle(oldVersion) || !checkVersionStyle(newVersion)) {
			return false;
		}
    	oldVersion = oldVersion.substring(0, oldVersion.indexOf('-'));
    	newVersion = newVersion.substring(0, newVersion.indexOf('-'));
    	
        String oldVersionArray[] = oldVersion.split("\\.");
        String newVersionArray[] = newVersion.split("\\.");
        
        // Both strings passed the pattern, so each splits into exactly four numeric fields and
        // indexing the new array by the old length stays in range.
        int length = oldVersionArray.length;
        for(int i = 0; i < length; i++) {
        	if(Integer.valueOf(newVersionArray[i]) > Integer.valueOf(oldVersionArray[i])) {
        		return true;
        	} else if(Integer.valueOf(newVersionArray[i]) < Integer.valueOf(oldVersionArray[i])) {
        		return false;
        	} else {
        		continue;
        	}
        }
        // All four fields are equal, so the new version is not newer.
        return false;
    }
    
    private static boolean checkVersionStyle(final String version) {
		boolean result = false;
		if (null == version) {
			return false;
		}
		try {
			// matches must cover the whole string, so any extra text before or after the version
			// fails the check.
			result = version.matches(TIPS_VERSION_REGULAR_EXPRESSION);
		} catch (PatternSyntaxException e) {
		
			SciLog.e(TAG, "checkVersionStyle() failed."
					+ "PatternSyntaxException error msg : " + e.getMessage(), e);
		} catch (NullPointerException e) {
		
			SciLog.e(TAG, "checkVersionStyle() failed."
					+ "NullPointerException error msg : " + e.getMessage(), e);
		}
		
		return result;
	}
    
    /**
     * A自动建立SDK账户的判断开关接口，SDK内部封装了A自动建立SDK账户的配置信息。
     * 【说明】该函数为开放函数，上层可调用该函数。
     * @return TRUE 集成到客户端上的SDK可以自动建立SDK账户。
     * FALSE 集成到客户端上的SDK不可以自动建立SDK账户。
     */
    public static boolean isAutoCreateAccount() {
    	boolean bRet;
    	// The result simply mirrors SciCfg.getIsRCSEA().
    	if (SciCfg.getIsRCSEA()) {
    		bRet = true; // 集成RCS SDK可以自动建立SDK账户
    	} else {
    		bRet = false; // 集成RCSE SDK不建立SDK账户
    	}
    	return bRet;
    }
    
    public static boolean isExistShortCut() {
    	boolean value = false;
    	if (null == mContext) {
    		SciLog.d(TAG, "isExistShortCut(), mContext = null failed.");
    		// Without a context the answer is true, while a context with no stored value gives
    		// false.
    		return true;
    	}
    	
    	SharedPreferences sp = mContext.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
    	value = sp.getBoolean("key_create_short_cut", false);
    	
    	return value;
    }
    
    public static void setShortCutFlag(boolean isExistShortCut) {
    	if (null == mContext) {
    		SciLog.e(TAG, "setShortCutKey(), mContext = null failed.");
    		return;
    	}
    	SharedPreferences sp = mContext.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
    	sp.edit().putBoolean("key_create_short_cut", isExistShortCut).commit();
    }
    
    
    /**
     * Get SDK version information
     * 
     * @return version
     */
    public static String getSDKVersion() {
		return SciSys.getVersion();
	}
    
    /**
     * Get SDK buildtime
     * 
     * @return SDK buildtime
     */
    public static String getSDKBuildTime() {
		return SciSys.getBuildTime();
	}
    
}
