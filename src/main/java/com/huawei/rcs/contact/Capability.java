/*
 * Carries, for one phone, a set of boolean service flags plus the time of its last check, with no
 * logic beyond storing them. Every getter is public and every setter protected, so an app outside
 * this package can only read an instance that this package or a subclass has filled in. The class
 * is Serializable, so an instance can be written out and read back with its flags.
 */
package com.huawei.rcs.contact;

import java.io.Serializable;

/**
 * The services a contact's phone supports, as an app reads them from Phone or Recommend. It holds
 * the support flags and the time of the last check, no status.
 */
public class Capability implements Serializable {
    /**
     * Each flag starts false, so a Capability nobody has filled in reports every service as
     * unsupported.
     */
    private boolean suptAc;
    private boolean suptBarCycle;
    private boolean suptCs;
    private boolean suptDp;
    private boolean suptFt;
    private boolean suptFtViaHttp;
    private boolean suptIm;
    private boolean suptIs;
    private boolean suptLs;
    private boolean suptMt;
    private boolean suptNab;
    private boolean suptPs;
    private boolean suptSms;
    private boolean suptSp;
    private boolean suptVc;
    private boolean suptVs;
    /**
     * Stays 0 until setLastCheckTime runs; the setter stores the value as given, so its unit and
     * base are whatever the caller uses.
     */
    private long lastCheckTime;

    public boolean isSuptAc() {
        return suptAc;
    }

    /**
     * Protected, as every setter here is: code in other packages sees the flags only through the
     * public getters.
     */
    protected void setIsSuptAc(boolean suptAc) {
        this.suptAc = suptAc;
    }

    public boolean isSuptBarCycle() {
        return suptBarCycle;
    }

    protected void setIsSuptBarCycle(boolean suptBarCycle) {
        this.suptBarCycle = suptBarCycle;
    }

    public boolean isSuptCs() {
        return suptCs;
    }

    protected void setIsSuptCs(boolean suptCs) {
        this.suptCs = suptCs;
    }

    public boolean isSuptDp() {
        return suptDp;
    }

    protected void setIsSuptDp(boolean suptDp) {
        this.suptDp = suptDp;
    }

    public boolean isSuptFt() {
        return suptFt;
    }

    protected void setIsSuptFt(boolean suptFt) {
        this.suptFt = suptFt;
    }

    public boolean isSuptFtViaHttp() {
        return suptFtViaHttp;
    }

    protected void setIsSuptFtViaHttp(boolean suptFtViaHttp) {
        this.suptFtViaHttp = suptFtViaHttp;
    }

    public boolean isSuptIm() {
        return suptIm;
    }

    protected void setIsSuptIm(boolean suptIm) {
        this.suptIm = suptIm;
    }

    public boolean isSuptIs() {
        return suptIs;
    }

    protected void setIsSuptIs(boolean suptIs) {
        this.suptIs = suptIs;
    }

    public boolean isSuptLs() {
        return suptLs;
    }

    protected void setIsSuptLs(boolean suptLs) {
        this.suptLs = suptLs;
    }

    public boolean isSuptMt() {
        return suptMt;
    }

    protected void setIsSuptMt(boolean suptMt) {
        this.suptMt = suptMt;
    }

    public boolean isSuptNab() {
        return suptNab;
    }

    protected void setIsSuptNab(boolean suptNab) {
        this.suptNab = suptNab;
    }

    public boolean isSuptPs() {
        return suptPs;
    }

    protected void setIsSuptPs(boolean suptPs) {
        this.suptPs = suptPs;
    }

    public boolean isSuptSms() {
        return suptSms;
    }

    protected void setIsSuptSms(boolean suptSms) {
        this.suptSms = suptSms;
    }

    public boolean isSuptSp() {
        return suptSp;
    }

    protected void setIsSuptSp(boolean suptSp) {
        this.suptSp = suptSp;
    }

    public boolean isSuptVc() {
        return suptVc;
    }

    protected void setIsSuptVc(boolean suptVc) {
        this.suptVc = suptVc;
    }

    public boolean isSuptVs() {
        return suptVs;
    }

    /**
     * Sets the flag isSuptVs returns; its name starts with setVs where every other flag setter
     * here starts with setIs, so a caller must use this exact name.
     */
    protected void setVsSuptVs(boolean suptVs) {
        this.suptVs = suptVs;
    }

    public long getLastCheckTime() {
        return lastCheckTime;
    }

    protected void setLastCheckTime(long lastCheckTime) {
        this.lastCheckTime = lastCheckTime;
    }
}
