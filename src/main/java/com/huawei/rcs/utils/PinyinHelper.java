package com.huawei.rcs.utils;

/**
 * Public entry to the pinyin table of ChineseToPinyin.
 */
public final class PinyinHelper {
    private PinyinHelper() {
    }

    /**
     * Loads the table now, so later lookups do not wait for it.
     */
    public static void init() {
        ChineseToPinyin.getInstance();
    }

    /**
     * The readings of a character, e.g. {"zhong1", "zhong4"}, or null when it has none.
     */
    public static String[] toPinyinStringArray(char c) {
        return ChineseToPinyin.getInstance().getPinyinStringArray(c);
    }
}
