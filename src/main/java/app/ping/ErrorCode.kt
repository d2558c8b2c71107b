package app.ping

/** Outcome of an ICMP ping or traceroute; [value] is the status stored in the result. */
enum class ErrorCode(val value: Int) {
    /**
     * These values are stored in results, so they must not be renumbered.
     */
    NOT_PERFORMED(0),
    COMPLETED(1),
    ERROR(2),
    TIMEOUT(3),
    DNS_ERROR(4),
    TRACEROUTE_TTL_EXCEEDED(5),
    CONNECTION_CHANGED(6)
}
