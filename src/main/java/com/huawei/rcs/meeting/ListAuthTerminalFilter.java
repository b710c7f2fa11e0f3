/*
 * Carries the options of a paged list request: a set of result-field bits, a sort direction, a
 * page index and a page size. Values are fixed by the constructor and read back only through
 * protected getters, so only code in this package or subclasses can consume them.
 */
package com.huawei.rcs.meeting;

import java.io.Serializable;

public class ListAuthTerminalFilter implements Serializable {
    /**
     * id
     */
    public static final int MEETING_LIST_RESULT_FIELD_DIRENTORY_ID = 0x0001;
    
    /**
     * 名称
     */
    public static final int MEETING_LIST_RESULT_FIELD_DIRECTORY_NAME = 0x0002; //目录
    /**
     * Each result-field constant is a distinct single bit, from 0x0001 to 0x0100, so several can
     * be OR'ed into one resultField value without overlap; for example TERMINAL_ID | TERMINAL_NAME
     * gives 0x000C.
     */
    public static final int MEETING_LIST_RESULT_FIELD_TERMINAL_ID = 0x0004;
    public static final int MEETING_LIST_RESULT_FIELD_TERMINAL_NAME = 0x0008;
    
    public static final int MEETING_LIST_RESULT_FIELD_TERMINAL_TYPE = 0x0010;
    
    /**
     * 号码
     */
    public static final int MEETING_LIST_RESULT_FIELD_TERMINAL_PHONE = 0x0020;
    
    public static final int MEETING_LIST_RESULT_FIELD_TERMINAL_LEFTPHONE = 0x0040;
    
    public static final int MEETING_LIST_RESULT_FIELD_TERMINAL_RIGHTPHONE = 0x0080;
    public static final int MEETING_LIST_RESULT_FIELD_TERMINAL_DESCRIPTION = 0x0100;
    
    /**
     * Fields are stored exactly as passed; the constructor checks no range or bits, so unknown
     * bits or negative page values pass through unchanged.
     */
    private int resultField;
    private boolean ascend;
    private int pageIndex;
    private int pageSize;
    
    /**
     * constructor of ListAuthTerminalFilter.
     */
    public ListAuthTerminalFilter(int resultField, boolean ascend, int pageIndex, int pageSize) {
        this.resultField = resultField;
        this.ascend = ascend;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;        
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

}
