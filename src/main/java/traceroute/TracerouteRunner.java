/*
 * Contract for a traceroute engine that reports to a TracerouteListener. Each start call sets the
 * host, IPv6 flag, hop limit, packet size and two timeouts.
 */
package traceroute;

import com.raltatia.sdk.data.traceroute.TracerouteListener;

public interface TracerouteRunner {
    void start(
            TracerouteListener listener,
            String cmdPath,
            String host,
            boolean useIpV6,
            int maxHops,
            int maxPacketSize,
            long testTimeout,
            long pingTimeout
    );
    
    void stop();
    
    boolean init(boolean locationEnabled);
}
