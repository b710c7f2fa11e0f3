/*
 * Finds phones whose number, display name, spelling keys or path strings contain a typed keyword,
 * and records where the hit lies as SearchMatchInfo. search treats digits as dial pad keys,
 * searchAll matches the keyword literally, and lookupCached narrows earlier results as the keyword
 * grows. Each builds regexes that allow an optional backtick after every character, and the match
 * helpers try fields in a fixed order and keep the first hit. lookupCached relies on static state
 * shared by all instances: a per-keyword result cache, the last keyword and the phones that
 * matched it.
 */
package com.huawei.rcs.contact;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.huawei.rcs.log.LogApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("ParserError") public final class ContactSearchHelper
{
  private Context context;
  /**
   * Maps each keyword given to lookupCached to the list it returned; a repeated keyword gets the
   * same list object back.
   */
  private static HashMap<String, List<ContactBrief>> searchCache = new HashMap();
  /**
   * Phones behind the latest filterCandidates results, one per result. When this list is empty,
   * the next filter starts over from all phones and the phone book.
   */
  private static List<PhoneInfo> lastResults = new ArrayList();
  private static String lastKeyword = null;
  // Character class for each dial pad digit
  private static String[] keypadLetters = { "[0]", "[1]", "[2ABC]", "[3DEF]", "[4GHI]", "[5JKL]", "[6MNO]", "[7PQRS]", "[8TUV]", "[9WXYZ]" };

  public ContactSearchHelper(Context context)
  {
    this.context = context;
  }

  /**
   * Matches in two passes. The first pass tests short spellings. The second pass tests number,
   * display name and full spelling, but only for phones whose id was not hit in the first pass, so
   * short-spelling hits lead the list. Example: prefix "26" builds "[2ABC][`]?[6MNO][`]?", which
   * matches a short spelling "AN".
   */
  public List<PhoneInfo> search(String prefix)
  {
    List phones = ContactManager.getInstance().getPhones();
    if ((prefix == null) || ("".equals(prefix.trim())))
    {
      Iterator iter = phones.iterator();
      while (iter.hasNext()) {
        PhoneInfo phone = (PhoneInfo)iter.next();
        phone.clearSearchMatch();
      }

      return new ArrayList(phones);
    }
    String keyword = buildPhoneRegex(prefix);
    List searchResults = new ArrayList();
    HashMap searchResultIds = new HashMap();
    // Flag 2 is Pattern.CASE_INSENSITIVE. Each matcher is created once and reset for every phone.
    Matcher inputPattern = Pattern.compile(keyword, 2).matcher("");
    Matcher inputStartPattern = Pattern.compile("^" + keyword, 2).matcher("");
    Iterator iter = phones.iterator();
    SearchMatchInfo info;
    while (iter.hasNext()) {
      PhoneInfo phone = (PhoneInfo)iter.next();
      info = null;
      // Phones whose sort key equals the number are skipped here, and a hit records its range
      // against the number string.
      if (!phone.getSortKey().equalsIgnoreCase(phone.getNumber()))
        info = matchShortLetter(inputPattern, phone.getShortSpelling(), phone.getNumber(), true);
      if (info == null)
         continue;
      phone.setSearchMatch(info); 

      searchResults.add(phone);
      // Only the id is kept, so the second pass skips any phone sharing an already matched id.
      searchResultIds.put(phone.getId(), null);
    }

    iter = phones.iterator();
    while (iter.hasNext()) {
      PhoneInfo phone = (PhoneInfo)iter.next();
      if (searchResultIds.containsKey(phone.getId()))
        continue; 
      String number = phone.getNumber();
      SearchMatchInfo searchInfo = null;
      if ((number != null) && (!number.trim().equals("")))
      {
        inputPattern.reset(number);
        if (inputPattern.find()) {
          searchInfo = new SearchMatchInfo(number, inputPattern.start(), inputPattern.end());
        }

      }

      if (searchInfo == null) {
        searchInfo = matchSubstring(phone.getDisplayname(), prefix);
      }
      // The full spelling is tried with the start-anchored matcher, so it must begin with the
      // keyword.
      if (searchInfo == null)
        if (!phone.getSortKey().equalsIgnoreCase(phone.getFullSpelling()))
          searchInfo = matchFullLetter(inputStartPattern, phone.getFullSpelling(), phone.getNumber(), true);

      if (searchInfo == null) {
        continue;
      }
      phone.setSearchMatch(searchInfo); 

      searchResults.add(phone);
    }

    searchResultIds.clear();

    return searchResults;
  }

  /**
   * Matches the prefix literally rather than through the dial pad classes. Each phone goes to
   * matchFields with no avatar or photo path, and null entries are logged and skipped.
   */
  public List<PhoneInfo> searchAll(String prefix)
  {
    String keyword = "";
    if ((prefix != null) && (!prefix.trim().equals(""))) {
      keyword = buildQuotedRegex(prefix);
    }

    List phones = ContactManager.getInstance().getPhones();

    if ((prefix == null) || ("".equals(prefix.trim())))
    {

      Iterator i = phones.iterator();
      while (i.hasNext()) {
        PhoneInfo phone = (PhoneInfo)i.next();
        if (phone == null) {
          LogApi.e("Contact_SearchHelper", "phone is null tag one");
        }
        else {
          phone.clearSearchMatch();
        }
      }
      return new ArrayList(phones);
    }

    List searchResults = new ArrayList();

    Matcher inputPattern = Pattern.compile(keyword, 2).matcher("");
    Matcher inputStartPattern = Pattern.compile("^" + keyword, 2).matcher("");
    Iterator i = phones.iterator();
    while (i.hasNext()) {
      PhoneInfo phone = (PhoneInfo)i.next();
      if (phone == null) {
        LogApi.e("Contact_SearchHelper", "phone is null tag two");
      }
      else
      {
        SearchMatchInfo info = matchFields(prefix, phone.getNumber(), phone.getSortKey(), phone.getDisplayname(), null, null, phone.getShortSpelling(), phone.getFullSpelling(), inputStartPattern, inputPattern, true);

        if (info == null)
          continue;
        phone.setSearchMatch(info);

        searchResults.add(phone);
      }
    }
    phones.clear();

    return searchResults;
  }

  /**
   * Returns the first hit in this order: number substring, display name substring, short spelling,
   * full spelling, then avatarPath and photoPath prefixes. When needImplicitStartEnd is false,
   * number and spelling hits carry the range 0..0. Example: number "13800" with prefix "80" gives
   * index 2 and range 2..4.
   */
  private SearchMatchInfo matchFields(String prefix, String number, String sortKey, String displayName, String avaterPath, String photoPath, String shortSpelling, String fullSpelling, Matcher fullSpellingMatcher, Matcher shortSpellingMatcher, boolean needImplicitStartEnd)
  {
    SearchMatchInfo info = null;

    if ((number != null) && (!number.trim().equals("")))
    {
      String upperNumber = number.toUpperCase(Locale.getDefault());
      String upperPrefix = prefix.toUpperCase(Locale.getDefault());
      int index = upperNumber.indexOf(upperPrefix);
      if (index >= 0)
      {
        if (needImplicitStartEnd)
          info = new SearchMatchInfo(number, index, index + prefix.length());
        else
          info = new SearchMatchInfo(number, 0, 0);
      }else{
        info = null;
      }
    }

    if (info == null) {
      info = matchSubstring(displayName, prefix);
    }
    if (info == null) {
      // The spelling steps run only when the sort key differs from the number. Callers pass their
      // start matcher as fullSpellingMatcher and their unanchored matcher as shortSpellingMatcher.
      if (!sortKey.equalsIgnoreCase(number))
        info = matchShortLetter(shortSpellingMatcher, shortSpelling, number, needImplicitStartEnd);
    }
    if (info == null) {
      if (!sortKey.equalsIgnoreCase(number))
        info = matchFullLetter(fullSpellingMatcher, fullSpelling, number, needImplicitStartEnd);
    }
    if (info == null) {
      info = matchEmailAndCompany(avaterPath, prefix);
    }
    if (info == null) {
      info = matchEmailAndCompany(photoPath, prefix);
    }
    return info;
  }

  /**
   * Hits only when the text starts with the prefix, ignoring case, and returns 0..prefix length.
   * matchFields applies it to the avatar and photo path strings.
   */
  private static SearchMatchInfo matchEmailAndCompany(String displayName, String prefix)
  {
    if ((displayName != null) && (!displayName.trim().equals(""))) {
      LogApi.d("Contact_SearchHelper", "testsearch: email and company :" + displayName);
      String displayNameUpper = displayName.toUpperCase(Locale.getDefault());
      String prefixUpper = prefix.toUpperCase(Locale.getDefault());
      int index = displayNameUpper.indexOf(prefixUpper);
      if (index == 0)
      {
        LogApi.d("Contact_SearchHelper", "testsearch: email and company");
        return new SearchMatchInfo(displayName, index, index + prefix.length());
      }
    }

    return null;
  }

  /**
   * Finds the prefix anywhere in the text, ignoring case, and returns its range in the original
   * string. Null or blank text gives null.
   */
  private static SearchMatchInfo matchSubstring(String displayName, String prefix)
  {
    SearchMatchInfo info;
    if ((displayName != null) && (!displayName.trim().equals("")))
    {
      String displayNameUpper = displayName.toUpperCase(Locale.getDefault());
      String prefixUpper = prefix.toUpperCase(Locale.getDefault());
      int index = displayNameUpper.indexOf(prefixUpper);
      if (index >= 0)
        info = new SearchMatchInfo(displayName, index, index + prefix.length());
      else
        info = null;
    }
    else {
      info = null;
    }
    return info;
  }

  /**
   * Searches shortSpelling but reports the range on the string passed as displayName, which
   * callers fill with the phone number. When the hit ends past that string, the range moves to its
   * tail: a hit "AB" ending at 5 against "123" gives 1..3.
   */
  private static SearchMatchInfo matchShortLetter(Matcher shortSpellingPattern, String shortSpelling, String displayName, boolean needImplicitStartEnd)
  {
    shortSpellingPattern.reset(shortSpelling);
    SearchMatchInfo info;
    if (shortSpellingPattern.find())
    {
      if (!needImplicitStartEnd)
        return new SearchMatchInfo(displayName, 0, 0);
      if (shortSpellingPattern.end() > displayName.length())
      {
        LogApi.d("Contact_SearchHelper", "matchShortLetter error, shortLetter=" + shortSpelling + " displayName=" + displayName);

        info = new SearchMatchInfo(displayName, displayName.length() - shortSpellingPattern.group().length(), displayName.length());
      } else {
        info = new SearchMatchInfo(displayName, shortSpellingPattern.start(), shortSpellingPattern.end());
      }
    }
    else {
      info = null;
    }
    return info;
  }

  /**
   * Gives a real range only when needImplicitStartEnd is set and the hit starts at offset 0. The
   * end is then the count of backtick-separated pieces in the hit: "ZHANG`SAN" gives 0..2, and
   * "ZHANG`" gives 0..1 because split drops the trailing empty piece. Any other hit gives 0..0.
   */
  private static SearchMatchInfo matchFullLetter(Matcher p, String fullLetter, String displayName, boolean needImplicitStartEnd)
  {
    SearchMatchInfo info;
    p.reset(fullLetter);

    if (p.find()) {
      String leak = p.group();
      if ((needImplicitStartEnd) && (p.start() == 0))
      {
        info = new SearchMatchInfo(displayName, 0, leak.split("`").length);

        LogApi.d("Contact_SearchHelper", "matchFullLetter start= " + p.start() + "; end=" + leak.split("`").length);

      }
      else
      {
        info = new SearchMatchInfo(displayName, 0, 0);
      }
    }
    else {
      info = null;
    }
    return info;
  }

  // Digits match their dial pad letters, other characters match literally; "`" may follow each
  private static String buildPhoneRegex(String prefix)
  {
    StringBuffer keyword = new StringBuffer();
    for (int i = 0; i < prefix.length(); i++) {
      // Non-digits pass through Pattern.quote so regex metacharacters match literally. Each digit
      // indexes keypadLetters by its offset from '0'.
      if ((prefix.charAt(i) > '9') || (prefix.charAt(i) < '0'))
        keyword.append(Pattern.quote(prefix.charAt(i) + ""));
      else {
        keyword.append(keypadLetters[(prefix.charAt(i) - '0')]);
      }
      keyword.append("[`]?");
    }
    return keyword.toString();
  }

  /**
   * Has the same shape as buildPhoneRegex, but every character, digits included, is matched
   * literally: "a1" becomes "\Qa\E[`]?\Q1\E[`]?".
   */
  private static String buildQuotedRegex(String prefix)
  {
    StringBuffer keyword = new StringBuffer();
    for (int i = 0; i < prefix.length(); i++) {
      char currentChar = prefix.charAt(i);
      keyword.append(Pattern.quote(currentChar + ""));
      keyword.append("[`]?");
    }
    return keyword.toString();
  }

  // Reuses the previous results when the new keyword extends the last one
  public List<ContactBrief> lookupCached(String prefix)
  {
    List searchPhones = new ArrayList();
    if (searchCache == null) {
      searchCache = new HashMap();
    }
    // With no last keyword, any cached entries and last phones are dropped so nothing carries
    // over.
    if ((lastKeyword == null) && (!searchCache.isEmpty())) {
      searchCache.clear();
      lastResults.clear();
    }

    if (searchCache.containsKey(prefix)) {
      return (List)searchCache.get(prefix);
    }
    // When the new keyword extends the last one, only the phones that matched it are searched. If
    // none matched, the cached list for the last keyword is returned for the longer one too. Any
    // other keyword clears the cache and the last phones, so filterCandidates rescans everything.
    if ((lastKeyword != null) && (prefix.indexOf(lastKeyword) == 0)) {
      if (lastResults.isEmpty())
        return (List)searchCache.get(lastKeyword);
      searchPhones = lastResults;
    } else {
      searchCache.clear();
      lastResults.clear();
    }

    // Only the last space-separated word is matched, and ranges are reported only for single-word
    // input. Example: "li na" filters on "na" with needImplicitStartEnd false.
    String[] keywords = prefix.split(" ");
    boolean needImplicitStartEnd = keywords.length <= 1;

    List searchResults = filterCandidates(keywords[(keywords.length - 1)], searchPhones, needImplicitStartEnd);

    searchCache.put(prefix, searchResults);
    lastKeyword = prefix;

    return searchResults;
  }

  /**
   * On a fresh search, candidates come from ContactManager and are kept only if their contact id
   * is in the system phone book. Otherwise the previous matches are refiltered. Each contact id
   * gives at most one result, enriched with CapqUtil buddy data.
   */
  private List<ContactBrief> filterCandidates(String keyword, List<PhoneInfo> searchPhones, boolean needImplicitStartEnd)
  {
    List currentPhones = new ArrayList();

    HashMap phoneBookMap = null;
    List searchResults = new ArrayList();
    HashMap searchResultIds = new HashMap();

    String quotedKeyword = buildQuotedRegex(keyword);
    Matcher inputPattern = Pattern.compile(quotedKeyword, 2).matcher("");
    // The full-spelling matcher uses a word boundary instead of ^, but matchFullLetter still gives
    // 0..0 unless the hit is at offset 0.
    Matcher inputStartPattern = Pattern.compile("\\b" + quotedKeyword, 2).matcher("");
    if (lastResults.isEmpty()) {
      searchPhones = ContactManager.getInstance().getPhones();
      phoneBookMap = loadPhoneBook();
    }

    Iterator iter = searchPhones.iterator();
    while (iter.hasNext()) {
      PhoneInfo phone = (PhoneInfo)iter.next();
      long id = phone.getContactId();
      // This reads as (not in the phone book) or (id already matched). The phone book map is keyed
      // by the id as a String, and the result ids by Long.
      if ((phoneBookMap != null) && (!phoneBookMap.containsKey(String.valueOf(id))) || (searchResultIds.containsKey(Long.valueOf(id)))) {
        continue;
      }
      SearchMatchInfo info = matchFields(keyword, phone.getNumber(), phone.getSortKey(), phone.getDisplayname(), phone.getAvatarPath(), phone.getPhotoPath(), phone.getShortSpelling(), phone.getFullSpelling(), inputStartPattern, inputPattern, needImplicitStartEnd);

      if (info != null) {
        ContactBrief c = new ContactBrief(id, phone.getNumber(), phone.getPhotoId(), phone.getSortKey());
        c.setSearchMatch(info);
        CapqUtil.BuddyInfo buddyInfo = null;
        if ((phone.getDisplayname() == null) || (phone.getDisplayname().equals(""))){
          buddyInfo = CapqUtil.getInstance().getInvalidBuddyInfo();
        } else{
          buddyInfo = CapqUtil.getInstance().getBuddyInfo(id);
        }
        c.setRcsUser(buddyInfo.isRcsUser());
        c.setStatus(buddyInfo.getStatus());
        c.setNote(buddyInfo.getNote());
        buddyInfo.getDomains();

        searchResultIds.put(Long.valueOf(id), c);
        searchResults.add(c);
        currentPhones.add(phone);
      }
    }

    if (lastResults.isEmpty()) {
      addMatchesFromMap(searchResults, keyword, phoneBookMap, currentPhones);
    }
    searchResultIds.clear();
    // The candidate list is emptied after the scan. It is then replaced in lastResults by the
    // phones that matched this keyword, so the next extended keyword refilters only those.
    searchPhones.clear();
    searchPhones = currentPhones;
    lastResults = searchPhones;

    return searchResults;
  }

  /**
   * Adds phone book contacts that are not marked, which loadPhoneBook leaves true only for rows
   * with no phone number. The empty display name means only the number, the SortkeyUtils spellings
   * and the path strings can hit.
   */
  private void addMatchesFromMap(List<ContactBrief> searchResults, String keyword, HashMap<String, PhoneInfo> phoneBookMap, List<PhoneInfo> currentPhones)
  {
    String quotedKeyword = buildQuotedRegex(keyword);
    Matcher inputPattern = Pattern.compile(quotedKeyword, 2).matcher("");
    Matcher inputStartPattern = Pattern.compile("^" + quotedKeyword, 2).matcher("");

    for (Iterator i = phoneBookMap.entrySet().iterator(); i.hasNext(); ) {
      Map.Entry entry = (Map.Entry)i.next();
      PhoneInfo tmpFinishInfo = (PhoneInfo)entry.getValue();
      if (tmpFinishInfo.isMarked()) {
        continue;
      }
      long id = tmpFinishInfo.getContactId();
      String phoneNumber = tmpFinishInfo.getNumber();
      long photoId = tmpFinishInfo.getPhotoId();
      String sortKey = tmpFinishInfo.getSortKey();

      String avatar = tmpFinishInfo.getPhotoPath();
      SearchMatchInfo info = matchFields(keyword, phoneNumber, sortKey, "", tmpFinishInfo.getAvatarPath(), avatar, SortkeyUtils.parseShortLetter(sortKey, phoneNumber), SortkeyUtils.parseFullLetter(sortKey, phoneNumber), inputStartPattern, inputPattern, true);

      if (info == null)
        continue;
      ContactBrief c = new ContactBrief(id, phoneNumber, photoId, sortKey);
      c.setSearchMatch(info);

      searchResults.add(c);
      currentPhones.add(tmpFinishInfo);
    }
  }

  /**
   * Reads every system contact into a map keyed by contact id string. On any exception it logs the
   * error and returns the rows read so far. An empty map makes filterCandidates drop every
   * ContactManager phone.
   */
  private HashMap<String, PhoneInfo> loadPhoneBook()
  {
    HashMap phoneBookMap = new HashMap();
    PhoneInfo phoneInfo = null;

    Cursor contactCursor = null;
    try {
      ContentResolver resolver = this.context.getContentResolver();
      String[] projection = { "_id", "has_phone_number", "photo_id", "display_name", "sort_key" };

      contactCursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, projection, null, null, null);

      if (contactCursor != null)
        if (contactCursor.moveToFirst()) {
          int idIndex = contactCursor.getColumnIndex("_id");
          int nameIndex = contactCursor.getColumnIndex("display_name");
          int sortKeyIndex = contactCursor.getColumnIndex("sort_key");
          int photoIdIndex = contactCursor.getColumnIndex("photo_id");
          int hasPhoneIndex = contactCursor.getColumnIndex("has_phone_number");
          do
          {
            long id = contactCursor.getLong(idIndex);
            String name = contactCursor.getString(nameIndex);
            String sortKey = contactCursor.getString(sortKeyIndex);
            long photoId = contactCursor.getLong(photoIdIndex);
            int hasPhoneNumber = contactCursor.getInt(hasPhoneIndex);
            String contactId = String.valueOf(id);
            phoneInfo = new PhoneInfo(0L, id, 0L, "", name, 0, sortKey, photoId);

            phoneInfo.setMarked(hasPhoneNumber != 0);
            phoneInfo.clearPhotoPath(null);
            phoneInfo.clearAvatarPath(null);

            phoneBookMap.put(contactId, phoneInfo); 
          } while (contactCursor.moveToNext());
        }
    } catch (Exception e) { 
      LogApi.e("Contact_SearchHelper", "getPhonesInPhoneBook Exception " + e);
    } finally {
      if (contactCursor != null) {
        contactCursor.close();
      }
    }
    return phoneBookMap;

  }

}
