/*
 * A Parcelable holder for login details: country code, area code, user number, auth number and
 * password. The public constructor sets every field to an empty string. The private constructor
 * reads the fields back in exactly the order writeToParcel writes them, so both must change
 * together. writeString accepts null and readString returns it, so an instance that has been
 * through a parcel can hold nulls that the public constructor never produces.
 */
package com.huawei.rcs.login;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 登录信息
 */
public class UserInfo implements Parcelable {
    /** 国家码 */
    public String countryCode;
    /** 区号 */
    public String areaCode;
    /** 登录用户号码 */
    public String username;
    /** 用户认证号码 */
    public String authname;
    /** 登录密码 */
    public String password;

    public UserInfo() {
        super();
        countryCode = "";
        areaCode = "";
        username = "";
        authname = "";
        password = "";
    }

    private UserInfo(Parcel source) {
        countryCode = source.readString();
        areaCode = source.readString();
        username = source.readString();
        authname = source.readString();
        password = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(countryCode);
        dest.writeString(areaCode);
        dest.writeString(username);
        dest.writeString(authname);
        dest.writeString(password);
    }

    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {

        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }

    };

}
