/*
 * Implements TlsHelper.load by calling SciDefaultTls.load, then returning zero unconditionally.
 */
package com.huawei.rcs.tls;

import com.huawei.rcs.system.TlsHelper;
import com.huawei.sci.SciDefaultTls;

public class DefaultTlsHelper implements TlsHelper {
    @Override
    public int load() {
        SciDefaultTls.load();
        return 0;
    }
}
