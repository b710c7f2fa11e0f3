package com.huawei.rcs.common;

import java.io.Serializable;

/**
 * The other party of a message, call or group: display name, number and URI. Serializable, as it
 * travels in Intent extras and inside serialized sessions.
 */
public class PeerInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String number;
    private String uri;

    public PeerInfo(String number) {
        this(null, number, null);
    }

    public PeerInfo(String name, String number) {
        this(name, number, null);
    }

    public PeerInfo(String name, String number, String uri) {
        this.name = name;
        this.number = number;
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
