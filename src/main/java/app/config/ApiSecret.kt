/*
 * Bundles identifiers, credential strings and endpoint addresses as immutable string fields.
 */
package app.config

data class ApiSecret(
    val hmac: String,
    val id: String,
    val secret: String,
    val code: String,
    val sentryUrl: String,
    val tutelaApiKey: String,
    val apiEndpoint: String,
    val dataEndpoint: String
)
