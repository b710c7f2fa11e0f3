/*
 * Carries one department's name and code; the setters are protected, so only code in this package
 * or a subclass fills an instance and the app only reads it.
 */
package com.huawei.rcs.eab;

import java.io.Serializable;

/**
 * One department of PARAM_EAB_DEPT_LIST: its name and code.
 */
public class EabDept implements Serializable {
    private static final long serialVersionUID = 1L;
    private String deptName;
    private String deptCode;

    public String getDeptName() {
        return deptName;
    }

    protected void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getDeptCode() {
        return deptCode;
    }

    protected void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }
}
