package app.location2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

/**
 * Reads a StatusResult whose only field is tag 1; other tags are skipped, and if tag 1 is missing
 * the status is null.
 */
public final class StatusResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = m4.b_2.p(parcel);
        Status parcelable = null;
        while (parcel.dataPosition() < end) {
            int i = parcel.readInt();
            if ((char) i != 1) {
                m4.b_2.o(i, parcel);
            } else {
                parcelable = m4.b_2.b(parcel, i, Status.CREATOR);
            }
        }
        m4.b_2.f(end, parcel);
        return new StatusResult(parcelable);
    }

    @Override
    public final Object[] newArray(int size) {
        return new StatusResult[size];
    }
}
