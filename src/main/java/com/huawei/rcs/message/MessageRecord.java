package com.huawei.rcs.message;

import android.content.Context;

/**
 * A one-to-one message row as the read-notice paths and the IM backup see it: the MessageEntry
 * fields plus the hidden flag and the SIP instance id the display report goes back to.
 */
public class MessageRecord extends MessageEntry {
    private String readReportParam;
    private boolean hidden;

    public MessageRecord(Context context) {
        super(context);
    }

    public String getServiceType() {
        return type;
    }

    /** The SIP instance id of the sender, which the display report needs. */
    public String getReadReportParam() {
        return readReportParam;
    }

    public void setReadReportParam(String readReportParam) {
        this.readReportParam = readReportParam;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
