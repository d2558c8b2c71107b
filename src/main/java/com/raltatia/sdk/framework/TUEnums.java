/*
 * Groups the SDK's coded enums. Each constant gets an explicit int through its constructor and
 * getValue returns it, so reordering constants never changes stored codes.
 * DisplayedNetwork.getType maps an int back to a constant, and
 * NETWORK_CLASS.getNetworkClassFromTechnology buckets a connection technology into a generation.
 * ERROR is -32768 and NOT_PERFORMED is -16384 in every enum that has them. UNKNOWN varies: it is 0
 * in APP_STATE, -1 in PHONE_TYPE and WIFI_CHANNEL_WIDTH, and -32768 in NR_STATE, DisplayedNetwork
 * and LIGHT_SENSOR_ACCURACY. Compare constants, not raw ints, across types.
 */
package com.raltatia.sdk.framework;

/**
 * The SDK's coded values: each constant carries the int stored in the database for it.
 */
final class TUEnums {

    private TUEnums() {
    }

    /** app state codes. */
    enum APP_STATE {
        UNKNOWN(0),
        FOREGROUND(1),
        BACKGROUND(2);

        private final int value;

        APP_STATE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** appstandbybucket codes. */
    enum AppStandByBucket {
        /**
         * Placing ERROR and NOT_PERFORMED far below zero keeps them apart from the real bucket
         * codes 5–50. Those codes equal the platform's UsageStatsManager standby bucket constants.
         */
        ERROR(-32768),
        NOT_PERFORMED(-16384),
        UNKNOWN(0),
        EXEMPTED(5),
        ACTIVE(10),
        WORKING_SET(20),
        FREQUENT(30),
        RARE(40),
        RESTRICTED(45),
        NEVER(50);

        private final int value;

        AppStandByBucket(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** cell connection status codes. */
    enum CELL_CONNECTION_STATUS {
        /**
         * Only NOT_PERFORMED exists here, so getValue can only yield -16384.
         */
        NOT_PERFORMED(-16384);

        private final int value;

        CELL_CONNECTION_STATUS(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** csg restriction codes. */
    enum CSG_RESTRICTION {
        /**
         * The prefix CSG_ is part of each name, so the shared NOT_PERFORMED code is reached here
         * as CSG_NOT_PERFORMED.
         */
        CSG_NOT_PERFORMED(-16384),
        CSG_NOT_RESTRICTED(0),
        CSG_RESTRICTED(1);

        private final int value;

        CSG_RESTRICTION(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** esim state codes. */
    enum ESIM_STATE {
        ERROR(-32768),
        NOT_PERFORMED(-16384),
        UNKNOWN(0),
        ACTIVE(1),
        NOT_ACTIVE(2);

        private final int value;

        ESIM_STATE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** exoplayer network type codes. */
    enum EXOPLAYER_NETWORK_TYPE {
        UNKNOWN(0),
        TYPE_WIFI(2),
        TYPE_2G(3),
        TYPE_3G(4),
        TYPE_4G(5),
        TYPE_5G_SA(9),
        TYPE_5G_NSA(10),
        TYPE_5G_MMWAVE(11);

        private final int value;

        EXOPLAYER_NETWORK_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** light sensor accuracy codes. */
    enum LIGHT_SENSOR_ACCURACY {
        NOT_PERFORMED(-16384),
        UNKNOWN(-32768),
        /**
         * Values -1 to 3 equal SensorManager's SENSOR_STATUS_* accuracy constants. NOT_PERFORMED
         * and UNKNOWN sit far below them so they cannot be mistaken for a sensor status.
         */
        SENSOR_STATUS_NO_CONTACT(-1),
        SENSOR_STATUS_UNRELIABLE(0),
        SENSOR_STATUS_LOW(1),
        SENSOR_STATUS_MEDIUM(2),
        SENSOR_STATUS_HIGH(3);

        private final int value;

        LIGHT_SENSOR_ACCURACY(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** location availability codes. */
    enum LOCATION_AVAILABILITY {
        /**
         * This enum has no UNKNOWN or NOT_PERFORMED; ERROR is its only sentinel.
         */
        ERROR(-32768),
        COARSE_ACCURACY(1),
        FINE_ACCURACY(2);

        private final int value;

        LOCATION_AVAILABILITY(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** nr bearer codes. */
    enum NR_BEARER {
        NOT_PERFORMED(-16384),
        FREQUENCY_RANGE_1(1),
        FREQUENCY_RANGE_2(2);

        private final int value;

        NR_BEARER(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** nr state codes. */
    enum NR_STATE {
        /**
         * TUServiceState converts the text after "nrState=" with valueOf, so these names must
         * match that text exactly. A renamed constant would make the text fall through to UNKNOWN.
         */
        NOT_PERFORMED(-16384),
        UNKNOWN(-32768),
        NONE(0),
        RESTRICTED(1),
        NOT_RESTRICTED(2),
        CONNECTED(3);

        private final int value;

        NR_STATE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** phone type codes. */
    enum PHONE_TYPE {
        ERROR(-32768),
        UNKNOWN(-1),
        /**
         * Values 0–3 equal TelephonyManager's PHONE_TYPE_* constants.
         */
        PHONE_TYPE_NONE(0),
        PHONE_TYPE_GSM(1),
        PHONE_TYPE_CDMA(2),
        PHONE_TYPE_SIP(3);

        private final int value;

        PHONE_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** six ghz band support codes. */
    enum SIX_GHZ_BAND_SUPPORT {
        NOT_PERFORMED(-16384),
        UNKNOWN(0),
        SUPPORTED(1),
        UNSUPPORTED(2);

        private final int value;

        SIX_GHZ_BAND_SUPPORT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** slicing support codes. */
    enum SLICING_SUPPORT {
        ERROR(-32768),
        NOT_PERFORMED(-16384),
        NO(0),
        YES(1);

        private final int value;

        SLICING_SUPPORT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** wifi band support codes. */
    enum WIFI_BAND_SUPPORT {
        ERROR(-32768),
        NOT_PERFORMED(-16384),
        UNSUPPORTED(0),
        SUPPORTED(1);

        private final int value;

        WIFI_BAND_SUPPORT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** wifi channel width codes. */
    enum WIFI_CHANNEL_WIDTH {
        NOT_PERFORMED(-16384),
        UNKNOWN(-1);

        private final int value;

        WIFI_CHANNEL_WIDTH(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** wifi security type codes. */
    enum WIFI_SECURITY_TYPE {
        ERROR(-32768),
        NOT_PERFORMED(-16384);

        private final int value;

        WIFI_SECURITY_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** wifi standard codes. */
    enum WIFI_STANDARD {
        ERROR(-32768),
        NOT_PERFORMED(-16384);

        private final int value;

        WIFI_STANDARD(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** displayednetwork codes. */
    enum DisplayedNetwork {
        /**
         * TUServiceStateData treats NR_NSA, NR_NSA_MMWAVE and NR_ADVANCED as being connected to
         * NR, alongside NR_STATE.CONNECTED.
         */
        NOT_PERFORMED(-16384),
        UNKNOWN(-32768),
        NONE(0),
        LTE_CA(1),
        LTE_ADVANCED_PRO(2),
        NR_NSA(3),
        NR_NSA_MMWAVE(4),
        NR_ADVANCED(5);

        private final int value;

        DisplayedNetwork(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** Maps a TelephonyDisplayInfo override network type to its constant. */
        public static DisplayedNetwork getType(int overrideNetworkType) {
            // Linear scan over all constants: getType(3) returns NR_NSA, and getType(-16384) also
            // matches and returns NOT_PERFORMED.
            for (DisplayedNetwork d : values()) {
                if (d.value == overrideNetworkType) {
                    return d;
                }
            }
            // An unmatched input such as 7 gives UNKNOWN (-32768), not NONE (0), so an
            // unrecognised type stays distinct from no override.
            return UNKNOWN;
        }
    }

    /** network class codes. */
    enum NETWORK_CLASS {
        UNKNOWN(0),
        /**
         * The leading underscore exists because Java identifiers cannot begin with a digit. Each
         * value is the generation number, and 1 has no constant.
         */
        _2G(2),
        _3G(3),
        _4G(4),
        _5G(5);

        private final int value;

        NETWORK_CLASS(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** Generation of a mobile connection technology. */
        public static NETWORK_CLASS getNetworkClassFromTechnology(TUConnectionTechnology technology) {
            // Null is handled before the switch, because switching on a null enum throws
            // NullPointerException.
            if (technology == null) {
                return UNKNOWN;
            }
            switch (technology) {
                case GPRS:
                case EDGE:
                case CDMA:
                case XRTT:
                case IDEN:
                case GSM:
                    return _2G;
                case UMTS:
                case EVDO0:
                case EVDOA:
                case HSDPA:
                case HSUPA:
                case HSPA:
                case EVDOB:
                case EHRPD:
                case HSPAP:
                case TD_SCDMA:
                    return _3G;
                case LTE:
                case LTE_CA:
                // IWLAN and FIVEG_LTE count as 4G, so TUSignalStrength.isValidTa accepts 0–1282
                // for them rather than the 5G range.
                case IWLAN:
                case FIVEG_LTE:
                    return _4G;
                case NR_5G:
                case FIVEG_UNKNOWN:
                    return _5G;
                // Any technology not listed above, including constants added later, maps to
                // UNKNOWN.
                default:
                    return UNKNOWN;
            }
        }
    }
}
