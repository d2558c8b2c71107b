/*
 * Picks the server selection latency threshold from the test configuration according to the
 * network generation of an integer network type.
 */
package net.alletec

import app.config.TestConfig
import app.net.NetworkGenerations

object ThresholdSelector {

    fun selectThreshold(networkType: Int, testConfig: TestConfig): Int {
        // The when covers all six generations. UNKNOWN falls back to the general
        // serverSelectionLatencyThreshold. For example, a type that maps to THREE_G returns
        // serverSelectionLatencyThreshold3g.
        return when(NetworkGenerations.toNetworkGeneration(networkType)) {
            NetworkGenerations.NetworkGeneration2.UNKNOWN -> {
                testConfig.serverSelectionLatencyThreshold
            }
            NetworkGenerations.NetworkGeneration2.TWO_G -> {
                testConfig.serverSelectionLatencyThreshold2g
            }
            NetworkGenerations.NetworkGeneration2.TWO_G_P -> {
                testConfig.serverSelectionLatencyThreshold2gp
            }
            NetworkGenerations.NetworkGeneration2.THREE_G -> {
                testConfig.serverSelectionLatencyThreshold3g
            }
            NetworkGenerations.NetworkGeneration2.THREE_G_P -> {
                testConfig.serverSelectionLatencyThreshold3gp
            }
            NetworkGenerations.NetworkGeneration2.FOUR_G -> {
                testConfig.serverSelectionLatencyThreshold4g
            }
        }
    }

}
