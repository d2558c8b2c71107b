/*
 * Holds one speed test's measurements, network details and timings as mutable fields and carries
 * them across Android Parcels. writeToParcel writes the fields in declaration order, and
 * SpeedTestResultCreator, exposed as CREATOR, reads them back in that same order to rebuild the
 * object, so the two lists must change together.
 */
package speedtest2

import android.os.Parcel
import android.os.Parcelable

open class SpeedTestState(
    var startTime: Long,
    var endTime: Long,
    var connectionType: Int,
    var networkType: Int,
    var signalStrength: Int,
    var latency: Long,
    var jitter: Long,
    var batteryLevel: Float,
    var isWifi: Boolean,
    var isRoaming: Boolean,
    var isVpn: Boolean,
    var downloadBytes: Long,
    var uploadBytes: Long,
    var downloadSpeed: Double,
    var uploadSpeed: Double,
    var ipAddress: String?,
    var provider: String?,
    var country: String?,
    var region: String?,
    var city: String?,
    var server: String?,
    var serverId: Int,
    var testId: String?,
    var rank: Int,
    var score: Int,
    var carrier: String?,
    var deviceModel: String?,
    var startMillis: Long,
    var endMillis: Long,
) : Parcelable {
    /**
     * Builds an instance with every number zero, every flag false and every string null; the init
     * argument is ignored.
     */
    constructor(
        init: Int //dummy
    ) : this(
        0, 0, 0, 0, 0,
        0, 0, 0f, false, false,
        false, 0, 0, 0.0, 0.0, null,
        null, null, null, null, null,
        0, null, 0, 0, null, null,
        0, 0
    )

    class SpeedTestResultCreator : Parcelable.Creator<SpeedTestState> {
        // Parcel values carry no names, so each read must match the type and position of its write
        // in writeToParcel; one step out of order shifts every later field. This always builds the
        // base class, even when a subclass was written.
        override fun createFromParcel(parcel: Parcel): SpeedTestState {
            return SpeedTestState(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readFloat(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readLong()
            )
        }

        override fun newArray(i: Int): Array<SpeedTestState?> {
            return arrayOfNulls<SpeedTestState?>(i)
        }
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    final override fun describeContents(): Int {
        return 0
    }

    /**
     * Final, so subclasses cannot add their own fields to the parcel.
     */
    final override fun writeToParcel(out: Parcel, i: Int) {
        out.writeLong(startTime)
        out.writeLong(endTime)
        out.writeInt(connectionType)
        out.writeInt(networkType)
        out.writeInt(signalStrength)
        out.writeLong(latency)
        out.writeLong(jitter)
        out.writeFloat(batteryLevel)
        // Booleans go out as 1 or 0 ints, matched by the != 0 reads in the creator.
        out.writeInt(if (isWifi) 1 else 0)
        out.writeInt(if (isRoaming) 1 else 0)
        out.writeInt(if (isVpn) 1 else 0)
        out.writeLong(downloadBytes)
        out.writeLong(uploadBytes)
        out.writeDouble(downloadSpeed)
        out.writeDouble(uploadSpeed)
        // writeString accepts null, and readString gives null back for it.
        out.writeString(ipAddress)
        out.writeString(provider)
        out.writeString(country)
        out.writeString(region)
        out.writeString(city)
        out.writeString(server)
        out.writeInt(serverId)
        out.writeString(testId)
        out.writeInt(rank)
        out.writeInt(score)
        out.writeString(carrier)
        out.writeString(deviceModel)
        out.writeLong(startMillis)
        out.writeLong(endMillis)
    }

    companion object {
        /**
         * JvmField makes CREATOR a plain static field, which is where Android looks for it when
         * unparcelling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SpeedTestState> = SpeedTestResultCreator()
    }
}
