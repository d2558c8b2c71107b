package app.location2;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import m4.SafeParcelReader;

public final class PendingLocationUpdateCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.p(parcel);

        int requestId = 0;
        IBinder callbackBinder = null;
        IBinder listenerBinder = null;
        PendingIntent pendingIntent = null;
        String tag = null;
        String attributionTag = null;

        while (parcel.dataPosition() < end) {
            int fieldId = parcel.readInt();

            switch ((char) fieldId) {
                case '\u0001': {
                    requestId = SafeParcelReader.l(fieldId, parcel);
                    break;
                }
                case '\u0002': {
                    callbackBinder = SafeParcelReader.k(fieldId, parcel);
                    break;
                }
                case '\u0003': {
                    listenerBinder = SafeParcelReader.k(fieldId, parcel);
                    break;
                }
                case '\u0004': {
                    pendingIntent = SafeParcelReader.b(parcel, fieldId, PendingIntent.CREATOR);
                    break;
                }
                case '\u0005': {
                    tag = SafeParcelReader.c(fieldId, parcel);
                    break;
                }
                case '\u0006': {
                    attributionTag = SafeParcelReader.c(fieldId, parcel);
                    break;
                }
                default: {
                    SafeParcelReader.o(fieldId, parcel);
                }
            }
        }

        SafeParcelReader.f(end, parcel);
        return new PendingLocationUpdate(requestId, callbackBinder, listenerBinder, pendingIntent, tag, attributionTag);
    }

    @Override
    public PendingLocationUpdate[] newArray(int size) {
        return new PendingLocationUpdate[size];
    }
}
