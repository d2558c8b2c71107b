/*
 * Caller-side wrapper for a remote callback binder, built as an InterfaceProxy with the callback
 * descriptor and kind 0; asBinder returns the wrapped binder.
 */
package app.location2;

import android.os.IBinder;

public final class FusedCallbackProxy extends InterfaceProxy implements FusedCallback {
    public FusedCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.location.internal.IFusedLocationProviderCallback", 0);
    }

    @Override
    public final void onResult(StatusResult statusResult) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void onFlush() {
        throw new UnsupportedOperationException();
    }
}
