/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.usp;

public class UspHttp {
    public static int initial() {
        return 0;
    }
}
