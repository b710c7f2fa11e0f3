/*
 * Holds constants and static forwarders for the native configuration store. A setting is addressed
 * by a group ID (the CAAS_CFGID_ and CAAS_UCFG_TYPE_ constants) plus an item ID within that group,
 * and some items take values from the sets listed with them. Every method passes
 * UspSys.getInitialInstanceId(), so all reads and writes go to the initial instance. The array
 * variants add an index for items holding several values, and return codes come straight from
 * UspCfg.
 */
package com.huawei.rcs.caassys;

import com.huawei.usp.UspCfg;
import com.huawei.usp.UspSys;

public class CaasCfg {

    /**
     * Group ID for remote media ports; the min and max port items below belong to it.
     */
    public static final int CAAS_CFGID_UMEDIA_RMT = 10;

    /** 端口配置最小值 uint */
    public static final int CAAS_UMEDIA_RMT_CFG_NAME_MIN_PORT = 0;

    /** 端口配置最大值 uint */
    public static final int CAAS_UMEDIA_RMT_CFG_NAME_MAX_PORT = 1;

    /**
     * Group ID for media engine settings; item IDs 0 to 7 below only mean anything with this
     * group, since other groups reuse the same numbers.
     */
    public static final int CAAS_CFGID_UMME = 40;

    /** 暂停模式 uint */
    public static final int CAAS_UMME_CFG_PAUSE_MODE = 0;
    /** HME日志地址 string */
    public static final int CAAS_UMME_CFG_HME_LOGPATH = 1;
    /** 本地视频编码模式 uint */
    public static final int CAAS_UMME_CFG_LOCAL_VIDEO_ENCODE_MODE = 2;
    /** 本地辅流编码模式 uint */
    public static final int CAAS_UMME_CFG_LOCAL_ASSIST_ENCODE_MODE = 3;
    /** 本地视频显示模式 uint */
    public static final int CAAS_UMME_CFG_LOCAL_VIDEO_DISPLAY_MODE = 4;
    /** 远端视频显示模式 uint */
    public static final int CAAS_UMME_CFG_REMOTE_VIDEO_DISPLAY_MODE = 5;
    /** 本地辅流显示模式 uint */
    public static final int CAAS_UMME_CFG_LOCAL_ASSIST_DISPLAY_MODE = 6;
    /** 远端辅流显示模式 uint */
    public static final int CAAS_UMME_CFG_REMOTE_ASSIST_DISPLAY_MODE = 7;
    
    /** 无模式 */
    public static final int CAAS_UMME_CFG_VIDEO_MODE_NONE = 0;
    /** 填充黑边模式 */
    public static final int CAAS_UMME_CFG_VIDEO_MODE_PAD = 1;
    /** 切边模式 */
    public static final int CAAS_UMME_CFG_VIDEO_MODE_CROP = 2;
    /** 原视频分辨率 */
    public static final int CAAS_UMME_CFG_VIDEO_MODE_ORIG = 3;

    /**
     * Group ID for socket settings, also used as the fixed group in CaasSockCfg.
     */
    public static final int CAAS_CFGID_USOCK = 8;
    
    /** 指定SSL协议安全传输级别 uint */
    public static final int CAAS_USOCK_CFG_TLS_MODE = 17;
    /**
     * Values for the TLS mode item above.
     */
    public static final int EN_CAAS_UTLS_METHOD_VER1_0 = 0;
    public static final int EN_CAAS_UTLS_METHOD_VER1_2 = 2;
    
    /** NAPTR查询 */
    public static final int CAAS_UCFG_DNS_QUERY_TYPE_NAPTR_REQ = 0;
    /** SRV查询 */
    public static final int CAAS_UCFG_DNS_QUERY_TYPE_SRV_REQ = 1;
    /** A查询 */
    public static final int CAAS_UCFG_DNS_QUERY_TYPE_A_REQ = 2;
    /** SRV和A的查询 */
    public static final int CAAS_UCFG_DNS_QUERY_TYPE_SRVA_REQ = 3;

    /**
     * Group ID for registration; its DNS type item takes one of the DNS query type values above.
     */
    public static final int CAAS_UCFG_TYPE_REG = 3;

    /** DNS查询方式 */
    public static final int CAAS_UREG_CFG_DNS_TYPE = 49;


	/**
	 * uiCfgId selects the group and uiCfgName the item within it; the instance is always the
	 * initial one.
	 */
	public static int setPolicy(int uiCfgId, int uiCfgName, char ucPolicy) {
        return UspCfg.setPolicy(UspSys.getInitialInstanceId(), uiCfgId, uiCfgName, ucPolicy);
    }
    
    public static int setUint(int uiCfgId, int uiCfgName, int uiVal){
        return UspCfg.setUint(UspSys.getInitialInstanceId(), uiCfgId, uiCfgName, uiVal);
    }
    
    public static int setString(int uiCfgId, int uiCfgName, String pucVal){
        return UspCfg.setString(UspSys.getInitialInstanceId(), uiCfgId, uiCfgName, pucVal);
    } 
    
	public static int getUint(int uiCfgId, int uiCfgName){
	    return UspCfg.getUint(UspSys.getInitialInstanceId(), uiCfgId, uiCfgName);
	}
	
	public static String getString(int uiCfgId, int uiCfgName){
		return UspCfg.getString(UspSys.getInitialInstanceId(), uiCfgId, uiCfgName);
	}
	
	/**
	 * Array forms address one slot, uiIdx, of an item that holds several values.
	 */
	public static int arraySetUint(int uiCfgId, int uiCfgName, int uiIdx, int uiVal) {
	    return UspCfg.arraySetUint(UspSys.getInitialInstanceId(), uiCfgId, uiCfgName, uiIdx, uiVal);
	}
	
	/**
	 * 设置多字串配置项
	 * @param uiCfgId 配置类型ID
	 * @param uiCfgName 配置项ID
	 * @param uiIdx   配置项索引
	 * @param pucVal 配置项值
	 */
	public static int arraySetString(int uiCfgId, int uiCfgName, int uiIdx, String pucVal) {
		return UspCfg.arraySetString(UspSys.getInitialInstanceId(), uiCfgId, uiCfgName, uiIdx, pucVal);
	}
	
	/**
	 * 获取多整数配置项的值
	 * @param uiCfgId 配置类型ID
	 * @param uiCfgName 配置项ID
	 * @param uiIdx   配置项索引
	 * @return 配置的值
	 */
	public static int arrayGetUint(int uiCfgId, int uiCfgName, int uiIdx) {
		return UspCfg.arrayGetUint(UspSys.getInitialInstanceId(), uiCfgId, uiCfgName, uiIdx);
	}
	
	/**
	 * 获取多字符串配置项的值
	 * @param uiCfgId 配置类型ID
	 * @param uiCfgName 配置项ID
	 * @param uiIdx   配置项索引
	 * @return 返回配置的字符串值
	 */
	public static String arrayGetString(int uiCfgId, int uiCfgName, int uiIdx) {
		return UspCfg.arrayGetString(UspSys.getInitialInstanceId(), uiCfgId, uiCfgName, uiIdx);
	}
}
