/*
 * Holds the column names and content URIs of three tables that ContactProvider serves as read-only
 * (own profile, per-number capability flags and per-number presence), plus numeric peer-type
 * codes. Every URI is built from the shared authority string, which ContactProvider.setAuthority
 * can replace. Each nested class computes its URI once, the first time that class is used, so call
 * setAuthority before touching any CONTENT_URI.
 */
package com.huawei.rcs.contact;

import android.net.Uri;

public class ContactConsts {
    /**
     * Left non-final and package-private so that ContactProvider.setAuthority can overwrite it and
     * register its URI matcher under the same value.
     */
    static String authority = "org.gsma.joyn.contact";
    public static class MyInfo {
        public final static String SIP_NUMBER = "sip_number";
        public final static String STATUS = "status";
        public final static String ICON_PATH = "iconPath";
        public final static String HDICON_PATH = "HDIconPath";
        public final static String NICK_NAME = "nickName";
        public final static String HOME_PAGE = "homePage";
        public final static String SOCIAL_NETWORK = "socialNetwork";
        public final static String NOTE = "note";
        /**
         * Each table shares the same "_id" key column name, so a projection on ID works against
         * any of the three URIs.
         */
        public final static String ID = "_id";
        
        public static final Uri CONTENT_URI =
            Uri.withAppendedPath(Uri.parse("content://"+ authority), "myinfo");
    }
    
    public static class Capability {
        /**
         * Capability and Presence use the same column names for the number fields, so one
         * selection on SIP_NUMBER or NUMBER_SUFFIX can be reused for both tables.
         */
        public final static String SIP_NUMBER = "sip_number";
        public final static String NUMBER_SUFFIX = "only_number";
        public final static String STATUS = "iActiveStatus";
        public final static String RCS_TYPE = "iRCSType";
        public final static String IS_SUPPPORT_IM = "bIsSuptIm";
        public final static String IS_SUPPORT_FT = "bIsSuptFt";
        public final static String IS_SUPPORT_IS = "bIsSuptIs";
        public final static String IS_SUPPORT_VS = "bIsSuptVs";
        public final static String IS_SUPPORT_SP = "bIsSuptSp";
        public final static String IS_SUPPORT_DP = "bIsSuptDp";
        public final static String IS_SUPPORT_MT = "bIsSuptMt";
        public final static String IS_SUPPORT_CS = "bIsSuptCs";
        public final static String IS_SUPPORT_AS = "bIsSuptAc";
        public final static String IS_SUPPORT_VC = "bIsSuptVc";
        public final static String IS_SUPPORT_LS = "bIsSuptLs";
        public final static String IS_SUPPORT_NAB = "bIsSuptNab";
        public final static String IS_SUPPORT_PS = "bIsSuptPs";
        public final static String ID = "_id";
        
        /**
         * The "capability" path segment is the one ContactProvider matches to the Capability
         * table. It is frozen at first use of this class, like the MyInfo URI.
         */
        public static final Uri CONTENT_URI =
            Uri.withAppendedPath(Uri.parse("content://"+ authority), "capability");
        
    }
    public static class Presence {
        /**
         * (TEXT) SIP Number
         */
        public final static String SIP_NUMBER = "sip_number";
        public final static String NUMBER_SUFFIX = "only_number";
        public final static String RELATION = "relation";
        public final static String USER_TYPE = "userType";
        public final static String GROUP = "sGroup";
        public final static String DEVICE_TYPE = "ideviceType";
        public final static String ICON_PATH = "iconPath";
        public final static String HDICON_PATH = "HDIconPath";
        public final static String NICK_NAME = "nickName";
        public final static String HOME_PAGE = "homePage";
        public final static String SOCIAL_NETWORK = "socialNetwork";
        public final static String NOTE = "note";
        public final static String READ = "bRead";
        public final static String ID = "_id";
        
        /**
         * The "presence" path segment maps to the Presence table in ContactProvider.query. This
         * value is also fixed at first use of this class.
         */
        public static final Uri CONTENT_URI =
            Uri.withAppendedPath(Uri.parse("content://"+ authority), "presence");
    }
    
    /**
     * the type of peer when query or update
     */
    public static final class PresPeerType {
        /**
         * unknown type
         */
        public static final long TYPE_UNKNWON = 0;
        /**
         * active type
         */
        public static final long TYPE_ACTIVE = 1;
        /**
         * passive type
         */
        public static final long TYPE_PASSIVE = 2;
        /**
         * indirect type
         */
        public static final long TYPE_INDIRECT = 3;
        /**
         * double type
         */
        public static final long TYPE_DOUBLE = 4;
    }
}
