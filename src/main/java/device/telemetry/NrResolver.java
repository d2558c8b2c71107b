package device.telemetry;

/**
 * Something that can read NR (5G) details a ServiceState does not expose publicly.
 */
public interface NrResolver {
}
