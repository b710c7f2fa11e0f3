package com.huawei.rcs.eab;

import java.io.Serializable;

/**
 * The short form of a contact used in lists: name, URI, account, sort key and contact type.
 * The type is 0xFF (EabApi.CONTACT_TYPE_BUTT) for a group member with no contact row yet.
 */
public class EabContactSummary implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String uri;
    private String account;
    private String sortKey;
    private int contactType;

    public String getName() {
        return name;
    }

    protected void setName(String name) {
        this.name = name;
    }

    public String getUri() {
        return uri;
    }

    protected void setUri(String uri) {
        this.uri = uri;
    }

    public String getAccount() {
        return account;
    }

    protected void setAccount(String account) {
        this.account = account;
    }

    public String getSortKey() {
        return sortKey;
    }

    protected void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public int getContactType() {
        return contactType;
    }

    protected void setContactType(int contactType) {
        this.contactType = contactType;
    }
}
