/*
 * Holds one group-to-contact row as a group name and a contact uri, and turns it into
 * ContentValues for GroupMappingTable. Static helpers check whether a timestamp has gone stale,
 * convert text to pinyin and capitalize a first letter. Timestamps are decimal strings of epoch
 * milliseconds, produced by currentTimestamp and compared by isExpired.
 */
package com.huawei.rcs.eab;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.utils.PinyinHelper;

/**
 *  Row of EabGroupMappingTable
 *
 */

@SuppressLint("DefaultLocale")
public class GroupMapping {
    private String groupName;
    private String contactUri;

    /**
     * The keys match the EabGroupMappingTable column names. A null mapping is logged and yields
     * null, and null fields are stored as SQL NULL.
     */
    protected static ContentValues toContentValues(final GroupMapping group) {
        if (null == group) {
            LogApi.i("EAB_EabGroupMapping", "getContentValues group is null.");
            return null;
        }
        ContentValues cv = new ContentValues();
        cv.put("GroupName", group.groupName);
        cv.put("ContactUri", group.contactUri);
        return cv;
    }

    // Setters
    protected final void setGroupName(final String groupName) {
        this.groupName = groupName;
    }

    // Getters
    public final String getGroupName() {
        return groupName;
    }

    // Setters
    protected final void setContactUri(final String contactUri) {
        this.contactUri = contactUri;
    }

    public final String getContactUri() {
        return contactUri;
    }

    /**
     * Expiry is a strict greater-than test on curTime minus cacheTime. The limit is one hour when
     * EabManager.isFlagEnabled() is true and 24 hours otherwise. With a cache time of 1000 and a
     * current time of 3601001, the gap is 3600001 ms: expired under the one-hour limit but not
     * under the 24-hour one. Null input counts as expired, and non-numeric input makes
     * Long.valueOf throw NumberFormatException.
     */
    public static boolean isExpired(final String cacheTimeStamp, final String curTimeStamp) {
        if (cacheTimeStamp == null || curTimeStamp == null) {
            return true;
        } else {
            final long cacheTime = Long.valueOf(cacheTimeStamp);
            final long curTime = Long.valueOf(curTimeStamp);
            if (EabManager.isFlagEnabled()) {
                if ((curTime - cacheTime) > (60 * 60 * 1000)) {
                    return true;
                } else {
                    return false;
                }
            }

            if ((curTime - cacheTime) > (24 * 60 * 60 * 1000)) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static String currentTimestamp() {
        long time = System.currentTimeMillis();
        return String.valueOf(time);
    }

    /**
     * Converts a string to a lowercase pinyin string, spaces removed
     *
     * @param string the text to convert
     * @return the pinyin string, or the text without spaces if a conversion fails
     */
    @SuppressLint("DefaultLocale")
    public static String toPinyin(final String string) {
        // Null or empty input is returned unchanged. Each character is replaced by the first entry
        // PinyinHelper gives for it, or kept as it is when the helper returns null. Any exception
        // returns the space-stripped text without lowering its case.
        if (!TextUtils.isEmpty(string)) {
            StringBuffer pingyinString = new StringBuffer();
            String noSpaces = string.replace(" ", "");
            char[] nameChar = noSpaces.toCharArray();
            for (int i = 0; i < nameChar.length; i++) {
                try {
                    String[] pinyinArray = PinyinHelper.toPinyinStringArray(nameChar[i]);
                    if (pinyinArray != null) {
                        pingyinString.append(pinyinArray[0]);
                    } else {
                        pingyinString.append(String.valueOf(nameChar[i]));
                    }
                } catch (Exception ex) {
                    return noSpaces;
                }
            }
            return pingyinString.toString().toLowerCase();
        }
        return string;
    }

    /**
     * Capitalizes the first letter of a string
     *
     * @param string the text
     * @return the text with its first letter in upper case
     */
    public static String capitalize(final String string) {
        // The input must be non-empty, because chars[0] is read without a length check. Only ASCII
        // a to z change, by subtracting 32, so "abc" becomes "Abc".
        char[] chars = string.toCharArray();
        if (chars[0] >= 'a' && chars[0] <= 'z') {
            chars[0] -= ('a' - 'A');
        }

        return new String(chars);
    }
}
