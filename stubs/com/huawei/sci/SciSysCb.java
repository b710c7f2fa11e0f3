/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

public class SciSysCb {
    public interface Callback {
        int sciSysCbServerTempUnavailable(long dwStatCode);

        int sciSysCbServerConnected();

        int sciSysCbRecvNotifyMsg(String strNotifyEvent);

        int sciSysCbMwiComing();

        int sciSysCbServerDisconnected(long dwStatCode);

        int sciSysCbQueryIpByName(String pcDomainName, String[] pcIP4Addr);

        boolean sysCbChkIfAppOnForeGround();
    }

    public static Callback callback;

    public static void setCallback(Callback cb) {
        callback = cb;
    }
}
