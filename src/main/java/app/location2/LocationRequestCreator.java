package app.location2;

import android.os.Parcel;
import android.os.Parcelable;

import app.location.ClientIdentity;
import m4.SafeParcelReader;

import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;

public final class LocationRequestCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        LocationRequest locationRequest = null;
        ArrayList contextAttributionTags = null;
        String tag = null;
        String attributionTag = null;
        long maxWaitUpdatesMillis = Long.MAX_VALUE;
        boolean waitsForAccurateLocation = false;
        boolean isInstantCalled = false;
        boolean isHiddenFromAppOps = false;
        boolean pendingOnFilter = false;
        int end = SafeParcelReader.p(parcel);

        while (parcel.dataPosition() < end) {
            int fieldHeader = parcel.readInt();
            char fieldId = (char) fieldHeader;
            switch (fieldId) {
                case '\u0001': {
                    locationRequest = SafeParcelReader.b(parcel, fieldHeader, LocationRequest.CREATOR);
                    break;
                }

                case '\u0005': {
                    contextAttributionTags = SafeParcelReader.e(parcel, fieldHeader, ClientIdentity.CREATOR);
                    break;
                }
                case '\b': {
                    waitsForAccurateLocation = SafeParcelReader.g(fieldHeader, parcel);
                    break;
                }
                case '\t': {
                    isInstantCalled = SafeParcelReader.g(fieldHeader, parcel);
                    break;
                }
                case '\n': {
                    tag = SafeParcelReader.c(fieldHeader, parcel);
                    break;
                }
                case '\u000b': {
                    isHiddenFromAppOps = SafeParcelReader.g(fieldHeader, parcel);
                    break;
                }
                case '\f': {
                    pendingOnFilter = SafeParcelReader.g(fieldHeader, parcel);
                    break;
                }
                case '\r': {
                    attributionTag = SafeParcelReader.c(fieldHeader, parcel);
                    break;
                }
                case '\u000e': {
                    maxWaitUpdatesMillis = SafeParcelReader.m(fieldHeader, parcel);
                    break;
                }
                default: {
                    SafeParcelReader.o(fieldHeader, parcel);
                }
            }
        }

        SafeParcelReader.f(end, parcel);
        return new WifiOnTriggerType(locationRequest, contextAttributionTags, waitsForAccurateLocation, isInstantCalled, tag, isHiddenFromAppOps, pendingOnFilter, attributionTag, maxWaitUpdatesMillis);
    }

    @Override
    public Object[] newArray(int size) {
        return new WifiOnTriggerType[size];
    }
}
