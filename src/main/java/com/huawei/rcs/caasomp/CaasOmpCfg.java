/*
 * Reads and writes OMP configuration entries through UspCfg, and every call targets the initial
 * USP instance and module 29 with an entry index. Indexes 0 to 14 name entries for the primary
 * server, app key, credentials, request method, URL, body, self-open timeout and three spare IP
 * and port pairs. Callers pick an index constant and the setter or getter of the matching type,
 * and each method returns UspCfg's result unchanged.
 */
package com.huawei.rcs.caasomp;

import com.huawei.usp.UspCfg;
import com.huawei.usp.UspSys;

public class CaasOmpCfg {
    public static final int EN_OMP_CFG_SERVER_IP = 0;
    public static final int EN_OMP_CFG_SERVER_PORT   = 1;
    public static final int EN_OMP_CFG_APP_KEY   = 2;

    public static final int EN_OMP_CFG_USER_NAME = 3;
    public static final int EN_OMP_CFG_PASSWORD  = 4;
    public static final int EN_OMP_CFG_METHOD_TYPE  = 5;
    public static final int EN_OMP_CFG_URL  = 6;
    public static final int EN_OMP_CFG_BODY  = 7;
    public static final int EN_OMP_CFG_SELFOPEN_TIMEOUT = 8;

    public static final int EN_OMP_CFG_SERVER_SPARE_IP0   = 9;
    public static final int EN_OMP_CFG_SERVER_SPARE_PORT0   = 10;
    public static final int EN_OMP_CFG_SERVER_SPARE_IP1   = 11;
    public static final int EN_OMP_CFG_SERVER_SPARE_PORT1   = 12;
    public static final int EN_OMP_CFG_SERVER_SPARE_IP2   = 13;
    public static final int EN_OMP_CFG_SERVER_SPARE_PORT2   = 14;


    /**
     * These values skip 2 and overlap the entry indexes, so passing one as iEnum would address an
     * unrelated entry.
     */
    public static final int EN_OMP_CFG_METHOD_GET  = 1;
    public static final int EN_OMP_CFG_METHOD_POST = 3;
    public static final int EN_OMP_CFG_METHOD_PUT  = 4;
    public static final int EN_OMP_CFG_METHOD_DELETE = 5;

    /**
     * A separate numbering from 0 to 6 that also overlaps the entry indexes above.
     */
    public static final int EN_OMP_CFG_GET_PICCODE = 0;
    public static final int EN_OMP_CFG_GET_SMSCODE = 1;
    public static final int EN_OMP_CFG_REG_APPUSER = 2;
    public static final int EN_OMP_CFG_CANCEL_APPUSER = 3;

    public static final int EN_OMP_CFG_RESET_PASSWORD = 4;
    public static final int EN_OMP_CFG_MODIFY_PASSWORD = 5;
    public static final int EN_OMP_CFG_QUERY_PASSWORD = 6;

    // 29 is the OMP configuration module
    public static int setUint(int iEnum, int iValue) {
        return UspCfg.setUint(UspSys.getInitialInstanceId(), 29, iEnum, iValue);
    }

    public static int setString(int iEnum, String iValue) {
        return UspCfg.setString(UspSys.getInitialInstanceId(), 29, iEnum, iValue);
    }

     /**
      * Uint and string entries are read through separate UspCfg calls, so the getter must match
      * the type under which the entry was stored.
      */
     public static int getUint(int iEnum) {
         return UspCfg.getUint(UspSys.getInitialInstanceId(), 29, iEnum);
     }

     public static String getString(int iEnum) {
         return UspCfg.getString(UspSys.getInitialInstanceId(), 29, iEnum);
     }
}
