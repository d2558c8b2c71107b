/*
 * Lists the steps of a speed test run, each carrying a mutable error flag, and parcels a step by
 * its name alone.
 */
package speedtest2

import android.os.Parcel
import android.os.Parcelable

enum class SpeedTestState2 : Parcelable {
    NOT_STARTED,
    PING_RUNNING,
    DOWNLOAD_PREPARING,
    DOWNLOAD_STARTED,
    DOWNLOAD_RUNNING,
    UPLOAD_PREPARING,
    UPLOAD_STARTED,
    UPLOAD_RUNNING,
    UPLOAD_FINISHED,
    COMPLETED,
    ;

    /**
     * Not written to the parcel, so reading back yields the constant with whatever flag it already
     * has in that process.
     */
    var error: Boolean = false

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.name)
    }

    class SpeedTestStateCreator : Parcelable.Creator<SpeedTestState2> {
        override fun createFromParcel(parcel: Parcel): SpeedTestState2 {
            // Throws if the string is null or not a constant name.
            return SpeedTestState2.valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): kotlin.Array<SpeedTestState2?> {
            return Array<SpeedTestState2?>(size) { null }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SpeedTestState2> =
            SpeedTestStateCreator()
    }
}
