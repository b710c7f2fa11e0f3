package com.huawei.rcs.pubgroup;

import java.io.Serializable;

/**
 * A member the app invites while creating a group: its URI and the invitation text.
 */
public class MemberAddParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private String uri;
    private String info;

    public MemberAddParam(String uri, String info) {
        this.uri = uri;
        this.info = info;
    }

    public String getUri() {
        return uri;
    }

    public String getInfo() {
        return info;
    }
}
