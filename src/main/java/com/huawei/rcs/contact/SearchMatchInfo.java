/*
 * Stores a matched text range for search highlighting; the getters check the bounds and return 0
 * for a missing content or an out-of-range offset.
 */
package com.huawei.rcs.contact;

import com.huawei.rcs.log.LogApi;

import java.io.Serializable;

public class SearchMatchInfo implements Serializable {
    private String content;
    private int begin;
    private int end;

    public SearchMatchInfo(String content, int begin, int end) {
        this.content = content;
        this.begin = begin;
        this.end = end;
    }

    public int getBegin() {
        // begin must lie in [0, length); for content "abc", begin 3 is logged and returns 0.
        if (this.content == null || this.begin < 0 || this.begin >= this.content.length()) {
            LogApi.d("Contact_SearchMatchInfo", "content=" + this.content + ", begin=" + this.begin);
            return 0;
        }
        return this.begin;
    }

    public int getEnd() {
        // end may equal the length, so for content "abc", end 3 is returned and end 4 gives 0.
        if (this.content == null || this.end < 0 || this.end > this.content.length()) {
            LogApi.d("Contact_SearchMatchInfo", "content=" + this.content + ", end=" + this.end);
            return 0;
        }
        return this.end;
    }

    public String getContent() {
        return this.content;
    }
}
