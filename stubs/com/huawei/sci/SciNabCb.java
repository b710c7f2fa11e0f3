/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

/** Where the project registers its address book sync callback, and the contact record it passes. */
public class SciNabCb {
    public static Callback callback;

    public static void setCallback(Callback cb) {
        callback = cb;
    }

    public interface Callback {
        int sciNabUpdateContactData(int iServiceType, CONTACT_DATA pstData, String[] pcLuId);

        int sciNabSyncProgress(int iServiceType, int iProgress, int iCurCount, int iFailedCount);

        int sciNabSyncOk(int iServiceType);

        int sciNabSyncFailed(int iServiceType, int iBindHandle, int iFailedCode);

        long[] sciNabGetContactIdList(int iServiceType);

        int sciNabGetContactData(int iServiceType, long id, CONTACT_DATA[] pstData);

        int sciNabSyncServiceChange(int iServiceType, int iChangeCodeType);
    }

    public static class CONTACT_DATA {
        public String pcLuId;
        public String pcName;
        public String pcFirstName;
        public String pcMiddleName;
        public String pcLastName;
        public String pcNickName;
        public String pcCompany;
        public String pcDepartment;
        public String pcTitle;
        public String pcMobile;
        public String pcHomeTel;
        public String pcCompanyTel;
        public String pcOtherPhone;
        public String pcSoftPhone;
        public String pcMail;
        public String pcMemo;
        public String pcAddr;
        public String pcStreet;
        public String pcCity;
        public String pcState;
        public String pcPostcode;
        public String pcCountry;
        public String pcPhoto;
        public int iOperType;
        public int iVersion;
        public long rawContactID;
    }
}
