/*
 * Range checks for radio measurements. Every method is an inclusive bounds test through in, so
 * both ends pass: isValidRsrp accepts -140 and -43 but rejects -44.5-style values only as ints,
 * and rejects -42 and -141. Timing advance alone depends on a second argument, the network
 * generation.
 */
package com.raltatia.sdk.framework;

/**
 * Valid ranges of reported radio measurements (3GPP / platform limits); values outside are
 * stored as the error code.
 */
final class TUSignalStrength {

    private TUSignalStrength() {
    }

    /**
     * Inclusive at both ends, and min must not exceed max, or nothing passes.
     */
    private static boolean in(int value, int min, int max) {
        return value >= min && value <= max;
    }

    public static boolean isValidDbm(int dbm) {
        return in(dbm, -140, -20);
    }

    public static boolean isValidAsu(int asu) {
        return in(asu, 0, 97);
    }

    public static boolean isValidRsrp(int rsrp) {
        return in(rsrp, -140, -43);
    }

    public static boolean isValidRsrq(int rsrq) {
        return in(rsrq, -34, 3);
    }

    /** In tenths of a dB. */
    public static boolean isValidRssnr(int rssnr) {
        return in(rssnr, -200, 300);
    }

    public static boolean isValidCqi(int cqi) {
        return in(cqi, 0, 15);
    }

    public static boolean isValidRscp(int rscp) {
        return in(rscp, -120, -24);
    }

    /** In tenths of a dB. */
    public static boolean isValidEcio(int ecio) {
        return in(ecio, -160, 0);
    }

    public static boolean isValidEcno(int ecno) {
        return in(ecno, -24, 1);
    }

    public static boolean isValidSsRsrp(int ssRsrp) {
        return in(ssRsrp, -156, -31);
    }

    public static boolean isValidSsRsrq(int ssRsrq) {
        return in(ssRsrq, -43, 20);
    }

    public static boolean isValidSsSinr(int ssSinr) {
        return in(ssSinr, -23, 40);
    }

    public static boolean isValidCsiRsrp(int csiRsrp) {
        return in(csiRsrp, -156, -31);
    }

    public static boolean isValidCsiSinr(int csiSinr) {
        return in(csiSinr, -23, 23);
    }

    /** Timing advance; its range depends on the radio generation. */
    public static boolean isValidTa(int ta, TUEnums.NETWORK_CLASS networkClass) {
        // A null networkClass throws NullPointerException here, because Java cannot switch on a
        // null enum.
        switch (networkClass) {
            case _2G:
                return in(ta, 0, 219);
            case _5G:
                return in(ta, 0, 3846);
            // _3G, _4G and UNKNOWN share 0–1282. For example, a timing advance of 500 is valid for
            // _4G but invalid for _2G.
            default:
                return in(ta, 0, 1282);
        }
    }
}
