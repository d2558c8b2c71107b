/*
 * Gives the current service state and display info to each 5G extractor, then returns the longest
 * JSON any of them produced. The extractor list is built once from the tracker at construction, so
 * later config changes do not alter it.
 */
package fiveg.tracking

import app.device2.DeviceSdk
import ja.PhoneStateRepository
import n8.FiveGExtractor

class FiveGFieldDataCollector(fiveGExtractorFactory: FiveGConnectionTracker,
                              val deviceSdk: DeviceSdk,
                              val phoneStateRepository: PhoneStateRepository) {

    val fieldExtractors: ArrayList<FiveGExtractor> = fiveGExtractorFactory.createExtractors()

    fun collectFiveGJson(testMeasurementType: String): String {
        for (field in fieldExtractors) {
            field.onServiceState(phoneStateRepository.serviceState, testMeasurementType)
            field.onDisplayInfo(phoneStateRepository.displayInfo)
        }
        // Starts from an empty string and keeps the longer result. Because of >=, a later
        // extractor wins a tie; for example, lengths 10, 25 and 25 return the third.
        return fieldExtractors.fold("") { total, next ->
            val raw = next.resultJson()
            if (raw.length >= total.length) raw else total
        }
    }

    /**
     * Compares the repository, the extractor list and the SDK. The tracker passed to the
     * constructor is not stored and plays no part.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (javaClass != other?.javaClass) {
            return false
        }

        other as FiveGFieldDataCollector

        if (phoneStateRepository != other.phoneStateRepository) {
            return false
        }
        if (fieldExtractors != other.fieldExtractors) {
            return false
        }
        if (deviceSdk != other.deviceSdk) {
            return false
        }
        return true
    }

    /**
     * Uses the same three fields as equals, so equal collectors have equal hashes.
     */
    override fun hashCode(): Int {
        var result = phoneStateRepository.hashCode()
        result = 31 * result + fieldExtractors.hashCode()
        result = 31 * result + deviceSdk.hashCode()
        return result
    }
}
