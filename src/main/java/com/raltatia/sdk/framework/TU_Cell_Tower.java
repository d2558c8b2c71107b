package com.raltatia.sdk.framework;

/**
 * Valid ranges of cell identities (MCC/MNC, cell id, location/tracking area code) by generation.
 */
final class TU_Cell_Tower {

    private TU_Cell_Tower() {
    }

    public static boolean isValidMCCString(String mcc) {
        // Exactly three digits, and "000" is rejected.
        return mcc != null && mcc.matches("\\d{3}") && !"000".equals(mcc);
    }

    public static boolean isValidMNCString(String mnc, TUEnums.NETWORK_CLASS networkClass) {
        return mnc != null && mnc.matches("\\d{2,3}");
    }

    /** The cell id, or the error code when outside its generation's range. */
    public static long validateCIDRange(long cid, TUEnums.NETWORK_CLASS networkClass) {
        long max;
        // Bit widths per generation: 2G 16 bits (65535), 5G 36 bits (2^36−1), others 28 bits
        // (2^28−1). Negative ids give the error code.
        switch (networkClass) {
            case _2G:
                max = 65535L;
                break;
            case _5G:
                max = 68719476735L;
                break;
            default:
                max = 268435455L;
                break;
        }
        return cid >= 0 && cid <= max ? cid : T_StaticDefaultValues.getDefaultErrorCode();
    }

    /** The LAC/TAC, or the error code when outside its generation's range. */
    public static int validateLACRange(int lac, TUEnums.NETWORK_CLASS networkClass) {
        // 5G allows 24 bits (16777215), the rest 16 bits (65535).
        int max = networkClass == TUEnums.NETWORK_CLASS._5G ? 16777215 : 65535;
        return lac >= 0 && lac <= max ? lac : T_StaticDefaultValues.getDefaultErrorCode();
    }
}
