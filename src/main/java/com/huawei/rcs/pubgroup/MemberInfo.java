package com.huawei.rcs.pubgroup;

import java.io.Serializable;

/**
 * One member of a public group: its URI, whether it owns the group, its state, and the display
 * name it chose in the group.
 */
public class MemberInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String uri;
    private boolean isOwner;
    private int status;
    private String myDisplayName;

    public String getUri() {
        return uri;
    }

    protected void setUri(String uri) {
        this.uri = uri;
    }

    public boolean getIsOwner() {
        return isOwner;
    }

    protected void setIsOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    public int getStatus() {
        return status;
    }

    protected void setStatus(int status) {
        this.status = status;
    }

    public String getMyDisplayName() {
        return myDisplayName;
    }

    protected void setMyDisplayName(String myDisplayName) {
        this.myDisplayName = myDisplayName;
    }
}
