/*
 * Bundles the options of a paged meeting-list request: which result fields to return as a bit set,
 * the sort direction, a list of ListMeetingCondition clauses, the page index and size, and a flag
 * for including invited meetings. Every value is set once by the constructor and exposed only
 * through protected getters, so only package code or subclasses can read the filter. Nothing is
 * validated or copied, so callers must supply consistent values.
 */
package com.huawei.rcs.meeting;

import java.io.Serializable;
import java.util.List;

public class ListMeetingFilter implements Serializable {
    
    /**
     * The result-field constants are distinct bits from 0x0001 to 0x0800; combining START_TIME |
     * SUBJECT | MEETINGID, for example, yields 0x0007 for resultField.
     */
    public static final int MEETING_LIST_RESULT_FIELD_START_TIME = 0x0001;
    public static final int MEETING_LIST_RESULT_FIELD_SUBJECT = 0x0002;
    public static final int MEETING_LIST_RESULT_FIELD_MEETINGID = 0x0004;
    public static final int MEETING_LIST_RESULT_FIELD_SUB_MEETINGID = 0x0008;
    public static final int MEETING_LIST_RESULT_FIELD_STATE = 0x0010;
    public static final int MEETING_LIST_RESULT_FIELD_LENGTH = 0x0020;
    public static final int MEETING_LIST_RESULT_FIELD_TIMEZONE = 0x0040;
    public static final int MEETING_LIST_RESULT_FIELD_SCHEDULER_NAME = 0x0080;
    public static final int MEETING_LIST_RESULT_FIELD_MEDIA_TYPE = 0x0100;
    public static final int MEETING_LIST_RESULT_FIELD_TOTAL_SIZE = 0x0200;
    public static final int MEETING_LIST_RESULT_FIELD_ACCOUNT_ID = 0x0400;
    public static final int MEETING_LIST_RESULT_FIELD_ACCESS_NUMBER = 0x0800; // STR : 会议接入号码

    private int resultField;
    private boolean ascend;
    private List<ListMeetingCondition> conditionList;
    private int pageIndex;
    private int pageSize;
    private boolean includeInvitedMeeting;
    
    public ListMeetingFilter(int resultField, boolean ascend,
            List<ListMeetingCondition> conditionList, int pageIndex, int pageSize,
            boolean includeInvitedMeeting) {
        this.resultField = resultField;
        this.ascend = ascend;
        // The list reference is stored as given, not copied, so later changes the caller makes to
        // that list are seen through getConditionList; a null list stays null.
        this.conditionList = conditionList;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.includeInvitedMeeting = includeInvitedMeeting;
    }

    protected int getResultField() {
        return resultField;
    }

    protected boolean isAscend() {
        return ascend;
    }

    protected int getPageIndex() {
        return pageIndex;
    }

    protected int getPageSize() {
        return pageSize;
    }

    protected boolean isIncludeInvitedMeeting() {
        return includeInvitedMeeting;
    }

    protected List<ListMeetingCondition> getConditionList() {
        return conditionList;
    }
   
}
