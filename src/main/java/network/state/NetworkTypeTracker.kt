/*
 * Watches the device's connection type from the repository and its mobile network type from the
 * cell info source, and turns each change into an integer state code. The constructor stores both
 * readings and then calls updateState. Each later call compares fresh readings with the stored
 * pair and returns the previous code if neither changed. A changed connection type yields 9 or 13.
 * Otherwise a generation-to-generation table picks the code. The stored pair is replaced only when
 * something changed.
 */
package network.state

import telephony.TelephonyFactory
import task.stats.NetworkStateRepository
import app.net.NetworkGenerations

class NetworkTypeTracker constructor(
    private val networkStateRepository: NetworkStateRepository,
    telephonyFactory: TelephonyFactory
) {
    private val telephony = telephonyFactory.getCellInfoSource()
    /**
     * Starts at 0 and keeps that value until updateState sees a change.
     */
    private var currentState = 0

    /**
     * The -1 values are overwritten in init before any read.
     */
    private var currentNetworkType = -1
    private var currentConnectionType = -1

    init {
        currentConnectionType = networkStateRepository.getNetworkType()
        currentNetworkType = telephony.getNetworkType()
        // Both fields were just set to the current readings, so this call usually finds no change
        // and leaves the state at 0. It differs only if a reading changed between the two reads.
        updateState()
    }

    // State code for a move from a 3G network to the given generation
    private fun mapGenerationToState(networkGeneration: NetworkGenerations.NetworkGeneration): Int {
        return when (networkGeneration) {
            NetworkGenerations.NetworkGeneration.FOUR_G -> 6
            NetworkGenerations.NetworkGeneration.THREE_G -> 3
            NetworkGenerations.NetworkGeneration.THREE_POINT5_G -> 3
            NetworkGenerations.NetworkGeneration.TWO_G -> 10
            else -> 8
        }
    }

    /** The mobile network type last read. */
    fun networkType(): Int = currentNetworkType

    fun updateState(): Int {
        val connectionType = networkStateRepository.getNetworkType()
        val networkType = telephony.getNetworkType()

        val lastType = currentNetworkType
        val lastConnectionType = currentConnectionType

        // With no change, the cached code is returned and the stored readings are left as they
        // are.
        if (connectionType == lastConnectionType && lastType == networkType) {
            return currentState
        }

        when {
            // A connection type change takes precedence, so if both values changed, the network
            // type is ignored for this call.
            connectionType != lastConnectionType -> {
                currentState = when {
                    connectionType == 1 -> 9
                    else -> 13
                }
            }
            else -> {
                // Only the mobile network type changed here, so the old and new type codes are
                // both mapped to generations.
                val fromType = NetworkGenerations.toServiceState(lastType)
                val toType = NetworkGenerations.toServiceState(networkType)
                currentState = when (fromType) {
                    NetworkGenerations.NetworkGeneration.TWO_G -> {
                        when (toType) {
                            NetworkGenerations.NetworkGeneration.TWO_G -> 2

                            NetworkGenerations.NetworkGeneration.FOUR_G ->
                                7

                            NetworkGenerations.NetworkGeneration.THREE_G,
                            NetworkGenerations.NetworkGeneration.THREE_POINT5_G ->
                                5
                            else -> 8
                        }
                    }
                    // From 3G or 3.5G the helper decides, so for example 3G to 4G gives 6 and 3.5G
                    // to 2G gives 10.
                    NetworkGenerations.NetworkGeneration.THREE_G, NetworkGenerations.NetworkGeneration.THREE_POINT5_G -> {
                        mapGenerationToState(toType)
                    }
                    NetworkGenerations.NetworkGeneration.FOUR_G -> {
                        when (toType) {
                            NetworkGenerations.NetworkGeneration.TWO_G -> 12
                            NetworkGenerations.NetworkGeneration.THREE_G, NetworkGenerations.NetworkGeneration.THREE_POINT5_G -> 11
                            // A move between two 4G type codes keeps whatever code was set before.
                            NetworkGenerations.NetworkGeneration.FOUR_G -> {
                                currentState
                            }
                            else -> 8
                        }
                    }
                    else -> 8
                }
            }
        }

        // The new readings become the baseline for the next comparison.
        currentConnectionType = connectionType
        currentNetworkType = networkType

        return currentState
    }
}
