/*
 * Declares one callback, handleFileStarted, that receives a record id.
 */
package com.huawei.rcs.message;

public interface FileStartedListener {

    public void handleFileStarted(long recordId);
}
