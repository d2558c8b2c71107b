/*
 * Receives a status callback through a binder. For transaction code 1 it reads a Status and then a
 * Location, in that order, and completes the subclass's task with the location or with an API
 * exception built from the status.
 */
package app.location2;

import android.location.Location;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;

public abstract class ListenerStatusCallbackStub extends InterfaceStub {

    @Override
    public final boolean dispatchCall(int code, Parcel data, Parcel reply) {
        // Any other code returns false, so the call is reported as not handled here.
        if (code != 1) return false;

        Status status = (Status) ParcelUtils.readParcelable(data, Status.CREATOR);
        Location location = (Location) ParcelUtils.readParcelable(data, Location.CREATOR);
        ParcelUtils.checkParcelEnd(data);
        // The cast assumes every concrete subclass is a TaskHolder.
        TaskUtil.setResultOrApiException(status, location, ((TaskHolder)this).taskCompletionSource);
        return true;
    }

    public ListenerStatusCallbackStub() {
        super("com.google.android.gms.location.internal.ILocationStatusCallback");
    }
}
