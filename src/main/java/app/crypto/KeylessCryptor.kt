package app.crypto

import app.config.ApiSecret
import app.secrets.SecretsCryptor

/**
 * The cryptor this build has: it holds no key, so it refuses every decode and encrypts nothing.
 * Secrets stay encrypted and what they would switch on (the crash reporter's DSN) stays off.
 */
class KeylessCryptor : Cryptor, SecretsCryptor {
    override val secretSeparator: String = "&"

    /**
     * Throws instead of returning text, so the encrypted secrets are never passed on as if they
     * were decoded JSON.
     */
    override fun decode(encrypted: String): String =
        throw IllegalArgumentException("no key to decode secrets")

    /**
     * Null because, with no key, there is nothing to migrate to.
     */
    override fun migrateFromAesToAesGcm(encrypted: String): List<ByteArray>? = null

    override fun encrypt(secret: ApiSecret): String =
        throw IllegalArgumentException("no key to encrypt secrets")
}
