package net.alletec

import app.config.TestConfig
import network.NetworkGenerations

object ThresholdSelector {

    fun selectThreshold(networkType: Int, testConfig: TestConfig): Int {
        // The when has no else branch, so it must cover every Generation value; adding a
        // generation breaks compilation until it gets a threshold here.
        return when(NetworkGenerations.generationOf(networkType)) {
            // UNKNOWN falls back to the generic threshold rather than a generation-specific one.
            NetworkGenerations.Generation.UNKNOWN -> {
                testConfig.serverSelectionLatencyThreshold
            }
            NetworkGenerations.Generation.TWO_G -> {
                testConfig.serverSelectionLatencyThreshold2g
            }
            // TWO_G_P and THREE_G_P have their own thresholds, separate from the plain 2G and 3G
            // values.
            NetworkGenerations.Generation.TWO_G_P -> {
                testConfig.serverSelectionLatencyThreshold2gp
            }
            NetworkGenerations.Generation.THREE_G -> {
                testConfig.serverSelectionLatencyThreshold3g
            }
            NetworkGenerations.Generation.THREE_G_P -> {
                testConfig.serverSelectionLatencyThreshold3gp
            }
            NetworkGenerations.Generation.FOUR_G -> {
                testConfig.serverSelectionLatencyThreshold4g
            }
        }
    }

}
