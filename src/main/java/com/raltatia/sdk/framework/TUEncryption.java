/*
 * Builds a string of length lowercase hex digits, each drawn from random.nextInt(16) and rendered
 * by Character.forDigit; a length of 0 gives an empty string.
 */
package com.raltatia.sdk.framework;

import java.security.SecureRandom;

/**
 * Random identifiers.
 */
final class TUEncryption {

    private TUEncryption() {
    }

    /** {@code length} random hex digits. */
    public static String generateHexString(int length, SecureRandom random) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(Character.forDigit(random.nextInt(16), 16));
        }
        return sb.toString();
    }
}
