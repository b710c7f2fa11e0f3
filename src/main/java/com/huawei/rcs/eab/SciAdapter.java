/*
 * Packs contact data into native SciXBuffer handles and submits contact queries through SciEab.
 * Single-contact buffers carry a URI and an etag. For a group, batchGetContactInfo reads member
 * URIs from GroupMappingTable and keeps the expired ones, splits them into BatchQuery records of
 * at most 20 contacts, and issues one queryGroupEab per record. contactToBufId serializes a whole
 * EabContact in one of two field layouts, chosen by the EabManager flag. The adapter instance is
 * created by ensureInstance and read by getInstance.
 */
package com.huawei.rcs.eab;

import com.huawei.rcs.log.LogApi;
import com.huawei.sci.SciEab;
import com.huawei.sci.SciXBuffer;

import java.util.ArrayList;
import java.util.List;

public final class SciAdapter
{
  /**
   * Stays null until ensureInstance runs; getInstance does not create it, so callers must call
   * ensureInstance first or receive null.
   */
  private static SciAdapter instance = null;

  /**
   * Synchronized so that concurrent first calls create only one adapter; once the instance exists,
   * later calls change nothing.
   */
  protected static synchronized void ensureInstance() {
    if (instance == null) {
      instance = new SciAdapter();
    }
  }

  protected static SciAdapter getInstance() {
    return instance;
  }

  /**
   * Puts the URI under tag 6 and the etag under tag 24, then returns the handle so the caller can
   * attach it to a batch buffer.
   */
  private static long createContactBuf(String contact_uri, String etag)
  {
    long contactBufId = SciXBuffer.XBufCreate("Contact");
    SciXBuffer.XBufAddStr(contactBufId, 6, contact_uri);
    SciXBuffer.XBufAddStr(contactBufId, 24, etag);
    return contactBufId;
  }

  /**
   * Builds the same two-field contact buffer as createContactBuf and attaches its handle to a new
   * "QueryEab" buffer under tag 0; the outer handle is returned.
   */
  protected static long createQueryBuf(String contact_uri, String etag)
  {
    long queryBufId = SciXBuffer.XBufCreate("QueryEab");

    long contactBufId = SciXBuffer.XBufCreate("Contact");
    SciXBuffer.XBufAddStr(contactBufId, 6, contact_uri);
    SciXBuffer.XBufAddStr(contactBufId, 24, etag);

    SciXBuffer.XBufAddLong(queryBufId, 0, contactBufId);

    return queryBufId;
  }

  /**
   * Marks each selected contact as type 1 and packs it into "BatchQueryEab" buffers, then submits
   * each buffer with the group id and state. Returns 0 on every path, including when nothing needs
   * querying.
   */
  protected static int batchGetContactInfo(String groupId, int state)
  {
    List<String> contactUriList = GroupMappingTable.getInstance().getContactUriList(groupId);
    LogApi.i("EAB_SciAdapter", "batchGetContactInfo groupName : " + groupId);

    List<BatchQuery> queryList = new ArrayList<BatchQuery>();
    long bufId = 0L;
    boolean bExist = false;
    int unqueryCount = 0;
    List<String> unqueryUriList = new ArrayList<String>();
    int i;
    for (String contactUri : contactUriList)
    {
      // The variable i holds the contact type here and is reset to 0 below to count contacts. Only
      // type 0 contacts whose stored timestamp has expired against the current time are collected.
      i = EabManager.getContactType(contactUri);
      if (i == 0) {
        boolean bExpire = GroupMapping.isExpired(EabContactTable.getInstance().getTimeStamp(contactUri), GroupMapping.currentTimestamp());
        if (bExpire) {
          unqueryCount++;
          unqueryUriList.add(contactUri);
        }
      }
    }
    LogApi.i("EAB_SciAdapter", "batchGetContactInfo unquery_count : " + unqueryCount);
    bExist = unqueryCount > 0;
    // With no expired contacts, no buffer is created and no query is sent.
    if (bExist) {
      i = 0;

      // Contacts are sent in batches of at most 20 per query buffer.
      if (unqueryCount < 20) {
        // With fewer than 20 contacts, one buffer holds them all and records unqueryCount as its
        // count.
        long batchQueryId = SciXBuffer.XBufCreate("BatchQueryEab");
        queryList.add(new BatchQuery(batchQueryId, unqueryCount));
        for (String contactUri : unqueryUriList) {
          String etag = EabContactTable.getInstance().getEtag(contactUri);
          LogApi.i("EAB_SciAdapter", "batchGetContactInfo contact_uri : " + contactUri);
          LogApi.i("EAB_SciAdapter", "batchGetContactInfo etag : " + etag);
          long contactBufId = createContactBuf(contactUri, etag);
          EabManager.setContactType(contactUri, 1);
          SciXBuffer.XBufAddLong(batchQueryId, 0, contactBufId);
        }
      }
      else {
        for (String contactUri : unqueryUriList) {
          // A new buffer starts at each multiple of 20, and its count is the smaller of 20 and the
          // contacts left. With 45 contacts, i=0 gives 20, i=20 gives 20 (25 left), and i=40 gives
          // 5. Exactly 20 contacts reach this branch and make one batch of 20.
          if (i % 20 == 0) {
            bufId = SciXBuffer.XBufCreate("BatchQueryEab");
            if (unqueryCount - i < 20)
              queryList.add(new BatchQuery(bufId, unqueryCount - i));
            else {
              queryList.add(new BatchQuery(bufId, 20));
            }
          }
          String etag = EabContactTable.getInstance().getEtag(contactUri);

          long contactBufId = createContactBuf(contactUri, etag);
          // Setting type 1 before the query is sent keeps this contact out of later calls while
          // its type stays 1.
          EabManager.setContactType(contactUri, 1);
          // bufId is always a fresh buffer here, because the first pass has i=0 and creates one.
          SciXBuffer.XBufAddLong(bufId, 0, contactBufId);
          i++;
        }
      }

      for (BatchQuery batchQuery : queryList) {
        EabManager.getLastSyncTime();
        // Sends one query per BatchQuery, in creation order, passing the count stored for that
        // buffer.
        SciEab.queryGroupEab(0L, batchQuery.getBufId(), batchQuery.getCount(), groupId, state);
      }
    }

    return 0;
  }

  protected static String randomGroupId()
  {
    return SciEab.getRandomGroupId();
  }

  /**
   * Returns -1 for a null contact; otherwise returns a new "Contact" buffer handle. loadFlag runs
   * before isFlagEnabled on each call, so the layout follows the current flag.
   */
  protected final long contactToBufId(EabContact contact)
  {
    EabContact contactInfo;
    long bufId;
    EabManager.loadFlag();
    if (EabManager.isFlagEnabled()) {
      contactInfo = contact;

      if (contactInfo == null) {
        LogApi.i("EAB_SciAdapter", "getPrvContactBufId contactInfo is null");
        return -1L;
      }
      bufId = SciXBuffer.XBufCreate("Contact");
      // The enabled layout writes the etag and puts the account under tag 6, which
      // createContactBuf uses for the URI.
      SciXBuffer.XBufAddStr(bufId, 24, contactInfo.getEtag());

      SciXBuffer.XBufAddStr(bufId, 38, contactInfo.getUri());
      SciXBuffer.XBufAddStr(bufId, 6, contactInfo.getAccount());
      SciXBuffer.XBufAddStr(bufId, 50, contactInfo.getPocNum());
      SciXBuffer.XBufAddStr(bufId, 51, contactInfo.getMsgNum());

      SciXBuffer.XBufAddStr(bufId, 17, contactInfo.getFax());
      SciXBuffer.XBufAddStr(bufId, 15, contactInfo.getHomeTel());
      SciXBuffer.XBufAddStr(bufId, 53, contactInfo.getOfficeTel());
      SciXBuffer.XBufAddStr(bufId, 13, contactInfo.getMobilePhone());
      SciXBuffer.XBufAddStr(bufId, 52, contactInfo.getAutoTel());
      SciXBuffer.XBufAddStr(bufId, 54, contactInfo.getSecondHomeTel());
      SciXBuffer.XBufAddStr(bufId, 55, contactInfo.getSecondOfficeTel());
      SciXBuffer.XBufAddStr(bufId, 56, contactInfo.getSecondMobileTel());

      SciXBuffer.XBufAddStr(bufId, 57, contactInfo.getHomeAddress());
      SciXBuffer.XBufAddStr(bufId, 58, contactInfo.getOfficeAddress());
      SciXBuffer.XBufAddStr(bufId, 59, contactInfo.getOtherAddress());

      SciXBuffer.XBufAddStr(bufId, 19, contactInfo.getEmail());

      SciXBuffer.XBufAddStr(bufId, 3, contactInfo.getName());
      SciXBuffer.XBufAddStr(bufId, 9, contactInfo.getGender());
      SciXBuffer.XBufAddStr(bufId, 61, contactInfo.getBirthday());
      SciXBuffer.XBufAddStr(bufId, 62, contactInfo.getInterest());
      SciXBuffer.XBufAddStr(bufId, 10, contactInfo.getTitle());
      SciXBuffer.XBufAddStr(bufId, 63, contactInfo.getCountry());
      SciXBuffer.XBufAddStr(bufId, 64, contactInfo.getZone());
      SciXBuffer.XBufAddStr(bufId, 65, contactInfo.getCity());

      int age = contactInfo.getAge();
      // An age of zero or below is written as null under tag 60 rather than "0"; an age of 30 is
      // written as "30".
      if (age > 0)
        SciXBuffer.XBufAddStr(bufId, 60, String.valueOf(age));
      else {
        SciXBuffer.XBufAddStr(bufId, 60, null);
      }

      return bufId;
    }

    if (contact == null) {
      LogApi.i("EAB_SciAdapter", "getContactBufId contact is null");
      return -1L;
    }

    // The disabled layout writes no etag, and it adds native name, work id, company, department
    // and display fields.
    bufId = SciXBuffer.XBufCreate("Contact");

    SciXBuffer.XBufAddStr(bufId, 3, contact.getName());
    SciXBuffer.XBufAddStr(bufId, 4, contact.getNativeName());
    SciXBuffer.XBufAddStr(bufId, 38, contact.getUri());

    SciXBuffer.XBufAddStr(bufId, 8, contact.getWorkId());
    SciXBuffer.XBufAddStr(bufId, 9, contact.getGender());
    SciXBuffer.XBufAddStr(bufId, 10, contact.getTitle());
    SciXBuffer.XBufAddStr(bufId, 11, contact.getCompany());
    SciXBuffer.XBufAddStr(bufId, 12, contact.getDepartment());

    SciXBuffer.XBufAddStr(bufId, 13, contact.getMobilePhone());
    SciXBuffer.XBufAddStr(bufId, 14, contact.getFixedPhone());
    SciXBuffer.XBufAddStr(bufId, 18, contact.getOtherPhone());
    SciXBuffer.XBufAddStr(bufId, 17, contact.getFax());
    SciXBuffer.XBufAddStr(bufId, 16, contact.getExtension());

    SciXBuffer.XBufAddStr(bufId, 19, contact.getEmail());
    SciXBuffer.XBufAddStr(bufId, 20, contact.getZipcode());
    SciXBuffer.XBufAddStr(bufId, 22, contact.getAddress());

    SciXBuffer.XBufAddStr(bufId, 44, contact.getDisplayName());
    SciXBuffer.XBufAddStr(bufId, 42, contact.getDescription());
    SciXBuffer.XBufAddStr(bufId, 77, contact.getPrivateAccount());

    return bufId;
  }

  /**
   * Pairs a "BatchQueryEab" handle with the number of contacts attached to it, because
   * queryGroupEab takes that count as a separate argument.
   */
  static final class BatchQuery
  {
    private long bufId;
    private int count;

    protected BatchQuery(long bufId, int count)
    {
      this.bufId = bufId;
      this.count = count;
    }

    protected final long getBufId() {
      return this.bufId;
    }

    protected final int getCount() {
      return this.count;
    }
  }
}
