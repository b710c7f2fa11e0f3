package com.huawei.rcs.pubgroup;

import java.io.Serializable;

/**
 * A member the server could not add to a new group, and why.
 */
public class MemberAddFailResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private String uri;
    private String failInfo;

    public String getUri() {
        return uri;
    }

    protected void setUri(String uri) {
        this.uri = uri;
    }

    public String getFailInfo() {
        return failInfo;
    }

    protected void setFailInfo(String failInfo) {
        this.failInfo = failInfo;
    }
}
