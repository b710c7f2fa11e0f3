/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

public class SciLoginUserInfo {
    public String countryCode;
    public String areaCode;
    public String passWord;
    public String userName;
    public String authName;
}
