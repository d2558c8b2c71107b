package coverage

import android.location.Location

data class City(
    val countryName: String,
    val name: String,
    val asciiName: String,
    val region: String,
    val latitude: Double,
    val longitude: Double
) {
    // Default to London
    constructor() : this("", "", "", "", 51.532531, -0.105936)

    // The Android location object
    val location: Location = Location("city").also {
        it.latitude = latitude
        it.longitude = longitude
    }

    // Country name, followed by the region when there is one
    val displayName: String
        get() = "$countryName${if (region.isBlank()) "" else ", $region"}"
}
