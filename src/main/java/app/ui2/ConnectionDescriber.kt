/*
 * Builds a one-line, localized label for a network state. A mobile state gives the cellular label,
 * an operator part when one is set and a generation label picked from the numeric subtype. A Wi-Fi
 * state gives the Wi-Fi label, with the SSID added when it is usable. A null state or any other
 * type gives the no-connection text.
 */
package app.ui2

import android.content.Context
import java.util.Objects
import meteor.test.and.grade.internet.connection.speed.R
import app.networkstate.ConnectionType
import app.networkstate.NetworkUiState

object ConnectionDescriber {

    @Suppress("LongMethod", "CyclomaticComplexMethod", "ReturnCount")
    fun describe(context: Context, networkState: NetworkUiState?): String {
        val connectionType = networkState?.connectionType

        return when (connectionType) {
            // The `!!` below cannot fail here, because `connectionType` came from
            // `networkState?.`, so reaching this branch means the state is non-null.
            ConnectionType.MOBILE -> {
                val name = context.getString(R.string.connection_cellular)

                // ===== Operador =================
                val carrierName = if (networkState!!.operatorName.isNotBlank()) {
                    " ${networkState.operatorName} |"
                } else {
                    ""
                }

                // For example, operator "Acme" with subtype 13 gives name + ": Acme | " + the 4G
                // text; with a blank operator it gives name + ": " + the tech text. Codes not
                // listed, such as 18, fall to unknown.
                val techName = when (networkState.networkSubtype) {
                    3, 5, 6, 8, 9, 10, 12, 14, 15, 17 -> context.getString(R.string.three_g)
                    13 -> context.getString(R.string.four_g)
                    20 -> context.getString(R.string.five_g)
                    30 -> context.getString(R.string.three_g)
                    1, 2, 4, 7, 11, 16 -> context.getString(R.string.two_g)
                    else -> context.getString(R.string.unknown)
                }

                "$name:$carrierName $techName"
            }

            ConnectionType.WIFI -> {
                var name = context.getString(R.string.connection_wifi)
                val ssid = networkState!!.ssid
                // The placeholder SSID is compared case-insensitively, and a blank SSID also
                // leaves the bare Wi-Fi label.
                if (ssid.isNotBlank() && !ssid.equals("<unknown ssid>", ignoreCase = true)) {
                    name = "$name: $ssid"
                }

                name
            }

            else -> {
                Objects.toString(connectionType)
                // A null state and any type other than mobile or Wi-Fi both end here.
                context.getString(R.string.no_connection)
            }
        }
    }
}
