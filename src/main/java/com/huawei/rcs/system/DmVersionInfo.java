package com.huawei.rcs.system;

/**
 * DM version for SysApi.setDMVersion: the client version followed by "-" and the major type
 * codes of platform, OS, application and a reserved part (SysApi.VALUE_MAJOR_TYPE_*), as in
 * "1.0-02230000" for a mobile Android RCS client.
 */
public class DmVersionInfo {
    private String version;
    private String platform = SysApi.VALUE_MAJOR_TYPE_PLATFORM_MOBILE;
    private String os = SysApi.VALUE_MAJOR_TYPE_OS_ANDROID;
    private String app = SysApi.VALUE_MAJOR_TYPE_APP_RCS;
    private String reserve = SysApi.VALUE_MAJOR_TYPE_APP_RESERVE;

    public DmVersionInfo(String version) {
        this.version = version;
    }

    public DmVersionInfo(String version, String platform, String os, String app) {
        this.version = version;
        this.platform = platform;
        this.os = os;
        this.app = app;
    }

    public String getVersionInfo() {
        return version + "-" + platform + os + app + reserve;
    }
}
