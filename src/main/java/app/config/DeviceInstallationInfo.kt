/*
 * Immutable snapshot of one device installation: hardware and chip identity, app and SDK settings,
 * granted permission flags, network and SIM details, locale, memory, storage and screen size.
 */
package app.config

/**
 * Permission flags are nullable Booleans, so null stays distinct from false. sdkGeneration
 * defaults to 5 and isSdkProcess defaults to false. Data-class equality and hashCode cover every
 * constructor field, so two snapshots differ if any one value differs, latitude or longitude
 * included.
 */
data class DeviceInstallationInfo(
        val model: String,
        val manufacturer: String,
        val manufacturerCode: String?,
        val tosAppVersionCode: String,
        val phoneType: String,

        val tosNetworkId: String?,
        val tosNetworkIdSim: String?,

        val tosTime: String,
        val clientCode: String,
        val deviceIdTime: String,
        val typeAllocationCode: String?,
        val configId: String,
        val packageName: String,
        val androidTargetSdk: String,
        val hasPhoneStatePermission: Boolean? = null,
        val hasReadBasicPhoneStatePermission: Boolean? = null,
        val hasFineLocationPermission: Boolean? = null,
        val hasCoarseLocationPermission: Boolean? = null,
        val hasBackgroundLocationPermission: Boolean? = null,
        val isCoreEnabled: Boolean,
        val isSpeedCellEnabled: Boolean,
        val isSpeedWifiEnabled: Boolean,
        val sbNetworkId: String?,
        val googlePlayServicesVersion: Int,
        val latitude: Double? = null,
        val longitude: Double? = null,
        val networkOperatorName: String? = null,
        val simOperatorName: String? = null,
        val phoneCount: Int? = null,
        val sdkGeneration: Int = 5,

        val socManufacturer: String?,
        val socModel: String?,
        val sku: String?,
        val odmSku: String?,
        val tags: String?,

        val ramTotalBytes: Long? = null,
        val storageTotalBytes: Long? = null,

        val deviceLanguage: String? = null,
        val deviceCountryCode: String? = null,
        val deviceUserAgent: String? = null,

        val screenWidthInLandscape: Int? = null,

        val screenHeightInLandscape: Int? = null,

        val hardware: String,
        val isSdkProcess: Boolean = false
)
