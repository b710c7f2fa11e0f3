/*
 * Binder callback reporting a boolean status change for a message id.
 */
package com.huawei.rcs.message;

import android.os.IInterface;
import android.os.RemoteException;

public interface SessionStatusListener extends IInterface {
    void onStatusChanged(String msgId, boolean status) throws RemoteException;
}
