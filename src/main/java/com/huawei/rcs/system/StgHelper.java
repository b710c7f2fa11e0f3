package com.huawei.rcs.system;

/**
 * Loads a STG (NAT traversal) plug-in into the engine; handed to SysApi.loadStg.
 */
public interface StgHelper {
    int load();
}
