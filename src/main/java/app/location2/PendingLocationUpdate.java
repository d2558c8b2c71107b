/*
 * Carries a location update registration across a binder as a safe parcel: a request id, two
 * binders, an optional PendingIntent and two tags. PendingLocationUpdateCreator reads the same
 * field ids 1 to 6 back into a new instance.
 */
package app.location2;

import android.app.PendingIntent;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class PendingLocationUpdate extends AbstractSafeParcelable {
    public static final Parcelable.Creator<PendingLocationUpdate> CREATOR = new PendingLocationUpdateCreator();
    public final int requestId;
    public final IBinder callbackBinder;
    public final IBinder listenerBinder;
    public final PendingIntent pendingIntent;
    public final String tag;
    public final String attributionTag;

    public PendingLocationUpdate(int requestId, IBinder callbackBinder,  IBinder listenerBinder, PendingIntent pendingIntent, String tag, String attributionTag) {
        this.requestId = requestId;
        this.callbackBinder = callbackBinder;
        this.listenerBinder = listenerBinder;
        this.pendingIntent = pendingIntent;
        // The tag is dropped on API 30 and above
        this.tag = Build.VERSION.SDK_INT >= 30 ? null : tag;
        this.attributionTag = attributionTag;
    }

    public final void writeToParcel(Parcel dest, int flags) {
        int v = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, this.requestId);
        // The false argument makes the writer skip a null value instead of writing it, so the
        // creator keeps its default of null or 0 for any field that is absent.
        SafeParcelWriter.writeIBinder(dest, 2, this.callbackBinder, false);
        SafeParcelWriter.writeIBinder(dest, 3, this.listenerBinder, false);
        SafeParcelWriter.writeParcelable(dest, 4, this.pendingIntent, flags, false);
        // On API 30 and above, tag is null here, so field 5 is never sent.
        SafeParcelWriter.writeString(dest, 5, this.tag, false);
        SafeParcelWriter.writeString(dest, 6, this.attributionTag, false);
        SafeParcelWriter.finishObjectHeader(dest, v);
    }
}
