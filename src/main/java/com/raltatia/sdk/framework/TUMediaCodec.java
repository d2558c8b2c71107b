/*
 * Turns numeric codec descriptors into readable names for video streams, so that codec details can
 * be reported as text. translateMimeType maps a MIME type string to a small integer id.
 * getCodecProfile and getCodecLevel then take that id together with a raw profile or level number
 * and return a fixed name. Each lookup is a nested switch: the outer switch picks the codec
 * family, and the inner one picks the value within that family. Any pair with no mapping falls
 * back to a shared default error-code string. The class keeps no state, so the calls can be made
 * in any order.
 */
package com.raltatia.sdk.framework;

/**
 * All members are static and nothing is cached, so callers use the class directly without needing
 * an instance.
 */
final class TUMediaCodec {
    /**
     * Both fallbacks come from the same default source, so a caller cannot tell from the returned
     * string whether the codec id was unknown or only the profile or level value was.
     */
    private static final String UNKNOWN_PROFILE = T_StaticDefaultValues.getDefaultErrorCodeString();
    private static final String UNKNOWN_LEVEL = T_StaticDefaultValues.getDefaultErrorCodeString();

    /**
     * These ids must match the literals returned by translateMimeType, which repeats the same
     * numbers rather than naming these constants; changing one side alone makes the getters fall
     * through to the unknown strings.
     */
    private static final int MIME_TYPE_AVC = 1; //mapped from video/avc
    private static final int MIME_TYPE_DOLBY_VISION = 8; //mapped from video/dolby-vision
    private static final int MIME_TYPE_H263 = 2; //mapped from video/3gpp
    private static final int MIME_TYPE_HEVC = 7; //video/hevc
    private static final int MIME_TYPE_MPEG2 = 6; //mapped from video/mpeg2
    private static final int MIME_TYPE_MPEG4 = 3; //mapped from video/mp4v-es
    private static final int MIME_TYPE_UNKNOWN = 0; //no mapping
    private static final int MIME_TYPE_VP8 = 4; //video/x-vnd.on2.vp8
    private static final int MIME_TYPE_VP9 = 5; //video/x-vnd.on2.vp9

    /**
     * The public constructor creates an object with no fields of its own; every method works the
     * same with or without an instance.
     */
    public TUMediaCodec() {}

    /**
     * Resolves a level in two steps: it first matches the codec id, then matches the exact level
     * number. For most families the mapped values are single bits that double each time (1, 2, 4,
     * 8 and so on), and each bit names one level, so a combined value is not matched. For example,
     * (1, 512) returns "AVCLevel31", while (1, 3) returns UNKNOWN_LEVEL.
     */
    public static String getCodecLevel(int mimeType, int level) {
        switch(mimeType) {
            case MIME_TYPE_H263:
                switch(level) {
                    case 1:
                        return "H263Level10";
                    case 2:
                        return "H263Level20";
                    case 4:
                        return "H263Level30";
                    case 8:
                        return "H263Level40";
                    case 16:
                        return "H263Level45";
                    case 32:
                        return "H263Level50";
                    case 64:
                        return "H263Level60";
                    case 128:
                        return "H263Level70";
                }
                // Breaking out of the outer switch, rather than returning, sends any unmatched
                // level within this family to the shared fallback at the end.
                break;
            case MIME_TYPE_MPEG4:
                switch(level) {
                    case 1:
                        return "MPEG4Level0";
                    case 2:
                        return "MPEG4Level0b";
                    case 4:
                        return "MPEG4Level1";
                    case 8:
                        return "MPEG4Level2";
                    case 16:
                        return "MPEG4Level3";
                    case 32:
                        return "MPEG4Level4";
                    case 64:
                        return "MPEG4Level4a";
                    case 128:
                        return "MPEG4Level5";
                    case 256:
                        return "MPEG4Level6";
                    // The value 24 is not a single bit but 16 + 8, and its position after 256 does
                    // not matter in a switch. So a level of 24 yields "MPEG4Level3b" while 16
                    // alone yields "MPEG4Level3".
                    case 24:
                        return "MPEG4Level3b";
                }
                break;
            case MIME_TYPE_VP8:
                switch(level) {
                    case 1:
                        return "VP8Level_Version0";
                    case 2:
                        return "VP8Level_Version1";
                    case 4:
                        return "VP8Level_Version2";
                    case 8:
                        return "VP8Level_Version3";
                }
                break;
            case MIME_TYPE_VP9:
                switch(level) {
                    case 1:
                        return "VP9Level1";
                    case 2:
                        return "VP9Level11";
                    case 4:
                        return "VP9Level2";
                    case 8:
                        return "VP9Level21";
                    case 16:
                        return "VP9Level3";
                    case 32:
                        return "VP9Level31";
                    case 64:
                        return "VP9Level4";
                    case 128:
                        return "VP9Level41";
                    case 256:
                        return "VP9Level5";
                    case 512:
                        return "VP9Level51";
                    case 1024:
                        return "VP9Level52";
                    case 2048:
                        return "VP9Level6";
                    case 4096:
                        return "VP9Level61";
                    case 8192:
                        return "VP9Level62";
                }
                break;
            case MIME_TYPE_AVC:
                switch(level) {
                    case 1:
                        return "AVCLevel1";
                    case 2:
                        return "AVCLevel1b";
                    case 4:
                        return "AVCLevel11";
                    case 8:
                        return "AVCLevel12";
                    case 16:
                        return "AVCLevel13";
                    case 32:
                        return "AVCLevel2";
                    case 64:
                        return "AVCLevel21";
                    case 128:
                        return "AVCLevel22";
                    case 256:
                        return "AVCLevel3";
                    case 512:
                        return "AVCLevel31";
                    case 1024:
                        return "AVCLevel32";
                    case 2048:
                        return "AVCLevel4";
                    case 4096:
                        return "AVCLevel41";
                    case 8192:
                        return "AVCLevel42";
                    case 16384:
                        return "AVCLevel5";
                    case 32768:
                        return "AVCLevel51";
                    case 65536:
                        return "AVCLevel52";
                }
                break;
            // The HEVC names alternate by bit position: even powers (1, 4, 16, ...) are main tier
            // and odd powers (2, 8, 32, ...) are high tier. For example, 4096 (2^12) gives
            // "HEVCMainTierLevel41" and 8192 (2^13) gives "HEVCHighTierLevel41". The largest
            // mapped value is 33554432 (2^25).
            case MIME_TYPE_HEVC:
                switch(level) {
                    case 1:
                        return "HEVCMainTierLevel1";
                    case 2:
                        return "HEVCHighTierLevel1";
                    case 4:
                        return "HEVCMainTierLevel2";
                    case 8:
                        return "HEVCHighTierLevel2";
                    case 16:
                        return "HEVCMainTierLevel21";
                    case 32:
                        return "HEVCHighTierLevel21";
                    case 64:
                        return "HEVCMainTierLevel3";
                    case 128:
                        return "HEVCHighTierLevel3";
                    case 256:
                        return "HEVCMainTierLevel31";
                    case 512:
                        return "HEVCHighTierLevel31";
                    case 1024:
                        return "HEVCMainTierLevel4";
                    case 2048:
                        return "HEVCHighTierLevel4";
                    case 4096:
                        return "HEVCMainTierLevel41";
                    case 8192:
                        return "HEVCHighTierLevel41";
                    case 16384:
                        return "HEVCMainTierLevel5";
                    case 32768:
                        return "HEVCHighTierLevel5";
                    case 65536:
                        return "HEVCMainTierLevel51";
                    case 131072:
                        return "HEVCHighTierLevel51";
                    case 262144:
                        return "HEVCMainTierLevel52";
                    case 524288:
                        return "HEVCHighTierLevel52";
                    case 1048576:
                        return "HEVCMainTierLevel6";
                    case 2097152:
                        return "HEVCHighTierLevel6";
                    case 4194304:
                        return "HEVCMainTierLevel61";
                    case 8388608:
                        return "HEVCHighTierLevel61";
                    case 16777216:
                        return "HEVCMainTierLevel62";
                    case 33554432:
                        return "HEVCHighTierLevel62";
                }
                break;
            // This family maps nine single-bit values, from 1 up to 256; anything above 256 or any
            // mixed value returns UNKNOWN_LEVEL.
            case MIME_TYPE_DOLBY_VISION:
                switch(level) {
                    case 1:
                        return "DolbyVisionLevelHd24";
                    case 2:
                        return "DolbyVisionLevelHd30";
                    case 4:
                        return "DolbyVisionLevelFhd24";
                    case 8:
                        return "DolbyVisionLevelFhd30";
                    case 16:
                        return "DolbyVisionLevelFhd60";
                    case 32:
                        return "DolbyVisionLevelUhd24";
                    case 64:
                        return "DolbyVisionLevelUhd30";
                    case 128:
                        return "DolbyVisionLevelUhd48";
                    case 256:
                        return "DolbyVisionLevelUhd60";
                }
                break;
            case MIME_TYPE_MPEG2:
                // MPEG2 levels are consecutive numbers 0 through 4 rather than bits, so 0 is a
                // valid level here, while every other family returns UNKNOWN_LEVEL for 0.
                switch(level) {
                    case 0:
                        return "MPEG2LevelLL";
                    case 1:
                        return "MPEG2LevelML";
                    case 2:
                        return "MPEG2LevelH14";
                    case 3:
                        return "MPEG2LevelHL";
                    case 4:
                        return "MPEG2LevelHP";
                }
            // An MPEG2 level outside 0–4 drops into this case from the one above, and an id of 0
            // or any unlisted id lands here too. In every such case the switch is left and the
            // fallback is returned.
            case MIME_TYPE_UNKNOWN:
            default:
                break;
        }

        // Reached whenever no inner case returned a name: an unknown codec id, or a known id with
        // an unmapped level.
        return UNKNOWN_LEVEL;
    }

    /**
     * Follows the same two-step lookup as getCodecLevel but uses profile tables. For example, (7,
     * 2) returns "HEVCProfileMain10", while (7, 8) returns UNKNOWN_PROFILE because HEVC maps only
     * 1, 2, 4 and 4096.
     */
    public static String getCodecProfile(int mimeType, int profile) {
        switch(mimeType) {
            case MIME_TYPE_AVC:
                switch(profile) {
                    case 1:
                        return "AVCProfileBaseline";
                    case 2:
                        return "AVCProfileMain";
                    case 4:
                        return "AVCProfileExtended";
                    case 8:
                        return "AVCProfileHigh";
                    case 16:
                        return "AVCProfileHigh10";
                    case 32:
                        return "AVCProfileHigh422";
                    case 64:
                        return "AVCProfileHigh444";
                    // The AVC profiles jump from 64 to 65536 and then to 524288, so every value in
                    // between, such as 128, returns UNKNOWN_PROFILE.
                    case 65536:
                        return "AVCProfileConstrainedBaseline";
                    case 524288:
                        return "AVCProfileConstrainedHigh";
                }
                break;
            case MIME_TYPE_H263:
                switch(profile) {
                    case 1:
                        return "H263ProfileBaseline";
                    case 2:
                        return "H263ProfileH320Coding";
                    case 4:
                        return "H263ProfileBackwardCompatible";
                    case 8:
                        return "H263ProfileISWV2";
                    case 16:
                        return "H263ProfileISWV3";
                    case 32:
                        return "H263ProfileHighCompression";
                    case 64:
                        return "H263ProfileInternet";
                    case 128:
                        return "H263ProfileInterlace";
                    case 256:
                        return "H263ProfileHighLatency";
                }
                break;
            case MIME_TYPE_MPEG4:
                switch(profile) {
                    case 1:
                        return "MPEG4ProfileSimple";
                    case 2:
                        return "MPEG4ProfileSimpleScalable";
                    case 4:
                        return "MPEG4ProfileCore";
                    case 8:
                        return "MPEG4ProfileMain";
                    // The value 16 has no entry, so a profile of 16 for this family returns
                    // UNKNOWN_PROFILE even though 8 and 32 both resolve.
                    case 32:
                        return "MPEG4ProfileScalableTexture";
                    case 64:
                        return "MPEG4ProfileSimpleFace";
                    case 128:
                        return "MPEG4ProfileSimpleFBA";
                    case 256:
                        return "MPEG4ProfileBasicAnimated";
                    case 512:
                        return "MPEG4ProfileHybrid";
                    case 1024:
                        return "MPEG4ProfileAdvancedRealTime";
                    case 2048:
                        return "MPEG4ProfileCoreScalable";
                    case 4096:
                        return "MPEG4ProfileAdvancedCoding";
                    case 8192:
                        return "MPEG4ProfileAdvancedCore";
                    case 16384:
                        return "MPEG4ProfileAdvancedScalable";
                    case 32768:
                        return "MPEG4ProfileAdvancedSimple";
                }
                break;
            case MIME_TYPE_VP8:
                switch(profile) {
                    // Only the value 1 is mapped for VP8; every other profile number returns the
                    // fallback.
                    case 1:
                        return "VP8ProfileMain";
                }
                break;
            case MIME_TYPE_VP9:
                switch(profile) {
                    case 1:
                        return "VP9Profile0";
                    case 2:
                        return "VP9Profile1";
                    case 4:
                        return "VP9Profile2";
                    case 8:
                        return "VP9Profile3";
                    // The two HDR variants sit at 4096 and 8192, far above the four base profiles,
                    // so values from 16 to 2048 resolve to nothing.
                    case 4096:
                        return "VP9Profile2HDR";
                    case 8192:
                        return "VP9Profile3HDR";
                }
                break;
            case MIME_TYPE_HEVC:
                switch(profile) {
                    case 1:
                        return "HEVCProfileMain";
                    case 2:
                        return "HEVCProfileMain10";
                    case 4:
                        return "HEVCProfileMainStill";
                    case 4096:
                        return "HEVCProfileMain10HDR10";
                }
                break;

            case MIME_TYPE_DOLBY_VISION:
                switch(profile) {
                    case 1:
                        return "DolbyVisionProfileDvavPer";
                    case 2:
                        return "DolbyVisionProfileDvavPen";
                    case 4:
                        return "DolbyVisionProfileDvheDer";
                    case 8:
                        return "DolbyVisionProfileDvheDen";
                    case 16:
                        return "DolbyVisionProfileDvheDtr";
                    case 32:
                        return "DolbyVisionProfileDvheStn";
                    case 64:
                        return "DolbyVisionProfileDvheDth";
                    case 128:
                        return "DolbyVisionProfileDvheDtb";
                    case 256:
                        return "DolbyVisionProfileDvheSt";
                    case 512:
                        return "DolbyVisionProfileDvavSe";
                }
                break;

            case MIME_TYPE_MPEG2:
                // MPEG2 profiles are plain numbers 0 through 5, starting at 0, unlike the
                // bit-valued families. This case ends with a break, so unmatched values reach the
                // fallback directly.
                switch(profile) {
                    case 0:
                        return "MPEG2ProfileSimple";
                    case 1:
                        return "MPEG2ProfileMain";
                    case 2:
                        return "MPEG2Profile422";
                    case 3:
                        return "MPEG2ProfileSNR";
                    case 4:
                        return "MPEG2ProfileSpatial";
                    case 5:
                        return "MPEG2ProfileHigh";
                }
                break;
            // Both an id of 0 and any other unlisted id end here and return the profile fallback.
            case MIME_TYPE_UNKNOWN:
            default:
                break;
        }

        // Returned for every pair without a name, including any profile passed with an unknown
        // codec id.
        return UNKNOWN_PROFILE;
    }

    /**
     * Matches the whole string exactly, case included, because a switch on String compares with
     * equals. For example, "video/hevc" gives 7, which getCodecProfile(7, 1) turns into
     * "HEVCProfileMain", while "VIDEO/AVC" gives 0.
     */
    public static int translateMimeType(String mimeType) {
        // The check is needed because a switch on a null String throws NullPointerException. A
        // null type therefore returns 0 instead of failing.
        if (mimeType != null) {
            switch(mimeType) {
                case "video/avc":
                    return 1;
                case "video/x-vnd.on2.vp8":
                    return 4;
                case "video/x-vnd.on2.vp9":
                    return 5;
                case "video/hevc":
                    return 7;
                case "video/mpeg2":
                    return 6;
                case "video/mp4v-es":
                    return 3;
                case "video/3gpp":
                    return 2;
                case "video/dolby-vision":
                    return 8;
                // Unlisted strings leave the switch here and reach the 0 return, which the getters
                // treat as the unknown codec id.
                default:
            }
        }

        return 0;
    }
}
