package com.huawei.rcs.comm.token.codec;

import java.util.Base64;

/**
 * Base64 for the token signature chunks: encode writes one line with no breaks (never '|' or
 * ','), decode also takes input wrapped over several lines.
 */
public final class WBase64
{
    private WBase64()
    {
    }

    public static String encode(byte[] data)
    {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String data)
    {
        return Base64.getMimeDecoder().decode(data);
    }
}
