/*
 * Parcelable Result wrapping one Status: writeToParcel writes it as field 1 inside a safe-parcel
 * object header, and StatusResultCreator reads field 1 back, so both ids must match.
 */
package app.location2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class StatusResult extends AbstractSafeParcelable implements Result {
    /**
     * FusedCallbackStub reads incoming results with this creator.
     */
    public static final Parcelable.Creator<StatusResult> CREATOR;
    public final Status status;

    static {
        new StatusResult(Status.RESULT_SUCCESS);
        CREATOR = new StatusResultCreator();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // With the final false, a null status writes no field, and the creator then returns a
        // StatusResult with a null status.
        SafeParcelWriter.writeParcelable(parcel, 1, this.status, i, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public StatusResult(Status status) {
        this.status = status;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }
}
