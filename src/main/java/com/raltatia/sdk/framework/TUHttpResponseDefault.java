/*
 * Holds an HTTP status code, headers, body and server time, and can be written to a Parcel and
 * rebuilt from one. writeToParcel and the private Parcel constructor must handle the same fields
 * in the same order: status code, a Bundle of header lists, body length, then body bytes. CREATOR
 * is what Android calls to rebuild instances and arrays from a Parcel.
 */
package com.raltatia.sdk.framework;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TUHttpResponseDefault implements TUHttpResponse {
    public static final Parcelable.Creator<TUHttpResponseDefault> CREATOR = new Parcelable.Creator<TUHttpResponseDefault>() {
        @Override // android.os.Parcelable.Creator
        public TUHttpResponseDefault createFromParcel(Parcel source) {
            return new TUHttpResponseDefault(source);
        }

        @Override // android.os.Parcelable.Creator
        public TUHttpResponseDefault[] newArray(int size) {
            return new TUHttpResponseDefault[size];
        }
    };
    private final byte[] body;
    private final Map<String, List<String>> headers;
    private final int responseCode;
    private long serverTimeInSecs;

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.responseCode);
        Bundle headersBundle = new Bundle();
        // Each header list is copied into an ArrayList because a Bundle stores string lists only
        // as ArrayList.
        for (Map.Entry<String, List<String>> entry : this.headers.entrySet()) {
            headersBundle.putStringArrayList(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        dest.writeBundle(headersBundle);
        // The length goes ahead of the bytes so the reading constructor can size its array before
        // readByteArray fills it.
        dest.writeInt(this.body.length);
        dest.writeByteArray(this.body);
    }

    public TUHttpResponseDefault(int responseCode, Map<String, List<String>> headers, byte[] body, long serverTimeInSecs) {
        this.responseCode = responseCode;
        this.headers = headers;
        // The body is copied here and again in getBody, so neither the caller's array nor a
        // returned array can change the stored bytes. The headers stay the same map that was
        // passed in.
        this.body = (byte[]) body.clone();
        this.serverTimeInSecs = serverTimeInSecs;
    }

    @Override // com.raltatia.sdk.framework.TUHttpResponse
    public int getResponseCode() {
        return this.responseCode;
    }

    private TUHttpResponseDefault(Parcel in) {
        this.responseCode = in.readInt();
        // This class's loader is given so the Bundle can unparcel its contents.
        Bundle headersBundle = in.readBundle(getClass().getClassLoader());
        this.headers = new HashMap<>();
        for (String key : headersBundle.keySet()) {
            this.headers.put(key, headersBundle.getStringArrayList(key));
        }
        this.body = new byte[in.readInt()];
        in.readByteArray(this.body);
    }

    @Override // com.raltatia.sdk.framework.TUHttpResponse
    public Map<String, List<String>> getHeaders() {
        return this.headers;
    }

    @Override // com.raltatia.sdk.framework.TUHttpResponse
    public byte[] getBody() {
        return (byte[]) this.body.clone();
    }

    @Override // com.raltatia.sdk.framework.TUHttpResponse
    public String getBodyAsString() {
        return TUStandardByteProcessing.getString(this.body);
    }

    @Override // com.raltatia.sdk.framework.TUHttpResponse
    public long getServerTimeInSecs() {
        return this.serverTimeInSecs;
    }
}
