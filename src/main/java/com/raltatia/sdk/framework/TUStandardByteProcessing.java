package com.raltatia.sdk.framework;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads response bodies into bytes and turns them into UTF-8 text.
 */
final class TUStandardByteProcessing {

    private TUStandardByteProcessing() {
    }

    /** Reads the whole stream; {@code expectedLength} only sizes the buffer (-1 if unknown). */
    public static byte[] getDataFromInputStream(InputStream input, int expectedLength) throws IOException {
        // A null stream gives an empty array, not null.
        if (input == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(expectedLength > 0 ? expectedLength : 1024);
        byte[] buffer = new byte[4096];
        int read;
        // The stream is read to its end but not closed; closing it is left to the caller.
        while ((read = input.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    public static String getString(byte[] data) {
        // Malformed UTF-8 bytes become replacement characters rather than an error.
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }
}
