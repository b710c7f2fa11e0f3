package com.huawei.rcs.eab;

import java.io.Serializable;

/**
 * One entry of PARAM_EAB_GROUP_CHANGE_LIST: a group name and how it changed
 * (EabApi.CONTACT_GROUP_ADD, CONTACT_GROUP_UPDATE or CONTACT_GROUP_DELETE).
 */
public class EabGroupChangeInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String groupName;
    private int changeType;

    public String getGroupName() {
        return groupName;
    }

    protected void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getChangeType() {
        return changeType;
    }

    protected void setChangeType(int changeType) {
        this.changeType = changeType;
    }
}
