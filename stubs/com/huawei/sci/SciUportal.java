/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

import java.net.URI;

/** The engine's portal part. Its status is changed by the network side, played by the tests. */
public class SciUportal {
    public static boolean initialised;
    /** The engine's portal status (the STATUS_* values of UportalApi). */
    public static int status;
    /** The last value handed to setLoginStatus, or -1 before any. */
    public static int loginStatus = -1;

    public static int initial() {
        initialised = true;
        return 0;
    }

    public static int destroy() {
        initialised = false;
        return 0;
    }

    public static int getStatus() {
        return status;
    }

    public static int setLoginStatus(int loginStatus) {
        SciUportal.loginStatus = loginStatus;
        return 0;
    }

    /**
     * Splits an http or https URL into scheme, address, port and URI (path and query); an absent
     * port gives the scheme's default. Returns 0 on success, 1 when the URL does not parse.
     */
    public static int parseHttpUrl(String url, String[] out) {
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            boolean https = "https".equalsIgnoreCase(scheme);
            if (!(https || "http".equalsIgnoreCase(scheme)) || uri.getHost() == null) {
                return 1;
            }
            out[0] = scheme;
            out[1] = uri.getHost();
            out[2] = String.valueOf(uri.getPort() != -1 ? uri.getPort() : https ? 443 : 80);
            out[3] = (uri.getRawPath() == null ? "" : uri.getRawPath())
                    + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            return 0;
        } catch (Exception e) {
            return 1;
        }
    }
}
