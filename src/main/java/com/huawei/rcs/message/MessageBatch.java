/*
 * Collects ChatMemberInfo entries under a group id in a growable list.
 */
package com.huawei.rcs.message;

import java.util.ArrayList;
import java.util.List;

public class MessageBatch {
    private long groupId;
    private List<ChatMemberInfo> messages = new ArrayList<ChatMemberInfo>();
    
    public MessageBatch(long groupId){
        this.groupId = groupId;
    }
    
    public void addMessage(ChatMemberInfo info){
        this.messages.add(info);
    }
    
    /**
     * Returns the live list, so changes made by callers and by clearMessages affect each other; no
     * synchronization is applied.
     */
    public List<ChatMemberInfo> getMessages(){
        return this.messages;
    }
    
    public void clearMessages(){
        this.messages.clear();
    }
}
