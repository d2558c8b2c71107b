package video

import android.os.Parcel
import android.os.Parcelable

/**
 * A video test's resource as it crosses to the process that plays it: address, duration to play
 * (ms) and routine name.
 */
class VideoResourceData(
    var url: String,
    var durationMs: Long,
    var routine: String
) : Parcelable {
    /**
     * Write order must match readFromParcel: url, then durationMs, then routine.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeLong(durationMs)
        parcel.writeString(routine)
    }

    /** Overwrites this object with what a reply parcel carries. */
    fun readFromParcel(parcel: Parcel) {
        // A null string read back becomes empty, so url and routine are never null.
        url = parcel.readString() ?: ""
        durationMs = parcel.readLong()
        routine = parcel.readString() ?: ""
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoResourceData> {
            override fun createFromParcel(parcel: Parcel): VideoResourceData =
                VideoResourceData("", 0L, "").apply { readFromParcel(parcel) }

            override fun newArray(size: Int): Array<VideoResourceData?> = arrayOfNulls(size)
        }
    }
}
