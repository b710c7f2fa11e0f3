package com.huawei.rcs.contact;

import com.huawei.rcs.log.LogApi;
import com.huawei.sci.SciCapqCb;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Holds one buddy's presence fields, filled from either a presence notification or a database
 * record.
 */
public final class PresenceInfo2 implements Serializable
{
  public String userId = "";
  public String buddyUri = "";
  public int autoDiscoveryFlag = 0;
  public boolean enabled = false;
  public String etag = "";
  public String iconMd5 = "";
  public String hdEtag = "";
  public int friendRelation;
  public int deviceType;
  public long updateTime;
  public HashMap<String, Object> extras = new HashMap();
  public String groupName = "rcs";
  public String iconPath = "";
  public String hdIconPath = "";
  public String nickName = "";
  public String localNickName = "";
  public String homePage = "";
  public String socialNetwork = "";
  public String selfNote = "";

  /**
   * A null record leaves this object untouched. A notification has no etag, hdEtag or
   * autoDiscoveryFlag, so those keep their previous values.
   */
  public void updateFromNotify(String paramString, SciCapqCb.BUDDY_PRES_NTY_INFO paramBUDDY_PRES_NTY_INFO)
  {
    if (paramBUDDY_PRES_NTY_INFO == null)
    {
      LogApi.d("Contact_PresAllInfo", "updataPresByNty buddyInfo is null.");
      return;
    }
    this.userId = paramString;
    this.buddyUri = paramBUDDY_PRES_NTY_INFO.pcBuddyURI;
    this.friendRelation = paramBUDDY_PRES_NTY_INFO.iFriendRelation;
    this.deviceType = paramBUDDY_PRES_NTY_INFO.iDeviceType;
    this.groupName = paramBUDDY_PRES_NTY_INFO.pcGrpName;
    this.iconPath = paramBUDDY_PRES_NTY_INFO.pcIconPath;
    this.iconMd5 = paramBUDDY_PRES_NTY_INFO.pcMD5;
    this.hdIconPath = paramBUDDY_PRES_NTY_INFO.pcHDIconPath;
    this.nickName = paramBUDDY_PRES_NTY_INFO.pcNickName;
    this.localNickName = paramBUDDY_PRES_NTY_INFO.pcLocalNickName;
    this.homePage = paramBUDDY_PRES_NTY_INFO.pcHomePage;
    this.socialNetwork = paramBUDDY_PRES_NTY_INFO.pcSocialNetwork;
    this.selfNote = paramBUDDY_PRES_NTY_INFO.pcSelfNote;
    // Every update from either source resets updateTime to 0.
    this.updateTime = 0L;
  }

  /**
   * Unlike updateFromNotify, this also copies etag, hdEtag and autoDiscoveryFlag.
   */
  public void updateFromDb(String paramString, SciCapqCb.BUDDY_PRES_DB_INFO paramBUDDY_PRES_DB_INFO) {
    if (paramBUDDY_PRES_DB_INFO == null)
    {
      LogApi.d("Contact_PresAllInfo", "updataPresByDb buddyInfo is null.");
      return;
    }
    this.userId = paramString;
    this.buddyUri = paramBUDDY_PRES_DB_INFO.pcBuddyURI;
    this.autoDiscoveryFlag = paramBUDDY_PRES_DB_INFO.iAutoDiscoveryFlag;
    this.friendRelation = paramBUDDY_PRES_DB_INFO.iFriendRelation;
    this.deviceType = paramBUDDY_PRES_DB_INFO.iDeviceType;
    this.groupName = paramBUDDY_PRES_DB_INFO.pcGrpName;
    this.iconPath = paramBUDDY_PRES_DB_INFO.pcIconPath;
    this.etag = paramBUDDY_PRES_DB_INFO.pcEtag;
    this.iconMd5 = paramBUDDY_PRES_DB_INFO.pcMD5;
    this.hdIconPath = paramBUDDY_PRES_DB_INFO.pcHDIconPath;
    this.hdEtag = paramBUDDY_PRES_DB_INFO.pcHDEtag;
    this.nickName = paramBUDDY_PRES_DB_INFO.pcNickName;
    this.localNickName = paramBUDDY_PRES_DB_INFO.pcLocalNickName;
    this.homePage = paramBUDDY_PRES_DB_INFO.pcHomePage;
    this.socialNetwork = paramBUDDY_PRES_DB_INFO.pcSocialNetwork;
    this.selfNote = paramBUDDY_PRES_DB_INFO.pcSelfNote;
    this.updateTime = 0L;
  }

  /**
   * Returns null for null input. The setters receive renamed fields: deviceType becomes active
   * status and groupName the status note. Nickname, local nickname, home page, social network and
   * self note become the mobile, desktop, web, tablet and wear texts. userId, buddyUri, etags and
   * icon fields are not carried over.
   */
  public static PresenceInfo toContactEntry(PresenceInfo2 info2) {
    if (info2 == null) {
      return null;
    }
    PresenceInfo info = new PresenceInfo();

    info.setFriendRelation(info2.friendRelation);
    info.setActiveStatus(info2.deviceType);

    info.setStatusNote(info2.groupName);
    info.setMobileText(info2.nickName);
    info.setDesktopText(info2.localNickName);
    info.setWebText(info2.homePage);
    info.setTabletText(info2.socialNetwork);
    info.setWearText(info2.selfNote);
    return info;
  }
}
