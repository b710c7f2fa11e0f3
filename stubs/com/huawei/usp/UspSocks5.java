/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.usp;

public class UspSocks5 {
    /** The code the engine answers with; a run sets it to play a failure. */
    public static int result = 0;
    public static boolean active;
    public static Object[] lastTest;

    public static int initial() {
        active = result == 0;
        return result;
    }

    public static int deactivate() {
        active = false;
        return result;
    }

    public static int test(String ip, String user, String pwd, int port) {
        lastTest = new Object[] {ip, user, pwd, Integer.valueOf(port)};
        return result;
    }
}
