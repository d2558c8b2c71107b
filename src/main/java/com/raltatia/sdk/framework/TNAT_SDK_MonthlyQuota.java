/*
 * Charges the expected data use of server response, throughput and video tests to monthly quotas
 * through TUMonthlyQuota, choosing figures by connection type. The response and throughput methods
 * flag a mobile connection as having a monthly data limit and Wi-Fi, including Ethernet when
 * enableEthernetAsWiFi is set, as not having one. Every method returns false or does nothing on
 * any other connection. Test parameters come from the configuration in TNAT_INTERNAL_Globals. The
 * video methods pick the usage preference key by connection, so an adjustment and a later removal
 * made on the same connection hit the same counter.
 */
package com.raltatia.sdk.framework;

import android.content.Context;

class TNAT_SDK_MonthlyQuota {

    public TNAT_SDK_MonthlyQuota() {}

    public static boolean adjustMonthlyQuotaForSRTest(Context context, int startPacket, int endPacket){
        // Traceroute starts at the Wi-Fi first hop unless the mobile branch below replaces it with
        // the cellular one.
        int startHop = TNAT_INTERNAL_Globals.getConfiguration().icmpTracerouteFirstWiFiHop;
        int icmpTracerouteMaxHopCount = TNAT_INTERNAL_Globals.getConfiguration().icmpTracerouteMaxHopCount;

        boolean hasMonthlyDataLimit = false;
        if (TUConnectionInformation.isOnMobile(context)){
            hasMonthlyDataLimit = true;
            startHop = TNAT_INTERNAL_Globals.getConfiguration().icmpTracerouteFirstCellularHop;
        }
        else if (!TUConnectionInformation.isOnWifi(context, TNAT_INTERNAL_Globals.getConfiguration().enableEthernetAsWiFi)){
            return false;
        }

        // The hop count passed on includes both ends, so with a maximum of 30 and a first hop of
        // 3, hops 3 to 30 give 30 - (3 - 1) = 28.
        return TUMonthlyQuota.adjustMonthlyQuotaForSRTest(context,
                startPacket,
                endPacket,
                TNAT_INTERNAL_Globals.getConfiguration().icmpEnabled,
                TNAT_INTERNAL_Globals.getConfiguration().icmpTestCount,
                TNAT_INTERNAL_Globals.getConfiguration().icmpTestSize,
                TNAT_INTERNAL_Globals.getConfiguration().enableTracerouteWithServerResponseTest,
                TNAT_INTERNAL_Globals.getConfiguration().icmpTracerouteTestCount,
                icmpTracerouteMaxHopCount - (startHop - 1),
                hasMonthlyDataLimit);
    }

    public static boolean adjustMonthlyQuotaForThroughputTest(Context context, TTQoSTestSize qoSTestSize, int startPacket, int endPacket, boolean shouldUseQoSTestSize){
        boolean hasMonthlyDataLimit = false;

        int startHop = TNAT_INTERNAL_Globals.getConfiguration().icmpTracerouteFirstWiFiHop;
        int icmpTracerouteMaxHopCount = TNAT_INTERNAL_Globals.getConfiguration().icmpTracerouteMaxHopCount;

        if (TUConnectionInformation.isOnMobile(context)){
            startHop = TNAT_INTERNAL_Globals.getConfiguration().icmpTracerouteFirstCellularHop;
            hasMonthlyDataLimit = true;
        }
        else if (!TUConnectionInformation.isOnWifi(context, TNAT_INTERNAL_Globals.getConfiguration().enableEthernetAsWiFi)){
            return false;
        }

        // The test object built from the size supplies the download and upload byte counts charged
        // to the quota.
        TTQoSTestObject qoSTest = new TTQoSTestObject(qoSTestSize);

        long uploadByteSize = qoSTest.getUploadBytes2Send();

        return TUMonthlyQuota.adjustMonthlyQuotaForThroughputTest(context,
                startPacket,
                endPacket,
                qoSTest.getBytes2Download(),
                uploadByteSize,
                TNAT_INTERNAL_Globals.getConfiguration().icmpEnabled,
                TNAT_INTERNAL_Globals.getConfiguration().icmpTestCount,
                TNAT_INTERNAL_Globals.getConfiguration().icmpTestSize,
                TNAT_INTERNAL_Globals.getConfiguration().enableTracerouteWithServerResponseTest,
                TNAT_INTERNAL_Globals.getConfiguration().icmpTracerouteTestCount,
                icmpTracerouteMaxHopCount - (startHop - 1),
                shouldUseQoSTestSize,
                hasMonthlyDataLimit);
    }

    public static boolean adjustVideoMonthlyQuota(Context appContext, long totalBytesUsed, boolean checkPrefDidChange){
        boolean isOnMobile = false;
        long monthlyQuota;
        String preference;

        if (TUConnectionInformation.isOnMobile(appContext)) {
            isOnMobile = true;
        }
        else if (!TUConnectionInformation.isOnWifi(appContext, TNAT_INTERNAL_Globals.getConfiguration().enableEthernetAsWiFi)){
            return false;
        }

        final TNAT_SDK_ConfigurationContainer config = TNAT_INTERNAL_Globals.getConfiguration();
        // Mobile uses the cellular video quota and Wi-Fi the Wi-Fi one, and the key below changes
        // with it so usage is charged to the matching counter.
        monthlyQuota = (isOnMobile)
                ? config.videoCellularMonthlyQuota
                : config.videoWifiMonthlyQuota;

        preference = (isOnMobile)
                ? "CurrentMonthlyCellUsageVIDEO"
                : "w_limit_1";

        return TUMonthlyQuota.adjustVideoMonthlyQuota(appContext, totalBytesUsed, monthlyQuota, preference, checkPrefDidChange);
    }

    public static void removeLastVideoTestFromVideoQuotaUsed(Context context, long totalBytesUsed){
        boolean isOnMobile = false;
        String preference;

        if (TUConnectionInformation.isOnMobile(context)){
            isOnMobile = true;
        }
        else if (!TUConnectionInformation.isOnWifi(context, TNAT_INTERNAL_Globals.getConfiguration().enableEthernetAsWiFi)){
            return;
        }

        // Uses the same two keys as adjustVideoMonthlyQuota, so the test is removed from the
        // counter of the current connection, which is the other counter if the connection changed
        // since the test was added.
        preference = (isOnMobile)
                ? "CurrentMonthlyCellUsageVIDEO"
                : "w_limit_1";

        TUMonthlyQuota.removeLastVideoTestFromVideoQuotaUsed(context, totalBytesUsed, preference);
    }
}
