/*
 * A Parcelable holder for three cached login flags. Each flag is written as its own one-element
 * boolean array, and the private constructor reads them back in the same order: remember password,
 * auto login, verified. Adding or reordering a flag means changing writeToParcel and the
 * constructor together.
 */
package com.huawei.rcs.login;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 登录缓存信息
 */
public class LoginCfg implements Parcelable {
    public boolean isRememberPassword;

    public boolean isAutoLogin;

    public boolean isVerified;

    public LoginCfg() {
        super();
    }

    private LoginCfg(Parcel source) {
        // One array is reused for all three reads, which is safe because each value is copied out
        // before the next read. Its length of 1 must match the length that writeToParcel wrote.
        final boolean[] val = new boolean[1];
        source.readBooleanArray(val);
        isRememberPassword = val[0];

        source.readBooleanArray(val);
        isAutoLogin = val[0];

        source.readBooleanArray(val);
        isVerified = val[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        final boolean[] val = new boolean[1];

        val[0] = isRememberPassword;
        dest.writeBooleanArray(val);

        val[0] = isAutoLogin;
        dest.writeBooleanArray(val);

        val[0] = isVerified;
        dest.writeBooleanArray(val);
    }

    public static final Parcelable.Creator<LoginCfg> CREATOR = new Parcelable.Creator<LoginCfg>() {

        @Override
        public LoginCfg createFromParcel(Parcel source) {
            return new LoginCfg(source);
        }

        @Override
        public LoginCfg[] newArray(int size) {
            return new LoginCfg[size];
        }

    };

}
