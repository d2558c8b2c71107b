package app.config

/**
 * equals still comes from the data class and compares all three fields, so the custom hashCode
 * stays consistent with it.
 */
data class UdpConfig(
    val testCompletionMethod: Int,
    val udpConfigItems: List<UdpConfigItem>,
    val packetSendingOffsetEnabled: Boolean
) {
    // Printed and hashed in field order, which differs from the constructor order.
    override fun toString(): String =
        "UdpConfig(udpConfigItems=$udpConfigItems, packetSendingOffsetEnabled=$packetSendingOffsetEnabled, testCompletionMethod=$testCompletionMethod)"

    override fun hashCode(): Int {
        var result = udpConfigItems.hashCode()
        // Adds 1 or 0 rather than Boolean.hashCode(). Example: items hash h, enabled true, method
        // 2 gives (h*31+1)*31+2.
        result = result * 31 + (if (packetSendingOffsetEnabled) 1 else 0)
        return result * 31 + testCompletionMethod
    }
}
