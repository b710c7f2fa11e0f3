/*
 * Static wrappers that read and write configuration items of module 39 through UspCfg on the
 * initial USP instance; the setters log only the item index, not the value, and return UspCfg's
 * result unchanged.
 */
package com.huawei.rcs.caasimb;

import com.huawei.sci.SciLog;
import com.huawei.usp.UspCfg;
import com.huawei.usp.UspSys;

public class CaasImbCfg {

	private static final String logTag = CaasImbCfg.class.getName();
	/**
	 * Module index passed on each call; because it is not final, reassigning it redirects all four
	 * accessors.
	 */
	private static int moduleId = 39;
	
	public static int setUint(int uiCfgName, int cfgValue){
		SciLog.logApi(logTag, "setUint uiCfgName = " + uiCfgName);
		return UspCfg.setUint(UspSys.getInitialInstanceId(), moduleId, uiCfgName, cfgValue);
	}
	
	public static int setString(int uiCfgName, String pcCfgValue){
		SciLog.logApi(logTag, "setString uiCfgName = " + uiCfgName);
		return UspCfg.setString(UspSys.getInitialInstanceId(), moduleId, uiCfgName, pcCfgValue);
	}
	
	public static int getUint(int uiCfgName){
		return UspCfg.getUint(UspSys.getInitialInstanceId(), moduleId, uiCfgName);
	}
	
	public static String getString(int uiCfgName){
		return UspCfg.getString(UspSys.getInitialInstanceId(), moduleId, uiCfgName);
	}
	
	/**
	 * Item indices to pass as uiCfgName to the accessors above.
	 */
	public final static int IMB_CFG_SERVER_ADDR = 0;	
	public final static int IMB_CFG_SERVER_PORT = 1;	
	public final static int IMB_CFG_TRANSFER_TYPE = 2;	
}
