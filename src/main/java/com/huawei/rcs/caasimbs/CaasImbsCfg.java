package com.huawei.rcs.caasimbs;

import com.huawei.sci.SciLog;
import com.huawei.usp.UspCfg;
import com.huawei.usp.UspSys;

/**
 * 多终端配置项
 */
public class CaasImbsCfg {

    /**
     * 日志TAG
     */
    private final static String TAG = CaasImbsCfg.class.getName();

    /**
     * 配置模块ID
     */
    private static int cfgModuleId = 37;

    /**
     * 多终端服务器地址
     */
    public static final int IMBS_CFG_SERVER_ADDR = 0;

    /**
     * 多终端服务器端口号
     */
    public static final int IMBS_CFG_SERVER_PORT = 1;

    /**
     * 多终端传输协议
     */
    public static final int IMBS_CFG_TRANSTYPE  = 2;

    /**
     * 多终端传输协议可能值
     */
    public static final int IMBS_TRANSTYPE_HTTP = 0;
    /**
     * Values that setUint accepts for IMBS_CFG_TRANSTYPE.
     */
    public static final int IMBS_TRANSTYPE_HTTPS = 1;

    /**
     * 设置UINT型配置项值 客户端多终端的配置项
     *
     * @param uiCfgName 配置项名
     * @param uiVal     配置项值
     * @return 0成功，其他失败
     */
    public static int setUint(int uiCfgName, int uiVal) {
        // Only the item name is logged, never the value.
        SciLog.logApi(TAG, "setUint uiCfgName = " + uiCfgName);

        // All accessors address the same configuration module under the initial instance id.
        // uiCfgName should be one of the IMBS_CFG_ constants.
        return UspCfg.setUint(UspSys.getInitialInstanceId(), cfgModuleId, uiCfgName, uiVal);
    }

    /**
     * 设置STRING型配置项值
     *
     * @param uiCfgName 配置项名
     * @param strVal    配置项值
     * @return 0成功，其他失败
     */
    public static int setString(int uiCfgName, String strVal) {
        SciLog.logApi(TAG, "setString uiCfgName = " + uiCfgName);

        return UspCfg.setString(UspSys.getInitialInstanceId(), cfgModuleId, uiCfgName, strVal);
    }

    /**
     * 获取UINT型配置项值
     *
     * @param uiCfgName 配置项名
     * @return 配置项值
     */
    public static int getUint(int uiCfgName) {
        // Getters do no logging.
        return UspCfg.getUint(UspSys.getInitialInstanceId(), cfgModuleId, uiCfgName);
    }

    /**
     * 获取STRING型配置项值
     *
     * @param uiCfgName 配置项名
     * @return 配置项值
     */
    public static String getString(int uiCfgName) {
        return UspCfg.getString(UspSys.getInitialInstanceId(), cfgModuleId, uiCfgName);
    }

}
