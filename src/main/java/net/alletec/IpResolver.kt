/*
 * Resolves a host name to a value pairing an IP string with that host.
 */
package net.alletec

interface IpResolver {

    fun resolve(host: String): ResolveResult

    /**
     * Two results are equal only when both ip and host match. The hash combines ip and host with a
     * factor of 31, so equal results hash alike.
     */
    class ResolveResult(val ip: String, val host: String) {
        override fun toString(): String {
            return "Result(ip=$ip, host=$host)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ResolveResult) return false

            if (ip != other.ip) return false
            if (host != other.host) return false

            return true
        }

        override fun hashCode(): Int {
            var result = ip.hashCode()
            result = 31 * result + host.hashCode()
            return result
        }


    }
}
