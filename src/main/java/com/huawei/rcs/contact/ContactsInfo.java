package com.huawei.rcs.contact;

import java.util.List;

/**
 * One contact search result, as ComparatorUtil orders them: the matched name, its sort index,
 * whether it matched on a phone number, and the positions of the highlighted characters.
 */
public class ContactsInfo {
    private String name_info;
    private int sIndex;
    private boolean phone;
    private List<Integer> hlIndex;

    public ContactsInfo(String name_info, int sIndex, boolean phone, List<Integer> hlIndex) {
        this.name_info = name_info;
        this.sIndex = sIndex;
        this.phone = phone;
        this.hlIndex = hlIndex;
    }

    public String getName_info() {
        return name_info;
    }

    public int getsIndex() {
        return sIndex;
    }

    public boolean isPhone() {
        return phone;
    }

    public List<Integer> getHlIndex() {
        return hlIndex;
    }
}
