/*
 * Pairs a test server endpoint with its name; both are required strings.
 */
package app.config

data class TestServer(
    val endpoint: String,
    val name: String
)
