/*
 * Converts between text and a Base64 variant in which '+', '/' and '=' are swapped for '.', '_'
 * and '-'. It also parses hex strings into bytes. Decoding first maps the variant back to standard
 * Base64, then uses Android's Base64 with flags 0 (DEFAULT).
 */
package com.raltatia.sdk.framework;

import android.util.Base64;


import java.io.UnsupportedEncodingException;

class TUConversions {
    private static final String TAG = "TUConversions";

    private static String base64ToY64(String str) {
        return str.replace('+', '.').replace('/', '_').replace('=', '-');
    }

    /**
     * Decodes as UTF-8. Malformed Base64 makes Base64.decode throw IllegalArgumentException, which
     * is not caught here.
     */
    public static String decodeToString(String str) {
        try {
            return new String(Base64.decode(y64ToBase64(str), 0), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, new StringBuilder("Failed to decode string").append(e.getMessage()).toString(), e);
            return "";
        }
    }

    /**
     * Expects an even number of hex digits: an odd length makes charAt(i + 1) throw. For example,
     * "0aFF" gives {0x0A, (byte) 0xFF}, which is -1 as a signed byte.
     */
    public static byte[] hexStringToByteArray(String str) {
        int length = str.length();
        byte[] bytes = new byte[(length / 2)];
        for (int i = 0; i < length; i += 2) {
            bytes[(i / 2)] = (byte)((Character.digit(str.charAt(i), 16) << 4) + Character.digit(str.charAt(i + 1), 16));
        }
        return bytes;
    }

    private static String y64ToBase64(String str) {
        return str.replace('.', '+').replace('_', '/').replace('-', '=');
    }

    public TUConversions() {}

    public static byte[] decode(String str) {
        return Base64.decode(y64ToBase64(str), 0);
    }

    /**
     * getBytes uses the platform default charset, and DEFAULT flags wrap long output in lines and
     * end it with a newline.
     */
    public static String encode(String str) {
        return y64ToBase64(Base64.encodeToString(str.getBytes(), 0));
    }
}
