/*
 * Receiving side of the callback interface: InterfaceStub checks the descriptor, then dispatchCall
 * turns code 1 into onResult, with the StatusResult read from the parcel, and code 2 into onFlush,
 * for subclasses to handle.
 */
package app.location2;

import android.os.Parcel;

public abstract class FusedCallbackStub extends InterfaceStub implements FusedCallback {
    @Override
    public final boolean dispatchCall(int code, Parcel parcel, Parcel parcel2) {
        if (code == 1) {
            StatusResult statusResult = (StatusResult) ParcelUtils.readParcelable(parcel, StatusResult.CREATOR);
            ParcelUtils.checkParcelEnd(parcel);
            onResult(statusResult);
        } else {
            if (code != 2) {
                // Any other code returns false, telling Binder the call was not handled.
                return false;
            }
            onFlush();
        }
        return true;
    }

    public FusedCallbackStub() {
        super("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
    }
}
