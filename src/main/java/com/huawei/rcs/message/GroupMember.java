package com.huawei.rcs.message;

/**
 * A member handed to a group operation: display name (may be null) and URI or number.
 */
public class GroupMember {
    private final String name;
    private final String uri;

    public GroupMember(String name, String uri) {
        this.name = name;
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }
}
