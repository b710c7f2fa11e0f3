package com.huawei.rcs.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CORE-31 (pinyin part): readings from the pinyin table. */
@RunWith(RobolectricTestRunner.class)
public class PinyinTest {

    /** CORE-31: a character's readings in table order; none for a character not in the table. */
    @Test
    public void core31_chineseToPinyin() {
        assertArrayEquals(new String[] {"zhong1", "zhong4"}, ChineseToPinyin.getInstance().getPinyinStringArray('中'));
        assertNull(ChineseToPinyin.getInstance().getPinyinStringArray('A'));
    }
}
