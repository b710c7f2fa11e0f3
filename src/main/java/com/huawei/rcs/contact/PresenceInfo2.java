/*
 * Holds a buddy's presence details in public fields, filled from either a presence notification or
 * a stored database record, and converts them into a PresenceInfo. Both update methods overwrite
 * the shared fields from their struct and reset updateTime to 0. Only updateFromDb also sets
 * autoDiscoveryFlag, etag and hdEtag.
 */
package com.huawei.rcs.contact;

import com.huawei.rcs.log.LogApi;
import com.huawei.sci.SciCapqCb;

import java.io.Serializable;
import java.util.HashMap;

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
   * A null buddyInfo is logged, and the method returns before any field, userId included, changes.
   * Struct values are assigned as they are, so a null value replaces the empty-string default.
   */
  public void updateFromNotify(String userId, SciCapqCb.BUDDY_PRES_NTY_INFO buddyInfo)
  {
    if (buddyInfo == null)
    {
      LogApi.d("Contact_PresAllInfo", "updataPresByNty buddyInfo is null.");
      return;
    }
    this.userId = userId;
    this.buddyUri = buddyInfo.pcBuddyURI;
    this.friendRelation = buddyInfo.iFriendRelation;
    this.deviceType = buddyInfo.iDeviceType;
    this.groupName = buddyInfo.pcGrpName;
    this.iconPath = buddyInfo.pcIconPath;
    this.iconMd5 = buddyInfo.pcMD5;
    this.hdIconPath = buddyInfo.pcHDIconPath;
    this.nickName = buddyInfo.pcNickName;
    this.localNickName = buddyInfo.pcLocalNickName;
    this.homePage = buddyInfo.pcHomePage;
    this.socialNetwork = buddyInfo.pcSocialNetwork;
    this.selfNote = buddyInfo.pcSelfNote;
    this.updateTime = 0L;
  }

  /**
   * Handles null the same way as updateFromNotify, and it also copies the discovery flag and both
   * etags.
   */
  public void updateFromDb(String userId, SciCapqCb.BUDDY_PRES_DB_INFO buddyInfo) {
    if (buddyInfo == null)
    {
      LogApi.d("Contact_PresAllInfo", "updataPresByDb buddyInfo is null.");
      return;
    }
    this.userId = userId;
    this.buddyUri = buddyInfo.pcBuddyURI;
    this.autoDiscoveryFlag = buddyInfo.iAutoDiscoveryFlag;
    this.friendRelation = buddyInfo.iFriendRelation;
    this.deviceType = buddyInfo.iDeviceType;
    this.groupName = buddyInfo.pcGrpName;
    this.iconPath = buddyInfo.pcIconPath;
    this.etag = buddyInfo.pcEtag;
    this.iconMd5 = buddyInfo.pcMD5;
    this.hdIconPath = buddyInfo.pcHDIconPath;
    this.hdEtag = buddyInfo.pcHDEtag;
    this.nickName = buddyInfo.pcNickName;
    this.localNickName = buddyInfo.pcLocalNickName;
    this.homePage = buddyInfo.pcHomePage;
    this.socialNetwork = buddyInfo.pcSocialNetwork;
    this.selfNote = buddyInfo.pcSelfNote;
    this.updateTime = 0L;
  }

  /**
   * Carries friendRelation across, and deviceType becomes the active status and groupName the
   * status note. nickName, localNickName, homePage, socialNetwork and selfNote become the mobile,
   * desktop, web, tablet and wear texts, in that order. userId, buddyUri, the etags, the icon
   * fields and extras are dropped, and a null input returns null.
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
