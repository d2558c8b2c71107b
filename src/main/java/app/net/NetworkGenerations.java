/*
 * Maps integer radio network types to coarse generation enums in two independent ways.
 * toServiceState switches on TelephonyManager constants into NetworkGeneration.
 * toNetworkGeneration switches on raw integers 1 to 15 into NetworkGeneration2.
 */
package app.net;

import android.telephony.TelephonyManager;

public final class NetworkGenerations {

    /**
     * toServiceState never returns OUT_OF_SERVICE, EMERGENCY_CALLS_ONLY or CELL_RADIO_OFF.
     */
    public enum NetworkGeneration {
        OUT_OF_SERVICE,
        EMERGENCY_CALLS_ONLY,
        CELL_RADIO_OFF,
        UNKNOWN,
        TWO_G,
        THREE_G,
        FOUR_G,
        THREE_POINT5_G,
        IWLAN
    }

    /**
     * Adds the _P grades TWO_G_P and THREE_G_P after the matching plain generations; in this file
     * only toNetworkGeneration produces these values.
     */
    public enum NetworkGeneration2 {
        UNKNOWN,
        TWO_G,
        TWO_G_P,
        THREE_G,
        THREE_G_P,
        FOUR_G
    }


    /**
     * Any type without a case, e.g. NETWORK_TYPE_NR or NETWORK_TYPE_GSM, falls to default and
     * yields UNKNOWN, the same as NETWORK_TYPE_UNKNOWN.
     */
    public static NetworkGeneration toServiceState(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return NetworkGeneration.TWO_G;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return NetworkGeneration.TWO_G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return NetworkGeneration.THREE_G;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return NetworkGeneration.TWO_G;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return NetworkGeneration.THREE_G;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return NetworkGeneration.THREE_G;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return NetworkGeneration.TWO_G;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return NetworkGeneration.THREE_G;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return NetworkGeneration.THREE_G;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return NetworkGeneration.THREE_G;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkGeneration.TWO_G;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return NetworkGeneration.THREE_G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkGeneration.FOUR_G;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return NetworkGeneration.THREE_G;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                // HSPAP is the only type mapped to THREE_POINT5_G; the other HSPA variants stay
                // THREE_G.
                return NetworkGeneration.THREE_POINT5_G;
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                // IWLAN gets its own value rather than a cellular generation.
                return NetworkGeneration.IWLAN;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                return NetworkGeneration.UNKNOWN;
        }
    }

    /**
     * Matches raw numbers rather than named constants; 0, negatives and anything above 15 return
     * UNKNOWN.
     */
    public static NetworkGeneration2 toNetworkGeneration(int serviceState) {
        switch (serviceState) {
            case 1:
                return NetworkGeneration2.TWO_G;
            // 2 is the only input giving TWO_G_P; 1, 4, 7 and 11 give plain TWO_G.
            case 2:
                return NetworkGeneration2.TWO_G_P;
            case 3:
                return NetworkGeneration2.THREE_G;
            case 4:
                return NetworkGeneration2.TWO_G;
            case 5:
                return NetworkGeneration2.THREE_G;
            case 6:
                return NetworkGeneration2.THREE_G;
            case 7:
                return NetworkGeneration2.TWO_G;
            case 8:
                // 8, 9, 10, 12, 14 and 15 give THREE_G_P, while 3, 5 and 6 give THREE_G and only
                // 13 gives FOUR_G.
                return NetworkGeneration2.THREE_G_P;
            case 9:
                return NetworkGeneration2.THREE_G_P;
            case 10:
                return NetworkGeneration2.THREE_G_P;
            case 11:
                return NetworkGeneration2.TWO_G;
            case 12:
                return NetworkGeneration2.THREE_G_P;
            case 13:
                return NetworkGeneration2.FOUR_G;
            case 14:
                return NetworkGeneration2.THREE_G_P;
            case 15:
                return NetworkGeneration2.THREE_G_P;
            default:
                return NetworkGeneration2.UNKNOWN;
        }
    }
}
