/*
 * Carries the fields the group list shows for one public group. The getters are public while the
 * setters are protected, so only code in this package or a subclass fills it in.
 */
package com.huawei.rcs.pubgroup;

import java.io.Serializable;

/**
 * A public group as the group list shows it.
 */
public class PubGroupSummary implements Serializable {
    /**
     * A fixed serial version, so a serialized summary reads back while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every field stays null until its setter runs.
     */
    private String groupId;
    private String name;
    private String number;
    private String description;
    private String bulletin;

    public String getGroupId() {
        return groupId;
    }

    protected void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    protected void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    protected void setNumber(String number) {
        this.number = number;
    }

    public String getDescription() {
        return description;
    }

    protected void setDescription(String description) {
        this.description = description;
    }

    public String getBulletin() {
        return bulletin;
    }

    protected void setBulletin(String bulletin) {
        this.bulletin = bulletin;
    }
}
