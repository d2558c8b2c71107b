package ip

import android.content.SharedPreferences
import app.config.PublicIp
import net.alletec.ThreadTrafficTagger
import java.net.HttpURLConnection
import java.net.URL

/**
 * The device's public IP address: looked up at the configured URL (which answers with the caller's
 * address as plain text), and the last lookup kept in [preferences].
 */
class DeviceIpRepository(
    private val ipLookupUrl: () -> String,
    private val preferences: SharedPreferences,
    private val threadTagger: ThreadTrafficTagger
) {

    /** The address the lookup server saw, or null when it could not be reached. */
    fun fetchPublicIp(): String? {
        val thread = Thread.currentThread()
        // The thread's traffic is tagged for the lookup and untagged in the outer finally,
        // whatever happens.
        threadTagger.tagThread(thread)
        return try {
            val connection = URL(ipLookupUrl()).openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            try {
                // Only HTTP 200 counts, and a body that is blank after trimming also gives null.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) null
                else connection.inputStream.bufferedReader().use { it.readText().trim() }.ifEmpty { null }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            // Any failure gives null, including one while reading the configured URL.
            null
        } finally {
            threadTagger.untagThread(thread)
        }
    }

    fun saveDeviceIp(ip: PublicIp) {
        preferences.edit()
            .putInt(KEY_CONNECTION_TYPE, ip.networkConnectionType)
            .putString(KEY_IP, ip.ip)
            .putLong(KEY_TIME, ip.time)
            .apply {
                // A null isNotVpn removes the stored flag, so a value from an earlier save is not
                // read back.
                if (ip.isNotVpn == null) remove(KEY_NOT_VPN) else putBoolean(KEY_NOT_VPN, ip.isNotVpn)
            }
            .apply()
    }

    fun clearDeviceIp() {
        // This clears the same four keys that saveDeviceIp writes.
        preferences.edit().remove(KEY_CONNECTION_TYPE).remove(KEY_IP).remove(KEY_TIME).remove(KEY_NOT_VPN).apply()
    }

    private companion object {
        /**
         * 10 s applies to both connect and read.
         */
        const val TIMEOUT_MS = 10_000
        const val KEY_CONNECTION_TYPE = "public_ip_connection_type"
        const val KEY_IP = "public_ip"
        const val KEY_TIME = "public_ip_time"
        const val KEY_NOT_VPN = "public_ip_not_vpn"
    }
}
