package com.huawei.rcs.system;

/**
 * Loads a TLS plug-in into the engine; handed to SysApi.loadTls.
 */
public interface TlsHelper {
    int load();
}
