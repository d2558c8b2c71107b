/*
 * Carries an optional response code and multi-valued headers, both null by default.
 */
package net.alletec

data class ConnectionDetail(
        val responseCode: Int? = null,
        val headers: Map<String, List<String>>? = null
)
