package app.sdk

import app.config.ApiSecret
import app.crash.CrashReporter
import app.crypto.Cryptor
import app.secrets.SecretsCryptor
import org.json.JSONObject
import javax.crypto.IllegalBlockSizeException

/**
 * Wrapper class responsible for initialising secrets. AES-GCM encrypted secrets whose fields are
 * out of place are reordered and re-encrypted
 */
class SecretsInitialiser(
    private val cryptor: Cryptor,
    private val secretsCryptor: SecretsCryptor,
) {

    /**
     * Wrapper class to store return results
     */
    data class InitialisedSecretsResult(
        val encryptedApiSecrets: String?,
        val apiSecret: ApiSecret?
    )

    lateinit var crashReporter: CrashReporter
    private val dataApiSentinel = "https://data-api"

    /**
     * Decrypt and initialise api secrets, either from '&' separated AES-GCM encrypted chunks or
     * from a single AES encrypted JSON string. AES-GCM secrets whose data endpoint does not hold
     * the data api are reordered and re-encrypted
     */
    fun initialise(encryptedApiSecrets: String): InitialisedSecretsResult {
        // AES-GCM encrypted secrets consist of eight separated chunks
        val encryptedParts = encryptedApiSecrets.split(secretsCryptor.secretSeparator)
        // Exactly eight separated parts marks the AES-GCM format. Any other count, including a
        // single part with no separator, is taken as the older AES JSON form.
        val alreadyMigrated = encryptedParts.size == 8

        // Chunk indices 1 to 7 are read below, so the migrated decryption must yield at least
        // eight chunks; a null result leaves immediateCopy null.
        val immediateCopy: ApiSecret? = if (alreadyMigrated) {
            val chunks = secretsCryptor.migrateFromAesToAesGcm(encryptedApiSecrets)
            chunks?.let { apiSecrets ->
                ApiSecret(
                    hmac = String(apiSecrets[3]),
                    id = String(apiSecrets[1]),
                    secret = String(apiSecrets[2]),
                    sentryUrl = String(apiSecrets[7]),
                    tutelaApiKey = "",
                    code = String(apiSecrets[4]),
                    apiEndpoint = String(apiSecrets[5]),
                    dataEndpoint = String(apiSecrets[6])
                )
            }
        } else {
            // This is where AES secrets are decrypted
            val decrypted = try {
                cryptor.decode(encryptedApiSecrets)
            } catch (e: IllegalArgumentException) {
                // crashReporter is lateinit and must be assigned before a decode failure, or this
                // line throws.
                crashReporter.reportMessage("Secrets: Something went wrong with decoding ApiSecret: ${e.localizedMessage}")
                ""
            } catch (e: IllegalBlockSizeException) {
                ""
            }
            // Either decode failure leaves an empty string, which gives a null secret rather than
            // a JSON parse error.
            if (decrypted.isNotEmpty()) {
                val apiSecrets = JSONObject(decrypted)
                val clientJson = apiSecrets.getJSONObject("client")
                val endpoints = apiSecrets.getJSONObject("endpoints")
                ApiSecret(
                    clientJson.getString("hmac"),
                    clientJson.getString("id"),
                    clientJson.getString("secret"),
                    clientJson.getString("code"),
                    clientJson.getString("sentryUrl"),
                    clientJson.optString("tutelaApiKey"),
                    endpoints.getString("api"),
                    endpoints.getString("data")
                )
            } else {
                null
            }
        }

        // When re-encrypting chunks, chunks need to be in-order with expected deserialization
        // during normal usage
        return if (alreadyMigrated && immediateCopy != null && !immediateCopy.dataEndpoint.contains(
                dataApiSentinel
            )
        ) {
            // Rotate the endpoint and sentry url values into their expected fields
            val apiEndpoint = immediateCopy.dataEndpoint
            // The value read from sentryUrl becomes the data endpoint. Together with the line
            // above and below, the three values rotate: dataEndpoint to api, sentryUrl to data,
            // apiEndpoint to sentry.
            val dataEndpoint = immediateCopy.sentryUrl
            val sentryUrl = immediateCopy.apiEndpoint
            val hmac = immediateCopy.hmac
            val appId = immediateCopy.id
            val secret = immediateCopy.secret
            val code = immediateCopy.code
            val tutelaApiKey = immediateCopy.tutelaApiKey

            val migratedSecret = ApiSecret(
                hmac,
                appId,
                secret,
                code,
                sentryUrl,
                tutelaApiKey,
                apiEndpoint,
                dataEndpoint
            )

            // The returned string is the fresh encryption of the reordered secret, so callers
            // should store it in place of the input.
            InitialisedSecretsResult(
                secretsCryptor.encrypt(migratedSecret),
                migratedSecret
            )
        } else {
            InitialisedSecretsResult(encryptedApiSecrets, immediateCopy)
        }
    }
}
