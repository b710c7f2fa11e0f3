package com.huawei.rcs.contact_sync;

import android.content.Context;

import com.huawei.rcs.nab.NABApi;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciNab;

/**
 * Static facade over NABApi and SciNab. Methods that check nabApi return
 * CONTACTSYNC_OPERATE_FAILED until init has run.
 */
public class ContactSyncApi
{
	
	/*************Service Type**************/
	public static final int CONTACTSYNC_SERVICE_NAB = 0;
	public static final int CONTACTSYNC_SERVICE_PUSH_BUDDY_DISCOVERY = 1;
	
	/*************Sync Type**************/
	public static final int CONTACTSYNC_TWO_WAY_SYNC = 200;
	/**
	 * Sync types go in the same int parameter as the service types but occupy a separate range
	 * (200 to 205, and 220), so the two cannot be confused.
	 */
	public static final int CONTACTSYNC_SLOW_SYNC =201;
	public static final int CONTACTSYNC_ONE_WAY_FROM_CLIENT_SYNC = 202;
	public static final int CONTACTSYNC_REFRESH_FROM_CLIENT_SYNC = 203;
	public static final int CONTACTSYNC_ONE_WAY_FROM_SERVER_SYNC = 204;
	public static final int CONTACTSYNC_REFRESH_FROM_SERVER_SYNC = 205;
	public static final int CONTACTSYNC_SDK_SELECTED_SYNC = 220;
   
	/*************Return Code**************/
	
	/**
	 * the API invoke successfully.
	 */
	public final static int CONTACTSYNC_OPERATE_OK = 0;
	/**
	 * the service may not initialized when invoking the API
	 */
	public final static int CONTACTSYNC_OPERATE_FAILED = 1;
	/**
	 * the API was called by twice.
	 */
	public final static int CONTACTSYNC_OPERATE_START_CALL_TWICE = 2;
	/**
	 * the sync or service does not exist.
	 */
	public final static int CONTACTSYNC_OPERATE_INEXISTENT_SYNC = 3;
	/**
	 * the parameter in not valid.
	 */
	public final static int CONTACTSYNC_OPERATE_INVAILD_PARMETER_VALUE = 4;
	/**
	 * the combination of parameters isn't valid.
	 */
	public final static int CONTACTSYNC_OPERATE_INVAILD_PARMETER_COMBINATION = 5;
	/**
	 * return sync is terminating.
	 */
	public final static int CONTACTSYNC_OPERATE_SYNC_IS_TERMINATING = 6;


	/*************Report Code**************/
	public final static int CONTACTSYNC_FAILED_CODE_NETWORK_SERVER_CONNECT_ERROR = 1;
	/**
	 * Report codes are a separate domain from the return codes above. Code 1 here is not
	 * CONTACTSYNC_OPERATE_FAILED.
	 */
	public final static int CONTACTSYNC_FAILED_CODE_NETWORK_DISCONNECT = 5;
	public final static int CONTACTSYNC_FAILED_CODE_NETWORK_SWITCH = 6;
	public final static int CONTACTSYNC_FAILED_CODE_SDK_ERROR = 61;
	public final static int CONTACTSYNC_FAILED_CODE_SDK_TWO_WAY_SYNC_NOT_AVAILABLE = 68;
	public final static int CONTACTSYNC_FAILED_CODE_UI_USERNAME_PASS_NOT_SET = 81;
	public final static int CONTACTSYNC_FAILED_CODE_UI_IP_PORT_NOT_SET = 82;
	
	public final static int CONTACTSYNC_FAILED_CODE_SYNC_IS_STOPED = 85;
	
	/*************Major Type**************/
	/**
	 * major type of configuration type of CAB syncing.
	 */
	public final static int CONTACTSYNC_CONFIG_MAJOR_TYPE_NAB = 0;
	/**
	 * major type of configuration type of push buddy discovery.
	 */
	public final static int CONTACTSYNC_CONFIG_MAJOR_TYPE_PUSH_BUDDY_DISCOVERY = 1;
	/**
	 * major type of configuration about the SQLite of the local host.
	 */
	public final static int CONTACTSYNC_CONFIG_MAJOR_TYPE_LOCAL_DATABASE = 2;
	
	/*************Minor Type**************/
	/**
	 * config type to set the IP of the NAB server.
	 */
	public final static int CONTACTSYNC_CONFIG_MINOR_TYPE_SERVER_IP = 0;
	/**
	 * config type to set the port of the NAB server.
	 */
	public final static int CONTACTSYNC_CONFIG_MINOR_TYPE_SERVER_PORT = 1;
	/**
	 * config type to set the username of the NAB client.
	 */
	public final static int CONTACTSYNC_CONFIG_MINOR_TYPE_USERNAME = 2;
	/**
	 * config type to set the password of the NAB client.
	 */
	public final static int CONTACTSYNC_CONFIG_MINOR_TYPE_PASSWORD = 3;
	/**
	 * config type to set the local URI.
	 */
	public final static int CONTACTSYNC_CONFIG_MINOR_TYPE_LOCALURI = 4;
	/**
	 * config type to set the NAB server service URI.
	 */
	public final static int CONTACTSYNC_CONFIG_MINOR_TYPE_SERVER_SERVICE_URI = 5;	
	/**
	 * config type to set the IP of the backup NAB server.
	 */
	public final static int CONTACTSYNC_CONFIG_MINOR_TYPE_SERVER_IP_BACKUP = 6;
	/**
	 * config type to set the port of the backup NAB server.
	 */
	public final static int CONTACTSYNC_CONFIG_MINOR_TYPE_SERVER_PORT_BACKUP = 7;
	/**
	 * config type to set the transport type.
	 */
	public final static int CONTACTSYNC_CONFIG_MINOR_TYPE_TRANSPORT_TYPE = 8;
	/**
	 * config type to set the request URI.
	 */
	public final static int CONTACTSYNC_CONFIG_MINOR_TYPE_REQUEST_URI = 9;
	/**
	 * the BUTT for minor type.
	 */
	public final static int CONTACTSYNC_CONFIG_MINOR_BUTT = 0x7FFFFFFF;
	
	//********************** BroadCast Action ******************
	public final static String EVENT_CONTACTSYNC_OK = "EVENT_CONTACTSYNC_OK";
	public final static String EVENT_CONTACTSYNC_TERMINATE_OK = "EVENT_CONTACTSYNC_TERMINATE_OK";
	public final static String EVENT_CONTACTSYNC_FAILED = "EVENT_CONTACTSYNC_FAILED";
	public final static String EVENT_CONTACTSYNC_PROGRESS = "EVENT_CONTACTSYNC_PROGRESS";
	public final static String EVENT_CONTACTSYNC_DEVICE_CHANGE = "EVENT_CONTACTSYNC_DEVICE_CHANGE";
	
	//*********************Event Param************************
	public final static String PARAM_CONTACTSYNC_SERVICE_TYPE = "PARAM_CONTACTSYNC_SERVICE_TYPE";
	
	public final static String PARAM_CONTACTSYNC_FAILED_TYPE = "PARAM_CONTACTSYNC_FAILED_TYPE";
	public final static String PARAM_CONTACTSYNC_FAILED_CODE = "PARAM_CONTACTSYNC_FAILED_CODE";
	
	public final static String PARAM_CONTACTSYNC_PROGRESS = "PARAM_CONTACTSYNC_PROGRESS";
	
	//********************Public Parameter**********************
	public final static String PARAM_CONTACTSYNC_UPLOAD_PROGRESS = "PARAM_CONTACTSYNC_UPLOAD_PROGRESS";
	public final static String PARAM_CONTACTSYNC_DOWNLOAD_PROGRESS = "PARAM_CONTACTSYNC_DOWNLOAD_PROGRESS";

	
	/**
	 * Null means init has not run yet. Nothing in this class sets it back to null.
	 */
	private static NABApi nabApi = null;
	
	public static void init(Context context)
	{
		nabApi = NABApi.getInstance(context);
	}
	/**
	 * Stops both services directly rather than through the threaded variant. Does not check or
	 * clear nabApi, so later calls still pass the null check.
	 */
	public static void release(Context context)
	{
		NABApi.terminateSync(CONTACTSYNC_SERVICE_NAB);
		NABApi.terminateSync(CONTACTSYNC_SERVICE_PUSH_BUDDY_DISCOVERY);
	}
	/**
	 * Pass-through to SciNab with no nabApi check, so configuration can be set or read before
	 * init.
	 */
	public static void setConfigValue(int major, int minor, String key)
	{
		SciNab.setConfigValue(major, minor, key);
	}	
	public static String getConfigValue(int major, int minor)
	{
		return SciNab.getConfigValue(major, minor);
	}
		
	/**
	 * The service type is checked before the sync type. An unknown service yields
	 * CONTACTSYNC_OPERATE_INVAILD_PARMETER_VALUE (4) whatever sync is given.
	 */
	public static int invokeSync(int serviceType, int sync)
	{
		SciLog.logApi("ContactSyncApi", "invokeSync.");
		
		if (null == nabApi){
			SciLog.logApi("ContactSyncApi", "startSync mNabApi is null.");
			return CONTACTSYNC_OPERATE_FAILED;
		}
			
		if (serviceType == ContactSyncApi.CONTACTSYNC_SERVICE_NAB){
			// NAB accepts only refresh-from-client (203) or slow sync (201). For example, two-way
			// (200) returns 5.
			if ( (sync == ContactSyncApi.CONTACTSYNC_REFRESH_FROM_CLIENT_SYNC) || (sync == ContactSyncApi.CONTACTSYNC_SLOW_SYNC)) {
				return NABApi.invokeSyncByUI(serviceType, sync);
			}else{
				SciLog.logApi("ContactSyncApi", new StringBuilder("startSync invalid syncType:").append(sync).toString());
				return CONTACTSYNC_OPERATE_INVAILD_PARMETER_COMBINATION;
			}
		}else if(serviceType == ContactSyncApi.CONTACTSYNC_SERVICE_PUSH_BUDDY_DISCOVERY ){
			// Push buddy discovery accepts only the SDK-selected sync (220).
			if(sync == ContactSyncApi.CONTACTSYNC_SDK_SELECTED_SYNC){
				return NABApi.invokeSyncByUI(serviceType, sync);
			}else{
				return CONTACTSYNC_OPERATE_INVAILD_PARMETER_COMBINATION;
			}
		}
		
		return CONTACTSYNC_OPERATE_INVAILD_PARMETER_VALUE;
		
	}	
	
	public static int terminateSync(int serviceType)
	{		
		if (null == nabApi){
			return CONTACTSYNC_OPERATE_FAILED;
		}
		
		// Termination is handed to another thread. OK means the request was issued, not that the
		// sync has stopped; a service that is not syncing gives INEXISTENT_SYNC.
		if(serviceType == ContactSyncApi.CONTACTSYNC_SERVICE_NAB){	
			return NABApi.terminateSyncInThread(CONTACTSYNC_SERVICE_NAB);
		}else if(serviceType == ContactSyncApi.CONTACTSYNC_SERVICE_PUSH_BUDDY_DISCOVERY){	
			return NABApi.terminateSyncInThread(CONTACTSYNC_SERVICE_PUSH_BUDDY_DISCOVERY);
		}
		return CONTACTSYNC_OPERATE_INVAILD_PARMETER_VALUE;
	}
	
	/**
	 * No nabApi check, and OK is always returned.
	 */
	public static int terminateSyncWhenDeviceChange()
	{
		NABApi.terminateSyncWhenDeviceChange();
		return CONTACTSYNC_OPERATE_OK;
	}
	
	public static int continueSyncWhenDeviceChange()
	{
		NABApi.continueSyncWhenDeviceChange();
		return CONTACTSYNC_OPERATE_OK;
	}
	
	public static int enableSyncService(int serviceType)
	{
		if (null == nabApi){
			return CONTACTSYNC_OPERATE_FAILED;
		}
		
		// Only push buddy discovery can be enabled. NAB returns 4.
		if (serviceType == CONTACTSYNC_SERVICE_PUSH_BUDDY_DISCOVERY){
			// The permission flag is set before the delayed sync with argument 10 is scheduled.
			NABApi.setIsUserAllowCAB(true);
			NABApi.invokeCabSyncbySDKDelayed(10);
		}else{
			return CONTACTSYNC_OPERATE_INVAILD_PARMETER_VALUE;
		}
			
		return CONTACTSYNC_OPERATE_OK;
	}
	
	public static int disableSyncService(int serviceType)
	{
		if (null == nabApi){
			return CONTACTSYNC_OPERATE_FAILED;
		}
		
		if (serviceType == CONTACTSYNC_SERVICE_PUSH_BUDDY_DISCOVERY){
			// Only the flag is cleared here. No terminate call is made.
			NABApi.setIsUserAllowCAB(false);
		}else{
			return CONTACTSYNC_OPERATE_INVAILD_PARMETER_VALUE;
		}
			
		return CONTACTSYNC_OPERATE_OK;
	}
}
