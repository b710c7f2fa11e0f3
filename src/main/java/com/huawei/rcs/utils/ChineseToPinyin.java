/*
 * Maps one character to its pinyin readings by looking up the character's uppercase hex code in a
 * Properties table loaded from the class resource "pinyin.txt". getInstance builds the object
 * lazily, and the constructor loads the table. getPinyinStringArray then asks
 * getPinyinRecordFromChar for a checked record shaped like "(a,b)" and splits the text between the
 * outer parentheses on commas.
 */
package com.huawei.rcs.utils;

import android.annotation.SuppressLint;

import com.huawei.rcs.log.LogApi;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

@SuppressLint("DefaultLocale")
public class ChineseToPinyin {
    /**
     * Table keyed by hex code point, with a parenthesised, comma-separated record as each value.
     * It stays null only if opening the stream throws before the table is created.
     */
    private Properties unicodeToPinyin = null;
    private static ChineseToPinyin instance = null;
    private static final String TAG = "ChineseToPinyin";
    
    private ChineseToPinyin() {
        BufferedInputStream bufInput = null;
        try {
            bufInput = getResourceInputStream("pinyin.txt");
            unicodeToPinyin = new Properties();
            // Load errors are only logged, so construction still finishes and lookups may simply
            // find nothing.
            unicodeToPinyin.load(bufInput);
        } catch (FileNotFoundException exp) {
            LogApi.e(TAG, exp.getMessage());
        } catch (IOException exp) {
            LogApi.e(TAG, exp.getMessage());
        } finally {
            // Closing in finally releases the stream on both the success path and the failure
            // path.
            if (bufInput != null) {
                try {
                    bufInput.close();
                } catch (IOException e) {
                    LogApi.e(TAG, e.getMessage());
                }
            }
        }
    }

    private BufferedInputStream getResourceInputStream(String fileName) throws FileNotFoundException {
        InputStream stream = getClass().getResourceAsStream(fileName);
        return new BufferedInputStream(stream);
    }
    
    protected String[] getPinyinStringArray(char charater) {
        String pinyinRecord = getPinyinRecordFromChar(charater);
        if (null != pinyinRecord) {
            // With a record "(ab1,cd2)", the text between the first "(" and the last ")" is
            // "ab1,cd2", which splits into ["ab1", "cd2"].
            int index_prefix = pinyinRecord.indexOf("(");
            int index_suffix = pinyinRecord.lastIndexOf(")");

            String pinyinValues = pinyinRecord.substring(index_prefix
                    + "(".length(), index_suffix);
            return pinyinValues.split(",");
        }
        // Null means no usable record, so callers must check before iterating.
        return null;
    }

    private boolean isValid(String value) {
        // Rejects a missing record, the literal "(none0)" entry and anything not wrapped in
        // parentheses, so the substring in getPinyinStringArray always finds both delimiters.
        return null != value && !value.equals("(none0)") &&
                value.startsWith("(") && value.endsWith(")");
    }

    private String getPinyinRecordFromChar(char charater) {
        int ch = (int) charater;
        // For example, char 0x4e2d becomes "4E2D". Table keys must be written in uppercase hex
        // with no prefix to match.
        String hexKey = Integer.toHexString(ch).toUpperCase();
        String pinyinRecord = unicodeToPinyin.getProperty(hexKey);
        return isValid(pinyinRecord) ? pinyinRecord : null;
    }

    protected static ChineseToPinyin getInstance() {
        // Created on first use without locking.
        if (null == instance) {
            instance = new ChineseToPinyin();
        }
        return instance;
    }
}
