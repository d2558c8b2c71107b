/*
 * ONE_MIB is 1,048,576 bytes, held as a long.
 */
package com.raltatia.sdk.framework;

/**
 * Size constants.
 */
final class TUNumbers {
    public static final long ONE_MIB = 1024L * 1024L;

    private TUNumbers() {
    }
}
