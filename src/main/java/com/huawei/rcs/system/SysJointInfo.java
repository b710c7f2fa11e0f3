/*
 * Holds the strings that SysApi.EncryptJointData takes, with one plain getter and setter per field
 * and no checks or conversion. Every field starts as an empty string, so a field that is never set
 * is handed on as "" rather than null. A setter can still store null, because none of them checks
 * its argument.
 */
package com.huawei.rcs.system;

/**
 * Parameters that SysApi.EncryptJointData joins and encrypts; each defaults to "".
 */
public class SysJointInfo {
    private String param_A = "";
    private String phone = "";
    private String fix = "";
    private String param_B = "";
    private String param_SRC = "";
    private String nonce = "";
    private String smsCode = "";
    /**
     * passwdLen and inviteCodeLen are stored as text next to the values they describe. Nothing
     * here keeps them in step with passwd or inviteCode, so a caller that sets one must set the
     * other.
     */
    private String passwdLen = "";
    private String passwd = "";
    private String inviteCodeLen = "";
    private String inviteCode = "";
    private String param_C = "";
    private String appID = "";
    /**
     * aesKey and aesIv are plain strings like the rest; nothing here checks their length or
     * format.
     */
    private String aesKey = "";
    private String aesIv = "";

    /**
     * The accessors keep the underscore names of their fields, as in getParam_A and setParam_SRC.
     */
    public String getParam_A() { return param_A; }
    public void setParam_A(String param_A) { this.param_A = param_A; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getFix() { return fix; }
    public void setFix(String fix) { this.fix = fix; }
    public String getParam_B() { return param_B; }
    public void setParam_B(String param_B) { this.param_B = param_B; }
    public String getParam_SRC() { return param_SRC; }
    public void setParam_SRC(String param_SRC) { this.param_SRC = param_SRC; }
    public String getNonce() { return nonce; }
    public void setNonce(String nonce) { this.nonce = nonce; }
    public String getSmsCode() { return smsCode; }
    public void setSmsCode(String smsCode) { this.smsCode = smsCode; }
    public String getPasswdLen() { return passwdLen; }
    public void setPasswdLen(String passwdLen) { this.passwdLen = passwdLen; }
    public String getPasswd() { return passwd; }
    public void setPasswd(String passwd) { this.passwd = passwd; }
    public String getInviteCodeLen() { return inviteCodeLen; }
    public void setInviteCodeLen(String inviteCodeLen) { this.inviteCodeLen = inviteCodeLen; }
    public String getInviteCode() { return inviteCode; }
    public void setInviteCode(String inviteCode) { this.inviteCode = inviteCode; }
    public String getParam_C() { return param_C; }
    public void setParam_C(String param_C) { this.param_C = param_C; }
    public String getAppID() { return appID; }
    public void setAppID(String appID) { this.appID = appID; }
    public String getAesKey() { return aesKey; }
    public void setAesKey(String aesKey) { this.aesKey = aesKey; }
    public String getAesIv() { return aesIv; }
    public void setAesIv(String aesIv) { this.aesIv = aesIv; }
}
