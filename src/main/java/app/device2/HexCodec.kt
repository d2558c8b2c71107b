package app.device2

/**
 * Convenience methods that convert from hex strings to byte arrays and from byte arrays to hex
 * strings.
 */
object HexCodec {

    /**
     * Converts a byte array into a string of hex chars.
     */
    @ExperimentalUnsignedTypes
    fun encodeHex(bytes: ByteArray): CharArray {
        // Unsigned bytes keep -1 as "ff" rather than "-1"; padding makes 0x0a come out as "0a".
        val result = bytes.asUByteArray().joinToString("") { it.toString(radix = 16).padStart(length = 2, padChar = '0') }
        return result.toCharArray()
    }

    /**
     * Converts a hex string into a byte array.
     */
    fun decodeHex(hex: String): ByteArray {
        // Each byte needs two digits, so an odd length is rejected before any decoding starts.
        require(hex.length % 2 == 0) { "Unexpected hex string: $hex" }

        val result = ByteArray(hex.length / 2)
        for (i in result.indices) {
            // The first digit is the high nibble, so "a5" gives 0xa0 + 0x05 = 165, stored as the
            // byte -91.
            val d1 = decodeHexDigit(hex[i * 2]) shl 4
            val d2 = decodeHexDigit(hex[i * 2 + 1])
            result[i] = (d1 + d2).toByte()
        }
        return result
    }

    /**
     * Accepts either letter case; any other character throws.
     */
    fun decodeHexDigit(c: Char): Int {
        return when (c) {
            in '0'..'9' -> c - '0'
            in 'a'..'f' -> c - 'a' + 10
            in 'A'..'F' -> c - 'A' + 10
            else -> throw IllegalArgumentException("Unexpected hex digit: $c")
        }
    }
}
