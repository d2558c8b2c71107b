package app.network

/** Cellular generation of a data network type, as the network-generation triggers compare it. */
enum class NetworkGeneration {
    /**
     * After UNKNOWN, the constants run from the oldest generation to the newest.
     */
    UNKNOWN,
    TWO_G,
    THREE_G,
    FOUR_G,
    FIVE_G
}
