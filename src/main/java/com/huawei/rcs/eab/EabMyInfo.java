package com.huawei.rcs.eab;

/**
 * My own address book entry: what getMyInfo returns and what the app edits and hands to
 * modifyMyInfo.
 */
public class EabMyInfo extends EabContact {
    private static final long serialVersionUID = 1L;

    public EabMyInfo() {
    }
}
