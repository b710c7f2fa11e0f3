package com.huawei.rcs.caasepipe;

import android.content.Context;

import com.huawei.sci.SciLog;
import com.huawei.usp.UspEpipe;

public class CaasEpipe {
	
	private static final String LOG_TAG = CaasEpipe.class.getName();
	private static boolean initialized = false;
	
	public static final int ZOK = 0;                  // Value of return results
	public static final int ZFAILED = 1;              // Value of return results


	/**
	 * Initialize epipe module
	 * @return Return 0 if initialized successfully,
	 *         otherwise return 1(ZFAILED)
	 */
	public static int init(Context ctx){
		// Repeat calls skip the native setup and still report success.
		if(initialized){
			return ZOK;
		}
		
		SciLog.logApi(LOG_TAG, "init");
		// Flag stays false on failure, so a later init call retries UspEpipe.initial.
		if(0 != UspEpipe.initial()){
			SciLog.e(LOG_TAG, "init fail");
			return ZFAILED;
		}
		initialized = true;
		return ZOK;
	}

	/**
	 * Destroy the epipe module
	 */
	public static void destroy(){
		// Does nothing unless initialized; clearing the flag afterwards lets init run again.
		if(!initialized){
			return;
		}
		SciLog.logApi(LOG_TAG, "destroy");
		UspEpipe.destroy();
		initialized = false;
	}
}
