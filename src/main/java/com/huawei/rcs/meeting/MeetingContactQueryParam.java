/*
 * Bundles the inputs of one address book search in a conference: meeting id, keyword, field to
 * search, sort field and order, paging window, phone mode and a cookie value. Unlike the result
 * classes, its constructor is public so the app builds it, and with no setters a new instance is
 * needed for each page or search.
 */
package com.huawei.rcs.meeting;

/**
 * An enterprise address book search made in a conference (MeetingBaseApi.queryEnterpriseAddressbook).
 */
public class MeetingContactQueryParam {
    private String meetingId;
    private String keyword;
    private String queryField;
    private String sortField;
    private int sortOrder;
    /**
     * startIndex and returnCount give the paging window; nothing here checks that they are
     * non-negative.
     */
    private int startIndex;
    private int returnCount;
    private int phoneMode;
    private long cookie;

    /**
     * No argument is checked; nulls and any int or long values are stored exactly as given.
     */
    public MeetingContactQueryParam(String meetingId, String keyword, String queryField, String sortField,
            int sortOrder, int startIndex, int returnCount, int phoneMode, long cookie) {
        this.meetingId = meetingId;
        this.keyword = keyword;
        this.queryField = queryField;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        this.startIndex = startIndex;
        this.returnCount = returnCount;
        this.phoneMode = phoneMode;
        this.cookie = cookie;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getQueryField() {
        return queryField;
    }

    public String getSortField() {
        return sortField;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getReturnCount() {
        return returnCount;
    }

    public int getPhoneMode() {
        return phoneMode;
    }

    public long getCookie() {
        return cookie;
    }
}
