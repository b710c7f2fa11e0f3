/*
 * Shortcuts to the configuration store for the socket group only. Each method forwards to UspCfg
 * with the initial instance ID and CaasCfg.CAAS_CFGID_USOCK fixed, so callers pass just an item ID
 * such as the constants here.
 */
package com.huawei.rcs.caassys;

import com.huawei.usp.UspCfg;
import com.huawei.usp.UspSys;

public class CaasSockCfg {
    /** SSL信任的CA证书文件 */
    public final static int USOCK_CFG_TRUST_CA_FILE = 5;

    /**
     * Proxy item IDs within the socket group, passed as uiCfgName to the methods below.
     */
    public final static int USOCK_CFG_PROXY_MODE = 10;
    public final static int USOCK_CFG_PROXY_DOMAIN = 11;
    public final static int USOCK_CFG_PROXY_NAME = 12;
    public final static int USOCK_CFG_PROXY_PASSWD = 13;
    public final static int USOCK_CFG_PROXY_SERVER_IP = 14;
    public final static int USOCK_CFG_PROXY_SERVER_PORT = 15;
    /**
     * Sits in the same group as CaasCfg.CAAS_USOCK_CFG_TLS_MODE, which uses item 17.
     */
    public final static int USOCK_CFG_TLS_VERIFY_MODE = 18;

    public static int setUint(int uiCfgName, int uiVal) {
        return UspCfg.setUint(UspSys.getInitialInstanceId(), CaasCfg.CAAS_CFGID_USOCK, uiCfgName, uiVal);
    }
    
    public static int setString(int uiCfgName, String pucVal) {
        return UspCfg.setString(UspSys.getInitialInstanceId(), CaasCfg.CAAS_CFGID_USOCK, uiCfgName, pucVal);
    }
    
    public static int getUint(int uiCfgName) {
        return UspCfg.getUint(UspSys.getInitialInstanceId(), CaasCfg.CAAS_CFGID_USOCK, uiCfgName);
    }
    
    public static String getString(int uiCfgName) {
        return UspCfg.getString(UspSys.getInitialInstanceId(), CaasCfg.CAAS_CFGID_USOCK, uiCfgName);
    }
    
}
