package app.secrets

import app.config.ApiSecret

/**
 * Reads and writes secrets kept as separated AES-GCM chunks.
 */
interface SecretsCryptor {
    /**
     * Joins the encrypted chunks, so it must never occur inside a chunk.
     */
    val secretSeparator: String

    fun migrateFromAesToAesGcm(encrypted: String): List<ByteArray>?

    fun encrypt(secret: ApiSecret): String
}
