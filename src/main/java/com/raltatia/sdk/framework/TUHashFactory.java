/*
 * Derives hex fingerprints from a file: its contents are reduced to a CRC32 hex string, whose
 * UTF-8 bytes are scrambled by shuffleBits and then hashed with SHA-256. createFileHash hashes the
 * CRC string alone. getSalt first places the CRC string between a deployment key and an app
 * identifier, then lowercases the hash. All members are static and share no state beyond the log
 * tag.
 */
package com.raltatia.sdk.framework;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.zip.CRC32;

class TUHashFactory {
    private static final String TAG = "HashFactory";

    /**
     * Each byte is right-rotated by its own index and then inverted, so equal bytes at different
     * positions come out differently. An empty input yields one zero byte rather than an empty
     * array.
     */
    private static byte[] shuffleBits(byte[] byteArray) {
        if (byteArray.length == 0) {
            return new byte[1];
        }
        byte[] buffer = new byte[byteArray.length];
        for (int i = 0; i < byteArray.length; i++) {
            buffer[i] = (byte) (~rightRotateBits(byteArray[i], i));
        }
        return buffer;
    }

    public static byte rightRotateBits(byte input, int howMany) {
        // The shift is reduced only once it reaches 8, so index 9 rotates by 1. For input 0x01 and
        // a shift of 1, 0x01 >> 1 is 0 and the byte cast of 0x01 << 7 is 0x80, giving 0x80.
        if (howMany >= 8 || howMany <= -8) {
            howMany %= 8;
        }
        return (byte) ((input >> howMany) | ((byte) (input << (8 - howMany))));
    }

    private static String computeCRC32(File file) {
        FileInputStream stream = null;
        // Stays "0" when the file cannot be opened or a read fails, so all such files feed the
        // same text into the later hashing.
        String crcString = "0";
        try {
            try {
                stream = new FileInputStream(file);
            } catch (FileNotFoundException fne) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Error find file: " + file.getPath(), fne);
                return crcString;
            } catch (Exception ex) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Exception while accessing file: " + file.getPath(), ex);
                return crcString;
            }
            try {
                CRC32 crc = new CRC32();
                // Reads in 64 KiB chunks, and only the cnt bytes actually filled are fed to the
                // checksum.
                byte[] b = new byte[65536];
                while (true) {
                    int cnt = stream.read(b);
                    if (cnt == -1) {
                        break;
                    }
                    crc.update(b, 0, cnt);
                }
                // Zero-padded to eight lowercase hex digits, so a checksum of 0x1A becomes
                // 0000001a.
                crcString = String.format("%08x", Long.valueOf(crc.getValue()));
            } catch (Exception ex) {
                // A failed read keeps the default value
            }
            return crcString;
        } finally {
            // Runs on every return path, including the early returns after a failed open.
            TUUtilityFunctions.ioStreamSafeClose(stream);
        }
    }

    public static String createFileHash(File file) {
        String crc = computeCRC32(file);
        return sha256HashAString(shuffleBits(crc.getBytes(Charset.forName("UTF-8"))));
    }

    public static String getSalt(File file, String deploymentKey, String appIdentifier) {
        String constructedMessage = deploymentKey + computeCRC32(file) + appIdentifier;
        String hashedMessage = sha256HashAString(shuffleBits(constructedMessage.getBytes(Charset.forName("UTF-8"))));
        // A null result from the hash step is passed through unchanged.
        if (hashedMessage != null) {
            return hashedMessage.toLowerCase();
        }
        return hashedMessage;
    }

    public TUHashFactory() {
    }

    /**
     * Returns 64 uppercase hex characters, or null if the digest cannot be computed. %02X formats
     * a Byte as its unsigned value, so -1 becomes FF.
     */
    public static String sha256HashAString(byte[] stringToHash) {
        try {
            MessageDigest msgDigest = MessageDigest.getInstance("SHA-256");
            byte[] digest = msgDigest.digest(stringToHash);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format("%02X", Byte.valueOf(b)));
            }
            return sb.toString();
        } catch (Exception ex) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Error in hashAString()", ex);
            return null;
        }
    }
}
