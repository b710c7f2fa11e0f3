/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

public interface INotifyReceiver {
    void onReceive(int ntyId);
}
