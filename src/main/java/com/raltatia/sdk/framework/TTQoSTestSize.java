package com.raltatia.sdk.framework;

/**
 * Supported throughput-test sizes, in MiB transferred each way.
 */
enum TTQoSTestSize {
    /**
     * These numbers are what gets stored and matched, so changing one changes stored sizes.
     */
    SIZE_1MB(1),
    SIZE_2MB(2),
    SIZE_5MB(5),
    SIZE_10MB(10),
    SIZE_20MB(20);

    private final int numberValue;

    TTQoSTestSize(int numberValue) {
        this.numberValue = numberValue;
    }

    public int getNumberValue() {
        return numberValue;
    }

    /** The size for a number of MiB; an unsupported number gives the smallest size. */
    public static TTQoSTestSize getTestSizeFromInt(int size) {
        for (TTQoSTestSize s : values()) {
            if (s.numberValue == size) {
                return s;
            }
        }
        // E.g. 3 MiB falls back to SIZE_1MB.
        return SIZE_1MB;
    }
}
