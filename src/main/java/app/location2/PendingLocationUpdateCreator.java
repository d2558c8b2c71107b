package app.location2;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class PendingLocationUpdateCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);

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
                    requestId = SafeParcelReader.readInt(parcel, fieldId);
                    break;
                }
                case '\u0002': {
                    callbackBinder = SafeParcelReader.readIBinder(parcel, fieldId);
                    break;
                }
                case '\u0003': {
                    listenerBinder = SafeParcelReader.readIBinder(parcel, fieldId);
                    break;
                }
                case '\u0004': {
                    pendingIntent = SafeParcelReader.createParcelable(parcel, fieldId, PendingIntent.CREATOR);
                    break;
                }
                case '\u0005': {
                    tag = SafeParcelReader.createString(parcel, fieldId);
                    break;
                }
                case '\u0006': {
                    attributionTag = SafeParcelReader.createString(parcel, fieldId);
                    break;
                }
                default: {
                    SafeParcelReader.skipUnknownField(parcel, fieldId);
                }
            }
        }

        SafeParcelReader.ensureAtEnd(parcel, end);
        return new PendingLocationUpdate(requestId, callbackBinder, listenerBinder, pendingIntent, tag, attributionTag);
    }

    @Override
    public PendingLocationUpdate[] newArray(int size) {
        return new PendingLocationUpdate[size];
    }
}
