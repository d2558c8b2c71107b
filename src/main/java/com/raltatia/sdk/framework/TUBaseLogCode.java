package com.raltatia.sdk.framework;

/**
 * Log level codes: each level owns a numeric range (low..high) so a code tells its level.
 */
final class TUBaseLogCode {

    private TUBaseLogCode() {
    }

    /** Debug range. */
    static final class DEBUG {
        /**
         * Ranges are inclusive and do not overlap; a code outside 100..499 belongs to no level.
         */
        public static final int low = 100;
        public static final int high = 199;
    }

    /** Info range. */
    static final class INFO {
        public static final int low = 200;
        public static final int high = 299;
    }

    /** Warning range. */
    static final class WARNING {
        public static final int low = 300;
        public static final int high = 399;
    }

    /** Error range. */
    static final class ERROR {
        public static final int low = 400;
        public static final int high = 499;
    }

    /**
     * E.g. 250 is info, 300 is a warning, 499 an error.
     */
    public static boolean isInfo(int code) {
        return code >= INFO.low && code <= INFO.high;
    }

    public static boolean isWarning(int code) {
        return code >= WARNING.low && code <= WARNING.high;
    }

    public static boolean isError(int code) {
        return code >= ERROR.low && code <= ERROR.high;
    }
}
