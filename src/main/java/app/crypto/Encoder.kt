package app.crypto

/**
 * Turns bytes into text and back (Base64), for secrets kept as strings.
 */
interface Encoder {
    fun encodeBase64(bytes: ByteArray): String

    /**
     * The reverse of encodeBase64: text that encodeBase64 produced decodes back to the same bytes.
     */
    fun decodeBase64(data: String): ByteArray
}
