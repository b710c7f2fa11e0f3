/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

public class SciLogCfg {
    public long fileCount;
    public long fileSize;
    public String fileName;
    public String filePath;
    public boolean closeCache;
}
