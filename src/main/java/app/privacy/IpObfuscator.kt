package app.privacy

/**
 * Anonymises a public IP address before it is stored: the last part of the address is replaced
 * by 0. Subclasses say how the address is split and joined.
 */
abstract class IpObfuscator {
    abstract fun splitPattern(): String
    abstract fun separator(): String

    fun obfuscate(address: String?): String? {
        if (address == null) return null
        val parts = address.split(Regex(splitPattern()))
        return (parts.dropLast(1) + "0").joinToString(separator())
    }
}
