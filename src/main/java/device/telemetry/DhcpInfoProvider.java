package device.telemetry;

/**
 * DHCP details of the current Wi-Fi connection (addresses as the platform's int form); null
 * when they cannot be read.
 */
public interface DhcpInfoProvider {
    /**
     * Boxed so that each value can be null on its own when it cannot be read.
     */
    Integer getIpAddress();

    Integer getNetmask();

    Integer getLeaseDuration();

    Integer getGateway();

    Integer getDns1();

    Integer getDns2();

    Integer getServerAddress();
}
