/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

public class SciCfgLogin {
    public int remPass;
    public int autoLogin;
    public int verified;
}
