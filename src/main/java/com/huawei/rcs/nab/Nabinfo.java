package com.huawei.rcs.nab;

/**
 * One contact of the local upload mode: a name and a mobile number. NABApi.ContactUpload takes a
 * list of them, and getSyncContactData gives back the ones received from the server.
 */
public class Nabinfo {
    private String name;
    private String mobile;

    public Nabinfo(String name, String mobile) {
        this.name = name;
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
