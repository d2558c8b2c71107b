/*
 * Declares the readings only, with no implementation; every getter returns a boxed type, so any
 * single value can be absent while the others are present.
 */
package device.telemetry;

/**
 * The state of the Wi-Fi connection and of its access point's last scan; null for what cannot
 * be read.
 */
public interface WifiStatus {
    Boolean isHiddenSsid();

    Integer getCurrentSecurityType();

    Integer getChannelWidth();

    Integer getWifiStandard();

    Integer getSubscriptionId();

    Integer getCenterFreq1();

    String getVenueName();

    String getOperatorFriendlyName();

    Boolean isPasspointNetwork();

    Boolean is80211mcResponder();

    Boolean isWifiEnabled();

    /**
     * The byte counters are Long, unlike the Integer readings, so totals beyond the int range fit.
     */
    Long getRxBytes();

    String getSupplicantState();

    Integer getLinkSpeed();

    Integer getRxSpeed();

    Integer getCenterFreq0();

    Integer getIpAddress();

    Long getTxBytes();

    String getSsid();

    String getSimOperatorName();

    String getCapabilities();

    Long getScanResultAge();

    Integer getRssi();

    Integer getTxSpeed();

    Integer getSignalLevel();

    Integer getScanFrequency();

    Integer getFrequency();

    String getBssid();

    String getConnectionInfoString();
}
