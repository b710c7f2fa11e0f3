package com.huawei.rcs.message;

/**
 * Told when the group messages change.
 */
public interface MessageChangeListener {
    void onChange();
}
