package app.ping

/** One hop of a traceroute: its number (the TTL), its address, how many probes it answered. */
class TracerouteHop(val hopNumber: Int, val address: String, val isLastHop: Boolean, val packetCount: Int) {
    /**
     * Returns the address exactly as it was captured from ping's output.
     */
    fun ipAddress(): String = address
}
