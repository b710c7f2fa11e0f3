package com.huawei.rcs.message;

/**
 * Told when the group members change.
 */
public interface ChatMemberObserver {
    void onChatMemberChange();
}
