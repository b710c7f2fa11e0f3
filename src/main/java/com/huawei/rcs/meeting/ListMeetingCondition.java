/*
 * Describes one filter clause for a meeting-list query: a key, a string value and a match type,
 * each chosen from the constants declared here. Instances cannot change after construction because
 * there are no setters, and ListMeetingFilter holds a list of them.
 */
package com.huawei.rcs.meeting;

import java.io.Serializable;

public class ListMeetingCondition implements Serializable {
    
    /**
     * Match types are sequential codes 0 to 4, not bits, so a condition holds one of them rather
     * than a combination.
     */
    public static final int MEETING_MATCH_TYPE_EQUAL = 0; // 等于
    public static final int MEETING_MATCH_TYPE_UNEQUAL = 1; // 不等于
    public static final int MEETING_MATCH_TYPE_MORE = 2; // 大于
    public static final int MEETING_MATCH_TYPE_LESS = 3; // 小于
    public static final int MEETING_MATCH_TYPE_LIKE = 4; // 包含
    
    /**
     * 
     * conn meetingId
     */
    public static final int MEETING_LIST_CONDITION_KEY_TYPE_MEETINGID = 0;
    public static final int MEETING_LIST_CONDITION_KEY_TYPE_SUBJECT = 1;
    public static final int MEETING_LIST_CONDITION_KEY_TYPE_STATE = 2;
    public static final int MEETING_LIST_CONDITION_KEY_TYPE_START_TIME = 3;
    public static final int MEETING_LIST_CONDITION_KEY_TYPE_SCHEDULER_NAME = 4;
    
    private int matchType;
    private int key;
    private String value;
    
    /**
     * The argument order is key, value, matchType, which differs from the field order; all values,
     * including a null value, are stored unchecked.
     */
    public ListMeetingCondition(int key, String value, int matchType) {
        this.key = key;
        this.value = value;
        this.matchType = matchType;
    }

    protected int getMatchType() {
        return matchType;
    }    

    protected int getKey() {
        return key;
    }

    protected String getValue() {
        return value;
    }
    
}
