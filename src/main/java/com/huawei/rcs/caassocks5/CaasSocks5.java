package com.huawei.rcs.caassocks5;

import com.huawei.sci.SciLog;
import com.huawei.usp.UspSocks5;

public class CaasSocks5 {
    /**
     * Initialize socks5.
     * 
     * @return return 0 if successful, others if failed.
     */
    public static int init() {
        SciLog.logApi("CaasSocks5", "initial");
        if (UspSocks5.initial() == 0) {
            return 0;
        }

        // Every nonzero result from UspSocks5 becomes 1, so callers can tell success from failure
        // but not which failure occurred.
        return 1;
    }

    /**
     * destroy socks5.
     * 
     * @return return 0 if successful, others if failed.
     */
    public static int destroy() {
        SciLog.logApi("CaasSocks5", "destroy");
        // Teardown goes through UspSocks5.deactivate, and its failures collapse to 1 as in init.
        if (UspSocks5.deactivate() == 0) {
            return 0;
        }

        return 1;
    }

    /**
     * use socks5 test.
     * 
     * @return return 0 if successful, others if failed.
     */
    public static int test(String ip, String name, String pwd, int port) {
        SciLog.logApi("CaasSocks5", "test");
        if (UspSocks5.test(ip, name, pwd, port) == 0) {
            return 0;
        }

        return 1;
    }
}
