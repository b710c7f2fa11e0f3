/*
 * Derives search spellings from a sort key by splitting it into runs of letters, digits and
 * punctuation. Both methods share one static matcher and buffer, so they are synchronized on the
 * class, and each call clears the buffer before use.
 */
package com.huawei.rcs.contact;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SortkeyUtils {
    public static final String SEPARATOR = "`";
    /**
     * Flag 2 is Pattern.CASE_INSENSITIVE. Spaces and any character outside the class, such as
     * ideographs, end a run.
     */
    private static final Matcher matcher = Pattern.compile("[`~!@#$%^&*()+=|{}\':;\',\\[\\]\".<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？a-zA-Z_0-9//-]+", 2).matcher("");
    private static StringBuffer buffer = new StringBuffer();

    /**
     * Appends a whole run when the number contains it, otherwise only its first character. For
     * example, "zhang san" with "138" gives "zs", while "wang 138" gives "w138".
     */
    public static synchronized String parseShortLetter(String name, String number) {
        if (buffer == null) {
            return "";
        }
        buffer.delete(0, buffer.length());
        matcher.reset(name);
        while (matcher.find()) {
            String handledString = matcher.group();
            if (number.contains(handledString)) {
                buffer.append(handledString);
            } else {
                buffer.append(handledString, 0, 1);
            }
        }
        return buffer.toString();
    }

    /**
     * Returns "" for a null or blank name and returns the name unchanged when it equals the
     * number. Otherwise each run is followed by the separator, e.g. "zhang san" gives
     * "zhang`san`".
     */
    public static synchronized String parseFullLetter(String name, String number) {
        if (buffer == null) {
            return "";
        }
        if (name != null) {
            if (!"".equals(name.trim())) {
                if (name.equals(number)) {
                    return name;
                }
                buffer.delete(0, buffer.length());
                matcher.reset(name);
                while (matcher.find()) {
                    buffer.append(matcher.group()).append("`");
                }
                return buffer.toString();
            }
        }
        return "";
    }
}
