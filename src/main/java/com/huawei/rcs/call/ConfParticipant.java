package com.huawei.rcs.call;

/** A participant of a call conference: the URI or number it was invited by, and its status. */
public class ConfParticipant {
    /** An invitation to the conference was sent. */
    public static final int STATUS_INVITING = 1;
    /** A request to remove it from the conference was sent. */
    public static final int STATUS_KICKING = 2;

    private final String uri;
    private int status;

    ConfParticipant(String uri, int status) {
        this.uri = uri;
        this.status = status;
    }

    public String getUri() {
        return uri;
    }

    public int getStatus() {
        return status;
    }

    void setStatus(int status) {
        this.status = status;
    }
}
