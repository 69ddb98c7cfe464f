// Stand-in for Play services base (play-services-basement): Base64 text of bytes and back.
package com.google.android.gms.common.util;

import java.util.Base64;

public final class Base64Utils {
    private Base64Utils() {
    }

    public static String encode(byte[] data) {
        return data == null ? null : Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String encoded) {
        return encoded == null ? null : Base64.getMimeDecoder().decode(encoded);
    }
}
