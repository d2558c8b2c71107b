/*
 * Read-only view of one network: its link bandwidth estimates, its capabilities as a single
 * string, and one Boolean per capability or transport flag. Any answer may be null, so callers
 * must handle null separately from false or zero.
 */
package app.network;

/**
 * A snapshot of the active network's capabilities and transports; each answer is null where the
 * platform cannot tell (too old an SDK, no permission, no network).
 */
public interface CellularConnectedTriggerType {
    /**
     * Estimated downstream bandwidth in kbps; a null here means unknown, not zero.
     */
    Integer getLinkDownstreamBandwidthKbps();
    String getCapabilityList();
    /**
     * Upstream counterpart of the downstream estimate, with the same null rule.
     */
    Integer getLinkUpstreamBandwidthKbps();
    Boolean hasCapabilityDun();
    Boolean hasTransportLowpan();
    Boolean hasCapabilityHeadUnit();
    Boolean hasTransportVpn();
    Boolean hasCapabilityNotSuspended();
    Boolean hasTransportEthernet();
    Boolean hasCapabilityNotCongested();
    Boolean hasCapabilitySupl();
    Boolean hasCapabilityNotRoaming();
    Boolean hasCapabilityRcs();
    Boolean hasCapabilityXcap();
    Boolean hasCapabilityFota();
    Boolean hasTransportWifiAware();
    Boolean hasCapabilityForeground();
    Boolean hasCapabilityNotMetered();
    Boolean hasCapabilityMms();
    Boolean hasCapabilityEims();
    Boolean hasTransportBluetooth();
    Boolean hasCapabilityWifiP2p();
    Boolean hasCapabilityIms();
    Boolean hasTransportCellular();
    Boolean hasCapabilityIa();
    Boolean hasCapabilityNotVpn();
    Boolean hasTransportWifi();
    Boolean hasCapabilityEnterprise();
    Boolean hasCapabilityNotRestricted();
    Boolean hasCapabilityInternet();
    Boolean hasCapabilityValidated();
    Boolean hasCapabilityCbs();
    Boolean hasCapabilityCaptivePortal();
    Boolean hasCapabilityTrusted();
}
