/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

/** The capability/presence engine's callback and the structures it passes. */
public class SciCapqCb {
    public static class CAP {
        public boolean bIsSuptIm;
        public boolean bIsSuptFt;
        public boolean bIsSuptIs;
        public boolean bIsSuptVs;
        public boolean bIsSuptSp;
        public boolean bIsSuptDp;
        public boolean bIsSuptMt;
        public boolean bIsSuptCs;
        public boolean bIsSuptAc;
        public boolean bIsSuptVc;
        public boolean bIsSuptSms;
        public boolean bIsSuptLs;
        public boolean bIsSuptNab;
        public boolean bIsSuptPs;
        public boolean bIsSuptFTvHTTP;
        public boolean bIsSuptBarCycle;
    }

    public static class CAP_INFO {
        public int iRCSType;
        public int iActiveStatus;
        public long iLastCheckTime;
        public CAP stCap;
    }

    public static class BUDDY_PRES_DB_INFO {
        public String pcBuddyURI;
        public String pcGrpName;
        public String pcNickName;
        public String pcLocalNickName;
        public String pcHomePage;
        public String pcSocialNetwork;
        public String pcSelfNote;
        public String pcIconPath;
        public String pcEtag;
        public String pcMD5;
        public String pcHDIconPath;
        public String pcHDEtag;
        public int iRCSType;
        public int iFriendRelation;
        public int iAutoDiscoveryFlag;
        public int iActiveStatus;
        public int iDeviceType;
        public long iLastCheckTime;
        public CAP stCap;
    }

    public static class BUDDY_PRES_NTY_INFO {
        public String pcBuddyURI;
        public String pcGrpName;
        public String pcIconPath;
        public String pcMD5;
        public String pcHDIconPath;
        public String pcNickName;
        public String pcLocalNickName;
        public String pcHomePage;
        public String pcSocialNetwork;
        public String pcSelfNote;
        public int iFriendRelation;
        public int iDeviceType;
        public int iActiveStatus;
        public int iRealStatus;
        public int iRCSType;
        public long iLastCheckTime;
        public CAP stCap;
    }

    public static class MY_PRES_DB_INFO {
        public String pcMyURI;
        public String pcNickName;
        public String pcHomePage;
        public String pcSocialNetwork;
        public String pcSelfNote;
        public String pcIconPath;
        public String pcEtag;
        public String pcHDIconPath;
        public String pcHDEtag;
        public int iActiveStatus;
    }

    public static class MY_PRES_NTY_INFO {
        public String pcNickName;
        public String pcHomePage;
        public String pcSocialNetwork;
        public String pcSelfNote;
        public String pcIconPath;
        public int iActiveStatus;
    }

    public static class USER_INFO {
        public int iUserType;
        public String pcNickName;
        public String pcRelNumber1;
        public String pcRelNumber2;
    }

    public static class CAP_READ_NUMBERS_INFO {
        public long dwCookie;
        public String acNumbers;
        public int iRCSType;
        public long iLastCheckTime;
    }

    public interface Callback {
        int sciCapqDbClear();

        int sciCapqDbReadCapInfo(long cookie, String pcUri, CAP_INFO[] stPubCapInfo);

        int sciCapqDbWriteCapInfo(long cookie, String pcUri, CAP_INFO stPubCapInfo);

        int sciCapqDbReadAllContactInfo();

        int sciCapqDbReadAllBuddyInfo();

        int sciCapqDbReadBuddyInfo(BUDDY_PRES_DB_INFO[] stPresContactInfo);

        int sciCapqDbWriteBuddyInfo(BUDDY_PRES_DB_INFO[] stPresContactInfo);

        int sciCapqDbWriteMyInfo(String pcMyUri, MY_PRES_DB_INFO stMyInfo);

        int sciCapqDbReadMyInfo(String pcMyUri, MY_PRES_DB_INFO[] stMyInfo);

        int sciCapqDbRefreshOffline();

        int sciCapqCbNtyClear();

        int sciCapqCbNtyPeerCapInfo(long cookie, String pcUri, CAP_INFO stPubCapInfo);

        int sciCapqCbBatFinishNty();

        int sciCapqCbNtyBuddyInfo(BUDDY_PRES_NTY_INFO[] stPresContactInfo);

        int sciCapqCbNtyMyInfo(MY_PRES_NTY_INFO stPresContactInfo);

        boolean sciCapqCbFindIfInContact(String pcUri, String[] pcStrNumberBuf);

        int sciCapqCbPresOperRst(long cookie, long dwType, String pcUri, String pcGrpName, long dwStatCode);

        int sciCapqCbRcvAddBuddyReq(String pcUri, String pcNickName);

        int sciCapqCbPresenceRulesOperRst(long cookie, int iNtyType, long dwStatCode, long aBufId);

        int sciCapqDbWriteUserInfo(long cookie, String pcUri, USER_INFO stPubInfo, CAP_INFO stPubCapInfo);

        int sciCapqCbNtyPeerUserInfo(long cookie, String pcUri, USER_INFO stPubInfo, CAP_INFO stPubCapInfo);

        int sciCapqCbNtyRefreshOffline();
    }

    public static Callback callback;

    public static void setCallback(Callback cb) {
        callback = cb;
    }
}
