/*
 * A mutable holder for log file settings that LogApi exchanges with UpLogApi.
 */
package com.huawei.rcs.log;

public class LogFileInfo {
    public long fileSize;
    public long fileCount;
    public String fileDir;
    public String fileName;
    public boolean closeCache;
}
