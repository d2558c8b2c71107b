/*
 * Carries a video test's measurements across processes as a Parcelable. writeToParcel writes the
 * fields in a fixed order, and CREATOR reads them back in that same order to rebuild the object.
 */
package videotest

import android.os.Parcel
import android.os.Parcelable

/**
 * A headless video test's data as the playing process sends it back: start, load and buffer
 * times, resource, routine name, host, address and duration played.
 */
class VideoTestData(
    var startedAt: Long,
    var loadTime: Long,
    var bufferTime: Long,
    var uniqueId: String,
    var routine: String,
    var host: String,
    var ip: String,
    var duration: Long
) : Parcelable {
    /**
     * Writes three longs, then four strings, then one long. createFromParcel must read in exactly
     * this order, or values land in the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(startedAt)
        parcel.writeLong(loadTime)
        parcel.writeLong(bufferTime)
        parcel.writeString(uniqueId)
        parcel.writeString(routine)
        parcel.writeString(host)
        parcel.writeString(ip)
        parcel.writeLong(duration)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoTestData> {
            // A string written as null comes back as an empty string, so the rebuilt object never
            // holds null text.
            override fun createFromParcel(parcel: Parcel): VideoTestData = VideoTestData(
                parcel.readLong(), parcel.readLong(), parcel.readLong(), parcel.readString() ?: "",
                parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: "", parcel.readLong()
            )

            override fun newArray(size: Int): Array<VideoTestData?> = arrayOfNulls(size)
        }
    }
}
