package app.location2;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads binder call arguments: a typed object behind a presence flag, and a check that the call
 * carried nothing left unread.
 */
public final class ParcelUtils {
    private ParcelUtils() {
    }

    /** Reads an object written with a leading non-zero flag; a zero flag stands for null. */
    public static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
        // The flag int is read in both cases, so the next read starts right after the flag or the
        // object.
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    /** Fails when bytes remain after the last argument was read. */
    public static void checkParcelEnd(Parcel parcel) {
        int left = parcel.dataAvail();
        // dataAvail counts the bytes from the read position to the end. Any left means reader and
        // writer disagree on the arguments.
        if (left > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + left);
        }
    }
}
