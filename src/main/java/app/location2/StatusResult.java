package app.location2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

/**
 * Parcelable wrapper around a Status, returned as an API result.
 */
public final class StatusResult extends m4.a_2 implements j4.i_2 {
    public static final Parcelable.Creator<StatusResult> CREATOR;
    public final Status status;

    static {
        new StatusResult(Status.p);
        CREATOR = new StatusResultCreator();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Opens a length-prefixed block so readers can skip the whole object.
        int start = r4.a_2.V(20293, parcel);
        r4.a_2.R(parcel, 1, this.status, i);
        r4.a_2.X(start, parcel);
    }

    public StatusResult(Status status) {
        this.status = status;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }
}
