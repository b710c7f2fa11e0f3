/*
 * Callbacks for the results of sending, storing, delivering and deleting a message, keyed by
 * recipient and, except for delivery, by message id.
 */
package com.huawei.rcs.message;

public interface MessageCallback {
    
    public void onMessageSent(String receipient, String msgId, boolean result);
    
    public void onMessageStored(String receipient, String msgId, boolean result);
    
    public void onMessageDelivered(String receipient);
    
    public void onMessageDeleted(String receipient, String msgId);
}
