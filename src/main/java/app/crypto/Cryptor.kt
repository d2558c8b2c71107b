package app.crypto

/**
 * Turns an encrypted secrets string back into its JSON text.
 */
interface Cryptor {
    /**
     * Returns the JSON text; KeylessCryptor throws IllegalArgumentException on every call here.
     */
    fun decode(encrypted: String): String
}
