package com.huawei.rcs.message;

import android.os.RemoteException;

/**
 * A failure inside the messaging service, reported to a binder caller.
 */
public class ServiceException extends RemoteException {
    private static final long serialVersionUID = 1L;

    public ServiceException(String message) {
        super(message);
    }
}
