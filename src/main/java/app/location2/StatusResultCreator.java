/*
 * Reads a StatusResult back from a safe parcel: it validates the header, scans fields up to the
 * end position, keeps field 1 as the Status and skips all others.
 */
package app.location2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StatusResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        Status parcelable = null;
        while (parcel.dataPosition() < end) {
            int i = parcel.readInt();
            // The char cast keeps the low 16 bits of the header, the field id; unknown ids are
            // skipped so extra fields do not break reading.
            if ((char) i != 1) {
                SafeParcelReader.skipUnknownField(parcel, i);
            } else {
                parcelable = SafeParcelReader.createParcelable(parcel, i, Status.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new StatusResult(parcelable);
    }

    @Override
    public final Object[] newArray(int size) {
        return new StatusResult[size];
    }
}
